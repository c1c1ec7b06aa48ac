package com.samsung.heartwiseVcr.services.wearableupgrade.data;

/**
 * PROD represent production download source and
 * QA represent Quality assurance download source
 */
public enum WearableUpgradeDownloadSource {
    PRODUCTION,
    QA_STORE;

    public static final String PROD = "PROD";
    public static final String QA = "QA";

    /**
     * Any value other than "QA", unknown strings included, gives PRODUCTION. A null argument
     * throws NullPointerException.
     */
    public static WearableUpgradeDownloadSource getDownloadSource(String wearableUpgradeDownloadSource) {
        if(wearableUpgradeDownloadSource.equals(PROD))
            return PRODUCTION;
        else if(wearableUpgradeDownloadSource.equals(QA))
            return QA_STORE;

        return PRODUCTION;
    }
}
