package com.callalin.nexonanalyticssdk.log;

import java.util.Map;

/**
 * 로그 하나: 로그 타입과 본문
 */
public class NxLog {
    /**
     * True for the logs the SDK makes itself, which go through enqueueInnerLog.
     */
    private final boolean isInnerLog;
    private final String logType;
    /**
     * The SDK's own logs pass 0.
     */
    private final int priority;
    private Map logBody;

    public NxLog(boolean isInnerLog, String logType, int priority, Map logBody) {
        this.isInnerLog = isInnerLog;
        this.logType = logType;
        this.priority = priority;
        this.logBody = logBody;
    }

    public String getLogType() {
        return logType;
    }

    public Map getLogBody() {
        return logBody;
    }

    public void setLogBody(Map logBody) {
        this.logBody = logBody;
    }
}
