/*
 * Carries one JSON boolean, shouldSendDummyWearable, which the upgrade handler reads and stores in
 * settings storage.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class SetDummyWearableSettingMessage extends RTMessage {
    public static final String MESSAGE_NAME = "set_send_dummy_wearable_setting";

    /**
     * Gson fills this from the shouldSendDummyWearable key; when that key is absent the field
     * keeps the boolean default, false.
     */
    @SerializedName("shouldSendDummyWearable")
    private boolean mShouldSendDummyWearable;

    public boolean shouldSendDummyWearable() {
        return mShouldSendDummyWearable;
    }

    public void setShouldSendDummyWearable(boolean shouldSendDummyWearable) {
        this.mShouldSendDummyWearable = shouldSendDummyWearable;
    }
}
