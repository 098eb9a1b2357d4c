package kr.co.callalin.npaccount.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationActionInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationButtonInfo;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationStyleInfo;

/**
 * Firebase Push 메시지를 받았을 때 푸시 노티피케이션을 빌드하는 클래스
 */
public class NXPNotificationBuilder {
    /**
     * Extra keys for the click-event Bundle. Remote pushes use the first key and local pushes use
     * the second, so the receiving activity can tell them apart.
     */
    public static final String TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra";
    public static final String TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA = "toy_local_push_click_event_extra";

    /**
     * Upper bound on buttons turned into actions. Entries past this index are ignored, even when
     * earlier entries were skipped.
     */
    private final int MAX_ACTION_SIZE = 3; // action 영역 최대로 들어갈수 있는 갯수
    /**
     * Milliseconds, applied separately to connect and to read, so one image fetch can wait up to
     * about 6 seconds.
     */
    private final int CONNECTION_TIMEOUT_SIZE = 3000;

    /**
     * Shared by every call on this instance. Each build adds its actions and style to the same
     * object, so use a fresh instance for each notification.
     */
    NotificationCompat.Builder builder;

    /**
     * NXPNotificationBuilder의 생성자.
     *
     * @param context
     */
    public NXPNotificationBuilder(Context context) {
        // Channel id starts empty. On API 26 and above, build replaces it with the channel chosen
        // from the message sound.
        builder = new NotificationCompat.Builder(context, "");
    }

    /**
     * compat을 지원하는 NotificationCompat Builder를 반환함.
     *
     * @return NotificationCompat.Builder
     */
    public NotificationCompat.Builder getCompatBuilder() {
        return builder;
    }

    /**
     * NotificationCompat.Builder를 이용해 푸시용 Notification을 생성하는 메서드.
     * 노티피케이션 메시지 정보(NXPNotificationMessage)를 이용해 Notification을 생성함.
     *
     * @param context             context
     * @param notificationMessage notificationMessage
     * @param isAlarmRequired     isAlarmRequired
     * @param notificationId      notificationId
     *
     * @return Notification 빌더된 푸시용 Notification
     */
    public Notification build(Context context, NXPNotificationMessage notificationMessage, boolean isAlarmRequired, int notificationId) {
        // Banner, Image and Video styles and large icons download images on the calling thread, so
        // this must not run on the main thread. Null or empty texts are left unset.
        builder.setContentText(fromHtml(notificationMessage.body));
        builder.setContentTitle(fromHtml(notificationMessage.subject));

        builder.setSmallIcon(notificationMessage.iconResource);
        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 알림 카테고리 속성(추천) android 5.0 이상 지원
            builder.setCategory(Notification.CATEGORY_RECOMMENDATION)
                    // android color (iconResource를 설정해야 함)
                    .setColor(notificationMessage.color);
        }

        // 새로 생성되는 NotificationID에 대한 Intent set
        Intent intent = NXPNotificationIntentBuilder.getLaunchingIntent(context);
        if (intent != null) {
            intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);

            // push 클릭 이벤트 정보를 같이 넣어줌. 로컬 푸시와 일반 푸시값을 구분해 넣어줌.
            Bundle bundle = getClickEventExtra(notificationMessage);
            // True marks a remote push. False files the same Bundle under the local-push key.
            if (isAlarmRequired) {
                intent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, bundle);
            } else {
                intent.putExtra(TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA, bundle);
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the
            // same request code and an equal intent. Reusing a code across notifications would
            // make earlier ones open with the newest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        // Style Type 별 노티피케이션 뷰 생성
        NXPNotificationStyleInfo.StyleType styleType = notificationMessage.styleInfo.styleType;
        switch (styleType) {
            case Banner:
                // banner view's layout
                RemoteViews bannerView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_banner_image_view);

                // banner image set
                int width = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width);
                // The banner image is stretched to exactly width x height, so its aspect ratio is
                // not kept.
                int height = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 24미만 버전일 경우 이미지 높이 제한 (collapsed 높이 제한)
                    // Below API 24 the collapsed view is shorter, so a smaller height resource is
                    // used.
                    height = context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height_in_older_version);
                }

                // Null when the download or decode fails or a dimension is zero. In that case
                // Banner falls through to the Normal case below.
                Bitmap bitmap = resizeBitmapImage(downloadImage(notificationMessage.bigPictureImageInfo.imgUrl), width, height);
                // set banner image
                if (bitmap != null) {
                    bannerView.setImageViewBitmap(R.id.banner_image_view, bitmap);

                    // banner custom view set
                    builder.setCustomContentView(bannerView);
                    // Without this break, a successful Banner would also get BigTextStyle and a
                    // large icon from the Normal case.
                    break;
                }
                // banner 이미지를 받지 못한 경우 Normal 스타일로 보여줌.
            case Normal:
            case GIF:
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(fromHtml(notificationMessage.bigContentText)).setBigContentTitle(fromHtml(notificationMessage.bigContentTitle)));

                // largeIcon
                Bitmap largeIconBitmap = getLargeIconBitmap(notificationMessage.iconUrl);
                if (largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
                break;
            case Image:
                // custom image
                int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                // Scaled down by one whole divisor that keeps the aspect ratio. Images already
                // within bounds pass through unchanged.
                bitmap = samplingBitmapImage(downloadImage(notificationMessage.bigPictureImageInfo.imgUrl), maxWidth, maxHeight);
                if (bitmap != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(fromHtml(notificationMessage.bigContentTitle)).setSummaryText(fromHtml(notificationMessage.bigContentText)));
                } else {
                    // A failed download falls back to the same text style as Normal, so the
                    // expanded view still shows the long text.
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(fromHtml(notificationMessage.bigContentText)).setBigContentTitle(fromHtml(notificationMessage.bigContentTitle)));
                }
                // largeIcon
                largeIconBitmap = getLargeIconBitmap(notificationMessage.iconUrl);
                if (largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
                break;
            case Video:
                // custom expand view
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                // expand view's layout
                RemoteViews videoExpandedView = new RemoteViews(context.getPackageName(), R.layout.nxp_notification_video_expanded_view);
                videoExpandedView.setTextViewText(R.id.nxp_notification_video_expanded_title, fromHtml(notificationMessage.bigContentTitle));
                videoExpandedView.setTextViewText(R.id.nxp_notification_video_expanded_body, fromHtml(notificationMessage.bigContentText));

                // expand content image set
                maxWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width);
                maxHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height);
                bitmap = samplingBitmapImage(downloadImage(notificationMessage.bigPictureImageInfo.imgUrl), maxWidth, maxHeight);
                if (bitmap != null) {
                    videoExpandedView.setImageViewBitmap(R.id.nxp_notification_thumbnail_image_view, bitmap);

                    // play button pendingIntent set
                    Intent videoIntent = NXPNotificationIntentBuilder.getVideoIntent(context, notificationMessage.url);
                    // The play button gets its own PendingIntent built from the message url.
                    videoExpandedView.setOnClickPendingIntent(R.id.nxp_notification_play_button, PendingIntent.getActivity(context, NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context), videoIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    // On success the error layout is hidden. On failure the video layout is hidden
                    // instead, so exactly one of them shows.
                    videoExpandedView.setViewVisibility(R.id.nxp_notification_network_error_layout, View.GONE);
                } else { // network error
                    videoExpandedView.setTextViewText(R.id.nxp_notification_video_expanded_network_error_msg, "The Internet connection appears to be offline.");
                    videoExpandedView.setViewVisibility(R.id.nxp_notification_video_layout, View.GONE);
                }

                // video custom view set
                builder.setCustomBigContentView(videoExpandedView);
                break;
            default:
                break;
        }

        // Banner Style일 경우 버튼 보여주지 않음.
        if (!(styleType == NXPNotificationStyleInfo.StyleType.Banner) && notificationMessage.buttonInfoList != null && notificationMessage.buttonInfoList.size() > 0) {
            // 버튼은 최대 MAX_ACTION_SIZE개까지 추가함.
            for (int i = 0; i < Math.min(notificationMessage.buttonInfoList.size(), MAX_ACTION_SIZE); i++) {
                NXPNotificationButtonInfo notificationButtonInfo = notificationMessage.buttonInfoList.get(i);
                // 푸시 타입 'NotDefined'의 경우 버튼에서 제외시킴.
                if (notificationButtonInfo.actionInfo.action != NXPNotificationActionInfo.Action.NotDefined) {
                    NotificationCompat.Action action = NXPNotificationActionBuilder.build(context, notificationButtonInfo, notificationMessage, notificationId, NXPNotificationSharedPreferenceUtils.getCurrentRequestCode(context));
                    builder.addAction(action);
                }
            }
        }

        // From API 26 the sound belongs to the channel and the builder sound is not used, so the
        // sound is chosen through the channel id instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 8.0 미만 버전에 대한 notification sound 값 세팅
            if (NXStringUtil.isNotEmpty(notificationMessage.sound) && isExistSoundFile(context, notificationMessage.sound)) {
                Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + notificationMessage.sound);
                builder.setSound(soundUri);
            } else {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }
        } else {
            // NotificationBuilder에 channelId를 코드로 적용함.
            builder.setChannelId(NXPNotificationManager.getInstance().getChannelId(context, notificationMessage.sound));
        }

        return builder.build();
    }

    /**
     * NotificationCompat.Builder가 그루핑 된 notification을 사용할 수 있도록 세팅함.
     *
     * @param groupKey group key
     *
     * @return NotificationCompat.Builder builder
     */
    public NotificationCompat.Builder setGroup(String groupKey) {
        builder.setGroup(groupKey);
        return builder;
    }

    /**
     * 사운드 파일이 존재하는지 확인
     *
     * @param context    context
     * @param soundValue soundValue
     *
     * @return 존재유무
     */
    static boolean isExistSoundFile(Context context, String soundValue) {
        // raw folder에 파일 있는지 확인
        final int soundId = context.getResources().getIdentifier(soundValue, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource with that name exists.
        return soundId != 0;
    }

    /**
     * 푸시 클릭 이벤트 정보를 만들어 리턴함.
     *
     * @param notificationMessage notificationMessage
     *
     * @return Bundle 클릭 이벤트 정보가 담긴 Bundle
     */
    private Bundle getClickEventExtra(NXPNotificationMessage notificationMessage) {
        // Bundle을 만들어 앱에서 받을 수 있도록 함.
        Bundle bundle = new Bundle();
        // Same keys as the incoming push Bundle, so the app can read the message id and push id
        // back from the click intent.
        bundle.putString(NXPNotificationMessage.KEY_GOOGLE_MESSAGE_ID, notificationMessage.messageId);
        bundle.putString(NXPNotificationMessage.KEY_PUSH_ID, notificationMessage.pushId);

        return bundle;
    }

    /**
     * 문자열 html인지 감지하여 spanned로 변환함.
     *
     * @param text text
     *
     * @return Spanned
     */
    private Spanned fromHtml(String text) {
        // Null or empty input gives null, which leaves that text unset rather than showing an
        // empty span.
        if (NXStringUtil.isNullOrEmpty(text)) {
            return null;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                // we are using this flag to give a consistent behaviour
                return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(text);
            }
        }
    }

    /**
     * Returns null on a malformed URL, an I/O failure, or data BitmapFactory cannot decode.
     * Runtime exceptions are not caught here.
     */
    public Bitmap downloadImage(String urlString) {
        try {
            URL imageUrl = new URL(urlString);
            URLConnection ucon = imageUrl.openConnection();

            ucon.setConnectTimeout(CONNECTION_TIMEOUT_SIZE);
            ucon.setReadTimeout(CONNECTION_TIMEOUT_SIZE);

            try (InputStream inputStream = ucon.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap resizeBitmapImage(Bitmap source, int width, int height) {
        if (source != null && width > 0 && height > 0) {
            // Stretches to the exact size without keeping the aspect ratio. Filter false means no
            // bilinear smoothing.
            return Bitmap.createScaledBitmap(source, width, height, false);
        }
        return null;
    }

    /**
     * larger than the target size, scale it down maintaining the aspect ratio
     * Pass original bitmap and the final size to this method
     *
     * @param source
     * @param targetWidth
     * @param targetHeight
     *
     * @return resizing bitmap
     */
    private Bitmap samplingBitmapImage(Bitmap source, int targetWidth, int targetHeight) {
        if (source != null && targetWidth > 0 && targetHeight > 0) {
            int width = source.getWidth();
            int height = source.getHeight();

            // Example: fitting 1000x500 into 400x300 gives divisors 3 and 2. The larger one, 3,
            // yields 333x167, which fits both bounds.
            if (width > targetWidth || height > targetHeight) {
                int widthScaleDivisor = (int) Math.ceil((float) width / targetWidth);
                int heightScaleDivisor = (int) Math.ceil((float) height / targetHeight);
                // Using the larger divisor makes both sides fit. Ceil keeps rounding from pushing
                // a side past its target.
                int maxScaleDivisor = Math.max(widthScaleDivisor, heightScaleDivisor);
                return resizeBitmapImage(source, Math.round(width / (float) maxScaleDivisor), Math.round(height / (float) maxScaleDivisor));
            } else {
                // Already within bounds, so the source bitmap itself is returned.
                return source;
            }
        } else {
            return null;
        }
    }

    /**
     * largeIcon bitmap을 만드는 메서드
     *
     * @param imageUrl
     *
     * @return
     */
    private Bitmap getLargeIconBitmap(String imageUrl) {
        // A null or empty url skips the network call entirely.
        if (NXStringUtil.isNotEmpty(imageUrl)) {
            return downloadImage(imageUrl);
        }
        return null;
    }
}
