/*
 * Receives the server's reply to a JOIN_AUDIO or LEAVE_AUDIO request from
 * VoipManager.updateVoipConfState and only logs it; the muted flag appears only in the log line.
 */
package com.belrazo.meetsdk.voip;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.core.SdkLogger;

class ConfRequestListener implements MxBinderSdk.OnResponseListener {
	final VoipManager voip;
	final boolean muted;

	ConfRequestListener(VoipManager voip, final boolean muted) {
		this.voip = voip;
		this.muted = muted;

	}

	@Override
	public void onResponse(JsonResponse response, String requestId) {
		if (response.isRequestSuccess()) {
			SdkLogger.debug(VoipManager.TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + muted);
		} else if (response.isRequestDone()) {
			SdkLogger.error(VoipManager.TAG, "onResponse, fail to updateWithEmail my Voip state");
		}
	}
}
