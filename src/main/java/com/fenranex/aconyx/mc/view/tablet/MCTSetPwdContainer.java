/*
 * Shows the tablet change-password screen: a header whose left "log out" button and the back key
 * both log the user out without a confirmation step, over a pane that holds a SetPwdFragment.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.SetPwdFragment;

public class MCTSetPwdContainer extends MCActivity implements
		View.OnClickListener {
	private TextView mTitleLeft, mTitleCenter;
	private SetPwdFragment setPwdFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.set_pwd_container);
		mTitleLeft = (TextView) findViewById(R.id.header_set_pwd_left);
		Drawable image = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		// Puts the back-arrow image on the start side of the label, with no drawables on the other
		// three sides.
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(image, null, // top
				null, // right
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.log_out);
		mTitleLeft.setOnClickListener(this);
		mTitleCenter = (TextView) findViewById(R.id.header_set_pwd_centre);
		mTitleCenter.setText(R.string.change_password);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		setPwdFragment = new SetPwdFragment();
		// Runs on every create, including recreation, so any restored fragment in the pane is
		// swapped for a fresh one.
		ft.replace(R.id.frag_set_pwd_screen, setPwdFragment);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Back never returns to an earlier screen here; it ends the session the same way the
		// header button does.
		MCUtil.logOutWithoutConfirmation(MCTSetPwdContainer.this);

	}


	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		// This listener is attached only to the left header view, so this id check is the only
		// branch.
		if (v.getId() == R.id.header_set_pwd_left) {
			MCUtil.logOutWithoutConfirmation(MCTSetPwdContainer.this);
		}
	}

}
