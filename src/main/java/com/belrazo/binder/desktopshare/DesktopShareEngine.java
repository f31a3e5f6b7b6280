/*
 * Runs one desktop-sharing session as presenter or attendee, chosen by config.secure. With it set,
 * OpenedTask starts the session, ScreenCapture frames arrive in onFrame, and stopping goes through
 * stopCapture. Without it, OpenedTask joins, and incoming sharing info, cache entries and blocks
 * are decoded into per-monitor pixels for the sink; stopping leaves the session. Session and
 * capture callbacks do the data work directly but mostly reach the EngineSink through small
 * Runnable tasks posted with MainThreadPoster, which also update state. A single shared instance
 * comes from getInstance, and release tears it down, possibly finishing later through ReleaseTask
 * once capture has stopped.
 */
package com.belrazo.binder.desktopshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.belrazo.binder.device.IDeviceAndroid;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DesktopShareEngine implements DataSharingListener, ScreenCapture.CaptureListener {
    static final String LOG_TAG = "l";
    /**
     * Singleton slot read by getInstance, release and ReleaseTask; it is set back to null only
     * when a release completes.
     */
    static DesktopShareEngine instance;
    DataSharingClient session;
    EngineSink sink;
    DsState state;
    RenderModels.ServerInfo config;
    /**
     * True from the start of release until it completes; onFrame checks it to abandon a frame, and
     * getInstance returns null while it is set.
     */
    boolean releasing;
    /**
     * Stored only when doRelease could not finish at once; ReleaseTask calls it after capture
     * reports that it stopped.
     */
    ReleaseCallback releaseCallback;
    /**
     * Number of valid leading slots in monitors; findMonitor, clearMonitors and
     * refreshPendingKeyframes look only at these, while later slots may still hold objects kept
     * for reuse.
     */
    private int monitorCount;
    private MonitorData[] monitors;
    private EntryCache blockCache;
    private AttendeeBlockList blockTracker;
    private byte[] encodedBuffer;
    private int[] pixelBuffer;
    private byte[] scratchBuffer;
    private RenderModels.ScreenState sharingInfo;
    private RenderModels.DisplayInfo mouseInfo;
    private RenderModels.TileInfo cursorInfo;
    private ScreenCapture capture;
    /**
     * Last value handed out by nextSequence, shared by cache pduIds and block sequence numbers.
     */
    private int sequence;

    /**
     * Creates the instance on first use. While a release is pending it retries release, which
     * returns false at once because releasing is set and so keeps the stored callback, and then
     * returns null, so callers must handle a null engine.
     */
    public static DesktopShareEngine getInstance() {
        if (instance == null) {
            instance = new DesktopShareEngine();
        }
        if (instance.releasing) {
            release(null);
            return null;
        } else {
            return instance;
        }
    }

    /**
     * Returns true when there is no instance or teardown finished and the slot was cleared.
     * Returns false for a second call while one is pending, or when stopping is not complete yet;
     * in that case the callback is kept for ReleaseTask and releasing stays true.
     */
    public static boolean release(ReleaseCallback callback) {
        if (instance != null) {
            if (!instance.releasing) {
                instance.releasing = true;
            } else {
                return false;
            }
            if (!instance.doRelease()) {
                instance.releaseCallback = callback;
                return false;
            }
            instance.releasing = false;
            instance = null;
        }
        return true;
    }

    private DesktopShareEngine() {
        Log.d(LOG_TAG, "DSEngineController");
        init();
    }

    /**
     * Sizes the fixed working buffers: encodedBuffer holds one encoded tile of at most 16384
     * bytes, pixelBuffer one decoded tile of at most 16384 pixels (for example 128 by 128), and
     * monitors at most 16 entries; scratchBuffer is only passed to renderRegion.
     */
    private void init() {
        monitorCount = 0;
        monitors = new MonitorData[16];
        blockCache = new EntryCache();
        blockTracker = new AttendeeBlockList();
        encodedBuffer = new byte[1024 * 16];
        pixelBuffer = new int[1024 * 16];
        scratchBuffer = new byte[1024 * 64];
        mouseInfo = new RenderModels.DisplayInfo();
        cursorInfo = null;
        releasing = false;
        sequence = 0;
        state = DsState.DS_NOT_INIT;
    }

    public void setSink(EngineSink sink) {
        this.sink = sink;
    }

    /**
     * Frees nothing unless stopShare reports a completed stop, so a later retry runs the whole
     * sequence again. Clearing sink first means tasks still queued read a null engine.sink and
     * skip their callbacks.
     */
    private boolean doRelease() {
        Log.w(LOG_TAG, "releaseMe start");
        boolean released = stopShare();
        if (!released) {
            Log.w(LOG_TAG, "releaseMe need wait to stop DS");
            return false;
        }
        ScreenCapture.release();
        sink = null;
        closeSession();
        blockCache = null;
        blockTracker = null;
        monitors = null;
        config = null;
        return true;
    }

    /**
     * Clears the listener before releasing the client and drops the reference, so the next
     * joinShare or startShare creates a new client.
     */
    private void closeSession() {
        if (session != null) {
            session.setListener(null);
            session.release();
            session = null;
        }
    }

    /**
     * Return true if initialized already.
     */
    public boolean isInitialized() {
        return state != DsState.DS_NOT_INIT;
    }

    /**
     * Sets the state to not-initialized up front, then stops by role. With config.secure it stops
     * the session and capture and returns false while capture has not stopped yet; otherwise it
     * returns what session.leave reports. With no config nothing was started, so it returns true.
     */
    public boolean stopShare() {
        Log.w(LOG_TAG, "stopDesktopShare ");
        state = DsState.DS_NOT_INIT;
        if (config == null) {
            return true;
        }
        if (config.secure) {
            markStopping();
            return stopCapture();
        } else {
            return leaveShare();
        }
    }

    /**
     * Returns without stopping the session again when state is already DS_STOPING; otherwise it
     * stops any session and records DS_STOPING.
     */
    private void markStopping() {
        Log.w(LOG_TAG, "stopDS mState=" + state);
        if (state == DsState.DS_STOPING) {
            return;
        }
        if (session != null) {
            session.stop();
        }
        state = DsState.DS_STOPING;
    }

    /**
     * Replays each known monitor's pixels and the current cursor by calling the sink directly.
     * Nothing is sent for a presenter or before sharing info has arrived, and the loop follows the
     * sharing info's monitor count, capped at 16 slots.
     */
    public void notifySinkMonitors() {
        if (sharingInfo == null || monitors == null) {
            return;
        }
        for (int i = 0; i < sharingInfo.monitors.count && i < monitors.length; i++) {
            MonitorData monitor = monitors[i];
            if (monitor == null) {
                continue;
            }
            if (sink != null && !config.secure) {
                sink.onMonitorUpdate(monitor.region, monitor.getPixels());
                sink.onCursorUpdate(cursorInfo);
            }
        }
    }

    /**
     * Attendee entry point. It keeps the config, creates the client and registers this engine as
     * listener only the first time, and re-runs session.init on every call; the join itself is
     * issued by OpenedTask after onConnected.
     */
    public boolean joinShare(RenderModels.ServerInfo dsConfig, IDeviceAndroid iDeviceAndroid) {
        Log.d(LOG_TAG, "JoinDS dsConfig=" + dsConfig.toString());
        config = dsConfig;
        if (session == null) {
            session = new DataSharingClient();
            session.setListener(this);
        }
        if (session != null) {
            session.init(dsConfig, iDeviceAndroid);
        }
        state = DsState.DS_JONING;
        return true;
    }

    /**
     * Presenter counterpart of joinShare that also obtains the ScreenCapture with this engine as
     * its listener; starting capture itself needs a view passed to startCapture or onViewChanged.
     */
    public boolean startShare(RenderModels.ServerInfo dsConfig, IDeviceAndroid iDeviceAndroid) {
        Log.d(LOG_TAG, "StartDS dsConfig=" + dsConfig.toString());
        config = dsConfig;
        if (session == null) {
            session = new DataSharingClient();
            session.setListener(this);
        }
        if (session != null) {
            session.init(dsConfig, iDeviceAndroid);
        }
        if (capture == null) {
            capture = ScreenCapture.getInstance(this);
        }
        state = DsState.DS_STARTING;
        return true;
    }

    private boolean leaveShare() {
        Log.w(LOG_TAG, "Leave DS ");
        if (session != null) {
            return session.leave();
        } else {
            return true;
        }
    }

    /**
     * Returns false and posts nothing when the session or config has already been cleared;
     * otherwise OpenedTask chooses between start and join.
     */
    @Override
    public boolean onConnected() {
        Log.w(LOG_TAG, "OnOpened");
        if (session == null || config == null) {
            return false;
        }
        MainThreadPoster.getInstance().post(new OpenedTask(this));
        return true;
    }

    @Override
    public boolean onDisconnected(int errCode) {
        Log.w(LOG_TAG, "OnClosed errCode=" + errCode);
        MainThreadPoster.getInstance().post(new ClosedTask(this));
        return true;
    }

    /**
     * A positive errCode counts as failure, and zero or negative as success. With no sink attached
     * nothing is posted, so the state is not moved to DS_STARTED either.
     */
    @Override
    public boolean onStarted(int errCode) {
        Log.w(LOG_TAG, "OnDSTpStart errCode=" + errCode);
        if (sink != null) {
            if (errCode > 0) {
                MainThreadPoster.getInstance().post(new TpStartFailedTask(this));
            } else {
                MainThreadPoster.getInstance().post(new StartedTask(this));
            }
        }
        return true;
    }

    @Override
    public boolean onStopped() {
        Log.w(LOG_TAG, "OnDSTpStop");
        MainThreadPoster.getInstance().post(new StopTask(this));
        return true;
    }

    @Override
    public boolean onJoined(int errCode) {
        MainThreadPoster.getInstance().post(new JoinResultTask(this, errCode));
        return true;
    }

    @Override
    public boolean onLeft() {
        Log.w(LOG_TAG, "OnDSTpLeave");
        MainThreadPoster.getInstance().post(new LeaveTask(this));
        return true;
    }

    /**
     * Rebuilds the monitor table: clearMonitors posts a removal for each old monitor and resets
     * monitorCount, and tracked blocks are dropped. Each described monitor then gets either a new
     * MonitorData or the object already in its slot with a new region.
     */
    @Override
    public boolean onSharingInfo(RenderModels.ScreenState dsSharingInfo) {
        Log.w(LOG_TAG, "OnDSTpSharingInfo dsSharingInfo=" + dsSharingInfo);
        clearMonitors();
        blockTracker.clear();
        sharingInfo = dsSharingInfo;
        for (int i = 0; i < dsSharingInfo.monitors.count && i < monitors.length; i++) {
            MonitorData monitor = monitors[i];
            Log.e(LOG_TAG, "OnDSTpSharingInfo i=" + i + " monInfo=" + dsSharingInfo.monitors.monitorInfos[i].toString());
            if (monitor == null) {
                monitors[i] = new MonitorData(dsSharingInfo.monitors.monitorInfos[i]);
            } else {
                monitors[i].setRegion(dsSharingInfo.monitors.monitorInfos[i]);
            }
            // monitorCount was reset to 0 and grows with i, so this reads the slot just filled.
            monitor = monitors[monitorCount];
            // Only an attendee with a sink gets the new monitor pushed to the UI.
            if (sink != null && !config.secure) {
                MainThreadPoster.getInstance().post(new MonitorUpdateTask(this, monitor));
            }
            monitorCount++;
            // Stops at 16 monitors, the size of the monitors array.
            if (monitorCount >= 16) {
                break;
            }
        }
        return true;
    }

    /**
     * Stores the first cacheCount entries, bounded by the array length; a null array means there
     * is nothing to store.
     */
    @Override
    public boolean onCachesReceived(RenderModels.CacheEntry[] caches, int cacheCount) {
        if (caches == null) {
            return true;
        }
        for (int i = 0; i < cacheCount && i < caches.length; i++) {
            blockCache.put(caches[i]);
        }
        return true;
    }

    /**
     * Records every block in the tracker and lists each cache key (cacheIndex, size) that
     * blockCache lacks, once per key. For example, uncached blocks keyed (5,100), (5,100) and
     * (7,200) yield a request for two entries.
     */
    @Override
    public boolean onBlocksReceived(RenderModels.BlockInfo[] blocks, int blockCount) {
        boolean found;
        // Clamps the count to the array length and to zero, so a null array or a negative or
        // oversized blockCount cannot index outside blocks.
        int count = blocks == null ? 0 : Math.max(0, Math.min(blockCount, blocks.length));
        RenderModels.BlockInfo[] missedBlocks = new RenderModels.BlockInfo[count];
        int missCount = 0;
        int i;
        for (i = 0; i < count; i++) {
            RenderModels.BlockInfo block = blocks[i];
            blockTracker.updateBlock(block);
            RenderModels.CacheEntry cache = blockCache.get(block.cacheIndex, block.size);
            if (cache == null) {
                found = false;
                for (int k = 0; k < missCount; k++) {
                    RenderModels.BlockInfo candidate = missedBlocks[k];
                    if (candidate.size == block.size && candidate.cacheIndex == block.cacheIndex) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    missedBlocks[missCount] = block;
                    missCount++;
                }
            }
        }
        // When entries are missing the frame waits for them. Otherwise, or with no session to ask,
        // refreshPendingKeyframes draws now, and it still holds back while any tracked block lacks
        // its entry.
        if (missCount > 0 && session != null) {
            Log.w(LOG_TAG, "OnDSTpBlocks miss blocks=" + missCount);
            boolean requested = session.requestCaches(missedBlocks, missCount);
            if (!requested) {
                Log.e(LOG_TAG, "OnDSTpBlocks failed to request missed blocks");
            }
        } else {
            refreshPendingKeyframes();
        }
        // Runs in every case, after the tracker and cache are up to date.
        syncBlocks();
        return true;
    }

    /**
     * A reply for exactly one block at position 0 matches the cursor request built in onMouseInfo
     * and completes the cursor; any other reply retries drawing the pending blocks.
     */
    @Override
    public boolean onCachesRequested(RenderModels.BlockInfo[] requestedBlocks, int requestCount) {
        if (requestCount == 1 && requestedBlocks != null && requestedBlocks.length > 0
                && requestedBlocks[0].position == 0) {
            Log.w(LOG_TAG, "Mouse cache come back");
            sendPendingMouseInfo();
        } else {
            refreshPendingKeyframes();
        }
        return true;
    }

    /**
     * Sorts cursor messages into three cases. Depth and height both 0 clears the cursor. A height
     * equal to the previous one, or 0, keeps the image and sends only id and position. Any other
     * height names a new image, looked up under (width, height) and requested when absent.
     */
    @Override
    public boolean onMouseInfo(RenderModels.DisplayInfo info) {
        if (info.depth == 0 && info.height == 0) {
            if (sink != null) {
                // cursorInfo is cleared only when a sink is attached; without one the previous
                // tile stays for notifySinkMonitors.
                cursorInfo = null;
                MainThreadPoster.getInstance().post(new CursorClearedTask(this));
            }
        } else if (mouseInfo.height == info.height || info.height == 0) {
            mouseInfo = info;
            RenderModels.TileInfo tile = new RenderModels.TileInfo();
            tile.id = mouseInfo.depth;
            tile.size = mouseInfo.origin;
            cursorInfo = tile;
            MainThreadPoster.getInstance().post(new MouseInfoTask(this, tile));
        } else {
            mouseInfo = info;
            boolean sent = sendPendingMouseInfo();
            if (!sent) {
                // Builds a one-block request. Position 0 lets onCachesRequested recognize the
                // answer as the cursor image, and width and height travel as cacheIndex and size
                // because those form the blockCache key.
                RenderModels.BlockInfo block = new RenderModels.BlockInfo();
                block.blockIndex = 0;
                block.blockPduId = 0;
                block.position = 0;
                // Example: origin (10, 20) with dimension 32 by 32 gives the rect (10, 20, 42,
                // 52).
                int right = (int) (info.origin.x + info.dimension.width);
                int bottom = (int) (info.origin.y + info.dimension.height);
                block.blockRect = new Rect(info.origin.x, info.origin.y, right, bottom);
                block.size = info.height;
                block.cacheIndex = info.width;
                RenderModels.BlockInfo[] requested = { block };
                if (session != null) {
                    Log.w(LOG_TAG, "OnDSTpMouseInfo reqyest cursor");
                    session.requestCaches(requested, 1);
                }
                sent = false;
            }
            // Returns false while the image is being fetched; the tile is sent later from
            // onCachesRequested.
            return sent;
        }
        return true;
    }

    /**
     * Builds a full cursor tile from the cached image keyed by the latest mouseInfo and posts it;
     * when that entry has not arrived it returns false and posts nothing.
     */
    boolean sendPendingMouseInfo() {
        RenderModels.CacheEntry cache = blockCache.get(mouseInfo.width, mouseInfo.height);
        if (cache != null) {
            RenderModels.TileInfo tile = new RenderModels.TileInfo();
            tile.id = mouseInfo.depth;
            tile.size = mouseInfo.origin;
            tile.regionData.dimension = mouseInfo.dimension;
            tile.regionData.extent = mouseInfo.extent;
            tile.regionData.type = cache.type;
            tile.regionData.dataSize = cache.dataSize;
            // Copies the entry's first data item into the shared encodedBuffer and then clones it,
            // so later decodes into encodedBuffer cannot overwrite the tile's 16384-byte array;
            // regionData.dataSize tells how many of those bytes are valid.
            cache.source.getItem(0).getData().copyTo(encodedBuffer, 0);
            tile.regionData.data = encodedBuffer.clone();
            if (sink != null) {
                cursorInfo = tile;
                MainThreadPoster.getInstance().post(new CursorUpdateTask(this, tile));
            }
            return true;
        }
        Log.e(LOG_TAG, "AttendeeCheckPendingMouseInfo not found");
        return false;
    }

    public void onViewChanged(View sharedView) {
        Log.w(LOG_TAG, "onViewChanged sharedView=" + sharedView);
        if (capture != null) {
            capture.setSharedView(sharedView);
        } else {
            startCapture(sharedView);
        }
    }

    public boolean startCapture(View sharingView) {
        Log.w(LOG_TAG, "startCapture");
        if (capture == null) {
            return false;
        }
        return capture.startCapture(sharingView);
    }

    /**
     * Keeps the capture object and returns false while it reports it has not stopped. Once
     * stopped, it detaches this listener and drops the reference, so a later startShare fetches a
     * new one.
     */
    public boolean stopCapture() {
        Log.w(LOG_TAG, "stopCapture");
        if (capture != null) {
            boolean released = capture.stopCapture();
            if (!released) {
                return false;
            }
            capture.setListener(null);
            capture = null;
        }
        return true;
    }

    /**
     * Completes a deferred release: ReleaseTask notifies any stored callback and retries release.
     */
    @Override
    public void onCaptureStopped() {
        Log.w(LOG_TAG, "onDSCaptureStopped");
        MainThreadPoster.getInstance().post(new ReleaseTask(this));
    }

    /**
     * Applies the new layout locally through onSharingInfo before forwarding it, so onFrame finds
     * the monitors and tile size it needs.
     */
    @Override
    public void onSizeChanged(RenderModels.ScreenState sharingInfo) {
        Log.w(LOG_TAG, "onDSKeSharingInfo sharingInfo=" + sharingInfo.toString());
        onSharingInfo(sharingInfo);
        session.sendSharingInfo(sharingInfo);
    }

    /**
     * Turns a captured frame into tiles of sharingInfo.screenSize. Each tile over the changed
     * bounds is rendered and matched to a cache entry by the byte key renderRegion returns. The
     * entry is JPEG-encoded the first time it is seen, and the tile becomes a block when the
     * tracker lacks it. Caches are sent before the blocks that reference them.
     */
    @Override
    public void onFrame(RenderModels.FrameBuffer pFB) {
        Log.w(LOG_TAG, "onDSKeScreenData");
        // Reads the cache, tracker and session once. doRelease nulls these fields, and the loop
        // keeps using this snapshot while checking releasing to quit early.
        EntryCache cache = blockCache;
        AttendeeBlockList tracker = blockTracker;
        DataSharingClient currentSession = session;
        if (cache != null && tracker != null && currentSession != null) {
            // The frame's type selects the monitor by region id; frames for unknown monitors are
            // dropped.
            MonitorData monitor = findMonitor(pFB.type);
            if (monitor == null) {
                return;
            }
            if (!monitor.updateScreenData(pFB)) {
                Log.e(LOG_TAG, "onDSKeScreenData update screen data failed!");
                return;
            }
            int monitorId = monitor.region.id;
            int monWidth = monitor.region.rect.width();
            int monHeight = monitor.region.rect.height();
            ArrayList<RenderModels.CacheEntry> newCache = new ArrayList<>();
            ArrayList<RenderModels.BlockInfo> newBlocks = new ArrayList<>();
            Rect alignRect = new Rect(pFB.bounds);
            // Widens the changed bounds to whole tiles, clamped to the frame size. With 64 by 64
            // tiles, bounds (70, 10, 130, 50) become (64, 0, 192, 64), giving tiles at left 64 and
            // 128 on row 0.
            alignRect(pFB.rect, this.sharingInfo.screenSize, alignRect);
            for (int top = alignRect.top; top < alignRect.bottom; top += this.sharingInfo.screenSize.height) {
                for (int left = alignRect.left; left < alignRect.right; left += this.sharingInfo.screenSize.width) {
                    if (this.releasing) {
                        Log.w(LOG_TAG, "onDSKeScreenData engine is releasing, quit");
                        return;
                    }
                    Rect blockRect = createBlockRect(monWidth, monHeight, top, left);
                    byte[] blockMd5 = cache.renderRegion(monitor, blockRect, scratchBuffer, pixelBuffer);
                    RenderModels.CacheEntry entry = cache.findByData(blockMd5);
                    // A missing entry abandons the whole frame, so none of the caches or blocks
                    // gathered so far are sent.
                    if (entry == null) {
                        Log.e(LOG_TAG, " onDSKeScreenData Can't find cache for MD5=" + blockMd5 + " blockRect=" + blockRect.toString());
                        return;
                    }
                    int blockKey = computeBlockKey(monitorId, blockRect, sharingInfo.screenSize);
                    // pduId 0 marks an entry never encoded; nextSequence never returns 0, so an
                    // encoded entry is not encoded again.
                    if (entry.pduId == 0) {
                        // compressBlock reads pixelBuffer, the array renderRegion was just given
                        // for this tile.
                        byte[] jpegData = compressBlock(monitor, blockRect, blockKey);
                        if (jpegData != null) {
                            entry.type = DsProto.DsCacheType.DS_CACHE_TYPE_JPEG.getNumber();
                            entry.pduId = nextSequence();
                            entry.dataSize = jpegData.length;
                            entry.payload = jpegData;
                        }
                        newCache.add(entry);
                    }
                    // Only tiles for which the tracker reports no block with this key and pduId
                    // become new blocks, each with a fresh sequence number; a null result from the
                    // tracker abandons the frame.
                    if (!tracker.hasMatchingBlock(blockKey, entry.pduId)) {
                        int newSeq = nextSequence();
                        RenderModels.BlockInfo block = tracker.updateOrAddBlock(monitorId, newSeq, blockKey,
                                blockRect, entry.cacheIndex, entry.pduId);
                        if (block == null) {
                            return;
                        }
                        newBlocks.add(block);
                    }
                }
            }

            // A release that began during the loop discards the frame before anything is sent.
            if (releasing) {
                return;
            }
            if (newCache.size() > 0) {
                currentSession.createCaches(newCache);
            }
            syncBlocks();
            if (newBlocks.size() > 0) {
                currentSession.createBlocks(newBlocks);
            }
        }
    }

    /**
     * Places one tile at (left, top) and clips its right and bottom edges to the monitor size; a
     * 64-wide tile at left 960 on a 1000-wide monitor ends at 1000.
     */
    private Rect createBlockRect(int monWidth, int monHeight, int top, int left) {
        Rect blockRect = new Rect();
        blockRect.left = left;
        blockRect.top = top;
        blockRect.right = blockRect.left + (int) sharingInfo.screenSize.width;
        blockRect.bottom = blockRect.top + (int) sharingInfo.screenSize.height;
        if (blockRect.right > monWidth) {
            blockRect.right = monWidth;
        }
        if (blockRect.bottom > monHeight) {
            blockRect.bottom = monHeight;
        }
        return blockRect;
    }

    /**
     * Skips 0 when the int counter wraps round through the negative values, so 0 stays free to
     * mean unassigned.
     */
    private int nextSequence() {
        sequence++;
        if (sequence == 0) {
            sequence = 1;
        }
        return sequence;
    }

    /**
     * Encodes a tile's place as monitorId * 10000 + row * 100 + column, with row and column
     * counted from 1. Monitor 2 with 64 by 64 tiles, top 128 and left 192 gives row 3, column 4
     * and key 20304.
     */
    int computeBlockKey(int monitorId, Rect blockRect, RenderModels.Dimension dimension) {
        int row = blockRect.top / (int) dimension.height + 1;
        int column = blockRect.left / (int) dimension.width + 1;
        return monitorId * 10000 + row * 100 + column;
    }

    /**
     * Wraps the first width times height ARGB values of pixelBuffer in a temporary bitmap, encodes
     * it as JPEG at quality 75 and recycles the bitmap; an empty rect or a failed bitmap yields
     * null.
     */
    private byte[] compressBlock(MonitorData monitor, Rect blockRect, int blockKey) {
        if (blockRect.width() > 0 && blockRect.height() > 0) {
            Bitmap bmp = Bitmap.createBitmap(pixelBuffer, blockRect.width(), blockRect.height(), Bitmap.Config.ARGB_8888);
            if (bmp == null) {
                Log.e(LOG_TAG, "CompressBlockDataToJpeg fail to create Bitmap by buffer");
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024 * 16);
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
            bmp.recycle();
            return out.toByteArray();
        }
        return null;
    }

    /**
     * Snaps left and top down to the tile grid and moves right and bottom to the next grid line
     * past them (right 128 with 64-wide tiles becomes 192), then clips right and bottom to src's
     * width and height. When a tile dimension is not positive, only the clipping applies.
     */
    boolean alignRect(Rect src, RenderModels.Dimension dimension, Rect target) {
        if (dimension.width > 0 && dimension.height > 0) {
            target.left = (int) ((int) (target.left / dimension.width) * dimension.width);
            target.right = (int) ((int) (target.right / dimension.width + 1) * dimension.width);
            target.top = (int) ((int) (target.top / dimension.height) * dimension.height);
            target.bottom = (int) ((int) (target.bottom / dimension.height + 1) * dimension.height);
        }
        int width = src.width();
        int height = src.height();
        if (target.right > width) {
            target.right = width;
        }
        if (target.bottom > height) {
            target.bottom = height;
        }
        return true;
    }

    /**
     * Decodes one JPEG cache entry into pixelBuffer and copies it into the monitor at bmpRect. It
     * rejects a size outside 0 to 16384 bytes, an undecodable image, or more than 16384 pixels
     * (128 by 128 fits, 129 by 128 does not); non-JPEG entries count as failures.
     */
    private boolean updateMonitorData(RenderModels.CacheEntry cache, MonitorData monitor, Rect bmpRect) {
        int[] pixels = null;
        if (cache.type == DsProto.DsCacheType.DS_CACHE_TYPE_JPEG.getNumber()) {
            if (cache.dataSize < 0 || cache.dataSize > encodedBuffer.length) {
                Log.e(LOG_TAG, "Invalid JPEG data size=" + cache.dataSize);
                return false;
            }
            cache.source.getItem(0).getData().copyTo(encodedBuffer, 0);
            Bitmap bmp = BitmapFactory.decodeByteArray(encodedBuffer, 0, cache.dataSize);
            if (bmp == null) {
                Log.e(LOG_TAG, "Fail to decode JPEG data");
                return false;
            }
            // Multiplies in long so a huge width times height cannot overflow int and slip past
            // the check.
            if ((long) bmp.getWidth() * bmp.getHeight() > pixelBuffer.length) {
                Log.e(LOG_TAG, "JPEG block too large w=" + bmp.getWidth() + " h=" + bmp.getHeight());
                bmp.recycle();
                return false;
            }
            bmp.getPixels(pixelBuffer, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            bmp.recycle();
            pixels = pixelBuffer;
        } else {
            Log.w(LOG_TAG, "The data isn't JPEG");
        }
        if (pixels != null && monitor != null) {
            if (!monitor.copyPixels(pixels, bmpRect)) {
                Log.e(LOG_TAG, "Update Mointor Dta Failed");
                return false;
            }
            return true;
        } else {
            Log.e(LOG_TAG, "pBmpBuf is null or pMonitorData is null");
            return false;
        }
    }

    /**
     * Draws tracked blocks only when all their cache entries are present, ignoring the (0, 0) key.
     * If any is still missing it returns false and leaves the tracker intact, so a later cache
     * arrival can retry.
     */
    private boolean refreshPendingKeyframes() {
        for (int i = 0; i < this.blockTracker.size(); i++) {
            RenderModels.BlockInfo blockInfo = this.blockTracker.getBlock(i);
            if (blockInfo != null) {
                RenderModels.CacheEntry cacheEntry =
                        this.blockCache.get(blockInfo.cacheIndex, blockInfo.size);
                if (cacheEntry == null && (blockInfo.cacheIndex != 0 || blockInfo.size != 0)) {
                    Log.e(LOG_TAG, "AttendeeCheckPendingKeyframe have pending request, block=" +
                            blockInfo.toString());
                    return false;
                }
            }
        }

        Rect resultRect = new Rect(0, 0, 0, 0);
        Rect updateRect;
        // Decodes each usable block into the monitor whose id equals the block's type and unions
        // the screen rects; Rect.union adopts its argument when the receiver is empty, so the
        // initial zero rect does not stretch the result.
        for (int i = 0; i < this.blockTracker.size(); i++) {
            RenderModels.BlockInfo blockInfo = this.blockTracker.getBlock(i);
            if (blockInfo.type != 0 && blockInfo.size != 0 && blockInfo.cacheIndex != 0) {
                MonitorData monitor = findMonitor(blockInfo.type);
                if (monitor == null) {
                    Log.w(LOG_TAG, "Not this monitor");
                } else {
                    RenderModels.CacheEntry cacheEntry =
                            this.blockCache.get(blockInfo.cacheIndex, blockInfo.size);
                    if (cacheEntry != null) {
                        updateMonitorData(cacheEntry, monitor, blockInfo.blockRect);
                    }
                    updateRect = new Rect(blockInfo.blockRect);
                    monitor.toScreenCoords(updateRect);
                    if (updateRect.left == 0 && updateRect.right == 0 && updateRect.top == 0 &&
                            updateRect.bottom == 0) {
                        Log.w(LOG_TAG, "Empty update block RECT");
                    }
                    if (i == 0) {
                        resultRect = updateRect;
                    } else {
                        resultRect.union(updateRect);
                    }
                }
            }
        }
        // The tracker is reset once this pass finishes, whether or not anything was drawn.
        this.blockTracker.reset();
        if (resultRect.right - resultRect.left == 0 || resultRect.bottom - resultRect.top == 0) {
            Log.w(LOG_TAG, "update Rect is zero");
            return true;
        }
        // Each monitor gets, through a BlockUpdateTask, the part of the union overlapping its
        // region, in its own coordinates.
        for (int i = 0; i < monitorCount; i++) {
            updateRect = new Rect(resultRect);
            updateRect.intersect(monitors[i].region.rect);
            monitors[i].toRegionCoords(updateRect);
            MonitorData curMonitor = monitors[i];
            Log.d(LOG_TAG, "AttendeeCheckPendingKeyframe ready to update UI");
            MainThreadPoster.getInstance().post(new BlockUpdateTask(this, curMonitor, updateRect));
        }
        return true;
    }

    private MonitorData findMonitor(int id) {
        for (int i = 0; i < monitorCount; ++i) {
            MonitorData entry = monitors[i];
            if (entry.region.id == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Posts a removal for each live monitor when a sink is attached, then empties the table by
     * resetting monitorCount; the MonitorData objects stay in their slots for onSharingInfo to
     * reuse.
     */
    private void clearMonitors() {
        for (int i = 0; i < monitorCount; ++i) {
            MonitorData entry = monitors[i];
            RenderModels.MonitorInfo info = new RenderModels.MonitorInfo(entry.region);
            if (sink != null) {
                MainThreadPoster.getInstance().post(new MonitorRemovedTask(this, info));
            }
        }
        monitorCount = 0;
    }

    /**
     * Passes every tracked block's cacheIndex to blockCache.touch after blocks or caches change;
     * it does nothing once doRelease has nulled the tracker or cache.
     */
    private void syncBlocks() {
        if (blockTracker == null || blockCache == null) {
            return;
        }

        for (int i = 0; i < blockTracker.size(); ++i) {
            RenderModels.BlockInfo block = blockTracker.getBlock(i);
            blockCache.touch(block.cacheIndex);
        }
    }

    /**
     * Drops the session and calls the sink directly on the calling thread instead of posting a
     * task.
     */
    @Override
    public void onProxyAuthFailed() {
        closeSession();
        state = DsState.DS_PROXY_AUTH_FAILED;
        if (sink != null) {
            sink.onProxyAuthFailed();
        }
    }

    public void setCaptureExclusions(List<String> classNames) {
        if (capture != null) {
            capture.setExcludedClassNames(classNames);
        }
    }

    public enum DsState {
        DS_NOT_INIT,
        DS_JOINED,
        DS_JONING,
        DS_STARTED,
        DS_STARTING,
        DS_STOPING,
        DS_PROXY_AUTH_FAILED,
    }

    /**
     * UI-side receiver, reached through posted tasks except from notifySinkMonitors and
     * onProxyAuthFailed, which call it directly; onCursorUpdate receives null when the cursor is
     * cleared.
     */
    public interface EngineSink {

        void onSharingStarted();

        void onSessionClosed();

        void onProxyAuthFailed();

        void onSharingStopped();

        void onMonitorUpdate(RenderModels.MonitorInfo info, int[] pixels);

        void onBlockUpdate(RenderModels.MonitorInfo info, Rect rect, int[] pixels);

        void onMonitorRemoved(RenderModels.MonitorInfo info); // if we removed it

        void onCursorUpdate(RenderModels.TileInfo info);
    }

    public interface ReleaseCallback {

        void onReleased();
    }
}
