/*
 * Joins two codes, each zero-padded to at least two digits. For example, (3, 12) gives "0312" and
 * (100, 5) gives "10005".
 */
package com.samsung.heartwiseVcr.utils;

public class ErrorCodeUtil {

    public static String getErrorString(int errorCode, int causeCode) {
        return getCodeString(errorCode) + getCodeString(causeCode);
    }

    private static String getCodeString(int code) {
        return code < 10 ? "0" + code : String.valueOf(code);
    }

}
