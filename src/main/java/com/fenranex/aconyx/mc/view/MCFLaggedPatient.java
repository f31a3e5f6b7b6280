/*
 * Hosts the flagged-patient fragment in the settings detail container and routes the back key to
 * it, so leaving the screen goes through that fragment's save confirmation.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.FlaggedPaitentFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCFLaggedPatient extends BaseActivity {
	FlaggedPaitentFragment flagPatientFragment;

	public static void actionMCFlaggedPatient(Context context, String className) {
		Intent intent = new Intent(context, MCFLaggedPatient.class);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		flagPatientFragment.confirmSaveFlaggedPatient();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_details_container);

		// Add the fragment to the 'frag_setting_details' container
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		flagPatientFragment = new FlaggedPaitentFragment();
		fragmentTransaction.replace(R.id.frag_setting_details,
				flagPatientFragment);
		fragmentTransaction.commit();

	}

}
