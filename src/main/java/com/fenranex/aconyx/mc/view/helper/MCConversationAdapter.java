/*
 * Feeds a chat list with message rows. Each Message in the list becomes a bubble in one of two
 * layouts, one for the signed-in user's own messages and one for everyone else's, and an optional
 * header row counts the unseen messages. getView picks or recycles the row layout, keeps its child
 * views in a row holder, and bindViews fills the holder with text, tags, images, patient-report
 * cards, voice clips, meeting times and delivery status. Taps on those parts open screens, play
 * audio, answer pager requests or join conferences, and the inner AsyncTask classes update the row
 * views when their work finishes. While any message is selected, taps on a row's controls go to
 * the host's selection listener instead.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mc.view.MCImageViewer;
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
import com.fenranex.aconyx.mc.view.MCTagConversationScreen;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorActivity;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorOnGraphActivity;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorOnTableActivity;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * List positions count the unseen header, so for rows below the header the list position and the
 * index into mData differ by one. Anything that maps a position back to a message must allow for
 * this offset.
 */
public class MCConversationAdapter extends BaseAdapter {
    private final static String TAG = "MCConversationAdapter";
    private final OnCompleteMessageSelectListener completeMessageSelectListener;
    /**
     * Static, so every instance shares it, and each constructor replaces it; it always holds the
     * inflater of the most recently built adapter's activity.
     */
    private static LayoutInflater inflater;
    /**
     * Tick count of the clip now playing, shared by all instances. A play toggle change outside
     * selection mode sets it back to 0, and the chronometer listener reads and increments it to
     * move the progress bar.
     */
    private static int mPlayingDuration;
    private final boolean isBroadcastConversationView;
    private final boolean isTagConversationView;
    private final boolean isSearchMode;
    private ArrayList<String> mRecipientIdList;
    private final MCAttechmentController mAttachmentContoller;
    /**
     * Read once when the adapter is built. Most mine-or-theirs checks compare a sender id to it
     * ignoring case, but the sender-name and meeting-join checks use exact equals.
     */
    private final String mLoginUserId = MobileCare.getAppUser().getUserId();
    private final ArrayList<Message> mData;
    /**
     * Messages the user has picked, matched by Message.equals. While this list is non-empty the
     * adapter is in selection mode; see isSelectionModeOn.
     */
    private final ArrayList<Message> selectedMessages = new ArrayList<>();
    private final Activity mActivity;
    private final UserAvtarDownloader userAvtarDownloader;
    /**
     * Thumbnails keyed by the full attachment id and kept in access order. Nothing in this class
     * removes entries, and a hit lets bindViews hide the download label without reading the disk.
     */
    private final HashMap<String, Bitmap> attachmentBitmapCache;
    private String formatDate;
    private MessageListeners.OnMessageSelectedListener mTagTappedCallback;
    private MessageListeners.OnMessageReply msgReplyCallback;
    private MessageListeners.OnMessageDetailsChosen msgRecipientCallback;
    private ContactListFragment.OnContactSelectedListener mContactSelectCallBack;
    private PatientHomeFragment.OnAttachmentSelectedListener mAttSelCallback;
    private PatientListeners.OnReportViewingListener
            mPatReportViewingCallback;
    private MCAudioController mAudioController;
    /**
     * Holder of the row most recently bound in getView. Each getView call overwrites it, and the
     * audio tasks read its Bluetooth toggle when they finish.
     */
    private MCStaticClasses.MessageRowHolder messageHolder;
    /**
     * Holder of the row whose clip was started last, so the next play can stop that clip through
     * its own bar, timer and toggles.
     */
    private MCStaticClasses.MessageRowHolder previousRow;
    /**
     * Count shown in the header row; 0 means there is no header row at all.
     */
    private int unseenCount;
    /**
     * List position of the header. Rows after it show the message one index lower.
     */
    private int unseenHeaderPosition = 0;

    public MCConversationAdapter(Activity activity,
                                 ArrayList<Message> messages,
                                 ArrayList<String> recipientIds,
                                 boolean isTagConversationView,
                                 MessageListeners.OnMessageSelectedListener tagTappedCallback,
                                 MessageListeners.OnMessageDetailsChosen msgRecipientCallback,
                                 MessageListeners.OnMessageReply msgReplyCallback,
                                 PatientHomeFragment.OnAttachmentSelectedListener attSelCallback,
                                 PatientListeners.OnReportViewingListener patReportViewingCallback,
                                 boolean isSearchMode,
                                 boolean isBroadcastConversationView,
                                 ContactListFragment.OnContactSelectedListener contactSelectCallBack, int unseenCount, OnCompleteMessageSelectListener completeMessageSelectListener) {
        // Runs all the shared setup first, so mData is already set, and never null, when the
        // header position is worked out.
        this(activity, messages, recipientIds, isTagConversationView,
                tagTappedCallback, msgRecipientCallback, msgReplyCallback, attSelCallback, patReportViewingCallback, isSearchMode, isBroadcastConversationView, contactSelectCallBack, completeMessageSelectListener);
        this.unseenCount = unseenCount;
        if (this.unseenCount > 0) {
            // Example: with 10 messages and 3 unseen the header goes at 7. Positions 0 to 6 show
            // messages 0 to 6, position 7 is the header, and positions 8 to 10 show messages 7 to
            // 9.
            this.unseenHeaderPosition = mData.size() - unseenCount;
        }
    }

    /**
     * Stores the callbacks and gets the shared singletons. The message list is kept by reference,
     * so the caller's later edits show on the next redraw, and a null list becomes an empty one.
     */
    public MCConversationAdapter(Activity activity,
                                 ArrayList<Message> messages,
                                 ArrayList<String> recipientIds,
                                 boolean isTagConversationView,
                                 MessageListeners.OnMessageSelectedListener tagTappedCallback,
                                 MessageListeners.OnMessageDetailsChosen msgRecipientCallback, MessageListeners.OnMessageReply msgReplyCallback,
                                 PatientHomeFragment.OnAttachmentSelectedListener attSelCallback, PatientListeners.OnReportViewingListener patReportViewingCallback, boolean isSearchMode, boolean isBroadcastConversationView, ContactListFragment.OnContactSelectedListener contactSelectCallBack, OnCompleteMessageSelectListener completeMessageSelectListener) {
        if (messages != null) {
            this.mData = messages;
        } else {
            this.mData = new ArrayList<Message>();
        }
        this.isBroadcastConversationView = isBroadcastConversationView;
        this.isTagConversationView = isTagConversationView;
        this.msgRecipientCallback = msgRecipientCallback;
        this.msgReplyCallback = msgReplyCallback;
        this.mTagTappedCallback = tagTappedCallback;
        this.mAttSelCallback = attSelCallback;
        this.mPatReportViewingCallback = patReportViewingCallback;
        this.mContactSelectCallBack = contactSelectCallBack;
        this.isSearchMode = isSearchMode;
        this.mRecipientIdList = recipientIds;
        this.mActivity = activity;
        this.completeMessageSelectListener = completeMessageSelectListener;
        // Refreshes the static inflater from this activity; getView builds every row and header
        // through it.
        inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        Bitmap placeholderAvt = BitmapFactory.decodeResource(
                MobileCare.app.getResources(), R.drawable.avatar);
        userAvtarDownloader.setPlaceholder(placeholderAvt);
        mAttachmentContoller = MCAttechmentController.getInstance();
        // Passing true as the third argument orders the map by last access instead of insertion;
        // the initial capacity is 5 and the load factor 0.75.
        attachmentBitmapCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true);
        mAudioController = MCAudioController.getInstance();
    }

    /**
     * Plays one short beep on the notification stream at volume 100 and then releases the
     * generator. Any exception is printed and swallowed, so the playback or stop that called it
     * still goes on.
     */
    private void playBeepTone() {
        try {
            final ToneGenerator oToneGenerator = new ToneGenerator(
                    AudioManager.STREAM_NOTIFICATION, 100);
            oToneGenerator.startTone(
                    ToneGenerator.TONE_PROP_BEEP);
            oToneGenerator.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one extra slot for the header while unseenCount is non-zero. For example, 10 messages
     * with 2 unseen give 11 rows, and 10 messages with none give 10.
     */
    @Override
    public int getCount() {
        if (mData != null) {
            if (unseenCount == 0) {
                return mData.size();
            } else {
                return mData.size() + 1;
            }
        }
        return 0;
    }

    // Drops the unseen header on every data refresh
    @Override
    public void notifyDataSetChanged() {
        unseenCount = 0;
        super.notifyDataSetChanged();
    }

    /**
     * Returns the position itself, not a Message. Callers that need the message must index mData
     * and allow for the header offset.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids are the same as positions, so they shift whenever the header appears or disappears.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the row for one list position: the header when the position matches, otherwise a
     * message bubble whose layout depends on the sender. Listeners are attached again on every
     * call because they capture this call's position and message.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The header is inflated fresh every time rather than recycled. Its text is the count
        // followed by the singular label for 1 and the plural label otherwise.
        if (unseenCount > 0 && position == unseenHeaderPosition) {
            final View convertedView = inflater.inflate(R.layout.conversation_unseen_header, null);
            final TextView unseenCountText = (TextView) convertedView.findViewById(R.id.unseen_count);
            if (unseenCount == 1) {
                unseenCountText.setText(unseenCount + mActivity.getString(R.string.unseen_message));
            } else {
                unseenCountText.setText(unseenCount + mActivity.getString(R.string.unseen_messages));
            }
            return convertedView;
        } else {
            // A recycled header view cannot show a message, so it is dropped and a bubble is
            // inflated further down.
            if (convertView != null && convertView.getId() == R.id.unseen_header_layout) {
                convertView = null;
            }
        }
        final Message message;
        // Below the header each list position is one past its message index. This branch only runs
        // while a header exists.
        if (unseenCount > 0 && position > unseenHeaderPosition) {
            int itemPosition = position - 1;
            // A negative header position would map list position 0 to index -1; message 0 is used
            // in that case instead.
            if (itemPosition < 0)
                itemPosition = position;
            // With an empty list no message is read, and the passed-in view is returned as it is.
            if (mData.size() > 0)
                message = mData.get(itemPosition);
            else
                message = null;
        } else {
            if (position >= 0 && mData.size() > 0)
                message = mData.get(position);
            else
                message = null;
        }
        if (message != null) {
            // Own messages use the 'mine' layout. A recycled view is kept only when its first
            // child carries the id of the same side; otherwise a new bubble is inflated. Both
            // layouts are read as a FrameLayout whose first child holds that id.
            if (message.getSenderId().equalsIgnoreCase(mLoginUserId)) {
                if (convertView == null || ((FrameLayout) convertView).getChildAt(0).getId() == R.id.msg_row_their_layout) {
                    convertView = inflater.inflate(R.layout.conversation_row_mine, null);
                }
            } else {
                if (convertView == null || ((FrameLayout) convertView).getChildAt(0).getId() == R.id.msg_row_our_layout) {
                    convertView = inflater.inflate(R.layout.conversation_row_their, null);
                }
            }
            // The background is set on every bind because a recycled view may still carry the
            // highlight of the message it showed before.
            if (selectedMessages.contains(message)) {
                convertView.setBackgroundResource(R.color.contact_filter_field_color);
            } else {
                convertView.setBackgroundResource(0);
            }
            final View parentView = convertView;
            // A long press or tap on the whole row always goes to the host listener, whether or
            // not selection mode is on. Returning false from the long press leaves the event
            // unconsumed.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position handed to the listener is the list position, so below the
                    // unseen header it is one more than the index in mData.
                    completeMessageSelectListener.onLongClick(position, parentView);
                    return false;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    completeMessageSelectListener.onSingleClick(position, parentView);
                }
            });
            // The holder lives in the view's tag. A freshly inflated view has none, so its
            // children are looked up once and stored by initialiseView.
            messageHolder = (MCStaticClasses.MessageRowHolder) convertView.getTag();
            if (messageHolder == null) {
                messageHolder = new MCStaticClasses.MessageRowHolder();
                initialiseView(messageHolder, convertView);
            }
            bindViews(messageHolder, message, position, convertView);

            // These final copies let the anonymous listeners below use this row's holder, view and
            // message, because the messageHolder field is overwritten by the next getView call.
            final MCStaticClasses.MessageRowHolder finalRowHolder = messageHolder;
            final View rowView = convertView;
            final Message messageData = message;
            messageHolder.messageTagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MCUtil.performClickVibrate();
                    if (isSelectionModeOn(position, rowView)) {
                        return;
                    }
                    // Removes the tag label from the shown text to get the raw tag. Its first
                    // character picks the action: '*' opens a patient chart and '#' opens the tag
                    // conversation.
                    String tagName = finalRowHolder.messageTagText.getText().toString().
                            replace(mActivity.getString(R.string.lbl_tag), "");
                    if (tagName.startsWith("*")) {
                        String patientTag = tagName.substring(1);
                        // When the message carries a report attachment whose device flag is
                        // exactly "1", that attachment is opened as it is. Otherwise a new
                        // attachment is built from the tag text with report id "1", which
                        // handleEchartScreen sends to the patient home screen on phones.
                        if (messageData.getPatientReportAttachment() != null) {
                            String isVisiDevice = messageData.getPatientReportAttachment().getmVisiDevice();
                            if (isVisiDevice != null && isVisiDevice.equals("1")) {
                                //call for device attachment
                                handleEchartScreen(messageData.getPatientReportAttachment());
                            } else {
                                //call for echart
                                EChartReportAttachment attachment = new EChartReportAttachment(patientTag, "",
                                        "", String.valueOf(1), "",
                                        "", "", "", null);
                                handleEchartScreen(attachment);
                            }
                        } else {
                            // The message has no attachment, so the same fallback applies: an
                            // attachment built from the tag text with report id "1".
                            EChartReportAttachment attachment = new EChartReportAttachment(patientTag, "",
                                    "", String.valueOf(1), "",
                                    "", "", "", null);
                            handleEchartScreen(attachment);
                        }
                    }
                    // '#' tags do nothing inside a tag conversation view. Elsewhere the message's
                    // first stored tag is opened, not the tapped text, by the host callback when
                    // one was given and by starting the tag screen otherwise.
                    if (!isTagConversationView && tagName.startsWith("#")) {
                        if (mTagTappedCallback == null) {
                            MCTagConversationScreen.actionViewTagConversations(
                                    mActivity, messageData.getTagList().get(0));
                        } else {
                            mTagTappedCallback.onTagMessageSelect(messageData.getTagList().get(0));
                        }
                    }


                }
            });

            // Play toggle. Checking it stops any clip still playing and starts this row's clip;
            // unchecking it stops this row and beeps. In selection mode the change only toggles
            // selection.
            messageHolder.audioPlayPauseImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isSelectionModeOn(position, rowView)) {
                        return;
                    }
                    mPlayingDuration = 0;
                    if (isChecked) {
                        messageHolder.bluetoothImageMore.setChecked(true);
                        // The stop goes through previousRow, the holder of the last row that
                        // started playing, so that row's bar, timer and toggles are reset. Errors
                        // are printed and the new clip still starts.
                        if (MCAudioController.getMediaPlayer().isPlaying()) {
                            try {
                                mAudioController.stopPlayingAudio(previousRow.audioProgressBarMore, previousRow.audioTimerMore, previousRow.audioPlayPauseImage, previousRow.bluetoothImageMore, previousRow.speakerImageMore);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Own clips are looked for in the upload folder and others' clips in the
                        // download folder. Each task downloads only when the file is missing, then
                        // plays it.
                        if (messageData.getSenderId().equalsIgnoreCase(mLoginUserId)) {
                            DownloadAndPlaySentAudio downloadAndPlaySentAudio = new DownloadAndPlaySentAudio(finalRowHolder, messageData);
                            downloadAndPlaySentAudio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {

                            DownloadAndPlayAudio downloadAndPlayAudio = new DownloadAndPlayAudio(finalRowHolder, messageData);
                            downloadAndPlayAudio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        // The new holder is replaced at once; what matters is that previousRow
                        // ends up as this row, so the next play on any row can stop it.
                        previousRow = new MCStaticClasses.MessageRowHolder();
                        previousRow = finalRowHolder;

                    } else {
                        // An IOException from stopping is printed, and no beep follows in that
                        // case.
                        try {
                            mAudioController.stopPlayingAudio(finalRowHolder.audioProgressBarMore, finalRowHolder.audioTimerMore, finalRowHolder.audioPlayPauseImage, finalRowHolder.bluetoothImageMore, finalRowHolder.speakerImageMore);
                            playBeepTone();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }
            });

            // Bluetooth toggle. It only stays checked while a device is paired, and checking it
            // unchecks the speaker toggle.
            messageHolder.bluetoothImageMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isSelectionModeOn(position, parentView)) {
                        return;
                    }
                    if (isChecked) {
                        if (mAudioController.IsBluetoothPaired()) {
                            finalRowHolder.speakerImageMore.setChecked(false);
                            finalRowHolder.bluetoothImageMore.setBackgroundResource(R.drawable.ic_bluetooth_black_24dp);
                            mAudioController.startBtSpeaker(mActivity);
                        } else {
                            // Not paired: unchecking runs this listener again with false, which
                            // stops the Bluetooth speaker and shows the disabled icon.
                            finalRowHolder.bluetoothImageMore.setChecked(false);
                        }
                    } else {
                        mAudioController.stopBtSpeaker(mActivity);
                        finalRowHolder.bluetoothImageMore.setBackgroundResource(R.drawable.ic_bluetooth_disabled_black_24dp);
                    }
                }
            });
            // Speaker toggle, the mirror of the Bluetooth one. Checking it unchecks Bluetooth,
            // whose listener then stops the Bluetooth speaker, and switches on the speakerphone.
            messageHolder.speakerImageMore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isSelectionModeOn(position, parentView)) {
                        return;
                    }

                    if (isChecked) {
                        finalRowHolder.bluetoothImageMore.setChecked(false);
                        finalRowHolder.speakerImageMore.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
                        mAudioController.startSpeakerPhone(mActivity);
                    } else {
                        mAudioController.stopSpeakerPhone(mActivity);
                        finalRowHolder.speakerImageMore.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
                    }
                }
            });

            // Own images are opened by the last segment of the attachment id with mode 2; others'
            // images are opened by the full id with mode 1.
            messageHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    if (isSelectionModeOn(position, parentView)) {
                        return;
                    }
                    if (messageData.getSenderId().equalsIgnoreCase(mLoginUserId)) {
                        // Example: an id of 'a/b/pic.jpg' gives 'pic.jpg'; an id with no '/' is
                        // used whole.
                        String attachemntId[] = messageData.getImageAttId().split("/");
                        String fileName = attachemntId[attachemntId.length - 1];
                        MCImageViewer.actionMCImageViewer(mActivity, fileName, 2);
                    } else {
                        MCImageViewer.actionMCImageViewer(mActivity, messageData.getImageAttId(), 1);
                    }
                }
            });

            // A report card opens the chart screen chosen by its attachment's report id.
            messageHolder.reportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    if (isSelectionModeOn(position, parentView)) {
                        return;
                    }
                    handleEchartScreen(messageData.getPatientReportAttachment());

                }
            });

            // The chronometer ticks about once a second. Tick 1 sets progress -1, tick 2 sets 0,
            // and tick n sets n - 2. The limit text is refreshed from the player's length in
            // milliseconds divided by 1000, which is whole seconds.
            messageHolder.audioTimerMore.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    finalRowHolder.audioProgressBarMore.setProgress(mPlayingDuration - 1);
                    mPlayingDuration++;
                    mAudioController.configureProgress(finalRowHolder.audioProgressBarMore, MCAudioController.getMediaPlayer().getDuration() / 1000, finalRowHolder.audioMsgLimitMore);
                }
            });

            // Accept and decline are wired only for messages from others. setMessageStatus shows
            // their layout for status 5.
            if (!message.getSenderId().equalsIgnoreCase(mLoginUserId)) {
                final Message pagerMessage = message;
                final View acceptRowView = convertView;
                messageHolder.accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        if (isSelectionModeOn(position, acceptRowView)) {
                            return;
                        }
                        AcknowledgeAccept task = new AcknowledgeAccept(pagerMessage,
                                finalRowHolder.accept, finalRowHolder.decline,
                                finalRowHolder.pagerStatusText);
                        // The accept button sends the exact text ACCEPTED, which the task compares
                        // to choose the accepted state.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"ACCEPTED");
                    }
                });

                messageHolder.decline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        if (isSelectionModeOn(position, acceptRowView)) {
                            return;
                        }
                        AcknowledgeAccept task = new AcknowledgeAccept(
                                pagerMessage, finalRowHolder.accept, finalRowHolder.decline,
                                finalRowHolder.pagerStatusText);
                        // The task treats any value other than ACCEPTED as a decline.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"DECLINED");
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * When at least one message is selected, it forwards the tap as a single click and returns
     * true, so the control only toggles selection. With nothing selected it returns false and the
     * caller goes on with its own action.
     */
    private boolean isSelectionModeOn(int position, View view) {
        if (selectedMessages.size() > 0) {
            completeMessageSelectListener.onSingleClick(position, view);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles a message in the selection and repaints the given view to match. Pass null when the
     * row is off screen; the next getView then paints it from the list.
     */
    public void addRemoveMessageToSelection(Message message, @Nullable View view) {
        boolean isSelected = false;
        // With an empty selection the message is simply added. Otherwise membership decides
        // between removing and adding, so a message equal to one already picked is removed rather
        // than added twice.
        if (selectedMessages.size() == 0) {
            selectedMessages.add(message);
            isSelected = true;
        } else {
            boolean contain = selectedMessages.contains(message);
            if (contain) {
                selectedMessages.remove(message);
            } else {
                selectedMessages.add(message);
                isSelected = true;
            }
        }

        if (view != null) {
            highlightCell(isSelected, view);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the selection
     * directly.
     */
    public ArrayList<Message> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Because notifyDataSetChanged is overridden, this also removes the unseen header.
     */
    public void clearSelection() {
        selectedMessages.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Selects every message in list order and redraws; that redraw also removes the unseen header.
     */
    public void selectAll() {
        selectedMessages.clear();
        selectedMessages.addAll(mData);
        this.notifyDataSetChanged();
    }

    /**
     * Uses the same colour resource as getView, so a highlight set here looks the same as one
     * painted when the row is bound again.
     */
    public void highlightCell(boolean isSelected, View view) {
        Log.d(TAG, "highlightCell() called with: isSelected = [" + isSelected + "], view = [" + view + "]");
        if (isSelected) {
            view.setBackgroundResource(R.color.contact_filter_field_color);
        } else {
            view.setBackgroundResource(0);
        }
    }

    /**
     * Opens patient data for an attachment. If patient links are off for this user it shows a
     * toast. On tablets the host callbacks show the data in place, and on phones the report id
     * picks a detail activity.
     */
    private void handleEchartScreen(EChartReportAttachment echartReportAttachment) {
        if (!MobileCare.getAppUser().isPatientLinkEnabled()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.patient_disabled_msg), Toast.LENGTH_LONG).show();
        } else {
            String patientMRN = echartReportAttachment.getPatientMRN();
            // On tablets mAttSelCallback is used without a null check, so it must have been passed
            // in. The report id is parsed as an integer, so a non-numeric id throws
            // NumberFormatException.
            if (MobileCare.sIsTablet) {
                if (mPatReportViewingCallback != null) {
                    mPatReportViewingCallback.onReportViewing();
                }
                mAttSelCallback.onAttachmentSelectListener(echartReportAttachment, true, false, Integer.parseInt(echartReportAttachment.getReportId()));
            } else {
                // Ids 1 to 13 and 15 to 17 each start one screen; 14 and any other number fall
                // through to default and do nothing. The lab-result id goes to cases 6, 7 and 13,
                // the imaging order fields to case 11, and the device flag to the vital-sign and
                // monitor cases.
                switch (Integer.parseInt(echartReportAttachment.getReportId())) {
                    case 1:
                        MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(mActivity, null, echartReportAttachment.getPatientId(), patientMRN, true);
                        break;
                    case 2:
                        MCPatientDetails.actionMCPatientDetails(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false);
                        break;
                    case 3:
                        MCPatientVitalSigns.actionMCPatientVitalSigns(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false, echartReportAttachment.getmVisiDevice());
                        break;
                    case 4:
                        MCPatientVitalSignGraph.actionMCPatientVitalSignDetails(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false, echartReportAttachment.getmVisiDevice());
                        break;
                    case 5:
                        MCPatientLabResult.actionPatientLabResult(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false);
                        break;
                    case 6:
                        MCPatientLabResultDetail.actionPatientLabResultDetail(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, echartReportAttachment.getLabResultId(), false);
                        break;
                    case 7:
                        MCPatientLabResultHistory.actionMCLabResultDetails(
                                mActivity, echartReportAttachment.getPatientId(), patientMRN, echartReportAttachment.getLabResultId(), false);
                        break;
                    case 8:
                        MCPatientMedication.actionMCPatientMedication(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false);
                        break;
                    case 9:
                        MCPatientClinicalNotes.actionPatientClinicalNotes(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false);
                        break;
                    case 10:
                        MCPatientImagingReport.actionMCPatientReport(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false);
                        break;
                    case 11:
                        MCPatientImagingDetail.actionPatientImageReportDetail(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, echartReportAttachment.getReportOrderType(), echartReportAttachment.getReportOrderNumber(), false);
                        break;
                    case 12:
                        MCPatientVitalSignTable.actionMCPatientVitalSignDetails(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, false, echartReportAttachment.getmVisiDevice());
                        break;
                    case 13:
                        MCPatientImagingGroup.actionMCPatientReportGroup(
                                mActivity, mActivity.getClass().getName(), echartReportAttachment.getPatientId(), patientMRN, echartReportAttachment.getLabResultId(), false);
                        break;
                    case 15:
                        PatientMonitorActivity.openMonitorDetailsActivity(
                                mActivity,
                                mActivity.getClass().getName(),
                                echartReportAttachment.getPatientId(),
                                patientMRN, false, echartReportAttachment.getmVisiDevice());
                        break;
                    case 16:
                        PatientMonitorOnGraphActivity.openPatientMonitorOnGraphActivity(
                                mActivity,
                                mActivity.getClass().getName(),
                                echartReportAttachment.getPatientId(),
                                patientMRN, false, echartReportAttachment.getmVisiDevice());
                        break;
                    case 17:
                        PatientMonitorOnTableActivity.openPatientMonitorOnTableActivity(
                                mActivity,
                                mActivity.getClass().getName(),
                                echartReportAttachment.getPatientId(),
                                patientMRN, false, echartReportAttachment.getmVisiDevice());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Looks up every child view once per inflated row and stores the holder in the view's tag. The
     * body text and speaker toggle are checked for null before they are set up.
     */
    private void initialiseView(final MCStaticClasses.MessageRowHolder holder, View convertView) {
        holder.userFullNameText = (TextView) convertView.findViewById(R.id.user_name_text);
        holder.messagePriority = (ImageView) convertView.findViewById(R.id.msg_priority);
        holder.messageTagText = (TextView) convertView.findViewById(R.id.tag_text);
        holder.messageBodyText = (TextView) convertView.findViewById(R.id.message_text);
        // The link mask is set once, when the holder is built, so every text set on a bind gets
        // its links made clickable.
        if (holder.messageBodyText != null) {
            holder.messageBodyText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        holder.imgAttachment = (ImageView) convertView.findViewById(R.id.img_attachment);
        holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.image_view_layout);
        holder.downloadImgAttachment = (TextView) convertView.findViewById(R.id.txt_download_image_att);
        holder.reportLayout = (RelativeLayout) convertView.findViewById(R.id.report_attachment_layout);
        holder.patientName = (TextView) convertView.findViewById(R.id.report_patient_name);
        holder.reportName = (TextView) convertView.findViewById(R.id.report_attachment_name);
        holder.mediaPlayerLayout = (RelativeLayout) convertView.findViewById(R.id.media_palyer_layout);
        holder.audioPlayPauseImage = (ToggleButton) convertView.findViewById(R.id.audio_play_pause_image);
        holder.audioProgressBarMore = (ProgressBar) convertView.findViewById(R.id.msg_progress);
        holder.bluetoothImageMore = (ToggleButton) convertView.findViewById(R.id.bluethooth_icon);
        holder.speakerImageMore = (ToggleButton) convertView.findViewById(R.id.speaker_icon);
        // This runs only when the holder is built, so tablets hide the speaker toggle for the
        // whole life of the row.
        if (MobileCare.sIsTablet && holder.speakerImageMore != null) {
            holder.speakerImageMore.setVisibility(View.GONE);
        }
        holder.audioTimerMore = (Chronometer) convertView.findViewById(R.id.msg_time);
        holder.audioMsgLimitMore = (TextView) convertView.findViewById(R.id.msg_limit);
        holder.accdecLayout = (LinearLayout) convertView.findViewById(R.id.accept_decline_layout);
        holder.accept = convertView.findViewById(R.id.accept);
        holder.decline = convertView.findViewById(R.id.decline);
        holder.messageTimeText = (TextView) convertView.findViewById(R.id.time_text);
        holder.pagerStatusText = (TextView) convertView.findViewById(R.id.message_status);
        holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.bottom_layout);
        holder.meetingJoinText = convertView.findViewById(R.id.join_meeting);
        // This tag is what lets getView skip this method for a recycled row.
        convertView.setTag(holder);

    }

    /**
     * Fills a holder for one message. Every optional part is hidden first, because the holder may
     * still show the previous message's image, report, clip or status; each part is then shown
     * only if this message has it.
     */
    private void bindViews(final MCStaticClasses.MessageRowHolder holder, final Message message, final int position, final View parentView) {
        holder.messageTagText.setVisibility(View.VISIBLE);
        holder.imgAttachment.setVisibility(View.GONE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.downloadImgAttachment.setVisibility(View.GONE);
        holder.reportLayout.setVisibility(View.GONE);
        holder.mediaPlayerLayout.setVisibility(View.GONE);
        holder.pagerStatusText.setVisibility(View.GONE);
        holder.meetingJoinText.setVisibility(View.GONE);
        // A null or empty image id means no image. A cached thumbnail hides the download label;
        // otherwise the file is looked for in the upload folder for own messages and the download
        // folder for others'.
        if (message.getImageAttId() != null && !message.getImageAttId().equalsIgnoreCase("")) {
            holder.imgAttachment.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.downloadImgAttachment.setVisibility(View.VISIBLE);
            Bitmap attBitmap = attachmentBitmapCache.get(message.getImageAttId());
            if (attBitmap != null) {
                holder.downloadImgAttachment.setVisibility(View.GONE);
            } else {
                if (message.getSenderId().equalsIgnoreCase(mLoginUserId))
                    fetchImageAttachment(MCConstants.UPLOAD_FILE_PATH, message.getImageAttId(), holder.imgAttachment, holder.downloadImgAttachment);
                else
                    fetchImageAttachment(MCConstants.DOWNLOAD_FILE_PATH, message.getImageAttId(), holder.imgAttachment, holder.downloadImgAttachment);
            }
        }
        // The report card shows the report and patient names; its click was wired in getView.
        if (message.getPatientReportAttachment() != null) {
            holder.reportLayout.setVisibility(View.VISIBLE);
            holder.reportName.setText(message.getPatientReportAttachment().getReportName());
            holder.patientName.setText(message.getPatientReportAttachment().getPatientName());
        }
        // Voice messages show the player and the clip-length text stored on the message.
        if (message.getVoiceMessageId() != null && !message.getVoiceMessageId().equals("")) {
            holder.mediaPlayerLayout.setVisibility(View.VISIBLE);
            holder.audioMsgLimitMore.setText(message.getAudioDuration());
        }
        // Sender names appear only in broadcast, group or tag views, and never above the user's
        // own messages.
        if (MCUtil.IS_BROADCAST_THREAD || MCUtil.IS_GROUP_THREAD || isTagConversationView) {
            if (message.getSenderId().equals(mLoginUserId)) {
                holder.userFullNameText.setVisibility(View.GONE);
            } else {
                holder.userFullNameText.setVisibility(View.VISIBLE);
                holder.userFullNameText.setText(MCUtil.formatName(message.getSenderTitle(), message.getSenderFirstName(),
                        message.getSenderLastName()));
                // Tapping the name opens the sender's contact. It first tells the recipient
                // callback to open user details, then uses the host contact callback on tablets or
                // the contact detail screen on phones.
                holder.userFullNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        if (isSelectionModeOn(position, parentView)) {
                            return;
                        }
                        // A storage failure leaves address null, so the sender falls back to the
                        // phone-number form extracted from the sender id.
                        Address address = null;
                        try {
                            address = MobileCare.getMCStorage().getUserById(message.getSenderId());
                        } catch (UnavailableStorageException e) {
                            e.printStackTrace();
                        }
                        if (msgRecipientCallback != null) {
                            msgRecipientCallback.openUserDetails(true);
                        }
                        if (MobileCare.sIsTablet) {
                            if (address == null) {
                                String createJIDFromDeviceContactDetail = MCUtil.extractPhoneNumber(message.getSenderId());
                                mContactSelectCallBack.onContactSelected(null, createJIDFromDeviceContactDetail, createJIDFromDeviceContactDetail, true, createJIDFromDeviceContactDetail, null);
                            } else {
                                String name = MCUtil.formatName(address.getTitle(), address.getFirstName(), address.getLastName());
                                // Ids containing '@' pass the whole address. SIM phone-book
                                // entries pass true as the fourth argument and other entries pass
                                // false, along with the phone number and its type.
                                if (address.getUserId().contains("@")) {
                                    mContactSelectCallBack.onContactSelected(address, address.getUserId(), name, true, null, null);
                                } else if (address.getPhnBookType().compareTo(Address.PhoneBookType.SIM) == 0) {
                                    mContactSelectCallBack.onContactSelected(null, address.getUserId().toString(), name, true, address.getPhoneNumber(), address.getPhoneNumberType());
                                } else {
                                    mContactSelectCallBack.onContactSelected(null, address.getUserId().toString(), name, false, address.getPhoneNumber(), address.getPhoneNumberType());
                                }
                            }
                        } else {
                            if (address == null) {
                                String createJIDFromDeviceContactDetail = MCUtil.extractPhoneNumber(message.getSenderId());
                                MCContactDetail.actionMCPhoneContactDetail(mActivity,
                                        createJIDFromDeviceContactDetail,
                                        createJIDFromDeviceContactDetail,
                                        true, createJIDFromDeviceContactDetail, null);
                            } else {
                                String name = MCUtil.formatName(address.getTitle(), address.getFirstName(), address.getLastName());
                                // On phones an '@' id opens the stored address directly with an
                                // empty name, while the other branches pass the id, the formatted
                                // name and the phone details.
                                if (address.getUserId().contains("@")) {
                                    MCContactDetail.actionMCContactDetail(mActivity, address, null, "", true, null, null);
                                } else if (address.getPhnBookType().compareTo(Address.PhoneBookType.SIM) == 0) {
                                    MCContactDetail.actionMCContactDetail(mActivity, null, address.getUserId().toString(), name, true, address.getPhoneNumber(), address.getPhoneNumberType());
                                } else {
                                    MCContactDetail.actionMCContactDetail(mActivity, null, address.getUserId().toString(), name, false, address.getPhoneNumber(), address.getPhoneNumberType());
                                }

                            }
                        }
                    }
                });
            }

        }
        // The critical mark and the time are set on every row; getPriority must not return null.
        setPriorityIcon(holder, message);
        formatDate = MCFHelper.getInstance(MobileCare.app).formatConversationDateTime(message.getServerTime());
        holder.messageTimeText.setText(formatDate);
        // In group threads that are not broadcasts, own messages show a link to the group's
        // delivery details in place of a single status.
        if (MCUtil.IS_GROUP_THREAD && message.getSenderId().equalsIgnoreCase(mLoginUserId) && !MCUtil.IS_BROADCAST_THREAD) {
            holder.pagerStatusText.setVisibility(View.VISIBLE);
            holder.pagerStatusText.setText(R.string.lbl_view_group_details);
            holder.pagerStatusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    if (isSelectionModeOn(position, parentView)) {
                        return;
                    }
                    // In the tag view the recipients are read again from storage for this message
                    // and stored in mRecipientIdList. That replaces the list for later taps and
                    // for JoinConferenceTask; a storage failure keeps the old list.
                    if (isTagConversationView) {
                        try {
                            mRecipientIdList = MobileCare.getMCStorage().getMessageRecipientIds(message.getId());
                        } catch (UnavailableStorageException e) {
                            LogAdapter.trace("getMessageRecipientIds", e);
                        }
                    }
                    // With no host callback, the report screen is started directly.
                    if (msgRecipientCallback == null) {
                        MCMessageReportScreen.actionMessageReport(mActivity, message.getId(), mRecipientIdList);
                    } else {
                        msgRecipientCallback.onMessageRecipientsDeliveryStatusSelected(message.getId(), mRecipientIdList);
                    }
                }
            });
        } else {
            // Other threads show each message's own status from setMessageStatus.
            setMessageStatus(holder, message);
            if (message.getSenderId().equalsIgnoreCase(mLoginUserId)) {
                holder.pagerStatusText.setVisibility(View.VISIBLE);
                formatDate = MCFHelper.getInstance(MobileCare.app).formatDateTime(message.getResponseTime());
            }
        }
        // A null body counts as empty, so the later trim cannot fail and the body view is hidden.
        String messageText;
        if (message.getMessage() == null) {
            messageText = "";
        } else {
            messageText = message.getMessage();
        }
        // Meeting messages get start and end lines added to the body and a join link, but only
        // when a conference id is present.
        final MyMeeting meetingDetails = message.getMeetingDetails();
        if (meetingDetails != null && meetingDetails.getConferenceId() != null) {
            // Type 3 hides the join link and every other type shows it; type 5 changes that again
            // below according to the login role.
            if (meetingDetails.getMeetingType() == 3) {
                holder.meetingJoinText.setVisibility(View.GONE);
            } else {
                holder.meetingJoinText.setVisibility(View.VISIBLE);
            }
            String meetingDateText = "";
            // Types 2, 3 and 4 add the stored start and end times to the text, each on its own
            // line, and then a blank line.
            if (meetingDetails.getMeetingType() == 2 || meetingDetails.getMeetingType() == 3 || meetingDetails.getMeetingType() == 4) {
                meetingDateText = messageText + mActivity.getString(R.string.start) + MCFHelper.getInstance(mActivity).getMeetingTime(meetingDetails.getStartTime()) + " \n";
                meetingDateText = meetingDateText + mActivity.getString(R.string.end_tag) + MCFHelper.getInstance(mActivity).getMeetingTime(meetingDetails.getEndTime()) + " \n\n";
                messageText = meetingDateText;

            }
            // For type 5 the stored end time is not used: the end shown is the start plus 15 *
            // 1000 * 60 = 900,000 ms, so a 10:00 start shows a 10:15 end. Doctors get no join link
            // for it.
            if (MCUtil.isLoginAsDoctor() && meetingDetails.getMeetingType() == 5) {
                holder.meetingJoinText.setVisibility(View.GONE);
                meetingDateText = messageText + mActivity.getString(R.string.start) + MCFHelper.getInstance(mActivity).getMeetingTime(meetingDetails.getStartTime()) + " \n";
                meetingDateText = meetingDateText + mActivity.getString(R.string.end_tag) + MCFHelper.getInstance(mActivity).getMeetingTime(meetingDetails.getStartTime() + 15 * 1000 * 60) + " \n\n";
                messageText = meetingDateText;

            }
            // Non-doctors get the same text for type 5 and do see the join link.
            if (!MCUtil.isLoginAsDoctor() && meetingDetails.getMeetingType() == 5) {
                holder.meetingJoinText.setVisibility(View.VISIBLE);
                meetingDateText = messageText + mActivity.getString(R.string.start) + MCFHelper.getInstance(mActivity).getMeetingTime(meetingDetails.getStartTime()) + " \n";
                meetingDateText = meetingDateText + mActivity.getString(R.string.end_tag) + MCFHelper.getInstance(mActivity).getMeetingTime(meetingDetails.getStartTime() + 15 * 1000 * 60) + " \n\n";
                messageText = meetingDateText;

            }

        }
        // The listener is set on every row, but the link is visible only inside the meeting branch
        // above, so meetingDetails is non-null whenever the link can be tapped.
        holder.meetingJoinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                if (isSelectionModeOn(position, parentView)) {
                    return;
                }
                long startTime = meetingDetails.getStartTime();
                long endTime = meetingDetails.getEndTime();
                if (endTime == 0) {
                    endTime = startTime;
                }
                // The sender joins with the organiser pin and anyone else with the party pin;
                // JoinConferenceTask picks between them using this flag.
                if (message.getSenderId().equals(mLoginUserId)) {
                    joinConference(meetingDetails.getConferenceId(), meetingDetails.getAdminPin(), meetingDetails.getPartyPin(), true);
                } else {
                    joinConference(meetingDetails.getConferenceId(), meetingDetails.getAdminPin(), meetingDetails.getPartyPin(), false);
                }
            }
        });

        // Only the first tag is shown, and getTagList must not return null. The label stays black
        // and the tag name takes its own colour. Example: with a 5-character label and a
        // 4-character name that does not occur inside the label, the spans cover 0 to 5 and 5 to
        // 9.
        ArrayList<String> programmaticTagList = message.getTagList();
        if (programmaticTagList.size() > 0) {
            String fullTagName = mActivity.getString(R.string.lbl_tag) + MCUtil.getFullTagName(programmaticTagList.get(0));

            String tagSpanName = MCUtil.getFullTagName(programmaticTagList.get(0));
            Spannable spannable = new SpannableString(fullTagName);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            spannable.setSpan(foregroundColorSpan, 0, mActivity.getString(R.string.lbl_tag).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan tagColorSpan = new ForegroundColorSpan(MCUtil.getTagColor(tagSpanName));
            spannable.setSpan(tagColorSpan, fullTagName.indexOf(tagSpanName),
                    fullTagName.indexOf(tagSpanName) + tagSpanName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.messageTagText.setText(spannable);
            holder.messageTagText.setVisibility(View.VISIBLE);
        } else {
            holder.messageTagText.setVisibility(View.GONE);
        }
        // Whitespace-only text hides the body. highlightTags returns null when there is nothing to
        // colour, and the plain string is set in that case.
        if (messageText.trim().length() == 0) {
            holder.messageBodyText.setVisibility(View.GONE);
        } else {
            holder.messageBodyText.setVisibility(View.VISIBLE);
            Spannable spannable = highlightTags(messageText);
            if (spannable == null) {
                holder.messageBodyText.setText(messageText);
            } else {
                holder.messageBodyText.setText(spannable);
            }
        }

    }

    /**
     * Starts the join on the thread pool with this device's id; the task shows progress and then
     * opens a call screen.
     */
    private void joinConference(String conferenceId, String orgPin, String partyPin, boolean isAdminMeeting) {
        String device = MCFHelper.getDeviceId(mActivity);
        JoinConferenceTask joinConferenceTask = new JoinConferenceTask(conferenceId, orgPin, partyPin, isAdminMeeting, device);
        joinConferenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Colours the tags inside the body text. Because it uses indexOf, each tag is coloured only at
     * its first occurrence; in '#a and #a' only the span 0 to 2 is coloured. Returns null when no
     * tag is found, so callers can tell that nothing changed.
     */
    private Spannable highlightTags(String messageText) {
        Spannable spannable = null;
        ArrayList<String> genericTagsList = (ArrayList<String>) MCUtil.getGenericTags(messageText);
        if (!genericTagsList.isEmpty()) {
            for (String tag : genericTagsList) {
                if (spannable == null) {
                    spannable = new SpannableString(messageText);
                }
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(MCUtil.getTagColor(tag));
                spannable.setSpan(foregroundColorSpan, messageText.indexOf(tag),
                        messageText.indexOf(tag) + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        // Patient tags are coloured only with an enabled, unexpired chart licence and outside
        // broadcast views; generic tags are coloured in every case.
        if (!MCLicenseManager.isEchartEnabled() || MCLicenseManager.isEchartExpired() || isBroadcastConversationView) {
            //nothing to do
        } else {
            ArrayList<String> patientTagList = (ArrayList<String>) MCUtil.getPatientTags(messageText);
            if (!patientTagList.isEmpty()) {
                for (String tag : patientTagList) {
                    if (spannable == null) {
                        spannable = new SpannableString(messageText);
                    }
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(MCUtil.getTagColor(tag));
                    spannable.setSpan(foregroundColorSpan, messageText.indexOf(tag),
                            messageText.indexOf(tag) + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    /**
     * Looks for the thumbnail in the given folder under the last segment of the id. A missing or
     * unreadable file shows the generic image icon, and a loaded thumbnail is cached under the
     * full id so later binds skip the disk.
     */
    private void fetchImageAttachment(String path, String attId, ImageView imgAttachment, TextView downloadImageAtt) {
        String attachemntId[] = attId.split("/");
        String fileName = attachemntId[attachemntId.length - 1];

        try {
            File f = new File(mAttachmentContoller.sanitizeImagePath(path, fileName));
            // sanitizeImagePath may throw IOException; it is logged and the views stay as
            // bindViews left them.
            if (f.exists()) {
                Bitmap att = mAttachmentContoller.openAttachmentThumb(path, fileName);
                if (att == null) {
                    imgAttachment.setImageResource(R.drawable.ic_image_blue_24dp);
                    downloadImageAtt.setVisibility(View.VISIBLE);
                } else {
                    downloadImageAtt.setVisibility(View.VISIBLE);
                    attachmentBitmapCache.put(attId, att);
                }
            } else {
                imgAttachment.setImageResource(R.drawable.ic_image_blue_24dp);
                downloadImageAtt.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            LogAdapter.trace("fetchImageAttachment", e);
        }
    }


    /**
     * Only the word CRITICAL, in any letter case, shows the priority mark.
     */
    private void setPriorityIcon(MCStaticClasses.MessageRowHolder holder, Message message) {
        if (message.getPriority().equalsIgnoreCase("CRITICAL")) {
            holder.messagePriority.setVisibility(View.VISIBLE);
        } else {
            holder.messagePriority.setVisibility(View.GONE);
        }

    }

    /**
     * Own messages show the delivery text and colour for statuses 0 to 7. Any other number leaves
     * whatever text the recycled view already had, and it stays visible.
     */
    private void setMessageStatus(MCStaticClasses.MessageRowHolder holder, Message message) {
        if (message.getSenderId().equalsIgnoreCase(mLoginUserId)) {
            holder.pagerStatusText.setVisibility(View.VISIBLE);
            // Statuses 2, 5 and 7 are red, 6 is green, and 0, 1, 3 and 4 use the department
            // colour.
            switch (message.getResponseStatus()) {
                case 0:
                    holder.pagerStatusText.setText(R.string.sending);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.contact_department_color));
                    break;
                case 1:
                    holder.pagerStatusText.setText(R.string.deliver);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.contact_department_color));
                    break;
                case 2:
                    holder.pagerStatusText.setText(R.string.unreachable);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.red));
                    break;
                case 3:
                    holder.pagerStatusText.setText(R.string.pending);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.contact_department_color));
                    break;
                case 4:
                    holder.pagerStatusText.setText(R.string.read);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.contact_department_color));
                    break;
                case 5:
                    holder.pagerStatusText.setText(R.string.lbl_failed);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.red));
                    break;
                case 6:
                    holder.pagerStatusText.setText(R.string.accepted);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.green));
                    break;
                case 7:
                    holder.pagerStatusText.setText(R.string.declined);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.red));
                    break;
            }

        } else {
            // Messages from others in a thread whose id contains _broadcast_ get no status and no
            // accept or decline buttons.
            if (message.getThreadId().contains("_broadcast_")) {
                return;
            }
            switch (message.getResponseStatus()) {
                // Status 5 offers accept and decline only with an escalation path, an enabled and
                // unexpired escalation licence, and outside search mode. Statuses 6 and 7 hide the
                // buttons and show the answer.
                case 5:
                    if (MobileCare.getAppUser().isEscalationPathAvailable() && MCLicenseManager.isEscalationEnabled()
                            && !MCLicenseManager.isEscalationExpired() && !isSearchMode) {
                        holder.accdecLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 6:
                    holder.pagerStatusText.setText(R.string.accepted);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.green));
                    holder.accdecLayout.setVisibility(View.GONE);
                    holder.pagerStatusText.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    holder.pagerStatusText.setText(R.string.declined);
                    holder.pagerStatusText.setTextColor(mActivity.getResources().getColor(R.color.red));
                    holder.accdecLayout.setVisibility(View.GONE);
                    holder.pagerStatusText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Sets the count and puts the header at the same value, so setUnseenCount(3) places the header
     * at list position 3. The overridden notifyDataSetChanged sets the count back to 0, so calling
     * it after this removes the header again.
     */
    public void setUnseenCount(int unseenCount) {
        this.unseenCount = unseenCount;
        unseenHeaderPosition = unseenCount;
    }

    /**
     * Sends the user's accept or decline for one pager message off the main thread, then updates
     * the row's buttons and status text and the matching messages in the list.
     */
    public class AcknowledgeAccept extends AsyncTask<String, String, Boolean> {
        String pagerId;
        String acceptStatus;
        View acceptView;
        View declineView;
        TextView statusView;
        boolean acceptAck = false;
        Message messageToUpdate;

        public AcknowledgeAccept(Message message, View accept, View decline, TextView statusText) {
            messageToUpdate = message;
            pagerId = message.getId();
            acceptView = accept;
            declineView = decline;
            statusView = statusText;

        }

        /**
         * params[0] is ACCEPTED or DECLINED. Network, storage or I/O failures are printed and give
         * false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            acceptStatus = params[0];
            try {
                MCController.getInstance().acknowledgePagerResponse(pagerId, acceptStatus);
                acceptAck = true;
            } catch (NetworkException | UnavailableStorageException | IOException e) {
                e.printStackTrace();
            }
            return acceptAck;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure nothing changes: the buttons stay and no message is shown.
            if (result) {
                statusView.setVisibility(View.VISIBLE);
                // Sets status 6 or 7 on the tapped message, the same numbers that setMessageStatus
                // paints as accepted and declined.
                if (acceptStatus.equals("ACCEPTED")) {
                    messageToUpdate.setResponseStatus(6);
                    acceptView.setVisibility(View.INVISIBLE);
                    declineView.setVisibility(View.INVISIBLE);
                    statusView.setText(R.string.accepted);
                    statusView.setTextColor(mActivity.getResources().getColor(R.color.green));
                } else {
                    messageToUpdate.setResponseStatus(7);
                    acceptView.setVisibility(View.INVISIBLE);
                    declineView.setVisibility(View.INVISIBLE);
                    statusView.setText(R.string.declined);
                    statusView.setTextColor(mActivity.getResources().getColor(R.color.red));
                }
                // the buttons' layout goes with their words, as getView's case 6/7 hides it
                ((View) acceptView.getParent()).setVisibility(View.GONE);
                // The screen may have read the message from the store again since the tap and
                // drawn it in a new row: that copy takes the answer too, and the rows are redrawn.
                for (Message message : mData) {
                    if (pagerId.equals(message.getId())) {
                        message.setResponseStatus(messageToUpdate.getResponseStatus());
                    }
                }
                // The redraw also removes the unseen header through the overridden
                // notifyDataSetChanged.
                notifyDataSetChanged();

            }

        }
    }

    /**
     * Joins a conference on the server off the main thread and then opens the matching call
     * screen, retrying once when the reply starts with "Invalid key".
     */
    public class JoinConferenceTask extends AsyncTask<String, Void, MyMeeting> {
        String conferenceId;
        String orgPin;
        String partyPin;
        String deviceName;
        boolean isAdminMeeting;
        /**
         * Set only on the copy made for the retry, which stops a second retry.
         */
        boolean isRetry;
        private MCCustomProgressDialog conferenceProgressDialog;

        public JoinConferenceTask(String conferenceId, String organiserControllerId, String partyControllerId, boolean isAdminMeeting, String deviceName) {

            this.conferenceId = conferenceId;
            this.orgPin = organiserControllerId;
            this.partyPin = partyControllerId;
            this.isAdminMeeting = isAdminMeeting;
            this.deviceName = deviceName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog field belongs to this task instance and starts as null, so a new task
            // always shows its own dialog.
            if (conferenceProgressDialog != null && conferenceProgressDialog.isShowing()) {
                return;
            }

            conferenceProgressDialog = new MCCustomProgressDialog(mActivity, false, R.string.msg_creating_meet_now);
            conferenceProgressDialog.show();
        }

        @Override
        protected MyMeeting doInBackground(String... string) {
            MyMeeting myMeetingData = null;
            try {
                // Organisers join with orgPin and everyone else with partyPin.
                if (isAdminMeeting) {
                    myMeetingData = MCController.getInstance().joinConference(conferenceId, orgPin, deviceName);
                } else {
                    myMeetingData = MCController.getInstance().joinConference(conferenceId, partyPin, deviceName);
                }
            } catch (NetworkException e) {
                // A NetworkException becomes a meeting whose response status reads 'Error: '
                // followed by the error code; onPostExecute shows that text as a toast.
                myMeetingData = new MyMeeting();
                String errorStatus = "Error: " + e.getNwErrorCode().getValue();
                myMeetingData.setResponseStatus(errorStatus);
                LogAdapter.error("JoinConferenceTask", e.getNwErrorCode().getValue());
            }

            return myMeetingData;
        }

        @Override
        protected void onPostExecute(MyMeeting meetingData) {
            if (conferenceProgressDialog != null && conferenceProgressDialog.isShowing()) {
                conferenceProgressDialog.dismiss();
            }
            // A null result shows a connection-error toast.
            if (meetingData == null) {
                Toast.makeText(mActivity, mActivity.getString(R.string.server_connection_error) + ". " + mActivity.getString(R.string.internet_down_msg), Toast.LENGTH_SHORT).show();
            } else if (meetingData.getResponseStatus() != null) {
                if (meetingData.getResponseStatus().startsWith("Invalid key") && !isRetry) {
                    // Retries once with the same arguments when the reply starts with "Invalid
                    // key".
                    JoinConferenceTask retryTask = new JoinConferenceTask(conferenceId, orgPin, partyPin, isAdminMeeting, deviceName);
                    retryTask.isRetry = true;
                    retryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(mActivity, meetingData.getResponseStatus(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Success path. The party pin is the default, and the access text is
                // number#conference#pin; for example, number 555, conference 123 and pin 9 give
                // '555#123#9'.
                String ownerUserPin = partyPin;
                String accessText = meetingData.getAccessNumber() + "#" + conferenceId + "#" + partyPin;

                // Non-doctors do not join the bridge. If the first recipient is stored, their
                // device type is not 1 and web calling is on, they call that recipient directly;
                // the method returns in every case. mRecipientIdList must be non-empty.
                if (!MCUtil.isLoginAsDoctor()) {
                    if (mRecipientIdList != null) {
                        try {

                            Address address = MobileCare.getMCStorage().getUserById(mRecipientIdList.get(0));
                            if (address != null && address.getLoginDeviceType() != 1) {
                                if (!MCController.getInstance().isWebCallingEnabled()) {
                                    Toast.makeText(mActivity, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                // 'Audio Only', in any letter case, starts a voice call and any
                                // other type starts video; getConferenceType must not return null.
                                if (meetingData.getConferenceType().equalsIgnoreCase("Audio Only")) {
                                    MCCallScreen.actionOutgoingCall(mActivity, false, address.getFullName(), address.getUserId().toString());
                                } else {
                                    MCCallScreen.actionOutgoingCall(mActivity, true, address.getFullName(), address.getUserId().toString());
                                }
                            }

                        } catch (UnavailableStorageException e) {
                            LogAdapter.trace("getUserById", e);
                        }
                    }
                    return;
                } else if (isAdminMeeting) {
                    ownerUserPin = orgPin;
                    accessText = meetingData.getAccessNumber() + "#" + conferenceId + "#" + orgPin;
                }
                // With the native dialer licence the call goes through the native call screen.
                // Otherwise the in-app call screen gets both pins and the admin flag.
                if (MCLicenseManager.isNativeDialerEnabled()) {
                    MyMeetingNativeCallScreen.actionMeetingNativeCall(mActivity, conferenceId, ownerUserPin, meetingData.getAccessNumber(), meetingData.getTitle());
                } else {
                    if (meetingData.getConferenceType().equalsIgnoreCase("Audio Only")) {
                        MCCallScreen.actionOutgoingCall(mActivity, false, false, meetingData.getTitle(), accessText, conferenceId, orgPin, partyPin, isAdminMeeting);
                    } else {
                        MCCallScreen.actionOutgoingCall(mActivity, true, true, meetingData.getTitle(), accessText, conferenceId, orgPin, partyPin, isAdminMeeting);
                    }
                }


            }
        }
    }

    /**
     * Plays one of the user's own voice messages. The file is taken from the upload folder and, if
     * missing, downloaded there first behind a cancellable progress dialog.
     */
    public class DownloadAndPlaySentAudio extends AsyncTask<String, String, String> {
        String audioFileName;
        String fileToPlay;
        Message messageToOperate;
        boolean isDownload = false;
        MCCustomProgressDialog downloadAudioProgress;
        MCStaticClasses.MessageRowHolder pagerRowHolder;
        private DownloadAndPlaySentAudio task;
        File file;

        public DownloadAndPlaySentAudio(MCStaticClasses.MessageRowHolder pagerRowHolder, Message messageToOperate) {
            this.pagerRowHolder = pagerRowHolder;
            this.audioFileName = messageToOperate.getVoiceMessageId();
            this.messageToOperate = messageToOperate;
            try {
                fileToPlay = mAudioController.sanitizePath(MCConstants.UPLOAD_FILE_PATH, audioFileName);
                file = new File(fileToPlay);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The download is skipped when the file is already present. isDownload is set once
                // the try block succeeds, so it is true both for an existing file and for a
                // finished download.
                if (!file.exists()) {
                    MCController.getInstance().downloadVoicePage(audioFileName, fileToPlay);
                }
                isDownload = true;
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return audioFileName;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Playback starts after a beep. A failed download unchecks the play toggle, which
                // runs the toggle's listener and so stops this row.
                if (isDownload) {
                    playBeepTone();
                    mAudioController.playSentAudio(messageToOperate, fileToPlay, mActivity, pagerRowHolder.audioProgressBarMore, pagerRowHolder.audioTimerMore, pagerRowHolder.audioPlayPauseImage, pagerRowHolder.bluetoothImageMore, pagerRowHolder.speakerImageMore, pagerRowHolder.audioMsgLimitMore);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.unable_to_download), Toast.LENGTH_SHORT).show();
                    pagerRowHolder.audioPlayPauseImage.setChecked(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, mActivity.getString(R.string.unable_to_play), Toast.LENGTH_SHORT).show();
            }

            // On tablets the speakerphone is switched on after playback starts, unless the
            // Bluetooth toggle of the holder in messageHolder is checked.
            if (!messageHolder.bluetoothImageMore.isChecked()) {
                if (MobileCare.sIsTablet) {
                    mAudioController.startSpeakerPhone(mActivity);
                }
            }

            // Dismissing the dialog here also fires its dismiss listener, which calls cancel on a
            // task that has already finished; that call has no effect.
            if (downloadAudioProgress != null && downloadAudioProgress.isShowing()) {
                downloadAudioProgress.dismiss();
            }
        }

        /**
         * Runs on the main thread before the download. The dialog is shown only when the file has
         * to be fetched.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            task = this;
            if (file.exists()) {
                //nothing to do
            } else {
                if (downloadAudioProgress != null && downloadAudioProgress.isShowing()) {
                    return;
                }

                downloadAudioProgress = new MCCustomProgressDialog(mActivity, true,
                        R.string.downloading_audio_progress);
                // If the user dismisses the dialog, the task is cancelled with interruption. A
                // cancelled AsyncTask skips onPostExecute, so nothing plays.
                downloadAudioProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        task.cancel(true);
                    }
                });
                downloadAudioProgress.show();
            }
        }
    }

    /**
     * Same flow for clips from others, which are stored in the download folder.
     */
    public class DownloadAndPlayAudio extends AsyncTask<String, String, String> {
        String audioFileName;
        String fileName = null;
        Message messageToOperate;
        boolean isDownload = false;
        MCCustomProgressDialog downloadAudioProgress;
        MCStaticClasses.MessageRowHolder pagerRowHolder;
        private DownloadAndPlayAudio task;
        File file;

        public DownloadAndPlayAudio(MCStaticClasses.MessageRowHolder pagerRowHolder, Message messageToOperate) {
            this.pagerRowHolder = pagerRowHolder;
            this.audioFileName = messageToOperate.getVoiceMessageId();
            this.messageToOperate = messageToOperate;
            try {
                fileName = mAudioController.sanitizePath(MCConstants.DOWNLOAD_FILE_PATH, audioFileName);
                file = new File(fileName);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // The same rule as the sent-clip task applies: an existing file counts as
                // downloaded.
                if (!file.exists()) {
                    MCController.getInstance().downloadVoicePage(audioFileName, fileName);
                }
                isDownload = true;
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return audioFileName;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (isDownload) {
                    playBeepTone();
                    // Unlike the sent-clip task, playback gets the download folder and the voice
                    // id returned by doInBackground rather than the full path.
                    mAudioController.playAudio(messageToOperate, MCConstants.DOWNLOAD_FILE_PATH, s, mActivity, pagerRowHolder.audioProgressBarMore, pagerRowHolder.audioTimerMore, pagerRowHolder.audioPlayPauseImage, pagerRowHolder.bluetoothImageMore, pagerRowHolder.speakerImageMore, pagerRowHolder.audioMsgLimitMore);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.unable_to_download), Toast.LENGTH_SHORT).show();
                    pagerRowHolder.audioPlayPauseImage.setChecked(false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, mActivity.getString(R.string.unable_to_play), Toast.LENGTH_SHORT).show();
            }

            if (!messageHolder.bluetoothImageMore.isChecked()) {
                if (MobileCare.sIsTablet) {
                    mAudioController.startSpeakerPhone(mActivity);
                }
            }
            if (downloadAudioProgress != null && downloadAudioProgress.isShowing()) {
                downloadAudioProgress.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps a reference so the dialog's dismiss listener can cancel this task.
            task = this;
            if (file.exists()) {
                //nothing to do
            } else {
                if (downloadAudioProgress != null && downloadAudioProgress.isShowing()) {
                    return;
                }

                downloadAudioProgress = new MCCustomProgressDialog(mActivity, true,
                        R.string.downloading_audio_progress);
                downloadAudioProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        task.cancel(true);
                    }
                });
                downloadAudioProgress.show();
            }
        }
    }

    /**
     * Host callbacks for row presses. Both receive the list position, which counts the header, and
     * the row view, which can be passed on to addRemoveMessageToSelection.
     */
    public interface OnCompleteMessageSelectListener {
        void onLongClick(int position, View view);

        void onSingleClick(int position, View view);
    }
}
