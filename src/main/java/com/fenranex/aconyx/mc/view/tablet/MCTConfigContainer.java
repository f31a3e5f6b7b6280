/*
 * Shows the configuration fragment under a toolbar titled with the service selection string, on a
 * window with no system title. The status_available extra decides whether the toolbar gets a back
 * arrow. Without that arrow, only the system back key leaves the screen.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.ConfigFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCTConfigContainer extends BaseActivity {
	
	private Toolbar toolbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.config_container);
		
		// A missing extra and an extra set to false give the same result: the toolbar gets no
		// navigation arrow.
		boolean mIsConfigured= false ;
		if(getIntent().hasExtra("status_available"))
			mIsConfigured = getIntent().getBooleanExtra("status_available", false);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.service_selection_header);
		
		// Only the configured case gets an arrow with a description for accessibility; tapping it
		// vibrates and then finishes this activity.
		if(mIsConfigured){
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
			toolbar.setNavigationContentDescription(R.string.back);
			toolbar.setNavigationOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					finish();
				}
			});
		}
		
		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		mFt.replace(R.id.frag_config_screen, new ConfigFragment());
		mFt.commit();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
