/*
 * Callback interface with one method that passes a long value, milis, to its implementer.
 */
package com.fenranex.aconyx.mc.view;

public interface SetCalenderListener {

	void setCalenderListener(long milis);
}
