package com.samsung.heartwiseVcr.data.model.wearableupgrade;

/**
 * The firmware file to send to the watch: its name, its path on the phone and its size in bytes.
 */
public class WearableUpgradeFile {

    public final String name;

    public final String filePath;

    public final int size;

    public WearableUpgradeFile(String name, String filePath, int size) {
        this.name = name;
        this.filePath = filePath;
        this.size = size;
    }
}
