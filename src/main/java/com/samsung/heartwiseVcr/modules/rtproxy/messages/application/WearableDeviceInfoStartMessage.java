package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Received by: Mobile
 * Send by: React Native
 *
 * If the message of this type is received, Mobile starts to send wearable info messages to React Native
 */

public class WearableDeviceInfoStartMessage extends RTMessage {
    /**
     * Only the first message subscribes. Later ones do not start a second wearable stream.
     */
    public static final String MESSAGE_NAME = "wearable_info_start";
}
