/*
 * Carries the JSON field enable, which the sync handler reads to turn auto-sync on or off.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.sync;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class ToggleAutoSyncMessage extends RTMessage {
    public static final String MESSAGE_NAME = "toggle_auto_sync";

    @SerializedName("enable")
    private boolean mEnable;

    public boolean isEnable() {
        return mEnable;
    }
}
