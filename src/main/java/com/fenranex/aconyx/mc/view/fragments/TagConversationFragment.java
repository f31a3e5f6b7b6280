/*
 * Shows the messages that carry one tag in a read-only list (the send bar is hidden) and lets a
 * long press open a contextual action mode to copy, forward, recall, delete or retry the selected
 * messages. onStart reads the tag name from the fragment arguments, fills mTagConversationList
 * from local storage and starts background tasks that fetch pages from the server, acknowledge
 * unread messages and refresh contact statuses. Each task does its work off the UI thread, then
 * either calls reloadTagConversations, which swaps the list contents on the UI thread, or redraws
 * in onPostExecute through showConversationsList, which sorts the list and feeds the single
 * adapter. Between onResume and onPause a MessageViewListener registered with MCController patches
 * single list entries when delivery, read, response or recall events arrive. Forwarding picks a
 * recipient in a search popup on tablets, or on an MCAllContact screen on phones, whose picks come
 * back through a local broadcast.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCClipboardController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MCUserTabAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageAddress;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the adapter's selection callbacks, so single and long clicks on rows drive the
 * multi-select action mode defined below.
 */
public class TagConversationFragment extends Fragment implements MCConversationAdapter.OnCompleteMessageSelectListener{

	private static final String TAG = "TagConversationFragment";
	private Toolbar toolbar;
	private String mTagName;
	private ListView mConversationListView;
	private Activity actContext;

	private ProgressBar mLoadMoreProgress;
	private MCFHelper mcfHelper;
	//holds search contacts task, need to stop search results are taking time.
	private AsyncTask<String, Void, Void> mSearchContactsTask = null;
	/**
	 * Recipients keyed by user id or phone number. The field is taken from the "recipient_map"
	 * argument only while it is still null, replaced by a fresh map each time the contact popup is
	 * built, and cleared and refilled by fwdMsg.
	 */
	private HashMap<String, Contact> mRecipientMap;
	private TextView mMoreTagConversations;
	private FrameLayout mListHeaderView;
	/**
	 * Server offset for the next page. The load-more click sets it to the current list size, and
	 * each page fetch then advances it by the number of messages returned.
	 */
	private int rangeStart;

	/**
	 * User avatar downloader.
	 */
	private UserAvtarDownloader userAvtarDownloader;


	/**
	 * One list instance shared with the adapter. It is only cleared and refilled, never
	 * reassigned, so the adapter built in showConversationsList keeps seeing current data.
	 */
	private final ArrayList<Message> mTagConversationList = new ArrayList<>();
	private MCConversationAdapter mConversationListAdapter;
	/**
	 * Position of the last clicked row; onDestroyActionMode resets it to -1.
	 */
	private int currentSelectedItem;
	/**
	 * Non-null only while the contextual action mode is open. onSingleClick and onLongClick use it
	 * to decide whether a click toggles selection or starts selection.
	 */
	private ActionMode actionMode;

	private RelativeLayout conversationParentLayout;

	//Conversation Action menu items/>
	private MenuItem copyMenuItem;
	private MenuItem forwardMenuItem;
	private MenuItem deleteMenuItem;
	private MenuItem messageInfoMenuItem;
	private MenuItem retryMenuItem;
	private MenuItem selectAllMenuItem;
	private MenuItem deSelectAllMenuItem;
	private MenuItem recallMenuItem;

	//to hold message id to forward.
	private String selMsgId;

	// Listeners.
	private MessageListeners.OnMessageDetailsChosen mRecipientsCallback;
	private MessageListeners.OnMessageSendListener mMessageSentCallback;
	private MessageListeners.OnMessageReply mMsgReplyCallback;
	private MessageViewListener mMessageViewListener;

	private PatientHomeFragment.OnAttachmentSelectedListener mPatientAttachmentSelectedCallback;
	private ContactListFragment.OnContactSelectedListener mContactSelectCallBack;

	/**
	 * holds tag header in tab
	 */
	private TextView tagHeader, tagLabel;


	/**
	 * Callback from ConversationScreen to add more users for forwarding
	 */
	private MessageListeners.OnUserAddedListener mUserAddedCallback;

	/**
	 * holds search box.
	 */
	private AutoCompleteTextView userBox;

	/**
	 * Holds text entered in Search text box.
	 */
	private String enteredText;

	/**
	 * Holds contact selection poup.
	 */
	private Dialog contactSelectionPoup;

	/**
	 * Holds done button
	 */
	private TextView btnDone;

	/**
	 * holds close button
	 */
	private TextView btnClose;

	/**
	 * Holds Selected contact details
	 */
	private RelativeLayout selectedContactLayout;

	/**
	 * Id of the checked search-category radio button, 0 until one is checked. It is kept across
	 * popups so the next popup restores it, and SearchContacts and fwdMsg read it to tell
	 * phonebook from server contacts.
	 */
	private int radioButtonSelected = 0;

	/**
	 * to show selected contact
	 */
	private TextView contactFullName, role, dept;
	private ImageView profilePic, mcStatusPic, contactOnCallPic;

	/**
	 * Address picked from the popup's suggestion list; fwdMsg consumes it and sets it back to
	 * null.
	 */
	private Address selectedContact;

	/**
	 * to check for status and oncall staus
	 */
	private LinearLayout onCallLayout;

	/**
	 * Holds search result contacts
	 */
	private ArrayList<Address> serverUserList;

	/**
	 * refering radio Group
	 */
	private RadioGroup radioGroup;

	/**
	 * to check weather this contact is being fwd or new
	 */
	private boolean msgFwdFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the conversation layout without attaching it. View lookups happen later in
		// initViews, which onStart calls each time the fragment starts.
		return inflater.inflate(R.layout.conversation_screen, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		// Each cast is tried on its own, and a failed cast leaves only that listener null, so the
		// host activity may implement any subset of these interfaces.
		try {
			mRecipientsCallback = (MessageListeners.OnMessageDetailsChosen) actContext;
		} catch (ClassCastException e) {
		}
		try {
			mMsgReplyCallback = (MessageListeners.OnMessageReply) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mPatientAttachmentSelectedCallback = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
		mMessageSentCallback = (MessageListeners.OnMessageSendListener) actContext;
		} catch (ClassCastException e) { }

		try {
			mUserAddedCallback = (MessageListeners.OnUserAddedListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mContactSelectCallBack = (ContactListFragment.OnContactSelectedListener) actContext;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears the shared group-thread flag. showRespectiveActionMenu reads this flag when
		// deciding whether a message with status 2 may be retried.
		MCUtil.IS_GROUP_THREAD = false;

		// initViews must run before extractDataFromBundle, because on tablets it finds tagHeader,
		// which extractDataFromBundle then fills with the full tag name.
		initViews();
		Bundle bundle = getArguments();
		// Without arguments there is no tag to show, so the whole conversation layout is hidden
		// and no task or receiver is started.
		if (bundle != null) {
			conversationParentLayout.setVisibility(View.VISIBLE);
			extractDataFromBundle(bundle);
			// Shows what storage already holds before any server work, then asks for read
			// acknowledgement of this tag's unread messages.
			fetchTagConversations(mTagName);
			acknowledgeUnreadConversations();
			// MCUtil.threadMap tracks per tag whether the server was queried:
			// PopulateTagConversationTask stores 0 after its first fetch and 1 once no more pages
			// exist. The first page is therefore requested only while the tag has no entry.
			if (!MCUtil.threadMap.containsKey(mTagName)) {
				new PopulateTagConversationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Refresh contacts's status on load
			new RefreshContactsTask(true).execute();
			// Unregistering first keeps a single registration when onStart runs again after a
			// stop. The only other unregister call is in onDestroy.
			LocalBroadcastManager.getInstance(actContext).unregisterReceiver(mContactReceiver);
			LocalBroadcastManager.getInstance(actContext).registerReceiver(mContactReceiver,
					new IntentFilter("contact_name_from_list"));

			MCUtil.hideKeyboard(actContext, mConversationListView);

		}else {
			conversationParentLayout.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the helper's date formats before the listener starts delivering updates that
		// redraw rows.
		mcfHelper.refreshDateFormats(actContext);
		MCController.getInstance().stopMessageReminder(actContext);

		// Reuses one listener instance, so the object that onPause removes is the same one that
		// was registered here.
		if (mMessageViewListener == null) {
			mMessageViewListener = new MessageViewListener();
		}
		MCController.getInstance().setMessageViewListener(mMessageViewListener);
		// Marks this tag as the opened thread in MCController. onPause sets it back to null.
		MCController.getInstance().setOpenedConversationThread(mTagName);
	}

	private void initViews() {

		mcfHelper = MCFHelper.getInstance(actContext);
		// Every lookup goes through getView(), so this method must run after onCreateView has
		// returned a view.
		toolbar = (Toolbar)getView().findViewById(R.id.toolbar);
		conversationParentLayout = (RelativeLayout) getView().findViewById(R.id.conversation_parent_layout);
		mConversationListView = (ListView) getView().findViewById(R.id.conversation_list);
		// Tag views only display messages, so the compose area is removed from the layout.
		getView().findViewById(R.id.send_pager_layout).setVisibility(View.GONE);

		// A recreated view has a new ListView with no headers, so the "load more" header is
		// inflated and added again. When onStart repeats on the same view, the existing header is
		// kept, which leaves exactly one header.
		if (mConversationListView.getHeaderViewsCount() == 0 || mListHeaderView == null) {
			mListHeaderView = (FrameLayout)actContext.getLayoutInflater().inflate(R.layout.more_layout, null);
			mConversationListView.addHeaderView(mListHeaderView);
		}

		mLoadMoreProgress = (ProgressBar) getView().findViewById(R.id.load_more_progress);
		mMoreTagConversations = (TextView) mListHeaderView.findViewById(R.id.show_more_pagers);
		mMoreTagConversations.setText(R.string.lbl_load_more);
		mMoreTagConversations.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// The next page starts after the messages already shown. For example, with 40
				// messages loaded the task asks the server for offset 40; an empty list starts at
				// 0.
				if (mTagConversationList != null && !mTagConversationList.isEmpty()) {
					rangeStart = mTagConversationList.size();
				} else {
					rangeStart = 0;
				}
				// rangeStart arrives in the task as params[0].
				new LoadMoreTagConversationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rangeStart);
			}
		});

		// On tablets the header's recipient label and group-users text are reused to show "Tag"
		// and the tag name, and both call buttons are hidden.
		if (MobileCare.sIsTablet) {
			tagLabel = (TextView)getView().findViewById(R.id.to_view);
			tagLabel.setText(R.string.lbl_tag);
			tagHeader = (TextView)getView().findViewById(R.id.menu_item_view_group_users);
			getView().findViewById(R.id.video_call).setVisibility(View.GONE);
			getView().findViewById(R.id.audio_call).setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("unchecked")
	public void extractDataFromBundle(Bundle bundle) {
		// If the key is missing, mTagName is null, and every later storage and server query uses
		// that null tag.
		mTagName = bundle.getString("tag_name");
		if (tagHeader != null) {
			tagHeader.setText(MCUtil.getFullTagName(mTagName));
		}
		// The recipient map is read from the arguments only while the field is null, so a map
		// already built by the contact popup survives a restart of the fragment.
		if (mRecipientMap == null) {
			ParcelableMap parcelableRecipientsMap = bundle.getParcelable("recipient_map");
			if (parcelableRecipientsMap != null) {
				mRecipientMap = (HashMap<String, Contact>) parcelableRecipientsMap.getMap();
			}
		}
	}

	// ------------------------------------------------------AsyncTask-------------------------------------------------------------------------------

	/**
	 * Task to Acknowledge read from server.
	 *
	 */
	public class AcknowledgeRead extends AsyncTask<ArrayList<String>, String, Boolean> {

		private ArrayList<String> messageIds = null;
		@Override
		protected Boolean doInBackground(ArrayList<String>... params) {

			// The ids are kept in a field so that onPostExecute marks exactly the messages this
			// task acknowledged.
			messageIds = params[0];
			boolean isSuccess = false;

			try {
				// A network, storage or IO failure is only traced, and it leaves isSuccess false.
				isSuccess = MCController.getInstance().acknowledgeThreadRead(messageIds);
			} catch (NetworkException | UnavailableStorageException | IOException e) {
				LogAdapter.trace("AcknowledgeRead", e);
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			try {
				// The stored read flag follows the server result: acknowledged ids are marked
				// read, and after a failure they are marked unread again.
				if (isSuccess) {
					MobileCare.getMCStorage().updateMessageReadStatus(messageIds, true);
				} else {
					MobileCare.getMCStorage().updateMessageReadStatus(messageIds, false);
				}
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("AcknowledgeRead", e);
			}
			// Reloads from storage on the UI thread so the new read marks appear in the rows.
			fetchTagConversations(mTagName);

		}
	}

	/**
	 * Task to Load more messages for this conversation.
	 */
	public class LoadMoreTagConversationsTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			ArrayList<Message> tagMsgs = null;
			ArrayList<String> searchTags = new ArrayList<>(1);
			searchTags.add(mTagName);

			try {
				// The returned messages are not added to the list directly; the list is rebuilt
				// from storage by reloadTagConversations below.
				tagMsgs = MCController.getInstance().fetchTagConversations(searchTags, params[0]);
				if (tagMsgs != null) {
					if (tagMsgs.size() > 0) {
						// Advances the offset by the page size, for example 40 + 20 = 60.
						rangeStart = rangeStart + tagMsgs.size();
					} else {
						// An empty page means there is nothing older on the server, so the tag is
						// marked complete with 1 and the header link is hidden. This is posted to
						// the UI thread because it touches a view.
						actContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MCUtil.threadMap.put(mTagName, 1);
								mMoreTagConversations.setVisibility(View.GONE);
							}
						});
					}
				}
			} catch (NetworkException | UnavailableStorageException | IOException e) {
				LogAdapter.trace("LoadMoreTagConversationsTask", e);
			}
			try {
				// Runs even when the fetch threw, so the list still reflects what storage holds.
				reloadTagConversations();
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("LoadMoreTagConversationsTask", e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the link while a page loads, so it cannot be tapped again until onPostExecute
			// restores it.
			mMoreTagConversations.setVisibility(View.GONE);
			mLoadMoreProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showConversationsList();
			mLoadMoreProgress.setVisibility(View.GONE);
			mMoreTagConversations.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Task to Refresh recipients from server.
	 */
	public class RefreshContactsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Passed through to MCController.refreshContactStatus as its force flag.
		 */
		boolean forcedRefresh = false;

		public RefreshContactsTask(boolean forcedRefresh) {
			this.forcedRefresh = forcedRefresh;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Collects the user ids found in stored messages and refreshes their statuses. The
				// list is then reloaded, so rows pick up the new statuses.
				ArrayList<String> messageUsers = MobileCare.getMCStorage().getMessageUsers();
				MCController.getInstance().refreshContactStatus(forcedRefresh, messageUsers);
			} catch (UnavailableStorageException | AddressbookException | IOException | NetworkException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}

			try {
				reloadTagConversations();
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("RefreshContactsTask", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Redraws only when messages exist, which avoids building the adapter for an empty
			// tag.
			if (!mTagConversationList.isEmpty()) {
				showConversationsList();
			}
		}
	}

	/**
	 * BroadCast recever for contact added/Pick from contact book or contact
	 * list
	 */
	private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Picks delivered under "addressList" by the "contact_name_from_list" broadcast
			// registered in onStart; addContact turns them into recipients.
			ArrayList<Address> addressList = intent.getParcelableArrayListExtra("addressList");
			addContact(addressList);
		}
	};

	/**
	 * Deletes the given messages through MCController behind a progress dialog, reloads the list
	 * on success and reports the change to the host activity.
	 */
	public class DeleteMessageTask extends AsyncTask<ArrayList<Message>, Void, Boolean> {

		private MCCustomProgressDialog deleteMessageDialog;
		private boolean isDialogVisible = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(deleteMessageDialog != null && deleteMessageDialog.isShowing()) {
				return;
			}

			deleteMessageDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_progress_delete);
			deleteMessageDialog.show();
		}

		@Override
		protected Boolean doInBackground(ArrayList<Message>... params) {

			boolean isDeleted = false;

			try {
				ArrayList<Message> selectedMessages = params[0];
				// Collects the ids in selection order so that a single deleteMessage call removes
				// all of them.
				String[] messageIds = new String[selectedMessages.size()];

				for (int index = 0; index < selectedMessages.size(); index++) {
					messageIds[index] = selectedMessages.get(index).getId();
				}

				isDeleted = MCController.getInstance().deleteMessage(messageIds);

			} catch (UnavailableStorageException | IOException e) {
				LogAdapter.trace("DeleteMessageTask", e);
			} catch (NetworkException e) {
				LogAdapter.trace("DeleteMessageTask", e);
				// On a session timeout isDialogVisible is cleared, and onPostExecute dismisses the
				// progress dialog either way.
				if(e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) { // hide dialog on session timeout
					isDialogVisible = false;
				}
			}

			// Storage is reloaded only after a successful delete. A false result reaches
			// onPostExecute, which shows the error toast.
			if (!isDeleted) {
				return false;
			} else {
				try {
					reloadTagConversations();
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("DeleteMessageTask", e);
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isDeleted) {
			super.onPostExecute(isDeleted);


			// The progress dialog is dismissed whatever the outcome, before the result is shown.
			if (deleteMessageDialog != null && deleteMessageDialog.isShowing()) {
				deleteMessageDialog.dismiss();
			}

			if (!isDeleted) {
				Toast.makeText(actContext, R.string.err_msg_delete, Toast.LENGTH_SHORT).show();
			} else {
				if (mTagConversationList != null) {
					showConversationsList();
					if(mMessageSentCallback != null) {
						// Passes false to the host's onMessageListUpdate so it can react to the
						// changed list.
						mMessageSentCallback.onMessageListUpdate(false);
					}
				}
			}
		}

	}

	/**
	 * Recalls one message by id through MCController behind a progress dialog, and follows the
	 * same reload-and-notify pattern as DeleteMessageTask.
	 */
	public class RecallMessageTask extends AsyncTask<String, Void, Boolean> {

		private MCCustomProgressDialog recallMessageDialog;
		private boolean isDialogVisible = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(recallMessageDialog != null && recallMessageDialog.isShowing()) {
				return;
			}

			recallMessageDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_progress_recall);
			recallMessageDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean isRecalled = false;

			try {
				String messageId = params[0];

				isRecalled = MCController.getInstance().recallMessage(messageId);

			} catch (UnavailableStorageException | IOException e) {
				LogAdapter.trace("RecallMessageTask", e);
			} catch (NetworkException e) {
				LogAdapter.trace("RecallMessageTask", e);
				// Same rule as in DeleteMessageTask: on a session timeout isDialogVisible is cleared,
				// and the recall progress dialog is still dismissed.
				if(e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) { // hide dialog on session timeout
					isDialogVisible = false;
				}
			}

			// Only a successful recall reloads storage. A failure returns false, and onPostExecute
			// turns that into the recall error toast.
			if (!isRecalled) {
				return false;
			} else {
				try {
					reloadTagConversations();
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("RecallMessageTask", e);
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isRecalled) {
			super.onPostExecute(isRecalled);

			if (recallMessageDialog != null && recallMessageDialog.isShowing()) {
				recallMessageDialog.dismiss();
			}

			if (!isRecalled) {
				Toast.makeText(actContext, R.string.err_msg_recall, Toast.LENGTH_SHORT).show();
			} else {
				// Redraws the list and tells the host activity that it changed.
				showConversationsList();
				if(mMessageSentCallback != null) {
					mMessageSentCallback.onMessageListUpdate(false);
				}
			}
		}

	}

	// -----------------------------------------------------callback-methods-------------------------------------------------------------------------

	public class MessageRecipientsRefreshListener extends AutoRefreshListener {
		@Override
		public void refreshContactStatus() {
			new RefreshContactsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	/**
	 * Sets the action items for a single selected message. It is called from onCreateActionMode
	 * and from updateActionMenu when exactly one message is selected.
	 */
	private void showRespectiveActionMenu() {
		int selectedMsgSize = mConversationListAdapter.getSelectedMessages().size();

		// With several messages selected, updateActionMenu has already set the reduced menu, so
		// nothing here applies.
		if (selectedMsgSize > 1) {
			return;
		}

		// The title shows the count of selected messages.
		actionMode.setTitle("" + selectedMsgSize);
		// All four items start visible, and the checks below hide what does not apply to this
		// message.
		copyMenuItem.setVisible(true);
		forwardMenuItem.setVisible(true);
		recallMenuItem.setVisible(true);
		deleteMenuItem.setVisible(true);

		Message message = mConversationListAdapter.getSelectedMessages().get(0);

		if (message != null) {

			// Recall and retry depend on the message being the user's own. For messages from
			// others only recall is hidden; retry keeps whatever it was set to earlier.
			if (message.getSenderId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {

				// Recall is not offered for statuses 0, 5 and 2 or for broadcast threads
				if (message.getResponseStatus() != 0
						&& message.getResponseStatus() != 5
						&& message.getResponseStatus() != 2
						&& !message.getThreadId().contains("_broadcast_") ) {
					recallMenuItem.setVisible(true);
				} else {
					recallMenuItem.setVisible(false);
				}

				// Display retry button if the message was failed to be sent before
				if (message.getResponseStatus() == 5) { // Send failure
					retryMenuItem.setVisible(true);
				} else {
					// Status 2 is retried only outside group threads. The flag is cleared in
					// onStart, but addContact may set it when more or fewer than one recipient is
					// picked.
					if (!MCUtil.IS_GROUP_THREAD
							&& message.getResponseStatus() == 2) { // network failure
						retryMenuItem.setVisible(true);
					} else {
						retryMenuItem.setVisible(false);
					}
				}

			} else {

				recallMenuItem.setVisible(false);
			}

			// Meeting messages with a conference id may be forwarded only by their sender.
			if (message.getMeetingDetails() != null && message.getMeetingDetails().getConferenceId() != null) {
				if(message.getSenderId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
					forwardMenuItem.setVisible(true);
				} else {
					forwardMenuItem.setVisible(false);
				}
			}

		}

	}

	private void updateActionMenu() {

		int selectedMsgSize = mConversationListAdapter.getSelectedMessages().size();

		// The menu shows "deselect all" once every message is selected, for example 5 of 5, and
		// "select all" otherwise.
		if (selectedMsgSize == mTagConversationList.size()) {
			handleSelectAllMenuItem(true);
		} else {
			handleSelectAllMenuItem(false);
		}

		// When nothing is left selected, the action mode ends, and its onDestroyActionMode clears
		// the adapter's selection.
		if (selectedMsgSize == 0) {
			if (actionMode != null) {
				actionMode.finish();
			}
		} else if (selectedMsgSize == 1) {
			showRespectiveActionMenu();
		} else {

			// With several messages selected, copy, forward, recall, retry and info are hidden,
			// which leaves delete and the select-all pair.
			actionMode.setTitle("" + selectedMsgSize);
			copyMenuItem.setVisible(false);
			forwardMenuItem.setVisible(false);
			recallMenuItem.setVisible(false);
			retryMenuItem.setVisible(false);
			messageInfoMenuItem.setVisible(false);
		}

	}

	/**
	 * Deletes selected details.
	 *
	 */
	private void showDeleteConfirmationDialog(ArrayList<Message> selectedMessageList) {

		int selectedListSize = selectedMessageList.size();
		// Copies the selection before actionMode.finish() below runs clearSelection, so the delete
		// task's list does not depend on the adapter's selection.
		final ArrayList<Message> finalSelMsg = new ArrayList<>(selectedMessageList);

		int messageString;
		// Picks the singular confirmation text for exactly one message and the plural text for any
		// other count.
		messageString = (selectedListSize == 1) ? R.string.delete_message_confirmation : R.string.delete_messages_confirmation;
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ACTION_DIALOG, false, R.string.delete_message, messageString);
		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
				// The delete task starts before the action mode closes. Closing only clears the
				// selection, not the copied list.
				new DeleteMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalSelMsg);
				if (actionMode != null) {
					actionMode.finish();
				}

			}
		});

		alertDialog.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Informs user that all messages can't be deleted as that will make thread
	 * empty.
	 *
	 */
	private void showCannotDeleteAllDialog() {

		// An alert with only an OK button. It is shown when the selection covers every message in
		// the tag.
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ALERT_DIALOG, false, R.string.delete_message, R.string.all_delete_message);
		alertDialog.setConfirmationText(R.string.ok);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}


	/**
	 * Informs user when the last message is going to delete
	 */
	private void showLastMessageDeleteDialog() {

		// Shown when the tag holds at most one message, whatever is selected.
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ALERT_DIALOG, false, R.string.delete_message, R.string.last_delete_message);
		alertDialog.setConfirmationText(R.string.ok);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Resend a message
	 *
	 */
	private void resendMessage(String messageId, int responseStatus) {

		String resendMsgId = messageId;
		ArrayList<Message> undeliveredMsgs = null;
		ArrayList<MessageAddress> toUsers =  new ArrayList<MessageAddress>();

		try {
			// Reads the stored message by id. If nothing is found, the method returns without
			// sending.
			undeliveredMsgs = MobileCare.getMCStorage().getMessages(messageId, 1, 0, 0, 0);

		} catch (UnavailableStorageException e) {
			LogAdapter.trace("resendUndeliveredMessage", e);
		}

		if (undeliveredMsgs != null && undeliveredMsgs.size() > 0) {

			// Status 2 gets a fresh id, and addMessage stores a copy under it. Any other status
			// resends the stored message under its existing id.
			if (responseStatus == 2) {
				resendMsgId = MCUtil.generateMessageId();
			}
			Message resendMessage = undeliveredMsgs.get(0);

			if(resendMessage!=null) {
				toUsers = resendMessage.getToUserList();
				Contact contact = null;
				ArrayList<Contact> recipients = null;
				// Only the first addressee is used, both for the recipient list passed to
				// addMessage and for the away check.
				if(toUsers!= null && toUsers.size() >0) {
					contact = new Contact(toUsers.get(0).getId(), toUsers.get(0).getTitle(), toUsers.get(0).getFirstName(), toUsers.get(0).getLastName());
					recipients = new ArrayList<>();
					recipients.add(contact);
				}
				// USER_STATUS stays -1 unless the first addressee is found in storage. A value of
				// 0 from getUserAwayStatus stops the resend with a toast that names that
				// addressee.
				int USER_STATUS = -1;
				if (toUsers != null && toUsers.size() > 0) {
					try {
						Address address = MobileCare.getMCStorage().getUserById(toUsers.get(0).getId());
						if(address!= null) {
							USER_STATUS = MCUtil.getUserAwayStatus(address.getMCStatus());
						}
					} catch (UnavailableStorageException e) {
						LogAdapter.trace("getUserById", e);
					}
				}

				if(USER_STATUS == 0) {
					Toast.makeText(actContext, String.format(actContext.getString(R.string.msg_user_away),
							MCUtil.formatName(contact.getTitle(), contact.getFirstName(), contact. getLastName())), Toast.LENGTH_SHORT).show();
					return;
				}

				if (responseStatus == 2) {
					addMessage(resendMessage.getThreadId(),
							resendMsgId,
							recipients,
							resendMessage.getPriority(),
							resendMessage.getMessage(),
							resendMessage.getVoiceMessageId(),
							resendMessage.getImageAttId(),
							resendMessage.isEscalationNeeded(),
							resendMessage.getPatientReportAttachment(),
							resendMessage.getMeetingDetails(),
							resendMessage.getTagList());
				}
				// Sends by id, which is the copy's new id for status 2 or the original id
				// otherwise.
				new SendSingleMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resendMsgId);
			}
		}
	}

	/**
	 * Task to send single message to server.
	 *
	 */
	private class SendSingleMessageTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			String messageId = params[0];
			boolean isSuccess = false;

			try {
				// Network and IO failures are only traced and leave the result false.
				isSuccess = MCController.getInstance().sendSinglePager(messageId);
			} catch (NetworkException | IOException e) {
				LogAdapter.trace("SendMessageTask", e);
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			// Reloads from storage whatever the result, so the row shows the stored status, and
			// then tells the host that a send was attempted.
			fetchTagConversations(mTagName);

			if (mMessageSentCallback != null) {
				mMessageSentCallback.onMessageSent(true);
			}
		}
	}

	// Interface methods for multiselect message list
	@Override
	public void onSingleClick(int position, View conversation) {

		Log.d(TAG, "onSingleClick: ");

		// Plain taps only toggle selection while the action mode is open; otherwise they are
		// ignored here.
		if (actionMode == null) {
			return;
		}

		currentSelectedItem = position;
		addMessageToSelection(position,conversation);
		updateActionMenu();

	}

	@Override
	public void onLongClick(int position,View conversation) {

		Log.d(TAG, "onLongClick: ");

		// A long press during an open action mode does nothing. Otherwise the row is selected
		// first, because onCreateActionMode reads the first selected message to set up its items.
		if (actionMode != null) {
			return;
		}

		currentSelectedItem = position;
		addMessageToSelection(position,conversation);
		toolbar.startActionMode(actionModeCallback);
	}

	public void addMessageToSelection(int position, @Nullable View conversation) {

		// The position indexes mTagConversationList directly, and a null entry is skipped.
		Message message = mTagConversationList.get(position);

		if (message == null) {

			Log.d(TAG, "addMessageToSelection: ");
			return;
		}

		// The adapter toggles the message's selection and updates the given row view, which may be
		// null.
		mConversationListAdapter.addRemoveMessageToSelection(message, conversation);
	}

	private void handleSelectAllMenuItem(boolean isVisible) {
		// The items exist only after onCreateActionMode has run, so calls made before that, such
		// as the one from PopulateTagConversationTask, change nothing.
		if (selectAllMenuItem !=null && deSelectAllMenuItem !=null) {
			if (isVisible) {
				deSelectAllMenuItem.setVisible(true);
				selectAllMenuItem.setVisible(false);
			} else {
				deSelectAllMenuItem.setVisible(false);
				selectAllMenuItem.setVisible(true);
			}
		}
	}

	/**
	 * Action Mode Callbacks.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework that the menu was not changed here; items are
			// updated directly through the stored MenuItem fields.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Clearing actionMode lets the next long press start a new mode, and clearing the
			// selection unmarks every row.
			currentSelectedItem = -1;
			mConversationListAdapter.clearSelection();
			actionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// actionMode is stored before showRespectiveActionMenu runs, because that method sets
			// the title through it.
			actionMode = mode;
			mode.getMenuInflater().inflate(R.menu.conversation_context_menu, menu);

			copyMenuItem = menu.findItem(R.id.msg_copy);
			forwardMenuItem = menu.findItem(R.id.msg_forward);
			recallMenuItem = menu.findItem(R.id.msg_recall);
			deleteMenuItem = menu.findItem(R.id.msg_delete);
			retryMenuItem = menu.findItem(R.id.msg_retry);
			messageInfoMenuItem = menu.findItem(R.id.msg_info);
			selectAllMenuItem = menu.findItem(R.id.msg_select_all);
			deSelectAllMenuItem = menu.findItem(R.id.msg_deselect_all);

			// "Deselect all" starts hidden, since a fresh mode begins with a single message
			// selected.
			deSelectAllMenuItem.setVisible(false);

			showRespectiveActionMenu();

			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

			// With nothing selected, any item click is consumed and ignored.
			if (mConversationListAdapter.getSelectedMessages().size() == 0) {
				return true;
			}

			int itemId = item.getItemId();
			if (itemId == R.id.msg_copy) {

				Message selectedMessage = mConversationListAdapter.getSelectedMessages().get(0);

				String dataToCopy = selectedMessage.getMessage();

				if (selectedMessage.getMeetingDetails() != null) {

					int meetingType = selectedMessage.getMeetingDetails().getMeetingType();

					// For meeting types 2, 3 and 4, the formatted start and end times are appended
					// to the copied text after the message body.
					if (meetingType == 2 || meetingType == 3 || meetingType == 4) {
						dataToCopy = dataToCopy + getString(R.string.start)
						+ MCFHelper.getInstance(actContext).getMeetingTime(selectedMessage.getMeetingDetails().getStartTime()) + " \n";
						dataToCopy = dataToCopy + getString(R.string.end_tag)
						+ MCFHelper.getInstance(actContext).getMeetingTime(selectedMessage.getMeetingDetails().getEndTime()) + " \n\n";
					}
				}

				MCClipboardController.getInstance().copyDataToClipBoard("MSG", dataToCopy);
				mode.finish();
				return true;

			} else if (itemId == R.id.msg_forward) {

				Message selectedMessage = mConversationListAdapter.getSelectedMessages().get(0);

				// The forward state is kept in fields, because the recipient comes back later
				// through fwdMsg on tablets or addContact on phones.
				msgFwdFlag = true;
				selMsgId = selectedMessage.getId();

				// Tablets pick the recipient in the in-place popup (type 1, forward texts). Phones
				// open MCAllContact with contact type 2 and the forward flag.
				if (MobileCare.sIsTablet) {
					showContactSelectionPopup(1);
				}else {
					Intent intent = new Intent(actContext, MCAllContact.class);
					intent.putExtra("contact_type", 2);
					intent.putExtra("isFwdMsg",msgFwdFlag);
					startActivity(intent);
				}

				mode.finish();

				return true;

			} else if (itemId == R.id.msg_recall) {

				Message selectedMessage = mConversationListAdapter.getSelectedMessages().get(0);
				new RecallMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedMessage.getId());
				mode.finish();
				return true;

			} else if (itemId == R.id.msg_delete) {

				// Delete rules in order: a tag with at most one message shows the last-message
				// alert, selecting all messages shows the cannot-delete-all alert, and anything
				// else asks for confirmation. For example, 3 of 3 selected is refused, while 2 of
				// 3 asks.
				if(mTagConversationList.size() <= 1) {
					showLastMessageDeleteDialog();
				} else if (mConversationListAdapter.getSelectedMessages().size() == mTagConversationList.size()) {
					showCannotDeleteAllDialog();
				} else {
					showDeleteConfirmationDialog(mConversationListAdapter.getSelectedMessages());
				}

				// The action mode stays open here; only the confirm button closes it.
				return true;

			} else if (itemId == R.id.msg_retry) {

				Message selectedMessage = mConversationListAdapter.getSelectedMessages().get(0);
				resendMessage(selectedMessage.getId(), selectedMessage.getResponseStatus());
				mode.finish();
				return true;

			} else if (itemId == R.id.msg_select_all) {

				// After selecting all, updateActionMenu recomputes the items and the title count.
				mConversationListAdapter.selectAll();
				updateActionMenu();
				handleSelectAllMenuItem(true);

				return true;

			} else if (itemId == R.id.msg_deselect_all) {

				mConversationListAdapter.clearSelection();
				updateActionMenu();
				handleSelectAllMenuItem(false);
				return true;

			}
			return true;

		}
	};

	/**
	 * Builds an outgoing message from the app user's profile, inserts it into storage and redraws
	 * the list synchronously on the calling thread. selectedNetwork is stored as the message id.
	 */
	private void addMessage(String threadTitle,
			String selectedNetwork,
			ArrayList<Contact> checkedRecipients,
			String priority,
			String messageText,
			String voiceFileName,
			String imageFileName,
			boolean escalationFlag,
			EChartReportAttachment eChartReportAttachment ,
			MyMeeting meetingDetail,
			ArrayList<String> tagList) {

		UserProfile appUserDetails = MobileCare.getAppUser();

		Message message = new Message();
		message.setThreadId(threadTitle);
		message.setId(selectedNetwork);
		// The stored escalation flag is set to 0, while the need-escalation value comes from the
		// escalationFlag argument.
		message.setEscalationFlag(0);
		message.setSenderId(appUserDetails.getUserId());
		message.setSenderTitle(appUserDetails.getTitle());
		message.setSenderFirstName(appUserDetails.getFirstName());
		message.setSenderLastName(appUserDetails.getLastName());
		message.setSenderDepartment(appUserDetails.getDepartment());
		message.setSenderPractice(appUserDetails.getPractice());
		message.setSenderLocation(appUserDetails.getLocation());
		message.setSenderRole(appUserDetails.getRole());
		message.setTagList(tagList);
		message.setRecipientList(checkedRecipients);
		message.setMessage(messageText);
		message.setPriority(priority);
		message.setVoiceMessageId(voiceFileName);
		message.setImageAttId(imageFileName);
		message.setNeedEscalation(escalationFlag);
		message.setPatientReportAttachment(eChartReportAttachment);
		message.setMeetingDetails(meetingDetail);

		try {
			MobileCare.getMCStorage().insertOutgoingMessage(message);

			// Refills the shared list straight after the insert, so the new copy appears before it
			// is sent.
			mTagConversationList.clear();
			mTagConversationList.addAll(MobileCare.getMCStorage().getTagConversations(mTagName));
			showConversationsList();
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("insertOutgoingPager", e);
		}
	}

	/**
	 * Orders messages by server time, oldest first. For left time 100 and right time 200, lTime is
	 * 200 and rTime is 100, so the result is -1 and the left message comes first. This is why
	 * showConversationsList scrolls to the last row to show the newest message.
	 */
	public static class TimeComparator implements Comparator<Message> {
		@Override
		public int compare(Message leftMsg, Message rightMsg) {

			Long lTime = Long.valueOf(rightMsg.getServerTime());
			Long rTime = Long.valueOf(leftMsg.getServerTime());

			if (lTime < rTime) {
				return 1;
			} else if (lTime > rTime) {
				return -1;
			}
			return 0;
		}
	}

	private void fwdMsg() {

		// Drops the search results and closes the popup before the recipient is handed on.
		serverUserList = null;

		if (contactSelectionPoup != null) {
			contactSelectionPoup.dismiss();
		}
		contactSelectionPoup = null;
		// The map is emptied so that the forward goes to exactly the one picked contact.
		mRecipientMap.clear();

		// The key is the user id when it contains "@" or when the phonebook category is not
		// checked; otherwise a phonebook contact is keyed by its phone number.
		if (selectedContact.getUserId().contains("@") || radioButtonSelected != R.id.radio_phonebook) {

			mRecipientMap.put(selectedContact.getUserId(),
					new Contact(selectedContact.getUserId(),
							selectedContact.getTitle(),
							selectedContact.getFirstName(),
							selectedContact.getLastName()));

		} else {
			mRecipientMap.put(selectedContact.getPhoneNumber(),
					new Contact(selectedContact.getPhoneNumber(),
							selectedContact.getTitle(),
							selectedContact.getFirstName(),
							selectedContact.getLastName()));
		}

		// The pick is consumed, so pressing Done again without a new pick finds no contact.
		selectedContact = null;

		ParcelableMap parcelableRecipientsMap = new ParcelableMap<>(mRecipientMap);
		// Hands the single-entry map and the id of the message being forwarded to the host
		// activity.
		mUserAddedCallback.onForwardMessage(parcelableRecipientsMap,selMsgId);

	}


	/** Contaact selection Popup **/

	private void initContactSelPoupViews(View contactSelectionView, int whichPopup) {

		TextView headerTitle = (TextView) contactSelectionView.findViewById(R.id.header_title);
		TextView headerMessage = (TextView) contactSelectionView.findViewById(R.id.header_message);
		// Each popup starts with an empty recipient map, replacing any map read from the
		// arguments.
		mRecipientMap = new HashMap<>();

		// whichPopup 1 shows the forward texts and any other value shows the add-to-group texts;
		// this class passes only 1.
		if (whichPopup == 1) {
			headerTitle.setText(R.string.lbl_fwdmsg_title);
			headerMessage.setText(R.string.lbl_fwdmsg_message);
		} else {
			headerTitle.setText(R.string.lbl_add_to_group);
			headerMessage.setText(R.string.title_select_contact);
		}

		userBox = (AutoCompleteTextView) contactSelectionView.findViewById(R.id.recipient_box);
		btnClose = (TextView) contactSelectionView.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// Closing resets the popup's search results and pick, so the next popup starts
				// empty.
				if (contactSelectionPoup != null) {
					contactSelectionPoup.dismiss();
					contactSelectionPoup = null;
					serverUserList = null;
					selectedContact = null;
				}
			}
		});

		btnDone = (TextView) contactSelectionView.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				fwdMsg();
			}
		});

		selectedContactLayout = (RelativeLayout) contactSelectionView.findViewById(R.id.sel_contact_layout);
		profilePic = (ImageView) contactSelectionView.findViewById(R.id.contact_list_profile_icon);
		contactFullName = (TextView) contactSelectionView.findViewById(R.id.contact_full_name);
		contactFullName.setEllipsize(TextUtils.TruncateAt.END);
		contactFullName.setMaxLines(3);
		role = (TextView) contactSelectionView.findViewById(R.id.contact_role);
		dept = (TextView) contactSelectionView.findViewById(R.id.contact_department);
		mcStatusPic = (ImageView) contactSelectionView.findViewById(R.id.msg_status_icon);
		contactOnCallPic = (ImageView) contactSelectionView.findViewById(R.id.call_status_icon);
		onCallLayout = (LinearLayout) contactSelectionView.findViewById(R.id.oncall_layout);

		radioGroup = (RadioGroup) contactSelectionView.findViewById(R.id.radiogroup_contact_category);

		// The category radio group is made visible only while the license manager reports the
		// feature enabled and not expired.
		if (MCLicenseManager.isAnyDocEnabled() && !MCLicenseManager.isAnyDocExpired()) {
			radioGroup.setVisibility(View.VISIBLE);
		}

		// Restores the category checked in an earlier popup; 0 means none was checked yet.
		if (radioButtonSelected != 0) {
			radioGroup.check(radioButtonSelected);
		}

	}

	private void showContactSelectionPopup(final int whichPopup) {

		userAvtarDownloader = UserAvtarDownloader.getInstance();
		// The placeholder avatar is set before any picked contact is shown, so a photo still
		// downloading shows the default image.
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));


		LayoutInflater inflate = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contactSelectionView = inflate.inflate(R.layout.contact_selection_screen, null);
		contactSelectionPoup = new Dialog(actContext);
		contactSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactSelectionPoup.addContentView(contactSelectionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contactSelectionPoup.setCancelable(true);
		// Shows the dialog at the top of the window, which leaves room for the suggestion
		// drop-down below the search box.
		contactSelectionPoup.getWindow().getAttributes().gravity = Gravity.TOP;

		// Views are bound before the listeners below are attached, because those listeners use
		// userBox, radioGroup and btnDone.
		initContactSelPoupViews(contactSelectionView, whichPopup);

		contactSelectionPoup.show();
		userBox.requestFocus();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Switching category drops the old results and searches the current text again in
				// the new category.
				if (serverUserList != null) {
					serverUserList.clear();
				}

				radioButtonSelected = checkedId; // To retain last selected radio
				// button.

				if (enteredText != null && enteredText.length() > 0) {
					searchContact(enteredText);
				}
			}

		});

		// search box validation
		userBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each text change cancels the pending search. Only trimmed text of three or more
				// characters starts a new one, so "ab" does not search and "abc" does.
				if (mSearchContactsTask != null && !mSearchContactsTask.isCancelled()) {
					mSearchContactsTask.cancel(true);
				}

				enteredText = s.toString().trim();
				if (enteredText.length() >= 3) {
					searchContact(enteredText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}

		});


		/*for search by enter*/
		userBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_UP) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {

					if (mSearchContactsTask != null && !mSearchContactsTask.isCancelled()) {
						mSearchContactsTask.cancel(true);
					}

					enteredText = userBox.getText().toString().trim();

					if (enteredText.length() >= 3) {
						searchContact(enteredText);
					}
					return true;
				}
				return false;
			}
		});


		// searchBox Search suggestion on each item click
		userBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				MCUtil.performClickVibrate();

				Address pickedContact = (Address) parent.getAdapter().getItem(position);

				// Departments cannot be selected
				if (pickedContact.getContactType().equals("1")) {
					Toast.makeText(actContext, actContext.getString(R.string.cannot_add_department), Toast.LENGTH_SHORT).show();
					userBox.setText("");
					userBox.requestFocus();
					return;
				}


				// Do not allow sending message to own number
				if (MobileCare.getAppUser().getUserId().equalsIgnoreCase(pickedContact.getUserId())) {
					Toast.makeText(actContext, actContext.getString(R.string.self_message_error), Toast.LENGTH_SHORT).show();
					userBox.setText("");
					userBox.requestFocus();
					return;
				}

				selectedContact = pickedContact;
				String strAddress = "";

				// Addresses of type 6 are keyed by phone number and all others by user id, the
				// same rule that addContact uses.
				if (selectedContact.getAddressType() == 6) {
					strAddress = selectedContact.getPhoneNumber();
				} else {
					strAddress = selectedContact.getUserId();
				}

				// While forwarding, the map was emptied for this popup, so the pick is always
				// accepted; otherwise a key already in the map gets the already-added toast.
				if (msgFwdFlag //Check Contact in poup, allow forward
						|| !mRecipientMap.containsKey(strAddress)) {
					btnDone.setVisibility(View.VISIBLE);
					selectedContactLayout.setVisibility(View.VISIBLE);
					showSelectedContactView(selectedContact);
				} else {
					Toast.makeText(actContext, R.string.msg_contact_already_added, Toast.LENGTH_SHORT).show();
				}
				// The box is cleared whether the pick was accepted or refused.
				userBox.setText(""); // clear the search box
				userBox.requestFocus();

			}
		});
	}

	/**
	 * Displays selected user details and their status and their on
	 * call status.
	 *
	 * @param contact
	 */
	private void showSelectedContactView(Address contact) {

		String fullName = MCUtil.formatName(contact.getTitle(), contact.getFirstName(), contact.getLastName());
		contactFullName.setText(fullName);

		if (contact.getUserId() != null) {
			userAvtarDownloader.downloadUserAvtar(contact.getUserId(), contact.getAvtarLastUpdatedTime(), profilePic, fullName);
		}

		// In the unify app mode the role is hidden and the department is left unset.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
			role.setVisibility(View.INVISIBLE);
		} else {

			// Treats a null role, an empty role and the literal string "null" all as missing, and
			// hides the role view for each.
			if (contact.getRole() != null && contact.getRole().length() > 0 && !contact.getRole().equals("null")) {
				role.setVisibility(View.VISIBLE);
				role.setText(contact.getRole());
			} else {
				role.setVisibility(View.GONE);
			}

			dept.setText(contact.getDepartment());
		}

		int UserStatus = contact.getMCStatus();

		// Statuses 0, 3 and 4 share the away icon, and status 1 shows it too in the unify mode.
		// Any other value leaves the icon unchanged.
		switch (UserStatus) {

			case 0:
			case 3:
			case 4:
				mcStatusPic.setBackgroundResource(R.drawable.away_gray);
				break;

			case 1:

				if(MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
					mcStatusPic.setBackgroundResource(R.drawable.away_gray);
				} else {
					mcStatusPic.setBackgroundResource(R.drawable.call_on);
				}
				break;

			case 2:
				mcStatusPic.setBackgroundResource(R.drawable.red_busy);
				break;

			case 6:
				mcStatusPic.setBackgroundResource(R.drawable.secure_msg);
				break;

            default:
                break;
		}

		int activeCallValue = contact.getOnCallStatus();

		// The on-call icon is shown for 1 and hidden for 0; other values leave it as it was.
		switch (activeCallValue) {
		case 0:
			contactOnCallPic.setVisibility(View.GONE);
			break;
		case 1:
			contactOnCallPic.setBackgroundResource(R.drawable.online_icon);
			contactOnCallPic.setVisibility(View.VISIBLE);
			break;

            default:
                break;
		}

		// The on-call layout is always hidden in this popup.
		onCallLayout.setVisibility(View.GONE);
	}

	/**
	 * Task to search local contacts or server users.
	 */
	protected class SearchContacts extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Phonebook searches read local storage at once. If storage fails, the list is left as
			// a new empty list.
			if (radioButtonSelected == R.id.radio_phonebook) {

				serverUserList = new ArrayList<>();
				try {
					serverUserList = MobileCare.getMCStorage().fetchPhoneBookContacts(params[0]);
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("showUserList->searchPhonebook:", e);
				}

			} else {

				try {
					// The one-second wait acts as a debounce: a newer keystroke calls
					// cancel(true), which interrupts the sleep, and isCancelled below then skips
					// the server call.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				if (!isCancelled()) {

					AddressbookSearchFilter searchFilter = new AddressbookSearchFilter();
					searchFilter.setSearchString(params[0]);

					try {
						serverUserList = MCController.getInstance().searchServerUsers(searchFilter);
					} catch (NetworkException e) {
						LogAdapter.error("showUserList->searchServerUsers::NetworkException");

					} catch (IOException e) {
						LogAdapter.error("showUserList->searchServerUsers::IOException");

					} catch (AddressbookException e) {
						LogAdapter.error("showUserList->searchServerUsers::AddressbookException");

					}
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AsyncTask does not call onPostExecute for a cancelled task, so only the latest
			// search posts its results to the handler.
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Method to start calculation and performing actions on server users search
	 * result.
	 */
	private void searchContact(String searchString) {

		// Keeps the task reference so the next keystroke or Enter can cancel it.
		mSearchContactsTask = new SearchContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchString);
	}

	/**
	 * handler to update UI when contacts search result is added
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Results are shown only when there are some and the search box still has focus.
			if (msg.what == 1 && serverUserList != null && !serverUserList.isEmpty() && userBox.isFocused()) {
				final MCUserTabAdapter adapter = new MCUserTabAdapter(actContext, serverUserList);
				userBox.setAdapter(adapter);
				userBox.bringToFront();
				// The drop-down opens only while the popup is showing and the activity is not
				// finishing.
				if (contactSelectionPoup != null && contactSelectionPoup.isShowing() && !actContext.isFinishing()) {
					userBox.showDropDown();
				}
			}
		}
	};

	private void showConversationsList() {

		// Sorts first, so the adapter always sees the messages in time order.
		sortByTime();

		if (mConversationListAdapter == null) {
			// The adapter is built once around the shared list; later calls only notify it of
			// changes.
			mConversationListAdapter = new MCConversationAdapter(actContext, mTagConversationList, null, true, null,
					mRecipientsCallback,
					mMsgReplyCallback,
					mPatientAttachmentSelectedCallback,
                    null,
					false,
					false,
					mContactSelectCallBack, this);


		} else {
			mConversationListAdapter.notifyDataSetChanged();
		}

		mConversationListView.setAdapter(mConversationListAdapter);
		// Scrolls to the last row, which after sorting holds the newest message.
		mConversationListView.setSelection(mConversationListAdapter.getCount() - 1);
	}

	/** Reloads the tag's messages from storage for a task: the list the adapter shows changes on the UI thread only. */
	private void reloadTagConversations() throws UnavailableStorageException {
		// The storage read runs on the calling task's thread. The posted swap does not sort;
		// showConversationsList sorts.
		final ArrayList<Message> messages = MobileCare.getMCStorage().getTagConversations(mTagName);
		actContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTagConversationList.clear();
				mTagConversationList.addAll(messages);
				if (mConversationListAdapter != null) {
					mConversationListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Synchronous variant for the UI thread: it refills the shared list from storage and redraws
	 * it at once.
	 */
	private void fetchTagConversations(String tagName) {
		try {
			mTagConversationList.clear();
			mTagConversationList.addAll(MobileCare.getMCStorage().getTagConversations(tagName));
			showConversationsList();
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("fetchTagConversations", e);
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// stop playing audio.
		AudioManager manager = (AudioManager) MobileCare.app.getSystemService(Context.AUDIO_SERVICE);

		// Playback is stopped and reset only if something is playing, and only then is the audio
		// mode set back to normal.
		MediaPlayer mplayer= MCAudioController.getMediaPlayer();
		if (mplayer.isPlaying()) {
			mplayer.stop();
			mplayer.reset();
			manager.setMode(AudioManager.MODE_NORMAL);
		}

		// Unregisters the listener added in onResume, so message events no longer change this list
		// while the fragment is paused.
		MCController.getInstance().removeMessageViewListener(mMessageViewListener);
		MCController.getInstance().setOpenedConversationThread(null);
	}

	/**
	 * Locks the list the same way the listener's update loops do, so a sort does not run during
	 * one of those loops.
	 */
	private synchronized void sortByTime() {

		if (mTagConversationList != null) {
			synchronized (mTagConversationList) {
				Collections.sort(mTagConversationList, new TimeComparator());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onStart.
		LocalBroadcastManager.getInstance(actContext).unregisterReceiver(mContactReceiver);
	}

	public void addContact(ArrayList<Address> addressList) {
		HashMap<String, Contact> recipients = new HashMap<>(1);
		for (Address address : addressList) {
			String recipientKey;
			if (address.getAddressType() == 6) {
				recipientKey = address.getPhoneNumber();
			} else {
				recipientKey = address.getUserId();
			}
			// Duplicate keys are skipped with a toast; for example, the same user picked twice
			// leaves one entry and shows one toast.
			if (recipients.containsKey(recipientKey)) {
				Toast.makeText(actContext, R.string.msg_contact_already_added, Toast.LENGTH_SHORT).show();
				continue;
			}
			// A single covering address that belongs to the app user is refused with a long toast,
			// and nothing is opened.
			if (addressList.size() == 1 && address.isCovering007()) {
				if (address.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
					Toast.makeText(actContext, getString(R.string.self_message_error), Toast.LENGTH_LONG).show();
					return;
				}
				String coveringThreadName = "type::VU-" + address.getUser007().getFirstName() + address.getUser007().getLastName();
			}
			recipients.put(recipientKey,
					new Contact(recipientKey, address.getTitle(), address.getFirstName(), address.getLastName(),
							address.getUserId(), address.getPhnBookType()));
		}
		// The group flag is set unless exactly one recipient remains, so an empty map also counts
		// as a group.
		MCUtil.IS_GROUP_THREAD = recipients.size() != 1;
		ParcelableMap parcelableRecipientsMap = new ParcelableMap<>(recipients);
		// Tablets hand the map to the host activity. Phones finish the current activity and then
		// open either the forward screen, with the saved message id, or the compose screen.
		if (MobileCare.sIsTablet) {
			mUserAddedCallback.onUserAddedToGroup(parcelableRecipientsMap);
		} else {
			actContext.finish();
			if (msgFwdFlag) {
				MCConversationScreen.actionForwardMessage(actContext, parcelableRecipientsMap, selMsgId, false, -1);
			} else {
				MCConversationScreen.actionComposeMessage(actContext, parcelableRecipientsMap, false, 1, null);
			}
		}
	}

	/**
	 * Each callback posts its work to the UI thread and changes only the entry whose id matches,
	 * so the list and the adapter change on one thread.
	 */
	public class MessageViewListener extends MCViewListener {

		/**
		 * Pager listener
		 */

		@Override
		public void addNewMessages(final List<Message> newMessages) {

			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// New messages trigger a full reload from storage, a read acknowledgement and
					// a forced contact-status refresh.
					MCController.getInstance().stopMessageReminder(actContext);
					fetchTagConversations(mTagName);
					acknowledgeUnreadConversations();
					new RefreshContactsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			});
		}

		@Override
		public void updateMessageDeliveredStatus(final String id, final long responseTime) {

			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mTagConversationList != null) {
						synchronized (mTagConversationList) {
							Iterator<Message> pagers = mTagConversationList.iterator();

							// i counts the iterator's position so that get(i) is the message just
							// compared. Only the first match is changed, then the loop stops.
							int i = 0;
							while (pagers.hasNext()) {
								Message msg = pagers.next();
								if (!msg.getId().equals(id)) {
									i++;
									continue;
								}

								// Delivery sets status 1 and the response time on the matching
								// message.
								mTagConversationList.get(i).setResponseStatus(1);
								mTagConversationList.get(i).setResponseTime(responseTime);
								if (mConversationListAdapter != null) {
									mConversationListAdapter.notifyDataSetChanged();
								}

								break;
							}
						}
					}
				}

			});
		}

		@Override
		public void updateMessageReadStatus(final String id, final long readTime) {

			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mTagConversationList != null) {

						synchronized (mTagConversationList) {

							Iterator<Message> pagers = mTagConversationList.iterator();
							int i = 0;
							while (pagers.hasNext()) {
								Message msg = pagers.next();
								if (!msg.getId().equals(id)) {
									i++;
									continue;
								}
								// A read event sets status 4 and the read time.
								mTagConversationList.get(i).setResponseStatus(4);
								mTagConversationList.get(i).setReadTime(readTime);
								if (mConversationListAdapter != null) {
									mConversationListAdapter.notifyDataSetChanged();
								}
								break;

							}
						}
					}
				}

			});
		}

		@Override
		public void updateMessageResponseStatus(final String id, final String acceptStatus, final long responseTime) {
			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTagConversationList != null) {
						synchronized (mTagConversationList) {
							Iterator<Message> pagers = mTagConversationList.iterator();
							int i = 0;
							while (pagers.hasNext()) {
								Message msg = pagers.next();
								if (!msg.getId().equals(id)) {
									i++;
									continue;
								}
								// "ACCEPTED" sets status 6, and any other accept value sets 7.
								mTagConversationList.get(i).setResponseStatus((acceptStatus.equals("ACCEPTED")) ? 6 : 7);
								mTagConversationList.get(i).setResponseTime(responseTime);
								if (mConversationListAdapter != null) {
									mConversationListAdapter.notifyDataSetChanged();
								}
								break;

							}
						}
					}

				}
			});

		}

		@Override
		public void updateMessageDeliveryFailedStatus(final String id, final long responseTime) {

			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTagConversationList != null) {

						synchronized (mTagConversationList) {

							Iterator<Message> pagers = mTagConversationList.iterator();
							int i = 0;
							while (pagers.hasNext()) {
								Message msg = pagers.next();
								if (!msg.getId().equals(id)) {
									i++;
									continue;
								}

								// A failed delivery sets status 2, which showRespectiveActionMenu
								// treats as retryable outside group threads.
								mTagConversationList.get(i).setResponseStatus(2);
								mTagConversationList.get(i).setResponseTime(responseTime);
								if (mConversationListAdapter != null) {
									mConversationListAdapter.notifyDataSetChanged();
								}
								break;

							}
						}
					}
				}
			});
		}

        @Override
        public void updateMessageDeliveryPendingStatus(final String id, final MessageStatusReport msgStatusReport) {
            actContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Here a null id is checked before searching, so the loop never compares
                    // against null.
                    if (mTagConversationList != null && id != null) {
                        synchronized (mTagConversationList) {

                            Iterator<Message> pagers = mTagConversationList.iterator();

                            int i = 0;
                            while (pagers.hasNext()) {
                                Message msg = pagers.next();
                                if (!msg.getId().equals(id)) {
                                    i++;
                                    continue;
                                }

								// Pending sets status 3. When a status report is present, its
								// recipient, department and location are copied onto the message.
								mTagConversationList.get(i).setResponseStatus(3);

								if (msgStatusReport != null) {
									mTagConversationList.get(i).setReceivers(msgStatusReport.getRecipient()); //Set recipients
									mTagConversationList.get(i).setSenderDepartment(msgStatusReport.getDepartment());//Set Department
									mTagConversationList.get(i).setSenderLocation(msgStatusReport.getLocation()); //Set Location
								}
								if (mConversationListAdapter != null) {
									mConversationListAdapter.notifyDataSetChanged();
								}
								break;

                            }
                        }
                    }
                }
            });
        }

		@Override
		public void removeRecalledMessage(final String messageId) {

			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mTagConversationList != null) {
						synchronized (mTagConversationList) {
							Iterator<Message> messages = mTagConversationList.iterator();
							int i = 0;
							while (messages.hasNext()) {
								Message message = messages.next();
								if (!message.getId().equals(messageId)) {
									i++;
									continue;
								}
								// The message is removed by index, and the loop stops at once, so
								// the iterator is not advanced after the list has changed.
								mTagConversationList.remove(i);
								if (mConversationListAdapter != null) {
									mConversationListAdapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}
				}

			});
		}

        /**
         * Outbox removals are not applied to the tag view.
         */
        @Override
        public void removeOutboxMessage(final String messageId) {

        }
	}

	/**
	 * Task to Populate tag conversations.
	 */
	public class PopulateTagConversationTask extends AsyncTask<Integer, Void, Void> {

		int errorCode = 0;
		String errorMessage = null;


		@Override
		protected Void doInBackground(Integer... params) {

			boolean isConversationsLoaded = true;

			ArrayList<Message> tagMsgs = null;
			ArrayList<String> searchTags = new ArrayList<>(1);
			searchTags.add(mTagName);

			try {
				// Requests the first page for the tag; the later page requests come from
				// LoadMoreTagConversationsTask with rangeStart.
				tagMsgs = MCController.getInstance().fetchTagConversations(searchTags, 1);
				// Records that the server was queried for this tag, so onStart does not start this
				// task again.
				MCUtil.threadMap.put(mTagName, 0);
				if (tagMsgs != null) {
					int resCnt = tagMsgs.size();
					if (resCnt > 0) {
						actContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleSelectAllMenuItem(false);
							}
						});
						// Later pages continue after this one; for example, 20 results make the
						// next offset 20.
						rangeStart = tagMsgs.size();
						// A page of 20 or more leaves the load-more link in place. Fewer results,
						// such as 12 or none at all, mark the tag complete with 1 and hide the
						// link.
						if (resCnt >= 20) {
							isConversationsLoaded = false;
						}
					}

					if (isConversationsLoaded) {
						actContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MCUtil.threadMap.put(mTagName, 1);
								mMoreTagConversations.setVisibility(View.GONE);
							}
						});
					}
				}
			} catch (NetworkException | UnavailableStorageException | IOException e) {
				LogAdapter.trace("PopulateTagConversationTask", e);
			}

			try {
				// Reloads from storage even when the fetch threw, so whatever is stored is still
				// shown.
				reloadTagConversations();
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("PopulateTagConversationTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (errorCode > 0) {
				Toast.makeText(actContext, actContext.getString(R.string.authentication_failed) + actContext.getString(R.string.error_code) + errorCode,
						Toast.LENGTH_LONG).show();
			} else {
				// After the first page is loaded, unread messages are acknowledged, and the list
				// is redrawn if it has any messages.
				acknowledgeUnreadConversations();

				if (mTagConversationList != null && !mTagConversationList.isEmpty()) {
					showConversationsList();
				}
			}
		}
	}

	private void acknowledgeUnreadConversations() {
		// An empty list skips both the storage query and the redraw.
		if (mTagConversationList != null && !mTagConversationList.isEmpty()) {
			ArrayList<String> messageIds;
			try {
				// Asks storage for this tag's messages that the app user has not read yet.
				messageIds = MobileCare.getMCStorage().getUnreadMessageIdsByTag(mTagName, MobileCare.getAppUser().getUserId());

				if (messageIds.size() > 0) {
					// AcknowledgeRead's onPostExecute reloads the list, so the new read marks show
					// without another call here.
					new AcknowledgeRead().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageIds);
				}

			} catch (UnavailableStorageException e) {
				LogAdapter.trace("acknowledgeUnreadConversations", e);
			}
			// Redraws whether or not there were unread messages.
			showConversationsList();
		}
	}

}
