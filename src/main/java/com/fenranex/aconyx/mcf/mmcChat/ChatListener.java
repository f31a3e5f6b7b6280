/*
 * Callback contract through which the chat WebSocket client hands the application connection open,
 * close and error events, chat messages, presence and typing changes, participant lists,
 * screen-share state and presenter acknowledgements.
 */
package com.fenranex.aconyx.mcf.mmcChat;

import java.util.List;

import org.java_websocket.handshake.ServerHandshake;

public interface ChatListener {

    public void onParticipantList(List<ChatParticipant> participantList);

    public void onOpen(ServerHandshake handshake);

    /**
     * ChatWSClient fills these from the incoming JSON: from is its "user" field, message is
     * "data", sender is "From" and to is "To".
     */
    public void onMessage(String from, String message, String sender,
                          String to);

    public void onParticipantJoined(String who);

    public void onParticipantDisconnect(String who);

    public void onTypingStart(String from);

    public void onClose(int code, String reason, boolean remote);

    public void onError(Exception ex);

    /**
     * ChatWSClient passes the "presenter" field as to and "displayName" as from.
     */
    public void onScreenShareStart(String to, String from, String sessionKey);

    public void onScreenShareInfo(String sessionKey);

    public void onScreenShareStopped(String sessionKey);

    public void onScreenSharePaused(String sessionKey);

    public void onMakePresenterAck(String presenter);

    public void onRevokePresenterAck(String presenter);
}
