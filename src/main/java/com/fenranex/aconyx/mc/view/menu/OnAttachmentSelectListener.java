package com.fenranex.aconyx.mc.view.menu;

/** The Interface OnAttachmentSelectListener. */
public interface OnAttachmentSelectListener {

	/**
	 * On attachment selected.
	 *
	 * @param itemId the itemId of the menu item selected
	 */
	void onAttachmentSelected(int itemId);
}
