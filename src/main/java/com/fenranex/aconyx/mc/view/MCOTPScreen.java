/*
 * Shows the OTP validation step on phones. The launcher passes a user id in the "userId" extra;
 * onCreate sets up a custom title bar with a back control and a title, then hands the id to an
 * OTPFragment in the sign-up container.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.OTPFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTOTPContainer;

/**
 * The OTP validation screen.
 * 
 * @see MCActivity
 * 
 */
public class MCOTPScreen extends MCActivity {

	private OTPFragment otpFragment;
	private String userId;

	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;

	/**
	 * Use this method to perform {@link MCOTPScreen} Activity intent
	 * action
	 *
	 * @param context
	 *            Caller's context class will be launched
	 * @param userId
	 *            id of the user whose OTP is validated
	 */
	public static void actionValidateOTP(Context context, String userId) {
		Intent intent = new Intent();
        // The id travels as the "userId" extra, which onCreate reads back under the same key;
        // tablets get MCTOTPContainer instead of this screen.
        intent.putExtra("userId", userId);
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTOTPContainer.class);
		} else {
			intent.setClass(context, MCOTPScreen.class);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature is requested before setContentView and its layout is set just
		// after it, the order Android requires for custom titles.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		/*
		 * Show custom title bar - view both options. Two icons left and right
		 * most
		 */
		setContentView(R.layout.sign_up_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable leftDrawable = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
				null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.back);
		// The back control vibrates and finishes this screen, returning to whatever launched it.
		mTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MCUtil.performClickVibrate();
				MCOTPScreen.this.finish();
			}
		});

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.lbl_validate_otp);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.save);
		// The right title is INVISIBLE rather than GONE, so it is hidden but still takes its space
		// in the title bar.
		mTitleRight.setVisibility(View.INVISIBLE);

		// Without the extra, userId stays null and the fragment receives a null "userId".
		if (getIntent().hasExtra("userId")) {
			userId = getIntent().getStringExtra("userId");
		}

		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The fragment reads the id from its arguments, which are set before the transaction
		// commits.
		otpFragment = new OTPFragment();
		otpFragment.setArguments(bundle);
		ft.replace(R.id.frag_sign_up, otpFragment);
		ft.commit();

	}
}
