/*
 * Shows a report for one message. actionMessageReport sends a pager id and a recipient id list.
 * onCreate builds the same custom title bar as the recipients screen, with back on the left, a
 * conversation report label and a hidden right view. It then forwards both extras to a
 * MessageReportFragment in frag, and the left title view finishes the activity.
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
import com.fenranex.aconyx.mc.view.fragments.MessageReportFragment;

import java.util.ArrayList;

public class MCMessageReportScreen extends MCActivity implements
		OnClickListener {

	private MessageReportFragment msgRecipientReportFrag;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	/**
	 * Filled from the pager_id extra and passed to the fragment under that same key.
	 */
	private String messageId;
	private ArrayList<String> recipientIdList;

	/**
	 * @param context
	 * @param pagerId
	 * @param recipientIdList
	 */
	public static void actionMessageReport(final Context context,
			final String pagerId, final ArrayList<String> recipientIdList) {
		final Intent intent = new Intent(context, MCMessageReportScreen.class);
		intent.putExtra("pager_id", pagerId);
		intent.putExtra("recipient_id", recipientIdList);
		// NEW_TASK lets callers launch this screen from a context that is not an Activity.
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
		// As with the other title-bar screens, the feature request must come before
		// setContentView, and setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.frag_container);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_both);

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		final Drawable img = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setText(R.string.back);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.lbl_conversation_report);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.title);
		mTitleRight.setVisibility(View.INVISIBLE);

		// Unlike the recipients screen, this Bundle is always created. The fragment therefore gets
		// an empty Bundle, not null, when neither extra is present, and each key is copied only if
		// it was in the Intent.
		final Bundle bundle = new Bundle();
		final Intent intent = getIntent();
		if (intent.hasExtra("pager_id")) {
			messageId = intent.getStringExtra("pager_id");
			bundle.putString("pager_id", messageId);
		}

		if (intent.hasExtra("recipient_id")) {
			recipientIdList = (ArrayList<String>) intent
					.getSerializableExtra("recipient_id");
			bundle.putSerializable("recipient_id", recipientIdList);
		}

		msgRecipientReportFrag = new MessageReportFragment();
		// Arguments are set before the transaction, because setArguments has to be called before
		// the fragment is attached.
		msgRecipientReportFrag.setArguments(bundle);

		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		localFragmentTransaction
				.replace(R.id.frag, msgRecipientReportFrag);
		localFragmentTransaction.commit();
	}

	@Override
	public void onClick(final View v) {

		MCUtil.performClickVibrate();

		switch (v.getId()) {
		// The back arrow in the title closes the screen the same way the system back button does.
		case R.id.title_left_view:
			finish();
			break;

		default:
			break;
		}
	}
}
