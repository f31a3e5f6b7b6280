/*
 * Sets the meeting's videoConfStarted flag to true when a video conference starts; it overrides
 * only that start event.
 */
package com.belrazo.binder.meet;

class ScreenShareStateListener implements BoardEventSubscriber.VideoConferenceListener {

    final LiveSessionInteractorImpl meeting;

    ScreenShareStateListener(LiveSessionInteractorImpl meeting) {
        this.meeting = meeting;
    }

    @Override
    public void onVideoConferenceStarted() {
        meeting.videoConfStarted = true;
    }

}
