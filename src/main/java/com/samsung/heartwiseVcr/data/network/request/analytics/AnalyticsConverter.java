/*
 * Turns model analytics objects into the nested request tree that Gson serializes.
 * convertToAnalyticsRequest builds the data, app and elements wrappers, and
 * convertElementToElementRequest fills one element with a context and a list of events. Values are
 * copied field by field from the model objects; the converter adds none of its own.
 */
package com.samsung.heartwiseVcr.data.network.request.analytics;

import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsElement;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsConverter {

    /**
     * Always wraps exactly one element, so data.app.elements is a one-item list. The wrappers are
     * linked before the element is added, which works because each setter stores a reference to
     * the next level rather than a copy.
     */
    public static AnalyticsRequest convertToAnalyticsRequest(AnalyticsElement element) {
        AnalyticsRequest analyticsRequest = new AnalyticsRequest();
        AnalyticsRequest.AnalyticsData analyticsData = new AnalyticsRequest.AnalyticsData();
        AnalyticsRequest.AnalyticsData.AnalyticsApp analyticsApp = new AnalyticsRequest.AnalyticsData.AnalyticsApp();
        analyticsRequest.setAnalyticsData(analyticsData);
        analyticsData.setAnalyticsApp(analyticsApp);
        List<AnalyticsElementRequest> analyticsElementRequestList = new ArrayList<>();
        AnalyticsElementRequest analyticsElementRequest = convertElementToElementRequest(element);
        analyticsElementRequestList.add(analyticsElementRequest);
        analyticsApp.setElements(analyticsElementRequestList);
        return analyticsRequest;
    }

    /**
     * The element and its analytics context must be non-null, because the context getter is
     * dereferenced for every copied value.
     */
    private static AnalyticsElementRequest convertElementToElementRequest(AnalyticsElement element) {
        AnalyticsElementRequest analyticsElementRequest = new AnalyticsElementRequest();
        AnalyticsContextRequest analyticsContextRequest = new AnalyticsContextRequest();
        AnalyticsContextRequest.User user = new AnalyticsContextRequest.User();
        AnalyticsContextRequest.Device device = new AnalyticsContextRequest.Device();
        AnalyticsContextRequest.Device.NetworkInfo networkInfo =
                new AnalyticsContextRequest.Device.NetworkInfo();
        AnalyticsContextRequest.Device.OsInfo osInfo = new AnalyticsContextRequest.Device.OsInfo();

        // The trial id goes into user.id, while the server-published device id below goes into
        // device.id.
        user.setTrialId(element.getAnalyticsContext().getTrialId());
        networkInfo.setDeviceMnc(element.getAnalyticsContext().getDeviceMnc());
        networkInfo.setDeviceMcc(element.getAnalyticsContext().getDeviceMcc());
        osInfo.setOsVersion(element.getAnalyticsContext().getOsVersion());

        // Order of attachment does not matter here, because the device stores references to the
        // network and OS objects, which are already filled.
        device.setNetworkInfo(networkInfo);
        device.setOsInfo(osInfo);
        device.setSdkVersion(element.getAnalyticsContext().getSdkVersion());
        device.setAppPkgName(element.getAnalyticsContext().getAppPkgName());
        device.setAppVersion(element.getAnalyticsContext().getAppVersion());
        device.setModel(element.getAnalyticsContext().getModel());
        device.setId(element.getAnalyticsContext().getServerPublishedDeviceId());

        analyticsContextRequest.setDevice(device);
        analyticsContextRequest.setUser(user);

        // Builds one request event per model event, in the same order. An empty event list yields
        // an empty events array, and a null list would throw here.
        List<AnalyticsEventRequest> analyticsEventRequestList = new ArrayList<>();
        for (AnalyticsEvent analyticsEvent : element.getAnalyticsEvents()) {
            AnalyticsEventRequest analyticsEventRequest = new AnalyticsEventRequest();
            // The session id is placed in a nested session object on each event.
            AnalyticsEventRequest.Session session = new AnalyticsEventRequest.Session();
            session.setId(analyticsEvent.getSessionId());
            analyticsEventRequest.setSession(session);
            analyticsEventRequest.setFields(analyticsEvent.getFields());
            analyticsEventRequest.setCategory(analyticsEvent.getCategory());
            analyticsEventRequest.setTimestamp(analyticsEvent.getTimestamp());
            analyticsEventRequest.setId(analyticsEvent.getId());
            analyticsEventRequestList.add(analyticsEventRequest);
        }

        analyticsElementRequest.setAnalyticsContext(analyticsContextRequest);
        analyticsElementRequest.setAnalyticsEvents(analyticsEventRequestList);
        return analyticsElementRequest;
    }
}
