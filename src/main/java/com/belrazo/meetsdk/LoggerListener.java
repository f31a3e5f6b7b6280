package com.belrazo.meetsdk;

/**
 * Receives the SDK's log output when set through SdkLogger.setLoggerListener.
 */
public interface LoggerListener {
    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);
}
