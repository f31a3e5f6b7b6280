/*
 * Handles a disconnect when run via MainThreadPoster, resetting the engine to not-initialized and
 * telling any attached sink the session closed.
 */
package com.belrazo.binder.desktopshare;

class ClosedTask
        implements Runnable {

    final DesktopShareEngine engine;

    ClosedTask(DesktopShareEngine dsEngineController) {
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
