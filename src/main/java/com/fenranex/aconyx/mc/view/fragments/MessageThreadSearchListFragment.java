/*
 * Searches messages on the server and lists the matches. Pressing Enter with at least three
 * characters in the search box starts FetchMesssagesFromServer. That task asks MCController to
 * fetch threads for the term, reads the matching messages from storage into mSearchMessageList and
 * hands them to showMessageList. When the result is non-empty, RefreshContactsTask refreshes
 * contact statuses and reloads the list. MessageRecipientsRefreshListener and MessageViewListener
 * trigger the same reload; onResume registers them with MCController and onPause removes them.
 * mSearchMessageList is written both by background tasks and on the UI thread, and the stored
 * search data is deleted when the box is cleared or the fragment is destroyed.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCPagerListAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageClickListener;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosting activity supplies its callbacks by implementing MessageListeners interfaces, which
 * onAttach picks up. This class handles the tablet header clicks itself.
 */
public class MessageThreadSearchListFragment extends ListFragment implements android.view.View.OnClickListener{

	/**
	 * Context
	 */
	private Activity actContext;
	
	/**
	 * Reference to MCF Helper class
	 */
	private MCFHelper mcfHelper;
	
	/**
	 * Search text box
	 */	
	private EditText mSearchBox;
	
	/**
	 * Reference to listview in view layout
	 */
	private ListView mMessageListView;
	
	/**
	 * Reference to adapter for messages
	 */
	private MCPagerListAdapter mMessageListAdapter;
	
	/**
	 * TextView to display text when no data found.
	 */
	private TextView mEmptyTextView;
	
	/**
	 * List of search messages
	 */
	private ArrayList<Message> mSearchMessageList = null;
	
	/**
	 * header button tap listener
	 */
	private MessageListeners.OnHeaderButtonTapListener mHeaderCallback;
	
	/**
	 * Callback invoked when a message is selected out of multiple messages
	 */
	private MessageListeners.OnMessageSelectedListener mMessageSelectCallback;
	
	/**
	 * Callback invoked to notify delete of search conversation
	 */
	private MessageListeners.OnRemoveConversation mRemoveConversationCallback;
	
	/**
	 * Callback invoked when the back button is pressed
	 */
	private MessageListeners.OnBackButtonPressed mBackButtonPressCallback;
	
	/**
	 * Callback invoked when message is sent from search screen
	 */
	private MessageListeners.OnMessageSendListener mMessageSentCallback;
	
	/**
	 * Header views
	 */
	private TextView mHeaderLeft, mHeaderCentre, mHeaderRight;
	
	/**
	 * Flag set once a search has been submitted from the search box
	 */
	private boolean isSearchMode = false;
	
	/**
	 * Holds the first visible row, saved in onPause. showMessageList scrolls back to it with
	 * setSelection, so the scroll position survives a pause and resume.
	 */
	private int curSelIndex = 0;
	
    /**
     * Holds the position of the last clicked row; -1 means none. On tablets, -1 makes a finished
     * fetch auto-select row 0. The value survives recreation through KEY_SELECTED_POSITION.
     */
    private int mCurSelPosition = -1;

    /**
     * onResume builds a new instance each time and registers it with MCController. Only
     * removeRecalledMessage does any work.
     */
    private MessageViewListener mMessageViewListener;
    
    /**
	 * Listener to get refresh contact statuses
	 */
	private MessageRecipientsRefreshListener mAutoRefreshListener;

    private static final String KEY_SELECTED_POSITION = "selected_position";
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a recreated fragment restores the selection; a fresh one keeps -1.
		if (savedInstanceState != null) {
            mCurSelPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
        }

        return inflater.inflate(R.layout.server_message_screen, container, false);
	}
	
	
	@Override
    public void onAttach(Activity act) {
		super.onAttach(act);
		
		this.actContext = act;
		
		try {
			// Each cast is tried on its own, so the activity may implement any subset; the rest
			// stay null. onClick calls the header and send callbacks without a null check, so a
			// tablet host is expected to implement both.
			this.mHeaderCallback = (MessageListeners.OnHeaderButtonTapListener)actContext;
		} catch(ClassCastException e){
			//Do nothing
		}
		
		try {
			this.mBackButtonPressCallback = (MessageListeners.OnBackButtonPressed)actContext;
		} catch(ClassCastException e){
			//Do nothing
		}
		
		try {
			this.mMessageSelectCallback = (MessageListeners.OnMessageSelectedListener)actContext;
		} catch(ClassCastException e){
			//Do nothing
		}
		
		try {
			this.mRemoveConversationCallback = (MessageListeners.OnRemoveConversation)actContext;
		} catch(ClassCastException e){
			//Do nothing
		}
		
		try {
			this.mMessageSentCallback = (MessageListeners.OnMessageSendListener)actContext;
		} catch(ClassCastException e){
			//Do nothing
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Views and mcfHelper must be bound here, before onResume reads mSearchBox and mcfHelper.
		initViews();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A "search_text" argument pre-fills the box. setText fires the TextWatcher, so an
			// empty string runs the clear-search path.
			mSearchBox.setText(bundle.getString("search_text"));
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		mcfHelper.refreshDateFormats(actContext);
		
		mMessageViewListener = new MessageViewListener();
		MCController.getInstance().setMessageViewListener(mMessageViewListener);
		
		// If a search was submitted and its results are cached, they are redisplayed without a
		// network call. Otherwise a fetch runs for the current box text, which may be empty.
		if ((mSearchBox.getText().length() > 0) && (isSearchMode == true)) {
			if (mSearchMessageList != null) {
				showMessageList(mSearchMessageList);
			}
		} else {
			FetchMesssagesFromServer fetchMesssagesFromServer = new FetchMesssagesFromServer();
			fetchMesssagesFromServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSearchBox.getText().toString().trim());
		}
		
		// The same listener instance is reused across resumes, so removing and re-adding it stays
		// symmetric.
		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new MessageRecipientsRefreshListener();
		}

		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);

	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        outState.putInt(KEY_SELECTED_POSITION, mCurSelPosition);
    }	
	
	
	
	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		// The view_left and view_right ids get click listeners only on tablets, in initViews.
		switch(v.getId()) {
			case R.id.view_left:
				mHeaderCallback.OnHeaderButtonTapped(R.id.ic_tablet_header_left);
				break;
				
			case R.id.view_right:
				mMessageSentCallback.onMessageSentFromSearchScreen(null, null);
				break;
		}
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeMessageViewListener(mMessageViewListener);
		// Saves the scroll position for showMessageList to restore.
		curSelIndex = mMessageListView.getFirstVisiblePosition();	
		//Removes update contact status listener
		MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);
	}
	
	
	
	/**
	 * Method to initialize the views
	 */
	private void initViews() {
		
		mMessageListView = getListView();
		// Single choice mode lets setItemChecked highlight exactly one row on tablets.
		mMessageListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mEmptyTextView = (TextView) getView().findViewById(R.id.empty_list_textview);
		
		mcfHelper = MCFHelper.getInstance(actContext);
	
		// The header views are bound only on tablets; on phones these fields stay null.
		if(MobileCare.sIsTablet){
			mHeaderLeft = (TextView) getView().findViewById(R.id.view_left);
			mHeaderCentre = (TextView) getView().findViewById(R.id.view_center);
			mHeaderRight = (TextView) getView().findViewById(R.id.view_right);
			
			mHeaderLeft.setOnClickListener(this);
			mHeaderCentre.setText(R.string.lbl_search_msg);
			mHeaderRight.setText(R.string.cancel);
			mHeaderRight.setOnClickListener(this);
		}
		
		mSearchBox = (EditText)getView().findViewById(R.id.server_search_box);
		mSearchBox.setHint(R.string.hint_message_search);
		
		mSearchBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP handles Enter once per press. Returning true consumes
                // Enter, and every other key returns false so typing continues normally.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                        {
                        	MCUtil.hideKeyboard(actContext, mSearchBox);
                        	String searchText = mSearchBox.getText().toString().trim();
                        	// The length is measured after trim: "abc" starts a fetch, while " ab
                        	// " counts as 2 and only shows the minimum-length toast.
                        	if (searchText.length() >= 3) {
                        		FetchMesssagesFromServer fetchMesssagesFromServer = new FetchMesssagesFromServer();
            					fetchMesssagesFromServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchText);
            					// The flag is set before the task finishes, so a later onResume
            					// reuses mSearchMessageList instead of fetching again.
            					isSearchMode = true;
                        	} else {
                        		Toast.makeText(actContext, R.string.msg_enter_min_chars_search, Toast.LENGTH_SHORT).show();
                        	}
                        	return true;
                        }
                    }
                }
                return false;
            }
        });
		
		mSearchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//Do nothing
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Do nothing
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only an emptied box does anything. It deletes the stored search data, shows the
				// empty view and leaves search mode. It also resets the selection and tells the
				// activity to drop the shown conversation.
				if (s.length() == 0) {
					deleteSearchMessages();
					if (mSearchMessageList != null) {
						mSearchMessageList.clear();
						showMessageList(mSearchMessageList);
					}
					isSearchMode = false;

					if(mRemoveConversationCallback != null){
						mCurSelPosition = -1;
						mRemoveConversationCallback.onRemoveSearchConversation();
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Builds a new adapter on every call, wrapping the given list itself. An empty list hides the
	 * ListView and shows mEmptyTextView instead.
	 */
	private synchronized void showMessageList(ArrayList<Message> messageList) {
		if (messageList.size() > 0) {
			mEmptyTextView.setVisibility(View.GONE);
			mMessageListView.setVisibility(View.VISIBLE);
			
			mMessageListAdapter = new MCPagerListAdapter(actContext, messageList, true);
			mMessageListView.setAdapter(mMessageListAdapter);
			mMessageListView.setSelection(curSelIndex);
				
		} else {
			mEmptyTextView.setVisibility(View.VISIBLE);
			mMessageListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Remembering the position lets reloads re-check the row and onSaveInstanceState save it.
		mCurSelPosition = position;
		// Opening the message is delegated to MessageClickListener, which gets the current list,
		// the selection callback and the trimmed search term.
		new MessageClickListener(mSearchMessageList, true, mMessageSelectCallback,
				mSearchBox.getText().toString().trim()).onItemClick(l, v, position, id);
	}

	/**
	 * Reloads the list from storage synchronously on the calling thread. If storage is
	 * unavailable, the previous list stays shown.
	 */
	public void reloadServerMessages() {
		try {
			mSearchMessageList = MobileCare.getMCStorage().getServerMessages(mSearchBox.getText().toString().trim());
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("RefreshContactsTask", e);
		}
		
	    if (mSearchMessageList != null) {
	    	showMessageList(mSearchMessageList);
	    }
	}
	
	
	private void deleteSearchMessages() {
		try {
	    	MobileCare.getMCStorage().deleteMessageSearchData();
	    } catch (UnavailableStorageException e) {
	    	LogAdapter.trace("deleteSearchMessages", e);
	    }
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes this screen's search results from storage so they do not outlive the fragment.
		deleteSearchMessages();
	}
	
	
	
	/**
	 * onPreExecute shows a progress dialog and doInBackground fetches and reads storage off the UI
	 * thread. onPostExecute then dismisses the dialog, reports the outcome and updates the list
	 * and tablet selection.
	 */
	public class FetchMesssagesFromServer extends AsyncTask<String, Void, Void> {

		private MCCustomProgressDialog mPopulateMessageDialog;
		private boolean isSuccess = true;
		private boolean isDialogVisible = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(mPopulateMessageDialog != null && mPopulateMessageDialog.isShowing()){
				return;
			}
			mPopulateMessageDialog = new MCCustomProgressDialog(actContext, false, R.string.lbl_msg_server_search_progress);
			mPopulateMessageDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Any caught failure clears isSuccess. A session-timeout NetworkException also
				// clears isDialogVisible, which makes onPostExecute skip dismissing the dialog.
				MCController.getInstance().fetchAllMessageThreads(params[0]);
			} catch (NetworkException e) {
				isSuccess = false;

				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}
			} catch (IOException e) {
				isSuccess = false;
			} catch (UnavailableStorageException e) {
				isSuccess = false;
			}

			try {
				// This read runs even after a failed fetch, and it replaces the shared list from
				// the background thread.
				mSearchMessageList = MobileCare.getMCStorage().getServerMessages(params[0]);
			}  catch (UnavailableStorageException e) {
				LogAdapter.trace("FetchMesssagesFromServer", e);
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (isDialogVisible && mPopulateMessageDialog != null && mPopulateMessageDialog.isShowing()) {
				mPopulateMessageDialog.dismiss();
			}

			if (isSuccess) {
				if (mSearchMessageList != null) {
					// An empty result shows a toast, and showMessageList then displays the empty
					// view.
					if (mSearchMessageList.size() == 0) {
						Toast.makeText(actContext, R.string.lbl_no_server_msg_found, Toast.LENGTH_SHORT).show();
					} else {
						// A non-empty result also starts a non-forced status refresh, which
						// reloads and redisplays the list when it completes.
						new RefreshContactsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
					showMessageList(mSearchMessageList);
					
					// On tablets with no prior selection, row 0 is checked and opened by calling
					// onListItemClick with a null view. Otherwise the remembered row is
					// re-checked.
					if (MobileCare.sIsTablet) {
						if(mCurSelPosition == -1){
							mMessageListView.setItemChecked(0, true); 
							onListItemClick(mMessageListView, null, 0, 0 );
						} else{
							mMessageListView.setItemChecked(mCurSelPosition,true);
						}
					}
					
				}

			} else {
				// On failure only a toast is shown; the previously displayed list is left as it
				// was.
				Toast.makeText(actContext, R.string.err_msg_fetch_server_msg, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	
	
	/**
	 * Asynchronous task to refresh the contacts statuses
	 */
	public class RefreshContactsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Passed to refreshContactStatus; every call site in this class passes false.
		 */
		boolean forcedRefresh = false;

		public RefreshContactsTask(boolean forcedRefresh) {
			this.forcedRefresh = forcedRefresh;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ArrayList<String> contactIdList;
				// Any failure while refreshing statuses is only logged, and the list reload below
				// still runs.
				contactIdList = MobileCare.getMCStorage().getMessageUsers();
				MCController.getInstance().refreshContactStatus(forcedRefresh, contactIdList);

			} catch (UnavailableStorageException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			} catch (NetworkException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			} catch (IOException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}
			catch (AddressbookException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}

			try {
				// Reloads the list so that changed contact statuses are displayed.
				mSearchMessageList = MobileCare.getMCStorage().getServerMessages(mSearchBox.getText().toString().trim());
			}  catch (UnavailableStorageException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (mSearchMessageList != null) {
				showMessageList(mSearchMessageList);
			}
			
			// The selected row is re-checked only when the activity supports conversation removal.
			if(mRemoveConversationCallback != null){
				mMessageListView.setItemChecked(mCurSelPosition, true);
			}

		}

	}
	
	public class MessageRecipientsRefreshListener extends AutoRefreshListener{
		
		@Override
		public void refreshContactStatus() {
			// Each auto-refresh callback starts a new non-forced RefreshContactsTask.
			new RefreshContactsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Listens to different message view receivers and listeners
	 *
	 */
	public class MessageViewListener extends MCViewListener {
		
		@Override
		public void removeOutboxMessage(String messageId) {}

		@Override
		public void updateMessageReadStatus(String messageId, long readTime) {}

		@Override
		public void updateMessageDeliveredStatus(String messageId, long deliverdTime) {}

		@Override
		public void updateMessageDeliveryPendingStatus(String messageId, MessageStatusReport statusReport) {}

		@Override
		public void updateMessageDeliveryFailedStatus(String messageId, long failedTime) {}

		@Override
		public void updateMessageResponseStatus(String messageId, String response, long notifTime) {}
		
		/**
		 * The callback may arrive off the UI thread, so the reload, redisplay and re-check are
		 * posted to the activity's UI thread. All the other status callbacks in this class are
		 * empty.
		 */
		@Override
		public void removeRecalledMessage(String messageId) {
			actContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						mSearchMessageList = MobileCare.getMCStorage().getServerMessages(mSearchBox.getText().toString().trim());
					}  catch (UnavailableStorageException e) {
						LogAdapter.trace("FetchMesssagesFromServer", e);
					}
					
					if (mSearchMessageList != null) {
						showMessageList(mSearchMessageList);
					}
					
					if(mRemoveConversationCallback != null){
						mMessageListView.setItemChecked(mCurSelPosition, true);
					}
				}
			});
		}
		
		@Override
		public void addNewMessages(List<Message> messages) {
		}
		
	}
}
