package kr.co.callalin.npaccount.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

/**
 * 푸시 버튼 정보(NXPNotificationButtonInfo)로 노티피케이션 Action을 만드는 클래스
 */
public class NXPNotificationActionBuilder {
    /**
     * Extra of the open-the-app intent, so the app can cancel the notification.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static NotificationCompat.Action build(Context context, NXPNotificationButtonInfo buttonInfo, NXPNotificationMessage notificationMessage, int notificationId, int requestCode) {
        Intent intent;
        if (buttonInfo.actionInfo.action == NXPNotificationActionInfo.Action.OpenUrl) {
            // 버튼의 url을 브라우저로 엶
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonInfo.actionInfo.url));
        } else {
            // 노티피케이션을 누른 것과 같이 앱을 실행
            intent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
            if (intent != null) {
                intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
                intent.putExtra(NOTIFICATION_ID, notificationId);
            }
        }
        // Without a launch intent the button is shown and does nothing, like a notification tap.
        PendingIntent pendingIntent = (intent == null) ? null : PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action(0, buttonInfo.title, pendingIntent);
    }
}
