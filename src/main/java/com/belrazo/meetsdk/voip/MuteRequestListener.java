/*
 * Handles the server's reply to a MUTE or UNMUTE request from VoipManager.updateVoipMuteState and
 * passes the outcome to the given callback, which may be null.
 */
package com.belrazo.meetsdk.voip;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class MuteRequestListener implements MxBinderSdk.OnResponseListener {
	final VoipManager voip;
	final boolean muted;
	final ApiCallback callback;

	MuteRequestListener(VoipManager voip, final boolean muted, ApiCallback callback) {
		this.voip = voip;
		this.muted = muted;
		this.callback = callback;
	}

	@Override
	public void onResponse(JsonResponse response, String requestId) {
		if (response.isRequestSuccess()) {
			SdkLogger.debug(VoipManager.TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + muted);

			if (null != callback) {
				callback.onCompleted(null);
			}
		} else if (response.isRequestDone()) {
			SdkLogger.error(VoipManager.TAG, "onResponse, fail to updateWithEmail my Voip state");
			if (null != callback) {
				callback.onFailed(SessionErrorImpl.create(response.getErrorCode(), response.getErrorDescription()));
			}
		}
	}

}
