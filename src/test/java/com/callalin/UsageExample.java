/*
 * Drives both parts of the library end to end under Robolectric, playing the app's role, and
 * prints what comes out. The analytics part turns on touch recording and wraps an activity's
 * window callback. It sends a down, move and up touch through the decor view, fills the periodic
 * user info, runs each log worker on a scheduler, and drains the SDK's log queue. The push part
 * builds a Bundle shaped like an incoming push and turns it into an NXPNotificationMessage. It
 * then builds and posts the notification and reads back its title, text, style, big picture,
 * buttons, channel and click extras.
 */
package com.callalin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUserLogWorker;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.log.NxLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.gcm.NXPNotificationBuilder;
import kr.co.callalin.npaccount.gcm.NXPNotificationBuilderTest;
import kr.co.callalin.npaccount.gcm.notification.NXPNotificationMessage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's usage example: plays the app's part (and the push receiver's) under Robolectric.
 * Run it with: mvn -B test -Dtest=UsageExample
 */
@RunWith(RobolectricTestRunner.class)
public class UsageExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        analytics();
        push(context);
    }

    private void analytics() throws Exception {
        // Recording is switched on before setWindowCallback. NxUserEventWorkerTest shows that with
        // recording off, the activity's callback is left in place.
        NxDisplayEventInfo.getInstance().setTouchEventOn(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NxUserEventWorker.setWindowCallback(activity);
        // Context and configuration are null, so the activity alone supplies display size and
        // orientation.
        NxUserEventWorker.loadDisplayMetaInfo(activity, null, null);

        View decorView = activity.getWindow().getDecorView();
        // All three events share one down time and are spaced 50 and 90 ms after it. Per
        // NxUserEventWorkerTest, only the ACTION_DOWN at (100, 200) is kept.
        long down = SystemClock.uptimeMillis();
        decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 110, 210, 0));
        decorView.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, 120, 220, 0));

        NxLogInfo.getInstance().getPeriodicInfoUserData().put("level", 12);
        NxLogInfo.getInstance().getPeriodicInfoUserData().put("server", "asia-1");

        NxUserEventWorker userEventWorker = new NxUserEventWorker();
        userEventWorker.setUserEventPeriod(200);
        userEventWorker.setUserEventTimeType(TimeUnit.MILLISECONDS);
        NxInfoUserLogWorker infoUserLogWorker = new NxInfoUserLogWorker();
        infoUserLogWorker.setInfoUserPeriod(300);
        infoUserLogWorker.setInfoUserTimeType(TimeUnit.MILLISECONDS);

        // Counts one first run of each worker. The await below is capped at 5 seconds and its
        // boolean result is not read, so the example moves on either way.
        CountDownLatch firstRuns = new CountDownLatch(2);
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
        // Both tasks start with an initial delay of 0, so each worker runs at once and then every
        // 200 ms or 300 ms in the unit set on it.
        scheduler.scheduleAtFixedRate(() -> { userEventWorker.run(); firstRuns.countDown(); },
                0, userEventWorker.getUserEventPeriod(), userEventWorker.getUserEventTimeType());
        scheduler.scheduleAtFixedRate(() -> { infoUserLogWorker.run(); firstRuns.countDown(); },
                0, infoUserLogWorker.getInfoUserPeriod(), infoUserLogWorker.getInfoUserTimeType());
        firstRuns.await(5, TimeUnit.SECONDS);
        // Stops further scheduled runs before the queue is drained, so the printout reflects runs
        // that have already happened.
        scheduler.shutdownNow();

        // Called from the test thread because takeQueuedLogs blocks until the handler thread has
        // handed over the queued logs.
        for (NxLog log : NxMsgHandlerThread.getInstance().takeQueuedLogs()) {
            System.out.println("queued log: " + log.getLogType() + " " + log.getLogBody());
        }
    }

    private void push(Context context) throws Exception {
        String png = NXPNotificationBuilderTest.pngUrl(900, 450);
        // getLaunchingIntent returns null when the package has no launch intent. In that case the
        // action builder gives the LaunchApp button no PendingIntent.
        NXPNotificationBuilderTest.registerLauncherActivity(context);

        Bundle push = new Bundle();
        push.putString("title", "Weekend event");
        push.putString("body", "Double rewards <b>today</b>");
        push.putString("pushId", "push-42");
        push.putString("google.message_id", "0:1234");
        push.putString("meta", "{\"force\":true}");
        // contentType 3 selects the Image style. The first button's action 1 is LaunchApp, and the
        // second's action 2 is OpenUrl with its url.
        push.putString("extension", "{\"contentType\":3,\"extensionTitle\":\"Weekend event\",\"extensionBody\":\"Log in before Sunday\","
                + "\"thumbnail\":\"" + png + "\",\"iconUrl\":\"" + png + "\","
                + "\"buttons\":[{\"title\":\"Play now\",\"action\":1},{\"title\":\"Details\",\"action\":2,\"url\":\"https://example.com/event\"}]}");

        NXPNotificationMessage message = new NXPNotificationMessage(context, push);
        // The same id, 42, is passed to build, posted with notify, and looked up again below.
        Notification notification = new NXPNotificationBuilder(context).build(context, message, true, 42);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.notify(42, notification);

        Notification posted = shadowOf(manager).getNotification(42);
        // getParcelable returns null when no big picture was set, and the getWidth call below
        // would then throw.
        Bitmap picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE);
        System.out.println("posted title: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("posted text: " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("style: " + posted.extras.getString(Notification.EXTRA_TEMPLATE));
        System.out.println("big picture: " + picture.getWidth() + "x" + picture.getHeight());
        for (Notification.Action action : posted.actions) {
            System.out.println("action: " + action.title);
        }
        System.out.println("channel: " + posted.getChannelId());
        // The click extras come from the intent saved in the posted notification's contentIntent,
        // under the builder's click-event key.
        Bundle click = shadowOf(posted.contentIntent).getSavedIntent().getBundleExtra(NXPNotificationBuilder.TOY_PUSH_CLICK_EVENT_EXTRA);
        System.out.println("click pushId: " + click.getString("pushId"));
    }
}
