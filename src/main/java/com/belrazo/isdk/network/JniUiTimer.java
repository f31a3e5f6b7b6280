/*
 * Drives a repeating callback into native code on the main thread. startTimer posts a runnable to
 * the main looper, and each run calls nativeOnTimer with the stored pointer and then re-posts
 * itself after mDelayMillis. stopTimer removes pending posts and clears mTimerRun, so a run
 * already in progress sees it is no longer current and stops.
 */
package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

public class JniUiTimer extends Handler {
    private TimerRunnable mTimerRun;
    private long mNativePointer = 0;
    private int mDelayMillis;

    public JniUiTimer(long nativePointer) {
        super(Looper.getMainLooper());

        mNativePointer = nativePointer;
    }

    public void startTimer(int millis) {
        if (mTimerRun != null) {
            stopTimer();
        }

        mDelayMillis = millis;
        if (mTimerRun == null) {
            mTimerRun = new TimerRunnable();
        }
        // The first tick runs as soon as the main looper reaches it, with no delay; mDelayMillis
        // only spaces the later ticks.
        this.post(mTimerRun);
    }

    public void stopTimer() {
        this.removeCallbacks(mTimerRun);
        mTimerRun = null;
    }

    private native void nativeOnTimer(long nativePointer);

    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            nativeOnTimer(mNativePointer);
            // Re-posts itself while still current, so the timer keeps firing until stopTimer clears it.
            if (mTimerRun == this) {
                JniUiTimer.this.postDelayed(this, mDelayMillis);
            }
        }

    }
}
