/*
 * Read-only Gson model of a reminder: each field is bound to a JSON key by @SerializedName, and
 * with no constructor or setters its values come from deserialization. Keys missing from the JSON
 * leave Java defaults, so the strings and recurrence list may be null and isOn false.
 */
package com.samsung.heartwiseVcr.data.model.reminder;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RTReminder {
    /**
     * Date, time and timezone stay as raw strings; nothing here parses or validates them.
     */
    @SerializedName("dueDate")
    private String mDueDate;
    @SerializedName("dueTime")
    private String mDueTime;
    @SerializedName("dueTimezone")
    private String mDueTimezone;
    @SerializedName("name")
    private String mName;
    @SerializedName("isOn")
    private boolean mIsOn;
    @SerializedName("id")
    private String mId;
    @SerializedName("recurrence")
    private List<String> mRecurrenceList;
    @SerializedName("trialId")
    private String mTrialId;
    @SerializedName("clientLocalId")
    private String mClientLocalId;


    public String getId() {
        return mId;
    }

    public String getClientLocalId() {
        return mClientLocalId;
    }

    public String getTrialId() {
        return mTrialId;
    }

    public String getName() {
        return mName;
    }

    public String getDueTime() {
        return mDueTime;
    }

    public String getDueTimezone() {
        return mDueTimezone;
    }

    public String getDueDate() {
        return mDueDate;
    }

    public boolean isOn() {
        return mIsOn;
    }

    public List<String> getRecurrenceList() {
        return mRecurrenceList;
    }

}
