/*
 * Names the ways the Bluetooth API can be called wrongly, and each constant carries a readable
 * description. ApiMisuseException.causedBy turns a constant into an exception whose message holds
 * that text.
 */
package com.samsung.shealthkit.exceptions.generic.misuse;

public enum  ApiMisuse {
    NONE(""),
    ADAPTER_ALREADY_ENABLED("Cannot enable bt adapter while it is already enabled"),
    TOGGLE_ADAPTER_DISABLED("Cannot toggle bt adapter if it is off"),

    EMPTY_SUBSCRIPTION_LIST("Cannot subscribe to empty list of characteristics"),

    GATT_OPERATION_HANDLER_NULL("Cannot handle operation with null handler"),

    QUEUE_POPPED_OUT_OF_ORDER("Processed element does not match popped element");

    private final String mRawValue;

    ApiMisuse(String value){
        mRawValue = value;
    }

    public String rawValue() {
        return mRawValue;
    }
}
