/*
 * When the voip session ends, posts an onVoipLeft server log and resets the session's voip
 * provider, so the session no longer holds the ended provider.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.voip.VoipSession;

class VoipLeftListener implements VoipSession.OnVoipEndListener {
    final SessionCoreImpl session;

    VoipLeftListener(SessionCoreImpl parent) {
        session = parent;
    }

    @Override
    public void onVoipEnded(VoipProvider provider) {
        session.postServerLog(SessionCoreImpl.TAG, "onVoipLeft");
        session.resetVoipProvider();
    }
}
