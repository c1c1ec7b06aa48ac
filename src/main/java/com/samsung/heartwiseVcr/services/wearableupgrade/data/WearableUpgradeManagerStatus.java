/*
 * Stages the upgrade manager reports, from checking for an update through download and transfer to
 * installation, plus NONE.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.data;

public enum WearableUpgradeManagerStatus {
    NONE,
    CHECKING_UPDATE,
    GETTING_UPDATE,
    DOWNLOADING,
    TRANSFERRING,
    INSTALL_STARTING,
    INSTALL_STARTED
}
