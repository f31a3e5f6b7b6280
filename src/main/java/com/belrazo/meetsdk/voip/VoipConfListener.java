/*
 * Forwards board audio-conference events to VoipManager: a conference end ends the local session,
 * and a host mute or unmute applies the same change to this user; start and update events are
 * ignored.
 */
package com.belrazo.meetsdk.voip;

import com.belrazo.binder.meet.BoardEventSubscriber;
import com.belrazo.meetsdk.core.SdkLogger;

class VoipConfListener implements BoardEventSubscriber.AudioConferenceListener {
	final VoipManager voip;

	VoipConfListener(VoipManager voip) {
		this.voip = voip;
	}

	@Override
	public void onAudioConferenceStarted() {

	}

	@Override
	public void onAudioConferenceUpdated() {

	}

	@Override
	public void onAudioConferenceEnded() {
		SdkLogger.warn(VoipManager.TAG, "onAudioConfEnded");
		voip.notifyVoipEnded();
	}

	@Override
	public void onAudioMutedByHost() {
		//mute voip state

		SdkLogger.debug(VoipManager.TAG, "onAudioMutedByHost audio muted by host!");
		// Before the join has completed, muteSelf returns without muting because componentReady is
		// false.
		voip.muteSelf(null);
	}

	@Override
	public void onAudioUnmutedByHost() {
		//unmute voip state
		SdkLogger.debug(VoipManager.TAG, "onAudioMutedByHost audio unmuted by host!");
		voip.unmuteSelf(null);
	}

}
