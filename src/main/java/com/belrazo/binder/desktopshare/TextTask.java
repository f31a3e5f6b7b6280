/*
 * Posted task that hands its stored text to the channel's onText.
 */
package com.belrazo.binder.desktopshare;

class TextTask implements Runnable {

	final ChannelBase channel;
	final String text;

	TextTask(ChannelBase c, String s) {
		channel = c;
		text = s;
	}

	@Override
	public void run() {
		channel.onText(text, channel);
	}

}
