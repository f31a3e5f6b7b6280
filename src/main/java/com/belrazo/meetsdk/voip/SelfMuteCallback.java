/*
 * Callback that mute() hands to the MUTE request: success goes to the empty onMuteNotified hook,
 * and failure is only logged with its error message.
 */
package com.belrazo.meetsdk.voip;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.core.SdkLogger;

class SelfMuteCallback implements ApiCallback<Void> {
	final VoipManager voip;

	SelfMuteCallback(VoipManager voip) {
		this.voip = voip;
	}

	@Override
	public void onCompleted(Void result) {
		onMuteNotified(result);
	}

	public void onMuteNotified(Void result) {

	}

	@Override
	public void onFailed(SessionError error) {
		SdkLogger.error(VoipManager.TAG, "Self mute status notify biz error and error message is " + error.getErrorMessage());
	}
}
