/*
 * Wraps a BleErrorCause in a Throwable that is built only through causedBy. The message embeds the
 * cause's raw value, and getBleErrorCause returns the cause itself.
 */
package com.samsung.shealthkit.exceptions;

public class SHealthKitBleError extends Throwable {

    public BleErrorCause getBleErrorCause() {
        return mBleErrorCause;
    }

    private BleErrorCause mBleErrorCause;

    private SHealthKitBleError(BleErrorCause bleErrorCause){
        super("SHealthKitBleError from cause " + bleErrorCause.rawValue());

        mBleErrorCause = bleErrorCause;
    }

    public static SHealthKitBleError causedBy(BleErrorCause bleErrorCause){
        return new SHealthKitBleError(bleErrorCause);
    }

}
