package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * Starts sending time data events from mobile
 */
public class StartTimeDataEventMessage extends RTMessage {
    /**
     * Only the first message subscribes; AppMessageHandler ignores repeats.
     */
    public static final String MESSAGE_NAME = "start_timedata_event";
}
