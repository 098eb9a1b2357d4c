package com.callalin.nexonanalyticssdk.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 로그에 들어가는 공통 정보를 가지고 있는 싱글톤
 */
public class NxLogInfo {
    private static NxLogInfo instance;

    /**
     * The app puts the user's periodic info here. Concurrent, so NxInfoUserLogWorker can copy it
     * on its own thread while the app writes.
     */
    private final Map<String, Object> periodicInfoUserData = new ConcurrentHashMap<>();

    public static synchronized NxLogInfo getInstance() {
        if (instance == null) {
            instance = new NxLogInfo();
        }
        return instance;
    }

    /**
     * @return the current time in milliseconds, the time field of each touch entry
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public Map<String, Object> getPeriodicInfoUserData() {
        return periodicInfoUserData;
    }
}
