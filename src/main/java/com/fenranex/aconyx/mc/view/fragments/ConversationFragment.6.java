package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.helper.MCConversationAdapter;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Conversation screen for one thread: it shows the thread's messages in a list with a "load more"
 * header, holds the compose box and the attachment menu, and opens recipient details. Views are
 * looked up through getView(), so initViews and initToolbar only work once the fragment's view has
 * been created.
 */
public class ConversationFragment extends Fragment
		implements View.OnClickListener,
		OnAttachmentSelectListener,
		MCConversationAdapter.OnCompleteMessageSelectListener,
		AdapterView.OnItemLongClickListener {
    /*
    threadId of conversation.
     */
    private String mThreadId;

    /*
    Conversation set.
     */
    private final ArrayList<Message> mConversationList = new ArrayList<Message>();

    private Toolbar toolbar;

    /*
        Parent Layout.
     */
    private RelativeLayout conversationParentLayout;

    private ImageView titleIcon;
    private TextView title;
    private ImageView subTitleStatus;
    private TextView subTitleType;
    private LinearLayout subTitleLayout;
    private ImageView subTitleOnCall;

    private TextView lastSeenTime;
    private TextView recipientsInfo;

    private ListView mConversationListView;

    private FrameLayout mListHeaderView;

    private ProgressBar mLoadMoreProgress;

    private FrameLayout loadLayout;

    private TextView mMoreConversations;

    private Activity actContext;

    private TextView btnAddUser;
    private TextView recipientsView;

    /*
    Drawer table layout items.
     */
    private FrameLayout layoutCamera;
    private FrameLayout layoutGallery;
    private FrameLayout layoutAudioRecording;
    private FrameLayout layoutImportance;
    private FrameLayout layoutPatientRecord;

    private ToggleButton btnGallery;
    private ImageView audioCall;
    private ImageView videoCall;
    private ToggleButton btnAudioRecording;
    private ToggleButton btnImportance;
    private ToggleButton btnPatientRecord;
    private ToggleButton btnCamera;
    private TextView btnTemplate;

    private MessageListeners.OnMessageDetailsChosen mRecipientsCallback;

    private ContactListFragment.OnContactSelectedListener mContactSelectCallback;
    /*
    Features of my-care.
     */
    private FrameLayout addUserLayout;
    private FrameLayout templateLayout;

    private MCFHelper mcfHelper;

    private ArrayList<String> userIdList;

    /*
    Message box and send button.
     */
    private EditText mMessageBox;
    private TextView btnSend;
    private ImageView sendMsg;

    /*
    Image preview.
     */
    private RelativeLayout mImageAttPreviewLayout;
    private ImageView mImagePreview;
    private TextView mImagePreviewName;
    private ImageView btnCancelPreview;

    /*
    Audio recording.
     */
    private RelativeLayout mAudioRecAttLayout;

    private TextView mStop;
    private TextView mDone;
    private TextView mRecord;
    private ProgressBar mOnRecProgress;
    private RelativeLayout mPatReportAttPreviewLayout;
    private RelativeLayout mAudioAttPreviewLayout;
    private ToggleButton mPlayPauseBtn;
    private Chronometer mRecTimer;
    private ProgressBar mRecProgress;
    private TextView mAudioLimit;
    private ToggleButton mBlutoothBtn;
    private ToggleButton mSpeakerBtn;

    private RelativeLayout errorLayout;
    private TextView error;
    private ImageView close;

    private TextView mAttPatName;
    private TextView mAttPatReportName;

    private ToggleButton mPreviewPlayPauseBtn;
    private Chronometer mPreviewMsgPlayTimer;
    private ProgressBar mPreviewAudioProgress;
    private TextView mPreviewMsgAudioSize;
    private ToggleButton mPreviewBlutoothBtn;
    private ToggleButton mPreviewSpeakerBtn;

    private RelativeLayout mPreviewLayout;

    private RelativeLayout tagLayout;
    private TextView tagView;
    private ImageView removeTagView;

    private LinearLayout mSendPagerLayout;
    private TextView mReplyHintTextView;

    /**
     * Fetches a user's Address off the main thread using the id in params[0]. Network, IO and
     * addressbook failures are only printed and give a null result.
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
            // A null address, from a failed lookup, opens nothing.
            if (null != address){
                MCContactDetail.actionMCContactDetail(actContext, address, null, "", true, null, null);
            }
        }
    }

    /**
     * Replaces the in-memory list with the thread's stored messages, so the stored order is kept.
     * The list is cleared only after the storage read succeeds. If storage is unavailable the
     * exception propagates and the old list stays as it was.
     */
    private void updateMessageListFromDatabase() throws UnavailableStorageException{
        ArrayList<Message> messagesList = MobileCare.getMCStorage()
                .getThreadConversations(mThreadId);
        mConversationList.clear();
        mConversationList.addAll(messagesList);
    }

    private void initViews(){
        mcfHelper = MCFHelper.getInstance(actContext);

        conversationParentLayout = (RelativeLayout) getView()
                .findViewById(R.id.conversation_parent_layout);

        initToolbar();
        mConversationListView = (ListView) getView().findViewById(R.id.conversation_list);
        // ALWAYS_SCROLL keeps the list pinned to the newest message whenever the data changes.
        mConversationListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // The header is inflated and added only when the list has none or no header is held yet.
        // This keeps a second "load more" header from stacking when the views are initialised
        // again on the same list.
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
                // Each tap starts a new task on the shared thread pool. Nothing here prevents
                // overlapping loads.
                new LoadMoreConversationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        layoutCamera = (FrameLayout) getView().findViewById(R.id.layout_menu_item_take_photo);
        layoutCamera.setOnClickListener(this);
        btnGallery = (ToggleButton) getView().findViewById(R.id.menu_item_gallery);
        btnGallery.setOnClickListener(this);
        layoutGallery = (FrameLayout) getView().findViewById(R.id.layout_menu_item_gallery);
        layoutGallery.setOnClickListener(this);
        // The gallery item is shown only when the controller allows picking from the gallery.
        if(MCController.getInstance().canPickFromGallery()){
            layoutGallery.setVisibility(View.VISIBLE);
        }else{
            layoutGallery.setVisibility(View.GONE);
        }
        layoutAudioRecording = (FrameLayout) getView().findViewById(R.id.layout_menu_item_rec_audio);
        layoutAudioRecording.setOnClickListener(this);
        btnAudioRecording = (ToggleButton) getView().findViewById(R.id.menu_item_rec_audio);
        btnAudioRecording.setOnClickListener(this);
        // The audio-recording item appears only when the voice-message licence is enabled and not
        // expired.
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

        // The patient-record item is hidden in broadcast threads and whenever the eChart licence
        // is off or expired.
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
        // The add-people, call, recipient-info and group-users views are looked up and wired only
        // on tablet. On phone these fields stay null.
        if(MobileCare.sIsTablet) {
            btnAddUser = (TextView) getView().findViewById(R.id.menu_item_add_people);
            audioCall = (ImageView) getView().findViewById(R.id.audio_call);
            audioCall.setOnClickListener(this);
            videoCall = (ImageView) getView().findViewById(R.id.video_call);
            videoCall.setOnClickListener(this);
            // Video call is hidden when the licence is off or expired. Audio call has no such
            // check here.
            if (!MCLicenseManager.isVideoEnabled() || MCLicenseManager.isVideoExpired()) {
                videoCall.setVisibility(View.GONE);
            }
            // The tinted drawable is created but never attached to a view.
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

        // These checks repeat the visibility rules above but only ever switch the items to
        // VISIBLE. As a result, patient record shows whenever the eChart licence is valid, even
        // when IS_BROADCAST_THREAD hid it a few lines earlier.
        if (MCController.getInstance().canPickFromGallery()) {
            layoutGallery.setVisibility(View.VISIBLE);
        }
        if (MCLicenseManager.isEchartEnabled()
                && !MCLicenseManager.isEchartExpired()) {
            layoutPatientRecord.setVisibility(View.VISIBLE);
        }

        layoutImportance = (FrameLayout) getView().findViewById(R.id.layout_btn_priority);
        // The priority layout may be absent, so it is null-checked before wiring.
        if(layoutImportance!=null){
            layoutImportance.setOnClickListener(this);
        }
        btnImportance = (ToggleButton) getView().findViewById(R.id.btn_priority);

        mMessageBox = (EditText) getView().findViewById(R.id.message_box);

        // Both layouts use the id btn_send but as different view types. Tablet gets a TextView
        // that is always clickable. Phone gets an ImageView that starts unclickable and is toggled
        // by the text watcher below.
        if(MobileCare.sIsTablet) {
            btnSend = (TextView) getView().findViewById(R.id.btn_send);
            btnSend.setOnClickListener(this);
        }
        else
            {
            sendMsg = (ImageView) getView().findViewById(R.id.btn_send);
            sendMsg.setOnClickListener(this);
            // The phone send button starts disabled until the text watcher sees content.
            sendMsg.setClickable(false);
            mMessageBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    EditText et = (EditText) mMessageBox;
                    String msgStr = et.getText().toString();
                    msgStr = msgStr.trim();
                    // The send icon is enabled while text or an attachment preview is showing.
                    // Whitespace-only text with no preview counts as empty. mPreviewLayout is
                    // assigned further down in initViews, but this listener only runs on a later
                    // text change, so it is set by then.
                    if (msgStr.trim().length() == 0 && mPreviewLayout.getVisibility() == View.GONE) {
                        sendMsg.setImageDrawable(getResources().getDrawable(R.drawable.ic_content_send_grey_24dp));
                        sendMsg.setClickable(false);
                    } else {
                        sendMsg.setClickable(true);
                        sendMsg.setImageDrawable(MCUtil.getTintDrawable(R.drawable.ic_send_black_24dp,R.color.header_bg));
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
        btnCancelPreview = (ImageView) getView().findViewById(R.id.btn_cancel);
        btnCancelPreview.setOnClickListener(this);
        mImageAttPreviewLayout = (RelativeLayout) getView().findViewById(R.id.image_att_preview_layout);
        mImagePreview = (ImageView) getView().findViewById(R.id.preview_image);
        mImagePreview.setOnClickListener(this);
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

        errorLayout = (RelativeLayout) getView().findViewById(R.id.error_layout);
        error = (TextView) getView().findViewById(R.id.error);
        close = (ImageView) getView().findViewById(R.id.close);

        // Closing the error banner only hides it. Its text is left in place.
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
        // The speaker toggle is hidden in the tablet preview.
        if (MobileCare.sIsTablet) {
            mPreviewSpeakerBtn.setVisibility(View.GONE);
        }

        tagLayout = (RelativeLayout) getView().findViewById(R.id.tag_layout);
        tagView = (TextView) getView().findViewById(R.id.tag_view);
        removeTagView = (ImageView) getView().findViewById(R.id.btn_remove_tag);
        removeTagView.setOnClickListener(this);

        mSendPagerLayout = (LinearLayout) getView().findViewById(R.id.send_pager_layout);

        mReplyHintTextView = (TextView) getView().findViewById(R.id.reply_hint);
    }

    private void initToolbar(){
        if(MobileCare.sIsTablet) {
            lastSeenTime = (TextView) getView().findViewById(R.id.last_seen_time);
        }
        toolbar = (Toolbar) conversationParentLayout.findViewById(R.id.toolbar);
        // Toolbar title and subtitle views are wired only on phone. On tablet lastSeenTime comes
        // from the fragment view instead. The cast assumes the host activity is an
        // MCConversationScreen.
        if (toolbar != null && !MobileCare.sIsTablet) {
            titleIcon = (ImageView) toolbar.findViewById(R.id.title_icon);
            subTitleStatus = (ImageView) toolbar.findViewById(R.id.sub_title_status);
            subTitleType = (TextView) toolbar.findViewById(R.id.sub_title_presence);
            title = (TextView) toolbar.findViewById(R.id.title);
            subTitleLayout = (LinearLayout) toolbar.findViewById(R.id.layout_sub_title);
            subTitleOnCall = (ImageView) toolbar.findViewById(R.id.sub_title_oncall);
            toolbar.findViewById(R.id.layout_back).setOnClickListener(this);
            toolbar.findViewById(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    // Tapping the title behaves the same as the view-group-users menu item.
                    onAttachmentSelected(R.id.menu_item_view_group_users);
                }
            });
            MCConversationScreen mcConversationScreen = ((MCConversationScreen) getActivity());
            mcConversationScreen.setSupportActionBar(toolbar);
            lastSeenTime = (TextView) toolbar.findViewById(R.id.last_seen_time);
        }
    }

    /* Shows the details of the first recipient in userIdList; ids containing "@" are
    user ids, others are phone numbers.
    */
    private void showParticipantDetails() {
        Address recipientUserAddress = null;
        try {

            // The recipient list is built lazily on first use and then reused. Only the first
            // recipient, at index 0, is shown. An empty list would throw at get(0).
            if(null == userIdList){
                userIdList = extractRecipientIdList();
            }
            recipientUserAddress = MobileCare.getMCStorage().getUserById(userIdList.get(0));
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }
        // The listener is told to open user details before the address is resolved, whichever
        // branch follows.
        if (null != mRecipientsCallback) {
            mRecipientsCallback.openUserDetails(true);
        }

        if (MobileCare.sIsTablet) {
            if(null == recipientUserAddress) {
                // On tablet, a recipient missing from local storage is fetched over the network on
                // the calling thread. Ids containing "@" go to the user-details lookup, and
                // anything else is treated as a phone number and passed through
                // extractPhoneNumber.
                if (userIdList.get(0).contains("@")) {
                    try {
                        recipientUserAddress = MCController.getInstance()
                                .getUserDetails(userIdList.get(0));
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AddressbookException e) {
                        e.printStackTrace();
                    }
                    if (null != recipientUserAddress) {
                        String recipientFullName = MCUtil
                                .formatName(recipientUserAddress.getTitle(),
                                        recipientUserAddress.getFirstName(),
                                        recipientUserAddress.getLastName());
                        // mContactSelectCallback is not null-checked here, unlike
                        // mRecipientsCallback.
                        mContactSelectCallback.onContactSelected(recipientUserAddress, recipientUserAddress.getUserId(), recipientFullName, true, null, null);
                    }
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
                    // Phone-number recipients pass true for SIM phone-book entries and false for
                    // all others. The number is passed through extractPhoneNumber together with
                    // its type.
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
                // On phone, an unresolved user id is looked up asynchronously through
                // GetuserDetailsTask. A phone number opens the phone-contact detail straight away,
                // using the extracted number as both the id and the name.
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

}
