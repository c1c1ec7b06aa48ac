/*
 * Base for events sent to JavaScript: an event name plus an optional payload object.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events;

public abstract class RTEvent {
    public abstract String getName();
    public abstract Object getPayload();
}
