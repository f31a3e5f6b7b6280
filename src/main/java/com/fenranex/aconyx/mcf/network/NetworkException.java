package com.fenranex.aconyx.mcf.network;

/**
 * Checked exception of the network layer: an error code (local code or HTTP status) with its
 * message.
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 2718354601928374650L;
    private final int mErrorCode;
    private final NetworkErrorCode mNwErrorCode;

    public NetworkException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
        mNwErrorCode = NetworkErrorCode.fromCode(errorCode);
    }

    public NetworkException(NetworkErrorCode errorCode, String message) {
        super(message);
        mErrorCode = errorCode.getCode();
        mNwErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return the matching NetworkErrorCode, or null when the code has none (e.g. an HTTP status)
     */
    public NetworkErrorCode getNwErrorCode() {
        return mNwErrorCode;
    }
}
