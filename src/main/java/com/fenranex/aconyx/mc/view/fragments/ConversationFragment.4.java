package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.MCImageViewer;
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
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversation screen: sends and drafts messages, resolves the thread for the current recipients,
 * and opens patient reports from attachments. On tablets, report attachments go to the patient
 * home callback; on phones, an activity is started directly.
 */
public class ConversationFragment extends Fragment
		implements View.OnClickListener, OnAttachmentSelectListener,
		MCConversationAdapter.OnCompleteMessageSelectListener,
		AdapterView.OnItemLongClickListener {
	public static boolean isPendingMessage;

	private RelativeLayout tagLayout;

	private PatientHomeFragment.OnAttachmentSelectedListener mPatientAttachmentSelectedCallback;
	private PatientListeners.OnReportViewingListener mPatReportViewingCallback;

	private String selMsgId;
	private ArrayList<Address> serverUserList;

	private Address selectedContact;

	private EditText mMessageBox;

	private String mThreadId;

	private ArrayList<String> mTagList;
	private final ArrayList<Message> mConversationList = new ArrayList<>();

	private boolean mIsImportant;

	private String mPatientName = "", mPatientId, mPatientMRN, mReportId = "",
			mReportName = "", mLabResultId = "", mOrderType = "",
			mOrderNumber = "";

	private String previousTagName = null;
	private boolean isTagRemoved;

	/**
	 * Contains the name of send File and Image Message
	 */
	private String mImageName;

	private ToggleButton mPreviewPlayPauseBtn;
	private int radioButtonSelected = 0;
	private boolean isChronometerRunning = false;

	private boolean msgFwdFlag;
	private boolean isVisible;
	private boolean mIsBroadcastMessage;
	private boolean mIsNewMessage;
	private ArrayList<Address> addedContactList = new ArrayList<>();

	private ArrayList<EChartPatient> patientList;
	private ArrayList<EChartPatient> searchPatientList;
	private String mVisiDeviceType;

	private HashMap<String, Contact> mRecipientMap;
	private MessageRecipientsRefreshListener mAutoRefreshListener;
	private MessageViewListener mMessageViewListener;

	private Dialog contactSelectionPoup;
	private Dialog patientSelectionPoup;
	private Activity actContext;
	private AlertDialog alertDialog;
	private ToggleButton btnImportance;

	private MessageListeners.OnUserAddedListener mUserAddedCallback;

	/**
	 * Acknowledge the unread messages of this conversation
	 */
	private void acknowledgeUnreadConversations() {
		// Nothing is acknowledged while the conversation is empty. Otherwise, unread ids for this
		// thread and user are acknowledged off the UI thread on the shared pool.
		try {
			if (mConversationList.isEmpty()) {
				return;
			}
			ArrayList<String> mUnreadMessages = MobileCare
					.getMCStorage()
					.getUnreadMessageIds(mThreadId,
							MobileCare.getAppUser().getUserId());
			// An empty unread list starts no task.
			if (mUnreadMessages.size() > 0) {
				new AcknowledgeRead()
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								mUnreadMessages);
			}

		} catch (UnavailableStorageException e) {
			LogAdapter.trace("acknowledgeUnreadConversations", e);
		}
	}

	private ArrayList<String> extractRecipientIdList() {
		// Sized to the map so the list is filled without resizing.
		ArrayList<String> mReceipientList = new ArrayList<>(
				mRecipientMap.size());
		for (Map.Entry<String, Contact> item : mRecipientMap.entrySet()) {
			mReceipientList.add(item.getKey());
		}
		return mReceipientList;
	}

	private ArrayList<Contact> extractRecipientList() {
		ArrayList<Contact> mReceipientList = new ArrayList<>(
				mRecipientMap.size());
		for (Map.Entry<String, Contact> item : mRecipientMap.entrySet()) {
			mReceipientList.add(item.getValue());
		}
		return mReceipientList;
	}

	private ArrayList<Address> extractRecipientAddressList() {
		// This appends to the field addedContactList without clearing it first. Calling the method
		// twice returns every recipient twice.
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
		// Recipient ids come in map key order, so the storage lookup receives them in the order
		// the HashMap iterates.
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
			// A broadcast thread found in storage is reused only if its id starts with this user's
			// id. A broadcast that another user started gets a fresh thread id, so a reply never
			// lands in someone else's broadcast thread.
			if (mThreadId.contains("_broadcast_")
					&& !mThreadId.startsWith(MobileCare.getAppUser()
							.getUserId()))
				mThreadId = MCUtil.generateMessageThreadId(MobileCare
						.getAppUser().getUserId(), mIsBroadcastMessage);
		}
		return mThreadId;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
		MediaPlayer player = MCAudioController.getMediaPlayer();
		// Playback is stopped and reset only if it is playing, so an idle player is left as it is.
		// Any exception from the shared player is caught so that pausing the screen always
		// finishes.
		try {
			if (player.isPlaying()) {
				player.stop();
				player.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MCController.getInstance().removeMessageViewListener(mMessageViewListener);
		MCController.getInstance().removeAutoRefreshListener(mAutoRefreshListener);

		// Clearing the opened thread while paused means incoming messages for this thread are no
		// longer treated as being on screen.
		MCController.getInstance().setOpenedConversationThread(null);

		Map<String, String> draftList = MCController.getInstance()
				.getMessageDraftsFromPreference(actContext);
		// A draft is stored only for an existing conversation with text in the box. An empty box
		// removes the draft for the thread. A new-message screen neither stores nor removes a
		// draft when the box has text.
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
	 * Sets the dialog title from the app mode. If neither mode check matches, the title stays
	 * null.
	 */
	private void showPendingMessageAlertBeforeCall(final boolean isAudioCall) {
		String title = null;
		int appMode = MobileCare.getAppMode();
		if (appMode == 0) {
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

	@Override
	public void onClick(View view) {
		MCUtil.performClickVibrate();
		switch (view.getId()) {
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

		case R.id.btn_send:
			if (isChronometerRunning) {
				recAudioConfirmationDialog();
			} else {
				validateAndSendMessage();
			}
			break;

		// Cancelling an attachment preview deletes every local file in the upload directory, not
		// only the one being previewed.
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

		case R.id.preview_image:
			if (mImageName != null && !mImageName.equals("")) {
				MCImageViewer.actionMCImagePreview(actContext, mImageName, 2);
			}
			break;

		case R.id.btn_remove_tag:
			isTagRemoved = true;
			tagLayout.setVisibility(View.GONE);
			// get the previous selected tag and remove
			mTagList.remove(previousTagName);
			previousTagName = null;

			break;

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

		// Only one popup is closed per press; the patient popup is checked before the contact
		// popup.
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

		case R.id.btn_done:
			serverUserList = null;
			if (contactSelectionPoup != null) {
				contactSelectionPoup.dismiss();
			}
			contactSelectionPoup = null;
			// When forwarding, the picked contact replaces all current recipients instead of being
			// added to them.
			if (msgFwdFlag)
				mRecipientMap.clear();
			// A phonebook contact without "@" in its user id is keyed by phone number. Every other
			// pick is keyed by user id, so the same person picked both ways can take two map
			// entries.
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
			// The group flag is global; a thread with exactly one recipient counts as one-to-one,
			// and any other size counts as a group.
			MCUtil.IS_GROUP_THREAD = mRecipientMap.size() == 1 ? false : true;
			if (msgFwdFlag)
				mUserAddedCallback.onForwardMessage(data, selMsgId);
			else
				mUserAddedCallback.onUserAddedToGroup(data);
			break;
		case R.id.patient_record_att_preview_layout:
			handleEchartScreen(new EChartReportAttachment(mPatientId,
					mPatientMRN, mPatientName, mReportId, mReportName,
					mLabResultId, mOrderType, mOrderNumber, mVisiDeviceType));

			break;

		case R.id.layout_back:
			actContext.onBackPressed();
			break;

		case R.id.audio_call:
			// If a message is still pending, the user must confirm before the call starts.
			// Choosing "no" cancels the call.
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
		if (MobileCare.getAppUser().isPatientLinkEnabled()) {
			String patientMRN = reportAtt.getPatientMRN();
			// The report id must be a numeric string, or parseInt throws NumberFormatException.
			if (MobileCare.sIsTablet) {
				if (mPatReportViewingCallback != null) {
					mPatReportViewingCallback.onReportViewing();
				}
				mPatientAttachmentSelectedCallback.onAttachmentSelectListener(
						reportAtt, true, false,
						Integer.parseInt(reportAtt.getReportId()));
			} else {
				// Each report id selects one patient screen. Ids 14 and values that are not listed
				// open nothing.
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
				// Monitor screens get this fragment's class name as the caller; the other screens
				// get the hosting activity's class name.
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

	private void fetchTemplates() {
		ArrayList<String> receiverList = new ArrayList<String>();
		// If storage is unavailable, only the call-back entry is shown.
		try {
			receiverList = MobileCare
					.getMCStorage()
					.getTemplateList();
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("getTemplateList", e);
		}
		String phoneNumber = MobileCare.getAppUser().getPhoneNumber()
				.trim();
		// The call-back template always comes first. It includes the user's phone number when
		// there is one, and uses the plain text when the number is blank.
		if (phoneNumber.equalsIgnoreCase("")) {
			receiverList.add(0, getString(R.string.call_back_msg));
		} else {
			receiverList.add(0,
					getString(R.string.call_back_on_no, phoneNumber));
		}
		showTemplatesPopup(receiverList);
	}
}
