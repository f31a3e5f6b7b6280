package com.belrazo.binder.desktopshare;

/**
 * Forwards the ready signal to onReady of its channel.
 */
class ReadyTask implements Runnable {

	@Override
	public void run() {
		channel.onReady(channel);
	}

	final ChannelBase channel;

	ReadyTask(ChannelBase c) {
		channel = c;
	}
}
