/*
 * Runs device diagnostics and writes the results into a DiagnosticReport that the caller supplies.
 * It covers the active network's type and signal strength, round-trip latency to a server URL, and
 * SIP registration against a given profile. A single shared instance, bound to the context of its
 * first request, holds the state that SIP listener callbacks set and that polling loops read.
 * Every check waits with Thread.sleep or a thread join, so each call blocks its thread for
 * seconds, for example up to about 20 seconds for SIP registration.
 */
package com.fenranex.aconyx.mcf.diagnostics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.fenranex.aconyx.mcf.sip.SipCall;
import com.fenranex.aconyx.mcf.sip.SipCallListener;
import com.fenranex.aconyx.mcf.sip.SipRegistrationException;
import com.fenranex.aconyx.mcf.sip.SipRegistrationListener;
import com.fenranex.aconyx.mcf.sip.SipUserProfile;

import java.io.IOException;
import java.util.List;

public class DiagnosticAdapter {
    private static final String TAG = "DiagnosticAdapter";

    /**
     * Bands on the 0 to 9 wifi level scale are: above 6 excellent, 5 to 6 good, 3 to 4 average, 1
     * to 2 poor, and 0 no signal.
     */
    private static final int SIGNAL_THRESHOLD_NO_SIGNAL = 0;
    private static final int SIGNAL_THRESHOLD_POOR = 2;
    private static final int SIGNAL_THRESHOLD_AVERAGE = 4;
    private static final int SIGNAL_THRESHOLD_GOOD = 6;

    /**
     * Five samples 500 ms apart make each signal check last about 2.5 seconds, and that span also
     * bounds the wait for a mobile signal reading.
     */
    private static final int SIGNAL_CHECK_COUNTS = 5;
    private static final int SIGNAL_CHECK_DELAY_MS = 500;

    private static int LATENCY_CHECK_COUNTS = 5;
    private static final int LATENCY_CHECK_DELAY_MS = 2000;
    private static final int NEYWORK_CHECK_DELAY_MS = 2000;

    /**
     * Registration is checked 10 times, every 2 seconds, so it waits at most about 20 seconds.
     */
    private static final int SIP_REGISTER_CHECK_COUNTS = 10;
    private static final int SIP_REGISTER_CHECK_DELAY_MS = 2000;
    private static final int SIP_CALL_CHECK_COUNTS = 5;
    private static final int SIP_CALL_CHECK_DELAY_MS = 2000;
    private static final int SIP_CALL_DISCONNECT_DELAY_MS = 5000;

    private Context mContext = null;
    private static DiagnosticAdapter sDiagnosticAdapterInstance = null;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    /**
     * Set by the registration listener callbacks and polled by diagnoseSipRegistration, which
     * resets it before each registration.
     */
    private boolean mSipRegistrationStatus = false;
    private String mSipRegistrationErrorMessage = null;
    private boolean mSipCallConnectionStatus = false;

    private static final int SIP_REGISTER_EXPIRY = 100;

    private DiagnosticAdapter(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the one instance. The context given on the first call is kept, and any
     * context passed later is ignored.
     */
    public synchronized static DiagnosticAdapter getInstance(Context context) {
        if (null == sDiagnosticAdapterInstance) {
            sDiagnosticAdapterInstance = new DiagnosticAdapter(context);
        }

        return sDiagnosticAdapterInstance;
    }

    // It will update connection status, type, subtype, signal
    public void diagnoseNetworkConnectivity(DiagnosticReport result) {
        // When no network is connected, this returns only after one 2-second wait, and only the
        // status is set.
        NetworkInfo netorkInfo = getNetorkInfo();
        if (null != netorkInfo) {
            result.setConnectionStatus(true);
            result.setConnectionType(netorkInfo.getTypeName());
            result.setConnectionSubType(netorkInfo.getSubtypeName());

            // Get signal strength
            int sdk = Build.VERSION.SDK_INT;
            // The type name is compared ignoring case, so "WIFI" and "MOBILE" both match. Any
            // other type leaves the signal strength unset.
            if (result.getConnectionType().equalsIgnoreCase("wifi")) {
                if (sdk >= Build.VERSION_CODES.FROYO) {
                    getWifiSignalStrength(result);
                } else {
                    getWifiSignalStrength_Froyo(result);
                }
            } else if (result.getConnectionType().equalsIgnoreCase("mobile")) {
                getMobileSignalStrength(result);
            }
        } else {
            result.setConnectionStatus(false);
        }
    }

    // It will update latency info
    public void diagnoseServerConnectivity(String url, DiagnosticReport result) {
        // Example: five rounds read 100, 200, an IOException counted as 5000, 150 and 120 ms. That
        // gives a minimum of 100, a maximum of 5000 and an average of 5570 / 5 = 1114. Each round
        // is followed by a 2-second delay, so the whole check takes at least about 10 seconds.
        NetworkAdapter diagnosticNetworkAdapter = new NetworkAdapter(5000);
        long latencyResult = 0;
        long minLatencyResult = 0;
        long maxLatencyResult = 0;

        long totalLatencyResult = 0;
        long averageLatencyResult = 0;

        int latencyCheckCounts = LATENCY_CHECK_COUNTS;
        for (int i = 0; i < latencyCheckCounts; i++) {
            try {
                latencyResult = diagnosticNetworkAdapter.getNetworkLatencyTime(url);
            } catch (NetworkException e) {
                LogAdapter.trace("getServerLatencyTime  Network", e);
                // A NetworkException drops this round from the divisor. The previous round's value
                // (0 on the first round) is still added to the total and compared below.
                --latencyCheckCounts;
            } catch (IOException e) {
                LogAdapter.trace("getServerLatencyTime IO", e);
                latencyResult = 5000;
            }
            // A minimum of 0 counts as unset, so the next reading replaces it.
            if (0 == minLatencyResult) {
                minLatencyResult = latencyResult;
            }
            totalLatencyResult = totalLatencyResult + latencyResult;
            LogAdapter.debug("latency: " + latencyResult);
            if (latencyResult > maxLatencyResult) {
                minLatencyResult = Math.min(minLatencyResult, latencyResult);
                maxLatencyResult = latencyResult;
            } else if (latencyResult < minLatencyResult) {
                minLatencyResult = latencyResult;
            }
            delay(LATENCY_CHECK_DELAY_MS);
        }

        // If every round threw NetworkException, the count reaches 0 and the average stays 0
        // instead of dividing by zero.
        if (0 != latencyCheckCounts) {
            averageLatencyResult = totalLatencyResult / latencyCheckCounts;
        }
        // An average of exactly 5000, as when every round hit an IOException, reports all three
        // latencies as 0.
        if (averageLatencyResult == 5000) {
            averageLatencyResult = 0;
            maxLatencyResult = 0;
            minLatencyResult = 0;
        }

        result.setHighestLatencyTimeMs(maxLatencyResult);
        result.setLowestLatencyTimeMs(minLatencyResult);
        result.setAverageLatencyTimeMs(averageLatencyResult);
    }

    // It will update SIP registration status
    public void diagnoseSipConnectivity(SipUserProfile sipAccount, String wsUrl, boolean isSipAppMode,
            DiagnosticReport diagnosticReport) {
        // If Network is not connected, we do not do any call flow and return
        // from here
        if (null == getNetorkInfo()) {
            return;
        }

        // The multi-domain setting is copied into the shared SIPAdapter before registering.
        if (MCController.getInstance().isMultiDomainSupported()) {
            SIPAdapter.getInstance(mContext).supportMultipleDomain(true);
        } else
            SIPAdapter.getInstance(mContext).supportMultipleDomain(false);

        MobileCare.getAppMode();

        boolean sipRegisterStatus = false;
        // Do SIP registration
        try {

            // 600 is passed as the registration timeout, and this call itself blocks for up to
            // about 20 seconds of polling.
            sipRegisterStatus = diagnoseSipRegistration(sipAccount, 600, isSipAppMode);
        } catch (SipRegistrationException e) {
            diagnosticReport.setSipRegisterFailureReason(e.getMessage());
        }
        diagnosticReport.setSipRegisterStatus(sipRegisterStatus);

        // Every failure reaches this branch, so a reason set from a SipRegistrationException is
        // always replaced, either by the listener's error message if one arrived or by the timeout
        // text.
        if (!sipRegisterStatus) {
            if (null != mSipRegistrationErrorMessage) {
                diagnosticReport.setSipRegisterFailureReason(mSipRegistrationErrorMessage);
            } else {
                diagnosticReport.setSipRegisterFailureReason("Sip register timeout.");
            }
        }

        printReport(diagnosticReport);
    }

    private void printReport(DiagnosticReport result) {
        LogAdapter.debug("Net status: " + result.getConnectionStatus());
        LogAdapter.debug("Net Type: " + result.getConnectionType());
        LogAdapter.debug("Net Sub Type: " + result.getConnectionSubType());
        LogAdapter.debug("Wifi signal strength: " + result.getSignalStrength());
        LogAdapter.debug("Highest Latency time: " + result.getHighestLatencyTimeMs() + " Milliseconds");
        LogAdapter.debug("Lowest Latency time: " + result.getLowestLatencyTimeMs() + " Milliseconds");
        LogAdapter.debug("Average Latency time: " + result.getAverageLatencyTimeMs() + " Milliseconds");

        LogAdapter.debug("Sip Registration status: " + result.getSipRegisterStatus());
        LogAdapter.debug("Sip Registration Failure reason: " + result.getSipRegisterFailureReason());

    }

    /**
     * Makes a single attempt. It returns the active network only when that network is connected
     * and its detailed state is CONNECTED; otherwise it sleeps 2 seconds and returns null.
     */
    private NetworkInfo getNetorkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkStatus = false;
        int noOfRetries = 1;
        for (int i = 0; i < noOfRetries; i++) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info) {
                networkStatus = info.isConnected();
                if (networkStatus
                        && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    return info;
                }
            }
            delay(NEYWORK_CHECK_DELAY_MS);
        }

        return null;
    }

    private void getWifiSignalStrength(DiagnosticReport result) {

        int numberOfLevels = 10;

        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int level = 0;
        int signalStrength = 0;
        // The WifiInfo is read once before the loop. Each of its five RSSI readings is mapped to a
        // level from 0 to 9 and added to the sum.
        for (int i = 0; i < SIGNAL_CHECK_COUNTS; i++) {
            signalStrength = wifiInfo.getRssi();
            level = level + WifiManager.calculateSignalLevel(signalStrength, numberOfLevels);
            delay(SIGNAL_CHECK_DELAY_MS);
        }
        // Integer division truncates: levels 7, 7, 6, 7, 7 sum to 34 and average 6, which is not
        // above 6 and so reports good.
        level = level / SIGNAL_CHECK_COUNTS;
        String strength;
        if (level > SIGNAL_THRESHOLD_GOOD) {
            strength = mContext.getString(R.string.excellent);
        } else if (level > SIGNAL_THRESHOLD_AVERAGE) {
            strength = mContext.getString(R.string.good);
        } else if (level > SIGNAL_THRESHOLD_POOR) {
            strength = mContext.getString(R.string.average);
        } else if (level > SIGNAL_THRESHOLD_NO_SIGNAL) {
            strength = mContext.getString(R.string.poor);
        } else {
            strength = mContext.getString(R.string.no_signal);
        }

        result.setSignalStrength(strength);
    }

    /**
     * Sums the level of every scan result whose SSID matches the current one, ignoring case, and
     * divides by the five rounds whether or not any matched. The bands are the same thresholds
     * times ten, from above 60 for excellent down to above 0 for poor.
     */
    private void getWifiSignalStrength_Froyo(DiagnosticReport result) {
        WifiManager mWifiManager = (WifiManager) MobileCare.app
                .getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        String strength;
        String SSID = wifiInfo.getSSID();
        int level = 0;
        for (int i = 0; i < SIGNAL_CHECK_COUNTS; i++) {
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            if (null != scanResults) {
                for (ScanResult scanResult : scanResults) {
                    if (scanResult.SSID.equalsIgnoreCase(SSID)) {
                        level = level + scanResult.level;
                    }
                }
            }
            delay(SIGNAL_CHECK_DELAY_MS);
        }
        level = level / SIGNAL_CHECK_COUNTS;
        if (level > SIGNAL_THRESHOLD_GOOD * 10) {
            strength = mContext.getString(R.string.excellent);
        } else if (level > SIGNAL_THRESHOLD_AVERAGE * 10) {
            strength = mContext.getString(R.string.good);
        } else if (level > SIGNAL_THRESHOLD_POOR * 10) {
            strength = mContext.getString(R.string.average);
        } else if (level > SIGNAL_THRESHOLD_NO_SIGNAL * 10) {
            strength = mContext.getString(R.string.poor);
        } else {
            strength = mContext.getString(R.string.no_signal);
        }
        result.setSignalStrength(strength);
    }

    private void getMobileSignalStrength(DiagnosticReport result) {

        // Without the phone-state permission it returns at once, and the signal strength stays
        // unset.
        if (!PermissionHelper.validateReadPhoneStatePermission(mContext)) {
            return;
        }

        telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            // The listener runs on a looper thread of its own, so the caller's thread, with or
            // without a looper, is left as it was; the first reading quits that looper.
            HandlerThread signalThread = new HandlerThread(TAG) {
                @Override
                protected void onLooperPrepared() {
                    // The Handler created below binds to this thread's looper, so the timeout also
                    // runs on this thread.
                    prepareListener(result);
                    // Register the listener wth the telephony manager
                    telephonyManager.listen(phoneStateListener,
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    // Without any reading the wait ends after the span the wifi check takes
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On the timeout path this stops listening, drops the listener and
                            // quits the looper, so the joined caller returns with no strength set.
                            telephonyManager.listen(phoneStateListener,
                                    PhoneStateListener.LISTEN_NONE);
                            phoneStateListener = null;
                            Looper.myLooper().quit();
                        }
                    }, SIGNAL_CHECK_COUNTS * SIGNAL_CHECK_DELAY_MS);
                }
            };

            // Start the Looper
            signalThread.start();
            try {
                // Blocks the caller until the looper quits, which happens after the first reading
                // or after about 2.5 seconds.
                signalThread.join();
            } catch (InterruptedException e) {
                LogAdapter.trace("getMobileSignalStrength", e);
            }
        }
    }

    private void prepareListener(final DiagnosticReport result) {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                Log.d(TAG, "onSignalStrengthsChanged() called with: " + "signalStrength = ["
                        + signalStrength + "] " + signalStrength.getGsmSignalStrength());
                super.onSignalStrengthsChanged(signalStrength);
                String strength = " ";
                // The GSM reading is in ASU (0-31); the bands below are in dBm
                int level = 2 * signalStrength.getGsmSignalStrength() - 113;
                // For example, an ASU of 20 gives 2 * 20 - 113 = -73 dBm, which is above -75 and
                // so reports good.
                if (level > -60) {
                    strength = mContext.getString(R.string.excellent);
                } else if (level > -75) {
                    strength = mContext.getString(R.string.good);
                } else if (level > -100) {
                    strength = mContext.getString(R.string.average);
                } else if (level > -110) {
                    strength = mContext.getString(R.string.poor);
                } else {
                    strength = mContext.getString(R.string.no_signal);
                }

                result.setSignalStrength(strength);
                // Only the first reading is used. Listening stops, the listener field is cleared,
                // and the looper of the thread running this callback, if it has one, is quit.
                telephonyManager.listen(phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
                if (null != Looper.myLooper()) {
                    Looper.myLooper().quit();
                }
            }
        };
    }

    private void delay(int time) {
        try {
            // An interrupt is logged and not passed on, so waits and polling loops simply carry
            // on.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            LogAdapter.trace("getMobileSignalStrength", e);
        }
    }

    /**
     * Clears both status fields, starts registration with a listener that sets them, then checks
     * every 2 seconds, up to 10 times. It returns true at the first check that sees success, and a
     * failure callback does not end the wait early.
     */
    private boolean diagnoseSipRegistration(SipUserProfile sipUser, int registrationTimeout,
            boolean isSipAppMode) throws SipRegistrationException {
        SIPAdapter sipAdapter = SIPAdapter.getInstance(mContext);
        mSipRegistrationStatus = false;
        mSipRegistrationErrorMessage = null;
        sipAdapter.registerSipUser(sipUser, registrationTimeout, isSipAppMode, null,
                new DiagnoseSipRegistrationListener());
        boolean sipRegistrationStatus = false;
        int sleep_time = SIP_REGISTER_CHECK_DELAY_MS;
        int maxNoOfIterations = SIP_REGISTER_CHECK_COUNTS;
        for (int i = 0; i < maxNoOfIterations; i++) {
            delay(sleep_time);
            if (mSipRegistrationStatus) {
                sipRegistrationStatus = true;
                break;
            }
        }
        return sipRegistrationStatus;
    }

    /**
     * Starts a call to sipUrl and checks every 2 seconds, up to 5 times, for the connected flag. A
     * connected call is held for 5 more seconds, then ended unless its mState is 3.
     */
    private boolean diagnoseSipCall(String destAddress, int registrationTimeout, String wsUrl,
            String sipUrl) {
        SIPAdapter sipAdapter = SIPAdapter.getInstance(mContext);
        SipCallListener callListener = new DiagnoseSipCallListener();
        boolean sipCallStatus = false;
        SipCall mSipCall = sipAdapter.initiateCall(sipUrl, false, null, callListener);

        int maxNoOfIterations = SIP_CALL_CHECK_COUNTS;
        int sleep_time = SIP_CALL_CHECK_DELAY_MS;
        for (int i = 0; i < maxNoOfIterations; i++) {
            delay(sleep_time);
            if (mSipCallConnectionStatus) {
                sipCallStatus = true;
                break;
            }
        }
        if (sipCallStatus) {
            // Sleep for 5 sec assuming that call has been connected.
            delay(SIP_CALL_DISCONNECT_DELAY_MS);
        }

        if (null != mSipCall) {
            if (mSipCall.mState != 3) {
                LogAdapter.info(TAG, "Ending diagnostic call!");
                mSipCall.endCall();
            }
        }
        return sipCallStatus;
    }

    /**
     * Turns call events into mSipCallConnectionStatus for diagnoseSipCall. A busy reply counts as
     * a connection, while an end or an error clears it; showToast only writes to the log.
     */
    private class DiagnoseSipCallListener extends SipCallListener {

        private void showToast(String textMessage) {
            LogAdapter.info(textMessage);
        }

        @Override
        public void onCallEstablished(SipCall call) {
            showToast(mContext.getString(R.string.call_connected_with) + call.mRemoteUri);
            mSipCallConnectionStatus = true;
        }

        @Override
        public void onCallEnd(SipCall call) {
            showToast(mContext.getString(R.string.call_ended));
            mSipCallConnectionStatus = false;
        }

        @Override
        public void onError(SipCall call, int errorCode, String errorMessage) {
            showToast(mContext.getString(R.string.outgoing_call_error) + errorMessage);
            mSipCallConnectionStatus = false;
        }

        @Override
        public void onCallBusy(SipCall call) {
            showToast(mContext.getString(R.string.user_is_busy));
            mSipCallConnectionStatus = true;
        }
    }

    /**
     * Feeds diagnoseSipRegistration: success sets the status it polls. A failure keeps the
     * server's message, which diagnoseSipConnectivity reports as the failure reason.
     */
    private class DiagnoseSipRegistrationListener implements SipRegistrationListener {
        private void showToast(String firstPart, String secondPart) {
            LogAdapter.info(firstPart + secondPart);
        }

        @Override
        public void onRegistering(String username) {
            showToast("Registering with SIP Server... ", username);
        }

        @Override
        public void onRegistrationDone(String username) {
            showToast("Registraton done ", username);
            mSipRegistrationStatus = true;
        }

        @Override
        public void onRegistrationFailed(String username, int errorCode, String errorMessage) {
            showToast("Registration failed. ", errorCode + ": " + errorMessage);
            mSipRegistrationErrorMessage = errorMessage;
            mSipRegistrationStatus = false;
        }
    }
}
