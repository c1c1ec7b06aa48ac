/*
 * Picks a log tag by walking a class name's dot-separated segments from right to left. It returns
 * the mapped tag of the first segment found in the module map, or the default tag when none
 * matches.
 */
package com.samsung.heartwiseVcr.utils.logger.logbuilder;

import java.util.HashMap;

public class ModuleBasedLogTagBuilder implements LogTagBuilder {

    private String defaultTag;
    private HashMap<String, String> moduleTagMap = new HashMap<>();

    public ModuleBasedLogTagBuilder(String defaultTag) {
        this.defaultTag = defaultTag;
        // Maps a package name segment to its log tag
        moduleTagMap.put("bluetooth", "bluetooth");
        moduleTagMap.put("utils", "utils");
        moduleTagMap.put("wearableupgrade", "app_Upgrade");
        moduleTagMap.put("blefiletransfer", "ble_file_transfer");
    }

    @Override
    public String buildTag(String fullClassName) {
        String lastClassName = getLastClassName(fullClassName);
        String remainingFileName = getRemainingFilePath(fullClassName);

        // For com.samsung.heartwiseVcr.utils.logger.Logger, the segments Logger and logger miss,
        // then utils matches and gives the tag utils. The leftmost segment has no dot before it,
        // so it comes back empty and ends the loop.
        while (!lastClassName.equals("")) {
            if (moduleTagMap.containsKey(lastClassName)) {
                return moduleTagMap.get(lastClassName);
            }
            lastClassName = getLastClassName(remainingFileName);
            remainingFileName = getRemainingFilePath(remainingFileName);
        }
        return defaultTag;
    }

    private String getRemainingFilePath(String fullClassName) {
        String remainingFileName = "";
        int lastDotIndex = getLastIndex(fullClassName);
        if (lastDotIndex > 0) {
            // getLastIndex points one past the dot, so subtracting 1 cuts at the dot itself.
            remainingFileName = fullClassName.substring(0, lastDotIndex - 1); // without dot
        }
        return remainingFileName;
    }

    private String getLastClassName(String fullClassName) {
        String lastClassName = "";
        if (getLastIndex(fullClassName) > 0) {
            lastClassName = fullClassName.substring(getLastIndex(fullClassName));
        }
        return lastClassName;
    }

    private int getLastIndex(String fullClassName) {
        // Returns 0 when there is no dot, and both helpers treat that as nothing left.
        return fullClassName.lastIndexOf('.') + 1;
    }
}
