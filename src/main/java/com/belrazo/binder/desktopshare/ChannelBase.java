/*
 * Base for a channel whose open, close, text and proxy-auth-failure signals are wrapped in small
 * Runnable tasks and posted through MainThreadPoster rather than called directly; each task then
 * calls the matching callback with this channel. Binary data skips the poster and reaches onData
 * at once on the calling thread, with null dropped.
 */
package com.belrazo.binder.desktopshare;

public abstract class ChannelBase {

	protected enum ChannelEvent {
		OPEN, // Event for Open
		ERROR, // Event for Error
		CLOSE, // Event for Close
		READ_TIMEOUT // Event for read timeout
	}

	public void signalOpen() {

		MainThreadPoster.getInstance().post(new OpenTask(this));

	}

	public void signalClose() {
		MainThreadPoster.getInstance().post(new CloseTask(this));
	}

	public void dispatchData(byte[] data) {

		if (data == null) {
			return;
		}

		onData(data, this);

	}

	public void dispatchText(String data) {
		MainThreadPoster.getInstance().post(new TextTask(this, data));
	}

	public void signalProxyAuthFailed() {
		MainThreadPoster.getInstance().post(new ReadyTask(this));
	}

	public abstract void onOpen(ChannelEvent event, ChannelBase channel);

	public abstract void onClose(ChannelEvent event, ChannelBase channel);

	public abstract void onProxyAuthFailed(ChannelBase channel);

	/**
	 * The default ignores text; subclasses override it to handle text messages.
	 */
	public void onText(String data, ChannelBase channel) {

	}

	public abstract void onData(byte[] data, ChannelBase channel);

}
