/*
 * Carries one JSON boolean, shouldFilterWearableUpgrade, which the upgrade handler reads and
 * stores in settings storage.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class SetFilterWearableUpgradeSettingMessage extends RTMessage {
    public static final String MESSAGE_NAME = "set_filter_wearable_upgrade";

    /**
     * Gson fills this from the shouldFilterWearableUpgrade key; when that key is absent the field
     * keeps the boolean default, false.
     */
    @SerializedName("shouldFilterWearableUpgrade")
    private boolean mShouldFilterWearableUpgrade;

    public boolean shouldFilterWearableUpgrade() {
        return mShouldFilterWearableUpgrade;
    }

    public void setShouldFilterWearableUpgrade(boolean shouldFilterWearableUpgrade) {
        this.mShouldFilterWearableUpgrade = shouldFilterWearableUpgrade;
    }
}
