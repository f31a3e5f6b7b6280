/*
 * A log sink with debug, warning and error levels, each taking a tag and a message.
 */
package com.belrazo.isdk.util;

public interface ILogger {
    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
