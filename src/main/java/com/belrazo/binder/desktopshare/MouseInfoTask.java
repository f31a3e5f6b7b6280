/*
 * Passes the sink a cursor tile with only id and position set, posted by onMouseInfo when the
 * cursor image key has not changed.
 */
package com.belrazo.binder.desktopshare;

class MouseInfoTask
        implements Runnable {

    final DesktopShareEngine engine;
    final RenderModels.TileInfo mouseInfo;

    MouseInfoTask(DesktopShareEngine dsEngineController, RenderModels.TileInfo tileInfo) {
        engine = dsEngineController;
        mouseInfo = tileInfo;
    }

    @Override
    public void run() {
        if (engine.sink != null) {
            engine.sink.onCursorUpdate(mouseInfo);
        }
    }
}
