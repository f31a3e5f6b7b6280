/*
 * Opens the edit-profile screen by explicit class, and in onCreate fills its settings detail
 * container with a new EditProfileFragment; the activity itself holds no state.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.EditProfileFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCEditProfile extends BaseActivity {

	public static void actionMCEditProfile(Context context, String className) {
		Intent intent = new Intent(context, MCEditProfile.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_details_container);

		// Add the fragment to the 'frag_setting_details' container
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// replace, rather than add, removes any fragment already in the container, so only this
		// one stays there; commit schedules the change rather than running it at once.
		EditProfileFragment fragment = new EditProfileFragment();
		fragmentTransaction.replace(R.id.frag_setting_details, fragment);
		fragmentTransaction.commit();
	}

}
