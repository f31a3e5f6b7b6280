/*
 * Process-wide singleton that obtains the Firebase Cloud Messaging token and hands it to a
 * background thread that registers it with the application server through ServerUtilities.
 * startGCM must run first: it stores server URL, account, user, session and sender id in static
 * fields that ServerUtilities reads directly when it builds and sends the registration. A
 * SERVICE_NOT_AVAILABLE error schedules a retry broadcast through AlarmManager, with a delay that
 * doubles on each use, and stopGCM deletes the Firebase instance id on its own thread.
 */
package com.fenranex.aconyx.mcf.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public final class FCMAdapter {

    private static final String RETRY_INTENT = "com.fenranex.aconyx.mcf.gcm.RETRY_GCM";
    private static final String RETRY_TOKEN = "com.fenranex.aconyx.mcf.gcm.token";
    private static final String TAG = "FCMAdapter";

    private static Context sContext = null;

    private static FCMAdapter sFCMAdapterInstance = null;

    /**
     * Read by ServerUtilities.register from another thread; they hold the values from the most
     * recent startGCM call.
     */
    protected static String sServerUrl = null, sUser = null, sSessionId = null, sSenderId = null, sAccountNo = null;
    //Retry duration
    private static int sBackoffMs = 5000;

    private FCMAdapter(Context context) {
        sContext = context;
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized FCMAdapter getInstance(Context context) {
        if (sFCMAdapterInstance == null) {
            sFCMAdapterInstance = new FCMAdapter(context);
        }

        return sFCMAdapterInstance;
    }

    public static String getSenderId() {
        return sSenderId;
    }

    public void startGCM(String serverUrl, String accountNo, String user, String sessionId, String senderId) {

        this.sServerUrl = serverUrl;
        this.sAccountNo = accountNo;
        this.sUser = user;
        this.sSessionId = sessionId;
        this.sSenderId = senderId;
        // The fields are assigned before these checks, so a failed check still leaves the new
        // values stored; session id and account number may be null.
        checkNotNull(sSenderId, "Sender Id");
        checkNotNull(sServerUrl, "Server Url");
        checkNotNull(sUser, "User");

        // getToken may return null or an empty string before a token is ready, in which case this
        // call registers nothing.
        String regId = FirebaseInstanceId.getInstance().getToken();

        if (regId != null && !regId.equalsIgnoreCase("")) {
            onRegistered(regId);
        }

    }

    public void stopGCM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deleting the instance id does blocking I/O, so it runs on a new thread, and only
                // when MCUtil reports the services available; a failure is only logged.
                if (MCUtil.isPlayServicesAvailable(MobileCare.app)) {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        Log.d(TAG, "stopFCM: unable to delete FCM Instance");
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    public void onRegistered(String regId) {
        LogAdapter.info("Device registered: regId = " + regId);

        registerToServer(regId);
    }


    public void onError(String error) {
        LogAdapter.info("Received error: " + error);
        // Any other error is only logged.
        if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            retryGCMAction();
        }
    }
    public static void registerToServer(final String registrationId) {
        new Thread() {
            public void run() {
                // ServerUtilities.register blocks while it retries, which is why it runs on its
                // own thread; a false result is only logged.
                if (!ServerUtilities.register(sContext, registrationId)) {
                    LogAdapter.error("GCM registerToServer failed. Unregister GCM.");
                }
            }
        }.start();
    }


    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " can't be null. Make sure you have provided valid value for it.");
        }
    }

    private void retryGCMAction() {
        // The trigger time is on the elapsed-realtime clock, e.g. with the starting 5000 ms the
        // broadcast fires five seconds after this call regardless of wall-clock changes; this
        // alarm type does not wake a sleeping device.
        long backoff = SystemClock.elapsedRealtime() + sBackoffMs;
        Intent retryIntent = new Intent(RETRY_INTENT);
        retryIntent.putExtra("token", RETRY_TOKEN);
        // Request code 0 and no flags give every retry the same PendingIntent, so a new alarm
        // replaces a pending one instead of adding another.
        PendingIntent retryPIntent = PendingIntent.getBroadcast(sContext, 0, retryIntent, 0);
        AlarmManager am = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        // The doubled delay is static and never reset in this class, so retries wait 5000, 10000,
        // 20000 ms and so on for the life of the process.
        am.set(AlarmManager.ELAPSED_REALTIME, backoff, retryPIntent);

        // Next retry should wait longer.
        sBackoffMs *= 2;
    }
}
