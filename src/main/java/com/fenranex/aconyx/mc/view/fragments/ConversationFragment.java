package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCClipboardController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCMessageReportScreen;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.pager.Message;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ConversationFragment extends Fragment implements View.OnClickListener, OnAttachmentSelectListener,
		MCConversationAdapter.OnCompleteMessageSelectListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "ConversationFragment";
	private static final String ANDROID_ACTIVITY_FOR_MC_PATIENT_LIST = "android.activity.for.MC_PATIENT_LIST";
	private static final String IMAGE_ATT_NAME = "imageAttachmentName";
	private static final String TAG_LIST = "tagList";
	private static final String THREAD_ID = "threadId";


	private UserAvtarDownloader userAvtarDownloader;
	private Toolbar toolbar;
	private LinearLayout subTitleLayout;
	private TextView title;
	private TextView subTitleType;
	private ImageView profilePic;
	private ImageView mcStatusPic;
	private ImageView titleIcon;
	private ImageView subTitleStatus;
	private ImageView subTitleOnCall;

	private TextView contactFullName;
	private TextView lastSeenTime;
	private TextView clientType;
	private TextView dept;
	private TextView role;
	
	private MCFHelper mcfHelper;

	private ActionMode actionMode;
	private Activity actContext;
	private MenuItem copyMenuItem;
	private MenuItem forwardMenuItem;
	private MenuItem recallMenuItem;
	private MenuItem deleteMenuItem;
	private MenuItem retryMenuItem;
	private MenuItem messageInfoMenuItem;
	private MenuItem selectAllMenuItem;
	private MenuItem deSelectAllMenuItem;
	private MenuItem audioItem;
	private MenuItem videoItem;
	private EditText mMessageBox;
	private ToggleButton btnImportance;
	private ToggleButton btnPatientRecord;
	private ToggleButton btnAudioRecording;
	private ToggleButton btnCamera;
	private ToggleButton btnGallery;
	private TextView btnTemplate;
	private TextView btnSend;
	private TextView btnAddUser;
	private TextView btnClose;
	private TextView btnDone;
	private ImageView close;
	private ImageView sendMsg;
	private LinearLayout mSendPagerLayout;
	private TextView mReplyHintTextView;

	private AutoCompleteTextView userBox;
	private TextView recipientsInfo;
	private TextView recipientsView;
	private TextView tagView;
	private ImageView removeTagView;

	private ArrayList<String> mTagList;
	private String attachedTagName;
	private String previousTagName = null;
	private boolean isTagRemoved;

	private TextView mMoreConversations;
	private FrameLayout mListHeaderView;
	private ListView mConversationListView;
	private final ArrayList<Message> mConversationList = new ArrayList<Message>();
	private MCConversationAdapter mConversationListAdapter;
	private MessageRecipientsRefreshListener mAutoRefreshListener;
	private MessageViewListener mMessageViewListener;

	private RelativeLayout mPreviewLayout;
	private ImageView mImagePreview;
	private TextView mImagePreviewName;
	private ProgressBar mPreviewAudioProgress;
	private RelativeLayout mAudioAttPreviewLayout;
	private TextView mPreviewMsgAudioSize;
	private Chronometer mPreviewMsgPlayTimer;
	private ToggleButton mPreviewSpeakerBtn;
	private ToggleButton mPreviewBlutoothBtn;
	private ToggleButton mPreviewPlayPauseBtn;
	private RelativeLayout mImageAttPreviewLayout;
	private ImageView btnCancelPreview;

	private RelativeLayout selectedContactLayout;
	private ImageView contactOnCallPic;
	private RelativeLayout tagLayout;
	private RelativeLayout conversationParentLayout;
	private FrameLayout addUserLayout;
	private ImageView videoCall;
	private ImageView audioCall;

	public static final int ACTION_TYPE_FORWARD = 1;
	public static final int ACTION_TYPE_ADD_USER = 2;

	private RelativeLayout errorLayout;
	private TextView error;

	/**
	 * Static, so the captured file name survives the fragment being recreated, for example while
	 * the camera activity is in front.
	 */
	private static String mCapturedFileName;

	private MCAttechmentController mAttachmentController;
	private int rangeStart;
	private String mPatientName = "";

	/**
	 * Static, so this value is shared by every instance and outlives any one fragment.
	 */
	public static boolean isPendingMessage = false;

	private String selMsgId;

	private String mImageName;
	private String mPatientId;
	private String mPagerId;
	private ArrayList<Address> addedContactList = new ArrayList<Address>();
	private HashMap<String, Contact> mRecipientMap;
	private Address selectedContact;
	private ArrayList<Address> serverUserList;
	private ArrayList<String> userIdList;
	private Dialog contactSelectionPoup;

	private String mAudioPage;
	private RelativeLayout mAudioRecAttLayout;
	private ProgressBar mOnRecProgress;
	private ProgressBar mRecProgress;
	private Chronometer mRecTimer;
	private TextView mStop;
	private TextView mRecord;
	private TextView mAudioLimit;
	private TextView mClose;
	private Dialog audioRecPoup;
	private ToggleButton mPlayPauseBtn;
	private ToggleButton mBlutoothBtn;
	private ToggleButton mSpeakerBtn;
	private int mCurrentDuration;
	private MCAudioController mAudioController;
	private ToneGenerator mNotificationSound;
	private int mAudioSize;
	
	private FrameLayout loadLayout;
	private FrameLayout layoutImportance;
	private FrameLayout layoutPatientRecord;
	private FrameLayout layoutAudioRecording;
	private FrameLayout layoutCamera;
	private FrameLayout layoutGallery;
	private FrameLayout templateLayout;
	
	private ProgressBar mLoadMoreProgress;

	private String mVisiDeviceType;

	private String enteredText;
	private String mThreadId;

	private boolean msgFwdFlag;

	private boolean isGcmAlreadySent;
	private boolean isVisible;
	private boolean mIsNewMessage;
	private boolean mIsMsgWhileOngoingCall;
	private boolean firstRun = true;

	private boolean mIsBroadcastMessage;
	private String fwdMsgId;
	private String mRecipientId;
	private int mRecipientAwayStatus;

	private boolean mIsImportant;

	private String callerId;
	private String callerName;
	private MyMeeting meetingDetails;

	private String mReportId = "";
	private String mReportName = "";
	private String mLabResultId = "";
	private String mOrderType = "";
	private String mOrderNumber = "";

	private String mRecipientFirstName;
	private String mRecipientLastName;
	private Address mRecipientDetails;

	private TextView mAttPatName;
	private TextView mAttPatReportName;

	private String mPatientMRN;
	private RelativeLayout mPatReportAttPreviewLayout;

	private ListView patientListView;

	private Dialog patientSelectionPoup;
	private boolean isOutside = false;
	private AlertDialog alertDialog;
	private ArrayList<EChartPatient> patientList;

	private String[] mTemplateList;
	private PopupWindow mTemplateSelectorPopup;
	/**
	 * Minus 1 means no template is selected.
	 */
	private int templateSelPos = -1;

	private ListView mTemplateListView;
	private String mRecipientTitle;
	private TextView mCancel;
	private TextView mDone;
	private TextView mBanner;
	private ArrayList<EChartPatient> searchPatientList;
	private PatientHomeFragment.OnAttachmentSelectedListener mPatientAttachmentSelectedCallback;
	private PatientListeners.OnReportViewingListener mPatReportViewingCallback;
	private PatientListeners.OnPatientSelectedListener mPatientSelectedCallback;
	private ContactListFragment.OnContactSelectedListener mContactSelectCallback;
	private MessageListeners.OnConversationLoaded conversationLoadedCallback;
	private MessageListeners.OnMessageListRefreshListener mMessageListRefresh;
	private MessageListeners.OnMessageSendListener mMessageSentCallback;
	private MessageListeners.OnMessageReply mMsgReplyCallback;
	private MessageListeners.OnMessageDetailsChosen mRecipientsCallback;
	private MessageListeners.OnMessageSelectedListener mTagTapCallback;
	private MessageListeners.OnUserAddedListener mUserAddedCallback;
	private RadioGroup radioGroup;
	private boolean alreadyShown;
	private int radioButtonSelected = 0;
	
	
	int unseenCount =0;
	int unseenHeaderPosition =0;

	/**
	 * Minus 1 means no list item is selected; it is reset to this when the action mode ends.
	 */
	private int currentSelectedItem = -1;

	public class MessageRecipientsRefreshListener extends AutoRefreshListener {
		@Override
		public void refreshContactStatus() {
			// The last visible row is kept before the background refresh so the list position can
			// be restored afterward.
			curSelIndex = mConversationListView.getLastVisiblePosition();
			new RefreshContactsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	private boolean isChronometerRunning = false;

	private final View.OnClickListener audioRecordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MCUtil.performClickVibrate();
			switch (v.getId()) {
			case R.id.btn_close:
				// Closing drops the recording name and the pending image and patient values so no
				// attachment is sent.
				mImageName = null;
				mAudioPage = null;
				mPatientId = null;
				isChronometerRunning = false;
				audioRecPoup.dismiss();
				break;

			case R.id.rc_msg_done:
				// Done is refused until a recording has been started, because mAudioPage is set
				// only by the record button.
				if (mAudioPage == null) {
					Toast.makeText(actContext, R.string.msg_audio_not_recorded, Toast.LENGTH_SHORT).show();
				} else {
					isChronometerRunning = false;
					isOutside = true;
					try {
						// mAudioSize is zero when Done is pressed while still recording; the
						// running duration is then used as the length.
						if (mAudioSize == 0) {
							mAudioSize = mCurrentDuration;
						}
						stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn);
						mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
						// The preview progress uses the length minus 2. For example, a 10 unit
						// recording gives a range of 8.
						mAudioController.configureProgress(mPreviewAudioProgress, mAudioSize - 2,
								mPreviewMsgAudioSize);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (audioRecPoup != null) {
						audioRecPoup.dismiss();
					}
					setAudioPreview();
					
				}
				break;

			case R.id.rc_msg_record:
				try {
					isChronometerRunning = true;
					mRecord.setVisibility(View.GONE);
					mBlutoothBtn.setVisibility(View.GONE);
					isOutside = true;
					// A new recording resets the stored length and duration so a previous take's
					// values are not reused.
					mAudioSize = 0;
					// stopRecordingAudio may change the Bluetooth toggle, so its state is saved
					// before the call and restored after it.
					boolean temp = mBlutoothBtn.isChecked();
					stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn);
					mBlutoothBtn.setChecked(temp);
					mStop.setClickable(true);
					// The current time in milliseconds is used as the recording's name, so each
					// take gets a new name.
					mAudioPage = "" + System.currentTimeMillis();
					mCurrentDuration = 0;
					mAudioController.recorAudio(mAudioPage, actContext, mRecProgress, mRecTimer, mAudioLimit);
					mOnRecProgress.setVisibility(View.VISIBLE);
					mPlayPauseBtn.setVisibility(View.GONE);
					mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
				} catch (IOException | IllegalStateException e) {
					LogAdapter.trace("Not able to record voice", e);
				}
				break;

			case R.id.rc_msg_stop:
				try {
					isChronometerRunning = false;
					mRecord.setVisibility(View.VISIBLE);
					mBlutoothBtn.setVisibility(View.VISIBLE);
					// Stop fixes the length from the running duration, and Done then uses it as it
					// is.
					mAudioSize = mCurrentDuration;
					isOutside = true;
					stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn);
					mRecord.setClickable(true);
					mStop.setClickable(false);
					mOnRecProgress.setVisibility(View.GONE);
					mPlayPauseBtn.setVisibility(View.VISIBLE);
					mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
				} catch (IOException e) {
					LogAdapter.trace("Not able to stop voice recording", e);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Minus 1 until a refresh first records a position.
	 */
	private int curSelIndex = -1;

	private AsyncTask<String, Void, Void> mSearchContactsTask = null;

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// On exit, the selection, the count and the stored mode are reset so a later long
			// click starts a fresh action mode.
			currentSelectedItem = -1;
			mConversationListAdapter.clearSelection();
			updateCountAndPosition(0);
			actionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			actionMode = mode;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.conversation_context_menu, menu);
			copyMenuItem = menu.findItem(R.id.msg_copy);
			forwardMenuItem = menu.findItem(R.id.msg_forward);
			recallMenuItem = menu.findItem(R.id.msg_recall);
			deleteMenuItem = menu.findItem(R.id.msg_delete);
			retryMenuItem = menu.findItem(R.id.msg_retry);
			messageInfoMenuItem = menu.findItem(R.id.msg_info);
			selectAllMenuItem = menu.findItem(R.id.msg_select_all);
			deSelectAllMenuItem = menu.findItem(R.id.msg_deselect_all);
			// Deselect-all starts hidden because a new action mode begins with a partial
			// selection.
			deSelectAllMenuItem.setVisible(false);
			showRespectiveActionMenu();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the menu is not changed here; visibility is set in
			// onCreateActionMode and through updateActionMenu.
			return false;
		}

		// Acts on the adapter's current selection; an empty selection returns true and leaves the
		// action mode open, so no action below runs on zero messages.
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			ArrayList<Message> arrayList = mConversationListAdapter
					.getSelectedMessages();
			int noOfSelectedItems = arrayList.size();

			if (noOfSelectedItems == 0) {
				return true;
			}
			int id = item.getItemId();
			if (id == R.id.msg_copy) {
				// Copy, forward, recall, retry and info act only on the first selected message,
				// even when more than one is selected.
				Message msg = arrayList.get(0);

				String tempMsg = msg.getMessage();
				// meeting types 2, 3 and 4 also carry start and end times
				if (msg.getMeetingDetails() != null
						&& ((msg.getMeetingDetails().getMeetingType() == 2)
								|| (msg.getMeetingDetails().getMeetingType() == 3) || (msg
								.getMeetingDetails().getMeetingType() == 4))) {
					// A newline after each time keeps start and end on their own lines; the end
					// time gets a blank line after it.
					tempMsg += getString(R.string.start)
							+ MCFHelper.getInstance(actContext)
									.getMeetingTime(msg.getMeetingDetails().getStartTime())
							+ " \n";
					tempMsg += getString(R.string.end_tag)
							+ MCFHelper.getInstance(actContext)
									.getMeetingTime(msg.getMeetingDetails().getEndTime())
							+ " \n\n";
				}

				MCClipboardController.getInstance().copyDataToClipBoard(
						"MSG", tempMsg);
				mode.finish();
			} else if (id == R.id.msg_forward) {
				Message msg = arrayList.get(0);
				// The flag is set before the contact picker opens, and on phones it is passed in
				// the intent so the picker knows the selection is a forward.
				msgFwdFlag = true;
				selMsgId = msg.getId();

				if (MobileCare.sIsTablet) {
					showContactSelectionPopup(ACTION_TYPE_FORWARD);
				} else {
					// The current recipients are extracted before the contact screen starts.
					extractRecipientAddressList();
					Intent intent = new Intent(actContext,
							MCAllContact.class);
					intent.putExtra("contact_type", 2);
					intent.putExtra("isFwdMsg", msgFwdFlag);
					startActivity(intent);
				}

				mode.finish();
			} else if (id == R.id.msg_recall) {
				Message msg = arrayList.get(0);
				new RecallMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						msg.getId());
				mode.finish();
			} else if (id == R.id.msg_delete) {
				// Deletion never removes the whole conversation from here: a thread of one message
				// gets its own dialog, and selecting every message is refused. For example, 5
				// messages with 5 selected goes to the cannot-delete-all dialog, while 4 of 5 goes
				// to confirmation.
				if (mConversationList.size() <= 1) {
					showLastMessageDeleteDialog();
				} else {
					if (noOfSelectedItems == mConversationList.size()) {
						showCannotDeleteAllDialog();
					} else {
						showDeleteConfirmationDialog(arrayList);
					}
				}
			} else if (id == R.id.msg_retry) {
				Message msg = arrayList.get(0);
				resendUndeliveredMessage(msg.getId(), msg.getResponseStatus());
				mode.finish();
			} else if (id == R.id.msg_info) {
				Message msg = arrayList.get(0);
				// Without a registered recipients callback, the message report opens as its own
				// screen; with one, the host handles delivery status, for example in a two-pane
				// layout.
				if (mRecipientsCallback == null) {
					MCMessageReportScreen.actionMessageReport(actContext,
							msg.getId(), extractRecipientIdList());
				} else {
					mRecipientsCallback.onMessageRecipientsDeliveryStatusSelected(
							msg.getId(), extractRecipientIdList());
				}
				mode.finish();
			} else if (id == R.id.msg_select_all) {
				// Select all and deselect all keep the action mode open, rebuild the menu for the
				// new selection and swap the visible select-all item.
				mConversationListAdapter.selectAll();
				updateActionMenu();
				handleSelectAllMenuItem(true);
			} else if (id == R.id.msg_deselect_all) {
				mConversationListAdapter.clearSelection();
				updateActionMenu();
				handleSelectAllMenuItem(false);

			}
			return true;
		}
	};

}
