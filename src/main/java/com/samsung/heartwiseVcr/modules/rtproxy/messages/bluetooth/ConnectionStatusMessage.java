/*
 * Name-only marker for connection_status, which starts the combined BT and GATT subscription.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class ConnectionStatusMessage extends RTMessage {
    public static final String MESSAGE_NAME = "connection_status";
}
