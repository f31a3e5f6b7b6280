package com.fenranex.aconyx.mc.jobs;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.FCMIntentService;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAlertScreen;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCOnCallPending;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.google.firebase.messaging.RemoteMessage;
import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.HeartbeatReceiver;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Notification;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.preference.PreferenceManager;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.vbyantisip.AmsipService;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.service.ChatHeadService;
import com.fenranex.aconyx.mc.view.tablet.MCTOnCallContainer;
import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.gcm.FCMInstanceIDService;
import com.flipkart.chatheads.ChatHead;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import java.util.HashMap;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundJobsTest extends AppTestBase {

    // J68: login sets the heartbeat alarm; when it fires, HeartbeatReceiver reports the user active.
    @Test
    public void heartbeatAlarmReachesServer() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm heartbeat = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(HeartbeatReceiver.class.getName())) {
                heartbeat = a;
            }
        }
        assertFalse(state("users/dr.adams").contains("last-active"));
        heartbeat.operation.send();
        for (int i = 0; i < 100 && !state("users/dr.adams").contains("last-active"); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(state("users/dr.adams").contains("last-active"));
    }

    // J70: the licence-expiry alarm marks the feature expired and the home menu drops its item.
    @Test
    public void licenceExpiryHidesFeature() throws Exception {
        licence("alertEnabled");
        assertTrue(menuHas(R.id.menu_item_alerts));
        app.sendBroadcast(new Intent("com.fenranex.BroadcastReceiver.licenseExpiryIntent").setPackage(app.getPackageName())
                .putExtra("licenseFeatureId", MCLicenseManager.FEATURE_ALERTS));
        idle();
        assertTrue(MCLicenseManager.isAlertsExpired());
        assertFalse(menuHas(R.id.menu_item_alerts));
        // Ids without a case (6, 7) change nothing.
        app.sendBroadcast(new Intent("com.fenranex.BroadcastReceiver.licenseExpiryIntent").setPackage(app.getPackageName())
                .putExtra("licenseFeatureId", MCLicenseManager.FEATURE_SUPPORTED_PLATFORM));
        idle();
        assertEquals(2, app.getSharedPreferences("FenranexMC.License", 0).getAll().size());
    }

    // J65: a "log-out" push for this user logs out and opens the login screen naming the other device;
    // a push for another user is dropped.
    @Test
    public void forcedLogoutPush() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        FCMIntentService service = Robolectric.buildService(FCMIntentService.class).create().get();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("messageType", "log-out");
        data.put("userName", "someone.else");
        service.onMessageReceived(new RemoteMessage.Builder("mc").setData(data).build());
        assertTrue(MCController.getInstance().getAuthenticationStatus());
        data.put("userName", MobileCare.getAppUser().getUserId());
        data.put("deviceName", "Ward%20tablet");
        service.onMessageReceived(new RemoteMessage.Builder("mc").setData(data).build());
        assertFalse(MCController.getInstance().getAuthenticationStatus());
        Intent next = nextStarted();
        assertEquals(MCAuthenticate.class.getName(), next.getComponent().getClassName());
        assertEquals("Ward tablet", next.getStringExtra("device-name"));
    }

    // J69: after a reboot the stored future meeting gets its reminder alarm again; when it fires the
    // reminder is shown, and a meeting no longer stored shows nothing.
    @Test
    public void meetingReminderAfterReboot() throws Exception {
        long start = System.currentTimeMillis() + 3600000L;
        for (String id : new String[]{"C-1", "C-2"}) {
            MyMeeting m = new MyMeeting();
            m.setTitle("Ward round " + id);
            m.setConferenceId(id);
            m.setStartTime(start);
            m.setAlertTime(10);
            MobileCare.getMCStorage().insertMeeting(m);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(start - 600000L, alarms.getScheduledAlarms().get(0).triggerAtTime);
        MobileCare.getMCStorage().deleteMeeting("C-2", start);
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            a.operation.send();
        }
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Ward round C-1", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
    }

    // J65: messages rn.baker sends through the server reach dr.adams by "receive-pager" pushes: fetched,
    // stored, marked delivered on the server and notified; a push without a user name is ignored.
    @Test
    public void receivePagerPush() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        sendAs("PB1", "Bed 7 needs review");
        sendAs("PB2", "Labs are back");
        push("receive-pager", "PB1", MobileCare.getAppUser().getUserId());
        push("receive-pager", "PB2", null);
        until("delivered", "messages/PB1/status/dr.adams", "DELIVERED");
        assertTrue(notified("Bed 7 needs review").extras.getString("android.title").contains("Baker"));
        assertEquals("Bed 7 needs review", stored("PB1"));
        assertTrue(state("messages/PB2").contains("\"status\":\"TO_BE_DELIVERED\""));
        push("receive-pager", "PB2", MobileCare.getAppUser().getUserId());
        until("delivered", "messages/PB2/status/dr.adams", "DELIVERED");
        notified("Labs are back");
    }

    // J65 (Pushy path, tablet): a switch-schedule request and its answer arrive through Pushy with their extras;
    // each is notified by the sender's name and opens the on-call container's pending tab.
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void pushySwitchSchedule() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        pushy(new Intent().putExtra("messageType", "switch-schedule-request").putExtra("scheduleId", "S1").putExtra("requestSender", "Sam Chen"));
        pushy(new Intent().putExtra("messageType", "switch-request-status").putExtra("schId", "S1").putExtra("resFrom", "Sam Chen").putExtra("status", "Accepted"));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("both notified", () -> shadowOf(nm).getAllNotifications().size() >= 2); // the request's after its fetch
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertEquals("Sam Chen", n.extras.getString("android.title"));
            assertEquals(MCTOnCallContainer.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("Accepted", shadowOf(nm).getNotification(5).extras.getCharSequence("android.text").toString());
    }

    // J66: a token refresh starts FCMInstanceIDService; registerFCM (Pushy branch, no Play services here) sends the
    // device's Pushy token to the server as device-info for the logged-in user.
    @Test
    public void pushRegistration() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        assertFalse(state("users/dr.adams").contains("push-token"));
        Robolectric.buildService(FCMInstanceIDService.class).create().startCommand(0, 1);
        until("registered", "users/dr.adams/push-token", me.pushy.sdk.Pushy.register(app));
        assertEquals("\"PUSHY\"", state("users/dr.adams/push-type"));
    }

    // J65, J71: an FCM push hands on its whole payload: a switch request is notified by its sender, and the notification's
    // screen lists it (J65b); its answer is notified by its sender with the answer, and that screen lists the sent request
    // with the answer.
    @Test
    public void fcmSwitchRequestStatus() throws Exception {
        switchRequestedOfChen();
        push("switch-schedule-request", null, MobileCare.getAppUser().getUserId(), "scheduleId", "SC3", "requestSender", "Tom Baker");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("request notified", () -> shadowOf(nm).getNotification(4) != null);
        assertEquals("Tom Baker", shadowOf(nm).getNotification(4).extras.getString("android.title"));
        // its text, and its channel's name in the system settings, are the app's name
        assertEquals("MobileCare", shadowOf(nm).getNotification(4).extras.getCharSequence("android.text").toString());
        assertEquals("MobileCare", nm.getNotificationChannel(shadowOf(nm).getNotification(4).getChannelId()).getName().toString());
        final ListView pending = start(MCOnCallPending.class, shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent()).findViewById(android.R.id.list);
        until("request listed", () -> rows(pending).contains("Tom Baker") && rows(pending).contains("Day"));
        touch(PatientChartJobsTest.find(pending.getChildAt(0), app.getString(R.string.lbl_accept)));
        until("accepted", () -> state("schedules/SC3").contains("\"switch-status\":1"));
        MCController.getInstance().logoutUser("sl.chen", true);
        loggedInAs("rn.baker", "Baker#2024");
        push("switch-request-status", null, MobileCare.getAppUser().getUserId(), "schId", "SC3", "resFrom", "Lily Chen", "status", "Accepted");
        until("answer notified", () -> shadowOf(nm).getNotification(5) != null);
        assertEquals("Lily Chen", shadowOf(nm).getNotification(5).extras.getString("android.title"));
        assertEquals("Accepted", shadowOf(nm).getNotification(5).extras.getCharSequence("android.text").toString());
        final ListView sent = start(MCOnCallPending.class, shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent()).findViewById(android.R.id.list);
        until("answer listed", () -> rows(sent).contains("Lily Chen") && rows(sent).contains(app.getString(R.string.accepted)));
    }

    // J65b on a tablet: the request's notification is tapped while the on-call container is open on the schedule (the
    // container gets onPause, onNewIntent, onResume); it then shows the pending list with the request
    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletSwitchRequestTappedWhileOnCallOpen() throws Exception {
        switchRequestedOfChen();
        final org.robolectric.android.controller.ActivityController<MCTOnCallContainer> c = Robolectric.buildActivity(MCTOnCallContainer.class, new Intent()).setup();
        idle();
        push("switch-schedule-request", null, MobileCare.getAppUser().getUserId(), "scheduleId", "SC3", "requestSender", "Tom Baker");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("request notified", () -> shadowOf(nm).getNotification(4) != null);
        c.pause().newIntent(shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent()).resume();
        idle();
        until("request listed", () -> c.get().getSupportFragmentManager().findFragmentById(R.id.frag_on_call_list) instanceof com.fenranex.aconyx.mc.view.fragments.OnCallPendingFragment
                && rows((ListView) c.get().findViewById(R.id.frag_on_call_list).findViewById(android.R.id.list)).contains("Tom Baker"));
    }

    // J65b, J71 on a phone: the answer to her own request is tapped while the pending screen is open on the request she
    // got (the screen gets onPause, onNewIntent, onResume); it then shows her sent request
    @Test
    public void switchAnswerTappedWhilePendingOpen() throws Exception {
        switchRequestedOfChen();
        MCController.getInstance().switchScheduleRequest("SC5", "rn.baker");
        push("switch-schedule-request", null, MobileCare.getAppUser().getUserId(), "scheduleId", "SC3", "requestSender", "Tom Baker");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("request notified", () -> shadowOf(nm).getNotification(4) != null);
        final org.robolectric.android.controller.ActivityController<MCOnCallPending> c = Robolectric.buildActivity(MCOnCallPending.class, shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent()).setup();
        until("request listed", () -> rows((ListView) c.get().findViewById(android.R.id.list)).contains("Tom Baker"));
        push("switch-request-status", null, MobileCare.getAppUser().getUserId(), "schId", "SC5", "resFrom", "Tom Baker", "status", "Accepted");
        until("answer notified", () -> shadowOf(nm).getNotification(5) != null);
        c.pause().newIntent(shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent()).resume();
        until("sent request listed", () -> rows((ListView) c.get().findViewById(android.R.id.list)).contains(app.getString(R.string.lbl_switch_pending)));
    }

    // J65, J58 on a phone: an alert for another patient is tapped while the alert screen is open on the first one's
    // notification (the screen gets onPause, onNewIntent, onResume); it then shows the other patient's alerts
    @Test
    public void alertTappedWhileAlertScreenOpen() throws Exception {
        loggedInAs("rn.baker", "Baker#2024");
        server("put", "alerts/A1/status", "rn.baker", "\"TO_BE_DELIVERED\""); // each alert is new on the server as its push comes
        push("get_alerts_response", "A1", MobileCare.getAppUser().getUserId());
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("John's alert notified", () -> shadowOf(nm).getNotification(2) != null);
        final org.robolectric.android.controller.ActivityController<MCAlertScreen> c = Robolectric.buildActivity(MCAlertScreen.class, shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent()).setup();
        until("John's alert listed", () -> rows((ListView) c.get().findViewById(R.id.alert_list)).contains("Potassium 6.1"));
        server("put", "alerts/A2/status", "rn.baker", "\"TO_BE_DELIVERED\"");
        push("get_alerts_response", "A2", MobileCare.getAppUser().getUserId());
        until("Maria's alert notified", () -> shadowOf(nm).getNotification(2) != null); // the open screen took down John's
        c.pause().newIntent(shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent()).resume();
        until("Maria's alert listed", () -> rows((ListView) c.get().findViewById(R.id.alert_list)).contains("SpO2 below 90%"));
    }

    /** rn.baker asks sl.chen to take his schedule SC3 and logs out; sl.chen logs in. */
    void switchRequestedOfChen() throws Exception {
        loggedInAs("rn.baker", "Baker#2024");
        MCController.getInstance().switchScheduleRequest("SC3", "sl.chen");
        MCController.getInstance().logoutUser("rn.baker", true);
        loggedInAs("sl.chen", "Chen#2024");
    }

    // J66: a login on a phone without Play services registers the device's Pushy token for the user as home opens,
    // and a second user's login registers it for him.
    @Test
    public void pushRegisteredAtLogin() throws Exception {
        for (String[] u : new String[][]{{"dr.adams", "Adams#2024"}, {"rn.baker", "Baker#2024"}}) {
            loggedInAs(u[0], u[1]);
            MCHomeScreen.actionMCHomeScreen(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "", true);
            start(MCHomeScreen.class, nextStarted());
            until("registered", "users/" + u[0] + "/push-token", me.pushy.sdk.Pushy.register(app));
            MCController.getInstance().logoutUser(u[0], true);
        }
    }

    // J67: boot starts the SIP service when auto-start is on; the refresh broadcast registers on the SIP stand-in,
    // and a register push re-registers and acknowledges to the server.
    @Test
    public void sipKeepAlive() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertFalse(startedServices().contains(AmsipService.class.getName()));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_autostart", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertTrue(startedServices().contains(AmsipService.class.getName()));
        Robolectric.buildService(AmsipService.class).create().startCommand(0, 1);
        AmsipTask sip = AmsipTask.getAmsipTask();
        assertEquals(-1, sip.simulateIncomingCall("<sip:rn.baker@mc.test>", false));
        app.sendBroadcast(new Intent("com.fenranex.aconyx.mc.REFRESH_SIP_REGISTER").setPackage(app.getPackageName()));
        int cid = -1;
        for (int i = 0; i < 100 && cid < 0; i++) {
            idle();
            Thread.sleep(50);
            cid = sip.simulateIncomingCall("<sip:rn.baker@mc.test>", false);
        }
        assertTrue(cid >= 0);
        sip.simulateRemoteHangup(cid);
        idle();
        assertFalse(state("users/dr.adams").contains("last-active"));
        pushy(new Intent().putExtra("messageType", "send-pushkit-for-register").putExtra("call-to", "rn.baker"));
        until("acknowledged", "users/dr.adams", "last-active");
    }

    // J68: the presence-refresh and config-update alarms login sets, and a network change, each do their sync.
    @Test
    public void periodicSync() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        final int[] refreshed = {0};
        MCController.getInstance().setAutoRefreshListener(new AutoRefreshListener() {
            public void refreshContactStatus() { refreshed[0]++; }
        });
        HashMap<String, String> c = ConfigurationAdapter.getInstance(app, null).getConfigurations();
        HashMap<String, String> set = new HashMap<String, String>();
        set.put("AUTO_LOCK_TIME", "15");
        ConfigurationAdapter.getInstance(app, null).updateUserConfiguration(c.get("server-url"), "dr.adams", c.get("account-no"),
                MobileCare.getAppUser().getSessionId(), set);
        assertEquals("5", MCController.getInstance().getUserConfigParam("AUTO_LOCK_TIME"));
        alarm(com.fenranex.aconyx.mc.AutoRefreshReceiver.class).send();
        alarm(com.fenranex.aconyx.mc.AutoUpdateConfigReceiver.class).send();
        for (int i = 0; i < 100 && (refreshed[0] == 0 || !"15".equals(MCController.getInstance().getUserConfigParam("AUTO_LOCK_TIME"))); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("15", MCController.getInstance().getUserConfigParam("AUTO_LOCK_TIME"));
        assertEquals(1, refreshed[0]);
        sendAs("PB3", "Missed while offline");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").setPackage(app.getPackageName()));
        idle();
        until("resynced", "messages/PB3/status/dr.adams", "DELIVERED");
        assertEquals("Missed while offline", stored("PB3"));
    }

    // J69: a new message starts the six unread reminders at the user's interval (5 min); the last, at 30 min,
    // plays the notification tone; stopping the reminders cancels them.
    @Test
    public void unreadMessageReminder() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        sendAs("PB4", "Please call back");
        push("receive-pager", "PB4", MobileCare.getAppUser().getUserId());
        final android.media.MediaPlayer[] tone = new android.media.MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(android.media.MediaPlayer p, ShadowMediaPlayer s) { tone[0] = p; }
        });
        android.media.AudioManager am = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 100 && reminders(alarms) < 6; i++) Thread.sleep(50);
        assertEquals(6, reminders(alarms));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getAction() != null
                    && shadowOf(a.operation).getSavedIntent().getAction().endsWith("messagereminder6")) {
                assertEquals(30 * 60000L, a.triggerAtTime - System.currentTimeMillis(), 5000);
                assertEquals(null, tone[0]);
                a.operation.send();
            }
        }
        idle();
        assertTrue(tone[0].isPlaying());
        MCController.getInstance().stopMessageReminder(app);
        assertEquals(0, reminders(alarms));
    }

    // J71: a patient-link push (Pushy path, it carries the link) shows the floating head while the phone rings;
    // a tap opens the patient's chart; once answered the details are notified, and the notification opens the chart.
    @Test
    public void patientLinkChatHead() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        ShadowSettings.setCanDrawOverlays(true);
        Intent head = new Intent(app, ChatHeadService.class);
        ServiceController<ChatHeadService> svc = Robolectric.buildService(ChatHeadService.class, head).create();
        shadowOf(app).setComponentNameAndServiceForBindService(head.getComponent(), svc.get().onBind(head));
        pushy(new Intent().putExtra("messageType", "native-dialer-patient-link").putExtra("patient-id-link", "P1001|John Miller||||||MRN1001|"));
        idle();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ChatHeadService.class.getName())) started = shadowOf(app).getNextStartedService();
        svc.withIntent(started).startCommand(0, 1);
        idle();
        View chatHead = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(svc.get().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 && ((ViewGroup) v).getChildAt(0) instanceof ChatHead)
                chatHead = ((ViewGroup) v).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        chatHead.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chatHead.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertChart();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("details notified", () -> shadowOf(nm).getNotification(7) != null); // posted when the details come, if they come after the answer
        Notification n = shadowOf(nm).getNotification(7);
        String details = n.extras.getCharSequence("android.bigText").toString();
        assertTrue(details, details.contains("John") && details.contains("67 yr"));
        n.contentIntent.send();
        idle();
        assertChart();
    }

    // J71: the call is answered while the patient's details are still on their way (the server answers late): the
    // answer does not wait for them, and they are notified once they come
    @Test
    public void patientLinkAnsweredBeforeDetailsCome() throws Exception {
        loggedInAs("dr.adams", "Adams#2024");
        ShadowSettings.setCanDrawOverlays(true);
        Intent head = new Intent(app, ChatHeadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(head.getComponent(), Robolectric.buildService(ChatHeadService.class, head).create().get().onBind(head));
        final Object server = ClassLoader.getSystemClassLoader().loadClass("mcstub.StubServer"); // it answers while it holds its lock
        final java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1), answered = new java.util.concurrent.CountDownLatch(1);
        final boolean[] waitedFor = new boolean[1];
        Thread late = new Thread(() -> { synchronized (server) { busy.countDown(); try { waitedFor[0] = !answered.await(5, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { } } });
        late.start();
        busy.await();
        pushy(new Intent().putExtra("messageType", "native-dialer-patient-link").putExtra("patient-id-link", "P1001|John Miller||||||MRN1001|"));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        answered.countDown();
        late.join();
        assertFalse("the answered call waited for the details", waitedFor[0]);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        until("details notified", () -> shadowOf(nm).getNotification(7) != null);
        assertTrue(shadowOf(nm).getNotification(7).extras.getCharSequence("android.bigText").toString().contains("John"));
    }

    private void assertChart() throws Exception {
        Intent i = started("android.activity.for.MC_PATIENT_HOME_SCREEN");
        assertEquals("P1001", i.getStringExtra("patient_id"));
        assertEquals("MRN1001", i.getStringExtra("patient_mrn"));
    }

    private void pushy(Intent i) {
        app.sendBroadcast(i.setAction("pushy.me").setPackage(app.getPackageName()).putExtra("userName", MobileCare.getAppUser().getUserId()));
        idle();
    }

    private void until(String what, String path, String text) throws Exception {
        for (int i = 0; i < 100 && !state(path).contains(text); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(what + ": " + state(path), state(path).contains(text));
    }

    /** The message notification, once it shows text. */
    private Notification notified(String text) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            Notification n = shadowOf(nm).getNotification(1);
            if (n != null && String.valueOf(n.extras.getCharSequence("android.text")).equals(text)) return n;
            idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no notification " + text);
    }

    private String stored(String id) throws Exception {
        for (int i = 0; i < 100 && MobileCare.getMCStorage().getMessageDetails(id).getMessage() == null; i++) Thread.sleep(50);
        return MobileCare.getMCStorage().getMessageDetails(id).getMessage();
    }

    /** The next activity started with this action, skipping others; waits a few seconds. */
    private Intent started(String action) throws Exception {
        for (int i = 0; i < 100; i++) {
            Intent n = nextStarted();
            if (n != null && action.equals(n.getAction())) return n;
            if (n == null) { idle(); Thread.sleep(50); }
        }
        throw new AssertionError("not started: " + action);
    }

    private String startedServices() {
        StringBuilder sb = new StringBuilder();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) sb.append(i.getComponent()).append(' ');
        return sb.toString();
    }

    private android.app.PendingIntent alarm(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) return a.operation;
        }
        return null;
    }

    private int reminders(ShadowAlarmManager alarms) {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            String action = shadowOf(a.operation).getSavedIntent().getAction();
            if (action != null && action.contains("messagereminder")) n++;
        }
        return n;
    }

    private boolean menuHas(int id) {
        for (Object o : MCUtil.parseHomeMenuResource(app, R.menu.menu_home)) {
            if (o instanceof MCHomeMenuAdapter.MCMenuItem && ((MCHomeMenuAdapter.MCMenuItem) o).id == id) {
                return true;
            }
        }
        return false;
    }
}
