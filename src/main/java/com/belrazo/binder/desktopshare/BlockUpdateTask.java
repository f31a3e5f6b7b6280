/*
 * Sends one monitor's changed rectangle and pixel array to the sink when run via MainThreadPoster;
 * the pixels are read when the task runs, not when it is posted, and a missing sink is only
 * logged.
 */
package com.belrazo.binder.desktopshare;

import android.graphics.Rect;
import android.util.Log;

class BlockUpdateTask
        implements Runnable {

    final DesktopShareEngine engine;
    final MonitorData monitor;
    final Rect blockRect;

    BlockUpdateTask(DesktopShareEngine dsEngineController, MonitorData data, Rect rect) {
        engine = dsEngineController;
        monitor = data;
        blockRect = rect;
    }

    @Override
    public void run() {
        if (engine.sink != null) {
            engine.sink.onBlockUpdate(monitor.region, blockRect, monitor.getPixels());
        } else {
            Log.e(DesktopShareEngine.LOG_TAG, "mEngineSink is NULL, fail to update UI");
        }
    }
}
