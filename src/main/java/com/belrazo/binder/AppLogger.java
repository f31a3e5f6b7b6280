/*
 * Lazily created shared logger that sends debug, warn and error messages to Android's Log under
 * one fixed tag; errorWithException writes the message and then the exception's message as two
 * separate error lines.
 */
package com.belrazo.binder;

import android.util.Log;

public class AppLogger {

    static AppLogger instance = null;

    public static AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }

        return instance;
    }

    public void debug(String message) {
        Log.d("Logger", message);
    }

    public void error(String message) {
        Log.e("Logger", message);
    }

    public void warn(String message) {
        Log.w("Logger", message);
    }

    public void errorWithException(String message, Exception ex) {
        Log.e("Logger", message);
        // String.valueOf turns a null exception message into the text "null" instead of passing a
        // null reference on.
        Log.e("Logger", String.valueOf(ex.getMessage()));
    }
}
