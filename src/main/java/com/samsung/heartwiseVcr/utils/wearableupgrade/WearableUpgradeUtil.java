/*
 * Builds the store URLs used to check for and download a wearable app update, and decides whether
 * an update may go ahead. Both URL builders start from the store URI (a settings override or the
 * default host), add the same three path segments and mostly the same device query parameters. The
 * check URL sends the watch app version packed into one number, while the download URL sends a
 * SHA-256 hex digest of the device id plus a fixed suffix. If a helper throws, the error is
 * logged, that parameter is left empty and the URL is still built. The filter check only runs when
 * a settings flag is on.
 */
package com.samsung.heartwiseVcr.utils.wearableupgrade;

import android.net.Uri;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeConstants;
import com.samsung.heartwiseVcr.utils.FileUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WearableUpgradeUtil {
    /**
     * Appended to the device id before hashing in getStduk, so changing it changes every stduk
     * sent.
     */
    private static final String RANDOM_SERIAL_TEXT = "kjk3syk6wkj5";

    public static String getDownloadDestinationDirectory() {
        // The trailing separator lets callers append a file name directly.
        return FileUtil.getInternalDirectory(MainApplication.getAppContext(), WearableUpgradeConstants.DOWNLOAD_DIRECTORY_NAME) + File.separator;
    }

    /**
     * Returns fixed sample values that are not read from any connected device.
     */
    public static Wearable getDummyWearable() {
        Logger.check();

        Wearable wearable = new Wearable();
        wearable.setAppId("com.samsung.heartwise");
        wearable.setCsc("XAR");
        wearable.setModel("SM-R815U");
        wearable.setAppVersion("2.4.90009");
        wearable.setDeviceMcc("310");
        wearable.setDeviceMnc("260");
        wearable.setOsVersion("4.0.0.4");
        wearable.setPd(false);

        return wearable;
    }

    /**
     * The store's scheme and host: "https://vas.samsungapps.com" unless the setting names another,
     * e.g. "http://127.0.0.1:8080".
     */
    private static Uri getStoreUri() {
        String storeUrl = SettingsStorage.getString(MainApplication.getAppContext(), "Keys_WEARABLE_UPGRADE_STORE_URL");
        return Uri.parse(storeUrl.isEmpty() ? "https://vas.samsungapps.com" : storeUrl);
    }

    public static String getUpdateCheckingUrl(Wearable wearable) {
        String convertedGearAppVersion = "";
        String url;
        try {
            // A short or non-numeric version, or a throw here, leaves versionCode as an empty
            // string, but the URL is still built.
            convertedGearAppVersion = getConvertedGearAppVersion(wearable.getAppVersion());
        } catch (Exception e) {
            Logger.error("getUpdateCheckingUrl", e);
        }
        // appendQueryParameter percent-encodes each value, and pd is sent as "1" or "0".
        url = getStoreUri().buildUpon()
                .appendPath(WearableUpgradeConstants.FIRST_PATH)
                .appendPath(WearableUpgradeConstants.SECOND_PATH)
                .appendPath(WearableUpgradeConstants.UPDATE_URL_FILE_NAME)
                .appendQueryParameter("appId", wearable.getAppId())
                .appendQueryParameter("callerId", WearableUpgradeConstants.UPDATE_CHECK_CALLER_ID)
                .appendQueryParameter("versionCode", convertedGearAppVersion)
                .appendQueryParameter("deviceId", wearable.getModel())
                .appendQueryParameter("mcc", wearable.getDeviceMcc())
                .appendQueryParameter("mnc", wearable.getDeviceMnc())
                .appendQueryParameter("csc", wearable.getCsc())
                .appendQueryParameter("sdkVer", WearableUpgradeConstants.SDK_VERSION)
                .appendQueryParameter("gOSVersion", wearable.getOsVersion())
                .appendQueryParameter("pd", wearable.getPd() ? "1" : "0")
                .build().toString();
        return url;
    }

    public static String getDownloadingUrl(Wearable wearable) {
        String stduk = "";
        String url;
        try {
            // The digest is taken from getDeviceId, while the deviceId query parameter below
            // carries getModel.
            stduk = getStduk(wearable.getDeviceId());
        } catch (Exception e) {
            Logger.error("getDownloadingUrl", e);
        }

        url = getStoreUri().buildUpon()
                .appendPath(WearableUpgradeConstants.FIRST_PATH)
                .appendPath(WearableUpgradeConstants.SECOND_PATH)
                .appendPath(WearableUpgradeConstants.DOWNLOAD_URL_FILE_NAME)
                .appendQueryParameter("appId", wearable.getAppId())
                .appendQueryParameter("callerId", WearableUpgradeConstants.UPDATE_CHECK_CALLER_ID)
                .appendQueryParameter("stduk", stduk)
                .appendQueryParameter("deviceId", wearable.getModel())
                .appendQueryParameter("mcc", wearable.getDeviceMcc())
                .appendQueryParameter("mnc", wearable.getDeviceMnc())
                .appendQueryParameter("csc", wearable.getCsc())
                .appendQueryParameter("sdkVer", WearableUpgradeConstants.SDK_VERSION)
                .appendQueryParameter("gOSVersion", wearable.getOsVersion())
                .appendQueryParameter("pd", wearable.getPd() ? "1" : "0")
                .build().toString();
        return url;
    }

    private static String getConvertedGearAppVersion(String gearAppVersion) {
        String[] versions = gearAppVersion.split("\\.");
        // With fewer than three dot-separated parts the result is empty, and any parts after the
        // third are ignored.
        if (versions.length < 3) {
            Logger.error("Watch app version needs to have two '.'s in it " + gearAppVersion);
            return "";
        }
        // Packs major, minor and build into one number, e.g. "2.4.90009" gives 2*100000000 +
        // 4*100000 + 90009 = 200490009. A non-numeric part throws NumberFormatException to the
        // caller.
        return String.valueOf(Long.parseLong(versions[0])*100000000
                + Long.parseLong(versions[1])*100000
                + Long.parseLong(versions[2]));
    }

    private static String getStduk(String serialNumber) throws NoSuchAlgorithmException {
        String input = serialNumber + RANDOM_SERIAL_TEXT;
        String stduk;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // getBytes uses the platform default charset, so the digest depends on it for non-ASCII
        // ids.
        byte[] hash = digest.digest(input.getBytes());
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; ++i) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair, e.g.
            // byte 0x0a gives "10a" and then "0a". A 32-byte hash yields 64 characters.
            hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
        }

        stduk = hexString.toString();
        return stduk;
    }

    public static boolean isCompatibleWithPhoneVersion(String wearableVersion) {
        Logger.check();

        // Only the first two parts count, so the phone side is 29. A wearable at "3.0.1" gives 30,
        // which is greater than 29, so the result is false.
        int phoneVersion = getCompatibilityVersion("2.9.10041");
        int wearVersion = getCompatibilityVersion(wearableVersion);
        return wearVersion <= phoneVersion;
    }

    public static boolean isWearableVersionAllowedToUpgrade(String candidateWearableAppVersion,
                                                            Wearable currentWearable) {
        Logger.check();

        // When the flag is off, every candidate is allowed.
        if (SettingsStorage.getBoolean(MainApplication.getAppContext(), SettingsStorage.Keys.SHOULD_FILTER_WEARABLE_UPGRADE)) {
            return isFilterPassed(currentWearable);
        }

        return true;
    }

    private static boolean isFilterPassed(Wearable wearable) {
        Logger.info("wearable: Model " + wearable.getModel() + ",  OsVersion " + wearable.getOsVersion() + ", AppVersion " + wearable.getAppVersion());

        if (wearable.getOsVersion().contains("4.0.")) {
            return false;
        }

        if (wearable.getAppVersion().contains("2.7.1")) {
            return false;
        }

        return true;
    }

    private static int getCompatibilityVersion(String version) {
        // Requires at least two dot-separated numeric parts, which are concatenated as text, e.g.
        // "2.9.10041" gives "29".
        String[] nums = version.split("\\.");
        String compatibilityVersionStr = "";
        for (int idx = 0; idx < 2; ++idx) {
            compatibilityVersionStr += nums[idx];
        }

        return Integer.valueOf(compatibilityVersionStr);
    }
}
