package com.fenranex.aconyx.mc.view.menu;

import android.content.Context;

import java.util.List;

/**
 * Fixed left menu of the tablet containers: the same MCHomeMenuAdapter.MCMenuItem rows and
 * selection as the phone sliding menu.
 */
public class MCLeftMenuAdapter extends MCHomeMenuAdapter {
	public MCLeftMenuAdapter(Context context, List<?> items) {
		super(context, items);
	}
}
