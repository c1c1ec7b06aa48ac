/*
 * Runs the phone-side state machine for sending a file to the wearable in chunks of packets. A
 * status subject publishes every state change, and the caller pulls bytes with getPacket:
 * FILE_READY yields a transfer request, TRANSFERRING yields chunk and payload packets, PAUSED
 * yields a resume request, and each moves the status into a matching waiting state. Wearable
 * responses passed to processWearableResponse advance the chunk index, resend a chunk, pause or
 * abort. A Timer-based response timeout drives retries when no response arrives. Retries are
 * capped per cause, and exceeding a cap aborts with BLE_TRANSFER_ERROR.
 */
package com.samsung.heartwiseVcr.services.blefiletransfer.phonetowearable;

import com.samsung.heartwiseVcr.data.bluetooth.serializer.FileTransferPacketSerializer;
import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.filetransfer.data.Chunk;
import com.samsung.heartwiseVcr.data.model.filetransfer.data.PayloadPacket;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse;
import com.samsung.heartwiseVcr.data.model.wearableupgrade.WearableUpgradeFile;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.filetransfer.ChunkBasedFileReader;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Timer;
import java.util.TimerTask;

public class FileTransferManager {
    /**
     * Counts are compared after incrementing with >, so the 11th consecutive failure of one kind
     * aborts.
     */
    private final static int MAX_RETRY_COUNT = 10;  // max retry count for timeouts, missing chunks and resume requests
    private static final long TIMEOUT_INTERVAL_MILLISECONDS = 15 * 1000; //15 seconds timeout
    // for progress notification
    private static  final int TOTAL_PROGRESS = 100;

    private final WearableUpgradeFile file;
    private final ChunkBasedFileReader fileReader;
    /**
     * Index of the next chunk to send; valid range is 0 to getTotalChunks(), where equal to the
     * total means every chunk is confirmed.
     */
    private int currentChunkIndex;
    private int resumeRequestRetryCount;
    private int chunkMissingRetryCount;
    /**
     * Counts consecutive timeouts; cleared on every wearable response through resetRetryCount, on
     * abort and on disconnect.
     */
    private int responseTimeoutRetryCount;
    /**
     * Stays UNKNOWN_ERROR until abortTransfer records a cause.
     */
    private WearableUpgradeError transferAbortError;

    private Timer responseTimeoutTimer;
    private TransferStatus transferStatus;
    private final BehaviorSubject<TransferStatus> transferStatusPublisher;

    public FileTransferManager(WearableUpgradeFile file, int maxBytesInPacket, int maxPacketsInChunk) {
        this.file = file;
        transferAbortError = WearableUpgradeError.UNKNOWN_ERROR;
        Logger.debug("Reading file " + file.name + " with size " + file.size);

        this.fileReader = new ChunkBasedFileReader(file, maxBytesInPacket, maxPacketsInChunk);
        this.currentChunkIndex = 0;
        this.responseTimeoutRetryCount = 0;
        this.chunkMissingRetryCount = 0;
        this.resumeRequestRetryCount = 0;
        this.responseTimeoutTimer = null;
        this.transferStatusPublisher = BehaviorSubject.create();
        // Published before anyone subscribes; the BehaviorSubject keeps it and replays it to the
        // first subscriber, which starts the transfer.
        setTransferStatus(TransferStatus.FILE_READY);
    }

    public enum TransferStatus {
        NONE,
        FILE_READY,
        TRANSFERRING,
        WAITING_FOR_TRANSFER_REQUEST_RESPONSE,
        WAITING_FOR_CHUNK_RECEIVED_RESPONSE,
        PAUSED,
        WAITING_FOR_RESUME_REQUEST_RESPONSE,
        TRANSFER_COMPLETE,
        ABORTED
    }

    public Observable<TransferStatus> getTransferStatusStream() {
        return transferStatusPublisher;
    }

    public void processWearableResponse(PhoneToWearableFileTransferBleResponse bleResponse) {
        // Chunk and resume responses carry the wearable's chunk index in getData().
        switch (bleResponse.getFileTransferResponseType()) {
            case TRANSFER_REQUEST_RESPONSE:
                Logger.info("transfer request response received");
                onTransferRequestResponse(bleResponse.isAccepted(), bleResponse.getError());
                break;
            case CHUNK_RECEIVED_RESPONSE:
                Logger.info("chunk response received");
                onChunkReceivedResponse(bleResponse.isAccepted(), bleResponse.getError(), bleResponse.getData());
                break;
            case RESUME_REQUEST_RESPONSE:
                Logger.info("resume request response received");
                onResumeRequestResponse(bleResponse.isAccepted(), bleResponse.getError(), bleResponse.getData());
                break;
            default:
                Logger.error("Unknown response " + bleResponse.getFileTransferResponseType());
        }
    }

    public void startResponseTimeoutTimer() {
        // Any running timer is cancelled first so only one timeout is pending.
        stopResponseTimeoutTimer();
        responseTimeoutTimer = new Timer();
        // The task runs on the Timer's own background thread, so state changes from a timeout, and
        // the subscribers they notify, run there too.
        responseTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onResponseTimeout();
            }
        }, TIMEOUT_INTERVAL_MILLISECONDS);
    }

    public void stopResponseTimeoutTimer() {
        if (responseTimeoutTimer != null) {
            responseTimeoutTimer.cancel();
            responseTimeoutTimer = null;
        }
    }

    public void resetRetryCount() {
        responseTimeoutRetryCount = 0;
    }

    private void onTransferRequestResponse(boolean isAccepted, WearableUpgradeError error) {
        // Responses that arrive outside the matching waiting state are dropped.
        if (transferStatus != TransferStatus.WAITING_FOR_TRANSFER_REQUEST_RESPONSE) {
            Logger.info("Invalid transfer request response as we are not waiting. transferStatus " + transferStatus);
            return;
        }

        if (isAccepted) {
            Logger.info("file transfer request accepted");
            // The status is published before the index is set, so subscribers that send packets
            // synchronously use the index as it stands, which on this path is still 0 from the
            // constructor.
            setTransferStatus(TransferStatus.TRANSFERRING);
            currentChunkIndex = 0;
        } else {
            Logger.error("file transfer request declined with error " + error);
            abortTransfer(WearableUpgradeError.BLE_TRANSFER_ERROR);
        }
    }

    private void onChunkReceivedResponse(boolean isSuccessfullyReceived, WearableUpgradeError wearableUpgradeError, int receivedChunkIndex) {
        if (transferStatus != FileTransferManager.TransferStatus.WAITING_FOR_CHUNK_RECEIVED_RESPONSE) {
            Logger.error("invalid chunk received response received as we are not waiting. transferStatus " + transferStatus);
            return;
        }
        if (isSuccessfullyReceived) {
            onChunkReceived(receivedChunkIndex);
        } else {
            onChunkPacketMissing(wearableUpgradeError, receivedChunkIndex);
        }
    }

    private void onChunkReceived(int receivedChunkIndex) {
        Logger.info("chunk " + receivedChunkIndex + " received successfully");
        // Trusts the wearable's index: received 3 with 4 total chunks gives 4, which completes;
        // received 4 gives 5, which is out of range and aborts with INTERNAL_ERROR.
        this.currentChunkIndex = receivedChunkIndex + 1;
        this.chunkMissingRetryCount = 0;
        if (currentChunkIndex < 0 || currentChunkIndex > fileReader.getTotalChunks()) {
            Logger.error("Invalid Current chunk index " + currentChunkIndex + " in chunk received response");
            abortTransfer(WearableUpgradeError.INTERNAL_ERROR);
            return;
        }

        if (currentChunkIndex == fileReader.getTotalChunks()) { // this means all chunks were sent and received fine
            Logger.debug("Transfer completed");
            setTransferStatus(TransferStatus.TRANSFER_COMPLETE);
            return;
        }
        setTransferStatus(TransferStatus.TRANSFERRING);
    }

    private void onChunkPacketMissing(WearableUpgradeError wearableUpgradeError, int receivedChunkIndex) {
        Logger.check();
        // The index is left unchanged and the reader is set back to a chunk start, so the same
        // chunk is sent again; the received index is only logged.
        this.chunkMissingRetryCount++;
        if (chunkMissingRetryCount > MAX_RETRY_COUNT) {
            Logger.error("chunkMissingRetryCount " + chunkMissingRetryCount + " exceeded " + MAX_RETRY_COUNT);
            this.chunkMissingRetryCount = 0;
            abortTransfer(WearableUpgradeError.BLE_TRANSFER_ERROR);
            return;
        }
        this.fileReader.setNewChunk();
        Logger.warning("onChunkPacketMissing " + wearableUpgradeError.toString() + ", receivedChunkIndex " + receivedChunkIndex);
        setTransferStatus(TransferStatus.TRANSFERRING);
    }

    private void onResumeRequestResponse(boolean isAccepted, WearableUpgradeError wearableUpgradeError, int receivedChunkIndex) {
        Logger.info("onResumeRequestResponse" + isAccepted);
        if (transferStatus != FileTransferManager.TransferStatus.WAITING_FOR_RESUME_REQUEST_RESPONSE) {
            Logger.info("invalid resume request response received as we are not waiting");
            return;
        }
        if (isAccepted) {
            onResumeRequestAccepted();
        } else {
            onResumeRequestDeclined(wearableUpgradeError, receivedChunkIndex);
        }
    }

    private void onResumeRequestAccepted() {
        Logger.info("Resuming from chunk " + currentChunkIndex);
        resumeRequestRetryCount = 0;
        // Resumes from the phone's own currentChunkIndex, the one the resume request announced,
        // with the reader set back to a chunk start.
        fileReader.setNewChunk();

        if (currentChunkIndex < 0 || currentChunkIndex > fileReader.getTotalChunks()) {
            Logger.error("Unexpected error: currentChunkIndex " + currentChunkIndex +
                    " is invalid in resume request response");
            abortTransfer(WearableUpgradeError.INTERNAL_ERROR);
            return;
        }
        if (currentChunkIndex == fileReader.getTotalChunks()) { // the wearable already holds every chunk
            Logger.debug("Transfer completed");
            setTransferStatus(TransferStatus.TRANSFER_COMPLETE);
            return;
        }
        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_WATCH_APP_TRANSFER_RESUMED);

        setTransferStatus(TransferStatus.TRANSFERRING);
    }

    private void onResumeRequestDeclined(WearableUpgradeError wearableUpgradeError, int receivedChunkIndex) {
        Logger.info("resume request not accepted" + wearableUpgradeError);
        resumeRequestRetryCount++;
        if (resumeRequestRetryCount > MAX_RETRY_COUNT) {
            Logger.info("transfer aborted after resume retry count exceeded " + resumeRequestRetryCount);
            abortTransfer(WearableUpgradeError.BLE_TRANSFER_ERROR);
            return;
        }
        // Adopts the wearable's last received chunk and returns to PAUSED, so the next getPacket
        // sends another resume request from that index.
        this.currentChunkIndex = receivedChunkIndex + 1;
        if (currentChunkIndex < 0 || currentChunkIndex > fileReader.getTotalChunks()) {
            Logger.error("Chunk index from wearable resume repsonse is invalid " +
                    currentChunkIndex);
            abortTransfer(WearableUpgradeError.INTERNAL_ERROR);
            return;
        }
        Logger.info("resume request declined, transfer paused, will again send resume request");
        setTransferStatus(TransferStatus.PAUSED);
    }

    private void onResponseTimeout() {
        Logger.info("onResponseTimeout = " + responseTimeoutRetryCount + " on " + transferStatus);
        // Cancelling the timer from inside its own task is allowed, and it clears the field for
        // the next start.
        stopResponseTimeoutTimer();

        responseTimeoutRetryCount++;
        if (responseTimeoutRetryCount > MAX_RETRY_COUNT) {
            Logger.error("response timer retry count max");
            abortTransfer(WearableUpgradeError.BLE_TRANSFER_ERROR);
            return;
        }
        switch (transferStatus) {
            // No break: a missing chunk response is handled like a missing resume response, by
            // pausing so a resume request goes out next.
            case WAITING_FOR_CHUNK_RECEIVED_RESPONSE:
                Logger.info("waiting for chunk received response");
            case WAITING_FOR_RESUME_REQUEST_RESPONSE:
                pauseTransfer();
                break;
            case WAITING_FOR_TRANSFER_REQUEST_RESPONSE:
                // Back to FILE_READY so the transfer request is sent again.
                setTransferStatus(TransferStatus.FILE_READY);
                break;
            default:
                Logger.info("onResponseTimeOut no action");
                break;
        }
    }

    public void pauseTransfer() {
        Logger.info("transfer onPause state");
        setTransferStatus(TransferStatus.PAUSED);
    }

    public void abortTransfer(WearableUpgradeError wearableUpgradeError) {
        Logger.check();
        transferAbortError = wearableUpgradeError;
        stopResponseTimeoutTimer();
        resetRetryCount();
        // After this, hasPacket is false, so getPacket returns null for every later call.
        setTransferStatus(TransferStatus.ABORTED);
    }

    public void resetOnDisconnected() {
        Logger.check();
        stopResponseTimeoutTimer();
        resetRetryCount();
        // Cleans up after a BLE loss without sending anything itself.
        switch (transferStatus) {
            case WAITING_FOR_TRANSFER_REQUEST_RESPONSE:
                Logger.info("reseting to fileReady");
                // Set directly, without publishing, so no subscriber reacts while disconnected;
                // the first getPacket after reconnect resends the transfer request.
                this.transferStatus = TransferStatus.FILE_READY;
                break;
            case FILE_READY:
                Logger.info("no need to pause");
                break;
            default:
                // Every other state, including waiting for a chunk or resume response, becomes
                // PAUSED, so the reconnect starts with a resume request.
                pauseTransfer();
        }
    }

    public WearableUpgradeError getTransferAbortError() {
        return transferAbortError;
    }

    public int getProgress() {
        // An empty file counts as done; otherwise the share of confirmed chunks, truncated: 2 of 3
        // gives 66.
        if (fileReader.getTotalChunks() == 0) {
            return TOTAL_PROGRESS;
        }
        if (fileReader.getTotalChunks() == currentChunkIndex) {
            return TOTAL_PROGRESS;
        }

        int progress = ((int) ((double) currentChunkIndex / (double) fileReader.getTotalChunks() * TOTAL_PROGRESS));
        Logger.info("progress: " + progress + ", currentChunkIndex " + currentChunkIndex
                + ", totalChunks " + fileReader.getTotalChunks());
        return progress;
    }
    /**
     * Returns null when nothing is due, as in a waiting, complete or aborted state, or when the
     * reader has no data; the caller treats null as the end of its send loop.
     */
    public byte[] getPacket() {
        if (!hasPacket()) {
            return null;
        }
        switch (transferStatus) {
            case FILE_READY:
                return getTransferRequestPacket();
            case TRANSFERRING:
                return getFilePacket();
            case PAUSED:
                return getResumeRequestPacket();
            default:
                Logger.info("Unknown error " + transferStatus);
        }
        return null;
    }

    private boolean hasPacket() {
        return transferStatus == TransferStatus.FILE_READY || transferStatus == TransferStatus.TRANSFERRING || transferStatus == TransferStatus.PAUSED;
    }

    private byte[] getTransferRequestPacket() {
        Logger.info("returning file transfer request packet");
        setTransferStatus(TransferStatus.WAITING_FOR_TRANSFER_REQUEST_RESPONSE);

        return FileTransferPacketSerializer.serialize(file, fileReader.getTotalChunks());
    }

    private byte[] getFilePacket() {
        // While the reader reports a new chunk, the chunk packet for currentChunkIndex is sent;
        // otherwise the next payload packet.
        if (fileReader.isNewChunk()) {
            return getChunkPacket();
        }
        return getPayloadPacket();
    }

    private byte[] getChunkPacket() {
        Chunk chunk = fileReader.getChunk(currentChunkIndex);
        // Past the last chunk there is nothing to send and the status stays TRANSFERRING.
        if (chunk == null) {
            Logger.debug("getChunkPacket no more chunks left. currentChunkIndex " + currentChunkIndex
                    + " totalChunks " + fileReader.getTotalChunks());
            return null;
        }
        return FileTransferPacketSerializer.serialize(chunk);
    }

    private byte[] getPayloadPacket() {
        PayloadPacket packet = fileReader.getPacket();
        if (packet == null) {
            Logger.error("getPayloadPacket fileReader chunk read error");
            return null;
        }
        // After the chunk's last packet the status moves to waiting, so the next getPacket returns
        // null; the change is published, arming the timer, before this packet is serialized and
        // returned.
        if (fileReader.isLastPacket()) {
            setTransferStatus(TransferStatus.WAITING_FOR_CHUNK_RECEIVED_RESPONSE);
        }
        return FileTransferPacketSerializer.serialize(packet);
    }

    private byte[] getResumeRequestPacket() {
        Logger.info("returning file resume request packet");
        setTransferStatus(TransferStatus.WAITING_FOR_RESUME_REQUEST_RESPONSE);

        // Example: currentChunkIndex 3 gives lastSentChunkIndex 2 and an offset of 3 chunks of
        // data; with index 0 they are -1 and 0.
        int lastSentChunkIndex = currentChunkIndex - 1;
        Logger.info("returning file resume request packet with lastSentChunkIndex = " + lastSentChunkIndex);
        int resumeOffset = (lastSentChunkIndex + 1) * fileReader.getTotalDataPerChunk();
        return FileTransferPacketSerializer.serialize(file, lastSentChunkIndex, resumeOffset);
    }

    private void setTransferStatus(TransferStatus transferStatus) {
        this.transferStatus = transferStatus;
        // Subscribers run synchronously inside this call, so a state change can trigger sending or
        // timer work before the caller continues.
        transferStatusPublisher.onNext(transferStatus);
    }
}
