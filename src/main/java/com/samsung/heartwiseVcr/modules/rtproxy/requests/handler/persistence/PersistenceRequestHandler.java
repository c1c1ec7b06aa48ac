/*
 * Serves key-value store requests arriving through the RT proxy. Only the keyValueStore endpoint
 * is handled, and the request's action picks a read, write or delete on the KeyValueResource
 * singleton. Before any store call, the payload key gets KeyValue.RN_PREFIX prepended, so all
 * three actions work in that prefixed key space. Replies are sent from the store subscriptions'
 * callbacks, so handle may return before the responder is called. Each branch calls respond once.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.persistence;

import android.content.Context;

import com.samsung.heartwiseVcr.data.model.KeyValue;
import com.samsung.heartwiseVcr.data.resource.KeyValueResource;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTRequestBody;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTResponder;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.RTResponse;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.error.BadActionException;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.error.EndpointDoesNotExistException;
import com.samsung.heartwiseVcr.modules.rtproxy.requests.handler.RequestHandler;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class PersistenceRequestHandler extends RequestHandler {

    public PersistenceRequestHandler(final Context context) {
        super(context);
    }

    @Override
    public void handle(final RTRequestBody request, final RTResponder responder) {

        // The endpoint match ignores case. Any other endpoint, including null (equalsIgnoreCase
        // returns false for it), gets a bad-request reply.
        if (Endpoints.KEY_VALUE_STORE.equalsIgnoreCase(request.getEndpoint())) {
            handleKeyValueStoreRequest(request, responder);
        } else {
            Logger.error("Endpoint " + request.getEndpoint() + " doesn't exist. Can't handle this request");
            responder.respond(RTResponse.badRequest(new EndpointDoesNotExistException(request.getEndpoint())));
        }
    }

    private void handleKeyValueStoreRequest(final RTRequestBody request, final RTResponder responder) {

        // The payload is parsed as a KeyValue for every action, including read and delete, which
        // use only its key.
        KeyValue keyValue = request.getPayload(KeyValue.class);
        final String key = KeyValue.RN_PREFIX + keyValue.getKey();
        // The prefixed key is written back into keyValue so a write stores under the same key that
        // read and delete look up. For example, "theme" becomes RN_PREFIX followed by "theme".
        keyValue.setKey(key);
        String action = request.getAction();

        // Action names also match without regard to case. A null or unknown action matches none of
        // them and falls through to the BadActionException reply.
        if ("read".equalsIgnoreCase(action)) {
            KeyValueResource.getInstance().getByKey(key).subscribe(getResponse -> {
                // Any result other than SUCCESS is reported as a missing key, whatever result code
                // the store actually returned.
                if (getResponse.getResult() != StoreResponse.Result.SUCCESS) {
                    Logger.error("handleKeyValueStoreRequest Can't READ not existing key " + key);
                    responder.respond(RTResponse.error(new Throwable("Key " + key + " doesn't exist")));
                } else {
                    Logger.debug("handleKeyValueStoreRequest READ success");
                    responder.respond(RTResponse.success(getResponse.getData()));
                }
            },
            error -> {
                Logger.error("handleKeyValueStoreRequest Can't read key " + key, error);
                responder.respond(RTResponse.error(new Throwable("Can't read key " + key)));
            });

        } else if ("write".equalsIgnoreCase(action)) {
            KeyValueResource.getInstance().insert(keyValue).subscribe(insertResponse -> {
                    StoreResponse.Result transactionResult = insertResponse.getResult();
                    Logger.debug("handleKeyValueStoreRequest transactionResult " + transactionResult);
                    // UPDATE and CREATE both count as a successful write, so to the caller a write
                    // creates or replaces. ERROR passes on the store's error text. Any other
                    // result, such as SUCCESS, reaches default and is reported as unrecognized.
                    switch (transactionResult) {
                        case UPDATE:
                        case CREATE:
                            Logger.debug("handleKeyValueStoreRequest WRITE success");
                            responder.respond(RTResponse.success(null));
                            break;
                        case ERROR:
                            Logger.error("handleKeyValueStoreRequest ERROR " + insertResponse.getError());
                            responder.respond(RTResponse.error(new Throwable("insertResponse error " + insertResponse.getError())));
                            break;
                        default:
                            Logger.error("Unrecognized handleKeyValueStoreRequest transactionResult: " + transactionResult);
                            responder.respond(RTResponse.error(new Throwable("Unrecognized handleKeyValueStoreRequest transactionResult " + transactionResult)));
                    }
                },
                error -> {
                    Logger.error("handleKeyValueStoreRequest insertSource", error);
                    responder.respond(RTResponse.error(new Throwable("handleKeyValueStoreRequest insertSource error " + error)));
                });

        } else if ("delete".equalsIgnoreCase(action)) {
            // The delete response content is not inspected. Any emitted response is answered with
            // success.
            KeyValueResource.getInstance().deleteByKey(key).subscribe(deleteResponse -> {
                    Logger.debug("handleKeyValueStoreRequest DELETE success");
                    responder.respond(RTResponse.success(null));
                },
                error -> {
                    Logger.error("handleKeyValueStoreRequest Can't delete key " + key);
                    responder.respond(RTResponse.error(new Throwable("Can't delete key " + key)));
                });

        } else {
            Logger.error("handleKeyValueStoreRequest Invalid endpoint " + request.getEndpoint() + " action " + action);
            responder.respond(RTResponse.badRequest(new BadActionException(request.getEndpoint(), action)));
        }
    }

    /**
     * Holds the endpoint names this handler accepts. The constant is package-private and is read
     * by handle.
     */
    public static class Endpoints {
        static final String KEY_VALUE_STORE = "keyValueStore";
    }
}
