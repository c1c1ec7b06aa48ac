package com.samsung.heartwiseVcr.utils;

import java.util.List;

public class StringUtil {

    private static final String LINE_BREAK = "\n";

    /**
     * Null-safe: two nulls are equal, a null and a string are not.
     */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Removes the prefix once, if the string starts with it: ("LOCAL-ab", "LOCAL-") gives "ab".
     * Any other string, null included, comes back unchanged.
     */
    public static String removePrefix(String string, String prefix) {
        if (string != null && string.startsWith(prefix)) {
            return string.substring(prefix.length());
        }
        return string;
    }

    /**
     * Removes the suffix once, if the string ends with it: ("ExerciseSyncManager", "SyncManager")
     * gives "Exercise". Any other string, null included, comes back unchanged.
     */
    public static String removeSuffix(String string, String suffix) {
        if (string != null && string.endsWith(suffix)) {
            return string.substring(0, string.length() - suffix.length());
        }
        return string;
    }

    /**
     * Joins the strings with a line break between them, none after the last: ["a", "b"] gives
     * "a\nb". A null or empty list gives "".
     */
    public static String getAllStringsFromListWithLineBreak(List<String> strings) {
        if (strings == null) {
            return "";
        }
        return String.join(LINE_BREAK, strings);
    }
}
