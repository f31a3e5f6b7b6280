package com.fenranex.aconyx.mc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.authentication.AuthenticationAdapter;
import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.pager.MessageAdapter;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared setup for the app's tests: the replacement servers, fresh singletons, and the app's own configure/login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.ShadowXml.class, AppTestBase.ShadowTextToast.class})
public abstract class AppTestBase {
    public static final String DOMAIN = "mc.test";

    /** Singletons the app keeps in static fields; each test starts without them. */
    private static final String[] SINGLETONS = {
            "com.fenranex.aconyx.mc.controller.MCController", "com.fenranex.aconyx.mc.MCStorage",
            "com.fenranex.aconyx.mc.MCAvtarStorage", "com.fenranex.aconyx.mc.MCCallAVBitrateStatsStorage",
            "com.fenranex.aconyx.mc.util.UserAvtarDownloader", "com.fenranex.aconyx.mc.util.ReportAttachmentDownloader",
            "com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader", "com.fenranex.aconyx.mc.util.ImageDownloader",
            "com.fenranex.aconyx.mc.util.GcmManager", "com.fenranex.aconyx.mc.call.SipCallBackListener",
            "com.fenranex.aconyx.mc.controller.MCAudioController", "com.fenranex.aconyx.mc.controller.MCPBController",
            "com.fenranex.aconyx.mc.controller.MCAttechmentController", "com.fenranex.aconyx.mc.controller.MCClipboardController",
            "com.fenranex.aconyx.mcf.addressbook.AddressbookAdapter", "com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter",
            "com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter", "com.fenranex.aconyx.mcf.mmc.MyMeetingsAdapter",
            "com.fenranex.aconyx.mcf.oncall.OnCallScheduleAdapter", "com.fenranex.aconyx.mcf.sip.SIPAdapter",
            "com.fenranex.aconyx.mcf.sip.SipManager", "com.fenranex.aconyx.mcf.gcm.PushyAdapter",
            "com.fenranex.aconyx.mcf.gcm.FCMAdapter", "com.fenranex.aconyx.mcf.telemedicine.TeleMedicineAdapter",
            "com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter", "com.fenranex.aconyx.mcf.diagnostics.DiagnosticAdapter",
            "com.fenranex.aconyx.mc.MobileCare"};

    /** android.util.Xml parses with the native expat, absent under Robolectric (the app parses meeting and chat replies with it): the JDK's SAX parser stands in. */
    @Implements(android.util.Xml.class)
    public static class ShadowXml {
        @Implementation
        public static void parse(String xml, org.xml.sax.ContentHandler h) throws Exception {
            javax.xml.parsers.SAXParserFactory f = javax.xml.parsers.SAXParserFactory.newInstance();
            f.setNamespaceAware(true);
            org.xml.sax.XMLReader r = f.newSAXParser().getXMLReader();
            r.setContentHandler(h);
            r.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        }
    }

    /**
     * On a device a text toast of an app targeting below 30 (R) carries its text view, and from 30 on none;
     * Robolectric's never has one, whatever the target.
     */
    @Implements(android.widget.Toast.class)
    public static class ShadowTextToast extends org.robolectric.shadows.ShadowToast {
        @Implementation
        protected static android.widget.Toast makeText(android.content.Context context, int resId, int duration) {
            return makeText(context, context.getString(resId), duration);
        }

        @Implementation
        protected static android.widget.Toast makeText(android.content.Context context, CharSequence text, int duration) {
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.makeText(context, text, duration);
            if (context.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.R) {
                TextView view = new TextView(context);
                view.setId(android.R.id.message);
                view.setText(text);
                toast.setView(view);
            }
            return toast;
        }
    }

    protected Application app;

    @Before
    public void startServersAndGrant() throws Exception {
        server("start");
        server("reset");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        // MCLicenseManager opens its preferences once per process; point it at this test's application.
        Field prefs = MCLicenseManager.class.getDeclaredField("sLicensePrefs");
        prefs.setAccessible(true);
        prefs.set(null, app.getSharedPreferences("FenranexMC.License", 0));
        // and caches the AlarmManager of the application it first ran in: this test's licence-expiry alarms go to its own
        Field alarms = MCLicenseManager.class.getDeclaredField("sAlarmManager");
        alarms.setAccessible(true);
        alarms.set(null, null);
        // FileProvider keeps the roots of the first test's directories; each test has its own
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Whether a thread the app started itself (the resync after a network change, a push's fetch) is still running. */
    private static boolean appThreadsRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] s = t.getValue();
            int i = s.length - 1;
            while (i > 0 && s[i].getClassName().equals(Thread.class.getName())) i--;
            if (i >= 0 && s[i].getClassName().startsWith("com.fenranex.aconyx.") && t.getKey().isAlive()) return true;
        }
        return false;
    }

    @After
    public void clearSingletons() throws Exception {
        // Let the app's tasks and threads still running (a send storing its reply) finish in this test's stores, not the next one's.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 5000; (pool.getActiveCount() > 0 || appThreadsRunning()) && System.currentTimeMillis() < end; Thread.sleep(20)) idle();
        // Screen state the app keeps in static fields for the life of its process.
        com.fenranex.aconyx.mc.util.MCUtil.threadMap.clear();
        com.fenranex.aconyx.mc.util.MCUtil.setLeftMenuListItem(null);
        com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment.instance = null;
        // screens of earlier tests are never destroyed: their receivers go with the broadcast manager
        Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        // the contact picker's selection, which its onDestroy clears; the test's screens are never destroyed
        com.fenranex.aconyx.mc.view.fragments.ContactListFragment.selectedEditableContactList = null;
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // MobileCare.app stays: Robolectric calls onTerminate after this; the next test's onCreate replaces it.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != Application.class
                        && (f.getType() == c || f.getType().getName().endsWith("Storage") || f.getName().equals("sDbPath"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Calls mcstub.StubServer in the JVM's own class loader, so one server serves every test. */
    protected static String server(String method, String... args) throws Exception {
        Class<?> c = ClassLoader.getSystemClassLoader().loadClass("mcstub.StubServer");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Object r = c.getMethod(method, types).invoke(null, (Object[]) args);
        return r == null ? null : r.toString();
    }

    protected static String state(String path) throws Exception {
        return server("state", path);
    }

    /** Configures the app for the domain through the adapter and controller that ConfigFragment uses. */
    protected void configure() throws Exception {
        HashMap<String, HashMap<String, String>> options = ConfigurationAdapter
                .getInstance(app, "https://primary-config.example/commonprov/Device").getConfigOptionsFromServer(DOMAIN);
        MCController.getInstance().configure(options.values().iterator().next());
    }

    /** Logs in through MCController as the login screen does; returns its result code. */
    protected int login(String user, String password) throws Exception {
        return MCController.getInstance().authenticateUser(user, password, true, 0, 0);
    }

    /**
     * The test's own setup begins behind the licence: it writes the flags MCLicenseManager reads
     * (never a key). Names are the preference keys, e.g. "androidSupported", "echartEnabled".
     */
    protected void licence(String... enabledFlags) {
        android.content.SharedPreferences.Editor e = app.getSharedPreferences("FenranexMC.License", 0).edit();
        for (String flag : enabledFlags) {
            e.putBoolean(flag, true);
        }
        e.commit();
    }

    /** The user's own phone: he signs in there through the server; its message adapter acts for him. */
    protected MessageAdapter phoneOf(String user, String password) throws Exception {
        HashMap<String, String> c = ConfigurationAdapter.getInstance(app, null).getConfigurations();
        return new MessageAdapter(c.get("server-url"), c.get("account-no"), user, onPhone(user, password).getAuthUser().getSessionId());
    }

    /** A push as FCM hands it to the app (userName null: one without a user), with extra payload pairs. */
    protected static void push(String type, String id, String user, String... extras) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("messageType", type);
        data.put("messageID", id);
        if (user != null) data.put("userName", user);
        for (int i = 0; i < extras.length; i += 2) data.put(extras[i], extras[i + 1]);
        Robolectric.buildService(FCMIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("mc").setData(data).build());
    }

    /** Configures the app and logs the user in behind the platform licence; fails unless login succeeds. */
    protected void loggedInAs(String user, String password) throws Exception {
        configure();
        licence("androidSupported");
        org.junit.Assert.assertEquals(1, login(user, password));
    }

    /** The user signs in on his phone through the app's adapter (the app must be configured): the server then shows him available. */
    protected AuthenticationAdapter onPhone(String user, String password) throws Exception {
        HashMap<String, String> c = ConfigurationAdapter.getInstance(app, null).getConfigurations();
        AuthenticationAdapter a = new AuthenticationAdapter(c.get("server-url"), c.get("account-no"), user, password);
        org.junit.Assert.assertTrue(a.authenticate(user + "-phone", 0, "1", 1, 1));
        return a;
    }

    /** rn.baker sends dr.adams a message through the server, as from another phone. */
    protected void sendAs(String id, String text) throws Exception {
        phoneOf("rn.baker", "Baker#2024").sendMessage(id, null,
                new String[]{"dr.adams"}, text, "NORMAL", null, null, false, null, new java.util.ArrayList<String>(), null, false, false);
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    /** Waits, running the main looper, until the condition holds; fails after 20 s. */
    protected static void until(String what, java.util.concurrent.Callable<Boolean> c) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !c.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            idle();
        }
        idle();
    }

    /** Runs the main looper for ms of real time, while the app's background work goes on. */
    protected static void runFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) idle();
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps and fails if anything is raised on any thread meanwhile (a wrapped exception by its cause). */
    protected static void raisesNothing(Steps steps) throws Exception {
        final java.util.List<Throwable> raised = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> raised.add(e.getCause() != null ? e.getCause() : e));
        try {
            steps.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        org.junit.Assert.assertEquals("[]", raised.toString());
    }

    /** Each row the list's adapter gives, as its visible text. */
    protected static String rows(android.widget.ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) sb.append(visibleText(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    /** The fragment the activity shows in the container id. */
    protected static android.support.v4.app.Fragment frag(Activity a, int id) {
        return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(id);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The next activity the app started, or null. */
    public Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Touches the view as a finger does: down and up at the centre of what it shows, dispatched to its window. */
    protected static void touch(View v) {
        touch(v, new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()));
    }

    /** Touches the part of the view in r (its own coordinates: a cell it draws itself) as a finger does, at the part's centre. */
    protected static void touch(View v, android.graphics.Rect r) {
        org.junit.Assert.assertTrue(v + " is not shown with room", v.isShown() && r.width() > 0 && r.height() > 0);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + r.exactCenterX(), y = at[1] + r.exactCenterY();
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(200);
    }

    /** Touches, at its centre, the row the list shows on screen with the text. */
    protected static void touchRow(ViewGroup list, String text) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = visibleText(list.getChildAt(i));
            if (row.contains(text)) {
                touch(list.getChildAt(i));
                return;
            }
            shown.append(row).append('|');
        }
        throw new AssertionError("no shown row " + text + " in " + shown);
    }

    /** Visible text of a view tree, one piece a line. */
    public static String visibleText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
