/*
 * Pairs one analytics context with the events it covers. Gson serializes it as an object with
 * context and events keys; AnalyticsConverter fills both, and AnalyticsRequest carries a list of
 * these.
 */
package com.samsung.heartwiseVcr.data.network.request.analytics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalyticsElementRequest {
    @SerializedName("context")
    private AnalyticsContextRequest mAnalyticsContext;
    /**
     * Event order follows the model's event list.
     */
    @SerializedName("events")
    private List<AnalyticsEventRequest> mAnalyticsEvents;

    public AnalyticsContextRequest getAnalyticsContext() {
        return mAnalyticsContext;
    }

    public void setAnalyticsContext(AnalyticsContextRequest analyticsContext) {
        mAnalyticsContext = analyticsContext;
    }

    public List<AnalyticsEventRequest> getAnalyticsEvents() {
        return mAnalyticsEvents;
    }

    public void setAnalyticsEvents(List<AnalyticsEventRequest> analyticsEvents) {
        mAnalyticsEvents = analyticsEvents;
    }
}
