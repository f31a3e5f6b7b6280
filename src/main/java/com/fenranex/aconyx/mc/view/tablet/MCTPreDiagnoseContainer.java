/*
 * Shows PreDiagnoseFragment without a title bar, inside the pre_diagnose_container layout.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PreDiagnoseFragment;

/** Tablet host of PreDiagnoseFragment (diagnostics before login), started by MCPreDiagnoseScreen. */
public class MCTPreDiagnoseContainer extends MCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pre_diagnose_container);
		// Runs on every create, so after recreation a new fragment replaces the restored one.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frag_pre_diagnose_screen, new PreDiagnoseFragment());
		ft.commit();
	}
}
