/*
 * Carries the outcome of one installation step as an immutable-by-API value: which step, whether
 * it succeeded, a version string and an upgrade error. Its category is fixed to INSTALLATION for
 * every instance.
 */
package com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses;

import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;

/**
 * Response for wearable installation process: it includes installation started and complete operations
 */
public class InstallationBleResponse extends WearableBleResponse {

    public enum InstallationResponseType {
        STARTED,
        COMPLETED
    }

    private InstallationResponseType installationResponseType;
    private boolean isSucceeded;
    private String version;
    private WearableUpgradeError error;

    /**
     * Argument order is type, success flag, error, then version, which differs from the field
     * order, so check call sites when changing parameters.
     */
    public InstallationBleResponse(InstallationResponseType installationResponseType, boolean isSucceeded, WearableUpgradeError error, String version) {
        // Hard-coded so getType on any instance of this class returns INSTALLATION.
        super(BleResponseType.INSTALLATION);
        this.isSucceeded = isSucceeded;
        this.installationResponseType = installationResponseType;
        this.version = version;
        this.error = error;
    }

    public InstallationResponseType getInstallationResponseType() {
        return installationResponseType;
    }

    public boolean isSucceeded() {
        return isSucceeded;
    }

    public String getVersion() {
        return version;
    }

    public WearableUpgradeError getError() {
        return error;
    }
}
