package com.beldanix.vbyantisip;

import android.os.Binder;

//Binder will be used to expose the AmsipService
public class SipServiceBinder extends Binder {
	private ISipService service = null;

	/**
	 * Keeps the given reference as is; getService returns that same object, possibly null.
	 */
	public SipServiceBinder(ISipService service) {
		this.service = service;
	}

	public ISipService getService() {
		return this.service;
	}
}
