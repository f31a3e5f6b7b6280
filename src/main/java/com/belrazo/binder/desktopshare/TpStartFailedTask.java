/*
 * Handles a start reported with a positive error code: via MainThreadPoster, it resets the engine
 * to not-initialized and reports the session closed to any attached sink.
 */
package com.belrazo.binder.desktopshare;

class TpStartFailedTask
        implements Runnable {

    final DesktopShareEngine engine;

    TpStartFailedTask(DesktopShareEngine dsEngineController) {
        engine = dsEngineController;
    }

    @Override
    public void run() {
        engine.state = DesktopShareEngine.DsState.DS_NOT_INIT;
        if (engine.sink != null) {
            engine.sink.onSessionClosed();
        }
    }
}
