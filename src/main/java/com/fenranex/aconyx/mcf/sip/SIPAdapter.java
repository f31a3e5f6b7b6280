package com.fenranex.aconyx.mcf.sip;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.sip.SipProfile;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.chat.IMResponseListener;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.SipAccount;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.ISipService;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SIPAdapter {

	private static final String INCOMING_CALL_INTENT_ACTION = "fenranex.mcf.SipAdapter.INCOMING_CALL";

	private static final String UNDERSCORE_SEPARATOR = "_";

	public static final String CONF_HEADER = "X-Conference-Id";

	public static final String HOST_CONF_HEADER = "X-Host-Conference-Id";

	public static final String CONFERENCE_TARGET = "conference";

	// Minimum register interval
	private static final int DEFAULT_REGISTER_EXPIRY = 100;

	// Timeout for connection with server, used for internet connection
	private static final int CONNECTION_TIMEOUT = 5000;

	// Timeout for the request, used for internet connection
	private static final int REQUEST_TIMEOUT = 20000;
	
	public static final String DIAGNOSTIC_USER_NAME = "diagnostic";

	/**
	 * A private ringer mode, returned only by getRingerMode in app sound mode. It must not equal
	 * any AudioManager ringer mode constant used in the switch in playRingtone.
	 */
	private static final int RINGER_MODE_TONE_VIBRATE = 3;

	private static final SecureRandom sConfIdRandom = new SecureRandom();

	private static SipCallListener mIncomingCallListener = null;

	/**
	 * Singleton instance - used to prevent multiple creation
	 */
	private static SIPAdapter sSipAdapterInstance = null;

	private MediaPlayer mRingtonePlayer = null;
	private Vibrator mVibrator = null;
	protected Context mContext = null;
	private SIPCallReceiver mIncomingCallReceiver = null;
	private boolean mIsVibrating = false;
	private static SipManager mSipManager = null;
	private boolean mMultipleDomainSupport = false;
	private SipCall mSipHoldedCall = null;

	private SipInitListener mInitListener = null;

	private AudioManager mAudioManager;

	private TelephonyManager mTelephonyManager;
	
	private boolean mIsForcedBusy = false;
	
	// Application controlled ringtone and vibrator mode
	private boolean mAppSoundMode = false;
	private boolean mAppModeRingtone = false;
	private boolean mAppModeVibrator = false;
	private Uri mAppRingtoneUri = null;

	public static final int CALL_TYPE_MISSED = 0;
	public static final int CALL_TYPE_OUTGOING = 1;
	public static final int CALL_TYPE_INCOMING = 2;
	public static final int CALL_TYPE_ALL = 3;

	private SIPAdapter(Context context) {
		mContext = context;
	}

	/**
	 * In multiple domain mode a non empty domain is added to the user id, for example "bob" and
	 * "east" give "bob_east". Otherwise the user id is returned unchanged.
	 */
	private String multipleDomainCompliantUser(String userId, String userDomain) {
		if (mMultipleDomainSupport && userDomain != null
				&& !userDomain.equals("")) {
			// return user_userdomain
			return userId + UNDERSCORE_SEPARATOR + userDomain;
		}
		return userId;
	}

	/**
	 * Create pending intent to receive incoming calls
	 * 
	 * @return Pending Intent to receive incoming calls
	 */
	private PendingIntent prepareIncomingCallPendingIntent() {
		Intent intent = new Intent();
		intent.setAction(INCOMING_CALL_INTENT_ACTION);
		// Flag 2 is PendingIntent.FLAG_NO_CREATE.
		return PendingIntent.getBroadcast(mContext, 0, intent, 2);
	}

	public void registerIncomingCallReceiver(Context context) {
		// Repeat calls do nothing while a receiver is registered, which prevents duplicate
		// delivery of incoming call intents.
		if (null != mIncomingCallReceiver) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(INCOMING_CALL_INTENT_ACTION);
		mIncomingCallReceiver = new SIPCallReceiver();
		context.registerReceiver(mIncomingCallReceiver, filter);
	}

	private void unregisterIncomingCallReceiver() {
		try {
			if (mIncomingCallReceiver != null) {
				LogAdapter.info("Unregister incoming call receiver");
				mContext.unregisterReceiver(mIncomingCallReceiver);
			}
		} catch (Exception e) {
		}

		if (mIncomingCallReceiver != null) {
			// make it null to create again when required
			mIncomingCallReceiver = null;
		}
	}

	/**
	 * A phone call counts as in progress when the line is ringing or off hook.
	 */
	private boolean isNativeCallInProgress() {
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		int simState = mTelephonyManager.getCallState();

		if (simState == TelephonyManager.CALL_STATE_OFFHOOK
				|| simState == TelephonyManager.CALL_STATE_RINGING) {
			return true;
		}

		return false;
	}

	private void waitForSeconds(int seconds) {
		try {
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			LogAdapter.trace("Thread sleep failed", e);
		}
	}

	/**
	 * The first context passed is kept for the whole process, and later contexts are ignored.
	 */
	public static synchronized SIPAdapter getInstance(Context context) {
		if (sSipAdapterInstance == null) {
			sSipAdapterInstance = new SIPAdapter(context);
			mSipManager = SipManager.getInstance(context);
		}

		return sSipAdapterInstance;
	}

	protected void setInitListener(SipInitListener initListener)
			throws SipException {
		if (initListener == null) {
			throw new SipException("Listener can not be NULL");
		}

		mInitListener = initListener;
	}

	public SipInitListener getInitListener() {
		return mInitListener;
	}

	protected static boolean isServiceRunning() {
		ISipService sipService = AmsipService.getService();

		if (sipService == null) {
			return false;
		}

		AmsipTask oAmsipTask = sipService.getAmsipTask();
		return (oAmsipTask == null) ? false : true;
	}

	/**
	 * Lets the application control the ringtone and vibrator mode instead of
	 * the device
	 * 
	 * @param ringtoneEnable
	 * @param vibratorEnable
	 * @param ringtoneUri
	 */
	public void setAppSoundMode(boolean ringtoneEnable, boolean vibratorEnable,
			Uri ringtoneUri) {
		mAppSoundMode = true;
		mAppModeRingtone = ringtoneEnable;
		mAppModeVibrator = vibratorEnable;
		mAppRingtoneUri = ringtoneUri;
	}

	/**
	 * Set the maximum numbers of call can be placed by user at a time
	 * 
	 * @param lCallCount
	 *            : maximum concurrent calls allowed
	 * @throws SipException
	 *             : if max call count already set
	 */
	public void setMaxCallCount(int lCallCount) throws SipException {
		// With no manager the value is dropped without any error.
		if (mSipManager != null)
			mSipManager.setMaxCallCount(lCallCount);
	}

	/**
	 * Get the maximum numbers of call allowed per user
	 * 
	 * @return : max allowed calls in one registration
	 * @throws SipException
	 *             : if max call count not set
	 */
	public int getMaxCallCount() throws SipException {
		if (mSipManager != null)
			return mSipManager.getMaxCallCount();

		// -1 means no manager exists.
		return -1;
	}

	/**
	 * 
	 * To get the Incoming Call Details
	 * 
	 * @param intent
	 *            : Intent received as part of incoming call and provides call
	 *            details
	 * @param listener
	 *            : User implemented interface.
	 * @return Incoming call details
	 * 
	 */
	public SipCall getIncomingCall(Intent intent, SipCallListener listener) {
		SipCall sipCall = null;
		if (mSipManager != null && SipManager.isIncomingCallIntent(intent)) {
			try {
				sipCall = mSipManager.receiveCall(intent, listener);
			} catch (SipException e) {
				LogAdapter.trace("getIncomingCall", e);
				endCall(null);
			}
		}

		return sipCall;
	}

	/**
	 * 
	 * prepares the incoming call
	 * 
	 * @param intent
	 *            : Incoming call intent with the call information
	 * @param listener
	 *            : User implemented interface
	 * @return private SipCall
	 */
	public SipCall receiveIncomingCall(Intent intent, SipCallListener listener) {
		SipCall sipCall = null;

		boolean isCallOnCS = isNativeCallInProgress(); 

		try {
			
			// The busy check runs before the intent type check, so on this path mSipManager and
			// the intent are used without the null and intent checks done below.
			if(mIsForcedBusy || isCallOnCS) {
				LogAdapter.info("Incoming call rejected. Forced busy: "+ mIsForcedBusy +" Native Call Active: "+isCallOnCS);
				if(isCallOnCS) {
					// The call waiting tone plays only when the phone line is busy, not when the
					// reject comes from the forced busy flag.
					playCallWaitingTone();
				}			
				// Rejected calls are still received so the peer gets a response; the call is
				// flagged missed before answering with 495, so call logs treat it as missed, not
				// as a normal rejection.
				sipCall = mSipManager.receiveCall(intent, listener);
				sipCall.mMissedCall = true; // Mark the rejected call as missed
				sipCall.answer(495);
				return sipCall;
			}
			
			if (mSipManager != null
					&& SipManager.isIncomingCallIntent(intent)) {
				LogAdapter.info("Inside receive call...");
				sipCall = mSipManager.receiveCall(intent, listener);

				/* Check the config is not diagnostic call */
				SipProfile profile = parseSipContact(sipCall.mRemoteUri);

				// Calls from users whose name starts with "diagnostic" are ended at once and null
				// is returned, so the listener never sees them.
				if (profile != null
						&& profile.getUserName().startsWith(DIAGNOSTIC_USER_NAME)) {
					LogAdapter.info("Incoming call from diagnostic user.");

					/* diagnostic user */
					endCall(sipCall);
					return null;
				}

				boolean isCallWaitingIntent = SipManager.isCallWaitingIntent(intent);
				boolean isCallTransferAttendedIntent = SipManager.isCallTransferAttendedIntent(intent);
				
				/*
				 * play ringtone when it is not call waiting or
				 * call transfer attended call
				 */
				if (!isCallWaitingIntent && !isCallTransferAttendedIntent
						) {
					playRingtone();
				}
			}
		} catch (SipException e) {
			LogAdapter.trace("receiveIncomingCall", e);
			// Any failure ends the call, which also turns off the speaker and stops any ringtone
			// already started.
			endCall(sipCall);
		} catch (ParseException e) {
			LogAdapter.trace("parse exception receiveIncomingCall", e);
			endCall(sipCall);
		}

		return sipCall;
	}

	/**
	 * End active call
	 */
	public void endCall(SipCall call) {
		if (call != null) {
			call.endCall();
		}

		setSpeakerMode(false);
		stopRingtone();
	}

	/**
	 * Helper function to parse SIP contact id
	 * 
	 * @param url
	 *            URL to be parsed
	 * @return SipProfile either null or profile contains user information
	 */
	public static SipProfile parseSipContact(String url)
			throws ParseException {
		SipProfile sipProfile = null;
		if (!TextUtils.isEmpty(url)) {
			Matcher m = SipManager.SIP_CONTACT_FILTER.matcher(url);
			if (m.matches()) {
				SipProfile.Builder builder = new SipProfile.Builder(m.group(3).trim(), m
						.group(4).trim());
				builder.setDisplayName(m.group(1).trim());
				sipProfile = builder.build();
			}
		}

		return sipProfile;

	}

	/**
	 * To start video based on bandwidth
	 * 
	 * @param call
	 */
	public void startVideo(SipCall call) {
		if (call == null) {
			return;
		}

		// For incoming calls the video is only marked as started and not started here; only
		// outgoing calls call startvideo, and only once.
		if (call.mIncomingCall) {
			call.mVideoStarted = true;
			return;
		}

		if (!call.mVideoStarted && !call.mIncomingCall) {
			call.startvideo();
		}

	}

	/**
	 * @param enable
	 *            : Will disable incoming call, if enabled
	 */
	public void setForcedBusyStatus(boolean enable) {
		mIsForcedBusy = enable;
	}

	/**
	 * @return forcedbusy status
	 */
	public boolean getForcedBusyStatus() {
		return mIsForcedBusy;
	}

	public void supportMultipleDomain(boolean enable) {
		mMultipleDomainSupport = enable;
	}

	public boolean isMultipleDomainSupported() {
		return mMultipleDomainSupport;
	}

	/**
	 * Helper function to create the SIP URI from inputs
	 * 
	 * @param purpose
	 *            : target user name
	 * @param userDomain
	 *            : destination domain (if null is passed, it is
	 *            server domain name)
	 * @param serverDomain
	 *            : server domain name
	 * @param port
	 *            : server port number E.g., 5060
	 * @param headers
	 *            : List of SIP headers to add or append
	 * @param gruuParams
	 *            : parameters appended after the closing tag
	 * @return Prepared SIP Uri
	 */
	private String createSipUri(String purpose, String userDomain,
			String serverDomain, int port, ArrayList<SipHeader> headers,
			ArrayList<SipHeader> gruuParams) {

		String sipUri;
		if (port != 5060) {
			sipUri = String.format("<sip:%s@%s:%s",
					purpose.equals(CONFERENCE_TARGET) ? purpose
							: multipleDomainCompliantUser(purpose, userDomain),
					serverDomain, port);
		} else {
			// The conference target never gets the domain suffix, so every user reaches the same
			// conference URI.
			if (purpose.equals(CONFERENCE_TARGET)) {
				sipUri = String.format("<sip:%s@%s", purpose, serverDomain);
			} else if (!purpose.contains("@")) {
				sipUri = String.format("<sip:%s@%s",
						multipleDomainCompliantUser(purpose, userDomain),
						serverDomain);
			} else {
				// A target that already has '@' is used as user@host unchanged on port 5060, with
				// no server domain and no suffix.
				sipUri = "<sip:" + purpose;
			}
		}

		// Headers go inside the angle brackets as a URI query: the first starts with '?' and the
		// rest with '&', for example <sip:conference@h?X-Host-Conference-Id=42>.
		if (headers != null && headers.size() > 0) {
			// <sip:alice@example.com:0>?123456789&abcdefgh
			int i = 0;
			StringBuffer sb = new StringBuffer();
			for (SipHeader sipHeader : headers) {
				if (i == 0) {
					sb.append("?");
				} else {
					sb.append("&");
				}
				sb.append(sipHeader.getName());
				sb.append("=");
				sb.append(sipHeader.getValue());
				i++;
			}
			sipUri += sb.toString();
		}

		// closing tag
		sipUri += ">";

		// GRUU parameters go after the closing '>' as ";name=value" pairs, so they apply to the
		// address and are not part of the URI.
		if (gruuParams != null && gruuParams.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (SipHeader sipHeader : gruuParams) {
				sb.append(";");
				sb.append(sipHeader.getName());
				sb.append("=");
				sb.append(sipHeader.getValue());
			}
			sipUri += sb.toString();
		}

		return sipUri;
	}

	private String createSipUri(String purpose, String userDomain,
			String serverDomain, int port, ArrayList<SipHeader> headers) {
		return createSipUri(purpose, userDomain, serverDomain, port,
				headers, null);
	}

	/**
	 * Converts SipUserProfile instance to SipAccount instance
	 * 
	 * **/
	private SipAccount convertToSipAccount(SipUserProfile userProfile,
			int registerInterval, boolean enableRport,
			ArrayList<SipHeader> headers) {

		String uri = createSipUri(userProfile.getUserId(),
				userProfile.getUserDomain(), userProfile.getServer(),
				userProfile.getPort(), headers);

		SipAccount sipAccount = new SipAccount();
		sipAccount.setDomain(userProfile.getServer());
		sipAccount.setUserDomain(userProfile.getUserDomain());
		sipAccount.setUserid(multipleDomainCompliantUser(
				userProfile.getUserId(), userProfile.getUserDomain()));
		sipAccount.setPasswd(userProfile.getPassword());
		sipAccount.setIdentity(uri);
		sipAccount.setDisplayName(userProfile.getDisplayName());
		sipAccount.setOutboundProxy(userProfile.getOutboundProxy());
		sipAccount.setTransport(userProfile.getTransport());
		sipAccount.setPort(userProfile.getPort());
		sipAccount.setRegisterInterval(registerInterval);
		sipAccount.setEchoCancellation(true);
		sipAccount.setMultipleDomainSupport(mMultipleDomainSupport);
		sipAccount.setEnableRport(enableRport);
		return sipAccount;
	}

	/**
	 * Converts SipAccount instance to SipUserProfile instance
	 * 
	 * **/
	private SipUserProfile convertToSipUserProfile(SipAccount account)
			throws SipException {
		SipUserProfile userProfile = new SipUserProfile();
		userProfile.setUserDomain(account.getUserDomain());
		userProfile.setUserId(account.getUserid());
		userProfile.setPassword(account.getPasswd());
		userProfile.setServer(account.getDomain());
		userProfile.setOutboundProxy(account.getOutboundProxy());
		userProfile.setTransport(account.getTransport());
		userProfile.setPort(account.getPort());

		return userProfile;

	}

	private static SipUserProfile sLocalSipUserProfile = null;

	/**
	 * The profile is filled once from the registered account and kept until unregisterSipUser
	 * clears it. This also copies the account's multiple domain flag into this adapter.
	 */
	private void prepareLocalSipUserProfile() throws SipException {

		if (sLocalSipUserProfile != null) {
			return;
		}

		if (mSipManager != null) {
			SipAccount account = mSipManager.getRegisteredUser();
			if (account != null) {
				sLocalSipUserProfile = convertToSipUserProfile(account);
				mMultipleDomainSupport = account.isMultipleDomainSupport();
			}
		}
	}

	public void changeCallerDisplayName(String displayName) {
		if (mSipManager == null) {
			return;
		}

		try {
			mSipManager.changeCallerDisplayName(displayName);
		} catch (SipException e) {
			LogAdapter.error("Could not change display name as "
					+ e.getMessage());
		}
	}

	public SipCallListener getIncomingCallListener() {
		return mIncomingCallListener;
	}

	/**
	 * To set the incoming call listener to process the incoming call
	 * 
	 * @param listener
	 *            : Call listener interface
	 * @throws SipException
	 *             : when interface implementation is empty
	 */
	public void setIncomingCallListener(SipCallListener listener)
			throws SipException {
		if (listener == null) {
			throw new SipException(
					"Incoming call listener can not set to null");
		}
		mIncomingCallListener = listener;
	}

	/**
	 * Function to register the user in the call server
	 * 
	 * @param userProfile
	 *            : Instance for SipUserProfile
	 * @param registrationInterval
	 *            : register interval, at least 100
	 * @param enableRport
	 *            : True to enable Rport
	 * @param registrationListener
	 *            : User defined interface
	 * @return true if registration was requested, false otherwise
	 * @throws SipRegistrationException
	 *             : When registration fails
	 */
	public synchronized boolean registerSipUser(SipUserProfile userProfile,
			int registrationInterval, boolean enableRport,
			ArrayList<SipHeader> headers,
			SipRegistrationListener registrationListener)
			throws SipRegistrationException {
		boolean ret = false;

		// Intervals under 100 are raised to 100, so for example 30 becomes 100 and 3600 stays
		// 3600.
		if (registrationInterval < DEFAULT_REGISTER_EXPIRY) {
			registrationInterval = DEFAULT_REGISTER_EXPIRY;
		}

		if (mSipManager == null) {
			mSipManager = SipManager.getInstance(mContext);
		}

		// Wait before registering the SIP account
		waitForSeconds(3);

		try {
			SipAccount account = convertToSipAccount(userProfile,
					registrationInterval, enableRport, headers);
			mSipManager.register(account, prepareIncomingCallPendingIntent(),
					registrationListener);

			// The receiver is registered only after the register request is accepted; a
			// SipException leaves no receiver and keeps the old local profile.
			registerIncomingCallReceiver(mContext);
			// The given profile is cached as is, so later URIs use its user id, domain, server and
			// port without rereading the registered account.
			sLocalSipUserProfile = userProfile;
			ret = true;
		} catch (SipException e) {
			LogAdapter.trace("registerSipUser SipException", e);
			ret = false;
		}

		return ret;
	}

	/**
	 * Un-Register user from call server
	 */
	public void unregisterSipUser() {
		if (mSipManager == null) {
			return;
		}

		try {
			LogAdapter.info("Unregister Sip user...");
			mSipManager.unRegister();
		} catch (SipException e) {
			LogAdapter.trace("unregisterSipUser", e);
		} finally {
			// The finally block tears down the receiver, the manager and the cached profile even
			// if unregister fails, so a later registerSipUser builds a new SipManager.
			unregisterIncomingCallReceiver();
			SipManager.stopSipManager();
			mSipManager = null;
			sLocalSipUserProfile = null;
		}
	}

	/**
	 * To make the call
	 * 
	 * @param purpose : User name, or a complete SIP uri starting with "<sip:"
	 * @param headers
	 *            : SIP headers for the call.
	 * @param callListener
	 *            : User defined interface
	 * @param negotiateVideo
	 *            : true if video is to be negotiated
	 * @return SipCall instance
	 */
	public SipCall initiateCall(String purpose,
			boolean negotiateVideo, ArrayList<SipHeader> headers,
			SipCallListener callListener) {
		SipCall sipCall = null;
		String sipUri;

		try {
			prepareLocalSipUserProfile();

			if (sLocalSipUserProfile == null) {
				return null;
			}

			// A target that is already a full SIP URI is used as given, and the headers argument
			// is ignored.
			if (purpose.startsWith("<sip:")) {
				sipUri = purpose;
			} else {

				sipUri = createSipUri(purpose,
						sLocalSipUserProfile.getUserDomain(),
						sLocalSipUserProfile.getServer(),
						sLocalSipUserProfile.getPort(), headers);
			}

			if (mSipManager != null) {
				LogAdapter.info("Making call: " + sipUri);
				sipCall = mSipManager.makeCall(
						sipUri, callListener, negotiateVideo);
			}
		} catch (SipException e) {
			LogAdapter.trace("SipAdapter-initiateCall: Could not initiate Call",
					e);
		}

		return sipCall;
	}

	/**
	 * To make IPBX call from softphone
	 * 
	 * @param dialNum
	 *            : Destination number
	 * @param headers
	 *            : SIP headers for the call.
	 * @param calllistener
	 *            : User defined interface
	 * @param withVideo
	 *            : true if video is to be negotiated
	 * @return SipCall instance
	 */
	public SipCall initiateIPBXCall(String dialNum, ArrayList<SipHeader> headers,
			SipCallListener calllistener, boolean withVideo) {
		String sipUri = null;
		SipCall sipCall = null;

		try {
			prepareLocalSipUserProfile();

			if (sLocalSipUserProfile == null) {
				return null;
			}

		
			// "%23" is decoded to '#' before stripping, or the '%' would be removed and leave "23"
			// in the number.
			dialNum = decodePhoneNumber(dialNum);
			dialNum = removeSplCharFromIPBXNum(dialNum);
			// A null user domain means the dialed number never gets the domain suffix.
			sipUri = createSipUri(dialNum, null, sLocalSipUserProfile.getServer(),
					sLocalSipUserProfile.getPort(), headers);

			if (mSipManager != null) {
				LogAdapter.info("Making IPBX call: " + sipUri);
				sipCall = mSipManager
						.makeCall(sipUri, calllistener, withVideo);
			}
		} catch (SipException e) {
			LogAdapter.trace("initiateIPBXCall", e);
		}

		return sipCall;
	}

	private String removeSplCharFromIPBXNum(String number) {
		// Only digits, '+', '*' and '#' are kept, for example "+1 (555) 010-23#" becomes
		// "+155501023#".
		if (number != null)
			// Allowed characters in Number are numbers, '+', '*' and '#'
			return number.replaceAll("[^0-9\\+\\*\\#]", "");
		else
			return null;
	}

	private String decodePhoneNumber(String encodedNumber) {
		/* Replace %23 with # in the number */
		return encodedNumber.replaceAll("%23", "#");
	}

	/**
	 * To make group call between users like conferencing
	 * 
	 * @param purpose
	 *            : User name
	 * @param headers
	 *            : SIP headers for the call.
	 * @param callListener
	 *            : User defined interface
	 * @return SipCall instance
	 */
	public SipCall initiateGroupCall(String purpose,
			ArrayList<SipHeader> headers, SipCallListener callListener) {
		SipCall sipCall = null;
		String sipUri = null;

		try {
			prepareLocalSipUserProfile();

			if (sLocalSipUserProfile == null) {
				return null;
			}

			sipUri = createSipUri(purpose,
					sLocalSipUserProfile.getUserDomain(),
					sLocalSipUserProfile.getServer(),
					sLocalSipUserProfile.getPort(), headers);

			if (mSipManager != null) {
				LogAdapter.info("Making group call: " + sipUri);
				sipCall = mSipManager.makeCall(
						sipUri, callListener, false);
			}
		} catch (SipException e) {
			LogAdapter.trace("initiateGroupCall", e);
		}

		return sipCall;
	}

	public void answerCall(final SipCall call) {
		// Answering runs on a new thread so the caller does not block; the ringtone stops only
		// after answer returns.
		Thread t = new Thread() {
			public void run() {
				if (call != null) {
					LogAdapter.info("Inside answer call...");
					call.answer(200);
					stopRingtone();
				}
			}
		};
		t.start();
	}

	/**
	 * Generic function to transfer call
	 * 
	 * @param call
	 *            : Call to be transferred
	 * @param targetDetails
	 *            : Destination to which call to be transferred
	 * @return : True if transferred, false otherwise
	 * @throws SipException
	 */
	private boolean transferCall(SipCall call, String targetDetails)
			throws SipException {

		boolean ret = false;

		if (mSipManager != null) {
			// This relies on the cached local profile; if no profile was prepared before, it is
			// null here.
			String refereedBy = createSipUri(
					sLocalSipUserProfile.getUserId(),
					sLocalSipUserProfile.getUserDomain(),
					sLocalSipUserProfile.getServer(),
					sLocalSipUserProfile.getPort(), null);

			ret = mSipManager.transferCall(call, targetDetails,
					refereedBy);
		}

		return ret;
	}

	/**
	 * To transfer a call to the target, replacing the given old call
	 * (attended transfer)
	 * 
	 * @param call
	 *            : Call to be transferred
	 * @param targetSipUri
	 *            : SIP uri to which the call needs to be transferred
	 * @param callId
	 *            : Call id of the call to be replaced
	 * @param fromTag
	 *            : from tag of the call to be replaced
	 * @param toTag
	 *            : to tag of the call to be replaced
	 * @return true if call transferred successfully, false otherwise
	 * @throws SipException
	 */
	public boolean transferCallAttended(SipCall call,
			String targetSipUri, String callId, String fromTag,
			String toTag) throws SipException {
		boolean ret = false;

		prepareLocalSipUserProfile();

		if (mSipManager != null) {

			// Prepare refered by(Referee)
			String refereedBy = createSipUri(
					sLocalSipUserProfile.getUserId(),
					sLocalSipUserProfile.getUserDomain(),
					sLocalSipUserProfile.getServer(),
					sLocalSipUserProfile.getPort(), null);

			// prepare Replaces and its params
			String strReplaceParams = prepareReplaceParam(callId, fromTag,
					toTag);

			// Without a call id there is no Replaces part and the refer goes to the plain target
			// URI.
			if (strReplaceParams != null && !strReplaceParams.isEmpty()) {
				targetSipUri = targetSipUri + "?" + strReplaceParams;
			}

			ret = mSipManager.transferCall(call, targetSipUri,
					refereedBy);
		}

		return ret;
	}

	/**
	 * Prepare Replaces param as per RFC
	 * 
	 * @param callId
	 *            - Old call Id
	 * @param fromTag
	 *            - from tag of the old call
	 * @param toTag
	 *            - to tag of the old call
	 * @return - Replaces param
	 */
	private String prepareReplaceParam(String callId, String fromTag,
			String toTag) {
		// The result has the form "Replaces=<callId>;from-tag=<f>;to-tag=<t>;", ending with ';'.
		// Missing tags are left out, and an empty call id returns null.
		String replaceParam = null;

		StringBuilder replaceParamBuilder = new StringBuilder();

		// Call id is must to form replace param
		if (callId == null || callId.isEmpty()) {
			return null;
		}

		// Add callId
		replaceParamBuilder.append("Replaces=");
		replaceParamBuilder.append(callId);
		replaceParamBuilder.append(";");

		// Add fromTag if provided
		if (fromTag != null && !fromTag.isEmpty()) {
			replaceParamBuilder.append("from-tag=");
			replaceParamBuilder.append(fromTag);
			replaceParamBuilder.append(";");
		}

		// Add toTag if provided
		if (toTag != null && !toTag.isEmpty()) {
			replaceParamBuilder.append("to-tag=");
			replaceParamBuilder.append(toTag);
			replaceParamBuilder.append(";");
		}

		replaceParam = replaceParamBuilder.toString();

		return replaceParam;
	}

	/**
	 * API to transfer call using short call id
	 * 
	 * @param call
	 *            : Call to be transferred
	 * @param targetPurposeCallShortId
	 *            : Destination to which call to be transferred
	 * @return : True if transferred, false otherwise
	 * @throws SipException
	 */
	public boolean transferCallToUser(SipCall call,
			String targetPurposeCallShortId) throws SipException {
		boolean ret = false;

		prepareLocalSipUserProfile();

		if (mSipManager != null) {
			String targetSipUri = createSipUri(
					targetPurposeCallShortId,
					sLocalSipUserProfile.getUserDomain(),
					sLocalSipUserProfile.getServer(),
					sLocalSipUserProfile.getPort(), null);

			String refereedBy = createSipUri(
					sLocalSipUserProfile.getUserId(),
					sLocalSipUserProfile.getUserDomain(),
					sLocalSipUserProfile.getServer(),
					sLocalSipUserProfile.getPort(), null);

			ret = mSipManager.transferCall(call, targetSipUri,
					refereedBy);
		}

		return ret;
	}

	/**
	 * Send IM
	 * 
	 * @param purpose
	 *            : User name
	 * @param message
	 *            : Message to be sent
	 * @throws SipException
	 *             : message not sent
	 * @return : result of sending the message, 0 if not sent
	 */
	public int sendImToPeer(String purpose, String message)
			throws SipException {
		String sipUri = null;
		int ret = 0;

		prepareLocalSipUserProfile();
		try {
			if (sLocalSipUserProfile != null) {
				sipUri = createSipUri(purpose,
						sLocalSipUserProfile.getUserDomain(),
						sLocalSipUserProfile.getServer(),
						sLocalSipUserProfile.getPort(), null);

				if (mSipManager != null) {
					ret = mSipManager.sendSipIm(sipUri, message);
				}
			}
		} catch (SipException e) {
			LogAdapter.trace("SipAdapter-initiateCall: Could not initiate chat",
					e);
		}

		return ret;
	}

	/**
	 * Check for call on hold for incoming call handling
	 * 
	 * @return call hold status
	 */
	public boolean isCallOnhold() {
		return mSipHoldedCall != null;
	}

	/**
	 * Plays ringtone
	 */
	public synchronized void playRingtone() {

		// Added this check to avoid null pointer when stop ringtone called
		// before creating instance
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		}

		if (isNativeCallInProgress()) {
			playCallWaitingTone();
			return;

		}
		// The ringer mode may be the private value 3 (tone plus vibrate) that getRingerMode
		// returns only in app sound mode; other unknown values fall through with no ring and no
		// vibration.
		switch (getRingerMode()) {
		case RINGER_MODE_TONE_VIBRATE:
			playRinger();
			vibrate();
			break;

		case AudioManager.RINGER_MODE_VIBRATE:
			vibrate();
			break;

		case AudioManager.RINGER_MODE_NORMAL:
			playRinger();
			break;

		case AudioManager.RINGER_MODE_SILENT:
			break;
		}

		// At this point we can assume that native call would not be active.
		mAudioManager.setMode(AudioManager.MODE_RINGTONE);

		return;
	}

	/**
	 * Prepares and starts the ringtone player
	 */
	private void playRinger() {
		// Each of the three steps sets the player to null on failure, so later steps skip it and
		// the next call builds a new player instead of reusing one in an error state.
		try {
			if (mRingtonePlayer == null) {
				mRingtonePlayer = new MediaPlayer();
			} else {
				// An existing player is reset so it can take a data source again after an earlier
				// stop.
				mRingtonePlayer.reset();
			}
		} catch (Exception e) {
			LogAdapter.trace("Could not create Ringtone mediaplayer",
					e);
			mRingtonePlayer = null;
		}
		try {
			if (mRingtonePlayer != null) {
				// With a headset connected, the ringtone goes on the voice call stream so it plays
				// through the headset and not the ring speaker.
				if (IsBluetoothPaired()) {
					mRingtonePlayer
							.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				} else {
					mRingtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
				}
				mRingtonePlayer.setDataSource(mContext, getRingerTone());
				mRingtonePlayer.prepare();
			}
		} catch (Exception e) {
			LogAdapter.trace("Could not prepare Ringtone mediaplayer",
					e);
			mRingtonePlayer = null;
		}
		try {
			if (mRingtonePlayer != null) {
				mRingtonePlayer.setLooping(true);
				mRingtonePlayer.start();
			}
		} catch (IllegalStateException e) {
			LogAdapter.trace("Could not start Ringtone mediaplayer",
					e);
			mRingtonePlayer = null;
		} catch (Exception e) {
			LogAdapter.trace("Could not start Ringtone mediaplayer",
					e);
			mRingtonePlayer = null;
		}
	}

	private Uri getRingerTone() {
		// The Notification is only used to hold the chosen sound Uri.
		Notification setSound = new Notification();
		
		// setting the ring tone for call
		// if the caller tone is null then it goes to default ringtone
		Uri tone = selectCallerTone(setSound, MobileCare.getAppUser().getCallRingTone());
		// A null tone falls back to the system default ringtone.
		if (tone == null) {
			return Settings.System.DEFAULT_RINGTONE_URI;
		}

		return tone;
	}

	/**
	 * When app sound mode is set, the app flags replace the device ringer mode. Both flags give 3,
	 * ringtone alone gives normal, vibrator alone gives vibrate, and neither gives silent.
	 */
	private int getRingerMode() {
		int lRingerMode = 0;
		lRingerMode = mAudioManager.getRingerMode();

		if (!mAppSoundMode) {
			return lRingerMode;
		}

		// Application flags decide the mode regardless of the device mode
		if (mAppModeRingtone && mAppModeVibrator) {
			return RINGER_MODE_TONE_VIBRATE;
		}

		if (mAppModeRingtone) {
			return AudioManager.RINGER_MODE_NORMAL;
		}

		if (mAppModeVibrator) {
			return AudioManager.RINGER_MODE_VIBRATE;
		}

		return AudioManager.RINGER_MODE_SILENT;
	}

	/**
	 * Starts vibrator when call rings up
	 */
	private void vibrate() {
		// The flag stops a second vibrate call from restarting the pattern; stopRingtone clears it
		// when it cancels.
		if (mIsVibrating) {
			return;
		}

		if (mVibrator == null) {
			mVibrator = (Vibrator) mContext
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Repeat index 0 restarts at the first entry: no delay, then 2 seconds on and 1 second
		// off, until cancel is called in stopRingtone.
		long[] pattern = { 0, 2000, 1000 };

		mVibrator.vibrate(pattern, 0);

		mIsVibrating = true;
	}

	/**
	 * Plays the call waiting tone
	 */
	private void playCallWaitingTone() {
		try {
			ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
					ToneGenerator.MAX_VOLUME);
			// The tone lasts 3000 ms; startTone does not block, and the generator is released
			// right after it is started.
			tone.startTone(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING, 3000);
			tone.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Function to stop the ringtone
	 */
	public synchronized void stopRingtone() {
		if (mRingtonePlayer != null && mRingtonePlayer.isPlaying()) {
			mRingtonePlayer.stop();
		}

		if (mVibrator != null && mIsVibrating) {
			mVibrator.cancel();
			mIsVibrating = false;
		}
		
		if(mAudioManager != null) {
			if(mAudioManager.getMode() == AudioManager.MODE_RINGTONE) {
				// Bring back to the MODE_NORMAL
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
	}

	/**
	 * Returns if headphone is connected
	 */
	@SuppressWarnings("deprecation")
	public boolean isHeadPhoneConnected() {
		if(mAudioManager == null) {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager.isWiredHeadsetOn();
	}

	/**
	 * Function to mute the stream
	 * 
	 * @param mute
	 */
	public void muteCall(SipCall call, boolean mute) {
		if (call != null) {
			if (mute) {
				call.mute();
			} else {
				call.unmute();
			}
		}

	}

	/**
	 * Toggles hold for the call
	 */
	public void toggleHold(SipCall call) {
		if (call != null) {
			if (call.isOnHold()) {
				unholdCall(call);
			} else {
				holdCall(call);
			}
		}
	}

	/***
	 * To retrieve the file where the hold tone will be played
	 */
	public File getHoldTone() {

		String path = mContext.getFilesDir().getAbsolutePath() + "/rings";

		return new File(path, "holdmusic.wav");
	}

	/**
	 * Function to hold the call
	 */
	public boolean holdCall(SipCall call) {
		boolean holdCall = false;
		if (call != null) {
			if (call.hold("") >= 0) {
				holdCall = true;
			}
		}

		return holdCall;
	}

	/**
	 * Function to take call off from hold
	 */
	public boolean unholdCall(SipCall call) {
		boolean unholdCall = false;
		if (call != null) {
			if (call.offhold() >= 0) {
				unholdCall = true;
			}
		}

		return unholdCall;
	}

	/**
	 * Sets the speaker on or off
	 */
	public void setSpeakerMode(boolean on) {
		if (mSipManager == null) {
			return;
		}

		try {
			mSipManager.setSpeakerMode(on);
		} catch (SipException e) {
			LogAdapter.trace("Could not set speaker mode.", e);
		}
	}

	/**
	 * Checks whether a bluetooth headset is connected
	 * 
	 * @return true if a bluetooth headset is connected
	 */
	public boolean IsBluetoothPaired() {
		boolean value = false;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (bluetoothAdapter == null) {
			return false;
		}

		// This checks the hands free headset profile, not A2DP, so a device with only A2DP reads
		// as not connected.
		int a2dp = bluetoothAdapter
				.getProfileConnectionState(BluetoothProfile.HEADSET);

		if (a2dp == BluetoothProfile.STATE_CONNECTED) {
			value = true;
		}
		return value;
	}

	/**
	 * Change SCO mode based on bluetooth device availability
	 * 
	 * param boolean enable true: to enable SCO mode
	 */
	public synchronized void setBluetoothMode(boolean enable) {
		// This local AudioManager hides the field, so the cached field is never set here.
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setBluetoothA2dpOn(enable);

		// Lollipop and later use communication mode, older versions use in call mode; the mode is
		// set both when enabling and when disabling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}

		mAudioManager.setBluetoothScoOn(enable);

		try {
			if (enable) {
				mAudioManager.startBluetoothSco();
			} else {
				mAudioManager.stopBluetoothSco();
			}
		} catch (NullPointerException e) {
			// java.lang.NullPointerException: Attempt to invoke virtual method
			// 'boolean android.bluetooth.IBluetoothSco.startScoUsingVirtualVoiceCall(android.os.IBinder)'
			// on a null object reference
		}
	}

	/**
	 * To send the digits generated from the dialpad to the other end point
	 * 
	 * @param call
	 *            : Call on which digits to be sent
	 * @param digit
	 *            : Digit to be send, 10 for '*' and 11 for '#'
	 */
	public void sendDtmfCode(SipCall call, int digit) {
		// Accepted range is 0 to 11: 0 to 9 are sent as digits, 10 as '*' and 11 as '#'. Anything
		// else is dropped.
		if (call == null || digit < 0 || digit > 11) {
			return;
		}

		if (digit == 10) {
			call.sendrtprtmf("*");
		} else if (digit == 11) {
			call.sendrtprtmf("#");
		} else {
			call.sendrtprtmf(digit + "");
		}
	}

	public void imSuccessResponse(int hash) {
		IMResponseListener listener = MCController.getInstance().getIMErrorListener();
		if (listener != null) {
			listener.refreshIMListViewForSuccess(hash);
		}
	}

	public void imFailedResponse(int hash) {
		IMResponseListener listener = MCController.getInstance().getIMErrorListener();
		if (listener != null) {
			listener.refreshIMListViewForError(hash);
		}
	}

	public void receiveIMData(String from, String data) {
		MCController.getInstance().receiveIM(from, data);
	}

	/**
	 * To generate random number
	 * 
	 * @return : Returns number of up to 4 digits as string type
	 */
	private String generateConfId() {
		// nextInt(9999) gives 0 to 9998, so the id has one to four digits and no leading zeros,
		// for example 7 or 4821. Ids can repeat between conferences.
		int randomNO = sConfIdRandom.nextInt(9999);

		return "" + randomNO;
	}

	/**
	 * 
	 * To initiate video conference call
	 * 
	 * @param listener
	 *            : Interface provided by UI to process call details
	 * @return SipCall instance for a conference call
	 */
	public SipCall initiateVideoConference(SipCallListener listener) {
		String confId = generateConfId();
		ArrayList<SipHeader> headers = new ArrayList<SipHeader>();
		headers.add(new SipHeader(HOST_CONF_HEADER, confId));

		SipCall confCall = null;

		// The conference id goes in the host header of the INVITE and is also stored on the call,
		// so the host can later attach calls with the same id.
		confCall = initiateCall(CONFERENCE_TARGET, true, // video flag
				headers, listener);

		if (confCall != null) {
			confCall.mConfId = confId;
			confCall.mConfHost = true;
		}

		return confCall;
	}

	/**
	 * To add calls to the conference
	 * 
	 * @param sipCall
	 *            : Call to be added to existing conference
	 * @param confId
	 *            : Conference id
	 * @throws SipException
	 *             : when conference preparation fails
	 */
	public void attachCallToConference(SipCall sipCall, String confId)
			throws SipException {
		// Prepare Conf header
		ArrayList<SipHeader> confHeaders = new ArrayList<SipHeader>();
		confHeaders.add(new SipHeader(CONF_HEADER, confId));

		// Prepare target for refer
		String sipUri = createSipUri(CONFERENCE_TARGET, null,
				sLocalSipUserProfile.getServer(),
				sLocalSipUserProfile.getPort(), confHeaders);

		transferCall(sipCall, sipUri);
	}

    public ArrayList<SipCallLogs> getCallLogsThread(String reqUrl,  
			String accountNo,
			String from, String sessionId, int deliveryType,long upToThisTime, long afterThisTime) throws NetworkException, IOException, SipCallLogsException{
		
		JSONObject reqObj = getCallLogsThreadJSONRequest(accountNo, from, sessionId, upToThisTime, afterThisTime, deliveryType, null);
		LogAdapter.debug("Call logs Request: "+reqObj);
		
		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseObj = networkAdapter.executeJSONRequest(reqUrl, reqObj, REQUEST_TIMEOUT);

		ArrayList<SipCallLogs> sipCallLogsList = null;
		if (responseObj != null) {
			LogAdapter.debug("Call logs Response: "+responseObj);
			sipCallLogsList = processCallLogsThreadJSONResponse(responseObj);
		}
		return sipCallLogsList;
	}
    
    public ArrayList<SipCallLogs> getCallLogsThreadDetail(String reqUrl,  
			String accountNo,
			String from, String sessionId, int deliveryType, long upToThisTime, 
			long afterThisTime, String callId) throws NetworkException, IOException, SipCallLogsException{
		
		JSONObject reqObj = getCallLogsThreadDetailJSONRequest(accountNo, from, sessionId, upToThisTime, afterThisTime, callId, deliveryType, null);
		LogAdapter.debug("Call logs detail Request: "+reqObj);
		
		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseObj = networkAdapter.executeJSONRequest(reqUrl, reqObj, REQUEST_TIMEOUT);

		ArrayList<SipCallLogs> sipCallLogsList = null;
		if (responseObj != null) {
			LogAdapter.debug("Call logs detail Response: "+responseObj);
			sipCallLogsList = processCallLogsThreadDetailJSONResponse(responseObj);
		}
		return sipCallLogsList;
	}
    
    public ArrayList<SipCallLogs> getCallLogByRange(String reqUrl,  
			String accountNo,
			String from, String sessionId, int deliveryType, int rangeStart, int rangeEnd) throws NetworkException, IOException, SipCallLogsException{
		
		JSONObject reqObj = getCallLogByRangeJSONRequest(accountNo, from, sessionId, rangeStart, rangeEnd, deliveryType, null);
		LogAdapter.debug("Call logs By range Request: "+reqObj);
		
		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseObj = networkAdapter.executeJSONRequest(reqUrl, reqObj, REQUEST_TIMEOUT);

		ArrayList<SipCallLogs> sipCallLogsList = null;
		if (responseObj != null) {
			LogAdapter.debug("Call logs By range Response: "+responseObj);
			sipCallLogsList = processCallLogsThreadJSONResponse(responseObj);
		}
		return sipCallLogsList;
	}
    
  
    private static JSONObject getFullJSONRequest(String msgType, String accNo, String senderId, String sessionId, JSONObject messageBody) throws JSONException{
   	 JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("message-type", msgType);
		jsonObject.put("message-ver", "1.0");
		jsonObject.put("message-priority", "P1");
		jsonObject.put("message-from", senderId);
		jsonObject.put("session-id", sessionId);
			
		// Id, expiry and timestamp each read the clock, so they can differ by a few milliseconds.
		jsonObject.put("message-id","" + System.currentTimeMillis());
		jsonObject.put("message-expiry-date","" + System.currentTimeMillis());
		jsonObject.put("message-timestamp","" + System.currentTimeMillis());
		
		jsonObject.put("account-no",accNo);
			
		jsonObject.put("message-body", messageBody);
		return jsonObject;
    }
    
    private JSONObject getCallLogsThreadJSONRequest(String accountNo,
    		String username, String sessionId, long upToThisTime, long afterThisTime, int deliveryType, String[] callIds) {
		// A time of 0 or less is sent as JSON null, which leaves that side of the date range open.
		JSONObject messageBody = new JSONObject(), callLogsRequestJSON = null;
		try {
			messageBody.put("username", username);
			if(upToThisTime>0)
				messageBody.put("beforeThisDate", upToThisTime);
			else
				messageBody.put("beforeThisDate", JSONObject.NULL);
			if(afterThisTime>0)
				messageBody.put("afterThisDate", afterThisTime);
			else
				messageBody.put("afterThisDate", JSONObject.NULL);
			
			callLogsRequestJSON = getFullJSONRequest("get-call-logs-thread", accountNo, username, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getCallLogsJSONRequest", e);
		}
		return callLogsRequestJSON;
	}
    
	private JSONObject getCallLogsThreadDetailJSONRequest(String accountNo, 
			String username, String sessionId, long upToThisTime, long afterThisTime, 
			String contactUsername, int deliveryType, String[] callIds) {
		JSONObject messageBody = new JSONObject(), callLogsRequestJSON = null;
		try {
			messageBody.put("username", username);
			messageBody.put("contacted-username", contactUsername);
			if(upToThisTime>0)
				messageBody.put("beforeThisDate", upToThisTime);
			else
				messageBody.put("beforeThisDate", JSONObject.NULL);
			if(afterThisTime>0)
				messageBody.put("afterThisDate", afterThisTime);
			else
				messageBody.put("afterThisDate", JSONObject.NULL);
			// The detail request always asks for entries 0 to 20, whatever range the caller wants.
			messageBody.put("rangeStart", 0);
			messageBody.put("rangeEnd", 20);
			
			callLogsRequestJSON = getFullJSONRequest("get-call-logs-thread-detail", accountNo, username, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getCallLogsJSONRequest", e);
		}
		return callLogsRequestJSON;
	}
	
	private JSONObject getCallLogByRangeJSONRequest(String accNo, String username, 
			String sessionId, int rangeStart, int rangeEnd, int deliveryType, String[] callIds) {
		JSONObject messageBody = new JSONObject(), callLogsRequestJSON = null;
		try {					
			messageBody.put("username", username);
			messageBody.put("deliveryType", deliveryType);
			// The range is sent only if either end is positive, so 0 and 0 leaves the server to
			// choose.
			if(rangeStart>0 || rangeEnd>0 ) {
				messageBody.put("rangeStart", rangeStart);
				messageBody.put("rangeEnd", rangeEnd);
			}
			if (callIds != null)
				messageBody.put("call-ids",  new JSONArray(Arrays.asList(callIds)));
			else
				messageBody.put("call-ids", JSONObject.NULL);
			
			callLogsRequestJSON = getFullJSONRequest("get-call-logs-thread", accNo, username, sessionId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getCallLogsJSONRequest", e);
		}
		return callLogsRequestJSON;
	}
	
    private ArrayList<SipCallLogs> processCallLogsThreadJSONResponse(JSONObject responseJson) throws SipCallLogsException {
		ArrayList<SipCallLogs> sipCallLogsList = null;
		try {
			String msgType = responseJson.getString("message-type");
			// A response with another message type returns null without an exception, while a
			// matching type with a status other than success throws with the server's reason.
			if (msgType != null && msgType.equals("get-call-logs-thread-response")) {
				String status = responseJson.getJSONObject("message-body").optString("status");
				if(status.equals("success")){
					sipCallLogsList = getCallLogsThreadsFromJSONResponse(responseJson);
				}else{
					String statusReason = responseJson.getJSONObject("message-body").optString("status-reason");
					throw new SipCallLogsException(statusReason);
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processCallLogsJSONResponse", e);
		}
		return sipCallLogsList;
	}
    
    private ArrayList<SipCallLogs> processCallLogsThreadDetailJSONResponse(JSONObject responseJson) throws SipCallLogsException {
		ArrayList<SipCallLogs> sipCallLogsList = null;
		try {
			String msgType = responseJson.getString("message-type");
			if (msgType != null && msgType.equals("get-call-logs-response")) {
				String status = responseJson.getJSONObject("message-body").optString("status");
				if(status.equals("success")){
					sipCallLogsList = getCallLogsThreadsFromJSONResponse(responseJson);
				}else{
					String statusReason = responseJson.getJSONObject("message-body").optString("status-reason");
					throw new SipCallLogsException(statusReason);
				}
			}
		} catch (JSONException e) {
			LogAdapter.trace("processCallLogsJSONResponse", e);
		}
		return sipCallLogsList;
	}
    /**
     * Missing fields in each call entry get optString and optInt defaults, an empty string or 0,
     * instead of failing.
     */
    private ArrayList<SipCallLogs> getCallLogsThreadsFromJSONResponse(JSONObject responseJson) throws JSONException{
    	ArrayList<SipCallLogs> sipCallLogsList = new ArrayList<SipCallLogs>();
    	
    	JSONArray calls = responseJson.getJSONObject("message-body").getJSONArray("call");
	
    	for (int i = 0; i < calls.length(); i++) {
			JSONObject callObj = calls.getJSONObject(i);
			SipCallLogs sipCallLog = new SipCallLogs(callObj.optString("username"),callObj.optString("caller-no"), callObj.optString("display-name"),callObj.optString("title"),callObj.optString("first-name"),
	    			callObj.optString("last-name"),callObj.optString("practice"),callObj.optString("department"),callObj.optString("location"),callObj.optString("role"),callObj.optString("call-id"),
	    			callObj.optInt("call-type"),callObj.optLong("call-time"),callObj.optLong("call-duration"),callObj.optInt("seen-status"),callObj.optString("hospital-name"),callObj.optString("phone-number"), callObj.optLong("last-active-time"));
	    	
	    	sipCallLogsList.add(sipCallLog);
		}
    	return sipCallLogsList;
    }
    
    public boolean acknowledgeMissedCallRead(String reqUrl, String accountNo, String from, String sesionId, String[] callIds)
			throws NetworkException, IOException {
		JSONObject reqObj = getMissedCallAckJSONRequest(accountNo, from, sesionId, callIds);
		LogAdapter.debug("Missed Call Ack Request: "+reqObj.toString());
		NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
		JSONObject responseObj = networkAdapter.executeJSONRequest(reqUrl, reqObj, REQUEST_TIMEOUT);
		boolean status = false;
		// Any non empty response counts as acknowledged; its content is not checked.
		if (responseObj != null && responseObj.length() > 0){
			LogAdapter.debug("Missed Call Ack Response: "+responseObj.toString());
			status = true;
		}
		return status;
	}
    
    private JSONObject getMissedCallAckJSONRequest(String accno, String username, String sesId, String[] callIds) {
		JSONObject messageBody = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		JSONObject reqObj = null;
		try {
			
			jsonObject.put("call_ids", new JSONArray(Arrays.asList(callIds)));
			
			messageBody.put("acknowledge_Data", jsonObject);
			messageBody.put("acknowledge_type", "missed_call_acknowledge");
			reqObj = getFullJSONRequest("acknowledge-message", accno, username, sesId, messageBody);
		} catch (JSONException e) {
			LogAdapter.trace("getPagerReadAckJSONRequest",e);
		}
		return reqObj;
	}
    
    /**
     * The array holds upload bandwidth, download bandwidth and packet loss, in that order.
     */
    protected float[] getVideoBandwidthDetails(int sessionId) {
		float[] videoBandwidth = new float[3];
		ISipService sipService = AmsipService.getService();
		AmsipTask oAmsipTask = (sipService == null) ? null : sipService.getAmsipTask();
		if (oAmsipTask == null) {
			LogAdapter
					.error("Video On/Off based on bandwidth will not work");
			return videoBandwidth;
		}
		videoBandwidth[0] = oAmsipTask.amsessiongetvideouploadbandwidth(sessionId);
		videoBandwidth[1] = oAmsipTask.amsessiongetvideodownloadbandwidth(sessionId);
		videoBandwidth[2] = oAmsipTask.amsessiongetInstantvideopacketloss(sessionId);

		return videoBandwidth;
	}
    
	protected void setVideoDisplay(Object display) {
		ISipService service = AmsipService.getService();

		if (service == null) {
			return;
		}

		AmsipTask task = service.getAmsipTask();

		if (task == null) {
			return;
		}

		if (display != null) {
			task.setvideodisplay(display);
		} else {
			task.setvideodisplay(null);
		}
	}
	
	/**
	 * Values 0 to 9 pick a packaged tone; any other value uses the same tone as 0. The package
	 * name comes from a known raw resource so the Uri points into this app's own package.
	 */
	private Uri selectCallerTone(Notification setSound, int x) {
		switch (x) {
		case 0:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623936");
			break;

		case 1:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623945");
			break;

		case 2:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623946");
			break;

		case 3:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623948");
			break;

		case 4:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623949");
			break;

		case 5:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623951");
			break;

		case 6:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623953");
			break;

		case 7:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623956");
			break;

		case 8:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623957");
			break;

		case 9:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623958");
			break;

		default:
			setSound.sound = Uri.parse("android.resource://"
					+ MobileCare.app.getResources().getResourcePackageName(
							R.raw.after_hours) + "/2131623936");

		}
		
		return setSound.sound;
		
	}

	

}
