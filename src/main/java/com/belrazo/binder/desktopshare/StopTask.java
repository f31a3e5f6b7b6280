/*
 * Resets the engine state to not-initialized, via MainThreadPoster, after the session reports a
 * stop, then tells any attached sink that sharing stopped.
 */
package com.belrazo.binder.desktopshare;

class StopTask
        implements Runnable {

    final DesktopShareEngine engine;

    StopTask(DesktopShareEngine dsEngineController) {
        engine = dsEngineController;
    }

    @Override
    public void run() {
        engine.state = DesktopShareEngine.DsState.DS_NOT_INIT;
        if (engine.sink != null) {
            engine.sink.onSharingStopped();
        }
    }
}
