/*
 * Phone screen that places VideoSettingsFragment in its container when started through
 * actionVideoSetting.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.VideoSettingsFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

/** Phone host of VideoSettingsFragment (video streaming quality); tablets show it in MCTSettingsContainer. */
public class MCVideoSettingScreen extends BaseActivity {

	public static void actionVideoSetting(Context context) {
		context.startActivity(new Intent(context, MCVideoSettingScreen.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_details_container);
		// The fragment is added only on first creation, since the fragment manager restores it
		// after a configuration change and adding it again would put a second one in the
		// container.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frag_setting_details, new VideoSettingsFragment());
			ft.commit();
		}
	}
}
