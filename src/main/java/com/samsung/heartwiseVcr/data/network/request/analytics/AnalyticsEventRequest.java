/*
 * Builds one analytics event for Gson: setters fill the id, category, timestamp, session and field
 * list, and the JSON keys come from the annotations, so the Java field names never reach the
 * payload. Only the id can be read back.
 */
package com.samsung.heartwiseVcr.data.network.request.analytics;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsField;

import java.util.List;

/**
 * One event of an analytics element as sent: {"id", "category", "timestamp", "session": {"id"},
 * "fields": [{"key", "value"}]}.
 */
public class AnalyticsEventRequest {
    @SerializedName("id")
    private String mId;
    @SerializedName("category")
    private String mCategory;
    @SerializedName("timestamp")
    private String mTimestamp;
    @SerializedName("session")
    private Session mSession;
    @SerializedName("fields")
    private List<AnalyticsField> mFields;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }

    public void setSession(Session session) {
        mSession = session;
    }

    public void setFields(List<AnalyticsField> fields) {
        mFields = fields;
    }

    /**
     * A nested object, so the session id goes out as "session": {"id": ...} rather than as a bare
     * string.
     */
    public static class Session {
        @SerializedName("id")
        private String mId;

        public void setId(String id) {
            mId = id;
        }
    }
}
