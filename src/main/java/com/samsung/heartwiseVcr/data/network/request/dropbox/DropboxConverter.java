/*
 * Copies the trial id, device details and content map from a model dropbox element into a request
 * object, one field each and with no checks; a null element would throw.
 */
package com.samsung.heartwiseVcr.data.network.request.dropbox;

import com.samsung.heartwiseVcr.data.model.dropbox.DropboxElement;

public class DropboxConverter {


    public static DropboxElementRequest convertToDropboxElementRequest(DropboxElement element) {
        DropboxElementRequest dropboxElementRequest = new DropboxElementRequest();
        dropboxElementRequest.setTrialId(element.getTrialId());
        dropboxElementRequest.setDeviceDetails(element.getDeviceDetails());
        dropboxElementRequest.setContent(element.getContent());
        return dropboxElementRequest;
    }
}
