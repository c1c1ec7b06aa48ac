package com.samsung.heartwiseVcr.modules.rtproxy.requests.error;

/**
 * Thrown by {@link RequestHandler}s when they get a payload they can't handle.
 * This includes:
 * - Null payload.
 * - Cannot parse a payload
 * - Required field is null
 */
public class BadPayloadException extends Throwable {
    /**
     * Extends Throwable, so catch (Exception) does not catch it; a null payload prints as "null".
     */
    public BadPayloadException(String payload) {
        super("Cannot handle bad payload " + payload);
    }
}
