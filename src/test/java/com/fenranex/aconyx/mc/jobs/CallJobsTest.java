/*
 * Robolectric tests that drive the app's calling screens the way a user does, from dialling,
 * answering and call controls to call logs, the tablet containers and video visits. Each test logs
 * in, calls the app's own static starter, reads the queued intent back with nextStarted and builds
 * that activity itself. The call screen lives in the shared field screen. pump hands it every
 * later call-screen intent the app queues, and waitStatus polls through until, pumping each time,
 * until the status text matches. current reads the audio fragment's private call field, so it only
 * works once a call screen has set that fragment up.
 */
package com.fenranex.aconyx.mc.jobs;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.vbyantisip.AmsipService;
import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.MCCallTimeoutReceiver;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAllPhysician;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCCallLogDetail;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTAudioCallContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTHomeScreenContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTPhoneContainer;
import com.fenranex.aconyx.mcf.sip.SipCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J30-J33 and J64: calls over the SIP stand-in, call logs and video visits. */
public class CallJobsTest extends AppTestBase {

    /** The screen the app starts the job's screen from. */
    private static Activity host() {
        // Builds a bare Activity through its whole lifecycle so the static starters have a Context
        // to start from; what they start is queued for nextStarted rather than opened, so each
        // test launches it itself.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The order matters: log in first, then create the SIP service, then refresh registration so
     * it uses that login. idleFor gives registration time to finish.
     * callRefusedUnregisteredBusyOrDeclined shows that without refreshRegister an outgoing call is
     * refused.
     */
    private void sip(String user, String pwd) throws Exception {
        loggedInAs(user, pwd);
        Robolectric.buildService(AmsipService.class).create();
        MCController.getInstance().refreshRegister();
        idleFor(500);
    }

    /** Opens the call screen the app started, then hands it each later intent the app sends it. */
    private ActivityController<MCCallScreen> screen;

    /**
     * Fails at once if the app routed to another class, such as a tablet container. setup runs
     * create, start and resume, and the controller is kept in screen so pump, status and click can
     * reach the activity later.
     */
    private Activity callScreen(Intent i) {
        assertEquals(MCCallScreen.class.getName(), i.getComponent().getClassName());
        screen = Robolectric.buildActivity(MCCallScreen.class, i).setup();
        idle();
        return screen.get();
    }

    /**
     * Drains every queued started intent. Only those aimed at the call screen are delivered
     * through newIntent; intents without a component or aimed elsewhere are consumed and dropped,
     * so a test that needs one must read it with nextStarted before pumping.
     */
    private void pump() {
        Intent i;
        while ((i = nextStarted()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MCCallScreen.class.getName())) {
                screen.newIntent(i);
            }
        }
        idleFor(100);
    }

    /**
     * Needs screen to be built first; before callScreen it throws a NullPointerException.
     */
    private String status() {
        return ((TextView) screen.get().findViewById(R.id.call_status)).getText().toString();
    }

    /**
     * Reads the private field by reflection. A renamed field throws NoSuchFieldException, and a
     * null static instance makes get throw, because the field belongs to an instance. The result
     * tracks whichever call the fragment shows now, so callers that compare calls must keep an
     * earlier result.
     */
    private static SipCall current() throws Exception {
        Field f = AudioCallScreenFragment.class.getDeclaredField("mCall");
        f.setAccessible(true);
        return (SipCall) f.get(AudioCallScreenFragment.instance);
    }

    /**
     * The expected text doubles as the until label for failure messages. The check also requires
     * that the screen is not finishing, so a matching status on a screen that is closing does not
     * count.
     */
    private void waitStatus(final int res) throws Exception {
        until(app.getString(res), new Callable<Boolean>() {
            public Boolean call() {
                pump();
                return !screen.get().isFinishing() && status().equals(app.getString(res));
            }
        });
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
        idle();
    }

    /**
     * Unlike click, this marks the view pressed before clicking, so a handler that reads the
     * pressed state during the click sees it set; the tests use it for the on/off call buttons.
     */
    private void toggle(int id) {
        View v = screen.get().findViewById(id);
        v.setPressed(true);
        v.performClick();
        idle();
    }

    // J30
    @Test
    public void dialPadPlacesIpbxAndContactCalls() throws Exception {
        // Registers with the SIP service and turns on the licence flags the dial pad needs before
        // opening it.
        sip("dr.adams", "Adams#2024");
        licence("ipbxEnabled", "videoEnabled");
        MCCallDialScreen.actionMCCallDialScreen(host(), null);
        Activity d = start(MCCallDialScreen.class, nextStarted());
        // With an empty number box, the call button only shows a toast asking for a callee.
        d.findViewById(R.id.fab_audio_call).performClick();
        assertEquals(app.getString(R.string.err_msg_add_callee), ShadowToast.getTextOfLatestToast());
        // Keys append in tap order, so five, zero, one yields "501" in the box.
        for (int id : new int[]{R.id.dial_five, R.id.dial_zero, R.id.dial_one}) d.findViewById(id).performClick();
        assertEquals("501", ((EditText) d.findViewById(R.id.tie_add_contact)).getText().toString());
        // The touch goes to the word label beside the button, not the button, to check that the
        // label places the call as well.
        touch(d.findViewById(R.id.fab_audio_call_word)); // the word Call places the call
        callScreen(nextStarted());
        // The dialled digits become the user part of the remote SIP URI; the URI itself is the
        // failure message.
        assertTrue(current().mRemoteUri, current().mRemoteUri.contains("<sip:501@"));
        waitStatus(R.string.lbl_connected);
        click(R.id.call_end);
        assertTrue(screen.get().isFinishing());
        // Ends the activity's lifecycle after End so the controller can leave call mode, which is
        // checked next.
        screen.pause().stop().destroy();
        assertFalse(MCController.getInstance().isCallMode());
        // a contact: video call by user address
        MCCallScreen.actionOutgoingCall(d, true, true, "Carlos Diaz", "dr.diaz@" + DOMAIN);
        Activity c = callScreen(nextStarted());
        assertTrue(visibleText(c.getWindow().getDecorView()), visibleText(c.getWindow().getDecorView()).contains("Carlos Diaz"));
        assertTrue(current().mRemoteUri, current().mRemoteUri.contains("dr.diaz"));
        waitStatus(R.string.lbl_connected);
        assertTrue(current().mVideoStarted);
    }

    // J31
    @Test
    public void incomingCallAnsweredWaitingAndMissed() throws Exception {
        sip("dr.adams", "Adams#2024");
        final AmsipTask sipTask = AmsipTask.getAmsipTask();
        // Keeps the returned call id so that call can be hung up from the far end at the end of
        // the test.
        int first = sipTask.simulateIncomingCall("\"Tom Baker\" <sip:rn.baker@" + DOMAIN + ">", false);
        idle();
        Activity a = callScreen(nextStarted());
        assertEquals(app.getString(R.string.lbl_incoming_call), status());
        assertTrue(visibleText(a.getWindow().getDecorView()).contains("Tom Baker"));
        // While the call rings, Hold must stay unchecked and leave the status unchanged.
        toggle(R.id.call_hold); // while it rings Hold holds nothing and stays off
        assertFalse(((android.widget.CompoundButton) a.findViewById(R.id.call_hold)).isChecked());
        assertEquals(app.getString(R.string.lbl_incoming_call), status());
        click(R.id.call_answer);
        waitStatus(R.string.lbl_connected);
        // a waiting call declined: the dialog goes and the call in progress is shown as connected again
        sipTask.simulateIncomingCall("\"Carlos Diaz\" <sip:dr.diaz@" + DOMAIN + ">", false);
        idle();
        assertEquals(app.getString(R.string.lbl_call_waiting), status());
        ShadowDialog.getLatestDialog().findViewById(R.id.decline).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.lbl_connected), status());
        // call waiting: a second caller, held-and-answered, then back to the first when it ends
        int second = sipTask.simulateIncomingCall("\"Lily Chen\" <sip:sl.chen@" + DOMAIN + ">", false);
        idle();
        assertEquals(app.getString(R.string.lbl_call_waiting), status());
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(dlg.getWindow().getDecorView()).contains("Lily Chen"));
        // Captured before Accept, because current moves to the answered waiting call afterwards.
        SipCall firstCall = current();
        dlg.findViewById(R.id.accept).performClick();
        waitStatus(R.string.lbl_connected);
        assertTrue(firstCall.isOnHold());
        assertTrue(current().mRemoteUri.contains("sl.chen"));
        // a third caller while two calls are up is turned away as a missed call
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        sipTask.simulateIncomingCall("\"Carlos Diaz\" <sip:dr.diaz@" + DOMAIN + ">", false);
        idle();
        assertEquals(app.getString(R.string.missed_call),
                shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        // Hanging up the active second call must switch the screen back to the held first call and
        // take it off hold. The check compares the objects by identity.
        sipTask.simulateRemoteHangup(second);
        until("back to first", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return current() == firstCall && !firstCall.isOnHold();
            }
        });
        // Ending the last call closes the screen.
        sipTask.simulateRemoteHangup(first);
        until("ended", new Callable<Boolean>() {
            public Boolean call() {
                return screen.get().isFinishing();
            }
        });
    }

    // J31: End on the answered waiting call hangs up only that one; the held call and its caller come back and the screen stays
    @Test
    public void endOnWaitingCallReturnsToHeldCall() throws Exception {
        sip("dr.adams", "Adams#2024");
        final AmsipTask sipTask = AmsipTask.getAmsipTask();
        // Places the first call itself, so the call that later returns from hold is an outgoing
        // one.
        MCCallScreen.actionOutgoingCall(host(), false, "Tom Baker", "rn.baker@" + DOMAIN);
        callScreen(nextStarted());
        waitStatus(R.string.lbl_connected);
        final SipCall firstCall = current();
        sipTask.simulateIncomingCall("\"Lily Chen\" <sip:sl.chen@" + DOMAIN + ">", false);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        waitStatus(R.string.lbl_connected);
        assertTrue(firstCall.isOnHold());
        // End acts only on the active waiting call. The loop pumps, since the switch back may send
        // the screen a new intent, and it requires that the screen is not finishing.
        click(R.id.call_end);
        until("back to first", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pump();
                return !screen.get().isFinishing() && current() == firstCall && !firstCall.isOnHold();
            }
        });
        // Message starts a conversation whose recipient extra must be the caller back on the line,
        // not the one who just hung up.
        click(R.id.call_message); // a message now goes to the caller back on the line
        String to = nextStarted().getStringExtra("recipient_id");
        assertTrue(String.valueOf(to), to != null && to.contains("rn.baker"));
        click(R.id.call_end);
        assertTrue(screen.get().isFinishing());
    }

    // J32
    @Test
    public void callControlsHoldMuteDtmfAndTransfer() throws Exception {
        // Installs the phone-book provider from DirectoryJobsTest under the contacts authority;
        // the participant number checked later comes from its rows.
        Robolectric.setupContentProvider(DirectoryJobsTest.Contacts.class, ContactsContract.AUTHORITY);
        sip("dr.adams", "Adams#2024");
        MCCallScreen.actionOutgoingCall(app, false, "Tom Baker", "rn.baker@" + DOMAIN);
        callScreen(nextStarted());
        waitStatus(R.string.lbl_connected);
        // The same call object is checked after every toggle, so each control must change state on
        // the live call.
        SipCall call = current();
        // Two toggles in a row check that mute turns on and then off again.
        toggle(R.id.call_mute);
        assertTrue(call.isMuted());
        toggle(R.id.call_mute);
        assertFalse(call.isMuted());
        toggle(R.id.call_hold);
        // Hold changes the status text as well as the call flag.
        waitStatus(R.string.lbl_on_hold);
        assertTrue(call.isOnHold());
        toggle(R.id.call_hold);
        waitStatus(R.string.lbl_connected);
        toggle(R.id.call_keypad);
        android.view.ViewGroup pad = screen.get().findViewById(R.id.call_dtmf_pad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        ((android.view.ViewGroup) pad.getChildAt(0)).getChildAt(0).performClick();
        toggle(R.id.call_speaker);
        // add a participant: the picker opens as a dialog over the call; a touch on a phone-book row puts her
        // number in the box, Call moves the call to a conference bridge and calls her number in; the call screen stays
        click(R.id.call_add_participant);
        // The picker is a child fragment of the audio fragment and is found by its tag.
        View picker = AudioCallScreenFragment.instance.getChildFragmentManager().findFragmentByTag("contact_picker").getView();
        DirectoryJobsTest.touchShown((ListView) picker.findViewById(R.id.anydoc_list), "Amy Stone");
        assertEquals("+15559002", ((TextView) picker.findViewById(R.id.dialpad_text)).getText().toString());
        touch(picker.findViewById(R.id.fab_word));
        // The call becomes a conference host and shows connected again; the loop pumps because the
        // screen may get new intents on the way.
        until("conference", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pump();
                return current().mConfHost && status().equals(app.getString(R.string.lbl_connected));
            }
        });
        // The list of placed calls must include a SIP URI for the picked phone-book number.
        assertTrue(AmsipTask.getAmsipTask().getPlacedCalls().toString(), AmsipTask.getAmsipTask().getPlacedCalls().toString().contains("sip:+15559002@"));
        // Twenty-five rounds of pumping must not close the screen after the conference starts.
        for (int i = 0; i < 25; i++) pump();
        assertFalse(screen.get().isFinishing());
        // transfer to a picked contact: the far end accepts the REFER and the screen closes
        pick(R.id.call_transfer, "503", R.id.dial_five, R.id.dial_zero, R.id.dial_three, R.id.dial_nine, R.id.dial_backspace);
        until("transferred", new Callable<Boolean>() {
            public Boolean call() {
                return screen.get().isFinishing();
            }
        });
    }

    /** Taps the call button that opens the contact picker, touches the keys of its keypad (the number shows) and confirms; the picker's button says what it does. */
    private void pick(int button, String number, int... keys) throws Exception {
        // Checks that the picker's button word flips between dial pad and call as the keypad is
        // shown, closed and shown again. It then types the keys, checks the number and confirms. A
        // null dialog also counts as dismissed.
        click(button);
        final android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment)
                AudioCallScreenFragment.instance.getChildFragmentManager().findFragmentByTag("contact_picker");
        assertTrue(picker.getDialog().isShowing());
        TextView word = picker.getView().findViewById(R.id.fab_word);
        assertEquals(app.getString(R.string.dial_pad), word.getText().toString());
        picker.getView().findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.call), word.getText().toString());
        idle(); // the shown keypad is laid out
        touch(picker.getView().findViewById(R.id.close_keyboard));
        assertEquals(app.getString(R.string.dial_pad), word.getText().toString());
        picker.getView().findViewById(R.id.fab).performClick();
        idle();
        for (int k : keys) touch(picker.getView().findViewById(k));
        assertEquals(number, ((TextView) picker.getView().findViewById(R.id.dialpad_text)).getText().toString());
        picker.getView().findViewById(R.id.fab).performClick();
        idle();
        assertTrue(picker.getDialog() == null || !picker.getDialog().isShowing());
    }

    // J33
    @Test
    public void callLogListsThreadsAndOpensDetail() throws Exception {
        // Only logs in, without SIP registration, because the call log is fetched from the server
        // and no call is placed.
        loggedInAs("dr.adams", "Adams#2024");
        licence("ipbxEnabled", "videoEnabled");
        MCCallLogScreen.actionMCCallLog(host(), null);
        Activity a = start(MCCallLogScreen.class, nextStarted());
        final ListView list = a.findViewById(android.R.id.list);
        until("logs", new Callable<Boolean>() {
            public Boolean call() {
                String t = rows(list);
                return t.contains("Tom Baker") && t.contains("Lily Chen") && t.contains("Carlos Diaz");
            }
        });
        // Opening the log must mark the missed call as seen by this user in the server state.
        until("missed acknowledged", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state("calls/C2/seen-by").contains("\"dr.adams\"");
            }
        });
        // the screen fetched once on opening: its redraw after the fetch does not fetch again
        runFor(3000);
        assertEquals("1", state("requests/get-call-logs-thread"));
        // The first data row sits after any header rows, so its position equals the header count.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent i = nextStarted();
        assertNotNull(i.getStringExtra("caller_id"));
        // setClass makes sure the detail activity is built whatever component the intent named.
        Activity d = start(MCCallLogDetail.class, i.setClass(app, MCCallLogDetail.class));
        final ListView detail = d.findViewById(R.id.phone_call_detail_list_view);
        until("detail", new Callable<Boolean>() {
            public Boolean call() {
                return detail.getAdapter() != null && detail.getAdapter().getCount() > 0;
            }
        });
        assertTrue(visibleText(d.getWindow().getDecorView()), visibleText(d.getWindow().getDecorView()).contains("Carlos Diaz"));
        // call back from the thread
        d.findViewById(R.id.contact_call).performClick();
        Intent c = nextStarted();
        assertEquals(MCCallScreen.class.getName(), c.getComponent().getClassName());
        // The failure message includes the caller id and the detail rows to help diagnose a wrong
        // callee.
        assertEquals(i.getStringExtra("caller_id") + " " + rows(detail), "dr.diaz@" + DOMAIN, c.getStringExtra("userId"));
        // Back from the menu screen goes to the one home (phone or tablet), which closes the screens above it
        a.onBackPressed();
        assertEquals(MCHomeScreen.class.getName(), nextStarted().getComponent().getClassName());
        for (Class<?> home : new Class<?>[]{MCHomeScreen.class, MCTHomeScreenContainer.class})
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(new ComponentName(app, home), 0).launchMode);
    }

    // J30-J33 tablet: the phone container opens with its dial pad and call-log panes; a call opens the call container
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletPhoneContainerShowsPanes() throws Exception {
        // The sw800dp qualifier makes the starters route to the tablet containers.
        sip("dr.adams", "Adams#2024");
        licence("ipbxEnabled");
        MCCallDialScreen.actionMCCallDialScreen(host(), null);
        Intent i = nextStarted();
        assertEquals(MCTPhoneContainer.class.getName(), i.getComponent().getClassName());
        Activity a = start(MCTPhoneContainer.class, i);
        assertNotNull(a.findViewById(R.id.tie_add_contact));
        final ListView list = a.findViewById(android.R.id.list);
        until("logs", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("Lily Chen");
            }
        });
        MCCallScreen.actionOutgoingCall(a, false, "Tom Baker", "rn.baker@" + DOMAIN);
        Intent c = nextStarted();
        // On a tablet the outgoing call opens the audio-call container, not MCCallScreen, so
        // callScreen cannot be used here.
        assertEquals(MCTAudioCallContainer.class.getName(), c.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MCTAudioCallContainer> call = Robolectric.buildActivity(MCTAudioCallContainer.class, c).setup();
        idle();
        assertTrue(visibleText(call.get().findViewById(R.id.menu_frame)).contains("Tom Baker"));
        // the tablet is turned during the call: Tom is not called a second time
        runFor(500);
        // The count of placed calls is taken after the call has started; recreating the activity,
        // as a rotation does, must not add to it.
        final int placed = AmsipTask.getAmsipTask().getPlacedCalls().size();
        assertTrue(AmsipTask.getAmsipTask().getPlacedCalls().toString(), placed > 0);
        call.recreate();
        runFor(500);
        assertEquals(AmsipTask.getAmsipTask().getPlacedCalls().toString(), placed, AmsipTask.getAmsipTask().getPlacedCalls().size());
    }

    // J64
    @Test
    public void videoVisitCreatesSessionAndCallsPhysician() throws Exception {
        // Logs in as a different user with the video-visit licence.
        sip("tcc.frost", "Frost#2024");
        licence("videoVisitEnabled", "videoEnabled");
        MCVideoVisit.actionVideoVisit(host(), null);
        Activity v = start(MCVideoVisit.class, nextStarted());
        // Searching with the patient fields empty only shows a toast.
        v.findViewById(R.id.vv_find_physician).performClick();
        assertEquals(app.getString(R.string.enter_patient_details), ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.vv_patient_name)).setText("Sam Stone");
        ((EditText) v.findViewById(R.id.vv_complaint)).setText("Chest pain");
        ((EditText) v.findViewById(R.id.vv_heart_rate)).setText("98");
        v.findViewById(R.id.vv_find_physician).performClick();
        // The server's virtual-visit state must hold the complaint text before the physician list
        // is opened.
        until("session", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state("virtual-visits").contains("Chest pain");
            }
        });
        // A one-element array lets the anonymous Callable hand back the intent it read.
        final Intent[] next = new Intent[1];
        until("physicians", new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = nextStarted()) != null;
            }
        });
        final Activity p = start(MCAllPhysician.class, next[0]);
        final ListView list = p.findViewById(R.id.all_physician_list);
        until("listed", new Callable<Boolean>() {
            public Boolean call() {
                String t = rows(list);
                return t.contains("Grace Adams") && t.contains("Carlos Diaz");
            }
        });
        // Enter on the empty search box asks for text (a one-line box: Enter types no line break)
        EditText box = p.findViewById(R.id.search_box_header);
        touch(box);
        // Sends Enter as a key-down and key-up pair; the box must stay empty, with no line break
        // typed, and a toast asks for text.
        p.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        p.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        assertEquals("", box.getText().toString());
        assertEquals(app.getString(R.string.enter_txt_to_search), ShadowToast.getTextOfLatestToast());
        // a search that matches nobody shows its "No user found" row
        box.setText("zzqx");
        until("no match", new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains(p.getString(R.string.no_user_found)); }
        });
        // a finger on that row calls nobody
        DirectoryJobsTest.touchShown(list, p.getString(R.string.no_user_found));
        // A touch on the no-user row must start no activity.
        assertEquals(null, nextStarted());
        // Clearing the search shows the full list again before a physician is picked.
        box.setText("");
        DirectoryJobsTest.touchShown(list, "Carlos Diaz");
        callScreen(nextStarted());
        // The remote URI must carry the complaint text, so the visit's details travel with the
        // call.
        assertTrue(current().mRemoteUri, current().mRemoteUri.contains("Chest pain"));
        waitStatus(R.string.lbl_connected);
    }

    // J30-J32 rules: no call without registration; one call at a time; a declined call closes the screen
    @Test
    public void callRefusedUnregisteredBusyOrDeclined() throws Exception {
        // The service is created but registration is never refreshed, so the call is refused and
        // the screen closes.
        loggedInAs("dr.adams", "Adams#2024");
        Robolectric.buildService(AmsipService.class).create();
        MCCallScreen.actionOutgoingCall(app, false, "Tom Baker", "rn.baker@" + DOMAIN);
        callScreen(nextStarted());
        until("refused", new Callable<Boolean>() {
            public Boolean call() {
                pump();
                return screen.get().isFinishing();
            }
        });
        // The refused screen is torn down before registering, so the next call starts from no call
        // in progress.
        screen.pause().stop().destroy();
        MCController.getInstance().refreshRegister();
        idleFor(500);
        MCCallScreen.actionOutgoingCall(app, false, "Tom Baker", "rn.baker@" + DOMAIN);
        callScreen(nextStarted());
        assertEquals(app.getString(R.string.lbl_ringing), status());
        // A second outgoing call while one rings is turned away with a toast and opens no new
        // screen.
        MCCallScreen.actionOutgoingCall(app, false, "Lily Chen", "sl.chen@" + DOMAIN);
        assertEquals(app.getString(R.string.lbl_another_call_in_progress), ShadowToast.getTextOfLatestToast());
        // The far end ends the ringing call by its call id; the screen closes, and the last toast
        // must contain the code "603".
        AmsipTask.getAmsipTask().simulateRemoteHangup(current().cid);
        until("declined", new Callable<Boolean>() {
            public Boolean call() {
                pump();
                return screen.get().isFinishing();
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("603"));
        // a timed-out call leaves a missed-call notice only when it was incoming
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The timeout receiver is driven directly: an outgoing timeout posts nothing, and an
        // incoming one posts exactly one notice.
        new MCCallTimeoutReceiver().onReceive(app, new Intent().putExtra("call_intent_type", "isOutgoingCall"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        new MCCallTimeoutReceiver().onReceive(app, new Intent().putExtra("call_intent_type", "isIncomingCall"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
