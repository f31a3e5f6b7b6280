/*
 * Sends a device push token to the application server as a device-info JSON message, retrying up
 * to five times with a randomised, doubling backoff. register sends the Firebase token using the
 * static values stored by FCMAdapter.startGCM, and registerPushyIdOnServer sends the Pushy token
 * using those stored by PushyAdapter.startPushy. Both build the message through
 * getRegisterJSONRequest and differ only in that source and in the gcm_type tag. Both block the
 * calling thread while sleeping between attempts, which is why their callers run them on new
 * threads.
 */
package com.fenranex.aconyx.mcf.gcm;

import android.content.Context;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerUtilities {

    /**
     * Upper bound on send attempts per registration call; the loops count i from 1 to 5.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Base delay before the first retry; a random 0 to 999 ms is added once per call, so the first
     * wait lies between 2000 and 2999 ms.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;

    private static final String TAG = "FCMAdapter";
    private static final int CONNECTION_TIMEOUT = 5000;

    private static final int REQUEST_TIMEOUT = 20000;


    /**
     * Register this account/device pair within the server.
     */

    static boolean register(final Context context, final String regId) {

        // Example: a random value of 400 gives waits of 2400, 4800, 9600, 19200 and 38400 ms if
        // every attempt fails with a waiting error, the last taken after the fifth failure just
        // before returning false.
        long backoff = BACKOFF_MILLI_SECONDS + (long) (new SecureRandom().nextInt(1000));
        NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        // Built once, so every attempt sends the same message-id and timestamps; FCMAdapter's
        // static fields are read at this moment, so startGCM must already have stored them.
        JSONObject request = getRegisterJSONRequest(FCMAdapter.sAccountNo, FCMAdapter.sUser, FCMAdapter.sSessionId, regId, true);
        LogAdapter.debug("Send token request: " + request);

        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            LogAdapter.debug("Attempt #" + i + " to register");

            try {
                JSONObject response = networkAdapter.executeJSONRequest(FCMAdapter.sServerUrl, request, REQUEST_TIMEOUT);
                // Any non-null response counts as success; its content is not checked. A null
                // response moves straight to the next attempt without waiting.
                if (response != null) {
                    LogAdapter.debug("GCM Id sent to server " + response.toString());
                    return true;
                }
            } catch (NetworkException e) {

                LogAdapter.trace("register Network",e);
                int errorCode = e.getErrorCode();
                // These error codes are retried without waiting
                if (errorCode != NetworkAdapter.INVALID_URL_ERROR && errorCode != NetworkAdapter.INVALID_JSON_REQUEST_ERROR && errorCode != NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    // Backoff doubles only after a wait, so the three immediate-retry codes leave
                    // the delay unchanged for a later waiting error.
                    waitBeforeRetry(backoff);
                    backoff *= 2;
                }
            } catch (IOException e) {
                // An IOException always waits and doubles the backoff, the same as network errors
                // outside the listed codes.
                LogAdapter.trace("register IO",e);
                waitBeforeRetry(backoff);
                backoff *= 2;
            }
        }

        // Reached only after every attempt either threw or returned a null response.
        return false;
    }



    private static void waitBeforeRetry(long backoff) {

        try {
            LogAdapter.debug("Sleeping for " + backoff + " ms before retry");
            // An interrupt ends the sleep early and is logged; the caller goes on to its next
            // attempt, and the thread's interrupt flag is left cleared by Thread.sleep.
            Thread.sleep(backoff);
        } catch (InterruptedException e1) {
            LogAdapter.trace("waitBeforeRetry",e1);

        }

    }
    /**
     * @param accountNo   Account no of App
     * @param userName    Username
     * @param sessionId   SessionId
     * @param deviceToken GCM Id
     * @param isFcm       true for an FCM token, false for a Pushy token
     * @return JSON Request
     */
    private static JSONObject getRegisterJSONRequest(String accountNo, String userName, String sessionId, String deviceToken, boolean isFcm) {
        // A JSONException is logged and the partly filled object is still returned, so callers
        // always get a non-null request.
        JSONObject request = new JSONObject();
        JSONObject messageBody = new JSONObject();
        try {
            request.put("message-type", "device-info");
            request.put("message-ver", "1.0");
            request.put("message-priority", "P1");
            request.put("message-from", userName);
            request.put("session-id", sessionId);
            // Each clock read is separate, so these three decimal millisecond strings may differ
            // slightly.
            request.put("message-id", "" + System.currentTimeMillis());
            request.put("message-expiry-date", "" + System.currentTimeMillis());
            request.put("message-timestamp", "" + System.currentTimeMillis());
            request.put("account-no", accountNo);

            messageBody.put("user-name", userName);
            messageBody.put("device-identifier", deviceToken);
            // The flag only selects the gcm_type value, FCM or PUSHY; the rest of the message is
            // the same for both services.
            if (isFcm){
                messageBody.put("gcm_type", "FCM");
            }else{
                messageBody.put("gcm_type", "PUSHY");
            }
            messageBody.put("device-type", "ANDROID");
            request.put("message-body", messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getRegisterJSONRequest",e);
        }
        return request;
    }

    /**
     * Same retry loop and backoff as register, reading PushyAdapter's static fields instead of
     * FCMAdapter's and tagging the token as PUSHY.
     */
    static boolean registerPushyIdOnServer(final Context context, final String regId) {

        long backoff = BACKOFF_MILLI_SECONDS + (long) (new SecureRandom().nextInt(1000));
        NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        // startPushy must already have stored account, user and session, since they are read once
        // here and reused for every attempt.
        JSONObject request = getRegisterJSONRequest(PushyAdapter.sAccountNo, PushyAdapter.sUser, PushyAdapter.sSessionId, regId, false);
        LogAdapter.debug("Send Pushy token request: " + request);

        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            LogAdapter.debug("Attempt #" + i + " to register");

            try {
                JSONObject response = networkAdapter.executeJSONRequest(PushyAdapter.sServerUrl, request, REQUEST_TIMEOUT);
                if (response != null) {
                    LogAdapter.debug("Pushy Id sent to server " + response.toString());
                    return true;
                }
            } catch (NetworkException e) {
                LogAdapter.trace("register Network",e);
                int errorCode = e.getErrorCode();
                // These error codes are retried without waiting
                if (errorCode != NetworkAdapter.INVALID_URL_ERROR && errorCode != NetworkAdapter.INVALID_JSON_REQUEST_ERROR && errorCode != NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    waitBeforeRetry(backoff);
                    backoff *= 2;
                }
            } catch (IOException e) {
                LogAdapter.trace("register IO",e);
                waitBeforeRetry(backoff);
                backoff *= 2;
            }
        }

        return false;
    }
}
