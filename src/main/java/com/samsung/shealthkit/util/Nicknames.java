/*
 * Keeps a static map from UUID strings to nicknames, where the first nickname set for a UUID
 * sticks and later attempts are only logged.
 */
package com.samsung.shealthkit.util;

import java.util.HashMap;
import java.util.UUID;

import timber.log.Timber;

public class Nicknames {
    private static HashMap<String, String> mNicknames = new HashMap<>();

    public static String getNickname(String serviceUuid) {
        String nickname = mNicknames.get(serviceUuid);
        if (nickname == null) {
            // Unknown UUIDs still get a label, e.g. "abc" becomes "abc(no nickname)".
            nickname = serviceUuid + "(no nickname)";
        }
        return nickname;
    }

    public static String getNickname(UUID serviceUuid) {
        // Looks up by toString(), so a key set in a different string form won't match.
        return getNickname(serviceUuid.toString());
    }

    public static void setNickname(String uuid, String nickname) {
        if (!mNicknames.containsKey(uuid)) {
            mNicknames.put(uuid, nickname);
        } else {
            Timber.e("Error setting new nickname " + nickname +
                    " for UUID " + uuid + " as it already had nickname " + mNicknames.get(uuid));
        }
    }
}
