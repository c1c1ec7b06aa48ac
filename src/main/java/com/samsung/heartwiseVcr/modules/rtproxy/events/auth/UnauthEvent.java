/*
 * Fieldless payload event named unauth; its body serializes to an empty JSON object, not null.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.auth;

import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class UnauthEvent extends RTPayloadEvent {

    @Override
    public String getName() {
        return "unauth";
    }
}
