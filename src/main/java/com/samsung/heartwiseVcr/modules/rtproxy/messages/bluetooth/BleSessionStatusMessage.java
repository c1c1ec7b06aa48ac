/*
 * Name-only marker for ble_session_status, which opens the session status subscription.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class BleSessionStatusMessage extends RTMessage {
    public static final String MESSAGE_NAME = "ble_session_status";
}
