/*
 * After the connection opens, starts sharing under config.dsId when config.secure is set, or joins
 * otherwise; it does nothing if the session or config was cleared before it ran.
 */
package com.belrazo.binder.desktopshare;

class OpenedTask
        implements Runnable {

    final DesktopShareEngine engine;

    OpenedTask(DesktopShareEngine dsEngineController) {
        engine = dsEngineController;
    }

    @Override
    public void run() {
        if (engine.session == null || engine.config == null) {
            return;
        }
        if (engine.config.secure) {
            engine.session.start(engine.config.dsId);
        } else {
            engine.session.join(engine.config.dsId);
        }
    }
}
