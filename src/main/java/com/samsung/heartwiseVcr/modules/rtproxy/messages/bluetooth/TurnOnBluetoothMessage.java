/*
 * Name-only marker for turn_on_bluetooth, which is served by refreshing the BLE stack.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class TurnOnBluetoothMessage extends RTMessage {
    public static final String MESSAGE_NAME = "turn_on_bluetooth";
}
