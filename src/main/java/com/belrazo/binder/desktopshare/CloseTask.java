/*
 * Posted task that reports a CLOSE event to its channel's onClose.
 */
package com.belrazo.binder.desktopshare;

class CloseTask implements Runnable {

	@Override
	public void run() {
		channel.onClose(ChannelBase.ChannelEvent.CLOSE, channel);
	}

	final ChannelBase channel;

	CloseTask(ChannelBase c) {
		channel = c;
	}
}
