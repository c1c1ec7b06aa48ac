/*
 * Carries one wearable-upgrade status update: which stage it reports (the response code), that
 * stage's task status, an optional error and an optional string payload such as a file name,
 * message or progress value. RTUpgradeResponseResource fills each instance through these setters
 * and then publishes it. No field is validated, so any field that is not set stays null.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.reactnative;

import com.samsung.heartwiseVcr.services.wearableupgrade.data.TaskStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeResponseCode;

public class RTUpgradeResponse {

    private String value;
    private WearableUpgradeError error;
    private TaskStatus taskStatus;
    private WearableUpgradeResponseCode responseCode;


    public WearableUpgradeResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(WearableUpgradeResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * The string accessors read and write the field named value, so getStringValue always returns
     * whatever setStringValue stored last.
     */
    public String getStringValue() {
        return this.value;
    }

    public void setStringValue(String stringValue) {
        this.value = stringValue;
    }

    public WearableUpgradeError getWearableUpgradeError() {
        return error;
    }

    public void setError(WearableUpgradeError errorCode) {
        this.error = errorCode;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }




}
