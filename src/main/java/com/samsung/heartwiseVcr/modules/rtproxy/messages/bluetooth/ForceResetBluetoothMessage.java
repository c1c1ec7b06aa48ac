/*
 * Name-only marker for force_reset, which makes SHealthKit reset the bluetooth connection.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class ForceResetBluetoothMessage extends RTMessage {
    public static final String MESSAGE_NAME = "force_reset";
}
