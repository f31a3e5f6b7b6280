/*
 * Shows the change-passcode screen: a custom title bar with a left button, a centred title and a
 * Save button, plus a ChangePinFragment that holds the form. actionChangePIN starts either this
 * activity or a tablet container and passes a force flag, which onCreate reads into
 * isForcedChange. When the change is forced, both ways back (the system Back key and the left
 * title button) log the user out without asking instead of closing the screen. Save hands off to
 * the fragment's changePin.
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
import com.fenranex.aconyx.mc.view.fragments.ChangePinFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTChangePscodeContainer;

public class MCChangePIN extends MCActivity implements View.OnClickListener {

	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	/**
	 * Set once in onCreate from the intent extra, and false when the extra is absent.
	 */
	private boolean isForcedChange;
	private ChangePinFragment changePinFragment;

	public static void actionChangePIN(Context context, boolean isForcedChange) {
		Intent intent = new Intent();
		// Phones get this activity and tablets get the tablet container, and both receive the same
		// force_change_pin extra.
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTChangePscodeContainer.class);
		} else {
			intent.setClass(context, MCChangePIN.class);
		}
		intent.putExtra("force_change_pin", isForcedChange);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// A forced change cannot be dismissed, so leaving ends the session rather than returning
		// to the previous screen.
		if (isForcedChange) {
			MCUtil.logOutWithoutConfirmation(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.change_pin_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_both);

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable drawableChevron = getResources()
				.getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawableChevron, null, null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.change_passcode);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.save);
		mTitleRight.setOnClickListener(this);

		// Check if passcode change is forced
		Intent intent = getIntent();
		if (intent != null) {
			isForcedChange = intent.getBooleanExtra("force_change_pin", false);
		}
		// The label is chosen after isForcedChange is read so that it matches what the button
		// does.
		mTitleLeft.setText(isForcedChange ? R.string.log_out : R.string.back);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		changePinFragment = new ChangePinFragment();
		// replace removes any fragment already in the container, so changePinFragment is the one
		// Save talks to.
		fragmentTransaction.replace(R.id.frag_change_pin, changePinFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		switch (view.getId()) {

			case R.id.title_left_view:
				if (isForcedChange) {
					MCUtil.logOutWithoutConfirmation(MCChangePIN.this);
				} else {
					finish();
				}
				break;
			case R.id.title_right_view:
				changePinFragment.changePin();
				break;
		}
	}
}
