/*
 * Callbacks for chat display, participant updates, finishing and user disconnects.
 */
package com.fenranex.aconyx.mc.controller;

public interface UpdateChatListener {
	
	void showChat();
	void updateChatParticipant();
	void finishActivity();
	void onUserDisconnect(String userId);
	
}
