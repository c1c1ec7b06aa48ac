/*
 * Base BLE response that records only a category, set once in the constructor and never changed
 * afterwards since there is no setter.
 */
package com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses;

public class WearableBleResponse {

    public enum BleResponseType {
        PHONE_TO_WEARABLE_FILE_TRANSFER,
        WEARABLE_TO_PHONE_FILE_TRANSFER,
        INSTALLATION,
        WEARABLE_LOG_SENDING
    }

    private BleResponseType type;

    public WearableBleResponse(BleResponseType type) {
        this.type = type;
    }

    public BleResponseType getType() {
        return type;
    }
}
