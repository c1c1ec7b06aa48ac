/*
 * Sends a TimeData object to JavaScript as timedata_event. The event is its own payload, so the
 * data is nested under a timeData key rather than placed at the top level.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.app;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.TimeData;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class TimeDataEvent extends RTPayloadEvent {

    @SerializedName("timeData")
    private TimeData mTimeData;

    public TimeDataEvent(TimeData data) {
        mTimeData = data;
    }

    @Override
    public String getName() {
        return "timedata_event";
    }
}
