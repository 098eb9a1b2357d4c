package kr.co.callalin.npaccount.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.provider.Settings;

import com.callalin.core.util.NXStringUtil;

/**
 * Android 8.0(API 26) 이상에서 푸시 노티피케이션 채널을 관리하는 클래스
 */
public class NXPNotificationManager {
    /**
     * A sound from res/raw gets the channel DEFAULT_CHANNEL_ID + "_" + sound.
     */
    public static final String DEFAULT_CHANNEL_ID = "nxp_default_channel";
    private static final String CHANNEL_NAME = "Push";

    private static NXPNotificationManager instance;

    public static synchronized NXPNotificationManager getInstance() {
        if (instance == null) {
            instance = new NXPNotificationManager();
        }
        return instance;
    }

    /**
     * API 26 이상에서만 호출. 채널이 없으면 만들고 그 id를 반환함.
     *
     * @param sound res/raw 사운드 파일 이름. 없는 파일이면 기본 사운드 채널.
     */
    public String getChannelId(Context context, String sound) {
        String channelId = DEFAULT_CHANNEL_ID;
        Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        // raw folder에 파일 있는지 확인
        if (NXStringUtil.isNotEmpty(sound) && NXPNotificationBuilder.isExistSoundFile(context, sound)) {
            channelId = DEFAULT_CHANNEL_ID + "_" + sound;
            soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + sound);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }
}
