/*
 * The chat of a joined session: it sends text, leaves the chat and lists messages, while the
 * listener receives incoming messages in batches.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface ChatProvider {
    void sendMessage(String message, ApiCallback<Void> callback);

    void quitChat(ApiCallback<Void> callback);

    List<ChatMessage> getMessages();

    interface OnChatEventListener {
        void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages);
    }
}
