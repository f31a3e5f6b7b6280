package com.fenranex.aconyx.mc.jobs;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.FCMIntentService;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.google.firebase.messaging.RemoteMessage;
import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.HeartbeatReceiver;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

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

    private boolean menuHas(int id) {
        for (Object o : MCUtil.parseHomeMenuResource(app, R.menu.menu_home)) {
            if (o instanceof MCHomeMenuAdapter.MCMenuItem && ((MCHomeMenuAdapter.MCMenuItem) o).id == id) {
                return true;
            }
        }
        return false;
    }
}
