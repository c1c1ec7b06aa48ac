/*
 * Reports the Bluetooth link state and the GATT connection state in one ble_connection_status
 * event, under the keys btConnectionStatus and gattConnectionStatus. The two flags are separate
 * inputs, and nothing here checks that they agree. Each construction is also logged at debug
 * level.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class BleConnectionStatusResultEvent extends RTPayloadEvent {

    @SerializedName("btConnectionStatus")
    private boolean mIsBtConnected;

    @SerializedName("gattConnectionStatus")
    private boolean mIsGattConnected;

    public BleConnectionStatusResultEvent(boolean isBtConnected, boolean isGattConnected) {
        mIsBtConnected = isBtConnected;
        mIsGattConnected = isGattConnected;
        Logger.debug("BleConnectionStatusResultEvent isBtConnected: " +  isBtConnected + " isGattConnected: " + isGattConnected);
    }

    @Override
    public String getName() {
        return "ble_connection_status";
    }
}
