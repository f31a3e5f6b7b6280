/*
 * Abstract callback with a single hook for refreshing contact status.
 */
package com.fenranex.aconyx.mc.controller;

public abstract class AutoRefreshListener {
	public abstract void refreshContactStatus();
}
