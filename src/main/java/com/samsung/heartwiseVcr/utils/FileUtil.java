package com.samsung.heartwiseVcr.utils;

import android.content.Context;

import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.io.File;

public class FileUtil {

    public static boolean doesFileExist(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Returns true only when a file was there and is now deleted.
     */
    public static boolean removeFile(String filePath) {
        return new File(filePath).delete();
    }

    /**
     * Size in bytes, 0 when there is no such file.
     */
    public static long getFileSize(String filePath) {
        return new File(filePath).length();
    }

    /**
     * True when the storage holding the path has at least requiredBytes free. The path must exist.
     */
    public static boolean isStorageAvailable(String path, long requiredBytes) {
        long usableBytes = new File(path).getUsableSpace();
        Logger.debug("isStorageAvailable usableBytes " + usableBytes + " requiredBytes " + requiredBytes);
        return usableBytes >= requiredBytes;
    }

    /**
     * Absolute path of the named folder inside the app's internal files directory, created when
     * missing. It has no trailing separator.
     */
    public static String getInternalDirectory(Context context, String directoryName) {
        File directory = new File(context.getFilesDir(), directoryName);
        if (!directory.exists() && !directory.mkdirs()) {
            Logger.error("getInternalDirectory could not create " + directory.getAbsolutePath());
        }
        return directory.getAbsolutePath();
    }
}
