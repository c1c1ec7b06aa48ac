/*
 * Reports whether a database decryption succeeded as decrypt_database_result. The event is its own
 * payload, so the body's only key is success.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.app;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class DecryptDatabaseResultEvent extends RTPayloadEvent {

    @SerializedName("success")
    private boolean mSuccess;

    public DecryptDatabaseResultEvent(boolean success) {
        mSuccess = success;
    }

    @Override
    public String getName() {
        return "decrypt_database_result";
    }
}
