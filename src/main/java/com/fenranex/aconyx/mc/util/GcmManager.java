/*
 * Spaces out, per user, register requests made through MCController.initSipRegister, and signals
 * waiting code with local broadcasts. Callers set the shared instance's user ID and listener, then
 * call send(), which checks the time recorded in GcmCache. A first or expired request records the
 * time and starts an async register call. A repeat inside the window only schedules or sends the
 * FILTER_GCM_RECEIVER broadcast. The static isBroadcastSent flag is reset by each send(), and it
 * lets the delayed runnable and the init receiver skip that broadcast once one has gone out.
 */
package com.fenranex.aconyx.mc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.gcm.sipStatus.commonResponse.CommonResponse;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.io.IOException;

public class GcmManager {

    private static final String TAG = "GcmManager";
    private Handler handler;
    private static boolean isBroadcastSent = false;
    /**
     * Both values are in milliseconds. A repeat within INTERVAL_TIME of the recorded time gets a
     * delayed broadcast, and a repeat up to KILL_EXPIRE_TIME gets an immediate broadcast asking
     * for a resend.
     */
    public static final int INTERVAL_TIME = 4500;
    public static final int KILL_EXPIRE_TIME = 50000;
    @Nullable
    private GCMHandlerListener listener;
    @NonNull
    private String userId;
    private static GcmManager gcmManager;

    public interface GCMHandlerListener {

        void onGcmSuccess();

        void onGcmFailure();

    }

    private GcmManager() {
    }

    /**
     * The instance is created on first call, and setUserId and setListener change this one shared
     * instance.
     */
    public static GcmManager getInstance() {
        if (gcmManager == null)
            gcmManager = new GcmManager();
        return gcmManager;
    }

    public static boolean checkReceiversGcmStatus(Address receiver) {
        // Returns true only when the login device type is not 1, the MC status is none of 0, 2, 3
        // or 4, the address type is neither 6 nor 10, and the contact type is not "1" in any case.
        return (receiver.getLoginDeviceType() != 1 &&
                receiver.getMCStatus() != 0 &&
                receiver.getMCStatus() != 4 &&
                receiver.getMCStatus() != 3 &&
                receiver.getMCStatus() != 2 &&
                receiver.getAddressType() != 6 &&
                receiver.getAddressType() != 10 &&
                !receiver.getContactType().equalsIgnoreCase("1"));
    }

    /**
     * As a static nested class it keeps only the listener and user ID it was given, so
     * removeListener does not reach a task already started.
     */
    private static class SendGCMAsync extends AsyncTask<Void, Void, CommonResponse> {
        private static final String TAG = "SendGCMAsync";

        GCMHandlerListener listener;
        String userId;

        public SendGCMAsync(@Nullable GCMHandlerListener listener, String userId) {
            this.listener = listener;
            this.userId = userId;
        }

        @Override
        protected void onPostExecute(CommonResponse commonResponse) {
            super.onPostExecute(commonResponse);
            LogAdapter.debug(TAG, "onPostExecute() called with: commonResponse = [" + commonResponse + "]");

            // With no listener the result is dropped. Otherwise a null response, including one
            // left null by a caught IOException, reports failure on the main thread.
            if (listener == null) {
                return;
            }
            if (commonResponse == null) {
                listener.onGcmFailure();
            } else {
                listener.onGcmSuccess();
            }
        }

        @Override
        protected CommonResponse doInBackground(Void... params) {
            Log.d(TAG, "doInBackground() called with: params = [" + params + "]");
            CommonResponse commonResponse = null;
            try {
                commonResponse = MCController.getInstance().initSipRegister(userId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return commonResponse;
        }
    }

    /**
     * Returns the shared instance so calls chain, as in
     * getInstance().setUserId(id).setListener(l).send().
     */
    public GcmManager setUserId(@NonNull String userId) {
        this.userId = userId;
        return getInstance();
    }

    public GcmManager setListener(@Nullable GCMHandlerListener listener) {
        this.listener = listener;
        return getInstance();
    }

    public void send() {
        // Reset here so the broadcast paths below may fire once for this send.
        isBroadcastSent = false;
        if (GcmCache.get().containsKey(userId)) {
            Long lastSentTime = GcmCache.get().get(userId);
            // Milliseconds, compared with INTERVAL_TIME and
            // KILL_EXPIRE_TIME in milliseconds. For example, 3000 ms since the last send schedules
            // the broadcast after 1500 ms.
            int millisSinceLastAlertSent = (int) (System.currentTimeMillis() - lastSentTime);
            Log.d(TAG, "send() in Cache called " + millisSinceLastAlertSent);
            if (millisSinceLastAlertSent <= INTERVAL_TIME) {
                // can't send gcm
                // still in less then n sec
                // send broadcast after some delay and send broadcast
                sendDirectBroadcast(INTERVAL_TIME - millisSinceLastAlertSent, false);

            } else if (millisSinceLastAlertSent <= KILL_EXPIRE_TIME) {
                // send broadcast send gcm again
                sendDirectBroadcast(0, true);
            } else { //expired
                // alert can be sent again
                // send GCM
                GcmCache.update(userId);
                // Only this branch and the first-send branch write the time, so the middle branch
                // keeps measuring from the last real register. For example, 20000 ms since then
                // gives an immediate broadcast with SEND_GCM_AGAIN.
                sendGCM(userId);
            }
        } else {
            GcmCache.add(userId);
            sendGCM(userId);
        }
    }

    private void sendGCM(String userId) {
        Log.d(TAG, "sendGCM() called with: userId = [" + userId + "]");
        // The receiver is registered before the task starts, and it unregisters itself after one
        // delivery.
        LocalBroadcastManager.getInstance(MobileCare.app).
                registerReceiver(initGcmCallReceiver,
                        new IntentFilter("FILTER_INIT_CALL_RECEIVER"));
        if (handler == null)
            handler = new Handler();

        new SendGCMAsync(listener, userId)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void removeListener() {
        listener = null;
    }

    private void sendDirectBroadcast(int delay, final boolean sendGcmAgain) {

        // new Handler() binds to the calling thread's Looper, so send() must run on a thread that
        // has one, such as the main thread.
        if (handler == null)
            handler = new Handler();

        Runnable rationBroadcastSending = new Runnable() {
            @Override
            public void run() {
                // send broadcast
                if (isBroadcastSent == false) {
                    sendBroadcast(sendGcmAgain);
                }
            }
        };

        // A delay of 0 still posts, so the broadcast runs on a later looper pass rather than
        // inline.
        handler.postDelayed(rationBroadcastSending, delay);
        Log.d(TAG, "sendDirectBroadcast() called with: delay = [" + delay + "]");
    }

    private void sendBroadcast(boolean sendGcmAgain) {
        isBroadcastSent = true;
        Intent i = new Intent();
        i.setAction("FILTER_GCM_RECEIVER");
        // The extra is added only when a resend is asked for, so the delayed case sends the intent
        // without it.
        if (sendGcmAgain)
            i.putExtra("SEND_GCM_AGAIN", true);
        Log.d(TAG, "run: Broadcast Sent");
        LocalBroadcastManager.getInstance(MobileCare.app).sendBroadcast(i);
    }

    private BroadcastReceiver initGcmCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]");
            // The broadcast is skipped when the delayed runnable has already sent one since the
            // last send().
            if (!isBroadcastSent) {
                sendBroadcast(false);
            }
            LocalBroadcastManager.getInstance(MobileCare.app)
                    .unregisterReceiver(initGcmCallReceiver);
        }
    };
}
