/*
 * Keeps two partial wake locks, one for incoming and one for outgoing SIP transactions. Both locks
 * are created the first time callback_sip_state runs, using the Context stored by
 * configureAmsipWakeLock, so that method must be called first. Each SIP state code then releases a
 * lock, holds it with no time limit, or holds it for a fixed number of milliseconds.
 */
package com.beldanix.amsip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class AmsipWakeLock {
	private static final String mTag = "AmsipWakeLock";
	private static Context mContext;

	private static final String AMSIP_WAKELOCK_OUTGOING_TRANSACTION = "com.beldanix.PENDING_OUTGOING_TRANSACTION";
	private static final String AMSIP_WAKELOCK_INCOMING_TRANSACTION = "com.beldanix.PENDING_INCOMING_TRANSACTION";

	private static PowerManager.WakeLock mIncomingWakeLock;
	private static PowerManager.WakeLock mOutgoingWakeLock;

	private static PowerManager mPowerManager;
	private final static int STATE_NO_ACTIVE_INCOMING_TRANSATION = 0;
	private final static int STATE_ACTIVE_INCOMING_TRANSATION_PENDING = 1;
	private final static int STATE_NO_ACTIVE_OUTGOING_TRANSATION = 2;
	private final static int STATE_ACTIVE_OUTGOING_TRANSATION_PENDING = 3;

	public static int configureAmsipWakeLock(Context context) {
		mContext = context;
		return 0;
	}

	/**
	 * Holds the outgoing lock for one second, but only after callback_sip_state has created it;
	 * before that, the call does nothing.
	 */
	public static int acquireOutgoingWakeLock(int duration_ms) {
		if (mOutgoingWakeLock != null)
			mOutgoingWakeLock.acquire(1000);
		return 0;
	}

	@SuppressLint("Wakelock")
	public static int callback_sip_state(int sip_state) {
		try {
			// mContext must already be set; if it is null this line throws NullPointerException,
			// which the SecurityException handler below does not catch.
			if (mPowerManager == null)
				mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// Turning off reference counting means repeated acquires do not add up, so one release
			// frees the lock however many acquires came before it.
			if (mPowerManager != null && mIncomingWakeLock == null) {
				mIncomingWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						AMSIP_WAKELOCK_INCOMING_TRANSACTION);
				if (mIncomingWakeLock != null)
					mIncomingWakeLock.setReferenceCounted(false);
			}
			if (mPowerManager != null && mOutgoingWakeLock == null) {
				mOutgoingWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						AMSIP_WAKELOCK_OUTGOING_TRANSACTION);
				if (mOutgoingWakeLock != null)
					mOutgoingWakeLock.setReferenceCounted(false);
			}
			// Codes 0 and 1 drive the incoming lock, and codes 2 and 3 drive the outgoing lock;
			// any other value changes neither lock.
			switch (sip_state) {
			case STATE_NO_ACTIVE_INCOMING_TRANSATION:
				Log.i(mTag, "mIncomingWakeLock -> STATE_NO_ACTIVE_INCOMING_TRANSATION");
				if (mIncomingWakeLock != null)
					mIncomingWakeLock.release();
				break;

			case STATE_ACTIVE_INCOMING_TRANSATION_PENDING:
				Log.i(mTag, "mIncomingWakeLock -> STATE_ACTIVE_INCOMING_TRANSATION_PENDING");
				// With no timeout, the lock stays held until state 0 releases it.
				if (mIncomingWakeLock != null)
					mIncomingWakeLock.acquire();
				break;

			case STATE_NO_ACTIVE_OUTGOING_TRANSATION:
				Log.i(mTag, "mOutgoingWakeLock -> STATE_NO_ACTIVE_OUTGOING_TRANSATION");
				if (mOutgoingWakeLock != null)
					mOutgoingWakeLock.acquire(1000);
				break;

			case STATE_ACTIVE_OUTGOING_TRANSATION_PENDING:
				Log.i(mTag, "mOutgoingWakeLock -> STATE_ACTIVE_OUTGOING_TRANSATION_PENDING");
				// The 32-second timeout lets the lock expire on its own if state 2 never arrives.
				if (mOutgoingWakeLock != null)
					mOutgoingWakeLock.acquire(32000);
				break;
			}
		} catch (SecurityException e) {
			// Without the wake lock permission, creating or acquiring a lock throws
			// SecurityException; logging it here lets the callback still return 0.
			Log.e(mTag, "SecurityException occured // wake_lock support is not granted...", e);
		}
		return 0;
	}

}
