/*
 * Carries a trial id, device details and a string-to-string content map for a dropbox upload, and
 * is filled by DropboxConverter.
 */
package com.samsung.heartwiseVcr.data.network.request.dropbox;

import com.samsung.heartwiseVcr.data.model.dropbox.DeviceDetails;

import java.util.Map;

public class DropboxElementRequest {
    private String trialId;

    /**
     * The accessors say DeviceDetails, but this field has no annotation, so a serializer that uses
     * field names emits it under the key devices.
     */
    private DeviceDetails devices;

    private Map<String, String> content;

    public String getTrialId() {
        return trialId;
    }

    public void setTrialId(String trialId) {
        this.trialId = trialId;
    }

    public DeviceDetails getDeviceDetails() {
        return devices;
    }

    public void setDeviceDetails(DeviceDetails devices) {
        this.devices = devices;
    }

    public Map<String, String> getContent() {
        return content;
    }

    public void setContent(Map<String, String> content) {
        this.content = content;
    }
}
