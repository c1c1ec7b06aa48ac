/*
 * Event with no payload; the proxy emits a null body, so only the name matters.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events;

public abstract class RTSimpleEvent extends RTEvent {

    @Override
    public final Object getPayload() {
        return null;
    }
}
