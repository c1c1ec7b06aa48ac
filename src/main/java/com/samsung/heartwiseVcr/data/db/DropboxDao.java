/*
 * Declares the storage operations for DropboxElement records: listing all of them, inserting one,
 * deleting one, and deleting all.
 */
package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.dropbox.DropboxElement;

import java.util.List;

public abstract class DropboxDao extends HWDao {
    public abstract List<DropboxElement> getDropboxElements();

    public abstract long insert(DropboxElement dropboxElement);

    public abstract int deleteAllDropboxElements();

    public abstract int deleteDropboxElement(DropboxElement dropboxElement);
}
