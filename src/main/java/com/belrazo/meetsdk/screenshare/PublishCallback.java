/*
 * Finishes a start after the share status has been published. Success marks the owner Started and
 * componentValid and completes startCallback; an error fails it with code 1.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.binder.meet.ApiCallbacks;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class PublishCallback implements ApiCallbacks.ResultCallback<Void>
{
final ShareSessionListener outer;

    PublishCallback (ShareSessionListener listener)
    {
              outer = listener;
    }

    @Override
    public void onSuccess(Void aVoid)
    {
        // that's good , status reported
        outer.owner.state = ScreenShareComponent.ShareState.Started;
        outer.owner. componentValid = true;
        // startCallback is nulled after it fires, so each start is answered at most once. onError
        // leaves state and componentValid unchanged.
        if (outer.owner.startCallback != null) {
            outer.owner.startCallback.onCompleted(null);
            outer.owner.startCallback = null;
        }
    }

    @Override
    public void onError(int i, String s) {
        if (outer.owner.startCallback != null) {
            outer.owner.startCallback.onFailed(SessionErrorImpl.create(1, "Publish screen share status failed!"));
            outer.owner.startCallback = null;
        }

    }
}
