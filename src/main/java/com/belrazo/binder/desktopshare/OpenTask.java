/*
 * Posted task that reports an OPEN event to its channel's onOpen.
 */
package com.belrazo.binder.desktopshare;

class OpenTask implements Runnable {

	@Override
	public void run() {
		channel.onOpen(ChannelBase.ChannelEvent.OPEN, channel);		
	}

	OpenTask(ChannelBase c) {
		channel = c;
	}
	final ChannelBase channel;
}
