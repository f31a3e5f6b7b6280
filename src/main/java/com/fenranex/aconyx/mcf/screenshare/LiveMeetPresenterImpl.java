/*
 * Connects a LiveMeetView to the LiveMeetManager singleton. Each user action shows progress, calls
 * the manager, and in the callback hides progress and reports the result to the view if one is
 * still attached. Screen-share start and stop reach the view through the event bus, not through
 * the callbacks. initialize must therefore run before sharing starts, and cleanup must run to stop
 * further events. The view is set in onViewCreate and nulled in onViewDestroy, which is why every
 * callback checks it for null. Each call goes through LiveMeetManager.getInst(), so the manager
 * must be created first.
 */
package com.fenranex.aconyx.mcf.screenshare;

import android.view.View;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.squareup.otto.Subscribe;

public class LiveMeetPresenterImpl implements LiveMeetPresenter {
    private static final String TAG = LiveMeetPresenterImpl.class.getSimpleName();

    private LiveMeetView mView;

    @Override
    public void initialize(Void input) {
        MeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(LiveMeetView view) {
        mView = view;

        // The meeting id and leave button are filled only when a session is already held;
        // otherwise the view keeps its own defaults.
        if(LiveMeetManager.getInst().getSessionProvider() != null) {
            String id = LiveMeetManager.getInst().getSessionProvider().getSessionId();
            mView.setMeetId(id);

            mView.setLeaveButton(LiveMeetManager.getInst().isHost());
        }
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void quitSession() {
        if (mView != null) {
            mView.showProgress();
        }

        // This callback receives the final result of the manager's quit, including its fallback to
        // a forced end, so a quit that fails but is then force-ended still reports the meeting as
        // left.
        LiveMeetManager.getInst().quitSession(new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onMeetLeft();
                }
            }

            @Override
            public void onFailed(String reason) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onMeetLeftFailed(reason);
                }
            }


        });
    }

    @Override
    public void forceEndSession() {
        if (mView != null) {
            mView.showProgress();
        }

        LiveMeetManager.getInst().forceEndSession(new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onMeetLeft();
                }
            }

            @Override
            public void onFailed(String reason) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onMeetLeftFailed(reason);
                }
            }

        });
    }

    @Override
    public Participant getMyself() {
        // Returns null with no session, so callers must handle a null participant.
        if(LiveMeetManager.getInst().getSessionProvider() == null) {
            return null;
        }

        return LiveMeetManager.getInst().getSessionProvider().getMyself();
    }

    @Override
    public void checkComponentStatus() {
        LiveMeetManager.getInst().checkComponentStatus();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenShareInProgress();
    }

    @Override
    public void startScreenSharing(View view) {
        if (mView != null) {
            mView.showProgress();
        }
        LiveMeetManager.getInst().joinScreenShare(new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // Only progress is handled here; the view already learned of the start from the
                // bus event, which the manager posts before calling this.
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onFailed(String reason) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

        });
    }

    @Override
    public void quitSharing() {
        if (mView != null) {
            mView.showProgress();
        }
        LiveMeetManager.getInst().quitShare(new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onScreenShareEnded();
                }
            }

            @Override
            public void onFailed(String reason) {
                // On failure the view only loses its progress indicator and is not told the share
                // ended.
                if (mView != null) {
                    mView.hideProgress();
                }
            }

        });
    }

    @Override
    public void forceEndSharing() {
        if (mView != null) {
            mView.showProgress();
        }
        LiveMeetManager.getInst().forceEndShare(new AppCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onScreenShareEnded();
                }
            }

            @Override
            public void onFailed(String reason) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

        });
    }


    @Override
    public boolean isHost() {
        // With no session this returns false, even though the manager's flag starts as true.
        if(LiveMeetManager.getInst().getSessionProvider() == null) {
            return false;
        }

        return LiveMeetManager.getInst().isHost();
    }

    /**
     * Runs on whichever thread posted the event, because the bus accepts any thread. Ids other
     * than the two share callbacks are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MeetBusProvider.MeetShareEvent evt) {
        switch (evt.getId()) {
            case MeetBusProvider.MeetShareEvent.Callback_onScreenShareStarted:
                if(mView != null) {
                    // param1 holds the share object that the manager's joinScreenShare stored.
                    mView.onScreenShareStarted((ScreenShareProvider)evt.param1);
                }
                break;

            case MeetBusProvider.MeetShareEvent.Callback_onScreenShareStopped:
                if (mView != null) {
                    mView.onScreenShareEnded();
                }
                break;

            default:
                break;
        }
    }
}
