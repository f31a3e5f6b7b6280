/*
 * Lists message threads that match a search text and opens a conversation screen for the chosen
 * result. actionMCServerMessage passes the text as an extra, and onCreate builds a custom title
 * bar and gives the text to a MessageThreadSearchListFragment. As the message selection listener,
 * it opens a plain or search conversation screen for a selected thread and a tag conversation
 * screen for a selected tag.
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
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.fragments.MessageThreadSearchListFragment;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mcf.addressbook.Contact;

public class MCMessageSearchScreen extends MCActivity implements
		OnClickListener, MessageListeners.OnMessageSelectedListener {

	private MessageThreadSearchListFragment searchMsgThreadListFrag;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	/**
	 * Null when the launcher sent no search_text, and the fragment then receives null arguments.
	 */
	private String mSearchText;

	/**
	 * @param context
	 * @param searchText
	 */
	public static void actionMCServerMessage(final Context context,
			final String searchText) {
		final Intent intent = new Intent(context, MCMessageSearchScreen.class);
		// NEW_TASK lets callers start the search from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("search_text", searchText);
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		mTitleCentre.setText(R.string.lbl_search_msg);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.filter);
		// The right title view holds the filter label but stays hidden; INVISIBLE keeps its space
		// in the title layout.
		mTitleRight.setVisibility(View.INVISIBLE);

		Bundle bundle = null;
		final Intent intent = getIntent();
		if (intent.hasExtra("search_text")) {
			mSearchText = intent.getStringExtra("search_text");
			bundle = new Bundle();
			bundle.putString("search_text", mSearchText);
		}

		searchMsgThreadListFrag = new MessageThreadSearchListFragment();
		// bundle may be null here, when search_text was absent.
		searchMsgThreadListFrag.setArguments(bundle);

		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		localFragmentTransaction.replace(R.id.frag, searchMsgThreadListFrag);
		localFragmentTransaction.commit();

	}

	@Override
	public void onClick(final View v) {

		MCUtil.performClickVibrate();

		switch (v.getId()) {
		case R.id.title_left_view:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onMessageSelect(final ParcelableMap<Contact> data,
			final String threadId, final String search, final int msgTxt) {
		// A null search opens the plain conversation view with 0 as its last argument. Any
		// non-null search opens the search conversation view, which receives that text.
		if (search == null) {
			MCConversationScreen.actionViewConversations(this, data, threadId,
					0);
		} else {
			MCSearchConversationScreen.actionViewSearchConversations(this, data,
					threadId, search);
		}

	}

	@Override
	public void onTagMessageSelect(final String tag) {
		// The tag is passed through unchanged to the tag conversation screen.
		MCTagConversationScreen.actionViewTagConversations(this, tag);
	}

}
