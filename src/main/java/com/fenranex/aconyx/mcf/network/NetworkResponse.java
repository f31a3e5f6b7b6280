package com.fenranex.aconyx.mcf.network;

/**
 * Outcome of a request made by a task: whether it succeeded and the response or error text.
 */
public class NetworkResponse {

    private boolean mSuccessResponse;
    private String mResponse;

    public boolean isSuccessResponse() {
        return mSuccessResponse;
    }

    public void setSuccessResponse(boolean successResponse) {
        mSuccessResponse = successResponse;
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        mResponse = response;
    }
}
