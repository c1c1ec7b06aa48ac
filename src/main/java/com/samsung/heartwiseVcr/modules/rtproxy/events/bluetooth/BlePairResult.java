/*
 * Tracks one pairing or connection-recovery flow in static state and reports its outcome to
 * JavaScript as a BlePairResultEvent. pairingStarted must come first: it records the pair type and
 * starts a timeout timer. The success, error and cancel senders return early when no type is
 * recorded. Otherwise they build the event, emit it and call pairingFinished, which cancels the
 * timer and clears the type. If the timer fires first, the device is unpaired and a timeout error
 * is sent.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.bluetooth;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.bluetooth.errors.HWBleError;
import com.samsung.heartwiseVcr.data.bluetooth.errors.HWBleErrorCause;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.utils.ErrorCodeUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.SHealthKit;
import com.samsung.shealthkit.exceptions.BleErrorCause;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class BlePairResult {

  /**
   * Public and non-final, so it can be changed at run time; it is read only when pairingStarted
   * creates a timer.
   */
  public static long PAIRING_FLOW_TIMEOUT_SECONDS = 150;

  private static Disposable sPairingTimeout;

  /**
   * The empty string means no flow is active, and the success, error and cancel senders return
   * early in that case.
   */
  private static String sPairType = "";

  public static void sendPairingSuccess() {
    if (sPairType.isEmpty()) {
      Logger.error("sendPairingSuccess called outside of pairing flow");
      return;
    }
    // The event is always named for onboarding here, whatever type pairingStarted recorded.
    BlePairResultEvent result = BlePairResultEvent.Builder.builder(BlePairResultEvent.BLE_ONBOARDING).success().build();
    RTEventProxy.getInstance().send(result);
    pairingFinished();
  }

  public static void sendConnectionRecoverySuccess() {
    if (sPairType.isEmpty()) {
      Logger.error("sendConnectionRecoverySuccess called outside of pairing flow");
      return;
    }
    BlePairResultEvent result = BlePairResultEvent.Builder.builder(BlePairResultEvent.BLE_RECOVERY).success().build();
    RTEventProxy.getInstance().send(result);
    pairingFinished();
  }

  public static void sendPairingError(int errorCode, int cause) {
    sendPairingError(errorCode, cause, BlePairResultEvent.BLE_ONBOARDING);
  }

  public static void sendConnectionRecoveryError(int errorCode, int cause) {
    sendPairingError(errorCode, cause, BlePairResultEvent.BLE_RECOVERY);
  }

  private static void sendPairingError(int errorCode, int cause, String pairType) {
    if (sPairType.isEmpty()) {
      Logger.error("sendPairingError called outside of pairing flow" + " bleErrorCode " + errorCode + " bleErrorCauseCode " + cause + " pairType " + pairType);
      return;
    }
    String errorString = ErrorCodeUtil.getErrorString(errorCode, cause);
    BlePairResultEvent.Builder builder = BlePairResultEvent.Builder.builder(pairType)
          .error(errorString).tryAgain();
    // Two causes add a hint for the UI: a disabled adapter sets isAdapterOff and a disconnect sets
    // isOutOfRange, while any other cause leaves both false. shouldTryAgain is set in every case.
    if (cause == BleErrorCause.ADAPTER_DISABLED.rawValue()) {
      builder = builder.adapterOff();
    } else if (cause == BleErrorCause.DISCONNECTED.rawValue()) {
      builder = builder.outOfRange();
    }
    BlePairResultEvent result = builder.build();
    RTEventProxy.getInstance().send(result);
    pairingFinished();
  }

  /**
   * Unlike the other senders, the caller picks the event name, and the result asks the UI to
   * cancel rather than retry.
   */
  public static void sendCancelPairingError(int errorCode, int cause, String pairType) {
    if (sPairType.isEmpty()) {
      Logger.error("sendCancelPairingError called outside of pairing flow" + " bleErrorCode " + errorCode + " bleErrorCauseCode " + cause + " pairType " + pairType);
      return;
    }
    String errorString = ErrorCodeUtil.getErrorString(errorCode, cause);
    BlePairResultEvent result = BlePairResultEvent.Builder.builder(pairType)
        .error(errorString)
        .cancel()
        .build();
    RTEventProxy.getInstance().send(result);
    pairingFinished();
  }

  public static void pairingStarted(String pairType) {
    // A second start is logged and cancels the earlier flow's timer; it replaces the pair type
    // and the timer reference.
    if (!sPairType.isEmpty()) {
      Logger.error("pairingStarted (" + pairType + ") called inside of previous pairType " + sPairType);
      sPairingTimeout.dispose();
    }
    sPairType = pairType;
    // Completable.timer runs on RxJava's computation scheduler by default, so the timeout handler
    // fires off the main thread.
    sPairingTimeout = Completable.timer(PAIRING_FLOW_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .subscribe(BlePairResult::pairingFlowTimedOut);
  }

  private static void pairingFlowTimedOut() {
    // This case is only logged; the unpair and the error event below still run.
    if (sPairType.isEmpty()) {
      Logger.error("timeout called outside of pairing flow");
    }

    // The pairing is undone before the error is reported: the stored paired flag is removed and
    // the device is unpaired.
    unpairFromDevice();

    String errorString = ErrorCodeUtil.getErrorString(HWBleError.PAIRING_FAILED.rawValue(),
            HWBleErrorCause.PAIRING_FLOW_TIMEOUT.rawValue());

    // The recorded type is the event name here, so a timed-out recovery is reported as a recovery
    // result.
    BlePairResultEvent result = BlePairResultEvent.Builder.builder(sPairType)
            .error(errorString).tryAgain().build();
    RTEventProxy.getInstance().send(result);
    pairingFinished();
  }

  /**
   * Disposing an already-disposed RxJava timer has no effect, so repeat calls do nothing more; the
   * type is cleared only once some timer has been created.
   */
  public static void pairingFinished() {
    if (sPairingTimeout != null) {
      sPairingTimeout.dispose();
      sPairType = "";
    }
  }

  public static void unpairFromDevice() {
    // Clears the persisted IS_PAIRED setting before asking the library's Bluetooth actions to
    // unpair.
    SettingsStorage.delete(MainApplication.getAppContext(), SettingsStorage.Keys.IS_PAIRED);

    SHealthKit.getInstance().getBluetoothActions().unpairFromDevice();
  }
}
