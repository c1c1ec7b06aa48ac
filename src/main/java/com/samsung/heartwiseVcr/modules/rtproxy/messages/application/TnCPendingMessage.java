/*
 * Names the message that AppMessageHandler answers by storing TERMS_AND_CONDITIONS_PENDING through
 * DisenrollmentResource.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class TnCPendingMessage extends RTMessage {
    public static final String MESSAGE_NAME = "tnc_pending";
}
