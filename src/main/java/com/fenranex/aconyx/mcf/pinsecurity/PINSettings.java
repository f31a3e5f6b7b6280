package com.fenranex.aconyx.mcf.pinsecurity;

/**
 * Class to store all PIN related settings.
 */
public class PINSettings {
	/**
	 * Activity to be used for PIN.
	 */
	private Class<?> mPinActivityClass = null;
	/**
	 * Idle time out. All time is considered in seconds
	 * unless it is mentioned.
	 */
	private int mIdleTimeOutSeconds;
	/**
	 * Number of failure attempts before which data should
	 * be wiped.
	 */
	private int mFailureAttempts;
	/**
	 * Wipe needs to be handled by the app using mcf
	 * as what should be wiped is user specific.
	 */
	private boolean mDoWipe;


	public PINSettings(Class<?> activityClass, int lockTime) {
		mPinActivityClass = activityClass;
		mIdleTimeOutSeconds = lockTime;
		// Use default failure attempts and wipe value. These can
		// be set by calling setter methods, if overriding
		// is desired.
		mFailureAttempts = 5;
		mDoWipe = false;
	}

	/**
	 * Getter to get PIN activity class.
	 * @return Activity class set for PIN.
	 */
	public Class<?> getPinActivityClass() {
		return mPinActivityClass;
	}

	/**
	 * Setter to set Activity class for PIN.
	 * @param activity
	 */
	public void setPinActivityClass(Class<?> activity) {
		mPinActivityClass = activity;
	}

	/**
	 * Returns idle timeout in seconds.
	 * @return
	 */
	public int getIdleTimeOut() {
		return mIdleTimeOutSeconds;
	}

	/**
	 * Set idle time out in seconds.
	 * @param timeOutSeconds
	 */
	public void setIdleTimeOut(int timeOutSeconds) {
		mIdleTimeOutSeconds = timeOutSeconds;
	}

	/**
	 * Getter to get number of failure attempt tolerated.
	 * @return
	 */
	public int getFailureAttempts() {
		return mFailureAttempts;
	}

	/**
	 * Setter to set allowed failure attempts before wipe.
	 * @param attempts
	 */
	public void setFailureAttempts(int attempts) {
		mFailureAttempts = attempts;
	}

	/**
	 * Check if a wipe is desired.
	 * @return
	 */
	public boolean doWipe() {
		return mDoWipe;
	}

	/**
	 * Set wipe or no-wipe settings.
	 * @param wipe
	 */
	public void setDoWipe(boolean wipe) {
		mDoWipe = wipe;
	}


}
