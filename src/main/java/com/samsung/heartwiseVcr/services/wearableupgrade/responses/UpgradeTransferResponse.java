/*
 * Holds the state of a file transfer to the wearable: a success flag, an error, an integer
 * progress and a task status, all set through plain setters.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade.responses;

import com.samsung.heartwiseVcr.services.wearableupgrade.data.TaskStatus;
import com.samsung.heartwiseVcr.services.wearableupgrade.data.WearableUpgradeError;

public class UpgradeTransferResponse {

	private Boolean success;
	private WearableUpgradeError error;
	private int progress;
	private TaskStatus taskStatus;

	public UpgradeTransferResponse() {

	}


	public Boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}


	public WearableUpgradeError getError() {
		return error;
	}

	public void setError(WearableUpgradeError error) {
		this.error = error;
	}

	/**
	 * Returns the same field as isSuccess; both return null until setSuccess is called, and
	 * progress reads 0 until it is set.
	 */
	public Boolean getSuccess() {
		return success;
	}

	public int getProgress() {
		return progress;
	}


	public void setProgress(int progress) {
		this.progress = progress;
	}

	public TaskStatus getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(TaskStatus taskStatus) {
		this.taskStatus = taskStatus;
	}


}
