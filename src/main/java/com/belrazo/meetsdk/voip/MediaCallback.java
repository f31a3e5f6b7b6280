/*
 * Receives audio-conference events from the media model and turns them into VoipManager state,
 * server requests and listener events. VoipManager.setMediaCallback installs one per join,
 * carrying that join's callback, which is completed once the stream joins or failed on error. The
 * joined event sets componentReady, which gates mute, unmute and quit in VoipManager; left and
 * error events end the session through notifyVoipEnded. Speaker and network events map media ssrc
 * values to participants through the session's MeetingController.
 */
package com.belrazo.meetsdk.voip;

import com.belrazo.binder.content.RosterParticipant;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.core.SdkLogger;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.moxtra.MXRTCMediaModelCallback;
import org.webrtc.moxtra.MXRosterNetwork;

class MediaCallback implements MXRTCMediaModelCallback {
	final VoipManager voip;
	final ApiCallback callback;

	MediaCallback(VoipManager voip, ApiCallback callback) {
		this.voip = voip;
		this.callback = callback;
	}

	@Override
	public void onACStreamActivedSpeakers(long[] speakers) {
		SdkLogger.debug(VoipManager.TAG, "");
		// Nothing is reported for a null or empty speaker array or when no event listener is set;
		// a non-empty array whose ssrcs all miss still yields an empty list.
		if (null != speakers && speakers.length != 0) {
			if (null != voip.eventListener) {
				List<Participant> list = new ArrayList<Participant>();
				for (int i = 0; i < speakers.length; i++) {
					// A speaker ssrc with no matching participant is skipped, as in onACRostersNetwork.
					Participant participant = voip.sessionInteractor.getParticipantBySsrc(speakers[i]);
					if (null != participant) {
						list.add(participant);
					}
				}
				voip.eventListener.onActiveSpeakers(voip, list);
			}
		}
	}

	@Override
	public void onACStreamStatusJoined() {
		voip.audioJoined = true;
		voip.componentReady = true;
		// The join callback completes before any initial mute below is applied.
		if (null != callback) {
			callback.onCompleted(null);
		}

		// voipConfig carries the mute choice passed to joinVoip and is set to null only on this
		// muted path. Example: muted=true gives muteAudio, then a JOIN_AUDIO request with
		// mute=true and the local ssrc.
		if (null != voip.voipConfig && voip.voipConfig.muted) {
			voip.mediaModel.muteAudio();
			voip.voipConfig = null;

			voip.updateVoipConfState(voip.mediaModel.getSSRC(), true, true);
			if (null != voip.sessionInteractor) {
				((RosterParticipant)voip.sessionInteractor.getMyself()).setVoipStatus(Participant.VoipStatus.Mute);
			}
		} else {
			voip.updateVoipConfState(voip.mediaModel.getSSRC(), true, false);

			if (null != voip.sessionInteractor) {
				((RosterParticipant)voip.sessionInteractor.getMyself()).setVoipStatus(Participant.VoipStatus.Unmute);
			}
		}

		SdkLogger.debug(VoipManager.TAG, "onACStreamStatusJoined");
	}

	@Override
	public void onACStreamStatusJoining() {
		SdkLogger.debug(VoipManager.TAG, "onACStreamStatusJoining");
	}

	@Override
	public void onACStreamStatusLeft() {
		SdkLogger.debug(VoipManager.TAG, "onACStreamStatusLeft");
		voip.notifyVoipEnded();
	}

	@Override
	public void onACStreamStatusError(int errorCode, int errorType) {
		SdkLogger.error(VoipManager.TAG, "onACStreamStatusError code=" + errorCode + " codeType=" + errorType);

		// The end listener fires before the callback fails, and only if one is still registered.
		voip.notifyVoipEnded();

		if (null != callback) {
			callback.onFailed(voip.buildSessionError(errorCode, errorType));
		}
	}

	@Override
	public void onACNetworkIndication(int connType, int intaval, int lossRate) {
		SdkLogger.debug(VoipManager.TAG, "onACNetworkIndication connType= " + connType + " latency=" + intaval + " lossRate=" + lossRate);
	}

	@Override
	public void onACDeviceVolumeLevel(long spkVolumeLevel, long micVolumeLevel) {
		SdkLogger.debug(VoipManager.TAG, "onACDeviceVolumeLevel speaker= " + spkVolumeLevel + " micphone=" + micVolumeLevel);
	}

	@Override
	public void onACRostersNetwork(MXRosterNetwork[] mxRosterNetworks) {
		SdkLogger.debug(VoipManager.TAG, "onACNetworkIndication mxRosterNetworks size= " + mxRosterNetworks.length);
		// A null or empty array yields no event; otherwise the listener gets every matched
		// participant, even when that list ends up empty.
		if (null != mxRosterNetworks && mxRosterNetworks.length > 0) {
			ArrayList<VoipProvider.VoipQualityData> result = new ArrayList<VoipProvider.VoipQualityData>();
			for (int i = 0; i < mxRosterNetworks.length; i++) {
				VoipProvider.VoipQualityData data = new VoipProvider.VoipQualityData();
				Participant participant = voip.sessionInteractor.getParticipantBySsrc(mxRosterNetworks[i].ssrc);
                if (null != participant) {
                    data.participant = participant;
                    // The quality enum is looked up from the network entry's integer value.
                    data.quality = VoipProvider.VoipQuality.valueOf(mxRosterNetworks[i].quality.getValue());
                    result.add(data);
                } else {
                    SdkLogger.error(VoipManager.TAG, "onACRostersNetwork can't find the participant! ssrc=" + mxRosterNetworks[i].ssrc);
                }
			}
			if (null != voip.eventListener) {
				voip.eventListener.onVoipQualityUpdated(voip, result);
			}
		} else
			return;
	}
}
