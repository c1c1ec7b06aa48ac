/*
 * Turns raw BLE scan hits into a list of name-and-id pairs for JavaScript. The raw list is kept
 * from construction, and each getPayload call rebuilds the result. Devices whose advertisement
 * cannot be deserialized are dropped, then any entry whose name matches an earlier entry is
 * removed, keeping the first.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.WearableAdvertisementDeserializer;
import com.samsung.heartwiseVcr.data.model.WearableAdvertisement;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEvent;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class BleScanResultEvent extends RTEvent {

    private List<ScannedDeviceInfo> mScanResults;

    public BleScanResultEvent(List<ScannedDeviceInfo> scanResults) {
        mScanResults = scanResults;
        // scanResults must be non-null, since size() is called immediately.
        Logger.debug("BleScanResultEvent received " + mScanResults.size() + " results");
    }

    @Override
    public Object getPayload() {

        List<ScanResultObject> uiFriendlyResults = new ArrayList<>();
        // Filtering for those with useful data in UI
        for (ScannedDeviceInfo result : mScanResults) {
            // The advertisement is de-serialized from the scanned device id;
            // devices without useful advertisement data are skipped
            WearableAdvertisement advertisement = WearableAdvertisementDeserializer.deserialize(result.getDeviceId());
            if (advertisement != null) {
                // The id sent to the UI comes from the advertisement, not the scanned device id.
                uiFriendlyResults.add(new ScanResultObject(result.getDevice().getName(), advertisement.getDeviceId()));
            }
        }

        // Filtering out duplicates
        List<ScanResultObject> withoutDuplicates = new ArrayList<>();
        for (ScanResultObject result : uiFriendlyResults) {

            // contains relies on ScanResultObject.equals, which compares names only: scanning A/1,
            // A/2 and B/3 yields A/1 and B/3. Each check scans the list, so the whole pass is
            // quadratic.
            if (withoutDuplicates.contains(result)) {
                Logger.error( "Duplicate scan result found. Filtering out of UI");
            } else {
                withoutDuplicates.add(result);
            }
        }

        return withoutDuplicates;
    }

    @Override
    public String getName() {
        return "ble_scan_result";
    }

    public static class ScanResultObject {

        @SerializedName("name")
        private String mName;

        @SerializedName("id")
        private String mId;

        public ScanResultObject(String name, String id) {
            mName = name;
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        /**
         * Equality uses mName alone via StringUtil.equals; mId plays no part.
         */
        @Override
        public boolean equals(Object obj) {

            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (!(obj instanceof ScanResultObject)) {
                return false;
            }

            ScanResultObject resultObject = ((ScanResultObject) obj);
            return StringUtil.equals(mName, resultObject.getName());
        }
    }
}
