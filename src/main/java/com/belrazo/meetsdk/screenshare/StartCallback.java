/*
 * A result callback. Success stops the owner's screen share session, and an error reports code 516
 * to the stored callback.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class StartCallback implements ApiCallbacks.ResultCallback<Boolean>
{
    final ScreenShareManager screenShare;
    final ApiCallback callback;

     StartCallback(ScreenShareManager screenShareManager, ApiCallback callback)
    {
        screenShare = screenShareManager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean aBoolean)
    {
        screenShare.stopScreenShareSession();
    }

    @Override
    public void onError(int errorCode, String message)
    {
        // callback may be null. It sits in a final field, is never cleared, and onSuccess never
        // calls it.
        if(callback != null)
        {
            callback.onFailed( SessionErrorImpl.createFromCode( 516 ));
        }
    }


}
