package com.samsung.heartwiseVcr.services.wearableupgrade.responses;

import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;

/**
 * Where to download the latest wearable file: the store's downloadURI, the file name made from
 * versionName and the contentSize in bytes, or the error when the store could not be asked.
 */
public class UpgradeProviderResponse {

    /**
     * No default is set, so isSuccess() returns null until setSuccess is called.
     */
    private Boolean success;
    private WearableUpgradeError error;
    private String downloadUrl;
    private String fileName;
    /**
     * Stays 0 unless setUpdatedFileSize is called.
     */
    private long updatedFileSize;

    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public WearableUpgradeError getError() {
        return error;
    }

    public void setError(WearableUpgradeError error) {
        this.error = error;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getUpdatedFileSize() {
        return updatedFileSize;
    }

    public void setUpdatedFileSize(long updatedFileSize) {
        this.updatedFileSize = updatedFileSize;
    }
}
