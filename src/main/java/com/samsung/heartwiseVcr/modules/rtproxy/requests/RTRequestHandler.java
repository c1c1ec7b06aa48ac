/*
 * Entry point for requests from the React Native side. It parses a JSON request string, looks up a
 * handler for the request's type in the handler controller, and gives that handler the body plus a
 * responder that wraps the caller's promise. A type with no registered handler gets a bad-request
 * response instead. bindContext only forwards the context to the controller.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.google.gson.Gson;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.error.BadRequestTypeException;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.RequestHandler;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.RequestHandlerController;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class RTRequestHandler {
    private static RTRequestHandler sInstance;
    private Gson mGson;

    public static RTRequestHandler getInstance() {
        if (sInstance == null) {
            sInstance = new RTRequestHandler();
        }
        return sInstance;
    }

    private RTRequestHandler() {
        mGson = new Gson();
    }

    public void bindContext(Context context) {
        RequestHandlerController.getInstance().bindContext(context);
    }

    public void handleRequest(String request, Promise responseHandle) {
        Logger.info("handleRequest " + request);
        // Gson returns null for an empty or null request string; in that case no responder is
        // made, the promise is neither resolved nor rejected, and only the final log runs.
        RTRequest rtRequest = mGson.fromJson(request, RTRequest.class);
        if (rtRequest != null) {
            RTRequestBody body = rtRequest.getBody();

            String requestType = rtRequest.getType();
            Logger.info("Getting request handler for requestType " + requestType);
            RequestHandler handler = RequestHandlerController.getInstance().getRequestHandler(requestType);
            // A fresh responder wraps the promise for each request, so handlers answer through it
            // rather than touching the promise directly.
            RTResponder responder = new RTResponder(responseHandle);
            if (handler != null) {
                handler.handle(body, responder);
            } else {
                Logger.error("Cannot handle request " + request + " of type " + requestType);
                // Answers with code 400 and an exception naming the unknown type.
                responder.respond(RTResponse.badRequest(new BadRequestTypeException(requestType)));
            }
        }
        Logger.info("Request " + request + " is handled");
    }

}
