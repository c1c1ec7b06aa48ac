/*
 * Stores client configuration that arrives as a message. handle accepts only the config_received
 * name and parses the JSON body into ClientConfigParsed. It copies four settings from the nested
 * content into a ClientConfig: hard-reset days, midnight reset, support contacts and unsynced
 * exercise hours. It then inserts that ClientConfig through the ClientConfigResource singleton.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.clientconfig;

import android.content.Context;

import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfig;
import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfigParsed;
import com.samsung.heartwiseVcr.data.resource.ClientConfigResource;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.handler.MessageHandler;
import com.samsung.heartwiseVcr.utils.JsonUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;

public class ClientConfigMessageHandler extends MessageHandler {

    public ClientConfigMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String messageName, String message) {
        // Any other message name is ignored without logging. The factory routes the whole
        // client-config category here, so this name check is the only filter.
        if (StringUtil.equals(messageName, ClientConfigMessages.MESSAGE_NAME)) {
            handleClientConfigMessage(messageName, message);
        }
    }

    private void handleClientConfigMessage(String messageName, String message) {
        ClientConfigParsed clientConfigResult = JsonUtil.fromJson(message, ClientConfigParsed.class);
        ClientConfig clientConfig = new ClientConfig();
        clientConfig.setHardResetDurationInDays(clientConfigResult.getClientConfig().getContent().getWearableSetting().getHardResetDurationInDays());
        clientConfig.setMidNightReset(clientConfigResult.getClientConfig().getContent().getWearableSetting().isMidNightReset());
        clientConfig.setSupportContacts(clientConfigResult.getClientConfig().getContent().getDeviceIssue().getSupportContact());
        clientConfig.setUnsyncedExerciseTimeInHours(clientConfigResult.getClientConfig().getContent().getClientConfigBluetooth().getUnsyncedExerciseTimeInHours());
        // Single-row table: the config always lives at primary key 1
        clientConfig.setPrimaryKey(1);
        ClientConfigResource clientConfigResource = ClientConfigResource.getInstance();
        // When the resource singleton is not available, the parsed config is dropped and nothing
        // is stored or reported.
        if (clientConfigResource != null) {
            clientConfigResource.insert(clientConfig);
        }
    }
}
