/*
 * Outcome callbacks that OutgoingCallListener fires when a dial-out call connects or fails.
 */
package com.fenranex.aconyx.mc.controller;

public interface DialOutListener {

	public void onDialOutSuccess();
	public void onDialOutFailure();
}
