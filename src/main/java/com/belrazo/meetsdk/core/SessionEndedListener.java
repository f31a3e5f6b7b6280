/*
 * The session-end handler that JoinSessionResultCallback installs. When the session signals it is
 * ready after leaving, it runs cleanup on the owning callback's MxSessionManager.
 */
package com.belrazo.meetsdk.core;

class SessionEndedListener implements SessionApi.SessionReadyListener {
    final JoinSessionResultCallback owner;

    SessionEndedListener(JoinSessionResultCallback parent) {
        this.owner = parent;
    }

    @Override
    public void onReady() {
        SdkLogger.warn(MxSessionManager.TAG, "joinSession OnLifeCycleListener.onSessionEnded");
        owner.manager.cleanup();
    }

}
