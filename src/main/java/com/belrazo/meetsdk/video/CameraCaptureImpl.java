/*
 * Implements CameraCapture on top of a VideoComponent. The switch calls store the caller's
 * callback and ask the AV provider to start or stop local video. The result arrives later through
 * onVideoTrackChanged or onCameraError. A non-null new track completes a pending start, and a null
 * track completes a pending stop. The getters and switch calls first require the component to be
 * joined.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.error.SessionErrorImpl;

public class CameraCaptureImpl implements CameraCapture
{
    private static final String LOG_TAG = "a";

    private VideoComponent videoComponent;
    private ApiCallback<Void> startCallback;
    private ApiCallback<Void> stopCallback;
    /**
     * Defaults to Front and is overwritten by each accepted switchOnCamera call. getCaptureSource
     * returns null while the component is not joined.
     */
    private VideoCaptureSource captureSource = VideoCaptureSource.Front;
    private VideoTrack localVideoTrack;

    public CameraCaptureImpl (VideoComponent component)
    {
        this.videoComponent = component;
    }

    @Override
    public VideoCaptureSource getCaptureSource()
    {
        if(!videoComponent.isJoined())
            return null;
        return captureSource;
    }

    @Override
    public VideoTrack getLocalVideoTrack()
    {
        if(!videoComponent.isJoined())
            return null;
        return localVideoTrack;
    }

    public void onVideoTrackChanged(VideoTrack newTrack)
    {
        localVideoTrack = newTrack;
        // Both checks run on every change, so only the callback that matches the track's new
        // presence fires. For example, a null track with only a start pending leaves startCallback
        // waiting.
        if(localVideoTrack != null && startCallback != null)
        {
            startCallback.onCompleted(null);
            startCallback = null;
        }
        if (localVideoTrack == null && stopCallback != null)
        {
            stopCallback.onCompleted(null);
            stopCallback = null;
        }
    }

    @Override
    public void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback)
    {
        if(!videoComponent.isJoined())
        {
            if (callback != null)
            {
                callback.onFailed(SessionErrorImpl.createFromCode(260));
            }
            SdkLogger.error(LOG_TAG, "Video component not valid");
            return;
        }
        captureSource = source;
        // A newer call replaces any pending startCallback, and the replaced one never fires.
        startCallback = callback;
        videoComponent.getAVProvider().startMyVideo(captureSource.getValue());
    }

    @Override
    public void switchOffCamera(ApiCallback<Void> apiCallback)
    {
        if(!videoComponent.isJoined())
        {
            if (apiCallback != null)
            {
                apiCallback.onFailed(SessionErrorImpl.createFromCode(260));
            }
            SdkLogger.error(LOG_TAG, "Video component not valid");
            return;
        }
        // With no local track, stopping fails at once with code 1284 and does not wait for a track
        // change.
        if (localVideoTrack == null)
        {
            if(apiCallback != null)
                apiCallback.onFailed(SessionErrorImpl.createFromCode(1284));
            SdkLogger.error(LOG_TAG, "Video camera has not been turned on");
            return;
        }
        stopCallback = apiCallback;
        videoComponent.getAVProvider().stopMyVideo();
    }

    /**
     * errorId and errorCode are not used. Any camera error fails a pending start with code 1283
     * and leaves a pending stop untouched.
     */
    public void onCameraError(int errorId, int errorCode)
    {
        if (startCallback != null)
        {
            startCallback.onFailed(SessionErrorImpl.createFromCode(1283));
            startCallback = null;
        }
    }

}
