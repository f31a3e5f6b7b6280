/*
 * Wraps one native video-conference engine behind the IAVProvider calls and relays its events to
 * an IAVProviderSink. createInst loads the mxvideo library and builds the single instance, whose
 * constructor obtains an int handle from native code; every later call passes that handle to a
 * matching native method. Native code calls the public on... methods back, and these log, turn
 * status ints into enums and forward to the sink if one is set. releaseInst clears the sink,
 * leaves the session and destroys the native object.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belrazo.util.MXServerLogTracer;
import com.belrazo.util.OnServerLogListener;

public class MXAVProvider implements IAVProvider
{
    private static final String     TAG = MXAVProvider.class.getSimpleName();
    /**
     * Single process-wide instance, null before createInst and after releaseInst.
     */
    private static MXAVProvider     g_inst = null;
    private static final String        MXVIDEO_SO = "mxvideo";
    /**
     * Set only after System.loadLibrary returns, so a failed load leaves it false and the next
     * call tries again.
     */
    private static boolean          gIsLibraryLoaded = false;
    private IAVProviderSink         mProviderSink;
    /**
     * Native object handle; 0 means none exists, and it is 0 again after Release.
     */
    private int                     mNativeProviderHandle = 0;
    /**
     * Handed to native code at construction; setOnServerLogListener attaches listeners to this
     * same tracer, so a listener can be set at any time afterwards.
     */
    private MXServerLogTracer       mServerLogTracer = new MXServerLogTracer();
    private OnServerLogListener     mServerLogListener;

    // Loads the native library and creates the singleton if needed
    public static boolean createInst(Context context, IAVProviderSink sink) throws Exception
    {
        // The library must be loaded before the constructor runs, because CreateNativeAVProvider
        // is a native method and would otherwise fail to link.
        loadSharedLibrary();
        // A later call returns the existing instance and ignores the new context and sink; setSink
        // replaces the sink.
        if( g_inst == null )
        {
            g_inst = new MXAVProvider(context, sink);
        }
        // The constructor either assigns or throws, so reaching this line means true.
        return (g_inst != null);
    }

    public static MXAVProvider getInst()
    {
        return g_inst;
    }
    
    /**
     * With no instance this only leaves g_inst null; after a release, getInst returns null until
     * createInst runs again.
     */
    public static void releaseInst()
    {
        if( g_inst != null )
        {
            g_inst.Release();
        }
        g_inst = null;
    }
    
    public static void loadSharedLibrary()
    {
        if( !gIsLibraryLoaded )
        {
            Log.w(TAG, "System.loadLibrary");
            System.loadLibrary(MXVIDEO_SO);
            gIsLibraryLoaded = true;
        }
    }
    
    /**
     * A zero handle throws, so createInst leaves g_inst null and propagates the Exception.
     */
    private MXAVProvider(Context context,IAVProviderSink sink) throws Exception
    {
        mProviderSink = sink;
        
        mNativeProviderHandle = CreateNativeAVProvider(context, context.getPackageName(), mServerLogTracer);
        
        if( 0 == mNativeProviderHandle )
        {
            throw new Exception("Can't Create Native AVProvider");
        }
    }

    /**
     * Order matters: clearing the sink first means events raised while leaving are only logged,
     * leaveVideo needs the handle still valid, and zeroing the handle after destruction marks the
     * native object gone.
     */
    private void Release()
    {
        mProviderSink = null;
        this.leaveVideo();

        DestroyNativeAVProvider(mNativeProviderHandle);
        mNativeProviderHandle = 0;
    }

    /**
     * Passing null keeps native events arriving, but each callback then only logs.
     */
    public void setSink(IAVProviderSink sink) 
    {
        mProviderSink = sink;
    }

    @Override
    public void setOnServerLogListener(OnServerLogListener listener)
    {
        mServerLogTracer.setOnServerLogListener(listener);
    }

    @Override
    public boolean joinVideo(final IMXAVConfig.MXAVVideoConfConfig cfg,
                             IMXAVConfig.MXNetworkProxy proxy)
    {
        // cfg is dereferenced here, so a null cfg throws NullPointerException before any native
        // call.
        Log.d(TAG, "joinVideo cfg.serverAddr=" + cfg.serverAddr);
        return NJoinVideo(this.mNativeProviderHandle, cfg, proxy);
    }

    @Override
    public boolean leaveVideo()
    {
        Log.d(TAG,"leaveVideo");
        return NLeaveVideo(this.mNativeProviderHandle);
    }

    @Override
    public boolean previewCapture(long windowHandle)
    {
        Log.d(TAG,"previewCapture");
        return false;
    }

    @Override
    public boolean startMyVideo(int videoSize)
    {
        Log.d(TAG,"startMyVideo");
        return NStartMyVideo(this.mNativeProviderHandle, videoSize);
    }

    @Override
    public boolean stopMyVideo()
    {
        Log.d(TAG,"stopMyVideo");
        return NStopMyVideo(this.mNativeProviderHandle);
    }

    @Override
    public boolean pauseMyVideo()
    {
        return NPauseMyVideo(this.mNativeProviderHandle);
    }

    @Override
    public boolean resmueMyVideo()
    {
        return NResumeMyVideo(this.mNativeProviderHandle);
    }

    @Override
    public boolean isMyVideoStarted()
    {
        Log.d(TAG,"isMyVideoStarted");
        return NIsMyVideoStarted(this.mNativeProviderHandle);
    }

    @Override
    public boolean requestVideo(String rosterID,
                                IMXAVConfig.MXAVMeetVideoQuality quality,
                                ViewGroup attachedView)
    {
        // rosterID must be non-null because isEmpty() is called on it; an empty ID or a null view
        // returns false without reaching native code.
        if(rosterID.isEmpty() || attachedView == null)
        {
            Log.e(TAG, "requestVideo failed: rosterID is empty or attachedView is null");
            return false;
        }
        return NRequestVideo(this.mNativeProviderHandle, rosterID, quality, attachedView);
    }

    @Override
    public boolean unRequestVideo(String rosterID,
                                  ViewGroup attachedView)
    {
        // Same guard as requestVideo, applied before native code is reached.
        if(rosterID.isEmpty() || attachedView == null)
        {
            Log.e(TAG, "requestVideo failed: rosterID is empty or attachedView is null");
            return false;
        }
        return NUnRequestVideo(this.mNativeProviderHandle, rosterID, attachedView);
    }

    @Override
    public IMXAVConfig.MXAVVideoStatus getVideoStatus()
    {
        int videoStatus = NGetVideoStatus(this.mNativeProviderHandle);
        // Native ints are mapped by position; a value of 5 or more, such as 7, becomes
        // kAVVideoStatusUnspecified with an error log, while 2 gives kAVVideoStatusJoined.
        if (videoStatus >= IMXAVConfig.MXAVVideoStatus.values().length) {
            Log.e(TAG, "getVideoStatus videoStatus is " + videoStatus +
                    " and MXAVVideoStatus.values().length is " + IMXAVConfig.MXAVVideoStatus.values().length);
            return IMXAVConfig.MXAVVideoStatus.kAVVideoStatusUnspecified;
        }
        return IMXAVConfig.MXAVVideoStatus.values()[videoStatus];
    }

    @Override
    public boolean setSpotlight(String pinRosterID)
    {
        return NSetSpotlight(this.mNativeProviderHandle, pinRosterID);
    }

    @Override
    public boolean appRosterJoined(IMXAVConfig.MXRoster roster)
    {
        // A null roster returns false and skips both the log and the native call.
        if(roster == null)
            return false;
        Log.d(TAG,"appRosterJoined roster="+roster);
        return NAppRosterJoined(this.mNativeProviderHandle,roster);
    }

    @Override
    public boolean appRosterUpdated(IMXAVConfig.MXRoster roster)
    {
        if(roster == null)
            return false;
        Log.d(TAG, "appRosterUpdated");
        return NAppRosterUpdated(this.mNativeProviderHandle, roster);
    }

    @Override
    public boolean appRosterLeft(IMXAVConfig.MXRoster roster)
    {
        // Here the log comes before the null check, so a null roster logs twice and returns false.
        Log.d(TAG, "appRosterLeave");
        if(roster == null)
            {
                Log.e(TAG,"Invalid roster="+roster);
                return false;
            }
        return NAppRosterLeft(this.mNativeProviderHandle, roster);
    }

    @Override
    public int getCurrentCameraType()
    {
        // Returns the native int unchanged; it is not converted to MXAVCameraType.
        return NGetGetCurrentCameraId(this.mNativeProviderHandle);
    }

    @Override
    public boolean setCurrentCameraType(int cameraType)
    {
        return NSetCurrentCameraId(this.mNativeProviderHandle, cameraType);
    }


    // Callbacks invoked from native code; keep their signatures unchanged.
    public void onAVStatusNotification(int status, boolean broadcasted)
    {
        // Every event is logged even with no sink; the range check runs only when a sink is set,
        // and a status outside 0 to 4, such as 5, is dropped instead of forwarded.
        Log.d(TAG,"onAVStatusNotification status=" + status+ " broadcasted="+broadcasted);
        if( null != mProviderSink )
        {
            if( status < 0 || status >= IMXAVConfig.MXAVVideoStatus.values().length )
            {
                Log.e(TAG,"onAVStatusNotification, invalid status="+status);
                return;
            }
            IMXAVConfig.MXAVVideoStatus st = IMXAVConfig.MXAVVideoStatus.values()[status];
            mProviderSink.onAVStatusNotification(st, broadcasted);
        }
    }

    /**
     * As in each callback below, arguments pass to the sink unchanged, and nothing is forwarded
     * while the sink is null.
     */
    public void onAVStatusErrorNotification(int code, int codetype)
    {
        Log.d(TAG,"onAVStatusErrorNotification code="+code+" codetype="+codetype);
        if( null != mProviderSink )
        {
            mProviderSink.onAVStatusErrorNotification(code, codetype);
        }
    }

    public void onAVVideoBroadcasted(boolean broadcasted,String rosterID)
    {
        Log.d(TAG,"onAVVideoBroadcasted broadcasted="+broadcasted+" rosterID="+rosterID);
        if( null != mProviderSink )
        {
            mProviderSink.onAVVideoBroadcasted(broadcasted, rosterID);
        }
    }

    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID)
    {
        Log.d(TAG,"onAVVideoBlockedStatus isBlocked="+isBlocked+" rosterID="+rosterID);
        if( null != mProviderSink )
        {
            mProviderSink.onAVVideoBlockedStatus(isBlocked, rosterID);
        }
    }

    public void onAVVideoSizeChanged(int width, int height, String rosterID)
    {
        Log.d(TAG,"onAVVideoSizeChanged width="+width+" height="+height+" rosterID="+rosterID);
        if( null != mProviderSink )
        {
            mProviderSink.onAVVideoSizeChanged(width, height, rosterID);
        }
    }

    public void onAVVideoActiveSpeakerChanged(String rosterID)
    {
        Log.d(TAG,"onAVVideoActiveSpeakerChanged rosterID="+rosterID);
        if( null != mProviderSink )
        {
            mProviderSink.onAVVideoActiveSpeakerChanged(rosterID);
        }
    }

    public void onAVVideoSpotlightChanged(String rosterID)
    {
        Log.d(TAG,"onAVVideoSpotlightChanged rosterID="+rosterID);
        if( null != mProviderSink )
        {
            mProviderSink.onAVVideoSpotlightChanged(rosterID);
        }
    }

    public void onAVVideoSelfVideoEnabled(boolean enabled)
    {
        Log.d(TAG, "onAVVideoSelfVideoEnabled isEnabled="+enabled);
        if( null != mProviderSink )
        {
            mProviderSink.onAVVideoSelfVideoEnabled(enabled);
        }
    }

    // native call implement in jni
    private native int CreateNativeAVProvider(Object context,String packageName,Object logTracer);
    /**
     * Takes the handle CreateNativeAVProvider returned; Release calls it once and then zeroes the
     * field.
     */
    private native void DestroyNativeAVProvider(int handle);
    private native boolean NJoinVideo(int handle, IMXAVConfig.MXAVVideoConfConfig cfg, IMXAVConfig.MXNetworkProxy proxy);
    private native boolean NPreviewCatpure(int handle, long surfaceHandle);
    private native boolean NStartMyVideo(int handle, int videoSize);
    private native boolean NStopMyVideo(int handle);
    private native boolean NLeaveVideo(int handle);
    private native boolean NPauseMyVideo(int handle);
    private native boolean NResumeMyVideo(int handle);
    private native boolean NIsMyVideoStarted(int handle);
    private native boolean NRequestVideo(int handle, String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup attachedView);
    private native boolean NUnRequestVideo(int handle, String rosterId, ViewGroup attachedView);
    /**
     * Returns a status int that getVideoStatus maps to MXAVVideoStatus by position.
     */
    private native int   NGetVideoStatus(int handle);
    private native boolean NSetSpotlight(int handle, String pinRosterID);
    private native boolean NAppRosterUpdated(int handle, IMXAVConfig.MXRoster roster);
    private native boolean NAppRosterJoined(int handle, IMXAVConfig.MXRoster roster);
    private native boolean NAppRosterLeft(int handle, IMXAVConfig.MXRoster roster);
    private native int  NGetGetCurrentCameraId(int handle);
    private native boolean NSetCurrentCameraId(int handle,int camId);
    private native boolean NToogleCamera(int handle);
}
