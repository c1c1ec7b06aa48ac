/*
 * Downloads a file over HTTP with Retrofit, writes it to the upgrade download directory on a
 * background AsyncTask, and reports status through a PublishSubject. startDownload enqueues the
 * call, and the response body is streamed to disk. Each chunk is posted as progress to the main
 * thread, where onProgressUpdate turns marker pairs into success, pause or abort. A connectivity
 * receiver, registered while a download runs, resumes a paused download from the partial file's
 * size. After success or abort the subject is dropped, so callers must fetch a new observable for
 * the next download.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Pair;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.TaskStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeConstants;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;
import com.samsung.heartwiseVcr.services.wearableupgrade.responses.FileDownloaderResponse;
import com.samsung.heartwiseVcr.utils.FileUtil;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.NetworkUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.wearableupgrade.WearableUpgradeUtil;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitFileDownloader implements FileDownloader {

	/**
	 * Current Retrofit call, which stopDownload cancels; it is only set once startDownload has
	 * run.
	 */
	private Call<ResponseBody> call;
	/**
	 * Bytes already on disk; above zero the file is opened for appending and the count is added to
	 * both sides of the progress ratio.
	 */
	private long existingFileSize;
	private String downloadingFilePath;
	private String downloadingFileName;
	private String downloadingUrl;
	/**
	 * Shared response object, created for each server response and then mutated and re-emitted for
	 * every progress, pause, success or abort event.
	 */
	private FileDownloaderResponse fileDownloaderResponse;
	/**
	 * Last percentage emitted, starting at -1 so the first multiple of five reached is sent.
	 */
	private int previousProgress = -1;
	private DownloadFileTask downloadFileTask;
	private PublishSubject<FileDownloaderResponse> downloaderSubject = null;
	private boolean isNetworkStatusObserverRegistered = false;
	/**
	 * Set by stopDownload so that a failed write is treated as an abort rather than a pause.
	 */
	private boolean isStopDownloadCalled = false;
	/**
	 * True only between a network-loss pause and the next start, success or abort; the receiver
	 * resumes only while it is set.
	 */
	private boolean downloadPaused = false;

	public RetrofitFileDownloader() {
		downloaderSubject = PublishSubject.create();
	}

	@Override
	public Observable<FileDownloaderResponse> getDownloadResponseAsObservable() {

		// Success and abort null the subject, so a fresh one is made here for the next download;
		// subscribers of the old one receive nothing more.
		if (null == downloaderSubject) {
			downloaderSubject = PublishSubject.create();
		}

		return downloaderSubject;
	}

	@Override
	public void resumeDownload() {
		Logger.check();
		MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_WATCH_APP_DOWNLOAD_RESUMED);
		// Restarts from the partial file's current length, so saveToStorage appends when that
		// length is above zero instead of overwriting.
		startDownload(downloadingUrl, downloadingFileName, FileUtil.getFileSize(downloadingFilePath));
	}

	@Override
	public void startDownload(String downloadUrl, String fileName, long fileSize) {
		Logger.check();
		// Clear flags left by an earlier stop or pause before a new attempt.
		isStopDownloadCalled = false;
		downloadPaused = false;

		// The flag keeps the receiver from being registered twice when a paused download is
		// resumed.
		if(!isNetworkStatusObserverRegistered) {
			MainApplication.getAppContext().registerReceiver(
				onNetworkStatusChange,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
			);
			isNetworkStatusObserverRegistered = true;
		}

		downloadingFileName = fileName;
		downloadingFilePath = WearableUpgradeUtil.getDownloadDestinationDirectory() + downloadingFileName;
		existingFileSize = fileSize;
		downloadingUrl = downloadUrl;

		String baseUrl = null;
		String fileUrl = null;
		try {
			URL url = new URL(downloadUrl);
			baseUrl = url.getProtocol() + "://" + url.getAuthority() + "/";
			fileUrl = url.getFile();
		}catch (Exception e) {
			Logger.error("startDownload", e);
		}

		Logger.debug("downloading service");
		RetrofitInterface downloadService = RetrofitService.createService(RetrofitInterface.class, baseUrl, existingFileSize);
		call = downloadService.downloadFileByUrl(fileUrl);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// A new response object and task are made for each response; a null body, as
				// Retrofit gives for an unsuccessful HTTP status, is reported by saveToStorage as
				// an abort.
				fileDownloaderResponse = new FileDownloaderResponse();
				downloadFileTask = new DownloadFileTask();
				downloadFileTask.execute(response.body());
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				onDownloadAborted();
			}
		});
	}

	@Override
	public void stopDownload() {
		Logger.check();
		// Marks the stop so that a later failed read or write leads to abort, not pause; with no
		// internet the abort is emitted here directly.
		isStopDownloadCalled = true;
		call.cancel();
		if(!NetworkUtil.isInternetOn()) {
			onDownloadAborted();
		}
	}

	/**
	 * Runs on the AsyncTask worker thread; every chunk written posts a (bytes so far, body length)
	 * pair, then (100, 100) after the final flush or (-1, -1) on an IOException, all interpreted
	 * by onProgressUpdate on the main thread.
	 */
	private void saveToStorage(ResponseBody responseBody, String destinationFilePath) {

		Logger.check();
		if (responseBody == null) {
			Logger.error("Received null response from server.");
			onDownloadAborted();
			return;
		}

		try {

			File destinationFile = new File(destinationFilePath);

			InputStream inputStream = null;
			OutputStream outputStream = null;

			try {
				byte[] buffer = new byte[WearableUpgradeConstants.MAX_BYTE];
				// Length of this response body only, not the whole file; OkHttp gives -1 when it
				// is unknown, and then no percentage is reported.
				long fileSize = responseBody.contentLength();
				long fileSizeDownloaded = 0;
				inputStream = responseBody.byteStream();

				// Append when resuming with bytes already on disk, otherwise truncate and start
				// fresh.
				if(existingFileSize > 0){
					outputStream = new FileOutputStream(destinationFile,true);
				}else{
					outputStream = new FileOutputStream(destinationFile);
				}

				while (true) {
					int read = inputStream.read(buffer);
					if (read == -1) {
						break;
					}

					outputStream.write(buffer, 0, read);
					fileSizeDownloaded += read;
					Pair<Integer, Long> progressDetails = new Pair<>((int) fileSizeDownloaded, fileSize);
					downloadFileTask.doProgress(progressDetails);
				}

				outputStream.flush();
				Pair<Integer, Long> progressDetails = new Pair<>(100, 100L);
				downloadFileTask.doProgress(progressDetails);

			} catch (IOException exception) {
				Logger.error("saveToStorage", exception);
				Pair<Integer, Long> progressDetails = new Pair<>(-1, -1L);
				downloadFileTask.doProgress(progressDetails);

			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}

		} catch (IOException ioe) {
			// Catches IOExceptions thrown while closing the streams in the finally block.
			Logger.error("saveToStorage new File", ioe);
		}
	}

	private void onDownloadAborted() {
		Logger.check();
		// Failure can arrive before any response was received
		if (fileDownloaderResponse == null) {
			fileDownloaderResponse = new FileDownloaderResponse();
		}
		fileDownloaderResponse.setSuccess(false);
		fileDownloaderResponse.setTaskStatus(TaskStatus.ABORTED);
		fileDownloaderResponse.setError(WearableUpgradeError.UNKNOWN_ERROR);
		// The subject is null after a success or an earlier abort, in which case nothing is
		// emitted.
		if (downloaderSubject != null) {
			downloaderSubject.onNext(fileDownloaderResponse);
		}
		// Dropping the subject ends reporting for this download, so no further events reach its
		// subscribers.
		downloaderSubject = null;
		downloadPaused = false;
		unsubscribeNetworkObservation();
	}

	private void onDownloadPaused() {
		Logger.check();
		downloadPaused = true;
		// A pause is reported as FAILED with NO_INTERNET, and the receiver stays registered so the
		// download resumes when connectivity returns.
		fileDownloaderResponse.setSuccess(false);
		fileDownloaderResponse.setTaskStatus(TaskStatus.FAILED);
		fileDownloaderResponse.setError(WearableUpgradeError.NO_INTERNET);
		downloaderSubject.onNext(fileDownloaderResponse);

		// If the internet is reported up, the failure was not a connectivity loss, so the pause
		// becomes an abort at once; subscribers then see the FAILED event followed by ABORTED.
		if (NetworkUtil.isInternetOn()) {
			Logger.info("Network connected, however internet unavailable.");
			onDownloadAborted();
		}
	}

	/**
	 * Called on the main thread after the (100, 100) marker; clears the subject and the receiver
	 * so no further events follow.
	 */
	private void onDownloadSuccess() {
		Logger.check();
		fileDownloaderResponse.setSuccess(true);
		fileDownloaderResponse.setFileName(downloadingFileName);
		fileDownloaderResponse.setFilePath(downloadingFilePath);
		fileDownloaderResponse.setProgressStatus(WearableUpgradeConstants.Hundred_PERCENTAGE);
		fileDownloaderResponse.setTaskStatus(TaskStatus.SUCCEEDED);
		downloaderSubject.onNext(fileDownloaderResponse);
		downloaderSubject = null;
		downloadPaused = false;
		unsubscribeNetworkObservation();
	}

	private void unsubscribeNetworkObservation() {
		if(isNetworkStatusObserverRegistered) {
			MainApplication.getAppContext().unregisterReceiver(onNetworkStatusChange);
			isNetworkStatusObserverRegistered = false;
		}
	}

	/**
	 * Writes the body in doInBackground and funnels progress and outcome through publishProgress
	 * to onProgressUpdate on the main thread.
	 */
	private class DownloadFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(ResponseBody... responseBodies) {
			saveToStorage(responseBodies[0], downloadingFilePath);
			return null;
		}

		@Override
		protected void onProgressUpdate(Pair<Integer, Long>... progress) {

			// (100, 100) marks a finished download, (-1, -1) a failed one
			if (progress[0].first == 100) {
				onDownloadSuccess();
			} else if (progress[0].first == -1) {
				if(isStopDownloadCalled) {
					onDownloadAborted();
				} else {
					onDownloadPaused();
				}
			}

			// Example: with 400 bytes already saved, a 600-byte body and 100 bytes read, (100 +
			// 400) / (600 + 400) * 100 = 50. The (100, 100) marker gives exactly 100 and the (-1,
			// -1) marker fails this check, so neither emits progress here.
			if (progress[0].second > 0) {
				int currentProgress = (int) ((double) (progress[0].first + existingFileSize) / (double) (progress[0].second + existingFileSize) * 100);
				// Only multiples of five below 100 are sent, and previousProgress stops repeats
				// when consecutive chunks round to the same value.
				if (currentProgress % 5 == 0 && currentProgress < 100) {
					fileDownloaderResponse.setSuccess(true);
					fileDownloaderResponse.setProgressStatus(String.valueOf(currentProgress));
					if (currentProgress != previousProgress) {
						if (downloaderSubject == null) {
							Logger.error("downloaderSubject is null unexpectedly");
						} else {
							downloaderSubject.onNext(fileDownloaderResponse);
						}
						previousProgress = currentProgress;
					}
				}
			}
		}

		@Override
		protected void onPostExecute(String destinationFile) {
		}

		/**
		 * Exposes the protected publishProgress so saveToStorage can post from the worker thread.
		 */
		public void doProgress(Pair<Integer, Long> progressDetails) {
			publishProgress(progressDetails);
		}
	}

	/**
	 * Receives connectivity broadcasts while a download is active; a paused download restarts only
	 * once the internet is back.
	 */
	private BroadcastReceiver onNetworkStatusChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.check();
			if (NetworkUtil.isInternetOn() && downloadPaused) {
				resumeDownload();
			}
		}
	};
}
