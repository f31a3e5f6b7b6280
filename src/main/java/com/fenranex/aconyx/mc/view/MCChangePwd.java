/*
 * Shows the change-password screen: a custom title bar with Back, a centred white title and Save,
 * plus a ChangePwdFragment that holds the form. actionChangePwd starts this activity on phones or
 * a tablet container otherwise, and carries the user id as the user_id extra. Back and the left
 * title button both just close the screen, and Save calls the fragment's changePwd.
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
import com.fenranex.aconyx.mc.view.fragments.ChangePwdFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTChangePwdContainer;

public class MCChangePwd extends MCActivity implements View.OnClickListener {

	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private ChangePwdFragment changePwdFragment;

	public static void actionChangePwd(Context context, String userId) {
		Intent intent = new Intent();
		// The id is put on the intent before the target class is chosen, so both the phone and
		// tablet screens receive it.
		intent.putExtra("user_id", userId);
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTChangePwdContainer.class);
		} else {
			intent.setClass(context, MCChangePwd.class);
		}
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// is applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.change_pwd_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_both);

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable drawableChevron = getResources()
				.getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawableChevron, null, null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.back);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.change_password);
		mTitleCentre.setTextColor(getResources().getColor(R.color.white));

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.save);
		mTitleRight.setOnClickListener(this);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		changePwdFragment = new ChangePwdFragment();
		// replace removes any fragment already in that container, so changePwdFragment stays the
		// one that Save calls.
		fragmentTransaction.replace(R.id.frag_change_pwd_screen, changePwdFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View view) {
		// The vibration fires for every click, including ids that the switch does not handle.
		MCUtil.performClickVibrate();

		switch (view.getId()) {
			case R.id.title_left_view:
				finish();
				break;
			case R.id.title_right_view:
				changePwdFragment.changePwd();
				break;
		}
	}
}
