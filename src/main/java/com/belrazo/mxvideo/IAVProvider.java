/*
 * Defines the calls a video-conference provider offers: joining and leaving a session, starting,
 * pausing and stopping the local camera, requesting remote participants' video into Android views,
 * syncing the participant roster and the spotlight, choosing the camera and reading session
 * status. MXAVProvider implements it by passing each call to native code, and events come back
 * through IAVProviderSink.
 */
package com.belrazo.mxvideo;

import android.view.ViewGroup;

import com.belrazo.util.OnServerLogListener;

public interface IAVProvider 
{
    void setOnServerLogListener(OnServerLogListener listener);

    boolean joinVideo(final IMXAVConfig.MXAVVideoConfConfig cfg,
                      IMXAVConfig.MXNetworkProxy proxy);

    boolean leaveVideo();

    boolean previewCapture(long windowHandle);

    boolean startMyVideo(int videoSize);

    boolean stopMyVideo();

    boolean pauseMyVideo();

    boolean resmueMyVideo();

    boolean isMyVideoStarted();

    boolean requestVideo(String rosterID, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup attachedView);

    boolean unRequestVideo(String rosterID, ViewGroup attachedView);

    boolean setSpotlight(String pinRosterID) ;

    boolean appRosterJoined(IMXAVConfig.MXRoster roster);

    boolean appRosterUpdated(IMXAVConfig.MXRoster roster);

    boolean appRosterLeft(IMXAVConfig.MXRoster roster);

    int getCurrentCameraType();

    boolean setCurrentCameraType(int cameraType);

    IMXAVConfig.MXAVVideoStatus getVideoStatus();
}
