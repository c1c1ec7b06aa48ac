/*
 * Tags a response with the upgrade step it came from: one value per stage, one for the whole
 * upgrade, and NONE.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.data;

public enum WearableUpgradeResponseCode {
    NONE,
    CHECK_UPDATE_RESPONSE,
    GET_UPDATE_RESPONSE,
    DOWNLOAD_RESPONSE,
    TRANSFER_RESPONSE,
    INSTALL_RESPONSE,
    WEARABLE_UPGRADE_RESPONSE
}
