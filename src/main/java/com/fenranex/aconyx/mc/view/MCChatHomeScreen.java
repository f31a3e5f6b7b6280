/*
 * Lists the user's chat sessions newest first, lets the user filter them by name and open one, and
 * hosts the left sliding menu that leads to the app's other screens. Sessions come from the
 * controller's chat map. populateChatSessions merges them into chatSessionArray, searchMessages
 * rebuilds that list from name-prefix matches, and updateChatUserList sorts it and binds a fresh
 * adapter. While resumed, the activity publishes itself in the static instance, listens for a
 * local "contact_name_from_list" broadcast that opens a chat with the given contact, and registers
 * a refresh listener that refetches contact statuses. Menu picks run after a short delay.
 */
package com.fenranex.aconyx.mc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCChatListAdapter;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.chat.ChatSession;
import com.fenranex.aconyx.mcf.chat.ChatUtil;
import com.fenranex.aconyx.mcf.chat.FetchContactStatusTask;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This activity holds the Chat home screen and the menu for the all activities.
 */
public class MCChatHomeScreen extends BaseLeftMenuActivity
		implements View.OnClickListener, OnHomeMenuItemClickListener {

	private static final String TAG = "MCChatHomeScreen";

	/**
	 * Item clicks index into this list by position, so it must match what the adapter was last
	 * given; both methods that change it end by calling updateChatUserList.
	 */
	private final List<ChatSession> chatSessionArray = new ArrayList<ChatSession>();

    /**
     * instance of the activity
     */
    public static MCChatHomeScreen instance;

	private LinearLayout mMsgTypeLayout;
	private ListView mChatListView;

	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private EditText mSearchBox;

	/**
	 * Created once and reused, so that onPause removes the same object that onResume set.
	 */
	private ChatRefreshListener mAutoRefreshListener;

	/**
	 * Flag to keep the activity search state
	 */
	public static volatile boolean isSearchMode;
	/**
	 * Posts menu navigation after a delay; pending runnables are cleared before each new pick.
	 */
	private final Handler mDrawerHandler = new Handler();

	/**
	 * Broadcast receiver to receive broadcast with the contact name to open chat screen.
	 */
	private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each value starts at a default (null, away status -1, SIP status 0) and is replaced
			// only when the matching extra is present.
			String mRecipientId = null;
			String mRecipientTitle = null;
			String mRecipientFirstName = null;
			String mRecipientLastName = null;
			int mRecipientAwayStatus = -1;
			int mSipStatus = 0;
			if (intent.hasExtra("recipient_id")) {
				mRecipientId = intent.getStringExtra("recipient_id");
			}

			if (intent.hasExtra("contact_title")) {
				mRecipientTitle = intent.getStringExtra("contact_title");
			}

			if (intent.hasExtra("contact_fname")) {
				mRecipientFirstName = intent.getStringExtra("contact_fname");
			}

			if (intent.hasExtra("contact_lname")) {
				mRecipientLastName = intent.getStringExtra("contact_lname");
			}

			if (intent.hasExtra("user_away_status")) {
				mRecipientAwayStatus = intent
						.getIntExtra("user_away_status", -1);
			}

			if (intent.hasExtra("user_sip_status")) {
				mSipStatus = intent.getIntExtra("user_sip_status", 0);
			}

			// the contact picker's Done sends the one checked contact
			ArrayList<Address> picked = intent.getParcelableArrayListExtra("addressList");
			// A picked address list overrides every value read from the individual extras above
			// with its first entry; an absent or empty list leaves those values unchanged.
			if (picked != null && !picked.isEmpty()) {
				mRecipientId = picked.get(0).getUserId();
				mRecipientTitle = picked.get(0).getTitle();
				mRecipientFirstName = picked.get(0).getFirstName();
				mRecipientLastName = picked.get(0).getLastName();
				// The address's MC status is converted to an away-status value through MCUtil
				// before it is stored on the contact.
				mRecipientAwayStatus = MCUtil.getUserAwayStatus(picked.get(0).getMCStatus());
				mSipStatus = picked.get(0).getSipStatus();
			}

			LogAdapter.debug(TAG,
					"Broadcast recieved to open msg " + "composer screen with parameters ::" +
							" mRecipientId - " + mRecipientId + ",mRecipientTitle - " +
							mRecipientTitle + ",mRecipientFirstName - " + mRecipientFirstName +
							",mRecipientLastName - " + mRecipientLastName +
							",mRecipientAwayStatus - " + mRecipientAwayStatus + ", sip status - " +
							mSipStatus);

			Contact recipient = new Contact();
			recipient.setFirstName(mRecipientFirstName);
			recipient.setLastName(mRecipientLastName);
			// The raw recipient id goes through the controller's multi-domain mapping before it
			// becomes the contact's user id.
			recipient.setUserId(
					MCController.getInstance().getUserFromMultipleDomainUser(mRecipientId));
			recipient.setTitle(mRecipientTitle);
			recipient.setMCStatus(mRecipientAwayStatus);
			recipient.setSipStatus(mSipStatus);

			ChatUtil.openChatScreen(MCChatHomeScreen.this, recipient);
		}
	};

	/**
	 * Class constructor.
	 */
	public MCChatHomeScreen() {
		// Passes the home menu resource to the sliding-menu base class.
		super(R.menu.menu_home);
	}

	/**
	 * This API launches the Chat activity.
	 */
	public static void actionMCChat(Context context, String callerName) {
		Intent intent = new Intent();
		// NEW_TASK lets this be started from a non-activity context; the screen is resolved by
		// intent action rather than by class.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.activity.for.MC_CHAT");

		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back returns to the home screen, passing this class name, instead of finishing the
		// activity.
		MCUtil.showHomeScreen(MCChatHomeScreen.this, getClass().getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setView calls setContentView, and the title
		// layout is applied afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setView();

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_both);

		prepareMenu();

		mTitleLeft = (TextView) findViewById(R.id.title_left_view);
		mTitleLeft.setBackgroundResource(R.drawable.ic_menu_white_black_24dp);
		mTitleLeft.setText(R.string.menu);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) findViewById(R.id.title_centre_view);
		mTitleCentre.setText(R.string.lbl_chat);

		mTitleRight = (TextView) findViewById(R.id.title_right_view);
		mTitleRight.setBackgroundResource(R.drawable.ic_compose_new_selector);
		mTitleRight.setText(R.string.new_chat);
		mTitleRight.setOnClickListener(this);
	}

	/**
	 * This method to set the message/chat list for the current session of the chatSessionArray.
	 */
	private synchronized void updateChatUserList() {
		LogAdapter.debug(TAG, "Updating chat user list for users :: " + chatSessionArray.toString());
		// Sorting in place before binding keeps list positions aligned with chatSessionArray
		// indexes.
		Collections.sort(chatSessionArray, new ChatSessionComparator());
		MCChatListAdapter chatSessionAdapter = new MCChatListAdapter(chatSessionArray, this);
		mChatListView.setAdapter(chatSessionAdapter);
		chatSessionAdapter.notifyDataSetChanged();

		// The listener is reattached on each update and looks up the session by its position at
		// click time.
		mChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				MCUtil.performClickVibrate();
				ChatSession session = chatSessionArray.get(position);
				ChatUtil.openChatScreen(MCChatHomeScreen.this, session.getRecipient());
			}
		});
	}

	/**
	 * This method to update the chat user array list to the chatSessionArray.
	 */
	public void populateChatSessions() {
		Map<String, ChatSession> chatSessionMap = MCController.getInstance().getChatHashMap();

		// A null or empty map leaves the list as it is, but the list is still re-sorted and
		// rebound.
		if((chatSessionMap != null) && (!chatSessionMap.isEmpty())){
			for(Map.Entry<String, ChatSession> chatSession : chatSessionMap.entrySet()){

				ChatSession session = chatSession.getValue();
				// Each session's recipient is replaced by the controller's current remote user
				// with the same user id, refreshing the name and status shown.
				session.setRecipient(
						MCController.getInstance().getRemoteUser(session.getRecipient().getUserId()));

				// Only sessions not already in the list are added, using equals; nothing is
				// removed here, so after a search has cleared the list this restores every
				// session.
				if(!chatSessionArray.contains(session)){
					chatSessionArray.add(session);
				}
			}
		}
		updateChatUserList();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Registered in onResume, replacing any earlier registration, and otherwise unregistered
		// only in onDestroy or on a menu pick, so broadcasts can still arrive while paused.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mContactReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(mContactReceiver,
					new IntentFilter("contact_name_from_list"));
		// Published here and cleared in onPause.
		instance = this;
		// Rebuilds the full list, refreshes statuses, and then reapplies any text still in the
		// search box, which replaces the list with matches.
		populateChatSessions();
		fetchLatestContactStatus();
		checkSearch();

		// Marks the chat entry (index 4) as selected in the shared menu adapter; the adapter is
		// refreshed below so the highlight shows.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 4;
		
		// Clears message notifications because the chat list is now on screen.
		MCController.getInstance().cancelMessageNotification(MobileCare.app);
		if (homeMenuListView != null) {
			((MCHomeMenuAdapter) homeMenuListView.getAdapter()).notifyDataSetChanged();
		}
		
		// Created lazily once, so onPause removes the same listener object that was set here.
		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new ChatRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);
	}

	/**
	 * This method fetches the latest status of contacts from the server.
	 */
	private void fetchLatestContactStatus() {

		// Combines the user ids from open chats and from unread received messages, so an id
		// present in both appears twice; the status task runs on the thread pool with the argument
		// true.
		List<String> phoneList = new ArrayList<String>();
			phoneList.addAll(MCController.getInstance().getChatHashMap().keySet());
			phoneList.addAll(MCController.getInstance().getRecievedUnreadMsgsMap().keySet());
		new FetchContactStatusTask(MCChatHomeScreen.this, phoneList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
	}

	 /**
	  * Single-user variant of the status fetch.
	  */
	 public void fetchLatestContactStatus(String mUserId){
	    List<String> phoneList=new ArrayList<String>();
	    phoneList.add(mUserId);
	    new FetchContactStatusTask(MCChatHomeScreen.this, phoneList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,true);

	 }

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the static instance and stops auto-refresh callbacks while the screen is not in
		// front; the broadcast receiver stays registered.
		instance = null;
		MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mContactReceiver);
	}


	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		// The base class handles the click first, and then the title buttons are handled here.
		super.onClick(view);

		switch (view.getId()) {

			case R.id.title_left_view:
				// The keyboard is hidden before the menu opens so that it does not cover the
				// drawer.
				MCUtil.hideKeyboard(MCChatHomeScreen.this, mSearchBox);
				displayHomeMenu();
				break;

			case R.id.title_right_view:
				Intent intent = new Intent(this, MCAllContact.class);
				// Opens the contact list with type 2 and a single-user label passed as a string
				// resource id.
				intent.putExtra("contact_type", 2);
				intent.putExtra("single_user_word", R.string.msg_chat_single_user);
				startActivity(intent);
				break;
		}
	}

	/**
	 * This method sets the layout of the Chat home screen.
	 */
	private void setView() {
	
	    setContentView(R.layout.chat_list_screen);
		
		mMsgTypeLayout = (LinearLayout) findViewById(R.id.message_type_layout);
		mMsgTypeLayout.setVisibility(View.GONE);
		mChatListView = (ListView) findViewById(R.id.message_list_view);

		mSearchBox = (EditText) findViewById(R.id.search_box_header);
		// Widens the left padding 2.5 times and truncates to int; for example, 8 px becomes 20.
		mSearchBox.setPadding((int)(mSearchBox.getPaddingLeft() * 2.5), mSearchBox.getPaddingTop(), 
							  mSearchBox.getPaddingRight(), mSearchBox.getPaddingBottom());
		mSearchBox.setHint(getString(R.string.hint_message_search));
		mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke reruns the search against the full chat map.
				checkSearch();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Intentionally Blank.
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box restores the full list, because checkSearch alone only resets
				// the flag when the text is empty.
				if (s.length() == 0) {
					populateChatSessions();
					isSearchMode = false;
				}

			}
		});
	}

	/**
	 * This method handles the search state of the Activity.
	 */
	private void checkSearch() {
		// Text made only of whitespace counts as empty.
		String searchText = mSearchBox.getText().toString().trim();
		if (searchText != null && searchText.length() > 0) {
            isSearchMode = true;
			searchMessages(searchText);
		} else {
			isSearchMode = false;
		}
	}

	/**
	 * This method searches for firstname or last name matching with the search text in the chat
	 * array list.
	 * 
	 * @param searchText
	 *            string used for search.
	 */
	private void searchMessages(String searchText) {
		try{
		if (searchText != null && !searchText.isEmpty()) {
			// The list is rebuilt from the controller's map, not filtered from its current
			// contents.
			chatSessionArray.clear();
			LogAdapter.debug(TAG + ".searchMessages", "Cleared chat session array, new size :: " +
					chatSessionArray.size());
			Map<String, ChatSession> sessionMap = MCController.getInstance().getChatHashMap();
			for (ChatSession session : sessionMap.values()) {
				Contact contact = session.getRecipient();
				if (contact != null) {
					// Uses a case-insensitive prefix match. With "jo", first name "John" or last
					// name "Jones" matches but "Major" does not. The last name is checked only
					// when the first name does not match.
					if (contact.getFirstName() != null &&
							contact.getFirstName().toLowerCase().startsWith(searchText.toLowerCase())) {
						chatSessionArray.add(session);
					}else{
						if(contact.getLastName() != null){

							if(contact.getLastName().toLowerCase().startsWith(searchText.toLowerCase())){
								chatSessionArray.add(session);
							}
						}
					}
				}
			}
			LogAdapter
					.debug(TAG + ".searchMessages", "Search array text :: " + chatSessionArray.toString());
			// The empty list is still bound after the toast, so the view clears.
			if (chatSessionArray.isEmpty()) {
				Toast.makeText(this, getString(R.string.lbl_no_msg_found),
						Toast.LENGTH_LONG).show();
			}
			updateChatUserList();
		} else {
			LogAdapter.debug(TAG + ".searchMessages",
					"No search text repopulating chat sessions list");
			populateChatSessions();
		}
		}catch(Exception e){
			LogAdapter.trace(TAG + ".searchMessages", e);
		}

	}
	/**
	 * This method initializes and prepares the left menu.
	 */
	private void prepareMenu() {
		
		// Marks the chat entry as selected and routes menu picks to this activity.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 4;
		setOnHomeMenuItemClickListener(this);
		
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		// Full-screen touch mode lets the drawer be swiped open from anywhere on the screen.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Opening the drawer by swipe goes through the same keyboard hiding and menu setup as the
		// title button.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				MCUtil.hideKeyboard(MCChatHomeScreen.this, mSearchBox);
				displayHomeMenu();
			}
		});
	}


	@Override
	public void onHomeMenuItemClick(final int menuItemId) {
		// Drops any navigation still pending from an earlier pick, so only the latest pick runs.
		mDrawerHandler.removeCallbacksAndMessages(null);
		// The receiver is unregistered before leaving, and onResume registers it again on return.
		LocalBroadcastManager.getInstance(MCChatHomeScreen.this).unregisterReceiver(mContactReceiver);
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (menuItemId == R.id.menu_item_home) {
					MCHomeScreen.actionMCHomeScreen(MCChatHomeScreen.this, getClass().getName(),
							false);
				} else if (menuItemId == R.id.menu_item_contacts) {
					MCAllContact.actionMCAllContact(MCChatHomeScreen.this,
							getClass().getName(), 0);
				} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
					MCAnyDocContact.actionMCAnyDocContact(MCChatHomeScreen.this,
							getClass().getName(), 6);
				} else if (menuItemId == R.id.menu_item_messages) {
					// The messages entry and the chat entry both lead to this same chat screen.
					MCChatHomeScreen.actionMCChat(MCChatHomeScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_chat) {
					MCChatHomeScreen.actionMCChat(MCChatHomeScreen.this, getClass().getName());
				}else if (menuItemId == R.id.menu_item_phone) {
					MCCallDialScreen.actionMCCallDialScreen(MCChatHomeScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_call_logs) {
					MCCallLogScreen.actionMCCallLog(MCChatHomeScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_my_meetings) {
					MCMyMeetingsScreen.actionMyMeetings(MCChatHomeScreen.this);
				} else if (menuItemId == R.id.menu_item_oncall) {
					MCOnCall.actionOnCall(MCChatHomeScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_patients) {
					MCPatientListScreen.actionPatientList(MCChatHomeScreen.this,
							getClass().getName());
				}else if (menuItemId == R.id.menu_item_video_visit) {
					// The role check ignores case; a user with no role gets the doctor video-visit
					// screen.
					String userRole = MobileCare.getAppUser().getRole();
					if (userRole != null
							&& userRole.equalsIgnoreCase("TCC STAFF")) {
						MCVideoVisit.actionVideoVisit(MCChatHomeScreen.this, getClass().getName());
					} else {
						MCVideoVisitDr.actionMCVideoVisitDr(MCChatHomeScreen.this,
								getClass().getName());
					}
				} else if (menuItemId == R.id.menu_item_alerts) {
					MCAlertListScreen.actionMCAlert(MCChatHomeScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_personal_reach) {
					MCPersonalReach.actionMCPersonalReach(MCChatHomeScreen.this,
							getClass().getName());
				} else if (menuItemId == R.id.menu_item_settings) {
					MCSettings.actionSettings(MCChatHomeScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_logout) {
					MCUtil.logOut(MCChatHomeScreen.this);
				} else if (menuItemId == R.id.menu_item_staff_assignment) {
					MCStaffAssignment.actionMCStaffAssignment(MCChatHomeScreen.this);
				} else if (menuItemId == R.id.menu_item_workflow) {

					PatientListWithWorkFlowActivity.openActivity(MCChatHomeScreen.this);
				}
			}
		}, MCUtil.DRAWER_DELAY);
		// Closes the drawer now, while the navigation runs after DRAWER_DELAY.
		toggle();
	}

	private void displayHomeMenu() {
		// The menu contents are rebuilt before each showing.
		setUpHomeMenu();
		showMenu();

	}

	/**
	 * This custom Auto refresh listener which will refresh the data when the data is modified in
	 * the contact list.
	 */
	public class ChatRefreshListener extends AutoRefreshListener {

		@Override
		public void refreshContactStatus() {
			// A refresh fetches statuses for every chat id and every unread-message id.
			fetchLatestContactStatus();
		}
	}

	/**
	 * The comparator used to sort the chat session list by the timestamp of the last message,
	 * newest first. Used by the chat history list.
	 */
	private class ChatSessionComparator implements Comparator<ChatSession> {
		@Override
		public int compare(ChatSession lhs, ChatSession rhs) {
			// The values are taken crosswise: the first holds rhs's last message time, so a newer
			// rhs returns 1 and sorts ahead, which gives newest first. Each session needs at least
			// one message, because get(size - 1) on an empty list throws.
			long lhsTimpStamp =
					rhs.getIMMessages().get(rhs.getIMMessages().size() - 1)
							.getTimestamp();
			long rhsTimpStamp =
					lhs.getIMMessages().get(lhs.getIMMessages().size() - 1)
							.getTimestamp();
			// For example, if lhs's last message is at 100 and rhs's is at 200, the first value
			// 200 is greater than 100, so compare returns 1 and rhs comes first.
			if (lhsTimpStamp > rhsTimpStamp) {
				return 1;
			} else if (lhsTimpStamp < rhsTimpStamp) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
