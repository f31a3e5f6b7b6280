/*
 * Tablet screen for checking a one-time password: it sets a title bar whose back arrow closes the
 * screen. It also passes the optional "userId" extra to a new OTPFragment placed in the sign-up
 * container.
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
import com.fenranex.aconyx.mc.view.fragments.OTPFragment;

public class MCTOTPContainer extends MCActivity {

	private TextView mTitleLeft;
	private TextView mTitleCenter;
	private OTPFragment otpFragment;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.otp_container);
		/* Initialize Title */
		mTitleLeft = (TextView) findViewById(R.id.header_sign_up_left);
		Drawable back = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null);
		// The padding is 10 pixels between the arrow and the text.
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				MCTOTPContainer.this.finish();
			}
		});
		mTitleCenter = (TextView) findViewById(R.id.header_sign_up_centre);
		mTitleCenter.setText(R.string.lbl_validate_otp);
		// Without the extra, userId stays null and null is what goes into the fragment arguments.
		if(getIntent().hasExtra("userId"))
			userId = getIntent().getStringExtra("userId");
		
		/* Initialize Fragment */
		Bundle extras = new Bundle();
		extras.putString("userId", userId);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		otpFragment = new OTPFragment();
		otpFragment.setArguments(extras);
		// replace() removes any fragment already in the container before adding this one.
		fragmentTransaction.replace(R.id.frag_sign_up, otpFragment);
		fragmentTransaction.commit();
		
	}
}
