/*
 * Hosts the join screen. actionMCJoin starts the tablet container or this activity with
 * FLAG_ACTIVITY_NEW_TASK, and onCreate places a JoinFragment with no arguments into frag_add_event
 * of the add_event_container layout.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.JoinFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.tablet.MCTJoinContainer;

public class MCJoin extends BaseActivity {

	public static void actionMCJoin(final Context context) {
		final Intent intent = new Intent();
		// NEW_TASK lets this launcher start the screen from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTJoinContainer.class);
		} else {
			intent.setClass(context, MCJoin.class);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_event_container);
		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		final JoinFragment joinFragment = new JoinFragment();
		localFragmentTransaction.replace(R.id.frag_add_event, joinFragment);
		localFragmentTransaction.commit();

	}

}
