/*
 * A process-wide singleton that starts a meet session in three ways: with client credentials and a
 * user's unique ID, with an access token, or anonymously. Each join method checks its inputs and
 * builds a fresh binder SDK for the domain, with a login module over it. It then stores the
 * caller's result callback, arms a 30-second timeout and registers a connection-state listener on
 * that SDK. createSession builds the SessionCoreImpl and, through JoinSessionResultCallback, makes
 * the session's end run cleanup. Session events are relayed to the listener supplied with the
 * join.
 */
package com.belrazo.meetsdk.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.sdk.BinderSdkManager;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.error.SessionErrorImpl;

import java.io.File;

/**
 * Entry point that initializes the binder SDK and joins meet sessions.
 */
public class MxSessionManager implements MxSession.OnSessionEventListener {
    static final String TAG = "an";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and never returns
     * null.
     */
    private static MxSessionManager instance = new MxSessionManager();

    private Application appContext;

    SessionCoreImpl session;

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class; the join
     * timeout tasks run on that thread.
     */
    Handler handler = new Handler();

    MeetSession loginModule;
    private MxBinderSdk binderSdk;
    /**
     * Non-null while a join is waiting for its result, and each join method refuses to start
     * another while it is set. JoinTimeoutTask and onSessionEnded clear it.
     */
    ApiCallback<MxSession> joinCallback = null;
    /**
     * The task for the current join, built from that join's arguments; cleanup drops it.
     */
    SessionCleanupListener pendingJoin = null;
    /**
     * Receives the relayed session events; while it is null, events are only logged.
     */
    private MxSession.OnSessionEventListener eventListener;

    private MxSessionManager() {
        SdkLogger.warn(TAG, "MxSessionManager");
    }

    public static MxSessionManager getInstance() {
        return instance;
    }

    /**
     * Throws a checked Exception when called off the main thread, so callers must handle or
     * declare it.
     */
    public static void checkMainThread() throws Exception {
        if (!isMainThread()) {
            throw new Exception("The API must be called in Main Thread!");
        }
    }

    public static boolean isMainThread() {
        // True only when the calling thread's Looper is the main Looper; a thread without a Looper
        // gets null from myLooper and so yields false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public void initialize(Application appContext) throws Exception {
        SdkLogger.debug(TAG, "initialize appContext=" + appContext);
        // This must run before any join, because initBinderSdk and getCachePath read appContext.
        // The field is stored before ActivityTracker rejects a null application, so a null
        // argument throws but leaves the field null.
        this.appContext = appContext;
        ActivityTracker.getInstance().initialize(appContext);
    }

    public SessionCoreImpl getSession() {
        return session;
    }

    final void createSession(SessionApi.SessionParams config, MxSession.OnSessionEventListener callback, ApiCallback<SessionCoreImpl> listener) {
        SdkLogger.debug(TAG, "joinSession config=" + config);
        // Once set, session makes every join method fail with code 258 until cleanup clears it.
        session = new SessionCoreImpl(appContext, binderSdk);
        // The result goes through JoinSessionResultCallback, so a successful join installs the end
        // handler that calls cleanup.
        session.joinWithSessionParams(config, new JoinSessionResultCallback(this, listener), callback);
    }

    /**
     * A method to start a session using client app's properties & user IDs.
     *
     * @param sessionId     sessionId to join with user identity
     * @param clientId      The client ID of the client app
     * @param clientSecret  The client secret of the client app
     * @param orgId         The organization ID of the client app
     * @param uniqueId      The user external ID of client app
     * @param domain        The domain
     * @param eventListener The event callback listener of the meet session, can be null if you don't care about the events
     * @param resultListener      The result callback listener, must not be null
     */
    public void joinWithUniqueId(String sessionId, String clientId, String clientSecret, String orgId, String uniqueId, String domain,
                                 MxSession.OnSessionEventListener eventListener, final ApiCallback<MxSession> resultListener) {
        SdkLogger.debug(TAG, "joinWithUniqueId clientId=" + clientId + " orgId=" + orgId + " uniqueId=" + uniqueId + "domainUrl=" + domain + " sessionId=" + sessionId);
        // Checks run in this order: an existing session, then the required arguments, then a join
        // already in flight. orgId and sessionId are not checked for emptiness, so both may be
        // empty.
        if (session != null) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(258));
            return;
        }
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(domain)) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(2));
            return;
        }
        if (joinCallback != null) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(258));
            return;
        }
        // initBinderSdk must run first, because initLoginModule passes the new binderSdk to a new
        // MeetSession; a login module that already exists is kept as is.
        initBinderSdk(domain);
        initLoginModule();
        this.eventListener = eventListener;
        // Setting joinCallback marks the join as in flight, so a second call now fails with 258
        // until it is cleared.
        joinCallback = resultListener;
        JoinTimeoutTask joinTimeoutTask = new JoinTimeoutTask(this);
        pendingJoin = new UniqueIdJoinTask(this, clientId, clientSecret, orgId, uniqueId, sessionId, joinTimeoutTask);
        // The timeout is 30 * 1000 = 30000 ms and runs on handler; the join task receives the same
        // timeout object.
        handler.postDelayed(joinTimeoutTask, 30 * 1000);
        // Registered last, once joinCallback, pendingJoin and the timeout are in place, so any
        // state callback it delivers finds them set.
        binderSdk.addConnectionStateListener(new ConnectionStateListener(this));
    }

    /**
     * A method to join the session using belrazo access token.
     *
     * @param sessionId     the session id
     * @param accessToken   the belrazo access token
     * @param domain        the domain
     * @param eventListener session event listener. can be null when you don't care about the session events
     * @param resultListener      result listener, must not be null, used to notify result of initialization operation
     */
    public void joinSessionWithAccessToken(final String sessionId, final String accessToken, final String domain, MxSession.OnSessionEventListener eventListener, final ApiCallback<MxSession> resultListener) {
        SdkLogger.debug(TAG, "joinSessionWithAccessToken sessionId=" + sessionId + " domainUrl=" + domain);
        if (session != null) {
            if (resultListener != null)
                resultListener.onFailed(SessionErrorImpl.createFromCode(258));
            return;
        }
        // Only accessToken and domain are required here; sessionId may be empty.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(domain)) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(2));
            return;
        }
        if (joinCallback != null) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(258));
            return;
        }
        initBinderSdk(domain);
        initLoginModule();
        this.eventListener = eventListener;
        joinCallback = resultListener;
        // Same flow as joinWithUniqueId, using the timeout, join task and connection listener
        // types for an access-token join.
        AccessTokenJoinTimeoutTask joinTimeoutRunnable = new AccessTokenJoinTimeoutTask(this);
        pendingJoin = new AccessTokenJoinTask(this, accessToken, sessionId, joinTimeoutRunnable);
        handler.postDelayed(joinTimeoutRunnable, 30 * 1000);
        binderSdk.addConnectionStateListener(new ConnectionStateWatcher(this));
    }

    /**
     * A method to join the session as a anonymous user.
     *
     * @param sessionId     the session id
     * @param domain        the domain
     * @param eventListener session event listener. can be null when you don't care about the session events
     * @param resultListener      Result listener, must not be null. used to notify result of join event.
     */
    public void joinSessionAsAnonymousUser(final String sessionId, final String domain, MxSession.OnSessionEventListener eventListener, final ApiCallback<MxSession> resultListener) {
        SdkLogger.debug(TAG, "joinSessionAsAnonymousUser domainUrl=" + domain + " sessionId=" + sessionId);
        if (session != null) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(258));
            return;
        }
        // An anonymous join requires sessionId and domain.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(domain)) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(2));
            return;
        }
        if (joinCallback != null) {
            resultListener.onFailed(SessionErrorImpl.createFromCode(258));
            return;
        }
        initBinderSdk(domain);
        initLoginModule();
        this.eventListener = eventListener;
        joinCallback = resultListener;
        JoinTimeoutRunnable joinTimeoutRunnable = new JoinTimeoutRunnable(this);
        pendingJoin = new AnonymousJoinTask(this, sessionId, joinTimeoutRunnable);
        handler.postDelayed(joinTimeoutRunnable, 30 * 1000);
        binderSdk.addConnectionStateListener(new ConnectionStateMonitor(this));
    }

    private void initLoginModule() {
        SdkLogger.debug(TAG, "initLoginModule mLoginModule=" + loginModule);
        // An existing login module is reused. cleanup nulls it, so after a cleanup the next join
        // gets one that wraps its new SDK.
        if (loginModule == null) {
            loginModule = new MeetSession(binderSdk);
        }
    }

    private void initBinderSdk(String domainUrl) {
        BinderSdkConfig config = new BinderSdkConfig();
        config.appName = appContext.getApplicationInfo().processName;
        config.appPackageName = appContext.getPackageName();
        // domainUrl must be a bare host name: it is prefixed with both the https and wss schemes,
        // so a value that already carries a scheme would get it twice.
        config.domainUrl = "https://" + domainUrl;
        config.domainWss = "wss://" + domainUrl;
        config.cachePath = getCachePath();
        // The new SDK replaces the field; CleanupCallback releases instances after cleanup's
        // disconnect.
        binderSdk = BinderSdkManager.initSdk(config);
        SdkLogger.debug(TAG, "initBinderSDK mBinderSdk=" + binderSdk);
    }

    private String getCachePath() {
        File cp;
        // External app storage is preferred. getExternalFilesDir returns null when shared storage
        // is unavailable, and then the internal files directory is used. Both cases use a
        // binder.data subdirectory, created if missing.
        if (appContext.getExternalFilesDir(null) == null)
            cp = new File(appContext.getFilesDir(), "binder.data");
        else cp = new File(appContext.getExternalFilesDir(null), "binder.data");
        if (!cp.exists()) {
            cp.mkdirs();
        }
        return cp.getAbsolutePath();
    }

    final void cleanup() {
        SdkLogger.warn(TAG, "cleanup start");
        if (session != null) {
            // The session is cleaned and dropped first, which lets the join methods pass their
            // existing-session check again.
            session.cleanup();
            session = null;
        }
        // The current module and SDK are copied to locals so the asynchronous disconnect callback
        // releases these instances, even though the fields are cleared just below and may be
        // refilled by a new join.
        MeetSession lm = loginModule;
        MxBinderSdk bs = binderSdk;
        if (loginModule != null) {
            loginModule.disconnect(new CleanupCallback(this, lm, bs));
        }
        loginModule = null;
        binderSdk = null;
        // Clearing eventListener stops relaying events for the finished session; joinCallback is
        // left as is.
        eventListener = null;
        pendingJoin = null;
        SdkLogger.debug(TAG, "cleanup end");
    }

    @Override
    public void onSessionStartReconnecting(final MxSession session) {
        // Each event callback here logs, then forwards to eventListener when one is set, passing
        // its arguments unchanged.
        SdkLogger.warn(TAG, "onSessionStartReconnecting");
        if (eventListener != null) eventListener.onSessionStartReconnecting(session);
    }

    @Override
    public void onSessionReconnected(final MxSession session) {
        SdkLogger.warn(TAG, "onSessionReconnected");
        if (eventListener != null) eventListener.onSessionReconnected(session);
    }

    @Override
    public void onSessionReconnectTimeout(final MxSession session) {
        SdkLogger.warn(TAG, "onSessionReconnectTimeout");
        if (eventListener != null) eventListener.onSessionReconnectTimeout(session);
    }

    @Override
    public void onRecordingStatusChanged(final MxSession session, final MxSession.RecordingStatus status) {
        SdkLogger.warn(TAG, "onRecordingStatusChanged");
        if (eventListener != null) eventListener.onRecordingStatusChanged(session, status);
    }

    @Override
    public void onComponentStarted(final MxSession session, final MxSession.ComponentType type) {
        SdkLogger.warn(TAG, "onComponentStarted type=" + type);
        if (eventListener != null) eventListener.onComponentStarted(session, type);
    }

    @Override
    public void onParticipantJoined(final MxSession session, final Participant user) {
        SdkLogger.warn(TAG, "onRosterEnter participant=" + user);
        if (eventListener != null) eventListener.onParticipantJoined(session, user);
    }

    @Override
    public void onParticipantUpdated(final MxSession session, final Participant user) {
        SdkLogger.warn(TAG, "onRosterUpdate participant=" + user);
        if (eventListener != null) eventListener.onParticipantUpdated(session, user);
    }

    @Override
    public void onParticipantLeft(final MxSession session, final Participant user) {
        SdkLogger.warn(TAG, "onRosterLeft participant=" + user);
        if (eventListener != null) eventListener.onParticipantLeft(session, user);
    }

    @Override
    public void onSessionEnded(MxSession session) {
        SdkLogger.warn(TAG, "onSessionEnded ");
        // Clearing joinCallback lets a new join pass the in-flight check after the session ends;
        // this method does not call cleanup itself.
        joinCallback = null;
        if (eventListener != null) eventListener.onSessionEnded(session);
    }

    /**
     * The type of pendingJoin; the join tasks built by the three join methods implement it.
     */
    interface SessionCleanupListener {
        void onCleanup();
    }
}
