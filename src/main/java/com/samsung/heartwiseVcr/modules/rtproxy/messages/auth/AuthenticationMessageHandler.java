/*
 * Turns an authentication message into a stored Authentication record. handle accepts only
 * AuthenticationMessage.MESSAGE_NAME, parses the JSON with Gson and reads the trial id and access
 * token. When both are non-empty it builds an authenticated record and passes it to
 * AuthenticationResource.insertOrUpdate; otherwise it only logs an error.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.auth;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.heartwiseVcr.data.model.Authentication;
import com.samsung.heartwiseVcr.data.resource.AuthenticationResource;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

/**
 * Handler for the authentication messages
 */
public class AuthenticationMessageHandler extends MessageHandler {

    /**
     * Constructor
     *
     * @param context current Android app context
     */
    public AuthenticationMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String messageContentJson) {
        // The message content carries the access token, so it is not logged
        Logger.debug("AuthenticationMessageHandler::handle(" + messageName + ")");

        // Any other name is logged and dropped without parsing the content.
        if (StringUtil.equals(messageName, AuthenticationMessage.MESSAGE_NAME)) {
            handleAuthenticationMessage(messageName, messageContentJson);
        } else {
            Logger.debug("Unsupported messageName " + messageName);
        }
    }

    private void handleAuthenticationMessage(String messageName, String json) {
        AuthenticationMessage authMsg = JsonUtil.fromJson(json, AuthenticationMessage.class);
        String trialId = authMsg.getTrialId();
        String accessToken = authMsg.getAccessToken();

        // Only whether the token is empty is logged, never the token itself.
        Logger.debug(
                "handleAuthenticationMessage trialId '" + trialId + "' accessToken empty: " +
                        TextUtils.isEmpty(accessToken));

        // TextUtils.isEmpty treats null and an empty string alike, so a missing key and an empty
        // value both end here and nothing is stored.
        if (TextUtils.isEmpty(trialId) || TextUtils.isEmpty(accessToken)) {
            Logger.error("Empty trialId '" + trialId + "' accessToken empty: " + TextUtils.isEmpty(accessToken));
        } else {
            Authentication authentication = new Authentication();
            authentication.setTrialId(trialId);
            authentication.setAccessToken(accessToken);
            // Only this path marks the record as authenticated before it goes to insertOrUpdate.
            authentication.setAuthenticated(true);

            AuthenticationResource.getInstance().insertOrUpdate(authentication);
        }
    }
}
