/*
 * Clears the cursor by passing null to the sink's onCursorUpdate when run via MainThreadPoster; it
 * does nothing without a sink.
 */
package com.belrazo.binder.desktopshare;

class CursorClearedTask
        implements Runnable {

    final DesktopShareEngine engine;

    CursorClearedTask(DesktopShareEngine dsEngineController) {
        engine = dsEngineController;
    }

    @Override
    public void run() {
        if (engine.sink != null) {
            engine.sink.onCursorUpdate(null);
        }
    }
}
