/*
 * Handles the response to a request made on the owning ScreenShareManager. A successful response
 * goes to owner.onCreatePageResponse; a failure ends the pending start by failing startCallback
 * with error code 517 and then logging the response.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class CreatePageListener implements MxBinderSdk.OnResponseListener
{
    final ScreenShareManager owner;

    CreatePageListener(ScreenShareManager screenShareManager)
    {
        owner = screenShareManager;
    }

    @Override
    public void onResponse(JsonResponse jsonResponse, String s)
    {
        if (jsonResponse.isRequestSuccess())
        {
            owner. onCreatePageResponse( jsonResponse );
        }
        else
        {
            // startCallback is cleared after it fails, so the same start is never reported twice.
            if( owner. startCallback != null ){
                owner. startCallback.onFailed( SessionErrorImpl.create( 517, jsonResponse.toString() ));
                owner. startCallback = null;
            }

            owner.logShare(ScreenShareManager.TAG, "createDesktopSharePage failed to create DesktopShare Page response=" + jsonResponse);
        }
    }

}
