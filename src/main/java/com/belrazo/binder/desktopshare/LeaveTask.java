/*
 * Resets the engine state to not-initialized, via MainThreadPoster, after the session reports that
 * it left.
 */
package com.belrazo.binder.desktopshare;

class LeaveTask
        implements Runnable {

    final DesktopShareEngine engine;

    LeaveTask(DesktopShareEngine dsEngineController) {
        engine = dsEngineController;
    }

    @Override
    public void run() {
        engine.state = DesktopShareEngine.DsState.DS_NOT_INIT;
    }
}
