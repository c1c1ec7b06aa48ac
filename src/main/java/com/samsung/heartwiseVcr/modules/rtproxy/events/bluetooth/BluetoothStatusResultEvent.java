/*
 * Reports whether Bluetooth is on, sent as bluetooth_status_result with one isBluetoothOn flag.
 * The value is logged at debug level when the event is built.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class BluetoothStatusResultEvent extends RTPayloadEvent {

    @SerializedName("isBluetoothOn")
    private boolean mIsBluetoothOn;

    public BluetoothStatusResultEvent(boolean isBluetoothOn) {
        mIsBluetoothOn = isBluetoothOn;
        Logger.debug("BluetoothStatusResultEvent isBluetoothOn: " + isBluetoothOn);
    }

    @Override
    public String getName() {
        return "bluetooth_status_result";
    }
}
