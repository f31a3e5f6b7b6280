/*
 * Continues a start request after the preceding call succeeds. If no share is in progress, it asks
 * the owner to create the desktop-share page. Otherwise the start fails with code 514 and a
 * warning is logged. An error from the call fails the start with code 516.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class StartShareCallback implements ApiCallbacks.ResultCallback<Boolean>
{

    final ScreenShareManager owner;

    StartShareCallback(ScreenShareManager screenShareManager)
    {
        owner = screenShareManager;
    }

    @Override
    public void onSuccess(Boolean value)
    {
        // Checking isShareInProgress here stops a second start from creating another page while a
        // share is active.
        if (!owner.isShareInProgress())
        {
            owner. createDesktopSharePage();
        }
        else
        {
            if (owner. startCallback != null) {
                owner. startCallback.onFailed( SessionErrorImpl.createFromCode( 514 ));
                owner. startCallback = null;
            }
            SdkLogger.warn( ScreenShareManager.TAG, "startShare, Sharing already started" );
        }
    }

    @Override
    public void onError(int errorCode, String message)
    {
        if( owner. startCallback != null ) {
            owner. startCallback.onFailed(SessionErrorImpl.createFromCode(516));
            owner. startCallback = null;
        }
         SdkLogger.error( ScreenShareManager.TAG, "startShare onError errorCode=" + errorCode + " message=" + message );
    }





}
