/*
 * Base class holding the DAO each store subclass receives in its constructor and reads through
 * getDao.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.HWDao;

public abstract class ResourceStore<T extends HWDao> {

    private T mDao;

    public T getDao() {
        return mDao;
    }

    public ResourceStore(T dao) {
        mDao = dao;
    }
}
