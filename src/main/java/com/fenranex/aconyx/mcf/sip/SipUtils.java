/*
 * Camera helpers that call android.hardware.Camera through reflection and log failures instead of
 * throwing them. Each method first checks the context's PackageManager for the back or front
 * camera feature and gives a fallback value when neither is present. A caller can get a count from
 * getNumberOfCamerasMethod, pass it to getFrontFacingCameraId for an index, then pass both to
 * findFrontFacingCamera. findFrontFacingCamera opens a camera through openCamera, which also
 * applies a display rotation taken from the VideoOrientationCompatibility.
 */
package com.fenranex.aconyx.mcf.sip;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.fenranex.aconyx.mcf.helper.MCF;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.beldanix.amsip.VideoOrientationCompatibility;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Util class for camera access through reflection
 *
 */
public class SipUtils{

	/**
	 * @return the number of cameras, 1 if it can't be read, 0 without camera feature
	 */
	public static int getNumberOfCamerasMethod(){
		PackageManager packageManager = MCF.getContext().getPackageManager();
		int numberOfCam = 0;
	    // With neither feature present, no reflection runs and the result stays 0.
	    if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || packageManager.hasSystemFeature("android.hardware.camera.front")) {
	        try {
				Method method_getNumberOfCameras = Class.forName("android.hardware.Camera").getMethod("getNumberOfCameras");
				if(method_getNumberOfCameras != null){
					// getNumberOfCameras is static, so it is invoked with a null target and its
					// result is returned directly.
					return (Integer) method_getNumberOfCameras.invoke(null, (Object[])null);
				}
			} catch (ClassNotFoundException e) {
				LogAdapter.error("ClassNotFoundException" + e.getLocalizedMessage());
			} catch (NoSuchMethodException e) {
				LogAdapter.error("NoSuchMethodException" + e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				LogAdapter.error("IllegalAccessException" + e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				LogAdapter.error("GingerBread_getNumberOfCamerasMethod: InvocationTargetException" + e.getLocalizedMessage());
			} catch (SecurityException e) {
				LogAdapter.error("SecurityException" + e.getLocalizedMessage());
			}
			// Assume a single camera when the count can't be read
			numberOfCam = 1;
	    }
	    // A result of 0 means no camera feature, while 1 can also mean the real count could not be
	    // read.
	    return numberOfCam;
	}

	/**
	 * open the camera.
	 * @param cameraId id of the camera to be opened
	 * @param isFrontCamera it the camera is front camera 
	 * @return the Camera object
	 */
	private static Camera openCamera(int cameraId, boolean isFrontCamera, VideoOrientationCompatibility pVideoInterface, int pDisplayOrientation) {
		
		PackageManager packageManager = MCF.getContext().getPackageManager();
		Camera mCamera = null;	
		
		// Without either camera feature, no camera is opened and null is returned.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || packageManager.hasSystemFeature("android.hardware.camera.front")) {
			try {
				Class c = Class.forName("android.hardware.Camera");
				try {
					Method method_open = c.getMethod("open", new Class[] { int.class });
					if(method_open != null){
						mCamera = (Camera) method_open.invoke(null, new Object[] { cameraId });
					}
					
					// Orientation is set only after open succeeded.
					if (mCamera != null) {
						Method method_setDisplayOrientation = c.getMethod("setDisplayOrientation", new Class[] { int.class });
						if(method_setDisplayOrientation != null){

							// The rotation comes from the given display orientation and whether
							// the camera faces the front.
							int calderotation = pVideoInterface.getDisplayRotation(pDisplayOrientation, isFrontCamera);					

							// If this call throws, its InvocationTargetException is logged by the
							// outer catch, and the already opened camera is still returned.
							method_setDisplayOrientation.invoke(mCamera, new Object[] { calderotation });
						}
					}
				} catch (RuntimeException e) {
					LogAdapter.error("Camera failed to open: " + e.getLocalizedMessage());			
				}
			} catch (ClassNotFoundException e) {
				LogAdapter.error("ClassNotFoundException" + e.getLocalizedMessage());
			} catch (NoSuchMethodException e) {
				LogAdapter.error("NoSuchMethodException" + e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				LogAdapter.error("IllegalAccessException" + e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				LogAdapter.error("openCamera in SipUtils: InvocationTargetException" + e.getLocalizedMessage());
				e.printStackTrace();
			} catch (SecurityException e) {
				LogAdapter.error("SecurityException" + e.getLocalizedMessage());
			}
		}
		return mCamera;
	}

	/**
	 * Returns the index of the first camera whose facing is front, or 0 when pNumCameras is 1
	 * whatever its facing; returns -1 when there is no camera feature, no front camera, or a
	 * reflection error.
	 */
	public static int getFrontFacingCameraId(int pNumCameras){
		PackageManager packageManager = MCF.getContext().getPackageManager();
		
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || packageManager.hasSystemFeature("android.hardware.camera.front")) {
			try {
				// Search for the front facing camera
				Object cameraInfo;
				Class cameraClass = Class.forName("android.hardware.Camera");
				Class cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
				if(cameraInfoClass != null){
					// One CameraInfo instance is reused and refilled by getCameraInfo on each pass
					// of the loop.
					cameraInfo = cameraInfoClass.newInstance();
				}
				else{
					cameraInfo = null;
				}

				Field field_facing;
				if(cameraInfo != null){
					field_facing = cameraInfo.getClass().getField("facing");		
				}
				else {
					field_facing = null;
				}
				
		    	Method getCameraInfo = cameraClass.getMethod("getCameraInfo", 
		    			int.class, 
		    			cameraInfoClass);
		    	
				if(getCameraInfo != null && cameraInfoClass != null && field_facing != null){
					
					for (int i = 0; i < pNumCameras; i++) {
						getCameraInfo.invoke(null, i, cameraInfo);
						
						// front camera, or there's only one camera
						if (field_facing.getInt(cameraInfo) == Camera.CameraInfo.CAMERA_FACING_FRONT || pNumCameras == 1) {
							try {
								// does the mobile support that camera?
								if (cameraClass.getMethod("open", new Class[] { int.class }) != null) {
									return i;
								}
							} catch (RuntimeException e) {
								LogAdapter.error("Camera failed to open: " + e.getLocalizedMessage());
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				LogAdapter.error("ClassNotFoundException" + e.getLocalizedMessage());
			} catch (NoSuchMethodException e) {
				LogAdapter.error("NoSuchMethodException" + e.getLocalizedMessage());
			} catch (NoSuchFieldException e) {
				LogAdapter.error("NoSuchFieldException" + e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				LogAdapter.error("IllegalAccessException" + e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				LogAdapter.error("GingerBread_getFrontFacingCameraId: InvocationTargetException" + e.getLocalizedMessage());
			} catch (InstantiationException e) {
				LogAdapter.error("InstantiationException" + e.getLocalizedMessage());
			} catch (SecurityException e) {
				LogAdapter.error("SecurityException" + e.getLocalizedMessage());
			}
		}
		return -1;
	}


	/**
	 * Util method to get the camera requested (FRONT or BACK)
	 * @param cameraNounberParam number of cameras
	 * @param isFrontCamera
	 * @return the camera requested else returns null
	 */

	public static Camera findFrontFacingCamera(int cameraNounberParam, boolean isFrontCamera, int cameraId, VideoOrientationCompatibility pVideoInterface, int pDisplayOrientation) {
		
		PackageManager packageManager = MCF.getContext().getPackageManager();
			Camera cam = null;
			
			// A count below 1 returns null before any lookup, which also keeps the modulo below
			// from dividing by zero.
			if (cameraNounberParam < 1) {
				return null;
			}
			
			if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || packageManager.hasSystemFeature("android.hardware.camera.front")) {

				if (isFrontCamera) {
					cam = openCamera(cameraId, true, pVideoInterface, pDisplayOrientation);
				} else {
					try {
						// The back camera is taken as the next index after cameraId, wrapping
						// around. For example, cameraId 1 with 2 cameras gives 0, and cameraId 0
						// with 1 camera gives (0 + 1) % 1 = 0.
						int mBackId = (cameraId + 1) % cameraNounberParam;

						// When the wrap gives back cameraId itself, as with a single camera, that
						// camera is opened with the front-facing rotation.
						cam = openCamera(mBackId, cameraId == mBackId, pVideoInterface, pDisplayOrientation);												
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Null when the feature is missing or the camera failed to open.
			return cam;
		}	
	
}
