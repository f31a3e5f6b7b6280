/*
 * Runs a native SIP stack (AmsipTask) inside an Android service and turns its events into call,
 * registration and message callbacks for the rest of the app. onCreate initialises the stack,
 * probes device audio features and registers receivers. StartAmsipLayer pushes codec, media and
 * transport options from shared preferences into the stack, starts the network, sends the REGISTER
 * and hands messageHandler to the stack thread. Each stack event reaches messageHandler, is routed
 * by the ids it carries to the registration, call or message handler, and is then released. Calls
 * are kept in mSipCalls and announced to the ISipServiceListener objects in mListeners; per-call
 * progress goes to each call's own SipCallListener. Audio mode, wake, Wi-Fi and keyguard locks
 * follow call state, an alarm re-sends REGISTER at the account interval, and a connectivity
 * receiver stops and restarts the whole stack when the active network changes.
 */
package com.beldanix.vbyantisip;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;
import com.fenranex.aconyx.mcf.sip.SipCall;
import com.fenranex.aconyx.mcf.sip.SipCallListener;
import com.fenranex.aconyx.mcf.sip.SipInitListener;
import com.fenranex.aconyx.mcf.sip.SipRegistrationException;
import com.fenranex.aconyx.mcf.sip.SipRegistrationListener;
import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.AmsipWakeLock;
import com.beldanix.amsip.AudioCompatibility;
import com.beldanix.amsip.AudioInput;
import com.beldanix.amsip.AudioOutput;
import com.beldanix.amsip.H264MediaCodecDecoder;
import com.beldanix.amsip.H264MediaCodecEncoder;
import com.beldanix.amsip.SipAccount;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * getService exposes the single live instance, which is set only after aminit succeeds in onCreate
 * and cleared in onDestroy, so callers must handle null before initialisation, after an init
 * failure and after destruction.
 */
public class AmsipService extends Service implements ISipService {


    /**
     * Tag for android.util.Log calls; the static TAG below is used with LogAdapter and the few
     * Log.d lines.
     */
    private  String mTag = "AmsipService";
    private static final String TAG = "MCAmsipService";

    /**
     * Passed to aminit in onCreate and to every amreset in StartAmsipLayer and StopAmsipLayer, so
     * each restart of the stack uses the same level.
     */
    private static final int AMSIP_DEBUG_LEVEL = 6;
    /**
     * Lower and upper bounds applied by setMaxCallCount; any requested limit is clamped into the
     * range 1 to 5.
     */
    private static final int DEFAULT_MAX_CALL_COUNT = 1;
    private static final int ALLOWED_MAX_CALL_COUNT = 5;
    /**
     * Given to amoptionenablesessiontimers on every StartAmsipLayer.
     */
    private static final int INVITE_SESSION_EXPIRES = 60; /* in seconds */
    /** Intent action for register refresh */
    private static final String REGISTER_REFRESH_INTENT = "com.fenranex.aconyx.mc.REGISTER_REFRESH";
    /** Intent action for incoming call */
    private static final String INCOMING_CALL_INTENT_ACTION = "fenranex.mcf.SipAdapter.INCOMING_CALL";
    /**
     * Result code sent with the incoming-call PendingIntent both for a newly offered call and for
     * the missed-call notice sent when a call is refused.
     */
    private static final int INCOMING_CALL_RESULT_CODE = 101;
    /**
     * 180 is both sent as the ringing answer to incoming calls and matched against received
     * statuses; 181 to 183 select the forwarded, waiting and progress callbacks in onSipCallEvent,
     * and 182 is also sent to signal that the callee already has a call.
     */
    private final static int CALL_RINGING_CODE = 180;
    private final static int CALL_BEING_FORWARD_CODE = 181;
    private final static int CALL_WAITING_CODE = 182;
    private final static int CALL_PROGRESS_CODE = 183;

    /**
     * Not reassigned in this class; while true an incoming call is refused only when two calls are
     * already active, and when false as soon as one is active.
     */
    private static boolean callWaitingEnable = true;

    /** Android 5.0 and up use ART mode */
    private static final boolean isART = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * Static handle returned by getService; assigned near the end of onCreate and nulled in
     * onDestroy.
     */
    private static AmsipService mAmsipService;

    /**
     * Account used for every SIP operation; filled from preferences by loadSipAccount, replaced by
     * the object passed to register, and nulled in onDestroy.
     */
    private SipAccount mAccount;
    private SharedPreferences mConfiguration;
    /**
     * One generator shared by the ringback and call-waiting tones; stopPlayer stops, releases and
     * nulls it.
     */
    private ToneGenerator mRingbackTone; /* ringing or progress */
    /**
     * Singleton stack task obtained in onCreate; all native calls go through it and it is nulled
     * in onDestroy.
     */
    private AmsipTask mAmsipTask;
    /**
     * Created in onCreate and returned by onBind; null after onDestroy.
     */
    private SipServiceBinder mBinder;

    /**
     * Receivers are kept in fields so the unregister helpers can skip those never registered and
     * make repeated unregister calls harmless.
     */
    private RegisterRefreshBroadcastReceiver registerRefreshReceiver = null;
    private EndAllCallsReceiver endAllCallsReceiver = null;
    private AmsipBroadcastReceiver amsipBroadcastReceiver = null;

    /**
     * Created in onCreate as a synchronized list; every iteration in this class is wrapped in
     * synchronized(mListeners) because a synchronized list does not guard its iterators.
     */
    private List<ISipServiceListener> mListeners = null;

    /**
     * Calls known to the service with their stack ids and state (0 new, 1 provisional response
     * seen, 2 answered, 3 ended); entries are added when a call is placed or an incoming call is
     * offered, and removed by the release event, StopAmsipLayer or an attended-transfer
     * replacement.
     */
    private List<SipCall> mSipCalls = null;
    /**
     * Caps how many not-yet-ended calls initiateOutgoingCall allows; incoming calls are limited by
     * callWaitingEnable instead.
     */
    private int mMaxConcurentCall = 5;

    /** Keep screen active during the call */
    private WakeLock mScreenWakeLock = null;
    /**
     * The Wi-Fi lock and keyguard lock are taken and released together with mScreenWakeLock in
     * turnKeepScreenActiveOn and turnKeepScreenActiveOff.
     */
    private WifiManager mWifiManager;
    private WifiLock mWifiLock;
    private KeyguardManager mKeyguardManager = null;
    private KeyguardLock mKeyguardLock = null;

    /** Incoming call pending? */
    private volatile boolean sIncomingCall = false;
    /** Register refresh count. */
    private int registerRefreshCount = 1;
    /** Register refresh timer set */
    private boolean registerRefreshRunning = false;
    /**
     * True until the connectivity receiver has handled its first broadcast; while true, a
     * connected network starts the stack without stopping it first.
     */
    private boolean isFirstNetworkReceiver = true;
    /** callback to stack events */
    private Handler messageHandler = new Handler() {

        // Runs on the thread that built the service, since the Handler is created without an
        // explicit Looper. Messages are dropped until the stack thread has started; then the event
        // is routed by its ids and released with ameventrelease after the sub-handler, because the
        // sub-handlers still read headers from it.
        @Override
        public void handleMessage(Message msg) {
            if (mAmsipTask == null) {
                return;
            } else if (mAmsipTask.thread_started == false) {
                return;
            }
            /* process the event received */
            long evt = 0;
            // Code -1 carries no native event: every listener receives onNewSipCallEvent(null) and
            // nothing is released.
            if (msg.what == -1) {
                synchronized (mListeners) {
                    for (Iterator<ISipServiceListener> iterator = mListeners.iterator();
                         iterator.hasNext();) {

                        ISipServiceListener sipServiceListener = iterator.next();
                        sipServiceListener.onNewSipCallEvent(null);

                    }
                }
                return;
            } else if (msg.what >= 0) {
                // Non-negative codes carry the native event handle boxed as a Long in obj;
                // negative codes other than -1 leave evt at 0.
                evt = (Long) msg.obj;
            }

            // isART is true from API 21, so a zero or negative handle is dropped here on older
            // runtimes and passed on to the handlers on newer ones.
            if (evt <= 0) {
                if (!isART) {
                    return; /* we do it only with ART! */
                }
            }

            Log.i(mTag, "AmsipEvent received (?" + msg.what + " " + msg.arg1 + " " + msg.arg2 + ")\n");

            // The branches below are an else-if chain, so an event that carries several ids is
            // handled only by the first positive one in the order registration, call, incoming
            // subscription, outgoing subscription, transaction.
            int cid = mAmsipTask.ameventgetcid(evt);
            int rid = mAmsipTask.ameventgetrid(evt);
            int nid = mAmsipTask.ameventgetnid(evt);
            int sid = mAmsipTask.ameventgetsid(evt);

            Log.i(mTag, "cid: " + cid + " rid: " + rid + " nid: " + nid + " sid: " + sid);

            int tid = mAmsipTask.ameventgettid(evt);

            // Registration events go first, so an event with both a registration id and a call id
            // never reaches onSipCallEvent.
            if (rid > 0) {
                onAmsipRegistrationEvent(msg);
                if (evt <= 0) {
                    if (!isART) {
                        return; /* we do it only with ART! */
                    }
                }

                // Release comes only after the sub-handler returns, because the handler reads
                // reason, status and headers from evt.
                mAmsipTask.ameventrelease(evt);
            } else if (cid > 0) {
                onSipCallEvent(msg);
                if (evt <= 0) {
                    if (!isART) {
                        return; /* we do it only with ART! */
                    }
                }
                mAmsipTask.ameventrelease(evt);
            } else if (nid > 0) {
                onIncomingSubscriptionEvent(msg);
                if (evt <= 0) {
                    if (!isART) {
                        return; /* we do it only with ART! */
                    }
                }
                mAmsipTask.ameventrelease(evt);
            } else if (sid > 0) {
                onOutgoingSubscriptionEvent(msg);
                if (evt <= 0) {
                    if (!isART) {
                        return; /* we do it only with ART! */
                    }
                }
                mAmsipTask.ameventrelease(evt);
            } else if (tid > 0) {
                onReceiveIMEvent(msg);
                if (evt <= 0) {
                    if (!isART) {
                        return; /* we do it only with ART! */
                    }
                }
                mAmsipTask.ameventrelease(evt);
            } else {
                if (evt <= 0) {
                    if (!isART) {
                        return; /* we do it only with ART! */
                    }
                }
                mAmsipTask.ameventrelease(evt);
            }
        }
    };

    /** audio setting */
    private AudioManager mAManager;
    /** audio mode in call */
    private boolean mInCallAudioMode = false;
    /**
     * True while the in-call mode and stream solo are applied; the audio-focus listener and
     * setAudioNormalMode check it so solo is only undone when it was set.
     */
    private boolean mSoloEnabled = false;
    /**
     * Created once in setAudioInCallMode and reused, so abandonAudioFocus in setAudioNormalMode
     * gets the same listener that requested focus.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = null;

    /**
     * Constants
     */
    public static final String END_ALL_CALLS_INTENT = "END_ALL_CALLS_INTENT";
    /**
     * Static listener given to register; it receives onRegistering, onRegistrationDone and
     * onRegistrationFailed, including the failure sent when the network is lost.
     */
    private static SipRegistrationListener sSipRegListener;

    /**
     * Video bandwidth pairs in kbit/s chosen in StartAmsipLayer by the wifi_mode preference:
     * 384/384 on Wi-Fi, 128/128 otherwise.
     */
    private static final int DOWNLOAD_RATE_3G = 128; /* in Kbits_s */
    private static final int UPLOAD_RATE_3G = 128; /* in Kbits_s */
    private static final int DOWNLOAD_RATE_WIFI = 384; /* in Kbits_s */
    private static final int UPLOAD_RATE_WIFI = 384; /* in Kbits_s */

    /**
     * Preference keys read by loadSipAccount, written by saveSipAccount and deleted by
     * removeSipAccount; the three methods must use the same set.
     */
    private static final String KEY_USER_DOMAIN = "key_user_domain";
    private static final String KEY_ECHO_CANCELATION = "key_echocancellation";
    private static final String KEY_MULTI_DOMAIN = "key_multi_domain";
    private static final String KEY_DOMAIN = "key_domain";
    private static final String KEY_USER_NAME = "key_username";
    private static final String KEY_PASSWORD = "key_password";
    private static final String KEY_IDENTITY = "key_identity";
    private static final String KEY_OUTBOUND_PROXY = "key_outboundproxy";
    private static final String KEY_PORT = "key_port";
    private static final String KEY_PROTOCOL = "key_protocol";
    private static final String KEY_INTERVAL = "key_interval";
    private static final String KEY_RPORT_ENABLE = "key_rport_enable";
    private static final String KEY_DISPLAY_NAME="key_display_name";

    /**
     * Sent in the user agent as "mcf/1.2 <model>/<release>".
     */
    private static final String VERSION = "1.2";

    /**
     * Adds the listener under the list lock and then replays every call already in mSipCalls
     * through onNewSipCallEvent, so a listener that joins late still learns of existing calls; the
     * replay runs while mListeners is locked.
     */
    @Override
    public void addListener(ISipServiceListener listener) {
        synchronized (mListeners) {
            Log.i(mTag, "mListeners -> addListener");
            mListeners.add(listener);

            for(SipCall call: mSipCalls){
                listener.onNewSipCallEvent(call);
            }

            Log.i(mTag, "mListeners <- addListener");
        }
    }

    /**
     * mListeners is nulled in onDestroy, so removal after destruction is a silent no-op.
     */
    @Override
    public void removeListener(ISipServiceListener listener) {
        if (mListeners != null) {
            synchronized (mListeners) {
                Log.i(mTag, "mListeners -> removeListener");
                mListeners.remove(listener);
                Log.i(mTag, "mListeners <- removeListener");
            }
        }
    }

    /**
     * Sets up audio compatibility values, locks, the hold-music file, the vibrator and the
     * one-time earpiece probe before the lists, account and binder, then initialises the stack. If
     * aminit fails the method returns early, so mAmsipService stays null and no receiver is
     * registered. The stack itself is not started here; StartAmsipLayer runs from register or from
     * the connectivity receiver.
     */
    @Override
    public void onCreate() {
        Log.i(mTag, "lifecycle // onCreate");

        // The compatibility probes must run before any capture starts, since the line after them
        // copies the detected record source into AudioInput.
        AmsipWakeLock.configureAmsipWakeLock(getApplicationContext());
        AudioCompatibility.configureAudioManagerMode(this);
        AudioCompatibility.configureAudioManagerStreamType();
        /* detects if audiomanager_audio_source is supported or not */
        AudioCompatibility.configureAudioRecordAudioSource();
        AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_internal;

        /** get an instance of the PowerManager */
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Screen-dim wake lock that turns the screen on when acquired and keeps it lit briefly
        // after release; it is not reference counted, so one release undoes any number of
        // acquires.
        mScreenWakeLock = pm.newWakeLock((PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE
                | PowerManager.SCREEN_DIM_WAKE_LOCK), "AmsipServiceKeepScreenActive");
        mScreenWakeLock.setReferenceCounted(false);
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Disabled in turnKeepScreenActiveOn so the call screen can show over the lock screen, and
        // re-enabled in turnKeepScreenActiveOff.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("com.vbyantsip.unlockforincomingcall");

        /** Keep the WiFi on while the device is idle.*/
        mWifiManager = (WifiManager) MobileCare.app.getSystemService(Context.WIFI_SERVICE);

        // High-performance Wi-Fi lock, also not reference counted; createWifiLock may yield null,
        // so later use checks for it.
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.vbyantsip.wifi");
        if (mWifiLock != null) {
            mWifiLock.setReferenceCounted(false);
        }
        /** copy the hold music into the files dir */
        try {
            // Copies the raw hold music to files/rings/holdmusic.wav; failures are only printed
            // and do not stop onCreate.
            createFileFromRessource("holdmusic.wav", "/rings", R.raw.holdmusic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * Drop the vibrator if the device has none.
         */
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // hasVibrator is looked up by reflection; if it is missing or throws, the exception is
        // printed and the vibrator is kept.
        try {
            final Method hasVibrator = mVibrator.getClass().getMethod("hasVibrator");
            if (hasVibrator.invoke(mVibrator).equals(Boolean.FALSE)) {
                mVibrator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConfiguration = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        /* check if we are running on a smartphone (have earpiece mode or not) */
        if (mConfiguration.getBoolean("key_haveearpiecemode_set", false) == false) {
            // Runs once per install: key_haveearpiecemode_set marks the probe as done, so the
            // stored key_haveearpiecemode is never recomputed.
            Editor editor = mConfiguration.edit();
            editor.putBoolean("key_haveearpiecemode_set", true);

            // A proximity sensor alone is enough to record that the device has an earpiece mode.
            SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if(mProximity != null)
            {
                editor.putBoolean("key_haveearpiecemode", true);
                Log.i("AmsipService", "smartphone detected");
            }
            else
            {
                // Without a sensor, the supported wake-lock flags and the
                // PROXIMITY_SCREEN_OFF_WAKE_LOCK constant are both read by reflection and the bit
                // is tested; any reflection failure records no earpiece mode.
                try {
                    int supportedFlags = (Integer) pm.getClass()
                            .getDeclaredMethod("getSupportedWakeLockFlags").invoke(pm);
                    Log.i("AmsipService", ">>> Flags supported : " + String.valueOf(supportedFlags));
                    if((supportedFlags &  PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null)) != 0x0)
                    {
                        editor.putBoolean("key_haveearpiecemode", true);
                        Log.i("AmsipService", "smartphone detected");
                    }
                    else
                    {
                        editor.putBoolean("key_haveearpiecemode", false);
                        Log.i("AmsipService", "smartphone not detected");
                    }
                } catch (Exception ex) {
                    editor.putBoolean("key_haveearpiecemode", false);
                    Log.i("AmsipService", "smartphone not detected");
                }
            }
            // commit writes synchronously, so StartAmsipLayer reads the stored
            // key_haveearpiecemode when it picks the audio-processing setting.
            editor.commit();
        }

        // addListener and removeListener depend on this list, so listeners can only be added once
        // onCreate has run.
        mListeners = Collections.synchronizedList(new ArrayList<ISipServiceListener>());

        mAManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

        // Created only if absent; the list is later emptied and nulled in onDestroy.
        if (mSipCalls == null) {
            mSipCalls = Collections.synchronizedList(new ArrayList<SipCall>());
        }

        mAccount = new SipAccount();
        Log.i(mTag, "Load account from oncreate.");

        // The account is read from preferences here and read again at each StartAmsipLayer.
        loadSipAccount();

        mBinder = new SipServiceBinder(this);

        // aminit must succeed before any other stack call; on failure the init listener is told
        // and onCreate stops here.
        mAmsipTask = AmsipTask.getAmsipTask();
        SipInitListener initListener = SIPAdapter.getInstance(this).getInitListener();
        if (mAmsipTask.aminit(AMSIP_DEBUG_LEVEL) != 0) {
            Log.e(mTag, "AmSipTask init failed.");
            if (initListener != null) initListener.onFailure();
            return;
        }
        // Audio registration follows a successful aminit and precedes the optional hardware H264
        // codecs.
        mAmsipTask.registeraudio();

        /** MediaCodec H264 encoding */
        if (mConfiguration.getBoolean("key_videocodec_h264_hw_encoder", false) == true)
        {
            /* switched to MediaCodec encoder (if supported) */
            if (H264MediaCodecEncoder.mMediaCodecInfo != null) {
                // The hardware encoder is registered only when its preference is on and MediaCodec
                // info was found; it receives the SDK level, and only a non-negative result is
                // logged.
                if (mAmsipTask.registermsh264mediaencoder(Build.VERSION.SDK_INT) >= 0) {
                    Log.i(mTag, "MediaCodec Encoder H264 available!");
                }
            }
        }

        /** MediaCodec H264 decoding */
        if (mConfiguration.getBoolean("key_videocodec_h264_hw_decoder", false) == true)
        {
            /* switched to MediaCodec decoder (if supported) */
            if (H264MediaCodecDecoder.mMediaCodecInfo != null) {
                // The same rule applies to the hardware decoder, with its own preference key.
                if (mAmsipTask.registermsh264mediadecoder(Build.VERSION.SDK_INT) >= 0) {
                    Log.i(mTag, "MediaCodec Decoder H264 available!");
                }
            }
        }

        // Set only after a successful init, then the init listener is told of success.
        mAmsipService = this;
        if (initListener != null) initListener.onSuccess();

        /* Register Network broadcast receiver */
        amsipBroadcastReceiver = new AmsipBroadcastReceiver();
        // Connectivity, headset-plug and Bluetooth connection broadcasts share one receiver; the
        // connectivity events are the ones that stop and restart the stack.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

        registerReceiver(amsipBroadcastReceiver, intentFilter);

        registerRefreshReceiver = new RegisterRefreshBroadcastReceiver();
        // The register-refresh alarm fires a plain broadcast, so this receiver is registered with
        // the context rather than locally.
        IntentFilter registerFilter = new IntentFilter(REGISTER_REFRESH_INTENT);
        registerReceiver(registerRefreshReceiver, registerFilter);

        endAllCallsReceiver = new EndAllCallsReceiver();
        // END_ALL_CALLS_INTENT is only listened for through LocalBroadcastManager, so senders must
        // use local broadcasts.
        LocalBroadcastManager.getInstance(MobileCare.app).registerReceiver
                (endAllCallsReceiver, new IntentFilter(END_ALL_CALLS_INTENT));
    }

    /**
     * Invokes m on this service with args; invocation and access failures are only logged, while
     * other exceptions such as a wrong argument list still propagate.
     */
    void invokeMethod(Method m, Object[] args) {
        try {
            m.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.e(mTag, "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.e(mTag, "Unable to invoke method", e);
        }
    }

    /**
     * Schedules a REGISTER_REFRESH_INTENT broadcast registerInterval seconds from now, for example
     * 300 gives a first firing 300000 ms later. On API 23 and up the alarm fires once even in idle
     * and the refresh receiver re-arms it each time; on older versions it repeats with the same
     * period. Request code 0 and flags 0 give the PendingIntent that stopRegisterRefreshTimer
     * cancels.
     */
    public void startRegisterRefreshTimer(Context context, int registerInterval) {


        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(REGISTER_REFRESH_INTENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Set the alarm to start at now() + registerInterval
        long registerTime = System.currentTimeMillis() + (registerInterval * 1000);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, registerTime, pendingIntent); // one-shot, re-armed by the receiver
        }
        else {
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, registerTime, registerInterval*1000, pendingIntent);
        }

        // Once set, later registration successes no longer arm the timer; only
        // stopRegisterRefreshTimer clears it.
        registerRefreshRunning = true;
        LogAdapter.debug("Register Refresh Timer set.");
    }

    /**
     * Rebuilds a PendingIntent with the same action and request code, which AlarmManager matches
     * to cancel the alarm set by startRegisterRefreshTimer.
     */
    public void stopRegisterRefreshTimer(Context context) {

        Intent intent = new Intent(REGISTER_REFRESH_INTENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);

        registerRefreshRunning = false;
        LogAdapter.debug("Register Refresh Timer cancelled.");
    }

    /**
     * Copies a raw resource to filesDir plus path plus filename only if that file does not exist
     * yet, so an installed copy is never overwritten when the resource changes. Only the last
     * directory level is created with mkdir, and data is copied in 2048-byte blocks; IO errors are
     * printed and swallowed.
     */
    public void createFileFromRessource(String filename, String path, int ringtone) {
        String ringtonefiledir = getApplication().getApplicationContext().getFilesDir().getAbsolutePath() + path;

        File theFile = new File(ringtonefiledir, filename);

        try {
            File thedir = new File(ringtonefiledir);
            if (!thedir.exists()) {
                if (thedir.mkdir()) {
                    Log.i(mTag, path + " directory Created");
                } else {
                    Log.e(mTag, path + " directory Not created");
                }
            }

            if (theFile.exists() == false) {
                // createNewFile returns false when the file appeared meanwhile, and then nothing
                // is written.
                if (theFile.createNewFile()) {
                    /** If the file doesn't exist, create it and write the contents */
                    BufferedOutputStream ringout = new BufferedOutputStream(new FileOutputStream(theFile));
                    BufferedInputStream inraw = new BufferedInputStream(getResources().openRawResource(ringtone));
                    byte[] buf = new byte[2048];
                    int len;
                    while ((len = inraw.read(buf)) > 0) {
                        ringout.write(buf, 0, len);
                    }
                    ringout.flush();
                    ringout.close();
                    Log.i(mTag, theFile.getAbsolutePath() + " Created");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws; that is swallowed and the field is
     * nulled so a second call does nothing.
     */
    private void unregisterAmsipBroadcastReceiver() {
        if(amsipBroadcastReceiver != null) {
            try {
                Log.i(mTag, "unregisterAmsipBroadcastReceiver start...");
                unregisterReceiver(amsipBroadcastReceiver);
            } catch (Exception e) {}
            Log.i(mTag, "unregisterAmsipBroadcastReceiver DONE.");
            amsipBroadcastReceiver = null;
        }
    }

    /**
     * Same pattern for the local end-all-calls receiver.
     */
    private void unregisterEndAllCallsReceiver() {
        if(endAllCallsReceiver != null) {
            try {
                Log.i(mTag, "unregisterEndAllCallsReceiver start...");
                LocalBroadcastManager.getInstance(MobileCare.app).unregisterReceiver(endAllCallsReceiver);
            } catch (Exception e) {}
            Log.i(mTag, "unregisterEndAllCallsReceiver DONE.");
            endAllCallsReceiver = null;
        }
    }

    /**
     * Same pattern for the refresh receiver; the alarm itself is cancelled by StopAmsipLayer
     * through stopRegisterRefreshTimer.
     */
    private void unregisterRegisterRefreshReceiver() {
        if(registerRefreshReceiver != null) {
            try {
                unregisterReceiver(registerRefreshReceiver);
                LogAdapter.debug("Stop Register refresh reciever.");
            } catch (Exception e) {}
            registerRefreshReceiver = null;
        }
    }

    /**
     * Receivers go first so no network change can restart the stack during teardown.
     * StopAmsipLayer then ends calls and resets the stack, messageHandler is dropped before
     * amquit, and the remaining fields are cleared; audio is restored before mAManager is nulled
     * because setAudioNormalMode uses it.
     */
    @Override
    public void onDestroy() {
        Log.i(mTag, "lifecycle // onDestroy");

        unregisterAmsipBroadcastReceiver();
        unregisterRegisterRefreshReceiver();
        unregisterEndAllCallsReceiver();
        StopAmsipLayer();
        messageHandler = null; // ensure no messages from other thread can be received from now.
        mAmsipTask.amquit();

        mAmsipService = null;

        mConfiguration = null;

        mAmsipTask = null;
        mAccount = null;

        mSipCalls.clear();
        mSipCalls = null;

        setAudioNormalMode();
        turnKeepScreenActiveOff();
        mAManager = null;

        stopPlayer();
        mVibrator = null;
        synchronized (mListeners) {
            mListeners.clear();
        }
        mListeners = null;

        mBinder = null;
    }



    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is only
     * logged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogAdapter.debug("MCAmsipService", "onStartCommand() called with: " + "intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        return Service.START_STICKY;
    }

    /**
     * Returns the binder built in onCreate, or null once onDestroy has run.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogAdapter.debug("MCAmsipService", "onBind() called with: " + "intent = [" + intent + "]");
        return mBinder;
    }

    public static AmsipService getService() {
        return mAmsipService;
    }

    @Override
    public AmsipTask getAmsipTask() {
        return mAmsipTask;
    }

    /**
     * Chooses one of two fixed argument sets for amoptionenablewebrtcapm. The reduced set is used
     * only when enable is true and key_apm_in_earpiecemode is unset or false; every other
     * combination, including enable false from setSpeakerModeOn, gets the full set.
     */
    private void webrtcapm_configure(Boolean enable) {
        if(mConfiguration.getBoolean("key_apm_in_earpiecemode", false)== false && enable)
        {
            mAmsipTask.amoptionenablewebrtcapm(0, 0, 1, 3, 0, 3, 0, 1, 15, 9, 0); // no echo,hpf, noise suppress
            Log.i(mTag, "earpiece_mode: audio processing (aec/ns/agc/hpf) disabled");
        }
        else
        {
            mAmsipTask.amoptionenablewebrtcapm(1, 1, 1, 3, 1, 3, 1, 1, 15, 9, 1);
            Log.i(mTag, "speaker_mode: audio processing (aec/ns/agc/hpf) enabled");
        }
    }

    /**
     * Configure internal echo canceller
     */
    private void amsipapm_configure(Boolean enable) {
        // Used instead of webrtcapm_configure whenever key_apm_alternative is anything other than
        // "0"; its arguments are fixed.
        mAmsipTask.amoptionenableechocanceller(1, 160, 3200);
        Log.i(mTag, "speaker_mode: echo canceller enabled");
    }

    @Override
    public int getMaxCallCount() {
        return mMaxConcurentCall;
    }

    /**
     * Clamps the requested limit, for example 0 becomes 1, 7 becomes 5 and 3 stays 3.
     */
    @Override
    public void setMaxCallCount(int mMaxConcurentCall) {
        if (mMaxConcurentCall < DEFAULT_MAX_CALL_COUNT) {
            this.mMaxConcurentCall = DEFAULT_MAX_CALL_COUNT;
        } else if (mMaxConcurentCall > ALLOWED_MAX_CALL_COUNT) {
            this.mMaxConcurentCall = ALLOWED_MAX_CALL_COUNT;
        } else {
            this.mMaxConcurentCall = mMaxConcurentCall;
        }
    }

    /**
     * Broadcast used to announce incoming and missed calls; register stores the caller's intent
     * here, and the first incoming call builds a default one if none was given.
     */
    private static PendingIntent sIncomingCallPendingIntent;

    /**
     * Returns -999 when the account is incomplete, -998 while an incoming call is being offered or
     * when the active-call limit is reached, the stack's own value when starting the session
     * fails, and otherwise the new call id. Only on success is the call added to mSipCalls,
     * announced to listeners and the screen kept on.
     */
    @Override
    public int initiateOutgoingCall(String to, boolean wantVideo)
    {
        if (mAccount.isDefined() == false) {
            LogAdapter.error("initiateOutgoingCall: account is not defined");
            return -999;
        }

        if( sIncomingCall == true )
        {
            LogAdapter.error(TAG, "Existing incoming call, can't start another call");
            return -998;
        }

        int activeCalls = 0;

        // Counts calls that have a stack id and are not ended (state 0 to 2); with the default
        // limit of 5, a sixth such call is refused.
        for(SipCall call : mSipCalls){
            if(call.cid > 0 && call.mState <= 2 ) {
                activeCalls++;
            }
        }


        LogAdapter.debug(TAG,"Call count on initiating new outgoing call :: " + activeCalls);

        if(activeCalls >= mMaxConcurentCall){
            LogAdapter.error("initiateOutgoingCall: Too much call. Max count: "+mMaxConcurentCall+", current count: "+activeCalls);
            return -998;
        }

        int result = 0;

        to = to.trim();
        if (to.startsWith("sip:") || to.startsWith("\"") || to.endsWith(">") || to.endsWith("<")) {
            /* already a sip uri */
        } else {
            to = String.format("sip:%s@%s", to, mAccount.getDomain());
        }
        LogAdapter.debug("Making call to: " + to);

        /* create a sip_call object */
        SipCall mCall = new SipCall();

        mCall.tid = 0;
        mCall.cid = 0;
        mCall.did = 0;
        mCall.mState = 0;
        mCall.mRemoteUri = to;
        String route = null;
        // A non-empty outbound proxy becomes a loose route, for example proxy.example.com gives
        // "<sip:proxy.example.com;lr>"; otherwise route stays null.
        if (mAccount.getOutboundProxy() != null && mAccount.getOutboundProxy().length() != 0) {
            route = "<sip:" + mAccount.getOutboundProxy() + ";lr>";
        }

        String from = mAccount.getIdentity();
        if(mAccount.getDisplayName() != null) {
            from = "\""+mAccount.getDisplayName()+"\""+from;
        }

        int cid = 0;
        // Video calls also set mVideoStarted, which later listeners and the log read.
        if (wantVideo) {
            cid = mAmsipTask.amsessionstartwithvideo(from, to, "sip:" + mAccount.getDomain(), route);
            mCall.mVideoStarted = true;
        } else {
            cid = mAmsipTask.amsessionstart(from, to, "sip:" + mAccount.getDomain(), route);
        }
        LogAdapter.debug("Call started with video: " + mCall.mVideoStarted);
        // A zero or negative id means the stack did not create the session; the call object is
        // discarded without being added or announced.
        if( cid <= 0 ) {
            result = cid;
            // for error, return here
            return result;
        }

        result = cid;

        mCall.cid = cid;
        mSipCalls.add(mCall);

        synchronized (mListeners) {
            for (Iterator<ISipServiceListener> iterator = mListeners.iterator();
                 iterator.hasNext();) {

                ISipServiceListener sipServiceListener = iterator.next();
                sipServiceListener.onNewSipCallEvent(mCall);

            }
        }
        // The screen, Wi-Fi and keyguard locks are taken for outgoing calls too; they are released
        // when the last call ends.
        turnKeepScreenActiveOn();

        return result;
    }

    @Override
    public synchronized int StopAmsipLayer() {
        LogAdapter.debug("Stopping Sip layer...");

        if (mAmsipTask == null) {
            return -1;
        }

        // Runs before the calls are ended, so each established call's listener first sees
        // onError(-10) and then the end; this happens on every stop, including network changes and
        // re-registration.
        throwNetworkDisconnectError();

        if (mAmsipTask.thread_started) {
            for (SipCall call : mSipCalls) {
                if ((call.cid > 0) && (call.did > 0)) {
                    call.endCall();
                }
            }
        }

        // The refresh count goes back to 1 so the next registration starts from the default until
        // a short expiry is seen again.
        registerRefreshCount = 1;
        stopRegisterRefreshTimer(getApplicationContext());

        // Only a registration the stack accepted (positive id) is stopped.
        if (registration_id > 0) {
            Log.d(TAG, "StopAmsipLayer() called amregisterstop Register_am");
            int status = mAmsipTask.amregisterstop(registration_id);
            LogAdapter.debug("StopAmsipLayer:: register stop with status: " + status);
        }

        mAmsipTask.stop();
        /* Stop the thread */
        LogAdapter.debug("StopAmsipLayer:: Amsip task stop");

        // Every call left in the list, including ones that never had a dialog, is marked ended and
        // reported removed before the list is emptied.
        registration_id = 0;
        for (SipCall mCall : mSipCalls) {
            mCall.did = 0;
            mCall.mState = 3;
            synchronized (mListeners) {
                for (Iterator<ISipServiceListener> iterator = mListeners.iterator(); iterator
                        .hasNext(); ) {

                    ISipServiceListener sipServiceListener = iterator.next();
                    sipServiceListener.onRemoveSipCallEvent(mCall);

                }
            }
        }

        mSipCalls.clear();
        sIncomingCall = false;
        LogAdapter.debug("StopAmsipLayer:: calls cleared..");

        stopPlayer();
        setAudioNormalMode();
        turnKeepScreenActiveOff();

        // Resetting here leaves the stack ready for the amreset that StartAmsipLayer issues again
        // at its own start.
        if (mAmsipTask.amreset(AMSIP_DEBUG_LEVEL) != 0) {
            android.util.Log.e(mTag, "amreset failed\n");
            return -1;
        }

        LogAdapter.debug("Sip service layer stopped.");

        return 0;
    }

    @Override
    public synchronized int StartAmsipLayer() {
        LogAdapter.debug("Starting sip layer...");
        loadSipAccount(); /* let's reload it in all case! */

        if (mAccount.isDefined() == false) {
            LogAdapter.error("StartAmsipLayer::Sip account is not defined.");
            return -999;
        }

        if (mAmsipTask.amreset(AMSIP_DEBUG_LEVEL) != 0) {
            android.util.Log.e(mTag, "amreset failed\n");
            return -1;
        }

        int nb_codecs = 0;

        /* default: all disabled */
        mAmsipTask.amcodecinfomodify(0, 0, "PCMU/8000", 0, 0, 0);
        // All five audio slots are first disabled, then the enabled codecs fill slots from 0
        // upward in preference order while nb_codecs counts them; for example with only G729 and
        // PCMU enabled on Wi-Fi, slot 0 is g729, slot 1 PCMU and slots 2 to 4 stay disabled.
        mAmsipTask.amcodecinfomodify(1, 0, "PCMU/8000", 0, 0, 0);
        mAmsipTask.amcodecinfomodify(2, 0, "PCMU/8000", 0, 0, 0);
        mAmsipTask.amcodecinfomodify(3, 0, "PCMU/8000", 0, 0, 0);
        mAmsipTask.amcodecinfomodify(4, 0, "PCMU/8000", 0, 0, 0);
        // wifi_mode is written by the connectivity receiver just before it calls StartAmsipLayer,
        // so the order follows the current network type.
        if (mConfiguration.getBoolean("wifi_mode", false))
        {
            /* codec order on wifi */
            if (AudioCodec.G729) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "g729/8000", 0, 0, 0);
            }
            if (AudioCodec.SILKWB) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "SILK/16000", 0, 0, 0);
            }
            if (AudioCodec.G722) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "g722/8000", 0, 0, 0);
            }
            if (AudioCodec.OPUS) {
                // The Wi-Fi and mobile lists pass different numeric arguments for OPUS and speex,
                // so moving between networks changes those settings as well as the order.
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "OPUS/48000", 65, 0,  1);
            }
            if (AudioCodec.SPEEX16) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "speex/16000", 6, 0, 0);
            }
            if (AudioCodec.ISAC16) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "isac/16000", 0, 0, 0);
            }
            if (AudioCodec.SILKNB) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "SILK/8000", 0, 0, 0);
            }
            if (AudioCodec.SPEEX8) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "speex/8000", 6, 0, 0);
            }
            if (AudioCodec.ILBC) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "iLBC/8000", 30, 0, 0);
            }
            if (AudioCodec.GSM) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "GSM/8000", 0, 0, 0);
            }
            if (AudioCodec.PCMU) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "PCMU/8000", 0, 0, 0);
            }
            if (AudioCodec.PCMA) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "PCMA/8000", 0, 0, 0);
            }
        } else {
            /* codec order on mobile network */
            if (AudioCodec.G729) {
                // On mobile networks the narrowband codecs come before the wideband ones.
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "g729/8000", 0, 0, 0);
            }
            if (AudioCodec.SILKNB) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "SILK/8000", 0, 0, 0);
            }
            if (AudioCodec.G722) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "g722/8000", 0, 0, 0);
            }
            if (AudioCodec.OPUS) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "OPUS/48000", 17, 0,  1);
            }
            if (AudioCodec.SPEEX8) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "speex/8000", 2, 0, 0);
            }
            if (AudioCodec.ILBC) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "iLBC/8000", 30, 0, 0);
            }
            if (AudioCodec.GSM) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "GSM/8000", 0, 0, 0);
            }
            if (AudioCodec.SILKWB) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "SILK/16000", 0, 0, 0);
            }
            if (AudioCodec.SPEEX16) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "speex/16000", 2, 0, 0);
            }
            if (AudioCodec.ISAC16) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "isac/16000", 0, 0, 0);
            }
            if (AudioCodec.PCMU) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "PCMU/8000", 0, 0, 0);
            }
            if (AudioCodec.PCMA) {
                mAmsipTask.amcodecinfomodify(nb_codecs++, 1, "PCMA/8000", 0, 0, 0);
            }
        }

        /* fallback when no codec is enabled */
        if (nb_codecs == 0) {
            // When no AudioCodec flag is set, slots 0 to 4 receive this fixed list instead.
            mAmsipTask.amcodecinfomodify(0, 1, "SILK/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(1, 1, "GSM/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(2, 1, "iLBC/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(3, 1, "PCMU/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(4, 1, "PCMA/8000", 0, 0, 0);
        }

        if (mConfiguration.getBoolean("wifi_mode", false)) {
            // The codec attribute value differs between Wi-Fi and mobile networks.
            mAmsipTask.amcodecattrmodify(0, 0);
        } else {
            mAmsipTask.amcodecattrmodify(0, 30);
        }

        if (VideoCodec.OPENH264) {
            // Exactly one of the two H264 encoder filters stays enabled, chosen by
            // VideoCodec.OPENH264.
            int fstatus = mAmsipTask.amoptiondisablefilter("MSX264Enc");
            LogAdapter.debug("H264 disable status: " + fstatus);
            int ustatus = mAmsipTask.amoptionenablefilter("MSOPENH264Enc");
            LogAdapter.debug("Open H264 enable status: " + ustatus);
        } else {
            int fstatus = mAmsipTask.amoptiondisablefilter("MSOPENH264Enc");
            LogAdapter.debug("Open H264 disable status: " + fstatus);
            int ustatus = mAmsipTask.amoptionenablefilter("MSX264Enc");
            LogAdapter.debug("H264 enable status: " + ustatus);
        }
        // VP8 disabled by default
        mAmsipTask.amvideocodecinfomodify(0, 0, "VP8/90000", 0, 0, 0);
        if (VideoCodec.VP8) {
            mAmsipTask.amvideocodecinfomodify(0, 1, "VP8/90000", 0, 0, 0);
        }
        // H264 disabled by default
        mAmsipTask.amvideocodecinfomodify(1, 0, "H264/90000", 1, 0, 0);
        if (VideoCodec.H264) {
            mAmsipTask.amvideocodecinfomodify(1, 1, "H264/90000", VideoCodec.H264_PKT_MODE, 0, 0);
        }
        // MP4V disabled by default
        mAmsipTask.amvideocodecinfomodify(2, 0, "MP4V-ES/90000", 0, 0, 0);
        if (VideoCodec.MP4V) {
            mAmsipTask.amvideocodecinfomodify(2, 1, "MP4V-ES/90000", 0, 0, 0);
        }
        // H263 disabled by default
        mAmsipTask.amvideocodecinfomodify(3, 0, "H263-1998/90000", 0, 0, 0);
        if (VideoCodec.H263) {
            mAmsipTask.amvideocodecinfomodify(3, 1, "H263-1998/90000", 0, 0, 0);
        }

        /* video bandwidth */
        int bandwidth_up = UPLOAD_RATE_3G;
        // Example: on Wi-Fi both directions get 384 kbit/s, otherwise 128 kbit/s.
        int bandwidth_down = DOWNLOAD_RATE_3G;

        if (mConfiguration.getBoolean("wifi_mode", false)) {
            bandwidth_up = UPLOAD_RATE_WIFI;
            bandwidth_down = DOWNLOAD_RATE_WIFI;
        }
        // err from this call is checked only after the user-agent and audio options are set.
        int err = mAmsipTask.amvideocodecattrmodify(bandwidth_up, bandwidth_down);

        mAmsipTask.amoptionsetuseragent("mcf/" + VERSION + " " + Build.MODEL + "/" + Build.VERSION.RELEASE);

        mAmsipTask.amoptionsetaudiooptioninteger(5000, AudioCompatibility.getRate(16000));

        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetrate failed\n");
        }

        /* configure audio processing */
        Boolean apm_enable = true;
        // key_haveearpiecemode defaults to true here, so processing stays enabled unless the probe
        // in onCreate stored false.
        if (mConfiguration.getBoolean("key_haveearpiecemode", true)==false) {
            apm_enable = false;
        }
        String apm_alternative = mConfiguration.getString("key_apm_alternative", "0");
        Log.i(mTag, "key_apm_alternative = " + apm_alternative);
        // "0" selects the WebRTC processing path; any other stored value selects the stack's own
        // echo canceller.
        if (apm_alternative.equalsIgnoreCase("0")) {
            webrtcapm_configure(apm_enable);
        } else {
            amsipapm_configure(apm_enable);
        }

        err = mAmsipTask.amoptionsetoptioninteger(1003, 1);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionenablerport failed\n");
        }
        // The masquerade-contact setting follows the account's rport flag: 1 when enabled, 0 when
        // not.
        err = mAmsipTask.ammasqueradecontact(mAccount.isRportEnable()? 1 : 0);

        LogAdapter.debug(mTag, "rport enable: " + (mAccount.isRportEnable()? 1 : 0));

        if (err != 0) {
            android.util.Log.e(mTag, "ammasqueradecontact failed\n");
        }

        err = mAmsipTask.amoptionsetoptioninteger(1005, 1);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetdnscapabilities failed\n");
        }
        err = mAmsipTask.amoptionsetinitialaudioport(18066);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetinitialaudioport failed\n");
        }

        err = mAmsipTask.amoptionselectinsoundcard(0);
        // Each sound-card selection is retried once before its failure is logged.
        if (err != 0) {
            err = mAmsipTask.amoptionselectinsoundcard(0);
        }
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionselectinsoundcard failed\n");
        }
        err = mAmsipTask.amoptionselectoutsoundcard(0);
        if (err != 0) {
            err = mAmsipTask.amoptionselectoutsoundcard(0);
        }
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionselectoutsoundcard failed\n");
        }

        err = mAmsipTask.amoptionsetallowedmethods("INVITE, ACK, BYE, OPTIONS, CANCEL, REFER, SUBSCRIBE, NOTIFY");
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetallowedmethods failed\n");
        }
        err = mAmsipTask.amoptionsetsupportedextensions("100rel, replaces, timer");
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetsupportedextensions failed\n");
        }

        err = mAmsipTask.amoptionenablesessiontimers(INVITE_SESSION_EXPIRES);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionenablesessiontimers failed\n");
        }

        // The account domain is passed as the gateway used for IPv4 selection.
        err = mAmsipTask.amoptionsetipv4forgateway(mAccount.getDomain());
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetipv4forgateway failed\n");
        }
        Log.i(mTag, "amoptionsetipv4forgateway success\n");

        /* configure STUN */
        String stun_server = mConfiguration.getString("key_stunserver", null);
        // The stored STUN server is optional; an empty or missing value skips the call.
        if (stun_server != null && stun_server.length() > 0) {
            mAmsipTask.amoptionenableturnserver(stun_server, 1);
        }

        err = mAmsipTask.amoptionsetoptioninteger(1002, 1);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionenablesymmetricrtp failed\n");
        }

        Log.i(mTag, "before password set\n");
        err = mAmsipTask.amoptionsetpassword(mAccount.getDomain(), mAccount.getUserid()+"@"+mAccount.getDomain(), mAccount.getPasswd());

        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetpassword failed\n");
        }
        Log.i(mTag, "amoptionsetpassword success\n");

        /* RTP/RTCP multiplexing */
        if (VideoCodec.RTCP_MUX) {
            err = mAmsipTask.amoptionsetoptioninteger(1035, 1);
        } else {
            err = mAmsipTask.amoptionsetoptioninteger(1035, 0);
        }

        mConfiguration.getString("key_encryption", "RTP");

        // The profile follows the SRTP and TMMBR flags: both give RTP/SAVPF, SRTP alone RTP/SAVP,
        // TMMBR alone RTP/AVPF, neither RTP/AVP.
        String ms_rtp_profile = "RTP/AVP";
        if (VideoCodec.SRTP) {
            if (VideoCodec.TMMBR) {
                ms_rtp_profile = "RTP/SAVPF";
            } else {
                ms_rtp_profile = "RTP/SAVP";
            }
        } else {
            if (VideoCodec.TMMBR) {
                ms_rtp_profile = "RTP/AVPF";
            } else {
                ms_rtp_profile = "RTP/AVP";
            }
        }

        if (ms_rtp_profile.equalsIgnoreCase("RTP/AVP (+optional SRTP)")) {
            mAmsipTask.amoptionsetoptioninteger(1006, 1);
        } else {
            mAmsipTask.amoptionsetoptioninteger(1006, 0);
        }

        /* configure rtp profile */
        if (ms_rtp_profile.equalsIgnoreCase("RTP/AVP (+optional SRTP)")) {
            // Each branch writes the same profile string to both options 1014 and 1015.
            mAmsipTask.amoptionsetoptionstring(1014, "RTP/AVP");
            mAmsipTask.amoptionsetoptionstring(1015, "RTP/AVP");
        } else if (ms_rtp_profile.equalsIgnoreCase("RTP/AVP")) {
            mAmsipTask.amoptionsetoptionstring(1014, "RTP/AVP");
            mAmsipTask.amoptionsetoptionstring(1015, "RTP/AVP");
        } else if (ms_rtp_profile.equalsIgnoreCase("RTP/AVPF")) {
            mAmsipTask.amoptionsetoptionstring(1014, "RTP/AVPF");
            mAmsipTask.amoptionsetoptionstring(1015, "RTP/AVPF");
        } else if (ms_rtp_profile.equalsIgnoreCase("RTP/SAVP")) {
            mAmsipTask.amoptionsetoptionstring(1014, "RTP/SAVP");
            mAmsipTask.amoptionsetoptionstring(1015, "RTP/SAVP");
        } else if (ms_rtp_profile.equalsIgnoreCase("RTP/SAVPF")) {
            mAmsipTask.amoptionsetoptionstring(1014, "RTP/SAVPF");
            mAmsipTask.amoptionsetoptionstring(1015, "RTP/SAVPF");
        } else if (ms_rtp_profile.equalsIgnoreCase("UDP/TLS/RTP/SAVP")) {
            mAmsipTask.amoptionsetoptionstring(1014, "UDP/TLS/RTP/SAVP");
            mAmsipTask.amoptionsetoptionstring(1015, "UDP/TLS/RTP/SAVP");
        } else if (ms_rtp_profile.equalsIgnoreCase("UDP/TLS/RTP/AVPF")) {
            mAmsipTask.amoptionsetoptionstring(1014, "UDP/TLS/RTP/AVPF");
            mAmsipTask.amoptionsetoptionstring(1015, "UDP/TLS/RTP/AVPF");
        } else if (ms_rtp_profile.equalsIgnoreCase("UDP/TLS/RTP/SAVPF")) {
            mAmsipTask.amoptionsetoptionstring(1014, "UDP/TLS/RTP/SAVPF");
            mAmsipTask.amoptionsetoptionstring(1015, "UDP/TLS/RTP/SAVPF");
        }

        int audiortpport = 12600;
        // The RTP base port comes from key_rtp_port_range; a value that does not parse as an
        // integer keeps 12600.
        String strportrange = mConfiguration.getString("key_rtp_port_range", "12600");
        try {
            audiortpport = Integer.valueOf(strportrange).intValue();
        } catch (Exception e) {

        }

        err = mAmsipTask.amoptionsetoptioninteger(1001, audiortpport);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetinitialaudioport failed");
        }

        // Audio and video jitter modes are fixed values, not read from preferences.
        err =  mAmsipTask.amoptionsetjittermode(-40);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetjittermode failed");
        }

        err =  mAmsipTask.amoptionvideosetjittermode(-20);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionvideosetjittermode failed");
        }

        int dscp = 0;
        // Each DSCP value is read as a string; an unparsable value sends 0 rather than the
        // default, for example "abc" for key_dscp_audio sends 0, not 56.
        String value = mConfiguration.getString("key_dscp_sip", "0");
        try {
            dscp = (Integer.valueOf(value).intValue());
        } catch (Exception e) {

        }
        err = mAmsipTask.amoptionsetoptioninteger(1008, dscp);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetdscpvalue failed");
        }

        value = mConfiguration.getString("key_dscp_audio", "56");
        dscp = 0;
        try {
            dscp = (Integer.valueOf(value).intValue());
        } catch (Exception e) {

        }
        err = mAmsipTask.amoptionsetoptioninteger(1009, dscp);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetaudiodscp failed");
        }

        value = mConfiguration.getString("key_dscp_video", "40");
        dscp = 0;
        try {
            dscp = (Integer.valueOf(value).intValue());
        } catch (Exception e) {

        }
        err = mAmsipTask.amoptionsetoptioninteger(1010, dscp);
        if (err != 0) {
            android.util.Log.e(mTag, "amoptionsetvideodscp failed");
        }

        /* start the network and threads */
        int transfind = mAmsipTask.amnetworkstart(mAccount.getTransport(), mAccount.getTransport().equalsIgnoreCase("tcp")?58190:0); // fixed port for tcp
        // Only TCP asks for its fixed port first; other transports already ask for port 0, so
        // their retry repeats the same request.
        LogAdapter.debug("dks transport: " + mAccount.getTransport() + ":" + (mAccount.getTransport().equalsIgnoreCase("tcp")?58190:0));

        if (transfind < 0) {
            LogAdapter.debug("dks Use random sip port");
            // fall back to a random port
            transfind = mAmsipTask.amnetworkstart(mAccount.getTransport(), 0);
        }

        // A second failure returns -1 before any registration, leaving the stack thread unstarted.
        if (transfind < 0) {
            android.util.Log.e(mTag, "amnetworkstart failed\n");
            return -1;
        }

        String username = mAccount.getUserid();
        // Registers "sip:userid@domain" against "sip:domain" through the outbound proxy with the
        // account interval; the returned id is kept for refresh and stop.
        String from = "sip:" + username + "@" + mAccount.getDomain();

        Log.d(TAG, "StartAmsipLayer() called amregisterstart Register_am");
        registration_id = mAmsipTask.amregisterstart(from, "sip:" + mAccount.getDomain(), mAccount.getOutboundProxy(), mAccount.getRegisterInterval());

        // The stack thread starts only after the REGISTER is queued; handleMessage ignores
        // messages until the thread reports itself started.
        mAmsipTask.start(messageHandler);

        if (registration_id > 0) {
            LogAdapter.debug("Registered with RegistrationId: " + registration_id);
            if (sSipRegListener != null){
                sSipRegListener.onRegistering(mAccount.getIdentity());
            }
        }
        else {
            LogAdapter.debug("Registration failed for identitiy :: " + mAccount.getIdentity() + " ,domain ::  sip:" + mAccount.getDomain() + " ,proxy :: " + mAccount.getOutboundProxy() + " , reg interval :: " + mAccount.getRegisterInterval());
            // A zero or negative registration id is passed to onRegistrationFailed as the status.
            if(sSipRegListener != null)
                sSipRegListener.onRegistrationFailed(mAccount.getIdentity(), registration_id ,"Registration failed");
        }

        // Each start ends in normal audio mode; in-call mode is set only when a call is answered.
        setAudioNormalMode();

        return transfind;
    }

    private PendingIntent prepareIncomingCallPendingIntent() {
        // broadcast pending intent for incoming calls
        Intent intent = new Intent();
        intent.setAction(INCOMING_CALL_INTENT_ACTION);

        // Broadcast PendingIntent for INCOMING_CALL_INTENT_ACTION with request code 0 on this
        // service's context.
        return PendingIntent.getBroadcast(this, 0, intent, 2);
    }

    /**
     * Creates a one-off generator on the voice-call stream, starts the call-waiting tone for 3000
     * ms and releases the generator; creation failures are printed.
     */
    private void playCallWaitingTone() {
        try {
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING, 3000);
            toneGenerator.release();
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Takes the Call-ID part of a Replaces value, before the first ';' and trimmed, and looks for
     * a call that has a stack id, is not ended and has a stored Call-ID. The stored value may
     * still carry its header name, so it matches exactly or as a suffix after ':' or ': '; for
     * example "abc@host;to-tag=1;from-tag=2" matches a stored "Call-ID: abc@host". An empty id
     * returns false.
     */
    private boolean replacesExistingDialog(String replaces) {
        int sep = replaces.indexOf(';');
        String callId = (sep >= 0 ? replaces.substring(0, sep) : replaces).trim();
        if (callId.length() == 0) {
            return false;
        }
        for (SipCall call : mSipCalls) {
            if (call.cid <= 0 || call.mState >= 3 || call.mDialogCallId == null) {
                continue;
            }
            String dialogCallId = call.mDialogCallId.trim();
            if (dialogCallId.equals(callId) || dialogCallId.endsWith(":" + callId)
                    || dialogCallId.endsWith(": " + callId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips everything up to and including the first ':' when that colon is not the first
     * character, for example "Refer-To: <sip:a@b>" becomes "<sip:a@b>"; null is returned
     * unchanged.
     */
    private String getEventHeader(long eventId, String headerName) {
        String headerValue = mAmsipTask.ameventgetrequestheader(eventId, headerName, 0);
        /* strip the header name */
        if (headerValue != null && headerValue.indexOf(":") > 0) {
            headerValue = headerValue.substring(headerValue.indexOf(":") + 1).trim();
        }
        return headerValue;
    }

    /** Call event handling */
    private int onSipCallEvent(Message msg) {
        // Finds the call by its stack id, creates it for code 2 when unknown, and then runs every
        // matching code block in turn; code 22 returns early, as do code 7 in some states and the
        // new-call path.
        long evt = 0;
        if (msg.what >= 0) {
            evt = (Long) msg.obj;
        }
        if (evt <= 0) {
            if (!isART) {
                LogAdapter.error("onSipCallEvent:: Invalid evt: " + evt);
                return -1; /* we do it only with ART! */
            }
        }
        SipCall mCall = null;

        int tid = mAmsipTask.ameventgettid(evt);
        int cid = mAmsipTask.ameventgetcid(evt);
        int did = mAmsipTask.ameventgetdid(evt);

        // Only calls with a positive id can match, so calls still at id 0 are never found.
        for (SipCall call:mSipCalls) {
            if ((call.cid > 0) && (call.cid == cid)) {
                mCall = call;
                break;
            }
        }

        /* incoming call... */
        if (mCall == null) {
            // Only code 2 creates a call; any other event for an unknown call id is ignored.
            if (msg.what == 2)
            /* did = incoming dialog */ {
                int activeCalls = 0;

                for(SipCall call : mSipCalls){
                    if(call.cid > 0 && call.mState <= 2) {
                            activeCalls++;
                    }
                }

                LogAdapter.debug(TAG,"Call count on reciving new incoming call :: " + activeCalls);

                // With call waiting on, a third call is refused when two are active, and with it
                // off a second call is refused when one is active; mMaxConcurentCall appears here
                // only in the log.
                if((callWaitingEnable && activeCalls >= 2)
                        || (!callWaitingEnable && activeCalls >= 1)){
                    // The refused caller gets 180 and then 495 while a waiting tone plays locally;
                    // the call is never added to mSipCalls.
                    playCallWaitingTone();
                    mAmsipTask.amsessionanswer(tid, did, CALL_RINGING_CODE, 0);
                    mAmsipTask.amsessionanswer(tid, did, 495, 0);
                    LogAdapter.error("onSipCallEvent:: Too much calls. Rejected new call. Max calls: " + mMaxConcurentCall + ", active calls: " + activeCalls);

                    // The missed-call extra "sip:isMissedCall" goes through the same
                    // PendingIntent; a cancelled intent is ignored.
                    if(sIncomingCallPendingIntent != null){
                        /* notifies that we have a missed call action */
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("sip:isMissedCall", true);
                            sIncomingCallPendingIntent.send(getBaseContext(), INCOMING_CALL_RESULT_CODE, intent);
                        } catch (PendingIntent.CanceledException e) {

                        }
                    }

                    return 0;
                }

                // Without an intent from register, a default broadcast intent is built and
                // SIPAdapter registers its receiver for it, once per process since the field is
                // static.
                if (sIncomingCallPendingIntent == null) {
                    /** dynamic */
                    sIncomingCallPendingIntent = prepareIncomingCallPendingIntent();
                    SIPAdapter.getInstance(this).registerIncomingCallReceiver(this);
                }

                Log.i(mTag, "NEW CALL: " + mAmsipTask.ameventgetrequestheader(evt, "from", 0) + "\n");
                /* create a sip_call object */
                mCall = new SipCall();

                mCall.tid = tid;
                mCall.cid = cid;
                mCall.did = did;
                mCall.mState = 0;
                mCall.mIncomingCall = true;

                mCall.mRemoteUri = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
                // The stored Call-ID lets a later incoming call with a Replaces header find this
                // one in replacesExistingDialog.
                mCall.mDialogCallId = mAmsipTask.ameventgetrequestheader(evt, "Call-ID", 0);

                // Custom headers are copied into the call only when present.
                String PMCContext = getEventHeader(evt,  "P-MC-Context");
                if(PMCContext != null) {
                    mCall.mCustomHeaders.put("P-MC-Context", PMCContext);
                }
                String PMCVirtual = getEventHeader(evt,  "P-MC-Virtual");
                if(PMCVirtual != null) {
                    mCall.mCustomHeaders.put("P-MC-Virtual", PMCVirtual);
                }

                String PMCMediaType = getEventHeader(evt,  "XAPP_WEB_MEDIA");
                // XAPP_WEB_MEDIA equal to "video", ignoring case and surrounding spaces, forces a
                // video call even when the offer carries no video.
                if(PMCMediaType != null && PMCMediaType.trim().equalsIgnoreCase("video"))
                {
                    mCall.mCustomHeaders.put("XAPP_WEB_MEDIA", PMCMediaType);
                    mCall.mForcedVideoCall = true;
                }

                /**
                 Transfer attended - check for containing string
                */
                String replaceFrom = getEventHeader(evt, "replaces");
                // Counts as an attended transfer only when the Replaces header is non-empty and
                // names a call that is still active here.
                boolean replacesCall = replaceFrom != null && !replaceFrom.isEmpty()
                        && replacesExistingDialog(replaceFrom);

                // A non-negative video direction in the offer marks the call as video.
                mCall.mVideoStarted = mAmsipTask.ammessagegetrequestvideortpdirection(evt) >= 0;

                if(mCall.mForcedVideoCall)
                {
                    mCall.mVideoStarted = true;
                }

                // Every listener gets onNewSipCallEvent before any gets onStatusSipCallEvent.
                synchronized (mListeners) {
                    for (ISipServiceListener sipServiceListener : mListeners) {
                        sipServiceListener.onNewSipCallEvent(mCall);
                    }

                    for (ISipServiceListener sipServiceListener : mListeners) {
                        sipServiceListener.onStatusSipCallEvent(mCall);
                    }
                }

                if (sIncomingCallPendingIntent != null) {
                    try {
                        {
                            /* notifies that we have a call from:? */
                            Intent intent = new Intent();
                            // The call id is sent as a string extra, together with the video flag
                            // and "sip:callwaiting" when another call is active.
                            intent.putExtra("sip:incomingCallId", "" + mCall.cid);
                            intent.putExtra("sip:incomingVideoCall", mCall.mVideoStarted);
                            if(activeCalls >= 1) {
                                intent.putExtra("sip:callwaiting", true);
                            }

                            // A replacing call is marked answered (state 2) before the broadcast
                            // so receivers see it as connected.
                            if(replacesCall){
                                intent.putExtra("sip:transferattended", true);
                                mCall.withReplaces = true;
                                mCall.mState = 2;
                            }

                            sIncomingCallPendingIntent.send(getBaseContext(), INCOMING_CALL_RESULT_CODE, intent);
                            LogAdapter.debug("Transfer - Replace = "+replaceFrom);

                            // The new call is not yet in mSipCalls, so ending and clearing every
                            // listed call removes only the replaced ones; the new call is then
                            // accepted with 200 and added below.
                            if(replacesCall){
                                // attended transfer: end the other calls and accept this one
                                for(SipCall call : mSipCalls){
                                    call.endCall();
                                }
                                mSipCalls.clear();

                                mAmsipTask.amsessionanswer(tid, did, 200, 1);
                            }
                            // else if existing call is active, send 182 state to show other call is waiting
                            else if(activeCalls >= 1) {
                                // With a call already active the caller gets 182, otherwise 180.
                                mAmsipTask.amsessionanswer(tid, did, CALL_WAITING_CODE, 0);
                            }
                            else{
                                mAmsipTask.amsessionanswer(tid, did, CALL_RINGING_CODE, 0);
                            }
                        }

                        // Adding the call and setting sIncomingCall blocks outgoing calls until
                        // the next call event clears the flag.
                        mSipCalls.add(mCall);
                        sIncomingCall = true;
                        turnKeepScreenActiveOn();

                    } catch (PendingIntent.CanceledException e) {
                        // If the intent was cancelled the call is ended and never added.
                        LogAdapter.error("PendingIntent is canceled, incoming call dropped");
                        mCall.endCall();
                    }
                }

                return 0;
            }
        }
        if (mCall == null) {
            return 0;
        }

        // Code 3 is a re-INVITE; only answered calls react. A positive audio direction reports a
        // hold by the remote side, any other value a resume, and a non-negative video direction
        // marks video as started.
        if (msg.what == 3) {
            Log.i(mTag, "CALL: REINVITE\n");
            sIncomingCall = false;
            if (mCall.mState == 2) {
                int hold = mAmsipTask.ammessagegetrequestaudiortpdirection(evt);
                int hold_video = mAmsipTask.ammessagegetrequestvideortpdirection(evt);
                if( hold_video >= 0) {
                    mCall.mVideoStarted = true;
                }
                if (hold > 0) {
                    mCall.mOnHold = true;
                    SipCallListener sipcalllistener = mCall.getSipCallListener();
                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onCallHeldByRemote(mCall);
                        }
                    }else Log.w(mTag,"sipCalllistener.onCallHeldByRemote ");
                } else {
                    mCall.mOnHold = false;
                    SipCallListener sipcalllistener = mCall.getSipCallListener();
                    if (sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onCallResume(mCall);
                        }
                    }
                    else Log.w(mTag,"sipCalllistener.onCallResume ");
                }
            }
        }

        // Code 12 reports an established incoming call once, guarded by mCallActive; it stops
        // tones and switches audio to in-call mode but does not change mState.
        if (msg.what == 12) {
            sIncomingCall = false;
            if (mCall.isIncomingCall()) {
                if(mCall.mCallActive == false) {
                    mCall.mCallActive = true;
                    Log.i(mTag, "---incoming call established---");
                    SipCallListener sipcalllistener = mCall.getSipCallListener();

                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onCallEstablished(mCall);
                        }
                    }else Log.w(mTag,"sipCalllistener.onCallEstablished NULL");

                    stopPlayer();
                    setAudioInCallMode();
                }
            }
        }

        // Code 22 removes the call for good. If another answered call remains only tones stop; if
        // none is answered and none is still being set up, audio returns to normal and the screen
        // lock is released.
        if (msg.what == 22) {
            sIncomingCall = false;
            Log.i(mTag, "CALL: RELEASED\n");

            mCall.cid = cid;
            mCall.did = did;
            mCall.mState = 3;
            mSipCalls.remove(mCall);

            synchronized (mListeners) {
                for (ISipServiceListener sipServiceListener : mListeners) {
                    sipServiceListener.onRemoveSipCallEvent(mCall);
                }
            }

            int cid_active = 0;
            for (SipCall call : mSipCalls) {
                if (call.cid > 0 && call.mState == 2) {
                    cid_active++;
                }
            }
            if (cid_active >= 1) {
                stopPlayer();
            } else {
                int cid_not_established = 0;
                for (SipCall call : mSipCalls) {
                    if (call.cid > 0 && call.mState < 2) {
                        cid_not_established++;
                    }
                }
                if (cid_not_established == 0) {
                    setAudioNormalMode();
                    turnKeepScreenActiveOff();
                    stopPlayer();
                }
            }
            return 0;
        }

        if (msg.what == 5
                || msg.what == 6)
        {
            sIncomingCall = false;
            mCall.cid = cid;
            mCall.did = did;

            String reason = mAmsipTask.ameventgetreason(evt);
            String to = mAmsipTask.ameventgetrequestheader(evt, "to", 0);
            int status = mAmsipTask.ameventgetstatuscode(evt);
            // The first status above 100 moves a new call to state 1; for example 100 leaves it at
            // 0 and 180 moves it to 1.
            if (mCall.mState == 0 && status > 100) {
                mCall.mState = 1;
            }

            Log.i(mTag, "CALL RINGING: " + mCall.mState + " " + to + " " + status + " " + reason + "\n");
            // Provisional statuses are reported only before the call is answered: 180 starts
            // ringback and onRinging, 181 onCallBeingForward, 183 ringback and onCallProgress, 182
            // a busy tone and onCallWaiting.
            if (mCall.mState < 2) {
                synchronized (mListeners) {
                    for (ISipServiceListener sipServiceListener : mListeners) {

                        sipServiceListener.onStatusSipCallEvent(mCall);
                    }
                }

                if (status == CALL_RINGING_CODE) {
                    startRingbackTone();
                    SipCallListener sipcalllistener = mCall.getSipCallListener();
                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onRinging(mCall);
                        }
                    }else Log.w(mTag,"sipCalllistener.onRinging NULL");
                }
                else if(status == CALL_BEING_FORWARD_CODE){

                    SipCallListener sipcalllistener = mCall.getSipCallListener();
                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onCallBeingForward(mCall);
                        }
                    }else Log.w(mTag,"sipCalllistener.onCallBeingForward NULL");
                }
                else if(status == CALL_PROGRESS_CODE){

                    startRingbackTone();
                    SipCallListener sipcalllistener = mCall.getSipCallListener();
                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onCallProgress(mCall);
                        }
                    }else Log.w(mTag,"sipCalllistener.onCallProgress NULL");
                }
                else if(status == CALL_WAITING_CODE){
                    startCallWaitingTone();
                    SipCallListener sipcalllistener = mCall.getSipCallListener();
                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onCallWaiting(mCall);
                        }
                    }else Log.w(mTag,"sipCalllistener.onCallWaiting NULL");
                }
            }
            /* don't stop the ringing/progress tone here, wait the OK message! */
        }
        // Code 7 is a 200 answer; the dialog's Call-ID and both tags are stored first so later
        // transfers can use them.
        if (msg.what == 7) {
            sIncomingCall = false;
            mCall.cid = cid;
            mCall.did = did;

            String reason = mAmsipTask.ameventgetreason(evt);
            String to = mAmsipTask.ameventgetrequestheader(evt, "to", 0);
            int status = mAmsipTask.ameventgetstatuscode(evt);

            mCall.mDialogCallId = mAmsipTask.ameventgetrequestheader(evt, "Call-ID", 0);
            mCall.mFromTag = mAmsipTask.ameventgetresponsefromparam(evt, "tag");
            mCall.mToTag = mAmsipTask.ameventgetresponsetoparam(evt, "tag");

            Log.i(mTag, "CALL ANSWERED: " + mCall.mState + " " + to + " " + status + " " + reason + "\n");

            // An answer arriving after the call has ended is closed at once.
            if (mCall.mState > 2) {
                mCall.endCall();
                return 0;
            }

            // For an already answered call the 200 closes a hold or resume exchange, and mOnHold
            // decides which callback fires.
            if (mCall.mState == 2)  /* on hold or on remote resume? */ {
                LogAdapter.debug(mTag, "For ongoing call 200 ok recieved.");
                SipCallListener sipcalllistener = mCall.getSipCallListener();
                if(sipcalllistener != null) {
                    synchronized (sipcalllistener) {
                        if (mCall.mOnHold) {
                            sipcalllistener.onCallHeld(mCall);
                        } else {
                            sipcalllistener.onCallResume(mCall);
                        }
                    }
                }else Log.w(mTag,"sipCalllistener.onCallEstablished NULL");
                return 0;
            }

            if (mCall.mState < 2) {

                /* change state before notifying listeners */
                mCall.mState = 2;

                synchronized (mListeners) {
                    for (ISipServiceListener sipServiceListener : mListeners) {

                        sipServiceListener.onStatusSipCallEvent(mCall);
                    }
                }

                stopPlayer();
                setAudioInCallMode();
            }
            // A "to" header containing "Replaces" marks the call as taking part in a replacement.
            if (to.contains("Replaces")) {
                mCall.withReplaces = true;
            }

            SipCallListener sipcalllistener = mCall.getSipCallListener();
            if(sipcalllistener != null) {
                synchronized (sipcalllistener) {
                    sipcalllistener.onCallEstablished(mCall);
                }
            }
            else Log.w(mTag,"sipCalllistener.onCallEstablished NULL");
        }
        // Failure codes. A missing status becomes 408 and a missing reason "Timeout - No Answer".
        // While the call is not ended, 491 goes to onRequestPending, an answered call gets
        // onCallEnd and any other call onError; for example 486 on a ringing call gives
        // onError(486) and then state 3.
        if (msg.what == 4 || msg.what == 8 || msg.what == 9 || msg.what == 10 || msg.what == 11) {
            sIncomingCall = false;
            mCall.cid = cid;
            mCall.did = did;

            String reason = mAmsipTask.ameventgetreason(evt);
            String to = mAmsipTask.ameventgetrequestheader(evt, "to", 0);
            int status = mAmsipTask.ameventgetstatuscode(evt);


            if(status <= 0)
            {
                status = 408;
            }
            if (reason == null) {
                reason = "Timeout - No Answer";
            }

            int old_state = mCall.mState;
            if (mCall.mState < 3) {

                SipCallListener sipcalllistener = mCall.getSipCallListener();
                if(sipcalllistener != null) {
                    synchronized (sipcalllistener) {
                        if(status == 491)
                        {
                            LogAdapter.debug("MCAmsipService", "Request pending recieved for call :: " + mCall.mRemoteUri);
                            sipcalllistener.onRequestPending(mCall);
                        }
                        else if (mCall.mState == 2) {
                            sipcalllistener.onCallEnd(mCall);
                        } else {
                            sipcalllistener.onError(mCall, status, reason);
                        }
                    }
                }else Log.w(mTag, "sipCalllistener.onError NULL");
            }
            Log.i(mTag, "CALL: " + to + " " + status + " " + reason + "\n");

            // Only calls not yet answered are closed here, and authentication challenges keep the
            // call alive; answered calls stay in their state until a close event.
            if (mCall.mState < 2) {
                /* auth challenges are retried, keep the call */
                if (status != 422 && status != 401 && status != 407)
                {
                    mCall.mState = 3;

                    synchronized (mListeners) {
                        for (ISipServiceListener sipServiceListener : mListeners) {

                            sipServiceListener.onStatusSipCallEvent(mCall);
                        }
                    }
                    stopPlayer();
                }
            }
        }

        // Codes 21 and 13 close the call: an incoming call never answered is flagged missed,
        // onCallEnd fires once, and the call is marked ended but stays in the list until code 22.
        if (msg.what == 21 || msg.what == 13) {
            sIncomingCall = false;
            Log.i(mTag, "CALL: CLOSED for call :: " + mCall.mRemoteUri + " with state :: " + mCall.mState);

            mCall.cid = cid;
            mCall.did = did;

            if (mCall.mState < 2) {
                if (mCall.isIncomingCall()) {
                    mCall.mMissedCall = true;
                    Log.i(mTag, "Missed call from user: " + mCall.mRemoteUri);
                }
            }

            if (mCall.mState < 3) {

                SipCallListener sipcalllistener = mCall.getSipCallListener();
                if(sipcalllistener != null) {
                    synchronized (sipcalllistener) {
                        sipcalllistener.onCallEnd(mCall);
                    }
                }else Log.w(mTag,"sipCalllistener.onCallEnd NULL");
            }

            mCall.mState = 3;

            // The closed call is already state 3, so it is counted in neither total; if no call is
            // answered or ringing, audio and screen locks are released.
            int cid_active = 0;
            for (SipCall call : mSipCalls) {
                if (call.cid > 0) {
                    if (call.mState == 2)
                    {
                        cid_active++;
                    }
                }
            }
            if (cid_active >= 1) {
                stopPlayer();
            } else {
                int cid_not_established = 0;
                for (SipCall call : mSipCalls) {
                    if (call.cid > 0) {

                        if (call.mState < 2) {
                            cid_not_established++;
                        }
                    }
                }
                if (cid_not_established == 0) {
                    setAudioNormalMode();
                    turnKeepScreenActiveOff();
                    stopPlayer();
                }
            }

            // Listeners hear the final status after the audio cleanup.
            synchronized (mListeners) {
                for (ISipServiceListener sipServiceListener : mListeners) {

                    sipServiceListener.onStatusSipCallEvent(mCall);
                }
            }
        }
        // Code 14 is an in-dialog request. A REFER (both refer-to and referred-by present) gets
        // 202 and an active sipfrag NOTIFY, and its targets are stored before
        // onCallTransferReceived; a NOTIFY for an active refer subscription gets 200 and
        // onCallTransfer; anything else gets 200.
        if (msg.what == 14) {
            String from = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
            Log.i(mTag, "REQUEST: " + from);

            String refer_to = getEventHeader(evt, "refer-to");
            String referred_by = getEventHeader(evt, "referred-by");
            String subscription_state = getEventHeader(evt, "subscription-state");
            String event= getEventHeader(evt, "event");

            if(refer_to != null && referred_by != null) {
                mAmsipTask.amsessionanswerrequest(tid, did, 202);

                mAmsipTask.amsessionsendnotify(did, "active", "message/sipfrag", "", 0);
                if (mCall.mState < 3) {
                    mCall.mTransferTo = refer_to;
                    mCall.mTransferBy = referred_by;

                    SipCallListener sipcalllistener = mCall.getSipCallListener();

                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener){
                            sipcalllistener.onCallTransferReceived(mCall, refer_to, referred_by);
                        }}else Log.w(mTag,"sipCalllistener.onCallTransferReceived NULL");
                }
            } else if(subscription_state != null && subscription_state.startsWith("active") && event != null && event.equalsIgnoreCase("refer")){
                mAmsipTask.amsessionanswerrequest(tid, did, 200);
                if (mCall.mState < 3) {

                    SipCallListener sipcalllistener = mCall.getSipCallListener();

                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener){
                            sipcalllistener.onCallTransfer(mCall);
                        }}else Log.w(mTag,"sipCalllistener.onCallTransfer NULL");
                }
            } else {
                mAmsipTask.amsessionanswerrequest(tid, did, 200);
            }
        }
        // Code 16 with status 202 means the peer accepted our REFER, reported through
        // onCallTransferAccepted.
        if (msg.what == 16) {
            int status = mAmsipTask.ameventgetstatuscode(evt);
            if(status == 202) {
                if (mCall.mState < 3) {
                    SipCallListener sipcalllistener = mCall.getSipCallListener();
                    if (sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onCallTransferAccepted(mCall);
                        }
                    } else
                        Log.w(mTag, "sipCalllistener.onCallTransferAccepted NULL");
                }
            }
        }
        return 0;
    }

    /** Register event handling */
    private int onAmsipRegistrationEvent(Message msg) {
        // Code 0 is treated as success and 1 as failure; other codes are ignored.
        long evt = 0;
        if (msg.what >= 0) {
            evt = (Long) msg.obj;
        }
        switch (msg.what) {
            case 0: {
                String reason = mAmsipTask.ameventgetreason(evt);
                int status = mAmsipTask.ameventgetstatuscode(evt);
                String from = mAmsipTask.ameventgetrequestheader(evt, "from", 0);

                Log.i(mTag, "REGISTRATION: " + from + " " + status + " " + reason + "\n");
                if(sSipRegListener != null){
                    sSipRegListener.onRegistrationDone(from);
                }

                if(refreshRegisterListner != null){
                    refreshRegisterListner.onRegistrationDone(from);
                }

                Log.i(mTag, "Registration Success. Code: " + status + " Reason: " + reason);

                if(registerRefreshRunning == false) {

                    String headerContact = mAmsipTask.ameventgetresponseheader(evt, "contact", 0);
                    String expires = null;
                    if (headerContact != null && headerContact.contains("expires")) {
                        String[] headers = headerContact.split(";");
                        for (String ele : headers) {
                            if (ele.contains("expires")) {
                                expires = ele.replace("expires=", "").trim();
                            }
                        }
                        try {
                            if (expires != null
                                    && Integer.parseInt(expires) < mAccount.getRegisterInterval()
                                    && mAccount.isRportEnable()) {
                                registerRefreshCount = 4;
                            }
                        } catch (NumberFormatException e) {
                            LogAdapter.error("Could not convert expire value in int. expire: " + expires);
                        }
                    }
                    // Without a Contact header no alarm is armed, and registerRefreshRunning stays
                    // false so the next success tries again.
                    if (headerContact != null) {
                        LogAdapter.debug("Received register expire: " + expires + " Set register refresh count: " + registerRefreshCount);
                        startRegisterRefreshTimer(getApplicationContext(), mAccount.getRegisterInterval());
                    }
                    else{
                        LogAdapter.debug("Contact header was not available in 200 OK of REGISTER");
                    }

                    // The "network available" broadcast is sent only on this first arming, not on
                    // later refresh successes.
                    sendNetworkAvailableBroadcast();
                }
            }
            break;

            case 1:
            {
                String reason = mAmsipTask.ameventgetreason(evt);
                int status = mAmsipTask.ameventgetstatuscode(evt);

                // A zero status becomes 408 and a missing reason "Timeout"; 423 is logged but not
                // passed to either listener.
                if(status == 0)
                {
                    status = 408;
                }

                if(reason == null) {
                    reason = "Timeout";
                }

                String from = mAmsipTask.ameventgetrequestheader(evt, "from", 0);

                Log.i(mTag, "REGISTRATION: " + from + " " + status + " " + reason + "\n");
                if(sSipRegListener != null && status != 423){
                    sSipRegListener.onRegistrationFailed(from, status, reason);
                }
                if(refreshRegisterListner != null && status != 423){
                    refreshRegisterListner.onRegistrationFailed(from, status, reason);
                }
                Log.e(mTag, "Registration failed. Code: " + status + " Reason: " + reason);
            }
            break;

        }
        return 0;
    }

    /**
     * Subscription events have no handling; the caller still releases them.
     */
    private int onIncomingSubscriptionEvent(Message msg) {
        return 0;
    }

    private int onOutgoingSubscriptionEvent(Message msg) {
        return 0;
    }

    /**
     * Code 23 forwards an incoming MESSAGE body, decoded as UTF-8, to SIPAdapter and always
     * answers 200, even with no body; NOTIFY requests arriving here are skipped without an answer.
     * Code 27 answers 200 and reports the transaction id as failed, and code 25 reports it as
     * successful.
     */
    private int onReceiveIMEvent(Message msg) {
        if (msg.what == 23) {
            long evt = (Long) msg.obj;
            String method = mAmsipTask.ameventgetmethod(evt);
            if((method != null && method.equalsIgnoreCase("notify")))
            {
                return 0; /* NOTIFY requests are not chat messages */
            }

            byte[] body = mAmsipTask.ameventgetrequestbody(evt, 0);
            String from = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
            if (body != null) {
                try {
                    String im_content = new String(body, "UTF-8");
                    SIPAdapter.getInstance(this).receiveIMData(from, im_content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /* send a 200 answer */
            int tid = mAmsipTask.ameventgettid(evt);
            mAmsipTask.ammessageanswer(tid, 200);
        }

        if (msg.what == 27) {
            long evt = 0;
            if (msg.what >= 0) {
                evt = (Long) msg.obj;
            }
            byte[] body = mAmsipTask.ameventgetrequestbody(evt, 0);
            String from = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
            try {
                int tid = mAmsipTask.ameventgettid(evt);
                mAmsipTask.ammessageanswer(tid, 200);
                SIPAdapter.getInstance(this).imFailedResponse(tid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (msg.what == 25) {
            long evt = 0;
            if (msg.what >= 0) {
                evt = (Long) msg.obj;
            }
            byte[] body = mAmsipTask.ameventgetrequestbody(evt, 0);
            String from = mAmsipTask.ameventgetrequestheader(evt, "from", 0);
            try {
                int tid = mAmsipTask.ameventgettid(evt);
                SIPAdapter.getInstance(this).imSuccessResponse(tid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Id returned by amregisterstart; positive means a registration exists in the stack. Zeroed by
     * StopAmsipLayer and checked by the refresh receiver and sendRefreshRegister.
     */
    private int registration_id;
    /**
     * Last listener passed to sendRefreshRegister; it also receives the results in
     * onAmsipRegistrationEvent.
     */
    private SipRegistrationListener refreshRegisterListner;
    /**
     * With a live registration, refreshes it with the account interval and current count and
     * reports onRegistering or onRegistrationFailed depending on whether the stack accepted it.
     * Without one, it asks the controller to register again, which restarts the stack, and returns
     * 0.
     */
    public int sendRefreshRegister(@NonNull SipRegistrationListener refreshRegisterListner) {

        this.refreshRegisterListner = refreshRegisterListner;
        int ret = 0;

        if(registration_id > 0) {
            LogAdapter.debug("before sending Register_am refresh.sendRefreshRegister WIfI: " + mConfiguration.getBoolean("wifi_mode", false)
                    + " count: " + registerRefreshCount);
            ret = mAmsipTask.amregisterrefresh(registration_id, mAccount.getRegisterInterval(), registerRefreshCount);

            if(ret >= 0)
                this.refreshRegisterListner.onRegistering(mAccount.getIdentity());
            else{
                this.refreshRegisterListner.onRegistrationFailed(mAccount.getIdentity(), registration_id ,"Registration failed");
            }
        }
        else{
            Log.d(TAG, "sendRefreshRegister: registration_id:"+registration_id + " called to reinit stack");
            try {
                MCController.getInstance().registerSip("", null);
            } catch (SipRegistrationException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Send registration change network receiver if app is registered on network
     */
    private void sendNetworkAvailableBroadcast() {
        // Only sent once the stack thread is running.
        if(mAmsipTask.thread_started) {
            sendNetworkChangeBroadcast(true);
        }
    }

    /**
     * Send network status broadcast to all
     */
    private void sendNetworkChangeBroadcast(boolean isAvailable) {
        // Local broadcast whose action and NETWORK_AVAILABLE extra must match the receivers
        // exactly, including the action's spelling.
        Intent reinviteIntent = new Intent("FILTER_NETWROK_RECONNECT");
        reinviteIntent.putExtra("NETWORK_AVAILABLE", isAvailable);
        LocalBroadcastManager.getInstance(MobileCare.app).sendBroadcast(reinviteIntent);
    }

    /**
     * Lock app on network change.
     */
    private void lockApp() {
        // Marks the app as locked only while it is in the background and the controller requires a
        // passcode after network changes.
        if(MCConstants.mIsAppInBackground && MCController.getInstance().isPasscodeOnNetworkChange()) {
            MCConstants.mIsAppLockedInBackground = true;
            LogAdapter.debug("App was in background. Locked it.");
        }
    }

    /**
     * Report a network error on all established calls.
     */
    private void throwNetworkDisconnectError() {
        // Only calls with both a call id and a dialog id are told, with code -10; nothing happens
        // while the stack thread is not running.
        if(mAmsipTask.thread_started) {
            for (SipCall call : mSipCalls) {
                if ((call.cid > 0) && (call.did > 0)) {
                    SipCallListener sipcalllistener = call.getSipCallListener();
                    if(sipcalllistener != null) {
                        synchronized (sipcalllistener) {
                            sipcalllistener.onError(call, -10, "Network is not reachable");
                        }
                    }
                }
            }
        }
    }

    /**
     * Idempotent through mInCallAudioMode. Requests transient exclusive focus, applies the device
     * workaround mode when one was detected, sets the in-call mode and solos the call stream
     * unless accessibility is on, then marks capture and playback as ready and to be restarted.
     */
    @Override
    public void setAudioInCallMode() {
        if(mInCallAudioMode == true)
            return;

        Log.i(mTag, "AudioMode: MODE_IN_CALL (using: "+AudioCompatibility.mAudiomanager_mode_internal+")");

        if(afChangeListener == null) {
            // On a transient focus loss the solo and in-call mode are undone and audio paused; on
            // regaining focus they are restored; a permanent loss is only logged.
            afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");

                        /* android system takes focus (ringing or whatever) */
                        if(mSoloEnabled == true)
                        {
                            mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, false);
                            mAManager.setMode(AudioManager.MODE_NORMAL);
                        }
                        mSoloEnabled = false;

                        AudioInput.beready = false;
                        AudioOutput.beready = false;
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_GAIN");
                        if(mSoloEnabled == false) {
                            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
                            mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, true);
                        }
                        mSoloEnabled = true;

                        AudioInput.beready = true;
                        AudioOutput.beready = true;
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_LOSS");
                    }
                }
            };
        }


        try {
            int result = mAManager.requestAudioFocus(afChangeListener,
                    AudioCompatibility.mAudiomanager_stream_type,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.i(mTag, "AudioMode: requestAudioFocus granted");
            }
        }
        catch (Exception e) {
            Log.i(mTag, "AudioMode: requestAudioFocus failure");

        }

        if (AudioCompatibility.mAudiomanager_wa_galaxyS >= 0) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_wa_galaxyS);
        }

        if (mSoloEnabled == false) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
            /** Don't set stream solo when accessibility is enabled. */
            AccessibilityManager accessibilityManager = (AccessibilityManager) getApplication().getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean isAccessibilityOn = accessibilityManager.isEnabled();
            if(!isAccessibilityOn) {
                mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, true);
            }
        }
        mSoloEnabled = true;

        AudioInput.beready = true;
        AudioOutput.beready = true;
        AudioInput.restart = true;
        AudioOutput.restart = true;

        mInCallAudioMode = true;
    }

    @Override
    public void setAudioNormalMode() {
        if(mInCallAudioMode == false)
            return;

        Log.i(mTag, "AudioMode: MODE_NORMAL (using: "+AudioCompatibility.mAudiomanager_mode_internal+")");

        if(mSoloEnabled == true)
        {
            /** Don't touch stream solo when accessibility is enabled. */
            AccessibilityManager accessibilityManager = (AccessibilityManager) getApplication().getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean isAccessibilityOn = accessibilityManager.isEnabled();
            if(!isAccessibilityOn) {
                mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, false);
            }
            mAManager.setMode(AudioManager.MODE_NORMAL);
            mSoloEnabled = false;
        }

        mInCallAudioMode = false;

        try {
            mAManager.abandonAudioFocus(afChangeListener);
        } catch (Exception e) {
            Log.i(mTag, "AudioMode: requestAudioFocus failure");
        }


        AudioInput.beready = false;
        AudioOutput.beready = false;
        return;
    }

    @Override
    public void setSpeakerModeOff() {
        Log.i(mTag, "AudioMode: setSpeakerModeOff");

        Float outputgain = 1.0f;
        Float inputgain = 1.0f;
        try
        {
            outputgain = Float.valueOf(mConfiguration.getString("key_outputgain_speakeroff", "1.0"));
            inputgain = Float.valueOf(mConfiguration.getString("key_inputgain_speakeroff", "1.0"));
        } catch (Exception e)
        {
            Log.i(mTag, "setSpeakerModeOff: Exception for gain settings");
        }

        mAmsipTask.amoptionsetvolumegain(inputgain,outputgain);
        if(outputgain != 1.0 || inputgain != 1.0) {
            Log.i(mTag, "setSpeakerModeOff: amoptionsetvolumegain enabled (input="+inputgain+
                    "output="+outputgain+")");
        }

        if (AudioCompatibility.mAudiomanager_mode_internal != AudioCompatibility.mAudiomanager_mode_speakermode) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
        }
        mAManager.setSpeakerphoneOn(false);

        String temp_value = mConfiguration.getString("key_apm_alternative", "0");
        if(temp_value.equalsIgnoreCase("0"))
        {
            webrtcapm_configure(true);
        }
        else
        {
            amsipapm_configure(true);
        }

        if (AudioCompatibility.mAudiomanager_audio_source_internal != AudioInput.mAudiomanager_audio_source) {
            Log.i(mTag, "setSpeakerModeOff:" + AudioCompatibility.mAudiomanager_audio_source_internal);
            AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_internal;
        }

    }

    @Override
    public void setSpeakerModeOn() {
        Log.i(mTag, "AudioMode: setSpeakerModeOn");

        Float outputgain = 1.0f;
        Float inputgain = 1.0f;
        try {
            outputgain = Float.valueOf(mConfiguration.getString("key_outputgain_speakeron", "1.0"));
            inputgain = Float.valueOf(mConfiguration.getString("key_inputgain_speakeron", "1.0"));
        } catch (Exception e) {
            Log.i(mTag, "setSpeakerModeOn: Exception for gain settings");
        }

        mAmsipTask.amoptionsetvolumegain(inputgain,outputgain);
        if(outputgain != 1.0 || inputgain != 1.0) {
            Log.i(mTag, "setSpeakerModeOn: amoptionsetvolumegain enabled (input="+inputgain+
                    "output="+outputgain+")");
        }

        if (AudioCompatibility.mAudiomanager_mode_internal != AudioCompatibility.mAudiomanager_mode_speakermode) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_speakermode);
        }
        mAManager.setSpeakerphoneOn(true);

        String temp_value = mConfiguration.getString("key_apm_alternative", "0");
        if(temp_value.equalsIgnoreCase("0"))
        {
            webrtcapm_configure(false);
        }
        else
        {
            amsipapm_configure(false);
        }

        if (AudioCompatibility.mAudiomanager_audio_source_speakermode != AudioInput.mAudiomanager_audio_source) {
            Log.i(mTag, "setSpeakerModeOn:" + AudioCompatibility.mAudiomanager_audio_source_speakermode);
            AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_speakermode;
        }

    }

    /**
     * The PIN lock override is set on every call; the screen, Wi-Fi and keyguard locks are only
     * taken when the screen lock is not already held, so all three follow its state.
     */
    public void turnKeepScreenActiveOn() {
        PINSecurityAdapter.getInstance(MobileCare.app).overrideLock(true);
        try {
            if (mScreenWakeLock != null && mScreenWakeLock.isHeld() == false) {
                mScreenWakeLock.acquire();
                if (mWifiLock != null) {
                    mWifiLock.acquire();
                } // keep the wifi on while the screen is locked
                if (mKeyguardLock != null) {
                    mKeyguardLock.disableKeyguard();
                }
            }
        } catch (Exception e) {
            Log.e(mTag, "turnKeepScreenActiveOn - exception\n", e);
        }
    }

    /**
     * Releases the Wi-Fi lock and re-enables the keyguard only when the screen lock was held;
     * exceptions are logged.
     */
    public void turnKeepScreenActiveOff() {
        try {
            if (mScreenWakeLock != null && mScreenWakeLock.isHeld() == true) {
                mScreenWakeLock.release();
                if (mWifiLock != null) {
                    mWifiLock.release();
                }
                if (mKeyguardLock != null) {
                    mKeyguardLock.reenableKeyguard();
                }
            }
        } catch (Exception e) {
            Log.e(mTag, "turnKeepScreenActiveOn - exception\n", e);
        }
    }

    /**
     * Stops any running tone and starts the ringback tone on the voice-call stream at full volume;
     * without a duration it plays until stopPlayer.
     */
    private void startRingbackTone() {
        if (mRingbackTone != null)
            mRingbackTone.stopTone();

        try {
            mRingbackTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            mRingbackTone.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for a 182 answer; plays the busy supervisory tone through the same generator field.
     */
    private void startCallWaitingTone() {
        if (mRingbackTone != null)
            mRingbackTone.stopTone();

        try {
            mRingbackTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
            mRingbackTone.startTone(ToneGenerator.TONE_SUP_BUSY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** vibrator for incoming/outgoing call */
    private Vibrator mVibrator;

    /**
     * Cancels vibration and stops, releases and nulls the tone generator, so the next tone creates
     * a fresh one.
     */
    @Override
    public void stopPlayer() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }

        if (mRingbackTone != null) {
            mRingbackTone.stopTone();
            mRingbackTone.release();
            mRingbackTone = null;
        }
    }

    /**
     * Load sip account details
     */
    private void loadSipAccount()
    {
        // Missing string keys load as null, transport defaults to tcp and port to 5060. The
        // interval is set only when its key exists; a non-numeric value falls back to 300, for
        // example "abc" gives 300.
        mAccount.setDomain(mConfiguration.getString(KEY_DOMAIN, null));
        mAccount.setUserDomain(mConfiguration.getString(KEY_USER_DOMAIN, null));
        mAccount.setUserid(mConfiguration.getString(KEY_USER_NAME, null));
        mAccount.setPasswd(mConfiguration.getString(KEY_PASSWORD,  null));
        mAccount.setIdentity(mConfiguration.getString(KEY_IDENTITY,  null));
        mAccount.setOutboundProxy(mConfiguration.getString(KEY_OUTBOUND_PROXY,  null));
        mAccount.setTransport(mConfiguration.getString(KEY_PROTOCOL, "tcp"));
        mAccount.setPort(mConfiguration.getInt(KEY_PORT,  5060));

        String registerInterval = mConfiguration.getString(KEY_INTERVAL, null);

        if(registerInterval != null) {
            try {
                mAccount.setRegisterInterval(Integer.valueOf(registerInterval));
            }catch (Exception e){
                mAccount.setRegisterInterval(300);
            }
        }

        mAccount.setEchoCancellation(mConfiguration.getBoolean(KEY_ECHO_CANCELATION, false));
        mAccount.setMultipleDomainSupport(mConfiguration.getBoolean(KEY_MULTI_DOMAIN, false));
        mAccount.setEnableRport(mConfiguration.getBoolean(KEY_RPORT_ENABLE, false));
        mAccount.setDisplayName(mConfiguration.getString(KEY_DISPLAY_NAME, null));
    }

    /**
     * Save sip account in local store.
     */
    private void saveSipAccount(SipAccount account){
        // The interval is stored as a string so loadSipAccount's parsing reads it back; commit
        // writes synchronously before the restart in register.
        Editor editor = mConfiguration.edit();

        editor.putString(KEY_DOMAIN, account.getDomain());
        editor.putString(KEY_USER_DOMAIN, account.getUserDomain());
        editor.putString(KEY_USER_NAME, account.getUserid());
        editor.putString(KEY_PASSWORD, account.getPasswd());
        editor.putString(KEY_IDENTITY, account.getIdentity());
        editor.putString(KEY_OUTBOUND_PROXY, account.getOutboundProxy());
        editor.putString(KEY_PROTOCOL, account.getTransport());
        editor.putInt(KEY_PORT, account.getPort());
        editor.putString(KEY_INTERVAL, ""+account.getRegisterInterval());
        editor.putBoolean(KEY_ECHO_CANCELATION, account.isEchoCancellation());
        editor.putBoolean(KEY_MULTI_DOMAIN, account.isMultipleDomainSupport());
        editor.putBoolean(KEY_RPORT_ENABLE, account.isRportEnable());
        editor.putString(KEY_DISPLAY_NAME, account.getDisplayName());
        editor.commit();
    }

    private void removeSipAccount(){
        // Deletes every account key that saveSipAccount writes.
        Editor editor = mConfiguration.edit();

        editor.remove(KEY_DOMAIN);
        editor.remove(KEY_USER_DOMAIN);
        editor.remove(KEY_USER_NAME);
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_IDENTITY);
        editor.remove(KEY_OUTBOUND_PROXY);
        editor.remove(KEY_PROTOCOL);
        editor.remove(KEY_PORT);
        editor.remove(KEY_INTERVAL);
        editor.remove(KEY_ECHO_CANCELATION);
        editor.remove(KEY_MULTI_DOMAIN);
        editor.remove(KEY_RPORT_ENABLE);
        editor.remove(KEY_DISPLAY_NAME);
        editor.commit();
    }

    /**
     * Updates the live account and the stored value, so the next outgoing call uses the new name
     * in its From.
     */
    @Override
    public void changeDisplayName(String displayName){
        mAccount.setDisplayName(displayName);

        Editor editor = mConfiguration.edit();
        editor.putString(KEY_DISPLAY_NAME, displayName);
        editor.commit();
    }

    /**
     * Returns the same object the service uses for calls and registration.
     */
    @Override
    public SipAccount getRegisteredUser(){
        return mAccount;
    }

    /**
     * Stores the account, incoming-call intent and registration listener, persists the account,
     * then fully stops and restarts the stack. Returns true when the stack accepted the REGISTER
     * request (positive id); the final result arrives later through the listener.
     */
    @Override
    public boolean register(SipAccount user, PendingIntent incomingCallPendingIntent, SipRegistrationListener registrationListener) {

        mAccount = user;
        sIncomingCallPendingIntent = incomingCallPendingIntent;
        sSipRegListener = registrationListener;

        /**
        * persist account details and restart the stack with them.
        */
        saveSipAccount(user);

        StopAmsipLayer();
        StartAmsipLayer();
        return registration_id > 0;
    }

    /**
     * Stops the stack and deletes the stored account; returns false only when StopAmsipLayer
     * reported -1.
     */
    @Override
    public boolean unregister() {

        /* close service */
        int ret = StopAmsipLayer();
        removeSipAccount();
        return ret >= 0;
    }

    /**
     * Attaches the listener to the call with this stack id and returns it, or returns null when no
     * call matches.
     */
    @Override
    public SipCall receiveCall(int callId, SipCallListener callListener){
        SipCall call;

        for (int i=0; i<mSipCalls.size(); i++) {

            call = mSipCalls.get(i);
            if (call.cid == callId) {
                mSipCalls.get(i).setListener(callListener);
                return call;
            }
        }

        return null;
    }


    /**
     * Returns null when initiateOutgoingCall fails; a number containing "Replaces" marks the new
     * call as a replacement.
     */
    @Override
    public SipCall makeCall(String number, SipCallListener callListener, boolean wantVideo){
        SipCall call = null;

        int callId = initiateOutgoingCall(number, wantVideo);
        if (callId > 0) {

            for (int i=0; i<mSipCalls.size(); i++) {

                if (mSipCalls.get(i).cid == callId) {
                    call = mSipCalls.get(i);
                    mSipCalls.get(i).setListener(callListener);
                    break;
                }
            }

        }

        if(call!= null && number.contains("Replaces")) {
            call.withReplaces = true;
        }

        return call;
    }

    /**
     * Passes the REFER to the stack unchanged and returns its result.
     */
    @Override
    public int transferCall(int callId, String referTo, String replacesTarget){
        return mAmsipTask.amsessionrefer(callId, referTo, replacesTarget);
    }

    /**
     * Uses the same address and route rules as initiateOutgoingCall except that a trailing "<" is
     * not treated as a URI; returns the transaction id, or -999 for an incomplete account.
     */
    @Override
    public int sendSipIm(String to, String im_content) {
        if (mAccount.isDefined() == false) {
            LogAdapter.debug(mTag, "failed response ");
            return -999;
        }

        to = to.trim();
        if (to.startsWith("sip:") || to.startsWith("\"") || to.endsWith(">")) {
            /* already a sip uri */
        } else {
            to = String.format("sip:%s@%s", to, mAccount.getDomain());
        }

        String route = null;
        if (mAccount.getOutboundProxy() != null && mAccount.getOutboundProxy().length() != 0) {
            route = "<sip:" + mAccount.getOutboundProxy() + ";lr>";
        }
        int tid = mAmsipTask.ammessagesend(mAccount.getIdentity(), to, "sip:" + mAccount.getDomain(), route, im_content);
        LogAdapter.debug(mTag, "chat IM value _tid in sendSipToIm " + tid);
        return tid;
    }

    /**
     * Used to broadcast Network change.
     */
    private class AmsipBroadcastReceiver extends android.content.BroadcastReceiver {
        /**
         * Last reported network, connected or not; compared by toString to skip repeated
         * broadcasts, and nulled when the network is lost.
         */
        NetworkInfo previous_network = null;

        /**
         * Bluetooth, SCO and headset broadcasts are only logged; connectivity changes drive the
         * stack.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            /* BLUETOOTH */
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                final int oldstate = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                Log.i(mTag, "BluetoothAdapter.ACTION_STATE_CHANGED: " + oldstate + " -> " + state);
                return;
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED: " + state);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED: SCO_AUDIO_STATE_CONNECTED");
                } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED: SCO_AUDIO_STATE_CONNECTING");
                } else {
                    Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED: SCO_AUDIO_STATE_DISCONNECTED");
                }
                return;
            } else if(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action))
            {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                int old_state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: " + old_state + " -> " + state);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: SCO_AUDIO_STATE_CONNECTED");
                } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                    Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: SCO_AUDIO_STATE_CONNECTING");
                } else {
                    Log.i(mTag, "AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED: SCO_AUDIO_STATE_DISCONNECTED");
                }
                return;
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Connection changes without a device are ignored.
                if (btDevice == null) {
                    return;
                }
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                final int oldstate = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, 0);
                Log.i(mTag, "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED: "+ btDevice.getName() +" state " + oldstate + " -> " + state);

                return;
            } else if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                try {
                    int state = intent.getIntExtra("state", -1); //0: unplugged 1: plugged -1: unknown
                    int microphone = intent.getIntExtra("microphone", -1); //0 or 1 -1: unknown
                    String device_name = intent.getStringExtra("name");

                    Log.i(mTag, "HeadsetStateReceiver: state=" + state + " mic=" + microphone + " name=" + device_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            /* NETWORK */
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info;
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null) {
                    info = cm.getActiveNetworkInfo();
                    NetworkInfo wimax_info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    NetworkInfo wifi_info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo mobile_info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                    if(info != null) {
                        LogAdapter.debug("NetworkInfo active:" + info.toString());
                    }
                    if(wimax_info != null) {
                        LogAdapter.debug("NetworkInfo WIMAX:" + wimax_info.toString());
                    }
                    if(wifi_info != null) {
                        LogAdapter.debug("NetworkInfo WIFI:" + wifi_info.toString());
                    }
                    if(mobile_info != null){
                        LogAdapter.debug("NetworkInfo MOBILE:" + mobile_info.toString());
                    }

                    // Notify a state only once; repeated identical updates are ignored.

                    // Checking if there is no active network and this is first call.
                    if (info == null && previous_network == null) {
                        LogAdapter.debug("No active network yet");
                        isFirstNetworkReceiver = false;
                        return;
                    }

                    // If Previous network status is active.
                    if (previous_network != null) {
                        // Now no active network.
                        if (info == null) {
                            previous_network = null;
                            LogAdapter.debug("Network is not active any more");
                            // Throw network not available error
                            lockApp();
                            sendNetworkChangeBroadcast(false);
                            if(sSipRegListener != null){
                                sSipRegListener.onRegistrationFailed(mAccount.getIdentity(), registration_id, "Registration failed. Network is not available");
                            }
                            isFirstNetworkReceiver = false;
                            return;
                        } else if (info.toString().compareTo(previous_network.toString()) == 0) {
                            // Update for the same notification
                            LogAdapter.debug("Duplicate network change broadcast");
                            isFirstNetworkReceiver = false;
                            return;
                        }
                    }

                    /// If Network is connected.
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        lockApp();
                        previous_network = info;
                        if (isFirstNetworkReceiver == false) {
                            StopAmsipLayer();
                        }
                        if(mConfiguration != null) {
                            Editor editor = mConfiguration.edit();
                            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                editor.putBoolean("wifi_mode", true);
                            } else {
                                editor.putBoolean("wifi_mode", false);
                            }
                            editor.commit();
                            LogAdapter.debug("wifi mode: " + mConfiguration.getBoolean("wifi_mode", false));
                        }
                        StartAmsipLayer();
                        isFirstNetworkReceiver = false;
                        return;
                    }
                    else {
                        // A network that is present but not connected is recorded so the next
                        // broadcast compares against it.
                        previous_network = info;
                        Log.e(mTag, "Network is not available");
                        isFirstNetworkReceiver = false;
                    }
                }
            }
        }
    }

    public class EndAllCallsReceiver extends BroadcastReceiver {

        /**
         * Ends every call in the list; after onDestroy the list is null and nothing happens.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mSipCalls != null){
                for (SipCall call : mSipCalls){
                    call.endCall();
                }
            }
        }
    }

    /**
     * Used to send register refresh in register alarm.
     */
    public class RegisterRefreshBroadcastReceiver extends BroadcastReceiver {

        /**
         * Refreshes only while a registration exists but re-arms the alarm every time, which is
         * what keeps the one-shot alarm used on API 23 and up periodic.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogAdapter.debug("Register refresh for registration id: " + registration_id);
            if (registration_id > 0) {
                LogAdapter.debug("before sending Register_am refresh.RegisterRefreshBroadcastReceiver WIfI: " + mConfiguration.getBoolean("wifi_mode", false)
                        + " count: " + registerRefreshCount);
                mAmsipTask.amregisterrefresh(registration_id, mAccount.getRegisterInterval(), registerRefreshCount);
            }
            // Re-arm the alarm with the configured interval
            startRegisterRefreshTimer(context, mAccount.getRegisterInterval());
        }
    }
}
