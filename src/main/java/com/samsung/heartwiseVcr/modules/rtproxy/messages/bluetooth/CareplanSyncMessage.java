/*
 * Gson-mapped payload of the sync_careplan message. The carePlanJson key is parsed into a Careplan
 * object, which BluetoothMessageHandler inserts into CareplanResource as received.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.Careplan;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Contains the care plan received with the careplan sync  message
 */
public class CareplanSyncMessage extends RTMessage {
    public static final String MESSAGE_NAME = "sync_careplan";

    @SerializedName("carePlanJson")
    private Careplan mCarePlan;

    public Careplan getCarePlan() {
        return mCarePlan;
    }

    public void setCarePlan(Careplan carePlan) {
        mCarePlan = carePlan;
    }
}
