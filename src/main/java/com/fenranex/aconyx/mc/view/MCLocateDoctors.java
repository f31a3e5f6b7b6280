/*
 * Opens the doctor-locating screen for one contact type. actionMCLocate starts the tablet
 * container or this activity and sends the int as the contact_type extra. onCreate copies that
 * value into the arguments of a new LocateDoctorsFragment and shows the fragment in
 * frag_locate_doctors.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.LocateDoctorsFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTLocateDoctorsContainer;

public class MCLocateDoctors extends MCActivity {

	/**
	 * Stays 0 when the Intent carried no contact_type extra, and the fragment then receives that
	 * 0.
	 */
	private int mContactType;
	private Intent mDataIntent;
	private LocateDoctorsFragment locateDoctorsFragment;

	/**
	 * @param context
	 * @param contactType
	 */
	public static void actionMCLocate(Context context, int contactType) {
		Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTLocateDoctorsContainer.class);
		} else {
			intent.setClass(context, MCLocateDoctors.class);
		}

		// Only the contact type travels with the Intent; this launcher sets no flags.
		intent.putExtra("contact_type", contactType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locate_doctors_container);

		mDataIntent = this.getIntent();
		if (mDataIntent.hasExtra("contact_type")) {
			mContactType = mDataIntent.getIntExtra("contact_type", 0);
		}

		final Bundle bundleLogin = new Bundle();
		// contact_type is always put into the arguments, so the fragment never sees the key
		// missing.
		bundleLogin.putInt("contact_type", mContactType);
		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		locateDoctorsFragment = new LocateDoctorsFragment();
		locateDoctorsFragment.setArguments(bundleLogin);
		localFragmentTransaction.replace(R.id.frag_locate_doctors,
				locateDoctorsFragment);
		localFragmentTransaction.commit();

	}
}
