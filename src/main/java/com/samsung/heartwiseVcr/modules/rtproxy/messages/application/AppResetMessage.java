package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 */
public class AppResetMessage extends RTMessage {
    /**
     * Triggers a full local reset: database, stored keys, Bluetooth pairing and authentication.
     */
    public static final String MESSAGE_NAME = "app_reset";
}
