package com.samsung.shealthkit.rxkit;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;

/**
 * Possible error encapsulation. For result publishing where success is important.
 */
public class Errorable {

    /**
     * A null error means success, so fail(null) cannot be told apart from success().
     */
    private Throwable mError;


    private Errorable(Throwable error) {
        mError = error;
    }

    /**
     * @return {@code true} if requested action has been completed with no error.
     */
    public boolean isSuccess() {
        return mError == null;
    }


    /**
     * @return Requested action had failed with this {@code error}.
     */
    public Throwable getError() {
        return mError;
    }

    /**
     * Requested action has been completed.
     */
    public static Errorable success() {
        return new Errorable(null);
    }

    /**
     * Requested action has failed with an {@code error} specified as parameter.
     */
    public static Errorable fail(Throwable error) {
        return new Errorable(error);
    }


    /**
     * Requested action has failed with a known root {@code cause}.
     */
    public static Errorable bleError(BleErrorCause cause){
        // getError() returns this SHealthKitBleError wrapper, not the cause itself.
        SHealthKitBleError error = SHealthKitBleError.causedBy(cause);
        return new Errorable(error);
    }
}
