/*
 * Shows contact details by hosting a ContactDetailsFragment built from the launching intent's
 * extras. Launches use SINGLE_TOP and REORDER_TO_FRONT, so a running instance is brought forward
 * and receives onNewIntent. onNewIntent stores the new extras and flags a reload. onStart builds
 * the fragment on first start and whenever that flag is set.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.ContactDetailsFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;

public class MCContactDetail extends BaseActivity {

	private FragmentManager fragManager;
	private Bundle bundle;

	private final static String TAG = "MCContactDetail";
	
	private boolean reloadFragment;

	/**
	 * Method to launch the class
	 * 
	 * @param ctx
	 * @param contact
	 */
	public static void actionMCContactDetail(Context ctx, Address contact, String contactId, String contactName,
			boolean isNativeContact, String contactNumber, String no_type) {
		Intent i = new Intent();
		// Lets an existing instance be reused; it then gets the extras through onNewIntent rather
		// than onCreate.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("user_details", contact);
		i.putExtra("native_contact_id", contactId);
		i.putExtra("native_contact_name", contactName);
		i.putExtra("native_contact_no", contactNumber);
		i.putExtra("native_contact_no_type", no_type);
		i.putExtra("native_is_sim_contact", isNativeContact);

		i.setAction("android.activity.for.MC_CONTACT_DETAIL");
		ctx.startActivity(i);
	}

	public static void actionMCPhoneContactDetail(Context ctx, String contactId, String contactName, boolean isNativeContact, String contactNumber,
			String number_type) {
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.putExtra("native_contact_id", contactId);
		i.putExtra("native_contact_name", contactName);
		i.putExtra("native_contact_no", contactNumber);
		i.putExtra("native_contact_no_type", number_type);
		i.putExtra("native_is_sim_contact", isNativeContact);

		i.setAction("android.activity.for.MC_CONTACT_DETAIL");
		ctx.startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart() called");
		// fragManager is null only before the first start, so the fragment is built once unless a
		// new intent has set reloadFragment.
		if (fragManager == null || reloadFragment) {
			fragManager = getSupportFragmentManager();
			FragmentTransaction contact_details = fragManager.beginTransaction();
			ContactDetailsFragment contactDetailFrag = new ContactDetailsFragment();

			contactDetailFrag.setArguments(bundle);
			contact_details.replace(R.id.frag_contact_details, contactDetailFrag);
			contact_details.commit();
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.contact_detail_container);
		Intent intent = getIntent();
		// The extras are kept whole and handed to the fragment as its arguments in onStart.
		bundle = intent.getExtras();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The fragment is not rebuilt here; onStart does it with these extras.
		bundle = intent.getExtras();
		reloadFragment = true;
	}
}
