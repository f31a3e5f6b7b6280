/*
 * Handles the result of switching to the share page. Success makes the owner check its share
 * status. Failure stops the share session and fails startCallback with code 1.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class SwitchPageCallback implements ApiCallbacks.ResultCallback<Void>
{

    final ScreenShareManager owner;

    SwitchPageCallback(ScreenShareManager screenShareManager)
    {
        owner = screenShareManager;
    }

    @Override
    public void onSuccess(Void aVoid)
    {
        owner.checkShareStatus();
        owner.logShare(ScreenShareManager.TAG, "onScreenSharePageCreated switchToPage successfully");

    }

    @Override
    public void onError(int errorCode, String message)
    {
        // The session is stopped before startCallback is failed, so the caller hears of the
        // failure only after teardown has been requested.
        owner.stopScreenShareSession();
        if (owner.startCallback != null) {
            owner.startCallback.onFailed(SessionErrorImpl.create(1,"Switch page failed"));
            owner.startCallback = null;
        }
        owner.logShare(ScreenShareManager.TAG, "onScreenSharePageCreated switchToPage failed code="
                + errorCode + " message=" + message);
    }
}
