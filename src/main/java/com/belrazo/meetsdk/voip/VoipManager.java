/*
 * Runs this user's part of a meeting's audio conference: it joins through a single media model,
 * reports join, leave, mute and unmute to the server as JSON requests, and mirrors the mute state
 * onto the user's roster entry. init must run before joinVoip, because the conference settings are
 * read through the SDK and meeting controller it stores. The join result arrives asynchronously in
 * MediaCallback, which sets componentReady; mute, unmute, quit and isMuted depend on that flag.
 * Disconnects release the media while audioJoined and muted survive, so a reconnect rejoins in the
 * same mute state; cleanup resets everything.
 */
package com.belrazo.meetsdk.voip;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.content.RosterParticipant;
import com.belrazo.binder.meet.BoardEventSubscriber;
import com.belrazo.binder.meet.MeetingController;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.core.SessionComponent;
import com.belrazo.meetsdk.error.SessionErrorImpl;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.moxtra.MXAudioConfConfig;
import org.webrtc.moxtra.MXEdgeServerInfo;
import org.webrtc.moxtra.MXNetworkProxyInfo;
import org.webrtc.moxtra.MXRTCMediaModel;

public class VoipManager implements VoipSession, SessionComponent {
	static final String TAG = "a";

	private MxBinderSdk sdk;
	private BoardEventSubscriber audioConf;
	private Context context;
	/**
	 * Package-visible so MediaCallback can mute and read the ssrc; null before the first join and
	 * after releaseMedia.
	 */
	MXRTCMediaModel mediaModel;
	private MXAudioConfConfig audioConfig = new MXAudioConfConfig();
	private MXNetworkProxyInfo proxyInfo = new MXNetworkProxyInfo();

	MeetingController sessionInteractor;

	// VOIP状态
	VoipConfig voipConfig;
	VoipProvider.OnVoipEventListener eventListener;
	/**
	 * Set by MediaCallback on join and cleared only by cleanup, so it still holds after a
	 * disconnect and drives the rejoin in onReconnected.
	 */
	boolean audioJoined;
	/**
	 * Last choice from mute or unmute, reused as the config when rejoining after a reconnect.
	 */
	private boolean muted;
	/**
	 * Set true only when the audio stream has joined and reset by cleanup; gates quitVoip,
	 * muteSelf, unmuteSelf and isMuted.
	 */
	boolean componentReady = false;

	private OnVoipEndListener listener;

	public VoipManager(Context context) {
		this.context = context;
	}

	@Override
	public void onDisconnected() {
		releaseMedia();
	}

	@Override
	public void onReconnected() {
		// The rejoin passes a null callback, so its outcome shows only through the event listener
		// and server state.
		if (audioJoined) {
			VoipConfig config = new VoipConfig();
			config.muted = muted;

			joinVoip(config, eventListener, null);
		}
	}

	/**
	 * Subscribes to the meeting's board events so host mute, host unmute and conference end reach
	 * this manager; sessionInteractor must be non-null here.
	 */
	public void init(MxBinderSdk sdk, MeetingController sessionInteractor) {
		SdkLogger.debug(TAG, "initWith sessionInteractor=" + sessionInteractor);
		this.sdk = sdk;
		this.sessionInteractor = sessionInteractor;
		audioConf = new BoardEventSubscriber(sdk, this.sessionInteractor.getBinderId());
		audioConf.setAudioConferenceListener(new VoipConfListener(this));
		audioConf.subscribeEvents();
	}

	/**
	 * Releasing media first sends LEAVE_AUDIO while sdk and sessionInteractor are still set;
	 * clearing them before would make updateVoipConfState return early.
	 */
	public void cleanup() {
		SdkLogger.debug(TAG, "cleanup");

		componentReady = false;
		releaseMedia();

		eventListener = null;

		if (null != audioConf) {
			audioConf.release();
			audioConf = null;
		}

		audioJoined = false;
		muted = false;

		sessionInteractor = null;
		sdk = null;
	}

	public void setListener(OnVoipEndListener listener) {
		this.listener = listener;
	}

	public void joinVoip(final VoipConfig config, final VoipProvider.OnVoipEventListener eventListener, final ApiCallback<Void> callback) {
		SdkLogger.debug(TAG, "joinVoip cfg=" + config + " callback=" + callback);

		// Refreshes audioConfig from the meeting's properties on every join, so a rejoin picks up
		// a changed address, token or ports.
		queryAudioConfInfo();
		// The conference counts as not ready when address, token or meeting id is empty or either
		// port is 0; a non-null callback then fails with code 1025.
		if (TextUtils.isEmpty(audioConfig.serverAddr) || TextUtils.isEmpty(audioConfig.token) || audioConfig.udpPort == 0 || audioConfig.tcpPort == 0 || TextUtils.isEmpty(audioConfig.meetId)) {
			if (null != callback) {
				SdkLogger.error(TAG, "joinVoip audio conference is not ready yet!");
				callback.onFailed(SessionErrorImpl.createFromCode(1025));
				return;
			}
		}

		this.eventListener = eventListener;
		voipConfig = config;

		// The media model is created once and reused across joins until releaseMedia sets it to
		// null; a creation exception is printed and handled as no model.
		if (null == mediaModel) {
			try {
				if (MXRTCMediaModel.createInst(context)) {
					mediaModel = MXRTCMediaModel.getInst();
				}
			} catch (MXRTCMediaModel.MXRTCExcpetion e) {
				e.printStackTrace();
			}
		}

		if (null == mediaModel) {
			SdkLogger.error(TAG, "joinVoip media model is not available!");
			if (null != callback) {
				callback.onFailed(SessionErrorImpl.createFromCode(261));
			}
			return;
		}
		setMediaCallback(callback);

		mediaModel.joinAudioConference(audioConfig, proxyInfo, context.getPackageName());
	}

	@Override
	public void quitVoip(final ApiCallback<Void> callback) {
		SdkLogger.debug(TAG, "quitVoip mRtcMode=" + mediaModel);

		// The media stays joined here; it is released by onDisconnected or cleanup.
		if (!componentReady) {
			if (null != callback) {
				callback.onFailed(SessionErrorImpl.createFromCode(260));
			}

			SdkLogger.error(TAG, "quitVoip failed because of invalid component");
			return;
		}

		notifyVoipEnded();

		if (null != callback) {
			callback.onCompleted(null);
		}
	}

	/**
	 * Sends LEAVE_AUDIO with the current ssrc, leaves the conference and detaches the callback
	 * before dropping the model; the roster status becomes None even when no model existed.
	 */
	private void releaseMedia() {
		if (null != mediaModel) {
			updateVoipConfState(mediaModel.getSSRC(), false, false);

			mediaModel.leaveAudioConference();
			mediaModel.setCallback(null);
			mediaModel = null;
		}

		if (null != sessionInteractor) {
			((RosterParticipant)sessionInteractor.getMyself()).setVoipStatus(Participant.VoipStatus.None);
		}
	}

	@Override
	public void muteSelf(ApiCallback<Void> callback) {
		SdkLogger.warn(TAG, "muteSelf callback=" + callback);

		// Before the join completes, a non-null callback fails with code 260 and nothing is muted.
		if (!componentReady) {
			if (null != callback) {
				callback.onFailed(SessionErrorImpl.createFromCode(260));
			}

			SdkLogger.error(TAG, "muteSelf failed because of invalid component");
			return;
		}

		// Without a meeting controller the local mute and MUTE request are skipped, yet the
		// callback still completes.
		if (null != sessionInteractor) {
			mute();
		}

		if (null != callback) {
			callback.onCompleted(null);
		}
	}

	@Override
	public void unmuteSelf(ApiCallback<Void> callback) {
		SdkLogger.warn(TAG, "unmuteSelf");

		if (!componentReady) {
			if (null != callback) {
				callback.onFailed(SessionErrorImpl.createFromCode(260));
			}

			SdkLogger.error(TAG, "unmuteSelf failed because of invalid component");
			return;
		}

		if (null != sessionInteractor) {
			unmute();
		}

		if (null != callback) {
			callback.onCompleted(null);
		}
	}

	@Override
	public boolean isMuted() {
		// Before the join completes this reports muted; with the component ready but no model it
		// reports unmuted.
		if (!componentReady) {
			SdkLogger.error(TAG, "isMuted failed because of invalid component");
			return true;
		}

		if (null == mediaModel) {
			return false;
		} else {
			if (mediaModel.isMuted()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Mutes the media if present, then records muted and sends a MUTE request even with no model,
	 * so the server state and the reconnect config follow the call.
	 */
	public void mute() {
		if (null != mediaModel) {
			mediaModel.muteAudio();
			if (null != sessionInteractor) {
				((RosterParticipant)sessionInteractor.getMyself()).setVoipStatus(Participant.VoipStatus.Mute);
			}
		}

		muted = true;
		updateVoipMuteState(true, null, new SelfMuteCallback(this));
	}

	private void unmute() {
		if (null != mediaModel) {
			mediaModel.unmuteAudio();
			if (null != sessionInteractor) {
				((RosterParticipant)sessionInteractor.getMyself()).setVoipStatus(Participant.VoipStatus.Unmute);
			}
		}

		muted = false;
		updateVoipMuteState(false, null, new SelfUnmuteCallback(this));
	}

	private void queryAudioConfInfo() {
		// All settings come from properties of the meeting binder; the udp and tcp ports are read
		// as long and narrowed to int.
		audioConfig.meetId = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_id");
		audioConfig.token = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_token");
		audioConfig.serverAddr = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_address");
		audioConfig.rosterId = sessionInteractor.getMyself().getParticipantId();
		audioConfig.udpPort = (int) sdk.getPropertyLongValue(sessionInteractor.getBinderId(), "", "audio_udp_port");
		audioConfig.tcpPort = (int) sdk.getPropertyLongValue(sessionInteractor.getBinderId(), "", "audio_tcp_port");
		String edgeServersInfo = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_edge_servers");

		//add user zone info
		audioConfig.zone = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "user_zone");
		SdkLogger.debug(TAG, "QueryAudioConfInfo and zone is " + audioConfig.zone);

		// A new instance is filled and added on every loop pass, so each entry is its own
		// object. A missing or invalid JSON string is logged and leaves no edge servers added.
		try {
			JSONArray servers = new JSONArray(edgeServersInfo);
			for (int iLoop = 0; iLoop < servers.length(); iLoop++) {
				JSONObject server = servers.getJSONObject(iLoop);
				MXEdgeServerInfo serverInfo = new MXEdgeServerInfo();
				serverInfo.avaiabilityZone = server.getString("availability_Zone");
				serverInfo.serverAddr = server.getString("server_addr");
				serverInfo.udpPort = server.getInt("port");
				serverInfo.tcpPort = server.getInt("tcp_port");
				audioConfig.addEdgeServer(serverInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SdkLogger.debug(TAG, "queryAudioConfInfo edgeServersInfo=" + edgeServersInfo + " meetId=" + audioConfig.meetId);
	}

	private void setMediaCallback(ApiCallback<Void> callback) {
		if (null == mediaModel) {
			SdkLogger.warn(TAG, "<mRtcMode> cannot be null!");
			return;
		}
		mediaModel.setCallback(new MediaCallback(this, callback));
	}


	/**
	 * Sends MUTE when isMuted is true, else UNMUTE, with a fresh random request id; roster_id is
	 * added only when non-null. Without sdk or controller it returns silently, so the callback is
	 * then never called.
	 */
	private void updateVoipMuteState(final boolean isMuted, String rosterId, final ApiCallback<Void> callback) {
		if (null == sdk || null == sessionInteractor) {
			SdkLogger.warn(TAG, "updateVoipMuteState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
			return;
		}

		final JsonRequest request = new JsonRequest("UNMUTE");
		if (isMuted) {
			request.setType("MUTE");
		}
		request.setObjectId(sessionInteractor.getBinderId());
		request.setRequestId(UUID.randomUUID().toString());
		if (null != rosterId) {
			request.addDataItem("roster_id", rosterId);
		}
		SdkLogger.debug(TAG, "updateVoipMuteState(), request=" + request);

		sdk.sendRequest(request, new MuteRequestListener(this, isMuted, callback));
	}

	/**
	 * Example: joined and muted gives JOIN_AUDIO with mute=true and the ssrc; audioJoined=false
	 * gives LEAVE_AUDIO with no data items, so audioMuted then only reaches the log.
	 */
	void updateVoipConfState(long ssrc, boolean audioJoined, boolean audioMuted) {
		if (null == sdk || null == sessionInteractor) {
			SdkLogger.warn(TAG, "updateVoipConfState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
			return;
		}

		final JsonRequest request = new JsonRequest("JOIN_AUDIO");
		if (!audioJoined) {
			request.setType("LEAVE_AUDIO");
		}
		request.setObjectId(sessionInteractor.getBinderId());
		request.setRequestId(UUID.randomUUID().toString());

		if (audioJoined) {
			request.addDataItem("mute", audioMuted);
			request.addDataItem("ssrc", ssrc);
		}
		sdk.sendRequest(request, new ConfRequestListener(this, audioMuted));
	}

	/**
	 * Calling the listener once and clearing it keeps later end events such as left, error,
	 * conference end or quit from notifying twice until setListener is called again.
	 */
	final void notifyVoipEnded() {
		if (null != listener) {
			listener.onVoipEnded(this);
			listener = null;
		}
	}

	@Override
	public void onReconnectTimeout() {

	}

	/**
	 * Maps media error codes to session errors: type 10 with code 31 or 32 gives 1027 or 1028. Any
	 * other pair, e.g. code 33 with type 10, gives 1029 with a message ending 33/10.
	 */
	SessionError buildSessionError(int errorCode, int errorType) {
		SessionError error = null;
		if (errorType == 10) {
			switch (errorCode) {
				case 31: {
					error = SessionErrorImpl.createFromCode(1027);
				}
				break;

				case 32: {
					error = SessionErrorImpl.createFromCode(1028);
				}
				break;
			}
		}

		if (null == error) {
			error = SessionErrorImpl.create(1029, "Join voip failed and error code/error type is " + errorCode + "/" + errorType);
		}

		return error;
	}

	/**
	 * Join options; muted asks MediaCallback to mute right after the stream joins.
	 */
	public static class VoipConfig {
		public boolean muted;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("isMute=").append(muted);
			return sb.toString();
		}
	}
}
