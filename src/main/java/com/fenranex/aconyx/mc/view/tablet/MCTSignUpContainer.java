package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.SignUpFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

/**
 * <code>MCTSignUpContainer</code> container activity to manage signup screen
 * and its child fragments on tablets.
 * 
 */
public class MCTSignUpContainer extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_container);
		
		if (savedInstanceState == null) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The first create fills the pane with a new SignUpFragment; after recreation the restored one is kept,
		// and no back stack is kept.
		ft.replace(R.id.frag_sign_up, new SignUpFragment());
		ft.commit();
		}
	}
}
