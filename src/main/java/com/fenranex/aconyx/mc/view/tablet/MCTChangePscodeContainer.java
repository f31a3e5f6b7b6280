/*
 * Tablet change-passcode screen with a custom header around a ChangePinFragment: a left icon and a
 * left word both leave, the centre shows the title, and the right "Save" text asks the fragment to
 * change the PIN.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.ChangePinFragment;

public class MCTChangePscodeContainer extends MCActivity implements View.OnClickListener {
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private ImageView mTitleLeft;
	private ChangePinFragment changePinFragment;

	@Override
	public void onBackPressed() {
		// Back is handed to the fragment rather than finishing, while the header's left controls
		// finish directly without asking the fragment.
		changePinFragment.selBackButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_pin_container);

		mTitleLeft = (ImageView) findViewById(R.id.header_change_pin_left);
		mTitleLeft.setOnClickListener(this);
		findViewById(R.id.header_change_pin_left_word).setOnClickListener(this);
		mTitleCentre = (TextView) findViewById(R.id.header_change_pin_centre);
		mTitleCentre.setText(R.string.change_passcode);
		mTitleRight = (TextView) findViewById(R.id.header_change_pin_right);
		mTitleRight.setText(R.string.save);
		mTitleRight.setOnClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		changePinFragment = new ChangePinFragment();
		fragmentTransaction.replace(R.id.frag_change_pin, changePinFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Every header click vibrates first; both left controls share the finishing branch, and the
	 * right control triggers the PIN change.
	 */
	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int id = v.getId();
		if (id == R.id.header_change_pin_left || id == R.id.header_change_pin_left_word) {
			finish();
		} else if (id == R.id.header_change_pin_right) {
			changePinFragment.changePin();
		}
	}
}
