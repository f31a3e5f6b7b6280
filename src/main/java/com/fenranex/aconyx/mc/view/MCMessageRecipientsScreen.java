/*
 * Lists a message's recipients. actionMessageRecipients sends a list of recipient ids as a
 * serializable extra. onCreate sets up a custom title bar with a back button on the left, a
 * centred label and a hidden right view, then hands the list to a MessageRecipientsFragment in the
 * frag container. Tapping the left title view finishes the activity, the same result as pressing
 * back.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.MessageRecipientsFragment;

import java.util.ArrayList;

public class MCMessageRecipientsScreen extends MCActivity implements
		OnClickListener {

	private MessageRecipientsFragment msgRecipientFragment;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private ArrayList<String> recipientIdList;

	/**
	 * @param context
	 * @param recipientIdList
	 */
	public static void actionMessageRecipients(final Context context,
			final ArrayList<String> recipientIdList) {
		Intent intent = new Intent(context, MCMessageRecipientsScreen.class);
		// ArrayList is Serializable, so it goes in through putExtra(String, Serializable) and is
		// read back with getSerializableExtra.
		intent.putExtra("recipient_id", recipientIdList);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title has to be requested before setContentView. setFeatureInt then installs
		// custom_title_both in the title area only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.frag_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable img = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
		// setCompoundDrawablePadding takes pixels, so this gap is 10 px whatever the screen
		// density.
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.back);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.lbl_msg_recipients);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.title);
		// INVISIBLE rather than GONE keeps the right view's space in the title layout while hiding
		// it.
		mTitleRight.setVisibility(View.INVISIBLE);

		// The Bundle stays null when there is no recipient_id extra, so the fragment then receives
		// null arguments rather than an empty Bundle.
		Bundle bundle = null;
		Intent intent = getIntent();
		if (intent.hasExtra("recipient_id")) {
			bundle = new Bundle();
			recipientIdList = (ArrayList<String>) intent
					.getSerializableExtra("recipient_id");
			bundle.putSerializable("recipient_id", recipientIdList);
		}

		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		msgRecipientFragment = new MessageRecipientsFragment();
		msgRecipientFragment.setArguments(bundle);
		localFragmentTransaction.replace(R.id.frag, msgRecipientFragment);
		localFragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {

		MCUtil.performClickVibrate();

		switch (v.getId()) {
		case R.id.title_left_view:
			finish();
			break;

		default:
			break;
		}
	}
}
