/*
 * Result of a disenrollment, emitted as disenrollment_result with a single success flag taken from
 * the constructor argument. Each construction logs the result at debug level.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class DisenrollmentResultEvent extends RTPayloadEvent {

    @SerializedName("success")
    private boolean mResult;

    public DisenrollmentResultEvent(boolean result) {
        mResult = result;
        Logger.debug("DisenrollmentResultEvent result: " + result);
    }

    @Override
    public String getName() {
        return "disenrollment_result";
    }
}
