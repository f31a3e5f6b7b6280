package com.fenranex.aconyx.mc.view.menu;

/** The Interface OnProfileMenuSelectListener. */
public interface OnProfileMenuSelectListener {

	/**
	 * On Profile menu item selected.
	 *
	 * @param itemId the itemId of the menu item selected
	 */
	void OnProfileMenuSelected(int itemId);
}
