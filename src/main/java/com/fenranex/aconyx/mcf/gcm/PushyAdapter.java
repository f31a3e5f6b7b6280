/*
 * Process-wide singleton that registers the device with the Pushy SDK and sends the resulting
 * device token to the application server on a background thread. startPushy stores server URL,
 * account, user, session and sender id in static fields that
 * ServerUtilities.registerPushyIdOnServer reads while building and sending the registration, so it
 * must be called before any registration happens.
 */
package com.fenranex.aconyx.mcf.gcm;

import android.content.Context;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

import me.pushy.sdk.Pushy;

public final class PushyAdapter {

    private static final String TAG = "PushyAdapter";

    private static Context sContext = null;

    private static PushyAdapter sPushyAdapterInstance = null;

    protected static String sServerUrl = null, sUser = null, sSessionId = null, sSenderId = null, sAccountNo = null;

    private PushyAdapter(Context context) {
        sContext = context;
    }

    /**
     * Only the first caller's context is kept and later passed to Pushy.register and the server
     * call.
     */
    public static synchronized PushyAdapter getInstance(Context context) {
        if (sPushyAdapterInstance == null) {
            sPushyAdapterInstance = new PushyAdapter(context);
        }

        return sPushyAdapterInstance;
    }


    public void startPushy(String serverUrl, String accountNo, String user, String sessionId, String senderId) {

        this.sServerUrl = serverUrl;
        this.sAccountNo = accountNo;
        this.sUser = user;
        this.sSessionId = sessionId;
        this.sSenderId = senderId;
        // The fields are already assigned when a check throws NullPointerException, and that
        // exception is not caught by the try below.
        checkNotNull(sSenderId, "Sender Id");
        checkNotNull(sServerUrl, "Server Url");
        checkNotNull(sUser, "User");
        try {
            // Pushy.register runs on the calling thread; any exception it throws is printed and
            // swallowed, so startPushy returns normally and nothing is sent to the server.
            String deviceToken = Pushy.register(sContext);

            if (deviceToken != null && !deviceToken.equalsIgnoreCase("")) {
                LogAdapter.info("Pushy reistered with id: " + deviceToken);
                registerToServer(deviceToken);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the retrying registration off the caller's thread, since it sleeps between attempts; a
     * final failure is only logged.
     */
    private  static void  registerToServer(final String registrationId) {
        new Thread() {
            public void run() {
                if (!ServerUtilities.registerPushyIdOnServer(sContext, registrationId)) {
                    LogAdapter.error("Pushy ServerRegistration failed");
                }
            }
        }.start();
    }




    private void checkNotNull(Object reference, String name) {
        if (reference == null) {
            throw new NullPointerException(name + " can't be null. Make sure you have provided valid value for it.");
        }
    }


}
