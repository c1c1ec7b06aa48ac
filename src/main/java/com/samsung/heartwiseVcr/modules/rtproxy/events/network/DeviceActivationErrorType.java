/*
 * Lists two constants that tell a missing internet connection apart from a failed activation
 * request.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.network;

public enum DeviceActivationErrorType {
    HTTP_ACTIVATION_NO_INTERNET,
    HTTP_ACTIVATION_REQUEST_ERROR,
}
