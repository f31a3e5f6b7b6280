package com.fenranex.aconyx.mcf.network;

/**
 * Codes of the failures NetworkAdapter reports, each with its code and message text.
 */
public enum NetworkErrorCode {
    ERROR_102(102, "URL is empty or null"),
    ERROR_103(103, "Response was blank"),
    ERROR_106(106, "Network connection failed"),
    ERROR_200(200, "Http request failed");

    private final int mCode;
    private final String mValue;

    NetworkErrorCode(int code, String value) {
        mCode = code;
        mValue = value;
    }

    public int getCode() {
        return mCode;
    }

    public String getValue() {
        return mValue;
    }

    static NetworkErrorCode fromCode(int code) {
        for (NetworkErrorCode errorCode : values()) {
            if (errorCode.mCode == code) {
                return errorCode;
            }
        }
        return null;
    }
}
