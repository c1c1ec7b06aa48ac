/*
 * Encodes client config as hard-reset days, a midnight-reset flag, unsynced exercise hours and the
 * support contacts joined by line breaks into one null-terminated string, concatenated in that
 * order.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.model.clientconfig.ClientConfig;
import com.samsung.heartwiseVcr.utils.BitUtil;
import com.samsung.heartwiseVcr.utils.StringUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

/**
 * Contain serializer methods for client config
 */
public class ClientConfigSerializer {

    /**
     * Serialize ClientConfig into the byte[].
     *
     * @param clientConfig - Client config with settings
     * @return byte[] - serialized client config
     */
    public static byte[] serialize(ClientConfig clientConfig) {
        // The boolean travels as a 16-bit value, 1 for true and 0 for false.
        short midnightReset = 0;
        if (clientConfig.isMidNightReset()) {
            midnightReset = 1;
        }
        byte[] clientConfigBytes = BitUtil.concatByteArrays(
                Serializer.fromInt(clientConfig.getHardResetDurationInDays()),
                Serializer.fromShort(midnightReset),
                Serializer.fromInt(clientConfig.getUnsyncedExerciseTimeInHours()),
                StringSerializer.toCString(StringUtil.getAllStringsFromListWithLineBreak(clientConfig.getSupportContacts())));
        // String concatenation of a byte array logs its identity rather than its bytes.
        Logger.debug("ClientConfigSerializer clientConfigBytes = '" + clientConfigBytes + "'");
        return clientConfigBytes;
    }
}
