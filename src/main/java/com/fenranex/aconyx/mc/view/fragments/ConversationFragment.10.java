package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ConversationFragment extends Fragment implements View.OnClickListener, OnAttachmentSelectListener,
		MCConversationAdapter.OnCompleteMessageSelectListener, AdapterView.OnItemLongClickListener {

	private final ArrayList<Message> mConversationList = new ArrayList<Message>();

	private String mPatientName = "";
	private String mPatientId;
	private String mPatientMRN;
	private Activity actContext;
	private String mReportId = "";
	private String mReportName = "";
	private String mLabResultId = "";
	private String mOrderType = "";
	private String mOrderNumber = "";
	private String mVisiDeviceType;
	private AutoCompleteTextView userBox;
	private TextView btnClose;
	private ListView patientListView;
	private ArrayList<EChartPatient> patientList;
	private ArrayList<EChartPatient> searchPatientList;
	private ToggleButton btnPatientRecord;
	private RelativeLayout tagLayout;
	private int rangeStart;
	private String selMsgId;
	private boolean msgFwdFlag;
	private TextView contactFullName;
	private ImageView profilePic;
	private UserAvtarDownloader userAvtarDownloader;
	private TextView role, dept;
	private TextView clientType;
	private String enteredText;
	private ArrayList<String> userIdList;
	private Dialog patientSelectionPoup;
	private FrameLayout layoutPatientRecord;
	private ImageView contactOnCallPic;
	private ImageView mcStatusPic;
	private ActionMode actionMode;
	private MenuItem audioItem;
	private MenuItem videoItem;
	private FrameLayout loadLayout;
	private ListView mConversationListView;
	private boolean mIsImportant;
	private ProgressBar mLoadMoreProgress;
	private EditText mMessageBox;
	private MessageListeners.OnMessageSendListener mMessageSentCallback;
	private TextView mMoreConversations;
	private HashMap<String, Contact> mRecipientMap;
	private String mThreadId;
	private MessageListeners.OnUserAddedListener mUserAddedCallback;
	private String previousTagName = null;
	private int curSelIndex = -1;
	private ArrayList<Address> addedContactList = new ArrayList<Address>();

	public class MessageRecipientsRefreshListener extends AutoRefreshListener {

		@Override
		public void refreshContactStatus() {
			// The last visible row is captured before refreshing so the list position can be kept
			// once the new statuses are shown.
			curSelIndex = mConversationListView.getLastVisiblePosition();
			// The thread pool executor lets this refresh run alongside other tasks of this
			// fragment instead of queuing behind them on the serial executor.
			new RefreshContactsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void showSelectedContactView(Address address) {

		String fullname = MCUtil.formatName(address.getTitle(),
				address.getFirstName(), address.getLastName());
		contactFullName.setText(fullname);

		// set user avtar
		if (address.getUserId() != null)
			userAvtarDownloader.downloadUserAvtar(address.getUserId(), address.getAvtarLastUpdatedTime(), profilePic, fullname);

		// App mode 1 hides the role, keeping its space, and leaves the department text as it was.
		if(MobileCare.getAppMode() == 1 ) {
		  role.setVisibility(View.INVISIBLE);

		  }else {
		//Setting role 
		if (address.getRole() != null && address.getRole().length() > 0 && !address.getRole().equals("null")) {
			role.setVisibility(View.VISIBLE);
			role.setText(address.getRole());
		} else {
			role.setVisibility(View.GONE);
		}
		dept.setText(address.getDepartment());	
		}
		//Update MC Status tag like busy/online/away/driving...

		switch (address.getMCStatus()) {
			// Status codes 0, 3 and 4 share the away icon and hide the client type.
			case 0:
			case 3:
			case 4:
			{
				mcStatusPic.setBackgroundResource(R.drawable.away_gray);
				clientType.setVisibility(View.GONE);
				break ;
			}

			case 1:
			{
                // In app mode 1 status 1 is shown with the away icon, though the client type text
                // is still set afterwards.
                if(MobileCare.getAppMode() == 1) {
                	mcStatusPic.setBackgroundResource(R.drawable.away_gray);
                	clientType.setVisibility(View.GONE);
                } else {
                    mcStatusPic.setBackgroundResource(R.drawable.call_on);
                    clientType.setVisibility(View.VISIBLE);
                }
				MCUtil.setUserClientType(actContext, clientType, address.getLoginDeviceType(), actContext.getResources().getColor(R.color.green));
				break ;
			}

			case 2:
			{
				mcStatusPic.setBackgroundResource(R.drawable.red_busy);
				clientType.setVisibility(View.VISIBLE);
				MCUtil.setUserClientType(actContext, clientType, address.getLoginDeviceType(), actContext.getResources().getColor(R.color.red));
				break ;
			}
			// Status values not listed leave the icon and client type as they were.
			case 6:
				mcStatusPic.setBackgroundResource(R.drawable.secure_msg);
				clientType.setVisibility(View.GONE);
				break;
		}
		
		// if user on call then display ON call img
		switch (address.getOnCallStatus()) {
		case 0: {
			contactOnCallPic.setVisibility(View.GONE);
			break;
		}
		case 1: {

			contactOnCallPic.setBackgroundResource(R.drawable.online_icon);
			contactOnCallPic.setVisibility(View.VISIBLE);
			break;
		}
		// On-call values other than 0 and 1 leave the icon unchanged.
		default:
			break;
		}
	}

	/**
	 * Initialize the views of the poup.
	 */
	private void initPatientSelPoupViews(View view) {
		final TextView patientHeader = (TextView)view.findViewById(R.id.header_message);
		patientHeader.setText(R.string.lbl_sel_patient_add_msg);

		this.userBox  = (AutoCompleteTextView) view.findViewById(R.id.patient_box);

		this.btnClose = (TextView) view.findViewById(R.id.btn_close);
		this.btnClose.setOnClickListener(this);
		
		this.patientListView = (ListView) view.findViewById(R.id.patient_list);

		userBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MCUtil.performClickVibrate();
				// The compose state is saved in the host before the popup is dismissed so the
				// typed message survives the screen change.
				saveScreenState();
				EChartPatient patient = searchPatientList.get(position);
				patientSelectionPoup.dismiss();
				patientSelectionPoup = null;
			}
		});
	}

	private void showPatientSelectionPopup() {
		// The patient buttons are disabled while the popup is built so a second tap cannot open
		// another one; they are re-enabled at the end.
		btnPatientRecord.setClickable(false);
		layoutPatientRecord.setClickable(false);
		// When patient linking is off the method returns early and the buttons stay unclickable.
		if(!MobileCare.getAppUser().isPatientLinkEnabled()){
			   Toast.makeText(actContext, actContext.getString(R.string.patient_disabled_msg), Toast.LENGTH_LONG).show();
			   return;
		   }
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
		LayoutInflater inflater = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.patient_selection_screen, null);

		patientSelectionPoup = new Dialog(actContext);
		patientSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		patientSelectionPoup.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		patientSelectionPoup.setCancelable(true);
		patientSelectionPoup.getWindow().getAttributes().gravity = Gravity.TOP;

		initPatientSelPoupViews(view);
		patientSelectionPoup.show();

		// Load the default patient list in the background
		new Thread(new Runnable() {
			public void run() {
				showPatients(null);
			}
		}).start();
	
		userBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	final String enteredText = s.toString();
            	// Searches start only from three characters, and each change that qualifies starts
            	// its own thread, so results may arrive out of order.
            	if (enteredText.length() >= 3) {
            		new Thread(new Runnable() {
            			public void run() {
            				showPatients(enteredText);
            			}
            		}).start();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing now

            }

            @Override
            public void afterTextChanged(Editable s) {
            	// Clearing the box reloads patients using the current user's id as the search
            	// text.
            	if (s.length() == 0) {
            		new Thread(new Runnable() {
            			public void run() {
            				showPatients(MobileCare.getAppUser().getUserId());
            			}
            		}).start();
				}
       
            }
        });
		
		btnPatientRecord.setClickable(true);
		layoutPatientRecord.setClickable(true);
	}
	
	/**
	 * Runs on a worker thread. A null search loads the default list and posts message 3; any other
	 * text loads search results and posts message 2. The message is posted even when the fetch
	 * fails.
	 */
	private void showPatients(final String searchText) {
		try {
			/*Fetching the patients list by default*/
			if(searchText == null) {				
				  patientList = (ArrayList<EChartPatient>)MCController.getInstance().fetchEchartPatientsList(MobileCare.getAppUser().getUserId(),"self");     
				  
			}
			else {
				searchPatientList = (ArrayList<EChartPatient>) MCController.getInstance().fetchEchartPatientsSearchList(searchText);
					
				
			}
		} catch (NetworkException | IOException | EChartException e) {
			LogAdapter.error("showPatients->fetchEchartPatientsSearchList  and fetchEchartPatientsList");
		}
		
		if(searchText == null)
			mHandler.sendEmptyMessage(3);
		else
			mHandler.sendEmptyMessage(2);
	}

	/**
	 * Save the screen state in the parent activity.
	 */
	public void saveScreenState() {

		try {
			MCTMessageContainer host = (MCTMessageContainer) ((MCTMessageContainer) getActivity());
			host.setScreenMode(2);
			host.setMsgText(mMessageBox.getText().toString());
			host.setMsgImportance(mIsImportant);
			host.setThreadId(mThreadId);
			host.setRecipientMap(mRecipientMap);
			host.setPatientId(mPatientId);
			host.setPatientMRN(mPatientMRN);
			host.setPatientName(mPatientName);
			host.setReportId(mReportId);
			host.setreportName(mReportName);
			host.setLabResultId(mLabResultId);
			host.setOrderNumber(mOrderNumber);
			host.setOrdertype(mOrderType);
			host.setmVisiDeviceType(mVisiDeviceType);
			
			// The tag name is only saved while the tag row is visible and a tag has been chosen.
			if(tagLayout.getVisibility() == View.VISIBLE) {
				if(previousTagName != null )
				    host.setTagName(previousTagName);
			}
			
		} catch (ClassCastException e) {
			LogAdapter.debug("MessageComposeFragment->patientSelectListener->ClassCastException");
		}
	}
	/**
	 * Update the presence of the given contacts in the database.
	 * 
	 * @param list
	 *            A list of contacts.
	 */
	private void refreshDBContacts(ArrayList<Address> list) {

			// A storage failure for one contact is logged and the loop continues with the rest.
			for (Address addr : list) {
				try {
					MobileCare.getMCStorage().updateUserPresence(addr);
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("refreshDBContacts", e);
				}
			}
	}

	/**
	 * Add contact to the conversation
	 *
	 * @param list
	 *            List of selected contacts
	 */

	public void addContact(ArrayList<Address> list) {
		// Applicable only for Forward use case
		if (msgFwdFlag && list != null) {
			// In forward mode the recipients are replaced rather than added to, so the forwarded
			// message goes only to the newly chosen contacts.
			mRecipientMap.clear();
		}

		for (Address contact : list) {

			// join contact
			String key = null;
			// Contacts of address type 6 are keyed by phone number, all others by user id; the
			// same key is used for the duplicate check below.
			if(contact.getAddressType() == 6)
			{
				key = contact.getPhoneNumber();
			}else {
				key = contact.getUserId();
			}

			// do not add duplicate contact

			if (mRecipientMap.containsKey(key)) {
				Toast.makeText(actContext, R.string.msg_contact_already_added,
						Toast.LENGTH_SHORT).show();
			} else {
				// The covering check only applies when exactly one contact was picked, and picking
				// oneself stops the whole add before any map change.
				if(list.size() == 1 && contact.isCovering007())
				{
					if(contact.getUserId().equalsIgnoreCase(MobileCare.getAppUser().getUserId()))
					{
						Toast.makeText(actContext, getString(R.string.self_message_error), Toast.LENGTH_LONG).show();
						return;
					}
					else {
						String listContact = "type::VU-"+contact.getUser007().getFirstName()+contact.getUser007().getLastName();

					}
				}
				Contact conContact = new Contact(key,contact.getTitle(),contact.getFirstName(),contact.getLastName(),
						contact.getUserId(),contact.getPhnBookType());
				mRecipientMap.put(key, conContact);
			}

			// add contact in list so that we may update its status from server
			if (!addedContactList.contains(contact)) {
				addedContactList.add(contact);
			}
		}

		// disable media control if multiple user(user+group) added in single chat

		MCUtil.IS_GROUP_THREAD = (mRecipientMap.size() == 1) ? false : true;

		// wrap the recipients map so that it can be parcelled
		ParcelableMap m = new ParcelableMap<String, Contact>(mRecipientMap);

		// on Tablet, notify the listener of the added users
		if (MobileCare.sIsTablet) {
			// On tablets the host is told of the new recipients and this screen stays open; on
			// phones the activity is closed and a new conversation screen is started.
			mUserAddedCallback.onUserAddedToGroup(m);
		} else {
			// The activity is finished before the next screen is launched, so back navigation does
			// not return to the old recipient list.
			actContext.finish();
			// Applicable only for Forward use case
			if (msgFwdFlag) {

				MCConversationScreen.actionForwardMessage(actContext, m,
						selMsgId, false,
						-1);

			} else {
				MCConversationScreen.actionComposeMessage(actContext, m, false,
						1, null);
			}

		}
		
	}

	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Broadcast threads get no conversation menu at all, so the call items stay null in that
		// case.
		if (MCUtil.IS_BROADCAST_THREAD) {
			return;
		}
		MenuInflater menuInf = actContext.getMenuInflater();
		menuInf.inflate(R.menu.menu_conversation, menu);

		// Get the Video Conference menu item and call menu item
		videoItem = menu.findItem(R.id.menu_item_video_call);
		audioItem = menu.findItem(R.id.menu_item_audio_call);
		
		// Disable MultiParty Calling & Voice Call if Group chat
		// enable the menu only if single user chat
		if (mRecipientMap.size() > 1) {
            audioItem.setVisible(false);
			videoItem.setVisible(false);
		} else{
			// Hide this option if video calling is not configured
			if (!MCLicenseManager.isVideoEnabled()|| MCLicenseManager.isVideoExpired()) {
				videoItem.setVisible(false);
			} 
			// Hide this option if the thread is not a valid SIP user
			if (userIdList != null && !userIdList.get(0).contains("@")) {
				
				videoItem.setVisible(false);
				// If IPBX is not enabled then it should not be avail in group screen update
				if (!MCLicenseManager.isIPBXEnabled()
						|| MCLicenseManager.isIPBXExpired()) {
					audioItem.setVisible(false);
				}
			}

		}
	}

	/**
	 * Delete the messages from server, database and interface.
	 */
	public class DeleteMessageTask extends AsyncTask<ArrayList<Message>, Void, Boolean> {

		private MCCustomProgressDialog deleteMessageDialog;
		private boolean isDialogVisible = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new progress dialog is only created when none is showing, so running the task
			// again does not stack dialogs.
			if (deleteMessageDialog == null || !deleteMessageDialog.isShowing()) {
				deleteMessageDialog = new MCCustomProgressDialog(actContext,
						false, R.string.msg_progress_delete);
				deleteMessageDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(ArrayList<Message>... objects) {
			boolean isSuccess = false;
			try {
				ArrayList<Message> mList = (ArrayList<Message>) objects[0];
				// Only the message ids are sent to the controller, in the same order as the
				// selected messages.
				String[] idList = new String[mList.size()];
				for (int i = 0; i < mList.size(); i++) {
					idList[i] = mList.get(i).getId();

				}
				isSuccess = MCController.getInstance().deleteMessage(idList);
			} catch (UnavailableStorageException | IOException e) {
				LogAdapter.trace("DeleteMessageTask", e);
			} catch (NetworkException e) {
				LogAdapter.trace("DeleteMessageTask", e);
				// For error code 104 the dialog is left up on purpose; every other failure lets
				// onPostExecute dismiss it.
				if (e.getErrorCode() == 104) {
					isDialogVisible = false;
				}
			}

			// update the list only if deleted successfully
			if (isSuccess) {
				try {
					updateMessageListFromDatabase();
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("DeleteMessageTask", e);
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Any active selection mode is closed whatever the result, so the user is never left
			// selecting messages that may be gone.
			if (actionMode != null) {
				// action mode active. Hence finish it
				actionMode.finish();
			}
			if (isDialogVisible) {
				if (deleteMessageDialog != null
						&& deleteMessageDialog.isShowing()) {
					deleteMessageDialog.dismiss();
				}
			}
			if (result) {
				showConversationsList();
				if (mMessageSentCallback != null) {
					mMessageSentCallback.onMessageListUpdate(false);
				}
			} else {
				Toast.makeText(actContext, R.string.err_msg_delete, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Recall the conversation from server, database and interface.
	 */
	public class RecallMessageTask extends AsyncTask<String, Void, Boolean> {

		private MCCustomProgressDialog recallMessageDialog;
		private boolean isDialogVisible = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new progress dialog is only created when none is showing, so running the task
			// again does not stack dialogs.
			if (recallMessageDialog == null || !recallMessageDialog.isShowing()) {
				recallMessageDialog = new MCCustomProgressDialog(actContext,
						false, R.string.msg_progress_recall);
				recallMessageDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			try {
				// Only the first parameter is used as the id to recall; extra parameters are
				// ignored.
				isSuccess = MCController.getInstance().recallMessage(params[0]);
			} catch (UnavailableStorageException | IOException e) {
				LogAdapter.trace("RecallMessageTask", e);
			} catch (NetworkException e) {
				LogAdapter.trace("RecallMessageTask", e);
				// For error code 104 the dialog is left up on purpose; every other failure lets
				// onPostExecute dismiss it.
				if (e.getErrorCode() == 104) {
					isDialogVisible = false;
				}
			}

			// update the list only if recalled successfully
			if (isSuccess) {
				try {
					updateMessageListFromDatabase();
				} catch (UnavailableStorageException e) {
					LogAdapter.trace("RecallMessageTask", e);
				}
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (isDialogVisible) {
				if (recallMessageDialog != null
						&& recallMessageDialog.isShowing()) {
					recallMessageDialog.dismiss();
				}
			}
			if (result) {
				showConversationsList();
				if (mMessageSentCallback != null) {
					mMessageSentCallback.onMessageListUpdate(false);
				}
			} else {
				Toast.makeText(actContext, R.string.err_msg_recall, Toast.LENGTH_SHORT).show();
			}

		}
	}

	public class LoadMoreConversationsTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A non-positive start means no page offset is held yet, so paging resumes after
				// the messages already in memory; an empty list starts from zero.
				if (rangeStart <= 0) {
					if (mConversationList.isEmpty()) {
						rangeStart = 0;
					} else {
						rangeStart = mConversationList.size();
					}
				}

                //Fecthing the conversations for the threadId
				ArrayList<Message> mList = MCController.getInstance()
						.fetchThreadConversations(mThreadId, rangeStart);

				//Case when there is no addtitional list got fetched and the response returned empty list
				if (mList != null) {
					if (mList.size() > 0) {
						actContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handleSelectAllMenuItem(false);
							}
						});
						// The offset only advances by the rows the server actually returned, so a
						// short page moves it by fewer than a full page.
						rangeStart += mList.size();
					} else {
						// An empty page marks this thread in the shared thread map and hides the
						// load-more row, so the user is not offered further paging for it.
						actContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MCUtil.threadMap.put(mThreadId, 1);
								loadLayout.setVisibility(View.GONE);
							}
						});
					}
				}
			} catch (NetworkException | IOException
					| UnavailableStorageException e) {
				LogAdapter.trace("LoadMoreConversationsTask", e);
			}

			// The list is rebuilt from the database even when the fetch failed, so the screen
			// always shows what storage holds after the attempt.
			try {
				updateMessageListFromDatabase();
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("LoadMoreConversationsTask", e);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last visible row is captured before the list is rebuilt so the view can be
			// returned to that position afterwards.
			curSelIndex = mConversationListView.getLastVisiblePosition();
			mMoreConversations.setVisibility(View.GONE);
			mLoadMoreProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showConversationsList();
			mLoadMoreProgress.setVisibility(View.GONE);
			mMoreConversations.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View arg1, int position, long id) {
		// Returning true consumes the long press so no click is delivered after it.
		return true;
	}
}
