/*
 * Entry point for the host app. Its constructor initializes the meeting SDK and creates the
 * LiveMeetManager singleton, and its methods forward to that singleton, turning the manager's
 * callbacks into ScreenShareListener calls that carry a meeting id. Starting and joining both use
 * the manager's credentialed join and report the SDK's session id. The anonymous join reports the
 * id it was given. Construct it before any other code calls LiveMeetManager.getInst().
 */
package com.fenranex.aconyx.mcf.screenshare;

import android.app.Application;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.belrazo.meetsdk.MxSession;

public class ScreenShareAdapter {

    private Application mApp;
    private ScreenShareClientListener mClientListener;
    private String screenShareId;


    public ScreenShareAdapter(Application app, ScreenShareClientListener listener) {
        try {
            mApp = app;
            // The SDK is initialized before the manager is created. If either throws, the error is
            // logged and the constructor still returns, and LiveMeetManager.getInst() stays null
            // if creation did not happen.
            MxSession.initialize(app);
            LiveMeetManager.createInst(app);
        }
        catch (Exception e) {
            LogAdapter.trace("ScreenShare: LiveMeetManager instance failed.", e);
        }
        mClientListener = listener;
    }


    public boolean isScreenShareInProgress(){
        return LiveMeetManager.getInst().isScreenShareInProgress();
    }

    public boolean isSessionInProgress(){
        return LiveMeetManager.getInst().isSessionInProgress();
    }


    public void startScreenShare(String token, final ScreenShareListener listener) {

        // An empty meet id is passed here. joinSession sets mIsHost only for a null id, so the
        // host flag keeps its earlier value, which is true on a new manager.
        LiveMeetManager.getInst().joinSession("", token, new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // The manager stores the session just before calling onComplete, so this reads the
                // id of the session just joined.
                String id = LiveMeetManager.getInst().getSessionProvider().getSessionId();
                if (listener != null)
                    listener.onSuccess(id);
            }

            @Override
            public void onFailed(String reason) {
                if (listener != null)
                    listener.onFailure(reason);
            }

        });
    }


    public void joinScreenShare(String meetId, String token, final ScreenShareListener listener) {

        LiveMeetManager.getInst().joinSession(meetId, token, new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                String id = LiveMeetManager.getInst().getSessionProvider().getSessionId();
                if (listener != null)
                    listener.onSuccess(id);
            }

        @Override
        public void onFailed(String reason) {
            if (listener != null)
                listener.onFailure(reason);
        }

    });
    }


    public void joinSessionAsAnonymousUser(final String meetId, final ScreenShareListener listener) {


        LiveMeetManager.getInst().joinSessionAsAnonymousUser(meetId, new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (listener != null)
                    listener.onSuccess(meetId);
            }

            @Override
            public void onFailed(String reason) {
                if (listener != null)
                    listener.onFailure(reason);
            }

        });
    }

    /**
     * The callback may be null, because the manager checks it before each use.
     */
    public void quitScreenShare(final AppCallback<Void> callback) {
        LiveMeetManager.getInst().quitShare(callback);
    }


    public void quitScreenShareSession(final AppCallback<Void> callback) {
        LiveMeetManager.getInst().quitSession(callback);
    }

}
