/*
 * Callbacks through which DataSharingClient reports connection state, session replies and parsed
 * data. onStarted and onJoined get 0 on success or else a DsCode ordinal, and onDisconnected gets
 * a ChannelEvent ordinal.
 */
package com.belrazo.binder.desktopshare;

public interface DataSharingListener {
	boolean onConnected();
	boolean onDisconnected(int code);
	boolean onStarted(int code);
	boolean onStopped();
	boolean onJoined(int code);
	boolean onLeft();
	boolean onSharingInfo(RenderModels.ScreenState sharingInfo);
	boolean onBlocksReceived(RenderModels.BlockInfo[] blocks, int count);
	boolean onCachesRequested(RenderModels.BlockInfo[] blocks, int count);
	boolean onCachesReceived(RenderModels.CacheEntry[] caches, int count);
	boolean onMouseInfo(RenderModels.DisplayInfo mouseInfo);
	void onProxyAuthFailed();
}
