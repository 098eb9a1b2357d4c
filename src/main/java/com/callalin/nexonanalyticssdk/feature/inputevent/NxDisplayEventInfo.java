/*
 * Singleton that, while touch collection is on, records display resolution, density and
 * orientation and buffers touch events as "time,x,y,tag" strings. addTouchEvent appends to the
 * buffer under touchLock. getInputEventSequeceBodies swaps the buffer out under the same lock,
 * splits it into chunks of at most 20 and wraps each chunk with the current resolution,
 * orientation and column header. loadDisplayInfo, reloadDisplayInfo, addTouchEvent and
 * getInputEventSequeceBodies all return early while touchEventOn is false, so
 * setTouchEventOn(true) must come first. getInstance must be called before touchLock is used,
 * because it creates the lock together with the instance.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxDisplayEventInfo {

    // Input Event Meta 정보 키
    public static final String META_KEY_TOUCH_EVENT_ON = "com.callalin.platform.AnalyticsTouchEventOn";

    // Local 수집 Property Key
    public static final String KEY_INPUT_EVENT_SEQUENCE_TYPE = "NXLog_InputEventSequenceM";
    /**
     * Keys of each map built by getInputEventSequeceBodies.
     */
    public static final String KEY_DISPLAY_RESOLUTION = "deviceresolution";
    public static final String KEY_DISPLAY_ORIENTATION = "deviceorientation";
    public static final String KEY_TOUCH_EVENT_HEADER = "toucheventheader";
    public static final String KEY_TOUCH_EVENTS = "touchevents";

    // 수집 정보 값 규격
    public static final String VALUE_TOUCH_EVENT_HEADER = "time,x,y,event";
    public static final String VALUE_ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String VALUE_ORIENTATION_LANDSCAPE = "LANDSCAPE";
    /**
     * Width of the time buckets addTouchEvent uses to thin out move events.
     */
    public static final long MOVE_SAMPLING_TIME = 100; // 100ms
    /**
     * Largest chunk produced by divideEvents; for example, 45 buffered events become chunks of 20,
     * 20 and 5.
     */
    public static final int TOUCH_EVENT_LIMIT_SIZE = 20;

    private static NxDisplayEventInfo instance;
    /**
     * Stays null until the first getInstance call and guards every read, swap and append of
     * touchEvents.
     */
    public static Lock touchLock;

    private String displayOrientation;
    private int displayWidth, displayHeight;
    private float screenDensity;
    /**
     * Defaults to false, so nothing is collected until setTouchEventOn(true) is called.
     */
    private boolean touchEventOn;

    // 이벤트 종류별 수집 유무 Flag
    private boolean collectMoveEvent = false;
    /**
     * Only down events are kept by default; none of the three flags has a setter in this class.
     */
    private boolean collectDownEvent = true;
    private boolean collectUpEvent = false;

    // 터치 이벤트 큐
    private List<String> touchEvents;


    /**
     * The instance and touchLock are created together on the first call only.
     */
    public static NxDisplayEventInfo getInstance(){
        if(instance == null){
            instance = new NxDisplayEventInfo();
            touchLock = new ReentrantLock();
        }
        return instance;
    }

    private NxDisplayEventInfo() {

        touchEvents = new ArrayList<>();

    }

    public void loadDisplayInfo(Activity activity){
        if(!isTouchEventOn()){
            NxLogcat.w("Touch Event is Off, in loadDisplayInfo()");
            return;
        }
        loadResolution(activity.getWindowManager().getDefaultDisplay());
        // Density comes from the system resources, not from the activity passed in.
        loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
        loadOrientation(activity.getResources().getConfiguration().orientation);
    }

    public void reloadDisplayInfo(Display display, Configuration newConfig){
        if(!isTouchEventOn()){
            NxLogcat.w("Touch Event is Off, in reloadDisplayInfo()");
            return;
        }

        loadResolution(display);
        loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);

        if(newConfig != null){
            loadOrientation(newConfig.orientation);
        }
        else{
            // Without a configuration, orientation is inferred from the dimensions just loaded, so
            // 1920x1080 gives landscape and equal sides give portrait.
            if (displayWidth > displayHeight) {
                loadOrientation(Configuration.ORIENTATION_LANDSCAPE);
            } else {
                loadOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        }
    }

    private void loadResolution(Display display){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // On API 17 and above, getRealMetrics gives the full physical size. Older versions
            // call getRawWidth and getRawHeight by reflection. If reflection fails, the error is
            // logged and the previous width and height stay, which is 0 before any successful
            // load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(displayMetrics);
                displayWidth = displayMetrics.widthPixels;
                displayHeight = displayMetrics.heightPixels;
            } else {
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Method getRawWidth = Display.class.getMethod("getRawWidth");

                try {
                    displayWidth = (Integer) getRawWidth.invoke(display);
                    displayHeight = (Integer) getRawHeight.invoke(display);
                } catch (IllegalArgumentException e) {
                    NxLogcat.e(e.getMessage());
                } catch (IllegalAccessException e) {
                    NxLogcat.e(e.getMessage());
                } catch (InvocationTargetException e) {
                    NxLogcat.e(e.getMessage());
                }
            }
        } catch (NoSuchMethodException e) {
            NxLogcat.e(e.getMessage());
        }

        NxLogcat.i("Resolution width: " + displayWidth + ", height : " + displayHeight);
    }

    private void loadOrientation(int orientation){
        // Any value other than portrait, including undefined, is stored as landscape.
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            displayOrientation = VALUE_ORIENTATION_PORTRAIT;
        }else{
            displayOrientation = VALUE_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * When width and height disagree with the stored orientation, the dimensions win. When they
     * are equal, the stored value stays. displayOrientation must already be set by a load call,
     * since equals is called on it.
     */
    private void validateOrientation(){
        if (displayWidth > displayHeight) {
            if(!displayOrientation.equals(VALUE_ORIENTATION_LANDSCAPE)) {
                displayOrientation = VALUE_ORIENTATION_LANDSCAPE;
            }
        } else if (displayWidth < displayHeight){
            if(!displayOrientation.equals(VALUE_ORIENTATION_PORTRAIT)){
                displayOrientation = VALUE_ORIENTATION_PORTRAIT;
            }
        }
    }

    private void loadScreenDensity(float densityDpi){
        // Scale relative to 160 dpi; for example, 480 dpi gives 3.0.
        screenDensity = densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public List<Map<String, Object>> getInputEventSequeceBodies(){
        if(!isTouchEventOn()){
            NxLogcat.w("Touch Event is Off, in getInputEventSequeceBodies()");
            // Null, not an empty list, signals both "off" and "nothing buffered"; callers must
            // check for null.
            return null;
        }
        List<List<String>> touchEventSet = getEvents();

        if(touchEventSet == null ) return null;

        List<Map<String, Object>> logBodies = new ArrayList<>();

        for(List<String> inputEventSet : touchEventSet){
            Map<String, Object> logBody = new HashMap<>();
            // Every chunk gets the resolution and orientation at drain time, not at capture time,
            // for example "1080x1920".
            logBody.put(KEY_DISPLAY_RESOLUTION, getDisplayWidth()+"x"+getDisplayHeight());
            logBody.put(KEY_DISPLAY_ORIENTATION, getOrientation());
            logBody.put(KEY_TOUCH_EVENT_HEADER, VALUE_TOUCH_EVENT_HEADER);
            // The chunk list is stored as is, not copied.
            logBody.put(KEY_TOUCH_EVENTS, inputEventSet);

            logBodies.add(logBody);
        }

        NxLogcat.i("InputBodies Count : " + logBodies.size());
        return logBodies;
    }


    public void addTouchEvent(MotionEvent motionEvent) {

        if(!isTouchEventOn()){
            NxLogcat.w("Touch Event is Off, in addTouchEvent()");
            return;
        }

        String eventTag;
        // The raw action is compared without masking, so pointer-down, pointer-up and cancel
        // actions reach the final else branch and are dropped.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            if(!collectDownEvent){
                return;
            }
            eventTag = "DN";
        }
        else if(motionEvent.getAction() == MotionEvent.ACTION_MOVE){
            if(!collectMoveEvent){
                return;
            }
            // 100ms 구간 단위로 짝수 구간의 이동 이벤트만 수집
            int deltaTime = (int) ((motionEvent.getEventTime() - motionEvent.getDownTime()) / MOVE_SAMPLING_TIME);
            if(deltaTime % 2 != 0){
                return;
            }
            eventTag = "MV";
        }
        else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
            if(!collectUpEvent){
                return;
            }
            eventTag = "UP";
        }
        else{
            return;
        }
        StringBuilder touchEvent = new StringBuilder();
        // The timestamp comes from NxLogInfo, not from the event, and the coordinates are raw
        // screen coordinates. The field order matches VALUE_TOUCH_EVENT_HEADER.
        touchEvent.append(NxLogInfo.getInstance().getCurrentTime()).append(",");
        touchEvent.append(motionEvent.getRawX()).append(",");
        touchEvent.append(motionEvent.getRawY()).append(",");
        touchEvent.append(eventTag);

        // The string is built before locking, so the lock covers only the append.
        touchLock.lock();
        try {
            touchEvents.add(touchEvent.toString());
        } finally {
            touchLock.unlock();
        }
    }

    // 저장된 터치 이벤트를 꺼내어 나눈 리스트 형태로 반환
    private List<List<String>> getEvents(){
        List<String> events;
        touchLock.lock();
        try{
            // Swapping the reference under the lock lets new touches go to a fresh list while the
            // old list is split without holding the lock.
            events = touchEvents;
            touchEvents = new ArrayList<>();
        }finally {
            touchLock.unlock();
        }
        // Each drain empties the buffer, so an event is returned at most once.
        if(events.isEmpty()) return null;

        return divideEvents(events);
    }

    private List<List<String>> divideEvents(List<String> touchEvents){
        List<List<String>> dividedEvents = new ArrayList<>();

        List<String> inputEventSet = null;
        int count = 0;

        for(String event : touchEvents){
            // A new chunk is started whenever the counter resets to 0.
            if(count == 0) {
                inputEventSet = new ArrayList<>();
            }
            inputEventSet.add(event);
            count++;
            if(count == TOUCH_EVENT_LIMIT_SIZE){
                dividedEvents.add(inputEventSet);
                count = 0;
            }
        }
        // 남은 inputEventSet
        if(count > 0) {
            dividedEvents.add(inputEventSet);
        }
        NxLogcat.i("Divided Touch Event Limit Size : " + TOUCH_EVENT_LIMIT_SIZE + ", Remain Events : " + inputEventSet.size() + ", Divided Event Set : " + dividedEvents.size());
        return dividedEvents;
    }

    public String getOrientation(){
        // Reading the orientation can rewrite the stored value as a side effect.
        validateOrientation();
        return displayOrientation;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public boolean isTouchEventOn() {
        return touchEventOn;
    }

    public void setTouchEventOn(boolean touchEventOn) {
        this.touchEventOn = touchEventOn;
    }
}
