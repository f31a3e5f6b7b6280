package com.belrazo.util;

/**
 * Handed to the native video engine, which reports its server log records through
 * outputServerLog.
 */
public class MXServerLogTracer {
    private OnServerLogListener listener;

    public void setOnServerLogListener(OnServerLogListener listener) {
        this.listener = listener;
    }

    public void outputServerLog(int category, String log) {
        if (listener != null) listener.onOutputServerLog(category, log);
    }
}
