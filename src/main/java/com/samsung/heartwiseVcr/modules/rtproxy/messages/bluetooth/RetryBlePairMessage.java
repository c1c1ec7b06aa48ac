/*
 * Name-only marker for retry_ble_pair, which re-pairs using the last attempted device id.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class RetryBlePairMessage extends RTMessage {
    public static final String MESSAGE_NAME = "retry_ble_pair";
}
