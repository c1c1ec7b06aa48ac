/*
 * Names the message that AppMessageHandler answers by storing TERMS_AND_CONDITIONS_ACCEPTED
 * through DisenrollmentResource.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.application;

import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class TnCAcceptedMessage extends RTMessage {
    public static final String MESSAGE_NAME = "tnc_accepted";
}
