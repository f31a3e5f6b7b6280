/*
 * Applies the join outcome when run via MainThreadPoster. A positive error code resets the engine
 * to not-initialized and reports the session closed; zero or negative marks it joined and reports
 * sharing started. Sink calls are skipped when no sink is attached.
 */
package com.belrazo.binder.desktopshare;

import android.util.Log;

class JoinResultTask
        implements Runnable {

    final DesktopShareEngine engine;
    final int errCode;

    JoinResultTask(DesktopShareEngine dsEngineController, int code) {
        engine = dsEngineController;
        errCode = code;
    }

    @Override
    public void run() {
        Log.w(DesktopShareEngine.LOG_TAG, "OnDSTpJoin errCode=" + errCode + " mEngineSink=" + engine.sink);
        if (errCode > 0) {
            engine.state = DesktopShareEngine.DsState.DS_NOT_INIT;
            if (engine.sink != null) {
                engine.sink.onSessionClosed();
            }
        } else {
            engine.state = DesktopShareEngine.DsState.DS_JOINED;
            if (engine.sink != null) {
                engine.sink.onSharingStarted();
            }
        }
    }
}
