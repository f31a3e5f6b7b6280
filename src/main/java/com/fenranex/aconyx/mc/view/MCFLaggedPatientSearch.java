/*
 * Hosts the flagged-patient search. The launcher passes the search text as an extra, onCreate
 * copies it into a Bundle and hands that to a new FlaggedPatientSearchFragment as its arguments,
 * and back presses go to that fragment's save confirmation.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.FlaggedPatientSearchFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCFLaggedPatientSearch extends BaseActivity {
	private FlaggedPatientSearchFragment flaggedPatientSearchFragment;
	private String mSearchText;

	public static void actionMCFlaggedPatientSearch(Context context,
			String searchText) {
		Intent intent = new Intent();
		intent.setAction("android.activity.for.MCF_FLAGGED_PATIENT_SEARCH");
		intent.putExtra("search_text", searchText);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		flaggedPatientSearchFragment.confirmSaveFlaggedPatient();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_details_container);
		Bundle bundle = extractDataFromBundle(getIntent());

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		flaggedPatientSearchFragment = new FlaggedPatientSearchFragment();
		flaggedPatientSearchFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.frag_setting_details,
				flaggedPatientSearchFragment);
		fragmentTransaction.commit();

	}

	/**
	 * Copies search_text into a new Bundle; when the extra is absent, the last stored mSearchText
	 * is used, which is null on a first launch. For example, actionMCFlaggedPatientSearch(ctx,
	 * "smith") yields a bundle whose search_text is "smith".
	 */
	public Bundle extractDataFromBundle(Intent intent) {
		Bundle b = new Bundle();

		if (intent.hasExtra("search_text")) {
			mSearchText = intent.getStringExtra("search_text");
		}

		b.putString("search_text", mSearchText);

		return b;
	}
}
