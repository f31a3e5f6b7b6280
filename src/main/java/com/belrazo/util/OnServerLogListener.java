/*
 * Callback that MXServerLogTracer forwards each server log record to, with its category.
 */
package com.belrazo.util;

public interface OnServerLogListener {
    void onOutputServerLog(int category, String log);
}
