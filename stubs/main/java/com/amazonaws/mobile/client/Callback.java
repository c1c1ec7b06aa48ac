// Stand-in for the AWS Mobile SDK's Callback: the answer of an asynchronous call.
package com.amazonaws.mobile.client;

public interface Callback<R> {

    void onResult(R result);

    void onError(Exception e);
}
