/*
 * Builds MobileAnalytics records named after an RnAnalyticsEventName and forwards them, wrapped in
 * a MobileAnalyticsEvent, through the RTEventProxy singleton. The four sendEvent overloads differ
 * only in their properties: none, one key and value, one prebuilt field, or a caller-supplied
 * list. All of them end in sendEventToRN.
 */
package com.samsung.heartwiseVcr.utils;

import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsField;
import com.samsung.heartwiseVcr.data.model.analytics.MobileAnalytics;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.analytics.MobileAnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class MobileAnalyticsUtil {
    /**
     * Single exit point: every overload wraps its record in an event and sends it through the
     * proxy singleton.
     */
    private static void sendEventToRN(MobileAnalytics mobileAnalytics) {
        MobileAnalyticsEvent mobileAnalyticsEvent = new MobileAnalyticsEvent(mobileAnalytics);
        RTEventProxy.getInstance().send(mobileAnalyticsEvent);
    }

    public static void sendEvent(RnAnalyticsEventName eventName) {
        MobileAnalytics mobileAnalytics = new MobileAnalytics();
        // The enum constant's name() is sent, so renaming a constant changes the name the receiver
        // sees. No properties are set in this overload.
        mobileAnalytics.setName(eventName.name());

        sendEventToRN(mobileAnalytics);
    }

    public static void sendEvent(RnAnalyticsEventName eventName, String key, String value) {
        MobileAnalytics mobileAnalytics = new MobileAnalytics();
        mobileAnalytics.setName(eventName.name());

        AnalyticsField analyticsField = new AnalyticsField();
        // The single key and value pair is wrapped in a one-element property list.
        List<AnalyticsField> properties = new ArrayList<>();
        analyticsField.setKey(key);
        analyticsField.setValue(value);
        properties.add(analyticsField);
        mobileAnalytics.setProperties(properties);

        sendEventToRN(mobileAnalytics);
    }

    public static void sendEvent(RnAnalyticsEventName eventName, AnalyticsField analyticsField) {
        MobileAnalytics mobileAnalytics = new MobileAnalytics();
        mobileAnalytics.setName(eventName.name());

        List<AnalyticsField> properties = new ArrayList<>();
        properties.add(analyticsField);
        mobileAnalytics.setProperties(properties);

        sendEventToRN(mobileAnalytics);
    }

    public static void sendEvent(RnAnalyticsEventName eventName, List<AnalyticsField> properties) {
        MobileAnalytics mobileAnalytics = new MobileAnalytics();
        mobileAnalytics.setName(eventName.name());
        // The caller's list is handed straight to setProperties.
        mobileAnalytics.setProperties(properties);

        sendEventToRN(mobileAnalytics);
    }
}
