/*
 * Keeps cache entries keyed by the decimal string of their cacheIndex, capped at 800, and evicts
 * the entry with the smallest timestamp when full. renderRegion copies a rectangle of monitor
 * pixels into caller buffers and returns an MD5 digest, which findByData matches against stored
 * digests, either touching a hit or recycling a slot for the new digest. get, touch and a match
 * all refresh an entry's timestamp, so it works as a last-use time.
 */
package com.belrazo.binder.desktopshare;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EntryCache {
	/**
	 * Replacing an existing key leaves size alone; a new key past the limit first removes the
	 * least recently touched entry.
	 */
	public void put(RenderModels.CacheEntry entry) {

		String key = String.valueOf(entry.cacheIndex);
		RenderModels.CacheEntry oldEntry = entries.get(key);

		if (oldEntry != null) {
			entries.remove(key);			
			entries.put(key, entry);			
		} else {
			if (size < 800) {
				size++;
				entries.put(key, entry);
			} else {
				// find an oldest entry				
				RenderModels.CacheEntry  oldest = null;
				
				Iterator<?> it = entries.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();					
					RenderModels.CacheEntry dataEntry = (RenderModels.CacheEntry) pairs.getValue();					
					if (oldest == null || dataEntry.timestamp < oldest.timestamp)
					oldest = dataEntry;
				}
				if (oldest != null) {
					String oldKey = String.valueOf(oldest.cacheIndex);
					entries.remove(oldKey);	//remove from local HashMap.
				}			
				entries.put(key, entry);
			}
		}
	}

	/**
	 * A hit is touched, which makes it the last candidate for eviction.
	 */
	public RenderModels.CacheEntry get(int cacheIndex, int entrySize) {
		String key = String.valueOf(cacheIndex);
		RenderModels.CacheEntry entry = entries.get(key);	
		
		if (entry == null) {			
			return null;
		}

		entry.touch();
		return entry;
	}
	
	public void touch(int cacheIndex) {
		String key = String.valueOf(cacheIndex);
		RenderModels.CacheEntry entry = entries.get(key);		
		if (entry != null) {
			entry.touch();
		}
	}
	
	/**
	 * Copies each row of rect from the monitor pixels into buffer as big-endian ints and into
	 * colors, both packed at rect.width() per row; e.g. rect (2,1)-(5,3) on a 10-wide monitor
	 * copies 3 pixels from indices 12 and 22. Returns the MD5 of the whole buffer, or null when
	 * rect lies outside or MD5 is unavailable.
	 */
	public byte[] renderRegion(MonitorData monitorData, Rect rect, byte[] buffer,
							   int[] colors) {

		int maxWidth = monitorData.region.rect.width();
		int maxHeight = monitorData.region.rect.height();
		
		byte[] digest = null;
		if (rect.left < maxWidth && rect.bottom <= maxHeight ) {

			int sw = monitorData.region.rect.width();
			int dw = rect.width();
			int size = 4 * dw;

			int[] origColors = monitorData.getPixels();
			ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);			

			for (int row = rect.top; row < rect.bottom; row++) {
				int srcPos = row * sw + rect.left;
				int dstPos = (row - rect.top) * size;
				ByteBuffer bb = ByteBuffer.wrap(buffer, dstPos, size);
				bb.asIntBuffer().put(origColors, srcPos, dw);
				System.arraycopy(origColors, srcPos, colors, dstPos >> 2, dw);
			}
		
			MessageDigest m;
			try {
				ByteBuffer theByteArray = ByteBuffer.wrap(buffer);
				
				m = MessageDigest.getInstance("MD5");
				m.update(theByteArray);
				digest = m.digest();  

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return null;
			}
		} else
			return null;

		return digest;
	}

	/**
	 * A matching digest is touched and returned. Otherwise a new slot is created while fewer than
	 * 800 entries exist, or else the least recently touched entry is reused; either way reset
	 * clears only pduId, digest and timestamp before the new digest is stored.
	 */
	public RenderModels.CacheEntry findByData(byte[] digest) {
		RenderModels.CacheEntry oldest = null;
		
		Iterator<?> it = entries.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
			
			RenderModels.CacheEntry dataEntry = (RenderModels.CacheEntry) pairs.getValue();						
			
			if (dataEntry != null && dataEntry.digest != null
					&& Arrays.equals(dataEntry.digest, digest)) {
				dataEntry.touch();
				return dataEntry;
			}
			
			if (oldest == null || (dataEntry != null && dataEntry.timestamp < oldest.timestamp)) {				
				oldest = dataEntry;
			}

		}
		if (entries.size() < 800) {
			oldest = getOrCreate(entries.size() + 1);
		}
		if (oldest != null) {
			oldest.reset();
			oldest.touch();
			oldest.digest = digest;
		}
		return oldest;
	}

	/**
	 * Returns the entry stored under cacheIndex, or builds one and stores it through put, which
	 * may evict another.
	 */
	RenderModels.CacheEntry getOrCreate(int cacheIndex) {
		String key = String.valueOf(cacheIndex);
		RenderModels.CacheEntry cacheEntry = entries.get(key);
		if (cacheEntry != null)
			return cacheEntry;
		else {
			cacheEntry = new RenderModels.CacheEntry();
			cacheEntry.cacheIndex = cacheIndex;
			put(cacheEntry);
			return cacheEntry;
		}
	}

	private HashMap<String, RenderModels.CacheEntry> entries = new HashMap<String, RenderModels.CacheEntry>();	 	
	private int size = 0;
}
