/*
 * Extracts a text field from raw advertisement bytes and returns an empty string whenever the
 * bytes can't be parsed.
 */
package com.samsung.shealthkit.util;

import java.util.Arrays;

import timber.log.Timber;

public class BitUtil {

    private static final int ASCII_END_OF_STRING_CHARACTER = 3;
    private static final int ADVERTISEMENT_EXTRA_INDEX = 7;

    public static String getAdvertisementExtra(byte[] advertisementBytes) {
        try {
            // The extra runs from its fixed start index up to the end-of-string marker
            int i = ADVERTISEMENT_EXTRA_INDEX;
            while(advertisementBytes[i] != ASCII_END_OF_STRING_CHARACTER) {
                i++;
            }

            byte[] extraByteArray = Arrays.copyOfRange(advertisementBytes, ADVERTISEMENT_EXTRA_INDEX, i);
            return new String(extraByteArray);
        } catch (Exception e) {
            Timber.d("Encountered exception " + e + " when trying to parse advertisement extra");
            return "";
        }

    }
}
