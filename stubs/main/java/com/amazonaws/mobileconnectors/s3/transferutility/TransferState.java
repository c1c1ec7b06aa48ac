// Stand-in for the AWS Mobile SDK's TransferState: the end states of a transfer.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    COMPLETED,
    FAILED
}
