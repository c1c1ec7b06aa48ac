/*
 * Drives one phone-to-wearable file transfer over BLE and reports it to the caller as a stream of
 * UpgradeTransferResponse values. transportApp builds a FileTransferManager and subscribes to four
 * sources: its status stream, the BLE session status, the wearable's transfer responses and
 * Bluetooth adapter broadcasts. Each status change either arms the manager's response timer or
 * pulls packets from the manager and hands them to FileTransferResource while BLE is connected.
 * Disconnects and adapter changes are reported as FAILED responses and put the manager into a
 * resumable state, and sending picks up again on reconnect. Completion or abort disposes the
 * subscriptions and unregisters the receiver.
 */
package com.samsung.heartwiseVcr.services.blefiletransfer.phonetowearable;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.WearableBleResponse;
import com.samsung.heartwiseVcr.data.model.wearableupgrade.WearableUpgradeFile;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.FileTransferResource;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.TaskStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.UpgradeTransferResponse;
import com.samsung.heartwiseVcr.utils.BluetoothUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

public class BleFileTransporter implements FileTransporter {
    private final static int MAX_BYTES_IN_PACKET = 491; //maximum permissible size of data
    private final static int MAX_PACKETS_IN_CHUNK = 50;
    /**
     * Guards the broadcast receiver so repeated transfers register it only once; cleared again
     * when it is unregistered on completion or abort.
     */
    private Boolean isBluetoothObserverRegistered = false;

    /**
     * Receives adapter state broadcasts and branches on the current adapter state rather than on
     * the intent extras.
     */
    private final BroadcastReceiver onBluetoothStatusChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.check();
            if (BluetoothUtil.isMobileBluetoothOn()) {
                onBluetoothTurnedOn();
            } else {
                onBluetoothTurnedOff();
            }
        }
    };

    /**
     * Last value seen from the BLE session stream; it is not reset between transfers and is the
     * condition of the packet sending loop.
     */
    private boolean isBleConnected = false;
    /**
     * -1 means no progress published yet, so the first real value always differs and gets sent;
     * error responses also carry this value.
     */
    private int previousProgress = -1;
    private FileTransferManager fileTransferManager = null;
    /**
     * A BehaviorSubject, so a caller subscribing after transportApp returns still receives the
     * latest response, such as an error emitted before returning; nulled on abort and recreated on
     * the next transport.
     */
    private BehaviorSubject<UpgradeTransferResponse> transferProgressPublisher = BehaviorSubject.create();
    /**
     * Holds the status, BLE session and response subscriptions so completion or abort can dispose
     * them together.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    public BleFileTransporter() {
        Logger.check();
    }

    @Override
    public Observable<UpgradeTransferResponse> transportApp(WearableUpgradeFile file) {
        Logger.check();
        if (transferProgressPublisher == null) { // the publisher is cleared when a previous transfer was aborted
            transferProgressPublisher = BehaviorSubject.create();
        }
        // Order matters: the publisher must exist before observeTransferStatus, because the
        // manager's status subject replays FILE_READY on subscribe, which at once publishes
        // progress (-1 becomes 0 for a non-empty file) and tries to send.
        fileTransferManager = new FileTransferManager(file, MAX_BYTES_IN_PACKET, MAX_PACKETS_IN_CHUNK);
        previousProgress = -1;
        observeTransferStatus();
        observeBleConnection();
        observeWearableResponses();
        observeBluetoothStatus();

        // These checks only report; the subscriptions stay active, so sending starts once the BLE
        // session reports connected.
        if (!BluetoothUtil.isMobileBluetoothOn()) {
            Logger.warning("Bluetooth not enabled, pause transfer");
            sendError(TaskStatus.FAILED, previousProgress, WearableUpgradeError.BLUETOOTH_NOT_ENABLED);
            return transferProgressPublisher;
        }
        if (!isBleConnected) {
            Logger.warning("Wearable out of range, pause transfer");
            sendError(TaskStatus.FAILED, previousProgress, WearableUpgradeError.BLE_DISCONNECTED);
            return transferProgressPublisher;
        }
        return transferProgressPublisher;
    }

    @Override
    public void stopTransfer() {
        Logger.check();
        // After completion or abort the manager is null and this does nothing; otherwise the
        // ABORTED status leads to an ABORTED response with error RESET and full teardown.
        if (fileTransferManager != null) {
            fileTransferManager.abortTransfer(WearableUpgradeError.RESET);
        }
    }

    private void observeTransferStatus() {
        Disposable disposable = fileTransferManager
                .getTransferStatusStream()
                .subscribe(this::onTransferStatusChanged, error -> Logger.error("observeTransferStatus", error));

        subscriptions.add(disposable);
    }

    private void observeBluetoothStatus() {
        if (isBluetoothObserverRegistered == false) {
            MainApplication.getAppContext().registerReceiver(onBluetoothStatusChange, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            isBluetoothObserverRegistered = true;
        }
    }

    private void observeBleConnection() {
        Logger.info("observe ble connection");

        // Each session change updates isBleConnected before the handlers run, since
        // sendAppDataIfNeeded loops on it.
        Disposable disposable = BluetoothPublisher.getInstance()
                .getBtSessionStatus()
                .subscribe(isBtSessionConnected -> {
                    Logger.debug("observeBtSession isConnected " + isBtSessionConnected);
                    this.isBleConnected = isBtSessionConnected;
                    if (isBtSessionConnected) {
                        onBleConnected();
                    } else {
                        this.isBleConnected = false;
                        onBleDisconnected();
                    }
                });

        subscriptions.add(disposable);
    }

    private void observeWearableResponses() {
        Logger.check();
        Disposable disposable = FileTransferResource.getInstance().getPhoneToWearableTransferResponseStream()
                .subscribe(bleResponse -> {
                    // The stream may carry other response types; only file transfer responses are
                    // cast and processed.
                    if (bleResponse.getType() == WearableBleResponse.BleResponseType.PHONE_TO_WEARABLE_FILE_TRANSFER) {
                        onWearableTransferResponseReceived((PhoneToWearableFileTransferBleResponse) bleResponse);
                    }
                });
        subscriptions.add(disposable);
    }

    private void onWearableTransferResponseReceived(PhoneToWearableFileTransferBleResponse bleResponse) {
        if (fileTransferManager == null) {
            return;
        }
        // The timer is stopped first so a state change caused by this response can arm a fresh
        // one; any response, even one the manager ignores as unexpected, resets the consecutive
        // timeout count.
        fileTransferManager.stopResponseTimeoutTimer();
        fileTransferManager.resetRetryCount();
        fileTransferManager.processWearableResponse(bleResponse);
    }

    private void onTransferStatusChanged(FileTransferManager.TransferStatus transferStatus) {
        Logger.info("Transfer status changed to " + transferStatus);
        if (fileTransferManager == null) {
            return;
        }
        // Waiting states only arm the response timer and send nothing; other states publish
        // progress and push packets.
        switch (transferStatus) {
            case TRANSFER_COMPLETE:
                onTransferCompleted();
                break;
            case WAITING_FOR_TRANSFER_REQUEST_RESPONSE:
            case WAITING_FOR_CHUNK_RECEIVED_RESPONSE:
            case WAITING_FOR_RESUME_REQUEST_RESPONSE:
                fileTransferManager.startResponseTimeoutTimer();
                break;
            // Falls through into default, where both calls return at once because
            // onTransferAborted has already nulled the manager.
            case ABORTED:
                onTransferAborted();
            default:
                notifyTransferProgress();
                sendAppDataIfNeeded();
        }
    }

    private void onTransferCompleted() {
        Logger.check();
        // The manager is cleared first so later status callbacks return early; the publisher is
        // kept so the caller gets the SUCCEEDED response.
        fileTransferManager = null;
        sendProgress(TaskStatus.SUCCEEDED, 100);
        unsubscribeBluetoothObservation();
        subscriptions.clear();
    }

    private void onTransferAborted() {
        Logger.check();
        // The error is read before the manager is dropped; the publisher is then nulled and the
        // next transportApp creates a new one.
        WearableUpgradeError error = fileTransferManager.getTransferAbortError();
        sendError(TaskStatus.ABORTED, previousProgress, error);
        unsubscribeBluetoothObservation();
        subscriptions.clear();
        transferProgressPublisher = null;
        fileTransferManager = null;
    }

    private void notifyTransferProgress() {
        Logger.check();
        if (fileTransferManager == null) {
            return;
        }
        int progress = fileTransferManager.getProgress();
        // Only changes are published: with 3 chunks, index 1 gives 33, and a repeated 33 sends
        // nothing.
        if (progress != previousProgress) {
            previousProgress = progress;
            sendProgress(TaskStatus.ONGOING, previousProgress);
        }
    }

    private void sendAppDataIfNeeded() {
        Logger.check();
        // Drains packets until the manager returns null. Every state change made inside getPacket
        // is to a waiting state, delivered synchronously, which only arms the timer, so this loop
        // is not re-entered and the next getPacket returns null.
        while (isBleConnected) {
            if (fileTransferManager == null) {
                Logger.warning("File transfer manager is null");
                break;
            }
            byte[] packet = fileTransferManager.getPacket();
            if (packet == null) { //we have sent the packets, or still waiting
                break;
            }
            FileTransferResource.getInstance().insert(packet);
        }
    }

    private void onBleConnected() {
        Logger.check();
        if (fileTransferManager == null) {
            return;
        }
        // Republishes the last progress as ONGOING so the caller sees recovery from the earlier
        // FAILED response, then sends whatever the manager's state calls for, such as a transfer
        // or resume request.
        sendProgress(TaskStatus.ONGOING, previousProgress);
        sendAppDataIfNeeded();
    }

    private void onBleDisconnected() {
        Logger.check();
        if (fileTransferManager == null) {
            return;
        }
        // The error is chosen from the adapter state: adapter off gives BLUETOOTH_NOT_ENABLED,
        // otherwise BLE_DISCONNECTED.
        if (!BluetoothUtil.isMobileBluetoothOn()) {
            sendError(TaskStatus.FAILED, previousProgress, WearableUpgradeError.BLUETOOTH_NOT_ENABLED);
        } else {
            sendError(TaskStatus.FAILED, previousProgress, WearableUpgradeError.BLE_DISCONNECTED);
        }
        resetOnDisconnected();
    }

    private void resetOnDisconnected() {
        Logger.check();
        if (fileTransferManager == null) {
            return;
        }
        fileTransferManager.resetOnDisconnected();
    }

    private void sendError(TaskStatus taskStatus, int progress, WearableUpgradeError error) {
        Logger.check();
        UpgradeTransferResponse upgradeTransferResponse = new UpgradeTransferResponse();
        // Error responses carry success false together with the last published progress.
        upgradeTransferResponse.setSuccess(false);
        upgradeTransferResponse.setTaskStatus(taskStatus);
        upgradeTransferResponse.setProgress(progress);
        upgradeTransferResponse.setError(error);
        transferProgressPublisher.onNext(upgradeTransferResponse);
    }

    private void sendProgress(TaskStatus taskStatus, int progress) {
        Logger.check();
        UpgradeTransferResponse upgradeTransferResponse = new UpgradeTransferResponse();
        upgradeTransferResponse.setSuccess(true);
        upgradeTransferResponse.setTaskStatus(taskStatus);
        upgradeTransferResponse.setProgress(progress);
        transferProgressPublisher.onNext(upgradeTransferResponse);
    }

    private void onBluetoothTurnedOff() {
        Logger.check();
        sendError(TaskStatus.FAILED, previousProgress, WearableUpgradeError.BLUETOOTH_NOT_ENABLED);
        // Puts the manager into a resumable state; sending resumes only when the BLE session
        // reports connected.
        resetOnDisconnected();
    }

    private void onBluetoothTurnedOn() {
        Logger.check();
        // Turning the adapter on doesn't resume by itself: until the BLE session reconnects, the
        // caller is told the wearable is out of reach.
        if (!isBleConnected) {
            sendError(TaskStatus.FAILED, previousProgress, WearableUpgradeError.BLE_DISCONNECTED);
        }
    }

    private void unsubscribeBluetoothObservation() {
        if (isBluetoothObserverRegistered) {
            MainApplication.getAppContext().unregisterReceiver(onBluetoothStatusChange);
            isBluetoothObserverRegistered = false;
        }
    }
}
