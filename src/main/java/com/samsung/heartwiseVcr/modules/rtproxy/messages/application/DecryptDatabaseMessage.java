package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 */
public class DecryptDatabaseMessage extends RTMessage {
    /**
     * AppMessageHandler always answers this with a failed DecryptDatabaseResultEvent.
     */
    public static final String MESSAGE_NAME = "decrypt_database";
}
