/*
 * Opens the service selection screen, hosted as a ConfigFragment in a toolbar layout. Tablets are
 * sent to MCTConfigContainer instead. The status_available extra decides whether the toolbar shows
 * a back arrow.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.ConfigFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.tablet.MCTConfigContainer;

/**
 * MCConfigApp hosts the service selection screen.
 */
public class MCConfigApp extends BaseActivity {

	private ConfigFragment configFragment;

	private Toolbar toolbar;
	
	private boolean mIsStatusAvailable;

	/**
	 * Method to launch the class
	 * 
	 * @param context
	 * @param reqURL
	 * @param isStatusAvailable 
	 */
	public static void actionMCConfigApp(Context context, String reqURL, boolean isStatusAvailable) {

		// No flags are set, so the screen opens on top of the caller's task.
		Intent configApp = new Intent();
		
		configApp.putExtra("status_available", isStatusAvailable);
		
		if (MobileCare.sIsTablet) {
			configApp.setClass(context, MCTConfigContainer.class);
		} else {
			configApp.setClass(context, MCConfigApp.class);
		}

		context.startActivity(configApp);

	}

	/**
	 * Method to launch the class
	 * 
	 * @param context
	 * @param reqURL
	 * @param isStatusAvailable 
	 */
	public static void actionMCReConfigure(Context context, String reqURL, boolean isStatusAvailable) {

		Intent configApp = new Intent();
		
		configApp.putExtra("status_available", isStatusAvailable);
		
		if (MobileCare.sIsTablet) {
			configApp.setClass(context, MCTConfigContainer.class);
		} else {
			configApp.setClass(context, MCConfigApp.class);
		}
		
		// NEW_TASK with CLEAR_TASK empties the current task first, so the config screen becomes
		// its only activity.
		configApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		context.startActivity(configApp);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.config_container);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		
		if (getIntent().hasExtra("status_available")) {
			mIsStatusAvailable = getIntent().getBooleanExtra("status_available", false);
		}

		// The back arrow and its click handler are added only when status is available; otherwise
		// the toolbar has no navigation button.
		if (mIsStatusAvailable) {
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationContentDescription(R.string.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				finish();
			}
		});
		}
		
		toolbar.setTitle(getString(R.string.service_selection_header));

		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction tansaction = fManager.beginTransaction();
		configFragment = new ConfigFragment();
		// Replace rather than add, so a recreated activity swaps in a fresh fragment instead of
		// stacking a second one.
		tansaction.replace(R.id.frag_config_screen, configFragment);
		tansaction.commit();

	}

}
