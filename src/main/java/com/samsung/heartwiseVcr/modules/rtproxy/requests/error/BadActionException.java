package com.samsung.heartwiseVcr.modules.rtproxy.requests.error;

/**
 * Thrown by {@link RequestHandler}s when they get an action they can't handle.
 */
public class BadActionException extends Exception {

    /**
     * A checked Exception, unlike the other request errors here, which extend Throwable directly.
     */
    public BadActionException(String endpoint, String action) {
        super("Endpoint " + endpoint + " cannot handle action " + action);
    }
}
