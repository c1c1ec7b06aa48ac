/*
 * Carries the upgradeDownloadSource string, which the upgrade handler saves as a setting.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.wearableupgrade;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

public class SetWearableUpgradeDownloadSourceSettingMessage extends RTMessage {
    public static final String MESSAGE_NAME = "upgrade_download_source_setting";

    /**
     * Stays null when the key is absent, and that null is what the handler passes on to the
     * settings store.
     */
    @SerializedName("upgradeDownloadSource")
    private String mWearableUpgradeDownloadSource;

    public String getWearableupgradeDownloadSource() {
        return mWearableUpgradeDownloadSource;
    }
}
