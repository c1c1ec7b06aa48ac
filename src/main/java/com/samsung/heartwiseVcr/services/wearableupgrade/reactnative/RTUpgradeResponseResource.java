/*
 * Builds RTUpgradeResponse objects for each stage of a wearable upgrade (check, get, download,
 * transfer, install, abort) and broadcasts them. Each insert method fills a fresh response with a
 * response code, a task status and either an error or a string value. It then passes the response
 * to insert, which pushes it onto an in-process Rx stream and also sends it as an event through
 * RTEventProxy. One shared instance owns the stream, so every producer and subscriber in the
 * process sees the same sequence.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.reactnative;

import com.samsung.heartwiseVcr.data.model.dropbox.DropboxConstants;
import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.InstallationBleResponse;
import com.samsung.heartwiseVcr.data.resource.DropboxResource;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTEventProxy;
import com.samsung.heartwiseVcr.modules.rtproxy.events.wearableupgrade.WearableUpgradeResponseEvent;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.TaskStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeConstants;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeResponseCode;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.CheckUpgradeResponse;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.FileDownloaderResponse;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.UpgradeProviderResponse;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class RTUpgradeResponseResource {

	/**
	 * Created on the first call to getInstance and returned on every later call; the private
	 * constructor leaves that method as the only way to obtain an instance.
	 */
	private static RTUpgradeResponseResource sInstance = null;

	/**
	 * A BehaviorSubject keeps the most recent response, so a subscriber that joins mid-upgrade
	 * first receives the last status and then any new ones.
	 */
	private BehaviorSubject<RTUpgradeResponse> mUpgradeResponsePublisher;

	public static RTUpgradeResponseResource getInstance() {

		if ( sInstance == null ) {
			sInstance = new RTUpgradeResponseResource();
		}

		return sInstance;
	}


	private RTUpgradeResponseResource() {
		this.mUpgradeResponsePublisher = BehaviorSubject.create();
	}

	public Observable<RTUpgradeResponse> getUpgradeResponseStream() {
		// hide() returns a plain Observable view, so callers can subscribe but cannot cast it back
		// to the subject and emit their own responses.
		return this.mUpgradeResponsePublisher.hide();
	}


	public void insertUpgradeOngoingResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.WEARABLE_UPGRADE_RESPONSE );
		// A request made while an upgrade is already running is reported as a failed overall
		// upgrade response, with the reason carried in the error field rather than in the string
		// value.
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		rtUpgradeResponse.setError( WearableUpgradeError.UPGRADE_ONGOING );

		this.insert( rtUpgradeResponse );
	}

	public void insertNoWearableResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.WEARABLE_UPGRADE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		rtUpgradeResponse.setError( WearableUpgradeError.NO_WEARABLE_ATTACHED );

		this.insert( rtUpgradeResponse );
	}

	public void insertCheckUpdateSuccessResponse(CheckUpgradeResponse checkUpgradeResponse) {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();

		// If an update exists, the string carries its file name; otherwise it carries the
		// UPDATE_MESSAGE constant. For example, an available update named fw.bin sends fw.bin.
		// Both outcomes are SUCCEEDED because the check itself worked. isUpdateAvailable returns a
		// Boolean, so a null stored there would throw when it is unboxed here.
		String stringValue = checkUpgradeResponse.isUpdateAvailable() ? checkUpgradeResponse.getUpdatedFileName() : WearableUpgradeConstants.UPDATE_MESSAGE;
		rtUpgradeResponse.setStringValue( stringValue );
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.CHECK_UPDATE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.SUCCEEDED );

		this.insert( rtUpgradeResponse );
	}

	public void insertWearableUpToDateResponse() {
		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();


		// Sends the same payload as the no-update branch of insertCheckUpdateSuccessResponse, for
		// callers that already know no update exists.
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.CHECK_UPDATE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.SUCCEEDED );
		rtUpgradeResponse.setStringValue( WearableUpgradeConstants.UPDATE_MESSAGE );

		this.insert( rtUpgradeResponse );

	}

	public void insertPhoneAppNotUpToDateResponse() {
		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.CHECK_UPDATE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		rtUpgradeResponse.setError( WearableUpgradeError.PHONE_APP_NOT_UP_TO_DATE );
		this.insert( rtUpgradeResponse );
	}

	public void insertCheckUpdateFailResponse(CheckUpgradeResponse checkUpgradeResponse) {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();

		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.CHECK_UPDATE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		// The error is copied from the check result as it is; if that result never had an error
		// set, the response carries a null error.
		rtUpgradeResponse.setError( checkUpgradeResponse.getErrorCode() );

		this.insert( rtUpgradeResponse );
	}

	public void insertUpgradeProviderSuccessResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();

		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.GET_UPDATE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.SUCCEEDED );

		this.insert( rtUpgradeResponse );

	}

	public void insertUpgradeProviderFailedResponse(UpgradeProviderResponse upgradeProviderResponse) {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.GET_UPDATE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		rtUpgradeResponse.setError( upgradeProviderResponse.getError() );

		this.insert( rtUpgradeResponse );

	}

	public void insertDownloadProgressResponse(FileDownloaderResponse fileDownloaderResponse) {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.DOWNLOAD_RESPONSE );
		// The progress text is forwarded unchanged from the downloader, so subscribers receive
		// whatever format FileDownloaderResponse holds.
		rtUpgradeResponse.setStringValue( fileDownloaderResponse.getProgressStatus() );
		rtUpgradeResponse.setTaskStatus( TaskStatus.ONGOING );

		this.insert( rtUpgradeResponse );

	}

	public void insertDownloadCompleteResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.DOWNLOAD_RESPONSE );
		// Completion reports the Hundred_PERCENTAGE constant in the same string field that the
		// ONGOING updates use for progress.
		rtUpgradeResponse.setStringValue( WearableUpgradeConstants.Hundred_PERCENTAGE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.SUCCEEDED );

		this.insert( rtUpgradeResponse );

	}

	public void insertDownloadFailResponse(WearableUpgradeError localError ) {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.DOWNLOAD_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		rtUpgradeResponse.setError( localError );

		this.insert( rtUpgradeResponse );
	}


	/**
	 * This class keeps no state between calls, so the STARTING, ONGOING and SUCCEEDED or FAILED
	 * transfer updates reach subscribers exactly in the order callers invoke these methods.
	 */
	public void insertFileTransferStartingResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.TRANSFER_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.STARTING );

		this.insert( rtUpgradeResponse );
	}

	public void insertFileTransferProgressResponse(int progress) {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.TRANSFER_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.ONGOING );
		// The numeric progress is sent as text, so 42 becomes "42"; no range check is made.
		rtUpgradeResponse.setStringValue( String.valueOf( progress ) );

		this.insert( rtUpgradeResponse );
	}

	public void insertFileTransferCompleteResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.TRANSFER_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.SUCCEEDED );
		rtUpgradeResponse.setStringValue( WearableUpgradeConstants.Hundred_PERCENTAGE );

		this.insert( rtUpgradeResponse );
	}

	public void insertFileTransferFailedResponse(WearableUpgradeError error) {
		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.TRANSFER_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		rtUpgradeResponse.setError( error );

		this.insert( rtUpgradeResponse );
	}

	public void insertWearableInstallStartingResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.INSTALL_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.STARTING );

		this.insert( rtUpgradeResponse );

	}

	public void insertWearableInstallStartedResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.INSTALL_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.ONGOING );

		this.insert( rtUpgradeResponse );

	}

	public void insertWearableInstallError(WearableUpgradeError error) {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.INSTALL_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.FAILED );
		rtUpgradeResponse.setError( error );

		this.insert( rtUpgradeResponse );

	}

	public void insertInstallationResponse(InstallationBleResponse installationBleResponse) {
		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.INSTALL_RESPONSE );

		// A STARTED message from the wearable maps to ONGOING and writes no dropbox entry; every
		// other type is treated as the final result and decided by isSucceeded.
		if (installationBleResponse.getInstallationResponseType() == InstallationBleResponse.InstallationResponseType.STARTED) {
			rtUpgradeResponse.setTaskStatus(TaskStatus.ONGOING);
		} else {
			rtUpgradeResponse.setTaskStatus(installationBleResponse.isSucceeded() ? TaskStatus.SUCCEEDED : TaskStatus.FAILED);

			if (installationBleResponse.isSucceeded()) {
				// A final result is also recorded through DropboxResource, with RUNNING as both
				// device statuses: INSTALLATION_COMPLETED on success, or the error's enum name on
				// failure.
				DropboxResource.insertDropboxElement(DropboxConstants.DeviceStatus.RUNNING, DropboxConstants.DeviceStatus.RUNNING, DropboxConstants.INSTALLATION_COMPLETED);
			} else {
				rtUpgradeResponse.setError(installationBleResponse.getError());
				// The error name is read back from the response set just above; a null error from
				// the wearable would make name() throw here before anything is published.
				DropboxResource.insertDropboxElement( DropboxConstants.DeviceStatus.RUNNING, DropboxConstants.DeviceStatus.RUNNING, rtUpgradeResponse.getWearableUpgradeError().name() );
			}
		}

		this.insert(rtUpgradeResponse);

	}


	/**
	 * Abort carries no error and no string value; only the ABORTED status under the overall
	 * upgrade code tells subscribers that the run stopped.
	 */
	public void insertUpgradeAbortResponse() {

		RTUpgradeResponse rtUpgradeResponse = new RTUpgradeResponse();
		rtUpgradeResponse.setResponseCode( WearableUpgradeResponseCode.WEARABLE_UPGRADE_RESPONSE );
		rtUpgradeResponse.setTaskStatus( TaskStatus.ABORTED );
		this.insert( rtUpgradeResponse );

	}


	/**
	 * Every builder ends here. The response is published on the upgrade response stream, wrapped in
	 * WearableUpgradeResponseEvent and sent through RTEventProxy, and it is public so a hand-built
	 * response can be sent too.
	 */
	public void insert(RTUpgradeResponse rtUpgradeResponse) {
		Logger.check();

		// onNext runs Rx subscribers on this calling thread unless they chose a scheduler, so
		// local listeners are notified before the event is sent through RTEventProxy.
		this.mUpgradeResponsePublisher.onNext( rtUpgradeResponse );
		WearableUpgradeResponseEvent wearableBoltResponseEvent = new WearableUpgradeResponseEvent(rtUpgradeResponse);
		RTEventProxy.getInstance().send( wearableBoltResponseEvent );
	}
}
