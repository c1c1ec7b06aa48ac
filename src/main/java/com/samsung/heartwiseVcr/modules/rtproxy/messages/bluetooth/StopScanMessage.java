/*
 * Name-only marker for stop_scan, which stops scanning and disposes the result subscription.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class StopScanMessage extends RTMessage {
    public static final String MESSAGE_NAME = "stop_scan";
}
