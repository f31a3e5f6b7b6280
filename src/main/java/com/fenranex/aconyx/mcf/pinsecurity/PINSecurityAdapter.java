package com.fenranex.aconyx.mcf.pinsecurity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

/**
 * Adapter for PIN security handling and lock app requirements.
 */
public class PINSecurityAdapter {

	private Context mContext = null;

	private static PINSecurityAdapter sPinSecurityInstance;
	private PINSettings mPinSettings;
	private AlarmManager alarmManager = null;

	/**
	 * Track last use of application. Should be accessed using
	 * static method only.
	 */
	private static long mLastAppUsedTimeMs = System.currentTimeMillis();

	/**
	 * Track idle lock settings on/off. If it's ON, PIN lock is required for
	 * lock
	 */
	private boolean mAppIdleLockOn;
	/**
	 * Track status of app lock. True means app is locked. This is purely
	 * to track app view lock (setting up device password is different)
	 */
	private boolean mAppLockStatus;

	/**
	 * flag to handle special cases where we don't lock app
	 * in any situation. For e.g. If while app is in lock screen,
	 * we need to handle password authentication popup ui, then
	 * that can be done without app locking.
	 */
	private boolean mOverrideLock = false;

	private PINSecurityAdapter(Context context) {
		mContext = context;
		mAppLockStatus = false;
		alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Singleton class instance.
	 *
	 * @return instance of PIN security adapter.
	 */
	public static synchronized PINSecurityAdapter getInstance(Context context) {
		if (sPinSecurityInstance == null) {
			sPinSecurityInstance = new PINSecurityAdapter(context);
		}
		return sPinSecurityInstance;
	}

	/**
	 * Activity will need to call this every time user
	 * interacts with activity.
	 */
	public static void setAppLastUsedTime() {
		mLastAppUsedTimeMs = System.currentTimeMillis();
	}


	/**
	 * Set PIN settings used for static and idle lock.
	 * @param settings
	 */
	public void setPinSettings(PINSettings settings) {
		mPinSettings = settings;
	}


	/**
	 * Set PIN to application.
	 * @param pin
	 */
	public void setPIN(String pin) {
		SharedPreferences pinPrefs = mContext.getSharedPreferences("FenranexMC.pin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pinPrefs.edit();
		editor.putString("pin", pin);
		editor.commit();
		// Schedule idle lock.
		scheduleLockApp();
	}

	/**
	 * Validate given PIN.
	 * @param pin
	 */
	public boolean validatePIN(String pin) {
		SharedPreferences pinPrefs = mContext.getSharedPreferences("FenranexMC.pin", Context.MODE_PRIVATE);
		String currentPin = pinPrefs.getString("pin", "");
		// If PIN is valid.
		boolean validPin;
		if (!currentPin.equals("") && !currentPin.equals(pin)) {
			validPin = false;
		} else {
			validPin= true;
			// PIN is valid. Update lockstatus to false.
			mAppLockStatus = false;
		}
		// Reschedule idle lock.
		scheduleLockApp();
		return validPin;
	}

	/**
	 * Application idle lock is desired but all activities should
	 * handle idle lock.
	 * The records on idle lock are being maintained in pinSecurityAdapter
	 * as long as there is a session present.
	 */
	public void onApplicationIdleLock() {
		mAppIdleLockOn = true;
	}

	public void offApplicationIdleLock() {
		mAppIdleLockOn = false;
		mAppLockStatus = false;
		clearLockIntent();
	}

	/**
	 * Lock the app. This method should be called when back ground lock
	 * has to be initiated when device is locked but app is running in
	 * back ground.
	 */
	public void lockApp() {
		UserProfile user = MobileCare.getAppUser();
		// Return if password reset is required.
		if (user != null && (user.isChangePasscodeRequired() || user.isChangePasswordRequired()))
			return;

		// Return immediately if there is a call in place.
		if(MCController.getInstance() != null && MCController.getInstance().isCallMode()){
			LogAdapter.debug("PINSecurityAdapter: call in progress");
			return;
		}

		// Check if the desired idle time is achieved. If desired idle time is
		// reached, then do a foreground lock. In case it's running in background,
		// then put that in transaction.
		long timeDiff = System.currentTimeMillis() - mLastAppUsedTimeMs;
		if (mAppIdleLockOn && timeDiff > mPinSettings.getIdleTimeOut()*1000) {
			if (MCConstants.mIsAppInBackground) {
				// App has not launched PIN screen. Set flag for backgroundLockPending.
				MCConstants.mIsAppLockedInBackground = true;
				LogAdapter.debug("loackApp: backgroundLockApp");
			} else {
				// App is foreground. Launch pin activity right away.
				LogAdapter.debug("loackApp: foregroundLockApp");
				Intent i = new Intent(mContext, mPinSettings.getPinActivityClass());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Make sure we set app lock status to TRUE.
				mAppLockStatus = true;
				mContext.startActivity(i);
			}
		} else {
			// Can lock only if app is not in lock already and app idle lock is desired.
			LogAdapter.debug("loackApp: scheduleLockApp");
			scheduleLockApp();
		}
	}

	/**
	 * Returns true to override the lockapp
	 *
	 * @return
	 */
	public boolean isOverrideLock() {
		return mOverrideLock;
	}

	/**
	 * Set true to override the lockapp functionality.
	 *
	 * @param mOverrideLock
	 */
	public void overrideLock(boolean mOverrideLock) {
		this.mOverrideLock = mOverrideLock;
	}


	/**
	 * Get current app lock status.
	 * @return
	 */
	public boolean isAppLocked() {
		return mAppLockStatus;
	}

	/**
	 * Setter method for app lock status.
	 * @param status
	 */
	public void setAppLockStatus(boolean status) {
		mAppLockStatus = status;
		return;
	}
	/**
	 * Lock the app. This method should be called when standby lock
	 * has to be initiated. i.e. when Device is asleep but app has to
	 * be locked.
	 */
	public void forcedLockApp() {
		UserProfile user = MobileCare.getAppUser();
		// Return if password reset is required.
		if (user != null && (user.isChangePasscodeRequired() || user.isChangePasswordRequired()))
			return;

		// Return immediately if there is a call in place.
		if(MCController.getInstance() != null && MCController.getInstance().isCallMode()){
			LogAdapter.debug("PINSecurityAdapter: call in progress");
			return;
		}

		//force locking the app.
		if (!mAppLockStatus && mAppIdleLockOn) {
			if (MCConstants.mIsAppInBackground) {
				// App has not launched PIN screen. Set flag for backgroundLockPending.
				MCConstants.mIsAppLockedInBackground = true;
				LogAdapter.debug("standbyLockApp: backgroundLockApp");
			} else {
				// App is foreground. Launch pin activity right away.
				LogAdapter.debug("standbyLockApp: foregroundLockApp");
				Intent i = new Intent(mContext, mPinSettings.getPinActivityClass());
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Make sure we set app lock status to TRUE.
				mAppLockStatus = true;
				mContext.startActivity(i);
			}
		} else return;

	}

	/**
	 * Use android's alarm manager to handle idle lock.
	 */
	private void scheduleLockApp() {
		if (mAppLockStatus || !mAppIdleLockOn) return;

		Intent intent = new Intent(mContext, LockAppReceiver.class);
		intent.setAction(LockAppReceiver.LOCK_APP_INTENT);
		PendingIntent operation = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, mLastAppUsedTimeMs
				+ mPinSettings.getIdleTimeOut()*1000, operation);
	}

	/**
	 * Cancel the lock intent.
	 */
	private void clearLockIntent() {
		Intent intent = new Intent(mContext, LockAppReceiver.class);
		intent.setAction(LockAppReceiver.LOCK_APP_INTENT);
		PendingIntent operation = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(operation);
	}

	/**
	 * Delete all databases of the application.
	 * @return result of the last database deletion.
	 */
	public synchronized boolean wipe() {
		 boolean status = false;
		 try {
			 String[] databases = mContext.databaseList();
			 //Delete those databases
			 for(String dbName : databases) {
			  status = mContext.deleteDatabase(dbName);
			 }
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
		 return status;
	 }
}
