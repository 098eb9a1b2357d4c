package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;

/**
 * 터치 이벤트 묶음 로그. 본문은 setLogBody로 넣음.
 */
public class NxUserEventLog extends NxLog {

    public NxUserEventLog() {
        super(true, NxDisplayEventInfo.KEY_INPUT_EVENT_SEQUENCE_TYPE, 0, null);
    }
}
