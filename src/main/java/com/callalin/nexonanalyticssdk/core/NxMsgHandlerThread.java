package com.callalin.nexonanalyticssdk.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.callalin.nexonanalyticssdk.log.NxLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * SDK의 로그 큐를 가진 HandlerThread 싱글톤. 큐는 이 스레드에서만 다룸.
 */
public class NxMsgHandlerThread extends HandlerThread {
    private static NxMsgHandlerThread instance;

    private final List<NxLog> logQueue = new ArrayList<>();
    private Handler handler;

    private NxMsgHandlerThread() {
        super("NxMsgHandlerThread");
    }

    public static synchronized NxMsgHandlerThread getInstance() {
        if (instance == null) {
            instance = new NxMsgHandlerThread();
            instance.start();
            instance.handler = new Handler(instance.getLooper());
        }
        return instance;
    }

    public void enqueueInnerLog(NxLog log) {
        handler.post(() -> logQueue.add(log));
    }

    /**
     * Takes out, in order, every log enqueued before this call, waiting for this thread to reach
     * them. Not to be called on this thread.
     */
    public List<NxLog> takeQueuedLogs() throws InterruptedException, ExecutionException {
        FutureTask<List<NxLog>> take = new FutureTask<>(() -> {
            List<NxLog> logs = new ArrayList<>(logQueue);
            logQueue.clear();
            return logs;
        });
        handler.post(take);
        return take.get();
    }
}
