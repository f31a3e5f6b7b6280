/*
 * Hands a monitor's region and pixel array to the sink via MainThreadPoster; the pixels are read
 * when the task runs, not when it is posted.
 */
package com.belrazo.binder.desktopshare;

class MonitorUpdateTask
        implements Runnable {

    final DesktopShareEngine engine;
    final MonitorData monitor;

    MonitorUpdateTask(DesktopShareEngine dsEngineController, MonitorData data) {
        engine = dsEngineController;
        monitor = data;
    }

    @Override
    public void run() {
        if (engine.sink != null) {
            engine.sink.onMonitorUpdate(monitor.region, monitor.getPixels());
        }
    }
}
