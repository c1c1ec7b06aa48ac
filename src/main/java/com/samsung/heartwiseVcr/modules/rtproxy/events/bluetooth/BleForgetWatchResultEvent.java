/*
 * Result of a forget-watch operation, sent as ble_forget_watch_result; the JSON key is success
 * even though the field is mResult. Construction logs the result at debug level.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class BleForgetWatchResultEvent extends RTPayloadEvent {

    @SerializedName("success")
    private boolean mResult;

    public BleForgetWatchResultEvent(boolean result) {
        mResult = result;
        Logger.debug("BleForgetWatchResultEvent result: " + result);
    }

    @Override
    public String getName() {
        return "ble_forget_watch_result";
    }
}
