package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 노티피케이션에서 여는 Intent를 만드는 클래스
 */
public class NXPNotificationIntentBuilder {

    /**
     * @return the launch intent of the app's own package, or null when it has none
     */
    public static Intent getLaunchingIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * 동영상 url을 보여줄 수 있는 앱(브라우저 등)으로 여는 Intent
     */
    public static Intent getVideoIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
