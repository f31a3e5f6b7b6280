/*
 * Hosts the change-password fragment on a screen with no window title and its own header bar. The
 * left icon and its label close the screen, and the right label, set to the save string, asks the
 * fragment to change the password. The fragment is created and placed in its container during
 * onCreate, and its reference is kept so the save tap can reach it.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.ChangePwdFragment;

public class MCTChangePwdContainer extends MCActivity implements OnClickListener{

	private TextView mTitleCentre;
	private ImageView mTitleLeft;
	private TextView mTitleRight;
	private ChangePwdFragment changePwdFragment;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can no longer be requested
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pwd_container);

		mTitleLeft = (ImageView)findViewById(R.id.header_change_pwd_left);
		mTitleLeft.setOnClickListener(this);
		findViewById(R.id.header_change_pwd_left_word).setOnClickListener(this);
		mTitleCentre = (TextView)findViewById(R.id.header_change_pwd_centre);
		mTitleCentre.setText(R.string.change_password);
		mTitleRight = (TextView)findViewById(R.id.header_change_pwd_right);		
		mTitleRight.setText(R.string.save);		
		mTitleRight.setOnClickListener(this);

		FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
		// Kept in a field because onClick calls changePwd on this exact instance, so the save tap
		// only works after onCreate has run.
		changePwdFragment = new ChangePwdFragment();
		mFt.replace(R.id.frag_change_pwd_screen, changePwdFragment);
		mFt.commit();

	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int id = v.getId();
		if (id == R.id.header_change_pwd_left || id == R.id.header_change_pwd_left_word) {
			finish();
		} else if (id == R.id.header_change_pwd_right) {
			changePwdFragment.changePwd();
		}
	}	

}
