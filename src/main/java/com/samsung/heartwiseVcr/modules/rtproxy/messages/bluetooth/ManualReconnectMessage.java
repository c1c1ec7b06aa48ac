/*
 * Name-only marker for manual_reconnect, passed directly to SHealthKit's manualReconnect action.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class ManualReconnectMessage extends RTMessage {
    public static final String MESSAGE_NAME = "manual_reconnect";
}
