/*
 * Gson-mapped analytics reply holding a status string and a nested message object whose one field,
 * read from the empty JSON key, reports whether the message is empty.
 */
package com.samsung.heartwiseVcr.data.network.response;

import com.google.gson.annotations.SerializedName;

public class AnalyticsResponse {
    @SerializedName("message")
    private AnalyticsResponseMessage mMessage;

    public AnalyticsResponseMessage getMessage() {
        return mMessage;
    }

    public void setMessage(AnalyticsResponseMessage message) {
        this.mMessage = message;
    }

    @SerializedName("status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * Declared as a non-static inner class, so each instance belongs to an enclosing
     * AnalyticsResponse object.
     */
    public class AnalyticsResponseMessage {
        @SerializedName("empty")
        private boolean isEmpty;

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }
    }
}
