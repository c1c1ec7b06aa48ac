/*
 * Name-only marker for forget_watch, which clears pairing settings and sends a disenrollment code.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.bluetooth;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class ForgetWatchMessage extends RTMessage {
    public static final String MESSAGE_NAME = "forget_watch";
}
