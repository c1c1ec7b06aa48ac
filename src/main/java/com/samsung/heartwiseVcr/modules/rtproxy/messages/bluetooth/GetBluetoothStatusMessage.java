/*
 * Name-only marker for get_bluetooth_status, which subscribes to adapter on and off changes.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class GetBluetoothStatusMessage extends RTMessage {
    public static final String MESSAGE_NAME = "get_bluetooth_status";
}
