/*
 * Runs one wearable app upgrade at a time as a status-driven sequence: check for a newer version,
 * ask the provider for a download URL, download the file or reuse a complete copy already on disk,
 * transfer it to the watch, then wait for installation messages from the wearable. Each stage sets
 * currentStatus before it subscribes, and each callback drops any response that arrives once the
 * status has moved on. Progress and outcomes go to RTUpgradeResponseResource and to analytics.
 * Failure paths end in abortWearableUpgrade, which deletes the file, clears subscriptions, resets
 * the status to NONE and unregisters the Bluetooth receiver. initialize must run before any public
 * entry point, because it creates the subscription container and starts tracking the connected
 * wearable.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.data.model.Wearable;
import com.samsung.heartwiseVcr.data.model.analytics.AnalyticsField;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.InstallationBleResponse;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.WearableBleResponse;
import com.samsung.heartwiseVcr.data.model.wearableupgrade.WearableUpgradeFile;
import com.samsung.heartwiseVcr.data.resource.FileTransferResource;
import com.samsung.heartwiseVcr.data.resource.WearableResource;
import com.samsung.heartwiseVcr.services.blefiletransfer.phonetowearable.FileTransporter;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.TaskStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeCaller;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeConstants;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeDownloadSource;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.downloader.FileDownloader;
import com.samsung.heartwiseVcr.services.wearableupgrade.reactnative.RTUpgradeResponseResource;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.CheckUpgradeResponse;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.FileDownloaderResponse;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.UpgradeProviderResponse;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.UpgradeTransferResponse;
import com.samsung.heartwiseVcr.services.wearableupgrade.upgradechecker.WearableUpgradeChecker;
import com.samsung.heartwiseVcr.services.wearableupgrade.upgradeprovider.WearableUpgradeProvider;
import com.samsung.heartwiseVcr.utils.BluetoothUtil;
import com.samsung.heartwiseVcr.utils.FileUtil;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.wearableupgrade.WearableUpgradeUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_PHONE_APP_NOT_UP_TO_DATE;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_CHECK_FOR_UPGRADE_FAILED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_DOWNLOAD_COMPLETED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_DOWNLOAD_FAILED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_DOWNLOAD_STARTED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_INSTALL_FAILED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_INSTALL_STARTED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_TRANSFER_COMPLETED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_TRANSFER_FAILED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_TRANSFER_STARTED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_UPGRADE_AVAILABLE;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_UPGRADE_COMPLETED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_UPGRADE_PROVIDER_FAILED;
import static com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName.ANALYTICS_WATCH_APP_UP_TO_DATE;
import static com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus.CHECKING_UPDATE;
import static com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus.DOWNLOADING;
import static com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus.GETTING_UPDATE;
import static com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus.INSTALL_STARTED;
import static com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus.INSTALL_STARTING;
import static com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus.NONE;
import static com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeManagerStatus.TRANSFERRING;

/**
 * Public entry points refuse to start while currentStatus is anything but NONE, so a second
 * upgrade cannot overlap a running one.
 */
public class WearableUpgradeManager {

  /**
   * Filled lazily by getInstance from the factory; the factory is expected to call initialize.
   */
  private static WearableUpgradeManager instance = null;

  /**
   * These four workers are injected by initialize and stay null until then.
   */
  private WearableUpgradeChecker wearableUpgradeChecker;
  private WearableUpgradeProvider wearableUpgradeProvider;
  private FileDownloader fileDownloader;
  private FileTransporter fileTransporter;

  /**
   * AUTOMATIC lets a successful check continue into download and install; MANUAL stops after
   * reporting that an update exists.
   */
  private WearableUpgradeCaller caller;
  /**
   * Single gate for the whole run: each asynchronous handler compares its own stage with this
   * value and ignores stale responses.
   */
  private WearableUpgradeManagerStatus currentStatus = NONE;
  /**
   * Holds only the subscriptions of the current run; stopWearableUpgradeProcess clears it and
   * keeps it reusable for the next run.
   */
  private CompositeDisposable subscriptions;

  /**
   * Size of a file already on disk under the download name, measured in onUpgradeProviderSuccess
   * and passed to startDownload as its existing-size argument.
   */
  private long existingFileSize = 0;
  /**
   * Path that removeUpgradeFile deletes; set only when a download completes or an existing file is
   * reused, and empty before that.
   */
  private String upgradeFilePath = "";

  /**
   * Snapshot used for the current run, possibly a dummy, with its pd flag set from settings; later
   * stream updates change only actualWearable.
   */
  private Wearable wearable;
  /**
   * Latest clone from the wearable stream, kept even while no upgrade is running.
   */
  private Wearable actualWearable;

  /**
   * Prevents registering the receiver twice; Android's unregisterReceiver throws
   * IllegalArgumentException for a receiver that is not registered.
   */
  private boolean isBluetoothObserverRegistered = false;

  public static WearableUpgradeManager getInstance() {
    if (instance == null) {
      instance = WearableUpgradeManagerFactory.getDefaultWearableUpgradeManager();
    }
    return instance;
  }

  /**
   * The wearable stream subscription made here is not added to subscriptions, so it survives every
   * clear() and keeps actualWearable current across runs.
   */
  void initialize(WearableUpgradeChecker wearableUpgradeChecker, WearableUpgradeProvider wearableUpgradeProvider, FileDownloader fileDownloader, FileTransporter fileTransporter) {
    this.wearableUpgradeChecker = wearableUpgradeChecker;
    this.wearableUpgradeProvider = wearableUpgradeProvider;
    this.fileDownloader = fileDownloader;
    this.fileTransporter = fileTransporter;
    subscriptions = new CompositeDisposable();
    observeWearable();
  }

  /**
   * Handles every adapter state change and asks BluetoothUtil for the current state rather than
   * reading the intent's extras.
   */
  private BroadcastReceiver onBluetoothStatusChanged = new BroadcastReceiver() {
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
   * Called only when installation begins, so Bluetooth changes are tracked only while the watch is
   * installing.
   */
  private void observeBluetoothStatus() {
    if (!isBluetoothObserverRegistered) {
      MainApplication.getAppContext().registerReceiver(onBluetoothStatusChanged, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
      isBluetoothObserverRegistered = true;
    }
  }

  /**
   * The returned Disposable is not kept, so this observation lasts for the life of the manager.
   */
  private void observeWearable() {
    WearableResource.getInstance().getWearableStream().subscribe(wearable -> {
      setActualWearable(wearable);
    });
  }

  /**
   * Subscribed from installApp; the subscription joins the run's composite and ends with it.
   */
  private void observeWearableResponses() {
    Logger.check();
    Disposable disposable = FileTransferResource.getInstance().getPhoneToWearableTransferResponseStream().subscribe(response ->
    {
      // Responses outside the two install states belong to no active install and are dropped.
      if (!(currentStatus == INSTALL_STARTED || currentStatus == INSTALL_STARTING)) {
        Logger.warning("Install process is not ongoing but response generated " + currentStatus);
        return;
      }
      if (response.getType() == WearableBleResponse.BleResponseType.INSTALLATION) {
        // The cast relies on responses of type INSTALLATION being InstallationBleResponse
        // instances.
        onInstallationMessageReceived((InstallationBleResponse) response);
      }
    });
    subscriptions.add(disposable);
  }

  /**
   * A manual check reports the result and stops; see onUpdateAvailable.
   */
  public void checkUpdateManually() {
    Logger.check();
    if (isUpgradeManagerReady()) {
      caller = WearableUpgradeCaller.MANUAL;
      checkUpdate();
    } else {
      Logger.info("Upgrade Manager is not ready or already running");
    }
  }

  /**
   * Skips the checker and goes straight to the provider, download, transfer and install.
   */
  public void startManualUpgrade() {
    Logger.check();
    if (isUpgradeManagerReady()) {
      caller = WearableUpgradeCaller.MANUAL;
      getUpdate();
    } else {
      Logger.info("Upgrade Manager is not ready or already running");
    }
  }

  /**
   * Checks first; if an update is allowed, onUpdateAvailable continues into getUpdate without
   * further calls.
   */
  public void startAutomaticUpgrade() {
    Logger.check();
    if (isUpgradeManagerReady()) {
      caller = WearableUpgradeCaller.AUTOMATIC;
      checkUpdate();
    } else {
      Logger.info("Upgrade Manager is not ready or already running");
    }
  }

  /**
   * Beyond answering, this has side effects: on success it fixes the run's wearable snapshot and
   * sets its download-source flag.
   */
  private boolean isUpgradeManagerReady() {
    Logger.check();
    if (currentStatus != NONE) {
      RTUpgradeResponseResource.getInstance().insertUpgradeOngoingResponse();
      return false;
    }
    // Taken once per run; with the dummy setting on, getWearable returns a fresh dummy here.
    wearable = getWearable();
    if (wearable == null) {
      Logger.error("No wearable connected");
      RTUpgradeResponseResource.getInstance().insertNoWearableResponse();
      return false;
    }
    // Must follow the assignment above, because it sets the flag on the snapshot and the null
    // check ensures there is one.
    setWearableUpgradeDownloadSourcePoint();
    Logger.info("Wearable model " + wearable.getModel() + " app version " + wearable.getAppVersion());
    return true;
  }

  /**
   * During download or transfer this only asks the worker to stop; the run ends when the worker
   * reports ABORTED, which onDownloaderFailed or the transfer switch turn into
   * abortWearableUpgrade. In any other state it aborts at once.
   */
  public void forceAbort() {
    Logger.check();
    switch (currentStatus) {
      case DOWNLOADING:
        fileDownloader.stopDownload();
        break;
      case TRANSFERRING:
        fileTransporter.stopTransfer();
        break;
      default:
        abortWearableUpgrade();
    }
  }

  private void checkUpdate() {
    Logger.check();
    // The status is set before subscribing so that even a synchronous response passes the gate
    // below.
    currentStatus = CHECKING_UPDATE;
    Wearable wearable = this.wearable;
    Logger.info("wearable model " + wearable.getModel());
    if (wearable != null) {
      Disposable disposable = wearableUpgradeChecker.checkUpdate(wearable)
          .subscribe(checkUpgradeResponse -> {
            if (currentStatus != CHECKING_UPDATE) {
              Logger.warning("Checking update is not ongoing but response generated " + currentStatus);
              return;
            }
            if (checkUpgradeResponse.isSuccess()) {
              onUpgradeCheckerSuccess(checkUpgradeResponse);
            } else {
              onUpgradeCheckerFailed(checkUpgradeResponse);
            }
          }, error -> {
            Logger.error("checkUpdate", error);
            abortWearableUpgrade();
          });
      subscriptions.add(disposable);
    }
  }

  private void getUpdate() {
    Logger.check();
    // Reached from startManualUpgrade or from an automatic check that found an allowed update.
    currentStatus = GETTING_UPDATE;
    Wearable wearable = this.wearable;
    if (wearable != null) {
      Disposable disposable = wearableUpgradeProvider.requestLatestWearableAppUri(wearable)
          .subscribe(upgradeProviderResponse -> {
            if (currentStatus != GETTING_UPDATE) {
              Logger.warning("Getting update is not ongoing but response generated " + currentStatus);
              return;
            }
            if (upgradeProviderResponse.isSuccess()) {
              onUpgradeProviderSuccess(upgradeProviderResponse);
            } else {
              onUpgradeProviderFailed(upgradeProviderResponse);
            }
          }, error -> {
            Logger.warning("getUpdate", error);
            abortWearableUpgrade();
          });
      subscriptions.add(disposable);
    }
  }

  private void downloadApp(String downloadUrl, String fileName) {
    Logger.check();
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_DOWNLOAD_STARTED);
    currentStatus = DOWNLOADING;
    // The download is started first and its response observable is subscribed afterwards.
    fileDownloader.startDownload(downloadUrl, fileName, existingFileSize);
    Disposable disposable = fileDownloader.getDownloadResponseAsObservable().subscribe(downloadResponse -> {
      if (currentStatus != DOWNLOADING) {
        Logger.warning("download process is not ongoing but download response generated " + currentStatus);
        return;
      }
      // Successful responses carry progress; only the one equal to the hundred-percent constant
      // moves on to completion.
      if (downloadResponse.isSuccess()) {
        onDownloaderProgress(downloadResponse);
      } else {
        onDownloaderFailed(downloadResponse);
      }
    });
    subscriptions.add(disposable);
  }

  private void transferApp(String filePath, String fileName) {
    Logger.check();
    currentStatus = TRANSFERRING;
    RTUpgradeResponseResource.getInstance().insertFileTransferStartingResponse();
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_TRANSFER_STARTED);
    // The long size from FileUtil is narrowed to int, the type WearableUpgradeFile takes.
    int fileSize = (int) FileUtil.getFileSize(filePath);
    WearableUpgradeFile file = new WearableUpgradeFile(fileName, filePath, fileSize);
    Disposable disposable = fileTransporter.transportApp(file).subscribe(transferResponse -> {
      if (currentStatus != TRANSFERRING) {
        Logger.warning("Transfer process is not ongoing but response generated " + currentStatus);
        return;
      }
      // FAILED only reports and leaves the status at TRANSFERRING, so later responses are still
      // handled; ABORTED reports and then ends the run.
      switch (transferResponse.getTaskStatus()) {
        case ONGOING:
          onTransferProgress(transferResponse);
          break;
        case SUCCEEDED:
          onTransferComplete();
          break;
        case FAILED:
          onTransferFailed(transferResponse);
          break;
        case ABORTED:
          onTransferFailed(transferResponse);
          abortWearableUpgrade();
          break;
      }
    });
    subscriptions.add(disposable);
  }

  private void onDownloaderProgress(FileDownloaderResponse fileDownloaderResponse) {
    // Progress is a string and is compared case-insensitively with the constant.
    if (fileDownloaderResponse.getProgressStatus().equalsIgnoreCase(WearableUpgradeConstants.Hundred_PERCENTAGE)) {
      String filePath = fileDownloaderResponse.getFilePath();
      String fileName = fileDownloaderResponse.getFileName();
      // Recorded before moving on so a later abort or successful install deletes this downloaded
      // file.
      upgradeFilePath = filePath;
      onDownloadCompleted(filePath, fileName);
    } else {
      Logger.info("download progress is " + fileDownloaderResponse.getProgressStatus());
      RTUpgradeResponseResource.getInstance().insertDownloadProgressResponse(fileDownloaderResponse);
    }
  }

  /**
   * Shared by a finished download and by the reuse path in onUpgradeProviderSuccess, so both
   * report completion the same way before the transfer.
   */
  private void onDownloadCompleted(String downloadedFilePath, String downloadedFileName) {
    Logger.check();
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_DOWNLOAD_COMPLETED);
    RTUpgradeResponseResource.getInstance().insertDownloadCompleteResponse();
    transferApp(downloadedFilePath, downloadedFileName);
  }

  private void onDownloaderFailed(FileDownloaderResponse fileDownloaderResponse) {
    Logger.info("download failed due to " + fileDownloaderResponse.toString());
    RTUpgradeResponseResource.getInstance().insertDownloadFailResponse(fileDownloaderResponse.getError());
    // Only an ABORTED failure ends the run; other errors leave the status at DOWNLOADING, so later
    // downloader responses are still processed.
    if (fileDownloaderResponse.getTaskStatus() == TaskStatus.ABORTED) {
      abortWearableUpgrade();
    }
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_DOWNLOAD_FAILED, "Error", fileDownloaderResponse.getError().name());
  }

  private void onUpgradeCheckerSuccess(CheckUpgradeResponse checkUpgradeResponse) {
    Logger.info("onUpgradeCheckerSuccess update available: " + checkUpgradeResponse.isUpdateAvailable());
    if (checkUpgradeResponse.isUpdateAvailable()) {
      // The version is the file name with the extension constant removed; for a name "1.4.2" plus
      // that extension, version is "1.4.2". replace removes every occurrence of the extension
      // text.
      String version = checkUpgradeResponse.getUpdatedFileName().replace(WearableUpgradeConstants.FILE_EXTENTION, "");
      // A version the wearable may not take is reported to the UI as up to date, not as an error.
      if (!WearableUpgradeUtil.isWearableVersionAllowedToUpgrade(version, wearable)) {
        Logger.info("This " + version + " is not allowed to update");
        RTUpgradeResponseResource.getInstance().insertWearableUpToDateResponse();
        abortWearableUpgrade();
      } else if (!WearableUpgradeUtil.isCompatibleWithPhoneVersion(version)) {
        Logger.info("Need to update phoneApp first");
        sendAnalyticsPhoneAppNotUpToDate(version);
        RTUpgradeResponseResource.getInstance().insertPhoneAppNotUpToDateResponse();
        abortWearableUpgrade();
      } else {
        RTUpgradeResponseResource.getInstance().insertCheckUpdateSuccessResponse(checkUpgradeResponse);
        onUpdateAvailable(checkUpgradeResponse.getUpdatedFileName());
      }
    } else {
      onUpdateNotAvailable();
    }
  }

  /**
   * The phone version sent is the fixed literal below, not a value read at runtime.
   */
  private void sendAnalyticsPhoneAppNotUpToDate(String watchAppVersion) {
    AnalyticsField phoneVersionField = new AnalyticsField();
    phoneVersionField.setKey("phoneAppVersion");
    phoneVersionField.setValue("2.9.10041");

    AnalyticsField watchVersionField = new AnalyticsField();
    watchVersionField.setKey("watchAppVersion");
    watchVersionField.setValue(watchAppVersion);

    List<AnalyticsField> analyticsFieldList = new ArrayList<>();

    analyticsFieldList.add(phoneVersionField);
    analyticsFieldList.add(watchVersionField);

    MobileAnalyticsUtil.sendEvent(ANALYTICS_PHONE_APP_NOT_UP_TO_DATE, analyticsFieldList);
  }

  private void onUpdateAvailable(String updatedFileName) {
    Logger.check();
    // Reads getWearable() again rather than the run's snapshot; with the dummy setting this is a
    // fresh dummy.
    List<AnalyticsField> analyticsFields = Arrays.asList(
        new AnalyticsField("watchAppVersion", getWearable().getAppVersion()),
        new AnalyticsField("serverVersion", updatedFileName)
    );
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_UPGRADE_AVAILABLE, analyticsFields);
    // Automatic runs move straight from CHECKING_UPDATE to GETTING_UPDATE. Manual runs stop
    // without the abort response or file deletion, leaving the check-success response as the final
    // message so the caller can start startManualUpgrade.
    if (caller == WearableUpgradeCaller.AUTOMATIC) {
      getUpdate();
    } else {
      stopWearableUpgradeProcess();
    }
  }

  private void onUpdateNotAvailable() {
    Logger.check();
    Logger.debug("No update is available in server.");
    // Up to date is reported to the UI and then the run ends through the full abort path.
    RTUpgradeResponseResource.getInstance().insertWearableUpToDateResponse();
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_UP_TO_DATE, "watchAppVersion", getWearable().getAppVersion());
    abortWearableUpgrade();
  }

  private void onUpgradeCheckerFailed(CheckUpgradeResponse checkUpgradeResponse) {
    Logger.check();
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_CHECK_FOR_UPGRADE_FAILED, "error", checkUpgradeResponse.getErrorCode().name());
    RTUpgradeResponseResource.getInstance().insertCheckUpdateFailResponse(checkUpgradeResponse);
    abortWearableUpgrade();
  }

  /**
   * Validation order: a negative size or empty URL is a server error, then free storage is
   * checked, then an exact-size file on disk is reused, and otherwise the file is downloaded.
   */
  private void onUpgradeProviderSuccess(UpgradeProviderResponse upgradeProviderResponse) {
    Logger.check();
    RTUpgradeResponseResource.getInstance().insertUpgradeProviderSuccessResponse();
    String destinationPath = WearableUpgradeUtil.getDownloadDestinationDirectory();
    String wholePath = destinationPath + upgradeProviderResponse.getFileName();
    // Measured before the checks so the value is ready both for the reuse comparison and for
    // startDownload.
    existingFileSize = FileUtil.getFileSize(wholePath);
    boolean fileExist = FileUtil.doesFileExist(wholePath);
    long upgradeProviderResponseFileSize = upgradeProviderResponse.getUpdatedFileSize();

    // A size of zero passes this check; only negative sizes are rejected.
    if (upgradeProviderResponseFileSize < 0 || TextUtils.isEmpty(upgradeProviderResponse.getDownloadUrl())) {
      RTUpgradeResponseResource.getInstance().insertDownloadFailResponse(WearableUpgradeError.SERVER_ERROR);
      abortWearableUpgrade();
      MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_DOWNLOAD_FAILED, "Error", WearableUpgradeError.SERVER_ERROR.name());
      return;
    }

    // Free space is checked against the full advertised size, whatever part of the file is already
    // on disk.
    if (!FileUtil.isStorageAvailable(destinationPath, upgradeProviderResponseFileSize)) {
      RTUpgradeResponseResource.getInstance().insertDownloadFailResponse(WearableUpgradeError.NOT_ENOUGH_STORAGE);
      abortWearableUpgrade();
      MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_DOWNLOAD_FAILED, "Error", WearableUpgradeError.NOT_ENOUGH_STORAGE.name());
      return;
    }

    // For an advertised size of 1,048,576 with 1,048,576 bytes on disk, the download is skipped;
    // with 524,288 on disk, downloadApp runs and startDownload receives 524,288.
    if (fileExist && existingFileSize == upgradeProviderResponseFileSize) {
      upgradeFilePath = wholePath;
      onDownloadCompleted(wholePath, upgradeProviderResponse.getFileName());
    } else {
      String downloadFileName = upgradeProviderResponse.getFileName();
      downloadApp(upgradeProviderResponse.getDownloadUrl(), downloadFileName);
    }
  }

  /**
   * Reports the provider's error to analytics and the UI, then ends the run.
   */
  private void onUpgradeProviderFailed(UpgradeProviderResponse upgradeProviderResponse) {
    Logger.check();
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_UPGRADE_PROVIDER_FAILED, "error", upgradeProviderResponse.getError().name());
    RTUpgradeResponseResource.getInstance().insertUpgradeProviderFailedResponse(upgradeProviderResponse);
    abortWearableUpgrade();
  }

  private void onTransferProgress(UpgradeTransferResponse wearableUpgradeTransferResponse) {
    int transferProgress = wearableUpgradeTransferResponse.getProgress();
    Logger.info("transfer progress is " + transferProgress);
    // The integer progress is passed to the UI unchanged.
    RTUpgradeResponseResource.getInstance().insertFileTransferProgressResponse(transferProgress);
  }

  private void onTransferComplete() {
    Logger.check();
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_TRANSFER_COMPLETED);
    RTUpgradeResponseResource.getInstance().insertFileTransferCompleteResponse();
    // Installation begins only after a SUCCEEDED transfer response.
    installApp();
  }

  private void installApp() {
    Logger.check();
    // Set before subscribing so the first installation message passes the gate in
    // observeWearableResponses.
    currentStatus = INSTALL_STARTING;
    // The receiver re-sends install state to the UI if Bluetooth goes off and on while the watch
    // installs.
    observeBluetoothStatus();
    RTUpgradeResponseResource.getInstance().insertWearableInstallStartingResponse();
    observeWearableResponses();
  }

  /**
   * Reports only; ending the run is left to the caller's switch.
   */
  private void onTransferFailed(UpgradeTransferResponse wearableUpgradeTransferResponse) {
    WearableUpgradeError error = wearableUpgradeTransferResponse.getError();
    Logger.debug("transfer error " + error);
    RTUpgradeResponseResource.getInstance().insertFileTransferFailedResponse(error);
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_TRANSFER_FAILED, "Error", error.name());
  }

  /**
   * Any installation response type other than STARTED is handled as completion.
   */
  private void onInstallationMessageReceived(InstallationBleResponse response) {
    if (response.getInstallationResponseType() == InstallationBleResponse.InstallationResponseType.STARTED) {
      onWearableInstallationStarted(response);
    } else {
      onWearableInstallationCompleted(response);
    }
  }

  private void onWearableInstallationStarted(InstallationBleResponse response) {
    Logger.check();
    // A failed start ends the run; a successful one moves the status to INSTALL_STARTED.
    if (!response.isSucceeded()) {
      Logger.error("Wearable Installation starting failed");
      abortWearableUpgrade();
      return;
    }
    Logger.info("Wearable Installation started");
    MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_INSTALL_STARTED);
    currentStatus = INSTALL_STARTED;
    RTUpgradeResponseResource.getInstance().insertInstallationResponse(response);
  }

  /**
   * The response is sent to the UI first, success or not.
   */
  private void onWearableInstallationCompleted(InstallationBleResponse response) {
    Logger.info("Installation completion status: " + response.isSucceeded());
    RTUpgradeResponseResource.getInstance().insertInstallationResponse(response);
    if (!response.isSucceeded()) {
      MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_INSTALL_FAILED, "error", response.getError().name());
      // abortWearableUpgrade already stops the run; the stopWearableUpgradeProcess call below
      // repeats that with no further effect.
      abortWearableUpgrade();
    } else {
      String version = response.getVersion();
      // The version reported by the wearable is written to the shared wearable resource before the
      // file is deleted.
      updateWearableVersion(version);
      removeUpgradeFile();
      currentStatus = NONE;
      onNewWearableUpdateInstalled();
      MobileAnalyticsUtil.sendEvent(ANALYTICS_WATCH_APP_UPGRADE_COMPLETED, "upgradedWatchAppVersion", version);
    }
    stopWearableUpgradeProcess();
  }

  /**
   * Called after each successful install; it only logs.
   */
  private void onNewWearableUpdateInstalled() {
    Logger.info("onNewWearableUpdateInstalled");
  }

  private void updateWearableVersion(String updatedVersion) {
    Logger.check();
    WearableResource.getInstance().updateVersion(updatedVersion);
  }

  /**
   * removeFile's result is only logged; a file that cannot be deleted does not change the flow.
   */
  private void removeUpgradeFile() {
    boolean fileRemoved = FileUtil.removeFile(upgradeFilePath);
    if (fileRemoved) {
      Logger.debug("File successfully deleted.");
    }
  }

  /**
   * Reports the error but does not abort, so the run stays in its install state waiting for
   * Bluetooth to come back.
   */
  private void onBluetoothTurnedOff() {
    Logger.check();
    if (currentStatus == INSTALL_STARTING || currentStatus == INSTALL_STARTED) {
      Logger.info("Bluetooth turned off during installing");
      RTUpgradeResponseResource.getInstance().insertWearableInstallError(WearableUpgradeError.BLUETOOTH_NOT_ENABLED);
    }
  }

  /**
   * Re-sends the response for the current install state so the UI returns from the Bluetooth error
   * it showed.
   */
  private void onBluetoothTurnedOn() {
    Logger.check();
    if (currentStatus == INSTALL_STARTING || currentStatus == INSTALL_STARTED) {
      if (currentStatus == INSTALL_STARTING)
        RTUpgradeResponseResource.getInstance().insertWearableInstallStartingResponse();
      else
        RTUpgradeResponseResource.getInstance().insertWearableInstallStartedResponse();
    }
  }

  /**
   * Reads the stored source setting and maps it to an enum that selects the pd flag on the run's
   * snapshot.
   */
  private void setWearableUpgradeDownloadSourcePoint() {
    Logger.check();
    setWearablePd(WearableUpgradeDownloadSource.getDownloadSource(SettingsStorage.getString(MainApplication.getAppContext(), SettingsStorage.Keys.WEARABLE_UPGRADE_DOWNLOAD_SOURCE)));
  }

  /**
   * PRODUCTION clears the flag and QA_STORE sets it; any other constant leaves the flag as it is.
   */
  private void setWearablePd(WearableUpgradeDownloadSource wearableUpgradeDownloadSource) {
    Logger.info("setting upgrade download source: " + wearableUpgradeDownloadSource);
    switch (wearableUpgradeDownloadSource) {
      case PRODUCTION:
        wearable.setPd(false);
        break;
      case QA_STORE:
        wearable.setPd(true);
        break;
    }
  }

  @Nullable
  private Wearable getWearable() {
    // With the dummy setting on, a dummy wearable takes the connected device's OS version and
    // model, when one is known, so checks still use the real device identity.
    if (SettingsStorage.getBoolean(MainApplication.getAppContext(), SettingsStorage.Keys.SHOULD_SEND_DUMMY_WEARABLE)) {
      Wearable dummyWearable = WearableUpgradeUtil.getDummyWearable();
      if (actualWearable != null) {
        dummyWearable.setOsVersion(actualWearable.getOsVersion());
        dummyWearable.setModel(actualWearable.getModel());
      }
      return dummyWearable;
    }
    if (actualWearable != null)
      Logger.info("actual Wearable model " + actualWearable.getModel());
    return actualWearable;
  }

  /**
   * Clones the stream's object so setPd and the fixed MCC and MNC values below never alter the
   * shared instance. If cloning fails, actualWearable keeps its previous value.
   */
  private void setActualWearable(Wearable wearable) {
    Logger.check();
    try {
      actualWearable = (Wearable) wearable.clone();
      actualWearable.setDeviceMcc("310");
      actualWearable.setDeviceMnc("260");
    } catch (CloneNotSupportedException e) {
      Logger.error("CloneNotSupportedException occurred", e);
    }
  }

  /**
   * The file is deleted first, then the status and subscriptions are reset, and only then is the
   * abort reported to the UI.
   */
  private void abortWearableUpgrade() {
    Logger.check();
    removeUpgradeFile();
    stopWearableUpgradeProcess();
    RTUpgradeResponseResource.getInstance().insertUpgradeAbortResponse();
  }

  /**
   * Often called from inside a subscription callback; clear() also disposes that calling
   * subscription, and the composite stays reusable for the next run.
   */
  private void stopWearableUpgradeProcess() {
    currentStatus = NONE;
    subscriptions.clear();
    unsubscribeBluetoothObservation();
  }

  /**
   * The flag makes this a no-op when install never began, so every stop path can call it.
   */
  private void unsubscribeBluetoothObservation() {
    if (isBluetoothObserverRegistered) {
      MainApplication.getAppContext().unregisterReceiver(onBluetoothStatusChanged);
      isBluetoothObserverRegistered = false;
    }
  }
}
