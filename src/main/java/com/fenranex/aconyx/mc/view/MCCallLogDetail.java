/*
 * Opens a call-history detail screen for one caller. The static launcher sends an intent that
 * carries a caller id and a contact type. onCreate copies those two extras into a new Bundle and
 * passes it as arguments to a CallLogDetailFragment placed in the frag_call_log_detail container.
 * A click on the title's left view closes this screen and starts the call log list in its place.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.CallLogDetailFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

/**
 * 
 *         Activity that displays call history details.
 * 
 */
public class MCCallLogDetail extends BaseActivity implements View.OnClickListener
{
	private String mCallerId;
	
	private String contactType;

	public static void actionMCCallLogDetail(Context context, String screenTtile, String callerId, String contactType)
	{
		Intent intent = new Intent();		
		intent.putExtra("caller_id", callerId);		
		intent.putExtra("KEY_CONTACT_TYPE", contactType);
		// The intent names no component, so Android can resolve it only through this action
		// string; if no activity declares the action, startActivity throws
		// ActivityNotFoundException.
		intent.setAction("android.activity.for.MC_CALL_LOG_DETAIL");
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.call_log_detail_container);

		// The extras are read before the fragment is built, because the fragment gets them only
		// through setArguments.
		Bundle bundle = extractDataFromBundle(getIntent());
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		CallLogDetailFragment fragment = new CallLogDetailFragment();
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.frag_call_log_detail, fragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * @param intent
	 *            - instance of {@link Intent}.
	 * @return - instance of {@link Bundle}.
	 */
	private Bundle extractDataFromBundle(Intent intent)
	{
		Bundle bundle = new Bundle();

		// Only caller_id is tested, and the contact type is read in the same branch; if caller_id
		// is absent, both fields keep their current values (null on a new instance), and those
		// values go into the bundle.
		if (intent.hasExtra("caller_id"))
		{
			mCallerId = intent.getStringExtra("caller_id");
			contactType = intent.getStringExtra("KEY_CONTACT_TYPE");

		}

		// The bundle uses the same key names as the intent, so the fragment reads the same two
		// keys.
		bundle.putString("caller_id", mCallerId);
		bundle.putString("KEY_CONTACT_TYPE", contactType);

		return bundle;
	}
	 
	@Override
	public void onClick(View v)
	{
		// Vibrates on every click, before the view id is checked.
		MCUtil.performClickVibrate();

		if (v.getId() == R.id.title_left_view)
		{

			// Finishing first removes the detail screen from the back stack before the list screen
			// is started.
			finish();

			MCCallLogScreen.actionMCCallLog(MCCallLogDetail.this, getClass().getName());
		}

	}
}
