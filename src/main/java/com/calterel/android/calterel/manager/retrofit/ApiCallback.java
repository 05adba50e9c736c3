/*
 * Receives one asynchronous result: success or failure, followed by onComplete.
 */
package com.calterel.android.calterel.manager.retrofit;

public interface ApiCallback<T> {
    void success(T data);
    void failure(String error);
    void onComplete();
}
