/*
 * Starts and drives the phone call screen. A set of static launchers builds intents whose boolean
 * and string extras describe the call event. Each launcher targets MCTAudioCallContainer on
 * tablets or this activity otherwise. Outgoing launchers refuse while a call is already in
 * progress and start only after PermissionHelper grants the audio or video permission. The
 * activity hosts one AudioCallScreenFragment and turns each new intent's extras into
 * ICallModifiable callbacks on that fragment. One exception is a video intent that replaces a
 * call: it is held until a FINISH_VIDEO_WITH_REPLACES local broadcast releases it. While the
 * screen is resumed, the PIN app lock is overridden, and onPause restores it.
 */
package com.fenranex.aconyx.mc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.call.SipCallBackListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.fragments.AnyDocContactList;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.LiveScreenShareFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTAudioCallContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.sip.SipCall;

/**
 * Contact picks from AnyDocContactList are re-broadcast locally, and screen-share clicks re-show
 * the fragment's container layout.
 */
public class MCCallScreen extends AppCompatActivity implements AnyDocContactList.OnAnyDocSelectListener,
		LiveScreenShareFragment.ScreenShareActions
{

	/**
	 * Action of the local broadcast that releases a pending replacing video intent to the
	 * fragment.
	 */
	public static final String FINISH_VIDEO_WITH_REPLACES = "FINISH_VIDEO_WITH_REPLACES";
	/**
	 * Holds the same object as audioScreenFrag; onNewIntent sends every event through it.
	 */
	private ICallModifiable callModifiableCallback;
	private AudioCallScreenFragment audioScreenFrag;
	private Intent withReplacesIntent;
	private boolean isFromNewIntentWithReplaces;
	/**
	 * Acts only while a replacing video intent is pending. It delivers that intent to onCallVideo
	 * and clears the pending flag, so a later broadcast with nothing deferred does nothing.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isFromNewIntentWithReplaces){
				if(withReplacesIntent != null) {
					callModifiableCallback.onCallVideo(withReplacesIntent);
				}
				isFromNewIntentWithReplaces=false;
			}
		}
	};

	public interface ICallModifiable
	{
		/**
		 * Gets callErrorCode (0 if missing) and callErrorMessage from onNewIntent.
		 */
		void onCallError(int errorCode, String errorMessage);

		/**
		 * Gets the isCallEstablished extra as sent by actionEstablishedCall.
		 */
		void onCallEstablished(boolean isCallEstablished);

		/**
		 * Triggers when the call is incoming.
		 * 
		 * @param isIncomingCall
		 * @param intent
		 */
		void onCallIncoming(boolean isIncomingCall, Intent intent, boolean isFromNewIntentWithReplaces);

		/**
		 * Triggers When the intent is video, which helps to call a video call.
		 * 
		 * @param intent
		 */
		void onCallVideo(Intent intent);

		/**
		 * Triggers when the call is outgoing.
		 * 
		 * @param intent
		 */
		void onCallOutgoing(Intent intent);

		/**
		 * Triggers When the call is adding a conference.
		 * 
		 */
		void onCallConference();

		/**
		 * Triggers When the call is transfering call.
		 * 
		 * @param transferCallTo
		 */
		void onCallTransfer(String transferCallTo);
	}

	/**
	 * Method to to launch this activity, when action is outgoing call.
	 * 
	 * @param context
	 *            - instance of {@link Context}.
	 * @param isVideoCall
	 *            - <b>true</b> if video call else <b>false</b>.
	 * @param userFullName
	 *            - contactName
	 * @param userId
	 *            - contact number
	 */
	public static void actionOutgoingCall(Context context, boolean isVideoCall,boolean showVideo, String userFullName, String userId)
	{
		// While a call is in progress, only a short toast is shown and no intent is built.
		boolean isCallMode = MCController.getInstance().isCallMode();
		if (isCallMode)
		{
			Toast.makeText(context, R.string.lbl_another_call_in_progress, Toast.LENGTH_SHORT).show();
		}
		else
		{
			LogAdapter.info("[VideoConf] actionOutgoingCall show video");
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is what allows startActivity from a Context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("isOutgoingCall", true);
			intent.putExtra("userFullName", userFullName);
			intent.putExtra("userId", userId);
			intent.putExtra("isVideoCall", isVideoCall);
			// showVideo is true only when both flags are true; for example, isVideoCall=false with
			// showVideo=true stores false.
			intent.putExtra("showVideo", isVideoCall && showVideo ? true : false );

			// On tablets the container activity gets the same extras instead of this one.
			if (MobileCare.sIsTablet)
			{
				intent.setClass(context, MCTAudioCallContainer.class);
			}
			else
			{
				intent.setClass(context, MCCallScreen.class);
			}
			// The launch waits for the permission result, so nothing starts if the permission is
			// refused.
			checkPermissions(isVideoCall, context, intent);

		}
	}

	/**
	 * Conference variant that also carries confId, orgPin and partyPin, and stores isModerator
	 * under the key "isAdmin".
	 */
	public static void actionOutgoingCall(Context context,  boolean isVideoCall,boolean showVideo,
										  String userFullName, String userId, String confId, String orgPin,
										  String partyPin, boolean isModerator) {

		boolean isCallMode = MCController.getInstance().isCallMode();
		if (isCallMode)
		{
			Toast.makeText(context, R.string.lbl_another_call_in_progress, Toast.LENGTH_SHORT).show();
		}
		else
		{
			LogAdapter.info("[VideoConf] actionOutgoingCall show video");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("isOutgoingCall", true);
			intent.putExtra("userFullName", userFullName);
			intent.putExtra("userId", userId);
			intent.putExtra("isVideoCall", isVideoCall);
			intent.putExtra("showVideo", isVideoCall && showVideo ? true : false );

			intent.putExtra("confId", confId);
			intent.putExtra("orgPin", orgPin);
			intent.putExtra("partyPin", partyPin);
			intent.putExtra("isAdmin", isModerator);

			if (MobileCare.sIsTablet)
			{
				intent.setClass(context, MCTAudioCallContainer.class);
			}
			else
			{
				intent.setClass(context, MCCallScreen.class);
			}
			checkPermissions(isVideoCall, context, intent);

		}
	}

	/**
	 * Join variant that carries confId and orgPin but no partyPin or "isAdmin" extra.
	 */
	public static void actionJoinConferenceCall(Context context, boolean isVideoCall,boolean showVideo,
												String userFullName, String userId, String confId, String orgPin) {

		boolean isCallMode = MCController.getInstance().isCallMode();
		if (isCallMode)
		{
			Toast.makeText(context, R.string.lbl_another_call_in_progress, Toast.LENGTH_SHORT).show();
		}
		else
		{
			LogAdapter.info("[VideoConf] actionOutgoingCall show video");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("isOutgoingCall", true);
			intent.putExtra("userFullName", userFullName);
			intent.putExtra("userId", userId);
			intent.putExtra("isVideoCall", isVideoCall);
			intent.putExtra("showVideo", isVideoCall && showVideo ? true : false );

			intent.putExtra("confId", confId);
			intent.putExtra("orgPin", orgPin);

			if (MobileCare.sIsTablet)
			{
				intent.setClass(context, MCTAudioCallContainer.class);
			}
			else
			{
				intent.setClass(context, MCCallScreen.class);
			}
			checkPermissions(isVideoCall, context, intent);

		}
	}

	/**
	 * Method to to launch this activity, when action is outgoing call.
	 * 
	 * @param context
	 *            - instance of {@link Context}.
	 * @param isVideoCall
	 *            - <b>true</b> if video call else <b>false</b>.
	 * @param userFullName
	 *            - contactName
	 * @param userId
	 *            - contact number
	 */
	public static void actionOutgoingCall(Context context,  boolean isVideoCall, String userFullName, String userId)
	{
		// This overload sets no showVideo extra, so the receiving side sees that key as absent.
		boolean isCallMode = MCController.getInstance().isCallMode();
		if (isCallMode)
		{
			Toast.makeText(context, R.string.lbl_another_call_in_progress, Toast.LENGTH_SHORT).show();
		}
		else
		{
			LogAdapter.info("[VideoConf] actionOutgoingCall");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("isOutgoingCall", true);
			intent.putExtra("userFullName", userFullName);
			intent.putExtra("userId", userId);
			intent.putExtra("isVideoCall", isVideoCall);

			if (MobileCare.sIsTablet)
			{
				intent.setClass(context, MCTAudioCallContainer.class);
			}
			else
			{
				intent.setClass(context, MCCallScreen.class);
			}
			checkPermissions(isVideoCall, context, intent);
		}
	}

	/**
	 * Method to launch this activity, when action is an outgoing call that
	 * replaces an existing call.
	 * 
	 * @param context
	 *            - instance of {@link Context}.
	 * @param replaces
	 *            - value passed as the "Replaces" extra.
	 */
	public static void actionOutgoingCallWithReplaces(Context context,  boolean isVideoCall, String userFullName,
													  String userId, String replaces)
	{
		boolean isCallMode = MCController.getInstance().isCallMode();
		if (isCallMode)
		{
			Toast.makeText(context, R.string.lbl_another_call_in_progress, Toast.LENGTH_SHORT).show();
		}
		else
		{
			LogAdapter.info("Transfer actionOutgoingCallWithReplaces");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("isOutgoingCall", true);
			intent.putExtra("userFullName", userFullName);
			intent.putExtra("userId", userId);
			intent.putExtra("isVideoCall", isVideoCall);
			// "Replaces" carries the value of the call being replaced, so the outgoing call can
			// take its place.
			intent.putExtra("Replaces", replaces);

			if (MobileCare.sIsTablet)
			{
				intent.setClass(context, MCTAudioCallContainer.class);
			}
			else
			{
				intent.setClass(context, MCCallScreen.class);
			}
			checkPermissions(isVideoCall, context, intent);
		}
	}
	/**
	 * Method to to launch this activity, when action is an outgoing call with
	 * an attached context.
	 * 
	 * @param context
	 *            - instance of {@link Context}.
	 * @param userFullName
	 *            - contactName
	 * @param userId
	 *            - contact number
	 */
	public static void actionOutgoingCallWithAttachment(Context context,  boolean isVideoCall, String userFullName,
														String userId, String attachmentHeader)
	{
		boolean isCallMode = MCController.getInstance().isCallMode();
		if (isCallMode)
		{
			Toast.makeText(context, R.string.lbl_another_call_in_progress, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Same outgoing extras plus attachmentHeader under "P-MC-Context".
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("isOutgoingCall", true);
			intent.putExtra("userFullName", userFullName);
			intent.putExtra("userId", userId);
			intent.putExtra("isVideoCall", isVideoCall);
			
			//set recieved context
			intent.putExtra("P-MC-Context", attachmentHeader);

			if (MobileCare.sIsTablet)
			{
				intent.setClass(context, MCTAudioCallContainer.class);
			}
			else
			{
				intent.setClass(context, MCCallScreen.class);
			}
			checkPermissions(isVideoCall, context, intent);
		}
	}
	
	/**
	 * Method to to launch this activity, when action is video call.
	 * 
	 * @param context
	 *            - instance of {@link Context}.
	 * @param userFullName
	 *            - contactName
	 * @param userId
	 *            - contact number
	 */
	public static void actionVideoVisitCall(Context context, String userFullName, String userId, String virtualPlace)
	{
		boolean isCallMode = MCController.getInstance().isCallMode();
		if (isCallMode)
		{
			Toast.makeText(context, R.string.lbl_another_call_in_progress, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Always a video call: isVideoCall is fixed to true, virtualPlace travels as
			// "P-MC-Virtual", and the video permission check is used.
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.putExtra("isOutgoingCall", true);
			intent.putExtra("userFullName", userFullName);
			intent.putExtra("userId", userId);
			intent.putExtra("isVideoCall", true);
			
			//set virtual place string
			intent.putExtra("P-MC-Virtual", virtualPlace);

			if (MobileCare.sIsTablet)
			{
				intent.setClass(context, MCTAudioCallContainer.class);
			}
			else
			{
				intent.setClass(context, MCCallScreen.class);
			}
			checkPermissions(true, context, intent);
		}
	}

	/**
	 * Incoming calls skip both the call-mode guard and the permission check and start immediately;
	 * EXCLUDE_FROM_RECENTS keeps the call screen out of the recent-apps list.
	 */
	public static void actionIncomingCall(Context context, boolean isVideoCall, SipCall sipCall)
	{

		LogAdapter.info("[VideoConf] actionIncomingCall");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		intent.putExtra("isIncomingCall", true);
		intent.putExtra("isVideoCall", isVideoCall);
		// WITH_REPLACES copies the call's withReplaces field; onNewIntent uses it to decide
		// whether to defer a video intent.
		intent.putExtra("WITH_REPLACES", (sipCall.withReplaces));
		// The SipCall is handed over through a static field rather than an extra and is set before
		// startActivity; each incoming call overwrites the previous one.
		AudioCallScreenFragment.incomingCall = sipCall;

		if (MobileCare.sIsTablet)
		{
			intent.setClass(context, MCTAudioCallContainer.class);
		}
		else
		{
			intent.setClass(context, MCCallScreen.class);
		}
		context.startActivity(intent);
	}

	/**
	 * Carries only isCallEstablished=true, which onNewIntent turns into onCallEstablished(true).
	 */
	public static void actionEstablishedCall(Context context)
	{
		LogAdapter.info("[VideoConf] actionEstablishedCall");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isCallEstablished", true);

		if (MobileCare.sIsTablet)
		{
			intent.setClass(context, MCTAudioCallContainer.class);
		}
		else
		{
			intent.setClass(context, MCCallScreen.class);
		}
		context.startActivity(intent);
	}

	public static void actionErrorInCall(Context context, int errorCode, String errorMessag, SipCall sipCall)
	{
		LogAdapter.info("[VideoConf] actionErrorInCall");
		// Does not start any screen; the error goes to SipCallBackListener with the call and error
		// code.
		SipCallBackListener.getInstance().onCallError(sipCall,errorCode);
	}

	public static void actionAddParticipantsToConference(Context context){
		LogAdapter.info("[VideoConf] actionAddParticipantsToConference");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Picked up in onNewIntent and turned into onCallConference().
		intent.putExtra("addConferenceParticipants", true);

		if (MobileCare.sIsTablet)
		{
			intent.setClass(context, MCTAudioCallContainer.class);
		}
		else
		{
			intent.setClass(context, MCCallScreen.class);
		}
		context.startActivity(intent);
	}

	public static void actionTransferCall(Context context, String transferCallTo){
		LogAdapter.info("[VideoConf] actionTransferCall");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// onNewIntent reads transferCallTo only when transferCall is true.
		intent.putExtra("transferCall", true);
		intent.putExtra("transferCallTo", transferCallTo);

		if (MobileCare.sIsTablet)
		{
			intent.setClass(context, MCTAudioCallContainer.class);
		}
		else
		{
			intent.setClass(context, MCCallScreen.class);
		}
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed()
	{
		// Back is consumed in every case because super is never called; during screen share it
		// re-shows the call container, and otherwise it does nothing.
		if(MCController.getInstance().isScreenShareActive()) {
			audioScreenFrag.showContainerLayout();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.menu_frame);

		// Registered on every create, a recreated one too, and unregistered in onDestroy.
		IntentFilter intentFilter=new IntentFilter(FINISH_VIDEO_WITH_REPLACES);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter);

		// On a fresh start a new fragment is added. After recreation the fragment manager has
		// already restored it, so adding another would stack a duplicate.
		if (savedInstanceState == null)
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			audioScreenFrag = new AudioCallScreenFragment();
			callModifiableCallback = audioScreenFrag;
			fragmentTransaction.add(R.id.menu_frame, audioScreenFrag);
			fragmentTransaction.commit();
		}
		else
		{
			// Takes the first restored fragment and wires it in only if it is the audio call
			// screen.
			Fragment audioFragment = getSupportFragmentManager().getFragments().get(0);
			if (audioFragment instanceof AudioCallScreenFragment)
			{
				audioScreenFrag = (AudioCallScreenFragment) audioFragment;
				callModifiableCallback = audioScreenFrag;
			}
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver !=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}
	/**
	 * Each extra is checked on its own, so one intent can fire several callbacks in a fixed order:
	 * error, established, incoming, conference, transfer, outgoing, video. For example, an
	 * outgoing video intent triggers onCallOutgoing and then onCallVideo.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		LogAdapter.info("[VideoConf] onNewIntent");

		if (intent.hasExtra("callErrorMessage"))
		{
			// Defaults to 0 when only the message is present.
			int errorCode = intent.getIntExtra("callErrorCode", 0);
			String errorMessage = intent.getStringExtra("callErrorMessage");

			callModifiableCallback.onCallError(errorCode, errorMessage);
		}
		if (intent.hasExtra("isCallEstablished"))
		{
			boolean establishedCall = intent.getBooleanExtra("isCallEstablished", false);

			callModifiableCallback.onCallEstablished(establishedCall);
		}
		// Read once and used by both the incoming and the video branches; the local variable
		// shadows the field of the same name.
		boolean isFromNewIntentWithReplaces=intent.getBooleanExtra("WITH_REPLACES", false);

		if (intent.hasExtra("isIncomingCall"))
		{
			boolean incomingCall = intent.getBooleanExtra("isIncomingCall", false);

			// The whole intent is passed, so the fragment can read any other extras itself.
			callModifiableCallback.onCallIncoming(incomingCall,intent,isFromNewIntentWithReplaces);
		}
		
		boolean isConferenceRequested = intent.getBooleanExtra("addConferenceParticipants", false);

		if (isConferenceRequested)
		{			
			callModifiableCallback.onCallConference();
		}
		
		boolean isTransferRequested = intent.getBooleanExtra("transferCall", false);
		if (isTransferRequested)
		{	
			String transferTo = intent.getStringExtra("transferCallTo");
			LogAdapter.info("call transfer to: "+transferTo);

			callModifiableCallback.onCallTransfer(transferTo);
		}
		
		boolean isOutgoingCall = intent.getBooleanExtra("isOutgoingCall", false);
		if (isOutgoingCall)
		{			
			callModifiableCallback.onCallOutgoing(intent);
		}

		boolean isVideoCall = intent.getBooleanExtra("isVideoCall", false);
		if (isVideoCall)
		{
			// A replacing video intent is stored rather than delivered, and the receiver delivers
			// it later. A second such intent arriving before the broadcast overwrites the stored
			// one.
			if(isFromNewIntentWithReplaces){
				// Deferred until the FINISH_VIDEO_WITH_REPLACES broadcast arrives
				this.isFromNewIntentWithReplaces=true;
				withReplacesIntent=intent;
			}else {
				callModifiableCallback.onCallVideo(intent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The fragment sees every key event first, and super still runs, so default key
			// handling is never skipped.
			if(audioScreenFrag !=null){
				audioScreenFrag.onKeyDown(keyCode,event);
			}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// The PIN lock is suspended while the call screen is visible, and onPause restores it, so
		// the two calls must stay paired.
		PINSecurityAdapter.getInstance(MobileCare.app).overrideLock(true);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PINSecurityAdapter.getInstance(MobileCare.app).overrideLock(false);
	}

	@Override
	public void onAnyDocSelectCallBack(Address address, String contactId, String contactName,
			boolean isSimContact, String phoneNumber,
			String phoneNumberType, int resultCode)
	{
		// Repackages the picked contact as a local broadcast with action
		// FILTER_ANYDOC_CONTACT_RECEIVER, for whichever receiver listens on it.
		Intent intent = new Intent("FILTER_ANYDOC_CONTACT_RECEIVER");
		intent.putExtra("userDetails", address);
		intent.putExtra("contactId", contactId);
		intent.putExtra("contactName", contactName);
		intent.putExtra("isSimContact", isSimContact);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.putExtra("phoneNumberType", phoneNumberType);
		intent.putExtra("resultCode", resultCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onScreenShareClick() {
		// Re-shows the fragment's container layout, as back does during screen share.
		audioScreenFrag.showContainerLayout();
	}
	/**
	 * Chooses the video or audio permission check. The prepared intent starts only in
	 * onPermissionGranted; on rejection nothing starts and no message is shown.
	 */
	private static void checkPermissions(boolean isVideoCall, final Context context, final Intent intent){
		if(isVideoCall) {
			PermissionHelper.checkVideoCallPermission(context, new PermissionHelper.MCPermissionListener() {
				@Override
				public void onPermissionGranted() {
					context.startActivity(intent);
				}

				@Override
				public void onPermissionReject() {

				}
			});
		}else{
			PermissionHelper.checkAudioCallPermissions(context, new PermissionHelper.MCPermissionListener() {
				@Override
				public void onPermissionGranted() {
					context.startActivity(intent);
				}

				@Override
				public void onPermissionReject() {

				}
			});
		}
	}
}
