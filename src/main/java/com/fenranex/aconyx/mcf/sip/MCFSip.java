package com.fenranex.aconyx.mcf.sip;

import android.content.Intent;
import android.hardware.Camera;

import com.fenranex.aconyx.mcf.helper.MCF;
import com.beldanix.amsip.VideoOrientationCompatibility;
import com.beldanix.vbyantisip.VideoCodec;

import java.util.ArrayList;

/**
 * The Class MCFSip.
 */
public class MCFSip {

	/**
	 * This method initialize SIP(amsip) endpoint.
	 * 
	 * @param listener
	 *            the listener
	 * @throws SipException
	 *             the sip exception
	 */
	public synchronized static void init(SipInitListener listener)
			throws SipException {
		// A second init while the service runs never replaces the stored listener; the caller only
		// gets onInitializedAlready and no onSuccess or onFailure.
		if (SIPAdapter.isServiceRunning()) {
			// SIP Stack already initialized, return here
			listener.onInitializedAlready();
			return;
		}
		// Stores the listener on the adapter singleton; the init result reaches the listener later
		// from the adapter, not from this method.
		SIPAdapter.getInstance(MCF.getContext()).setInitListener(listener);
	}

	/**
	 * This method registers sip user to sip server.
	 * 
	 * @param userProfile
	 *            the user profile
	 * @param expireTime
	 *            the expire time
	 * @param enableRport
	 *            the enable rport flag
	 * @param headerList
	 *            the header list
	 * @param listener
	 *            the listener
	 * @return true, if successful
	 */
	public static synchronized boolean registerSipUser(SipUserProfile userProfile,
			int expireTime, boolean enableRport,
			ArrayList<SipHeader> headerList, SipRegistrationListener listener)
			throws SipRegistrationException {

		// Synchronized with init and unregister on the class, so two registrations never run on
		// the adapter at once.
		return SIPAdapter.getInstance(MCF.getContext()).registerSipUser(
				userProfile,expireTime, enableRport, headerList,
				listener);
	}

	/**
	 * Shares the class lock with registerSipUser, so an unregister waits for a registration in
	 * progress.
	 */
	public static synchronized void unregisterSipUser() {
		SIPAdapter.getInstance(MCF.getContext()).unregisterSipUser();
	}
	
	/**
	 * This method will identify the intent is for incoming call or not.
	 * 
	 * @param intent
	 *            the intent
	 * @return true, if is incoming call intent
	 */
	public static boolean isIncomingCallIntent(Intent intent){
		return SipManager.isIncomingCallIntent(intent);
	}
	
	/**
	 * This method will identify incoming call intent is for video or voice
	 * 
	 * @param intent
	 *            the intent
	 * @return true, if is video call intent
	 */
	public static boolean isVideoCallIntent(Intent intent){
		return SipManager.isVideoCallIntent(intent);
	}
	
	/**
	 * This method will identify the incoming call id from intent
	 * 
	 * @param intent
	 *            the intent
	 * @return the call id
	 */
	public static String getCallId(Intent intent){
		return SipManager.getCallId(intent);
	}

	/**
	 * This method will return an incoming call on amsip calls stack.
	 * 
	 * @param intent
	 *            the intent
	 * @return the incoming call
	 */
	public static SipCall getIncomingCall(Intent intent, SipCallListener listener) {
		// Goes through the adapter, not SipManager, because the call has to be looked up on the
		// amsip call stack and tied to the listener.
		return SIPAdapter.getInstance(MCF.getContext()).getIncomingCall(intent, listener);
	}

	/**
	 * This will method call to initiate call for outgoing for provided number.
	 * 
	 * @param number
	 *            the number
	 * @param isVideo
	 *            the is video
	 * @param headerList
	 *            the header list
	 * @return the sip call
	 */
	public static SipCall initiateCall(String number, boolean isVideo,
			ArrayList<SipHeader> headerList, SipCallListener listener) {
		// Returns whatever the adapter builds; callers must handle a null call if the adapter
		// cannot start one.
		return SIPAdapter.getInstance(MCF.getContext()).initiateCall(number, isVideo,
				headerList, listener);
	}

	/**
	 * This method will register an listener for receiving incoming calls.
	 * 
	 * @param listener
	 *            the listener
	 * @throws SipException
	 *             the sip exception
	 */
	public static void setIncomingCallListener(SipCallListener listener)
			throws SipException {
		// Stored on the adapter singleton, so a second call replaces the first listener;
		// SIPCallReceiver reads it back for every incoming broadcast.
		SIPAdapter.getInstance(MCF.getContext()).setIncomingCallListener(listener);
	}

	/**
	 * This method will end call.
	 * 
	 * @param call
	 *            the call
	 */
	public static void endCall(SipCall call) {
		SIPAdapter.getInstance(MCF.getContext()).endCall(call);
	}

	/**
	 * This method will called to accept the incoming call.
	 * 
	 * @param call
	 *            the call
	 */
	public static void answerCall(SipCall call) {
		SIPAdapter.getInstance(MCF.getContext()).answerCall(call);
	}

	/**
	 * This method will called to start forced to video with call
	 * 
	 * @param call
	 *            the call
	 */
	public static void startVideo(SipCall call) {
		SIPAdapter.getInstance(MCF.getContext()).startVideo(call);
	}

	/**
	 * This is the surface which will be used for video rendering. Therefore,
	 * you can attach it in your view layer.
	 * 
	 * @param display
	 *            the new video display
	 */
	public static void setVideoDisplay(Object display){
		// The display is typed as Object, so the adapter decides which surface types it accepts.
		SIPAdapter.getInstance(MCF.getContext()).setVideoDisplay(display);
	}

	/**
	 * This method enable or disable to mute local.
	 * 
	 * @param call
	 *            the call
	 * @param enable
	 *            the enable
	 */
	public static void muteCall(SipCall call, boolean enable) {
		SIPAdapter.getInstance(MCF.getContext()).muteCall(call, enable);
	}

	/**
	 * This method set audio mode for speaker
	 * 
	 * @param on
	 *            the on
	 */
	public static void setSpeakerMode(boolean on){
		SIPAdapter.getInstance(MCF.getContext()).setSpeakerMode(on);
	}

	/**
	 * This method is getting Video Bandwidth Usages for specific call
	 * 
	 * @param index
	 *            the index
	 * @return the video bandwidth details
	 */
	public static float[] getVideoBandwidthDetails(int index){
		// The index selects the call whose video bandwidth figures are read; the array layout is
		// set by the adapter.
		return SIPAdapter.getInstance(MCF.getContext()).getVideoBandwidthDetails(index);
	}

	/**
	 * This method gives total number of camera available at phone
	 * 
	 * @return the number of cameras method
	 */
	public static int getNumberOfCamerasMethod() {
		return SipUtils.getNumberOfCamerasMethod();
	}

	/**
	 * This method is getting FrontFacingCameraId
	 * 
	 * @param numberOfCameras
	 *            the number of cameras
	 * @return the front facing camera id
	 */
	public static int getFrontFacingCameraId(final int numberOfCameras){
		return SipUtils.getFrontFacingCameraId(numberOfCameras);
	}
	
	/**
	 * This method is getting FrontFacingCamera
	 * 
	 * @param numberOfCameras
	 *            the number of cameras
	 * @param swap_camera
	 *            the swap_camera
	 * @param current_cam
	 *            the current_cam
	 * @param orientationCompatibility
	 *            the video orientation compatibility
	 * @param camera_orientation
	 *            the camera_orientation
	 * @return the camera
	 */
	public static Camera findFrontFacingCamera(final int numberOfCameras,final boolean swap_camera,final int current_cam,final VideoOrientationCompatibility orientationCompatibility,final int camera_orientation) {
		// Passes every argument on unchanged; camera choice and orientation handling live in
		// SipUtils.
		return SipUtils.findFrontFacingCamera(numberOfCameras,swap_camera,current_cam,orientationCompatibility,camera_orientation);
	}
	
	/**
	 * Enable tmmbr.
	 */
	public static void enableTMMBR(){
		// Sets global codec flags, so the change affects every later call, not only the current
		// one; TMMBR and RTCP mux are always switched on together.
		VideoCodec.TMMBR = true;
		VideoCodec.RTCP_MUX = true;
	}
	
	/**
	 * Enable srtp.
	 */
	public static void enableSRTP(){
		// A global flag with no matching disable here; it stays on for the rest of the process.
		VideoCodec.SRTP = true;
	}
}
