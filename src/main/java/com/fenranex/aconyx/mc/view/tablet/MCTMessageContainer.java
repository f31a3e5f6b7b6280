/*
 * Runs the tablet messaging screen as two fragment panes: a list pane (frag_message_list) and a
 * detail pane (frag_message). The detail pane holds a conversation, tag conversation, search
 * results or compose form, with recipient, contact and patient record screens stacked over it.
 * Static action helpers pack Intent extras, and onCreate turns those extras into the first
 * arguments for both panes. Fragments report user actions through the listener interfaces; the
 * activity answers by replacing or stacking fragments and keeps shared compose state in fields
 * that fragments read through getters. Leaving a screen with unsent text goes through
 * showPendingMessageAlert first. A left menu strip and a sliding home menu show the user's status
 * and refresh on notifications while the screen is resumed.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCClipboardController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCLockApp;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.feature_monitor.MonitorGraphFragment;
import com.fenranex.aconyx.mc.view.feature_monitor.MonitorTableFragment;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorDetailsFragment;
import com.fenranex.aconyx.mc.view.fragments.BroadcastUserDetailsFragment;
import com.fenranex.aconyx.mc.view.fragments.ContactDetailsFragment;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.ConversationFragment;
import com.fenranex.aconyx.mc.view.fragments.ConversationSearchListFragment;
import com.fenranex.aconyx.mc.view.fragments.MessageComposeFragment;
import com.fenranex.aconyx.mc.view.fragments.MessageListFragment;
import com.fenranex.aconyx.mc.view.fragments.MessageRecipientsFragment;
import com.fenranex.aconyx.mc.view.fragments.MessageReportFragment;
import com.fenranex.aconyx.mc.view.fragments.MessageThreadSearchListFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientClinicalNotesFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingGroupFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingReportFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabHistoryFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientListFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientMedicationFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientVitalSignFragment;
import com.fenranex.aconyx.mc.view.fragments.TagConversationFragment;
import com.fenranex.aconyx.mc.view.fragments.VitalSignGraphFragment;
import com.fenranex.aconyx.mc.view.fragments.VitalSignTableFragment;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main container of all message screen in tablet
 */
public class MCTMessageContainer extends BaseLeftMenuAppCompatActivity implements
        View.OnClickListener,
        OnHomeMenuItemClickListener,
        MessageListeners.OnMessageSelectedListener,
        MessageListeners.OnMessageListRefreshListener,
        MessageListeners.OnHeaderButtonTapListener,
        MessageListeners.OnMessageSendListener, MessageListeners.OnMessageDetailsChosen,
        MessageListeners.OnBackButtonPressed,
        MessageListeners.OnMessageListScreenLoaded, MessageListeners.OnServerSearchListener,
        MessageListeners.OnUserAddedListener,
        MessageListeners.OnConversationLoaded, MessageListeners.OnMessageReply,
        MessageListeners.OnRemoveConversation, PatientListeners.OnPatientSelectedListener,
        PatientHomeFragment.OnAttachmentSelectedListener, PatientListeners.OnPatientReportAttachment,
        PatientListeners.OnPatientHeaderTappedListener, PatientListeners.OnReportViewingListener,
        MessageListeners.OnMessageRecalled, ContactListFragment.OnContactSelectedListener {

    /**
     * Static class variable
     */
    private static final String TAG = "MCTMessageContainer";
    /**
     * These codes are passed as dialogType to showPendingMessageAlert. After the user confirms,
     * the code decides which interrupted action is replayed.
     */
    private static final int MENU_SELECTION = 0x01;
    private static final int MESSAGE_SELECTION = 0x02;
    /**
     * Replays back navigation. With a positive count argument, the default activity back handling
     * is called directly instead of re-entering onBackPressed.
     */
    private static final int BACK_PRESS = 0x03;
    /**
     * Replays OnHeaderButtonTapped with the button id that the pending message check held back.
     */
    private static final int HEADER_BUTTON_TAP = 0x04;
    /**
     * Instance variable
     */
    private static MCTMessageContainer mctMessageContainer;
    /**
     * Most recent ConversationFragment built for the detail pane, reassigned on every rebuild.
     * Methods that act on the visible detail fragment look it up with findFragmentById instead.
     */
    private ConversationFragment conversationFragment;
    /**
     * Set when onTagMessageSelect puts a tag conversation in the detail pane.
     */
    private TagConversationFragment tagConversationFragment;
    /**
     * Last MessageListFragment created for the list pane, by onCreate, onTagMessageSelect,
     * onMessageSentFromSearchScreen or onForwardMessage.
     */
    private MessageListFragment msgListFragment;
    /**
     * Filled by updateMenuList from the base class home menu list view, and only when that view
     * exists.
     */
    private MCHomeMenuAdapter homeMenuAdapter;
    /**
     * Draft text kept at activity level so fragments can hand it over through getMsgText and
     * setMsgText.
     */
    private String msgText;
    /**
     * Importance flag for the draft, paired with msgText and set through setMsgImportance.
     */
    private boolean isMsgImportant;
    /**
     * Recipients shared with fragments by reference. onCreate sets it from the Intent only in the
     * patient launch that carries a recipient_map extra. Compose actions empty it with clear()
     * instead of replacing it.
     */
    private java.util.HashMap<String, Contact> mRecipientMap;
    /**
     * Thread, tag and search values are written only through their setters and read back through
     * getters. The activity's own code never assigns these fields directly.
     */
    private String threadId;
    private String tagName;
    private String searchText;
    /**
     * Created once in onResume and registered with MCController there. onPause removes it, so left
     * menu refreshes arrive only while this screen is in front.
     */
    private LeftMenuRefreshListener mNotificationListener;
    private TextView selectGroup;
    /**
     * Narrow left menu strip. It is hidden while the sliding home menu is open and shown again
     * when that menu closes.
     */
    private RelativeLayout mLeftMenu;
    private ImageView mLeftMenuOnCallIcon;
    private ImageView mLeftMenuStatusIcon;
    private ImageView mLeftMenuProfIcon;
    private ListView mLeftMenuListView;
    /**
     * Patient and report selection kept for fragments through the getters and setters below. The
     * launch Intent never fills these fields; its patient extras go straight into conversation
     * arguments.
     */
    private String mPatientId;
    private String mPatientMRN;
    private String mPatientName;
    private String mReportId;
    private String mReportName;
    private String mLabResultId;
    private String mOrderNumber;
    private String mOrderType;
    private String mVisiDeviceType;
    /**
     * Compose kind, either SIMPLE_MSG or BROADCAST_MSG, set when a compose header button is
     * handled and null before that. It is reused as BUNDLE_NAME when a patient report is attached
     * during compose, so the rebuilt form keeps its kind.
     */
    private String currentFragment;
    /**
     * True only when the activity was launched with message_while_ongoing_call. In that case back
     * press skips every pending message check.
     */
    private boolean mIsMsgWhileOngoingCall;
    /**
     * Single confirmation dialog shared by onMessageSelect and showPendingMessageAlert. A new one
     * is built only when none is currently showing.
     */
    private AlertDialog alertDialog;
    /**
     * Profile fetched on each prepareLeftMenu call. It is reused when the sliding menu closes to
     * redraw the status icons without fetching again.
     */
    private UserProfile userProfile;
    /**
     * Holds one of the MCConstants.SCREEN_MSG_* values that fragments report through
     * setScreenMode. onPatientNotSelected and onPatientReportAttached branch on it to decide which
     * screen returns after the patient picker.
     */
    private int screenMode = 0;
    /**
     * Created by the first prepareLeftMenu call; later calls only notify it that data changed.
     */
    private MCLeftMenuAdapter mLeftMenuAdapter;
    /**
     * Value from the last openUserDetails call, forwarded as is_from_message to
     * ContactDetailsFragment in onContactSelected.
     */
    private boolean isFromMessage;


    /**
     * Empty Constructor
     */
    public MCTMessageContainer() {
        // Hands the home menu resource to the base left-menu activity.
        super(R.menu.menu_home);
    }

    /**
     * Start this activity to compose new message to provided contact from new
     * intent
     *
     * @param ctx
     *                        Activity Context
     * @param recipientDetails
     *                        User details
     */
    public static void actionMCNewMsg(Context ctx, Contact recipientDetails) {
        // Only user_details is set, so onCreate takes its single-contact branch and opens a new
        // conversation with that contact.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        intent.putExtra("user_details", recipientDetails);
        ctx.startActivity(intent);
    }

    /**
     * Stats this activity to compose new message for new {@link} intent
     *
     * @param ctx
     *                      Activity Context
     * @param messageThreadId
     *                      Mesage thread Id
     * @param recipientDetailsParcelableMap
     *                      recipients Details
     */
    public static void actionMCNewMsg(Context ctx, String messageThreadId,
                                      ParcelableMap<Contact> recipientDetailsParcelableMap) {
        // Without patient_id, onCreate uses its recipient_map branch. The thread opens as an
        // existing conversation with away status -1 and an unseen count that defaults to 0,
        // because this helper sets no count.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        intent.putExtra("recipient_map", recipientDetailsParcelableMap);
        intent.putExtra("thread_id", messageThreadId);
        ctx.startActivity(intent);
    }

    /**
     * Stats this activity to compose new message for the give user details
     *
     * @param ctx
     *                      Activity Context
     * @param tagName
     *                      Name of tag
     * @param recipientDetails
     *                      Recipient details
     */
    public static void actionMCNewTagMsg(Context ctx, String tagName,
                                         Contact recipientDetails) {
        // The user_details branch of onCreate also reads tag_name, so the new conversation carries
        // the tag. Launches that omit the extra pass a null tag.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        intent.putExtra("tag_name", tagName);
        intent.putExtra("user_details", recipientDetails);
        ctx.startActivity(intent);
    }

    /**
     * Stats this activity to compose new message for the give recipients
     *
     * @param ctx
     *                            Activity Context
     * @param recipientDetailsArrayList
     *                            recipients Details
     * @param unseenMessageCount
     *                            Unseen message count
     */
    public static void actionMCViewMsg(Context ctx,
                                       ParcelableMap<Contact> recipientDetailsArrayList, String threadId, int unseenMessageCount) {
        // Adds the unseen count, which onCreate copies into the conversation arguments under the
        // same KEY_UNSEEN_COUNT key.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        intent.putExtra("recipient_map", recipientDetailsArrayList);
        intent.putExtra("thread_id", threadId);
        intent.putExtra("KEY_UNSEEN_COUNT", unseenMessageCount);
        ctx.startActivity(intent);
    }

    /**
     * Returns set notification pending Intent
     *
     * @param ctx
     *                            Activity Context
     * @param recipientDetailsArrayList
     *                            recipients Details
     * @param unseenMessageCount
     *                            Unseen message count
     */
    public static Intent actionSetNotificationMCViewMsg(Context ctx,
                                                        ParcelableMap<Contact> recipientDetailsArrayList, String threadId, int unseenMessageCount) {
        // Puts the same three extras as actionMCViewMsg into a Bundle merged into the Intent, but
        // returns the Intent without starting it. onCreate later reads it through the same
        // recipient_map branch.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("recipient_map", recipientDetailsArrayList);
        bundle.putString("thread_id", threadId);
        bundle.putInt("KEY_UNSEEN_COUNT", unseenMessageCount);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Stats this activity to compose new message from patient Module for the
     * give user details
     *
     * @param ctx
     *                             Activity Context
     * @param recipientDetails
     *                             Recipient details
     * @param patientId
     *                             Patient Id
     * @param patientMRN
     *                             Patient Medical Reference Number
     * @param patientName
     *                             Patient Name
     * @param reportID
     *                             Report Id of attachment
     * @param reportName
     *                             Report Name of attachment
     * @param labResultId
     *                             Lab Result Id of attachment
     * @param reportOrderType
     *                             Report Order Type
     * @param reportOrderNumber
     *                             Report Order Number
     */
    public static void actionNewPatientAttachmentMsg(Context ctx,
                                                     Contact recipientDetails,
                                                     String patientId, String patientMRN, String patientName,
                                                     String reportID, String reportName, String labResultId,
                                                     String reportOrderType, String reportOrderNumber) {
        // onCreate checks patient_id before anything else, so this launch takes the patient branch
        // even though user_details is present. The conversation starts as a new message with the
        // patient, report, lab and imaging values preset.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        intent.putExtra("user_details", recipientDetails);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("patient_mrn", patientMRN);
        intent.putExtra("patient_name", patientName);
        intent.putExtra("report_id", reportID);
        intent.putExtra("report_name", reportName);
        intent.putExtra("lab_result_id", labResultId);
        intent.putExtra("imaging_report_type", reportOrderType);
        intent.putExtra("imaging_report_no", reportOrderNumber);
        ctx.startActivity(intent);
    }

    /**
     * Stats this activity to compose new message from patient Module for the
     * give recipients
     *
     * @param ctx
     *                             Activity Context
     * @param recipientDetails
     *                             Recipients Details
     * @param patientId
     *                             Patient Id
     * @param patientMRN
     *                             Patient Medical Reference Number
     * @param patientName
     *                             Patient Name
     * @param reportID
     *                             Report Id of attachment
     * @param reportName
     *                             Report Name of attachment
     * @param labResultId
     *                             Lab Result Id of attachment
     * @param reportOrderType
     *                             Report Order Type
     * @param reportOrderNumber
     *                             Report Order Number
     * @param isUserAway
     *                             User status away or not
     */
    public static void actionNewPatientAttachmentMsg(Context ctx,
                                                     ParcelableMap<Contact> recipientDetails, String patientId,
                                                     String patientMRN, String patientName, String reportID,
                                                     String reportName, String labResultId, String reportOrderType,
                                                     String reportOrderNumber, int isUserAway) {
        // Also takes the patient branch. There user_away_status is read from this extra, and
        // mRecipientMap is filled from the map. device_flag is not set here, so the conversation
        // receives null for it.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        intent.putExtra("recipient_map", recipientDetails);
        intent.putExtra("user_away_status", isUserAway);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("patient_mrn", patientMRN);
        intent.putExtra("patient_name", patientName);
        intent.putExtra("report_id", reportID);
        intent.putExtra("report_name", reportName);
        intent.putExtra("lab_result_id", labResultId);
        intent.putExtra("imaging_report_type", reportOrderType);
        intent.putExtra("imaging_report_no", reportOrderNumber);
        ctx.startActivity(intent);
    }

    /**
     * Stats this activity to start message while on call from on call screen
     *
     * @param ctx
     *                       Activity Context
     * @param recipientDetails
     *                       Recipients Details
     */
    public static void actionMCNewMsgWhileOngoingCall(Context ctx,
                                                      Contact recipientDetails) {
        // onCreate copies this flag both into mIsMsgWhileOngoingCall and into the conversation
        // arguments. The user_details extra set alongside it makes the user_details branch create
        // those arguments first.
        Intent intent = new Intent(ctx, MCTMessageContainer.class);
        intent.putExtra("user_details", recipientDetails);
        intent.putExtra("message_while_ongoing_call", true);
        ctx.startActivity(intent);
    }

    /**
     * @return mctMessageContaienr
     */
    public static MCTMessageContainer getMctMessageContainer() {
        // Returns null before any instance has reached onCreate and after onDestroy has cleared
        // it.
        return mctMessageContainer;
    }

    //On destroy removing the app instance
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so a destroyed activity is no longer reachable through
        // getMctMessageContainer.
        mctMessageContainer = null;
    }

    /**
     * On Back pressed,
     */
    @Override
    public void onBackPressed() {
        // Checks run in a fixed order. An ongoing-call launch exits at once; next comes an unsent
        // conversation message, then unsent compose content. Only after those does the detail pane
        // type decide where back leads.
        if (mIsMsgWhileOngoingCall)
            super.onBackPressed();
        else if (ConversationFragment.isPendingMessage) {
            // Count 0 means that confirming calls onBackPressed again with isPendingMessage
            // cleared, so the remaining checks below still run.
            showPendingMessageAlert(BACK_PRESS, 0, null, "", "", 0);
        } else {
            Fragment followerFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.frag_message);
            //Pending messages while quick compose is opened
            if (followerFragment instanceof MessageComposeFragment) {
                MessageComposeFragment messageComposeFragment = (MessageComposeFragment) followerFragment;
                // Compose content counts as unsent when the text box is not empty or the
                // attachment preview is visible.
                if (!messageComposeFragment.messageBox.getText().toString().isEmpty() ||
                        messageComposeFragment.mPreviewLayout.getVisibility() == View.VISIBLE) {
                    // Count 10 only needs to be positive. It selects the compose wording, and on
                    // confirm the alert calls the default back handling directly. Re-entering this
                    // method would find the same text and ask again.
                    showPendingMessageAlert(BACK_PRESS, 0, null, "", "", 10);
                    return;
                }
            }
            // Conversation, tag and search panes are the root screens of this activity, so back
            // leaves for the home screen instead of popping fragments.
            if (followerFragment instanceof ConversationFragment
                    || followerFragment instanceof TagConversationFragment
                    || followerFragment instanceof ConversationSearchListFragment) {
                MCUtil.showHomeScreen(this, getClass().getName());
            } else {
                //Back pressed on phone attachments details
                if (followerFragment instanceof PatientHomeFragment)
                    ((PatientHomeFragment) followerFragment).selDeviceBack();
                    //Back pressed on patient attachments details and show already loaded conversation
                else {
                    // Patient home handles back itself through selDeviceBack. Other panes, such as
                    // stacked recipient, report, contact or patient screens, pop through the
                    // default handling. Any exception thrown there falls back to opening the home
                    // screen.
                    try {
                        super.onBackPressed();
                    } catch (Exception e) {
                        MCUtil.showHomeScreen(this, getClass().getName());
                    }
                }
            }
        }
    }

    /**
     * Creates activity for message/call/patient attachment screen on tablet
     *
     * @param icicle
     *                           Bundle Saved instance state of this activity
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //Check for app lock status
        if(MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
            if (MCController.getInstance().isAppLocked() || MCController.getInstance().getAutoLoginStatus()) {
                // Auto-login status set while auto-login is disabled sends the user to
                // authentication and ends this activity.
                if(!MCController.getInstance().isAutoLoginEnable() && MCController.getInstance().getAutoLoginStatus()){
                    finish();
                    MCAuthenticate.actionMCAuthenticate(this, this.getClass().getName());
                    return;
                } else if (MCController.getInstance().isApplockEnabled()) {
                    PINSecurityAdapter.getInstance(MobileCare.app).setAppLockStatus(true);
                    Toast.makeText(MobileCare.app, R.string.msg_app_locked, Toast.LENGTH_LONG).show();
                    if (MCController.getInstance().getAutoLoginStatus()) {
                        finish();
                        MCLockApp.actionMCLockApp(this, true);
                    } else
                        MCLockApp.actionMCLockApp(this, false);
                }
            }
        }

        // Publishes this instance for getMctMessageContainer before the layout is inflated.
        mctMessageContainer = this;
        if(MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
            if (MCController.getInstance().isAppLocked() || MCController.getInstance().getAutoLoginStatus()) {
                if(!MCController.getInstance().isAutoLoginEnable() && MCController.getInstance().getAutoLoginStatus()){
                    finish();
                    MCAuthenticate.actionMCAuthenticate(this, this.getClass().getName());
                    return;
                } else if (MCController.getInstance().isApplockEnabled()) {
                    PINSecurityAdapter.getInstance(MobileCare.app).setAppLockStatus(true);
                    Toast.makeText(MobileCare.app, R.string.msg_app_locked, Toast.LENGTH_LONG).show();
                    if (MCController.getInstance().getAutoLoginStatus())
                        MCLockApp.actionMCLockApp(this, true);
                    else
                        MCLockApp.actionMCLockApp(this, false);
                }
            }
        }
        // The layout provides both pane containers and the left strip views looked up next.
        setContentView(R.layout.message_screen);
        mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
        mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
        mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
        mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
        mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
        // prepareLeftMenu and prepareMenu use the views just found, so they must run after the
        // findViewById calls.
        prepareLeftMenu();
        prepareMenu();

        Intent intent = getIntent();
        MCClipboardController.getInstance().copyDataToClipBoard("MSG", "ClipBoard");
        // A non-null icicle means the FragmentManager restores both panes itself, so the panes are
        // built only on a fresh start.
        if (icicle == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            // Create a new Fragment to be placed in the activity layout
            msgListFragment = new MessageListFragment();
            Bundle conversationArgument = null;
            Bundle msgListArgument;
            // Branch order sets precedence: patient_id first, then recipient_map, then
            // user_details. With none of them present, both panes get null arguments, giving a
            // default list and a conversation pane with no arguments.
            if (intent.hasExtra("patient_id")) {
                conversationArgument = new Bundle();
                // The contact's id and name parts seed a new conversation. Its away status comes
                // from its MC status through MCUtil.getUserAwayStatus.
                if (intent.hasExtra("user_details")) {
                    Contact recipient = intent.getParcelableExtra("user_details");
                    conversationArgument.putString("recipient_id",
                            recipient.getUserId());
                    conversationArgument.putString("contact_title",
                            recipient.getTitle());
                    conversationArgument.putString("contact_fname",
                            recipient.getFirstName());
                    conversationArgument.putString("contact_lname",
                            recipient.getLastName());
                    conversationArgument.putInt("user_away_status",
                            MCUtil.getUserAwayStatus(recipient
                                    .getMCStatus()));
                }
                // This runs after the contact block, so when both extras are present the intent's
                // user_away_status (default 0) overwrites the status derived from the contact.
                // This is the only place mRecipientMap is taken from the Intent.
                if (intent.hasExtra("recipient_map")) {
                    mRecipientMap = ((ParcelableMap<Contact>) intent
                            .getParcelableExtra("recipient_map")).getMap();
                    conversationArgument.putParcelable(
                            "recipient_map",
                            intent.getParcelableExtra("recipient_map"));
                    conversationArgument.putInt("user_away_status",
                            intent.getIntExtra("user_away_status", 0));
                }
                // Patient and report extras are copied unchanged; an absent extra becomes a null
                // string in the bundle.
                conversationArgument.putString("patient_id",
                        intent.getStringExtra("patient_id"));
                conversationArgument.putString("patient_mrn",
                        intent.getStringExtra("patient_mrn"));
                conversationArgument.putString("patient_name",
                        intent.getStringExtra("patient_name"));
                conversationArgument.putString("report_id",
                        intent.getStringExtra("report_id"));
                conversationArgument.putString("report_name",
                        intent.getStringExtra("report_name"));
                conversationArgument.putString("lab_result_id",
                        intent.getStringExtra("lab_result_id"));
                conversationArgument.putString("imaging_report_type",
                        intent.getStringExtra("imaging_report_type"));
                conversationArgument.putString("imaging_report_no",
                        intent.getStringExtra("imaging_report_no"));
                conversationArgument.putString("device_flag",
                        intent.getStringExtra("device_flag"));
                // A patient launch always starts a new message, and the list pane is told through
                // msg_other_screen that it was opened from another screen.
                conversationArgument.putBoolean("new_message", true);
                msgListArgument = new Bundle();
                msgListArgument.putBoolean("msg_other_screen", true);
            } else if (intent.hasExtra("recipient_map")) {
                conversationArgument = new Bundle();
                conversationArgument.putParcelable("recipient_map",
                        intent.getParcelableExtra("recipient_map"));
                conversationArgument.putString("thread_id",
                        intent.getStringExtra("thread_id"));
                // An existing thread opens with away status -1, marked as not new, carrying the
                // unseen count from the launch.
                conversationArgument.putInt("user_away_status", -1);
                conversationArgument.putInt("KEY_UNSEEN_COUNT",
                        intent.getIntExtra("KEY_UNSEEN_COUNT", 0));
                conversationArgument.putBoolean("new_message", false);
                msgListArgument = new Bundle();
                msgListArgument.putBoolean("msg_other_screen", true);
            } else if (intent.hasExtra("user_details")) {
                Contact recipient = intent.getParcelableExtra("user_details");
                // This local variable shadows the tagName field, so the field stays unchanged
                // here. The value is null when the launch set no tag.
                String tagName = intent.getStringExtra("tag_name");
                conversationArgument = new Bundle();
                conversationArgument.putString("recipient_id",
                        recipient.getUserId());
                conversationArgument.putString("contact_title",
                        recipient.getTitle());
                conversationArgument.putString("contact_fname",
                        recipient.getFirstName());
                conversationArgument.putString("contact_lname",
                        recipient.getLastName());
                conversationArgument.putInt("user_away_status",
                        MCUtil.getUserAwayStatus(recipient
                                .getMCStatus()));
                // A single-contact launch starts a new message and forwards the tag name next to
                // the contact fields.
                conversationArgument.putBoolean("new_message", true);
                conversationArgument.putString("tag_name", tagName);
                msgListArgument = new Bundle();
                msgListArgument.putBoolean("msg_other_screen", true);
            } else
                msgListArgument = null;

            // Relies on one of the branches above having created conversationArgument.
            // actionMCNewMsgWhileOngoingCall also sets user_details, which makes that branch
            // create it.
            if (intent.hasExtra("message_while_ongoing_call")) {
                mIsMsgWhileOngoingCall = intent.getBooleanExtra(
                        "message_while_ongoing_call", false);
                conversationArgument.putBoolean("message_while_ongoing_call",
                        mIsMsgWhileOngoingCall);
            }
            // Null arguments are accepted and leave the list pane in its default view.
            msgListFragment.setArguments(msgListArgument);
            // Both panes are replaced in one transaction, so they appear together on first
            // display.
            fragmentTransaction.replace(R.id.frag_message_list,
                    msgListFragment); // replace the fragment in fragmentLayout
            conversationFragment = new ConversationFragment();
            conversationFragment.setArguments(conversationArgument);
            fragmentTransaction.replace(R.id.frag_message,
                    conversationFragment); // replace the fragment in
            // chatLayout
            fragmentTransaction.commit();
        }
    }

    /**
     * On resume of this activity Refresh the Notification
     */
    @Override
    public void onResume() {
        super.onResume();
        // The listener is created once and registered again on every resume, because onPause
        // removes it.
        if (mNotificationListener == null)
            mNotificationListener = new LeftMenuRefreshListener();
        MCController.getInstance().setNotificationListener(mNotificationListener);
    }

    /**
     * On pause of this activity Unregister the notification lisentener
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stops left menu refreshes while another screen is in front.
        MCController.getInstance().removeNotificationListener();
    }

    /**
     * View listener For Notification Semantics
     */
    public class LeftMenuRefreshListener extends MCViewListener {
        /**
         * Called through MCController when notifications change. The refresh is posted with
         * runOnUiThread because it touches views; if the caller is already on the main thread, it
         * runs at once.
         */
        @Override
        public void updateMenu() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareLeftMenu();
                }
            });
        }
    }

    private void prepareLeftMenu() {
        // prepareLeftMenu and prepareMenu both store 3 in this static selection index, which every
        // MCHomeMenuAdapter user shares.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;
        userProfile = MobileCare.getAppUser();
        // With no signed-in profile, the status icons and avatar keep whatever they showed before.
        if (userProfile != null) {
            setStatus(userProfile);
            setUserAvatar();
        }
        // The adapter is built once from MCUtil.getLeftMenuListItem. Later calls only call
        // notifyDataSetChanged, so the item list itself is not fetched again.
        if (mLeftMenuAdapter == null) {
            mLeftMenuAdapter = new MCLeftMenuAdapter(this,
                    MCUtil.getLeftMenuListItem());
            mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        } else
            mLeftMenuAdapter.notifyDataSetChanged();
        // A click passes the item's id, which selectMenu compares with the menu_item resource ids.
        // It goes through onHomeMenuItemSelected, so unlike onHomeMenuItemClick the sliding menu
        // is not toggled.
        mLeftMenuListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
                        onHomeMenuItemSelected(item.id);
                    }
                });
    }

    private void setUserAvatar() {
        String name = MCUtil.formatName(userProfile.getTitle(),
                userProfile.getFirstName(), userProfile.getLastName());
        // An empty avatar file name gives a drawable built from the formatted name. Otherwise the
        // downloader loads the avatar from cache or database into the icon, with the default
        // avatar bitmap as its placeholder. The file name must not be null here.
        if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
            mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(
                    this, name));
        } else {
            UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader
                    .getInstance();
            userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
                    MobileCare.app.getResources(), R.drawable.avatar));
            userAvtarDownloader.fetchUserAvtarFromCacheOrDB(
                    userProfile.getUserId(), mLeftMenuProfIcon, name, true);
        }

    }

    private void setStatus(UserProfile userProfile) {
        // The on-call icon is shown when isOnCall is true and removed from the layout with GONE
        // otherwise.
        if (userProfile.isOnCall()) {
            mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftMenuOnCallIcon.setVisibility(View.GONE);
        }
        // Status matching is exact and case-sensitive. Available and Busy get their own icons;
        // Away and any other value, such as lowercase available, show the away icon.
        if (userProfile.getCurrentMCStatus().equals("Available")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
        } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
        } else if (userProfile.getCurrentMCStatus().equals("Away")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        } else {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        }

        // Telemedicine overrides the status icon set above. For example, Busy with telemedicine on
        // ends up showing the telemedicine icon.
        if (userProfile.isTeleMedicineStatus()) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
        }
    }

    private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;
        // Registers this activity to receive onHomeMenuItemClick from the home menu.
        setOnHomeMenuItemClickListener(this);
        // configure the SlidingMenu
        SlidingMenu menu = getSlidingMenu();
        // The sliding menu opens from the left and can be dragged from anywhere on the screen. Its
        // behind width comes from slidingmenu_offset.
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // When the menu opens, the keyboard is hidden, the home menu is built and shown,
                // and the narrow strip is hidden while the full menu is open.
                MCUtil.hideKeyboard(MCTMessageContainer.this, mLeftMenuListView);
                displayHomeMenu();
                mLeftMenu.setVisibility(View.GONE);
            }
        });
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Closing restores the strip and redraws the status from the profile cached by the
                // last prepareLeftMenu call.
                mLeftMenu.setVisibility(View.VISIBLE);
                if (userProfile != null) {
                    setStatus(userProfile);
                }
            }
        });
    }

    /**
     * @return {@code Screen Mode}
     */
    public int getScreenMode() {
        return screenMode;
    }

    /**
     * Set screen Mode
     */
    public void setScreenMode(int value) {
        // Fragments report their current mode here; the patient picker callbacks read it later to
        // choose the screen to return to.
        this.screenMode = value;
    }

    /**
     * @return {@code message}
     */
    public String getMsgText() {
        return msgText;
    }

    /**
     * Setter for message
     *
     * @param messageText
     *                        The text of Message
     */
    public void setMsgText(String messageText) {
        this.msgText = messageText;
    }

    /**
     * @return {@code isMsgImportant}
     */
    public boolean isMsgImportant() {
        return isMsgImportant;
    }

    /**
     * Setter for Message Importance
     *
     * @param status
     *                   Importance status of message
     */
    public void setMsgImportance(boolean status) {
        this.isMsgImportant = status;
    }

    /**
     * @return {@code mRecipientMap}
     */
    public HashMap<String, Contact> getRecipientMap() {
        // Returns the field itself, so callers share the same map and can change it.
        return mRecipientMap;
    }

    /**
     * Setter for selected recipients
     *
     * @param selectedRecipients
     *                               the already selected recipients
     */
    public void setRecipientMap(
            HashMap<String, Contact> selectedRecipients) {
        this.mRecipientMap = selectedRecipients;
    }

    /**
     * @return {@code threadId}
     */
    public String getThreadId() {
        return threadId;
    }

    /**
     * Setter for Thread Id
     *
     * @param value
     *                  Thread Id of the selected conversation
     */
    public void setThreadId(String value) {
        this.threadId = value;
    }

    /**
     * @return {@code tagName}
     */
    public String getTagName() {
        return tagName;
    }

    /**
     * Setter for the Tagname
     *
     * @param value
     *                  The tagname for the tag conversation
     */
    public void setTagName(String value) {
        this.tagName = value;
    }

    /**
     * @return {@code search Text}
     */
    public String getSearchText() {
        return searchText;
    }

    /**
     * Setter for search text
     *
     * @param value
     *                  search Text for searching messages
     */
    public void setSearchText(String value) {
        this.searchText = value;
    }

    /**
     * @return {@code Patient Id}
     */
    public String getPatientId() {
        return mPatientId;
    }

    /**
     * Setter for Chosen patient Id
     *
     * @param value
     *                  Selected Patient Id
     */
    public void setPatientId(String value) {
        this.mPatientId = value;
    }

    /**
     * @return {@code patient MRN}
     */
    public String getPatientMRN() {
        return mPatientMRN;
    }

    /**
     * Setter for Patient MRN
     *
     * @param value
     *                  Selected Medical Reference Number
     */
    public void setPatientMRN(String value) {
        this.mPatientMRN = value;
    }

    public String getPatientName() {
        return mPatientName;
    }

    public void setPatientName(String value) {
        this.mPatientName = value;
    }

    public String getReportId() {
        return mReportId;
    }

    public void setReportId(String value) {
        this.mReportId = value;
    }

    public String getreportName() {
        return mReportName;
    }

    public void setreportName(String value) {
        this.mReportName = value;
    }

    public String getLabResultId() {
        return mLabResultId;
    }

    public void setLabResultId(String labResult) {
        mLabResultId = labResult;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    public String getOrderType() {
        return mOrderType;
    }

    public void setOrdertype(String orderType) {
        mOrderType = orderType;
    }

    public String getmVisiDeviceType() {
        return mVisiDeviceType;
    }

    public void setmVisiDeviceType(String value) {
        this.mVisiDeviceType = value;
    }

    @Override
    public void onHomeMenuItemClick(int item) {
        // Toggles the sliding menu before the item is handled. Clicks on the left strip call
        // onHomeMenuItemSelected directly and skip this toggle.
        toggle();
        onHomeMenuItemSelected(item);
    }

    public void onHomeMenuItemSelected(int item) {
        // Gives click feedback first, then holds back navigation while a conversation holds an
        // unsent message.
        MCUtil.performClickVibrate();
        //Checking for the pending message
        if (ConversationFragment.isPendingMessage)
            showPendingMessageAlert(MENU_SELECTION, item, null, "", "", 0);
        else {
            // A compose form with text or a visible preview also counts as unsent. Count 10
            // selects the compose wording, and confirming goes straight to selectMenu with the
            // same item.
            Fragment followerFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.frag_message);
            //Checking for the pending message in quick compose and Phone messages compose field
            if (followerFragment instanceof MessageComposeFragment) {
                MessageComposeFragment messageComposeFragment = (MessageComposeFragment) followerFragment;
                if (!messageComposeFragment.messageBox.getText().toString().isEmpty() ||
                        messageComposeFragment.mPreviewLayout.getVisibility() == View.VISIBLE) {
                    showPendingMessageAlert(MENU_SELECTION, item, null, "", "", 10);
                    return;
                }
            }
            selectMenu(item);
        }
    }

    /**
     * Select menu item from Home screen
     *
     * @param item
     *                 Position of menu item
     */
    private void selectMenu(int item) {
        // Each known id starts its screen, most of them passing this class name as the caller. The
        // call logs id does nothing, and unknown ids are ignored.
        if (item == R.id.menu_item_home) {
            MCHomeScreen.actionMCHomeScreen(this, this.getClass().getName(), false);
        } else if (item == R.id.menu_item_contacts) {
            MCAllContact.actionMCAllContact(this, this.getClass().getName(), 0);
        } else if (item == R.id.menu_item_ph_book_contacts) {
            MCAnyDocContact.actionMCAnyDocContact(this, this.getClass().getName(), 6);
        } else if (item == R.id.menu_item_messages) {
            MCPagerListScreen.actionMCMessage(this, this.getClass().getName());
        } else if (item == R.id.menu_item_chat) {
            MCChatHomeScreen.actionMCChat(this, this.getClass().getName());
        } else if (item == R.id.menu_item_phone) {
            MCCallDialScreen.actionMCCallDialScreen(this, this.getClass().getName());
        } else if (item == R.id.menu_item_call_logs) {

        } else if (item == R.id.menu_item_my_meetings) {
            MCMyMeetingsScreen.actionMyMeetings(this);
        } else if (item == R.id.menu_item_oncall) {
            MCOnCall.actionOnCall(this, this.getClass().getName());
        } else if (item == R.id.menu_item_patients) {
            MCPatientListScreen.actionPatientList(this, this.getClass().getName());
        } else if (item == R.id.menu_item_video_visit) {
            // Requires a signed-in user. A role equal to TCC STAFF, ignoring case, opens the staff
            // video visit screen; any other role, or null, opens the doctor screen.
            String role = MobileCare.getAppUser().getRole();
            if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(this, this.getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(this, this.getClass().getName());
            }
        } else if (item == R.id.menu_item_alerts) {
            MCAlertListScreen.actionMCAlert(this, this.getClass().getName());
        } else if (item == R.id.menu_item_personal_reach) {
            MCPersonalReach.actionMCPersonalReach(this, this.getClass().getName());
        } else if (item == R.id.menu_item_settings) {
            MCSettings.actionSettings(this, this.getClass().getName());
        } else if (item == R.id.menu_item_logout) {
            MCUtil.logOut(this);
        } else if (item == R.id.menu_item_staff_assignment) {
            MCStaffAssignment.actionMCStaffAssignment(this);
        } else if (item == R.id.menu_item_workflow) {
            PatientListWithWorkFlowActivity.openActivity(this);
        }
    }

    private void updateMenuList() {
        // homeMenuListView comes from the base class and stays null until the home menu has been
        // set up. Its adapter is cast to MCHomeMenuAdapter.
        if (homeMenuListView != null) {
            homeMenuAdapter = (MCHomeMenuAdapter) homeMenuListView.getAdapter();
            homeMenuAdapter.notifyDataSetChanged();
        }
    }

    private void displayHomeMenu() {
        // The home menu is set up before showMenu, so it is filled by the time it slides in.
        setUpHomeMenu();
        showMenu();
    }

    @Override
    public void onMessageSelect(final ParcelableMap<Contact> recipientDetailsParcelableMap,
                                final String messageThreadId, final String searchText,
                                final int unseenMessageCount) {
        // Only compose content is checked here, not ConversationFragment.isPendingMessage. Any
        // other detail pane opens the chosen thread at once.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment followerFragment = fragmentManager
                .findFragmentById(R.id.frag_message);
        //Checking for pending message from quick compose or Phone messages screen
        if (followerFragment instanceof MessageComposeFragment) {
            MessageComposeFragment messageComposeFragment = (MessageComposeFragment) followerFragment;
            if (!messageComposeFragment.messageBox.getText().toString().isEmpty() ||
                    messageComposeFragment.mPreviewLayout.getVisibility() == View.VISIBLE) {
                // A new dialog is built only when none is showing. If one is already up, this
                // selection is neither queued nor shown again.
                if (alertDialog == null || !alertDialog.isShowing()) {
                    // The title is the MC app name in MC mode and the unify name in mixed mode.
                    // Otherwise it stays null and the dialog has no title.
                    String title = null;
                    if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC)
                        title = getString(R.string.mc_app_name);
                    else {
                        if (MobileCare.isMCUnifyMixed())
                            title = getString(R.string.unify_app_name);
                    }

                    alertDialog = new AlertDialog.Builder(this).setTitle(title)
                            .setMessage(getString(R.string.pendingMessage_compose))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming drops the pending flag and opens the selected
                                    // thread, discarding the compose form. Declining only
                                    // dismisses the dialog.
                                    ConversationFragment.isPendingMessage = false;
                                    openConversationScreen(fragmentManager, followerFragment, recipientDetailsParcelableMap,
                                            messageThreadId, searchText, unseenMessageCount);
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            }).create();
                }
                if (!alertDialog.isShowing())
                    alertDialog.show();
            } else
                openConversationScreen(fragmentManager, followerFragment, recipientDetailsParcelableMap,
                        messageThreadId, searchText, unseenMessageCount);
        } else
            openConversationScreen(fragmentManager, followerFragment, recipientDetailsParcelableMap,
                    messageThreadId, searchText, unseenMessageCount);
    }

    /**
     * Start the conversation screen for selected thread
     */
    private void openConversationScreen(FragmentManager fragmentManager, Fragment followerFragment,
                                        ParcelableMap<Contact> recipientDetailsParcelableMap,
                                        String messageThreadId, String searchText, int unSeenMessageCount) {
        // A recipients or delivery report overlay is popped first through the normal back path, so
        // that path's own pending checks also run.
        if (followerFragment instanceof MessageRecipientsFragment
                || followerFragment instanceof MessageReportFragment)
            onBackButtonPressed();

        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Every argument the conversation reads is set explicitly, with contact, patient, report
        // and tag fields null. This keeps values from an earlier screen out, while the map, thread
        // id, search text and unseen count pick what to show.
        Bundle bundle = new Bundle();
        bundle.putParcelable("recipient_map", recipientDetailsParcelableMap);
        bundle.putString("recipient_id", null);
        bundle.putString("contact_title", null);
        bundle.putString("contact_fname", null);
        bundle.putString("contact_lname", null);
        bundle.putBoolean("new_message", false);
        bundle.putString("thread_id", messageThreadId);
        bundle.putBoolean("draft_flag", false);
        bundle.putBoolean("importance", false);
        bundle.putInt("user_away_status", -1);
        bundle.putString("patient_id", null);
        bundle.putString("patient_mrn", null);
        bundle.putString("patient_name", null);
        bundle.putString("report_id", null);
        bundle.putString("report_name", null);
        bundle.putString("lab_result_id", null);
        bundle.putString("imaging_report_type", null);
        bundle.putString("imaging_report_no", null);
        bundle.putString("device_flag", null);
        bundle.putString("tag_name", null);
        bundle.putString("search_text", searchText);
        bundle.putInt("KEY_UNSEEN_COUNT", unSeenMessageCount);

        // Null search text opens the conversation. Any other value, including the empty string
        // that onPatientNotSelected passes in search mode, opens the search result list instead.
        if (searchText == null) {
            conversationFragment = new ConversationFragment();
            conversationFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frag_message, conversationFragment); // replace
            // the
            // fragment
            // in
            // chatLayout
        } else {
            ConversationSearchListFragment conversationSearchListFragment = new ConversationSearchListFragment();
            conversationSearchListFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frag_message,
                    conversationSearchListFragment); // replace
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onMessageListRefresh() {
        // Redraws the home menu list when the message list reports a refresh.
        updateMenuList();
    }

    @Override
    public void onTagMessageSelect(String tagName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        // The detail pane is read before anything changes. A recipients or report overlay is
        // popped first, as in openConversationScreen.
        final Fragment followerFragment = getSupportFragmentManager().findFragmentById(R.id.frag_message);
        if (followerFragment instanceof MessageRecipientsFragment
                || followerFragment instanceof MessageReportFragment)
            onBackButtonPressed();

        // Coming from a search list, the list pane is also rebuilt as a tag view for this tag, so
        // both panes show the same tag.
        if (followerFragment instanceof ConversationSearchListFragment) {
            msgListFragment = new MessageListFragment();
            Bundle msgListArgument = new Bundle();
            msgListArgument.putBoolean("msg_other_screen", true);
            msgListArgument.putBoolean("tag_view", true);
            msgListArgument.putString("tag_name", tagName);
            msgListFragment.setArguments(msgListArgument);
            fragmentTransaction.replace(R.id.frag_message_list,
                    msgListFragment); // replace the fragment in
            // fragmentLayout
        }

        // The tag conversation replaces the detail pane. The list pane is then told which tag is
        // loaded so it can mark it.
        tagConversationFragment = new TagConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag_name", tagName);
        tagConversationFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frag_message, tagConversationFragment); // replace
        // the
        // fragment
        // in
        // chatLayout
        fragmentTransaction.commit();
        onTagConversationLoaded(tagName);
    }

    /**
     * Callback method for user actions on header button tap
     */
    @Override
    public void OnHeaderButtonTapped(int buttonId) {
        // The right button has no action, and the left one opens the home menu. The three compose
        // buttons share one sequence: pending check, back stack clear, keyboard hide, emptied
        // recipients, then a compose form of the chosen kind.
        if (buttonId == R.id.ic_tablet_header_right) {
            // No action for the right header button
        } else if (buttonId == R.id.ic_tablet_header_left) {
            MCUtil.hideKeyboard(this, mLeftMenuListView);
            displayHomeMenu();
        } else if (buttonId == R.id.ic_tablet_header_right_most) {
            // The right-most button acts only when broadcast is disabled for the user; with
            // broadcast enabled, tapping it does nothing.
            if (!MobileCare.getAppUser().isBroadcastEnabled() && ConversationFragment.isPendingMessage) {
                showPendingMessageAlert(HEADER_BUTTON_TAP, buttonId, null, "", "", 0);
            } else if (!MobileCare.getAppUser().isBroadcastEnabled()) {
                removeBackStack();
                MCUtil.hideKeyboard(this, mLeftMenuListView);
                Bundle bundle = new Bundle();
                currentFragment = "SIMPLE_MSG";
                bundle.putString("BUNDLE_NAME", currentFragment);
                // clear() empties the shared map in place, so anyone holding the map from
                // getRecipientMap also sees it empty.
                if (mRecipientMap != null)
                    mRecipientMap.clear();
                showMessageComposeView(bundle);
            }
        } else if (buttonId == R.id.group_message_fab) {
            // Same compose flow as the right-most button, but without the broadcast condition.
            if (ConversationFragment.isPendingMessage)
                showPendingMessageAlert(HEADER_BUTTON_TAP, buttonId, null, "", "", 0);
            else {
                removeBackStack();
                MCUtil.hideKeyboard(this, mLeftMenuListView);
                Bundle bundle = new Bundle();
                currentFragment = "SIMPLE_MSG";
                bundle.putString("BUNDLE_NAME", currentFragment);
                if (mRecipientMap != null)
                    mRecipientMap.clear();
                showMessageComposeView(bundle);
            }
        } else if (buttonId == R.id.compose_broadcast) {
            // Opens compose as BROADCAST_MSG. showMessageComposeView replaces a shown SIMPLE_MSG
            // form because the kind differs.
            if (ConversationFragment.isPendingMessage)
                showPendingMessageAlert(HEADER_BUTTON_TAP, buttonId, null, "", "", 0);
            else {
                Bundle bundle = new Bundle();
                currentFragment = "BROADCAST_MSG";
                bundle.putString("BUNDLE_NAME", currentFragment);
                removeBackStack();
                MCUtil.hideKeyboard(this, mLeftMenuListView);
                if (mRecipientMap != null)
                    mRecipientMap.clear();
                showMessageComposeView(bundle);
            }
        }

    }

    //Message send callback
    @Override
    public void onMessageSent(boolean toRefresh) {
        // Refreshes the list only when the list pane holds a MessageListFragment, then rebuilds
        // the left menu state.
        Fragment msgListFrag = getSupportFragmentManager().findFragmentById(
                R.id.frag_message_list);
        if (msgListFrag instanceof MessageListFragment) {
            MessageListFragment messageListFragment = (MessageListFragment) msgListFrag;
            messageListFragment.refreshMessages(toRefresh, true);
        }
        prepareLeftMenu();
    }

    private void showMessageComposeView(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.frag_message);
        Bundle fragmentBundle = null;
        // fragment is null when the detail pane is empty, and that forces a new compose form.
        if (fragment != null)
            fragmentBundle = fragment.getArguments();
        // Keep an already shown compose screen of the same kind
        if (!(fragment instanceof MessageComposeFragment) ||
                (fragmentBundle == null) || (bundle == null) || (!fragmentBundle.getString("BUNDLE_NAME")
                        .equals(bundle.getString("BUNDLE_NAME")))) {
            // A new compose form is built unless the pane already shows one with the same
            // BUNDLE_NAME. For example, SIMPLE_MSG over SIMPLE_MSG keeps the existing form and its
            // text, while BROADCAST_MSG over SIMPLE_MSG replaces it. A null bundle always replaces
            // it with a form that has no arguments.
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            MessageComposeFragment messageComposeFragment = new MessageComposeFragment();
            messageComposeFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frag_message,
                    messageComposeFragment); // replace the fragment in
            fragmentTransaction.commit();

            Fragment msgListFrag = getSupportFragmentManager().findFragmentById(
                    R.id.frag_message_list);
            if (msgListFrag instanceof MessageListFragment) {
                MessageListFragment messageListFragment = (MessageListFragment) msgListFrag;
                // A fresh compose form means no thread is open, so the list's highlighted row is
                // cleared.
                messageListFragment.removeSelection();
            }
        }
    }

    @Override
    public void onMessageSentFromSearchScreen(ParcelableMap<Contact> map, String threadId) {
        // Both panes are reset in one transaction. The list gets default arguments, and the detail
        // pane shows the sent thread, or a conversation with no arguments when map is null.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        msgListFragment = new MessageListFragment();
        fragmentTransaction.replace(R.id.frag_message_list, msgListFragment);
        Bundle conversationArgument = null;
        if (map != null) {
            conversationArgument = new Bundle();
            conversationArgument.putParcelable("recipient_map", map);
            conversationArgument.putString("thread_id", threadId);
            conversationArgument.putInt("user_away_status", -1);
            conversationArgument.putBoolean("new_message", false);
        }
        conversationFragment = new ConversationFragment();
        conversationFragment.setArguments(conversationArgument);
        fragmentTransaction.replace(R.id.frag_message, conversationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onMessageListUpdate(boolean toRefresh) {
        Fragment msgListFrag = getSupportFragmentManager().findFragmentById(
                R.id.frag_message_list);
        if (msgListFrag instanceof MessageListFragment) {
            MessageListFragment messageListFragment = (MessageListFragment) msgListFrag;
            // Calls updateMessageList instead of refreshMessages, then refreshes the left menu the
            // same way onMessageSent does.
            messageListFragment.updateMessageList(toRefresh, true);
        }
        prepareLeftMenu();
    }

    @Override
    public void onMessageRecipientsDetailsSelected(
            ArrayList<String> recipientIds, boolean isBroadcast) {
        Bundle bundle = new Bundle();
        // Broadcast and group recipients use different fragments and argument keys. Both are added
        // over the current pane with a back stack entry, so back returns to the conversation
        // beneath.
        if (isBroadcast) {
            BroadcastUserDetailsFragment broadcastUserDetails = new BroadcastUserDetailsFragment();
            bundle.putSerializable("broadcast_user_list", recipientIds);
            broadcastUserDetails.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.addToBackStack("Broadcast user details");
            transaction.add(R.id.frag_message, broadcastUserDetails);
            transaction.commit();
        } else {
            MessageRecipientsFragment recipientsFragment = new MessageRecipientsFragment();
            bundle.putSerializable("recipient_id", recipientIds);
            recipientsFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();

            transaction.addToBackStack("Message recipients details");
            transaction.add(R.id.frag_message, recipientsFragment);
            transaction.commit();
        }
    }


    @Override
    public void onMessageRecipientsDeliveryStatusSelected(String pagerId,
                                                          ArrayList<String> recipientIds) {
        // Delivery status for the given pager id is added as an overlay with a back stack entry.
        // openConversationScreen and onTagMessageSelect pop it before switching screens.
        Bundle bundle = new Bundle();
        bundle.putString("pager_id", pagerId);
        bundle.putSerializable("recipient_id", recipientIds);
        MessageReportFragment messageReportFragment = new MessageReportFragment();
        messageReportFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.addToBackStack("Message recipients delivery status");
        transaction.add(R.id.frag_message, messageReportFragment);
        transaction.commit();
    }

    @Override
    public void onBackButtonPressed() {
        // Back requests from fragments go through the activity's full back handling, including the
        // pending message checks.
        onBackPressed();
    }

    /**
     * Callback when search for conversation or message is called
     */
    @Override
    public void onServerSearch(String value) {
        // The list pane becomes server search results for value. In the same transaction, the
        // detail pane gets a conversation with no arguments.
        Bundle bundle = new Bundle();
        bundle.putString("search_text", value);
        MessageThreadSearchListFragment messageThreadSearchListFragment = new MessageThreadSearchListFragment();
        messageThreadSearchListFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.frag_message_list,
                messageThreadSearchListFragment); // replace
        conversationFragment = new ConversationFragment();
        conversationFragment.setArguments(null);
        fragmentTransaction.replace(R.id.frag_message, conversationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onUserAddedToGroup(ParcelableMap<Contact> recipientFullDetails) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Starts a new conversation with the updated recipient set and no thread id. Every other
        // field is set to null or false explicitly.
        Bundle conversationArgument = new Bundle();
        conversationArgument
                .putParcelable("recipient_map", recipientFullDetails);
        conversationArgument.putString("recipient_id", null);
        conversationArgument.putString("contact_title", null);
        conversationArgument.putString("contact_fname", null);
        conversationArgument.putString("contact_lname", null);
        conversationArgument.putBoolean("new_message", true);
        conversationArgument.putString("thread_id", null);
        conversationArgument.putBoolean("draft_flag", false);
        conversationArgument.putBoolean("importance", false);
        conversationArgument.putInt("user_away_status", -1);
        conversationArgument.putString("patient_id", null);
        conversationArgument.putString("patient_mrn", null);
        conversationArgument.putString("patient_name", null);
        conversationArgument.putString("report_id", null);
        conversationArgument.putString("report_name", null);
        conversationArgument.putString("lab_result_id", null);
        conversationArgument.putString("imaging_report_type", null);
        conversationArgument.putString("imaging_report_no", null);
        conversationArgument.putString("device_flag", null);
        conversationArgument.putString("tag_name", null);
        conversationArgument.putString("search_text", null);

        conversationFragment = new ConversationFragment();
        conversationFragment.setArguments(conversationArgument);
        fragmentTransaction.replace(R.id.frag_message, conversationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onForwardMessage(ParcelableMap<Contact> recipientFullDetails, String pagerId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // Forwarding resets the list pane and opens a new conversation for the chosen recipients.
        // The conversation carries the pager id of the message being forwarded.
        Bundle bundle = new Bundle();
        bundle.putBoolean("msg_other_screen", true);
        msgListFragment = new MessageListFragment();
        msgListFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frag_message_list, msgListFragment);
        Bundle conversationArgument = new Bundle();
        conversationArgument
                .putParcelable("recipient_map", recipientFullDetails);
        conversationArgument.putString("recipient_id", null);
        conversationArgument.putString("contact_title", null);
        conversationArgument.putString("contact_fname", null);
        conversationArgument.putString("contact_lname", null);
        conversationArgument.putBoolean("new_message", true);
        conversationArgument.putString("thread_id", null);
        conversationArgument.putBoolean("draft_flag", false);
        conversationArgument.putBoolean("importance", false);
        conversationArgument.putInt("user_away_status", -1);
        conversationArgument.putString("patient_id", null);
        conversationArgument.putString("patient_mrn", null);
        conversationArgument.putString("patient_name", null);
        conversationArgument.putString("report_id", null);
        conversationArgument.putString("report_name", null);
        conversationArgument.putString("lab_result_id", null);
        conversationArgument.putString("imaging_report_type", null);
        conversationArgument.putString("imaging_report_no", null);
        conversationArgument.putString("device_flag", null);
        conversationArgument.putString("tag_name", null);
        conversationArgument.putString("search_text", null);
        conversationArgument.putString("pager_id", pagerId);

        conversationFragment = new ConversationFragment();
        conversationFragment.setArguments(conversationArgument);
        fragmentTransaction.replace(R.id.frag_message, conversationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onConversationLoaded(String threadId) {
        // Only a MessageListFragment in the list pane is told which thread is open; a search list
        // there is left alone.
        Fragment msgListFrag = getSupportFragmentManager().findFragmentById(
                R.id.frag_message_list);
        if (msgListFrag instanceof MessageListFragment) {
            MessageListFragment messageListFragment = (MessageListFragment) msgListFrag;
            messageListFragment.onConversationLoaded(threadId);
        }
    }

    @Override
    public void onTagConversationLoaded(String tagName) {
        // Same check as onConversationLoaded, but it reports a loaded tag instead of a thread.
        Fragment msgListFrag = getSupportFragmentManager().findFragmentById(
                R.id.frag_message_list);
        if (msgListFrag instanceof MessageListFragment) {
            MessageListFragment messageListFragment = (MessageListFragment) msgListFrag;
            messageListFragment.onTagConversationLoaded(tagName);
        }
    }

    @Override
    public void onMessageReply(String recipientId, String recipientTitle,
                               String recipientFirstName, String recipientLastName, int userStatus,
                               String tagName) {
        // A reply starts a new single-recipient conversation with the given status and tag. This
        // fragment stays local and is not stored in conversationFragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        Bundle conversationArgument = new Bundle();
        conversationArgument.putString("recipient_id", recipientId);
        conversationArgument.putString("contact_title", recipientTitle);
        conversationArgument.putString("contact_fname", recipientFirstName);
        conversationArgument.putString("contact_lname", recipientLastName);
        conversationArgument.putInt("user_away_status", userStatus);
        conversationArgument.putBoolean("new_message", true);
        conversationArgument.putString("tag_name", tagName);
        ConversationFragment replyConversationFragment = new ConversationFragment();
        replyConversationFragment.setArguments(conversationArgument);
        fragmentTransaction.replace(R.id.frag_message, replyConversationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onRemoveConversation() {
        // Replaces the detail pane with a conversation fragment that has no arguments after a
        // conversation is removed.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        conversationFragment = new ConversationFragment();
        conversationFragment.setArguments(null);
        fragmentTransaction.replace(R.id.frag_message, conversationFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onRemoveSearchConversation() {
        // Same as onRemoveConversation, but the detail pane gets a search list fragment with no
        // arguments.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        ConversationSearchListFragment conversationSearchListFragment = new ConversationSearchListFragment();
        conversationSearchListFragment.setArguments(null);
        fragmentTransaction.replace(R.id.frag_message,
                conversationSearchListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onMessageListScreenLoaded() {
        // When a ConversationFragment is shown, returns that fragment's own visibility result.
        // Search and tag panes give false, and anything else, including an empty pane, gives true.
        boolean value = false;
        Fragment followerFragment = getSupportFragmentManager()
                .findFragmentById(R.id.frag_message);
        if (followerFragment instanceof ConversationFragment)
            value = ((ConversationFragment) followerFragment)
                    .isConversationVisible();
        else if (followerFragment instanceof ConversationSearchListFragment)
            value = false;
        else if (followerFragment instanceof TagConversationFragment)
            value = false;
        else
            value = true;

        return value;
    }

    @Override
    public void onPatientSelected(String patientId, String patientMRN,
                                  String device, boolean callAttachment, boolean patRecAttachment) {
        // Patient screens stacked earlier are cleared before the new patient is shown.
        removeBackStack();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Used only on the patient home path, where pat_rec_att is always true and the two boolean
        // arguments are not copied.
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", patientId);
        bundle.putString("patient_mrn", patientMRN);
        bundle.putBoolean("pat_rec_att", true);
        // The patient list fragment found under the TAG_PATIENT_LIST tag has its dialog closed
        // when it is present.
        Fragment followerFragment = fragmentManager
                .findFragmentByTag("TAG_PATIENT_LIST");
        if (followerFragment instanceof PatientListFragment) {
            ((PatientListFragment) followerFragment).closeDialog();
        }

        // A device string of exactly 1 goes straight to the vital signs screen (type 3) with
        // patRecAttachment true. Any other value, or null, stacks the patient home screen instead.
        if (device != null && device.equals("1"))
            onAttachmentSelectListener(new EChartReportAttachment(patientId,
                    patientMRN, "", "", "", "", "", "", device),
                    callAttachment, true,
                    3);
        else {

            // Create fragment and give it an argument specifying which data
            // is to be attached
            PatientHomeFragment patientHomeFragment = new PatientHomeFragment();
            patientHomeFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.frag_message, patientHomeFragment);
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onPatientNotSelected() {
        // Clears the patient overlays, then rebuilds the pane for screenMode: compose mode gets a
        // compose form with no arguments. Conversation mode gets onMessageSelect with null values,
        // and search mode gets it with empty search text so the search list returns. Other modes
        // leave the pane as it is after the pop.
        removeBackStack();
        switch (screenMode) {
            case MCConstants.SCREEN_MSG_COMPOSE:
                showMessageComposeView(null);
                break;
            case MCConstants.SCREEN_MSG_CONVERSATION:
                onMessageSelect(null, null, null, 0);
                break;
            case MCConstants.SCREEN_MSG_CONVERSATION_SEARCH:
                onMessageSelect(null, null, "", 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachmentSelectListener(EChartReportAttachment attachment,
                                           boolean callAttachment, boolean patRecAttachment, int screenType) {
        // Each screenType stacks one patient record fragment on the detail pane with add and
        // addToBackStack, so back pops to the screen beneath. Type 14 and any value outside 1 to
        // 17 reach default and do nothing.
        switch (screenType) {
            case 1:
                // This variable stays in scope for the later cases because a switch body is one
                // block. Each later case assigns it before use.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                // Create fragment and give it an argument specifying which data
                // is to be attached
                PatientHomeFragment patientHomeFragment = new PatientHomeFragment();
                Bundle homeBundle = new Bundle();
                // Every type passes patient_id, patient_mrn, call_attachment and pat_rec_att; some
                // types add device, lab or report fields.
                homeBundle.putString("patient_id", attachment.getPatientId());
                homeBundle.putString("patient_mrn", attachment.getPatientMRN());
                homeBundle.putBoolean("call_attachment", callAttachment);
                homeBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientHomeFragment.setArguments(homeBundle);
                fragmentTransaction.add(R.id.frag_message, patientHomeFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 2:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientDetailFragment patientDetailFragment = new PatientDetailFragment();
                Bundle detailBundle = new Bundle();
                detailBundle.putString("patient_id", attachment.getPatientId());
                detailBundle
                        .putString("patient_mrn", attachment.getPatientMRN());
                detailBundle.putBoolean("call_attachment", callAttachment);
                detailBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientDetailFragment.setArguments(detailBundle);
                fragmentTransaction
                        .add(R.id.frag_message, patientDetailFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // Vital signs (type 3), graph (type 4) and table (type 12) also receive the
            // attachment's device flag.
            case 3:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientVitalSignFragment patientVitalSignFragment = new PatientVitalSignFragment();
                Bundle vitalBundle = new Bundle();
                vitalBundle.putString("patient_id", attachment.getPatientId());
                vitalBundle.putString("patient_mrn", attachment.getPatientMRN());
                vitalBundle.putBoolean("call_attachment", callAttachment);
                vitalBundle.putBoolean("pat_rec_att", patRecAttachment);
                vitalBundle.putString("device_flag",
                        attachment.getmVisiDevice());
                patientVitalSignFragment.setArguments(vitalBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientVitalSignFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 4:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                VitalSignGraphFragment VitalSignGraphFragment = new VitalSignGraphFragment();
                Bundle vitalGraphBundle = new Bundle();
                vitalGraphBundle.putString("patient_id",
                        attachment.getPatientId());
                vitalGraphBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                vitalGraphBundle.putBoolean("call_attachment", callAttachment);
                vitalGraphBundle
                        .putBoolean("pat_rec_att", patRecAttachment);
                vitalGraphBundle.putString("device_flag",
                        attachment.getmVisiDevice());
                VitalSignGraphFragment.setArguments(vitalGraphBundle);
                fragmentTransaction.add(R.id.frag_message,
                        VitalSignGraphFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 5:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientLabResultFragment patientLabResultFragment = new PatientLabResultFragment();
                Bundle labBundle = new Bundle();
                labBundle.putString("patient_id", attachment.getPatientId());
                labBundle.putString("patient_mrn", attachment.getPatientMRN());
                labBundle.putBoolean("call_attachment", callAttachment);
                labBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientLabResultFragment.setArguments(labBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientLabResultFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // Lab detail and lab history (types 6 and 7) need the lab result id in addition to the
            // patient.
            case 6:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientLabResultDetailFragment patientLabResultDetailFragment = new PatientLabResultDetailFragment();
                Bundle labDetailBundle = new Bundle();
                labDetailBundle.putString("lab_result_id",
                        attachment.getLabResultId());
                labDetailBundle.putString("patient_id",
                        attachment.getPatientId());
                labDetailBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                labDetailBundle.putBoolean("call_attachment", callAttachment);
                labDetailBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientLabResultDetailFragment.setArguments(labDetailBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientLabResultDetailFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 7:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientLabHistoryFragment patientLabHistoryFragment = new PatientLabHistoryFragment();
                Bundle labHistoryBundle = new Bundle();
                labHistoryBundle.putString("lab_result_id",
                        attachment.getLabResultId());
                labHistoryBundle
                        .putString("patient_id", attachment.getPatientId());
                labHistoryBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                labHistoryBundle.putBoolean("call_attachment", callAttachment);
                labHistoryBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientLabHistoryFragment.setArguments(labHistoryBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientLabHistoryFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 8:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientMedicationFragment patientPatientMedicationFragment = new PatientMedicationFragment();
                Bundle medicationBundle = new Bundle();
                medicationBundle
                        .putString("patient_id", attachment.getPatientId());
                medicationBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                medicationBundle.putBoolean("call_attachment", callAttachment);
                medicationBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientPatientMedicationFragment.setArguments(medicationBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientPatientMedicationFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 9:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientClinicalNotesFragment patientClinicalNotesFragment = new PatientClinicalNotesFragment();
                Bundle clinicalNotesBundle = new Bundle();
                clinicalNotesBundle.putString("patient_id",
                        attachment.getPatientId());
                clinicalNotesBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                clinicalNotesBundle.putBoolean("call_attachment", callAttachment);
                clinicalNotesBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientClinicalNotesFragment.setArguments(clinicalNotesBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientClinicalNotesFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 10:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientImagingReportFragment patientImagingReportFragment = new PatientImagingReportFragment();
                Bundle imagingReportBundle = new Bundle();
                imagingReportBundle.putString("patient_id",
                        attachment.getPatientId());
                imagingReportBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                imagingReportBundle.putBoolean("call_attachment", callAttachment);
                imagingReportBundle.putBoolean("pat_rec_att",
                        patRecAttachment);
                patientImagingReportFragment.setArguments(imagingReportBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientImagingReportFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // Imaging detail carries the report name, order type and order number, the same values
            // that onPatientReportAttached later passes to compose.
            case 11:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientImagingDetailFragment patientImagingDetailFragment = new PatientImagingDetailFragment();
                Bundle imagingDetailBundle = new Bundle();
                imagingDetailBundle
                        .putString("patient_id", attachment.getPatientId());
                imagingDetailBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                imagingDetailBundle.putString("report_name",
                        attachment.getReportName());
                imagingDetailBundle.putString("imaging_report_type",
                        attachment.getReportOrderType());
                imagingDetailBundle.putString("imaging_report_no",
                        attachment.getReportOrderNumber());
                imagingDetailBundle.putBoolean("call_attachment", callAttachment);
                imagingDetailBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientImagingDetailFragment
                        .setArguments(imagingDetailBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientImagingDetailFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 12:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                VitalSignTableFragment VitalSignTableFragment = new VitalSignTableFragment();
                Bundle vitalTableBundle = new Bundle();
                vitalTableBundle.putString("patient_id",
                        attachment.getPatientId());
                vitalTableBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                vitalTableBundle.putBoolean("call_attachment", callAttachment);
                vitalTableBundle.putBoolean("pat_rec_att", patRecAttachment);
                vitalTableBundle.putString("device_flag",
                        attachment.getmVisiDevice());
                VitalSignTableFragment.setArguments(vitalTableBundle);
                fragmentTransaction.add(R.id.frag_message,
                        VitalSignTableFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 13:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientImagingGroupFragment patientImagingGroupFragment = new PatientImagingGroupFragment();
                Bundle imagingGroupBundle = new Bundle();
                imagingGroupBundle.putString("patient_id",
                        attachment.getPatientId());
                imagingGroupBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                imagingGroupBundle.putString("report_name",
                        attachment.getLabResultId());
                imagingGroupBundle.putBoolean("call_attachment", callAttachment);
                imagingGroupBundle.putBoolean("pat_rec_att", patRecAttachment);
                patientImagingGroupFragment.setArguments(imagingGroupBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientImagingGroupFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // Monitor screens (types 15 to 17) receive the device flag, like the vital sign
            // screens.
            case 15:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                PatientMonitorDetailsFragment patientMonitorDetailsFragment = new PatientMonitorDetailsFragment();
                Bundle monitorDetailsBundle = new Bundle();
                monitorDetailsBundle.putString("patient_id",
                        attachment.getPatientId());
                monitorDetailsBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                monitorDetailsBundle.putBoolean("call_attachment", callAttachment);
                monitorDetailsBundle.putBoolean("pat_rec_att", patRecAttachment);
                monitorDetailsBundle.putString("device_flag",
                        attachment.getmVisiDevice());
                patientMonitorDetailsFragment
                        .setArguments(monitorDetailsBundle);
                fragmentTransaction.add(R.id.frag_message,
                        patientMonitorDetailsFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 16:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                MonitorGraphFragment monitorGraphFragment = new MonitorGraphFragment();
                Bundle monitorGraphFragmentBundle = new Bundle();
                monitorGraphFragmentBundle.putString("patient_id",
                        attachment.getPatientId());
                monitorGraphFragmentBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                monitorGraphFragmentBundle.putBoolean("call_attachment", callAttachment);
                monitorGraphFragmentBundle.putBoolean("pat_rec_att", patRecAttachment);
                monitorGraphFragmentBundle.putString("device_flag",
                        attachment.getmVisiDevice());
                monitorGraphFragment.setArguments(monitorGraphFragmentBundle);
                fragmentTransaction
                        .add(R.id.frag_message, monitorGraphFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 17:
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                MonitorTableFragment monitorTableFragment = new MonitorTableFragment();
                Bundle monitorTableFragmentBundle = new Bundle();
                monitorTableFragmentBundle.putString("patient_id",
                        attachment.getPatientId());
                monitorTableFragmentBundle.putString("patient_mrn",
                        attachment.getPatientMRN());
                monitorTableFragmentBundle.putBoolean("call_attachment", callAttachment);
                monitorTableFragmentBundle.putBoolean("pat_rec_att", patRecAttachment);
                monitorTableFragmentBundle.putString("device_flag",
                        attachment.getmVisiDevice());
                monitorTableFragment.setArguments(monitorTableFragmentBundle);
                fragmentTransaction.add(R.id.frag_message,
                        monitorTableFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPatientReportAttached(EChartReportAttachment attachment) {
        // Where the attached report goes depends on screenMode; any mode outside the three cases
        // ignores it.
        switch (screenMode) {
            case MCConstants.SCREEN_MSG_COMPOSE:
                // Compose gets a bundle holding the current compose kind plus every attachment
                // field. While patient screens sit on top of the pane, findFragmentById in
                // showMessageComposeView finds one of them, so a fresh compose form is built.
                // removeBackStack then drops the stacked patient screens.
                Bundle composeBundle = new Bundle();
                composeBundle
                        .putString("BUNDLE_NAME", currentFragment);
                composeBundle.putString("patient_id", attachment.getPatientId());
                composeBundle
                        .putString("patient_mrn", attachment.getPatientMRN());
                composeBundle.putString("patient_name",
                        attachment.getPatientName());
                composeBundle.putString("report_id", attachment.getReportId());
                composeBundle.putString("report_name",
                        attachment.getReportName());
                composeBundle.putString("lab_result_id",
                        attachment.getLabResultId());
                composeBundle.putString("imaging_report_type",
                        attachment.getReportOrderType());
                composeBundle.putString("imaging_report_no",
                        attachment.getReportOrderNumber());
                composeBundle
                        .putString("device_flag", attachment.getmVisiDevice());
                showMessageComposeView(composeBundle);
                removeBackStack();

                break;
            case MCConstants.SCREEN_MSG_CONVERSATION:
                // Conversation mode reopens a conversation with the report attached. Search mode
                // passes empty text so the search list opens instead.
                showConversationScreen(null, attachment);
                removeBackStack();
                break;
            case MCConstants.SCREEN_MSG_CONVERSATION_SEARCH:
                showConversationScreen("", attachment);
                removeBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Started the ConversatinScreen through screenMode
     */
    public void showConversationScreen(String searchText,
                                       EChartReportAttachment attachment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        // No recipients or thread are set and the message is not new; only the patient and report
        // fields come from the attachment.
        Bundle bundle = new Bundle();
        bundle.putParcelable("recipient_map", null);
        bundle.putString("recipient_id", null);
        bundle.putString("contact_title", null);
        bundle.putString("contact_fname", null);
        bundle.putString("contact_lname", null);
        bundle.putBoolean("new_message", false);
        bundle.putString("thread_id", null);
        bundle.putBoolean("draft_flag", false);
        bundle.putBoolean("importance", false);
        bundle.putInt("user_away_status", -1);
        bundle.putString("patient_id", attachment.getPatientId());
        bundle.putString("patient_mrn", attachment.getPatientMRN());
        bundle.putString("patient_name", attachment.getPatientName());
        bundle.putString("report_id", attachment.getReportId());
        bundle.putString("report_name", attachment.getReportName());
        bundle.putString("lab_result_id", attachment.getLabResultId());
        bundle.putString("imaging_report_type", attachment.getReportOrderType());
        bundle.putString("imaging_report_no", attachment.getReportOrderNumber());
        bundle.putString("device_flag", attachment.getmVisiDevice());
        bundle.putString("tag_name", null);
        bundle.putString("search_text", searchText);
        // Null search text opens a conversation; any other value, including an empty string, opens
        // the search list.
        if (searchText == null) {
            conversationFragment = new ConversationFragment();
            conversationFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frag_message, conversationFragment);
        } else {
            ConversationSearchListFragment conversationSearchListFragment = new ConversationSearchListFragment();
            conversationSearchListFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frag_message, conversationSearchListFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onReportViewing() {
        // Before a report is opened, a conversation or search pane saves its screen state; other
        // panes are not touched.
        Fragment msgConversationFragment = getSupportFragmentManager()
                .findFragmentById(R.id.frag_message);
        if (msgConversationFragment instanceof ConversationFragment) {
            ((ConversationFragment) msgConversationFragment).saveScreenState();
        } else if (msgConversationFragment instanceof ConversationSearchListFragment) {
            ((ConversationSearchListFragment) msgConversationFragment)
                    .saveScreenState();
        }
    }

    @Override
    public void onMessageRecalled() {
        Fragment messageListFragment = getSupportFragmentManager()
                .findFragmentById(R.id.frag_message_list);
        // Only a server search list in the list pane reloads after a recall.
        if (messageListFragment instanceof MessageThreadSearchListFragment) {
            ((MessageThreadSearchListFragment) messageListFragment)
                    .reloadServerMessages();
        }
    }

    @Override
    public void onPatientHeaderTapped(String patientId, String patientMrn,
                                      boolean callAttachment, boolean patRecAttachment) {
        // Tapping a patient header stacks the patient home screen over the detail pane with a back
        // stack entry, passing both attachment flags through.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        // Create fragment and give it an argument specifying which data is
        // to be attached
        PatientHomeFragment patientHomeFragment = new PatientHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", patientId);
        bundle.putString("patient_mrn", patientMrn);
        bundle.putBoolean("call_attachment", callAttachment);
        bundle.putBoolean("pat_rec_att", patRecAttachment);
        patientHomeFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.frag_message, patientHomeFragment);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    /**
     * If back button is enabled or viewing of reports clear all the stack flow
     */
    private void removeBackStack() {
        // Pops every back stack entry synchronously, so all stacked overlays are gone before the
        // next transaction starts. With an empty stack it changes nothing.
        getSupportFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onContactSelected(Address address, String id, String name,
                                  boolean isSimContact, String number, String numberType) {
        // Contact details are added over the detail pane with a back stack entry. They carry the
        // native contact data and the flag from the last openUserDetails call.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        ContactDetailsFragment contactDetailsFragment = new ContactDetailsFragment();
        Bundle detailsArgument = new Bundle();
        detailsArgument.putParcelable("user_details", address);
        detailsArgument.putString("native_contact_id", id);
        detailsArgument.putString("native_contact_name", name);
        detailsArgument.putBoolean("native_is_sim_contact", isSimContact);
        detailsArgument.putString("native_contact_no", number);
        detailsArgument.putString("native_contact_no_type", numberType);
        detailsArgument.putBoolean("is_from_message", isFromMessage);

        contactDetailsFragment.setArguments(detailsArgument);
        fragmentTransaction.addToBackStack("user details");
        fragmentTransaction.add(R.id.frag_message, contactDetailsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void openUserDetails(boolean value) {
        // Must be called before onContactSelected for the value to reach the details screen.
        isFromMessage = value;
    }

    @Override
    public void addContactToGroup() {
        // Selected contacts come from the static ContactListFragment.selectedEditableContactList.
        // A null list finishes this activity, and panes other than a conversation or compose form
        // are ignored.
        Fragment followerFragment = getSupportFragmentManager().findFragmentById(
                R.id.frag_message);
        if (followerFragment instanceof ConversationFragment) {
            ConversationFragment temp = (ConversationFragment) followerFragment;
            //Handle the add contact to group from native and unify contact
            if (ContactListFragment.selectedEditableContactList == null) {
                finish();
                return;
            }
            temp.addContact(ContactListFragment.selectedEditableContactList);
        } else if (followerFragment instanceof MessageComposeFragment) {
            MessageComposeFragment temp = (MessageComposeFragment) followerFragment;
            //Handle the add contact to group from native and unify contact
            if (ContactListFragment.selectedEditableContactList == null) {
                finish();
                return;
            } else
            temp.addContact(ContactListFragment.selectedEditableContactList);
        }
    }

    /**
     * Shows pending message alert before leaving the current screen
     * if there are any unsent messages
     */
    private void showPendingMessageAlert(final int dialogType, final int id, final ParcelableMap<Contact> map,
                                         final String threadId, final String searchText, final int unSeenMessageCount) {
        // A new dialog is built only if none is showing. When one is already up, this request
        // neither replaces it nor shows it again, so the first pending action wins.
        if (alertDialog == null || !alertDialog.isShowing()) {
            String title = null;
            if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC)
                title = getString(R.string.mc_app_name);
            else {
                if (MobileCare.isMCUnifyMixed())
                    title = getString(R.string.unify_app_name);
            }
            // A positive count, such as the 10 passed for compose content, selects the compose
            // wording; zero selects the general pending message text.
            String message = unSeenMessageCount > 0 ? getString(R.string.pendingMessage_compose)
                    : getString(R.string.pendingMessage);
            alertDialog = new AlertDialog.Builder(this).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the flag first lets the replayed action pass the pending
                            // check that stopped it.
                            ConversationFragment.isPendingMessage = false;
                            switch (dialogType) {
                                case MENU_SELECTION:
                                    // Menu selection skips the checks in onHomeMenuItemSelected
                                    // and goes straight to selectMenu.
                                    selectMenu(id);
                                    break;
                                case MESSAGE_SELECTION:

                                    break;
                                case BACK_PRESS:
                                    // With a positive count, the default back handling runs
                                    // directly. With zero, onBackPressed runs again and can still
                                    // stop on unsent compose content.
                                    if (unSeenMessageCount > 0)
                                        MCTMessageContainer.super.onBackPressed();
                                    else
                                        onBackPressed();
                                    break;
                                case HEADER_BUTTON_TAP:
                                    // Replays the header button now that the conversation flag is
                                    // cleared.
                                    OnHeaderButtonTapped(id);
                                    break;
                            }
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only dismisses the dialog, leaving the current screen and
                            // draft as they were.
                            alertDialog.dismiss();
                        }
                    }).create();
        }
        // The dialog is shown only if it is not already on screen.
        if (!alertDialog.isShowing())
            alertDialog.show();
    }
}
