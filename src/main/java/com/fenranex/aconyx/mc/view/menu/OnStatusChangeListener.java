package com.fenranex.aconyx.mc.view.menu;

/**
 * The listener interface for receiving onStatusChange events.
 */
public interface OnStatusChangeListener {

	/**
	 * On status change.
	 */
	void onStatusChange(boolean isCallGoingOn);
}
