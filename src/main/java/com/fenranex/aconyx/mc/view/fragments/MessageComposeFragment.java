/*
 * Rewrites the compose arguments so the shared conversation screen opens as a new message, and
 * keeps the message box and preview views once the view exists.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mcf.addressbook.Contact;

import java.util.HashMap;

/**
 * Tablet quick compose: a new conversation (BUNDLE_NAME "SIMPLE_MSG" or "BROADCAST_MSG") whose
 * recipients are added in the pane.
 */
public class MessageComposeFragment extends ConversationFragment {

	public EditText messageBox;
	public View mPreviewLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			args.putBoolean("new_message", true);
			// True only when BUNDLE_NAME is exactly "BROADCAST_MSG"; a missing name gives false.
			args.putBoolean("broadcast_message", "BROADCAST_MSG".equals(args.getString("BUNDLE_NAME")));
			if (args.getParcelable("recipient_map") == null) {
				// An empty recipient map is supplied when none was passed, so the pane starts with
				// no recipients.
				args.putParcelable("recipient_map", new ParcelableMap<Contact>(new HashMap<String, Contact>()));
			}
		}
		// The arguments are changed before the superclass's onCreate, so they are already in place
		// when it runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both fields stay null until the view is created.
		messageBox = (EditText) view.findViewById(R.id.message_box);
		mPreviewLayout = view.findViewById(R.id.preview_layout);
	}
}
