/*
 * The failure passed to ApiCallback.onFailed: a numeric code and a message.
 */
package com.belrazo.meetsdk;

public interface SessionError {
    int getErrorCode();

    String getErrorMessage();
}
