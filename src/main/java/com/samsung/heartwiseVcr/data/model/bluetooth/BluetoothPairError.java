/*
 * Integer codes for pairing outcomes, running from NONE at 0 to DEVICE_NO_LONGER_AVAILABLE at 5.
 * NONE equals an unset int's default.
 */
package com.samsung.heartwiseVcr.data.model.bluetooth;

public class BluetoothPairError
{

    public static final int NONE = 0;

    public static final int BONDING_FAILED = 1;

    public static final int PAIR_FAILED = 2;

    public static final int ACTIVATION_FAILED = 3;

    public static final int CONNECTION_FAILED = 4;

    public static final int DEVICE_NO_LONGER_AVAILABLE = 5;
}
