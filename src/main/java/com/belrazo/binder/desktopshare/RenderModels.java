/*
 * Plain data holders for the sharing protocol: server connection details, display, block, monitor
 * and screen-state descriptions built from ShareProto messages, cache entries and captured frame
 * buffers. Constructors taking a message narrow its long fields to int, and toRect turns an x, y,
 * width, height message into an android Rect whose right is x plus width and bottom is y plus
 * height.
 */
package com.belrazo.binder.desktopshare;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class RenderModels {

	/**
	 * Connection settings for the sharing server; toString prints all fields except secure and
	 * port.
	 */
	public static class ServerInfo {
		@Override
		public String toString() {
			return "ServerAddr=" + serverAddr + " Token=" + token + " RosterId="
					+ rosterId + " DSId=" + dsId;
		}

		public String serverAddr;
		
		public String token;
		
		public String rosterId;
		
		public String dsId;

		public boolean secure;

		public int port;
		
		
	}

	public static class Dimension {
		public Dimension(long width, long height) {
			this.width = width;
			this.height = height;
		}

		public Dimension() {
		}

		@Override
		public String toString() {
			return "[" + width + ":" + height + "]";
		}

		public long width;
		public long height;
	}

	/**
	 * The constructor creates dimension and origin; extent and data start null.
	 */
	public static class RegionData {
		public Dimension dimension;
		public Point origin;
		public Point extent;
		public int type;
		public int dataSize;

		public int offsetX;
		public int offsetY;

		public byte[] data;

		public RegionData() {
			dimension = new Dimension();
			origin = new Point();
		}

	}

	public static class TileInfo {
		public int id;

		public Point size;

		public RegionData regionData;

		public TileInfo() {
			regionData = new RegionData();
		}
	}

	public static class DisplayInfo {

		public Dimension dimension;
		public Point origin;
		public Point extent;
		public int width;
		public int height;
		public int depth;

		public DisplayInfo() {
		}

		/**
		 * Dimension and origin are filled only when getRect returns non-null, while extent is
		 * always read from getExtent.
		 */
		public DisplayInfo(ShareProto.DisplayMsg displayInfo) {
			this.width = (int) displayInfo.getWidth();
			this.height = (int) displayInfo.getHeight();
			this.depth = (int) displayInfo.getDepth();

			ShareProto.RectMsg rect = displayInfo.getRect();
			if (rect != null) {
				dimension = new Dimension();
				dimension.width = (int) rect.getWidth();
				dimension.height = (int) rect.getHeight();
				origin = new Point();
				origin.x = (int) rect.getX();
				origin.y = (int) rect.getY();
			}
			extent = new Point();
			extent.x = (int) displayInfo.getExtent().getX();
			extent.y = (int) displayInfo.getExtent().getY();

		}
	}

	public static class BlockInfo {

		public int blockIndex;
		public int blockPduId;
		public int position;
		public int cacheIndex;
		public int size;
		public Rect blockRect;
		public int type;

		public BlockInfo() {
			blockPduId = 0;
		}

		public BlockInfo(ShareProto.BlockMsg block) {

			blockIndex = (int) block.getBlockIndex();
			blockPduId = (int) block.getBlockPduId();
			position = (int) block.getPosition();
			cacheIndex = (int) block.getCacheIndex();
			size = (int) block.getSize();
			type = (int) block.getType();
			
			blockRect = toRect(block.getRect());

		}

		@Override
		public String toString() {
			return "[" + "blkIndex=" + blockIndex + " blockPduId=" + blockPduId
					+ " pos=" + position + " cacheIndex=" + cacheIndex + " rcBlock="
					+ blockRect.toString() + "]";
		}
	}


	public static class MonitorInfo {
		public MonitorInfo() {
			rect = new Rect();
		}

		public MonitorInfo(ShareProto.MonitorMsg codeStreamInfo) {
			this.id = (int) codeStreamInfo.getId();
			this.label = codeStreamInfo.getLabel();
			this.depth = (int) codeStreamInfo.getDepth();
			this.rect = toRect(codeStreamInfo.getRect());

		}

		/**
		 * The Rect is duplicated so the copy's bounds change independently; type, name and flags
		 * are not copied.
		 */
		public MonitorInfo(MonitorInfo other) {
			id = other.id;
			label = other.label;
			depth = other.depth;
			rect = new Rect(other.rect);
		}

		@Override
		public String toString() {
			return "[" + "MonitorId=" + id + " rcMonitor=" + rect.toString()
					+ "]";
		}

		public int id;
		public int type;
		public String label;
		public String name;
		public int depth;
		public int flags;

		public Rect rect;
	}

	public static class MonitorList {

		/**
		 * A fixed array of 17 slots, of which count gives how many leading slots are filled.
		 */
		MonitorInfo[] monitorInfos;
		int count;

		public MonitorList() {
			monitorInfos = new MonitorInfo[17];
		}
	}

	public static class ScreenState {

		public int version;
		public Dimension screenSize;
		public MonitorList monitors;

		public boolean hasChanged;
		public Rect screenRect;

		public ScreenState() {
			monitors = new MonitorList();
			screenRect = new Rect();
			screenSize = new Dimension();
		}

		/**
		 * Rebuilds screenRect as x,y to x+width,y+height, summed in long before narrowing, and
		 * replaces monitors with a fresh list; monitors beyond the 17 slots are dropped. version,
		 * screenSize and hasChanged keep their old values.
		 */
		public void readFrom(ShareProto.ScreenStateMsg screenState) {

			ShareProto.RectMsg screenRect = screenState.getScreenRect();

			long right = screenRect.getX() + screenRect.getWidth();
			long bottom = screenRect.getY() + screenRect.getHeight();

			this.screenRect = new Rect((int) screenRect.getX(), (int) screenRect.getY(),
					(int) right, (int) bottom);

			this.monitors = new MonitorList();

			monitors.count = Math.min(screenState.getMonitorCount(),
					monitors.monitorInfos.length);
			for (int index = 0; index < monitors.count; index++) {
				monitors.monitorInfos[index] = new MonitorInfo(
						screenState.getMonitor(index));
			}
		}
	}

	/**
	 * One cached block: cacheIndex is its slot, digest identifies pixel content for
	 * EntryCache.findByData, and timestamp is the last-use time EntryCache evicts by.
	 */
	public static class CacheEntry {
	
		public int cacheIndex;
		
		public byte[] payload;
		
		public byte[] digest;
		
		public int type;
		public int dataSize;
		public int type2;
		public int dataSize2;
			
		public int pduId;
		public int typeCount;
		public long timestamp;
		public ShareProto.CodeStreamMsg source;
		
		
		/**
		 * Clears only pduId, digest and timestamp; payload and the type and size fields keep their
		 * values.
		 */
		public void reset() {
			pduId = 0;
			digest = null;
			timestamp = 0;
		}
		
		public void touch() {
			timestamp = System.currentTimeMillis();
		}

		@Override
		public String toString() {

			return "cache Index=" + cacheIndex + " pduId=" + pduId
					+ " dataSize1=" + dataSize + " type1=" + type;
		}

		public CacheEntry() {

		}

		/**
		 * Reads type and size from the first item, and from the second only when the message holds
		 * more than one item, so it expects at least one item.
		 */
		public CacheEntry(ShareProto.CodeStreamMsg blockCodeStream) {
			cacheIndex = (int) blockCodeStream.getCacheIndex();
			pduId = (int) blockCodeStream.getPduId();
			typeCount = blockCodeStream.getItemCount();

			type = blockCodeStream.getItem(0).getType()
					.getNumber();
			dataSize = (int) blockCodeStream.getItem(0).getDataSize();

			source = blockCodeStream;

			if (typeCount > 1) {
				type2 = blockCodeStream.getItem(1).getType()
						.ordinal();
				dataSize2 = (int) blockCodeStream.getItem(1).getDataSize();

			}
			
			timestamp = System.currentTimeMillis();
		}
	}

	/**
	 * A captured frame whose rect and bounds cover the bitmap; byteSize is width times height
	 * times 4, e.g. 1080 by 1920 gives 8,294,400 bytes.
	 */
	public static class FrameBuffer {
		int type;
		Rect rect = new Rect();
		Rect bounds = new Rect();
		int depth; // 32 bits
		int byteSize; // width * height * 4

		Bitmap bitmap;
	}

	/**
	 * Each value is cast to int before adding; e.g. x=10, y=20, width=30, height=40 gives Rect(10,
	 * 20, 40, 60).
	 */
	public static Rect toRect(ShareProto.RectMsg t) {
		int left = (int) t.getX();

		int top = (int) t.getY();

		int right = left + (int) t.getWidth();

		int bottom = top + (int) t.getHeight();

		return new Rect(left, top, right, bottom);

	}

}
