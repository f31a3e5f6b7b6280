/*
 * Done callback for the screen-share component. When sharing finishes, it logs a warning locally
 * and to the server log, then resets the session's screen-share provider.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.screenshare.ScreenShareComponent;

class ScreenShareStoppedListener implements ScreenShareComponent.DoneCallback {
    final SessionCoreImpl session;

    ScreenShareStoppedListener(SessionCoreImpl session) {
        this.session = session;
    }

    @Override
    public void onDone() {
        SdkLogger.warn(SessionCoreImpl.TAG, "onScreenShareStopped");
        this.session.postServerLog(SessionCoreImpl.TAG, "onScreenShareStopped");
        this.session.resetScreenShareProvider();
    }
}
