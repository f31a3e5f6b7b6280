/*
 * Tells the sink, via MainThreadPoster, that a monitor went away, passing the MonitorInfo that
 * clearMonitors built from the monitor's region.
 */
package com.belrazo.binder.desktopshare;

class MonitorRemovedTask
        implements Runnable {

    final DesktopShareEngine engine;
    final RenderModels.MonitorInfo monitorInfo;

    MonitorRemovedTask(DesktopShareEngine dsEngineController, RenderModels.MonitorInfo info) {
        engine = dsEngineController;
        monitorInfo = info;
    }

    @Override
    public void run() {
        if (engine.sink != null) {
            engine.sink.onMonitorRemoved(monitorInfo);
        }
    }
}
