package com.callalin.nexonanalyticssdk.util;

import android.util.Log;

/**
 * SDK 로그를 하나의 태그로 Android 로그에 남김
 */
public class NxLogcat {
    private static final String TAG = "NxAnalytics";

    // String.valueOf: callers pass exception messages, which may be null.
    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
