/*
 * Opens the feedback screen by explicit class, and in onCreate replaces the settings detail
 * container's content with a new FeedbackFragment.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.FeedbackFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCFeedbackPage extends BaseActivity {

	public static void actionFeedbackPage(Context context, String className) {
		Intent intent = new Intent(context, MCFeedbackPage.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so that frag_setting_details exists when the queued transaction
		// runs.
		setContentView(R.layout.setting_details_container);

		// Add the fragment to the 'frag_setting_details' container
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// No field keeps this fragment; after commit it can be reached only through the
		// FragmentManager that holds it.
		FeedbackFragment fragment = new FeedbackFragment();
		fragmentTransaction.replace(R.id.frag_setting_details, fragment);
		fragmentTransaction.commit();

	}

}
