package com.belrazo.meetsdk;

/**
 * Result of an asynchronous SDK call.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
