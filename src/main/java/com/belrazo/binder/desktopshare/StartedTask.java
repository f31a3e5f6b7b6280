/*
 * Marks the engine started, via MainThreadPoster, once the session reports a start with no
 * positive error code, then notifies any attached sink.
 */
package com.belrazo.binder.desktopshare;

class StartedTask
        implements Runnable {

    final DesktopShareEngine engine;

    StartedTask(DesktopShareEngine dsEngineController) {
        engine = dsEngineController;
    }

    @Override
    public void run() {
        engine.state = DesktopShareEngine.DsState.DS_STARTED;
        if (engine.sink != null) {
            engine.sink.onSharingStarted();
        }
    }
}
