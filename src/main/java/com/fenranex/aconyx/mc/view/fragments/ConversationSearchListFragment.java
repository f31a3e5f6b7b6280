/*
 * Loads one thread's messages on a background thread each time the fragment starts. It keeps the
 * messages whose text contains the search_text argument, ignoring case, and shows them in a plain
 * ListView. The position recorded by saveScreenState is reapplied after each reload, and an
 * attachment choice is passed on to the thread's conversation screen.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pager.Message;

import java.util.ArrayList;

/**
 * The messages of one thread (argument thread_id) that match a server search (search_text).
 */
public class ConversationSearchListFragment extends Fragment implements OnAttachmentSelectListener {

	/**
	 * Built in code rather than inflated, and returned as the fragment's whole view.
	 */
	private ListView mListView;
	/**
	 * First visible row recorded by saveScreenState; it stays 0 until then, so the first load
	 * starts at the top.
	 */
	private int mSavedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(getActivity());
		mListView.setId(R.id.conversation_list);
		return mListView;
	}

	@Override
	public void onStart() {
		super.onStart();
		new AsyncTask<Void, Void, ArrayList<Message>>() {
			@Override
			protected ArrayList<Message> doInBackground(Void... params) {
				ArrayList<Message> found = new ArrayList<Message>();
				// Lowercased once here and compared with each lowercased message text, so the
				// match ignores case.
				String search = getArguments().getString("search_text", "").toLowerCase();
				try {
					for (Message m : MCController.getInstance().fetchThreadConversations(getArguments().getString("thread_id"), 1)) {
						// Messages with null text are skipped rather than matched.
						if (m.getMessage() != null && m.getMessage().toLowerCase().contains(search)) {
							found.add(m);
						}
					}
				} catch (Exception e) {
					// A failure is only logged, and whatever was collected before it is still
					// returned and shown.
					LogAdapter.trace("ConversationSearchListFragment", e);
				}
				return found;
			}

			@Override
			protected void onPostExecute(ArrayList<Message> found) {
				// The fetch may finish after the fragment has left its activity, and in that case
				// no adapter is set.
				if (getActivity() != null) {
					mListView.setAdapter(new MCConversationAdapter(getActivity(), found, null, false, null, null, null,
							null, null, true, false, null, null));
					// Restores the row saved before the list was last rebuilt.
					mListView.setSelection(mSavedPosition);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Attachments go to the thread's own conversation, which carries out the choice and sends them. */
	@Override
	public void onAttachmentSelected(int attachmentId) {
		ParcelableMap<Contact> recipients = getArguments().getParcelable("recipient_map");
		MCConversationScreen.actionViewConversations(getActivity(), recipients, getArguments().getString("thread_id"), 0, attachmentId);
	}

	public void saveScreenState() {
		// Must be called after onCreateView, since it reads the list view.
		mSavedPosition = mListView.getFirstVisiblePosition();
	}
}
