/*
 * Callback for an asynchronous result: onComplete delivers a value of type T, onFailed an error
 * message.
 */
package com.fenranex.aconyx.mcf.screenshare;

public interface AppCallback<T> {
    void onComplete(final T result);

    void onFailed(final String errorMessage);
}
