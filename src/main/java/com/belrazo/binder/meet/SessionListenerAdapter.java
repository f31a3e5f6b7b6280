/*
 * Connects board session events to the owner. Elapsed time, expiry and end events go to the
 * owner's sessionListener, and presenter and host changes go to its rosterListener. The
 * session-ready signal starts roster and page loading and then completes the callback given at
 * construction.
 */
package com.belrazo.binder.meet;

import com.belrazo.meetsdk.core.SdkLogger;

class SessionListenerAdapter implements BoardEventSubscriber.SessionListener {
    final LiveSessionInteractorImpl owner;
    final ApiCallbacks.ResultCallback callback;

    SessionListenerAdapter(LiveSessionInteractorImpl owner, ApiCallbacks.ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSessionReady() {
        SdkLogger.warn(LiveSessionInteractorImpl.TAG, "subscribeEvents->onSessionReady");
        this.owner.log(LiveSessionInteractorImpl.TAG, "onSessionReady retrieve pages");
        // Rosters are subscribed and pages requested with no callback, so the caller's success
        // below does not wait for the pages to arrive; its result is owner.sessionId.
        this.owner.subscribeRosters();
        owner.retrievePages(null);
        if (this.callback != null) {
            this.callback.onSuccess(owner.sessionId);
        }
    }

    @Override
    public void onElapsedTime(long elapsedTime) {
        SdkLogger.warn(LiveSessionInteractorImpl.TAG, "onSessionTimeElapsed timeInSeconds=" + elapsedTime);
        owner.log(LiveSessionInteractorImpl.TAG, "onSessionTimeEasped timeInSeconds=" + elapsedTime);
        if (this.owner.sessionListener != null) {
            this.owner.sessionListener.onElapsedTimeChanged(elapsedTime);
        }
    }

    @Override
    public void onSessionExpired() {
        SdkLogger.warn(LiveSessionInteractorImpl.TAG, "onSessionExpired ");
        owner.log(LiveSessionInteractorImpl.TAG, "onSessionExpired");
        if (this.owner.sessionListener != null) {
            this.owner.sessionListener.onSessionExpired();
        }
    }

    @Override
    public void onSessionEnded() {
        SdkLogger.warn(LiveSessionInteractorImpl.TAG, "onSessionEnded ");
        owner.log(LiveSessionInteractorImpl.TAG, "onSessionEnded");
        if (this.owner.sessionListener != null) {
            this.owner.sessionListener.onSessionEnded();
        }
    }

    @Override
    public void onPresenterChanged() {
        owner.log(LiveSessionInteractorImpl.TAG, "onPresenterChange");
        // Presenter and host changes bypass sessionListener and reach only rosterListener; if
        // rosterListener is not set, the change is dropped.
        if (owner.rosterListener != null) {
            owner.rosterListener.onPresenterAssigned();
        }
    }

    @Override
    public void onHostChanged() {
        owner.log(LiveSessionInteractorImpl.TAG, "onPresenterChange");
        if (owner.rosterListener != null) {
            owner.rosterListener.onHostAssigned();
        }
    }
}
