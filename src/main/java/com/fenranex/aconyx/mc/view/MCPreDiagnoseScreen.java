/*
 * Activity that hosts PreDiagnoseFragment in its container layout. Its static launcher starts the
 * tablet container instead when MobileCare.sIsTablet is set.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PreDiagnoseFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTPreDiagnoseContainer;

public class MCPreDiagnoseScreen extends MCActivity {
	private PreDiagnoseFragment preDiagnoseFragment;

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Builds an explicit intent with no extras; the target class depends only on
	 * MobileCare.sIsTablet.
	 */
	public static void actionMCDiagnoseScreen(Context context,
			String mDiagnoseId) {
		Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTPreDiagnoseContainer.class);
		} else {
			intent.setClass(context, MCPreDiagnoseScreen.class);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pre_diagnose_container);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		preDiagnoseFragment = new PreDiagnoseFragment();
		// Runs on every onCreate, including recreation, so a new fragment replaces any restored
		// one in the container.
		fragmentTransaction.replace(R.id.frag_pre_diagnose_screen,
				preDiagnoseFragment);
		fragmentTransaction.commit();

	}

}
