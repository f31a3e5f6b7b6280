/*
 * Mirrors audio-conference events onto the shared meeting object, logging each one through the
 * meeting first. Started and updated events set its audioConfStarted flag to true, and the ended
 * event sets it to false. Host mute and unmute events are only logged and change no state.
 */
package com.belrazo.binder.meet;

class AudioConfListener implements BoardEventSubscriber.AudioConferenceListener {

    final LiveSessionInteractorImpl meeting;

    AudioConfListener(LiveSessionInteractorImpl meeting) {
        this.meeting = meeting;
    }

    /**
     * The notification of audio conference started.
     */
    @Override
    public void onAudioConferenceStarted() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onAudioConfStarted");
        meeting.audioConfStarted = true;
    }

    /**
     * The notification of audio conference updated.
     */
    @Override
    public void onAudioConferenceUpdated() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onAudioConfUpdated");
        // An update also sets the flag, so an update that arrives without a prior start event
        // still marks the conference as running.
        meeting.audioConfStarted = true;
    }

    /**
     * The notification of audio conference ended.
     */
    @Override
    public void onAudioConferenceEnded() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onAudioConfEnded");
        meeting.audioConfStarted = false;
    }

    @Override
    public void onAudioMutedByHost() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onAudioMutedByHost");
    }

    @Override
    public void onAudioUnmutedByHost() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onAudioUnmutedByHost");
    }

}
