package com.belrazo.binder.desktopshare;

/**
 * Forwards the ready signal (the proxy refused authentication) to onProxyAuthFailed of its channel.
 */
class ReadyTask implements Runnable {

	@Override
	public void run() {
		channel.onProxyAuthFailed(channel);
	}

	final ChannelBase channel;

	ReadyTask(ChannelBase c) {
		channel = c;
	}
}
