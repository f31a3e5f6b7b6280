/*
 * Shows the chat fragment inside a plain AppCompatActivity. It keeps a static reference to itself
 * only while resumed, so actionEndChatScreen can close the chat from anywhere in the app.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.MMCChatFragment;

public class MCMMCChatScreen extends AppCompatActivity {

	/**
	 * @param context
	 */
	public static void actionMessage(final Context context) {

		final Intent intent = new Intent();
		intent.setClass(context, MCMMCChatScreen.class);
		context.startActivity(intent);
	}

	/** The currently resumed chat screen, or null. */
	public static MCMMCChatScreen instance;
	public static void actionEndChatScreen() {
		// instance is null whenever no chat screen is resumed, including when one is only paused
		// behind another screen, so this call then finishes nothing.
		if (null != instance) {
			instance.finish();
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_container);

		final FragmentTransaction localFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		final MMCChatFragment mmcChat = new MMCChatFragment();
		localFragmentTransaction.replace(R.id.frag, mmcChat);
		localFragmentTransaction.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the reference here and setting it in onResume keeps it pointing only at a chat
		// screen that is in the foreground.
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}
}
