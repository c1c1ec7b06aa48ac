/*
 * Contract for a resumable file download whose progress and outcome are delivered as
 * FileDownloaderResponse events on an observable.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.downloader;

import com.samsung.heartwiseVcr.services.wearableupgrade.responses.FileDownloaderResponse;

import io.reactivex.Observable;

public interface FileDownloader {
	void startDownload(String downloadUrl, String fileName, long existingFileSize);
	void stopDownload();
	void resumeDownload();
	Observable<FileDownloaderResponse> getDownloadResponseAsObservable();
}
