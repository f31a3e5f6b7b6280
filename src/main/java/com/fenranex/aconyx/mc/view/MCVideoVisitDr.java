package com.fenranex.aconyx.mc.view;

import android.content.Context;

/**
 * Video visit entry for physicians: they pick the physician to consult directly, with no intake
 * session (the call then carries an empty virtual-visit header).
 */
public class MCVideoVisitDr {

	public static void actionMCVideoVisitDr(Context context, String callingActivity) {
		MCAllPhysician.actionMCAllPhysician(context, callingActivity, null);
	}
}
