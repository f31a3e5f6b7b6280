/*
 * Contract for showing a chat head and later removing it.
 */
package com.fenranex.aconyx.mc.controller;

public interface MMCNativeCallListener {
	public void showChatHead();
	public void removeChatHead();
}
