/*
 * Provides the right-hand options panel for the on-call screen. It inflates two text switches and
 * reports a tap on either by passing the tapped view's id to the listener given through
 * setOnCallOptionSetListener.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.menu.OnOnCallMenuSelectListener;

/**
 * MCOnCallOptions  Class to set Switching between pending approvals or sent requests.
 * 
 */
public class MCOnCallOptions extends Fragment implements View.OnClickListener {

   
    /**
     * Set by the host through setOnCallOptionSetListener; onClick calls it directly, so it must be
     * set before a switch is tapped.
     */
    private OnOnCallMenuSelectListener mOnCallOptionsSelectListener;
    private Activity mParentActivity;

    private TextView mReceivedSwitch;
    private TextView mSendSwitch;

    public void setOnCallOptionSetListener(OnOnCallMenuSelectListener listener) {
        mOnCallOptionsSelectListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout's root is inflated without the container; the fragment
        // manager attaches the returned view.
        return inflater.inflate(R.layout.on_call_options, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mParentActivity = getActivity();

        // The switches are found through the activity's view tree, which relies on this fragment's
        // view already sitting inside that hierarchy by onActivityCreated.
        mReceivedSwitch = (TextView) mParentActivity.findViewById(R.id.oncall_receive_switch);
        mSendSwitch = (TextView) mParentActivity.findViewById(R.id.oncall_send_switch);

        mSendSwitch.setOnClickListener(this);
        mReceivedSwitch.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        MCUtil.performClickVibrate();
        int menuItemId = view.getId();
        // Both switches forward their own view id, so the host tells them apart by id; taps from
        // other ids are ignored.
        if (menuItemId == R.id.oncall_receive_switch) {
        	mOnCallOptionsSelectListener.OnOnCallMenuSelected(view.getId());
        	
        } else if (menuItemId == R.id.oncall_send_switch) {
        	mOnCallOptionsSelectListener.OnOnCallMenuSelected(view.getId());
        }
    }
}
