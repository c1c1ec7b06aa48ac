/*
 * Maps any throwable to a BleErrorCause: null gives NONE, a non-null cause carried by
 * SHealthKitBleError is passed through, TimeoutException becomes STREAM_TIMED_OUT, and anything
 * else falls back to GENERIC_ERROR.
 */
package com.samsung.shealthkit.util;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;

import java.util.concurrent.TimeoutException;

public class ErrorUtil {

    public static BleErrorCause getBleErrorCause(Throwable e) {
        if (e == null) {
            return BleErrorCause.NONE;
        }

        // The library's own error type is checked first, so its stored cause wins over the generic
        // mapping.
        BleErrorCause sHealthKitError = getSHealthKitBleError(e);
        if (sHealthKitError != null) {
            return sHealthKitError;
        }

        BleErrorCause knownGenericError = getKnownGenericError(e);
        if (knownGenericError != null) {
            return knownGenericError;
        }

        return BleErrorCause.GENERIC_ERROR;
    }

    private static BleErrorCause getSHealthKitBleError(Throwable e) {
        if (e instanceof SHealthKitBleError) {
            return ((SHealthKitBleError) e).getBleErrorCause();
        }

        return null;
    }

    /**
     * Returns null for unrecognised types so the caller falls through to GENERIC_ERROR.
     */
    private static BleErrorCause getKnownGenericError(Throwable e) {
        if (e instanceof TimeoutException) {
            return BleErrorCause.STREAM_TIMED_OUT;
        }

        return null;
    }
}
