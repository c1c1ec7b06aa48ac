package com.samsung.heartwiseVcr.data.network.response;

/**
 * Answer to a dropbox upload. Only its arrival counts, so no field of the JSON object is read.
 */
public class DropboxResponse {
}
