package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 노티피케이션 PendingIntent의 request code를 SharedPreferences에 보관하는 클래스
 */
public class NXPNotificationSharedPreferenceUtils {
    private static final String PREFERENCE_NAME = "nxp_notification_preference";
    private static final String KEY_REQUEST_CODE = "request_code";

    /**
     * Returns the stored request code and stores the next one, so no two PendingIntents share a
     * code, across app restarts too.
     */
    public static synchronized int getCurrentRequestCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        int requestCode = preferences.getInt(KEY_REQUEST_CODE, 0);
        preferences.edit().putInt(KEY_REQUEST_CODE, requestCode + 1).apply();
        return requestCode;
    }
}
