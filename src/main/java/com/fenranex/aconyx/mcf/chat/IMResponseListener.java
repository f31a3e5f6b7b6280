/*
 * Callback for refreshing an IM list view, with one method for success and one for error, each
 * given an integer code.
 */
package com.fenranex.aconyx.mcf.chat;

public interface IMResponseListener{
	public void refreshIMListViewForSuccess(int code);
	public void refreshIMListViewForError(int code);
}
