/*
 * Opens the group list screen in a GroupListFragment. The caller's selected groups are passed
 * along as fragment arguments. The activity only forwards the list; the fragment receives it under
 * the same key.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.GroupListFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mcf.addressbook.AddressGroup;

import java.util.ArrayList;

/**
 * The Class MCContactGroup shows the group list screen
 */
public class MCContactGroup extends BaseActivity {
	
	GroupListFragment groupListFragment;

	/**
	 * Non parameter constructor
	 */
	public MCContactGroup() {
		
	}
	
	/**
	 * Method to start MCContactGroup activity screen
	 * 
	 * @param ctx
	 *          the Application Context
	 */
	public static void actionMCContactGroup(Context ctx, ArrayList<AddressGroup> selectedGroups) {

		// The screen class is set for every device, tablets included.
		Intent intent = new Intent(ctx, MCContactGroup.class);
		
		// The list is put on the intent whole; onCreate copies it into the fragment's arguments.
		intent.putExtra("selected_non_editable_group", selectedGroups);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);

	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.group_screen);
		
		// Stays null when the extra is absent, so the fragment then gets no arguments.
		Bundle bundle = null;
		
		Intent intent = getIntent();
		if (intent.hasExtra("selected_non_editable_group")) {
			bundle = new Bundle();
			bundle.putParcelableArrayList("selected_non_editable_group", intent.getParcelableArrayListExtra("selected_non_editable_group"));
		}
		
		groupListFragment = new GroupListFragment();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		groupListFragment.setArguments(bundle);
		transaction.replace(R.id.group_list_container, groupListFragment);
		transaction.commit();
	}

}
