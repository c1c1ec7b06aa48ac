/*
 * Records whether a wearable upgrade run was started manually or automatically.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.data;

public enum WearableUpgradeCaller {
    MANUAL,
    AUTOMATIC
}
