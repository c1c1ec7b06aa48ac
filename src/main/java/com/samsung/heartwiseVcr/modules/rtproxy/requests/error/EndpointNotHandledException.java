package com.samsung.heartwiseVcr.modules.rtproxy.requests.error;

/**
 * Thrown by {@link RequestHandler}s when they get an endpoint/action combination
 * that isn't supported.
 */
public class EndpointNotHandledException extends Throwable {
    /**
     * The message matches BadActionException's; only the type marks a known but unsupported
     * action.
     */
    public EndpointNotHandledException(String endpoint, String action) {
        super("Endpoint " + endpoint + " cannot handle action " + action);
    }
}
