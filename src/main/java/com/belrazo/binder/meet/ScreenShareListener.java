package com.belrazo.binder.meet;

import com.belrazo.meetsdk.MxSession;

class ScreenShareListener implements BoardEventSubscriber.DocumentStatusListener {

    final LiveSessionInteractorImpl meeting;

    ScreenShareListener(LiveSessionInteractorImpl meeting) {
        this.meeting = meeting;
    }

    /**
     * The notification of desktop conference started.
     */
    @Override
    public void onDocumentConfStarted() {
        meeting.desktopSharing = true;
    }

    /**
     * The notification of desktop conference updated.
     */
    @Override
    public void onDocumentConfUpdated() {
        meeting.desktopSharing = true;
    }

    /**
     * The notification of desktop conference ended.
     */
    @Override
    public void onDocumentConfEnded() {
        meeting.desktopSharing = false;
    }

    /**
     * Screen share started on the given page.
     *
     * @param pageItemId The id of the shared page.
     */
    @Override
    public void onPageLoaded(String pageItemId) {
        meeting.log(LiveSessionInteractorImpl.TAG, "onScreenShareStarted pageItemId=" + pageItemId);
        if (meeting.componentListener != null) {
            meeting.componentListener.onComponentChanged(MxSession.ComponentType.ScreenShare);
        }
    }

    @Override
    public void onDocumentSuspended() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onScreenSharePaused");
    }

    @Override
    public void onDocumentClosed() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onScreenShareResumed");
    }

    /**
     * Screen share stopped on the given page.
     *
     * @param pageItemId The id of the shared page.
     */
    @Override
    public void onPageChanged(String pageItemId) {
        meeting.log(LiveSessionInteractorImpl.TAG, "onScreenShareStopped pageItemId=" + pageItemId);
    }

}
