/*
 * Hosts a live screen-share view driven by a LiveMeetPresenterImpl, which it creates in onCreate
 * and notifies of view and lifecycle events. When the presenter reports a started share and
 * LiveMeetManager says this device is a viewer, the provider's share fragment is placed in the
 * child container; when the share ends, it is removed. When the meet is left or ended, this
 * fragment removes itself from the activity. Taps on the click overlay are forwarded to the host
 * activity through ScreenShareActions.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCVideoCallActivity;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.screenshare.LiveMeetManager;
import com.fenranex.aconyx.mcf.screenshare.LiveMeetPresenter;
import com.fenranex.aconyx.mcf.screenshare.LiveMeetPresenterImpl;
import com.fenranex.aconyx.mcf.screenshare.LiveMeetView;
import com.belrazo.meetsdk.ScreenShareProvider;

public class LiveScreenShareFragment extends Fragment implements LiveMeetView, View.OnClickListener {

    private static final String TAG = "LiveScreenShareFragment";
    private static final int ACTION_ID_BASE = 100;
    private static final int ACTION_ID_SCREEN_SHARE = 4;
    private static final int ACTION_ID_QUIT_SCREEN_SHARING = ACTION_ID_BASE + 6;
    private static final int ACTION_ID_FORCE_STOP_SCREEN_SHARING = ACTION_ID_BASE + 7;
    private TextView presenterName;
    private LiveMeetPresenter mPresenter;
    private View mHeaderBar;
    private View mFooterBar;
    private FrameLayout mFragmentContainer;
    /**
     * Set from the host activity in onAttach; stays null if the activity does not implement the
     * interface.
     */
    private ScreenShareActions screenShareActions;

    public LiveScreenShareFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any view does; it is given null here and only gets this
        // fragment as its view in onViewCreated.
        this.mPresenter = new LiveMeetPresenterImpl();
        this.mPresenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_meet, container, false);
    }

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement ScreenShareActions makes this cast throw, and the
			// exception is caught and printed.
			screenShareActions = (ScreenShareActions) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenterName = (TextView) view.findViewById(R.id.presenter_name);
        if (mPresenter != null) {
            // Binds this fragment as the LiveMeetView so presenter callbacks such as
            // onScreenShareStarted reach it.
            mPresenter.onViewCreate(this);
        }
        // Ends the video call through the video call activity as soon as the share view is
        // created.
        MCVideoCallActivity.actionEndVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Lets the presenter re-check its component status on every return to the foreground.
            mPresenter.checkComponentStatus();
        }
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            // Unbinds before the superclass tears down the view, so the presenter is told the view
            // is going away while it still exists.
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.cleanup();
            // Nulled after cleanup so any later lifecycle call passes the null checks and skips
            // the presenter.
            mPresenter = null;
            LogAdapter.debug("LiveScreenFragment: Screen share fragment cleanup.");
        }
        super.onDestroy();
    }

    private void endOrLeaveMeet(boolean isHost) {
        if (mPresenter != null) {
            if (!isHost) {
                mPresenter.quitSession();
            } else {
                mPresenter.forceEndSession();
            }
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void setLeaveButton(boolean isHost) {
    }

    @Override
    public void setMeetId(String meetId) {
    }

    @Override
    public void showError(String errorMsg) {
    }

    @Override
    public void onChronometerTick(long elapsedTime, long elapsedRealTime, long totalElapsedTime) {
    }

    @Override
    public void onMeetLeft() {

        LogAdapter.debug("LiveScreenFragment: Screen share left");
        try {
            // Removes itself through the activity's fragment manager; exceptions, such as a null
            // activity after detach, are printed instead of thrown.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMeetLeftFailed(String reason) {
    }

    @Override
    public void onMeetEnded() {
        LogAdapter.debug("LiveScreenFragment: Screen share ended");
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScreenShareStarted(ScreenShareProvider provider) {
        LogAdapter.debug("LiveScreenFragment: Screen share started");
        // The share is embedded only when the manager reports this device as a viewer.
        if (LiveMeetManager.getInst().isViewer()) {
            showAsScreenShareAttendee(provider);
        }
    }

    @Override
    public void onStart() {
    	LogAdapter.debug(TAG, "onStart: ");
    	super.onStart();
        
        View view=getView();
        if(view!=null){
        	// The overlay catches taps for the whole share area and routes them to onClick.
        	FrameLayout fl=(FrameLayout)view.findViewById(R.id.for_click);
        	fl.setOnClickListener(this);
        }
        
        // For example, a name of "Host" shows "Host's Screen"; with no name, the label keeps its
        // layout visibility.
        String name = getArguments().getString("PRESENTER_NAME");
        if (name != null) {
            presenterName.setText(name + "'s Screen");
            presenterName.setVisibility(View.VISIBLE);
        }
        
    }
    
    
    
    /**
     * A null provider does nothing; otherwise any existing child in the holder is removed first,
     * so a restarted share replaces the old fragment instead of stacking on it.
     */
    private void showAsScreenShareAttendee(ScreenShareProvider provider) {
    	if(provider != null) {
    		Fragment f = FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.fragment_holder);
    		if(f == null) {
    			FragmentUtil.addFragmentById(getChildFragmentManager(), provider.createScreenShareFragment(), R.id.fragment_holder);
    		} else {
    			FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.fragment_holder);
            	FragmentUtil.addFragmentById(getChildFragmentManager(), provider.createScreenShareFragment(), R.id.fragment_holder);
    		}
    	}
    }
    
    @Override
    public void onScreenShareEnded() {
    	// Clears the child container so the ended share no longer shows.
    	FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.fragment_holder);
    }
    
    /**
     * Implemented by the host activity to handle taps on the shared screen.
     */
    public interface ScreenShareActions {
        void onScreenShareClick();
    }
    
    @Override
	public void onClick(View v) {
    	MCUtil.performClickVibrate();
		int id=v.getId();
		switch (id) {
		case R.id.for_click:
			// Uses the activity captured in onAttach; the tap vibration has already run by this
			// point.
			screenShareActions.onScreenShareClick();
			break;

		}

	}
}
