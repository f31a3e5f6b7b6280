/*
 * Robolectric tests cover the home screen, presence status, profile and avatar, personal reach,
 * sound and video settings, feedback, tutorial and about screens, and check results against server
 * state read back with state(path). Each test signs in with signIn, launches a screen through a
 * static action method on the plain host activity, then calls open to turn the started intent into
 * the real activity. Checks read rendered text: screen lays a view out at a fixed size and returns
 * its visible text, and rows, tap and shows build on it. Results that arrive asynchronously are
 * checked with waitFor, which polls a condition such as has (a substring of a stored record) or
 * toast (the latest toast's text). The menu test instead parses the home menu for each app mode,
 * and setting the mode changes global app state.
 */
package com.fenranex.aconyx.mc.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCCallLogDetail;
import com.fenranex.aconyx.mc.view.MCEditProfile;
import com.fenranex.aconyx.mc.view.MCFeedbackPage;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCSoundSetting;
import com.fenranex.aconyx.mc.view.MCUserAccount;
import com.fenranex.aconyx.mc.view.MCVideoSettingScreen;
import com.fenranex.aconyx.mc.view.fragments.HomeScreenFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTHomeScreenContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTSettingsContainer;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Group b: home, presence, profile, personal reach, settings, feedback and help (J12-J15, J61-J63). */
public class HomeSettingsJobsTest extends AppTestBase {
    /**
     * Plain activity rebuilt by each signIn; it only serves as the context passed to the static
     * launch methods, whose started intents open then turns into real screens.
     */
    Activity host;

    /**
     * Configuration and licences are set before login, which must return 1, and "androidSupported"
     * is always licensed ahead of the test's own flags. The left menu selection is set to null
     * before any screen is opened.
     */
    void signIn(String user, String pwd, String... flags) throws Exception {
        configure();
        licence("androidSupported");
        licence(flags);
        assertEquals(1, login(user, pwd));
        MCUtil.setLeftMenuListItem(null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls the condition until it holds and fails once 8000 ms have passed, putting the latest
     * toast text in the message. Each round sleeps 50 ms and then idles, so posted work can run,
     * which gives about 160 rounds (8000 / 50) before the deadline. A condition that is already
     * true returns at once without sleeping.
     */
    static void waitFor(String what, Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) fail("timed out: " + what + ", last toast " + ShadowToast.getTextOfLatestToast());
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Measures and lays out the view at exactly 1080 by 4000 pixels before reading its text, so
     * views that are not attached, such as rows an adapter builds off-screen, have a size when
     * read. The large height keeps long screens from being cut short.
     */
    static String screen(View d) {
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 4000);
        return visibleText(d);
    }

    /**
     * Re-lays out and re-reads the view on every poll, so text that a background load adds later
     * is still seen.
     */
    static Callable<Boolean> shows(final View v, final String part) {
        return new Callable<Boolean>() {
            public Boolean call() { return screen(v).contains(part); }
        };
    }

    /**
     * Reads the record at path again on every poll and matches a raw substring, for example
     * "\"mc-status\":\"Busy\"".
     */
    static Callable<Boolean> has(final String path, final String part) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception { return state(path).contains(part); }
        };
    }

    /**
     * String.valueOf turns a missing toast into "null", so the condition stays false until the
     * expected toast appears instead of throwing.
     */
    Callable<Boolean> toast(final int id) {
        return new Callable<Boolean>() {
            public Boolean call() { return app.getString(id).equals(String.valueOf(ShadowToast.getTextOfLatestToast())); }
        };
    }

    /**
     * Takes every intent started so far, requires at least one and keeps only the last, leaving
     * the queue empty so that later nextStarted calls see only new launches. An intent with no
     * component is resolved through the package manager, and the resolved class must equal
     * expected before the activity is started with that intent and returned.
     */
    Activity open(Class<?> expected) throws Exception {
        Intent i = nextStarted();
        assertNotNull(i);
        for (Intent n = i; n != null; n = nextStarted()) i = n;
        if (i.getComponent() == null) i.setComponent(app.getPackageManager().resolveActivity(i, 0).activityInfo.getComponentName());
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /**
     * Builds each adapter row fresh, with no recycled view, and appends its trimmed text followed
     * by '|', so two rows give "Home|Messages|" and an empty adapter gives "".
     */
    protected static String rows(ListView l) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) sb.append(screen(l.getAdapter().getView(i, null, l)).trim()).append('|');
        return sb.toString();
    }

    /**
     * Clicks the first row whose text starts with label, using performItemClick with a null view
     * so the list's item listener runs with that row's adapter id. Because matching is by prefix,
     * a label that also begins an earlier row's text picks the earlier row. When nothing matches,
     * the failure message lists every row.
     */
    static void tap(ListView l, String label) {
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (screen(l.getAdapter().getView(i, null, l)).startsWith(label)) { l.performItemClick(null, i, l.getAdapter().getItemId(i)); return; }
        fail("no row " + label + " in " + rows(l));
    }

    /**
     * Edit screens put their save action on the secondary toolbar, and the meeting tests' helper
     * taps the item shown there.
     */
    static void save(Activity a) {
        MeetingJobsTest.tapShownItem((Toolbar) a.findViewById(R.id.secondary_toolbar));
    }

    String str(int id) { return app.getString(id); }

    // J12
    @Test
    public void homeShowsLicensedMenuAndNotifications() throws Exception {
        // Both extra licences matter: personal reach and the patient entry appear in the exact
        // menu checked below.
        signIn("dr.adams", "Adams#2024", "personalReachEnabled", "echartEnabled");
        MCHomeScreen.actionMCHomeScreen(host, "", false);
        Activity a = open(MCHomeScreen.class);
        ListView menu = (ListView) a.findViewById(R.id.home_menu_listview);
        // the toolbar's button opens the side menu and says so
        assertEquals(str(R.string.menu), String.valueOf(((Toolbar) a.findViewById(R.id.frag_home_screen).findViewById(R.id.toolbar)).getNavigationContentDescription()));
        // The whole menu is compared in order; the first row is the literal "Home" and every row
        // ends with a bar.
        assertEquals("Home|" + str(R.string.messages) + "|" + str(R.string.contacts) + "|" + str(R.string.lbl_call_logs) + "|"
                + str(R.string.lbl_patient) + "|" + str(R.string.lbl_personal_reach) + "|" + str(R.string.setting) + "|" + str(R.string.log_out) + "|", rows(menu));
        // All three Locate views are gone for this user; the patient test below covers the visible
        // case.
        for (int id : new int[]{R.id.locate, R.id.locate_text, R.id.locate_msg}) assertEquals(View.GONE, a.findViewById(id).getVisibility());
        tap(menu, str(R.string.lbl_personal_reach));
        // Lets one second of scheduled work run before the started intent is checked.
        idleFor(1000);
        assertEquals(MCPersonalReach.class.getName(), nextStarted().getComponent().getClassName());
        View home = a.findViewById(R.id.frag_home_screen);
        waitFor("missed calls", shows(home, "Lily Chen"));
        // The newlines pin the count and its word as separate lines of rendered text, so a count
        // of 12 ("\n12\n") would not match "\n2\n".
        waitFor("count and its word", shows(home, "\n2\n" + str(R.string.new_notifications) + "\n")); // a missed call and an alert
        ListView notes = (ListView) a.findViewById(R.id.notification_list);
        assertTrue(rows(notes).contains("Lily Chen"));
        // Clicking the content view of the first notification row opens the call log detail, whose
        // extras must carry the caller's id.
        notes.getAdapter().getView(0, null, notes).findViewById(R.id.notification_content).performClick();
        assertTrue(String.valueOf(open(MCCallLogDetail.class).getIntent().getExtras()).contains("sl.chen"));
        // a quick access tab's word opens its screen by touch; the Alerts tab, hidden without its licence, hides its word
        MCSettings.actionSettings(host, "");
        // Alerts was not licensed in this sign-in, so its tab word is expected hidden.
        Activity s = open(MCSettings.class);
        assertFalse(s.findViewById(R.id.tab_alerts_word).isShown());
        touch(s.findViewById(R.id.tab_contacts_word));
        assertEquals(com.fenranex.aconyx.mc.view.MCAllContact.class.getName(), nextStarted().getComponent().getClassName());
    }

    // J12/J28: a Patient-department user gets the Locate button, which opens locate doctors
    @Test
    public void locateIsOfferedToPatients() throws Exception {
        signIn("pt.evans", "Evans#2024");
        MCHomeScreen.actionMCHomeScreen(host, "", false);
        Activity a = open(MCHomeScreen.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.locate_text).getVisibility());
        // The button itself, not only its label, must start the locate doctors screen.
        a.findViewById(R.id.locate).performClick();
        open(com.fenranex.aconyx.mc.view.MCLocateDoctors.class);
    }

    // J12, J14, J15, J61-J63 tablet: the home container with its left menu, settings with list and detail panes, personal reach
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletContainersOpenWithPanes() throws Exception {
        // With alertEnabled licensed, the tablet menu lists alerts; call logs are expected to be
        // absent from it.
        signIn("dr.adams", "Adams#2024", "alertEnabled");
        // The sw800dp qualifier makes the app treat the device as a tablet, so the same launch
        // methods resolve to the tablet container classes.
        assertTrue(MobileCare.sIsTablet);
        MCHomeScreen.actionMCHomeScreen(host, "", false);
        Activity a = open(MCTHomeScreenContainer.class);
        ListView menu = (ListView) a.findViewById(R.id.ic_tablet_left_menu_list);
        String m = rows(menu);
        assertTrue(m, m.contains(str(R.string.phone)) && m.contains(str(R.string.lbl_alerts_notification)) && !m.contains(str(R.string.lbl_call_logs)));
        assertNotNull(a.findViewById(R.id.frag_home_screen));
        MCSettings.actionSettings(host, "");
        Activity s = open(MCTSettingsContainer.class);
        assertTrue(screen(s.findViewById(R.id.frag_setting_details)).contains("Grace Adams"));
        ListView list = (ListView) s.findViewById(android.R.id.list);
        // Each settings row fills the detail pane inside this same activity, and idle lets that
        // finish before the pane's views are looked up.
        tap(list, str(R.string.lbl_about));
        idle();
        assertTrue(screen(s.findViewById(R.id.frag_setting_details)).contains("support@mc.test"));
        tap(list, str(R.string.lbl_feedback));
        idle();
        assertNotNull(s.findViewById(R.id.feedback_screen_comments));
        tap(list, str(R.string.lbl_sound_settings));
        idle();
        assertNotNull(s.findViewById(R.id.sound_vibrate));
        MCPersonalReach.actionMCPersonalReach(host, "");
        Activity r = open(com.fenranex.aconyx.mc.view.tablet.MCTPersonalReachContainer.class);
        // The personal reach container shows the number already stored for the user.
        assertEquals("+15550101", ((EditText) r.findViewById(R.id.txt_add_contact)).getText().toString());
        assertNotNull(r.findViewById(R.id.ic_tablet_left_menu_list));
    }

    // J13
    @Test
    public void presenceStatusIsChanged() throws Exception {
        signIn("rn.baker", "Baker#2024");
        MCHomeScreen.actionMCHomeScreen(host, "", false);
        Activity a = open(MCHomeScreen.class);
        // rn.baker starts Available, shown in the header as the online label.
        assertEquals("Available", MobileCare.getAppUser().getCurrentMCStatus());
        assertTrue(screen(a.findViewById(R.id.status_header_text)).contains(str(R.string.lbl_status_online)));
        touch(a.findViewById(R.id.user_status_icon_word)); // the words beside the pictures take the touch
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        touch(p.getContentView().findViewById(R.id.img_busy_status_word));
        // The change is confirmed in the stored user record, not only on screen.
        waitFor("busy", has("users/rn.baker", "\"mc-status\":\"Busy\""));
        a.findViewById(R.id.user_status_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_away_status).performClick();
        waitFor("away", has("users/rn.baker", "\"mc-status\":\"Away\""));
        assertEquals("Away", MobileCare.getAppUser().getCurrentMCStatus());
        // the session is gone: the server refuses, and the previous status comes back
        server("reset");
        // After the reset, choosing Online changes the local status at once, as the next assertion
        // shows before any reply; the wait then sees it fall back to Away.
        a.findViewById(R.id.user_status_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.img_online_status).performClick();
        assertEquals("Available", MobileCare.getAppUser().getCurrentMCStatus());
        waitFor("restored", new Callable<Boolean>() {
            public Boolean call() { return "Away".equals(MobileCare.getAppUser().getCurrentMCStatus()); }
        });
    }

    /**
     * Sets the global app mode, so each call leaves that mode in place for the rest of the test.
     * The result has a leading bar and a bar after every label, for example "|Chat|Phone|", so
     * whole labels can be matched.
     */
    String menu(int mode) {
        MobileCare.setAppMode(mode);
        StringBuilder sb = new StringBuilder("|");
        for (Object o : MCUtil.parseHomeMenuResource(app, R.menu.menu_home)) sb.append(((com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter.MCMenuItem) o).label).append('|');
        return sb.toString();
    }

    /**
     * Each label is searched with bars on both sides, so a short label never matches inside a
     * longer one; the message names the label and the whole menu.
     */
    void has(String menu, boolean shown, int... labels) {
        for (int l : labels) assertEquals(str(l) + " in " + menu, shown, menu.contains("|" + str(l) + "|"));
    }

    // J12, J13 rules: the menu follows app mode, licence (enabled, not expired) and role; the away status follows the SMS licence
    @Test
    public void menuAndAwayStatusFollowModeLicenceAndRole() throws Exception {
        // Many licences are granted, so each mode shows only what the mode itself hides.
        signIn("tcc.frost", "Frost#2024", "videoVisitEnabled", "mmcMeetingEnabled", "anyDocEnabled", "ipbxEnabled", "ocSCheduleEnabled",
                "alertEnabled", "personalReachEnabled", "workflowEnabled");
        String mc = menu(0);
        has(mc, true, R.string.messages, R.string.lbl_status_video_visit, R.string.lbl_my_meetings, R.string.lbl_ph_book_contacts, R.string.phone,
                R.string.oncall, R.string.lbl_alerts_notification, R.string.lbl_personal_reach, R.string.lbl_call_logs);
        has(mc, false, R.string.lbl_chat, R.string.lbl_patient, R.string.assignments);
        assertTrue(mc.contains("|Workflow|"));
        String unify = menu(1);
        has(unify, true, R.string.lbl_chat, R.string.lbl_ph_book_contacts, R.string.lbl_my_meetings, R.string.phone);
        has(unify, false, R.string.messages, R.string.oncall, R.string.lbl_alerts_notification, R.string.lbl_status_video_visit, R.string.lbl_personal_reach);
        assertFalse(unify.contains("|Workflow|"));
        String mixed = menu(2);
        has(mixed, true, R.string.messages, R.string.lbl_phone_contacts_unify, R.string.lbl_personal_reach, R.string.oncall);
        has(mixed, false, R.string.lbl_chat, R.string.lbl_ph_book_contacts);
        // The live user's role, patient flag, department and location are changed and the alert
        // licence is marked expired in preferences; mode 0 is then parsed again and must drop
        // video visits, alerts and workflow but add appointments.
        MobileCare.getAppUser().setRole("NURSE");
        MobileCare.getAppUser().setPatientDisabled(true);
        MobileCare.getAppUser().setDepartment("Patient");
        MobileCare.getAppUser().setLocation("Remote");
        app.getSharedPreferences("FenranexMC.License", 0).edit().putBoolean("alertExpired", true).commit();
        String nurse = menu(0);
        has(nurse, false, R.string.lbl_status_video_visit, R.string.lbl_alerts_notification);
        has(nurse, true, R.string.lbl_appointments);
        assertFalse(nurse.contains("|Workflow|"));
        // Without the SMS licence, getUserAwayStatus(2) gives 1 and getUserAwayStatus(4) gives 0;
        // once smsNotificationEnabled is licensed, getUserAwayStatus(2) gives -1.
        assertEquals(1, MCUtil.getUserAwayStatus(2));
        assertEquals(0, MCUtil.getUserAwayStatus(4));
        licence("smsNotificationEnabled");
        assertEquals(-1, MCUtil.getUserAwayStatus(2));
    }

    // J14
    @Test
    public void profileAndAvatarAreEdited() throws Exception {
        signIn("dr.adams", "Adams#2024");
        MCUserAccount.actionUserAccount(host, "");
        Activity a = open(MCUserAccount.class);
        assertTrue(screen(a.getWindow().getDecorView()).contains("+15550101"));
        a.findViewById(R.id.account_edit_profile).performClick();
        Activity e = open(MCEditProfile.class);
        EditText phone = (EditText) e.findViewById(R.id.phone_number_value);
        // "12ab" is refused before any request, so the toast is checked at once without waiting.
        phone.setText("12ab");
        save(e);
        assertEquals(str(R.string.phone_number_not_valid), ShadowToast.getTextOfLatestToast());
        phone.setText("+15550999");
        e.findViewById(R.id.display_order).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ((ListView) pop.findViewById(R.id.order_item_list)).performItemClick(null, 1, 1);
        pop.findViewById(R.id.set_order_ok).performClick();
        save(e);
        waitFor("profile", has("users/dr.adams", "\"phone-number\":\"+15550999\""));
        assertTrue(state("users/dr.adams").contains("\"display-order\":1"));
        waitFor("toast", toast(R.string.user_profile_updated));
        // avatar: the cropper hands back the picture the user chose; it is kept on mounted storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MCHomeScreen.actionMCHomeScreen(host, "", false);
        FragmentActivity h = (FragmentActivity) open(MCHomeScreen.class);
        HomeScreenFragment f = (HomeScreenFragment) h.getSupportFragmentManager().findFragmentById(R.id.frag_home_screen);
        // with no photo yet, a finger on the avatar (no smaller than Android's least touch target, 48dp) opens its dialog
        View avatar = h.findViewById(R.id.avatar);
        // The minimum is 48 times the screen density in pixels, for example 96 px at density 2.0.
        assertTrue(avatar.getWidth() + "x" + avatar.getHeight() + " px", Math.min(avatar.getWidth(), avatar.getHeight()) >= 48 * avatar.getResources().getDisplayMetrics().density);
        touch(avatar);
        android.app.AlertDialog photo = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(photo.isShowing() && shadowOf(photo).getItems()[0].toString().equals(str(R.string.take_photo)));
        // A 40 by 40 PNG is written to the cache directory and handed to the cropper as the chosen
        // picture.
        java.io.File png = new java.io.File(app.getCacheDir(), "me.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(png);
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CropImage.activity(android.net.Uri.fromFile(png)).start(h, f);
        // The cropper activity is built from the intent it started, and its result code and intent
        // are passed by hand to the fragment, which made the request.
        Activity crop = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, nextStarted()).setup().get();
        f.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor("avatar", has("users/dr.adams", "\"avatar-filename\":\"dr.adams"));
        waitFor("uploaded", toast(R.string.success_msg_upload_avtar));
        h.findViewById(R.id.avatar).performClick();
        // Choosing the item at index 2 and confirming removes the avatar, so the stored record
        // loses its avatar-filename field.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("removed", new Callable<Boolean>() {
            public Boolean call() throws Exception { return !state("users/dr.adams").contains("avatar-filename"); }
        });
    }

    // J15
    @Test
    public void personalReachNumberIsSaved() throws Exception {
        signIn("dr.adams", "Adams#2024", "personalReachEnabled");
        MCPersonalReach.actionMCPersonalReach(host, "");
        Activity a = open(MCPersonalReach.class);
        EditText box = (EditText) a.findViewById(R.id.txt_add_contact);
        assertEquals("+15550101", box.getText().toString());
        // The box is cleared so the keypad digits make up the whole number.
        box.setText("");
        // Seven digits, "5552019", are entered and refused on save; one more digit gives
        // "55520198", which is accepted, stored and set on the user.
        for (int id : new int[]{R.id.dial_five, R.id.dial_five, R.id.dial_five, R.id.dial_two, R.id.dial_zero, R.id.dial_one, R.id.dial_nine}) a.findViewById(id).performClick();
        a.findViewById(R.id.ic_tablet_header_right_most).performClick();
        assertEquals(str(R.string.phone_number_not_valid), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.dial_eight).performClick();
        a.findViewById(R.id.ic_tablet_header_right_most).performClick();
        waitFor("saved", has("users/dr.adams", "\"phone-number\":\"55520198\""));
        waitFor("toast", toast(R.string.personal_reach_updated));
        assertEquals("55520198", MobileCare.getAppUser().getPhoneNumber());
    }

    // J61
    @Test
    public void soundAndVideoSettingsAreSaved() throws Exception {
        signIn("rn.baker", "Baker#2024");
        MCSettings.actionSettings(host, "");
        Activity s = open(MCSettings.class);
        ListView list = (ListView) s.findViewById(android.R.id.list);
        tap(list, str(R.string.lbl_sound_settings));
        Activity a = open(MCSoundSetting.class);
        assertEquals(str(R.string.back), String.valueOf(((Toolbar) a.findViewById(R.id.secondary_toolbar)).getNavigationContentDescription()));
        // Vibrate starts checked, so the click turns it off and the record must hold vibration 0.
        assertTrue(((android.widget.CheckBox) a.findViewById(R.id.sound_vibrate)).isChecked());
        a.findViewById(R.id.sound_vibrate).performClick();
        ListView intervals = (ListView) a.findViewById(R.id.msg_interval_list);
        // The row at index 4 is picked by clicking its parent view, and the record then holds
        // msg_alert_interval 10.
        intervals.getAdapter().getView(4, null, intervals).findViewById(R.id.msg_interval_parent).performClick();
        save(a);
        waitFor("sound", has("users/rn.baker", "\"vibration\":0"));
        assertTrue(state("users/rn.baker").contains("\"msg_alert_interval\":10"));
        waitFor("toast", toast(R.string.sound_setting_saved));
        tap(list, str(R.string.video_setting));
        Activity v = open(MCVideoSettingScreen.class);
        String t = screen(v.findViewById(R.id.frag_setting_details));
        for (int l : new int[]{R.string.video_quality_cif, R.string.video_quality_vga, R.string.video_quality_hd}) assertTrue(t, t.contains(str(l)));
        // Choosing HD stores video_stream_type 2; this screen saves from its main toolbar, not the
        // secondary one that save uses.
        v.findViewById(R.id.hd).performClick();
        MeetingJobsTest.tapShownItem((Toolbar) v.findViewById(R.id.toolbar));
        waitFor("video", has("users/rn.baker", "\"video_stream_type\":2"));
        waitFor("video toast", toast(R.string.video_setting_saved));
    }

    // J62
    @Test
    public void feedbackIsSent() throws Exception {
        signIn("dr.adams", "Adams#2024");
        MCFeedbackPage.actionFeedbackPage(host, "");
        Activity a = open(MCFeedbackPage.class);
        // An empty message is refused first and a missing type second; only with both set does
        // submitting reach the server.
        a.findViewById(R.id.feedback_screen_submit).performClick();
        assertEquals(str(R.string.enter_message), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.feedback_screen_comments)).setText("Ringtone too quiet");
        a.findViewById(R.id.feedback_screen_submit).performClick();
        assertEquals(str(R.string.select_feedback_type), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.feedback_screen_type).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView types = (ListView) pop.findViewById(R.id.feedback_list);
        // The type at position 0 is selected and then confirmed with the popup's OK button.
        types.performItemClick(null, 0, 0);
        pop.findViewById(R.id.feedback_ok).performClick();
        a.findViewById(R.id.feedback_screen_submit).performClick();
        waitFor("feedback", has("feedback-list", "Ringtone too quiet"));
        waitFor("toast", toast(R.string.feedback_submitted));
    }

    // J63
    @Test
    public void tutorialAndAboutOpen() throws Exception {
        signIn("dr.adams", "Adams#2024");
        MCSettings.actionSettings(host, "");
        Activity s = open(MCSettings.class);
        tap((ListView) s.findViewById(android.R.id.list), str(R.string.lbl_param_tutorial));
        // The tutorial row starts a view intent for a PDF whose URI ends with the help file name,
        // and a non-empty file of that name must exist in the app's files directory.
        Intent pdf = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getData().toString().endsWith("/aptus_mcPro_1.5_Help.pdf"));
        assertTrue(new java.io.File(app.getFilesDir(), "aptus_mcPro_1.5_Help.pdf").length() > 0);
        // About is opened from the options menu item, not from the settings list.
        shadowOf(s).clickMenuItem(R.id.about);
        Activity about = open(com.fenranex.aconyx.mc.view.MCAbout.class);
        String t = screen(about.getWindow().getDecorView());
        assertTrue(t, t.contains("+15550100") && t.contains("support@mc.test"));
    }
}
