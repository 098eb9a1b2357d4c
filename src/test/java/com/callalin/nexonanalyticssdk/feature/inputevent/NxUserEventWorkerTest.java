/*
 * Robolectric tests for touch recording and the two periodic log workers, all sharing the
 * NxDisplayEventInfo and NxMsgHandlerThread singletons. Before each test, recording is switched on
 * and the log queue is emptied, and after each test the buffered touch bodies are fetched. The
 * tests check that a touch through a wrapped window reaches the activity and becomes one queued
 * log with resolution, orientation, header and a time,x,y,DN row. They also check that only down
 * events are kept, in batches of at most 20, how orientation is derived, that the info-user log is
 * a snapshot, and that nothing is recorded while recording is off.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUserLogWorker;
import com.callalin.nexonanalyticssdk.log.NxLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NxUserEventWorkerTest {
    private final NxDisplayEventInfo info = NxDisplayEventInfo.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts the touches that reach the activity, which shows the wrapper still forwards to the
     * original callback.
     */
    public static class TouchedActivity extends Activity {
        int touches;

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            touches++;
            return true;
        }
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the trailing 0 is the meta state.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Before
    public void touchEventsOn() throws Exception {
        info.setTouchEventOn(true);
        // Throws away logs left by earlier tests so that the size assertions count only this
        // test's logs.
        NxMsgHandlerThread.getInstance().takeQueuedLogs();
    }

    @After
    public void drainBuffer() {
        info.getInputEventSequeceBodies();
    }

    @Test
    public void touchThroughTheWindowIsQueuedAsUserEventLog() throws Exception {
        TouchedActivity activity = Robolectric.buildActivity(TouchedActivity.class).setup().get();
        NxUserEventWorker.setWindowCallback(activity);
        NxUserEventWorker.loadDisplayMetaInfo(activity, null, null);

        activity.getWindow().getDecorView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 12, 34));
        assertEquals(1, activity.touches);
        // One worker run turns the buffered touch into the single queued log checked below.
        new NxUserEventWorker().run();

        List<NxLog> logs = NxMsgHandlerThread.getInstance().takeQueuedLogs();
        assertEquals(1, logs.size());
        assertEquals(NxDisplayEventInfo.KEY_INPUT_EVENT_SEQUENCE_TYPE, logs.get(0).getLogType());
        Map body = logs.get(0).getLogBody();
        // Resolution is the width and height joined by an x, for example 480x320.
        assertEquals(info.getDisplayWidth() + "x" + info.getDisplayHeight(), body.get(NxDisplayEventInfo.KEY_DISPLAY_RESOLUTION));
        assertTrue(info.getDisplayWidth() > 0);
        assertEquals(NxDisplayEventInfo.VALUE_ORIENTATION_PORTRAIT, body.get(NxDisplayEventInfo.KEY_DISPLAY_ORIENTATION));
        assertEquals("time,x,y,event", body.get(NxDisplayEventInfo.KEY_TOUCH_EVENT_HEADER));
        String event = ((List<String>) body.get(NxDisplayEventInfo.KEY_TOUCH_EVENTS)).get(0);
        // Expects a 13-digit millisecond time, the coordinates as floats 12.0 and 34.0, and DN for
        // ACTION_DOWN.
        assertTrue(event, event.matches("\\d{13},12\\.0,34\\.0,DN"));
    }

    @Test
    public void onlyDownEventsAreKeptAndSplitIntoTwenties() throws Exception {
        // 45 rounds of down, move and up add 135 events, of which only the 45 downs are kept.
        // Split into batches of 20, that gives 20, 20 and 5, hence three logs.
        for (int i = 0; i < 45; i++) {
            info.addTouchEvent(touch(MotionEvent.ACTION_DOWN, i, i));
            info.addTouchEvent(touch(MotionEvent.ACTION_MOVE, i, i));
            info.addTouchEvent(touch(MotionEvent.ACTION_UP, i, i));
        }
        NxUserEventWorker.enqueueUserEventLog();
        // The two calls together yield exactly three logs, so the 45 downs are neither repeated
        // nor dropped across calls.
        NxUserEventWorker.enqueueUserEventLog();

        List<NxLog> logs = NxMsgHandlerThread.getInstance().takeQueuedLogs();
        assertEquals(3, logs.size());
        int[] sizes = {20, 20, 5};
        for (int i = 0; i < 3; i++) {
            List<String> events = (List<String>) logs.get(i).getLogBody().get(NxDisplayEventInfo.KEY_TOUCH_EVENTS);
            assertEquals(sizes[i], events.size());
            assertTrue(events.get(0).endsWith(",DN"));
        }
    }

    @Test
    public void orientationComesFromConfigurationOrFromPixelSizes() {
        // A square 400 by 400 dp screen gives no answer from pixel sizes, so the landscape
        // Configuration passed in decides.
        RuntimeEnvironment.setQualifiers("w400dp-h400dp");
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        NxUserEventWorker.loadDisplayMetaInfo(null, context, landscape);
        assertEquals(NxDisplayEventInfo.VALUE_ORIENTATION_LANDSCAPE, info.getOrientation());

        RuntimeEnvironment.setQualifiers("w480dp-h320dp");
        // With no Configuration, the sizes decide: 480 wide by 320 high reads as landscape and 320
        // by 480 as portrait. A width of exactly 480 means dp and pixels coincide under these
        // qualifiers.
        NxUserEventWorker.loadDisplayMetaInfo(null, context, null);
        assertEquals(480, info.getDisplayWidth());
        assertEquals(NxDisplayEventInfo.VALUE_ORIENTATION_LANDSCAPE, info.getOrientation());
        RuntimeEnvironment.setQualifiers("w320dp-h480dp");
        NxUserEventWorker.loadDisplayMetaInfo(null, context, null);
        assertEquals(NxDisplayEventInfo.VALUE_ORIENTATION_PORTRAIT, info.getOrientation());
    }

    @Test
    public void infoUserLogIsASnapshotOfThePeriodicInfo() throws Exception {
        Map<String, Object> periodic = NxLogInfo.getInstance().getPeriodicInfoUserData();
        periodic.put("level", 3);
        // The run takes a snapshot of the map, so the later put of 4 does not reach the queued
        // body, which still holds 3.
        new NxInfoUserLogWorker().run();
        periodic.put("level", 4);

        List<NxLog> logs = NxMsgHandlerThread.getInstance().takeQueuedLogs();
        assertEquals(1, logs.size());
        assertEquals("Info_User", logs.get(0).getLogType());
        assertEquals(3, logs.get(0).getLogBody().get("level"));
    }

    @Test
    public void nothingIsRecordedOrQueuedWhileTouchEventsAreOff() throws Exception {
        // Switched off before setWindowCallback, so the window keeps the activity itself as its
        // callback, as the assertSame confirms.
        info.setTouchEventOn(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NxUserEventWorker.setWindowCallback(activity);
        assertSame(activity, activity.getWindow().getCallback());

        info.addTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        // Turned back on before the run, so the empty queue shows the earlier touch was never
        // recorded rather than merely held back at send time.
        info.setTouchEventOn(true);
        new NxUserEventWorker().run();
        assertTrue(NxMsgHandlerThread.getInstance().takeQueuedLogs().isEmpty());
    }
}
