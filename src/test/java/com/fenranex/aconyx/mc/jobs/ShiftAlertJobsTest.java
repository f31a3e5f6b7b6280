/*
 * Job tests for patient workflows, staff assignment, on-call schedules, the alert inbox, alert
 * settings and flagged patients, each run from the screen's own starter. A test first calls
 * signIn, which writes the licence flags, logs in and builds the host activity that every starter
 * is given, so it must come before any starter. The starter's intent is then turned into a running
 * screen by open(). The test then drives that screen through clicks and waits with waitFor until a
 * condition from shows() (rendered text) or has() (text that state() returns for a path) holds.
 * screen() keeps the last rendered text in lastScreen, so a timeout's failure message shows what
 * was on screen.
 */
package com.fenranex.aconyx.mc.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAlertScreen;
import com.fenranex.aconyx.mc.view.MCAlertSeting;
import com.fenranex.aconyx.mc.view.MCFLaggedPatient;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCOnCallPending;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.fragments.AlertListFragment;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mc.view.workflow.workflow_list.PatientWorkFlowActivity;
import com.fenranex.aconyx.mcf.echart.EChartPatient;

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
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Group h: workflow, staff assignment, on-call and alert jobs (J53-J60), run from their own starters. */
public class ShiftAlertJobsTest extends AppTestBase {

    /**
     * Polls the condition every 50 ms for up to 10 s. The condition is checked before any sleep,
     * so one that already holds returns at once. The deadline is only checked after a false
     * result. If screen() has never run, lastScreen is null and the message ends in "null".
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.call()) {
            // fail throws, so this also ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out: " + what + "\n" + lastScreen);
            Thread.sleep(50);
            // Runs idle after each sleep, so results that background work posted to the main
            // looper are drawn before the next check.
            idle();
        }
    }

    /**
     * Static and never reset, so it can hold text from an earlier call or an earlier test until
     * screen() runs again.
     */
    static String lastScreen;

    /**
     * Measures and lays out the whole decor view at exactly 1080 by 4000 before reading its text.
     * The tall height lets lists lay out rows that a real screen would leave off, and it gives
     * view holders and row children to code that reads them right after this call.
     */
    static String screen(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 4000);
        return lastScreen = visibleText(d);
    }

    /**
     * Re-renders on every call and holds only when every part is in the text. With no parts, it
     * always holds.
     */
    static Callable<Boolean> shows(final Activity a, final String... parts) {
        return new Callable<Boolean>() {
            public Boolean call() {
                String s = screen(a);
                for (String p : parts) if (!s.contains(p)) return false;
                return true;
            }
        };
    }

    /**
     * Reads state(path) fresh on each call, so the condition follows changes made while waitFor
     * polls.
     */
    static Callable<Boolean> has(final String path, final String part) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception { return state(path).contains(part); }
        };
    }

    /** Writes the licence flags MCLicenseManager reads (pairs of enabled key, expired key), then signs in. */
    void signIn(String user, String pwd, String... flags) throws Exception {
        // The licence flags are written straight into the preferences object that MCLicenseManager
        // keeps in a private static field. f.get(null) must return a non-null value, or edit()
        // throws.
        Field f = MCLicenseManager.class.getDeclaredField("sLicensePrefs");
        f.setAccessible(true);
        // clear() drops the flags an earlier test left behind. androidSupported is written as true
        // on every sign-in, even when no flags are passed.
        SharedPreferences.Editor e = ((SharedPreferences) f.get(null)).edit().clear().putBoolean("androidSupported", true);
        // Keys at even positions get true and keys at odd positions get false. For example
        // ("workflowEnabled", "featureWorkflowExpired") writes enabled=true and expired=false, so
        // the feature counts as licensed and current. With an odd count, the last key is written
        // as true.
        for (int i = 0; i < flags.length; i++) e.putBoolean(flags[i], i % 2 == 0);
        // commit() writes synchronously, so the flags are in place before the login below reads
        // them.
        e.commit();
        configure();
        assertEquals(1, login(user, pwd));
        // Rebuilt on every sign-in. A test that signs in twice gives its later starters the new
        // host.
        host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Plain activity used only as the Context that each screen's starter launches from.
     */
    Activity host;

    /** Opens the screen the app asked for last. */
    Activity open() throws Exception {
        // At least one intent must have been started. The loop then drains the rest and keeps the
        // last, so intents the app started earlier, for example on login, are dropped and not
        // opened.
        Intent i = nextStarted();
        assertNotNull(i);
        for (Intent n = i; n != null; n = nextStarted()) i = n;
        // An intent with no component is resolved through the package manager. resolveActivity
        // returns null when nothing matches, which makes this line throw.
        if (i.getComponent() == null) i.setComponent(app.getPackageManager().resolveActivity(i, 0).activityInfo.getComponentName());
        // The class named by the intent is loaded and started with that same intent, so the screen
        // sees the extras its starter put there.
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /**
     * Depth-first search in pre-order. It returns the root itself if it matches, otherwise the
     * first match among the children in child order, or null when none matches.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Builds a patient with fixed demographics, room and bed. The MRN is the id without its first
     * character: "P1001" gives "MRN1001". An empty id makes substring(1) throw.
     */
    static EChartPatient patient(String id, String first, String last) {
        EChartPatient p = new EChartPatient();
        p.setPatientId(id);
        p.setFirstName(first);
        p.setLastName(last);
        p.setAge("67");
        p.setGender("M");
        p.setPatientMRN("MRN" + id.substring(1));
        p.setRoomLocationName("Ward");
        p.setRoomLocation("CARD-104");
        p.setBedId("A");
        p.setRoomId("104");
        p.setConfidential("0");
        return p;
    }

    /** Picks an option (or types text) in the last question row of the assessment and submits it. */
    static void answer(final Activity q, String option) throws Exception {
        // The question list. Each submitted answer adds a row for the next question at its end.
        final RecyclerView rv = (RecyclerView) q.findViewById(R.id.list);
        // The item count before submitting. The wait below looks for a count larger than this to
        // see that a new question arrived.
        final int n = rv.getAdapter().getItemCount();
        // Lays the screen out first. findViewHolderForAdapterPosition returns null for a row that
        // is not laid out, and the next line would then throw.
        screen(q);
        View row = rv.findViewHolderForAdapterPosition(n - 1).itemView;
        // A row with an edit_text is a free-text question and gets the text typed in. Any other
        // row has an options list, where the option is clicked by its label.
        EditText text = (EditText) row.findViewById(R.id.edit_text);
        if (text != null) {
            text.setText(option);
        } else {
            RecyclerView opts = (RecyclerView) row.findViewById(R.id.rv_options);
            // Clicks every option whose label equals the given text. If none matches, nothing is
            // clicked and submit is pressed with no choice.
            for (int i = 0; i < opts.getChildCount(); i++)
                if (((android.widget.TextView) opts.getChildAt(i)).getText().toString().equals(option)) opts.getChildAt(i).performClick();
        }
        row.findViewById(R.id.submit).performClick();
        // && binds tighter than ||, so this waits for one of three things: a new last row that has
        // its own submit button, the finished button showing, or the screen closing.
        waitFor("next question", new Callable<Boolean>() {
            public Boolean call() {
                screen(q);
                int c = rv.getAdapter().getItemCount();
                return c > n && rv.findViewHolderForAdapterPosition(c - 1).itemView.findViewById(R.id.submit) != null
                        || q.findViewById(R.id.finished).getVisibility() == View.VISIBLE || q.isFinishing();
            }
        });
    }

    // J53
    @Test
    public void workflowAssessmentIsDocumentedThenReviewed() throws Exception {
        // Workflow licence enabled and not expired.
        signIn("dr.adams", "Adams#2024", "workflowEnabled", "featureWorkflowExpired");
        PatientWorkFlowActivity.action(host, patient("P1001", "John", "Miller"));
        final Activity wf = open();
        waitFor("workflows", shows(wf, "Fall Risk Assessment", "Pain Assessment"));
        RecyclerView list = (RecyclerView) wf.findViewById(R.id.workflow_list);
        // The first workflow in the list opens its questionnaire.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Activity q = open();
        answer(q, "Yes"); // the first question comes with Yes chosen
        // The second row is the question that arrived after the first answer. Its submit button is
        // read before any option is chosen.
        View submit = ((RecyclerView) q.findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.submit);
        assertFalse(submit.isEnabled()); // nothing chosen yet: submit stays off
        answer(q, "No");
        answer(q, "Crutches/cane");
        answer(q, "Weak");
        q.findViewById(R.id.finished).performClick();
        // The questionnaire is finished, and the wait holds until the stored patient text contains
        // "Assessed".
        waitFor("submitted", has("patients/P1001", "Assessed"));
        assertTrue(q.isFinishing());
        // second workflow: not assessed, with a reason
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second workflow's questionnaire. Answering No and then a reason ends it without the
        // finished button.
        Activity q2 = open();
        answer(q2, "No");
        answer(q2, "Patient refused");
        waitFor("reason saved", has("patients/P1001", "Patient refused"));
        // review, when the workflows are opened again: the historical tab lists both; the assessed one opens its answers
        PatientWorkFlowActivity.action(host, patient("P1001", "John", "Miller"));
        Activity wf2 = open();
        // The reopened workflow list must show "100%" before its tabs are used.
        waitFor("reopened", shows(wf2, "100%"));
        ((android.support.design.widget.TabLayout) wf2.findViewById(R.id.workflow_tabs)).getTabAt(1).select();
        // The tab at index 1 is the history tab, which must show both outcomes.
        waitFor("history", shows(wf2, "Assessed", "Not Assessed"));
        ((RecyclerView) wf2.findViewById(R.id.workflow_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity rec = open();
        waitFor("record", shows(rec, "History of falling in the last 3 months?", "No"));
        // The first history row's record shows exactly three answer rows.
        assertEquals(3, ((RecyclerView) rec.findViewById(R.id.list)).getAdapter().getItemCount());
        assertTrue(state("patients/P1001").contains("Crutches/cane"));
    }

    /** Taps the time row and types the time into the picker it opens, then Enter, as with a keyboard. */
    static void pickTime(Activity a, int row, String tag, String time) {
        // Tapping the row shows the picker dialog, and idle lets its fragment be added before it
        // is looked up by tag.
        a.findViewById(row).performClick();
        idle();
        // The picker is a framework DialogFragment found on the framework FragmentManager, not the
        // support one. The key events go to its hours view.
        View hours = ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_hours);
        // Each digit c is sent as KEYCODE_0 + (c - '0'), and an Enter is appended. "0930" sends
        // the keys 0, 9, 3, 0 and then Enter. Only ACTION_UP events are sent. The time must be
        // digits only, or the key codes are wrong.
        for (char c : (time + "\n").toCharArray())
            hours.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, c == '\n' ? android.view.KeyEvent.KEYCODE_ENTER : android.view.KeyEvent.KEYCODE_0 + c - '0'));
        idle();
    }

    /** Opens the staff assignment screen and waits for its departments. */
    FragmentActivity staffAssignment() throws Exception {
        // The staff assignment screen's starter, given the host.
        MCStaffAssignment.actionMCStaffAssignment(host);
        final FragmentActivity a = (FragmentActivity) open();
        // The department spinner gets its adapter only once the departments have arrived. Until
        // then the screen has nothing to pick from.
        waitFor("departments", new Callable<Boolean>() {
            public Boolean call() { return ((Spinner) a.findViewById(R.id.department)).getAdapter() != null; }
        });
        return a;
    }

    // J54
    @Test
    public void staffAssignmentCreatedWithPatientsThenCancelled() throws Exception {
        // Staff assignment and chart licences, both enabled and not expired.
        signIn("rn.baker", "Baker#2024", "staffAssignmentEnabled", "staffAssignmentExpired", "echartEnabled", "echartExpired");
        final FragmentActivity a = staffAssignment();
        // the shift is set in the time pickers: it starts ten minutes back and ends three hours later (on the next day when that is past midnight)
        String now = ((android.widget.TextView) a.findViewById(R.id.start_time)).getText().toString();
        // Adding 1430 and taking the result mod 1440 subtracts ten minutes, wrapping below
        // midnight. The end adds 180 minutes with the same wrap. For example, a start_time of
        // "0005" gives from = (0 + 5 + 1430) % 1440 = 1435 (23:55) and to = (1435 + 180) % 1440 =
        // 175 (02:55). The text must be four digits "HHmm".
        int from = (Integer.parseInt(now.substring(0, 2)) * 60 + Integer.parseInt(now.substring(2)) + 1430) % 1440, to = (from + 180) % 1440;
        // Zero-padded "HHmm" strings such as "2355" and "0255", the form pickTime types.
        String start = String.format("%02d%02d", from / 60, from % 60), end = String.format("%02d%02d", to / 60, to % 60);
        pickTime(a, R.id.start_time, "StartTimePicker", start);
        pickTime(a, R.id.end_time, "EndTimePicker", end);
        // Each time must be followed by a line break in the rendered text, so it is a whole text
        // line and not part of a longer one.
        assertTrue(screen(a).contains(start + "\n") && screen(a).contains(end + "\n"));
        android.support.v7.widget.Toolbar bar = a.findViewById(R.id.toolbar);
        assertFalse(bar.getMenu().findItem(R.id.action_done).isVisible()); // no patient picked yet: nothing to create
        touch(a.findViewById(R.id.add_patients_word)); // Add patients opens the picker for the department's patients
        // The intent the tap started must name the patient list screen and ask for the staff
        // selection mode.
        Intent picker = nextStarted();
        assertEquals(com.fenranex.aconyx.mc.view.MCPatientListScreen.class.getName(), picker.getComponent().getClassName());
        assertEquals("PATIENT_SELECTION_STAFF", picker.getStringExtra("PATIENT_SELECTION_TYPE"));
        // the nurse picks both patients in Select patients and taps its Done on the toolbar
        a.findViewById(R.id.select_patients_text).performClick();
        final FragmentActivity pick = (FragmentActivity) open();
        waitFor("patients to pick", shows(pick, "John", "Maria"));
        ListView pl = pick.findViewById(R.id.listview);
        // Clicks each row that the list has laid out. Rows not laid out are not picked.
        for (int i = 0; i < pl.getChildCount(); i++) pl.getChildAt(i).findViewById(R.id.parent_view).performClick();
        DirectoryJobsTest.tapDone(pick.getSupportFragmentManager().findFragmentById(R.id.frag));
        // Done closes the picker screen.
        assertTrue(pick.isFinishing());
        View done = bar.findViewById(R.id.action_done); // Done's own button on the toolbar, not under its overflow
        assertTrue(done != null && done.isShown());
        done.performClick();
        // Waits for the second patient in the stored assignments, then checks the first one as
        // well.
        waitFor("created", has("assignments", "P1002"));
        assertTrue(state("assignments").contains("P1001"));
        // The stored assignments form a JSON array. Its first element holds the times as epoch
        // milliseconds under start-time and end-time.
        com.google.gson.JsonObject made = new com.google.gson.JsonParser().parse(state("assignments")).getAsJsonArray().get(0).getAsJsonObject();
        // Formats with the default time zone, the same local time that the pickers showed.
        java.text.SimpleDateFormat hhmm = new java.text.SimpleDateFormat("HHmm");
        assertEquals(start + "-" + end, hhmm.format(made.get("start-time").getAsLong()) + "-" + hhmm.format(made.get("end-time").getAsLong()));
        // Exactly three hours apart. When the end is past midnight, the end must therefore fall on
        // the next day, not earlier on the same one.
        assertEquals(3 * 3600000L, made.get("end-time").getAsLong() - made.get("start-time").getAsLong());
        waitFor("created on screen", shows(a, a.getString(R.string.assignment_created), "John", "Maria"));
        PatientChartJobsTest.laidOut(a);
        ListView staff = a.findViewById(R.id.expanded_list_view);
        // Both rows are laid out, and the second one ends within the list's height, so both are
        // fully visible.
        assertTrue("the shift's list shows both patients", staff.getChildCount() >= 2 && staff.getChildAt(1).getBottom() <= staff.getHeight());
        a.findViewById(R.id.card_view_cancel).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored assignments become an empty JSON array once the cancel is confirmed.
        waitFor("cancelled", has("assignments", "[]"));
        waitFor("cancelled on screen", shows(a, a.getString(R.string.assignment_canceled)));
    }

    // J54 on a tablet: the nurse's shift lists her patients; a touch on one shows his chart in the side pane, and a touch on
    // the next shows hers there instead
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletStaffAssignmentShowsEachTouchedPatient() throws Exception {
        signIn("rn.baker", "Baker#2024", "staffAssignmentEnabled", "staffAssignmentExpired", "echartEnabled", "echartExpired");
        final FragmentActivity a = staffAssignment();
        // she picks both Cardiology patients for her shift in the side pane and taps Done
        a.findViewById(R.id.select_patients_text).performClick();
        // The side pane that first holds the patient picker and later the touched patient's chart.
        final View pane = a.findViewById(R.id.staff_patient_list_holder);
        // screen(a) lays out the whole window first, so the pane's text is current when it is
        // read.
        waitFor("patients to pick", () -> { screen(a); return visibleText(pane).contains("John") && visibleText(pane).contains("Maria"); });
        ListView pl = pane.findViewById(R.id.listview);
        for (int i = 0; i < pl.getChildCount(); i++) pl.getChildAt(i).findViewById(R.id.parent_view).performClick();
        // Done is tapped on the picker fragment inside the side pane, since on a tablet the picker
        // is not a separate screen.
        DirectoryJobsTest.tapDone(a.getSupportFragmentManager().findFragmentById(R.id.staff_patient_list_holder));
        ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).findViewById(R.id.action_done).performClick();
        waitFor("created", has("assignments", "P1002"));
        final ListView staff = a.findViewById(R.id.expanded_list_view);
        waitFor("her patients", shows(a, "John", "Maria"));
        touchRow(staff, "John");
        // The pane must show only the first patient's chart.
        waitFor("his chart", () -> { screen(a); return visibleText(pane).contains("Miller") && !visibleText(pane).contains("Lopez"); });
        touchRow(staff, "Maria");
        // After the second touch, the first patient's last name must be gone, so the chart in the
        // pane was replaced, not added below.
        waitFor("her chart", () -> { screen(a); return visibleText(pane).contains("Lopez") && !visibleText(pane).contains("Miller"); });
    }

    // J55
    @Test
    public void onCallScheduleShowsMyShifts() throws Exception {
        // On-call licence enabled and not expired.
        signIn("dr.adams", "Adams#2024", "ocSCheduleEnabled", "ocScheduleExpired");
        MCOnCall.actionOnCall(host, "test");
        Activity a = open();
        waitFor("schedule", shows(a, "Day", "Night"));
        // The stored schedule SC2 names the signed-in user.
        assertTrue(state("schedules/SC2").contains("dr.adams"));
        // laid out on the phone's screen again, the list has the room below its header: both shifts show
        a.getWindow().getDecorView().requestLayout();
        idle();
        ListView oc = (ListView) a.findViewById(android.R.id.list);
        // Exactly two rows, the second ending within the list's height, and the first showing the
        // from_colon label followed by a space.
        assertTrue(oc.getChildCount() == 2 && oc.getChildAt(1).getBottom() <= oc.getHeight() && visibleText(oc.getChildAt(0)).contains(a.getString(R.string.from_colon) + " "));
    }

    // J56
    @Test
    public void onCallSwitchRequestedCancelledAndAccepted() throws Exception {
        signIn("dr.adams", "Adams#2024", "ocSCheduleEnabled", "ocScheduleExpired");
        MCOnCall.actionOnCall(host, "test");
        final Activity a = open();
        waitFor("schedule", shows(a, "Day", "Night"));
        // Row 0 is the Day shift and row 1 the Night shift, as the later checks read them.
        final ListView oc = (ListView) a.findViewById(android.R.id.list);
        // no shift has a switch yet: each row offers one; my Day shift's row opens the contact list, where a colleague is picked
        for (int i = 0; i < 2; i++)
            assertEquals(app.getString(R.string.lbl_switch), ((android.widget.TextView) oc.getChildAt(i).findViewById(R.id.oncall_switch_option)).getText().toString());
        // No pending switch is shown before the first request.
        assertFalse(screen(a).contains(app.getString(R.string.lbl_switch_pending)));
        oc.getChildAt(0).findViewById(R.id.oncall_switch_option).performClick();
        idle();
        final Activity c = open();
        // The search is submitted straight to the contact list fragment, as typing it and pressing
        // search would.
        for (android.support.v4.app.Fragment f : ((FragmentActivity) c).getSupportFragmentManager().getFragments())
            if (f instanceof com.fenranex.aconyx.mc.view.fragments.ContactListFragment) ((com.fenranex.aconyx.mc.view.fragments.ContactListFragment) f).onQueryTextSubmit("baker");
        waitFor("colleague", shows(c, "Tom Baker"));
        DirectoryJobsTest.touchShown((ListView) c.findViewById(R.id.all_contact_list), "Baker");
        // The request is stored: schedule SC1 now names the colleague.
        waitFor("requested", has("schedules/SC1", "rn.baker"));
        waitFor("pending shown", shows(a, app.getString(R.string.lbl_switch_pending)));
        // then a shift that is not mine
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("occontact_name_from_list").putExtra("oc_schedule_id", "SC3").putExtra("recipient_id", "sl.chen"));
        // The toast count is taken before the wait, so only a toast shown after the broadcast
        // counts.
        final int toasts = ShadowToast.shownToastCount();
        waitFor("refused", new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.shownToastCount() > toasts; }
        });
        assertFalse(state("schedules/SC3").contains("sl.chen"));
        // a second request, for the Night shift, is cancelled from its row
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("occontact_name_from_list").putExtra("oc_schedule_id", "SC2").putExtra("recipient_id", "rn.baker"));
        // A second switch request, for SC2, is stored before its row is checked.
        waitFor("second request", has("schedules/SC2", "rn.baker"));
        waitFor("cancel offered", new Callable<Boolean>() {
            // Holds only when row 1 shows the Night shift and offers cancel.
            public Boolean call() { screen(a); return visibleText(oc.getChildAt(1)).contains("Night\n") && visibleText(oc.getChildAt(1)).contains(app.getString(R.string.cancel)); }
        });
        // The same switch option now cancels the pending request.
        oc.getChildAt(1).findViewById(R.id.oncall_switch_option).performClick();
        waitFor("cancelled", new Callable<Boolean>() {
            public Boolean call() throws Exception { return !state("schedules/SC2").contains("rn.baker") && nextStarted() != null; } // and the list reopens
        });
        // the colleague accepts it from the pending list
        MCController.getInstance().logoutUser("dr.adams", true);
        signIn("rn.baker", "Baker#2024", "ocSCheduleEnabled", "ocScheduleExpired");
        // On call open when the home's fetch of the received requests ends shows their count (the home is
        // started after On call here, so its fetch surely ends while On call is open)
        MCOnCall.actionOnCall(host, "test");
        // On call is opened before the home, so its pending count starts hidden.
        final android.widget.TextView count = open().findViewById(R.id.oncall_pending_count);
        assertTrue(count.getVisibility() != View.VISIBLE);
        MCHomeScreen.actionMCHomeScreen(host, "", false);
        // The home is built from the intent its starter just sent and paused. Its fetch of
        // received requests still ends and updates the count.
        Robolectric.buildActivity(MCHomeScreen.class, nextStarted()).setup().pause();
        waitFor("pending count", () -> count.getVisibility() == View.VISIBLE && count.getText().toString().equals("1"));
        MCOnCallPending.actionOCPending(host, "test", 3);
        // Built with its own controller rather than open(), so the test can drive its lifecycle
        // step by step later.
        ActivityController<MCOnCallPending> pending = Robolectric.buildActivity(MCOnCallPending.class, nextStarted()).setup();
        final Activity p = pending.get();
        waitFor("pending", shows(p, "Day"));
        // the list fetched once on opening (after the home's one): its redraw after the fetch does not fetch again
        runFor(3000);
        // The stored count for that request is "2": one from the home and one from the list's
        // opening.
        assertEquals("2", state("requests/get-incoming-switch-schedule-request"));
        ListView l = (ListView) p.findViewById(android.R.id.list);
        assertTrue(visibleText(l.getChildAt(0)).contains(p.getString(R.string.from_colon) + " "));
        View accept = PatientChartJobsTest.find(l.getChildAt(0), p.getString(R.string.lbl_accept)); // tapped by its word
        // A height above zero means the button is laid out. The message is the last rendered
        // screen.
        assertTrue(lastScreen, accept != null && accept.getHeight() > 0);
        accept.performClick();
        // The stored schedule records switch-status 1, and the shift's user becomes the colleague.
        waitFor("accepted", has("schedules/SC1", "\"switch-status\":1"));
        assertTrue(state("schedules/SC1").contains("\"user\":\"rn.baker\""));
        // the app opens the list again over this one: it has nothing left and closes, and so does this one shown again;
        // each is destroyed as the system does, and nothing raises on any thread
        raisesNothing(() -> {
            // Covered by the list that the accept reopened: the first list is paused and stopped,
            // as the system would do.
            pending.pause().stop();
            // The reopened list comes from the intent that the accept started.
            ActivityController<MCOnCallPending> again = Robolectric.buildActivity(MCOnCallPending.class, nextStarted()).setup();
            waitFor("nothing left pending", () -> again.get().isFinishing());
            again.pause().stop().destroy();
            // The first list returns to the front, finds nothing pending and closes.
            pending.restart().resume();
            waitFor("list closed", () -> p.isFinishing());
            pending.pause().stop().destroy();
            // Waits for background tasks inside the block, so their replies are drawn before it
            // ends.
            settle();
        });
        // The toast shown by the list that found nothing pending.
        assertEquals(p.getString(R.string.no_pending_oc_found), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the alert inbox and pulls to refresh, as the user does; both patients' threads show. */
    Activity inbox() throws Exception {
        // The inbox's starter, given the host.
        MCAlertListScreen.actionMCAlert(host, "test");
        Activity a = open();
        ((AlertListFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.frag_alert_list)).onRefresh();
        waitFor("threads", shows(a, "John", "Maria"));
        // A refresh that ends late redraws the list, so later reads wait for it to end first.
        settle();
        return a;
    }

    /** Waits until the app's background tasks have ended and drawn their replies: a refresh ending late redraws the list it read. */
    static void settle() throws Exception {
        // Android's AsyncTask pool is a ThreadPoolExecutor, so its active thread count can be
        // read.
        final java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("background tasks", new Callable<Boolean>() {
            public Boolean call() {
                // Returns false while any pool thread is busy.
                if (pool.getActiveCount() > 0) return false;
                // idle runs the results those tasks posted, and these may start new tasks.
                idle();
                // Checks again after idle, so a task started by a posted result keeps the wait
                // going.
                return pool.getActiveCount() == 0;
            }
        });
    }

    /** Long-presses a row and picks an item of the menu that pops up. */
    void longPressPick(View row, int item) {
        // The long press pops up a menu window. Its items sit in the first ListView found in that
        // window's content.
        row.performLongClick();
        // Uses the latest popup window the app showed, so the menu must have been shown by the
        // long press just above.
        ListView items = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        // Clicks each position whose menu item id matches, passing no view and the position as the
        // id. If no item matches, nothing happens.
        for (int i = 0; i < items.getCount(); i++)
            if (((android.view.MenuItem) items.getItemAtPosition(i)).getItemId() == item) items.performItemClick(null, i, i);
    }

    // J57
    @Test
    public void alertInboxArchivesAndRestoresAThread() throws Exception {
        // Alert licence enabled and not expired.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired");
        final Activity a = inbox();
        final ListView l = (ListView) a.findViewById(android.R.id.list);
        // Lays the screen out so the list has children to long-press.
        screen(a);
        longPressPick(l.getChildAt(0), R.id.archive_alert); // newest thread: Maria
        // The stored alerts record the nurse in archived-by.
        waitFor("archived", has("alerts", "\"archived-by\":[\"rn.baker\"]"));
        // The footer shows the archived count, formatted with 1.
        waitFor("one thread left", shows(a, "John", a.getString(R.string.archived_alerts_with_count, 1)));
        settle();
        assertFalse(screen(a).contains("Maria"));
        // The footer switches the list to the archived threads.
        a.findViewById(R.id.footer).performClick();
        settle();
        // Drains the intents started so far, so the next read gets only the one the row tap
        // starts.
        while (nextStarted() != null) { }
        l.performItemClick(l.getChildAt(0), 0, 0); // Maria's archived thread opens her alerts
        // The tapped thread's intent carries the archived patient's id.
        assertEquals("P1002", ((EChartPatient) nextStarted().getParcelableExtra("patient_info")).getPatientId());
        // a contact refresh that ends after the archived list opened (as the one the archive started can) leaves that list standing
        AlertListFragment f = (AlertListFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.frag_alert_list);
        // Runs an extra contact refresh on the same pool that settle watches, so settle waits for
        // it to end.
        f.new RefreshContactsTask().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        settle();
        android.support.v7.widget.Toolbar bar = (android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar);
        // The toolbar title must still be the archived list's title after the refresh.
        assertEquals(a.getString(R.string.archived_alerts), bar.getTitle());
        assertTrue(screen(a), screen(a).contains("Maria") && !screen(a).contains("John"));
        // Unarchives the only archived thread.
        longPressPick(l.getChildAt(0), R.id.unarchive_alerts);
        waitFor("restored", new Callable<Boolean>() {
            public Boolean call() throws Exception { return !state("alerts").contains("\"archived-by\":[\"rn.baker\"]"); }
        });
        waitFor("both threads back", shows(a, "John", "Maria"));
        settle();
        // The toolbar title returns to the thread list's title.
        assertEquals(a.getString(R.string.lbl_alert_thread_list), bar.getTitle());
        assertTrue(screen(a), screen(a).contains("John") && screen(a).contains("Maria") && !screen(a).contains(a.getString(R.string.archived_alerts)));
    }

    // J57: the alerts the server holds show on the first opening after login, without a pull, naming each patient in full
    @Test
    public void alertInboxFilledAtLogin() throws Exception {
        // Alert licence only.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired");
        MCAlertListScreen.actionMCAlert(host, "test");
        Activity a = open();
        // First and last name are joined by a comma with no space, for both patients.
        waitFor("threads", shows(a, "John,Miller", "Maria,Lopez"));
        // Lays out the screen at its real size, so the check below tests what fits.
        PatientChartJobsTest.laidOut(a);
        ListView l = (ListView) a.findViewById(android.R.id.list);
        // Both threads fit within the list's height.
        assertTrue("the inbox shows both threads", l.getChildCount() >= 2 && l.getChildAt(1).getBottom() <= l.getHeight());
    }

    // J58: an alert that carries a link shows its link row and reply-to card; a tap downloads the link and opens it
    @Test
    public void alertLinkRowOpensTheLink() throws Exception {
        // Alert licence only.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired");
        MCAlertScreen.actionViewAlerts(host, patient("P1001", "John", "Miller"));
        Activity a = open();
        // Both alerts of the first patient show before the list is checked.
        waitFor("alerts", shows(a, "Potassium 6.1", "Call light pressed"));
        ListView l = (ListView) a.findViewById(R.id.alert_list);
        PatientChartJobsTest.laidOut(a);
        // Header views come first, so alert rows start at getHeaderViewsCount(). Both alert rows
        // must be laid out, the second ending within the list.
        assertTrue("both alerts show below the patient's card", l.getChildCount() >= l.getHeaderViewsCount() + 2 && l.getChildAt(l.getHeaderViewsCount() + 1).getBottom() <= l.getHeight());
        // The first alert row carries the link.
        View link = l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.attachment_layout);
        // The link row shows the image type and the sender's name.
        assertTrue(visibleText(link), visibleText(link).contains("IMAGE") && visibleText(link).contains("Grace Adams"));
        // The second alert has no link: its row hides the link layout.
        assertEquals(View.GONE, l.getChildAt(l.getHeaderViewsCount() + 1).findViewById(R.id.attachment_layout).getVisibility());
        link.performClick();
        final Intent[] viewer = new Intent[1];
        // Polls started intents and keeps the first ACTION_VIEW one. Intents of other actions are
        // skipped. The array holds the result, since the anonymous class can only read final
        // locals.
        waitFor("link opened", new Callable<Boolean>() {
            public Boolean call() { Intent i = nextStarted(); if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) viewer[0] = i; return viewer[0] != null; }
        });
        // The viewer intent's type is "image".
        assertEquals("image", viewer[0].getType());
        // Reads the downloaded content through the intent's data URI.
        java.io.InputStream in = app.getContentResolver().openInputStream(viewer[0].getData());
        byte[] head = new byte[4];
        assertEquals(4, in.read(head));
        // A PNG file starts with one non-ASCII byte and then the ASCII letters "PNG", so bytes 1
        // to 3 are compared.
        assertEquals("PNG", new String(head, 1, 3));
    }

    // J58
    @Test
    public void patientAlertsAreReadAcceptedAndLastOneKept() throws Exception {
        // Alert and escalation licences, both enabled and not expired.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired", "escalationEnabled", "escalationExpired");
        Activity box = inbox();
        ListView threads = (ListView) box.findViewById(android.R.id.list);
        screen(box);
        // Clicks every thread row whose text names the first patient.
        for (int i = 0; i < threads.getChildCount(); i++)
            if (visibleText(threads.getChildAt(i)).contains("John")) threads.getChildAt(i).performClick();
        final Activity a = open();
        waitFor("alert", shows(a, "Potassium 6.1"));
        // Opening the patient's alerts records the nurse as READ.
        waitFor("read", has("alerts", "\"rn.baker\":\"READ\""));
        ListView l = (ListView) a.findViewById(R.id.alert_list);
        screen(a);
        // The first alert row, after the header views.
        View row = l.getChildAt(l.getHeaderViewsCount());
        // The accept/decline layout shows before the alert is answered.
        assertEquals(View.VISIBLE, row.findViewById(R.id.accept_decline_layout).getVisibility());
        View accept = PatientChartJobsTest.find(row, a.getString(R.string.accept)); // tapped by its word
        assertTrue(lastScreen, accept != null && accept.getHeight() > 0);
        accept.performClick();
        // Alert A1 records the nurse as ACCEPTED.
        waitFor("accepted", has("alerts/A1", "\"rn.baker\":\"ACCEPTED\""));
        // the older alert is deleted
        waitFor("older alert", shows(a, "Call light pressed"));
        // A long press on the second alert selects it, and the delete action removes it.
        l.getChildAt(l.getHeaderViewsCount() + 1).performLongClick();
        a.findViewById(R.id.deleteSelectedAlert).performClick();
        // Alert A3 records the nurse in deleted-by.
        waitFor("deleted", has("alerts/A3", "\"deleted-by\":[\"rn.baker\"]"));
        // reopened: the deleted alert stays gone and the accepted one offers no accept/decline
        MCAlertScreen.actionViewAlerts(host, patient("P1001", "John", "Miller"));
        final Activity r = open();
        // The reopened screen shows the accepted alert with the accepted label.
        waitFor("reopened", shows(r, "Potassium 6.1", r.getString(R.string.accepted)));
        assertFalse(screen(r).contains("Call light pressed"));
        final ListView rl = (ListView) r.findViewById(R.id.alert_list);
        // An accepted alert offers no accept/decline.
        assertEquals(View.GONE, rl.getChildAt(rl.getHeaderViewsCount()).findViewById(R.id.accept_decline_layout).getVisibility());
        // deleting every alert of the patient is refused
        rl.getChildAt(rl.getHeaderViewsCount()).performLongClick();
        // The long-pressed alert is the only one left, so the delete is refused with a dialog.
        r.findViewById(R.id.deleteSelectedAlert).performClick();
        assertTrue(visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(r.getString(R.string.last_delete_alert)));
        // A1 keeps no deleted-by entry for the nurse.
        assertFalse(state("alerts/A1").contains("\"deleted-by\":[\"rn.baker\"]"));
    }

    // J58: an answer the server refuses (his session ended when he signed in on his phone) says so, and the row offers accept/decline again
    @Test
    public void refusedAcceptOffersButtonsAgain() throws Exception {
        // Alert and escalation licences, both enabled and not expired.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired", "escalationEnabled", "escalationExpired");
        MCAlertScreen.actionViewAlerts(host, patient("P1001", "John", "Miller"));
        final Activity a = open();
        waitFor("alert", shows(a, "Potassium 6.1"));
        waitFor("read", has("alerts", "\"rn.baker\":\"READ\""));
        // The same user signs in on the phone before the accept, so the server refuses it.
        onPhone("rn.baker", "Baker#2024");
        final ListView l = (ListView) a.findViewById(R.id.alert_list);
        screen(a);
        touch(PatientChartJobsTest.find(l.getChildAt(l.getHeaderViewsCount()), a.getString(R.string.accept)));
        // String.valueOf turns a missing toast text into "null", so the check is false until the
        // error toast shows, rather than throwing.
        waitFor("refused", () -> a.getString(R.string.server_connection_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        screen(a);
        // After the refusal the row offers accept/decline again.
        assertEquals(View.VISIBLE, l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.accept_decline_layout).getVisibility());
        // A1 stores no acceptance.
        assertFalse(state("alerts/A1").contains("ACCEPTED"));
    }

    // J59
    @Test
    public void alertFiltersAreSaved() throws Exception {
        // The alert settings screen, once its levels are loaded.
        final Activity a = alertSettings();
        Spinner level = (Spinner) a.findViewById(R.id.patient_facility_alert_level);
        ((ToggleButton) a.findViewById(R.id.patient_facility_bedside_monitor_check)).performClick();
        ((ToggleButton) a.findViewById(R.id.patient_facility_nurse_call_check)).performClick();
        // Level at index 2. The stored settings below must then contain CRITICAL.
        level.setSelection(2);
        shadowOf(a).clickMenuItem(android.R.id.home); // leaving unsaved asks first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the leave dialog keeps the screen open, so the edits are saved through Done
        // instead.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(a).clickMenuItem(R.id.menu_item_done);
        // Waits for the saved level, then checks the toggles.
        waitFor("saved", has("users/rn.baker", "CRITICAL"));
        String u = state("users/rn.baker");
        // The two toggles that were flipped are stored as 1, and lab results as 0.
        assertTrue(u.contains("\"bedside-monitor-alert\":1") && u.contains("\"nurse-call-alert\":1") && u.contains("\"lab-result-alert\":0"));
        // The toast the save shows.
        assertEquals(a.getString(R.string.alert_setting_updated), ShadowToast.getTextOfLatestToast());
    }

    /** rn.baker's alert settings, once their levels are loaded. */
    private Activity alertSettings() throws Exception {
        // Alert licence only.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired");
        MCAlertSeting.actionMCAlertSetting(host, "test");
        final Activity a = open();
        final Spinner level = (Spinner) a.findViewById(R.id.patient_facility_alert_level);
        // The level spinner has an adapter only after the levels have loaded.
        waitFor("settings", new Callable<Boolean>() {
            public Boolean call() { return level.getAdapter() != null; }
        });
        return a;
    }

    // J59: leaving with unsaved edits and answering Yes saves them, the chosen level too
    @Test
    public void alertFiltersAreSavedOnLeaving() throws Exception {
        final Activity a = alertSettings();
        Spinner level = (Spinner) a.findViewById(R.id.patient_facility_alert_level);
        ((ToggleButton) a.findViewById(R.id.patient_facility_lab_radio_report_check)).performClick();
        // Level at index 1, stored as ABNORMAL, as checked below.
        level.setSelection(1);
        shadowOf(a).clickMenuItem(android.R.id.home);
        // btn_confirm in the leave dialog saves the edits before leaving.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The toggled lab-result filter is saved as 1.
        waitFor("saved", has("users/rn.baker", "\"lab-result-alert\":1"));
        assertTrue(state("users/rn.baker"), state("users/rn.baker").contains("ABNORMAL"));
    }

    // J60
    @Test
    public void flaggedPatientsAreSaved() throws Exception {
        // Alert licence only.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired");
        MCFLaggedPatient.actionMCFlaggedPatient(host, "test");
        final Activity a = open();
        // The flagged patients list shows both patients.
        waitFor("patients", shows(a, "John Miller", "Maria"));
        a.findViewById(R.id.btnShowMorePatients).performClick(); // no search text yet
        assertEquals(a.getString(R.string.enter_txt_to_search), ShadowToast.getTextOfLatestToast());
        ListView l = (ListView) a.findViewById(android.R.id.list);
        // Toggles the flag on each laid-out row.
        for (int i = 0; i < l.getChildCount(); i++) l.getChildAt(i).findViewById(R.id.flagged_patient_toggle).performClick();
        View save = a.findViewById(R.id.secondary_toolbar).findViewById(R.id.save); // Save's own button on the toolbar, not under its overflow
        assertTrue(save != null && save.isShown());
        save.performClick();
        // Both patient ids must be stored in the user's settings.
        waitFor("saved", has("users/rn.baker", "P1002"));
        assertTrue(state("users/rn.baker").contains("P1001"));
        // After the save, the screen closes itself.
        waitFor("closed", new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
        assertEquals(a.getString(R.string.patient_setting_updated), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The activity's simple class name, then each support fragment's simple name in the fragment
     * manager's order, separated by spaces. The cast throws for an activity that is not a
     * FragmentActivity.
     */
    static String panes(Activity a) {
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
        for (android.support.v4.app.Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) sb.append(' ').append(f.getClass().getSimpleName());
        return sb.toString();
    }

    // J53-J60 on a tablet: each starter opens its MCT container with its panes
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletContainersOpenWithPanes() throws Exception {
        // Every licence these starters need, each enabled and not expired.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired", "ocSCheduleEnabled", "ocScheduleExpired", "staffAssignmentEnabled",
                "staffAssignmentExpired", "workflowEnabled", "featureWorkflowExpired", "echartEnabled", "echartExpired");
        // One panes() string per container, joined with '|' and compared as a whole at the end.
        StringBuilder all = new StringBuilder();
        MCAlertListScreen.actionMCAlert(host, "test");
        all.append(panes(open())).append('|');
        MCOnCall.actionOnCall(host, "test");
        all.append(panes(open())).append('|');
        com.fenranex.aconyx.mc.view.tablet.MCTOnCallContainer.actionMCTOCPending(host, "test", 0); // the pending list opens in the tablet container, and with nothing pending says so
        // Opened only for its toast; its panes are not recorded.
        open();
        assertEquals(app.getString(R.string.no_pending_oc_found), ShadowToast.getTextOfLatestToast());
        MCStaffAssignment.actionMCStaffAssignment(host);
        Activity staff = open();
        all.append(panes(staff)).append('|');
        // A height above zero means the department spinner was given room in the layout.
        assertTrue("the department has room", staff.findViewById(R.id.department).getHeight() > 0);
        PatientListWithWorkFlowActivity.openActivity(host);
        final Activity wf = open();
        waitFor("workflow pane", new Callable<Boolean>() { // added when the patient-list reply arrives
            public Boolean call() { return panes(wf).contains("WorkFlowFragment"); }
        });
        all.append(panes(wf)).append('|');
        com.fenranex.aconyx.mc.view.MCSettings.actionSettings(host, "test");
        Activity set = open();
        ((com.fenranex.aconyx.mc.view.fragments.SettingsListFragment.OnSettingSelectedListener) set).onSettingSelectedListener(2);
        idle();
        all.append(panes(set)).append('|');
        ((com.fenranex.aconyx.mc.view.fragments.SettingsListFragment.OnSettingSelectedListener) set).onSettingSelectedListener(7);
        idle();
        all.append(panes(set));
        // Each container lists the home menu pane first, then its own panes.
        assertEquals("MCTAlertContainer HomeMenuListFragment AlertListFragment AlertScreenFragment"
                + "|MCTOnCallContainer HomeMenuListFragment OnCallFragment OnCallCalendarFragment|MCTStaffAssignment HomeMenuListFragment StaffAssignmentFragment"
                + "|MCTPatientListWithWorkFlowActivity HomeMenuListFragment PatientListFragment WorkFlowFragment"
                + "|MCTSettingsContainer HomeMenuListFragment SettingsListFragment AlertFragment"
                + "|MCTSettingsContainer HomeMenuListFragment SettingsListFragment FlaggedPaitentFragment", all.toString());
    }

    // J58/J59 rules: the alert-filter settings row and accept/decline follow the ALERTS and ESCALATION licences
    @Test
    public void alertEntriesFollowTheirLicences() throws Exception {
        // No licence flags: only androidSupported is written, so every licence key is absent.
        signIn("rn.baker", "Baker#2024");
        com.fenranex.aconyx.mc.view.MCSettings.actionSettings(host, "test");
        Activity s = open();
        String row = s.getString(R.string.lbl_alerts_notification);
        screen(s); // the settings list's own rows: the tab bar above it has an Alerts tab of its own
        // Only the settings list's own rows are read, since the tab bar has an Alerts tab of its
        // own.
        assertFalse(visibleText(s.findViewById(android.R.id.list)).contains(row));
        // Fetches the patient's alerts through the controller, not from a screen.
        MCController.getInstance().fetchPatientAlerts("P1001", 0); // the patient's alerts arrive
        MCAlertScreen.actionViewAlerts(host, patient("P1001", "John", "Miller"));
        Activity a = open();
        waitFor("alert", shows(a, "Potassium 6.1"));
        ListView l = (ListView) a.findViewById(R.id.alert_list);
        // Builds the first alert row through the adapter with no recycled view, instead of reading
        // a laid-out child. Without the escalation licence, accept/decline is hidden.
        assertEquals(View.GONE, l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.accept_decline_layout).getVisibility());
        // Signs in again with the alert licence only, and the settings list must now offer the
        // alert filter row.
        signIn("rn.baker", "Baker#2024", "alertEnabled", "alertExpired");
        com.fenranex.aconyx.mc.view.MCSettings.actionSettings(host, "test");
        s = open();
        screen(s);
        assertTrue(visibleText(s.findViewById(android.R.id.list)).contains(row));
    }

    // J53 error path: a patient the server does not know gives the error, not an empty list
    @Test
    public void workflowsOfUnknownPatientShowError() throws Exception {
        // Workflow licence enabled and not expired.
        signIn("dr.adams", "Adams#2024", "workflowEnabled", "featureWorkflowExpired");
        // P9999 is a patient id that the stored patients do not hold.
        PatientWorkFlowActivity.action(host, patient("P9999", "No", "One"));
        Activity wf = open();
        waitFor("error", shows(wf, wf.getString(R.string.something_went_wrong)));
        // The error replaces the list: no workflow name shows with it.
        assertFalse(screen(wf).contains("Fall Risk"));
    }
}
