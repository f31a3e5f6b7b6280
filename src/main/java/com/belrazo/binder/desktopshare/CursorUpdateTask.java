/*
 * Passes a cursor tile carrying image data, built by sendPendingMouseInfo from a cached entry, to
 * the sink when run via MainThreadPoster; it is skipped without a sink.
 */
package com.belrazo.binder.desktopshare;

class CursorUpdateTask
        implements Runnable {

    final DesktopShareEngine engine;
    final RenderModels.TileInfo cursorInfo;

    CursorUpdateTask(DesktopShareEngine dsEngineController, RenderModels.TileInfo tileInfo) {
        engine = dsEngineController;
        cursorInfo = tileInfo;
    }

    @Override
    public void run() {
        if (engine.sink != null) {
            engine.sink.onCursorUpdate(cursorInfo);
        }
    }
}
