/*
 * Wraps a store operation's outcome as data, a Result tag and an optional error; instances are
 * made only through the static factories, since both constructors are private.
 */
package com.samsung.heartwiseVcr.data.store;

public class StoreResponse<T> {

    /**
     * Only responses built by the error factories carry a non-null error; every other factory sets
     * it to null.
     */
    public enum Result {
        CREATE,
        DELETE,
        UPDATE,
        ERROR,
        SUCCESS,
    }

    private T mData;
    private Result mResult;
    private Throwable mError;

    private StoreResponse(T data, Result result) {
        mData = data;
        mResult = result;
        mError = null;
    }

    private StoreResponse(T data, Result result, Throwable error) {
        mData = data;
        mResult = result;
        mError = error;
    }

    public T getData() {
        return mData;
    }

    public Throwable getError() {
        return mError;
    }

    public Result getResult() {
        return mResult;
    }

    public static <T> StoreResponse<T> create(T data) {
        return new StoreResponse<>(data, Result.CREATE);
    }

    public static <T> StoreResponse<T> delete(T data) {
        return new StoreResponse<>(data, Result.DELETE);
    }

    public static <T> StoreResponse<T> update(T data) {
        return new StoreResponse<>(data, Result.UPDATE);
    }

    public static <T> StoreResponse<T> error(T data, Throwable error) {
        return new StoreResponse<>(data, Result.ERROR, error);
    }

    public static <T> StoreResponse<T> error(Throwable error) {
        // Leaves data null, so ERROR responses built this way offer no payload through getData.
        return new StoreResponse<>(null, Result.ERROR, error);
    }

    public static <T> StoreResponse<T> success(T data) {
        return new StoreResponse<>(data, Result.SUCCESS);
    }
}
