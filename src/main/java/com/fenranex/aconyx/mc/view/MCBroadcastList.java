/*
 * Opens a screen that passes a list of recipient ids to BroadcastUserDetailsFragment through the
 * intent extras, and closes it when the back callback arrives.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.BroadcastUserDetailsFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;

import java.util.ArrayList;

/** Lists the recipients of a broadcast thread (BroadcastUserDetailsFragment) in its own screen. */
public class MCBroadcastList extends BaseActivity implements MessageListeners.OnBackButtonPressed {

	public static void actionBroadcasrRecipient(Context context, ArrayList<String> recipientIds) {
		Intent intent = new Intent(context, MCBroadcastList.class);
		// onCreate forwards every extra as the fragment's arguments, so the fragment finds the ids
		// under broadcast_user_list.
		intent.putExtra("broadcast_user_list", recipientIds);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_list_container);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager has already restored it.
		if (savedInstanceState == null) {
			BroadcastUserDetailsFragment fragment = new BroadcastUserDetailsFragment();
			fragment.setArguments(getIntent().getExtras());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frag_broadcast_list, fragment);
			ft.commit();
		}
	}

	@Override
	public void onBackButtonPressed() {
		// The OnBackButtonPressed callback just finishes, which returns to the previous screen on
		// the back stack.
		finish();
	}
}
