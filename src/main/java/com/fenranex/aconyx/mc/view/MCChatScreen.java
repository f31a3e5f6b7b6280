/*
 * Shows one chat conversation and lets the user send, copy and forward messages in it. The
 * conversation is a ChatSession kept in a map shared through MCController and keyed by the remote
 * user id taken from the launching intent. onResume binds the session to the list and starts a
 * history fetch. Sends run on a background task, which adds the message to the session and
 * redraws. Delivery callbacks and auto-refresh update message states and the list. Forwarding
 * opens a contact picker; a local broadcast carrying the picked contact closes this screen and
 * reopens it for that contact with the message text pre-filled.
 */
package com.fenranex.aconyx.mc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCClipboardController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCChatAdapter;
import com.fenranex.aconyx.mc.view.menu.MCMessageMenuActivity;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.chat.ChatMessage;
import com.fenranex.aconyx.mcf.chat.ChatSession;
import com.fenranex.aconyx.mcf.chat.ChatUtil;
import com.fenranex.aconyx.mcf.chat.FetchChatHistoryTask;
import com.fenranex.aconyx.mcf.chat.IMResponseListener;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.sip.SipException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * MCChatScreen lists all the chat messages which were sent and received for a particular chat session
 */
public class MCChatScreen extends MCMessageMenuActivity implements View.OnClickListener, IMResponseListener {

	/**
	 * Bundle key used to save and restore mRemoteUserId across recreation.
	 */
	private static final String THREAD_ID = "threadId";

	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while this screen is in the
	 * foreground.
	 */
	public static MCChatScreen instance = null;

	/**
	 * Intent extra that carries forwarded text; onCreate puts it into the message box.
	 */
	private static final String KEY_CHAT_TEXT = "chat_text";
	
	/**
	 * Session map fetched once from MCController when the activity is constructed; sessions are
	 * added in setChatProperties and empty ones are dropped in onPause.
	 */
	private final Map<String, ChatSession> mChatHashMap = MCController.getInstance().getChatHashMap();

	private List<ChatMessage> mChatMessages;

	private MCChatAdapter mChatListAdapter;

	private ListView mChatListView;

	private EditText mChatEditText;

	private TextView mSendBtn;

	private Button mPriorityBtn;

	private TextView mTitleLeft;

	private TextView mTitleCentre;

	private TextView mTitleRight;

	private MCFHelper mcfHelper;

	private ChatSession mChatSession;

	/**
	 * Normalised remote user id; it is the key into mChatHashMap and the id every send and history
	 * fetch uses.
	 */
	public volatile String mRemoteUserId;

	private Parcelable recipient=null;
	
	private static final String TAG = "MCChatScreen";

	/**
	 * List position to restore on the next updateChatList; -1 means scroll to the newest message
	 * instead.
	 */
	private int curSelIndex = -1;
	
	private String fwdChatText;

	public MCChatScreen() {
		super(R.menu.menu_message);
	}

	/**
	 * Method to start MCChatscreen with the recipient details
	 * 
	 * @param context
	 * @param contact
	 * @param recipientId
	 */
	public static void actionViewChat(Context context, Contact contact, String recipientId) {
		// No target class is set; the action string selects the activity, and
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
		Intent chatScreen = new Intent();
		chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		chatScreen.putExtra("recipient_map", contact);
		chatScreen.putExtra("thread_id", recipientId);
		chatScreen.setAction("android.activity.for.MC_CHAT_CONVERSATION");
		context.startActivity(chatScreen);
	}
	
	/**
	 * Same as actionViewChat but adds the text to forward under KEY_CHAT_TEXT.
	 */
	public static void actionForwardChat(Context context, Contact contact, String recipientId, String fwdMsg) {
		Intent chatScreen = new Intent();
		chatScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		chatScreen.putExtra("recipient_map", contact);
		chatScreen.putExtra("thread_id", recipientId);
		chatScreen.putExtra(KEY_CHAT_TEXT, fwdMsg);
		chatScreen.setAction("android.activity.for.MC_CHAT_CONVERSATION");
		context.startActivity(chatScreen);
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/*
	 * disabling sliding menu as we do not want to swipe menu here
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		// Ignores the argument and always passes false, so the sliding action bar stays off on
		// this screen.
		super.setSlidingActionBarEnabled(false);
	}

	/**
	 * Method to get reference for various UI components
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the custom title must come before setContentView, or the window rejects the
		// feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chat_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.conversation_header);
		// Views must be looked up before the pre-fill below writes to mChatEditText.
		getViewId();
		// touch mode 2: the sliding menu does not respond to swipes
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// Fills mRemoteUserId, recipient and fwdChatText from the intent extras.
		extractDataFromBundle(getIntent());
		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		Drawable myFabSrc = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(myFabSrc, null, null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setOnClickListener(this);
		mTitleRight.setText(R.string.filter);
		mTitleRight.setVisibility(View.INVISIBLE);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		// A saved id overrides the one read from the intent when the activity is recreated.
		if (savedInstanceState != null) {
			mRemoteUserId = savedInstanceState.getString(THREAD_ID);
		}
		
		if (fwdChatText != null) {
			mChatEditText.setText(fwdChatText);
		}
		
		// Long-pressing a message opens the context menu built in onCreateContextMenu.
		registerForContextMenu(mChatListView);
	
	}
	
	/**
	 * method to set properties 
	 */
	private void setChatProperties() {
		// Reuses the existing session for this user, or starts an empty one. It then sets the
		// recipient and stores the session back under the same key, so updateChatList and the send
		// task find it.
		if (mChatHashMap.containsKey(mRemoteUserId)) {
			mChatSession = mChatHashMap.get(mRemoteUserId);
		} else {
			mChatSession = new ChatSession();
		}

		mChatSession.setRecipient((Contact) recipient);
		MCController.getInstance().getChatHashMap().put(mRemoteUserId, mChatSession);
		MCController.getInstance().removeIncomingChatNotification(mRemoteUserId);
		mChatMessages = mChatSession.getIMMessages();
	}

	/**
	 * Looks up the chat list, message box and buttons
	 */
	private void getViewId() {
		mcfHelper = MCFHelper.getInstance(this);
		mChatListView = (ListView) findViewById(R.id.conversation_list);
		mChatEditText = (EditText) findViewById(R.id.message_box);
		mSendBtn = (TextView) findViewById(R.id.btn_send);
		mPriorityBtn = (Button) findViewById(R.id.btn_priority);
		mPriorityBtn.setVisibility(View.GONE);
		mSendBtn.setOnClickListener(this);

	}

	/**
	 * Method to extract details from the bundle.
	 * 
	 * @param intent
	 */
	public void extractDataFromBundle(Intent intent) {

		// The id is passed through getUserFromMultipleDomainUser before it is stored, so lookups
		// use that form rather than the raw extra. A missing extra leaves the field unchanged.
		if (intent.hasExtra("thread_id")) {
			mRemoteUserId = MCController.getInstance().getUserFromMultipleDomainUser(intent.getStringExtra("thread_id"));
		}

		if (intent.hasExtra("recipient_map")) {
			recipient = intent.getParcelableExtra("recipient_map");
		}
		
		if (intent.hasExtra(KEY_CHAT_TEXT)) {
			fwdChatText = intent.getStringExtra(KEY_CHAT_TEXT);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume, replacing any earlier registration, and otherwise unregistered
		// only in onDestroy, so the forward picker's broadcast still arrives while paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mContactReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(mContactReceiver, new IntentFilter("contact_name_from_message"));
		// Must run before updateChatList, which reads mChatSession.
		setChatProperties();
		updateChatList(mRemoteUserId);
		// Cached messages are shown at once; the history fetch runs in parallel on the thread
		// pool.
		new FetchChatHistoryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mRemoteUserId);
		mTitleCentre.setText(ChatUtil.getRemoteUserName(mChatSession.getRecipient()));
		instance = this;
		mcfHelper.refreshDateFormats(this);
		MCController.getInstance().setIMErrorListener(this);
		MCController.getInstance().cancelMessageNotification(MobileCare.app);
		MCUtil.hideKeyboard(this,mChatEditText);
		// A new listener is installed on each resume; its refresh keeps the scroll position.
		MCController.getInstance().setAutoRefreshListener(new ChatRefreshListener());
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		instance = null;
		// A session that still has no messages is removed from the shared map, so opening a chat
		// and leaving without sending leaves no entry behind.
		ChatSession chatSession = mChatHashMap.get(mRemoteUserId);
		if (chatSession != null) {
			List<ChatMessage> imMessages = chatSession.getIMMessages();
			if (imMessages.size() <= 0) {
				mChatHashMap.remove(mRemoteUserId);
			}
		}
		
		MCController.getInstance().setIMErrorListener(null);
	}

	/**
	 * Method for on Click events on the chat screen
	 * 
	 */
	@Override
	public void onClick(View v) {
		
		MCUtil.performClickVibrate();
		int vId = v.getId();
		switch (vId) {
		// Closes this screen and opens the chat home, passing this class's name.
		case R.id.title_left_view:
			finish();
			MCChatHomeScreen.actionMCChat(this, getClass().getName());
			break;

		case R.id.title_right_view:
			MCUtil.hideKeyboard(this,mChatEditText);
			showMenu();
			break;
		case R.id.btn_send:
			sendMessage();
			break;
		default:
			break;
		}

	}

	/**
	 * Method to send the message entered in the editText
	 */
	private void sendMessage() {
		// Whitespace-only text is ignored. The box is cleared right after the send is queued,
		// before the result is known.
		MCUtil.hideKeyboard(this,mChatListView);
		String imMessage = mChatEditText.getText().toString();
		if (!imMessage.trim().equals("")) {
			new SendIMAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imMessage);
			mChatEditText.setText("");
		}
	}

	/**
	 * This method will add the new message into the chat Message list
	 * 
	 * @param imMessage
	 * 
	 * @param response
	 */
	private void populateDataIntoChatMessage(String imMessage, int response) {
		ChatMessage chatObj = new ChatMessage();
		chatObj.setMessage(imMessage);
		if (response > 0) {
			chatObj.setDirection(ChatMessage.MessageStatus.SENT_MESSAGE);
		} else {
			chatObj.setDirection(ChatMessage.MessageStatus.FAILED_MESSAGE);
		}
		chatObj.setTimestamp(Calendar.getInstance().getTimeInMillis());
		chatObj.setResponse(response);
		mChatMessages.add(chatObj);
		mChatHashMap.put(mRemoteUserId, mChatSession);
	}

	/**
	 * This method will update the list with new values in the chat message after the user sends the message
	 * 
	 * @param remoteUserId
	 */
	public void updateChatList(final String remoteUserId) {
		// The update is posted to the UI thread because callers such as delivery callbacks may run
		// elsewhere. Updates for any other user id are ignored.
		runOnUiThread(new Runnable() {
			public void run() {
				if (remoteUserId != null && mRemoteUserId.equals(remoteUserId)) {
					mChatMessages = mChatSession.getIMMessages();
					// The adapter is created once and after that only refreshed with the current
					// list.
					if (mChatListAdapter == null) {
						mChatListAdapter = new MCChatAdapter(mChatMessages, mChatSession.getRecipient(), MCChatScreen.this);
						mChatListView.setAdapter(mChatListAdapter);
					} else {
						mChatListAdapter.refreshView(mChatMessages);
					}
					if (mChatMessages != null && mChatMessages.size() > 0) {
						// Example: with 12 messages and curSelIndex -1 the list jumps to position
						// 11. If a refresh saved position 4, it returns to 4 and the marker resets
						// to -1.
						if (curSelIndex == -1) {
							mChatListView.setSelection(mChatMessages.size() - 1);
						} else {
							mChatListView.setSelection(curSelIndex);
							curSelIndex = -1;
						}

					}

				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(THREAD_ID, mRemoteUserId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mContactReceiver);
	}




	/**
	 * Sends one message in the background and reports its result on the UI thread.
	 */
	private class SendIMAsyncTask extends AsyncTask<String, Void, Integer> {
		private String messageText = null;

		@Override
		protected Integer doInBackground(String... inputMessage) {
			messageText = inputMessage[0];
			int response = -1;
			try {
				// The domain is stripped from the user id before sending. Any of the three
				// exceptions leaves the result at -1.
				response = MCController.getInstance().sendIM(MCController.getInstance().removeDomainFromUser(mRemoteUserId), messageText);
			} catch (SipException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a positive result is added to the chat; otherwise the text is dropped and a
			// toast is shown.
			if (result.intValue() > 0) {
				populateDataIntoChatMessage(messageText, result);
				// The list is redrawn only if the session is still in the map, since onPause may
				// have removed an empty one.
				if (mChatHashMap.containsKey(mRemoteUserId)) {
					updateChatList(mRemoteUserId);
				}
			} else {
				Toast.makeText(MCChatScreen.this, R.string.err_msg_send_message_failed, Toast.LENGTH_LONG).show();

			}
		}
	}

	@Override
	public void refreshIMListViewForError(int tId) {

		// An error report for a transaction puts its messages back to SENT, while a success marks
		// them DELIVERED.
		refreshIMListForResponse(ChatMessage.MessageStatus.SENT_MESSAGE, tId);
	}

	@Override
	public void refreshIMListViewForSuccess(int tId) {

		refreshIMListForResponse(ChatMessage.MessageStatus.DELIVERED_MESSAGE, tId);
	}

	/**
	 * Method to update view based on the response status
	 * 
	 * @param status
	 * @param tId
	 */
	private void refreshIMListForResponse(ChatMessage.MessageStatus status, int tId) {

		// Every message whose stored response equals tId gets the new status. The list is then
		// redrawn.
		mChatMessages = mChatSession.getIMMessages();
		for (ChatMessage chatMessage : mChatMessages) {
			if (chatMessage.getResponse() == tId) {
				chatMessage.setDirection(status);
				LogAdapter.debug(TAG + ".refreshIMListForResponse", "Message status set as " + status + " for tid :: " + tId);
			}
		}
		updateChatList(mRemoteUserId);
	}
	
	
	/**
	 * Listens for "contact_name_from_message" and rebuilds a Contact from the extras. Away status
	 * defaults to -1 and SIP status to 0 when absent. It then closes this chat and opens one with
	 * that contact, pre-filled with selMsg's text.
	 */
	private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String mRecipientId = null;
			String mRecipientTitle = null;
			String mRecipientFirstName = null;
			String mRecipientLastName = null;
			int mRecipientAwayStatus = -1;
			int mRecipientSipStatus = 0;

			if (intent.hasExtra("recipient_id"))
				mRecipientId = intent.getStringExtra("recipient_id");
			if (intent.hasExtra("contact_title"))
				mRecipientTitle = intent.getStringExtra("contact_title");
			if (intent.hasExtra("contact_fname"))
				mRecipientFirstName = intent.getStringExtra("contact_fname");
			if (intent.hasExtra("contact_lname"))
				mRecipientLastName = intent.getStringExtra("contact_lname");

			if (intent.hasExtra("user_away_status"))
				mRecipientAwayStatus = intent.getIntExtra("user_away_status", -1);
			if (intent.hasExtra("user_sip_status"))
				mRecipientSipStatus = intent.getIntExtra("user_sip_status", 0);

			LogAdapter.debug(TAG, "MCChatScreen -> Broadcast recieved to open msg composer screen with parameters :: mRecipientId - " + mRecipientId
					+ ",mRecipientTitle - " + mRecipientTitle + ",mRecipientFirstName - " + mRecipientFirstName + ",mRecipientLastName - "
					+ mRecipientLastName + ",mRecipientAwayStatus - " + mRecipientAwayStatus + ", sip status - " + mRecipientSipStatus);

			Contact tContact = new Contact();
			tContact.setFirstName(mRecipientFirstName);
			tContact.setLastName(mRecipientLastName);
			tContact.setUserId(MCController.getInstance().getUserFromMultipleDomainUser(mRecipientId));
			tContact.setTitle(mRecipientTitle);
			tContact.setMCStatus(mRecipientAwayStatus);
			tContact.setSipStatus(mRecipientSipStatus);

			finish();
			MCChatScreen.actionForwardChat(context, tContact, tContact.getUserId(), selMsg.getMessage());
		}
	};
	
    public class ChatRefreshListener extends AutoRefreshListener {

    	public ChatRefreshListener() {
			
		}
    	
    	@Override
    	public void refreshContactStatus() {
        	// Saves the top visible row so the next updateChatList restores it instead of jumping
        	// to the newest message.
        	curSelIndex = mChatListView.getFirstVisiblePosition();
    		new FetchChatHistoryTask(MCChatScreen.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mRemoteUserId);
    	}
    }

    /**
     * Message chosen from the context menu; the contact receiver reads it when forwarding.
     */
    ChatMessage selMsg = null;
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.conversation_context_menu, menu);
		MenuItem recallItem = menu.findItem(R.id.msg_recall);
		// The recall entry is inflated but always hidden on this screen.
		recallItem.setVisible(false);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		try {
			// A position past the end of the list falls back to the last message.
			selMsg = mChatMessages.get(info.position);
		} catch (IndexOutOfBoundsException e) {

			selMsg = mChatMessages.get(mChatMessages.size() - 1);
		}

		switch (item.getItemId()) {
		case R.id.msg_copy: {
			MCClipboardController.getInstance().copyDataToClipBoard("MSG",selMsg.getMessage());
			break;
		}
		case R.id.msg_forward: {
			Intent i = new Intent(this, MCAllContact.class);
			// Opens the contact list with contact_type 8. The choice comes back through
			// mContactReceiver.
			i.putExtra("contact_type", 8);
			startActivity(i);
			break;
		}
		default:
			break;
		}

		// Always reports the item as handled.
		return true;

	}

}
