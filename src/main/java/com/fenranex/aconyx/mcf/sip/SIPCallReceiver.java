/*
 * Handles SIP call broadcasts. A missed-call flag in the intent, or a call the adapter returns
 * already marked missed, raises the missed-call notification and calls onMissCall. Any other call
 * goes to the call-waiting listener or the incoming-call screen, and then to the adapter's
 * incoming-call listener.
 */
package com.fenranex.aconyx.mcf.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.call.IncomingCallListener;
import com.fenranex.aconyx.mc.controller.CallWaitingListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

/**
 * Receives SIP call broadcasts and dispatches new, waiting and missed calls.
 */
public class SIPCallReceiver extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogAdapter.info("Inside SIPCallReceiver: "+intent.getAction());
		
		final SIPAdapter sipAdapter = SIPAdapter.getInstance(MobileCare.app);
		final SipCallListener sipCallListener = sipAdapter.getIncomingCallListener();
		// The missed-call extra defaults to false, so intents without it take the normal path.
		// This branch returns before any call is received and passes null to onMissCall.
		boolean isMissedCall = intent.getBooleanExtra("sip:isMissedCall", false);
		if (isMissedCall) {
			// Missed call: show the notification and inform the listener
			MCController.getInstance().setMissedCallNotification(context);

			if(sipCallListener != null)
				sipCallListener.onMissCall(null);
			
			return;
		}

		final SipCall call = SIPAdapter.getInstance(context)
				.receiveIncomingCall(intent, new IncomingCallListener());
		if(call != null){
			if (call.mMissedCall) {
				// Speaker mode is turned off and the ringtone stopped before the missed-call
				// notification is shown.
				sipAdapter.setSpeakerMode(false);
				sipAdapter.stopRingtone();
				//since its a missed call
				MCController.getInstance().setMissedCallNotification(context);

				if(sipCallListener != null)
					sipCallListener.onMissCall(call);
			} else {
				final boolean isVideoCall = SipManager.isVideoCallIntent(intent);
				final boolean isCallWaiting = SipManager.isCallWaitingIntent(intent);

				// Attended-transfer intents skip both the waiting listener and the call screen,
				// but still reach onNewCall below.
				if(!SipManager.isCallTransferAttendedIntent(intent)){
					if(isCallWaiting){
						CallWaitingListener listener = MCController.getInstance().getCallWaitingListener();
						if(listener != null)
							listener.onNewCall(call);
					}else{
						MCCallScreen.actionIncomingCall(context, isVideoCall,call);
					}
				}
				if( sipCallListener != null)
					sipCallListener.onNewCall(call, isVideoCall);
			}


		}
	}
}
