/*
 * Single-method callback with no arguments and no result, so any state it needs must come from the
 * implementer.
 */
package com.fenranex.aconyx.mc.util;

public interface SelectedListListener {
	void onSelectedListListener();
}
