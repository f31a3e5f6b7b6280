/*
 * Full-screen tablet host for the audio call screen fragment, which it also uses as its call-event
 * callback. onNewIntent turns call-event extras on each delivered intent into calls on that
 * fragment, and key presses are forwarded to the same fragment. Contacts picked in an embedded
 * contact list are sent on as a local broadcast. While resumed, the activity asks
 * PINSecurityAdapter to override the lock, and it releases that override on pause.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.fragments.AnyDocContactList;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.LiveScreenShareFragment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;

public class MCTAudioCallContainer extends AppCompatActivity implements
        AnyDocContactList.OnAnyDocSelectListener, LiveScreenShareFragment.ScreenShareActions {
    /**
     * Same object as audioScreenFrag, seen through the call-modification interface; assigned at
     * the end of onCreate.
     */
    private MCCallScreen.ICallModifiable callModifiableCallback;
    private AudioCallScreenFragment audioScreenFrag;

    @Override
    public void onBackPressed() {
        // Back only reveals the fragment's container layout while screen sharing is active;
        // otherwise the press has no effect, because super is never called, so back never closes
        // the call screen.
        if (MCController.getInstance().isScreenShareActive()) {
            audioScreenFrag.showContainerLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the call fragment, so that
        // instance is reused rather than a second one being added on top.
        if (fragmentManager.findFragmentById(R.id.menu_frame) instanceof AudioCallScreenFragment) {
            audioScreenFrag = (AudioCallScreenFragment) fragmentManager.findFragmentById(R.id.menu_frame);
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            audioScreenFrag = new AudioCallScreenFragment();
            fragmentTransaction.add(R.id.menu_frame, audioScreenFrag);
            fragmentTransaction.commit();
        }
        callModifiableCallback = audioScreenFrag;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each extra is tested on its own, in the order error, established, incoming, conference,
        // transfer, outgoing, video, so one intent can fire several callbacks. The error code
        // falls back to 0 when only the message is present.
        if (intent.hasExtra("callErrorMessage")) {
            callModifiableCallback.onCallError(
                    intent.getIntExtra("callErrorCode", 0),
                    intent.getStringExtra("callErrorMessage"));
        }
        if (intent.hasExtra("isCallEstablished")) {
            callModifiableCallback.onCallEstablished(
                    intent.getBooleanExtra("isCallEstablished", false));
        }

        // Read before the incoming check and used only there.
        boolean isWithReplaces = intent.getBooleanExtra("WITH_REPLACES", false);
        if (intent.hasExtra("isIncomingCall")) {
            callModifiableCallback.onCallIncoming(
                    intent.getBooleanExtra("isIncomingCall", false), intent,
                    isWithReplaces);
        }

        if (intent.getBooleanExtra("addConferenceParticipants", false)) {
            callModifiableCallback.onCallConference();
        }

        if (intent.getBooleanExtra("transferCall", false)) {
            String transferTo = intent.getStringExtra("transferCallTo");
            callModifiableCallback.onCallTransfer(transferTo);
        }
        if (intent.getBooleanExtra("isOutgoingCall", false)) {
            callModifiableCallback.onCallOutgoing(intent);
        }
        if (intent.getBooleanExtra("isVideoCall", false)) {
            callModifiableCallback.onCallVideo(intent);
        }
    }

    /**
     * The fragment sees every key first, but the returned value is always the activity's default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (audioScreenFrag != null) {
            audioScreenFrag.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock override is held only between resume and pause of this screen.
        PINSecurityAdapter.getInstance(MobileCare.app).overrideLock(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PINSecurityAdapter.getInstance(MobileCare.app).overrideLock(false);
    }

    @Override
    public void onAnyDocSelectCallBack(Address userDetails, String contactId, String contactName,
                                       boolean isSimContact, String phoneNumber,
                                       String phoneNumberType, int resultCode) {
        // The selection is repackaged as extras of an in-process broadcast; only receivers
        // registered with LocalBroadcastManager for this action receive it.
        Intent sentJitsiIntent = new Intent("FILTER_ANYDOC_CONTACT_RECEIVER");
        sentJitsiIntent.putExtra("userDetails", userDetails);
        sentJitsiIntent.putExtra("contactId", contactId);
        sentJitsiIntent.putExtra("contactName", contactName);
        sentJitsiIntent.putExtra("isSimContact", isSimContact);
        sentJitsiIntent.putExtra("phoneNumber", phoneNumber);
        sentJitsiIntent.putExtra("phoneNumberType", phoneNumberType);
        sentJitsiIntent.putExtra("resultCode", resultCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sentJitsiIntent);
    }

    @Override
    public void onScreenShareClick() {
        audioScreenFrag.showContainerLayout();
    }
}
