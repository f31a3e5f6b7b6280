/*
 * Shows one message thread and composes replies to its recipients. onAttach keeps the host
 * activity and whichever callback interfaces it implements. onStart binds the views once, takes
 * recipients, thread id and any attachment from the tablet container or the arguments, shows the
 * stored messages, and starts background paging and presence refresh. Between onResume and
 * onPause, a listener on MCController posts delivery, read and recall changes to the UI thread,
 * where they edit mConversationList, the list the adapter shows. Image, audio and patient-report
 * attachments share one preview, and each preview setter clears the other two attachment fields.
 * Sending stores an outgoing Message, reloads the list and starts a background send.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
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
import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.AutoRefreshListener;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCClipboardController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.GcmManager;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCBroadcastList;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.MCImageViewer;
import com.fenranex.aconyx.mc.view.MCMessageRecipientsScreen;
import com.fenranex.aconyx.mc.view.MCMessageReportScreen;
import com.fenranex.aconyx.mc.view.MCPatientClinicalNotes;
import com.fenranex.aconyx.mc.view.MCPatientDetails;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.MCPatientImagingDetail;
import com.fenranex.aconyx.mc.view.MCPatientImagingGroup;
import com.fenranex.aconyx.mc.view.MCPatientImagingReport;
import com.fenranex.aconyx.mc.view.MCPatientLabResult;
import com.fenranex.aconyx.mc.view.MCPatientLabResultDetail;
import com.fenranex.aconyx.mc.view.MCPatientLabResultHistory;
import com.fenranex.aconyx.mc.view.MCPatientMedication;
import com.fenranex.aconyx.mc.view.MCPatientVitalSignGraph;
import com.fenranex.aconyx.mc.view.MCPatientVitalSignTable;
import com.fenranex.aconyx.mc.view.MCPatientVitalSigns;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorActivity;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorOnGraphActivity;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorOnTableActivity;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MCPatientListAdapter;
import com.fenranex.aconyx.mc.view.helper.MCUserTabAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageAddress;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.google.gson.Gson;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ConversationFragment is used to display conversations between two or more
 * participants. From this conversation screen user can view the messages and
 * their image, audio and patient report attachments, select messages for
 * further actions and compose or forward messages to the participants of the
 * conversation.
 */
public class ConversationFragment extends Fragment implements View.OnClickListener, OnAttachmentSelectListener,
		MCConversationAdapter.OnCompleteMessageSelectListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = "ConversationFragment";
	private static final String ANDROID_ACTIVITY_FOR_MC_PATIENT_LIST = "android.activity.for.MC_PATIENT_LIST";
	/**
	 * Same text as the key that onSaveInstanceState writes and onCreateView reads for mImageName.
	 * The thread id and tag list keys below match those two methods the same way.
	 */
	private static final String IMAGE_ATT_NAME = "imageAttachmentName";
	private static final String TAG_LIST = "tagList";
	private static final String THREAD_ID = "threadId";


	/**
	 * Avatar loader used by showSelectedContactView. It is assigned only when a contact or patient
	 * selection popup is built, so the selected-contact card can only be filled after one of those
	 * popups exists.
	 */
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

	/**
	 * Non-null only while the contextual selection mode is open: onCreateActionMode sets it and
	 * onDestroyActionMode clears it. onSingleClick ignores taps while it is null. The delete task
	 * and onDestroy finish the mode when it is set.
	 */
	private ActionMode actionMode;
	/**
	 * Host activity saved in onAttach. onCreate already uses it to register the contact receiver,
	 * which works because the framework attaches a fragment before creating it.
	 */
	private Activity actContext;
	/**
	 * These action-mode items are looked up in onCreateActionMode and only mean something while
	 * actionMode is set. updateActionMenu and showRespectiveActionMenu toggle their visibility
	 * directly.
	 */
	private MenuItem copyMenuItem;
	private MenuItem forwardMenuItem;
	private MenuItem recallMenuItem;
	private MenuItem deleteMenuItem;
	private MenuItem retryMenuItem;
	private MenuItem messageInfoMenuItem;
	private MenuItem selectAllMenuItem;
	private MenuItem deSelectAllMenuItem;
	/**
	 * Call items found in onCreateOptionsMenu. They stay null in broadcast threads, where no menu
	 * is inflated, and before the menu is built, which is why setUserStatus checks videoItem for
	 * null.
	 */
	private MenuItem audioItem;
	private MenuItem videoItem;
	private EditText mMessageBox;
	private ToggleButton btnImportance;
	private ToggleButton btnPatientRecord;
	private ToggleButton btnAudioRecording;
	private ToggleButton btnCamera;
	private ToggleButton btnGallery;
	private TextView btnTemplate;
	/**
	 * initViews binds exactly one of btnSend (tablet) and sendMsg (phone), both to the view with
	 * id btn_send. Code that touches sendMsg only runs when MobileCare.sIsTablet is false.
	 */
	private TextView btnSend;
	private TextView btnAddUser;
	private TextView btnClose;
	private TextView btnDone;
	private TextView close;
	private TextView sendMsg;
	private LinearLayout mSendPagerLayout;
	private TextView mReplyHintTextView;

	private AutoCompleteTextView userBox;
	private TextView recipientsInfo;
	private TextView recipientsView;
	private TextView tagView;
	private View removeTagView;

	/**
	 * Tags of the message being composed. The list is restored from saved state, rebuilt from the
	 * message text by validateAndSendMessage, stored on each outgoing Message by addMessage and
	 * cleared after a send. resendUndeliveredMessage swaps it for the resent message's tags during
	 * one addMessage call.
	 */
	private ArrayList<String> mTagList;
	/**
	 * Tag waiting to be shown, from the arguments, the tablet container or a forwarded message.
	 * displayTagLayout consumes it: the value moves into previousTagName and this field goes back
	 * to null.
	 */
	private String attachedTagName;
	/**
	 * Tag currently shown in tagLayout. validateAndSendMessage adds it to mTagList only while the
	 * layout is visible. Removing the tag takes it out of mTagList and sets this field to null.
	 */
	private String previousTagName = null;
	/**
	 * Set when the user removes the tag. While true, neither the message box's text watcher nor
	 * hidePreviewLayout brings the tag layout back. sendMessage resets it to false, so the next
	 * message can carry a tag again.
	 */
	private boolean isTagRemoved;

	private TextView mMoreConversations;
	private FrameLayout mListHeaderView;
	private ListView mConversationListView;
	/**
	 * Final so the adapter, which receives this instance, always sees the current data: every
	 * reload clears and refills it rather than replacing it. sortByTime,
	 * updateMessageListFromDatabase and the listener's status updates all lock on it.
	 */
	private final ArrayList<Message> mConversationList = new ArrayList<Message>();
	/**
	 * Created on the first showConversationsList call, with the callbacks and unseenCount of that
	 * moment. Later calls only notify it that the data changed.
	 */
	private MCConversationAdapter mConversationListAdapter;
	/**
	 * Both listeners are created once, registered with MCController in onResume and removed in
	 * onPause, so pushes reach this fragment only while it is resumed.
	 */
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
	private View btnCancelPreview;

	private RelativeLayout selectedContactLayout;
	private ImageView contactOnCallPic;
	private RelativeLayout tagLayout;
	private RelativeLayout conversationParentLayout;
	private FrameLayout addUserLayout;
	private View videoCall;
	private View audioCall;

	/**
	 * Passed to showContactSelectionPopup. FORWARD picks the forward header texts; any other value
	 * picks the add-to-group texts.
	 */
	public static final int ACTION_TYPE_FORWARD = 1;
	public static final int ACTION_TYPE_ADD_USER = 2;

	private RelativeLayout errorLayout;
	private TextView error;

	/**
	 * Static, so the name survives if this fragment instance is recreated while the camera app
	 * runs. launchCamera sets it to the current time in milliseconds. onActivityResult reads it,
	 * shows an error when it is null and sets it to an empty string after using it.
	 */
	private static String mCapturedFileName;

	/**
	 * Singleton fetched lazily. onActivityResult fetches it too, because an activity result can
	 * arrive before onResume has run.
	 */
	private MCAttechmentController mAttachmentController;
	/**
	 * Paging offset for fetching older messages from the server. PopulateConversationTask sets it
	 * to the size of the first page. LoadMoreConversationsTask falls back to the list size when it
	 * is 0 or less, and adds each fetched page's size.
	 */
	private int rangeStart;
	private String mPatientName = "";

	/**
	 * Static flag, true while the composer holds something unsent: typed text in a new
	 * conversation, or any attachment preview. The call buttons ask for confirmation while it is
	 * true. Sending, hidePreviewLayout and onDestroy clear it.
	 */
	public static boolean isPendingMessage = false;

	/**
	 * Id of the message chosen for forwarding. Once recipients are picked it is handed to
	 * onForwardMessage on tablet or to actionForwardMessage on phone.
	 */
	private String selMsgId;

	/**
	 * mImageName, mPatientId and mAudioPage name the pending image, patient report and audio
	 * attachment. Each set*Preview method nulls the other two, and hidePreviewLayout nulls all
	 * three, so at most one attachment is sent with a message.
	 */
	private String mImageName;
	private String mPatientId;
	private String mPagerId;
	/**
	 * Addresses shown as non-editable in the contact picker. extractRecipientAddressList appends
	 * an Address for each entry of mRecipientMap, and addContact appends each picked address that
	 * is not yet in the list.
	 */
	private ArrayList<Address> addedContactList = new ArrayList<Address>();
	/**
	 * Recipients keyed by user id, or by phone number for phone-book contacts (address type 6, or
	 * the phone-book radio choice with an id lacking '@'). A size of one marks a one-to-one thread
	 * and sets MCUtil.IS_GROUP_THREAD false; larger sizes set it true.
	 */
	private HashMap<String, Contact> mRecipientMap;
	/**
	 * Contact picked in the tablet selection popup; btn_done turns it into a Contact and then
	 * clears it. btnDone only becomes visible after an item click has set this field.
	 */
	private Address selectedContact;
	/**
	 * Results of the last SearchContacts run. Handler message 1 shows them and refreshDBContacts
	 * writes their presence back to storage.
	 */
	private ArrayList<Address> serverUserList;
	/**
	 * Recipient ids taken from mRecipientMap by the first method that needs them. Element 0 is the
	 * single recipient in a one-to-one thread, and most status and call code reads only that
	 * element.
	 */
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
	/**
	 * Tablet-only recording dialog. showAudioRecordingPopup dismisses any previous one before
	 * building a new one.
	 */
	private Dialog audioRecPoup;
	private ToggleButton mPlayPauseBtn;
	private ToggleButton mBlutoothBtn;
	private ToggleButton mSpeakerBtn;
	/**
	 * Seconds counted by chronometer ticks. Both the recording tick listener and the preview
	 * playback tick listener advance it, so it holds the recording length while recording and the
	 * played position during playback.
	 */
	private int mCurrentDuration;
	private MCAudioController mAudioController;
	private ToneGenerator mNotificationSound;
	/**
	 * Recording length kept when recording stops. A value of 0 means stop was not pressed, and in
	 * that case done takes mCurrentDuration instead.
	 */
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

	/**
	 * Last trimmed text of the contact search box. It is kept so that changing the radio button
	 * can run the search again with the same text.
	 */
	private String enteredText;
	private String mThreadId;

	private boolean msgFwdFlag;

	/**
	 * Limits the GcmManager send in onStart to once per fragment instance.
	 */
	private boolean isGcmAlreadySent;
	/**
	 * True between onResume and onPause. It is separate from Fragment.isVisible(), which
	 * showOfflineUserStatusMessage calls instead; setUserStatusTablet reads this field.
	 */
	private boolean isVisible;
	/**
	 * True for a conversation that has no sent message yet. It makes onStart look up or build a
	 * thread id, makes typed text count as pending, and stops onPause from saving a draft.
	 * showConversationsList clears it once messages exist, and both send tasks clear it.
	 */
	private boolean mIsNewMessage;
	private boolean mIsMsgWhileOngoingCall;
	/**
	 * Only the first fetchThreadConversations call decides whether the load-more header starts
	 * visible: shown when stored messages exist, hidden when there are none.
	 */
	private boolean firstRun = true;

	private boolean mIsBroadcastMessage;
	/**
	 * Id of a message whose content fills the composer, taken from the pager_id argument. onResume
	 * applies it through setFowardedMessageView, which acts only on its first run.
	 */
	private String fwdMsgId;
	private String mRecipientId;
	/**
	 * Set to -1 by extractDataFromBundle. A value of 0 blocks sending to the single recipient and
	 * shows the offline message. validateAndSendMessage sets it to 1 for recipients whose id has
	 * no '@'.
	 */
	private int mRecipientAwayStatus;

	/**
	 * True sends with priority CRITICAL. validateAndSendMessage resets it to false after a send or
	 * after the empty-text toast.
	 */
	private boolean mIsImportant;

	/**
	 * Set by getRecepientName only when the thread has one recipient. The call methods do nothing
	 * while callerId is null, and use the id as the name when the name is null or the text null.
	 */
	private String callerId;
	private String callerName;
	/**
	 * Meeting details copied from a forwarded message by setFowardedMessageView. sendMessage
	 * passes them with every message it adds afterwards.
	 */
	private MyMeeting meetingDetails;

	/**
	 * Patient report descriptors. The empty defaults are replaced by the arguments, the tablet
	 * container, a forwarded message or the patient picker result. All of them go into an
	 * EChartReportAttachment when sending.
	 */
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
	/**
	 * Suppresses the beep when code, rather than the user, unchecks the recorder's play toggle.
	 * Paths that stop audio themselves set it true first. A user starting playback sets it false,
	 * so the next uncheck beeps.
	 */
	private boolean isOutside = false;
	/**
	 * Dialog field shared by showPendingMessageAlertBeforeCall, which always builds a new dialog,
	 * and showAudioRecAlert, which builds one only when this is null.
	 */
	private AlertDialog alertDialog;
	private ArrayList<EChartPatient> patientList;

	private String[] mTemplateList;
	private PopupWindow mTemplateSelectorPopup;
	/**
	 * -1 means no template is chosen. Every click and every cancel resets it to -1.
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
	/**
	 * Makes setFowardedMessageView apply the forwarded message only once, although onResume calls
	 * it on every resume while fwdMsgId is set.
	 */
	private boolean alreadyShown;
	/**
	 * Id of the checked radio button in the contact popup, 0 until one is checked.
	 * R.id.radio_phonebook makes SearchContacts search the local phone book instead of the server,
	 * and makes btn_done key a non-'@' pick by phone number.
	 */
	private int radioButtonSelected = 0;
	
	
	/**
	 * unseenCount is the number of unseen messages passed in the arguments. unseenHeaderPosition
	 * is the row of the unseen header, the list size minus that count: with 12 messages and 3
	 * unseen, the header sits at row 9.
	 */
	int unseenCount =0;
	int unseenHeaderPosition =0;

	/**
	 * Row last tapped or long-pressed. addMessageToSelection compares it with the header row to
	 * decide whether the index must be shifted by one.
	 */
	private int currentSelectedItem = -1;

	/**
	 * Auto-refresh hook registered with MCController. It records the last visible row so the next
	 * showConversationsList keeps the scroll position, then refreshes presence without forcing.
	 */
	public class MessageRecipientsRefreshListener extends AutoRefreshListener {
		@Override
		public void refreshContactStatus() {
			curSelIndex = mConversationListView.getLastVisiblePosition();
			new RefreshContactsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * True while a recording runs. Pressing send while it is true asks for confirmation first.
	 */
	private boolean isChronometerRunning = false;

	/**
	 * Click handler for the recording controls, shared by the tablet dialog and the phone's inline
	 * view. The m* recorder fields point at whichever views were bound last, so this handler
	 * always drives the current recorder.
	 */
	private final View.OnClickListener audioRecordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MCUtil.performClickVibrate();
			switch (v.getId()) {
			// Close drops the pending image, audio and patient fields and the recording flag, then
			// dismisses the dialog.
			case R.id.btn_close:
				mImageName = null;
				mAudioPage = null;
				mPatientId = null;
				isChronometerRunning = false;
				audioRecPoup.dismiss();
				break;

			case R.id.rc_msg_done:
				// Done needs a recording: mAudioPage stays null until record has been pressed.
				if (mAudioPage == null) {
					Toast.makeText(actContext, R.string.msg_audio_not_recorded, Toast.LENGTH_SHORT).show();
				} else {
					isChronometerRunning = false;
					isOutside = true;
					try {
						// When stop was never pressed, mAudioSize is still 0, so the running
						// counter becomes the length. For example, 12 ticks give a preview bar
						// sized 12 - 2 = 10.
						if (mAudioSize == 0) {
							mAudioSize = mCurrentDuration;
						}
						stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn);
						// Each recorder action beeps through the tone generator that onResume
						// creates.
						mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
						mAudioController.configureProgress(mPreviewAudioProgress, mAudioSize - 2,
								mPreviewMsgAudioSize);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The dialog only exists on tablet. On phone, setAudioPreview below replaces
					// the inline recorder with the audio preview.
					if (audioRecPoup != null) {
						audioRecPoup.dismiss();
					}
					setAudioPreview();
					
				}
				break;

			// Record first stops any playback, then starts a new file. The bluetooth toggle's
			// state is saved and restored around stopRecordingAudio, because that call is handed
			// the button.
			case R.id.rc_msg_record:
				try {
					isChronometerRunning = true;
					mRecord.setVisibility(View.GONE);
					mBlutoothBtn.setVisibility(View.GONE);
					isOutside = true;
					mAudioSize = 0;
					boolean temp = mBlutoothBtn.isChecked();
					stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn);
					mBlutoothBtn.setChecked(temp);
					mStop.setClickable(true);
					// The file name is the current time in milliseconds, so each recording gets a
					// new name. mCurrentDuration restarts at 0 for the tick listener.
					mAudioPage = "" + System.currentTimeMillis();
					mCurrentDuration = 0;
					// recorAudio records under the new name and drives the progress bar, timer and
					// limit label given to it.
					mAudioController.recorAudio(mAudioPage, actContext, mRecProgress, mRecTimer, mAudioLimit);
					mOnRecProgress.setVisibility(View.VISIBLE);
					mPlayPauseBtn.setVisibility(View.GONE);
					mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
				} catch (IOException | IllegalStateException e) {
					LogAdapter.trace("Not able to record voice", e);
				}
				break;

			// Stop fixes the length from the tick counter and swaps the record, stop and play
			// controls so the clip can be played back.
			case R.id.rc_msg_stop:
				try {
					isChronometerRunning = false;
					mRecord.setVisibility(View.VISIBLE);
					mBlutoothBtn.setVisibility(View.VISIBLE);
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
	 * Row to restore after the next list rebuild; -1 means scroll to the last row.
	 * showConversationsList resets it to -1 after using it.
	 */
	private int curSelIndex = -1;

	/**
	 * Latest contact search. The search box's watcher cancels it on each keystroke; a cancelled
	 * AsyncTask does not run onPostExecute, so its results never reach the handler.
	 */
	private AsyncTask<String, Void, Void> mSearchContactsTask = null;

	/**
	 * Contextual mode for selected messages, started from onLongClick on the toolbar.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Ending the mode clears the selection and the unseen count; updateCountAndPosition(0)
			// moves the header row to the list size.
			currentSelectedItem = -1;
			mConversationListAdapter.clearSelection();
			updateCountAndPosition(0);
			actionMode = null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Items are looked up here once per mode. Deselect-all starts hidden, and
			// showRespectiveActionMenu sets the rest from the first selected message.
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
			deSelectAllMenuItem.setVisible(false);
			showRespectiveActionMenu();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because item visibility is changed directly on the stored MenuItems,
			// not here.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			ArrayList<Message> arrayList = mConversationListAdapter
					.getSelectedMessages();
			int noOfSelectedItems = arrayList.size();

			// An empty selection keeps the mode open and does nothing.
			if (noOfSelectedItems == 0) {
				return true;
			}
			int id = item.getItemId();
			// Copy takes only the first selected message. With more than one selected,
			// updateActionMenu hides the copy item.
			if (id == R.id.msg_copy) {
				Message msg = arrayList.get(0);

				String tempMsg = msg.getMessage();
				// meeting types 2, 3 and 4 also carry start and end times
				if (msg.getMeetingDetails() != null
						&& ((msg.getMeetingDetails().getMeetingType() == 2)
								|| (msg.getMeetingDetails().getMeetingType() == 3) || (msg
								.getMeetingDetails().getMeetingType() == 4))) {
					// For these meeting types the copied text gets start and end lines appended,
					// formatted by MCFHelper's meeting time.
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
				// Copy ends the mode after the text reaches the clipboard.
				mode.finish();
			} else if (id == R.id.msg_forward) {
				Message msg = arrayList.get(0);
				msgFwdFlag = true;
				selMsgId = msg.getId();

				if (MobileCare.sIsTablet) {
					showContactSelectionPopup(ACTION_TYPE_FORWARD);
				} else {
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
				// Retry passes the message's response status as forwardOrResend.
				// resendUndeliveredMessage treats 2 as a forward under a new id, and any other
				// value as a resend of the same id.
				Message msg = arrayList.get(0);
				resendUndeliveredMessage(msg.getId(), msg.getResponseStatus());
				mode.finish();
			} else if (id == R.id.msg_info) {
				Message msg = arrayList.get(0);
				if (mRecipientsCallback == null) {
					MCMessageReportScreen.actionMessageReport(actContext,
							msg.getId(), extractRecipientIdList());
				} else {
					mRecipientsCallback.onMessageRecipientsDeliveryStatusSelected(
							msg.getId(), extractRecipientIdList());
				}
				mode.finish();
			} else if (id == R.id.msg_select_all) {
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

	/**
	 * Uses the looper of the thread that constructs the fragment, the main thread in normal use,
	 * so background searches post here to touch adapters and views. Message 1 carries contact
	 * search results, 2 patient search results, and 3 the default patient list.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Contact results are shown only while the search box still has focus. The
					// dropdown opens only while the popup is showing and the activity is not
					// finishing. Shown contacts are also written back to storage.
					if ((serverUserList != null) && !serverUserList.isEmpty()) {
						if (userBox.isFocused()) {
							MCUserTabAdapter mAdapter = new MCUserTabAdapter(actContext, serverUserList);
							userBox.setAdapter(mAdapter);
							userBox.bringToFront();
							if ((contactSelectionPoup != null) && contactSelectionPoup.isShowing() && !actContext.isFinishing()) {
								userBox.showDropDown();
							}
							refreshDBContacts(serverUserList);
						}
					}
					break;

				case 2:
					// Search results replace the box's adapter. The default patient list is hidden
					// while the box holds any text, and shown again when it is empty.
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
					if (userBox.getText().length() > 0) {
						patientListView.setVisibility(View.GONE);
					} else {
						patientListView.setVisibility(View.VISIBLE);
					}
					break;

				case 3:
					// The default list goes into the list view, with the autocomplete dropdown
					// closed.
					userBox.dismissDropDown();
					if ((patientList != null) && !patientList.isEmpty()) {
						MCPatientListAdapter customPatAdapter = new MCPatientListAdapter(actContext, patientList, false);
						patientListView.setAdapter(customPatAdapter);
						patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> hListView, View view, int msg, long id) {
								MCUtil.performClickVibrate();
								// The composer is saved to the tablet container before the popup
								// closes.
								saveScreenState();
								EChartPatient user = patientList.get(msg);
								patientSelectionPoup.dismiss();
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
			// Contacts picked on phone arrive as a parcelable list under addressList and go
			// straight to addContact.
			ArrayList<Address> mlist = intent.getParcelableArrayListExtra("addressList");
			addContact(mlist);
		}

	};

	/**
	 * Only phone hosts pick contacts through another activity that broadcasts the result, so only
	 * they register. onDestroy unregisters under the same condition.
	 */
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
	
	/**
	 * Only the image name, thread id and tags come from saved state. Everything else is read again
	 * from the arguments or the tablet container in onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) { // reestablish fragment state
			mImageName = savedInstanceState.getString("imageAttachmentName");
			mThreadId = savedInstanceState.getString("threadId");
			mTagList = (ArrayList<String>) savedInstanceState.getSerializable("tagList");

		}
		return inflater.inflate(R.layout.conversation_screen, container, false);

	}

	/**
	 * Each interface is tried in its own try block, so a host that implements only some of them
	 * leaves the other fields null and the cast failure is ignored.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		actContext = activity;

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

	/**
	 * The setup block runs only while conversationParentLayout is null, that is before initViews
	 * has bound the views. The code after it runs on every start.
	 */
	@Override
	public void onStart() {

		super.onStart();
		if (conversationParentLayout == null) {
			initViews();

			try {
				// Only the tablet host is an MCTMessageContainer; on phone the cast throws and is
				// logged. Screen mode 2, set by saveScreenState before a picker dialog, means the
				// composer was stored there. It is restored and the mode reset to 0.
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
				// Arguments make the conversation visible and fill the recipient, thread and
				// attachment fields. Where a field is already set, extractDataFromBundle mostly
				// keeps it, so container state restored above survives.
				conversationParentLayout.setVisibility(View.VISIBLE);
				extractDataFromBundle(bundle);
				onAttachmentSelected(bundle.getInt("attachment_id")); // an Attach choice made before the thread opened, or 0: none

				// In a one-to-one thread whose recipient id contains '@', GcmManager is told about
				// that user once per fragment.
				if (!MCUtil.IS_GROUP_THREAD) {
					if(null == userIdList){
						userIdList = extractRecipientIdList();
					}
					String user = userIdList.get(0);
					
					if (user.contains("@") && !isGcmAlreadySent) {
						GcmManager.getInstance().setUserId(user).send();
						isGcmAlreadySent = true;
					}
				}
			} else if (mThreadId == null) {
				// With no arguments and no thread id there is nothing to show. The view is hidden
				// and the rest of onStart, including listener and status setup, is skipped.
				conversationParentLayout.setVisibility(View.INVISIBLE);
				return;
			}

			// In a broadcast thread only its owner, whose user id starts the thread id, can send,
			// and only with broadcasting enabled. Everyone else sees the reply hint instead of the
			// send bar.
			if (isBroadcastConversationView()) {
				MCUtil.IS_BROADCAST_THREAD = true;
				UserProfile appUser = MobileCare.getAppUser();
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

			// Broadcast threads hide patient records and, on tablet, adding users.
			if (MCUtil.IS_BROADCAST_THREAD || mIsBroadcastMessage) {
				if (MobileCare.sIsTablet) {
					btnAddUser.setVisibility(View.GONE);
					addUserLayout.setVisibility(View.GONE);
				}				
				layoutPatientRecord.setVisibility(View.GONE);
			}

		}

		// The importance toggle is redrawn from mIsImportant on every start, since the tablet
		// container or the arguments may have set it.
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

		// A new conversation reuses an existing thread with the same recipients or builds a fresh
		// id through checkForExistingThread.
		if (mIsNewMessage) {
			mThreadId = checkForExistingThread();
		}

		if (mThreadId != null) {
			// Stored messages are shown at once. Only when MCUtil.threadMap has no entry for this
			// thread are the first server page and a presence refresh fetched. A value of 1 means
			// no older pages are left, so the load-more header is hidden.
			fetchThreadConversations(mThreadId);

			acknowledgeUnreadConversations();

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

		// Marks the composer pending in new conversations. count > 0 means the last edit inserted
		// characters, so a deletion clears the flag even when text remains.
		mMessageBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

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

				// After each edit the tag layout is brought back, unless the user removed the tag.
				if (!isTagRemoved) {
					int visible = tagLayout.getVisibility();
					if (visible == View.GONE) {
						displayTagLayout();
					}
				}
			}
		});

		// Tablet call buttons are shown only for a one-to-one, non-broadcast thread, and video
		// also needs a valid video license.
		if (MobileCare.sIsTablet) {

			if ((mRecipientMap.size() == 1) && !isBroadcastConversationView()) {
				if (!MCLicenseManager.isVideoEnabled() || MCLicenseManager.isVideoExpired()) {
					videoCall.setVisibility(View.GONE);
				}
				if (null == userIdList) {
					userIdList = extractRecipientIdList();
				}
				// An id without '@' is a phone contact: video is hidden, and audio is shown only
				// with a valid IPBX license.
				if (userIdList != null && !userIdList.get(0).contains("@")) {
					videoCall.setVisibility(View.GONE);
					if (!MCLicenseManager.isIPBXEnabled() || MCLicenseManager.isIPBXExpired())
						audioCall.setVisibility(View.GONE);
				}
				// getRecipientDetails also caches the address in mRecipientDetails for the send
				// and call paths.
				showOfflineUserStatusMessage(getRecipientDetails(userIdList), false);

				setUserStatusTablet();
			} else {
				audioCall.setVisibility(View.GONE);
				videoCall.setVisibility(View.GONE);
			}

		} else {

			// Phone toolbar: the title comes from the recipient names, then the status subtitle
			// and the avatar are set.
			title.setText(getRecepientName());
			setUserStatus();
			setTitleIcon();

		}

	}

	/**
	 * Runs on every resume. It announces the open thread, refreshes date formats, registers the
	 * listeners, and restores the image preview, forwarded content and draft.
	 */
	@Override
	public void onResume() {
		super.onResume();

		isVisible = true;

		if ((conversationLoadedCallback != null) && (mThreadId != null)) {
			conversationLoadedCallback.onConversationLoaded(mThreadId);
		}
		// Pending message notifications and the message reminder are cleared each time the screen
		// resumes.
		MCController.getInstance().cancelMessageNotification(MobileCare.app);
		mcfHelper.refreshDateFormats(actContext);
		MCController.getInstance().stopMessageReminder(actContext);
		
		if (mMessageViewListener == null) {
			mMessageViewListener = new MessageViewListener();
		}
		
		MCController.getInstance().setMessageViewListener(mMessageViewListener);
		
		// The open thread id goes to MCController; onPause sets it back to null.
		MCController.getInstance().setOpenedConversationThread(mThreadId);

		if (mAttachmentController == null) {
			mAttachmentController = MCAttechmentController.getInstance();
		}

		if (mAudioController == null) {
			mAudioController = MCAudioController.getInstance();
		}

		// The tone generator uses the notification stream at volume 100. If construction throws,
		// mNotificationSound stays null.
		if (mNotificationSound == null) {
			try {
				mNotificationSound = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An image name restored from saved state, or set before resume, brings back its preview.
		// The thumbnail comes from the upload folder, or a placeholder icon is shown when none
		// opens.
		if ((mImageName != null) && MCUtil.validateFileName(mImageName)) {

			try {
				if (mAttachmentController.openAttachmentThumb(MCConstants.UPLOAD_FILE_PATH, mImageName) == null) {
					mImagePreview.setImageResource(R.drawable.ic_img_attachment);
				} else {
					mImagePreview.setImageBitmap(mAttachmentController.openAttachmentThumb(MCConstants.UPLOAD_FILE_PATH, mImageName));
				}
				File file = new File(mAttachmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName));
				String Path = file.getAbsolutePath();
				// The preview label is the last path segment, so a/b/c.jpg gives c.jpg.
				String[] sArray = Path.split("/");
				String result = sArray[sArray.length - 1];
				mImagePreviewName.setText(result);
			} catch (IOException e) {
				e.printStackTrace();
			}
			setImagePreview();
			// The list is reloaded from storage on every resume, with or without an image.
			fetchThreadConversations(mThreadId);
		} else if (mThreadId != null) {
			fetchThreadConversations(mThreadId);
		}

		// A forwarded message fills the composer; setFowardedMessageView returns at once after its
		// first run.
		if (fwdMsgId != null) {
			setFowardedMessageView();
		}

		if (!MobileCare.sIsTablet) {

			// On phone the keyboard is hidden on resume.
			MCUtil.hideKeyboard(actContext, mMessageBox);
		}

		if (mAutoRefreshListener == null) {
			mAutoRefreshListener = new MessageRecipientsRefreshListener();
		}
		MCController.getInstance().setAutoRefreshListener(mAutoRefreshListener);

		// A saved draft for this thread is moved into the message box and removed from the stored
		// map, so it is restored once. onPause stores the current text again.
		Map<String, String> msgDraftsMap = MCController.getInstance().getMessageDraftsFromPreference(actContext);

		if ((mThreadId != null) && msgDraftsMap.containsKey(mThreadId)) {
			String drafts = msgDraftsMap.get(mThreadId);
			if (drafts != null) {
				mMessageBox.setText("");
				mMessageBox.setText(drafts);
				msgDraftsMap.remove(mThreadId);
				MCController.getInstance().saveMessageDraftsToPreference(actContext, msgDraftsMap);
			}
		}
	}

    /**
     * Reads the thread, recipient, attachment and flag values from the arguments. Fields already
     * set (recipient map, thread id, importance, patient report, tag) are kept, so restored state
     * wins. A recipient_id argument always replaces the map with that single contact.
     */
    public void extractDataFromBundle(Bundle args) {
        //get mRecipientMap object from the arguments if not set yet
        if (mRecipientMap == null) {
            // The recipient map arrives wrapped in a ParcelableMap under recipient_map.
            ParcelableMap tempMap = (ParcelableMap) args
                    .getParcelable("recipient_map");
            if (tempMap != null) {
                mRecipientMap = tempMap.getMap();
            }
        }
        // An absent key reads as 0, which means no unseen header.
        unseenCount = args.getInt("KEY_UNSEEN_COUNT");
        mRecipientId = args.getString("recipient_id");
        mRecipientTitle = args.getString("contact_title");
        mRecipientFirstName = args.getString("contact_fname");
        mRecipientLastName = args.getString("contact_lname");
        mIsNewMessage = args.getBoolean("new_message", false);
        mIsBroadcastMessage = args.getBoolean("broadcast_message",
                false);
        if (mThreadId == null) {
            mThreadId = args.getString("thread_id");
        }
        args.getBoolean("draft_flag", false);
        // Importance can only be turned on from the arguments; a true value already set is kept.
        if (!mIsImportant) {
            mIsImportant = args.getBoolean("importance", false);
        }
        mIsMsgWhileOngoingCall = args.getBoolean(
                "message_while_ongoing_call", false);

        // to find status of the user
        mRecipientAwayStatus = -1;
        //check with application patient id is not null or not
        if (mPatientId == null) {
            // The patient report fields are read together, and only when no patient is set yet, so
            // a report chosen earlier is kept.
            mPatientId = args.getString("patient_id");
            mPatientMRN = args.getString("patient_mrn");
            mPatientName = args.getString("patient_name");
            mReportId = args.getString("report_id");
            mReportName = args.getString("report_name");
            mLabResultId = args.getString("lab_result_id");
            mOrderType = args.getString("imaging_report_type");
            mOrderNumber = args.getString("imaging_report_no");
            mVisiDeviceType = args.getString("device_flag");

        }

        // A tag from the arguments is used only when none is pending, and shown only if the user
        // has not removed the tag.
        if (attachedTagName == null) {
            attachedTagName = args.getString("tag_name");
        }
        if (attachedTagName != null && !isTagRemoved) {
            displayTagLayout();
        }
        //single recipient chat
        if (mRecipientId != null) {
            // recipient_id builds a one-entry map from the contact_title, contact_fname and
            // contact_lname arguments.
            mRecipientMap = new HashMap<String, Contact>();
            mRecipientMap
                    .put(mRecipientId, new Contact(mRecipientId, mRecipientTitle,
                            mRecipientFirstName, mRecipientLastName));
        }
        // The static group flag follows the recipient count. mRecipientMap must be non-null here,
        // from the arguments or from earlier state.
        MCUtil.IS_GROUP_THREAD = mRecipientMap.size() == 1 ? false : true;
        // A patient in the arguments opens the patient report preview.
        if (mPatientId != null) {
            setPatientRecordPreview();
        }
        fwdMsgId = args.getString("pager_id");

        // recipientsView exists only on tablet; on phone the names are shown in the toolbar
        // instead.
        if (recipientsView != null) {
            recipientsView.setText(getRecepientName());
        }

    }

    /**
     * Set click listeners for audio view
     */
    private void setAudioViewListeners() {
        // Controls of the attachment preview's player. Checking beeps and plays the file from the
        // upload or download folder; unchecking stops it through MCAudioController.
        mPreviewPlayPauseBtn
                .setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {
                        mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
                        if (isChecked) {
                            startPlaying(mPreviewAudioProgress,
                                    mPreviewMsgPlayTimer,
                                    mPreviewPlayPauseBtn, mPreviewBlutoothBtn,
                                    mPreviewSpeakerBtn, mPreviewMsgAudioSize);
                        } else {
                            try {
                                mAudioController.stopPlayingAudio(
                                        mPreviewAudioProgress,
                                        mPreviewMsgPlayTimer,
                                        mPreviewPlayPauseBtn, mPreviewBlutoothBtn,
                                        mPreviewSpeakerBtn);
                            } catch (IOException e) {
                                LogAdapter.trace("stopPlayingAudio", e);
                            }
                        }
                    }
                });
        // Each tick shows the count before incrementing it. After startPlaying resets the counter
        // to 0, ticks set progress -1, 0, 1 and so on, and ProgressBar clamps the -1 to 0.
        mPreviewMsgPlayTimer
                .setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer ch) {
                        mPreviewAudioProgress.setProgress(mCurrentDuration - 1);
                        mCurrentDuration++;
                    }
                });
        // Bluetooth and speaker outputs exclude each other: turning one on unchecks the other.
        // Bluetooth stays checked only when a device is paired.
        mPreviewBlutoothBtn
                .setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {
                        MCAudioController audioCntrl = MCAudioController
                                .getInstance();
                        if (isChecked) {
                            if (audioCntrl.IsBluetoothPaired()) {
                                mPreviewSpeakerBtn.setChecked(false);
                                audioCntrl.startBtSpeaker(actContext);
                                mPreviewBlutoothBtn
                                        .setBackgroundResource(R.drawable.ic_bluetooth_black_24dp);
                            } else {
                                mPreviewBlutoothBtn.setChecked(false);
                            }
                        } else {
                            audioCntrl.stopBtSpeaker(actContext);
                            mPreviewBlutoothBtn
                                    .setBackgroundResource(R.drawable.ic_bluetooth_disabled_black_24dp);
                        }
                    }
                });
        mPreviewSpeakerBtn
                .setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {
                        MCAudioController audioCntrl = MCAudioController
                                .getInstance();
                        if (isChecked) {
                            mPreviewBlutoothBtn.setChecked(false);
                            audioCntrl.startSpeakerPhone(actContext);
                            mPreviewSpeakerBtn
                                    .setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
                        } else {
                            audioCntrl.stopSpeakerPhone(actContext);
                            mPreviewSpeakerBtn
                                    .setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
                        }
                    }
                });
    }

    /**
     * Taps add a message to the selection or remove it, but only while the selection mode is open.
     */
    @Override
    public void onSingleClick(int position, View cv) {
        Log.d("ConversationFragment", "onSingleClick: ");
        if (actionMode == null) return;
        currentSelectedItem = position;

        addMessageToSelection(position, cv);
        updateActionMenu();
    }

    @Override
    public void onLongClick(int position, View cv) {
        Log.d("ConversationFragment", "onLongClick: ");
        // A long press opens the selection mode with this row selected, except on the unseen
        // header row.
        if (actionMode == null) {

            if (unseenCount != 0 && unseenHeaderPosition == position)
                return;
            currentSelectedItem = position;
            addMessageToSelection(position, cv);
            ConversationFragment.this.toolbar.startActionMode(actionModeCallback);
        }
    }


    /**
     * Maps a list row to a message and toggles its selection in the adapter. Rows after the unseen
     * header shift down by one: with the header at row 9, tapping row 10 selects message index 9.
     * The callers set currentSelectedItem first, since the check reads it.
     */
    public void addMessageToSelection(int position, @Nullable View v) {
        // skip the unseen messages header row
        if (unseenCount != 0 && currentSelectedItem > unseenHeaderPosition)
            --position;
        Message selMessage = mConversationList.get(position);
        // A null entry is logged and ignored.
        if (selMessage == null) {
            Log.d("ConversationFragment", "addMessageToSelection: ");
            return;
        }
        mConversationListAdapter.addRemoveMessageToSelection(selMessage, v);
    }


    /**
     * Recomputes the menu after a selection change. All selected shows deselect-all; none ends the
     * mode; one rebuilds the single-message items. More than one hides copy, forward, recall,
     * retry and info, leaves delete, and titles the mode with the count.
     */
    private void updateActionMenu() {
        int currentSelectedCount = mConversationListAdapter.getSelectedMessages().size();
        if (currentSelectedCount == mConversationList.size()) {
            handleSelectAllMenuItem(true);
        } else
            handleSelectAllMenuItem(false);
        if (currentSelectedCount == 0) {
            if (actionMode != null) actionMode.finish();
        } else if (currentSelectedCount == 1) showRespectiveActionMenu();
        else {
            actionMode.setTitle("" + currentSelectedCount);
            copyMenuItem.setVisible(false);
            forwardMenuItem.setVisible(false);
            recallMenuItem.setVisible(false);
            retryMenuItem.setVisible(false);
            messageInfoMenuItem.setVisible(false);
        }
    }

    /**
     * A thread counts as broadcast when its id contains _broadcast_. checkForExistingThread,
     * onAttachmentSelected and showRespectiveActionMenu test the same marker.
     */
    private boolean isBroadcastConversationView() {
        return mThreadId != null
                && mThreadId.contains("_broadcast_");
    }

    /**
     * Display the received or selected conversation list.
     */
    private void showConversationsList() {
        // Sorts oldest first, creates or refreshes the adapter, then scrolls. The target is
        // curSelIndex when one was saved, otherwise the end; when there are unseen messages, it is
        // the unseen header.
        sortByTime();
        // Once messages exist, the conversation is no longer new.
        if (mConversationList.size() > 0 && mIsNewMessage) {
            mIsNewMessage = false;
        }
        // create the adapter on first use
        if (mConversationListAdapter == null) {
            mConversationListAdapter = new MCConversationAdapter(actContext,
                    mConversationList, extractRecipientIdList(), false,
                    mTagTapCallback, mRecipientsCallback, mMsgReplyCallback,
                    mPatientAttachmentSelectedCallback,
                    mPatReportViewingCallback, false, isBroadcastConversationView(),
                    mContactSelectCallback,
                    unseenCount,
                    this);
        } else {
            mConversationListAdapter.notifyDataSetChanged();
        }
        // setAdapter runs on every call and resets the list's scroll position, which is why a
        // selection is always set right afterwards.
        mConversationListView.setOnItemLongClickListener(this);
        mConversationListView.setAdapter(mConversationListAdapter);
        if (curSelIndex == -1) mConversationListView.setSelection(mConversationListAdapter.getCount());
        else {
            mConversationListView.setSelection(curSelIndex);
            curSelIndex = -1;
        }
        if (unseenCount != 0) {
            updateCountAndPosition(unseenCount);
            mConversationListView.setSelection(unseenHeaderPosition);
        }
        // The notification badge is refreshed after every rebuild.
        MCController.getInstance().updateNotificationBadge();
    }

    /**
     * Stores the unseen count and puts the header at the list size minus the count. A count of 0
     * moves it past the last message: 10 messages give row 10.
     */
    private void updateCountAndPosition(int unseenCount) {
        this.unseenCount = unseenCount;
        this.unseenHeaderPosition = mConversationList.size() - unseenCount;
    }


    /**
     * Fills the composer from the message fwdMsgId names: its first tag, CRITICAL priority, text,
     * meeting details, and one attachment, checked as image, then voice, then patient report. Runs
     * once per instance.
     */
    private void setFowardedMessageView() {

        if (alreadyShown) {
            return;
        }
        alreadyShown = true;
        File attLocalFile = null;
        Message message = null;
        try {
            // The local copy is tried first, then the server copy. A message whose id is null
            // counts as not found and ends with a toast.
            message = MobileCare.getMCStorage().getMessageDetails(fwdMsgId);
        } catch (UnavailableStorageException e1) {
            LogAdapter.trace("setFowardedMessageView", e1);
        }
        if (message.getId() == null) {
            try {
                message = MobileCare.getMCStorage().getServerMessageDetails(fwdMsgId);
            } catch (UnavailableStorageException e1) {
                LogAdapter.trace("setFowardedMessageView", e1);
            }
        }

        if (message.getId() == null) {
            Toast.makeText(actContext, R.string.msg_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        meetingDetails = message.getMeetingDetails();
//        checking for attached tag in forwarded message
        ArrayList<String> tagList = message.getTagList();
        // Only the first tag is carried over, since validateAndSendMessage allows one distinct
        // tag.
        if (tagList.size() > 0) {
            attachedTagName = tagList.get(0);
            displayTagLayout();
        }
//        checking for critical priority
        if (message.getPriority().equalsIgnoreCase("CRITICAL")) {
            mIsImportant = true;
            btnImportance.setBackgroundResource(R.drawable.ic_alert_warning_red_18dp);
            btnImportance.setChecked(true);
        }
        mMessageBox.setText(message.getMessage());
        // forward meta data attachments
        if (message.getImageAttId() != null
                && !message.getImageAttId().equals("")) {

            // Only the last segment of the attachment id is kept as the file name.
            String[] values = message.getImageAttId().split("/");
            mImageName = values[values.length - 1];
            String sourcePath = MCConstants.DOWNLOAD_FILE_PATH;
            try {
                String filePath = mAttachmentController.sanitizeImagePath(sourcePath,
                        mImageName);
                attLocalFile = new File(filePath);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // An image found in the download folder is copied into the upload folder so sending
            // finds it there; otherwise the upload folder is checked as it is.
            if (attLocalFile != null && attLocalFile.exists()) {
                try {
                    String destinationPath = MCConstants.UPLOAD_FILE_PATH;

                    String filePath = mAttachmentController.sanitizeImagePath(destinationPath, mImageName);
                    MCUtil.copyFile(attLocalFile, new File(filePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                sourcePath = MCConstants.UPLOAD_FILE_PATH;
                try {
                    String filePath = mAttachmentController.sanitizeImagePath(sourcePath,
                            mImageName);
                    attLocalFile = new File(filePath);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Without a readable file or thumbnail the placeholder icon is shown. The name label
            // is set either way.
            if (attLocalFile == null || !attLocalFile.exists()) {
                mImagePreview.setImageResource(R.drawable.ic_img_attachment);
            } else {
                try {
                    if (mAttachmentController.openAttachmentThumb(
                            sourcePath, mImageName) == null) {
                        mImagePreview
                                .setImageResource(R.drawable.ic_img_attachment);
                    } else {
                        mImagePreview.setImageBitmap(mAttachmentController
                                .openAttachmentThumb(sourcePath, mImageName));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mImagePreviewName.setText(mImageName);
            setImagePreview();
        } else if (message.getVoiceMessageId() != null
                && !message.getVoiceMessageId().equals("")) {
            // A voice attachment keeps only its file name; startPlaying and sendMessage look it up
            // in the upload and download folders.
            String[] values = message.getVoiceMessageId().split("/");
            mAudioPage = values[values.length - 1];
            setAudioPreview();

        } else if (message.getPatientReportAttachment() != null) {
            // A patient report attachment is copied field by field into the composer's report
            // fields, then shown.
            EChartReportAttachment erAtt = message.getPatientReportAttachment();
            mPatientId = erAtt.getPatientId();
            mPatientMRN = erAtt.getPatientMRN();
            mPatientName = erAtt.getPatientName();
            mReportId = erAtt.getReportId();
            mReportName = erAtt.getReportName();
            mLabResultId = erAtt.getLabResultId();
            mOrderType = erAtt.getReportOrderType();
            mOrderNumber = erAtt.getReportOrderNumber();
            mVisiDeviceType = erAtt.getmVisiDevice();
            setPatientRecordPreview();
        }
    }

    /**
     * Reloads the thread from storage on the calling thread, normally the UI thread, then rebuilds
     * the list. Storage errors are logged and the rebuild is skipped.
     */
    private void fetchThreadConversations(String threadId) {
        try {
            mConversationList.clear();
            mConversationList.addAll(MobileCare.getMCStorage()
                    .getThreadConversations(threadId));
            if (firstRun) {
                if (mConversationList.size() > 0) {
                    loadLayout.setVisibility(View.VISIBLE);
                } else {
                    loadLayout.setVisibility(View.GONE);
                }
                firstRun = false;
            }
            showConversationsList();
        } catch (UnavailableStorageException e) {
            LogAdapter.trace("fetchThreadConversations", e);
        }
    }

    /**
     * To show the status of users based on the licensing details.
     */
    private void showOfflineUserStatusMessage(Address receiver, boolean alert) {
        // Only acts for recipients whose id has '@', and only while the fragment is visible.
        // Status 0 or 4 shows the red banner, worded by whether SMS notification is licensed;
        // other statuses hide it. With alert true a dialog is shown as well.
        if (receiver == null || !receiver.getUserId().contains("@")) return;
        if (!isVisible()) return;
        // decide and display the user status
        if (MCLicenseManager.isSMSNotificationEnabled()
                && !MCLicenseManager.isSMSNotificationExpired()) {
            // use alternative for offline user
            if (receiver.getMCStatus() == 0
                    || receiver.getMCStatus() == 4) {
                String message = getString(R.string.high_priority_err_msg,
                        MCUtil.getAppNameByAppMode());
                showOfflineAlert(alert, message);
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setBackgroundColor(actContext.getResources().getColor(R.color.error_layout_red));
                error.setTextColor(actContext.getResources().getColor(R.color.white));
                close.setCompoundDrawablesWithIntrinsicBounds(MCUtil.getTintDrawable(R.drawable.ic_clear_white_24dp, R.color.white), null, null, null);
                error.setText(getString(
                        R.string.not_delivered_err_msg,
                        MCUtil.getAppNameByAppMode(),
                        MCUtil.getAppNameByAppMode()));
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        } else {
            // display alert to user
            if (receiver.getMCStatus() == 0
                    || receiver.getMCStatus() == 4) {
                String message = getString(R.string.logout_user_err_msg,
                        MCUtil.getAppNameByAppMode());
                showOfflineAlert(alert, message);
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setBackgroundColor(actContext.getResources().getColor(R.color.error_layout_red));
                error.setTextColor(actContext.getResources().getColor(R.color.white));
                close.setCompoundDrawablesWithIntrinsicBounds(MCUtil.getTintDrawable(R.drawable.ic_clear_white_24dp, R.color.white), null, null, null);
                error.setText(R.string.user_unavailable_err_msg);
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a one-button dialog only when alert is true; the caller handles the banner.
     */
    private void showOfflineAlert(boolean alert, String message) {
        if (alert) {
            new AlertDialog.Builder(actContext)
                    .setTitle(MCUtil.getAppNameByAppMode())
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

	/**
	 * Acknowledge the unread messages of this conversation
	 */
	private void acknowledgeUnreadConversations() {
		// Sends read acknowledgements for the current user's unread messages in this thread in the
		// background. It is skipped when no messages are loaded, and no task starts when none are
		// unread.
		try {
			if (mConversationList.isEmpty()) {
				return;
			}
			ArrayList<String> mUnreadMessages = MobileCare
					.getMCStorage()
					.getUnreadMessageIds(mThreadId,
							MobileCare.getAppUser().getUserId());
			if (mUnreadMessages.size() > 0) {
				new AcknowledgeRead()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								mUnreadMessages);
			}

		} catch (UnavailableStorageException e) {
			LogAdapter.trace("acknowledgeUnreadConversations", e);
		}
	}

	/**
	 * Recipient ids in the map's iteration order, which a HashMap does not tie to insertion order.
	 */
	private ArrayList<String> extractRecipientIdList() {
		ArrayList<String> mReceipientList = new ArrayList<>(
				mRecipientMap.size());
		for (Map.Entry<String, Contact> item : mRecipientMap.entrySet()) {
			mReceipientList.add(item.getKey());
		}
		return mReceipientList;
	}

	/**
	 * Recipient contacts in the same iteration order, used as the recipient list of an outgoing
	 * message.
	 */
	private ArrayList<Contact> extractRecipientList() {
		ArrayList<Contact> mReceipientList = new ArrayList<>(
				mRecipientMap.size());
		for (Map.Entry<String, Contact> item : mRecipientMap.entrySet()) {
			mReceipientList.add(item.getValue());
		}
		return mReceipientList;
	}

	/**
	 * Appends an Address for each recipient to addedContactList and returns that shared list.
	 */
	private ArrayList<Address> extractRecipientAddressList() {
		for (Map.Entry<String, Contact> item : mRecipientMap.entrySet()) {
			addedContactList.add(new Address(item.getValue().getUserId(), item
					.getValue().getTitle(), item.getValue().getFirstName(),
					item.getValue().getLastName()));
		}
		return addedContactList;
	}

	/**
	 * Check if an existing conversation for given list exists
	 */
	private String checkForExistingThread() {
		// Finds the thread for the current recipients or builds a new id. Broadcasts are looked up
		// by recipients and sender. A broadcast id that is found but not prefixed by the user's id
		// gets a new id. One recipient outside broadcast gets a one-to-one id from both user ids.
		ArrayList<String> recipientList = extractRecipientIdList();
		String mThreadId = null;
		try {
			if (mIsBroadcastMessage) {
				mThreadId = MobileCare
						.getMCStorage()
						.fetchThreadIdForBroadcast(
								recipientList,
								MobileCare.getAppUser()
										.getUserId());
			} else {
				mThreadId = MobileCare.getMCStorage().fetchThreadId(
						recipientList);
			}
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("checkForExistingThread", e);
		}

		/**
		 * If there is no existing thread create a new thread id; a broadcast
		 * thread started by another user also gets a new thread id.
		 */
		if (mThreadId == null) {
			/**
			 * One-To-One Message
			 */
			if (!mIsBroadcastMessage && recipientList.size() == 1) {
				mThreadId = MCUtil.generateOneToOneMessageThreadId(MobileCare
						.getAppUser().getUserId(), recipientList.get(0));
			}
			/**
			 * One-To-Many Message
			 */
			else {
				mThreadId = MCUtil.generateMessageThreadId(MobileCare
						.getAppUser().getUserId(), mIsBroadcastMessage);
			}
		} else {
			if (mThreadId.contains("_broadcast_")
					&& !mThreadId.startsWith(MobileCare.getAppUser()
							.getUserId()))
				mThreadId = MCUtil.generateMessageThreadId(MobileCare
						.getAppUser().getUserId(), mIsBroadcastMessage);
		}
		return mThreadId;
	}

	/**
	 * Stops the shared player if it is playing, removes both listeners, clears the open-thread
	 * marker, and saves or removes this thread's draft.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
		MediaPlayer player = MCAudioController.getMediaPlayer();
		try {
			if (player.isPlaying()) {
				// stop and reset return the shared MediaPlayer to its idle state; any failure is
				// printed and ignored.
				player.stop();
				player.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MCController.getInstance().removeMessageViewListener(mMessageViewListener);
		MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);

		MCController.getInstance().setOpenedConversationThread(null);

		Map<String, String> draftList = MCController.getInstance()
				.getMessageDraftsFromPreference(actContext);
		// Non-empty text is stored as a draft only for existing conversations. Empty text removes
		// any draft of this thread.
		if (!mMessageBox.getText().toString().isEmpty() && mThreadId != null) {
			if (mIsNewMessage == false)
				draftList.put(mThreadId, mMessageBox.getText().toString());
		} else {
			if (draftList.containsKey(mThreadId)) {
				draftList.remove(mThreadId);
			}
		}
		MCController.getInstance().saveMessageDraftsToPreference(actContext,
				draftList);

	}

	/**
	 * Asks before calling while the composer holds unsent content. Yes places the audio or video
	 * call; no only closes. The title is null when the app mode is neither MC nor unify-mixed.
	 */
	private void showPendingMessageAlertBeforeCall(final boolean isAudioCall) {
		String title = null;
		int appMode = MobileCare.getAppMode();
		if (appMode == MobileCare.APP_MODE_MC) {
			title = getString(R.string.mc_app_name);
		} else if (MobileCare.isMCUnifyMixed()) {
			title = getString(R.string.unify_app_name);
		}
		alertDialog = new AlertDialog.Builder(actContext)
				.setTitle(title)
				.setMessage(getString(R.string.pendingMessage))
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {

								if (isAudioCall) {
									makeAudioCall();
								} else {
									makeVideoCall();
								}
								alertDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								alertDialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Single click handler for the composer, toolbar, preview and popup buttons; every click
	 * vibrates first.
	 */
	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		switch (view.getId()) {
		// The priority layout flips importance by hand. Direct taps on the toggle go through the
		// listener set in onStart.
		case R.id.layout_btn_priority:
			if (mIsImportant) {

				mIsImportant = false;
				btnImportance
						.setBackgroundResource(R.drawable.ic_alert_warning_gray_18dp);
			} else {
				mIsImportant = true;
				btnImportance
						.setBackgroundResource(R.drawable.ic_alert_warning_red_18dp);
			}
			break;

		// Sending while a recording runs asks first; confirming clears the recording flag and
		// sends.
		case R.id.btn_send:
			if (isChronometerRunning) {
				recAudioConfirmationDialog();
			} else {
				validateAndSendMessage();
			}
			break;

		// Cancel deletes every file in the app's upload folder, then clears the preview and stops
		// preview playback.
		case R.id.btn_cancel:
			// delete files from directory
			MCUtil.deleteLocalFilesFromDirectory(new File(MobileCare.app
					.getExternalFilesDir(null).getAbsolutePath(),
					MCConstants.UPLOAD_FILE_PATH));

			hidePreviewLayout();
			isChronometerRunning = false;
			if (mPreviewPlayPauseBtn.isChecked()) {
				mPreviewPlayPauseBtn.setChecked(false);
			}
			break;

		case R.id.image_att_preview_layout:
		case R.id.preview_image:
			if (mImageName != null && !mImageName.equals("")) {
				MCImageViewer.actionMCImagePreview(actContext, mImageName, 2);
			}
			break;

		// Removing the tag hides it and takes it out of mTagList; isTagRemoved keeps it hidden
		// until the next send.
		case R.id.btn_remove_tag:
			isTagRemoved = true;
			tagLayout.setVisibility(View.GONE);
			// get the previous selected tag and remove
			mTagList.remove(previousTagName);
			previousTagName = null;

			break;

		// Attachment, template and recipient-info buttons all go through onAttachmentSelected.
		case R.id.layout_menu_item_add_people:
		case R.id.layout_menu_item_take_photo:
		case R.id.layout_menu_item_gallery:
		case R.id.layout_menu_item_rec_audio:
		case R.id.layout_menu_item_patient_record:
		case R.id.menu_item_add_people:
		case R.id.menu_item_take_photo:
		case R.id.menu_item_gallery:
		case R.id.menu_item_rec_audio:
		case R.id.menu_item_patient_record:
		case R.id.menu_item_view_group_users:
		case R.id.menu_item_template:
		case R.id.layout_menu_item_template:
		case R.id.grp_info_label:
			// attachment menu items
			onAttachmentSelected(view.getId());
			break;

		// Close shuts whichever tablet popup is open, checking the patient popup first, and drops
		// its data.
		case R.id.btn_close:
			if (patientSelectionPoup != null) {
				patientSelectionPoup.dismiss();
				patientSelectionPoup = null;
				patientList = null;
				searchPatientList = null;
			} else if (contactSelectionPoup != null) {
				contactSelectionPoup.dismiss();
				contactSelectionPoup = null;
				serverUserList = null;
				selectedContact = null;
			}
			break;

		// Done turns the picked contact into a recipient, dropping the old recipients first when
		// forwarding. A phone-book pick without '@' is keyed by phone number, others by user id.
		// The host is then told either to forward selMsgId or to add users.
		case R.id.btn_done:
			serverUserList = null;
			if (contactSelectionPoup != null) {
				contactSelectionPoup.dismiss();
			}
			contactSelectionPoup = null;
			if (msgFwdFlag)
				mRecipientMap.clear();
			if (!selectedContact.getUserId().contains("@")
					&& radioButtonSelected == R.id.radio_phonebook) {

				Contact contact = new Contact(selectedContact.getPhoneNumber(),
						selectedContact.getTitle(),
						selectedContact.getFirstName(),
						selectedContact.getLastName());
				mRecipientMap.put(selectedContact.getPhoneNumber(), contact);
			} else {

				Contact contact = new Contact(selectedContact.getUserId(),
						selectedContact.getTitle(),
						selectedContact.getFirstName(),
						selectedContact.getLastName());
				mRecipientMap.put(selectedContact.getUserId(), contact);

			}
			selectedContact = null;
			ParcelableMap data = new ParcelableMap<>(mRecipientMap);
			// The group flag is recomputed after the recipient change.
			MCUtil.IS_GROUP_THREAD = mRecipientMap.size() == 1 ? false : true;
			if (msgFwdFlag)
				mUserAddedCallback.onForwardMessage(data, selMsgId);
			else
				mUserAddedCallback.onUserAddedToGroup(data);
			break;
		// Tapping the patient preview opens the report it names.
		case R.id.patient_record_att_preview_layout:
			handleEchartScreen(new EChartReportAttachment(mPatientId,
					mPatientMRN, mPatientName, mReportId, mReportName,
					mLabResultId, mOrderType, mOrderNumber, mVisiDeviceType));

			break;

		case R.id.layout_back:
			actContext.onBackPressed();
			break;

		// Calls ask first while something unsent is pending.
		case R.id.audio_call:
			if (isPendingMessage) {
				showPendingMessageAlertBeforeCall(true);
			} else {
				makeAudioCall();
			}
			break;
		case R.id.video_call:
			if (isPendingMessage) {
				showPendingMessageAlertBeforeCall(false);
			} else {
				makeVideoCall();
			}
			break;
		}
	}

	/*
	 * Navigate to the patient report screen of the given attachment
	 */
	private void handleEchartScreen(EChartReportAttachment reportAtt) {
		// Opens the screen for a report attachment. getReportId must hold a decimal integer, since
		// Integer.parseInt throws otherwise. On tablet the host's callbacks take it. On phone, ids
		// 1 to 13 and 15 to 17 map to screens and any other id is ignored. Users with patient
		// links disabled get a toast.
		if (MobileCare.getAppUser().isPatientLinkEnabled()) {
			String patientMRN = reportAtt.getPatientMRN();
			if (MobileCare.sIsTablet) {
				if (mPatReportViewingCallback != null) {
					mPatReportViewingCallback.onReportViewing();
				}
				mPatientAttachmentSelectedCallback.onAttachmentSelectListener(
						reportAtt, true, false,
						Integer.parseInt(reportAtt.getReportId()));
			} else {
				switch (Integer.parseInt(reportAtt.getReportId())) {
				case 1:
					MCPatientHomeScreen.actionMCPatientHomeScreen(actContext,
							reportAtt.getPatientId(), patientMRN, false);
					break;
				case 2:
					MCPatientDetails.actionMCPatientDetails(actContext,
							actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false);
					break;
				case 3:
					MCPatientVitalSigns.actionMCPatientVitalSigns(actContext,
							actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false,
							mVisiDeviceType);
					break;
				case 4:
					MCPatientVitalSignGraph
							.actionMCPatientVitalSignDetails(actContext,
									actContext.getClass().getName(),
									reportAtt.getPatientId(), patientMRN,
									false,mVisiDeviceType);
					break;
				case 5:
					MCPatientLabResult.actionPatientLabResult(actContext,
							actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false);
					break;
				case 6:
					MCPatientLabResultDetail.actionPatientLabResultDetail(
							actContext, actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN,
							reportAtt.getLabResultId(), false);
					break;
				case 7:
					MCPatientLabResultHistory.actionMCLabResultDetails(
							actContext, reportAtt.getPatientId(), patientMRN,
							reportAtt.getLabResultId(), false);
					break;
				case 8:
					MCPatientMedication.actionMCPatientMedication(actContext,
							actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false);
					break;
				case 9:
					MCPatientClinicalNotes.actionPatientClinicalNotes(
							actContext, actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false);
					break;
				case 10:
					MCPatientImagingReport.actionMCPatientReport(actContext,
							actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false);
					break;
				case 11:
					MCPatientImagingDetail.actionPatientImageReportDetail(
							actContext, actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN,
							reportAtt.getReportOrderType(),
							reportAtt.getReportOrderNumber(), false);
					break;
				case 12:
					MCPatientVitalSignTable.actionMCPatientVitalSignDetails(
							actContext, actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false, mVisiDeviceType);
					break;
				case 13:
					MCPatientImagingGroup.actionMCPatientReportGroup(actContext,
							actContext.getClass().getName(),
							reportAtt.getPatientId(), patientMRN,
							reportAtt.getLabResultId(), false);
					break;
				case 15:
					PatientMonitorActivity.openMonitorDetailsActivity(
							actContext, getClass().getName(),
							reportAtt.getPatientId(), patientMRN, false,
							mVisiDeviceType);
					break;
				case 16:
					PatientMonitorOnGraphActivity
							.openPatientMonitorOnGraphActivity(actContext,
									getClass().getName(),
									reportAtt.getPatientId(), patientMRN,
									false, mVisiDeviceType);
					break;
				case 17:
					PatientMonitorOnTableActivity
							.openPatientMonitorOnTableActivity(actContext,
									getClass().getName(),
									reportAtt.getPatientId(), patientMRN,
									false, mVisiDeviceType);
					break;

				default:
					break;
				}
			}
		} else {
			Toast.makeText(actContext,
					actContext.getString(R.string.patient_disabled_msg),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the template list: stored templates, with a call-back line first. That line includes
	 * the user's phone number when the number is not blank.
	 */
	private void fetchTemplates() {
		ArrayList<String> receiverList = new ArrayList<String>();
		try {
			receiverList = MobileCare
					.getMCStorage()
					.getTemplateList();
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("getTemplateList", e);
		}
		// getPhoneNumber must not be null here, since trim is called on it.
		String phoneNumber = MobileCare.getAppUser().getPhoneNumber()
				.trim();
		if (phoneNumber.equalsIgnoreCase("")) {
			receiverList.add(0, getString(R.string.call_back_msg));
		} else {
			receiverList.add(0,
					getString(R.string.call_back_on_no, phoneNumber));
		}
		showTemplatesPopup(receiverList);
	}

    /**
     * Hands queued outgoing messages to MCController.sendPager off the UI thread. The result is
     * not checked: the list is reloaded either way and shows each message's own status.
     */
    class SendMessageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            MCController controller = MCController.getInstance();
            boolean isSent = false;
            try {
                isSent = controller.sendPager();
            } catch (NetworkException e) {
                LogAdapter.trace("SendMessageTask", e);
            } catch (IOException e) {
                LogAdapter.trace("SendMessageTask", e);
            }
            return isSent;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            super.onPostExecute(v);
            mIsNewMessage = false;
            isPendingMessage = false;
            fetchThreadConversations(mThreadId);
            if (mMessageSentCallback != null) {
                mMessageSentCallback.onMessageSent(true);
            }
        }
    }

    /**
     * Template picker popup: centered and wrap-sized on tablet; full width at the bottom with a 50
     * pixel offset on phone. The BitmapDrawable background lets outside touches dismiss the popup
     * on older platforms.
     */
    private void showTemplatesPopup(final ArrayList<String> templateList) {
        LayoutInflater inflater = (LayoutInflater) actContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup;
        if (MobileCare.sIsTablet) {
            popup = inflater.inflate(R.layout.template_popup, null);
            mTemplateSelectorPopup = new PopupWindow(popup, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
        } else {
            popup = inflater.inflate(R.layout.template_popup, null);
            mTemplateSelectorPopup = new PopupWindow(popup, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
        }

        mTemplateSelectorPopup.setBackgroundDrawable(new BitmapDrawable());
        mBanner = (TextView) popup.findViewById(R.id.banner);
        mTemplateListView = (ListView) popup.findViewById(R.id.template_list);
        mTemplateListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTemplateListView.setItemsCanFocus(true);

        mTemplateList = new String[templateList.size()];
        for (int i = 0; i < templateList.size(); i++) {
            mTemplateList[i] = templateList.get(i);
        }
        mTemplateSelectorPopup.setOutsideTouchable(true);
        if (MobileCare.sIsTablet) {
            mTemplateSelectorPopup.showAtLocation(popup, Gravity.CENTER, 0, 0);
        } else {
            mTemplateSelectorPopup.showAtLocation(popup, Gravity.BOTTOM, 0, 50);
        }

        mTemplateListView.setAdapter(new ArrayAdapter<String>(actContext,
                R.layout.single_choice_list, mTemplateList));
        mBanner.setText(R.string.lbl_select_template);
        mTemplateListView.setTextFilterEnabled(true);
        mTemplateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                MCUtil.performClickVibrate();
                templateSelPos = pos;
                if (templateSelPos == -1) {
                    Toast.makeText(actContext, R.string.msg_select_security_question,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Choosing a template replaces the typed text and puts the cursor at its end.
                    mMessageBox.setText(templateList.get(templateSelPos));
                    mMessageBox.requestFocus();
                    mMessageBox.setSelection(mMessageBox.getText().length());
                    mTemplateSelectorPopup.dismiss();
                }
                templateSelPos = -1;
            }
        });

        mCancel = (TextView) popup.findViewById(R.id.template_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                mTemplateSelectorPopup.dismiss();
                templateSelPos = -1;
            }
        });
    }

    /**
     * Checks and sends the composer. Tags from the text, the shown tag and a patient report tag
     * may hold at most one distinct value, ignoring case. An away one-to-one recipient blocks
     * sending with the offline message. Empty text needs an attachment and a confirmation.
     */
    private void validateAndSendMessage() {
        if (unseenCount != 0) {
            updateCountAndPosition(0);
        }
        // Tags are read from the text again on every send, replacing any earlier list.
        mTagList = getMessageTags(mMessageBox.getText().toString().trim());
        if (tagLayout.getVisibility() == View.VISIBLE && previousTagName != null)
            mTagList.add(previousTagName);

        if (mPatReportAttPreviewLayout.getVisibility() == View.VISIBLE) {
            // A visible patient report adds a tag built from the patient id: P7 becomes mrn::P7.
            String pId = "mrn::" + mPatientId;
            mTagList.add(pId);
        }
        // Duplicates that differ only in case count once: [Lab, lab] gives one value and passes,
        // while [Lab, mrn::P7] gives two and is refused.
        Set<String> set = new HashSet<String>();

        for (String ele : mTagList) {
            set.add(ele.toLowerCase());
        }
        if (set.size() > 1) {
            Toast.makeText(actContext, R.string.msg_only_one_tag_allowed,
                    Toast.LENGTH_LONG).show();

        } else {

            // Away status is only computed for a single recipient, read from storage when not
            // cached. Ids without '@' count as available.
            if (mRecipientMap.size() == 1) {
                if (mRecipientDetails == null) {
                    try {
                        if (userIdList == null) {
                            userIdList = extractRecipientIdList();
                        }
                        mRecipientDetails = MobileCare.getMCStorage().getUserById(
                                userIdList.get(0));
                    } catch (UnavailableStorageException e) {
                        LogAdapter.trace("getUserById",e);
                    }
                }
                if (mRecipientDetails != null) {
                    boolean isEmail = mRecipientDetails.getUserId().contains("@");
                    if (isEmail) {
                        mRecipientAwayStatus = MCUtil.getUserAwayStatus(
                                mRecipientDetails.getMCStatus(), mRecipientDetails.getSipStatus(),
                                mIsImportant,
                                mRecipientDetails.getLoginDeviceType());
                    } else {
                        // Recipients whose id is not an e-mail address are treated as online
                        mRecipientAwayStatus = 1;
                    }
                }
            }

            // Text that is only whitespace counts as empty.
            if (mMessageBox.getText().toString().trim().equalsIgnoreCase("")) {
                if (mPreviewLayout.getVisibility() == View.VISIBLE) {
                    if (mRecipientMap.size() == 1 && mRecipientAwayStatus == 0) {
                        showOfflineUserStatusMessage(mRecipientDetails, true);
                        // The offline message is shown as a dialog too, and nothing is sent.
                        return;
                    }
                    confirmAndSendAttachment(mIsImportant);
                } else {
                    Toast.makeText(actContext, R.string.msg_no_text, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (mRecipientMap.size() == 1 && mRecipientAwayStatus == 0) {
                    showOfflineUserStatusMessage(mRecipientDetails, true);
                    return;
                }
                sendMessage(mIsImportant);
            }
            // Importance resets after a send or the no-text toast; the offline returns above keep
            // it.
            btnImportance.setBackgroundResource(R.drawable.ic_alert_warning_gray_18dp);
            mIsImportant = false;
        }
    }

    /**
     * Collects the generic tags, adds patient tags when eChart is licensed and the conversation is
     * not a broadcast, then formats them with MCUtil.formatTags.
     */
    private ArrayList<String> getMessageTags(String msg) {
        ArrayList<String> tagsList = (ArrayList<String>) MCUtil.getGenericTags(msg);
        if (MCLicenseManager.isEchartEnabled() && !MCLicenseManager.isEchartExpired()) {
            if (!mIsBroadcastMessage && !isBroadcastConversationView()) {
                ArrayList<String> patList = (ArrayList<String>) MCUtil.getPatientTags(msg);
                tagsList.addAll(patList);
            }
        }
        return (ArrayList<String>) MCUtil.formatTags(tagsList);
    }

    /**
     * Shows the tag bar unless a patient report is attached. A pending attachedTagName is shown,
     * with its remove button hidden for type::VU- tags. Otherwise the thread's latest tag becomes
     * previousTagName and is shown unless it starts with type::VU-.
     */
    private void displayTagLayout() {
        ArrayList<String> latestTagsList = null;

        if (mPatReportAttPreviewLayout != null &&
                mPatReportAttPreviewLayout.getVisibility() == View.VISIBLE) {
            // A patient report attachment is shown; no tag layout in that case
        } else {
            if (attachedTagName == null) {
                try {
                    latestTagsList = MobileCare.getMCStorage().fetchThreadLatestTags(mThreadId);
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("displayTagLayout",e);
                }
                if (latestTagsList != null && latestTagsList.size() > 0) {
                    previousTagName = latestTagsList.get(0);
                    String tgName = MCUtil.getFullTagName(latestTagsList.get(0));
                    if (!previousTagName.startsWith("type::VU-")) {
                        tagView.setText(tgName);
                        tagLayout.setVisibility(View.VISIBLE);
                        tagView.setTextColor(MCUtil.getTagColor(tgName));
                    }
                }
            } else {
                previousTagName = attachedTagName;
                attachedTagName = null;
                String tgName = MCUtil.getFullTagName(previousTagName);
                tagView.setText(tgName);
                tagLayout.setVisibility(View.VISIBLE);
                tagView.setTextColor(MCUtil.getTagColor(tgName));
                if (previousTagName.startsWith("type::VU-")) {
                    removeTagView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stops preview playback and recording, zeroes both counters, and resets the recorder's
     * progress bar and timer.
     */
    private void resetAudioRecView() {
        try {
            mAudioController.stopPlayingAudio(mPreviewAudioProgress, mPreviewMsgPlayTimer,
                    mPreviewPlayPauseBtn, mPreviewBlutoothBtn, mPreviewSpeakerBtn);
            mCurrentDuration = mAudioSize = 0;
            isOutside = true;
            stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn);
            mRecProgress.setProgress(0);
            mRecProgress.invalidate();
            // Setting the base to the current elapsed time makes the chronometer display start
            // from zero.
            mRecTimer.setBase(SystemClock.elapsedRealtime());
            mOnRecProgress.setVisibility(View.GONE);
            mPlayPauseBtn.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            LogAdapter.trace("resetAudioRecView",e);
        }
    }

    /**
     * Confirms sending while a recording runs. Yes clears the recording flag and runs
     * validateAndSendMessage; no keeps recording.
     */
    private void recAudioConfirmationDialog() {
        final MCCustomDialog alertDialog = new MCCustomDialog(
                actContext, MCCustomDialog.ACTION_DIALOG, false,
                actContext.getString(R.string.audio_progress_msg));
        alertDialog.setConfirmationText(R.string.yes);
        alertDialog.setCancelText(R.string.no);
        alertDialog.setOnConfirmationListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                alertDialog.dismiss();
                isChronometerRunning = false;
                validateAndSendMessage();
            }
        });
        alertDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks before replacing the current attachment. Yes clears the preview, stopping audio if it
     * is shown, and opens the chosen source. Camera, gallery and audio are matched on their
     * menu_item ids, the patient record on both ids. The recording buttons are unclickable only
     * while the dialog is built, since show returns at once.
     */
    private void confirmAndProceed(int id) {
        btnAudioRecording.setClickable(false);
        layoutAudioRecording.setClickable(false);
        final int selectedAttachmentId = id;
        final MCCustomDialog alertDialog = new MCCustomDialog(
                actContext, MCCustomDialog.ACTION_DIALOG, false,
                R.string.title_replace_attachment, R.string.msg_confirm_remove_attachment);
        alertDialog.setConfirmationText(R.string.yes);
        alertDialog.setCancelText(R.string.no);
        alertDialog.setOnConfirmationListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                alertDialog.dismiss();
                if (mAudioAttPreviewLayout.getVisibility() == View.VISIBLE) {
                    resetAudioRecView();
                }
                hidePreviewLayout();
                if (selectedAttachmentId == R.id.menu_item_take_photo) {
                    launchCamera();
                } else if (selectedAttachmentId == R.id.menu_item_gallery) {
                    openGallery();
                } else if (selectedAttachmentId == R.id.menu_item_rec_audio) {
                    PermissionHelper.checkRecordAudioPermissionWithStorage(actContext, new PermissionHelper.MCPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (MobileCare.sIsTablet) {
                                showAudioRecordingPopup();
                            } else {
                                showAudioRecordingView();
                            }
                        }

                        @Override
                        public void onPermissionReject() {

                        }
                    });

                } else if (selectedAttachmentId == R.id.layout_menu_item_patient_record ||
                        selectedAttachmentId == R.id.menu_item_patient_record) {
                    launchEchart();
                }
            }
        });

        alertDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        btnAudioRecording.setClickable(true);
        layoutAudioRecording.setClickable(true);

    }

    /**
     * Confirms sending an attachment without text; yes sends with the importance given.
     */
    private void confirmAndSendAttachment(final boolean isMsgImportant) {
        final MCCustomDialog alertDialog = new MCCustomDialog(
                actContext, MCCustomDialog.ACTION_DIALOG, false,
                R.string.title_send_attachment, R.string.msg_send_attachment);
        alertDialog.setConfirmationText(R.string.yes);
        alertDialog.setCancelText(R.string.no);
        alertDialog.setOnConfirmationListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                alertDialog.dismiss();
                sendMessage(isMsgImportant);
            }
        });
        alertDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds and queues the outgoing message, generating the thread id when it is null. Attachment
     * paths are checked in the upload folder, then in the download folder, and the later hit wins.
     * When neither file exists, the bare name is sent.
     */
    private void sendMessage(boolean isMsgImportant) {
        if (mThreadId == null) {
            ArrayList<String> recipientList = extractRecipientIdList();
            // A one-to-one conversation gets a thread id built from both user ids
            if (mIsBroadcastMessage || recipientList.size() != 1) {
                mThreadId = MCUtil.generateMessageThreadId(MobileCare.getAppUser().getUserId(),
                        mIsBroadcastMessage);
            } else {
                mThreadId = MCUtil.generateOneToOneMessageThreadId(
                        MobileCare.getAppUser().getUserId(), recipientList.get(0));
            }
        }
        String msg = mMessageBox.getText().toString();
        String voiceMsgId = "";
        String imgId = "";

        if (mAudioPage != null && !mAudioPage.equals("")) {
            File audio;
            try {
                audio = new File(mAudioController.sanitizePath(MCConstants.UPLOAD_FILE_PATH, mAudioPage));
                if (audio.exists()) {
                    voiceMsgId = audio.getAbsolutePath();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                audio = new File(mAudioController.sanitizePath(MCConstants.DOWNLOAD_FILE_PATH, mAudioPage));
                if (audio.exists()) {
                    voiceMsgId = audio.getAbsolutePath();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (voiceMsgId.equalsIgnoreCase("")) {
                voiceMsgId = mAudioPage;
            }
        }

        if (mImageName != null) {
            if (MCUtil.validateFileName(mImageName)) {
                File file;
                try {
                    file = new File(mAttachmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName));
                    if (file.exists()) {
                        imgId = file.getAbsolutePath();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                try {
                    file = new File(mAttachmentController.sanitizeImagePath(MCConstants.DOWNLOAD_FILE_PATH, mImageName));
                    if (file.exists()) {
                        imgId = file.getAbsolutePath();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (imgId.equalsIgnoreCase("")) {
                    imgId = mImageName;
                }
            }
        }

        // Importance maps to the priority text CRITICAL, otherwise NORMAL.
        String priority = "NORMAL";
        if (isMsgImportant) {
            priority = "CRITICAL";
        }

        EChartReportAttachment patReportAttachment = null;
        // A patient report is attached only for a non-empty patient id.
        if (mPatientId != null) {
            if (!mPatientId.equals("")) {
                patReportAttachment = new EChartReportAttachment(mPatientId, mPatientMRN,
                        mPatientName, mReportId, mReportName, mLabResultId, mOrderType,
                        mOrderNumber, mVisiDeviceType);
            }
        }

        // The preview is hidden only after the attachment values are read, because
        // hidePreviewLayout nulls them.
        hidePreviewLayout();

        // Each message gets a new id from MCUtil.
        mPagerId = MCUtil.generateMessageId();
        addMessage(mThreadId, mPagerId, extractRecipientList(),
                priority, msg, voiceMsgId, imgId, true, patReportAttachment, meetingDetails);

        // The composer and tag state are reset before the background send starts.
        mMessageBox.setText("");
        isTagRemoved = false;
        mTagList.clear();
        tagLayout.setVisibility(View.GONE);
        previousTagName = null;
        SendMessageTask messageTask = new SendMessageTask();
        messageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores a new outgoing message from the current user with the given values and mTagList,
     * escalation flag 0. It then reloads the list from storage and scrolls to its end.
     */
    private void addMessage(String threadId, String pagerId,
                            ArrayList<Contact> recipientList, String priority, String msg,
                            String voiceMsgId, String imgId, boolean needEscalation,
                            EChartReportAttachment patientReportAttachment, MyMeeting meetingDetails) {
        UserProfile user = MobileCare.getAppUser();
        Message message = new Message();
        message.setThreadId(threadId);
        message.setId(pagerId);
        message.setEscalationFlag(0);
        message.setSenderId(user.getUserId());
        message.setSenderTitle(user.getTitle());
        message.setSenderFirstName(user.getFirstName());
        message.setSenderLastName(user.getLastName());
        message.setSenderDepartment(user.getDepartment());
        message.setSenderPractice(user.getPractice());
        message.setSenderLocation(user.getLocation());
        message.setSenderRole(user.getRole());
        message.setTagList(mTagList);
        message.setRecipientList(recipientList);
        message.setMessage(msg);
        message.setPriority(priority);
        message.setVoiceMessageId(voiceMsgId);
        message.setImageAttId(imgId);
        message.setNeedEscalation(needEscalation);
        message.setPatientReportAttachment(patientReportAttachment);
        message.setMeetingDetails(meetingDetails);

        try {
            MobileCare.getMCStorage().insertOutgoingMessage(message);
            // When called on the UI thread the reload runs at once, so the list shown below
            // includes the new message.
            updateMessageListFromDatabase();
            curSelIndex = -1;
            showConversationsList();
        } catch (UnavailableStorageException err) {
            LogAdapter.trace("insertOutgoingPager",err);
        }
    }

    /**
     * Fetches a user's details over the network and opens the contact detail screen when an
     * address comes back.
     */
    private class GetuserDetailsTask extends AsyncTask<String, Void, Address> {

        @Override
        protected Address doInBackground(String... params) {
            Address address = null;
            try {
                address = MCController.getInstance().getUserDetails(params[0]);
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AddressbookException e) {
                e.printStackTrace();
            }
            return address;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            if (null != address){
                MCContactDetail.actionMCContactDetail(actContext, address, null, "", true, null, null);
            }
        }
    }

    /**
     * Replaces the in-memory list with the thread's stored messages, so the stored order is kept.
     * The list is cleared only after the storage read succeeds. If storage is unavailable the
     * failure is logged and the old list stays as it was.
     */
    private void updateMessageListFromDatabase() throws UnavailableStorageException{
        // The tasks call this off the UI thread: the list the adapter shows is read and changed on
        // the UI thread only (at once when called there, else before the task's onPostExecute), so
        // it is never older than a read made there meanwhile.
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This lock matches the one used by sortByTime and the listener's status updates.
                synchronized (mConversationList) {
                    try {
                        ArrayList<Message> messagesList = MobileCare.getMCStorage()
                                .getThreadConversations(mThreadId);
                        mConversationList.clear();
                        mConversationList.addAll(messagesList);
                    } catch (UnavailableStorageException e) {
                        LogAdapter.trace("updateMessageListFromDatabase", e);
                    }
                }
            }
        });
    }

    /**
     * Binds every composer view and listener. It needs getView(), so it runs from onStart after
     * onCreateView, and onStart calls it once.
     */
    private void initViews(){
        mcfHelper = MCFHelper.getInstance(actContext);

        conversationParentLayout = (RelativeLayout) getView()
                .findViewById(R.id.conversation_parent_layout);

        initToolbar();
        mConversationListView = (ListView) getView().findViewById(R.id.conversation_list);
        // Always scrolling keeps the newest message in view as the data changes.
        mConversationListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // The load-more header is added only when the list has no header or the field is unset.
        if(mConversationListView.getHeaderViewsCount()==0 || mListHeaderView==null){
            mListHeaderView = (FrameLayout) this.actContext.getLayoutInflater().inflate(R.layout.more_layout, null);
            mConversationListView.addHeaderView(mListHeaderView);
        }
        loadLayout = (FrameLayout) mListHeaderView.findViewById(R.id.more_layout);
        mLoadMoreProgress = (ProgressBar) getView().findViewById(R.id.load_more_progress);
        mMoreConversations = (TextView) mListHeaderView.findViewById(R.id.show_more_pagers);
        mMoreConversations.setText(R.string.lbl_load_more);
        mMoreConversations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                new LoadMoreConversationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        layoutCamera = (FrameLayout) getView().findViewById(R.id.layout_menu_item_take_photo);
        layoutCamera.setOnClickListener(this);
        btnGallery = (ToggleButton) getView().findViewById(R.id.menu_item_gallery);
        btnGallery.setOnClickListener(this);
        layoutGallery = (FrameLayout) getView().findViewById(R.id.layout_menu_item_gallery);
        layoutGallery.setOnClickListener(this);
        // Gallery is shown only when MCController allows picking from it.
        if(MCController.getInstance().canPickFromGallery()){
            layoutGallery.setVisibility(View.VISIBLE);
        }else{
            layoutGallery.setVisibility(View.GONE);
        }
        layoutAudioRecording = (FrameLayout) getView().findViewById(R.id.layout_menu_item_rec_audio);
        layoutAudioRecording.setOnClickListener(this);
        btnAudioRecording = (ToggleButton) getView().findViewById(R.id.menu_item_rec_audio);
        btnAudioRecording.setOnClickListener(this);
        // Voice attachments need a valid voice-message license.
        if(MCLicenseManager.isVoiceMessageEnabled()
                && !MCLicenseManager
                .isVoiceMessageExpired()){

            layoutAudioRecording.setVisibility(View.VISIBLE);
        }else{
            layoutAudioRecording.setVisibility(View.GONE);
        }
        layoutPatientRecord = (FrameLayout) getView().findViewById(R.id.layout_menu_item_patient_record);
        layoutPatientRecord.setOnClickListener(this);
        btnPatientRecord = (ToggleButton) getView().findViewById(R.id.menu_item_patient_record);
        btnPatientRecord.setOnClickListener(this);

        // Patient records need a valid eChart license and a non-broadcast thread. The license-only
        // check further down can show the layout again, and onStart hides it for broadcasts.
        if(!MCUtil.IS_BROADCAST_THREAD && MCLicenseManager
                .isEchartEnabled()
                && !MCLicenseManager
                .isEchartExpired()){
            layoutPatientRecord.setVisibility(View.VISIBLE);
        }else{
            layoutPatientRecord.setVisibility(View.GONE);
        }
        btnCamera = (ToggleButton) getView().findViewById(R.id.menu_item_take_photo);
        btnCamera.setOnClickListener(this);
        // Tablet layouts carry their own call, add-user and recipient buttons; phones use the
        // toolbar menu instead.
        if(MobileCare.sIsTablet) {
            btnAddUser = (TextView) getView().findViewById(R.id.menu_item_add_people);
            audioCall = getView().findViewById(R.id.audio_call);
            audioCall.setOnClickListener(this);
            videoCall = getView().findViewById(R.id.video_call);
            videoCall.setOnClickListener(this);
            if (!MCLicenseManager.isVideoEnabled() || MCLicenseManager.isVideoExpired()) {
                videoCall.setVisibility(View.GONE);
            }
            Drawable addUsrDrawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_person_add_white_24dp));
            DrawableCompat.setTint(addUsrDrawable,
                    getResources().getColor(R.color.black));
            btnAddUser.setOnClickListener(this);
            recipientsInfo = (TextView) getView().findViewById(R.id.grp_info_label);
            recipientsInfo.setOnClickListener(this);
            addUserLayout = (FrameLayout) getView().findViewById(R.id.layout_menu_item_add_people);
            addUserLayout.setOnClickListener(this);
            recipientsView = (TextView) getView().findViewById(R.id.menu_item_view_group_users);
            recipientsView.setOnClickListener(this);
        }
        btnTemplate = (TextView) getView().findViewById(R.id.menu_item_template);
        btnTemplate.setOnClickListener(this);
        templateLayout = (FrameLayout) getView().findViewById(R.id.layout_menu_item_template);
        templateLayout.setOnClickListener(this);

        if (MCController.getInstance().canPickFromGallery()) {
            layoutGallery.setVisibility(View.VISIBLE);
        }
        if (MCLicenseManager.isEchartEnabled()
                && !MCLicenseManager.isEchartExpired()) {
            layoutPatientRecord.setVisibility(View.VISIBLE);
        }

        layoutImportance = (FrameLayout) getView().findViewById(R.id.layout_btn_priority);
        // The priority layout may be absent from a layout, hence the null check.
        if(layoutImportance!=null){
            layoutImportance.setOnClickListener(this);
        }
        btnImportance = (ToggleButton) getView().findViewById(R.id.btn_priority);

        mMessageBox = (EditText) getView().findViewById(R.id.message_box);

        // Both layouts use the id btn_send for a TextView. Tablet's is always clickable. Phone's,
        // its picture beside its word, starts unclickable and is toggled by the text watcher below.
        if(MobileCare.sIsTablet) {
            btnSend = (TextView) getView().findViewById(R.id.btn_send);
            btnSend.setOnClickListener(this);
        }
        else
            {
            sendMsg = (TextView) getView().findViewById(R.id.btn_send);
            sendMsg.setOnClickListener(this);
            // The phone send button starts disabled. It turns on when the trimmed text is
            // non-empty or a preview is showing.
            sendMsg.setClickable(false);
            mMessageBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String msgStr = mMessageBox.getText().toString();
                    msgStr = msgStr.trim();
                    if (msgStr.trim().length() == 0 && mPreviewLayout.getVisibility() == View.GONE) {
                        sendMsg.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_content_send_grey_24dp), null, null, null);
                        sendMsg.setClickable(false);
                    } else {
                        sendMsg.setClickable(true);
                        sendMsg.setCompoundDrawablesWithIntrinsicBounds(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp,R.color.header_bg), null, null, null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        mPreviewLayout = (RelativeLayout) getView().findViewById(R.id.preview_layout);
        btnCancelPreview = getView().findViewById(R.id.btn_cancel);
        btnCancelPreview.setOnClickListener(this);
        mImageAttPreviewLayout = (RelativeLayout) getView().findViewById(R.id.image_att_preview_layout);
        mImagePreview = (ImageView) getView().findViewById(R.id.preview_image);
        mImagePreview.setOnClickListener(this);
        mImageAttPreviewLayout.setOnClickListener(this);
        mImagePreviewName = (TextView) getView().findViewById(R.id.preview_image_name);
        mAudioRecAttLayout = (RelativeLayout) getView().findViewById(R.id.audio_att_rec_layout);
        mDone = (TextView) getView().findViewById(R.id.rc_msg_done);
        mRecord = (TextView) getView().findViewById(R.id.rc_msg_record);
        mOnRecProgress = (ProgressBar) getView().findViewById(R.id.rec_on_progress);
        mStop = (TextView) getView().findViewById(R.id.rc_msg_stop);
        mPlayPauseBtn = (ToggleButton) getView().findViewById(R.id.rc_msg_play);
        mRecTimer = (Chronometer) getView().findViewById(R.id.rc_msg_time);
        mRecProgress = (ProgressBar) getView().findViewById(R.id.rc_msg_progress);
        mAudioLimit = (TextView) getView().findViewById(R.id.rc_msg_limit);
        mBlutoothBtn = (ToggleButton) getView().findViewById(R.id.rc_bluethooth_icon);
        mSpeakerBtn = (ToggleButton) getView().findViewById(R.id.rc_speaker_icon);

        // Error banner filled by showOfflineUserStatusMessage; its close button only hides it.
        errorLayout = (RelativeLayout) getView().findViewById(R.id.error_layout);
        error = (TextView) getView().findViewById(R.id.error);
        close = (TextView) getView().findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                errorLayout.setVisibility(View.GONE);
            }
        });
        mPatReportAttPreviewLayout = (RelativeLayout) getView().findViewById(R.id.patient_record_att_preview_layout);
        mAttPatName = (TextView) getView().findViewById(R.id.report_patient_name);
        mAttPatReportName = (TextView) getView().findViewById(R.id.report_attachment_name);
        mPatReportAttPreviewLayout.setOnClickListener(this);
        mAudioAttPreviewLayout = (RelativeLayout) getView().findViewById(R.id.audio_att_preview_layout);
        mPreviewPlayPauseBtn = (ToggleButton) getView().findViewById(R.id.new_msg_play_pause);
        mPreviewMsgPlayTimer = (Chronometer) getView().findViewById(R.id.new_msg_play_time);
        mPreviewAudioProgress = (ProgressBar) getView().findViewById(R.id.new_voice_msg_progress);
        mPreviewMsgAudioSize = (TextView) getView().findViewById(R.id.new_msg_audio_size);
        mPreviewBlutoothBtn = (ToggleButton) getView().findViewById(R.id.new_bluetooth_icon);
        mPreviewSpeakerBtn = (ToggleButton) getView().findViewById(R.id.new_speaker_icon);
        // Tablet previews hide the speaker toggle.
        if (MobileCare.sIsTablet) {
            mPreviewSpeakerBtn.setVisibility(View.GONE);
        }

        tagLayout = (RelativeLayout) getView().findViewById(R.id.tag_layout);
        tagView = (TextView) getView().findViewById(R.id.tag_view);
        removeTagView = getView().findViewById(R.id.btn_remove_tag);
        removeTagView.setOnClickListener(this);

        mSendPagerLayout = (LinearLayout) getView().findViewById(R.id.send_pager_layout);

        mReplyHintTextView = (TextView) getView().findViewById(R.id.reply_hint);
    }

    /**
     * Binds the toolbar views. On phone the host must be an MCConversationScreen, since it is cast
     * to set the action bar; on tablet only lastSeenTime is bound.
     */
    private void initToolbar(){
        if(MobileCare.sIsTablet) {
            lastSeenTime = (TextView) getView().findViewById(R.id.last_seen_time);
        }
        toolbar = (Toolbar) conversationParentLayout.findViewById(R.id.toolbar);
        if (toolbar != null && !MobileCare.sIsTablet) {
            titleIcon = (ImageView) toolbar.findViewById(R.id.title_icon);
            subTitleStatus = (ImageView) toolbar.findViewById(R.id.sub_title_status);
            subTitleType = (TextView) toolbar.findViewById(R.id.sub_title_presence);
            title = (TextView) toolbar.findViewById(R.id.title);
            subTitleLayout = (LinearLayout) toolbar.findViewById(R.id.layout_sub_title);
            subTitleOnCall = (ImageView) toolbar.findViewById(R.id.sub_title_oncall);
            toolbar.findViewById(R.id.layout_back).setOnClickListener(this);
            // Tapping the title opens participant or recipient details.
            toolbar.findViewById(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    onAttachmentSelected(R.id.menu_item_view_group_users);
                }
            });
            MCConversationScreen mcConversationScreen = ((MCConversationScreen) getActivity());
            mcConversationScreen.setSupportActionBar(toolbar);
            mcConversationScreen.getSupportActionBar().setDisplayShowTitleEnabled(false); // the name is the title, not the screen's label
            lastSeenTime = (TextView) toolbar.findViewById(R.id.last_seen_time);
        }
    }

    /* Shows the details of the first recipient in userIdList; ids containing "@" are
    user ids, others are phone numbers.
    */
    private void showParticipantDetails() {
        // Opens the details of the first recipient, telling the host first when it implements
        // OnMessageDetailsChosen. Stored users open directly. Others are fetched over the network
        // when the id has '@', or shown as a phone number otherwise.
        Address recipientUserAddress = null;
        try {

            if(null == userIdList){
                userIdList = extractRecipientIdList();
            }
            recipientUserAddress = MobileCare.getMCStorage().getUserById(userIdList.get(0));
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
        if (null != mRecipientsCallback) {
            mRecipientsCallback.openUserDetails(true);
        }

        if (MobileCare.sIsTablet) {
            if(null == recipientUserAddress) {
                // On tablet, a recipient missing from local storage is fetched over the network in
                // the background. Ids containing "@" go to the user-details lookup, and
                // anything else is treated as a phone number and passed through
                // extractPhoneNumber.
                if (userIdList.get(0).contains("@")) {
                    new AsyncTask<String, Void, Address>() {
                        @Override
                        protected Address doInBackground(String... params) {
                            try {
                                return MCController.getInstance().getUserDetails(params[0]);
                            } catch (NetworkException | IOException | AddressbookException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Address address) {
                            if (null != address) {
                                String recipientFullName = MCUtil
                                        .formatName(address.getTitle(),
                                                address.getFirstName(),
                                                address.getLastName());
                                mContactSelectCallback.onContactSelected(address, address.getUserId(), recipientFullName, true, null, null);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userIdList.get(0));
                } else {
                    String recipientFullName = MCUtil.extractPhoneNumber(userIdList.get(0));
                    mContactSelectCallback.onContactSelected(null, recipientFullName, recipientFullName, true, recipientFullName, null);
                }
            }else{
                String recipientFullName = MCUtil
                        .formatName(recipientUserAddress.getTitle(),
                                recipientUserAddress.getFirstName(),
                                recipientUserAddress.getLastName());
                if(recipientUserAddress.getUserId().contains("@")){
                    mContactSelectCallback.onContactSelected(recipientUserAddress, recipientUserAddress.getUserId(), recipientFullName, true, null, null);
                }else{
                    // SIM phone-book contacts pass true as the fourth argument, and others pass
                    // false.
                    if(recipientUserAddress.getPhnBookType().compareTo(Address.PhoneBookType.SIM)==0){
                        mContactSelectCallback.onContactSelected(null, recipientUserAddress.getUserId(), recipientFullName, true, MCUtil.extractPhoneNumber(recipientUserAddress.getPhoneNumber()), recipientUserAddress.getPhoneNumberType());
                    }else{
                        mContactSelectCallback.onContactSelected(null, recipientUserAddress.getUserId(), recipientFullName, false, MCUtil.extractPhoneNumber(recipientUserAddress.getPhoneNumber()), recipientUserAddress.getPhoneNumberType());
                    }
                }
            }
        }
        else {
            if (null != recipientUserAddress) {
                String recipientFullName = MCUtil
                        .formatName(recipientUserAddress.getTitle(),
                                recipientUserAddress.getFirstName(),
                                recipientUserAddress.getLastName());
                if(recipientUserAddress.getUserId().contains("@")){
                    MCContactDetail.actionMCContactDetail(actContext, recipientUserAddress, null, "", true, null, null);
                }else{
                    if(recipientUserAddress.getPhnBookType().compareTo(Address.PhoneBookType.SIM)==0){
                        MCContactDetail.actionMCContactDetail(actContext, null, recipientUserAddress.getUserId(), recipientFullName, true, MCUtil.extractPhoneNumber(recipientUserAddress.getPhoneNumber()), recipientUserAddress.getPhoneNumberType());
                    }else{
                        MCContactDetail.actionMCContactDetail(actContext, null, recipientUserAddress.getUserId(), recipientFullName, false, MCUtil.extractPhoneNumber(recipientUserAddress.getPhoneNumber()), recipientUserAddress.getPhoneNumberType());
                    }
                }
            }else {
                if (userIdList.get(0).contains("@")) {
                    new GetuserDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            userIdList.get(0));
                } else {
                    String recipientFullName = MCUtil.extractPhoneNumber(userIdList.get(0));
                    MCContactDetail.actionMCPhoneContactDetail(actContext, recipientFullName,
                            recipientFullName, true, recipientFullName, null);
                }
            }
        }
    }
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the camera,
     * gallery and patient picker results apart.
     */
    private static final int PATIENT_RECORD_REQUEST = 1111;
    private static final int CAMERA_REQUEST = 1001;
    private static final int GALLERY_REQUEST = 1002;

    /**
     * @return - the name (or user id) of the single recipient, or the names of all recipients joined by "; "
     */
    private String getRecepientName() {
        // One recipient gives its formatted name, or its user id when the name is null, the text
        // null or empty. Several give names joined by '; ', formatted names on tablet and single
        // names on phone. It also sets callerName and callerId for a single recipient.
        StringBuilder setRecipientName = new StringBuilder();
        String recipientName = "";
        boolean isFirst = true;

        for (Map.Entry<String, Contact> receivers : mRecipientMap.entrySet()) {
            Contact recepientItem = receivers.getValue();
            if (mRecipientMap.size() == 1) {
                callerName = MCUtil.formatName(recepientItem.getTitle(), recepientItem.getFirstName(),
                        recepientItem.getLastName());
                callerId = recepientItem.getUserId();
                recipientName = callerName != null && !callerName.equalsIgnoreCase("null") && !callerName.isEmpty() ?
                        callerName : callerId;
            } else {
                if (!isFirst) {
                    setRecipientName.append("; ");
                } else {
                    isFirst = false;
                }
                if (MobileCare.sIsTablet)
                    setRecipientName.append(MCUtil.formatName(recepientItem.getTitle(), recepientItem.getFirstName(), recepientItem.getLastName()));
                else
                    setRecipientName.append(MCUtil.getSingleName(recepientItem));
            }
        }
        if (setRecipientName.length() > 0)
            recipientName = setRecipientName.toString();
        return recipientName;
    }

    /**
     * Looks the first id up in storage and caches the result in mRecipientDetails. On a storage
     * error the earlier value is returned.
     */
    private Address getRecipientDetails(ArrayList<String> userIds) {
        try {
            mRecipientDetails = MobileCare.getMCStorage().getUserById(userIds.get(0));
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
        return mRecipientDetails;
    }

    /**
     * Phone toolbar subtitle for one-to-one threads. Unknown phone contacts show the phone-book
     * label. Status 2 and 1 show busy or available pictures, with client type and last-seen time
     * from storage. Statuses 0, 3 and 4 show away, and 6 shows the phone-book label and hides
     * video. Group and broadcast threads hide the subtitle.
     */
    private void setUserStatus() {
        if (!(MCUtil.IS_GROUP_THREAD || MCUtil.IS_BROADCAST_THREAD)) {
            if (userIdList == null) {
                userIdList = extractRecipientIdList();
            }
            Address details = getRecipientDetails(userIdList);
            subTitleLayout.setVisibility(View.VISIBLE);
            if (details == null) {
                if (!userIdList.get(0).contains("@")) {
                    subTitleStatus.setBackgroundResource(R.drawable.ic_menu_any_doc);
                    subTitleType.setVisibility(View.VISIBLE);
                    subTitleType.setText(actContext.getResources().getString(R.string.lbl_ph_book_contacts));
                    subTitleType.setTextColor(actContext.getResources().getColor(R.color.new_green));
                    if (videoItem != null)
                        videoItem.setVisible(false);
                }
                return;
            }
            Address addresssDetails = null;
            try {
                addresssDetails = MobileCare.getMCStorage().getUserById(details.getUserId());
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            } //fetch stored details so that time can be get from the cache

            switch (details.getMCStatus()) {
                case 2:
                    subTitleStatus.setBackgroundResource(R.drawable.red_busy);
                    subTitleType.setVisibility(View.VISIBLE);
                    MCUtil.setUserClientType(actContext, subTitleType, details.getLoginDeviceType(), actContext.getResources().getColor(R.color.new_red));
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.busy_red), null);
                    break;
                case 1:
                    subTitleStatus.setBackgroundResource(R.drawable.call_on);
                    subTitleType.setVisibility(View.VISIBLE);
                    MCUtil.setUserClientType(actContext, subTitleType, details.getLoginDeviceType(), actContext.getResources().getColor(R.color.new_green));
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.online_green), null);
                    break;
                case 0:
                case 3:
                case 4:
                    // show as offline
                    subTitleStatus.setBackgroundResource(R.drawable.away_gray);
                    subTitleType.setVisibility(View.GONE);
                    lastSeenTime.setVisibility(View.GONE);
                    break;
                case 6:
                    if (videoItem != null)
                        videoItem.setVisible(false);
                    subTitleStatus.setBackgroundResource(R.drawable.ic_menu_any_doc);
                    subTitleType.setVisibility(View.VISIBLE);
                    lastSeenTime.setVisibility(View.GONE);
                    subTitleType.setText(actContext.getResources().getString(R.string.lbl_ph_book_contacts));
                    subTitleType.setTextColor(actContext.getResources().getColor(R.color.new_green));
                    break;
            }
            // On-call status 1 shows the on-call picture and 0 hides it; other values leave it as
            // it was.
            switch (details.getOnCallStatus()) {
                case 0:
                    subTitleOnCall.setVisibility(View.GONE);
                    break;
                case 1:
                    subTitleOnCall.setBackgroundResource(R.drawable.online_icon);
                    subTitleOnCall.setVisibility(View.VISIBLE);
                    break;
            }
            showOfflineUserStatusMessage(details, false);
        } else {
            subTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tablet counterpart that only updates the last-seen time, and only while the fragment is
     * resumed.
     */
    private void setUserStatusTablet() {
        if (!isVisible) return;
        if (!(MCUtil.IS_GROUP_THREAD || MCUtil.IS_BROADCAST_THREAD)) {
            if (userIdList == null) {
                userIdList = extractRecipientIdList();
            }
            Address details = getRecipientDetails(userIdList);
            lastSeenTime.setVisibility(View.VISIBLE);
            if (details == null) {
                if (!userIdList.get(0).contains("@")) {
                    subTitleStatus.setBackgroundResource(R.drawable.ic_menu_any_doc);
                    subTitleType.setVisibility(View.VISIBLE);
                    subTitleType.setText(actContext.getResources().getString(R.string.lbl_ph_book_contacts));
                    subTitleType.setTextColor(actContext.getResources().getColor(R.color.new_green));
                    if (videoItem != null)
                        videoItem.setVisible(false);
                }
                return;
            }

            Address addresssDetails = null;
            try {
                addresssDetails = MobileCare.getMCStorage().getUserById(details.getUserId());
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            } //fetch stored details so that time can be get from the cache

            switch (details.getMCStatus()) {

                case 2:
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.busy_red), null);
                    break;
                case 1:
                    lastSeenTime.setVisibility(View.VISIBLE);
                    if (addresssDetails != null)
                        MCUtil.setLastSeenTime(actContext, lastSeenTime, addresssDetails.getLastActiveTime(), actContext.getResources().getColor(R.color.online_green), null);
                    break;
                case 0:
                case 3:
                case 4:
                    lastSeenTime.setVisibility(View.GONE);
                    break;
                case 6:
                    lastSeenTime.setVisibility(View.GONE);
                    break;
            }
        } else {
            lastSeenTime.setVisibility(View.GONE);
        }
    }


    /**
     * Toolbar avatar: fixed pictures for broadcast and group threads. Otherwise it shows the user
     * avatar for '@' ids, or the phone-book photo.
     */
    private void setTitleIcon() {
        if (MCUtil.IS_BROADCAST_THREAD) {
            titleIcon.setImageResource(R.drawable.avatar_broadcast);
        } else if (MCUtil.IS_GROUP_THREAD) {
            titleIcon.setImageResource(R.drawable.avatar_group_tmp);
        } else {
            if (userIdList == null) {
                userIdList = extractRecipientIdList();
            }
            if (userIdList != null) {
                if (userIdList.get(0).contains("@")) {
                    UserAvtarDownloader.getInstance().
                            fetchUserAvtarFromCacheOrDB(userIdList.get(0), titleIcon, callerName);
                } else {
                    MCPBController.getInstance().loadContactPhoto(actContext, userIdList.get(0),
                            titleIcon, callerName);
                }
            }
        }
    }

    /**
     * True once onStart has made the conversation visible.
     */
    public boolean isConversationVisible() {
        return conversationParentLayout != null && conversationParentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Get all recipients of the thread, by name or, where no name is known, by user id.
     *
     * @return all recipients joined by ';'
     */
    public String getConversationRecipients() {
        // Joins recipient names with ';' and strips the trailing one: A and B give A;B;, returned
        // as A;B. Names that are null or the text null fall back to the user id.
        String recipient = "";
        for (Map.Entry<String, Contact> receiver : mRecipientMap.entrySet()) {
            Contact contact = receiver.getValue();
            String name = MCUtil.formatName(contact.getTitle(), contact.getFirstName(), contact.getLastName());
            if (name == null || name.equalsIgnoreCase("null"))
                name = contact.getUserId();

            if (mRecipientMap.size() == 1)
                recipient += name;
            else
                recipient += name + ";";
        }
        int lastIndex = recipient.lastIndexOf(";");
        if (lastIndex != -1)
            recipient = recipient.substring(0, lastIndex);

        return recipient;
    }

    /**
     * Sort the message list by time.
     */
    private synchronized void sortByTime() {
        // Sorts in place, oldest first, using TimeComparator under the list lock.
        synchronized (mConversationList) {
            Collections.sort(mConversationList, new TimeComparator());
        }
    }

    /**
     * After camera permission, starts the camera writing to a new upload-folder file named by the
     * current time. From Android M on, the file goes through FileProvider with read and write
     * grants to com.android.camera; earlier versions use a file URI. If the path cannot be built,
     * the camera starts without an output location.
     */
    private void launchCamera() {
        PermissionHelper.checkCameraPermission(actContext, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    mCapturedFileName = "" + System.currentTimeMillis();
                    String mCapturedImageName = mAttachmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mCapturedFileName);
                    File f = new File(mCapturedImageName);
                    Uri m_capturedImageURI = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        m_capturedImageURI = Uri.fromFile(f);
                    } else {
                        m_capturedImageURI = FileProvider.getUriForFile(actContext, "com.fenranex.aconyx.mc.fileprovider", f);
                        actContext.grantUriPermission("com.android.camera", m_capturedImageURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_capturedImageURI);
                } catch (IOException e) {
                    LogAdapter.trace("launchCameraToCaptureImage", e);
                }
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }

            @Override
            public void onPermissionReject() {

            }
        });
    }

    /**
     * After storage permission, opens the image picker; when no app can handle it, a toast is
     * shown.
     */
    private void openGallery() {
        PermissionHelper.checkStoragePermission(actContext, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLERY_REQUEST);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(actContext, R.string.gallery_not_available, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionReject() {

            }
        });
    }

    /**
     * Handles camera, gallery and patient picker results. Any result counts as app use for PIN
     * timing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (mAttachmentController == null) {
            mAttachmentController = MCAttechmentController.getInstance();
        }
        PINSecurityAdapter.setAppLastUsedTime();
        if (requestCode == CAMERA_REQUEST) {
            /*
             * Process the captured image and attach it with the message
             */

            /*
             * capture image from camera is success
             */
            if (resultCode == Activity.RESULT_OK) {
                if (mCapturedFileName == null) {
                    Toast.makeText(actContext, R.string.err_msg_camera_attachment, Toast.LENGTH_LONG).show();
                } else if (MCUtil.validateFileName(mCapturedFileName)) {
                    try {
                        // The captured file becomes the image attachment, and the name is emptied
                        // so the same capture is not used twice.
                        mImageName = mCapturedFileName;
                        /*set default to empty string, for condition check while capture button click*/
                        mCapturedFileName = "";
                        // The camera app may also save its own copy in DCIM; when a DCIM image was
                        // added since the capture started, the last DCIM entry is deleted so the
                        // photo is not left in the user's gallery.
                        if (MCUtil.hasDCIMImageSince(actContext, mImageName)) {
                            MCUtil.deleteLastFromDCIM(actContext);
                        }
                        // The image is rotated and saved in place before the preview loads it.
                        mAttachmentController.RotateAndSaveBitmap(MCConstants.UPLOAD_FILE_PATH, mImageName);
                        mImagePreview.setImageBitmap(mAttachmentController.openAttachment(MCConstants.UPLOAD_FILE_PATH, mImageName));
                        String[] imageNamePath = new File(mAttachmentController.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName)).getAbsolutePath().toString().split("/");
                        String imagePath = imageNamePath[imageNamePath.length - 1];
                        mImagePreviewName.setText(imagePath);
                        setImagePreview();
                    } catch (IOException e) {
                        LogAdapter.trace("onActivityResult::CAMERA_REQUEST", e);
                    }
                }
            }
        } else if (requestCode == GALLERY_REQUEST) {
            /*
             * Process the selected image and attach it with message
             */
            if (resultCode == Activity.RESULT_OK) {
                // Gallery results are resolved through the _data column to a file path; without
                // one, a toast ends the handling. The file is copied into the upload folder under
                // a new time-based name, while the label shows the file's own name.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {"_data"};
                Cursor cursor = actContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = null;
                try {
                    picturePath = cursor.getString(columnIndex);
                } catch (Exception e) {
                    LogAdapter.trace("Could not get picture path.", e);
                } finally {
                    cursor.close();
                }
                if (picturePath == null) {
                    Toast.makeText(actContext, R.string.err_msg_picasa_upload_avtar, Toast.LENGTH_LONG).show();
                    return;
                }
                String[] imagePath = picturePath.split("/");
                String mGalleryImagePath = imagePath[imagePath.length - 1];
                mImagePreviewName.setText(mGalleryImagePath);
                mImageName = String.valueOf(System.currentTimeMillis());

                try {
                    mAttachmentController.saveAttachmentImage(picturePath, mImageName);
                    mAttachmentController.RotateAndSaveBitmap(MCConstants.UPLOAD_FILE_PATH, mImageName);
                    mImagePreview.setImageBitmap(mAttachmentController.openAttachment(MCConstants.UPLOAD_FILE_PATH, mImageName));
                    setImagePreview();
                } catch (IOException e) {
                    LogAdapter.trace("onActivityResult::GALLERY_REQUEST", e);
                }
            }
        } else if (requestCode == PATIENT_RECORD_REQUEST) {
            // A patient picker result sets all report fields and shows the report preview. Without
            // data, the earlier fields are shown.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    mPatientId = data.getStringExtra("patient_id");
                    mPatientMRN = data.getStringExtra("patient_mrn");
                    mPatientName = data.getStringExtra("patient_name");
                    mReportId = data.getStringExtra("report_id");
                    mReportName = data.getStringExtra("report_name");
                    mLabResultId = data.getStringExtra("lab_result_id");
                    mOrderType = data.getStringExtra("imaging_report_type");
                    mOrderNumber = data.getStringExtra("imaging_report_no");
                    mVisiDeviceType = data.getStringExtra("device_flag");
                }
                setPatientRecordPreview();
            }
        }
    }

    /**
     * Hide the patient/image preview container
     */
    private void hidePreviewLayout() {
        // Hides all previews and clears the three attachment fields. The tag may come back, the
        // phone send button turns off when the text is blank, and nothing counts as pending.
        mPreviewLayout.setVisibility(View.GONE);
        mImageAttPreviewLayout.setVisibility(View.GONE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.GONE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.GONE);
        }
        mImageName = null;
        mPatientId = null;
        mAudioPage = null;

        if (!isTagRemoved && tagLayout.getVisibility() == View.GONE) {
            displayTagLayout();
        }

        if (!MobileCare.sIsTablet) {
            if (mMessageBox.getText().toString().trim().isEmpty()) {
                //Remove Message send icon as message will not be sent
                sendMsg.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_content_send_grey_24dp), null, null, null);
                sendMsg.setClickable(false);
            }
        }
        isPendingMessage = false;
    }

    /**
     * Set the image preview layout
     * Hide other preview layout
     */
    private void setImagePreview() {
        //Show Cancel button at the left side of preview area
        btnCancelPreview.setVisibility(View.VISIBLE);

        // Shows the image preview only. The patient and audio fields are cleared so that only the
        // image is sent.
        mPreviewLayout.setVisibility(View.VISIBLE);
        mImageAttPreviewLayout.setVisibility(View.VISIBLE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.GONE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.GONE);
        }
        if (!MobileCare.sIsTablet) {
            sendMsg.setClickable(true);
            sendMsg.setCompoundDrawablesWithIntrinsicBounds(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg), null, null, null);
        }
        mPatientId = null;
        mAudioPage = null;
        isPendingMessage = true;
    }

    /**
     * Show Audio File Preview Layout
     */
    private void setAudioPreview() {
        //Show Cancel button at the left side of preview area
        btnCancelPreview.setVisibility(View.VISIBLE);
        // Shows the recorded audio preview; the image and patient fields are cleared.
        mPreviewLayout.setVisibility(View.VISIBLE);
        mImageAttPreviewLayout.setVisibility(View.GONE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.VISIBLE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.GONE);
        }
        if (!MobileCare.sIsTablet) {
            sendMsg.setClickable(true);
            sendMsg.setCompoundDrawablesWithIntrinsicBounds(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg), null, null, null);
        }
        mImageName = null;
        mPatientId = null;
        isPendingMessage = true;
    }

    /**
     * Show Audio Recording Layout
     */
    private void setAudioRecordingPreview() {
        //Show Cancel button at the left side of preview area
        btnCancelPreview.setVisibility(View.VISIBLE);
        // Shows the inline recorder on phone. All three attachment fields are cleared until a
        // recording is made.
        mPreviewLayout.setVisibility(View.VISIBLE);
        mImageAttPreviewLayout.setVisibility(View.GONE);
        mPatReportAttPreviewLayout.setVisibility(View.GONE);
        mAudioAttPreviewLayout.setVisibility(View.GONE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.VISIBLE);
        }
        if (!MobileCare.sIsTablet) {
            sendMsg.setClickable(true);
            sendMsg.setCompoundDrawablesWithIntrinsicBounds(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg), null, null, null);
        }
        mImageName = null;
        mAudioPage = null;
        mPatientId = null;
        isPendingMessage = true;
    }


    /**
     * Orders messages by server time, oldest first: times 5 and 9 compare as -1, so 5 comes first.
     */
    public static class TimeComparator implements Comparator<Message> {

        @Override
        public int compare(Message message1, Message message2) {
            if (message2.getServerTime() < message1.getServerTime())
                return 1;
            else if (message2.getServerTime() > message1.getServerTime())
                return -1;
            else
                return 0;
        }
    }

    /**
     * Shows the patient report preview and hides the tag bar; validateAndSendMessage adds an mrn::
     * tag for the report instead.
     */
    private void setPatientRecordPreview() {
        btnCancelPreview.setVisibility(View.VISIBLE);
        mPreviewLayout.setVisibility(View.VISIBLE);
        mImageAttPreviewLayout.setVisibility(View.GONE);
        mPatReportAttPreviewLayout.setVisibility(View.VISIBLE);
        mAudioAttPreviewLayout.setVisibility(View.GONE);
        if (mAudioRecAttLayout != null) {
            mAudioRecAttLayout.setVisibility(View.GONE);
        }
        mAttPatName.setText(mPatientName);
        mAttPatReportName.setText(mReportName);
        if (!MobileCare.sIsTablet) {
            sendMsg.setClickable(true);
            sendMsg.setCompoundDrawablesWithIntrinsicBounds(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg), null, null, null);
        }
        mImageName = null;
        mAudioPage = null;

        if (tagLayout != null) {
            tagLayout.setVisibility(View.GONE);
        }

        isPendingMessage = true;
    }

    /**
     * Tablet recorder: rebuilds the dialog, binds its views, and starts recording at once by
     * clicking record.
     */
    private void showAudioRecordingPopup() {

        btnAudioRecording.setClickable(false);
        layoutAudioRecording.setClickable(false);
        if (audioRecPoup != null) {
            audioRecPoup.dismiss();
            audioRecPoup = null;
        }

        LayoutInflater inflater = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(com.fenranex.aconyx.mc.R.layout.audio_recording_dialog, null);
        audioRecPoup = new Dialog(actContext);
        audioRecPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        audioRecPoup.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        audioRecPoup.setCancelable(true);
        audioRecPoup.setCanceledOnTouchOutside(false);
        Window window = audioRecPoup.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        initAudioRecordingPoupViews(view);
        audioRecPoup.show();
        // performClick starts recording through audioRecordListener right after the dialog
        // appears.
        mRecord.performClick();
        isChronometerRunning = true;
        btnAudioRecording.setClickable(true);
        layoutAudioRecording.setClickable(true);

    }

    /**
     * Rebinds the shared recorder fields to the dialog's views, so later listener code works on
     * them. It also resets the recorder and clears the attachment fields.
     */
    private void initAudioRecordingPoupViews(View view) {
        mClose = (TextView) view.findViewById(com.fenranex.aconyx.mc.R.id.btn_close);
        mDone = (TextView) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_msg_done);
        mRecord = (TextView) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_msg_record);
        mOnRecProgress = (ProgressBar) view.findViewById(com.fenranex.aconyx.mc.R.id.rec_on_progress);
        mStop = (TextView) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_msg_stop);
        mPlayPauseBtn = (ToggleButton) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_msg_play);
        mRecTimer = (Chronometer) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_msg_time);
        mRecProgress = (ProgressBar) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_msg_progress);
        mAudioLimit = (TextView) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_msg_limit);
        mBlutoothBtn = (ToggleButton) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_bluethooth_icon);
        mSpeakerBtn = (ToggleButton) view.findViewById(com.fenranex.aconyx.mc.R.id.rc_speaker_icon);

        if (MobileCare.sIsTablet) {
            mSpeakerBtn.setVisibility(View.GONE);
        }

        mClose.setOnClickListener(audioRecordListener);
        mDone.setOnClickListener(audioRecordListener);
        mRecord.setOnClickListener(audioRecordListener);
        mStop.setOnClickListener(audioRecordListener);
        mStop.setClickable(false);
        resetAudioRecView();
        mImageName = null;
        mAudioPage = null;
        mPatientId = null;
        setAudioRecListeners();
    }

    /**
     * Phone recorder: shows the inline recording layout, wires its buttons, and starts recording
     * at once.
     */
    private void showAudioRecordingView() {
        btnAudioRecording.setClickable(false);
        layoutAudioRecording.setClickable(false);
        resetAudioRecView();
        setAudioRecordingPreview();
        mRecord.setVisibility(View.VISIBLE);

        mBlutoothBtn.setVisibility(View.VISIBLE);

        mDone.setOnClickListener(audioRecordListener);
        mRecord.setOnClickListener(audioRecordListener);
        mStop.setOnClickListener(audioRecordListener);
        mStop.setClickable(false);
        setAudioRecListeners();
        mRecord.performClick();
        isChronometerRunning = true;
        btnAudioRecording.setClickable(true);
        layoutAudioRecording.setClickable(true);
    }

    /**
     * Sets the play toggle, recording tick and output toggles for the recorder views. Ticks stop
     * recording once the count passes VOICE_PAGE_LENGTH: with a limit of 60, the tick at count 61
     * stops it.
     */
    private void setAudioRecListeners() {

        mPlayPauseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
                    startPlaying(mRecProgress, mRecTimer, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn, mAudioLimit);
                    isOutside = false;
                    mStop.setClickable(true);
                } else {
                    try {
                        if (!isOutside) {
                            isOutside = false;
                            mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
                        }
                        stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn,
                                mBlutoothBtn, mSpeakerBtn);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        mRecTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                try {
                    if (mCurrentDuration > MCController.VOICE_PAGE_LENGTH) {
                        stopRecordingAudio(mRecTimer, mRecProgress, mPlayPauseBtn, mBlutoothBtn, mSpeakerBtn);
                        mOnRecProgress.setVisibility(View.GONE);
                        mPlayPauseBtn.setVisibility(View.VISIBLE);
                        mRecord.setClickable(true);
                        mStop.setClickable(false);
                    } else {
                        mRecProgress.setProgress((mCurrentDuration - 1));
                    }
                    mCurrentDuration++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // The progress bar and the limit label are sized to the maximum length.
        MCAudioController.getInstance().configureProgress(mRecProgress, MCController.VOICE_PAGE_LENGTH, mAudioLimit);

        mBlutoothBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MCAudioController audioController = MCAudioController.getInstance();

                if (isChecked) {
                    if (audioController.IsBluetoothPaired()) {
                        mSpeakerBtn.setChecked(false);
                        audioController.startBtSpeaker(actContext);
                        mBlutoothBtn.setBackgroundResource(R.drawable.ic_bluetooth_black_24dp);
                    } else {
                        mBlutoothBtn.setChecked(false);
                    }
                } else {
                    audioController.stopBtSpeaker(actContext);
                    mBlutoothBtn.setBackgroundResource(R.drawable.ic_bluetooth_disabled_black_24dp);
                }
            }
        });

        mSpeakerBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switch audio output to or from the speakerphone
                MCAudioController audioController = MCAudioController.getInstance();
                if (isChecked) {

                    mBlutoothBtn.setChecked(false);
                    audioController.startSpeakerPhone(actContext);
                    mSpeakerBtn.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
                } else {
                    audioController.stopSpeakerPhone(actContext);
                    mSpeakerBtn.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
                }
            }
        });

    }


    /**
     * Explains that recording is turned off, used when VOICE_PAGE_LENGTH is 0. It reuses any
     * dialog already built and shows it only when not already showing.
     */
    private void showAudioRecAlert() {
        if (alertDialog == null) {
            String title = null;
            int appMode = MobileCare.getAppMode();
            if (appMode == MobileCare.APP_MODE_MC) {
                title = actContext.getString(R.string.mc_app_name);
            } else if (MobileCare.isMCUnifyMixed()) {
                title = actContext.getString(R.string.unify_app_name);
            }
            alertDialog = new AlertDialog.Builder(actContext)
                    .setTitle(title)
                    .setMessage(getString(R.string.msg_rec_disabled))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    }).create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }


    /**
     * Plays mAudioPage, looked up in the upload folder and then the download folder, with the
     * counter restarting at 0. A file absent from both gives a not-downloaded toast; no name gives
     * a nothing-to-play toast.
     */
    private void startPlaying(ProgressBar progress, Chronometer timer,
                              ToggleButton btn, ToggleButton blBtn, ToggleButton speakerBtn, TextView txtLimit) {
        String filePath = "";
        if (mAudioPage != null && !(mAudioPage.equals(""))) {
            filePath = MCConstants.UPLOAD_FILE_PATH;
            mCurrentDuration = 0;
            File file = null;
            try {
                file = new File(mAudioController.sanitizePath(filePath, mAudioPage));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (!file.exists()) {
                filePath = MCConstants.DOWNLOAD_FILE_PATH;
                try {
                    file = new File(mAudioController.sanitizePath(filePath, mAudioPage));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!file.exists()) {
                    Toast.makeText(actContext,
                            R.string.lbl_audio_attachment_not_downloaded, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            try {
                mAudioController.playAudio(filePath, mAudioPage, actContext, progress, timer, btn, blBtn, speakerBtn, txtLimit);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(actContext, R.string.nothing_to_play, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Stopping goes through stopPlayingAudio, which takes the same controls.
     */
    private void stopRecordingAudio(Chronometer timer, ProgressBar progress, ToggleButton btn,
                                    ToggleButton blBtn, ToggleButton spkPhn) throws IOException {
        mAudioController.stopPlayingAudio(progress, timer, btn, blBtn, spkPhn);
    }

    /**
     * Opens the patient picker. On tablet it is a dialog fragment, shown after the composer is
     * stored; on phone it is an activity started by intent action, with the result returning as
     * PATIENT_RECORD_REQUEST.
     */
    private void launchEchart() {
        if (MobileCare.sIsTablet) {
            saveScreenState();
            Bundle b = new Bundle();
            b.putBoolean("pat_rec_att", true);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            PatientListFragment patientListFragment = new PatientListFragment();
            patientListFragment.setArguments(b);
            patientListFragment.show(ft, "TAG_PATIENT_LIST");
        } else {
            Intent patientListIntent = new Intent("android.activity.for.MC_PATIENT_LIST");
            patientListIntent.putExtra("pat_rec_att", true);
            startActivityForResult(patientListIntent, PATIENT_RECORD_REQUEST);
        }
    }

    /**
     * Phone toolbar menu: calls ask first while content is pending; add people goes through
     * onAttachmentSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Vibrate on menu selection
        MCUtil.performClickVibrate();
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_item_audio_call:
                if (isPendingMessage) {
                    showPendingMessageAlertBeforeCall(true);
                } else {
                    makeAudioCall();
                }
                break;
            case R.id.menu_item_video_call:
                if (isPendingMessage) {
                    showPendingMessageAlertBeforeCall(false);
                } else {
                    makeVideoCall();
                }
                break;
            case R.id.menu_item_add_people:
                onAttachmentSelected(R.id.menu_item_add_people);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a video call to the single recipient. A recipient whose login device type is 1 needs
     * web calling enabled. Without callerId, which getRecepientName sets for one recipient,
     * nothing happens.
     */
    private void makeVideoCall() {
        if (mRecipientDetails == null) {
            try {
                if (userIdList == null) {
                    userIdList = extractRecipientIdList();
                }
                mRecipientDetails = MobileCare.getMCStorage().getUserById(userIdList.get(0));
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("getUserById", e);
            }
        }
        if (mRecipientDetails != null
                && mRecipientDetails.getLoginDeviceType() == 1) {
            if (!MCController.getInstance().isWebCallingEnabled()) {
                Toast.makeText(
                        actContext,
                        R.string.msg_we_calling_enabled,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (callerId != null) {
            if (callerName == null || callerName.equalsIgnoreCase("null")) {
                callerName = callerId;
            }
            MCCallScreen.actionOutgoingCall(actContext, true, callerName,
                    callerId);
        }
    }

    /**
     * Audio call counterpart with the same checks.
     */
    private void makeAudioCall() {
        if (mRecipientDetails == null) {
            try {
                if (userIdList == null) {
                    userIdList = extractRecipientIdList();
                }
                mRecipientDetails = MobileCare.getMCStorage().getUserById(userIdList.get(0));
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("getUserById", e);
            }
        }
        if (mRecipientDetails != null
                && mRecipientDetails.getLoginDeviceType() == 1) {
            if (!MCController.getInstance().isWebCallingEnabled()) {
                Toast.makeText(actContext, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (callerId != null) {
            if (callerName == null || callerName.equalsIgnoreCase("null")) {
                callerName = callerId;
            }
            MCCallScreen.actionOutgoingCall(actContext, false, callerName, callerId);
        }
    }

    /**
     * The keys match those that onCreateView reads.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putString("imageAttachmentName", mImageName);
        out.putString("threadId", mThreadId);
        out.putSerializable("tagList", mTagList);
    }

    /**
     * Resets the static pending and group flags, unregisters the phone receiver, and ends the
     * selection mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isPendingMessage = false;
        MCUtil.IS_GROUP_THREAD = false;
        if (!MobileCare.sIsTablet) {
            LocalBroadcastManager.getInstance(actContext).unregisterReceiver(mContactReceiver);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Swaps select-all and deselect-all; it does nothing before the action menu exists.
     */
    private void handleSelectAllMenuItem(boolean isAllMessageSelected) {
        if (selectAllMenuItem != null && deSelectAllMenuItem != null) {
            if (isAllMessageSelected) {
                deSelectAllMenuItem.setVisible(true);
                selectAllMenuItem.setVisible(false);
            } else {
                deSelectAllMenuItem.setVisible(false);
                selectAllMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Sets item visibility for a single selection and needs at least one selected message. For own
     * messages, recall is hidden for statuses 0, 5 and 2 and in broadcast threads; retry shows for
     * 5, or for 2 outside groups. Other users' messages cannot be recalled. Meeting messages with
     * a conference id can be forwarded only by their sender.
     */
    private void showRespectiveActionMenu() {
        ArrayList<Message> mSelectedMessages = mConversationListAdapter.getSelectedMessages();
        int count = mSelectedMessages.size();
        if (count > 1) {
            return;
        }
        actionMode.setTitle("" + count);

        //Make the visible the menu option under ellipsis
        copyMenuItem.setVisible(true);
        forwardMenuItem.setVisible(true);
        recallMenuItem.setVisible(true);
        deleteMenuItem.setVisible(true);

        Message message = mSelectedMessages.get(0);
        if (message != null) {
            if (message.getSenderId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
                if (message.getResponseStatus() == 0
                        || message.getResponseStatus() == 5
                        || message.getResponseStatus() == 2
                        || message.getThreadId().contains("_broadcast_")) {
                    recallMenuItem.setVisible(false);
                } else {
                    recallMenuItem.setVisible(true);
                }
                if (message.getResponseStatus() == 5) {
                    retryMenuItem.setVisible(true);
                } else if (!MCUtil.IS_GROUP_THREAD && message.getResponseStatus() == 2) {
                    retryMenuItem.setVisible(true);
                } else {
                    retryMenuItem.setVisible(false);
                }
                if (!MCUtil.IS_BROADCAST_THREAD) {
                    messageInfoMenuItem.setVisible(true);
                }
            } else {
                recallMenuItem.setVisible(false);

            }

            if (message.getMeetingDetails() != null &&
                    message.getMeetingDetails().getConferenceId() != null) {
                if (message.getSenderId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
                    forwardMenuItem.setVisible(true);
                } else {
                    forwardMenuItem.setVisible(false);
                }
            }


        }
    }


    /**
     * Sends one stored message by id off the UI thread. Whatever the result, it then reloads the
     * list and tells the host.
     */
    private class SendSingleMessageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... messageIds) {
            boolean result = false;
            try {
                result = MCController.getInstance().sendSinglePager(messageIds[0]);

            } catch (NetworkException | IOException e) {
                LogAdapter.trace("SendMessageTask", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mIsNewMessage = false;
            isPendingMessage = false;

            fetchThreadConversations(mThreadId);
            if (mMessageSentCallback != null) {
                mMessageSentCallback.onMessageSent(true);
            }
        }
    }

	/**
	 * Confirms deleting the selected messages, worded for one message or several. Yes starts
	 * DeleteMessageTask on a separate copy of the list passed in.
	 */
	private void showDeleteConfirmationDialog(final ArrayList<Message> selectedMessageList) {
		mConversationListView.smoothScrollToPosition(mConversationListView.getFirstVisiblePosition());
		int count = selectedMessageList.size();
		int message_id = R.string.delete_messages_confirmation;
		final ArrayList<Message> finalSelMsg = new ArrayList<Message>(selectedMessageList);
		if (count == 1) {
			message_id = R.string.delete_message_confirmation;
		}
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ACTION_DIALOG,
				false, R.string.delete_message, message_id);

		alertDialog.setConfirmationText(R.string.yes);
		alertDialog.setCancelText(R.string.no);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();				
				alertDialog.dismiss();
				new DeleteMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalSelMsg);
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
	 * Shown when the thread has one message or none; deleting is not offered.
	 */
	private void showLastMessageDeleteDialog() {
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ALERT_DIALOG,
				false, R.string.delete_message, R.string.last_delete_message);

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
	 * Shown when every message is selected, since at least one must remain.
	 */
	private void showCannotDeleteAllDialog() {
		final MCCustomDialog alertDialog = new MCCustomDialog(actContext, MCCustomDialog.ALERT_DIALOG,
				false, R.string.delete_message, R.string.all_delete_message);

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
	 * Sends a stored message again. Status 2 stores a copy under a new id with that message's own
	 * tags, then sends it; any other value resends the same id. If the first to-user is stored and
	 * away (status 0), nothing is sent. When that user is not stored, mRecipientAwayStatus keeps
	 * its earlier value.
	 */
	private void resendUndeliveredMessage(final String currentMessageId,final  int forwardOrResend) {
		ArrayList<Message> undeliveredMessageList = null; 
		try {			
			undeliveredMessageList = MobileCare.getMCStorage().getMessages(currentMessageId, 1, 
					0, 0, 0);

		} catch (UnavailableStorageException e) {
			LogAdapter.trace("resendUndeliveredPager", e);
		}

		if (undeliveredMessageList != null) {
			if (undeliveredMessageList.size() > 0) {

				String newMessageId = null;
				if (forwardOrResend == 2) {
					// forward: the message is sent again under a fresh id
					newMessageId = MCUtil.generateMessageId();
				} else {
					// resend: the existing id is reused
					newMessageId = currentMessageId;
				}
				Message unDeliveredMessage = undeliveredMessageList.get(0);
				ArrayList<Contact> _recipList = null;
				if (unDeliveredMessage != null) {
					ArrayList<MessageAddress> msgAdressList = unDeliveredMessage
							.getToUserList();
					if (msgAdressList != null) {
						if (msgAdressList.size() > 0) {

							Contact _contact = new Contact(msgAdressList.get(0).getId(), msgAdressList.get(0).getTitle(), 
									msgAdressList.get(0).getFirstName(), msgAdressList.get(0).getLastName());
							_recipList = new ArrayList<Contact>();
							_recipList.add(_contact);
						}
					}

					try {
						Address receiver = MobileCare.getMCStorage().getUserById(msgAdressList.get(0).getId());

						if (receiver != null) {
							boolean isCritical = unDeliveredMessage.getPriority().equalsIgnoreCase("CRITICAL");

							mRecipientAwayStatus = MCUtil.getUserAwayStatus(receiver.getMCStatus(), 
									receiver.getSipStatus(), isCritical, receiver.getLoginDeviceType());
							showOfflineUserStatusMessage(receiver, false);
						}
					} catch (UnavailableStorageException e) {
						LogAdapter.trace("getUserById", e);
					}

					if (mRecipientAwayStatus == 0) {
						return;
					}
					if (forwardOrResend == 2) {
						// addMessage stores mTagList, so the original message's tags are used for
						// this call and the composer's tags are put back after it.
						ArrayList<String> composerTags = mTagList;
						mTagList = unDeliveredMessage.getTagList();
						addMessage(unDeliveredMessage.getThreadId(),
								newMessageId, _recipList,
								unDeliveredMessage.getPriority(),
								unDeliveredMessage.getMessage(),
								unDeliveredMessage.getVoiceMessageId(),
								unDeliveredMessage.getImageAttId(),
								unDeliveredMessage.isEscalationNeeded(),
								unDeliveredMessage.getPatientReportAttachment(),unDeliveredMessage.getMeetingDetails());
						mTagList = composerTags;
					}
					// The single-message task sends the stored or newly stored message by id.
					new SendSingleMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newMessageId);
				}
			}
		}
	}

	/**
	 * Dispatches the attachment and header buttons. Camera, gallery, voice and patient records are
	 * refused during a call, and ask before replacing a shown preview. Voice also needs
	 * VOICE_PAGE_LENGTH above 0 and record plus storage permission. Recipient info opens group,
	 * broadcast or single-user details.
	 */
	@Override
	public void onAttachmentSelected(final int attachmentId) {

		if (attachmentId == R.id.layout_menu_item_add_people
				|| attachmentId == R.id.menu_item_add_people) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.group_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else{

				extractRecipientAddressList();
				if (MobileCare.sIsTablet) {
					Bundle bundle = new Bundle();
					bundle.putInt("contact_type", 2);
					bundle.putBoolean("isFwdMsg", msgFwdFlag);
					bundle.putParcelableArrayList("selected_non_editable_contact", addedContactList);
					bundle.putInt("selectedId", R.id.my_favorite);

					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ContactListFragment contactListFragment = new ContactListFragment();
					contactListFragment.setArguments(bundle);
					contactListFragment.show(ft, "TAG_CONTACT_LIST");

				} else {
					Intent newIntent = new Intent(actContext, MCAllContact.class);
					newIntent.putExtra("contact_type", 2);
					newIntent.putExtra("isFwdMsg", msgFwdFlag);
					newIntent.putParcelableArrayListExtra("selected_non_editable_contact", addedContactList);
					startActivity(newIntent);
				}
			}
		} else if (attachmentId == R.id.layout_menu_item_take_photo
				|| attachmentId == R.id.menu_item_take_photo) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.camera_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else if (mPreviewLayout.getVisibility() == View.VISIBLE) {
				confirmAndProceed(attachmentId);
			} else {
				launchCamera(); /*Launch camera and get the picture*/					
			}

		} else if (attachmentId == R.id.layout_menu_item_gallery
				|| attachmentId == R.id.menu_item_gallery) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.gallery_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else if (mPreviewLayout.getVisibility() == View.VISIBLE) {
				confirmAndProceed(attachmentId);
			} else {
				openGallery();
			}

		} else if (attachmentId == R.id.layout_menu_item_rec_audio
				|| attachmentId == R.id.menu_item_rec_audio) {

			if (MCController.VOICE_PAGE_LENGTH == 0) {
				showAudioRecAlert();
			}else if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.voice_warning_during_call, Toast.LENGTH_SHORT).show();							
			} else if (mPreviewLayout.getVisibility() == View.VISIBLE) {
				confirmAndProceed(attachmentId);
			} else {
				PermissionHelper.checkRecordAudioPermissionWithStorage(actContext, new PermissionHelper.MCPermissionListener() {
					@Override
					public void onPermissionReject() {
					}
					@Override
					public void onPermissionGranted() {
						if(MobileCare.sIsTablet){
							showAudioRecordingPopup();
						} else{
							showAudioRecordingView();
						}
					}
				});
			}
		} else if (attachmentId == R.id.layout_menu_item_patient_record
				|| attachmentId == R.id.menu_item_patient_record) {
			if(MCController.getInstance().isCallMode()){
				Toast.makeText(actContext, R.string.patient_warning_during_call, Toast.LENGTH_SHORT).show();							
			}else if(mPreviewLayout.getVisibility() == View.VISIBLE){
				confirmAndProceed(attachmentId);
			} else{
				launchEchart();
			}

		} else if (attachmentId == R.id.menu_item_view_group_users
				|| attachmentId == R.id.grp_info_label) {
			if (MCUtil.IS_GROUP_THREAD && !mThreadId.contains("_broadcast_")) {
				if (mRecipientsCallback == null) {
					MCMessageRecipientsScreen.actionMessageRecipients(actContext, extractRecipientIdList());
				} else {
					mRecipientsCallback.onMessageRecipientsDetailsSelected(extractRecipientIdList(), false);
				}
			}
			else if( mThreadId != null && mThreadId .contains("_broadcast_")){
				if (mRecipientsCallback == null) {
					MCBroadcastList.actionBroadcasrRecipient(actContext, extractRecipientIdList());
				} else {
					mRecipientsCallback.onMessageRecipientsDetailsSelected(extractRecipientIdList(), true);
				}				
			}
			else{
				showParticipantDetails();
			}
		} else if(attachmentId == R.id.menu_item_template || attachmentId == R.id.layout_menu_item_template){
			MCUtil.hideKeyboard(actContext, mMessageBox);
			fetchTemplates();
		}
	}

	

	/**
	 * Binds the contact popup's views and header texts. The category radios show only with a valid
	 * AnyDoc license and keep the earlier choice.
	 */
	private void initContactSelPoupViews(View view, int contactSelecType){

		TextView headerTitle = (TextView)view.findViewById(R.id.header_title);
		TextView headerMessage = (TextView)view.findViewById(R.id.header_message);
		if(contactSelecType == ACTION_TYPE_FORWARD){
			headerTitle.setText(R.string.lbl_fwdmsg_title);
			headerMessage.setText(R.string.lbl_fwdmsg_message);
		}else{
			headerTitle.setText(R.string.lbl_add_to_group);
			headerMessage.setText(R.string.title_select_contact);
		}

		userBox = (AutoCompleteTextView) view.findViewById(R.id.recipient_box);
		btnClose = (TextView) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);

		btnDone = (TextView) view.findViewById(R.id.btn_done);
		btnDone.setOnClickListener(this);

		selectedContactLayout = (RelativeLayout) view.findViewById(R.id.sel_contact_layout);
		profilePic = (ImageView) view.findViewById(R.id.contact_list_profile_icon);
		contactFullName = (TextView) view.findViewById(R.id.contact_full_name);
		contactFullName.setEllipsize(TextUtils.TruncateAt.END);
		contactFullName.setMaxLines(3);
		role = (TextView) view.findViewById(R.id.contact_role);
		dept = (TextView) view.findViewById(R.id.contact_department);
		mcStatusPic = (ImageView) view.findViewById(R.id.msg_status_icon);
		contactOnCallPic = (ImageView) view.findViewById(R.id.call_status_icon);
		clientType = (TextView) view.findViewById(R.id.contact_client_type);
		radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup_contact_category);

		if(MCLicenseManager.isAnyDocEnabled() && !MCLicenseManager.isAnyDocExpired()){
			radioGroup.setVisibility(View.VISIBLE);
		}

		if (radioButtonSelected != 0) {
			radioGroup.check(radioButtonSelected);
		}
	}

	/**
	 * Tablet contact picker for forwarding or adding. Typing starts a search, cancelling the
	 * previous one, and a radio change runs the last query again. A pick is checked for not being
	 * a department, not being the user and, when adding, not already being a recipient. It is then
	 * shown with the done button.
	 */
	private void showContactSelectionPopup(int contactSelecType){
		
		btnAddUser.setClickable(false);
		addUserLayout.setClickable(false);
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		Bitmap placeholder = BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar);
		userAvtarDownloader.setPlaceholder(placeholder);
		LayoutInflater layoutInflater 
		= (LayoutInflater)actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.contact_selection_screen, null);  
		
		contactSelectionPoup = new Dialog(actContext);
		contactSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactSelectionPoup.addContentView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contactSelectionPoup.setCancelable(true);
		contactSelectionPoup.getWindow().getAttributes().gravity = Gravity.TOP;

		initContactSelPoupViews(popupView, contactSelecType);
		contactSelectionPoup.show();
		userBox.requestFocus();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (serverUserList != null) {
					serverUserList.clear();
				}
				radioButtonSelected = checkedId;
				if(enteredText != null && enteredText.length() > 0){
					searchContact(enteredText);
				}
			}
		});

		userBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (mSearchContactsTask != null && !mSearchContactsTask.isCancelled()) {
					mSearchContactsTask.cancel(true);
				}
				enteredText =  s.toString().trim();
				// Searches start at three characters: ab does nothing, abc searches.
				if (enteredText.length() >= 3) {
					searchContact(enteredText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		userBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				MCUtil.performClickVibrate();
				selectedContact = (Address) parent.getAdapter().getItem(position);

				// Contact type 1 cannot be added.
				if (selectedContact.getContactType().equals("1")) {
					Toast.makeText(actContext, 
							actContext.getString(R.string.cannot_add_department), Toast.LENGTH_SHORT).show();
					userBox.setText("");
					userBox.requestFocus();
					return;
				}
				
				if (MobileCare.getAppUser().getUserId().equalsIgnoreCase(selectedContact.getUserId())) {
					Toast.makeText(actContext, actContext.getString(R.string.self_message_error), Toast.LENGTH_SHORT).show();
					userBox.setText("");
					userBox.requestFocus();
					
				} else {
					// Address type 6 is keyed by phone number, as in addContact.
					String userIds = selectedContact.getAddressType() == 6? 
							selectedContact.getPhoneNumber() : selectedContact.getUserId();
					if(! msgFwdFlag) {
						if( mRecipientMap.containsKey(userIds)){
							Toast.makeText(actContext, R.string.msg_contact_already_added, Toast.LENGTH_SHORT).show();
						}
						else{
							btnDone.setVisibility(View.VISIBLE);
							selectedContactLayout.setVisibility(View.VISIBLE);
							showSelectedContactView(selectedContact);
						}
					}else {
						btnDone.setVisibility(View.VISIBLE);
						selectedContactLayout.setVisibility(View.VISIBLE);
						showSelectedContactView(selectedContact);

					}
					userBox.setText("");
					userBox.requestFocus();
				}
			}
		});
		btnAddUser.setClickable(true);
		addUserLayout.setClickable(true);
	}
	/**
	 * Starts a search on THREAD_POOL_EXECUTOR and keeps it so the next keystroke can cancel it.
	 */
	private void searchContact(String enteredText) {

		mSearchContactsTask = new SearchContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, enteredText);
	}

	/**
	 * Fills the selected-contact card: name and avatar; role and department outside unify mode;
	 * and the status and on-call pictures chosen by their codes.
	 */
	private void showSelectedContactView(Address address) {

		String fullname = MCUtil.formatName(address.getTitle(),
				address.getFirstName(), address.getLastName());
		contactFullName.setText(fullname);

		// set user avtar
		if (address.getUserId() != null)
			userAvtarDownloader.downloadUserAvtar(address.getUserId(), address.getAvtarLastUpdatedTime(), profilePic, fullname);

		// Unify mode hides the role and leaves the department text unchanged.
		if(MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY ) {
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
                if(MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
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
		default:
			break;
		}
	}

	/**
	 * Initialize the views of the poup.
	 */
	private void initPatientSelPoupViews(View view) {
		// Binds the patient popup; picking a search result stores the composer and closes the
		// popup.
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
				saveScreenState();
				EChartPatient patient = searchPatientList.get(position);
				patientSelectionPoup.dismiss();
				patientSelectionPoup = null;
			}
		});
	}

	/**
	 * Tablet patient picker. It needs patient links enabled, loads the user's patients on a new
	 * thread, and searches on three or more characters. Clearing the box searches with the user
	 * id.
	 */
	private void showPatientSelectionPopup() {
		btnPatientRecord.setClickable(false);
		layoutPatientRecord.setClickable(false);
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
	 * Runs on a worker thread. It fetches the default list (null text) or search results into the
	 * fields, then posts 3 or 2 to mHandler, which shows them on the UI thread. Network errors are
	 * logged and the handler is still told.
	 */
	private void showPatients(final String searchText) {
		try {
			/*Fetching the patients list by default*/
			if(searchText == null) {				
				  // The default list is the user's own patients, selected with the self option.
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

		// Stores the composer and report fields in the tablet container with screen mode 2, which
		// onStart restores from. The tag is kept only when it is shown. On phone the cast throws
		// and is logged.
		try {
			MCTMessageContainer host = (MCTMessageContainer) getActivity();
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

			// Writes each contact's presence to storage, logging failures one contact at a time.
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
			// When forwarding, the picked contacts replace the recipients instead of joining them.
			mRecipientMap.clear();
		}

		// Each contact is keyed by phone number for address type 6, otherwise by user id, and
		// duplicates only raise a toast. A single covering contact that is the user ends the
		// method with an error toast.
		for (Address contact : list) {

			// join contact
			String key = null;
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
		ParcelableMap m = new ParcelableMap<Contact>(mRecipientMap);

		// on Tablet, notify the listener of the added users
		if (MobileCare.sIsTablet) {
			// On tablet the map goes to the host. On phone this screen closes and a new one opens,
			// either forwarding selMsgId to the new recipients or composing to them.
			mUserAddedCallback.onUserAddedToGroup(m);
		} else {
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

	
	
	/**
	 * Inflates the call items, except in broadcast threads. Groups hide both calls. With one
	 * recipient, video is hidden without a valid video license; if userIdList is already built
	 * with a non-'@' id, video is hidden and, without IPBX, audio too.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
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

		/**
		 * Deletes the given messages through MCController and reloads the list on success. A
		 * progress dialog covers the work, but a session timeout leaves it undismissed here. The
		 * selection mode is finished either way.
		 */
		private MCCustomProgressDialog deleteMessageDialog;
		private boolean isDialogVisible = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				// Message ids are gathered into an array in selection order.
				ArrayList<Message> mList = (ArrayList<Message>) objects[0];
				String[] idList = new String[mList.size()];
				for (int i = 0; i < mList.size(); i++) {
					idList[i] = mList.get(i).getId();

				}
				isSuccess = MCController.getInstance().deleteMessage(idList);
			} catch (UnavailableStorageException | IOException e) {
				LogAdapter.trace("DeleteMessageTask", e);
			} catch (NetworkException e) {
				LogAdapter.trace("DeleteMessageTask", e);
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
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
			// On success the list is rebuilt and the host is told; otherwise an error toast
			// appears.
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

		/**
		 * Recall counterpart: recalls one message by id, with the same dialog and reload handling.
		 */
		private MCCustomProgressDialog recallMessageDialog;
		private boolean isDialogVisible = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
				isSuccess = MCController.getInstance().recallMessage(params[0]);
			} catch (UnavailableStorageException | IOException e) {
				LogAdapter.trace("RecallMessageTask", e);
			} catch (NetworkException e) {
				LogAdapter.trace("RecallMessageTask", e);
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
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

	/**
	 * Loads the next page of older messages from the server at rangeStart and reloads the list. An
	 * empty page stores 1 in MCUtil.threadMap for this thread and hides the load-more header. The
	 * last visible row is saved so the list keeps its place.
	 */
	public class LoadMoreConversationsTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Without an offset yet, paging starts after the loaded messages: 25 loaded
				// messages give an offset of 25.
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
						// The offset advances by the page size: 25 plus a page of 20 gives 45.
						rangeStart += mList.size();
					} else {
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

			// The reload runs even when the fetch failed, so stored messages still show.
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
	/**
	 * Consumes long clicks, so the list's own long-click handling stops here; selection starts
	 * from onLongClick instead.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View arg1, int position, long id) {
		return true;
	}


    /**
     * Refreshes the presence of every user found in stored messages, forced or not, then updates
     * the banner and the status views.
     */
    public class RefreshContactsTask extends AsyncTask<Void, Void, Void> {

        private boolean forcedRefresh = false;

        public RefreshContactsTask(boolean forced) {
            this.forcedRefresh = forced;
        }

        protected Void doInBackground(Void... voids) {

            try {
                ArrayList<String> stringArrayList = MobileCare.getMCStorage()
                        .getMessageUsers();
                MCController.getInstance().refreshContactStatus(forcedRefresh, stringArrayList);

            } catch (UnavailableStorageException | AddressbookException | IOException | NetworkException e) {
                LogAdapter.trace("RefreshContactsTask", e);
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (MobileCare.sIsTablet) {
                // On tablet, the offline banner is checked for a single recipient before the
                // last-seen time is updated.
                if (userIdList == null) {
                    userIdList = extractRecipientIdList();
                }
                if (userIdList.size() == 1) {
                    Address address = getRecipientDetails(userIdList);
                    showOfflineUserStatusMessage(address, false);
                }
                setUserStatusTablet();
            } else {
                setUserStatus();

            }
        }
    }


    /**
     * Contact search. With the phone-book radio checked it searches the phone book; otherwise it
     * waits one second, so a cancel from the next keystroke stops it, then searches the server.
     * Results go to serverUserList and mHandler message 1.
     */
    protected class SearchContacts extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... lastSearchStr) {
            if (radioButtonSelected == R.id.radio_phonebook) {
                serverUserList = new ArrayList<>();
                try {
                    serverUserList = MobileCare.getMCStorage()
                            .fetchPhoneBookContacts(lastSearchStr[0]);
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("showUserList->searchPhonebook:", e);
                }
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // no op
                }

                // check if the task is cancelled.
                if (isCancelled()) {
                    return null;
                }
                AddressbookSearchFilter addressbookSearchfilter = new AddressbookSearchFilter();
                addressbookSearchfilter.setSearchString(lastSearchStr[0]);
                // Searching for the string in the server storage
                try {
                    serverUserList = MCController.getInstance().searchServerUsers(
                            addressbookSearchfilter);
                } catch (NetworkException e) {
                    LogAdapter.error("showUserList->searchServerUsers::NetworkException");
                } catch (IOException e) {
                    LogAdapter.error("showUserList->searchServerUsers::IOException");
                } catch (AddressbookException e) {
                    LogAdapter.error("showUserList->searchServerUsers::AddressbookException");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mHandler.sendEmptyMessage(1);
        }

    }


    /**
     * MCController callbacks for this thread. Each one posts to the UI thread, finds the message
     * by id in mConversationList under its lock, and sets a response status: delivered 1, read 4,
     * accepted 6 or another response 7, failed 2, pending 3.
     */
    public class MessageViewListener extends MCViewListener {

        @Override
        public void addNewMessages(List<Message> messages) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // New messages end the unseen header and tell the host; with a thread open,
                    // the list is reloaded, acknowledged and a forced presence refresh starts.
                    if (unseenCount != 0) {
                        updateCountAndPosition(0);
                    }
                    if (mMessageListRefresh != null) {
                        mMessageListRefresh.onMessageListRefresh();
                    }
                    if (mThreadId != null) {
                        MCController.getInstance().stopMessageReminder(actContext);
                        fetchThreadConversations(mThreadId);
                        acknowledgeUnreadConversations();
                        RefreshContactsTask task = new RefreshContactsTask(true);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                }
            });
        }

        @Override
        public void updateMessageDeliveredStatus(final String messageId, final long deliveryTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                mConversationList.get(i).setResponseStatus(1);
                                mConversationList.get(i).setResponseTime(deliveryTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });
        }

        @Override
        public void updateMessageReadStatus(final String messageId, final long readTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                mConversationList.get(i).setResponseStatus(4);
                                mConversationList.get(i).setReadTime(readTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });
        }

        @Override
        public void updateMessageResponseStatus(final String messageId, final String response,
                                                final long responseTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                // ACCEPTED maps to 6 and any other response to 7.
                                mConversationList.get(i).setResponseStatus(
                                        (response.equals("ACCEPTED")) ? 6
                                                : 7);
                                mConversationList.get(i).setResponseTime(responseTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });

        }

        @Override
        public void updateMessageDeliveryFailedStatus(final String messageId,
                                                      final long failedStatusTime) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                mConversationList.get(i).setResponseStatus(2);
                                mConversationList.get(i).setResponseTime(failedStatusTime);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });

        }


        @Override
        public void updateMessageDeliveryPendingStatus(final String messageId, final MessageStatusReport report) {
            actContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (messageId != null) {
                        int i = 0;

                        synchronized (mConversationList) {
                            for (Message msg : mConversationList) {
                                if (msg.getId().equals(messageId)) {
                                    // The message's state before the change is logged as JSON.
                                    LogAdapter.error("Previous message State was :" + (new Gson().toJson(msg)));
                                    // The message is marked pending (3) unless it is already
                                    // read (4) or delivered (1), which are kept.
                                    if (mConversationList.get(i).getResponseStatus() != 4
                                            && mConversationList.get(i).getResponseStatus() != 1)
                                        mConversationList.get(i).setResponseStatus(3);
                                    if (report != null) {
                                        mConversationList.get(i).setReceivers(report.getRecipient());
                                        mConversationList.get(i).setSenderDepartment(report.getDepartment());
                                        mConversationList.get(i).setSenderLocation(report.getLocation());
                                    }
                                    if (mConversationListAdapter != null) {
                                        mConversationListAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                                i++;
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
                    synchronized (mConversationList) {
                        int i = 0;
                        for (Message msg : mConversationList) {
                            if (msg.getId().equals(messageId)) {
                                // A recalled message is removed from the list in place, and the
                                // loop stops at once.
                                mConversationList.remove(i);
                                if (mConversationListAdapter != null) {
                                    mConversationListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                            i++;
                        }

                    }
                }
            });

        }

        @Override
        public void removeOutboxMessage(String messageId) {

        }
    }

    /**
     * Acknowledges read messages to the server, then records in storage whether that succeeded and
     * reloads the list.
     */
    public class AcknowledgeRead extends
            AsyncTask<ArrayList<String>, String, Boolean> {

        private ArrayList<String> messageIds = null;

        @Override
        protected Boolean doInBackground(ArrayList<String>... params) {
            messageIds = params[0];
            boolean boolVal = false;
            try {
                MCController.getInstance().cancelMessageStatusNotification(MobileCare.app);
                boolVal = MCController.getInstance().acknowledgeThreadRead(messageIds);
            } catch (NetworkException | UnavailableStorageException | IOException e) {
                LogAdapter.trace("AcknowledgeRead", e);
            }

            return boolVal;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result)
                    MobileCare.getMCStorage().updateMessageReadStatus(messageIds, true);
                else
                    MobileCare.getMCStorage().updateMessageReadStatus(messageIds, false);

            } catch (UnavailableStorageException e) {
                LogAdapter.trace("AcknowledgeRead", e);
            }
            fetchThreadConversations(mThreadId);

            if (mMessageSentCallback != null)
                mMessageSentCallback.onMessageListUpdate(false);

        }
    }

    /**
     * First server load for a thread not yet in MCUtil.threadMap. It marks the thread 0 (more may
     * exist) and fetches page 1; when fewer than 20 messages come back, it marks 1 and hides the
     * load-more header. The list is then reloaded from storage.
     */
    public class PopulateConversationTask extends AsyncTask<Integer, Void, Void> {


        int errorCode = 0;
        String errorMessage = null;

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // User configuration parameters are reloaded before the fetch.
                MCController.getInstance().reloadUserConfigParams();
                boolean signalToRefreshAdapter = true;
                ArrayList<Message> list = MCController.getInstance().fetchThreadConversations(mThreadId, 1);
                MCUtil.threadMap.put(mThreadId, 0);
                if (list != null) {
                    int size = list.size();
                    if (size > 0) {
                        rangeStart = list.size();
                        // A page of 15 means the thread is complete, while 20 or more leaves
                        // load-more visible. An empty page also counts as complete.
                        signalToRefreshAdapter = size >= 20 ? false : true;
                    }
                    if (signalToRefreshAdapter) {
                        actContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MCUtil.threadMap.put(mThreadId, 1);
                                loadLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } catch (NetworkException | UnavailableStorageException | IOException e) {
                LogAdapter.trace("PopulateConversationTask", e);
            }

            try {
                updateMessageListFromDatabase();
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("PopulateConversationTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Tablets show the gallery button again when picking is allowed.
            if (MobileCare.sIsTablet && MCController.getInstance().canPickFromGallery()) {
                layoutGallery.setVisibility(View.VISIBLE);
            }
            if (errorCode > 0) {
                Toast.makeText(
                        actContext,
                        "2131689612"
                                + "\n"
                                + actContext.getString(R.string.errorCode)
                                + " " + errorCode, Toast.LENGTH_LONG).show();


            } else {
                // Acknowledges unread messages and, when messages are loaded, rebuilds the list
                // and restores a patient preview.
                acknowledgeUnreadConversations();

                if (!mConversationList.isEmpty()) {
                    showConversationsList();
                    if (mPatientId != null) {
                        setPatientRecordPreview();
                    }
                }

            }
        }
    }
}
