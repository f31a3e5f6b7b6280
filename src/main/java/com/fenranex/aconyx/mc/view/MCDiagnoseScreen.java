/*
 * Shows the diagnose screen: the launcher starts it by an action name, and onCreate puts a new
 * DiagnoseFragment into the settings detail container of its layout.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.DiagnoseFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCDiagnoseScreen extends BaseActivity {
	private DiagnoseFragment diagnoseFragment;

	public static void actionMCDiagnoseScreen(Context context, String className) {
		Intent intent = new Intent();
		// The intent carries no component, only an action, so the system picks the target from the
		// activities that declare this action string.
		intent.setAction("android.activity.for.MC_DIAGNOSE_SCREEN");
		context.startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_details_container);

		// setContentView above must run first so that frag_setting_details exists when the
		// transaction runs.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		diagnoseFragment = new DiagnoseFragment();
		fragmentTransaction.replace(R.id.frag_setting_details,
				diagnoseFragment);
		fragmentTransaction.commit();

	}
}
