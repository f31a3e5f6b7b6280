/*
 * Completes a join-audio request. On success it records the local participant's mute state and
 * hands the caller the session's voip provider. On failure it resets that provider before passing
 * the error on, so a failed join leaves no provider in place.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.binder.content.RosterParticipant;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;

class JoinAudioCallback implements ApiCallback<Void> {

    final SessionCoreImpl session;
    final boolean mute;
    final ApiCallback callback;

    JoinAudioCallback(SessionCoreImpl session, boolean mute, ApiCallback callback) {
        this.session = session;
        this.mute = mute;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Void data) {
        // Assumes getMyself returns a RosterParticipant; any other type throws
        // ClassCastException.
        if (session.sessionInteractor != null)
            ((RosterParticipant) session.sessionInteractor.getMyself()).setVoipStatus(mute ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute);
        // The caller receives the session's voipProvider field, not the Void result; a mute value
        // of true maps to VoipStatus.Mute and false to VoipStatus.Unmute.
        callback.onCompleted(session.voipProvider);
        session.logAtLevel(SdkLogger.LogLevel.DEBUG, "Join audio with voip successfully");
    }

    @Override
    public void onFailed(SessionError error) {
        // Resetting before notifying means the caller's onFailed already sees the session without
        // a voip provider.
        session.resetVoipProvider();
        callback.onFailed(error);
        session.logAtLevel(SdkLogger.LogLevel.ERROR, "Join audio failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
    }
}
