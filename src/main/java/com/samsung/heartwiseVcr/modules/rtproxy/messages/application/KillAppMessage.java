package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * Kills the application
 */
public class KillAppMessage extends RTMessage{
    /**
     * Handling this calls System.exit(0), which ends the whole process.
     */
    public static final String MESSAGE_NAME = "kill_app";
}
