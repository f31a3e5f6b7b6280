/*
 * Holds the one process-wide connection to the meeting SDK: a session object and, inside it, an
 * optional screen-share object. Each is set only from an SDK success callback and set back to null
 * when a quit or forced end succeeds. A session must be joined first, through joinSession or
 * joinSessionAsAnonymousUser. joinScreenShare, quitSession and forceEndSession then act on the
 * stored session, and quitShare and forceEndShare act on the stored share. Results go back through
 * an optional AppCallback, and screen-share start and stop are also posted on MeetBusProvider, so
 * subscribers hear of them without holding a callback.
 */
package com.fenranex.aconyx.mcf.screenshare;

import android.app.Application;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;

import java.util.ArrayList;
import java.util.List;

public class LiveMeetManager {
    private static final String TAG = LiveMeetManager.class.getSimpleName();
    private Application mApp;

    /**
     * Credentials and domain passed to the SDK on each credentialed join; the anonymous join uses
     * only mDomainUrl.
     */
    private String mClientId = "YOUR_CLIENT_ID";
    private String mClientSecret = "YOUR_CLIENT_SECRET";
    private String mDomainUrl = "www.belrazo.com";
    private String mOrgId = "YOUR_ORG_ID";

    /**
     * Non-null while a joined session is held, which is what isSessionInProgress reports; written
     * in the join success callbacks and nulled after a successful quit or forced end.
     */
    private MxSession mSessionProvider;
    /**
     * Non-null while a screen share is joined; also nulled when the session is quit or
     * force-ended, so isScreenShareInProgress does not report a share after its session is gone.
     */
    private ScreenShareProvider mScreenShareProvider;

    /**
     * Set to true only by checkComponentStatus, when the share was already running, and read by
     * isViewer; no code in this class sets it back to false.
     */
    private boolean mIsAttendee = false;

    private Chronometer mRecChronometer;
    private List<Participant> mParticipants = new ArrayList<>();

    private Object mLock = new Object();
    /**
     * Starts true. joinSession sets it to true only for a null meet id and
     * joinSessionAsAnonymousUser sets it to false, so a join with a non-null id keeps whatever
     * value was left before.
     */
    private boolean mIsHost = true;

    /**
     * Filled only through createInst; the protected constructor keeps other code from making
     * further instances.
     */
    protected static LiveMeetManager gInst;

    protected LiveMeetManager(Application app) {
        this.mApp = app;
    }

    /**
     * A null app is rejected even when the instance already exists. The instance is created at
     * most once, and a later call with another Application is ignored. The outer check skips the
     * lock once the instance exists, and the inner check stops two threads that both saw null from
     * each constructing one.
     */
    public static void createInst(Application app) throws Exception {
        if (app == null)
            throw new IllegalArgumentException("<app> must not be null!");

        if (gInst == null) {
            synchronized (LiveMeetManager.class) {
                if (gInst == null)
                    gInst = new LiveMeetManager(app);
            }
        }
    }

    /**
     * Returns null until createInst has succeeded. Callers dereference it directly.
     */
    public static LiveMeetManager getInst() {
        return gInst;
    }

    public MxSession getSessionProvider() {
        return mSessionProvider;
    }

    public ScreenShareProvider getScreenShareProvider() {
        return mScreenShareProvider;
    }

    public boolean isScreenShareInProgress() {
        return (mScreenShareProvider != null);
    }

    public boolean isSessionInProgress() {
        return (mSessionProvider != null);
    }

    /**
     * Does nothing without a session. If the SDK reports the screen-share component already
     * running, this device becomes a viewer and joins that share with no callback, so the result
     * reaches the app only through the bus event that joinScreenShare posts.
     */
    public void checkComponentStatus() {
        LogAdapter.debug("LiveMeetManager - checkComponentStatus");
        if (mSessionProvider != null) {
            LogAdapter.debug("LiveMeetManager - session provider not null");
            if (mSessionProvider.isComponentStarted(MxSession.ComponentType.ScreenShare)) {
                mIsAttendee = true;
                LogAdapter.debug("LiveMeetManager - screen share component started");
                joinScreenShare(null);
            }
        }
    }

    /**
     * Stops and drops the recording chronometer and empties the participant list; the session and
     * share fields are left as they are.
     */
    private void cleanup() {
        if (mRecChronometer != null) {
            mRecChronometer.stop();
            mRecChronometer = null;
        }
        mParticipants.clear();
    }

    /**
     * Joins a session with the app credentials and the caller's token, and the result arrives
     * asynchronously. On success the SDK session is stored before resultCallback.onComplete runs,
     * so the callback can read it through getSessionProvider. On failure the error code and
     * message are logged and passed on as one string. If the SDK call itself throws, the stack
     * trace is printed and resultCallback receives neither call.
     */
    public void joinSession(String meetId, String token, final AppCallback<Void> resultCallback) {
        LogAdapter.debug("ddddd: joinSessionWithUniqueId " + meetId);

        if (meetId == null) {
            mIsHost = true;
        }
        try {
            // Every method of this listener is empty, so reconnects, recording changes,
            // participant changes and session end reported by the SDK leave this manager's state
            // unchanged.
            MxSession.joinSessionWithUniqueId(meetId, mClientId, mClientSecret, mOrgId, token, mDomainUrl, new MxSession.OnSessionEventListener() {

                @Override
                public void onSessionStartReconnecting(MxSession mxSession) {

                }

                @Override
                public void onSessionReconnected(MxSession mxSession) {

                }

                @Override
                public void onSessionReconnectTimeout(MxSession mxSession) {

                }

                @Override
                public void onRecordingStatusChanged(MxSession mxSession, MxSession.RecordingStatus recordingStatus) {

                }

                @Override
                public void onParticipantJoined(MxSession mxSession, Participant participant) {

                }

                @Override
                public void onComponentStarted(MxSession mxSession, MxSession.ComponentType componentType) {

                }

                @Override
                public void onSessionEnded(MxSession mxSession) {

                }

                @Override
                public void onParticipantLeft(MxSession mxSession, Participant participant) {

                }

                @Override
                public void onParticipantUpdated(MxSession mxSession, Participant participant) {

                }
            }, new ApiCallback<MxSession>() {
                @Override
                public void onCompleted(MxSession meetSessionProvider) {
                    mSessionProvider = meetSessionProvider;

                    if (resultCallback != null)
                        resultCallback.onComplete(null);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    LogAdapter.error("JoinSession error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    if (resultCallback != null)
                        resultCallback.onFailed("Join session failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins by meeting id alone, without credentials or token, and marks this device as not host
     * before the SDK answers. Its listener only logs session events; success and failure are
     * handled as in joinSession.
     */
    public void joinSessionAsAnonymousUser(String meetId, final AppCallback<Void> resultCallback) {
        LogAdapter.debug("ddddd: joinSessionAsAnonymousUser " + meetId);
        mIsHost = false;
        try {
            MxSession.joinSessionAsAnonymousUser(meetId, mDomainUrl, new MxSession.OnSessionEventListener() {
                @Override
                public void onSessionStartReconnecting(MxSession mxSession) {
                    LogAdapter.debug("LiveMeetManager", "onSessionStartReconnecting");
                }

                @Override
                public void onSessionReconnected(MxSession mxSession) {
                    LogAdapter.debug("LiveMeetManager", "onSessionReconnected");
                }

                @Override
                public void onSessionReconnectTimeout(MxSession mxSession) {
                    LogAdapter.debug("LiveMeetManager", "onSessionReconnectTimeout");
                }

                @Override
                public void onRecordingStatusChanged(MxSession mxSession, MxSession.RecordingStatus recordingStatus) {
                    LogAdapter.debug("LiveMeetManager", "onRecordingStatusChanged");

                }

                @Override
                public void onParticipantJoined(MxSession mxSession, Participant participant) {

                }

                @Override
                public void onComponentStarted(MxSession mxSession, MxSession.ComponentType componentType) {
                    LogAdapter.debug("LiveMeetManager", "onComponentStarted");
                }

                @Override
                public void onSessionEnded(MxSession mxSession) {
                    LogAdapter.debug("LiveMeetManager", "onSessionEnded");
                }

                @Override
                public void onParticipantLeft(MxSession mxSession, Participant participant) {

                }

                @Override
                public void onParticipantUpdated(MxSession mxSession, Participant participant) {

                }
            }, new ApiCallback<MxSession>() {
                @Override
                public void onCompleted(MxSession meetSession) {
                    mSessionProvider = meetSession;
                    if (resultCallback != null)
                        resultCallback.onComplete(null);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    LogAdapter.error("JoinSession error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    if (resultCallback != null)
                        resultCallback.onFailed("Join session failed and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no session it fails at once with a fixed message. If the SDK quit fails, the error is
     * logged and forceEndSession runs with the same callback, so the caller gets the result of the
     * forced end and not the quit failure.
     */
    public void quitSession(final AppCallback<Void> resultCallback) {
        if (getSessionProvider() == null) {
            if (resultCallback != null)
                resultCallback.onFailed("Session not joined yet!");
            return;
        }

        mSessionProvider.quitSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                mScreenShareProvider = null;
                mSessionProvider = null;

                if (resultCallback != null)
                    resultCallback.onComplete(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                LogAdapter.error("Failed to quit session and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                forceEndSession(resultCallback);
            }
        });
    }

    /**
     * Ends the stored session through the SDK's forced path. On success both fields are cleared as
     * in quitSession. On failure the error goes to the callback, with no further fallback.
     */
    public void forceEndSession(final AppCallback<Void> resultCallback) {
        if (getSessionProvider() == null) {
            if (resultCallback != null)
                resultCallback.onFailed("Session not joined yet!");

            return;
        }

        MxSession session = getSessionProvider();
        session.forceEndSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                mScreenShareProvider = null;
                mSessionProvider = null;
                if (resultCallback != null)
                    resultCallback.onComplete(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                LogAdapter.error("Failed to end session and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                if (resultCallback != null)
                    resultCallback.onFailed("Failed to end session and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    /**
     * Joins the screen share of the stored session. On success the share is stored and a started
     * event carrying it in param1 is posted, both before resultCallback runs. A stop reported
     * later by the SDK only posts a stopped event, and the stored share stays set until quitShare,
     * forceEndShare or a session quit clears it. A null callback is accepted, as
     * checkComponentStatus uses.
     */
    public void joinScreenShare(final AppCallback<Void> resultCallback) {
        LogAdapter.debug("ddddd: joinScreenShare ");
        if (getSessionProvider() == null) {
            if (resultCallback != null)
                resultCallback.onFailed("Session not joined yet!");

            return;
        }

        try {
            getSessionProvider().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    MeetBusProvider.post(new MeetBusProvider.MeetShareEvent(MeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped));
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    mScreenShareProvider = screenShareProvider;
                    MeetBusProvider.MeetShareEvent evt = new MeetBusProvider.MeetShareEvent(MeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted);
                    evt.param1 = mScreenShareProvider;
                    MeetBusProvider.post(evt);
                    if (resultCallback != null)
                        resultCallback.onComplete(null);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    LogAdapter.error("Failed to join screen share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
                    if (resultCallback != null)
                        resultCallback.onFailed("Failed to join screen share and error message is " + sessionError.getErrorMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the stored share and clears it on success. On failure the callback is told before the
     * error is logged, and the share stays stored.
     */
    public void quitShare(final AppCallback<Void> resultCallback) {
        if (getScreenShareProvider() == null) {
            if (resultCallback != null)
                resultCallback.onFailed("Screen share not joined yet!");
            return;
        }

        getScreenShareProvider().quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                mScreenShareProvider = null;
                if (resultCallback != null)
                    resultCallback.onComplete(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (resultCallback != null)
                    resultCallback.onFailed("Failed to quit share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());

                LogAdapter.error("Failed to quit share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    /**
     * Works like quitShare but through the SDK's forced end, with no fallback when that fails.
     */
    public void forceEndShare(final AppCallback<Void> resultCallback) {

        if (getScreenShareProvider() == null) {
            if (resultCallback != null)
                resultCallback.onFailed("Screen share not joined yet!");
            return;
        }

        ScreenShareProvider screenShareProvider = getScreenShareProvider();
        screenShareProvider.forceEndShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                mScreenShareProvider = null;
                if (resultCallback != null)
                    resultCallback.onComplete(null);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (resultCallback != null)
                    resultCallback.onFailed("Failed to force end share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());

                LogAdapter.error("Failed to force end share and error code is " + sessionError.getErrorCode() + ", error message is " + sessionError.getErrorMessage());
            }
        });
    }

    public boolean isViewer() {
        return mIsAttendee;
    }

    public boolean isHost() {
        return mIsHost;
    }
}
