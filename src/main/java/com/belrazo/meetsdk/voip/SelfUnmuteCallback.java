/*
 * Callback that unmute() hands to the UNMUTE request: success goes to the empty onUnmuteNotified
 * hook, and failure is only logged with its error message.
 */
package com.belrazo.meetsdk.voip;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.core.SdkLogger;

class SelfUnmuteCallback implements ApiCallback<Void> {
	final VoipManager voip;
	
	SelfUnmuteCallback(VoipManager voip) {
		this.voip = voip;
	}

	@Override
	public void onCompleted(Void result) {
		onUnmuteNotified(result);
	}

	public void onUnmuteNotified(Void result) {

	}

	@Override
	public void onFailed(SessionError error) {
		SdkLogger.error(VoipManager.TAG, "Notify self unmute to biz server error and error is " + error.getErrorMessage());
	}
}
