/*
 * Drives the screen shown while a meeting is joined through the phone's own dialer. It places the
 * call and watches the phone's call state. It polls the server for conference details, connects a
 * chat room once the meeting is live, and shows or hides a shared-screen viewer. onStart sets up
 * the views, reads the arguments and dials once, then starts a timer that fetches details in the
 * background every five seconds until isAdminJoined turns true. FetchMeetingDetails stores
 * confDetails and calls showMeetingDetails, which connects the chat room only once isAdminJoined
 * and isCallEnabled (set when the call goes off-hook) are both true. Chat and screen-share events
 * arrive through the ChatListener callbacks, and MCController holds the shared chat, participant,
 * unread and screen-share state.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MMCNativeCallBinder;
import com.fenranex.aconyx.mc.controller.MMCNativeCallListener;
import com.fenranex.aconyx.mc.controller.UpdateChatListener;
import com.fenranex.aconyx.mc.custom.view.ParticipantDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCMMCChatScreen;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.ConferenceDetails;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsException;
import com.fenranex.aconyx.mcf.mmcChat.Chat;
import com.fenranex.aconyx.mcf.mmcChat.ChatListener;
import com.fenranex.aconyx.mcf.mmcChat.ChatParticipant;
import com.fenranex.aconyx.mcf.mmcChat.ChatRoomAdapter;
import com.fenranex.aconyx.mcf.screenshare.AppCallback;
import com.fenranex.aconyx.mcf.screenshare.ScreenShareAdapter;
import com.fenranex.aconyx.mcf.screenshare.ScreenShareListener;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;

public class MMCNativeCallFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChatListener {
    /**
     * Key under which presenterName is passed in the arguments bundle of the
     * LiveScreenShareFragment built by addScreenShareFragment.
     */
    public static final String PRESENTER_NAME = "PRESENTER_NAME";
    private static final String TAG = "MMCNativeCallFragment";
    /**
     * Id of the ongoing call notification posted by setNotification; cancelNotification clears it
     * together with the screen-share heads-up id below.
     */
    private static final int NOTIFICATION_ID = 111;
    private static final int SCREEN_SHARE_NOTIFICATION_ID = 222;
    /**
     * All four are read from the fragment arguments in getIntentData; joinMeeting builds the dial
     * string from three of them, and meetingId and meetingPin also feed the details fetch and the
     * participant dialog.
     */
    private String meetingId, meetingPin, dialNumber, confTitle;
    private Activity actContext;
    private View view;
    private TelephonyManager telephonyManager;
    private Timer mConferenceDetailsTimer;
    /**
     * Written by FetchMeetingDetails on a background thread and read on the UI thread; stays null
     * until the first fetch succeeds, which keeps showMeetingDetails a no-op.
     */
    private ConferenceDetails confDetails;
    /**
     * Re-read from MCController before each use, because onResume replaces the controller's
     * listener with a new binder.
     */
    private MMCNativeCallListener nativeCallListener;
    /**
     * Null until connectChatRoom runs; while it is null every timer tick calls showMeetingDetails
     * again, and onDestroy closes it.
     */
    private ChatRoomAdapter chatRoom;
    /**
     * Created lazily in onMessage; after each added message the whole list is pushed to
     * MCController.
     */
    private ArrayList<Chat> chatList;
    private UpdateChatListener updateChatListener;
    /**
     * Becomes true when the call goes off-hook; together with isAdminJoined it gates the chat room
     * connection and the call options.
     */
    private boolean isCallEnabled;

    //Views
    private FloatingActionButton mBtnCancel, mBtnVoice;
    /**
     * Holds the call and cancel buttons; hidden while the call is off-hook and shown again when it
     * returns to idle.
     */
    private View mCallButtons;
    private ImageView mHome, mUnreadIcon, mParticipantList, mMessage, mUnreadIconScreenShare;
    private FrameLayout mScreenShareViewer, mParticipantListLayout, mHomeLayout, mScreenShareLayout;
    private ToggleButton mScreenShareToggle;
    private LinearLayout mCallOptionsLayout, mAdminPinLayout;
    private RelativeLayout mMessageLayout, mContainerLayout;
    private Chronometer mChronometer;
    private TextView mMeetingTitle, mMeetingStatus, mMeetingId, mAdminPin, mParticipantPin;
    private CardView mMeetingInfoCard;
    private FrameLayout mMeetingInfoFrame;
    private NotificationManager mNotificationManager;
    /**
     * isAdminJoined only ever moves from false to true and stops the polling; isScreenVisible is
     * true between onResume and onPause.
     */
    private boolean isAdminJoined, isScreenVisible;
    private ParticipantDialog participantDialogFragment;
    private MMCChatFragment chatFragment;

    //Screen Share
    private LiveScreenShareFragment screenShareFragment;
    /**
     * Fetched lazily in addScreenShareFragment and fetched again from the activity in
     * removeScreenShareFragment.
     */
    private FragmentManager fragmentManager;
    /**
     * Handed to the viewer fragment; set to the session URI when a screen-share join succeeds.
     */
    private String presenterName;
    private ScreenShareAdapter screenShareAdapter;
    /**
     * Starts true; onScreenSharePaused clears it and onScreenShareStart sets it again, so a join
     * that succeeds after a pause removes the viewer instead of showing it.
     */
    private boolean isScreenShareActive = true;

    /**
     * Registered by joinMeeting and unregistered when the call ends; it reacts only when
     * MCLicenseManager reports the native dialer enabled.
     */
    private final PhoneStateListener nativePhoneStateListener = new PhoneStateListener() {
        private static final String TAG = "nativePhoneStateListene";
        // Previous and current call states; both start at 0, the value of CALL_STATE_IDLE, so an
        // idle report arriving while the last state was also idle does nothing. Example: OFFHOOK
        // then IDLE sets oldState to OFFHOOK and runs the hang-up branch.
        int newState, oldState;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            LogAdapter.debug(TAG, "onCallStateChanged() called with: state = [" + state + "], incomingNumber = [" + incomingNumber + "]");
            oldState = newState;
            newState = state;

            if (MCLicenseManager.isNativeDialerEnabled()) {
                // Off-hook marks the call as placed: dial buttons are hidden, isCallEnabled lets
                // showMeetingDetails connect chat, the chat head is shown and the ongoing
                // notification is posted.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {       //Dial but not disconnect            
                    mCallButtons.setVisibility(View.GONE);
                    isCallEnabled = true;
                    showChatHead();
                    setNotification();
                } else if (state == TelephonyManager.CALL_STATE_IDLE && oldState != TelephonyManager.CALL_STATE_IDLE) { //Cut the call
                    // The listener unregisters itself, so call states are not tracked again until
                    // joinMeeting registers it anew, for example from the voice button.
                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                    removeChatHead();
                    // The ongoing notification is removed only while this screen is visible; when
                    // paused it stays posted.
                    if (isScreenVisible) {
                        cancelNotification();
                    }
                    if (mCallButtons.getVisibility() == View.GONE) {
                        mCallButtons.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused; with the retained instance the same fragment and views
        // survive activity recreation, which is why onStart checks mHomeLayout.
        if (view == null) {
            view = inflater.inflate(R.layout.native_mmc_call_screen, container, false);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogAdapter.debug(TAG, "onCreate");
        // actContext is set in onAttach, which runs before onCreate, so it is already non-null
        // here.
        telephonyManager = (TelephonyManager) actContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Retaining the instance keeps the timer, chatRoom, confDetails and views across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity actContext) {
        super.onAttach(actContext);
        // Kept for runOnUiThread, system services, notifications and starting activities across
        // the whole class.
        this.actContext = actContext;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogAdapter.debug(TAG, "onStart");

        // mHomeLayout is null only before the first initViews, so setup, the chronometer start and
        // the dial happen once per instance rather than on every start.
        if (mHomeLayout == null) {
            initViews();
            getIntentData();
            setMeetingInfo();
            joinMeeting();
        }
        //Init Screen Share Adapter before joining the session.
        screenShareAdapter = MCController.getInstance().initScreenShare(false);
        if (!MCController.getInstance().isScreenShareActive()) {
            hideScreenShareViews();
        }

        // A new timer is made on every start, replacing any earlier one, and cancelled in
        // onDetach and onDestroy. It first runs at once (delay 0) and then every 5000 ms.
        if (mConferenceDetailsTimer != null) {
            mConferenceDetailsTimer.cancel();
        }
        mConferenceDetailsTimer = new Timer();
        mConferenceDetailsTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                actContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Polling stops once the admin has joined, but showMeetingDetails keeps
                        // running each tick until chatRoom exists, so the chat can still connect
                        // when isCallEnabled turns true later.
                        if (!isAdminJoined) {
                            fetchMeetingDetails();
                        }
                        if (chatRoom == null) {
                            showMeetingDetails();
                        }
                    }
                });
            }
        }, 0, 5 * 1000);
    }

    private void fetchMeetingDetails() {
        // The thread pool executor lets fetches run in parallel, so a tick can start a new fetch
        // while an earlier one is still running; meetingId and meetingPin arrive as strings[0] and
        // strings[1].
        new FetchMeetingDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, meetingId, meetingPin);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogAdapter.debug(TAG, "onResume");
        // The previously registered listener is saved before a new MMCNativeCallBinder for this
        // activity replaces it in the controller.
        nativeCallListener = MCController.getInstance().getMmcNativeCallListener();
        MCController.getInstance().setMmcNativeCallListener(new MMCNativeCallBinder(actContext));
        isScreenVisible = true;
        // Coming back to the screen clears both notifications, and the unread badge is restored
        // from the controller's flag.
        cancelNotification();
        if (MCController.getInstance().isMMCUnreadMsg()) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogAdapter.debug(TAG, "onPause");
        isScreenVisible = false;
        // Leaving the screen posts the ongoing notification whose tap reopens
        // MyMeetingNativeCallScreen.
        setNotification();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because the instance is retained, detaching can happen on a configuration change;
        // onStart creates a new timer after reattach.
        if (mConferenceDetailsTimer != null) {
            mConferenceDetailsTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogAdapter.debug(TAG, "on Destroy");
        // The chat room is closed and the controller's shared state is reset, so the next meeting
        // starts with no chat, participants, recipients, unread flag or presenter session.
        if (chatRoom != null) {
            chatRoom.close();
        }
        MCController.getInstance().removeChatRoom();
        MCController.getInstance().clearChatList();
        MCController.getInstance().clearParticipantsList();
        MCController.getInstance().clearRecipientMap();
        MCController.getInstance().setUnreadFlag(false);
        MCController.getInstance().setPresenterSessionId(null);
        if (mConferenceDetailsTimer != null) {
            mConferenceDetailsTimer.cancel();
        }
        removeChatHead();
        cancelNotification();
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        // Without arguments all four fields stay null.
        if (bundle != null) {
            meetingId = bundle.getString("conference_id");
            meetingPin = bundle.getString("conference_pin");
            dialNumber = bundle.getString("dial_number");
            confTitle = bundle.getString("conf_title");
        }
    }

    private void initViews() {
        mCallOptionsLayout = view.findViewById(R.id.options_layout);
        mHomeLayout = view.findViewById(R.id.layout_home);
        mHomeLayout.setOnClickListener(this);
        mHome = view.findViewById(R.id.btn_home);
        mHome.setOnClickListener(this);
        mMessageLayout = view.findViewById(R.id.message_layout);
        mMessageLayout.setOnClickListener(this);
        mMessage = view.findViewById(R.id.message);
        mMessage.setOnClickListener(this);
        mUnreadIcon = view.findViewById(R.id.unread_icon);
        mParticipantListLayout = view.findViewById(R.id.participant_list_layout);
        mParticipantListLayout.setOnClickListener(this);
        mParticipantList = view.findViewById(R.id.participant_list);
        mParticipantList.setOnClickListener(this);
        mScreenShareLayout = view.findViewById(R.id.screen_share_toggle_layout);
        mScreenShareLayout.setOnClickListener(this);
        mScreenShareToggle = view.findViewById(R.id.screen_share_toggle);
        mScreenShareToggle.setOnCheckedChangeListener(this);
        mUnreadIconScreenShare = view.findViewById(R.id.unread_icon_while_screen_share);
        ((GradientDrawable) mUnreadIconScreenShare.getDrawable()).setColor(getResources().getColor(R.color.busy_red));
        mScreenShareViewer = view.findViewById(R.id.screenShare);
        mContainerLayout = view.findViewById(R.id.container_layout);
        mContainerLayout.setOnClickListener(this);
        mChronometer = view.findViewById(R.id.call_status_chronometer);
        mMeetingTitle = view.findViewById(R.id.meeting_name);
        mMeetingStatus = view.findViewById(R.id.call_status);

        mMeetingInfoCard = view.findViewById(R.id.card_view_conf_id);
        mMeetingInfoFrame = view.findViewById(R.id.meeting_info_frame);
        mMeetingId = view.findViewById(R.id.meeting_id);
        mAdminPin = view.findViewById(R.id.admin_pin);
        mAdminPinLayout = view.findViewById(R.id.admin_detail);
        mParticipantPin = view.findViewById(R.id.party_pin);

        mCallButtons = view.findViewById(R.id.call_buttons);
        mBtnCancel = view.findViewById(R.id.cancel_button);
        mBtnCancel.setOnClickListener(this);
        mBtnVoice = view.findViewById(R.id.btn_voice);
        mBtnVoice.setOnClickListener(this);
        // The labels under both buttons reuse the button branches in onClick.
        view.findViewById(R.id.cancel_button_label).setOnClickListener(this);
        view.findViewById(R.id.btn_voice_label).setOnClickListener(this);
    }

    private void setMeetingInfo() {
        mMeetingTitle.setText(confTitle);
        // The base is set to now, so the chronometer counts from the first start of this screen,
        // not from the moment the call connects.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        mChronometer.setText("00:00:00");
    }

    /**
     * Called by each timer tick and by FetchMeetingDetails.onPostExecute; does nothing until
     * confDetails is set.
     */
    private void showMeetingDetails() {
        if (confDetails != null) {
            String adminPin = confDetails.getAdminPin();
            mMeetingId.setText(confDetails.getConfId());
            mParticipantPin.setText(confDetails.getPartyPin());


            // The admin pin shows only when the pin used to join equals it, ignoring case;
            // otherwise its row is hidden, and nothing in this class shows it again.
            boolean shouldShowAdminPin = (adminPin != null) && adminPin.equalsIgnoreCase(meetingPin);
            if (shouldShowAdminPin) {
                mAdminPin.setText(confDetails.getAdminPin());
            } else {
                mAdminPinLayout.setVisibility(View.GONE);
            }

            // The status text stays visible until fetched details report the admin as joined.
            if (isAdminJoined) {
                mMeetingStatus.setVisibility(View.GONE);
            } else {
                mMeetingStatus.setVisibility(View.VISIBLE);
            }
            // Chat and call options appear only when the admin has joined and the call is
            // off-hook; the null check makes the room connect only once.
            if (isAdminJoined && isCallEnabled) {
                if (chatRoom == null) {
                    connectChatRoom();
                }
                mCallOptionsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void connectChatRoom() {
        if (chatRoom == null) {
            // The controller is asked to create the room for this meeting id, and the room is then
            // read back from it.
            MCController.getInstance().connectChatRoom(meetingId);
        }
        chatRoom = MCController.getInstance().getChatRoom();
        try {
            // 60000 and this fragment are passed to connect; on URISyntaxException or IOException
            // only the stack trace is printed, and chatRoom stays assigned, so the timer stops
            // retrying.
            chatRoom.connect(60000, this);
        } catch (URISyntaxException | IOException e) {
            e.printStackTrace();
        }
        if (chatRoom != null) {
            chatRoom.setChatListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates before it is handled.
        MCUtil.performClickVibrate();
        int id = v.getId();
        if (id == R.id.layout_home || id == R.id.btn_home) {

            // Opening home also posts the ongoing notification so the call screen can be reached
            // again.
            MCHomeScreen.actionMCHomeScreen(actContext, getClass().getName(), false);
            setNotification();

        } else if (id == R.id.message_layout || id == R.id.message) {

            // Tablets show chat as a dialog fragment kept in chatFragment, which onMessage checks
            // for visibility; phones open a separate chat screen. Both paths hide the badge.
            if (MobileCare.sIsTablet) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                chatFragment = new MMCChatFragment();
                chatFragment.show(ft, TAG);
            } else {
                MCMMCChatScreen.actionMessage(actContext);
            }
            hideNotification();

        } else if (id == R.id.participant_list || id == R.id.participant_list_layout) {

            // The dialog receives the conference id and pin, and is kept in a field so
            // screen-share and presenter callbacks can refresh or dismiss it.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            participantDialogFragment = new ParticipantDialog();
            Bundle bundle = new Bundle();
            bundle.putString("confId", meetingId);
            bundle.putString("partyPin", meetingPin);
            participantDialogFragment.setArguments(bundle);
            participantDialogFragment.show(ft, TAG);

        } else if (id == R.id.btn_voice || id == R.id.btn_voice_label) {

            // Dials the meeting again and re-registers the call state listener.
            joinMeeting();

        } else if (id == R.id.screen_share_toggle_layout) {

            // Toggling fires onCheckedChanged, which swaps the viewer and the call controls.
            mScreenShareToggle.toggle();

        } else if (id == R.id.container_layout) {
            // While a share is running and the viewer is shown, tapping the container hides the
            // controls; showContainerLayout brings them back.
            if (screenShareAdapter != null && screenShareAdapter.isScreenShareInProgress()) {
                if (mScreenShareViewer.getVisibility() == View.VISIBLE) {
                    mContainerLayout.setVisibility(View.GONE);
                }
            }
        } else if (id == R.id.cancel_button || id == R.id.cancel_button_label) {
            // Finishing the activity leads to onDestroy here, which closes the chat and clears
            // shared state.
            actContext.finish();
        }
    }

    private void joinMeeting() {
        // Example: number 5551000, id 123 and pin 456 give "5551000,,123#,456#", where the dialer
        // pauses at each comma before sending the tones. Encoding turns each comma into %2C and
        // each # into %23 so they survive the tel URI.
        String dialCode = dialNumber + ",," + meetingId + "#," + meetingPin + "#";
        dialCode = URLEncoder.encode(dialCode);
        Uri uri = Uri.parse("tel:" + dialCode);
        // The meeting pin is kept out of the log
        LogAdapter.debug(TAG, URLEncoder.encode(dialNumber + ",," + meetingId + "#,****#"));
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        // ACTION_CALL places the call directly; the listener is registered right after so the
        // off-hook state is caught.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        telephonyManager.listen(nativePhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void showChatHead() {
        // Read fresh from the controller because onResume may have replaced the listener.
        nativeCallListener = MCController.getInstance().getMmcNativeCallListener();
        if (nativeCallListener != null) {
            nativeCallListener.showChatHead();
        }
    }

    private void removeChatHead() {
        nativeCallListener = MCController.getInstance().getMmcNativeCallListener();
        if (nativeCallListener != null) {
            nativeCallListener.removeChatHead();
        }
        // Also asks the controller to remove its native listener after the chat head is removed.
        MCController.getInstance().removeMMCNativeListener();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the toggle on shows the viewer and hides the call controls and meeting info.
        // Turning it off brings the call controls back, and the meeting info only when conference
        // details have loaded.
        if (buttonView.getId() == R.id.screen_share_toggle) {
            if (isChecked) {
                addScreenShareFragment(false);
                mScreenShareViewer.setVisibility(View.VISIBLE);
                mContainerLayout.setVisibility(View.GONE);
                mMeetingInfoFrame.setVisibility(View.GONE);
            } else {
                mScreenShareViewer.setVisibility(View.GONE);
                mContainerLayout.setVisibility(View.VISIBLE);
                if (confDetails == null) {
                    mMeetingInfoFrame.setVisibility(View.GONE);
                } else {
                    mMeetingInfoFrame.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        LogAdapter.debug(TAG, "WS open");
    }

    @Override
    public void onParticipantJoined(String joinedUser) {
        LogAdapter.debug(TAG, "Joined user: " + joinedUser);
    }

    @Override
    public void onParticipantDisconnect(String disconneactingUser) {
        LogAdapter.debug(TAG, "Disconnected user: " + disconneactingUser);
        // Forwards the disconnect to the chat screen's listener when one is registered.
        updateChatListener = MCController.getInstance().getMMCChatListener();
        if (updateChatListener != null) {
            updateChatListener.onUserDisconnect(disconneactingUser);
        }
    }

    @Override
    public void onTypingStart(String userName) {
        LogAdapter.debug(TAG, "Typing user: " + userName);
    }

    @Override
    public void onParticipantList(List<ChatParticipant> chatParticipants) {
        LogAdapter.debug(TAG, "onParticipantList");
        // The cast requires the list to be an ArrayList; the controller stores it and the chat
        // screen, if any, refreshes.
        MCController.getInstance().setMMCParticipant((ArrayList<ChatParticipant>) chatParticipants);
        updateChatListener = MCController.getInstance().getMMCChatListener();
        if (updateChatListener != null) {
            updateChatListener.updateChatParticipant();
        }
    }

    @Override
    public void onMessage(String senderName, String message, String senderId,
                          String recipentId) {
        LogAdapter.debug(TAG, "onMessage");
        // The recipient id is compared with this device's id; on a match the app user's full name
        // is used, otherwise the controller looks the name up. recipentId must not be null.
        String userId = MCFHelper.getDeviceId(actContext);
        if (chatList == null) {
            chatList = new ArrayList<>();
        }

        Chat newChat = new Chat();
        newChat.setMessage(message);
        newChat.setRecipientId(recipentId);
        newChat.setSenderId(senderId);
        newChat.setUserName(senderName);
        if (recipentId.equals(userId)) {
            newChat.setRecipientName(MobileCare.getAppUser().getFullName());
        } else {
            String recipientName = MCController.getInstance().getRecipientNameById(recipentId);
            newChat.setRecipientName(recipientName);
        }
        // Chat callbacks may come off the main thread, so the list (which the open chat screen's
        // list shows) and the badge work are posted to the UI thread.
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatList.add(newChat);
                MCController.getInstance().setMMCChatList(chatList);
                updateChatListener = MCController.getInstance().getMMCChatListener();
                if (updateChatListener != null) {
                    updateChatListener.showChat();
                }
                LogAdapter.debug(TAG, "");
                // On tablets the badge is skipped while the chat dialog is visible; on phones it
                // is always shown. The unread flag ends up true in every case.
                if (MobileCare.sIsTablet) {
                    if (chatFragment != null && chatFragment.isVisible())
                        ; //Do nothing
                    else {
                        MCController.getInstance().setUnreadFlag(true);
                        showNotification();
                    }
                } else {
                    LogAdapter.debug(TAG, "onmessa");
                    showNotification();
                }
                MCController.getInstance().setUnreadFlag(true);
            }
        });
    }

    @Override
    public void onScreenShareStart(String presenterName, String sessionUri, String sessionId) {
        LogAdapter.debug(TAG, "Start screen share with id: " + sessionId
                + " display name: " + sessionUri + " presenter: " + presenterName);
        // Setting the flag first lets the coming join show the viewer; the adapter is rebuilt
        // before joining.
        isScreenShareActive = true;
        dismissParticipantDialog();
        screenShareAdapter = MCController.getInstance().initScreenShare(false);
        startScreenShare(sessionUri, sessionId);
    }

    @Override
    public void onScreenShareInfo(String sessionId) {
        LogAdapter.debug(TAG, "onScreenShareInfo: " + sessionId);
        // A null or empty session id is handled as a pause; any other id is stored as the
        // presenter session.
        if (sessionId == null || sessionId.isEmpty()) {
            onScreenSharePaused(sessionId);
        } else {
            MCController.getInstance().setPresenterSessionId(sessionId);
        }
    }

    @Override
    public void onScreenShareStopped(String sessionUri) {
        LogAdapter.debug(TAG, "onScreenShareStopped: " + sessionUri);
        dismissParticipantDialog();
        // A stop is handled exactly like a pause once the participant dialog is closed.
        onScreenSharePaused(sessionUri);
    }

    @Override
    public void onScreenSharePaused(String sessionUri) {
        // Cleared before anything else so a join still in flight removes the viewer on success;
        // views are hidden on the UI thread, the session is quit and the controller's flag is
        // cleared.
        isScreenShareActive = false;
        LogAdapter.debug(TAG, "onScreenSharePaused: " + sessionUri);
        dismissParticipantDialog();
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideScreenShareViews();
            }
        });
        quitScreenShareSession();
        MCController.getInstance().setScreenShareActive(false);
    }

    @Override
    public void onMakePresenterAck(final String user) {
        LogAdapter.debug(TAG, "Make presenter: " + user);
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(actContext, user + " can share screen now.", Toast.LENGTH_SHORT).show();
                // Refreshes the participant list only if the dialog is currently shown.
                if ((participantDialogFragment != null) && participantDialogFragment.isVisible()) {
                    participantDialogFragment.showParticipantList();
                }
            }
        });
    }

    @Override
    public void onRevokePresenterAck(final String user) {
        LogAdapter.debug(TAG, "Revoke presenter: " + user);
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(actContext, user + " can not share screen now.", Toast.LENGTH_SHORT).show();
                // Same refresh as for a new presenter, so the list reflects the revoked right.
                if ((participantDialogFragment != null) && participantDialogFragment.isVisible()) {
                    participantDialogFragment.showParticipantList();
                }
            }
        });

    }

    @Override
    public void onClose(int code, String reason, boolean isRemote) {
        LogAdapter.debug(TAG, "WS close: reason : " + reason + " is remote: " + isRemote);
    }

    @Override
    public void onError(Exception ex) {
        LogAdapter.debug(TAG, "WS error");
        ex.printStackTrace();
    }

    public void showNotification() {
        mUnreadIcon.setVisibility(View.VISIBLE);
        // The blinking dot over the viewer is added only while the share toggle is checked.
        if (mScreenShareToggle.isChecked()) {
            mUnreadIconScreenShare.setVisibility(View.VISIBLE);
            mUnreadIconScreenShare.startAnimation(MCUtil.getBlinkAnimation());
        }
    }

    public void hideNotification() {
        mUnreadIcon.setVisibility(View.GONE);
        // The blink animation is cleared before the dot is hidden.
        mUnreadIconScreenShare.clearAnimation();
        mUnreadIconScreenShare.setVisibility(View.GONE);
    }

    private void hideScreenShareViews() {
        mScreenShareLayout.setVisibility(View.GONE);
        mScreenShareViewer.setVisibility(View.GONE);
        mContainerLayout.setVisibility(View.VISIBLE);
        mScreenShareToggle.setChecked(false);
        // Meeting info returns only when the controller reports no active share.
        if (!MCController.getInstance().isScreenShareActive()) {
            mMeetingInfoFrame.setVisibility(View.VISIBLE);
        }
    }

    private void startScreenShare(final String sessionUri, final String sessionId) {
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Retry to create adapter if it was null
                if (screenShareAdapter == null) {
                    screenShareAdapter = MCController.getInstance().initScreenShare(true);
                }
                joinScreenShareSession(sessionUri, sessionId);
                // The heads-up notification is posted only when the app is in the background or
                // this screen is paused.
                if (MCUtil.isAppIsInBackground(actContext) || !isScreenVisible) {
                    showHeadUp(actContext.getString(R.string.sh_start_msg));
                }
            }
        });
    }

    private void showHeadUp(String body) {
        Intent intent;
        intent = new Intent();
        intent.setClass(actContext, MyMeetingNativeCallScreen.class);
        PendingIntent pi = PendingIntent.getActivity(actContext, 0, intent, 0);
        NotificationManager mNotifyMgr = (NotificationManager) actContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder headsUp = new NotificationCompat.Builder(actContext)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(MCUtil.getAppNameByAppMode())
                .setContentText(body)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pi)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        Notification notification = headsUp.build();
        // The channel is created before posting; this id lets cancelNotification clear it, and
        // auto-cancel removes it on tap.
        MCController.createNotificationChannel(actContext, mNotifyMgr);
        mNotifyMgr.notify(SCREEN_SHARE_NOTIFICATION_ID, notification);
    }

    private void dismissParticipantDialog() {
        if ((participantDialogFragment != null) && participantDialogFragment.isVisible()) {
            participantDialogFragment.dismiss();
        }
    }

    /**
     * Runs on the UI thread, and the success callback touches views directly.
     */
    @UiThread
    private void joinScreenShareSession(final String sessionUri, @NonNull final String sessionId) {
        LogAdapter.debug(TAG, "joinScreenShare as Anonymous: " + sessionId);
        try {
            screenShareAdapter.joinSessionAsAnonymousUser(sessionId, new ScreenShareListener() {
                @Override
                public void onSuccess(String s) {
                    LogAdapter.debug(TAG, "joined session id: " + s);
                    // On success the viewer is shown only if no pause arrived meanwhile; otherwise
                    // the fragment is removed and the share views are hidden.
                    if (isScreenShareActive) {
                        presenterName = sessionUri;
                        MCController.getInstance().setScreenShareActive(true);
                        addScreenShareFragment(true);
                        mScreenShareLayout.setVisibility(View.VISIBLE);
                        mScreenShareToggle.setChecked(true);
                    } else {
                        removeScreenShareFragment();
                        hideScreenShareViews();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    LogAdapter.debug(TAG, "join session failed. " + errorMessage);
                }
            });
        } catch (IllegalStateException e) {
            LogAdapter.trace("Exception in joinSessionAsAnonymousUser", e);
        }
    }

    private void addScreenShareFragment(boolean setDefaultTab) {
        // A new viewer is built when none exists or when setDefaultTab is true, as after a join;
        // turning the toggle on reuses an existing one. It is added only when presenterName is
        // set, and commitAllowingStateLoss allows committing after state is saved.
        if (actContext != null && (screenShareFragment == null || setDefaultTab)) {
            screenShareFragment = new LiveScreenShareFragment();
            if (fragmentManager == null || setDefaultTab) {
                fragmentManager = ((AppCompatActivity) actContext).getSupportFragmentManager();
            }
            Bundle bundle = new Bundle();
            if (presenterName != null) {
                bundle.putString(PRESENTER_NAME, presenterName);
                screenShareFragment.setArguments(bundle);
                try {
                    fragmentManager.beginTransaction().replace(R.id.screenShare, screenShareFragment).commitAllowingStateLoss();
                } catch (IllegalStateException ex) {
                    LogAdapter.trace("Unable to add fragment", ex);
                }
            }
        }
    }

    /**
     * Terminate current screen share session if it exists
     */
    private void quitScreenShareSession() {
        actContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no session in progress the viewer is removed at once; otherwise it is
                // removed only after the quit completes, and a failed quit is logged and leaves it
                // in place.
                if (screenShareAdapter != null) {
                    if (!screenShareAdapter.isSessionInProgress()) {
                        removeScreenShareFragment();
                        return;
                    }
                    screenShareAdapter.quitScreenShareSession(new AppCallback<Void>() {
                        @Override
                        public void onComplete(Void obj) {
                            LogAdapter.debug("MMCNativeCallFragment", "quitScreenShareSession Completed() from native call screen");
                            removeScreenShareFragment();
                        }

                        @Override
                        public void onFailed(String sessionError) {
                            LogAdapter.error("quitScreenShareSession Failed() from native call screen: sessionError = [" + sessionError + "]");
                        }
                    });
                }
            }
        });
    }

    private void removeScreenShareFragment() {
        if (screenShareFragment != null) {
            LogAdapter.debug(TAG, "Remove screen share fragment");
            // The manager is taken from the current activity each time before removing the viewer.
            fragmentManager = ((AppCompatActivity) actContext).getSupportFragmentManager();
            fragmentManager.beginTransaction().remove(screenShareFragment).commitAllowingStateLoss();
        }
    }

    public void showContainerLayout() {
        // Brings back the controls hidden by tapping the container during a share.
        mContainerLayout.setVisibility(View.VISIBLE);
    }

    private void setNotification() {
        Intent intent;
        PendingIntent pendingIntent;
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) actContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        intent = new Intent();
        intent.setClass(actContext, MyMeetingNativeCallScreen.class);

        pendingIntent = PendingIntent.getActivity(actContext, 0, intent, 0);
        // Lights are always requested and vibration only when the user's vibrate setting is on.
        int defaults = MobileCare.getAppUser().getIsVibrate()
                ?
                Notification.FLAG_NO_CLEAR | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE // lights and vibrate
                :
                Notification.FLAG_NO_CLEAR | Notification.DEFAULT_LIGHTS;

        // Ongoing keeps it pinned during the call; reusing NOTIFICATION_ID replaces an earlier
        // post instead of stacking a second one.
        Notification mNotifyMsg = new NotificationCompat.Builder(actContext)
                .setSmallIcon(R.drawable.ic_menu_my_meetings_grey_24dp)
                .setTicker(actContext.getString(R.string.new_meeting))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(MCUtil.getAppNameByAppMode())
                .setContentText(actContext.getString(R.string.mmc_notification_msg, MCUtil.getAppNameByAppMode()))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(defaults)
                .setOngoing(true)
                .build();
        MCController.createNotificationChannel(actContext, mNotificationManager);
        mNotificationManager.notify(NOTIFICATION_ID, mNotifyMsg);
    }

    private void cancelNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) actContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Both the call notification and the screen-share heads-up are removed.
        mNotificationManager.cancel(NOTIFICATION_ID);
        mNotificationManager.cancel(SCREEN_SHARE_NOTIFICATION_ID);
    }

    /**
     * Runs the details request off the main thread, then refreshes the view on the UI thread in
     * onPostExecute.
     */
    private class FetchMeetingDetails extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                // On MyMeetingsException confDetails keeps its earlier value and isAdminJoined
                // stays as it was, so polling goes on.
                confDetails = MCController.getInstance().getCurrentConfList(strings[0], strings[1]);
                if (confDetails.getConfStatus()) {
                    isAdminJoined = true;
                }
            } catch (MyMeetingsException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs after failures too, showing whatever details are already held.
            showMeetingDetails();
        }
    }
}
