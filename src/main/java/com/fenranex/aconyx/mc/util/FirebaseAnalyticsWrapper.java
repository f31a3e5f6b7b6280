/*
 * Logs call lifecycle events to Firebase Analytics through one static FirebaseAnalytics instance.
 * startAnalytics creates that instance once and does nothing on later calls. Every log method uses
 * it directly, so startAnalytics must run first. Only errors and call ends carry a parameter,
 * named "value".
 */
package com.fenranex.aconyx.mc.util;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.fenranex.aconyx.mcf.sip.SipCall;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsWrapper {

    private static final String TAG = "FirebaseAnalyticsWrappe";
    private static FirebaseAnalytics analytics;
    private static final String CALL_OUTGOING = "CALL_OUTGOING";
    private static final String CALL_INCOMING = "CALL_INCOMING";
    private static final String CALL_ERROR = "CALL_ERROR";
    private static final String CALL_IPBX = "CALL_IPBX";
    private static final String CALL_ADD_OUTGOING = "CALL_ADD_OUTGOING";
    private static final String CALL_ADD_INCOMING = "CALL_ADD_INCOMING";
    private static final String CALL_TRANSFERED = "CALL_TRANSFERED";
    private static final String CALL_CONSULTATIVE = "CALL_CONSULTATIVE";
    private static final String CALL_ENDED = "CALL_ENDED";
    private static final String CALL_TIME = "CALL_TIME";

    public static void startAnalytics(Context context) {
        if (analytics != null) {
            Log.d(TAG, "Firebase Analytics Already Started");
            return;
        }

        analytics = FirebaseAnalytics.getInstance(context);
        // A minimum session duration of 0 lets even very short app sessions count.
        analytics.setMinimumSessionDuration(0);
    }

    public static void logCallOutgoing() {
        analytics.logEvent(CALL_OUTGOING, null);
    }

    public static void logCallIncoming() {
        analytics.logEvent(CALL_INCOMING, null);
    }

    public static void logCallError(int errorNumber) {
        Bundle bundle = new Bundle();
        // The error number is sent as a string, so 7 becomes "7".
        bundle.putString("value", "" + errorNumber);
        analytics.logEvent(CALL_ERROR, bundle);
    }

    public static void logCallIPBX() {
        analytics.logEvent(CALL_IPBX, null);
    }

    public static void logCallAddOutgoing() {
        analytics.logEvent(CALL_ADD_OUTGOING, null);
    }

    public static void logCallAddIncoming() {
        analytics.logEvent(CALL_ADD_INCOMING, null);
    }

    public static void logCallTransfered() {
        analytics.logEvent(CALL_TRANSFERED, null);
    }

    public static void logCallConsultative() {
        analytics.logEvent(CALL_CONSULTATIVE, null);
    }

    public static void logCallEnd(SipCall currentCall) {

        // This stays 0, and a zero duration is logged, when there is no call or its start time is
        // 0.
        long startTime = 0;
        if (currentCall != null) {
            startTime = currentCall.getStartTime();
        }

        // The start time is read as an elapsedRealtime value. A start of 10000 ms with the clock
        // now at 75500 ms gives 65500 ms, which the integer division below logs as 65 seconds.
        if (startTime != 0)
            startTime = SystemClock.elapsedRealtime() - startTime;

        Bundle bundle = new Bundle();
        bundle.putInt("value", (int)(startTime/1000));
        analytics.logEvent(CALL_ENDED, bundle);
    }
}
