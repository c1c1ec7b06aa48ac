package com.samsung.heartwiseVcr.modules.rtproxy.messages.network;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Message to retry activation with server.
 */
public class RetryActivationMessage extends RTMessage {
    /**
     * Has no fields; the name alone triggers the retry.
     */
    public static final String MESSAGE_NAME = "retry_activation";
}
