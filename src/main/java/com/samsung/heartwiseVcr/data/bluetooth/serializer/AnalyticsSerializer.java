/*
 * Turns a byte payload from the watch into an AnalyticsElement. A little-endian reader from
 * ByteSerializer first yields eight null-terminated strings for the shared context, then a run of
 * events, each made of category, id, timestamp, a key/value field list and a session id. Empty
 * strings end both the event list and each field list, so the read order here must match the
 * sender's layout exactly.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsContext;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsElement;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsField;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Deserializes the analytics events received over ble in byte[] format
 */
public class AnalyticsSerializer {
    /**
     * Deserialize the AnalyticsElement object from the watch data
     *
     * @param analyticsEventsBytes byte[] send by the watch
     * @return AnalyticsElement object having all analytics data
     */
    @Nullable
    public static AnalyticsElement deserialize(byte[] analyticsEventsBytes) {
        // Only a zero-length array returns null; any non-empty input, however short, still
        // produces an element, because readString returns an empty string once the buffer is used
        // up instead of throwing.
        if (analyticsEventsBytes.length == 0) {
            return null;
        }

        AnalyticsElement analyticsElement = new AnalyticsElement();

        ByteData byteData = ByteSerializer.getByteData(analyticsEventsBytes);

        AnalyticsContext analyticsContext = new AnalyticsContext();
        // The eight context strings are positional, so reordering these setters would silently
        // assign one field's text to another.
        analyticsContext.setTrialId(byteData.readString());
        analyticsContext.setServerPublishedDeviceId(byteData.readString());
        analyticsContext.setModel(byteData.readString());
        analyticsContext.setAppVersion(byteData.readString());
        analyticsContext.setAppPkgName(byteData.readString());
        analyticsContext.setSdkVersion(byteData.readString());
        analyticsContext.setOsVersion(byteData.readString());
        analyticsContext.setDeviceMcc(byteData.readString());
        analyticsElement.setAnalyticsContext(analyticsContext);
        Logger.debug("AnalyticsSerializer deserialize analyticsContext: trialId: '" + analyticsContext.getTrialId() + "' serverPublishedDeviceId: '" + analyticsContext.getServerPublishedDeviceId() + "' model: '" + analyticsContext.getModel() + "' appVersion: '" + analyticsContext.getAppVersion() + "' appPkgName: '" + analyticsContext.getAppPkgName() + "' sdkVersion: '" + analyticsContext.getSdkVersion() + "' osVersion: '" + analyticsContext.getOsVersion() + "' deviceMcc: '" + analyticsContext.getDeviceMcc() + "'");

        List<AnalyticsEvent> analyticsEvents = new ArrayList<>();
        // Ends when a category comes back empty, which also happens at end of buffer, so the loop
        // cannot spin forever; for a remaining payload of "a" plus a zero byte, one event with
        // category "a" and empty id, timestamp, fields and session is added, and the next category
        // read is empty.
        while (true) {
            String category = byteData.readString();
            if (category.isEmpty()) {
                break;
            }
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.setCategory(category);
            analyticsEvent.setId(byteData.readString());
            analyticsEvent.setTimestamp(byteData.readString());
            // Every decoded event is marked NEEDS_STATUS_UPDATE regardless of what the payload
            // holds.
            analyticsEvent.setSyncStatus(SyncStatus.NEEDS_STATUS_UPDATE);

            List<AnalyticsField> analyticsFieldList = new ArrayList<>();
            while (true) {
                String fieldKey = byteData.readString();
                // An empty key closes this event's field list, so a field key can never be empty;
                // the session id is read right after that terminator.
                if (fieldKey.isEmpty()) {
                    break;
                }
                AnalyticsField analyticsField = new AnalyticsField();
                analyticsField.setKey(fieldKey);
                analyticsField.setValue(byteData.readString());
                analyticsFieldList.add(analyticsField);
            }
            analyticsEvent.setFields(analyticsFieldList);
            analyticsEvent.setSessionId(byteData.readString());
            analyticsEvents.add(analyticsEvent);

            Logger.debug("deserialize analyticsEvent: category " + analyticsEvent.getCategory() + " id " + analyticsEvent.getId() + " timestamp " + analyticsEvent.getTimestamp() + " fields " + AnalyticsEvent.AnalyticsFieldTypeConverter.fromArrayList(analyticsEvent.getFields()));
        }
        analyticsElement.setAnalyticsEvents(analyticsEvents);

        Logger.debug("deserialize received " + analyticsEvents.size() + " analyticsEvents");
        return analyticsElement;
    }
}
