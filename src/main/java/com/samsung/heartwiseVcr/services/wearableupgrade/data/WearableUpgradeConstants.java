/*
 * Values for the wearable app update service: the host, path segments and file names used to build
 * the update-check and download addresses; the node names read from replies; the result codes; and
 * the directory and extension for downloaded .tpk packages.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.data;

public class WearableUpgradeConstants {

    public static final String BASE_URL = "vas.samsungapps.com";
    public static final String UPDATE_URL_FILE_NAME = "stubUpdateCheck.as";
    public static final String DOWNLOAD_URL_FILE_NAME = "stubDownload.as";

    public static final String FIRST_PATH = "jupiter";
    public static final String SECOND_PATH = "stub";
    public static final String DOWNLOAD_DIRECTORY_NAME = "tpk";

    public static final String RESULT_NODE = "resultCode";
    public static final String CONTENT_SIZE_NODE = "contentSize";
    public static final String VERSION_NAME_NODE = "versionName";

    /**
     * Result codes are kept as strings for comparison with the value under the resultCode node: 2
     * means an update is available and 1 means none is.
     */
    public static final String UPDATE_AVAILABLE = "2";
    public static final String UPDATE_NOT_AVAILABLE = "1";
    public static final String UPDATE_SCHEME = "https";
    public static final String DOWNLOAD_SCHEME = "https";
    public static final String Hundred_PERCENTAGE = "100";
    public static final String UPDATE_CHECK_CALLER_ID = "com.sec.stubguide.sample";
    public static final String SDK_VERSION = "";
    public static final String UPDATE_MESSAGE = "UP_TO_DATE";
    public static final String FILE_EXTENTION = ".tpk";
    public static final int MAX_BYTE = 4096;
}
