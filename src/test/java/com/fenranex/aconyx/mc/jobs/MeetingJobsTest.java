/*
 * Robolectric tests that drive the app's meetings screens end to end: the dashboard list and its
 * filters, joining by ID and PIN, the personal conference room, instant and scheduled meetings
 * with recurrence, the phone-dialer call screen with its participant list, chat and screen share,
 * and patient teleconsult booking. Each test logs a user in and grants a licence, then starts each
 * next screen from the intent the previous one fired through nextStarted, touches views, and waits
 * with until for the recorded state read through state to show the expected records. The helpers
 * dialIn, presenting, baker, recurrence, touchDay, field, alert and tapShownItem build the
 * multi-step setups the tests share. dialIn leaves a live call activity in callCtl, and doctor
 * switches a static app mode, so the @After method undoes both. The trust store properties set
 * before each test must be in place before any chat WebSocket opens.
 */
package com.fenranex.aconyx.mc.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAddEventScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCInstantMeetingScreen;
import com.fenranex.aconyx.mc.view.MCJoin;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCPCRScreen;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.fenranex.aconyx.mc.service.ChatHeadService;
import com.fenranex.aconyx.mc.custom.view.ParticipantDialog;
import com.fenranex.aconyx.mc.view.MCMMCChatScreen;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.fenranex.aconyx.mc.view.tablet.MCTAddEventContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTAddInviteesContainer;
import com.fenranex.aconyx.mc.view.teleconsult_appointments.ActivityAppointmentTimeSelection;
import com.fenranex.aconyx.mc.view.teleconsult_appointments.ActivityAppointmentTypeSelection;
import com.fenranex.aconyx.mcf.addressbook.Contact;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.view.Menu;
import android.view.MenuItem;

import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.JoinFragment;
import com.fenranex.aconyx.mc.view.fragments.MeetNowFragment;
import com.fenranex.aconyx.mc.view.fragments.MeetingsDashboardFragment;
import com.fenranex.aconyx.mc.view.fragments.PCRFragment;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.tablet.MCTInstantMeetingContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTJoinContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTMyMeetingsContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTPCRContainer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.ConscryptMode;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.mmcChat.ChatListener;
import com.fenranex.aconyx.mcf.mmcChat.ChatRoomAdapter;
import com.fenranex.aconyx.mcf.screenshare.LiveMeetManager;

import org.robolectric.annotation.GraphicsMode;

import dsstub.DsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J34-J41: meetings, teleconsult booking, meeting chat. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MeetingJobsTest extends AppTestBase {

    /**
     * Runs before every test, so the JVM-wide TLS properties are set before any connection is
     * made; they stay set for the rest of the JVM. The store path is read from the mcstub.keystore
     * system property, which the test run must supply, because System.setProperty rejects a null
     * value.
     */
    @Before
    public void trustStub() {
        // the chat WebSocket runs on the replacement's own certificate; the app trusts the platform's store
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("mcstub.keystore"));
        // The password must match the one the keystore file was written with, or loading the trust
        // store fails.
        System.setProperty("javax.net.ssl.trustStorePassword", "mcstub");
        // The type must match the keystore file's format, since the JVM's default store type would
        // not open a PKCS12 file.
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * Sets up the doctor session most tests begin with, the same login-then-licence sequence that
     * the two-user test repeats for the second account. The unify mode it sets is static on
     * MobileCare and outlives the test, so mcModeAndHangUp resets it.
     */
    void doctor() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        licence("mmcMeetingEnabled");
        MobileCare.setAppMode(MobileCare.APP_MODE_MC_UNIFY);
    }

    /**
     * Set only by dialIn. JUnit builds a fresh instance for each test, so it is null in every test
     * that never dials in, and teardown skips it.
     */
    ActivityController<MyMeetingNativeCallScreen> callCtl;

    /**
     * Runs after every test, even a failing one: it restores the plain app mode that doctor
     * changed and ends any call screen dialIn left running.
     */
    @After
    public void mcModeAndHangUp() {
        MobileCare.setAppMode(MobileCare.APP_MODE_MC);
        // pause, then stop, then destroy follows the Activity lifecycle order that
        // ActivityController expects, so the call screen's teardown code runs as it would on a
        // device.
        if (callCtl != null) callCtl.pause().stop().destroy();
    }

    /** Whether the dashboard's range fetches, which run side by side on the thread pool, are all in. */
    static boolean fetchesDone() {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, and getActiveCount counts
        // running tasks only, not queued ones. That is why callers pair this check with a row that
        // only a finished fetch shows, so the condition cannot pass before the first fetch has
        // even started.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    /** Taps the one menu item the toolbar shows, on its own button there (an item under the overflow has none). */
    public static void tapShownItem(Toolbar bar) {
        // Precondition: exactly one item is visible, and it is shown as an action button, so the
        // toolbar holds a view with the item's id.
        Menu menu = bar.getMenu();
        MenuItem shown = null;
        // The assertEquals inside the loop fails on the second visible item, so a toolbar that
        // shows two items stops the test instead of letting it tap the wrong one.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) { assertEquals(null, shown); shown = menu.getItem(i); }
        // Clicks the toolbar's view for the item rather than calling the menu callback directly,
        // so the click goes through the same listener a finger would reach.
        bar.findViewById(shown.getItemId()).performClick();
    }

    /**
     * Sets the text directly with no key events. TextWatchers still fire, but no keyboard or input
     * method takes part.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    // J34
    @Test
    public void viewFilterAndSearchMeetings() throws Exception {
        // The filter steps depend on two meetings: one made now, which Today must list, and the
        // fixture "Cardiology huddle", which only Month brings in.
        doctor();
        // Creates an audio-only meeting that ends when the last participant disconnects, with an
        // empty agenda and empty lists, before the screen opens, so the screen's first fetch
        // already contains it.
        MCController.getInstance().meetNowConference("Quick sync", "", new ArrayList<String>(), new ArrayList<String>(), "Audio Only", "Last Participant Disconnect");
        MCMyMeetingsScreen act = start(MCMyMeetingsScreen.class, new Intent());
        // android.R.id.list is the dashboard's meeting ListView. rows(list) is read from it in
        // every condition below.
        final ListView list = (ListView) act.findViewById(android.R.id.list);
        // The filter toolbar belongs to the dashboard fragment's view, not the activity's, so it
        // is looked up inside that fragment.
        View dash = frag(act, R.id.frag_meetings_dashboard).getView();
        Toolbar bar = (Toolbar) dash.findViewById(R.id.secondary_toolbar);
        // The filters pane is a separate fragment. Its rows are clicked once it is shown, after
        // each time the toolbar item opens it.
        View filters = frag(act, R.id.menu_frame_two).getView();
        // the doctor opens the filters from the toolbar's icon, which reads "Filter"; Today lists today's meeting, not tomorrow's huddle
        assertEquals(act.getString(R.string.filter), String.valueOf(bar.findViewById(R.id.action_cancel).getContentDescription()));
        // Opening the pane comes first: the isShown check below fails if the tap did not reveal
        // it.
        tapShownItem(bar);
        assertTrue(filters.isShown());
        filters.findViewById(R.id.relative_today).performClick();
        // the screen's own first fetch and Today's run side by side: both are in before Month is asked for
        until("today list", new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains("Quick sync") && fetchesDone(); }
        });
        // The huddle falls outside Today, so its absence shows the filter really narrowed the
        // list.
        assertFalse(rows(list), rows(list).contains("Cardiology huddle"));
        // the dashboard itself shows no tablet filter rows, no "No events" over a full list, and one "Join meeting"
        String shown = visibleText(dash), join = act.getString(R.string.join_meeting);
        // indexOf equals lastIndexOf only when the text occurs at most once. For example, a label
        // at positions 10 and 40 gives 10 != 40 and fails, while an absent label gives -1 == -1
        // and passes. So this line rejects a duplicated Join button, the tablet's Month row, and
        // an empty-state message over a full list.
        assertFalse(shown, shown.contains("Month") || shown.contains(act.getString(R.string.no_events)) || shown.indexOf(join) != shown.lastIndexOf(join));
        // The pane is opened again before each filter, the same way a user would reach it.
        tapShownItem(bar);
        filters.findViewById(R.id.relative_month).performClick();
        // Month widens the range, so the huddle must now appear.
        until("month list", new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains("Cardiology huddle"); }
        });
        // the list has the rest of the screen: both meetings show
        assertTrue(list.getChildCount() == 2 && list.getChildAt(1).getBottom() <= list.getHeight());
        tapShownItem(bar);
        filters.findViewById(R.id.relative_search).performClick();
        // The search box text is set once, and the condition below waits for the list to show the
        // match.
        type(act, R.id.search_box_meetings, "huddle");
        until("search", new Callable<Boolean>() {
            // Visibility is checked too: the list must be shown, not only hold the row.
            public Boolean call() { return list.getVisibility() == View.VISIBLE && rows(list).contains("Cardiology huddle"); }
        });
        // the date header opens the calendar, also over the search's results: a finger on a day shows that day
        touch(act.findViewById(R.id.date));
        // touchDay opens nothing itself. The touch on the date header must first bring up the
        // calendar dialog, and then day 15 of the month it shows is touched.
        Calendar day = touchDay(15);
        // The header must show the touched day, formatted the same way MCFHelper formats dashboard
        // dates, which ties the tap to the shown date.
        assertEquals(MCFHelper.getInstance(act).getMeetingDashboardDate(day.getTimeInMillis()), ((TextView) act.findViewById(R.id.date)).getText().toString());
        // Searching and picking a date change only what is displayed; the stored meeting record is
        // still there.
        assertTrue(state("meetings").contains("Cardiology huddle"));
    }

    // J34: the dashboard's periodic refresh brings in a meeting made meanwhile on the doctor's other device
    @Test
    public void dashboardRefreshShowsNewMeeting() throws Exception {
        // Checks that a meeting created after the first fetch is brought in only by the refresh
        // receiver.
        doctor();
        MCController.getInstance().meetNowConference("Quick sync", "", new ArrayList<String>(), new ArrayList<String>(), "Audio Only", "Last Participant Disconnect");
        final ListView list = start(MCMyMeetingsScreen.class, new Intent()).findViewById(android.R.id.list);
        // Waiting for every fetch to finish first ensures that "Ward round", created next, cannot
        // arrive through the initial fetch.
        until("first list", () -> rows(list).contains("Quick sync") && fetchesDone());
        MCController.getInstance().meetNowConference("Ward round", "", new ArrayList<String>(), new ArrayList<String>(), "Audio Only", "Last Participant Disconnect");
        // Calls the receiver's onReceive directly with an empty intent, standing in for the
        // periodic broadcast, so the test does not depend on an alarm firing.
        new com.fenranex.aconyx.mc.AutoRefreshReceiver().onReceive(app, new Intent());
        until("refreshed", () -> rows(list).contains("Ward round"));
    }

    // J25/J34: after dr.adams signs out, sl.chen signing in on the same device searches the directory and sees meetings as herself
    @Test
    public void nextUserSearchesAndMeetsAsHerself() throws Exception {
        // Two users on one device: the first user's meeting and identity must not leak into the
        // second session.
        doctor();
        MCController.getInstance().meetNowConference("Quick sync", "", new ArrayList<String>(), new ArrayList<String>(), "Audio Only", "Last Participant Disconnect");
        // The first user is signed out before the second login.
        MCController.getInstance().logoutUser(MobileCare.getAppUser().getUserId(), true);
        loggedInAs("sl.chen", "Chen#2024");
        licence("mmcMeetingEnabled");
        // The starter needs an Activity, so a throwaway one is built. The intent it fires is
        // picked up next by nextStarted.
        MCAllContact.actionMCAllContact(Robolectric.buildActivity(Activity.class).setup().get(), null, 0);
        final ListView found = DirectoryJobsTest.search(start(MCAllContact.class, nextStarted()), "cardio");
        until("found", () -> rows(found).contains("Baker"));
        // The search finds the former user but not the signed-in user herself, which shows the
        // directory reflects the new identity.
        assertTrue(rows(found), rows(found).contains("Adams") && !rows(found).contains("Lily Chen"));
        MCController.getInstance().meetNowConference("Ward round", "", new ArrayList<String>(), new ArrayList<String>(), "Audio Only", "Last Participant Disconnect");
        final ListView list = start(MCMyMeetingsScreen.class, new Intent()).findViewById(android.R.id.list);
        until("her meeting", () -> rows(list).contains("Ward round") && fetchesDone());
        // Only her own meeting is listed; the first user's "Quick sync" must not appear.
        assertFalse(rows(list), rows(list).contains("Quick sync"));
    }

    // J37
    @Test
    public void joinMeetingByIdAndPin() throws Exception {
        // The join form is tried three ways: empty, with a wrong PIN, and with the right PIN.
        doctor();
        Activity act = start(MCJoin.class, new Intent());
        // With no meeting ID typed, the form must refuse with a toast before contacting anything.
        act.findViewById(R.id.btn_audio_call).performClick();
        assertEquals(act.getString(R.string.err_msg_enter_meeting_id), ShadowToast.getTextOfLatestToast());
        type(act, R.id.meeting_id, "500100");
        type(act, R.id.pin, "1111");
        act.findViewById(R.id.btn_audio_call).performClick();
        // The wrong PIN is rejected by the server, which the toast reports.
        until("wrong pin", new Callable<Boolean>() {
            public Boolean call() { return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Invalid conference"); }
        });
        type(act, R.id.pin, "8765");
        act.findViewById(R.id.btn_audio_call).performClick();
        // A one-element array carries the started intent out of the anonymous Callable, whose
        // captured locals must be effectively final.
        final Intent[] call = new Intent[1];
        until("call", new Callable<Boolean>() {
            public Boolean call() { return (call[0] = nextStarted()) != null; }
        });
        assertEquals(MCCallScreen.class.getName(), call[0].getComponent().getClassName());
        // The call extras hold the dial-in number, the meeting ID and the PIN joined by '#', built
        // from the values typed above.
        assertTrue(String.valueOf(call[0].getExtras()), String.valueOf(call[0].getExtras()).contains("+15550199#500100#8765"));
    }

    // J38
    @Test
    public void personalConferenceRoom() throws Exception {
        // The room screen is opened cold and must fetch the room record itself before showing it.
        doctor();
        // the room's screen, opened (as the dashboard's tile opens it) before anything fetched the room, fetches and shows it
        MCPCRScreen.actionPermanentConference(Robolectric.buildActivity(Activity.class).setup().get());
        final Activity act = start(MCPCRScreen.class, nextStarted());
        // A non-empty organiser PIN marks the room's fetch as finished and shown.
        until("pcr shown", new Callable<Boolean>() {
            public Boolean call() { return ((TextView) act.findViewById(R.id.organiser_pin)).getText().length() > 0; }
        });
        // The stored room record for this user. The shown ID and PIN are checked against it.
        String pcr = state("users/dr.adams/pcr");
        String id = ((TextView) act.findViewById(R.id.conference_id)).getText().toString();
        assertEquals("+15550199", ((TextView) act.findViewById(R.id.dial_number)).getText().toString());
        // The shown values must come from the stored room, not from defaults.
        assertTrue(pcr, pcr.contains(id) && pcr.contains(((TextView) act.findViewById(R.id.organiser_pin)).getText()));
        // each value has its word beside it
        String shown = visibleText(act.getWindow().getDecorView());
        // Each pair is a label string id and a value view id. The expected
        // label-newline-value-newline form assumes visibleText puts each text on its own line, so
        // a match means the label sits right before its value.
        for (int[] p : new int[][]{{R.string.hint_meeting_id, R.id.conference_id}, {R.string.hint_dial_in_number, R.id.dial_number},
                {R.string.hint_organizer_pin, R.id.organiser_pin}, {R.string.hint_participant_pin, R.id.party_pin}})
            assertTrue(shown, shown.contains(act.getString(p[0]) + "\n" + ((TextView) act.findViewById(p[1])).getText() + "\n"));
        // Audio call from the room: the extras must carry the room's number and ID.
        act.findViewById(R.id.btn_audio_call).performClick();
        Intent call = nextStarted();
        assertEquals(MCCallScreen.class.getName(), call.getComponent().getClassName());
        // The expected dial string is the fixed dial-in number followed by the room ID shown on
        // screen.
        assertTrue(String.valueOf(call.getExtras()).contains("+15550199#" + id));
    }

    // J36
    @Test
    public void instantMeeting() throws Exception {
        // Covers the phone's instant-meeting form: validation, typed invitees, a contact-picked
        // invitee and the start.
        doctor();
        Activity act = start(MCInstantMeetingScreen.class, new Intent());
        Toolbar bar = (Toolbar) act.findViewById(R.id.secondary_toolbar);
        // Tapping start with an empty title must be refused with the title toast.
        tapShownItem(bar);
        assertEquals(act.getString(R.string.err_msg_enter_meeting_title), ShadowToast.getTextOfLatestToast());
        type(act, R.id.meeting_name, "Quick sync");
        type(act, R.id.agenda, "Beds");
        // Two addresses separated by a semicolon. The stored meeting is later checked for one of
        // them.
        type(act, R.id.participants_email, "tom@mc.test;ann@mc.test");
        // A zero height would mean the field is laid out with no room to type in.
        assertTrue("the invitees field has room", act.findViewById(R.id.participants_email).getHeight() > 0);
        // a colleague is invited from the contact list (it opens on his favourites), by a touch on her row
        act.findViewById(R.id.invitees_right_arrow).performClick();
        Activity list = start(MCAllContact.class, nextStarted());
        DirectoryJobsTest.touchShown((ListView) list.findViewById(R.id.all_contact_list), "Lily Chen");
        DirectoryJobsTest.tapDone(frag(list, R.id.frag_contact_list));
        // The same toolbar item now starts the meeting, since the form is filled in.
        tapShownItem(bar);
        final Intent[] call = new Intent[1];
        until("call", new Callable<Boolean>() {
            public Boolean call() { return (call[0] = nextStarted()) != null; }
        });
        assertEquals(MCCallScreen.class.getName(), call[0].getComponent().getClassName());
        String m = state("meetings");
        // The stored record must have the title, a typed address, MeetNowFlag 1 for an instant
        // meeting, and the picked colleague's login.
        assertTrue(m, m.contains("Quick sync") && m.contains("ann@mc.test") && m.contains("\"MeetNowFlag\":1") && m.contains("sl.chen"));
    }

    // J36: a meetings server that sends the login's template element empty still lets the doctor start a meeting
    @Test
    public void instantMeetingWithEmptyTemplate() throws Exception {
        // Set before the login, so the login response already carries the empty template.
        // Reversing the order would test nothing.
        server("put", "mmc", "mobile-template", "\"\"");
        doctor();
        // Creating the meeting must still succeed with no template to work from.
        MCController.getInstance().meetNowConference("Quick sync", "", new ArrayList<String>(), new ArrayList<String>(), "Audio Only", "Last Participant Disconnect");
        assertTrue(state("meetings").contains("Quick sync"));
    }

    /** dr.diaz (phone dialer) starts a live meeting with two colleagues, joins it by ID and PIN and goes off hook. */
    MyMeetingNativeCallScreen dialIn() throws Exception {
        // the phone's own id (ANDROID_ID), which a device has and Robolectric leaves unset
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9f3c2a71d05e4b86");
        loggedInAs("dr.diaz", "Diaz#2024");
        licence("mmcMeetingEnabled");
        // Made with two colleague logins. The returned meeting supplies the conference ID and
        // admin PIN typed below, so the caller joins as organiser.
        final MyMeeting m = MCController.getInstance().meetNowConference("Stroke call", "", new ArrayList<String>(Arrays.asList("rn.baker", "sl.chen")),
                new ArrayList<String>(), "Audio Only", "Last Participant Disconnect");
        Activity join = start(MCJoin.class, new Intent());
        type(join, R.id.meeting_id, m.getConferenceId());
        type(join, R.id.pin, m.getAdminPin());
        // Audio join for the meeting. The started intent is the phone-dialer call screen's.
        join.findViewById(R.id.btn_audio_call).performClick();
        final Intent[] i = new Intent[1];
        until("native call", new Callable<Boolean>() {
            public Boolean call() { return (i[0] = nextStarted()) != null; }
        });
        // Robolectric does not bind services on its own, so the ChatHeadService's binder is
        // registered. Any bindService for that component then receives it.
        Intent head = new Intent(app, ChatHeadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(head.getComponent(),
                Robolectric.buildService(ChatHeadService.class, head).create().get().onBind(head));
        // setup runs create, start and resume. The controller is kept in callCtl for teardown.
        callCtl = Robolectric.buildActivity(MyMeetingNativeCallScreen.class, i[0]).setup();
        idle();
        MyMeetingNativeCallScreen call = callCtl.get();
        // On resume the screen dials out with ACTION_CALL, and the number it dials must include
        // the conference ID.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertTrue(dial.getDataString(), dial.getDataString().contains(m.getConferenceId()));
        // Switching the shadow call state to off-hook stands in for the dialer connecting. The
        // screen reacts to this state, so idle lets that reaction run.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        // Once off-hook, the screen starts the chat head service, checked by its class name.
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        final View options = call.findViewById(R.id.options_layout);
        // The options layout becomes visible only after the organiser has joined.
        until("admin joined", new Callable<Boolean>() {
            public Boolean call() { return options.getVisibility() == View.VISIBLE; }
        });
        // A non-empty participant list shows the screen has joined the meeting's chat room. baker
        // later waits for more than one entry.
        until("chat room", new Callable<Boolean>() {
            public Boolean call() { return MCController.getInstance().getParticipantsList().size() > 0; }
        });
        // The returned screen shows the same conference ID the meeting was made with.
        assertEquals(m.getConferenceId(), ((TextView) call.findViewById(R.id.meeting_id)).getText().toString());
        return call;
    }

    // J39
    @Test
    public void attendOverPhoneDialer() throws Exception {
        // Starts from a connected call as organiser.
        MyMeetingNativeCallScreen call = dialIn();
        assertEquals("Stroke call", ((TextView) call.findViewById(R.id.meeting_name)).getText().toString());
        // The call status line is hidden while connected.
        assertEquals(View.GONE, call.findViewById(R.id.call_status).getVisibility());
        // the meeting ID and PINs each have their word beside them
        String shown = visibleText(call.getWindow().getDecorView());
        for (int[] p : new int[][]{{R.string.hint_meeting_id, R.id.meeting_id}, {R.string.hint_organizer_pin, R.id.admin_pin}, {R.string.hint_participant_pin, R.id.party_pin}})
            assertTrue(shown, shown.contains(call.getString(p[0]) + "\n" + ((TextView) call.findViewById(p[1])).getText() + "\n"));
        call.findViewById(R.id.participant_list_layout).performClick();
        idle();
        // The participant dialog is taken as the second fragment in the manager, so it assumes one
        // fragment was already there before the dialog was added.
        View dlg = ((ParticipantDialog) call.getSupportFragmentManager().getFragments().get(1)).getView(), refresh = dlg.findViewById(R.id.refresh_layout);
        final ListView list = (ListView) dlg.findViewById(R.id.list_view);
        until("participants", new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains("Baker") && rows(list).contains("Chen"); }
        });
        // both participants' rows show whole
        assertTrue(list.getChildCount() == 2 && list.getChildAt(1).getBottom() <= list.getHeight());
        // the organizer sees each party's controls and removes Lily Chen by touch: the server drops her
        assertTrue(visibleText(list.getChildAt(1)), visibleText(list.getChildAt(1)).endsWith("Chen\nMicrophone\nAudio\nRemove\n"));
        touch(list.getChildAt(1).findViewById(R.id.remove_toggle));
        until("removed", () -> !rows(list).contains("Chen"));
        touch(refresh);
        // Waits until the refresh control is enabled again before reading the rows.
        until("refreshed", refresh::isEnabled);
        assertTrue(rows(list), rows(list).contains("Baker") && !rows(list).contains("Chen"));
        // once sl.chen organizes it, dr.diaz, only a party then, sees no controls
        server("put", "meetings/" + ((TextView) call.findViewById(R.id.meeting_id)).getText(), "organizer", "\"sl.chen\"");
        touch(refresh);
        until("refreshed", refresh::isEnabled);
        // As a plain participant, the rows no longer show the microphone or remove controls.
        assertTrue(rows(list), rows(list).contains("Baker") && !rows(list).contains("Microphone") && !rows(list).contains("Remove"));
        // The back control sits in the dialog's layout around the list, so it is found through the
        // list's parent.
        touch(((View) list.getParent()).findViewById(R.id.layout_back));
        // the call drops: a touch on "Join meeting" dials in again, one on "Cancel" leaves
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        touch(call.findViewById(R.id.btn_voice_label));
        // Joining again dials with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
        touch(call.findViewById(R.id.cancel_button_label));
        // Cancel finishes the call screen.
        assertTrue(call.isFinishing());
    }

    // J40
    @Test
    public void chatWithMeetingParticipants() throws Exception {
        // Needs the connected call from dialIn, because the chat screen is opened from it.
        MyMeetingNativeCallScreen call = dialIn();
        call.findViewById(R.id.message_layout).performClick();
        Activity chat = start(MCMMCChatScreen.class, nextStarted());
        // Both controls must have a positive width, or they would be laid out but unusable.
        assertTrue("Back and the party spinner take no width", chat.findViewById(R.id.back).getWidth() > 0 && chat.findViewById(R.id.chat_party_spinner).getWidth() > 0);
        touch(chat.findViewById(R.id.send_msg_label));
        // Sending with an empty box is refused with a toast.
        assertEquals(chat.getString(R.string.msg_no_text), ShadowToast.getTextOfLatestToast());
        // Two lines sent in order. The list is then checked for both, in that order.
        for (String text : new String[]{"BP is stable", "CT done"}) {
            ((EditText) chat.findViewById(R.id.tie_msg_box)).setText(text);
            touch(chat.findViewById(R.id.send_msg_label));
        }
        final ListView list = (ListView) chat.findViewById(R.id.chat_list);
        until("chat shown", new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains("BP is stable") && rows(list).contains("CT done"); }
        });
        // his own lines show as his; another participant's by that participant's name
        assertTrue(rows(list), rows(list).startsWith("Me\nBP is stable\nTo Everyone\nMe\nCT done"));
        // The second participant's line is sent while his connection is still opening (see baker).
        // It must still reach this screen.
        ChatRoomAdapter baker = baker(((TextView) call.findViewById(R.id.meeting_id)).getText().toString(), "Pupils equal");
        until("his line", new Callable<Boolean>() {
            public Boolean call() { return rows(list).contains("Pupils equal"); }
        });
        // Closing before the next assertion keeps the connection from outliving the test. The row
        // is already shown by then.
        baker.close();
        // The other participant's row carries his decoded display name, not the encoded form
        // passed to ChatRoomAdapter.
        assertTrue(rows(list), rows(list).contains("Tom Baker\nPupils equal"));
        String s = state("room-chats");
        // The stored chat record keeps the sent text, addressed to the whole group.
        assertTrue(s, s.contains("\"content\":\"CT done\"") && s.contains("\"to\":\"togroup\""));
        touch(chat.findViewById(R.id.back_label));
        assertTrue(chat.isFinishing());
    }

    // J42: another participant makes himself presenter through the meeting's chat room; the call screen shows his screen
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchPresenterInPhoneMeeting() throws Exception {
        // serveScreen returns the screen-share stub. Its recorded auth is checked below, and the
        // finally block stops it even if the test fails.
        DsServer ds = ScreenShareJobTest.serveScreen();
        try {
            MyMeetingNativeCallScreen call = dialIn();
            ChatRoomAdapter baker = presenting(call);
            String conf = ((TextView) call.findViewById(R.id.meeting_id)).getText().toString();
            final View share = call.findViewById(R.id.screenShare);
            ScreenShareJobTest.assertScreenShown(share);
            // The auth value the viewer sent to the stub must be built from this meeting's
            // conference ID between the fixed prefix and suffix.
            assertEquals("MDS " + conf + ":tk_", ds.auth);
            assertTrue(visibleText(share).contains("Tom Baker"));
            // Revoking the presenter must close the viewer and end the share session.
            baker.sendRevokePresenterInfo("rn.baker");
            until("share closed", new Callable<Boolean>() {
                public Boolean call() { return share.getVisibility() == View.GONE && !LiveMeetManager.getInst().isSessionInProgress(); }
            });
            baker.close();
        } finally {
            ScreenShareJobTest.stopServing();
        }
    }

    // J42: the viewer turned off by its toggle gives the call screen its controls back
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareToggledOffShowsControls() throws Exception {
        // Same setup as the presenter test, but the viewer is turned off from the call screen
        // instead of by the presenter.
        ScreenShareJobTest.serveScreen();
        try {
            MyMeetingNativeCallScreen call = dialIn();
            ChatRoomAdapter baker = presenting(call);
            final View share = call.findViewById(R.id.screenShare);
            // The toggle hides the share view at once, with no wait, and the options layout is
            // shown again.
            touch(call.findViewById(R.id.screen_share_toggle));
            assertEquals(View.GONE, share.getVisibility());
            assertTrue(call.findViewById(R.id.options_layout).isShown());
            baker.close();
        } finally {
            ScreenShareJobTest.stopServing();
        }
    }

    /** rn.baker makes himself presenter in the call's meeting; returns once the call screen shows his screen. */
    ChatRoomAdapter presenting(MyMeetingNativeCallScreen call) throws Exception {
        // The conference ID is read from the call screen so the second participant joins the same
        // room.
        String conf = ((TextView) call.findViewById(R.id.meeting_id)).getText().toString();
        ChatRoomAdapter baker = baker(conf);
        // The presenter request goes through the chat room, not the screen-share stub.
        baker.sendMakePresenterInfo("rn.baker", conf);
        final View share = call.findViewById(R.id.screenShare);
        // Returns only once the share view is visible. Callers can then assert on it immediately.
        until("share shown", () -> share.getVisibility() == View.VISIBLE);
        return baker;
    }

    /** rn.baker, on his own device, in the meeting's chat room; his lines are sent right after his connect, while the connection is still opening. */
    ChatRoomAdapter baker(String conf, String... lines) throws Exception {
        // The chat server address comes from the app's configuration, the same one the app
        // connects to. The display name is URL-encoded, and the chat row shows it decoded.
        ChatRoomAdapter baker = new ChatRoomAdapter(ConfigurationAdapter.getInstance(app, null).getConfigurations().get("mmc-chat-server"),
                conf, "rn.baker", "Tom%20Baker");
        // Every listener method is answered with null by the proxy, so incoming events are
        // ignored. This works only as long as ChatListener's methods return void or an object
        // type.
        baker.connect(30, (ChatListener) Proxy.newProxyInstance(ChatListener.class.getClassLoader(), new Class<?>[]{ChatListener.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) { return null; }
                }));
        // Sent straight after connect, before the wait below, to cover lines sent while the
        // connection is opening.
        for (String line : lines) baker.sendRoomChat(line);
        // dialIn already waited for one participant, so more than one means this participant has
        // arrived in the room.
        until("baker in the room", new Callable<Boolean>() {
            public Boolean call() { return MCController.getInstance().getParticipantsList().size() > 1; }
        });
        return baker;
    }

    // J35 (tablet panes)
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void scheduleRescheduleMeetingWithInvitees() throws Exception {
        doctor();
        // The controller is kept so the picker's result can later be delivered as a new intent to
        // this same form.
        ActivityController<MCTAddEventContainer> c = Robolectric.buildActivity(MCTAddEventContainer.class, new Intent()).setup();
        idle();
        Activity act = c.get();
        // Saving with no title is refused with the title toast before anything is stored.
        act.findViewById(R.id.event_save).performClick();
        assertEquals(act.getString(R.string.err_msg_enter_meeting_title), ShadowToast.getTextOfLatestToast());
        type(act, R.id.event_title, "Ward round");
        act.findViewById(R.id.event_recurrence).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Calls each spinner's listener directly with position 1, rather than setSelection, so the
        // choice takes effect without waiting for layout. This yields the "D" pattern and the
        // count-based end that the stored record is checked for.
        for (int id : new int[]{R.id.repeat_interval, R.id.spinner_repeat_until}) {
            Spinner sp = (Spinner) d.findViewById(id);
            sp.getOnItemSelectedListener().onItemSelected(sp, null, 1, 1);
        }
        ((EditText) d.findViewById(R.id.until_events_number)).setText("5");
        d.findViewById(R.id.done).performClick();
        act.findViewById(R.id.event_invitees).performClick();
        MCTAddInviteesContainer inv = start(MCTAddInviteesContainer.class, nextStarted());
        // Invitees are handed to the picker container through its callback, in this order, which
        // the stored participant list keeps.
        inv.onInviteeSelected(new Contact("rn.baker", "", "Tom", "Baker"));
        inv.onInviteeSelected(new Contact("sl.chen", "", "Lily", "Chen"));
        // Tapping Done in the meeting pane's toolbar sends the picks back. The intent is delivered
        // to the existing form through newIntent, not as a new activity.
        tapShownItem((Toolbar) inv.getSupportFragmentManager().findFragmentById(R.id.frag_meeting).getView().findViewById(R.id.secondary_toolbar));
        c.newIntent(nextStarted());
        idle();
        assertTrue(visibleText(act.findViewById(R.id.event_invitees)).contains("Lily Chen"));
        act.findViewById(R.id.event_save).performClick();
        until("scheduled", new Callable<Boolean>() {
            // Waits until both the meeting and the invitation message are stored.
            public Boolean call() throws Exception { return state("meetings").contains("Ward round") && state("messages").contains("Ward round"); }
        });
        String m = state("meetings");
        // Participants are stored in pick order, with a daily pattern and five occurrences.
        assertTrue(m, m.contains("\"UMCParticipants\":[\"rn.baker\",\"sl.chen\"]") && m.contains("\"Pattern\":\"D\"") && m.contains("\"OccurrenceCount\":\"5\""));
        // Takes the second record of the stored array, which the test expects to be the meeting
        // just scheduled.
        JsonObject w = new JsonParser().parse(m).getAsJsonArray().get(1).getAsJsonObject();
        // The conference ID and start time extras open the form on an existing meeting, which must
        // come up filled in.
        Activity re = start(MCTAddEventContainer.class, new Intent().putExtra("conference_id", w.get("ConfId").getAsString())
                .putExtra("meeting_time", w.get("start").getAsLong()));
        assertEquals("Ward round", ((TextView) re.findViewById(R.id.event_title)).getText().toString());
        type(re, R.id.event_title, "Ward round moved");
        // Saving the edited title updates the stored meeting rather than creating another.
        re.findViewById(R.id.event_save).performClick();
        until("rescheduled", new Callable<Boolean>() {
            public Boolean call() throws Exception { return state("meetings").contains("Ward round moved"); }
        });
    }

    // J35 (tablet): the form that the invitee picker's Done opens anew shows the invitees picked
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletPickerOpensFormWithInvitees() throws Exception {
        doctor();
        // Unlike the scheduling test, here Done's intent is started as a fresh form, which must
        // still show the picked invitee.
        start(MCTAddEventContainer.class, new Intent()).findViewById(R.id.event_invitees).performClick();
        MCTAddInviteesContainer inv = start(MCTAddInviteesContainer.class, nextStarted());
        inv.onInviteeSelected(new Contact("sl.chen", "", "Lily", "Chen"));
        tapShownItem((Toolbar) inv.getSupportFragmentManager().findFragmentById(R.id.frag_meeting).getView().findViewById(R.id.secondary_toolbar));
        Activity form = start(MCTAddEventContainer.class, nextStarted());
        assertTrue(visibleText(form.findViewById(R.id.event_invitees)).contains("Lily Chen"));
    }

    // J35 on a phone: the invitees are picked in the phone's contact list and handed back to the form
    @Test
    public void phoneMeetingFormPicksInvitees() throws Exception {
        doctor();
        // The starter is given a throwaway Activity. The null and false arguments open an empty
        // new-meeting form.
        MCAddEventScreen.actionAddMeetings(Robolectric.buildActivity(Activity.class).setup().get(), null, false);
        ActivityController<MCAddEventScreen> c = Robolectric.buildActivity(MCAddEventScreen.class, nextStarted()).setup();
        idle();
        Activity act = c.get();
        type(act, R.id.event_title, "Bed huddle");
        // the date field opens the calendar: a finger on a day makes it the meeting's
        touch(act.findViewById(R.id.event_date));
        // The touched day's date must appear in the date field in MCUtil's date format.
        Calendar day = touchDay(16);
        assertEquals(MCUtil.formateDate(day.getTimeInMillis()), ((TextView) act.findViewById(R.id.event_date)).getText().toString());
        act.findViewById(R.id.event_invitees).performClick();
        Intent i = nextStarted();
        // On a phone, invitees come from the contact list activity, not from a pane.
        assertEquals(MCAllContact.class.getName(), i.getComponent().getClassName());
        Activity list = start(MCAllContact.class, i);
        // the picker opens on his favourites, where she is
        final ListView l = list.findViewById(R.id.all_contact_list);
        until("contacts", new Callable<Boolean>() {
            public Boolean call() { return rows(l).contains("Lily Chen"); }
        });
        DirectoryJobsTest.touchShown(l, "Lily Chen");
        DirectoryJobsTest.tapDone(frag(list, R.id.frag_contact_list));
        idle();
        // Done finishes the picker, and the form must already show the picked name.
        assertTrue(list.isFinishing());
        assertTrue(visibleText(act.findViewById(R.id.event_invitees)).contains("Lily Chen"));
        act.findViewById(R.id.event_save).performClick();
        until("scheduled", new Callable<Boolean>() {
            public Boolean call() throws Exception { return state("meetings").contains("Bed huddle"); }
        });
        String m = state("meetings");
        // Only the picked colleague's login is stored as a participant.
        assertTrue(m, m.contains("\"UMCParticipants\":[\"sl.chen\"]"));
    }

    // J35: the organizer opens his meeting from the list and saves an edit; its invitees show by name and stay
    @Test
    public void editedMeetingKeepsInvitees() throws Exception {
        doctor();
        // his device has seen his colleagues in the directory
        MCAllContact.actionMCAllContact(Robolectric.buildActivity(Activity.class).setup().get(), null, 0);
        Activity contacts = start(MCAllContact.class, nextStarted());
        contacts.findViewById(R.id.all_contacts).performClick();
        final ListView cl = DirectoryJobsTest.search(contacts, "cardio");
        until("colleagues", new Callable<Boolean>() {
            public Boolean call() { return rows(cl).contains("Tom Baker") && rows(cl).contains("Lily Chen"); }
        });
        MCMyMeetingsScreen dash = start(MCMyMeetingsScreen.class, new Intent());
        final ListView list = (ListView) dash.findViewById(android.R.id.list);
        // On the phone the Month filter row is on the dashboard itself, so no filters pane is
        // opened.
        dash.findViewById(R.id.relative_month).performClick();
        // the screen's own first fetch (today) runs beside the month's: both are in before a row is tapped
        until("month list", new Callable<Boolean>() {
            // fetchesDone is needed as well, so the initial Today fetch cannot replace the month
            // list after a row is chosen.
            public Boolean call() { return rows(list).contains("Cardiology huddle") && fetchesDone(); }
        });
        // The adapter builds the first row's view afresh, and its row parent's click listener
        // opens the edit form.
        list.getAdapter().getView(0, null, list).findViewById(R.id.meeting_row_parent).performClick();
        Activity edit = start(MCAddEventScreen.class, nextStarted());
        String shown = visibleText(edit.findViewById(R.id.event_invitees));
        assertTrue(shown, shown.contains("Tom Baker") && shown.contains("Lily Chen"));
        type(edit, R.id.event_title, "Cardiology huddle (moved)");
        edit.findViewById(R.id.event_save).performClick();
        until("saved", new Callable<Boolean>() {
            public Boolean call() throws Exception { return state("meetings").contains("(moved)"); }
        });
        String m = state("meetings");
        // The edit keeps the invitee's address in Invitees and both colleague logins in
        // UMCParticipants.
        assertTrue(m, m.contains("\"Invitees\":[\"tom@mc.test\"],\"UMCParticipants\":[") && m.contains("\"rn.baker\"") && m.contains("\"sl.chen\""));
    }

    /** The phone's meeting form with a title; its recurrence field opened on the interval at the spinner position. */
    Dialog recurrence(String title, int interval) throws Exception {
        // The starter is given a throwaway Activity. The form it fires is kept in meetingForm for
        // the caller.
        MCAddEventScreen.actionAddMeetings(Robolectric.buildActivity(Activity.class).setup().get(), null, false);
        meetingForm = start(MCAddEventScreen.class, nextStarted());
        type(meetingForm, R.id.event_title, title);
        // The recurrence field is scrolled on screen first, because the touch needs it visible.
        PatientChartJobsTest.scrollsOnScreen(meetingForm, R.id.event_recurrence);
        touch(meetingForm.findViewById(R.id.event_recurrence));
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.repeat_interval)).setSelection(interval);
        // idle lets the spinner's selection reach its listener before the dialog is returned.
        idle();
        return d;
    }

    /**
     * Set by recurrence and read by the recurrence tests after the dialog closes, to reopen it or
     * save the form.
     */
    Activity meetingForm;

    // J35: a weekly meeting shows the weekdays to tick, and its dialog opens again with the days ticked
    @Test
    public void weeklyMeetingKeepsTickedDays() throws Exception {
        doctor();
        // Position 3 of the interval spinner is the weekly choice, which shows the weekday
        // toggles.
        Dialog d = recurrence("Weekly huddle", 3);
        touch(d.findViewById(R.id.mon));
        touch(d.findViewById(R.id.wed));
        touch(d.findViewById(R.id.done));
        // Reopening the recurrence field after Done must show the ticked days again.
        PatientChartJobsTest.scrollsOnScreen(meetingForm, R.id.event_recurrence);
        touch(meetingForm.findViewById(R.id.event_recurrence));
        d = ShadowDialog.getLatestDialog();
        idle();
        assertTrue(d.findViewById(R.id.mon).isShown());
        // The three states are joined into one string, so a failure shows all of them at once.
        // Monday and Wednesday must be ticked, and Tuesday, never touched, must not be.
        assertEquals("true true false", ((ToggleButton) d.findViewById(R.id.mon)).isChecked() + " "
                + ((ToggleButton) d.findViewById(R.id.wed)).isChecked() + " " + ((ToggleButton) d.findViewById(R.id.tue)).isChecked());
    }

    // J35: the "repeat every" count typed for a meeting is kept: its dialog opens again with it
    @Test
    public void repeatEveryCountKept() throws Exception {
        doctor();
        // Position 1 is the daily interval. The repeat-every count field is then filled in.
        Dialog d = recurrence("Alternate-day huddle", 1);
        ((EditText) d.findViewById(R.id.number_of_intervals)).setText("2");
        touch(d.findViewById(R.id.done));
        PatientChartJobsTest.scrollsOnScreen(meetingForm, R.id.event_recurrence);
        touch(meetingForm.findViewById(R.id.event_recurrence));
        d = ShadowDialog.getLatestDialog();
        // The reopened dialog must show the count typed before Done, not a default.
        assertEquals("2", ((EditText) d.findViewById(R.id.number_of_intervals)).getText().toString());
    }

    // J35: the end date picked for a daily meeting leaves the meeting's own date as it was
    @Test
    public void untilDateLeavesMeetingDate() throws Exception {
        doctor();
        Dialog d = recurrence("Daily huddle", 1);
        // The form's date is captured before the until date is picked, so any change to it would
        // show.
        String day = ((TextView) meetingForm.findViewById(R.id.event_date)).getText().toString();
        touch(d.findViewById(R.id.until_date));
        // The until date field opens a DatePickerDialog, the latest dialog shown.
        android.app.DatePickerDialog p = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar end = Calendar.getInstance();
        // An end date two weeks ahead, picked through the dialog's positive button.
        end.add(Calendar.DAY_OF_MONTH, 14);
        p.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        touch(p.getButton(DialogInterface.BUTTON_POSITIVE));
        touch(d.findViewById(R.id.done));
        // Picking the end date must leave the meeting's own date unchanged.
        assertEquals(day, ((TextView) meetingForm.findViewById(R.id.event_date)).getText().toString());
    }

    // J35: the number of meetings, typed as a keyboard leaves it (with a space after), goes to the server
    @Test
    public void repeatsForTypedCount() throws Exception {
        doctor();
        Dialog d = recurrence("Daily huddle", 1);
        ((Spinner) d.findViewById(R.id.spinner_repeat_until)).setSelection(1);
        idle();
        ((EditText) d.findViewById(R.id.until_events_number)).setText("6 ");
        touch(d.findViewById(R.id.done));
        PatientChartJobsTest.scrollsOnScreen(meetingForm, R.id.event_save);
        touch(meetingForm.findViewById(R.id.event_save));
        until("scheduled", new Callable<Boolean>() {
            public Boolean call() throws Exception { return state("meetings").contains("Daily huddle"); }
        });
        // The space is dropped: the stored count is "6".
        assertTrue(state("meetings").contains("\"OccurrenceCount\":\"6\""));
    }

    // J41
    @Test
    public void bookTeleconsultAsPatient() throws Exception {
        // A patient account, not the doctor, books the teleconsult.
        loggedInAs("pt.evans", "Evans#2024");
        licence("mmcMeetingEnabled");
        MCMyMeetingsScreen dash = start(MCMyMeetingsScreen.class, new Intent());
        // The doctor tile opens a contact picker, among possibly other intents.
        dash.findViewById(R.id.doctor_layout).performClick();
        Intent pick = nextStarted();
        while (pick != null && !pick.hasExtra("contact_type")) pick = nextStarted();
        // The picker must be opened with the contact type value this test expects for choosing a
        // doctor.
        assertEquals(10, pick.getIntExtra("contact_type", 0));
        // the patient finds the doctor in the list the tile opens and taps him
        final ListView doctors = DirectoryJobsTest.search(start(MCAllContact.class, pick), "Adams");
        until("doctor found", new Callable<Boolean>() {
            public Boolean call() { return rows(doctors).contains("Adams"); }
        });
        DirectoryJobsTest.touchShown(doctors, "Adams");
        // the doctor's huddle moves to tomorrow 10:05, inside the 10:00 AM slot, whatever the hour the test runs
        Calendar huddle = Calendar.getInstance();
        huddle.add(Calendar.DAY_OF_MONTH, 1);
        huddle.set(Calendar.HOUR_OF_DAY, 10);
        huddle.set(Calendar.MINUTE, 5);
        server("put", "meetings/500100", "start", String.valueOf(huddle.getTimeInMillis()));
        server("put", "meetings/500100", "end", String.valueOf(huddle.getTimeInMillis() + 3600000L));
        ActivityAppointmentTimeSelection t = start(ActivityAppointmentTimeSelection.class, nextStarted());
        // Waits until the progress dialog shown while busy slots load is gone.
        until("occupied slots", new Callable<Boolean>() {
            public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
        });
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // the patient taps tomorrow in the calendar: its slots begin with the day's first, not at this hour
        CalendarView cal = (CalendarView) t.findViewById(R.id.meetings_calendar_view);
        // CalendarView keeps the app's date listener in a private field of its delegate. It is
        // reached through reflection and called as a tap on tomorrow would call it.
        Object shown = field(cal, "mDelegate");
        ((CalendarView.OnDateChangeListener) field(shown, "mOnDateChangeListener"))
                .onSelectedDayChange(cal, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        RecyclerView rv = (RecyclerView) t.findViewById(R.id.timeSlotsRecyclerView);
        // A view holder is made and bound by hand for position 0, so the test reads the first slot
        // without relying on the RecyclerView's layout.
        RecyclerView.ViewHolder first = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(first, 0);
        // Tomorrow's slots start at the day's first slot, 06:00 AM, not at the current hour.
        assertEquals("06:00 AM", visibleText(first.itemView).trim().toUpperCase());
        // Tomorrow at exactly 07:00:00.000 is the start the booked appointment must be stored
        // with.
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String busySlot = "10:00 AM";
        // Tries the busy slot first, then 07:00. Each pass binds every position and clicks the
        // holder whose text matches.
        for (String slot : new String[]{busySlot, "07:00 AM"}) {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
                rv.getAdapter().bindViewHolder(h, i);
                if (visibleText(h.itemView).trim().equalsIgnoreCase(slot)) h.itemView.performClick();
            }
            // A click on the busy slot must start nothing.
            if (slot.equals(busySlot)) assertEquals(null, nextStarted());
        }
        // The 07:00 click starts the appointment type screen.
        Activity type = start(ActivityAppointmentTypeSelection.class, nextStarted());
        touch(type.findViewById(R.id.doneIconLabel));
        // Done with no title is refused with the title toast.
        assertEquals(type.getString(R.string.err_msg_enter_appointment_title), ShadowToast.getTextOfLatestToast());
        type(type, R.id.titleEt, "Chest pain follow-up");
        touch(type.findViewById(R.id.doneIconLabel));
        until("booked", new Callable<Boolean>() {
            public Boolean call() { return alert() != null; }
        });
        // Confirms the booking alert. The app then returns to the meetings dashboard.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MCMyMeetingsScreen.class.getName(), nextStarted().getComponent().getClassName());
        String m = state("meetings");
        // The stored meeting is organised by the patient, titled as typed, starts at tomorrow
        // 07:00 and has the doctor as its only participant.
        assertTrue(m, m.contains("\"organizer\":\"pt.evans\",\"ConfTitle\":\"Chest pain follow-up\"") && m.contains("\"start\":" + day.getTimeInMillis())
                && m.contains("\"UMCParticipants\":[\"dr.adams\"]"));
        assertTrue(state("messages").contains("Chest pain follow-up"));
        // the patient cancels it from the list with a long press
        MCMyMeetingsScreen list = start(MCMyMeetingsScreen.class, new Intent());
        final ListView lv = (ListView) list.findViewById(android.R.id.list);
        until("appointment listed", new Callable<Boolean>() {
            // Waits for an adapter holding exactly one row, the booked appointment.
            public Boolean call() { return lv.getAdapter() != null && lv.getAdapter().getCount() == 1; }
        });
        // For a patient, the empty-text header shows the appointments label.
        assertEquals(app.getString(R.string.lbl_appointments), ((TextView) list.findViewById(R.id.empty_text_view)).getText().toString());
        // A long press on the row asks to cancel, and the alert's positive button confirms.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.meeting_row_parent).performLongClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the doctor is told, and the progress dialog goes
        until("doctor told", new Callable<Boolean>() {
            // Three conditions together: the meeting is gone, a deletion message is stored, and
            // the progress dialog is closed.
            public Boolean call() throws Exception { return !state("meetings").contains("Chest pain") && state("messages").contains("been deleted")
                    && !ShadowDialog.getLatestDialog().isShowing(); }
        });
        String told = state("messages");
        // (?s) lets . match newlines. [^{}]* keeps the match inside one JSON object, so the doctor
        // address and the deletion text must be in the same message.
        assertTrue(told, told.matches("(?s).*\"to\":\\[\"dr.adams\"\\][^{}]*been deleted.*"));
    }

    // J41 on a phone set to Chinese (its own words for am and pm): today's slots are offered, and tomorrow's begin at 06:00
    @Test
    @Config(qualifiers = "+zh-rCN")
    public void teleconsultSlotsOnAChinesePhone() throws Exception {
        // Confirms the qualifier set the default locale to Chinese. Without it the localised am/pm
        // markers would not be tested.
        assertEquals("zh", java.util.Locale.getDefault().getLanguage());
        loggedInAs("pt.evans", "Evans#2024");
        licence("mmcMeetingEnabled");
        start(MCMyMeetingsScreen.class, new Intent()).findViewById(R.id.doctor_layout).performClick();
        // Skips intents until the picker's, as in the booking test.
        Intent pick = nextStarted();
        while (pick != null && !pick.hasExtra("contact_type")) pick = nextStarted();
        final ListView doctors = DirectoryJobsTest.search(start(MCAllContact.class, pick), "Adams");
        until("doctor found", new Callable<Boolean>() {
            public Boolean call() { return rows(doctors).contains("Adams"); }
        });
        DirectoryJobsTest.touchShown(doctors, "Adams");
        ActivityAppointmentTimeSelection t = start(ActivityAppointmentTimeSelection.class, nextStarted());
        until("occupied slots", new Callable<Boolean>() {
            public Boolean call() { return !ShadowDialog.getLatestDialog().isShowing(); }
        });
        RecyclerView rv = (RecyclerView) t.findViewById(R.id.timeSlotsRecyclerView);
        Calendar now = Calendar.getInstance();
        // Minutes since midnight against 23*60+40 = 1420. At 23:30 it gives 1410 < 1420, so
        // today's slots are checked; at 23:50 it gives 1430, so the check is skipped.
        if (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 23 * 60 + 40) // the day's last slot, 11:45 pm, not yet gone
            assertTrue("today's slots", rv.getAdapter().getItemCount() > 0);
        now.add(Calendar.DAY_OF_MONTH, 1);
        CalendarView cal = (CalendarView) t.findViewById(R.id.meetings_calendar_view);
        ((CalendarView.OnDateChangeListener) field(field(cal, "mDelegate"), "mOnDateChangeListener"))
                .onSelectedDayChange(cal, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        RecyclerView.ViewHolder first = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(first, 0);
        // Only the time is matched, because the am/pm marker after it is in Chinese on this phone.
        assertTrue(visibleText(first.itemView), visibleText(first.itemView).trim().startsWith("06:00"));
    }

    /** A finger's touch on the day's cell (a virtual view the month draws) in the month the calendar dialog shows; returns the cell's date. */
    static Calendar touchDay(int day) throws Exception {
        // The calendar in the latest dialog. Its first child, then that child's first child, is
        // the month pager.
        android.view.ViewGroup pager = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.meetings_calendar_view)).getChildAt(0);
        pager = (android.view.ViewGroup) pager.getChildAt(0);
        View month = null;
        // The shown month is the page whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) month = pager.getChildAt(i);
        // The month view's accessibility provider takes the day number as the virtual view id of
        // that day's cell.
        android.view.accessibility.AccessibilityNodeInfo cell = month.getAccessibilityNodeProvider().createAccessibilityNodeInfo(day);
        android.graphics.Rect r = new android.graphics.Rect();
        // The cell's bounds are in the month view's coordinates, which is what touch on the month
        // view is given.
        cell.getBoundsInParent(r);
        touch(month, r);
        Calendar c = Calendar.getInstance();
        // The cell's description must read as day, full month name and year in US English; any
        // other form makes parse throw.
        c.setTime(new java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale.US).parse(cell.getContentDescription().toString()));
        return c;
    }

    /** A private field of the platform's own view (the calendar's delegate and the listener the app gave it). */
    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, not its superclasses, so the
        // name must be declared on that exact class.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Returns the last AlertDialog in the shown-dialogs list that is still showing, or null when
     * none is. Callers wait for non-null before pressing its buttons.
     */
    static AlertDialog alert() {
        AlertDialog a = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) a = (AlertDialog) d;
        return a;
    }

    // J34, J36, J37, J38: the tablet containers the starters open, with their panes
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletContainersOpenWithPanes() throws Exception {
        doctor();
        // On an 800dp-wide screen each starter opens the tablet container, which is checked for
        // its panes.
        MCMyMeetingsScreen.actionMyMeetings(app);
        Activity a = start(MCTMyMeetingsContainer.class, nextStarted());
        assertTrue(frag(a, R.id.frag_meetings_dashboard) instanceof MeetingsDashboardFragment);
        // A zero list height would mean the dashboard pane is laid out with no room.
        assertTrue("the dashboard's list has room", a.findViewById(android.R.id.list).getHeight() > 0);
        MCInstantMeetingScreen.actionInstantMeeting(app, false, null);
        a = start(MCTInstantMeetingContainer.class, nextStarted());
        assertTrue(frag(a, R.id.frag_contact_list) instanceof ContactListFragment && frag(a, R.id.frag_meeting) instanceof MeetNowFragment);
        // On the tablet the contact pane supplies invitees, so the phone's arrow must be hidden.
        assertFalse("invitees come from the contact pane: the phone's Add invitees is not shown", a.findViewById(R.id.parent_arrow).isShown());
        MCJoin.actionMCJoin(app);
        assertTrue(frag(start(MCTJoinContainer.class, nextStarted()), R.id.frag_add_event) instanceof JoinFragment);
        MCPCRScreen.actionPermanentConference(app);
        assertTrue(frag(start(MCTPCRContainer.class, nextStarted()), R.id.frag_add_event) instanceof PCRFragment);
    }

    /**
     * Returns the label of the My Meetings item from the parsed home menu, or null when the menu
     * has no such item.
     */
    String menuLabel() {
        for (Object o : MCUtil.parseHomeMenuResource(app, R.menu.menu_home))
            if (o instanceof MCHomeMenuAdapter.MCMenuItem && ((MCHomeMenuAdapter.MCMenuItem) o).id == R.id.menu_item_my_meetings) return ((MCHomeMenuAdapter.MCMenuItem) o).label;
        return null;
    }

    // J34-J41: the meetings entry needs the MMC licence, unexpired; doctors see "appointments" once the monitor is licensed
    @Test
    public void meetingsMenuFollowsLicence() throws Exception {
        // Logs in without doctor(), so no meetings licence is granted yet.
        loggedInAs("dr.adams", "Adams#2024");
        // With no meetings licence, the item is absent.
        assertEquals(null, menuLabel());
        licence("mmcMeetingEnabled");
        assertEquals(app.getString(R.string.lbl_my_meetings), menuLabel());
        // With the monitor licence added, the doctor's item reads as appointments instead.
        licence("monitorEnabled");
        assertEquals(app.getString(R.string.lbl__my_appointments), menuLabel());
        // An expired meetings licence removes the item again.
        licence("mmcMeetingExpired");
        assertEquals(null, menuLabel());
    }

    // J34, J36, J37: a key the MMC server has forgotten is dropped and a new one fetched; the forms refuse what they check
    @Test
    public void forgottenKeyAndFormChecks() throws Exception {
        doctor();
        // One search hit for the fixture meeting, with a working key.
        assertEquals(1, MCController.getInstance().searchMeetings("huddle").size());
        // The server reset makes the key the app holds unknown to the server.
        server("reset");
        // The first search after the reset returns a record whose status starts with "Invalid
        // key".
        assertTrue(MCController.getInstance().searchMeetings("huddle").get(0).getResponseStatus().startsWith("Invalid key"));
        // The next search works again, so the app dropped the old key and fetched a new one.
        assertEquals("500100", MCController.getInstance().searchMeetings("huddle").get(0).getConferenceId());
        Activity join = start(MCJoin.class, new Intent());
        type(join, R.id.meeting_id, "500100");
        join.findViewById(R.id.btn_video_call).performClick();
        // A meeting ID without a PIN is refused for video too.
        assertEquals(join.getString(R.string.err_msg_enter_pin), ShadowToast.getTextOfLatestToast());
        Activity now = start(MCInstantMeetingScreen.class, new Intent());
        Toolbar bar = (Toolbar) now.findViewById(R.id.secondary_toolbar);
        type(now, R.id.meeting_name, "Quick sync");
        tapShownItem(bar);
        // A titled meeting with no invitees is refused.
        assertEquals(now.getString(R.string.err_msg_enter_invitees), ShadowToast.getTextOfLatestToast());
        type(now, R.id.participants_email, "tom@mc.test;not-an-address");
        tapShownItem(bar);
        // One invalid address in the list is enough for the form to refuse it.
        assertEquals(now.getString(R.string.err_msg_invalid_email_id), ShadowToast.getTextOfLatestToast());
        // The stored meetings still hold one record: none of the refused forms created a meeting.
        assertEquals(1, new JsonParser().parse(state("meetings")).getAsJsonArray().size());
    }
}
