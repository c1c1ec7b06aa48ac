/*
 * Name-only marker for start_scan, which clears stored wearable data and streams scan results.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class StartScanMessage extends RTMessage {
    public static final String MESSAGE_NAME = "start_scan";
}
