/*
 * Holds one report from a file download: the file name and path, a progress string, a success
 * flag, an error and a task status. RTUpgradeResponseResource forwards its progress string as the
 * value of a download progress response.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.responses;

import com.samsung.heartwiseVcr.services.wearableupgrade.data.TaskStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;

public class FileDownloaderResponse {

    private String fileName;
    private Boolean success;
    private String filePath;
    private String progressStatus;
    private WearableUpgradeError errorCode;
    private TaskStatus taskStatus;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(String progressStatus) {
        this.progressStatus = progressStatus;
    }

    /**
     * Unboxes the Boolean field to a primitive, so setSuccess must first be called with a non-null
     * value; otherwise this throws NullPointerException.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public WearableUpgradeError getError() {
        return errorCode;
    }

    public void setError(WearableUpgradeError errorCode) {
        this.errorCode = errorCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }
}
