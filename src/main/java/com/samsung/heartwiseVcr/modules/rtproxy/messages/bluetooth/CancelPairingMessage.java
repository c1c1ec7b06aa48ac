package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Message sent when cancelling a pairing action
 */
public class CancelPairingMessage extends RTMessage {
    /**
     * Carries no payload. Handling it unpairs and ends the current pairing flow.
     */
    public static final String MESSAGE_NAME = "cancel_pairing";
}
