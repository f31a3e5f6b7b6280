/*
 * Holds one user's sound, vibration, tone and message-notification settings for the
 * set-sound-settings request. setUserSoundProfileJSONRequest reads each getter and copies the
 * value into the message body. Numeric settings are ints sent unchanged, while on/off message
 * options are booleans that the builder turns into 1 or 0. The class only stores values and checks
 * none of them.
 */
package com.fenranex.aconyx.mcf.userprofile;

public class UserSoundProfile {
	/**
	 * Sent as "sound". The constructor sets it to 1, the only field started at a non-zero value.
	 */
	private int mIsSound;
	private int mIsVibrate;
	private int mIsSilentModeNotifactionSound;
	private int mCallRingTone;
	private int mAlertRingTone;
	private int mMsgRingTone;
	private int mMsgAlertInterval;
	/**
	 * None of the boolean flags are set in the constructor, so they start false.
	 */
	private boolean mMsgConversationToneEnable;
	private boolean mMsgCriticalToneEnable;
	private boolean mMsgNonCriticalToneEnable;
	private boolean mMsgGrpCriticalToneEnable;
	private boolean mMsgGrpNonCriticalToneEnable;
	private boolean mMsgCriticalReadReportEnable;
	private boolean mMsgNonCriticalReadReportEnable;

	/**
	 * Not set in the constructor, so it stays 0 until setVideoStream is called.
	 */
	private int videoStream;

	public boolean isMsgNonCriticalReadReportEnable() {
		return mMsgNonCriticalReadReportEnable;
	}

	public void setMsgNonCriticalReadReportEnable(
			boolean mMsgNonCriticalReadReportEnable) {
		this.mMsgNonCriticalReadReportEnable = mMsgNonCriticalReadReportEnable;
	}

	/**
	 * Read by isOfflineSmsEnable. The request builder sends it reversed, 0 when true.
	 */
	private boolean mSmsOfflineEnable;

	public UserSoundProfile() {
		mIsSound = 1;
		mIsVibrate = 0;
		mIsSilentModeNotifactionSound = 0;
		mCallRingTone = 0;
		mAlertRingTone = 0;
		mMsgRingTone = 0;
		mMsgAlertInterval = 0;
	}
	
	public int getIsSound() {
		return mIsSound;
	}

	public void setIsSound(int isOn) {
		mIsSound = isOn;
	}

	public int getIsVibrate() {
		return mIsVibrate;
	}

	public void setIsVibrate(int isOn) {
		mIsVibrate = isOn;
	}

	public int getSilentModeNotifactionSound() {
		return mIsSilentModeNotifactionSound;
	}

	public void setSilentModeNotifactionSound(int isOn) {
		mIsSilentModeNotifactionSound = isOn;
	}

	public int getCallRingTone() {
		return mCallRingTone;
	}

	public void setCallRingTone(int callRingtone) {
		mCallRingTone = callRingtone;
	}

	public int getMessageRingTone() {
		return mMsgRingTone;
	}

	/**
	 * Stores into mMsgRingTone, which the request sends as "message-tone".
	 */
	public void setMessageRingTone(int alertRingtone) {
		mMsgRingTone = alertRingtone;
	}

	public int getAlertRingTone() {
		return mAlertRingTone;
	}

	/**
	 * Stores into mAlertRingTone, which the request sends as "alert-tone".
	 */
	public void setAlertRingTone(int msgRingtone) {
		mAlertRingTone = msgRingtone;
	}

	public int getMessageAlertInterval() {
		return mMsgAlertInterval;
	}

	public void setMessageAlertInterval(int interval) {
		mMsgAlertInterval = interval;
	}

	public boolean isMsgConversationToneEnable() {
		return mMsgConversationToneEnable;
	}

	public void setMsgConversationToneEnable(boolean enable) {
		mMsgConversationToneEnable = enable;
	}

	public boolean isMsgCriticalToneEnable() {
		return mMsgCriticalToneEnable;
	}

	public void setMsgCriticalToneEnable(boolean enable) {
		mMsgCriticalToneEnable = enable;
	}

	public boolean isMsgNonCriticalToneEnable() {
		return mMsgNonCriticalToneEnable;
	}

	public void setMsgNonCriticalToneEnable(boolean enable) {
		mMsgNonCriticalToneEnable = enable;
	}

	public boolean isMsgGrpCriticalToneEnable() {
		return mMsgGrpCriticalToneEnable;
	}

	public void setMsgGrpCriticalToneEnable(boolean enable) {
		mMsgGrpCriticalToneEnable = enable;
	}

	public boolean isMsgGrpNonCriticalToneEnable() {
		return mMsgGrpNonCriticalToneEnable;
	}

	public void setMsgGrpNonCriticalToneEnable(boolean enable) {
		mMsgGrpNonCriticalToneEnable = enable;
	}
	
	public boolean isMsgCriticalReadReportEnable() {
		return mMsgCriticalReadReportEnable;
	}

	public void setMsgCriticalReadReportEnable(boolean enable) {
		mMsgCriticalReadReportEnable = enable;
	}
	
	public boolean isOfflineSmsEnable() {
		return mSmsOfflineEnable;
	}

	public void setOfflineSmsEnable(boolean enable) {
		mSmsOfflineEnable = enable;
	}
	
	public int getVideoStream() {
		return videoStream;
	}

	public void setVideoStream(int videoStream) {
		this.videoStream = videoStream;
	}

}
