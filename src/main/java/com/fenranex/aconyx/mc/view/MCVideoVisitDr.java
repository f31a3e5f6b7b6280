package com.fenranex.aconyx.mc.view;

import android.content.Context;

/**
 * Video visit entry for physicians: the physician search and filter, with no intake session (a
 * visit call is placed from TCC staff's MCVideoVisit only).
 */
public class MCVideoVisitDr {

	public static void actionMCVideoVisitDr(Context context, String callingActivity) {
		MCAllPhysician.actionMCAllPhysician(context, callingActivity, null);
	}
}
