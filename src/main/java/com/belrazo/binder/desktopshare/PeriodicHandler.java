/*
 * Main-looper Handler that runs a listener's onTick at once and then every delayMs, the tick task
 * reposting itself after each call until stop removes it.
 */
package com.belrazo.binder.desktopshare;

import android.os.Handler;
import android.os.Looper;

public class PeriodicHandler extends Handler {
	private TickListener listener;
	private int delayMs;

	private TickTask task;

	public PeriodicHandler() {
		super(Looper.getMainLooper());
	}

	public void start(TickListener l, int delay) {
		if (task != null) {
			stop();
		}
		listener = l;
		delayMs = delay;
		if (task == null) {
			task = new TickTask();
		}
		post(task);
	}

	public void stop() {
		removeCallbacks(task);
		task = null;
	}

	private class TickTask implements Runnable {
		@Override
		public void run() {
			if (listener != null) {
				listener.onTick();
			}
			// Reposting after the callback means each interval counts from the end of the previous
			// tick.
			PeriodicHandler.this.postDelayed(this, delayMs);
		}
	}

	public interface TickListener {
		void onTick();
	}
}
