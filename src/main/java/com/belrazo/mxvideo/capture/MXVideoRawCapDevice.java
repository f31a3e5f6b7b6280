/*
 * Opens an Android camera by id, picks a preview size and pixel format, and feeds each preview
 * frame into a native capture device identified by an integer handle. The constructor calls init,
 * which sets a CPU-based frame rate, creates an offscreen SurfaceTexture and opens the camera.
 * setFormat then records the requested size and applies the nearest supported preview size,
 * reporting the final size through SetActualCaptureFormat. startCapture queues reusable buffers
 * and starts the preview. Each onPreviewFrame hands its buffer and the current rotation to
 * UpdateCaptureData and returns the buffer to the camera. A null frame marks the current size as
 * invalid and restarts the camera so it picks another size.
 */
package com.belrazo.mxvideo.capture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.belrazo.mxvideo.MXCPUMemoryUtil;

import java.util.ArrayList;
import java.util.List;

public class MXVideoRawCapDevice implements Camera.PreviewCallback {
	
	private static final String TAG = MXVideoRawCapDevice.class.getSimpleName();
	private static final int[] ROTATION_QUERYTABLE = new int[] { 0, 0, 0, 90, 90, 90, 90, 90, 90, 180, 180, 180, 180, 180, 180, 270, 270, 270, 270, 270, 270, 0, 0, 0 };

	private Camera mCamera;
	private Display mDisplay;
	private Context mAppContext;
	private int mDeviceOrientation, mScreenOrientation;
	
	private int mCameraId;
	/**
	 * Opaque handle passed back on every native call; it is set once in the constructor.
	 */
	private int mNativeRawDeviceHandle;
	/**
	 * mNativeWidth and mNativeHeight keep the size requested through setFormat, while mWidth and
	 * mHeight keep the size actually applied to the camera, which getOptimalCaptureSize may
	 * enlarge.
	 */
	private int mVideoType, mFrameRate, mNativeWidth, mNativeHeight, mWidth, mHeight;
	private boolean mStartPreview;
	private int mCameraFacing;
	/**
	 * Per-frame time budget in milliseconds: setFormat sets it to 1000/fps, and onFrameData raises
	 * it when native processing runs slow.
	 */
	private int mIntervalMS;
	private long mLastTick;
	/**
	 * Sizes keyed as "width_height" that produced a null frame; getOptimalCaptureSize skips them,
	 * and the list survives camera restarts.
	 */
	private List<String> mInvalidSizes = new ArrayList<String>();
	/**
	 * Running average of the native update time, halved after each addition, so recent frames
	 * weigh most.
	 */
	private long mAvgUpdateTicks;
	private static final int NUM_CAPTURE_BUFFERS = 3;
	private native void SetActualCaptureFormat(int deviceHandle, int width, int height, int videoType);
	private native void UpdateCaptureData(int deviceHandle, byte[] buffer, int width, int height, int videoType, int rotation);
	private native void SetScreenOrientation(int deviceHandle, int orientation);
	private SurfaceTexture mDummySurfaceTexture;
	
	/**
	 * init runs at the end, so the camera is already open when the constructor returns; setFormat
	 * still supplies the size and type that startCapture sizes its buffers from.
	 */
	public MXVideoRawCapDevice(int cameraId, Context appContext, int nativeRawDeviceHandle) {
		Log.d(TAG, "MXVideoRawCapDevice cameraId=" + cameraId + " nativeHandle=" + nativeRawDeviceHandle);
		
		mCameraId = cameraId;
		mStartPreview = false;
		mAppContext = appContext;
		
		mDisplay = ((WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mNativeRawDeviceHandle = nativeRawDeviceHandle;
		mIntervalMS = 0;
		mLastTick = 0;
		mAvgUpdateTicks = 0;
		mDeviceOrientation = 0;
		mCameraFacing = 0;
		
		init();
	}
	
	/**
	 * Reads the display rotation on every frame so the rotation sent to native follows the current
	 * device pose.
	 */
	private void onFrameData(byte[] data) {
		if (data == null) {
			Log.w(TAG, "onFrameData, can't capture frame data");
			return;
		}
				
		long tick = System.currentTimeMillis();
		
		// Save display orientation 
		int degree = mDisplay.getRotation();
		// Maps Surface rotation constants to degrees; any other value keeps the previous
		// mScreenOrientation.
		switch (degree) {
		case Surface.ROTATION_0: mScreenOrientation = 0; break;
		case Surface.ROTATION_90: mScreenOrientation = 90; break;
		case Surface.ROTATION_180: mScreenOrientation = 180; break;
		case Surface.ROTATION_270: mScreenOrientation = 270; break;
		}
		
		UpdateCaptureData(mNativeRawDeviceHandle, data, mWidth, mHeight, mVideoType, getVideoOrientation());
		long update_ticks = System.currentTimeMillis() - tick;
		// Integer average of old and new: an old value of 10 and a 30 ms update give 20.
		mAvgUpdateTicks += update_ticks;
		mAvgUpdateTicks /= 2;
		// Widens the budget to average plus 50 ms, e.g. a 45 ms average against a 41 ms interval
		// gives 95.
		if (mAvgUpdateTicks >= mIntervalMS) {
			Log.w(TAG, "onFrameData, need update IntervalMS take=" + update_ticks + " mIntervalMS=" + mIntervalMS + " mAvgUpdateTicks=" + mAvgUpdateTicks);
			mIntervalMS = (int) (mAvgUpdateTicks + 50);
		}
	}

	@Override
	synchronized public void onPreviewFrame(byte[] data, Camera camera) {
		long tick = System.currentTimeMillis();
		onFrameData(data);
		mLastTick = tick;
		mCamera.addCallbackBuffer(data);
		
		// A null buffer counts as a failure of the current size: it is recorded in mInvalidSizes
		// and the camera is restarted so another size gets picked.
		if (data == null) {
			String size = new StringBuilder().append(mWidth).append("_").append(mHeight).toString();
			Log.w(TAG, "onPreviewFrame invalid capture size"+size+" try next one");
			mInvalidSizes.add(size);
			tryNextAvaiableFormat();
		}
	}

	/**
	 * Returns the natural orientation: landscape when rotation 0 or 180 already reports landscape,
	 * or 90 or 270 reports portrait; e.g. a device at ROTATION_90 reporting portrait is naturally
	 * landscape.
	 */
	public int getDeviceDefaultOrientation() {
		WindowManager windowManager = (WindowManager)mAppContext.getSystemService(Context.WINDOW_SERVICE);

		Configuration config         = mAppContext.getResources().getConfiguration();
		int rotation                 = windowManager.getDefaultDisplay().getRotation();

		if( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
				config.orientation == Configuration.ORIENTATION_LANDSCAPE)    ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
						config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}
	
	/**
	 * On success, stores the sensor mounting orientation and facing that getVideoOrientation
	 * combines with the screen rotation; on failure mCamera stays as it was and false is returned.
	 */
	public boolean init() {
		Log.w(TAG, "init camera: " + mCameraId);
		
		setFrameRateByCPU();
		
		// Create SurfaceTexture to avoid process crash if set to null.
		// The predefined value "42" seems workable.
		mDummySurfaceTexture = new SurfaceTexture(42);
		
		if (openCamera(mCameraId)) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(mCameraId, info);
			mDeviceOrientation = info.orientation;
			mCameraFacing = info.facing;
			return true;
		}
		else
			return false;
	}
	
	/**
	 * stopCapture releases the camera only when a preview was running; otherwise the release below
	 * does it.
	 */
	public void uninit() {
		Log.w(TAG, "uninit1 mCameraId="+mCameraId);
		stopCapture();

		// The camera may already have been released by stopCapture.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		Log.w(TAG, "uninit End");
	}
	
	/**
	 * After stopCapture has released the camera, a new Camera object has default parameters, so
	 * the requested size is applied again before the preview starts.
	 */
	synchronized public boolean startCapture() {
		Log.w(TAG, "startCapture mStartPreview="+mStartPreview);
		if (mStartPreview) {
			Log.w(TAG, "startCapture already started");
			return true;
		}
		
		if (mCamera == null) {
			if (!openCamera(mCameraId)){
				Log.e(TAG, "startCapture Fali to open camera!!!");
				return false;
			}
			setFormatInternal(mNativeWidth, mNativeHeight);
		}
		
		try {
			mCamera.setPreviewTexture(mDummySurfaceTexture);
			
			// Bytes per pixel are rounded up from bits: NV21 has 12 bits, so (12+7)>>3 = 2 and
			// 640x480 gives 614400 bytes.
			int bufSize =  mWidth * mHeight * ((ImageFormat.getBitsPerPixel(mVideoType) + 7) >> 3);
			for (int i = 0; i < NUM_CAPTURE_BUFFERS; i++) 
				mCamera.addCallbackBuffer(new byte[bufSize]);
			// Registered before startPreview so the first frame lands in one of the queued
			// buffers.
			mCamera.setPreviewCallbackWithBuffer(this);
			mCamera.startPreview();
			mStartPreview = true;
			Log.w(TAG, "startCapture successfully started");
			return true;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns false without touching the camera when no preview is running; otherwise it releases
	 * the camera and nulls it, so the next startCapture reopens it.
	 */
	public boolean stopCapture() {

		Log.w(TAG, "stopCapture mStartPreview="+mStartPreview);
		if (!mStartPreview) {
			return false;
		}
		
		mStartPreview = false;
		if (mCamera != null) {
			try {
				mCamera.setPreviewCallbackWithBuffer(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			catch(Throwable ex){
				ex.printStackTrace();
			}
		}
		Log.w(TAG, "stopCapture done");

		return true;
	}
	
	/**
	 * Two cores or fewer give 5 fps, more give 24.
	 */
	private void setFrameRateByCPU() {
		int cores = MXCPUMemoryUtil.getNumCores();
		if ( cores <= 2 ) {
			mFrameRate = 5;
		} else {
			mFrameRate = 24;
		}
	}
	
	/**
	 * Reports the index-th supported picture size, not preview size, with the current frame rate,
	 * and returns null when the index is past the end; needs an open camera.
	 */
	public MXCameraCapability getCameraCapability(int index) {
		MXCameraCapability capability = new MXCameraCapability();
		List<Camera.Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
		if (sizes.size() > index) {
			capability.height = sizes.get(index).height;
			capability.width = sizes.get(index).width;
			capability.fps = mFrameRate;
			return capability;
		}
		
		return null;
	}
	
	/**
	 * The caller's fps, with 0 replaced by 15, is then overwritten by setFrameRateByCPU, so
	 * mIntervalMS ends up as 1000/5 = 200 or 1000/24 = 41.
	 */
	public void setFormat(int videoType, int width, int height, int fps) {
		Log.w(TAG, "setFormat videoType="+videoType+" width="+width+" height="+height+" frameRate="+fps);
		
		mNativeWidth = width;
		mNativeHeight = height;
		mVideoType = ImageFormat.NV21;
		mVideoType = videoType;
		mFrameRate = fps;
		if (mFrameRate == 0)
			mFrameRate = 15;
		
		setFrameRateByCPU();
		mIntervalMS = 1000/mFrameRate;
		
		setFormatInternal(mNativeWidth, mNativeHeight);
	}
	
	/**
	 * Without an open camera only the size is recorded; with one, the format and best size are
	 * applied, retrying on rejection, and the final size goes to native.
	 */
	private void setFormatInternal(int width, int height) {
		mWidth = width;
		mHeight = height;
		
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			final List<Integer> supportedFormats = parameters.getSupportedPictureFormats();
			Log.d(TAG, "setFormat supportedFormats=" + supportedFormats);
			// Only logged; the preview format is set whether or not the type is listed.
			if (supportedFormats.contains(mVideoType)) {
				Log.d(TAG, "The type=" + mVideoType + " is included by current device");
			}
			
			parameters.setPreviewFormat(mVideoType);
			List<int[]> fps_range = parameters.getSupportedPreviewFpsRange();
			for (int[] fps : fps_range) {
				int l = fps[0];
				Log.d(TAG, "L=" + l);
			}
			
			List<Camera.Size> videoSizes = parameters.getSupportedPreviewSizes();		
			for (Camera.Size size : videoSizes) {
				Log.d(TAG, "setFormat supportedSize width=" + size.width + " height=" + size.height);
			}
			
			// Each rejected size is removed from videoSizes and a new candidate picked; when
			// getOptimalCaptureSize returns null, the last width and height are tried as they are.
			while (true) {
				Camera.Size optimal = getOptimalCaptureSize(videoSizes, mWidth, mHeight);
				if (optimal != null) {
					mWidth = optimal.width; 
					mHeight = optimal.height;
				}
				Log.d(TAG, "setFormat last mWidth=" + mWidth + " mHeight=" + mHeight + " frameRate=" + mFrameRate);
				parameters.setPreviewSize(mWidth, mHeight);
				
				try { 
					mCamera.setParameters(parameters);
				} catch (RuntimeException rte) {
					rte.printStackTrace();
					// Drop the rejected size and retry with the next candidate
					if (videoSizes.size() > 0) {
						videoSizes.remove(optimal);
						continue;
					}
				}
				break;
			}
			
			SetActualCaptureFormat(mNativeRawDeviceHandle, mWidth, mHeight, mVideoType);
		}
	}
	
	/**
	 * The order matters: stop and release, reopen with fresh camera info, reapply the requested
	 * size, which now skips the sizes in mInvalidSizes, then restart; startCapture finds the
	 * camera open and does not reapply the size.
	 */
	private void tryNextAvaiableFormat() {
		stopCapture();
		uninit();
		init();
		setFormatInternal(mNativeWidth, mNativeHeight);
		startCapture();
	}
	
	/**
	 * Among sizes whose width or height reaches the larger requested side and that are not
	 * invalid, returns the narrowest, first seen on ties. For 640x480 (target 640) with 320x240,
	 * 640x480 and 1280x720, the first is too small and the last wider, so 640x480 wins.
	 */
	private Camera.Size getOptimalCaptureSize(List<Camera.Size> sizes, int width, int height) {
		Camera.Size optimalSize = null;
		int targetSize = Math.max(width, height);
		for (Camera.Size size : sizes) {
			if (size.width < targetSize && size.height < targetSize)
				continue;
			
			String sizeSTR = new StringBuilder().append(size.width).append("_").append(size.height).toString();
			if (mInvalidSizes.indexOf(sizeSTR ) != -1) {
				continue;
			}
			
			if (optimalSize != null && optimalSize.width <= size.width)
				continue;
			optimalSize = size;
		}
		
		Log.w(TAG, "optimalSize = " + (optimalSize != null ? optimalSize.width + "x" + optimalSize.height : "none")); 
		return optimalSize;
	}

	/**
	 * Below Gingerbread the no-argument Camera.open() is used and cameraId is ignored; any
	 * exception returns false without assigning mCamera.
	 */
	private boolean openCamera(int cameraId) {
		int currentapiVersion = Build.VERSION.SDK_INT;
		try {
			if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD) {
				mCamera = Camera.open(cameraId);
			} else {
				mCamera = Camera.open();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			return false;
		}

	}
	
	/**
	 * Front cameras add the screen rotation to the sensor orientation and back cameras subtract
	 * it; the +360 keeps the value non-negative before the modulo. A back sensor at 90 with the
	 * screen at 270 gives (90-270+360)%360 = 180.
	 */
	private int getVideoOrientation() {
		return (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 
					(mScreenOrientation + mDeviceOrientation + 360) % 360 : (mDeviceOrientation - mScreenOrientation + 360) % 360);
	}
}
