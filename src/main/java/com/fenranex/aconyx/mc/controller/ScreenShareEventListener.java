/*
 * Called when screen sharing starts, with server session id and token.
 */
package com.fenranex.aconyx.mc.controller;

public interface ScreenShareEventListener {
	void onScreenShareStart(String serverSessionId,String serverToken);
}
