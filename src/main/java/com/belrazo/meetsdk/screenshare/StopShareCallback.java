/*
 * Finishes a stop request. Success clears sharingPage, sets the state to Stopped and stops the
 * share component. An error fails stopCallback with code 1 and leaves sharingPage and state
 * unchanged.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class StopShareCallback implements ApiCallbacks.ResultCallback<Void>
{
    final ScreenShareManager owner;
    StopShareCallback(ScreenShareManager screenShareManager)
    {
        owner = screenShareManager;
    }

    @Override
    public void onSuccess(Void aVoid)
    {
        owner.logShare(ScreenShareManager.TAG, "Stop screen sharing successfully");
        // Success does not touch stopCallback. stopScreenShareComponent runs only after
        // sharingPage and state are reset.
        owner.sharingPage = null;
        owner.state = ScreenShareComponent.ShareState.Stopped;
        owner.stopScreenShareComponent();
    }

    @Override
    public void onError(int errorCode, String message)
    {
        owner.logShare(ScreenShareManager.TAG, "stopScreenShareSession fail to stopPageSharing errorCode=" + errorCode
                + " message=" + message);
        if (owner.stopCallback != null) {
            owner.stopCallback.onFailed(SessionErrorImpl.create(1,
                    "Delete screen share page or broadcast screen share stopping status failed!"));
            owner.stopCallback = null;
        }
    }
}
