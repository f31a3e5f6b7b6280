/*
 * Callback shape for asynchronous API calls: one result or an error.
 */
package com.belrazo.binder.meet;

public interface ApiCallbacks {
    /**
     * Simple API call back.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(int errorCode, String errorDesc);
    }
}
