/*
 * Drives one data sharing session over a ClientSocket. init queues a connect task on TaskExecutor,
 * and each command builds a DsData protobuf with a fresh UUID request id and the current dsId,
 * then queues it as a SendRequestTask. onData parses incoming bytes as DsData. dispatchResponse
 * sends the four session types to their handlers and every other successful type to
 * handleDataResponse. That handler turns sharing info, caches, blocks and mouse info into
 * RenderModels objects for the DataSharingListener. Requests are dropped while socket is null, so
 * connect must have run before any command is sent.
 */
package com.belrazo.binder.desktopshare;

import android.graphics.Rect;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.belrazo.binder.desktopshare.DsProto.DsBlock;
import com.belrazo.binder.desktopshare.DsProto.DsCache;
import com.belrazo.binder.desktopshare.DsProto.DsCacheData;
import com.belrazo.binder.desktopshare.DsProto.DsCacheType;
import com.belrazo.binder.desktopshare.DsProto.DsCode;
import com.belrazo.binder.desktopshare.DsProto.DsData;
import com.belrazo.binder.desktopshare.DsProto.DsDataType;
import com.belrazo.binder.desktopshare.DsProto.DsMonitor;
import com.belrazo.binder.desktopshare.DsProto.DsMouseInfo;
import com.belrazo.binder.desktopshare.DsProto.DsRect;
import com.belrazo.binder.desktopshare.DsProto.DsSharingInfo;
import com.belrazo.binder.net.ClientSocket;
import com.belrazo.binder.net.ConnectionOptions;
import com.belrazo.binder.net.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Data sharing client: builds protobuf requests for the data sharing server
 * and dispatches its responses to a {@link DataSharingListener}.
 */
public class DataSharingClient extends ChannelBase {

    private static String TAG = "aa";
    /**
     * Session id recorded by start and join; stop, leave and requestCaches return early while it
     * is null, and the sharing-info and create calls copy it into each request.
     */
    private String dsId;
    /**
     * Server settings stored by init; connect reads serverAddr and buildHeaders reads rosterId and
     * token, so init must run before either.
     */
    private RenderModels.ServerInfo dsConfig;
    /**
     * Receiver of parsed responses and connection events; once release clears it, the handlers
     * that check it skip their callback.
     */
    private DataSharingListener listener = null;
    /**
     * Set only by connect on the executor and cleared by release and onClose; while it is null,
     * sendRequest drops every request.
     */
    private ClientSocket socket;

    public void setListener(DataSharingListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing the listener before close means any onClose reaching this object finds no listener
     * to notify.
     */
    public void release() {
        this.listener = null;
        if (socket != null) {
            socket.close();
        }
        socket = null;
    }

    /**
     * Only stores the config and queues InitSocketTask, so the true result says nothing about
     * whether the connection succeeded, and commands sent before the task runs are dropped.
     */
    public boolean init(RenderModels.ServerInfo serverInfo, ConnectionOptions options) {
        Log.w(TAG, "DSTpInit " + "dsConfig=" + serverInfo.toString());

        dsConfig = serverInfo;
        InitSocketTask initThreadTask = new InitSocketTask(this, "initClientSocket");
        TaskExecutor.getInstance().submit(initThreadTask);
        return true;
    }

    /*
     * DSStart Command, with Request ID
     */
    public boolean start(String dsId) {
        Log.w(TAG, "DSStart " + "dsId=" + dsId);

        if (dsId == null) {
            return false;
        }

        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_START);
        request.setDsId(dsId);
        request.setRequestId(UUID.randomUUID().toString());

        DsData req = request.build();
        Log.w(TAG, "DSStart " + "request=" + req.toByteString());
        // dsId is recorded only when a socket exists; without one nothing is sent and false is
        // returned.
        if (this.socket != null) {
            this.sendRequest(req);
            this.dsId = dsId;
            return true;
        }
        return false;
    }

    /*
     * DSStop Command
     */
    public boolean stop() {
        Log.w(TAG, "DSStop " + "mDsId=" + dsId);

        // With no session id, stop reports success without sending anything.
        if (dsId == null) {
            return true;
        }

        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_STOP);
        request.setDsId(dsId);
        request.setRequestId(UUID.randomUUID().toString());

        DsData req = request.build();
        Log.w(TAG, "DSStop " + "request=" + req.toByteString());
        if (this.socket != null) {
            this.sendRequest(req);
            return true;
        }
        return false;
    }

    /**
     * Unlike start, join records dsId before sending, does not check it for null, and returns true
     * even when no socket exists and nothing was sent.
     */
    public boolean join(String dsId) {
        Log.w(TAG, "DSTpJoin " + "dsId=" + dsId);

        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_JOIN);
        request.setDsId(dsId);
        request.setRequestId(UUID.randomUUID().toString());

        DsData req = request.build();
        Log.w(TAG, "DSTpJoin " + "request=" + req.toByteString());
        if (this.socket != null) {
            this.dsId = dsId;
            this.sendRequest(req);
            return true;
        }

        return true;
    }

    public boolean leave() {
        Log.w(TAG, "DSTpLeave " + "mDsId=" + dsId);

        // leave returns true on every path, including when no socket exists to send the request.
        if (this.dsId == null) {
            return true;
        }

        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_LEAVE);
        request.setDsId(dsId);
        request.setRequestId(UUID.randomUUID().toString());

        DsData req = request.build();
        Log.w(TAG, "DSTpLeave " + "request=" + req.toByteString());
        if (this.socket != null) {
            this.sendRequest(req);
        }

        return true;
    }

    /**
     * Only the first blkCnt entries of blkList are encoded, so blkCnt must not exceed its length;
     * a rect with left 10, top 20, right 110 and bottom 70 is sent as x 10, y 20, width 100,
     * height 50.
     */
    public boolean requestCaches(RenderModels.BlockInfo[] blkList, int blkCnt) {
        Log.w(TAG, "DSTpRequestCaches " + "blkCnt=" + blkCnt + " mDsId=" + dsId);

        if (dsId == null) {
            return false;
        }

        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_GET_CACHES);
        request.setRequestId(UUID.randomUUID().toString());
        request.setDsId(dsId);

        for (int i = 0; i < blkCnt; i++) {
            DsBlock.Builder block = DsBlock.newBuilder();
            block.setBlockIndex(blkList[i].blockIndex);
            block.setBlockPduId(blkList[i].blockPduId);
            block.setPosition(blkList[i].position);
            block.setCacheIndex(blkList[i].cacheIndex);
            block.setSize(blkList[i].size);
            block.setType(blkList[i].type);

            DsRect.Builder rect = DsRect.newBuilder();
            rect.setX(blkList[i].blockRect.left);
            rect.setY(blkList[i].blockRect.top);
            rect.setWidth(blkList[i].blockRect.right - blkList[i].blockRect.left);
            rect.setHeight(blkList[i].blockRect.bottom - blkList[i].blockRect.top);

            block.setBlockRect(rect);

            request.addBlocks(block.build());
        }

        this.sendRequest(request.build());

        return true;
    }

    /**
     * hasChanged is sent as 1 or 0, and only the first monitors.count entries of monitorInfos are
     * converted, so count must not exceed that array's length.
     */
    public boolean sendSharingInfo(RenderModels.ScreenState dsSharingInfo) {
        Log.w(TAG, "DSSendSharingInfo " + "dsSharingInfo=" + dsSharingInfo.toString() + " mDsId="
                + dsId);

        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_CREATE_SHARINGINFO);
        request.setRequestId(UUID.randomUUID().toString());
        request.setDsId(dsId);

        DsSharingInfo.Builder shareInfo = DsSharingInfo.newBuilder();
        shareInfo.setVersion(dsSharingInfo.version);
        shareInfo.setHasChanged(dsSharingInfo.hasChanged ? 1L : 0L);
        shareInfo.setScreenRect(this.toProtoRect(dsSharingInfo.screenRect));

        for (int i = 0; i < dsSharingInfo.monitors.count; i++) {
            shareInfo.addMonitors(toProtoMonitor(dsSharingInfo.monitors.monitorInfos[i]));
        }
        request.setSharingInfo(shareInfo.build());

        this.sendRequest(request.build());

        return true;
    }

    /**
     * Converts Android's left/top/right/bottom form into the protocol's origin-plus-size form.
     */
    private DsRect toProtoRect(Rect rect) {
        DsRect.Builder protoRect = DsRect.newBuilder();
        protoRect.setX(rect.left);
        protoRect.setY(rect.top);
        protoRect.setWidth(rect.width());
        protoRect.setHeight(rect.height());
        return protoRect.build();
    }

    private DsMonitor toProtoMonitor(RenderModels.MonitorInfo monitor) {
        DsMonitor.Builder protoMonitor = DsMonitor.newBuilder();
        protoMonitor.setFlags(monitor.flags);
        protoMonitor.setDepth(monitor.depth);
        protoMonitor.setId(monitor.id);
        protoMonitor.setLabel(monitor.label);
        protoMonitor.setRect(toProtoRect(monitor.rect));
        return protoMonitor.build();
    }

    /*
     * DSSendCaches Command
     */
    public boolean createCaches(ArrayList<RenderModels.CacheEntry> caches) {
        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_CREATE_CACHES);
        request.setRequestId(UUID.randomUUID().toString());
        request.setDsId(dsId);

        for (RenderModels.CacheEntry item : caches) {
            DsCache.Builder cache = DsCache.newBuilder();
            cache.setCacheIndex(item.cacheIndex);
            cache.setPduId(item.pduId);
            DsCacheData.Builder data = DsCacheData.newBuilder();
            DsCacheType type = DsCacheType.forNumber(item.type);
            if (type != null) {
                data.setType(type);
            } else {
                Log.e(TAG, "DsCacheType = " + item.type);
            }

            data.setDataSize(item.dataSize);
            // ByteString.copyFrom copies the payload, so later changes to item.payload do not
            // affect the queued request.
            data.setPayload(ByteString.copyFrom(item.payload));
            cache.setData(data.build());

            request.addCaches(cache.build());
        }

        this.sendRequest(request.build());

        return true;
    }

    /**
     * An empty list still sends a request, one that carries no blocks.
     */
    public boolean createBlocks(ArrayList<RenderModels.BlockInfo> blocks) {
        DsData.Builder request = DsData.newBuilder();
        request.setType(DsDataType.DS_DATA_CREATE_BLOCKS);
        request.setRequestId(UUID.randomUUID().toString());
        request.setDsId(dsId);

        for (RenderModels.BlockInfo item : blocks) {
            DsBlock.Builder block = DsBlock.newBuilder();
            block.setBlockIndex(item.blockIndex);
            block.setBlockPduId(item.blockPduId);
            block.setCacheIndex(item.cacheIndex);
            block.setSize(item.size);
            block.setType(item.type);
            block.setPosition(item.position);
            block.setBlockRect(toProtoRect(item.blockRect));

            request.addBlocks(block.build());
        }

        this.sendRequest(request.build());

        return true;
    }

    // Creates and connects the client socket if it does not exist yet
    final boolean connect() {
        Log.w(TAG, "initClientSocket");
        // The null check makes a repeated init do nothing while a socket exists; this client is
        // passed to the socket as its ChannelBase, together with the headers from buildHeaders.
        if (socket == null) {
            socket = new ClientSocket();
            socket.connect(dsConfig.serverAddr, this, this.buildHeaders());
        }
        return true;
    }

    /**
     * Sending runs on TaskExecutor, not on the caller's thread; each task keeps the socket it was
     * given, even if the field is cleared later.
     */
    private void sendRequest(DsData req) {
        if (socket == null) {
            Log.e(TAG, "mDSClientSocket is null");
            return;
        }
        SendRequestTask requestTask = new SendRequestTask(this, "initClientSocket", socket, req);
        TaskExecutor.getInstance().submit(requestTask);
    }

    /**
     * rosterId travels as the Cookie header and token as Authorization; both come from dsConfig,
     * so init must have stored it first.
     */
    protected HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "Belrazo-DS:Android");
        headers.put("Cookie", dsConfig.rosterId);
        headers.put("Authorization", dsConfig.token);
        return headers;
    }

    @Override
    public void onOpen(ChannelEvent event, ChannelBase channel) {
        Log.w(TAG, "onConnect " + "reason=" + event);
        if (this.listener != null)
            this.listener.onConnected();
    }

    @Override
    public void onClose(ChannelEvent event, ChannelBase channel) {
        // The listener receives the event's ordinal as its code, and clearing socket lets a later
        // init create a new connection.
        Log.w(TAG, "onDisconnect " + "reason=" + event);
        if (listener != null)
            listener.onDisconnected(event.ordinal());
        socket = null;
    }

    @Override
    public void onData(byte[] data, ChannelBase channel) {
        try {
            DsData resp = DsData.parseFrom(data);
            this.dispatchResponse(resp);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProxyAuthFailed(ChannelBase channel) {
        Log.w(TAG, "onProxyAuthFailed");

        if (listener != null)
            this.listener.onProxyAuthFailed();
    }

    /**
     * Start, stop, join and leave replies reach their handlers whatever their code; any other type
     * is handled only with DS_CODE_SUCCESS, otherwise it is just logged.
     */
    private void dispatchResponse(DsData response) {
        DsDataType type = response.getType();
        switch (type) {
            case DS_DATA_START:
                this.handleStartedResponse(response);
                break;
            case DS_DATA_STOP:
                this.handleStopResponse(response);
                break;
            case DS_DATA_JOIN:
                this.handleJoinedResponse(response);
                break;
            case DS_DATA_LEAVE:
                this.handleLeftResponse(response);
                break;
            default: {
                DsCode code = response.getCode();
                if (code != DsCode.DS_CODE_SUCCESS) {
                    Log.e(TAG, "handleDataResponse error, type=" + type + " code=" + code);
                } else {
                    this.handleDataResponse(response);
                }
                break;
            }
        }
    }

    /**
     * Success reaches the listener as 0 and any other code as its DsCode ordinal.
     */
    private void handleStartedResponse(DsData response) {
        DsCode code = response.getCode();
        Log.d(TAG, "onStartedResp " + "code=" + code);
        if (code == DsCode.DS_CODE_SUCCESS)
            listener.onStarted(0);
        else
            listener.onStarted(code.ordinal());
    }

    /**
     * onStopped carries no code, so the listener cannot tell a failed stop from a successful one.
     */
    private void handleStopResponse(DsData response) {
        DsCode code = response.getCode();
        Log.d(TAG, "onStopResp " + "code=" + code);
        if (listener == null)
            return;
        listener.onStopped();
    }

    private void handleJoinedResponse(DsData response) {
        DsCode code = response.getCode();
        Log.w(TAG, "onJoinedResp " + "code=" + code);
        if (code == DsCode.DS_CODE_SUCCESS)
            this.listener.onJoined(0);
        else
            this.listener.onJoined(code.ordinal());
    }

    /**
     * As with stop, the code is only logged and onLeft carries no result.
     */
    private void handleLeftResponse(DsData response) {
        DsCode code = response.getCode();
        Log.w(TAG, "onLeftResp " + "code=" + code);
        this.listener.onLeft();
    }

    private void handleDataResponse(DsData response) {
        // Parts are handled in a fixed order: sharing info, then caches, then blocks, then mouse
        // info, so the listener receives the first two before the block list from the same
        // message.
        if (response.hasSharingInfo()) {
            this.handleSharingInfo(response);
        }

        int cacheCount = response.getCachesCount();
        if (cacheCount > 0) {
            this.handleCacheList(response);
        }

        // Then, block list
        int blockCount = response.getBlocksCount();
        if (blockCount > 0) {
            this.handleBlockList(response);
        }

        // Finally Mouse info
        if (response.hasMouseInfo()) {
            this.handleMouseInfo(response);
        }
    }

    private void handleSharingInfo(DsData response) {
        Log.w(TAG, "onSharingInfo");
        DsSharingInfo shareInfo = response.getSharingInfo();

        RenderModels.ScreenState dsSharingInfo = new RenderModels.ScreenState();
        dsSharingInfo.readFrom(shareInfo);
        if (listener != null)
            listener.onSharingInfo(dsSharingInfo);
    }

    /**
     * Each DsCache becomes a CacheEntry in an array passed with its count; nothing is built when
     * no listener is set.
     */
    private void handleCacheList(DsData response) {
        int caches = response.getCachesCount();
        if (caches <= 0 || listener == null) {
            return;
        }

        RenderModels.CacheEntry[] cacheList = new RenderModels.CacheEntry[caches];
        for (int i = 0; i < caches; i++) {
            DsCache cache = response.getCaches(i);
            cacheList[i] = new RenderModels.CacheEntry(cache);
        }

        listener.onCachesReceived(cacheList, caches);
    }

    private void handleBlockList(DsData response) {
        int blocks = response.getBlocksCount();
        if (blocks <= 0 || listener == null) {
            return;
        }

        RenderModels.BlockInfo[] blockList = new RenderModels.BlockInfo[blocks];
        for (int i = 0; i < blocks; i++) {

            DsBlock block = response.getBlocks(i);
            blockList[i] = new RenderModels.BlockInfo(block);
        }

        // A block list inside a GET_CACHES reply goes to onCachesRequested, while one in any other
        // type goes to onBlocksReceived.
        if (response.getType() == DsDataType.DS_DATA_GET_CACHES)
            listener.onCachesRequested(blockList, blocks);
        else
            listener.onBlocksReceived(blockList, blocks);
    }

    private void handleMouseInfo(DsData response) {
        Log.w(TAG, "onMouseInfo");

        DsMouseInfo displayInfoPb = response.getMouseInfo();
        // The protobuf mouse info is wrapped in a DisplayInfo before the listener sees it.
        RenderModels.DisplayInfo mouseInfo = new RenderModels.DisplayInfo(displayInfoPb);
        if (this.listener != null)
            this.listener.onMouseInfo(mouseInfo);
    }
}
