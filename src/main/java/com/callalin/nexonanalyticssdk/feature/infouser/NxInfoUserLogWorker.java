/*
 * Takes a snapshot of the periodic user-info data and queues it as a log on the message handler
 * thread each time it runs. The period and unit default to 5 minutes and are only stored and
 * returned here, because run does not read them.
 */
package com.callalin.nexonanalyticssdk.feature.infouser;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NxInfoUserLogWorker implements Runnable {

    private int infoUserPeriod = 5;
    private TimeUnit infoUserTimeType = TimeUnit.MINUTES;

    public int getInfoUserPeriod() {
        return infoUserPeriod;
    }

    public void setInfoUserPeriod(int infoUserPeriod) {
        this.infoUserPeriod = infoUserPeriod;
    }

    public TimeUnit getInfoUserTimeType() {
        return infoUserTimeType;
    }

    public void setInfoUserTimeType(TimeUnit infoUserTimeType) {
        this.infoUserTimeType = infoUserTimeType;
    }

    @Override
    public void run() {

        // Copying into a new map gives the queued log its own top-level entries, so later changes
        // to the shared info map do not alter this body.
        HashMap infoUserLogBody = new HashMap<>(NxLogInfo.getInstance().getPeriodicInfoUserData());

        // The log is only built and handed to the handler thread's queue here; sending happens
        // elsewhere.
        NxLog infoUserLogData = new NxLog(true, "Info_User", 0, infoUserLogBody);

        NxMsgHandlerThread.getInstance().enqueueInnerLog(infoUserLogData);

        NxLogcat.d("NxInfoUserLogWorker is Running! current thread : " + Thread.currentThread().getName());
    }
}
