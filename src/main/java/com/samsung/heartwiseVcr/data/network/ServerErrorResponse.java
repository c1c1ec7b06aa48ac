package com.samsung.heartwiseVcr.data.network;

import com.google.gson.annotations.SerializedName;

/**
 * Simple Object representation for server error response
 */
class ServerErrorResponse {

    /**
     * Server-supplied code that replaces the HTTP status for 4xx failures.
     */
    @SerializedName("statusCode")
    private String mStatusCode;

    public String getStatusCode() {
        return mStatusCode;
    }
}
