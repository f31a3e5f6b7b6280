/*
 * Hosts SecurityQuestionFragment under a custom title bar with a back action and the
 * forgot-password title. This class is the phone screen; on tablets the launcher opens
 * MCTSecurityQuestionContainer instead.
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
import com.fenranex.aconyx.mc.view.fragments.SecurityQuestionFragment;
import com.fenranex.aconyx.mc.view.tablet.MCTSecurityQuestionContainer;

public class MCSecurityQuestion extends MCActivity implements
		View.OnClickListener {

	private TextView mTitleCentre;
	private TextView mTitleLeft;
	private TextView mTitleRight;
	private SecurityQuestionFragment secQuesFragment;

	/**
	 * Picks the screen class from MobileCare.sIsTablet. FLAG_ACTIVITY_CLEAR_TOP means that if that
	 * screen is already in the task, the activities above it are cleared instead of another copy
	 * being stacked on top.
	 */
	public static void actionMCSecurityQuestion(Context context, String phoneNo) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (MobileCare.sIsTablet)
			intent.setClass(context, MCTSecurityQuestionContainer.class);
		else
			intent.setClass(context, MCSecurityQuestion.class);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.security_question_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable back = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(back, null, null,
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.back);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.lbl_forgot_password);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.save);
		// INVISIBLE rather than GONE, so the bar keeps its layout while offering no right action.
		mTitleRight.setVisibility(View.INVISIBLE);

		// Nothing checks savedInstanceState here, so each creation puts a fresh
		// SecurityQuestionFragment into the frag_sec_ques container.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		secQuesFragment = new SecurityQuestionFragment();
		fragmentTransaction.replace(R.id.frag_sec_ques, secQuesFragment);
		fragmentTransaction.commit();

	}

	@Override
	public void onClick(View v) {

		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.title_left_view:
			finish();
			break;
		}
	}
}
