package com.samsung.heartwiseVcr.modules.rtproxy.messages.clientconfig;

public class ClientConfigMessages {

    /**
     * The only message type ClientConfigMessageHandler acts on; it ignores any other type.
     */
    public static final String MESSAGE_NAME = "config_received";

}
