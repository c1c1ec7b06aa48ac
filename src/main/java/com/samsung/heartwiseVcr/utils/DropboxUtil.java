/*
 * Assembles a DropboxElement that describes phone and wearable state together with a message for a
 * trial id. constructDropboxElement builds PhoneDetails from Build values and WearableDetails from
 * the Wearable model. It wraps both in DeviceDetails and places that, the message and the trial id
 * into the element. A null status becomes "running". Each details object is stamped with the
 * current time in epoch seconds when it is built.
 */
package com.samsung.heartwiseVcr.utils;

import android.os.Build;

import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.dropbox.DeviceDetails;
import com.samsung.heartwiseVcr.data.model.dropbox.DropboxElement;
import com.samsung.heartwiseVcr.data.model.dropbox.PhoneDetails;
import com.samsung.heartwiseVcr.data.model.dropbox.WearableDetails;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public final class DropboxUtil {
    private static final int OBSERVER_TIMEOUT_MILLIS = 100;

    /**
     * The private constructor keeps the class static-only.
     */
    private DropboxUtil() {
        Logger.check();
    }

    private static PhoneDetails constructPhoneDetails(String status) {
        PhoneDetails result = new PhoneDetails();

        // phone status
        if (status == null) {
            status = "running";
        }

        // The app version is a fixed literal, and the identifier is Build.ID, the OS build label.
        // Phones on the same build therefore report the same identifier.
        result.setAppVersion("2.9.10041");
        result.setIdentifier(Build.ID);
        result.setOsPlatform("Android");
        result.setOsVersion(Build.VERSION.RELEASE);
        result.setStatus(status);
        // Phone and wearable timestamps are read separately, so they can differ by a second.
        result.setStatusUpdateTimeInEpoch(TimeUtil.nowInSeconds());
        result.setExtra("");

        return result;
    }

    /**
     * The wearable must be non-null, since four of its fields are read. Platform "Tizen" and
     * transport "ble" are fixed values.
     */
    private static WearableDetails constructWearableDetails(Wearable wearable, String status) {
        WearableDetails result = new WearableDetails();

        // wearable status
        if (status == null) {
            status = "running";
        }

        result.setAppVersion(wearable.getAppVersion());
        result.setIdentifier(wearable.getDeviceId());
        result.setOsPlatform("Tizen");
        result.setOsVersion(wearable.getOsVersion());
        result.setStatus(status);
        result.setTransportType("ble");
        result.setTransportAddress(wearable.getTransportId());
        result.setStatusUpdateTimeInEpoch(TimeUtil.nowInSeconds());
        result.setExtra("");

        return result;
    }

    private static DeviceDetails constructDeviceDetails(PhoneDetails phoneDetails, WearableDetails wearableDetails) {
        DeviceDetails deviceDetails = new DeviceDetails();
        deviceDetails.setPhoneDetails(phoneDetails);
        deviceDetails.setWearableDetails(wearableDetails);

        return deviceDetails;
    }

    private static DropboxElement constructDropboxItem(String cardioTrialId,
                                                       DeviceDetails deviceDetails,
                                                       String msg) {
        DropboxElement dropboxElement = new DropboxElement();

        // The content map holds a single "Message" entry. A null msg is stored as a null value,
        // which HashMap allows.
        Map<String, String> contentMap = new HashMap<>(); // arbitrary data
        contentMap.put("Message", msg);

        dropboxElement.setContent(contentMap);
        dropboxElement.setDeviceDetails(deviceDetails);
        dropboxElement.setTrialId(cardioTrialId);

        return dropboxElement;
    }

    /**
     * Builds fresh objects on every call, in the order phone, wearable, device, element.
     */
    public static DropboxElement constructDropboxElement(String cardioTrialId,
                                                       Wearable wearable,
                                                       String phoneStatus,
                                                       String wearableStatus,
                                                       String msg) {
        PhoneDetails phoneDetails = constructPhoneDetails(phoneStatus);
        WearableDetails wearableDetails = constructWearableDetails(wearable, wearableStatus);
        DeviceDetails deviceDetails = constructDeviceDetails(phoneDetails, wearableDetails);

        return constructDropboxItem(cardioTrialId, deviceDetails, msg);
    }
}
