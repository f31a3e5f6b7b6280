/*
 * Declares the SIP service contract: registering and unregistering a SipAccount, placing,
 * answering and transferring calls, sending instant messages, routing audio, and subscribing
 * ISipServiceListener objects to events. Calls come back as SipCall objects or as int results.
 */
package com.beldanix.vbyantisip;

import android.app.PendingIntent;

import com.fenranex.aconyx.mcf.sip.SipCall;
import com.fenranex.aconyx.mcf.sip.SipCallListener;
import com.fenranex.aconyx.mcf.sip.SipRegistrationListener;
import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.SipAccount;

public interface ISipService {

    public int sendSipIm(String to, String message);

    public SipCall makeCall(String destination, SipCallListener sipCallListener, boolean useSendVideoForThisCall);

    public SipCall receiveCall(int callId, SipCallListener sipCallListener);

    public int transferCall(int callId, String dest, String referBy);

    /**
     * Audio mode (in-call or normal) and the speakerphone are set by separate methods.
     */
    void setAudioInCallMode();

    void setAudioNormalMode();

    void setSpeakerModeOn();

    void setSpeakerModeOff();

    void stopPlayer();

    public int getMaxCallCount();
    public void setMaxCallCount(int max_call_count);

    void changeDisplayName(String displayName);

    boolean unregister();

    public AmsipTask getAmsipTask();

    SipAccount getRegisteredUser();

    // returns true for success
    public boolean register(SipAccount sipAccount, PendingIntent pendingIntent, SipRegistrationListener sipRegistrationListener);

    /**
     * Unlike makeCall, this takes no listener and returns an int instead of a SipCall.
     */
    public int initiateOutgoingCall(String destination_address, boolean withVideo);

    public int StartAmsipLayer();
    public int StopAmsipLayer();

    public void addListener(ISipServiceListener listener);
    public void removeListener(ISipServiceListener listener);

}
