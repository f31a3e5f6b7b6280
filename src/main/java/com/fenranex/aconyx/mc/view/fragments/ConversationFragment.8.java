package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAudioController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ConversationFragment extends Fragment implements View.OnClickListener, OnAttachmentSelectListener, MCConversationAdapter.OnCompleteMessageSelectListener, AdapterView.OnItemLongClickListener {

    private String mPatientId;
    private String mPatientName = "";
    private String mReportName = "";
    private String mImageName;
    private TextView mAttPatName;
    private TextView mAttPatReportName;
    private ProgressBar mRecProgress;
    private ProgressBar mOnRecProgress;
    private Chronometer mRecTimer;
    private TextView mAudioLimit;
    private TextView mRecord;
    private TextView mStop;
    private TextView mClose;
    private TextView mDone;
    private ToggleButton btnAudioRecording;
    private ToggleButton mPlayPauseBtn;
    private ToggleButton mBlutoothBtn;
    private ToggleButton mSpeakerBtn;
    private RelativeLayout mPreviewLayout;
    private RelativeLayout mAudioAttPreviewLayout;
    private RelativeLayout mAudioRecAttLayout;
    private RelativeLayout mImageAttPreviewLayout;
    private RelativeLayout mPatReportAttPreviewLayout;
    private ImageView sendMsg;
    private ArrayList<String> userIdList;
    private Activity actContext;
    private String mThreadId;
    private String mAudioPage;
    private Address mRecipientDetails;
    public static boolean isPendingMessage = false;
    private String callerId;
    private String callerName;
    private ImageView btnCancelPreview;
    private ToneGenerator mNotificationSound;
    private FrameLayout layoutAudioRecording;
    private Dialog audioRecPoup;
    private boolean isOutside = false;
    private MCAudioController mAudioController;
    private int mCurrentDuration;
    private ArrayList<String> mTagList;
    private RelativeLayout tagLayout;
    private boolean isChronometerRunning = false;
    private MenuItem deleteMenuItem;
    private MenuItem copyMenuItem;
    private MenuItem forwardMenuItem;
    private MenuItem recallMenuItem;
    private MenuItem retryMenuItem;
    private MenuItem messageInfoMenuItem;
    private MenuItem selectAllMenuItem;
    private MenuItem deSelectAllMenuItem;
    private AlertDialog alertDialog;
    private ActionMode actionMode;
    private MCConversationAdapter mConversationListAdapter;

    // Receives contacts picked for this conversation
    private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Address> addressList = intent.getParcelableArrayListExtra("addressList");
            addContact(addressList);
        }
    };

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
            sendMsg.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp, R.color.header_bg));
        }
        // A patient report replaces any image or audio attachment, so their names are cleared.
        // Only one attachment is pending at a time.
        mImageName = null;
        mAudioPage = null;

        if (tagLayout != null) {
            tagLayout.setVisibility(View.GONE);
        }

        // Setting this flag makes the call menu items ask for confirmation before dialling,
        // because an attachment is still waiting to be sent.
        isPendingMessage = true;
    }

    private void showAudioRecordingPopup() {

        // Both triggers stay unclickable while the dialog is built, so repeated taps cannot open
        // several popups. They are re-enabled at the end.
        btnAudioRecording.setClickable(false);
        layoutAudioRecording.setClickable(false);
        // Any popup still open is dismissed first, so at most one recording dialog exists.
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
        // The views must be bound before the dialog is shown and before mRecord is clicked,
        // because that click starts recording through audioRecordListener.
        initAudioRecordingPoupViews(view);
        audioRecPoup.show();
        // Recording starts straight away as the popup opens, and the chronometer is flagged as
        // running to match.
        mRecord.performClick();
        isChronometerRunning = true;
        btnAudioRecording.setClickable(true);
        layoutAudioRecording.setClickable(true);

    }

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
        // Starting a new recording drops any pending image, audio page and patient attachment.
        mImageName = null;
        mAudioPage = null;
        mPatientId = null;
        setAudioRecListeners();
    }

    /**
     * This is the inline counterpart of showAudioRecordingPopup. It reuses views that are already
     * bound, so initAudioRecordingPoupViews must have run before this is called.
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
                        // isOutside is cleared both when playback starts and inside this branch,
                        // so the beep here is skipped only if something else set isOutside to true
                        // before unchecking.
                        if (!isOutside) {
                            isOutside = false;
                            mNotificationSound.startTone(ToneGenerator.TONE_PROP_BEEP);
                        }
                        // Unchecking play/pause routes through stopPlayingAudio. An IOException is
                        // only printed, so the button can end up unchecked even when audio did not
                        // stop.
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
                        // Past VOICE_PAGE_LENGTH ticks the chronometer stops the recorder itself
                        // and restores the controls: the play button shows again, record is
                        // re-enabled and stop is disabled, which matches a manual stop.
                        mRecProgress.setProgress((mCurrentDuration - 1));
                    }
                    // The counter advances on every tick, so the progress bar trails it by one.
                    // For example, on the tick where mCurrentDuration is 10, the bar is set to 9.
                    // The stop check runs only once the counter exceeds VOICE_PAGE_LENGTH, so
                    // recording gets one extra tick past the limit.
                    mCurrentDuration++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // The progress bar's maximum is tied to the same VOICE_PAGE_LENGTH that the tick listener
        // uses as its cutoff.
        MCAudioController.getInstance().configureProgress(mRecProgress, MCController.VOICE_PAGE_LENGTH, mAudioLimit);

        mBlutoothBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MCAudioController audioController = MCAudioController.getInstance();

                if (isChecked) {
                    // Bluetooth can be turned on only when a paired device exists. Otherwise the
                    // toggle unchecks itself, which re-enters this listener and takes the off
                    // branch.
                    if (audioController.IsBluetoothPaired()) {
                        // Bluetooth output and speakerphone are mutually exclusive, so turning one
                        // on unchecks the other.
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


    private void showAudioRecAlert() {
        // The dialog is built once and then reused. When the app mode is not 0 and the app is not
        // mixed mode, the title stays null and the dialog shows without a title.
        if (alertDialog == null) {
            String title = null;
            int appMode = MobileCare.getAppMode();
            if (appMode == 0) {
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


    private void startPlaying(ProgressBar progress, Chronometer timer,
                              ToggleButton btn, ToggleButton blBtn, ToggleButton speakerBtn, TextView txtLimit) {
        String filePath = "";
        // The null or empty check must run first, because the "nothing to play" toast is the only
        // branch reached when no audio page is set.
        if (mAudioPage != null && !(mAudioPage.equals(""))) {
            filePath = MCConstants.UPLOAD_FILE_PATH;
            mCurrentDuration = 0;
            File file = null;
            try {
                file = new File(mAudioController.sanitizePath(filePath, mAudioPage));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // If the path cannot be built, sanitizePath throws, file stays null and this
            // dereference fails with a NullPointerException. The upload directory is tried first,
            // then the download directory.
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
                // filePath is whichever directory held the file, upload or download. playAudio is
                // given that directory and the page name, not the resolved File.
                mAudioController.playAudio(filePath, mAudioPage, actContext, progress, timer, btn, blBtn, speakerBtn, txtLimit);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(actContext, R.string.nothing_to_play, Toast.LENGTH_SHORT).show();
        }
    }


    private void stopRecordingAudio(Chronometer timer, ProgressBar progress, ToggleButton btn,
                                    ToggleButton blBtn, ToggleButton spkPhn) throws IOException {
        mAudioController.stopPlayingAudio(progress, timer, btn, blBtn, spkPhn);
    }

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
            // On phones the patient list opens as an activity with request code 1111. On tablets
            // it opens as a dialog fragment after the screen state is saved.
            Intent patientListIntent = new Intent("android.activity.for.MC_PATIENT_LIST");
            patientListIntent.putExtra("pat_rec_att", true);
            startActivityForResult(patientListIntent, 1111);
        }
    }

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
        // The menu handling does not consume the event. It always defers to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void makeVideoCall() {
        // The recipient is looked up lazily from the first id in the list. An empty list makes
        // get(0) throw, and a storage error leaves mRecipientDetails null, so the call proceeds
        // without the web-calling check.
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
        // Device type 1 recipients can be called only when web calling is enabled.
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
            // A missing name, or the literal string "null", falls back to showing the caller id.
            if (callerName == null || callerName.equalsIgnoreCase("null")) {
                callerName = callerId;
            }
            MCCallScreen.actionOutgoingCall(actContext, true, callerName,
                    callerId);
        }
    }

    /**
     * This is identical to makeVideoCall except that it passes false for video to
     * actionOutgoingCall.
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

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putString("imageAttachmentName", mImageName);
        out.putString("threadId", mThreadId);
        out.putSerializable("tagList", mTagList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags are static, so they are reset here to keep them from carrying over into the
        // next conversation.
        isPendingMessage = false;
        MCUtil.IS_GROUP_THREAD = false;
        if (!MobileCare.sIsTablet) {
            // The receiver is unregistered only on phones, so it must be registered only on phones
            // as well.
            LocalBroadcastManager.getInstance(actContext).unregisterReceiver(mContactReceiver);
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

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

    private void showRespectiveActionMenu() {
        ArrayList<Message> mSelectedMessages = mConversationListAdapter.getSelectedMessages();
        int count = mSelectedMessages.size();
        // The menu is recomputed only when zero or one messages are selected. With two or more,
        // the visibility set for the earlier single selection stays as it was.
        if (count > 1) {
            return;
        }
        // The title is the number of selected messages, for example "1".
        actionMode.setTitle("" + count);

        //Make the visible the menu option under ellipsis
        copyMenuItem.setVisible(true);
        forwardMenuItem.setVisible(true);
        recallMenuItem.setVisible(true);
        deleteMenuItem.setVisible(true);

        // This runs when count is 1. If count were 0, get(0) would throw
        // IndexOutOfBoundsException, so the caller must not invoke this with an empty selection.
        Message message = mSelectedMessages.get(0);
        if (message != null) {
            // Sender ids are compared case-insensitively with the logged-in user's id.
            if (message.getSenderId().equalsIgnoreCase(MobileCare.getAppUser().getUserId())) {
                // Recall is hidden for the sender's own messages whose response status is 0, 5 or
                // 2, and for any message on a broadcast thread, which is recognised by
                // "_broadcast_" in its thread id.
                if (message.getResponseStatus() == 0
                        || message.getResponseStatus() == 5
                        || message.getResponseStatus() == 2
                        || message.getThreadId().contains("_broadcast_")) {
                    recallMenuItem.setVisible(false);
                } else {
                    recallMenuItem.setVisible(true);
                }
                // Retry is shown for status 5 on any thread, but for status 2 only outside group
                // threads.
                if (message.getResponseStatus() == 5) {
                    retryMenuItem.setVisible(true);
                } else if (!MCUtil.IS_GROUP_THREAD && message.getResponseStatus() == 2) {
                    retryMenuItem.setVisible(true);
                } else {
                    retryMenuItem.setVisible(false);
                }
                // Message info is only ever turned on here and is never hidden in this method, so
                // it keeps whatever visibility it had before.
                if (!MCUtil.IS_BROADCAST_THREAD) {
                    messageInfoMenuItem.setVisible(true);
                }
            } else {
                recallMenuItem.setVisible(false);

            }

            // For meeting messages that carry a conference id, only the sender may forward. This
            // overrides the earlier setVisible(true).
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
}
