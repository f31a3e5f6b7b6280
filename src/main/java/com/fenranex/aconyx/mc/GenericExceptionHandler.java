/*
 * Uncaught-exception handler that records the throwable twice, through LogAdapter.trace and then
 * printStackTrace, and does nothing else.
 */
package com.fenranex.aconyx.mc;

import android.content.Context;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

public class GenericExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Context mContext = null;

	public GenericExceptionHandler(Context context) {
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		LogAdapter.trace("Uncaught error: ", exception);
		exception.printStackTrace();
	}

}
