/*
 * Tells JavaScript whether a BLE session was created, as ble_session_status with a single
 * isCreated flag.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class BTSessionStatusEvent extends RTPayloadEvent {

    @SerializedName("isCreated")
    private boolean mIsCreated;

    public BTSessionStatusEvent(boolean isCreated) {
        mIsCreated = isCreated;
    }

    @Override
    public String getName() {
        return "ble_session_status";
    }
}
