/*
 * Robolectric tests that drive the login, sign-up, password, PIN, lock, diagnosis and logout
 * screens as a user would. Small helpers type into views, click, and then poll with until,
 * untilToast or started, because much of the app's work finishes on other threads after a click
 * returns. Each test checks the visible result, then the backing data through state(...) lookups
 * and the MCController singleton. The MCController and PINSecurityAdapter singletons, the
 * MCConstants background flags and the licence are shared between steps and tests. configure must
 * come before any login. restart drops the singletons to act like a new process, and
 * platformLicence is called again after each logout, before the next login.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanix.vbyantisip.AmsipService;
import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.FCMIntentService;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.pinsecurity.LockAppReceiver;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static com.fenranex.aconyx.mc.jobs.MeetingJobsTest.tapShownItem;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J01-J11: launch, configuration, login, OTP, sign-up, passwords, PIN, lock, diagnostics, logout. */
public class LoginSecurityJobsTest extends AppTestBase {

    /**
     * Polls for up to 1500 rounds. Each round runs the main looper's pending work before checking,
     * so a result posted back by a background thread is seen. Rounds are 30 ms apart, so the wait
     * is roughly 45 s plus the idling time. An exception thrown by the condition ends the wait at
     * once. Running out of rounds fails the test with "timed out".
     */
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (c.call()) return;
            Thread.sleep(30);
        }
        fail("timed out");
    }

    /**
     * Only the latest toast's text is compared, and it must match exactly. If the toast already
     * showing has the same text, the wait ends at once.
     */
    void untilToast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() { return text.equals(ShadowToast.getTextOfLatestToast()); }
        });
    }

    /**
     * Resolves the resource to a plain string first, so it fits messages that take no format
     * arguments. Formatted messages are built by the caller and passed to the String overload.
     */
    void untilToast(int res) throws Exception {
        untilToast(app.getString(res));
    }

    /** Waits until the app starts an activity of class c; returns its intent. */
    Intent started(Class<?> c) throws Exception {
        // Waits up to 300 rounds of 30 ms. Each round drains every started intent, so intents for
        // other classes, and action-only intents with no component, are used up and lost to later
        // calls. The failure message carries the latest toast, which usually names why the app did
        // not move on.
        for (int i = 0; i < 300; i++) {
            idle();
            for (Intent n; (n = nextStarted()) != null; )
                if (n.getComponent() != null && n.getComponent().getClassName().equals(c.getName())) return n;
            Thread.sleep(30);
        }
        throw new AssertionError("not started: " + c.getName() + " toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * A plain, set-up Activity that gives the static action* starters a caller. The intents they
     * start are then read back through started or nextStarted.
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    <T extends Activity> T open(Class<T> c) throws Exception {
        // Waits for the app itself to start c, then runs that activity with the very intent the
        // app built, so its extras are the app's own.
        return start(c, started(c));
    }

    /**
     * Sets the text directly, with no key events. Only listeners that react to text changes see
     * it, and nothing is submitted until a tap.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * After the click, main-thread work the click posted is run. Work the click sent to other
     * threads may still be pending, which is why callers follow a tap with until or started.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The question popup the security-question screens show: picks the first question. */
    /** rn.new logs in and submits the forced new-password form, its confirmation as given. */
    MCSetPwd submitFirstPassword(String confirmation) throws Exception {
        // Uses the default configuration. rn.new's login leads to the forced MCSetPwd screen,
        // which is opened from the intent the app started.
        configure();
        uiLogin("rn.new", "Welcome1");
        MCSetPwd s = open(MCSetPwd.class);
        // The question must be picked before the answer and passwords are typed, and OK is tapped
        // last. Passing a confirmation different from "Newby#1" lets a caller test the mismatch
        // branch.
        pickFirstQuestion(s);
        type(s, R.id.security_answer, "red");
        type(s, R.id.new_password, "Newby#1");
        type(s, R.id.conform_password, confirmation);
        tap(s, R.id.change_pwd_ok);
        return s;
    }

    /**
     * Tapping the question field opens a popup window rather than a dialog, so the wait is on the
     * latest popup.
     */
    void pickFirstQuestion(Activity a) throws Exception {
        tap(a, R.id.security_question);
        until(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(app).getLatestPopupWindow() != null; }
        });
        // The popup's list is clicked at position 0 with a null view and id 0. The field is then
        // expected to show that first question.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.all_tone_list);
        list.performItemClick(null, 0, 0);
        assertEquals("What is your favourite colour?", text(a, R.id.security_question));
    }

    /**
     * Runs before every test. It clears the two static background flags so a lock state left by an
     * earlier test cannot leak in, and it grants the "androidSupported" licence. Tests call it
     * again after a logout, before the next login.
     */
    @Before
    public void platformLicence() {
        MCConstants.mIsAppInBackground = MCConstants.mIsAppLockedInBackground = false;
        licence("androidSupported");
    }

    /**
     * Asks the configuration server at the fixed provisioning URL for the options of the given
     * domain. Only the first entry of the returned map is applied to the controller, so the result
     * is defined only when the domain yields a single entry.
     */
    void configure(String domain) throws Exception {
        HashMap<String, HashMap<String, String>> o = ConfigurationAdapter
                .getInstance(app, "https://primary-config.example/commonprov/Device").getConfigOptionsFromServer(domain);
        MCController.getInstance().configure(o.values().iterator().next());
    }

    /** The login screen, with the user id and password typed and Login tapped. */
    static MCAuthenticate uiLogin(String user, String password) {
        // An empty intent opens the login screen as a plain launch would, with no logout or device
        // extras.
        MCAuthenticate a = start(MCAuthenticate.class, new Intent());
        type(a, R.id.user_id_value, user);
        type(a, R.id.user_password_value, password);
        tap(a, R.id.loginBtn);
        return a;
    }

    /** A new process: the controller's session and the PIN adapter's lock state are gone. */
    static void restart() throws Exception {
        // Nulls every static field of MCController and PINSecurityAdapter whose type is that same
        // class, that is, the held instances. Other static fields are left as they are.
        for (Class<?> c : new Class<?>[]{MCController.class, PINSecurityAdapter.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
    }

    /**
     * Builds the data of a push message for the currently logged-in user, so a user must be logged
     * in first.
     */
    static void push(String type) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("messageType", type);
        data.put("userName", MobileCare.getAppUser().getUserId());
        // The device name is sent percent-encoded. J11 expects the app to hand it on decoded, as
        // "Ward tablet".
        data.put("deviceName", "Ward%20tablet");
        // A fresh messaging service is created for each push, and its handler is called directly
        // on the test thread. idle then runs whatever the handler posted.
        Robolectric.buildService(FCMIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        idle();
    }

    // J01
    @Test
    public void launchRoutesByState() throws Exception {
        // Configured with no session, the launch lands on login. After dr.adams logs in and the
        // singletons are dropped, the launch lands on the lock screen with auto_login set.
        configure();
        assertEquals(MCAuthenticate.class.getName(), LaunchTest.launch(this).getComponent().getClassName());
        assertEquals(1, login("dr.adams", "Adams#2024"));
        restart();
        Intent lock = LaunchTest.launch(this);
        assertEquals(MCLockApp.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("auto_login", false));
        assertTrue(MCController.getInstance().isAppLocked());
        // After logout, rn.new logs in with result 2, the code lockRules shows for a user with a
        // pending change. A new process then goes back to the login screen instead of the lock
        // screen.
        MCController.getInstance().logoutUser("dr.adams", true);
        assertEquals("\"0\"", state("users/dr.adams/logged-in"));
        platformLicence();
        assertEquals(2, login("rn.new", "Welcome1"));
        restart();
        assertEquals(MCAuthenticate.class.getName(), LaunchTest.launch(this).getComponent().getClassName());
    }

    // J02
    @Test
    public void configureTheService() throws Exception {
        // Opens the configuration screen with an empty domain argument. The first tap, with the
        // field still empty, must give the empty-domain toast.
        MCConfigApp.actionMCConfigApp(host(), "", false);
        MCConfigApp a = open(MCConfigApp.class);
        tap(a, R.id.configureBtn);
        untilToast(R.string.empty_domain_message);
        type(a, R.id.configure_domain_value, "nowhere.test");
        tap(a, R.id.configureBtn);
        // The invalid-domain message is formatted with the app name, so it is built in full here
        // before the wait.
        untilToast(app.getString(R.string.invalid_domain_message, app.getString(R.string.mc_app_name)));
        assertFalse(ConfigurationAdapter.getInstance(app, "").isConfigured());
        // The stored domain is "mc.test", so the surrounding spaces and capitals typed here are
        // expected to be removed before use.
        type(a, R.id.configure_domain_value, " MC.test ");
        tap(a, R.id.configureBtn);
        untilToast(R.string.service_configure_success);
        started(MCAuthenticate.class);
        assertTrue(ConfigurationAdapter.getInstance(app, "").isConfigured());
        assertEquals("mc.test", MCController.getInstance().getDomain());
        assertEquals("1001", MCController.getInstance().getmAccountNo());
    }

    // J03
    @Test
    public void logIn() throws Exception {
        configure();
        // Login with both fields empty must give the enter-details toast. A wrong password must
        // leave rn.baker not logged in.
        MCAuthenticate a = uiLogin("", "");
        untilToast(R.string.enter_user_detail);
        // The user id is typed with capitals, while the state path is lower case, so the login is
        // expected to fold case.
        type(a, R.id.user_id_value, "RN.Baker");
        type(a, R.id.user_password_value, "wrong");
        tap(a, R.id.loginBtn);
        untilToast("Invalid username or password");
        assertNotEquals("\"1\"", state("users/rn.baker/logged-in"));
        // Posts an authentication request straight to the domain's server, as if from device
        // "other", so rn.baker is already logged in elsewhere. The server URL is read from state
        // with its quotes stripped. Reading the input stream is what makes the request go out.
        HttpURLConnection c = (HttpURLConnection) new URL(state("domains/mc.test/server-url").replace("\"", "")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("jsonRequest=" + URLEncoder.encode("{\"message-type\":\"authentication\",\"message-body\":"
                + "{\"user-name\":\"rn.baker\",\"password\":\"Baker#2024\",\"device-id\":\"other\"}}", "UTF-8")).getBytes());
        c.getInputStream().close();
        type(a, R.id.user_password_value, "Baker#2024");
        tap(a, R.id.loginBtn);
        // Logging in while signed in elsewhere shows an AlertDialog. Its positive button continues
        // to home and moves the session to this device, so device-id no longer reads "other".
        until(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof AlertDialog; }
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(MCHomeScreen.class);
        assertNotEquals("\"other\"", state("users/rn.baker/device-id"));
        assertEquals("\"1\"", state("users/rn.baker/logged-in"));
        assertTrue(MCController.getInstance().isUserInfoStored());
        assertTrue(MCController.getInstance().getAuthenticationStatus());
    }

    // J03: the password is typed as dots; holding the show/hide control shows it, releasing hides it again
    @Test
    public void passwordShowsOnlyWhileHeld() throws Exception {
        configure();
        MCAuthenticate a = start(MCAuthenticate.class, new Intent());
        final TextView pw = a.findViewById(R.id.user_password_value);
        View eye = a.findViewById(R.id.show_hide_password);
        assertEquals(a.getString(R.string.show_password), eye.getContentDescription());
        pw.setText("Baker#2024"); // ten characters, ten dots
        type(a, R.id.user_id_value, "rn.baker"); // the screen reads in the order it is filled: name, password and its control, Login
        // Reads only the sign-in pane, so the toolbar and other panes do not shift the expected
        // start of the text.
        String screen = visibleText(a.findViewById(R.id.frag_signin_screen));
        assertTrue(screen, screen.startsWith("rn.baker\nBaker#2024\n" + a.getString(R.string.show_password) + "\nLogin\n"));
        String dots = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022";
        // Applies the field's current transformation to its text, so the value is what is drawn,
        // not what is stored.
        Callable<String> shown = () -> pw.getTransformationMethod().getTransformation(pw.getText(), pw).toString();
        assertEquals(dots, shown.call());
        // Only the press shows the plain text. The release alone restores the dots, with no second
        // tap.
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Baker#2024", shown.call());
        eye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(dots, shown.call());
    }

    // J03: a user who must accept the agreement is shown the terms, accepts them and lands home
    @Test
    public void acceptTheAgreement() throws Exception {
        configure();
        // rn.hale's login stops at the terms screen, and the user is not yet logged in.
        MCAuthenticate a = uiLogin("rn.hale", "Hale#2024");
        Intent terms = started(TermsAndConditions.class);
        assertNotEquals("\"1\"", state("users/rn.hale/logged-in"));
        TermsAndConditions t = start(TermsAndConditions.class, terms);
        // The link must load the agreement URL that the server holds for this user into the web
        // view.
        tap(t, R.id.link);
        assertEquals(state("users/rn.hale/agreement-url").replace("\"", ""),
                shadowOf((WebView) t.findViewById(R.id.webview_user_agreement)).getLastLoadedUrl());
        tap(t, R.id.accept_button);
        assertTrue(t.isFinishing());
        // The two activities are built separately, so the terms screen's result is handed to the
        // login screen by hand. Only after that does login continue to home.
        shadowOf(a).receiveResult(terms, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        started(MCHomeScreen.class);
        assertEquals("\"1\"", state("users/rn.hale/agreement-status"));
    }

    // J04
    @Test
    public void confirmLoginWithOneTimePassword() throws Exception {
        // This domain's configuration asks for a one-time password after the credentials.
        configure("otp.mc.test");
        uiLogin("rn.baker", "Baker#2024");
        final MCOneTimePassword otp = open(MCOneTimePassword.class);
        until(new Callable<Boolean>() {
            public Boolean call() { return text(otp, R.id.otp_status).equals(app.getString(R.string.success_msg_otp_sent)); }
        });
        // The real code is read from the server's state. The wrong code is chosen so it can never
        // equal it: "000000", or "111111" when the real code is "000000".
        String code = state("otp/rn.baker/code").replace("\"", "");
        tap(otp, R.id.btn_validate_otp);
        // Validating with an empty box is checked with no wait, so that message is set on the main
        // thread during the tap.
        assertEquals(app.getString(R.string.msg_enter_otp), text(otp, R.id.otp_status));
        type(otp, R.id.otp_value, "000000".equals(code) ? "111111" : "000000");
        tap(otp, R.id.btn_validate_otp);
        until(new Callable<Boolean>() {
            public Boolean call() { return text(otp, R.id.otp_status).equals(app.getString(R.string.err_msg_invalid_otp)); }
        });
        type(otp, R.id.otp_value, code);
        tap(otp, R.id.btn_validate_otp);
        // A correct code returns to the login screen, which then goes on to home and sets
        // otp-status for this user.
        open(MCAuthenticate.class);
        started(MCHomeScreen.class);
        assertEquals("\"1\"", state("users/rn.baker/otp-status"));
        assertEquals("\"1\"", state("users/rn.baker/logged-in"));
    }

    // J04: a passed OTP counts only for the user who passed it, not for the next user on the device
    @Test
    public void otpPassIsPerUser() throws Exception {
        configure("otp.mc.test");
        uiLogin("tcc.frost", "Frost#2024");
        final MCOneTimePassword otp = open(MCOneTimePassword.class);
        until(new Callable<Boolean>() {
            public Boolean call() { return text(otp, R.id.otp_status).equals(app.getString(R.string.success_msg_otp_sent)); }
        });
        // tcc.frost passes the OTP, reaches home and logs out.
        type(otp, R.id.otp_value, state("otp/tcc.frost/code").replace("\"", ""));
        tap(otp, R.id.btn_validate_otp);
        open(MCAuthenticate.class);
        started(MCHomeScreen.class);
        MCController.getInstance().logoutUser("tcc.frost", true);
        platformLicence();
        // dr.diaz on the same device must still be sent to the OTP screen under its own id. The
        // last check expects tcc.frost's earlier pass to still let that user in with result 1.
        uiLogin("dr.diaz", "Diaz#2024");
        assertEquals("dr.diaz", started(MCOneTimePassword.class).getStringExtra("user_id"));
        assertEquals(1, login("tcc.frost", "Frost#2024"));
    }

    // J05
    @Test
    public void signUpAndVerifyByOtp() throws Exception {
        configure();
        tap(start(MCAuthenticate.class, new Intent()), R.id.signUp);
        MCSignUpScreen s = open(MCSignUpScreen.class);
        Toolbar tb = (Toolbar) s.findViewById(R.id.toolbar);
        // The toolbar tap submits the empty form, and the first-name error is the first one
        // reported.
        tapShownItem(tb);
        untilToast(R.string.firstname_not_valid);
        // ids and values are paired by index, so both arrays must stay the same length and in the
        // same order.
        int[] ids = {R.id.first_name, R.id.last_name, R.id.user_id, R.id.ssn_number, R.id.user_email, R.id.user_ph_number,
                R.id.add_line_one, R.id.zip_code, R.id.raceTv, R.id.nokEt, R.id.relationShipToParentEt, R.id.emergency_contact_et,
                R.id.insurance_company_name, R.id.policy_number_et, R.id.groupNumberEt};
        String[] values = {"Ann", "Lee", "pt.lee", "1234", "ann@mc.test", "5550123456", "3 Oak St", "12345", "Asian", "Bo Lee",
                "Son", "5550123457", "Acme", "P-1", "G-1"};
        for (int i = 0; i < ids.length; i++) type(s, ids[i], values[i]);
        // a required field left empty: its own til_ (which holds the field and reads its label)
        // shows the error under the field, on screen
        type(s, R.id.last_name, "");
        tapShownItem(tb);
        untilToast(R.string.lastname_not_valid);
        android.support.design.widget.TextInputLayout til = s.findViewById(R.id.til_last_name);
        View field = s.findViewById(R.id.last_name);
        assertSame(field, til.getEditText());
        assertEquals(s.getString(R.string.hint_last_name), String.valueOf(til.getHint()));
        TextView error = (TextView) com.fenranex.aconyx.mc.jobs.PatientChartJobsTest.find(til, s.getString(R.string.lastname_not_valid));
        assertNotNull(visibleText(til), error);
        // Both rectangles start in each view's own coordinates and are moved into til's
        // coordinates. The error's top can then be compared with the field's bottom in one frame.
        android.graphics.Rect f = new android.graphics.Rect(0, 0, field.getWidth(), field.getHeight());
        android.graphics.Rect e = new android.graphics.Rect(0, 0, error.getWidth(), error.getHeight());
        til.offsetDescendantRectToMyCoords(field, f);
        til.offsetDescendantRectToMyCoords(error, e);
        assertTrue("the error shows under its field, on screen " + f + e, f.height() > 0 && e.top >= f.bottom
                && error.getGlobalVisibleRect(new android.graphics.Rect()));
        type(s, R.id.last_name, "Lee");
        tap(s, R.id.user_dob);
        // DatePicker months count from 0, so 2 sets March 5, 1990.
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(1990, 2, 5);
        dp.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        tapShownItem(tb);
        // A full, valid form creates the account inactive, with active "0", and opens the OTP
        // screen with the new user id. Only the correct code sets active to "1" and returns to
        // login.
        Intent toOtp = started(MCOTPScreen.class);
        assertEquals("pt.lee", toOtp.getStringExtra("userId"));
        assertTrue(state("users/pt.lee").contains("\"active\":\"0\""));
        assertTrue(state("users/pt.lee").contains("\"email-id\":\"ann@mc.test\""));
        MCOTPScreen o = start(MCOTPScreen.class, toOtp);
        type(o, R.id.otp_value, "x");
        tap(o, R.id.btn_validate_otp);
        untilToast("Invalid OTP");
        type(o, R.id.otp_value, state("otp/pt.lee/code").replace("\"", ""));
        tap(o, R.id.btn_validate_otp);
        untilToast(R.string.msg_signup_success);
        started(MCAuthenticate.class);
        assertEquals("\"1\"", state("users/pt.lee/active"));
    }

    // J06
    @Test
    public void recoverForgottenPassword() throws Exception {
        configure();
        // The forgot-password link opens the security-question screen. Validating with a user id
        // but no answer must give the empty-answer error.
        tap(start(MCAuthenticate.class, new Intent()), R.id.forget_password);
        MCSecurityQuestion q = open(MCSecurityQuestion.class);
        type(q, R.id.user_id, "dr.adams");
        tap(q, R.id.validate_btn);
        untilToast(R.string.err_msg_empty_sec_answer);
        pickFirstQuestion(q);
        type(q, R.id.security_answer, "green");
        tap(q, R.id.validate_btn);
        // A wrong answer gives the forgot-password error. The accepted answer opens the change
        // screen, whose user_id extra is the account's e-mail address, not its user id.
        untilToast(R.string.err_msg_forgot_password);
        type(q, R.id.security_answer, "Blue");
        tap(q, R.id.validate_btn);
        Intent i = started(MCChangePwd.class);
        assertEquals("dr.adams@mc.test", i.getStringExtra("user_id"));
        MCChangePwd p = start(MCChangePwd.class, i);
        type(p, R.id.user_new_password_value, "Adams#2025");
        type(p, R.id.user_repassword_value, "Adams#2025");
        tap(p, R.id.title_right_view);
        untilToast(R.string.pswd_chngd_successfully);
        // The new password is stored on the server and must work for a fresh login.
        assertEquals("\"Adams#2025\"", state("users/dr.adams/password"));
        assertEquals(1, login("dr.adams", "Adams#2025"));
    }

    // J07
    @Test
    public void setAndChangePassword() throws Exception {
        MCSetPwd s = submitFirstPassword("Newby#2");
        untilToast(R.string.pswd_did_not_match);
        // On this forced screen the left title control reads Log out, not back.
        assertEquals(s.getString(R.string.log_out), text(s, R.id.title_left_view)); // its Back logs out
        type(s, R.id.conform_password, "Newby#1");
        tap(s, R.id.change_pwd_ok);
        // A matching confirmation stores the password, clears the change-required flag both on the
        // server and on the in-memory user, and then forces a PIN change.
        assertTrue(started(MCChangePIN.class).getBooleanExtra("force_change_pin", false));
        assertEquals("\"Newby#1\"", state("users/rn.new/password"));
        assertEquals("0", state("users/rn.new/change-password-required"));
        assertFalse(MobileCare.getAppUser().isChangePasswordRequired());
        // Changing again to "Welcome1", rn.new's password before the change, is refused, and the
        // stored password stays "Newby#1".
        MCChangePwd.actionChangePwd(s, MobileCare.getAppUser().getUserId());
        MCChangePwd p = open(MCChangePwd.class);
        type(p, R.id.user_new_password_value, "Welcome1");
        type(p, R.id.user_repassword_value, "Welcome1");
        tap(p, R.id.title_right_view);
        untilToast(R.string.pswd_mtchs_prev_pswd);
        assertEquals("\"Newby#1\"", state("users/rn.new/password"));
    }

    // J08
    @Test
    public void changeThePin() throws Exception {
        configure();
        assertEquals(1, login("dr.adams", "Adams#2024"));
        MCChangePIN.actionChangePIN(host(), false);
        MCChangePIN p = open(MCChangePIN.class);
        View save = p.findViewById(R.id.title_right_view);
        // The Save control must have been laid out with a non-zero size, not merely exist.
        assertTrue("Save has no room", save.getWidth() > 0 && save.getHeight() > 0);
        type(p, R.id.user_new_PIN_value, "4321");
        type(p, R.id.user_rePIN_value, "4312");
        tap(p, R.id.title_right_view);
        untilToast(R.string.PIN_donot_match);
        type(p, R.id.user_rePIN_value, "4321");
        tap(p, R.id.title_right_view);
        untilToast(R.string.pscode_chngd_successfully);
        assertEquals("\"4321\"", state("users/dr.adams/passcode"));
        assertTrue(p.isFinishing());
        // After the change, "1111", the code that unlocks dr.adams in J09, no longer validates,
        // and the new PIN does.
        assertFalse(MCController.getInstance().validatePIN("1111"));
        assertTrue(MCController.getInstance().validatePIN("4321"));
    }

    // J09
    @Test
    public void idleLockAndUnlockWithPin() throws Exception {
        configure();
        assertEquals(1, login("dr.adams", "Adams#2024"));
        // Marks the app as just used, so the first lock broadcast must leave it unlocked.
        PINSecurityAdapter.setAppLastUsedTime();
        app.sendBroadcast(new Intent(LockAppReceiver.LOCK_APP_INTENT).setClass(app, LockAppReceiver.class));
        idle();
        assertFalse(MCController.getInstance().isAppLocked());
        // Moves the last-use time 301 s into the past, which the second broadcast treats as long
        // enough to lock.
        ReflectionHelpers.setStaticField(PINSecurityAdapter.class, "mLastAppUsedTimeMs", System.currentTimeMillis() - 301000);
        app.sendBroadcast(new Intent(LockAppReceiver.LOCK_APP_INTENT).setClass(app, LockAppReceiver.class));
        MCLockApp l = open(MCLockApp.class);
        assertTrue(MCController.getInstance().isAppLocked());
        int[] pin = {R.id.pin_lock_value_one, R.id.pin_lock_value_two, R.id.pin_lock_value_three, R.id.pin_lock_value_four};
        // Typing "2" into all four boxes submits the wrong PIN 2222 with no tap. The boxes are
        // cleared and the lock screen stays open.
        for (int id : pin) type(l, id, "2");
        untilToast(R.string.invalid_pin_error_msg);
        assertEquals("", text(l, R.id.pin_lock_value_one));
        assertFalse(l.isFinishing());
        // the keypad shows its digits, each with room, and unlocks by them
        int[] keys = {R.id.dial_zero, R.id.dial_one, R.id.dial_two, R.id.dial_three, R.id.dial_four, R.id.dial_five, R.id.dial_six, R.id.dial_seven, R.id.dial_eight, R.id.dial_nine};
        for (int d = 0; d < 10; d++) {
            View key = l.findViewById(keys[d]);
            assertEquals(d + "\n", visibleText(key));
            assertTrue("key " + d + " has no room", key.getWidth() > 0 && key.getHeight() > 0);
        }
        // Four taps on the key for 1 enter 1111, which unlocks and finishes the lock screen while
        // dr.adams stays logged in.
        for (int i = 0; i < 4; i++) tap(l, R.id.dial_one);
        assertTrue(l.isFinishing());
        assertFalse(MCController.getInstance().isAppLocked());
        assertEquals("\"1\"", state("users/dr.adams/logged-in"));
    }

    // J08/J09: a first PIN set in the session arms the lock as a login with a PIN does
    @Test
    public void firstPinArmsTheLock() throws Exception {
        // This is the first PIN of rn.new, set right after the forced password change, in the same
        // session.
        submitFirstPassword("Newby#1");
        MCChangePIN p = open(MCChangePIN.class);
        type(p, R.id.user_new_PIN_value, "8642");
        type(p, R.id.user_rePIN_value, "8642");
        tap(p, R.id.title_right_view);
        untilToast(R.string.pscode_chngd_successfully);
        // The screen-off broadcast alone must now start the lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        started(MCLockApp.class);
        assertTrue(MCController.getInstance().isAppLocked());
    }

    // J10
    @Test
    public void diagnoseAndSendReport() throws Exception {
        // Wi-Fi is the active network, so the pre-login diagnosis can report its network row as
        // available.
        activeNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        configure();
        tap(start(MCAuthenticate.class, new Intent()), R.id.predignostic);
        final MCPreDiagnoseScreen pre = open(MCPreDiagnoseScreen.class);
        until(new Callable<Boolean>() {
            public Boolean call() { return text(pre, R.id.row_right_text3).equals(app.getString(R.string.available)); }
        });
        assertEquals(1, login("dr.adams", "Adams#2024"));
        // The SIP service is created before the in-session diagnose screen is opened.
        Robolectric.buildService(AmsipService.class).create();
        MCDiagnoseScreen.actionMCDiagnoseScreen(host(), "");
        // The starter sends an action-only intent, which started would skip, so it is read with
        // nextStarted and rebuilt here.
        assertEquals("android.activity.for.MC_DIAGNOSE_SCREEN", nextStarted().getAction());
        final MCDiagnoseScreen d = start(MCDiagnoseScreen.class, new Intent("android.activity.for.MC_DIAGNOSE_SCREEN"));
        until(new Callable<Boolean>() {
            public Boolean call() { return text(d, R.id.row_right_text7).length() > 0; }
        });
        assertEquals(app.getString(R.string.registered), text(d, R.id.row_right_text7));
        // Submitting from the secondary toolbar must add both the bug report and the diagnostic
        // results to the server's feedback list.
        tapShownItem((Toolbar) d.findViewById(R.id.secondary_toolbar));
        untilToast(R.string.diagnostic_submitted);
        assertTrue(state("feedback-list").contains("Bug Report"));
        assertTrue(state("feedback-list").contains("Diagnostic Results for Android Mobile Client 1.11.11"));
    }

    // J10: on a mobile network that gives no signal reading the diagnosis before login still ends with its results
    @Test
    public void diagnoseOnMobileNetwork() throws Exception {
        // A mobile network type with no signal reading is set before the diagnosis runs.
        activeNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        configure();
        tap(start(MCAuthenticate.class, new Intent()), R.id.predignostic);
        final MCPreDiagnoseScreen pre = open(MCPreDiagnoseScreen.class);
        // the app's clock goes on as it does on a device, so the wait for a reading ends
        until(new Callable<Boolean>() {
            // Each poll moves the looper's clock on by 100 ms, so delayed work posted by the
            // screen comes due.
            public Boolean call() { idleFor(100); return text(pre, R.id.row_right_text3).equals(app.getString(R.string.available)); }
        });
    }

    // J10: a diagnosis whose screen is gone before it ends still lets calls in again
    @Test
    public void diagnoseScreenClosedBeforeItEnds() throws Exception {
        activeNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        configure();
        tap(start(MCAuthenticate.class, new Intent()), R.id.predignostic);
        // The screen is created and then torn down at once, before its diagnosis ends.
        Robolectric.buildActivity(MCPreDiagnoseScreen.class, started(MCPreDiagnoseScreen.class)).setup().pause().stop().destroy();
        final SIPAdapter sip = SIPAdapter.getInstance(app);
        // Calls are forced busy while the diagnosis runs. The wait passes only once the diagnosis
        // ending on its own clears the flag, with no screen left.
        assertTrue(sip.getForcedBusyStatus());
        until(new Callable<Boolean>() {
            public Boolean call() { return !sip.getForcedBusyStatus(); }
        });
    }

    /** Makes a connected network of the type the device's active one, named as the device names it. */
    void activeNetwork(int type, String name) {
        // The arguments give a connected network of the given type, subtype 0, that is available
        // and connected.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        // The type name is set by reflection, so code that reads the network's type name sees the
        // given name.
        ReflectionHelpers.setField(network, "mTypeName", name);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    // J11
    @Test
    public void logOutForcedLogoutAndRemoteWipe() throws Exception {
        configure();
        assertEquals(1, login("dr.adams", "Adams#2024"));
        MCHomeScreen.actionMCHomeScreen(host(), "", false);
        // Logout is chosen from the home menu. The 1000 ms of looper time lets the confirmation
        // dialog show before its confirm button is clicked.
        open(MCHomeScreen.class).onHomeMenuItemClick(R.id.menu_item_logout);
        idleFor(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent out = started(MCAuthenticate.class);
        // A normal logout reopens login with logout_status set and ends both the server session
        // and the controller's authentication.
        assertTrue(out.getBooleanExtra("logout_status", false));
        assertEquals("\"0\"", state("users/dr.adams/logged-in"));
        assertFalse(MCController.getInstance().getAuthenticationStatus());
        platformLicence();
        assertEquals(1, login("dr.adams", "Adams#2024"));
        // A "log-out" push ends the session from the server side. Login reopens with the decoded
        // device name, and starting it shows an AlertDialog.
        push("log-out");
        Intent forced = started(MCAuthenticate.class);
        assertEquals("Ward tablet", forced.getStringExtra("device-name"));
        start(MCAuthenticate.class, forced);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(MCController.getInstance().getAuthenticationStatus());
        platformLicence();
        assertEquals(1, login("dr.adams", "Adams#2024"));
        // the wipe comes while the home screen is open; its refreshes after it raise nothing on any thread
        MCHomeScreen.actionMCHomeScreen(host(), "", false);
        ActivityController<MCHomeScreen> home = Robolectric.buildActivity(MCHomeScreen.class, started(MCHomeScreen.class)).setup();
        // The wipe runs inside raisesNothing so an exception on any thread during or after it
        // fails the test.
        raisesNothing(() -> {
            push("remote-wipe");
            // the configuration screen shows on a new task
            Intent wiped = started(MCConfigApp.class);
            int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            assertEquals(task, wiped.getFlags() & task);
            // The pause and resume make the home screen refresh after the wipe. The wait for the
            // AsyncTask pool to go idle lets those refreshes finish while the screen is still
            // alive.
            home.pause().resume();
            until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            // which ends the wiped user's home, as the system does
            home.pause().stop().destroy();
            start(MCConfigApp.class, wiped);
        });
        // Exactly one wipe acknowledgement must reach the server, and a later launch must go to
        // configuration.
        assertEquals(1, state("wipe-acks").split(",").length);
        assertEquals(MCConfigApp.class.getName(), LaunchTest.launch(this).getComponent().getClassName());
    }

    // J01-J10 tablet containers
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletContainersOpenWithTheirPanes() throws Exception {
        // The sw800dp qualifiers make the app treat the device as a tablet, so each starter below
        // is expected to pick a tablet class.
        assertTrue(MobileCare.sIsTablet);
        configure();
        Activity h = host();
        MCConfigApp.actionMCConfigApp(h, "", false);
        MCAuthenticate.actionMCAuthenticate(h, "");
        MCSignUpScreen.actionSignUp(h);
        MCOTPScreen.actionValidateOTP(h, "pt.lee");
        MCSecurityQuestion.actionMCSecurityQuestion(h, "");
        MCPreDiagnoseScreen.actionMCDiagnoseScreen(h, "");
        MCSetPwd.actionSetPwd(h);
        MCChangePwd.actionChangePwd(h, "dr.adams");
        MCChangePIN.actionChangePIN(h, false);
        MCLockApp.actionMCLockApp(h, false);
        // The panes pair with the starters in reverse order, the order in which nextStarted
        // returns their intents here. The sign-up and OTP containers both use frag_sign_up.
        int[] panes = {R.id.frag, R.id.frag_change_pin, R.id.frag_change_pwd_screen, R.id.frag_set_pwd_screen,
                R.id.frag_pre_diagnose_screen, R.id.frag_sec_ques, R.id.frag_sign_up, R.id.frag_sign_up, R.id.frag_signin_screen, R.id.frag_config_screen};
        for (int pane : panes) {
            Intent i = nextStarted();
            // Each class short name must contain ".tablet.MCT". Each pane must exist as a
            // ViewGroup with at least one child once started.
            assertTrue(i.getComponent().getClassName(), i.getComponent().getShortClassName().contains(".tablet.MCT"));
            Activity a = start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
            android.view.View v = a.findViewById(pane);
            assertTrue(i.getComponent().getClassName(), v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0);
        }
    }

    // rules: the login result codes the login screen branches on
    @Test
    public void loginResultBranches() throws Exception {
        // Clearing the licence preferences makes the first login fail with the licence toast and
        // leaves the user unauthenticated.
        app.getSharedPreferences("FenranexMC.License", 0).edit().clear().commit();
        configure();
        MCAuthenticate a = uiLogin("dr.adams", "Adams#2024");
        untilToast(R.string.android_license_not_available);
        assertFalse(MCController.getInstance().getAuthenticationStatus());
        licence("androidSupported");
        // Once the licence is granted again, the same tap on the same screen logs in and reaches
        // home.
        tap(a, R.id.loginBtn);
        started(MCHomeScreen.class);
        // A second user logging in while dr.adams is logged in gets an MCCustomDialog. Cancelling
        // it keeps dr.adams logged in and leaves rn.baker not logged in.
        type(a, R.id.user_id_value, "rn.baker");
        type(a, R.id.user_password_value, "Baker#2024");
        tap(a, R.id.loginBtn);
        until(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof MCCustomDialog && ShadowDialog.getLatestDialog().isShowing(); }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals("\"1\"", state("users/dr.adams/logged-in"));
        assertNotEquals("\"1\"", state("users/rn.baker/logged-in"));
    }

    // rules: the lock never applies while a password or PIN change is pending; screen-off locks at once
    @Test
    public void lockRules() throws Exception {
        configure();
        // rn.new's result 2 means a change is pending. A forced lock must then have no effect.
        assertEquals(2, login("rn.new", "Welcome1"));
        MCController.getInstance().forcedLockApp();
        assertFalse(MCController.getInstance().isAppLocked());
        MCController.getInstance().logoutUser("rn.new", true);
        platformLicence();
        assertEquals(1, login("dr.adams", "Adams#2024"));
        // For dr.adams, whose login gives 1, screen-off locks at once, with no idle wait, and
        // starts the lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(MCController.getInstance().isAppLocked());
        started(MCLockApp.class);
    }
}
