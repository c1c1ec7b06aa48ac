package com.samsung.heartwiseVcr.services.blefiletransfer.phonetowearable;

import com.samsung.heartwiseVcr.data.model.wearableupgrade.WearableUpgradeFile;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.UpgradeTransferResponse;

import io.reactivex.Observable;

/**
 * Interface to transport file to the connected wearable
 */
public interface FileTransporter {

    /**
     * Sends an app tpk file to the wearable,
     * reporting updates of the transport through the returned Observable
     *
     * @param wearableUpgradeFile to be sent to the wearable
     * @return Observable of the transport app updates
     */
    Observable<UpgradeTransferResponse> transportApp(WearableUpgradeFile wearableUpgradeFile);

    /**
     * In case that a transfer is running, it will be stopped with this method call
     */
    void stopTransfer();
}
