/*
 * Polls its ScreenCapture for a frame every 100 ms while capturing is set, then clears that flag
 * and tells the listener that capture stopped.
 */
package com.belrazo.binder.desktopshare;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class CaptureLoop implements Runnable {

	@Override
	public void run() {
		while (capture.capturing) {
			capture.captureFrame();
			Lock lock = new ReentrantLock();
			lock.lock();
			try {
				// An interrupt only shortens this sleep; the loop exits when it next finds
				// capturing false.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// not import exception to stop our loop
			}
			lock.unlock();
		}

		capture.capturing = false;
		if (listener != null) {
			listener.onCaptureStopped();
		}
	}

	final ScreenCapture capture;
	final ScreenCapture.CaptureListener listener;

	CaptureLoop(ScreenCapture c, ScreenCapture.CaptureListener l) {
		capture = c;
		listener = l;
	}
}
