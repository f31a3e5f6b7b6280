package com.belrazo.isdk.util;

/**
 * Logging of the binder SDK: goes to the logger set with setLogger, else to android.util.Log.
 */
public final class Log {
    private static ILogger logger;

    public static void setLogger(ILogger l) {
        logger = l;
    }

    public static void d(String tag, String msg) {
        if (logger != null) logger.d(tag, msg);
        else android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logger != null) logger.w(tag, msg);
        else android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (logger != null) logger.e(tag, msg);
        else android.util.Log.e(tag, msg);
    }
}
