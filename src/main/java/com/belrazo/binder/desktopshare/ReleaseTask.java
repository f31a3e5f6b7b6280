/*
 * Runs once capture reports it stopped. With a stored callback it clears the releasing flag and
 * notifies the callback, then retries the singleton release.
 */
package com.belrazo.binder.desktopshare;

class ReleaseTask
        implements Runnable {

    final DesktopShareEngine engine;

    ReleaseTask(DesktopShareEngine dsEngineController) {
        engine = dsEngineController;
    }

    @Override
    public void run() {
        if (engine.releaseCallback != null) {
            DesktopShareEngine.instance.releasing = false;
            engine.releaseCallback.onReleased();
        }
        DesktopShareEngine.release(null);
    }
}
