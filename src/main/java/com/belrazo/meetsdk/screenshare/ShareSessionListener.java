/*
 * Passes desktop-share engine events to the owning ScreenShareManager and keeps all its state in
 * the owner's fields. Monitor and block updates refresh the owner's monitor bitmap and forward
 * pixels to frameListener. Cursor tiles become MouseUpdate objects. Connection events drive
 * startCallback and doneCallback. onSharingStarted branches on owner.joining: either it publishes
 * the Started status and lets PublishCallback finish the start, or it completes startCallback at
 * once.
 */
package com.belrazo.meetsdk.screenshare;

import android.graphics.Rect;

import com.belrazo.binder.desktopshare.DesktopShareEngine;
import com.belrazo.binder.desktopshare.RenderModels;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

class ShareSessionListener implements DesktopShareEngine.EngineSink
{

    final ScreenShareManager owner;

    ShareSessionListener(ScreenShareManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onMonitorUpdate(RenderModels.MonitorInfo monitorInfo, int[] rgbInt)
    {
        owner.updateMonitorBitmap(monitorInfo);
        if (owner.frameListener != null) {
            owner.frameListener.onShareChanged(owner.toShareInfo(monitorInfo), rgbInt);
        }
    }

    @Override
    public void onMonitorRemoved(RenderModels.MonitorInfo monitorInfo)
    {
        if (owner.frameListener != null) {
            owner.frameListener.onPixelsUpdated(owner.toShareInfo(monitorInfo));
        }

    }

    @Override
    public void onBlockUpdate(RenderModels.MonitorInfo monitorInfo, Rect rect, int[] rgbInt)
    {
        // A block can arrive before any full monitor update. The bitmap is built from this
        // monitorInfo only while monitorData is still null.
        if(owner.monitorData == null)
        {
            owner.updateMonitorBitmap(monitorInfo);
        }
        if (owner.frameListener != null) {
            owner.frameListener.onRegionUpdated(owner.toShareInfo(monitorInfo), rect, rgbInt);
        }
    }

    @Override
    public void onCursorUpdate(RenderModels.TileInfo tileInfo)
    {
        // A null tile is skipped because toSessionInfo reads its fields without checking.
        if(owner.frameListener != null && tileInfo != null)
        {
            owner.frameListener.onMouseUpdated(toSessionInfo(tileInfo));
        }
    }

    /**
     * Copies the tile's size, id and region data into a new MouseUpdate. The region data is
     * converted by toTrackInfo.
     */
    private ScreenShareComponent.MouseUpdate toSessionInfo(RenderModels.TileInfo tileInfo) {
        ScreenShareComponent.MouseUpdate mouseInfo = new ScreenShareComponent.MouseUpdate();
        mouseInfo.position = tileInfo.size;
        mouseInfo.type = tileInfo.id;
        mouseInfo.frame = toTrackInfo(tileInfo.regionData);
        return mouseInfo;
    }

    /**
     * Copies a RegionData field by field into a new FrameBuffer. s and s.dimension must be
     * non-null.
     */
    private ScreenShareComponent.FrameBuffer toTrackInfo(RenderModels.RegionData s) {

        ScreenShareComponent.FrameBuffer trackInfo = new ScreenShareComponent.FrameBuffer();
        trackInfo.data = s.data;
        trackInfo.length = s.dataSize;
        trackInfo.captureTime = s.dimension.width;
        trackInfo.sendTime = s.dimension.height;
        trackInfo.height = s.offsetY;
        trackInfo.width = s.offsetX;
        trackInfo.size = s.origin;
        return trackInfo;
    }

    @Override
    public void onSessionClosed()
    {
        SdkLogger.warn(ScreenShareManager.TAG, "OnDisconnected mLiveSessionInteractor=" + owner.liveSession);
        // With no live session or no dsModel, neither the listener nor doneCallback is notified.
        if (owner.liveSession == null|| owner.dsModel == null) {
            return;
        }
        if (owner.liveSession.isPresenter()) {
            owner.releaseMonitorBitmap();
        }
        if (owner.screenShareListener != null)
        {
            owner.screenShareListener.onScreenShareStopped(owner);
        }
        // doneCallback fires once and is then cleared, so a repeated close event cannot call it
        // again.
        if (owner.doneCallback != null) {
            owner.doneCallback.onDone();
            owner.doneCallback = null;
        }
    }

    @Override
    public void onSharingStarted()
    {
        // When not joining, the share is announced: the activity's decor view goes to dsModel if
        // an activity is set, and the Started status is published. PublishCallback later completes
        // or fails startCallback.
        if (!owner.joining) {
            SdkLogger.debug(ScreenShareManager.TAG, "OnConnected, setDesktopShare Status Started");
            if (owner.activity != null) {
                owner.dsModel.onViewChanged(owner.activity.getWindow().getDecorView());
            }
            owner.liveSession.setDesktopShareStatus(ScreenShareComponent.ShareState.Started, new PublishCallback(this));
        } else {
            owner. componentValid = true;
            if (owner.startCallback != null) {
                owner.startCallback.onCompleted(null);
                owner.startCallback = null;
            }
        }
    }

    @Override
    public void onProxyAuthFailed()
    {
        SdkLogger.error(ScreenShareManager.TAG, "OnProxyFailed need set proxy");
        // Unlike the other failure paths, startCallback is not cleared here.
        if (owner.startCallback != null)
        {
            owner.startCallback.onFailed(SessionErrorImpl.createFromCode(3));
        }
    }

    @Override
    public void onSharingStopped() {
        SdkLogger.error(ScreenShareManager.TAG, "onDSStopped");
    }

}
