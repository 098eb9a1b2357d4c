/*
 * Wires the touch-data singleton to the app and drains it on a schedule. setWindowCallback wraps
 * an activity's window callback in NxWindowCallback. loadDisplayMetaInfo fills display data from
 * an Activity or a Context. enqueueUserEventLog, also called by run, turns each buffered chunk of
 * touches into an NxUserEventLog on the message handler thread's queue. Each helper returns at
 * once while touch collection is off, so setTouchEventOn(true) must precede them.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.callalin.nexonanalyticssdk.callback.NxWindowCallback;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxUserEventLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NxUserEventWorker implements Runnable {

    /**
     * Defaults to every 15 seconds; run does not read these values.
     */
    private int userEventPeriod = 15;
    private TimeUnit userEventTimeType = TimeUnit.SECONDS;


    public int getUserEventPeriod() {
        return userEventPeriod;
    }

    public void setUserEventPeriod(int userEventPeriod) {
        this.userEventPeriod = userEventPeriod;
    }

    public TimeUnit getUserEventTimeType() {
        return userEventTimeType;
    }

    public void setUserEventTimeType(TimeUnit userEventTimeType) {
        this.userEventTimeType = userEventTimeType;
    }

    @Override
    public void run() {
        enqueueUserEventLog();
    }



    public static void setWindowCallback(Activity activity){
        NxLogcat.i("Set NxWindow Callback!");

        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in setWindowCallback");
            return;
        }

        Window window = activity.getWindow();
        // The current callback is passed into the wrapper, so calling this twice on one window
        // wraps the earlier wrapper again.
        final Window.Callback callback = window.getCallback();

        window.setCallback(new NxWindowCallback(callback));
    }

    public static void loadDisplayMetaInfo(Activity activity, Context context, Configuration newConfig){

        if (!NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            NxLogcat.w("Touch Event is OFF, in loadDisplayMetaInfo");
            return;
        }
        else if(activity == null && context == null){
            return;
        }
        // The activity takes precedence: its own configuration supplies the orientation and
        // newConfig is ignored.
        if (activity != null) {
            NxDisplayEventInfo.getInstance().loadDisplayInfo(activity);
            NxLogcat.i("loadDisplayMeta(), DisplayInfo loaded!");
        }
        else{
            // The Context path uses the default display. Orientation comes from newConfig, or from
            // width versus height when newConfig is null.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            NxDisplayEventInfo.getInstance().reloadDisplayInfo(display, newConfig);
            NxLogcat.i("loadDisplayMeta(), DisplayInfo Reloaded!");
        }
    }

    public static void enqueueUserEventLog(){
        if(!NxDisplayEventInfo.getInstance().isTouchEventOn()){
            NxLogcat.w("Touch Event is OFF, in enqueueUserEventLog");
            return;
        }
        // Draining empties the buffer, so each run sends only events gathered since the previous
        // drain.
        List<Map<String, Object>> inputEventBodies = NxDisplayEventInfo.getInstance().getInputEventSequeceBodies();

        if(inputEventBodies == null) return;

        // One log is queued per chunk of up to 20 events; for example, 45 buffered events produce
        // 3 logs.
        for(int i=0; i<inputEventBodies.size(); i++){
            Map<String, Object> logBody = inputEventBodies.get(i);
            NxUserEventLog nxLogData = new NxUserEventLog();
            nxLogData.setLogBody(logBody);
            NxMsgHandlerThread.getInstance().enqueueInnerLog(nxLogData);
            NxLogcat.i("enqueueUserEventLog(), Touch event Log is inserted in Database. EventLog enqueue Count : "+(i+1));
        }

        NxLogcat.d("NxUserEventLog, Current Thread : "+ Thread.currentThread().getName());
    }

}
