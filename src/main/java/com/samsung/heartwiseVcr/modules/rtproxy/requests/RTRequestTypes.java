/*
 * Request type strings that are matched against the type field of incoming requests.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests;

public class RTRequestTypes {
    public static final String PERSISTENCE = "persistence";
    public static final String ENVIRONMENT = "environment";
}
