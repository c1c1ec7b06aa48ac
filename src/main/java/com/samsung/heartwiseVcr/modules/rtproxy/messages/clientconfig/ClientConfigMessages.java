package com.samsung.heartwiseVcr.modules.rtproxy.messages.clientconfig;

public class ClientConfigMessages {

    /**
     * The only message name ClientConfigMessageHandler acts on; it ignores any other name.
     */
    public static final String MESSAGE_NAME = "config_received";

}
