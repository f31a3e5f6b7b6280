/*
 * SIP call listener that turns call events into app actions. It stops the ringtone when a call
 * ends, connects or errors, and it opens or updates the call screen. Hold, resume, transfer and
 * pending-request events go to the SipCallBackListener singleton. Call end takes one of three
 * paths, chosen by whether the call is part of a conference and whether it has a transfer target.
 * Most overrides finish by calling the superclass handler; the hold, resume, transfer-accepted,
 * transfer-received and pending-request handlers do not.
 */
package com.fenranex.aconyx.mc.call;

import android.net.sip.SipProfile;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.CallWaitingEstablishedListener;
import com.fenranex.aconyx.mc.controller.CallWaitingListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCVideoCallActivity;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.fenranex.aconyx.mcf.sip.SipCall;
import com.fenranex.aconyx.mcf.sip.SipCallListener;

import java.text.ParseException;

public class IncomingCallListener extends SipCallListener{
    private static final String TAG ="MCIncomingCallListener";

    private void logInfoMessage(final String str) {
        LogAdapter.info(str);
    }

    @Override
    public void onRinging(SipCall call) {
        try {
            logInfoMessage("Received call RINGING. ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRinging(call);
    }

    @Override
    public void onCallEnd(SipCall call) {
        LogAdapter.debug(TAG,"Recieved call end for :: "+ call);

        // A call counts as a conference when this side is either its host or a participant.
        boolean isConf=call.mConfHost|| call.mConfParticipant;
        // For a conference with a transfer target, the video screen is closed and the call screen
        // is asked to transfer; the call is not ended and the ringtone is not stopped on this
        // path.
        if(call.mTransferTo != null && isConf ) {
            //terminating the active video call due to call transfer.
            MCVideoCallActivity.actionEndVideo();
            logInfoMessage("transfer the call to: "+ call.mTransferTo);
            MCCallScreen.actionTransferCall( MobileCare.app, call.mTransferTo);
        }else{
            // All other cases stop the ringtone and end the call first, then decide what to tell
            // the screen.
            SIPAdapter
                    .getInstance(MobileCare.app).stopRingtone();
            call.endCall();
        if(!isConf && call.mTransferTo != null) {
            LogAdapter.debug(TAG, "TODO : Add call back to screen to remove call but to keep screen active.");
            //send a call back to the screen and
            //remove the call from screen but keep screen active.
        } else {
            LogAdapter.debug(TAG, "Ending call on screen");
            // For the remaining ends, the call-waiting listener is notified only if the controller
            // holds one, while SipCallBackListener is always notified.
            CallWaitingListener callWaitingListener = MCController.getInstance()
                    .getCallWaitingListener();
            if (callWaitingListener != null) {
                callWaitingListener.onCallEnd(call);
            }
            SipCallBackListener.getInstance().onCallEnd(call);
        }
        }
        super.onCallEnd(call);
    }

    @Override
    public void onCallBusy(SipCall call) {
        logInfoMessage("Received call BUSY.");
        super.onCallBusy(call);
    }

    @Override
    public void onCallEstablished(SipCall call) {
        logInfoMessage("Received call ESTABLILSHED.");
        SIPAdapter
                .getInstance(MobileCare.app).stopRingtone();
        CallWaitingEstablishedListener callWaitingEstablishedListener = MCController.getInstance().getCallWaitingEstablishedListener();
        // A call flagged withReplaces is shown as an incoming call with its video state. Otherwise
        // the established-call screen opens, unless a call-waiting-established listener is
        // registered, which then receives the call instead.
        if(call.withReplaces)
        {
            MCCallScreen.actionIncomingCall(MobileCare.app, call.mVideoStarted, call);
        }else if (callWaitingEstablishedListener == null) {
            MCCallScreen.actionEstablishedCall(MobileCare.app);
        } else {
            callWaitingEstablishedListener.onNewCallEstablished(call);
        }
        super.onCallEstablished(call);
    }

    @Override
    public void onError(SipCall call, int error, String errorReason) {
        logInfoMessage("Received call ERROR: "+error+": "+errorReason);
        SIPAdapter
                .getInstance(MobileCare.app).stopRingtone();
        // Only the numeric error code is forwarded to the callback listener; the reason text is
        // just logged.
        SipCallBackListener.getInstance().onCallError(call,error);
        super.onError(call, error, errorReason);
    }

    @Override
    public void onCallTransfer(SipCall call) {
        super.onCallTransfer(call);
        // The superclass handler runs before the call is ended.
        call.endCall();
    }

    @Override
    public void onCallHeld(SipCall call) {
        SipCallBackListener.getInstance().callHoldBySelf(call);
    }
    
    @Override
    public void onCallResume(SipCall call) {
    	SipCallBackListener.getInstance().callResume(call);
    }
    
    @Override
    public void onCallHeldByRemote(SipCall call) {
    	SipCallBackListener.getInstance().callHoldByRemote(call);
    }

    /**
     * Parses a SIP contact string and returns the profile's user name; it returns an empty string
     * when parsing throws or yields no profile.
     */
    public static String getUserFromSipUri(String contact) {
        String username = "";
        SipProfile p = null;
        try {
            p = SIPAdapter.parseSipContact(contact);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (p != null) {
            username = p.getUserName();
            final String displayName = p.getDisplayName();
            if (displayName == null || displayName.equals("null") || displayName.equals("")) {
                p.getUserName();
            }
        }
        return username;
    }
    
    @Override
    public void onCallTransferAccepted(SipCall call)
    {
        SipCallBackListener.getInstance().callTransferAcceptedCallBack(call);
    }
    
    @Override
    public void onCallTransferReceived(SipCall call  , String callId , String referToHeaderStr)
    {
        // Only the call and its call ID are forwarded; the Refer-To header text is not passed on.
        SipCallBackListener.getInstance().callTransferReceivedCallBack(call,callId);
    }

    /**
     * Forwards the pending request notification to the call back listener.
     *
     * @param call the call the pending request is associated with
     */

    @Override
    public void onRequestPending(SipCall call) {
        SipCallBackListener.getInstance().onRequestPending(call);
    }
    
}
