package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.GcmManager;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MCPatientListAdapter;
import com.fenranex.aconyx.mc.view.helper.MCUserTabAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConversationFragment extends Fragment
		implements View.OnClickListener,
			OnAttachmentSelectListener,
			MCConversationAdapter.OnCompleteMessageSelectListener,
			AdapterView.OnItemLongClickListener {

	private boolean isVisible;
	private String mThreadId;
	private String mPatientName = "";

	private EditText mMessageBox;

	private boolean mIsImportant;
	private boolean mIsBroadcastMessage;
	private boolean mIsNewMessage;
	private ImageView audioCall, videoCall;
	private LinearLayout mSendPagerLayout;
	private TextView mReplyHintTextView;

	private MCAudioController mAudioController;
	private MessageViewListener mMessageViewListener;
	private MessageListeners.OnMessageListRefreshListener mMessageListRefresh;
	private MessageListeners.OnMessageSelectedListener mTagTapCallback;
	private MessageListeners.OnMessageSendListener mMessageSentCallback;
	private MessageListeners.OnMessageDetailsChosen mRecipientsCallback;
	private MessageListeners.OnUserAddedListener mUserAddedCallback;
	private MessageListeners.OnMessageReply mMsgReplyCallback;
	private PatientHomeFragment.OnAttachmentSelectedListener mPatientAttachmentSelectedCallback;
	private PatientListeners.OnPatientSelectedListener mPatientSelectedCallback;
	private PatientListeners.OnReportViewingListener mPatReportViewingCallback;
	private MessageListeners.OnConversationLoaded conversationLoadedCallback;

	private TextView btnAddUser;
	private Dialog patientSelectionPoup, contactSelectionPoup;

	private Activity actContext;
	private RelativeLayout conversationParentLayout;
	
	private boolean isGcmAlreadySent;

	private String fwdMsgId;
	private ArrayList<String> mTagList;
	private boolean isTagRemoved;
	private String attachedTagName;
	private String mImageName;
	private ImageView mImagePreview;
	private TextView mImagePreviewName;	

	private ToneGenerator mNotificationSound;
	private HashMap<String, Contact> mRecipientMap;
	private ArrayList<Address> serverUserList;

	private AutoCompleteTextView userBox;
	private ToggleButton btnImportance;
	private TextView title;
	private FrameLayout layoutPatientRecord;
	private FrameLayout addUserLayout;
	private MessageRecipientsRefreshListener mAutoRefreshListener;
	private RelativeLayout tagLayout;
	private ArrayList<String> userIdList;

	public static boolean isPendingMessage;

	private MCAttechmentController mAttachmentController;
	private ArrayList<EChartPatient> patientList;
	private ArrayList<EChartPatient> searchPatientList;
	private ContactListFragment.OnContactSelectedListener mContactSelectCallback;
	private ListView patientListView;

	private MCFHelper mcfHelper;
	private String mVisiDeviceType;

	private FrameLayout loadLayout;
	private String mPatientId;
	private String mPatientMRN;
	private String mReportId = "";
	private String mReportName = "";
	private String mLabResultId = "";
	private String mOrderType = "";
	private String mOrderNumber = "";
	
	public class MessageRecipientsRefreshListener extends AutoRefreshListener {
		@Override
		public void refreshContactStatus() {
			// Keeps the last visible row so the list can return to it after the contacts are
			// refreshed.
			curSelIndex = mConversationListView.getLastVisiblePosition();
			new RefreshContactsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Handles UI updates on the main thread. 1 fills the recipient box with server users, 2 shows
	 * patient search results, 3 fills the full patient list.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Does nothing when the server list is null or empty, or when the user has
					// left the recipient box, so a late result never replaces what the user is now
					// editing.
					if ((serverUserList != null) && !serverUserList.isEmpty()) {
						if (userBox.isFocused()) {
							MCUserTabAdapter mAdapter = new MCUserTabAdapter(actContext, serverUserList);
							userBox.setAdapter(mAdapter);
							userBox.bringToFront();
							// The dropdown opens only while the contact popup is showing and the
							// activity is not finishing. Opening it on a closed window would fail.
							if ((contactSelectionPoup != null) && contactSelectionPoup.isShowing() && !actContext.isFinishing()) {
								userBox.showDropDown();
							}
							refreshDBContacts(serverUserList);
						}
					}
					break;

				case 2:
					if ((searchPatientList != null) && !searchPatientList.isEmpty()) {
						if (userBox.isFocused()) {
							MCPatientListAdapter mAdapter = new MCPatientListAdapter(actContext, searchPatientList, true);
							userBox.setAdapter(mAdapter);
							userBox.bringToFront();
							if (!actContext.isFinishing()) {
								userBox.showDropDown();
							}
						}
					}
					// Hides the full patient list while there is search text in the box, and shows
					// it again once the box is empty.
					if (userBox.getText().length() > 0) {
						patientListView.setVisibility(View.GONE);
					} else {
						patientListView.setVisibility(View.VISIBLE);
					}
					break;

				case 3:
					userBox.dismissDropDown();
					if ((patientList != null) && !patientList.isEmpty()) {
						MCPatientListAdapter customPatAdapter = new MCPatientListAdapter(actContext, patientList, false);
						patientListView.setAdapter(customPatAdapter);
						patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> hListView, View view, int msg, long id) {
								MCUtil.performClickVibrate();
								saveScreenState();
								// The click position indexes patientList, which is the same list
								// the adapter was built from, so the two must not change
								// separately.
								EChartPatient user = patientList.get(msg);
								patientSelectionPoup.dismiss();
								// Clears the reference after dismissing, so the next selection
								// builds a new popup.
								patientSelectionPoup = null;
							}
						});
					}
					break;
			}
		}

	};	
	
	/**
	 * Receives the addresses picked from the contact list and adds them to the conversation.
	 */
	private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<Address> mlist = intent.getParcelableArrayListExtra("addressList");
			addContact(mlist);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (!MobileCare.sIsTablet) {
			LocalBroadcastManager.getInstance(actContext).registerReceiver(mContactReceiver,
							new IntentFilter("contact_name_from_list"));
		}
		if (!MobileCare.sIsTablet) {
			setHasOptionsMenu(true);
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Restores the attachment name, thread id and tag list kept by the fragment's saved state
		// when it is recreated.
		if (savedInstanceState != null) { // reestablish fragment state
			mImageName = savedInstanceState.getString("imageAttachmentName");
			mThreadId = savedInstanceState.getString("threadId");
			mTagList = (ArrayList<String>) savedInstanceState.getSerializable("tagList");

		}
		View convFragment = inflater.inflate(R.layout.conversation_screen, container, false);
		return convFragment;

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		actContext = activity;

		// Each callback stays null when the activity does not implement that interface. Code using
		// a callback must check it for null first.
		try {
			mMessageListRefresh = (MessageListeners.OnMessageListRefreshListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mTagTapCallback = (MessageListeners.OnMessageSelectedListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mMessageSentCallback = (MessageListeners.OnMessageSendListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mRecipientsCallback = (MessageListeners.OnMessageDetailsChosen) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mUserAddedCallback = (MessageListeners.OnUserAddedListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			conversationLoadedCallback = (MessageListeners.OnConversationLoaded) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mMsgReplyCallback = (MessageListeners.OnMessageReply) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mPatientSelectedCallback = (PatientListeners.OnPatientSelectedListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mPatientAttachmentSelectedCallback = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mPatReportViewingCallback = (PatientListeners.OnReportViewingListener) actContext;
		} catch (ClassCastException e) {
		}

		try {
			mContactSelectCallback = (ContactListFragment.OnContactSelectedListener) actContext;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public void onStart() {

		super.onStart();
		// Views are built and the thread state restored only on the first start. Later starts skip
		// to the importance and listener setup below.
		if (conversationParentLayout == null) {
			initViews();

			try {
				// Only a tablet container is an MCTMessageContainer. On any other activity the
				// cast throws, and the restore step is skipped.
				MCTMessageContainer container = (MCTMessageContainer) getActivity();
				// Restore the message state kept by the tablet container
				if (container.getScreenMode() == 2) {
					container.setScreenMode(0);

					mMessageBox.setText(container.getMsgText());
					mIsImportant = container.isMsgImportant();
					mThreadId = container.getThreadId();
					mRecipientMap = container.getRecipientMap();
					attachedTagName = container.getTagName();
					mPatientId = container.getPatientId();
					mPatientMRN = container.getPatientMRN();
					mPatientName = container.getPatientName();
					mReportId = container.getReportId();
					mReportName = container.getreportName();
					mLabResultId = container.getLabResultId();
					mOrderType = container.getOrderType();
					mOrderNumber = container.getOrderNumber();
					mVisiDeviceType = container.getmVisiDeviceType();
				}
			} catch (ClassCastException e) {

				LogAdapter.debug("ConversationFragment->onStart->ClassCastException");
			}

			Bundle bundle = getArguments();
			if (bundle != null) {
				conversationParentLayout.setVisibility(View.VISIBLE);
				extractDataFromBundle(bundle);

				if (!MCUtil.IS_GROUP_THREAD) {
					// Takes the recipient list from the bundle data only if it is not set yet. The
					// first entry is then used as the peer in a one-to-one thread.
					if(null == userIdList){
						userIdList = extractRecipientIdList();
					}
					String user = userIdList.get(0);
					
					// The GCM message is sent once per fragment, and only when the peer id
					// contains "@".
					if (user.contains("@") && !isGcmAlreadySent) {
						GcmManager.getInstance().setUserId(user).send();
						isGcmAlreadySent = true;
					}
				}
			} else if (mThreadId == null) {
				conversationParentLayout.setVisibility(View.INVISIBLE);
				return;
			}

			if (isBroadcastConversationView()) {
				MCUtil.IS_BROADCAST_THREAD = true;
				UserProfile appUser = MobileCare.getAppUser();
				// Only the owner of a broadcast thread can send, shown by a thread id that starts
				// with the user's id, and only if broadcasting is enabled. Everyone else sees the
				// reply hint.
				if (mThreadId.startsWith(appUser.getUserId()) && appUser.isBroadcastEnabled()) {
					mSendPagerLayout.setVisibility(View.VISIBLE);
					mReplyHintTextView.setVisibility(View.GONE);
				} else {
					mSendPagerLayout.setVisibility(View.GONE);
					mReplyHintTextView.setVisibility(View.VISIBLE);
				}
			} else {
				MCUtil.IS_BROADCAST_THREAD = mIsBroadcastMessage;
			}

			// Broadcast conversations cannot have users or patient records added. The add-user
			// controls exist only in the tablet layout.
			if (MCUtil.IS_BROADCAST_THREAD || mIsBroadcastMessage) {
				if (MobileCare.sIsTablet) {
					btnAddUser.setVisibility(View.GONE);
					addUserLayout.setVisibility(View.GONE);
				}				
				layoutPatientRecord.setVisibility(View.GONE);
			}

		}

		if (mIsImportant) {
			btnImportance.setBackgroundResource(R.drawable.ic_alert_warning_red_18dp);
		} else {
			btnImportance.setBackgroundResource(R.drawable.ic_alert_warning_gray_18dp);
		}
		btnImportance.setChecked(mIsImportant);
		btnImportance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					mIsImportant = true;
					btnImportance.setBackgroundResource(R.drawable.ic_alert_warning_red_18dp);
				} else {
					mIsImportant = false;
					btnImportance.setBackgroundResource(R.drawable.ic_alert_warning_gray_18dp);
				}
			}
		});

		setAudioViewListeners();

		// A new message may go to recipients who already share a thread. Reusing that thread id
		// stops a second thread being made.
		if (mIsNewMessage) {
			mThreadId = checkForExistingThread();
		}

		if (mThreadId != null) {
			fetchThreadConversations(mThreadId);

			acknowledgeUnreadConversations();

			// threadMap records the load state of each thread. An unknown thread starts a full
			// load and a contact refresh. A value of 1 means it is already loaded, so the loading
			// view is hidden.
			if (!MCUtil.threadMap.containsKey(mThreadId)) {
				new PopulateConversationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				new RefreshContactsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (MCUtil.threadMap.get(mThreadId) == 1) {
				loadLayout.setVisibility(View.GONE);

			}
		}

		if (mTagList == null) {
			mTagList = new ArrayList<String>();
		}

		mMessageBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Marks a draft as pending only for new messages. Typing in an existing thread
				// leaves isPendingMessage unchanged.
				if (mIsNewMessage) {
					if (count > 0) {
						isPendingMessage = true;
					} else {
						isPendingMessage = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Any text change brings the tag bar back, unless the user has removed the tag on
				// purpose.
				if (!isTagRemoved) {
					int visible = tagLayout.getVisibility();
					if (visible == View.GONE) {
						displayTagLayout();
					}
				}
			}
		});

		if (MobileCare.sIsTablet) {

			// Calls are offered only for a one-to-one conversation that is not a broadcast. Video
			// needs a valid licence. A peer without "@" cannot take video, and audio then needs an
			// IPBX licence.
			if ((mRecipientMap.size() <= 1) && !isBroadcastConversationView()) {
				if (!MCLicenseManager.isVideoEnabled() || MCLicenseManager.isVideoExpired()) {
					videoCall.setVisibility(View.GONE);
				}
				if (null == userIdList) {
					userIdList = extractRecipientIdList();
				}
				if (userIdList != null && !userIdList.get(0).contains("@")) {
					videoCall.setVisibility(View.GONE);
					if (!MCLicenseManager.isIPBXEnabled() || MCLicenseManager.isIPBXExpired())
						audioCall.setVisibility(View.GONE);
				}
				showOfflineUserStatusMessage(getRecipientDetails(userIdList), false);

				setUserStatusTablet();
			} else {
				audioCall.setVisibility(View.GONE);
				videoCall.setVisibility(View.GONE);
			}

		} else {

			title.setText(getRecepientName());
			setUserStatus();
			setTitleIcon();

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		isVisible = true;

		// Tells the activity which thread is open, so it can update its own views.
		if ((conversationLoadedCallback != null) && (mThreadId != null)) {
			conversationLoadedCallback.onConversationLoaded(mThreadId);
		}
		MCController.getInstance().cancelMessageNotification(MobileCare.app);
		mcfHelper.refreshDateFormats(actContext);
		MCController.getInstance().stopMessageReminder(actContext);
		
		if (mMessageViewListener == null) {
			mMessageViewListener = new MessageViewListener();
		}
		
		// Registers this fragment as the message view and the open thread. This lets incoming
		// messages for the thread update this view instead of raising a notification.
		MCController.getInstance().setMessageViewListener(mMessageViewListener);
		
		MCController.getInstance().setOpenedConversationThread(mThreadId);

		if (mAttachmentController == null) {
			mAttachmentController = MCAttechmentController.getInstance();
		}

		if (mAudioController == null) {
			mAudioController = MCAudioController.getInstance();
		}

		if (mNotificationSound == null) {
			// The ToneGenerator is created at volume 100. If the audio system cannot create it,
			// the exception is caught and the field stays null.
			try {
				mNotificationSound = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Loads a preview only for a valid attachment name. The shown name is the last path
		// segment after sanitizing, for example ".../upload/img1.jpg" shows "img1.jpg".
		if ((mImageName != null) && MCUtil.validateFileName(mImageName)) {

			try {
				if (mAttachmentController.openAttachmentThumb(MCConstants.UPLOAD_FILE_PATH, mImageName) == null) {
					mImagePreview.setImageResource(R.drawable.ic_img_attachment);
				} else {
					mImagePreview.setImageBitmap(mAttachmentController.openAttachmentThumb(MCConstants.UPLOAD_FILE_PATH, mImageName));
				}
				File file = new File(mAttachmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName));
				String Path = file.getAbsolutePath();
				String[] sArray = Path.split("/");
				String result = sArray[sArray.length - 1];
				mImagePreviewName.setText(result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			setImagePreview();
			fetchThreadConversations(mThreadId);
		} else if (mThreadId != null) {
			fetchThreadConversations(mThreadId);
		}

		if (fwdMsgId != null) {
			setFowardedMessageView();
		}

		if (!MobileCare.sIsTablet) {

			MCUtil.hideKeyboard(actContext, mMessageBox);
		}

		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new MessageRecipientsRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);

		Map<String, String> msgDraftsMap = MCController.getInstance().getMessageDraftsFromPreference(actContext);

		// A saved draft for this thread is put back in the message box once, then removed from the
		// preferences so it is not restored again.
		if ((mThreadId != null) && msgDraftsMap.containsKey(mThreadId)) {
			String drafts = msgDraftsMap.get(mThreadId);
			if (drafts != null) {
				// Clearing the box first makes the text watcher run for a real change, even when
				// the draft matches the current text.
				mMessageBox.setText("");
				mMessageBox.setText(drafts);
				msgDraftsMap.remove(mThreadId);
				MCController.getInstance().saveMessageDraftsToPreference(actContext, msgDraftsMap);
			}
		}
	}
}
