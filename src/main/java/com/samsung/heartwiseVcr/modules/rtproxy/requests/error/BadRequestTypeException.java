package com.samsung.heartwiseVcr.modules.rtproxy.requests.error;

/**
 * Describes an {@link RTRequest} whose requestType can't be handled.
 */
public class BadRequestTypeException extends Throwable {

    /**
     * Extends Throwable rather than Exception, so catch (Exception) does not catch it.
     */
    public BadRequestTypeException(String requestType) {
        super("RTRequestHandler cannot handle RTRequest with type " + requestType);
    }
}
