/*
 * Lists generic error causes with integer codes; GenericException's message shows the constant
 * name, not the code.
 */
package com.samsung.shealthkit.exceptions.generic;

public enum GenericErrorCause {
    NONE(0),
    API_MISUSE(1);

    private final int mRawValue;

    GenericErrorCause(int value) {
        mRawValue = value;
    }

    public int rawValue() {
        return mRawValue;
    }
}
