/*
 * Holds the two fields that every incoming message shares. RTMessageHandler parses each raw JSON
 * string into this class and routes on messageType. The chosen handler then dispatches on
 * messageName.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages;

import com.google.gson.annotations.SerializedName;

public class RTMessage {
    @SerializedName("messageName")
    private String mMessageName;

    @SerializedName("messageType")
    private String mMessageType;

    public String getMessageName() {
        return mMessageName;
    }

    public void setMessageName(String messageName) {
        mMessageName = messageName;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public void setMessageType(String messageType) {
        mMessageType = messageType;
    }
}
