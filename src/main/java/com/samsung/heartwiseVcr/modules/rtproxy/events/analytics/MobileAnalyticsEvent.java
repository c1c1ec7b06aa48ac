/*
 * Carries a MobileAnalytics object to JavaScript under the name mobile_analytics_event. The
 * wrapped object, not this event, is serialized, so the analytics fields sit at the top level of
 * the JSON.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.analytics;

import com.samsung.heartwiseVcr.data.model.analytics.MobileAnalytics;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEvent;

public class MobileAnalyticsEvent extends RTEvent {

    private MobileAnalytics analytics;

    public MobileAnalyticsEvent(MobileAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public Object getPayload() {
        return analytics;
    }

    @Override
    public String getName() {
        return "mobile_analytics_event";
    }
}
