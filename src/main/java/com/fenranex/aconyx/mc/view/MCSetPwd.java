/*
 * Hosts SetPwdFragment for changing the password on phones; the launcher sends tablets to
 * MCTSetPwdContainer. The screen has no plain way back: the back key and the left title, which is
 * labelled as log out, both call MCUtil.logOutWithoutConfirmation.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.SetPwdFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTSetPwdContainer;

public class MCSetPwd extends MCActivity implements View.OnClickListener {

	private TextView mTitleCentre;
	private TextView mTitleLeft;
	private TextView mTitleRight;

	private SetPwdFragment setPwdFragment;

	public static void actionSetPwd(Context ctx) {
		Intent intent = new Intent();
		if (MobileCare.sIsTablet)
			intent.setClass(ctx, MCTSetPwdContainer.class);
		else
			intent.setClass(ctx, MCSetPwd.class);
		ctx.startActivity(intent);
	}

	/**
	 * super is not called, so the default back handling never runs; leaving by the back key always
	 * goes through the logout call.
	 */
	@Override
	public void onBackPressed() {
		MCUtil.logOutWithoutConfirmation(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_pwd_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable back = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null,
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		// The back arrow icon stays, but the text says log out, which matches what onClick does
		// with this view.
		mTitleLeft.setText(R.string.log_out);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.change_password);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.save);
		mTitleRight.setVisibility(View.INVISIBLE);

		// Each creation replaces whatever the frag_set_pwd_screen container holds with a new
		// SetPwdFragment.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		setPwdFragment = new SetPwdFragment();
		fragmentTransaction.replace(R.id.frag_set_pwd_screen, setPwdFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {

		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.title_left_view:
			MCUtil.logOutWithoutConfirmation(this);
			break;
		}
	}
}
