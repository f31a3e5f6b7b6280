/*
 * Lazily created, synchronized singleton whose post queues the given Runnable to run on the
 * Android main thread through a Handler bound to the main Looper.
 */
package com.belrazo.binder.desktopshare;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
    private static MainThreadPoster instance = null;
    private Handler handler = null;

    private MainThreadPoster() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized MainThreadPoster getInstance() {
        if (instance == null) {
            instance = new MainThreadPoster();
        }

        return MainThreadPoster.instance;
    }

    public void post(Runnable r) {
        this.handler.post(r);
    }
}
