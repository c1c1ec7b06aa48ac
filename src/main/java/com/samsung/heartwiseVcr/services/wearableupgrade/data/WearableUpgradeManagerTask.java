/*
 * Which job the upgrade manager is running: an update check, a full upgrade, or none.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.data;

public enum WearableUpgradeManagerTask {
    NONE,
    CHECK_UPDATE,
    UPGRADE
}
