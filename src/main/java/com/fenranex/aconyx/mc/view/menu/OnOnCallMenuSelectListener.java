package com.fenranex.aconyx.mc.view.menu;

/** The Interface OnOnCallMenuSelectListener. */
public interface OnOnCallMenuSelectListener {

	/**
	 * On on call menu item selected.
	 *
	 * @param itemId the itemId of the menu item selected
	 */
	void OnOnCallMenuSelected(int itemId);
}
