/*
 * Tablet activity that hosts CallDiagnosticsFragment in its container and deletes the stored call
 * bitrate statistics when the user presses back.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MCCallAVBitrateStatsStorage;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.CallDiagnosticsFragment;

public class MCTCallDiagnosticsContainer extends MCActivity {
	private CallDiagnosticsFragment callDiagnosticsFragment;

	@Override
	public void onBackPressed() {
		// Back clears the stored bitrate stats and then finishes the activity.
		MCCallAVBitrateStatsStorage.getInstance().deleteBitRateStats();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_diagonostics_container);



		// A new fragment replaces whatever the container holds on every onCreate, including after
		// recreation.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		callDiagnosticsFragment = new CallDiagnosticsFragment();
		fragmentTransaction.replace(R.id.frag_call_diagnostics, callDiagnosticsFragment);
		fragmentTransaction.commit();
	}
}
