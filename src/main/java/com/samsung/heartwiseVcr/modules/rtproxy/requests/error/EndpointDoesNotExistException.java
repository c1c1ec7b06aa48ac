package com.samsung.heartwiseVcr.modules.rtproxy.requests.error;

/**
 * Thrown by {@link RequestHandler}s when they aren't able to route a request to an endpoint.
 */
public class EndpointDoesNotExistException extends Throwable {

    /**
     * Used when no handler branch matches the endpoint name at all.
     */
    public EndpointDoesNotExistException(String endpoint) {
        super("Endpoint " + endpoint + " does not exist");
    }
}
