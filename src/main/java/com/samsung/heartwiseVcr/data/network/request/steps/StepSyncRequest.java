/*
 * Carries step intervals for the server together with version, data type, sender time and zone,
 * and trial id, all as strings. Gson writes each field under the key in its annotation, so the
 * list appears as stepsData.
 */
package com.samsung.heartwiseVcr.data.network.request.steps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StepSyncRequest {

    @SerializedName("version")
    private String mVersion;

    @SerializedName("dataType")
    private String mDataType;

    /**
     * Sender timestamp and timezone are plain strings; their format is set by whoever calls the
     * setters and is not checked here.
     */
    @SerializedName("senderTimestamp")
    private String mSenderTimestamp;

    @SerializedName("senderTimezone")
    private String mSenderTimezone;

    @SerializedName("trialId")
    private String mTrialId;

    /**
     * Held as given. Under Gson's defaults a null list is left out of the JSON, while an empty
     * list is written as an empty array.
     */
    @SerializedName("stepsData")
    private List<ServerStepInterval> mStepIntervalList;


    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getSenderTimestamp() {
        return mSenderTimestamp;
    }

    public void setSenderTimestamp(String senderTimestamp) {
        mSenderTimestamp = senderTimestamp;
    }

    public String getSenderTimezone() {
        return mSenderTimezone;
    }

    public void setSenderTimezone(String senderTimezone) {
        mSenderTimezone = senderTimezone;
    }

    public String getTrialId() {
        return mTrialId;
    }

    public void setTrialId(String trialId) {
        mTrialId = trialId;
    }

    public List<ServerStepInterval> getStepIntervalList() {
        return mStepIntervalList;
    }

    public void setStepIntervalList(List<ServerStepInterval> stepIntervalList) {
        mStepIntervalList = stepIntervalList;
    }
}
