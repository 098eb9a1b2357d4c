/*
 * Robolectric tests that turn a push Bundle into an NXPNotificationMessage, pass it to
 * NXPNotificationBuilder, and inspect the result: the style template, extras, images, custom
 * views, actions and the Intents saved inside its PendingIntents. setUp registers a launcher
 * activity before every test, so the content intent can be checked against the app's package. The
 * build helper fixes the title, body, pushId and message id, and varies only the extension JSON
 * and the alarm flag. Image cases write real PNG files to temp storage and pass their file: URLs,
 * while URLs of missing files drive the fallback paths.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NXPNotificationBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The host app's part: its launcher activity, so the app has a launch intent.
     */
    public static void registerLauncherActivity(Context context) {
        // Later tests check only the package of the resolved component, so any activity class
        // under the app's own package serves.
        ComponentName launcher = new ComponentName(context, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The IfNotPresent variant makes a repeated call harmless; the filter added next is what
        // lets a MAIN/LAUNCHER query match this activity.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Writes a PNG of that size and gives its file: URL.
     */
    public static String pngUrl(int width, int height) throws IOException {
        // createTempFile picks a unique name, so each call yields a separate file and tests never
        // share an image.
        File file = File.createTempFile("push", ".png");
        // Only the dimensions matter to the assertions; the pixel content is whatever a fresh RGB
        // image holds.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    @Before
    public void setUp() {
        registerLauncherActivity(context);
    }

    /**
     * The flag picks the click-bundle key: true puts it under TOY_PUSH_CLICK_EVENT_EXTRA and false
     * under TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA. The final 1 is the notification id, which button
     * intents carry back as NOTIFICATION_ID.
     */
    private Notification build(String extension, boolean isAlarmRequired) {
        Bundle push = new Bundle();
        push.putString("title", "Title");
        push.putString("body", "Body");
        push.putString("pushId", "p1");
        push.putString("google.message_id", "m1");
        push.putString("extension", extension);
        NXPNotificationMessage message = new NXPNotificationMessage(context, push);
        return new NXPNotificationBuilder(context).build(context, message, isAlarmRequired, 1);
    }

    /**
     * Holds the applied style's class name, or null when no style is set, as in the banner case.
     */
    private static String template(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void remotePushIsPostedAndOpensTheApp() throws IOException {
        // contentType 0 with extensionBody gives BigTextStyle with that text as the big text, and
        // the 8x8 iconUrl image becomes the large icon.
        Notification notification = build("{\"contentType\":0,\"extensionBody\":\"Long text\",\"iconUrl\":\"" + pngUrl(8, 8) + "\"}", true);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notification is posted through the manager so that the shadow returns it as posted
        // and its channel can be looked up.
        manager.notify(1, notification);

        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Long text", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), template(posted));
        assertNotNull(posted.getLargeIcon());

        // getSavedIntent recovers the Intent that the content PendingIntent wraps.
        Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(context.getPackageName(), intent.getComponent().getPackageName());
        assertEquals("p1", ((NXPNotificationMessage) intent.getParcelableExtra("NOTIFICATION_MESSAGE")).pushId);
        assertEquals("m1", intent.getBundleExtra(NXPNotificationBuilder.TOY_PUSH_CLICK_EVENT_EXTRA).getString("google.message_id"));
        assertNull(intent.getBundleExtra(NXPNotificationBuilder.TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA));

        assertEquals(NXPNotificationManager.DEFAULT_CHANNEL_ID, posted.getChannelId());
        // The default channel's sound is the system default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel(posted.getChannelId()).getSound());
    }

    @Test
    public void localPushFilesClickBundleUnderLocalKeyAndUnknownSoundUsesDefaultChannel() {
        // A sound name with no matching resource still lands on the default channel; the false
        // flag makes this a local push.
        Notification notification = build("{\"sound\":\"no_such_sound\"}", false);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The local click bundle carries the push fields, here pushId.
        assertEquals("p1", intent.getBundleExtra(NXPNotificationBuilder.TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA).getString("pushId"));
        assertNull(intent.getBundleExtra(NXPNotificationBuilder.TOY_PUSH_CLICK_EVENT_EXTRA));
        assertEquals(NXPNotificationManager.DEFAULT_CHANNEL_ID, notification.getChannelId());
    }

    @Test
    public void bannerShowsStretchedImageWithoutButtonsOrFallsBackToNormal() throws IOException {
        String buttons = ",\"buttons\":[{\"title\":\"Open\",\"action\":1}]";
        // contentType 1 is a banner; a 10x10 thumbnail is used, along with one valid button.
        Notification banner = build("{\"contentType\":1,\"thumbnail\":\"" + pngUrl(10, 10) + "\"" + buttons + "}", true);
        // apply inflates the RemoteViews into real views, so the ImageView's bitmap can be read
        // back.
        View view = banner.contentView.apply(context, new FrameLayout(context));
        Bitmap image = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view.findViewById(R.id.banner_image_view)).getDrawable()).getBitmap();
        // The 10x10 source is scaled to exactly the max width and the max height dimens, so the
        // aspect ratio is not kept.
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width), image.getWidth());
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height), image.getHeight());
        // Banners drop buttons and use no style template, only the custom content view.
        assertNull(banner.actions);
        assertNull(template(banner));

        // When the banner image cannot be loaded, the notification falls back to BigTextStyle,
        // still without actions.
        Notification fallback = build("{\"contentType\":1,\"thumbnail\":\"file:///no/such.png\"" + buttons + "}", true);
        assertEquals(Notification.BigTextStyle.class.getName(), template(fallback));
        assertNull(fallback.actions);
    }

    @Test
    public void imageIsSampledIntoBoundsOrFallsBackToBigText() throws IOException {
        // contentType 3 is an image; a wide 1000x200 PNG forces downsampling.
        Notification image = build("{\"contentType\":3,\"thumbnail\":\"" + pngUrl(1000, 200) + "\"}", true);
        assertEquals(Notification.BigPictureStyle.class.getName(), template(image));
        // EXTRA_PICTURE holds the decoded bitmap itself.
        Bitmap picture = image.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(333, picture.getWidth()); // divisor max(ceil(1000/450), ceil(200/225)) = 3
        // The height uses the same divisor as the width: 200/3 is about 66.7 and is asserted as
        // 67, so the roughly 5:1 shape survives.
        assertEquals(67, picture.getHeight());

        Notification fallback = build("{\"contentType\":3,\"thumbnail\":\"file:///no/such.png\"}", true);
        assertEquals(Notification.BigTextStyle.class.getName(), template(fallback));
    }

    @Test
    public void videoShowsThumbnailAndPlayButtonOrTheOfflineMessage() throws IOException {
        // contentType 4 is a video and is built as DecoratedCustomViewStyle; its expanded view is
        // bigContentView.
        Notification video = build("{\"contentType\":4,\"url\":\"https://example.com/v\",\"thumbnail\":\"" + pngUrl(10, 10) + "\"}", true);
        assertEquals(Notification.DecoratedCustomViewStyle.class.getName(), template(video));
        View expanded = video.bigContentView.apply(context, new FrameLayout(context));
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.nxp_notification_video_layout).getVisibility());
        assertEquals(View.GONE, expanded.findViewById(R.id.nxp_notification_network_error_layout).getVisibility());

        // Here the url is absent and the thumbnail is missing, so this case does not tell which of
        // the two brings up the error layout.
        Notification offline = build("{\"contentType\":4,\"thumbnail\":\"file:///no/such.png\"}", true);
        View error = offline.bigContentView.apply(context, new FrameLayout(context));
        assertEquals(View.GONE, error.findViewById(R.id.nxp_notification_video_layout).getVisibility());
        assertEquals(View.VISIBLE, error.findViewById(R.id.nxp_notification_network_error_layout).getVisibility());
    }

    @Test
    public void atMostTheFirstThreeButtonsBecomeActionsWithoutNotDefined() {
        // The four buttons are: one with no action, Open (action 1), Web (action 2 with a url) and
        // Fourth (action 1).
        Notification notification = build("{\"buttons\":[{\"title\":\"None\"},{\"title\":\"Open\",\"action\":1},"
                + "{\"title\":\"Web\",\"action\":2,\"url\":\"https://example.com\"},{\"title\":\"Fourth\",\"action\":1}]}", true);
        // Only the first three buttons are considered, and the one without an action is dropped,
        // so Fourth is excluded even though its action is valid.
        assertEquals(2, notification.actions.length);
        assertEquals("Open", notification.actions[0].title.toString());
        assertEquals("Web", notification.actions[1].title.toString());

        // A LaunchApp button's intent carries the notification id and the whole message.
        Intent open = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(1, open.getIntExtra(NXPNotificationActionBuilder.NOTIFICATION_ID, -1));
        assertEquals("p1", ((NXPNotificationMessage) open.getParcelableExtra("NOTIFICATION_MESSAGE")).pushId);
        Intent web = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // An OpenUrl button opens an ACTION_VIEW intent on the button's own url.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com", web.getDataString());

        // Equal PendingIntents share one instance, so distinct request codes keep each intent's
        // extras apart; only the adjacent pairs are compared, not the content intent against the
        // second action.
        PendingIntent[] intents = {notification.contentIntent, notification.actions[0].actionIntent, notification.actions[1].actionIntent};
        assertTrue(shadowOf(intents[0]).getRequestCode() != shadowOf(intents[1]).getRequestCode()
                && shadowOf(intents[1]).getRequestCode() != shadowOf(intents[2]).getRequestCode());
    }
}
