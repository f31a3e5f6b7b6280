package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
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
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ConversationFragment is used to display conversations between two or more
 * participants. From this conversation screen user can view the messages and
 * their image, audio and patient report attachments, select messages for
 * further actions and compose or forward messages to the participants of the
 * conversation.
 */

public class ConversationFragment extends Fragment implements
        View.OnClickListener, OnAttachmentSelectListener,
        MCConversationAdapter.OnCompleteMessageSelectListener,
        AdapterView.OnItemLongClickListener {

    private final ArrayList<Message> mConversationList = new ArrayList<>();
    int unseenCount = 0;
    private int currentSelectedItem = -1;
    private HashMap<String, Contact> mRecipientMap;
    private String mImageName;
    private String mAudioPage;
    private String mRecipientId;
    private MCConversationAdapter mConversationListAdapter;
    private ContactListFragment.OnContactSelectedListener mContactSelectCallback;
    private ListView mConversationListView;
    private EditText mMessageBox;
    private ImageView mImagePreview;
    private TextView mImagePreviewName;
    private TextView mPreviewMsgAudioSize;
    private ToneGenerator mNotificationSound;
    private int mCurrentDuration;
    private ProgressBar mPreviewAudioProgress;
    private Chronometer mPreviewMsgPlayTimer;
    private ToggleButton mPreviewPlayPauseBtn;
    private ToggleButton mPreviewBlutoothBtn;
    private ToggleButton mPreviewSpeakerBtn;
    private String mVisiDeviceType;
    private boolean mIsMsgWhileOngoingCall;
    private boolean mIsNewMessage;
    private String mThreadId;
    private boolean mIsBroadcastMessage;
    private boolean mIsImportant;
    private String mRecipientTitle;
    private String mRecipientFirstName;
    private String mRecipientLastName;
    private ToggleButton btnImportance;
    private PatientListeners.OnReportViewingListener mPatReportViewingCallback;
    private PatientHomeFragment.OnAttachmentSelectedListener mPatientAttachmentSelectedCallback;
    private MessageListeners.OnMessageReply mMsgReplyCallback;
    private MessageListeners.OnMessageSelectedListener mTagTapCallback;
    private MessageListeners.OnMessageDetailsChosen mRecipientsCallback;
    private RelativeLayout errorLayout;
    private TextView error;
    private ImageView close;
    private TextView recipientsView;
    private String mPatientId;
    private String mPatientMRN;
    private String mPatientName = "";
    private String mReportId = "";
    private String mReportName = "";
    private String mLabResultId = "";
    private String mOrderType = "";
    private String mOrderNumber = "";
    private int mRecipientAwayStatus;
    private FrameLayout loadLayout;
    private boolean isTagRemoved;
    private Toolbar toolbar;
    private int curSelIndex = -1;
    private String attachedTagName;
    private MCAttechmentController mAttachmentController;
    private MCAudioController mAudioController;
    private Activity actContext;
    private MyMeeting meetingDetails;
    private boolean isVisible;
    private String fwdMsgId;
    private ActionMode actionMode;
    private MenuItem forwardMenuItem;
    private MenuItem copyMenuItem;
    private MenuItem retryMenuItem;
    private MenuItem recallMenuItem;
    private MenuItem messageInfoMenuItem;
    private boolean alreadyShown;
    private boolean firstRun = true;

    /**
     * Copies the conversation arguments into the fragment's fields. Recipient map, thread id,
     * importance, patient data and tag name are only read when not already set, so calling this
     * again with new arguments keeps what the screen already holds. recipient_id, names, unseen
     * count, flags and pager_id are overwritten on every call.
     */
    public void extractDataFromBundle(Bundle args) {
        //get mRecipientMap object from the arguments if not set yet
        if (mRecipientMap == null) {
            ParcelableMap tempMap = (ParcelableMap) args
                    .getParcelable("recipient_map");
            if (tempMap != null) {
                mRecipientMap = tempMap.getMap();
            }
        }
        // A missing key yields 0, which means no unseen-messages header is shown.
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
        // Once importance is on, a later bundle cannot turn it off here.
        if (!mIsImportant) {
            mIsImportant = args.getBoolean("importance", false);
        }
        mIsMsgWhileOngoingCall = args.getBoolean(
                "message_while_ongoing_call", false);

        // to find status of the user
        mRecipientAwayStatus = -1;
        //check with application patient id is not null or not
        if (mPatientId == null) {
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

        if (attachedTagName == null) {
            attachedTagName = args.getString("tag_name");
        }
        // The tag is shown only if the user has not removed it, so re-reading the same bundle does
        // not bring a removed tag back.
        if (attachedTagName != null && !isTagRemoved) {
            displayTagLayout();
        }
        //single recipient chat
        if (mRecipientId != null) {
            mRecipientMap = new HashMap<String, Contact>();
            mRecipientMap
                    .put(mRecipientId, new Contact(mRecipientId, mRecipientTitle,
                            mRecipientFirstName, mRecipientLastName));
        }
        // Any map size other than exactly one, including zero, marks the thread as a group thread
        // in shared state.
        MCUtil.IS_GROUP_THREAD = mRecipientMap.size() == 1 ? false : true;
        if (mPatientId != null) {
            setPatientRecordPreview();
        }
        fwdMsgId = args.getString("pager_id");

        // The view may not exist yet when this runs before the layout is built.
        if (recipientsView != null) {
            recipientsView.setText(getRecepientName());
        }

    }

    /**
     * Set click listeners for audio view
     */
    private void setAudioViewListeners() {
        // Wires the preview player's play/pause, timer, Bluetooth and speaker controls. A beep
        // sounds on every play/pause toggle.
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
        mPreviewMsgPlayTimer
                .setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer ch) {
                        // Each tick is one timer step: progress is set to the count before the
                        // increment, so the first tick after a reset to 1 shows 0.
                        mPreviewAudioProgress.setProgress(mCurrentDuration - 1);
                        mCurrentDuration++;
                    }
                });
        mPreviewBlutoothBtn
                .setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {
                        MCAudioController audioCntrl = MCAudioController
                                .getInstance();
                        if (isChecked) {
                            if (audioCntrl.IsBluetoothPaired()) {
                                // Bluetooth and speaker output are kept mutually exclusive by
                                // unchecking the other toggle.
                                mPreviewSpeakerBtn.setChecked(false);
                                audioCntrl.startBtSpeaker(actContext);
                                mPreviewBlutoothBtn
                                        .setBackgroundResource(R.drawable.ic_bluetooth_black_24dp);
                            } else {
                                // Without a paired device the toggle is flipped back, which calls
                                // this listener again with false and stops Bluetooth output.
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
                            // Turning the speaker on unchecks Bluetooth, which runs the Bluetooth
                            // listener's stop branch.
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

    @Override
    public void onSingleClick(int position, View cv) {
        Log.d("ConversationFragment", "onSingleClick: ");
        // Taps only change the selection while the action mode is open; otherwise the adapter
        // handles the tap.
        if (actionMode == null) return;
        currentSelectedItem = position;

        addMessageToSelection(position, cv);
        updateActionMenu();
    }

    @Override
    public void onLongClick(int position, View cv) {
        Log.d("ConversationFragment", "onLongClick: ");
        if (actionMode == null) {

            // The unseen-messages header row cannot start a selection.
            if (unseenCount != 0 && unseenHeaderPosition == position)
                return;
            currentSelectedItem = position;
            addMessageToSelection(position, cv);
            // Starting the action mode with one message already selected.
            ConversationFragment.this.toolbar.startActionMode(actionModeCallback);
        }
    }


    /**
     * position is a list row; it is turned into an index in mConversationList. The header row
     * takes one row, so rows after it are shifted back by one. For example, with the header at row
     * 7, row 9 is message 8. The check uses currentSelectedItem, which callers set to the same
     * position first.
     */
    public void addMessageToSelection(int position, @Nullable View v) {
        // skip the unseen messages header row
        if (unseenCount != 0 && currentSelectedItem > unseenHeaderPosition)
            --position;
        Message selMessage = mConversationList.get(position);
        if (selMessage == null) {
            Log.d("ConversationFragment", "addMessageToSelection: ");
            return;
        }
        mConversationListAdapter.addRemoveMessageToSelection(selMessage, v);
    }


    /**
     * Keeps the action mode in step with the selection: none ends it, one shows the per-message
     * actions, more shows only the count and hides copy, forward, recall, retry and info, which
     * work on a single message.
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
            // actionMode is used without a null check here, so this branch expects the mode to be
            // open.
            actionMode.setTitle("" + currentSelectedCount);
            copyMenuItem.setVisible(false);
            forwardMenuItem.setVisible(false);
            recallMenuItem.setVisible(false);
            retryMenuItem.setVisible(false);
            messageInfoMenuItem.setVisible(false);
        }
    }

    /**
     * Broadcast threads are recognised only by this marker inside the thread id.
     */
    private boolean isBroadcastConversationView() {
        return mThreadId != null
                && mThreadId.contains("_broadcast_");
    }

    /**
     * Display the received or selected conversation list.
     */
    private void showConversationsList() {
        // Sorts, then reuses the adapter if it exists so the list refreshes without being rebuilt.
        sortByTime();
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
        mConversationListView.setOnItemLongClickListener(this);
        mConversationListView.setAdapter(mConversationListAdapter);
        // By default the list jumps to the end. A saved position is used once and then cleared.
        // Unseen messages override both and scroll to the header.
        if (curSelIndex == -1) mConversationListView.setSelection(mConversationListAdapter.getCount());
        else {
            mConversationListView.setSelection(curSelIndex);
            curSelIndex = -1;
        }
        if (unseenCount != 0) {
            updateCountAndPosition(unseenCount);
            mConversationListView.setSelection(unseenHeaderPosition);
        }
        MCController.getInstance().updateNotificationBadge();
    }

    int unseenHeaderPosition = 0;

    /**
     * The header sits just before the unseen messages at the end of the sorted list. For example,
     * 10 messages with 3 unseen put the header at position 7.
     */
    private void updateCountAndPosition(int unseenCount) {
        this.unseenCount = unseenCount;
        this.unseenHeaderPosition = mConversationList.size() - unseenCount;
    }


    /**
     * Fills the composer from the message being forwarded. alreadyShown makes this run once per
     * fragment, so later refreshes do not overwrite user edits.
     */
    private void setFowardedMessageView() {

        if (alreadyShown) {
            return;
        }
        alreadyShown = true;
        File attLocalFile = null;
        Message message = null;
        try {
            message = MobileCare.getMCStorage().getMessageDetails(fwdMsgId);
        } catch (UnavailableStorageException e1) {
            LogAdapter.trace("setFowardedMessageView", e1);
        }
        // A message without an id is taken as not found locally, and the server copy is tried
        // next.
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
        // Only the first tag of the forwarded message is carried over.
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

            // The file name is the last path segment, so "a/b/photo.jpg" gives "photo.jpg"; an id
            // without "/" is used as it is.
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

            // A downloaded copy is copied into the upload folder so it can be sent. Otherwise the
            // image is looked for in the upload folder, and sourcePath is switched so the
            // thumbnail below is read from where the file is.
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

            // A placeholder icon is shown when no file exists or no thumbnail can be made.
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
            String[] values = message.getVoiceMessageId().split("/");
            mAudioPage = values[values.length - 1];
            setAudioPreview();

        } else if (message.getPatientReportAttachment() != null) {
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

    private void fetchThreadConversations(String threadId) {
        try {
            mConversationList.clear();
            mConversationList.addAll(MobileCare.getMCStorage()
                    .getThreadConversations(threadId));
            // The loading layout is shown or hidden only on the first fetch, and only when there
            // are messages to load.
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
        // Only receivers whose user id contains "@" are checked, and nothing is shown while the
        // fragment is not visible.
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
                close.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_clear_white_24dp, R.color.white));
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
                close.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_clear_white_24dp, R.color.white));
                error.setText(R.string.user_unavailable_err_msg);
            } else {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog appears only when alert is true; the banner is updated either way by the caller.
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

}
