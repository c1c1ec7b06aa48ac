/*
 * An immutable outcome of a Bluetooth action. Instances come only from the two factories, so a
 * success always carries BleError.NONE and BleErrorCause.NONE, while a failure carries whatever
 * the caller passes.
 */
package com.samsung.shealthkit.actions;

import com.samsung.shealthkit.exceptions.BleError;
import com.samsung.shealthkit.exceptions.BleErrorCause;

/**
 * A result used as emit object to signal finished attempt
 * Use it for result polling
 * */
public class ActionResult {
    private boolean mResult;
    private BleError mBleError;
    private BleErrorCause mBleErrorCause;

    private ActionResult(boolean result, BleError bleError, BleErrorCause cause) {
        mResult = result;
        mBleError = bleError;
        mBleErrorCause = cause;
    }

    public boolean isSuccess() {
        return mResult;
    }

    public BleError getError() {
        return mBleError;
    }

    public BleErrorCause getCause() {
        return mBleErrorCause;
    }

    public static ActionResult success() {
        return new ActionResult(true, BleError.NONE, BleErrorCause.NONE);
    }

    /**
     * Neither argument is checked, so a failure can hold null values.
     */
    public static ActionResult fail(BleError error, BleErrorCause cause) {
        return new ActionResult(false, error, cause);
    }
}
