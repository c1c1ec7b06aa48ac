/*
 * Validates a comma-separated "deviceId,serverVersion" advertisement string and builds a
 * WearableAdvertisement only when the version parses, is not -1, and appears in
 * WearableDataManager's supported versions. Every failure is logged and returns null.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.bluetooth.WearableDataManager;
import com.samsung.heartwiseVcr.data.model.WearableAdvertisement;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class WearableAdvertisementDeserializer {

    // advertisementData = deviceId,serverVersionToken
    public static WearableAdvertisement deserialize(String advertisementData) {
        if (TextUtils.isEmpty(advertisementData)) {
            Logger.error("advertisementData is empty");
            return null;
        }

        // String.split drops trailing empty parts, so "abc," gives one part and is rejected, while
        // an ID that contains a comma gives three parts.
        String[] strings = advertisementData.split(",");
        if (strings.length != 2) {
            Logger.error("tokens.length != 2 (deviceId,serverVersionToken): " + strings.length);
            return null;
        }

        String deviceId = strings[0];
        String serverVersionToken = strings[1];

        int serverVersion;
        try {
            // No trimming is done, so " 3" throws NumberFormatException and the method returns
            // null.
            serverVersion = Integer.parseInt(serverVersionToken);
        } catch (Exception e) {
            Logger.error("Exception parsing serverVersionToken", e);
            return null;
        }

        if (serverVersion == -1) {
            Logger.error("Invalid serverVersion = " + serverVersion);
            return null;
        }
        if (!WearableDataManager.getInstance().getSupportedServerVersions().contains(serverVersion)) {
            Logger.error("Cannot support wearable with server version=[" + serverVersion + "]");
            return null;
        }

        Logger.debug("Advertisement packet is valid");

        return new WearableAdvertisement(deviceId, serverVersion);
    }
}
