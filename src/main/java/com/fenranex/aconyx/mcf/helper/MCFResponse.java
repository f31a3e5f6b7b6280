package com.fenranex.aconyx.mcf.helper;

/**
 * Result of an MCF facade call: a code (200 success, otherwise the failure code) and a message.
 */
public class MCFResponse {

    private final int mCode;
    private final String mMessage;

    public MCFResponse(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
