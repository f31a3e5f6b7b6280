package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ConversationFragment extends Fragment implements
        View.OnClickListener, OnAttachmentSelectListener,
        MCConversationAdapter.OnCompleteMessageSelectListener, AdapterView.OnItemLongClickListener {
    private ListView mTemplateListView;

    private PopupWindow mTemplateSelectorPopup;

    private TextView mBanner;
    private TextView mCancel;
    private String[] mTemplateList;
    private String mThreadId, mPagerId;
    private ArrayList<String> userIdList;
    private boolean mIsImportant;
    private boolean mIsBroadcastMessage;
    private ArrayList<String> mTagList;
    private Address mRecipientDetails;
    private int mRecipientAwayStatus;

    private HashMap<String, Contact> mRecipientMap;
    private String mVisiDeviceType;

    private boolean isOutside = false;
    private String previousTagName = null;

    private Activity actContext;
    private String mAudioPage;
    private String mImageName;

    private MCAudioController mAudioController;
    private MCAttechmentController mAttachmentController;
    private ToggleButton btnImportance;
    private FrameLayout layoutAudioRecording;
    private ToggleButton btnAudioRecording;
    private EditText mMessageBox;
    private RelativeLayout mAudioAttPreviewLayout;

    private ProgressBar mRecProgress;
    private Chronometer mRecTimer;
    private ToggleButton mPlayPauseBtn;
    private ToggleButton mBlutoothBtn;
    private ToggleButton mSpeakerBtn;
    private ProgressBar mOnRecProgress;
    private int mAudioSize;
    private int mCurrentDuration;
    private boolean isChronometerRunning = false;

    private ProgressBar mPreviewAudioProgress;
    private Chronometer mPreviewMsgPlayTimer;
    private ToggleButton mPreviewPlayPauseBtn;
    private ToggleButton mPreviewBlutoothBtn;
    private ToggleButton mPreviewSpeakerBtn;
    private RelativeLayout mPatReportAttPreviewLayout;

    private String mPatientId;
    private String mPatientMRN;
    private String mPatientName = "";
    private String mReportId = "";
    private String mReportName = "";
    private String mLabResultId = "";
    private String mOrderType = "";
    private String mOrderNumber = "";
    private MyMeeting meetingDetails;

    private TextView tagView;
    private ImageView removeTagView;
    private boolean isTagRemoved;
    private String attachedTagName;
    private RelativeLayout tagLayout;
    private RelativeLayout mPreviewLayout;
    private int curSelIndex = -1;
    int unseenCount = 0;
    private int templateSelPos = -1;

    /**
     * Sends the queued pager off the UI thread. onPostExecute runs on the UI thread and refreshes
     * the thread even when sending failed. Network and IO errors are only logged and give false.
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
            // The callback always reports true, whatever doInBackground returned.
            if (mMessageSentCallback != null) {
                mMessageSentCallback.onMessageSent(true);
            }
        }
    }

    /**
     * Builds and shows a single-choice popup of message templates. Tablets get a centred,
     * content-sized popup, and phones a full-width one 50 pixels above the bottom. Picking an item
     * copies its text into the message box with the cursor at the end.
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

        // Without a background drawable, setOutsideTouchable would not dismiss the popup on an
        // outside touch.
        mTemplateSelectorPopup.setBackgroundDrawable(new BitmapDrawable());
        mBanner = (TextView) popup.findViewById(R.id.banner);
        mTemplateListView = (ListView) popup.findViewById(R.id.template_list);
        mTemplateListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTemplateListView.setItemsCanFocus(true);

        // The list is copied into an array because this ArrayAdapter takes a String array.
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
                    mMessageBox.setText(templateList.get(templateSelPos));
                    mMessageBox.requestFocus();
                    mMessageBox.setSelection(mMessageBox.getText().length());
                    mTemplateSelectorPopup.dismiss();
                }
                // The selection is reset after every click, so each opening of the popup starts
                // with nothing chosen.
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
     * Checks tags and recipient status, then sends text or a confirmed attachment. Importance is
     * cleared only when the one-tag check passes, including when nothing was sent for lack of
     * text.
     */
    private void validateAndSendMessage() {
        if (unseenCount != 0) {
            updateCountAndPosition(0);
        }
        // Tags come from the trimmed text, plus the tag shown in the tag bar, plus an "mrn::" tag
        // for a patient report being previewed.
        mTagList = getMessageTags(mMessageBox.getText().toString().trim());
        if (tagLayout.getVisibility() == View.VISIBLE && previousTagName != null)
            mTagList.add(previousTagName);

        if (mPatReportAttPreviewLayout.getVisibility() == View.VISIBLE) {
            String pId = "mrn::" + mPatientId;
            mTagList.add(pId);
        }
        // Tags are compared ignoring case. For example, "#Cardio" in the text and a shown "cardio"
        // tag count as one, but two different tags block the send.
        Set<String> set = new HashSet<String>();

        for (String ele : mTagList) {
            set.add(ele.toLowerCase());
        }
        if (set.size() > 1) {
            Toast.makeText(actContext, R.string.msg_only_one_tag_allowed,
                    Toast.LENGTH_LONG).show();

        } else {

            // The away status is looked up only for one recipient. For group sends
            // mRecipientAwayStatus keeps its earlier value and is never checked.
            if (mRecipientMap.size() == 1) {
                if (mRecipientDetails == null) {
                    try {
                        // Without a cached id list, the recipient map is converted and only its
                        // first entry is looked up.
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

            // Empty or whitespace-only text sends only when an attachment preview is showing, and
            // only after a confirmation dialog.
            if (mMessageBox.getText().toString().trim().equalsIgnoreCase("")) {
                if (mPreviewLayout.getVisibility() == View.VISIBLE) {
                    // Status 0 means the single recipient is away. The offline notice is shown and
                    // the method returns before importance is reset.
                    if (mRecipientMap.size() == 1 && mRecipientAwayStatus == 0) {
                        showOfflineUserStatusMessage(mRecipientDetails, true);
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
            btnImportance.setBackgroundResource(R.drawable.ic_alert_warning_gray_18dp);
            mIsImportant = false;
        }
    }

    /**
     * Patient tags are added only when the e-chart license is active and unexpired and this is not
     * a broadcast. The combined list is then normalised by formatTags.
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
     * Shows the conversation's current tag above the input. A tag handed in through
     * attachedTagName is used once and then cleared. Otherwise the thread's latest stored tag is
     * used.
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
                // Tags starting with "type::VU-" are still remembered in previousTagName but not
                // shown when they come from storage. When such a tag is handed in it is shown, and
                // its remove button is hidden.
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
     * Stops preview playback and recording and returns the recorder view to zero progress and a
     * fresh timer. isOutside is set before stopRecordingAudio is called.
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
            mRecTimer.setBase(SystemClock.elapsedRealtime());
            mOnRecProgress.setVisibility(View.GONE);
            mPlayPauseBtn.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            LogAdapter.trace("resetAudioRecView",e);
        }
    }

    /**
     * Asks whether to send while a recording is running. Confirming marks the timer stopped before
     * validating and sending.
     */
    private void recAudioConfirmationDialog() {
        final MCCustomDialog alertDialog = new MCCustomDialog(
                actContext, 3003, false,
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
     * Confirms replacing the current attachment before starting a new one. Confirming clears any
     * audio preview, hides the preview, then opens the picker that matches the menu id.
     */
    private void confirmAndProceed(int id) {
        // The recording controls are disabled only while the dialog is being built. They are
        // enabled again right after show, not when the dialog closes.
        btnAudioRecording.setClickable(false);
        layoutAudioRecording.setClickable(false);
        final int selectedAttachmentId = id;
        final MCCustomDialog alertDialog = new MCCustomDialog(
                actContext, 3003, false,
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
                    // Recording starts only after audio and storage permission are granted. On
                    // refusal nothing happens and the preview stays hidden.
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
     * Sends an attachment with no text only after the user confirms. The importance flag is
     * captured now because the caller resets mIsImportant right after the dialog is shown.
     */
    private void confirmAndSendAttachment(final boolean isMsgImportant) {
        final MCCustomDialog alertDialog = new MCCustomDialog(
                actContext, 3003, false,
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
     * Writes the message to local storage and the visible list before the network send, then sends
     * on a background thread. A thread id is created here only when the fragment does not have one
     * yet, so later messages in the same view reuse it.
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

        // The audio attachment is checked in the upload folder and then in the download folder. A
        // hit in the download folder wins because it is checked second. If neither file exists,
        // the raw page name is sent as the id.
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

        // The image follows the same upload-then-download lookup as audio, but only for names that
        // pass validateFileName. An invalid name leaves imgId empty, so no image is attached.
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

        String priority = "NORMAL";
        if (isMsgImportant) {
            priority = "CRITICAL";
        }

        EChartReportAttachment patReportAttachment = null;
        // A patient report is attached only when a non-empty patient id is set. Null and "" both
        // mean no report.
        if (mPatientId != null) {
            if (!mPatientId.equals("")) {
                patReportAttachment = new EChartReportAttachment(mPatientId, mPatientMRN,
                        mPatientName, mReportId, mReportName, mLabResultId, mOrderType,
                        mOrderNumber, mVisiDeviceType);
            }
        }

        // The preview is hidden before addMessage, and the box, tags and tag bar are cleared after
        // it. This order lets addMessage read mTagList before it is cleared.
        hidePreviewLayout();

        // Every call gets a fresh pager id, so resending the same text creates a separate message.
        mPagerId = MCUtil.generateMessageId();
        addMessage(mThreadId, mPagerId, extractRecipientList(),
                priority, msg, voiceMsgId, imgId, true, patReportAttachment, meetingDetails);

        mMessageBox.setText("");
        isTagRemoved = false;
        mTagList.clear();
        tagLayout.setVisibility(View.GONE);
        previousTagName = null;
        SendMessageTask messageTask = new SendMessageTask();
        messageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the outgoing message from the app user's profile and stores it. Escalation is stored
     * as 0 even when needEscalation is true. A storage failure is only logged, so the message is
     * neither listed nor kept, yet the sender still runs.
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
        // mTagList is cleared by sendMessage after this call. If setTagList keeps the same list,
        // the stored message sees that clear.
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
            updateMessageListFromDatabase();
            // The selection is reset before the list is shown again, so no old row stays
            // highlighted after the new message is added.
            curSelIndex = -1;
            showConversationsList();
        } catch (UnavailableStorageException err) {
            LogAdapter.trace("insertOutgoingPager",err);
        }
    }
}
