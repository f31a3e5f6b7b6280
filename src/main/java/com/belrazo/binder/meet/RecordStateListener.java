/*
 * Relays recording state changes to the meeting. Each new state is logged to the SDK log and the
 * meeting log, then passed unchanged to the session listener if one is set.
 */
package com.belrazo.binder.meet;

import com.belrazo.meetsdk.core.SdkLogger;

class RecordStateListener implements BoardEventSubscriber.RecordingListener {

    final LiveSessionInteractorImpl meeting;

    RecordStateListener(LiveSessionInteractorImpl meeting) {
        this.meeting = meeting;
    }

    @Override
    public void onRecordingUpdated(int state) {
        SdkLogger.debug(LiveSessionInteractorImpl.TAG, "onRecordStateChanged state=" + state);
        meeting.log(LiveSessionInteractorImpl.TAG, "onRecordStateChanged state=" + state);
        if (meeting.sessionListener != null) {
            meeting.sessionListener.onRecordingStatusChanged(state);
        }
    }

}
