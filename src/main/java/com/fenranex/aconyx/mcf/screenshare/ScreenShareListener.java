package com.fenranex.aconyx.mcf.screenshare;

/**
 * Reports the outcome of an adapter start or join: a meeting id on success, a readable reason on
 * failure.
 */
public interface ScreenShareListener {

    public void onSuccess(String meetId);
    public void onFailure(String reason);

}
