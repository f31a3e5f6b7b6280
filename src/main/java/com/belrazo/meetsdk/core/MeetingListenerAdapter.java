/*
 * Listens for the chat provider quitting and clears the session's chat provider, so the session no
 * longer holds one that has quit.
 */
package com.belrazo.meetsdk.core;

import com.belrazo.meetsdk.chat.ChatProviderImpl;

class MeetingListenerAdapter implements ChatProviderImpl.QuitListener {
    final SessionCoreImpl session;

    MeetingListenerAdapter(SessionCoreImpl session) {
        this.session = session;
    }

    @Override
    public void onQuit() {
        session.resetChatProvider();
    }
}
