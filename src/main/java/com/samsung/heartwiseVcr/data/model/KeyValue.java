package com.samsung.heartwiseVcr.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One key-value pair of the store offered to React Native, parsed from a request payload
 * {"key":..,"value":..} and kept as a row keyed by mKey.
 */
public class KeyValue {

    /**
     * Put in front of every key that comes from React Native, so its keys stay apart from any
     * other key in the table.
     */
    public static final String RN_PREFIX = "RN_";

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getValue() {
        return mValue;
    }
}
