package com.fenranex.aconyx.mc.view.menu;

import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;

/** The Interface OnContactFilterSetListener. */
public interface OnContactFilterSetListener {

	/**
	 * On contact filter set.
	 *
	 * @param filter the filter
	 * @param filterSearchType the search type
	 */
	void onContactFilterSet(AddressbookSearchFilter filter, int filterSearchType);
	
	/**
	 * On PB contact selected.
	 *
	 * @param selectedItemIndex the index of the item clicked
	 */
	void onPBContactSelected(int selectedItemIndex);
}
