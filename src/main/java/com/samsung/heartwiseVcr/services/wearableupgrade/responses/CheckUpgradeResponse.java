/*
 * Holds the result of checking for a wearable update: whether the check succeeded, whether an
 * update exists and, if so, its file name and size, or an error code on failure.
 * RTUpgradeResponseResource reads it to build the success and fail check responses.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.responses;

import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;

public class CheckUpgradeResponse {

    private Boolean success;
    /**
     * Defaults to false, so a result that is not set reads as no update; success has no default
     * and stays null until it is set.
     */
    private Boolean updateAvailability = false;
    private WearableUpgradeError errorCode;
    private String updatedFileName;
    private long updatedFileSize;

    public Boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Boolean isUpdateAvailable() {
        return this.updateAvailability;
    }

    public void setUpdateAvailable(Boolean updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public String getUpdatedFileName() {
        return this.updatedFileName;
    }

    public void setUpdatedFileName(String fileName) {
        this.updatedFileName = fileName;
    }


    public long getUpdatedFileSize() {
        return this.updatedFileSize;
    }

    public void setUpdatedFileSize(long updatedFileSize) {
        this.updatedFileSize = updatedFileSize;
    }


    public WearableUpgradeError getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(WearableUpgradeError errorCode) {
        this.errorCode = errorCode;
    }
}
