/*
 * Event whose payload is the event object itself, so its own annotated fields become the JSON
 * body.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events;

public abstract class RTPayloadEvent extends RTEvent {

    @Override
    public final Object getPayload() {
        return this;
    }
}
