package com.fenranex.aconyx.mc.view.menu;

import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineFilter;

/** The Interface OnTeleMedFilterSetListener. */
public interface OnTeleMedFilterSetListener {

	/**
	 * On physician filter set.
	 *
	 * @param filter the filter
	 */
	void onPhysicianFilterSet(TeleMedicineFilter filter);
}
