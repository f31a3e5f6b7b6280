package com.fenranex.aconyx.mc.view.menu;

/**
 * The listener interface for receiving onHomeMenuItemClick events on the menu view.
 */
public interface OnHomeMenuItemClickListener {

	/**
	 * On home menu item click.
	 *
	 * @param fragmentId the fragment id to display in home activity
	 */
	void onHomeMenuItemClick(int fragmentId);
}
