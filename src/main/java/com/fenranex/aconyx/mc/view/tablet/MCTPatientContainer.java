/*
 * Hosts the tablet patient screen: a patient list pane beside a patient information pane, with a
 * fixed left menu rail and a sliding home menu. On first creation, onCreate does one of two
 * things. It either shows the list with a patient home view, or, when launched through
 * actionPatientAttachment with a report attachment, opens the report that attachment names through
 * openPatientReport. Later navigation arrives through the fragment listener callbacks (patient
 * selected, attachment chosen, header tapped), which stack report or home views onto the
 * information pane through patientOptionSelector or showPatientHome. A notification listener is
 * registered with MCController only between onResume and onPause, and it rebuilds the left rail on
 * the UI thread. onBackPressed inspects the topmost information fragment to decide whether to
 * leave the screen or pop the back stack.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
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
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesFragment;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorDetailsFragment;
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
import com.fenranex.aconyx.mc.view.fragments.VitalSignGraphFragment;
import com.fenranex.aconyx.mc.view.fragments.VitalSignTableFragment;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Acting as the listener for every patient fragment interface lets this one activity route all
 * pane changes. The same instance is also registered in prepareMenu as the receiver of sliding
 * home menu clicks.
 */
public class MCTPatientContainer extends BaseLeftMenuAppCompatActivity implements
        View.OnClickListener, OnHomeMenuItemClickListener,
        PatientListeners.OnPatientSelectedListener, PatientListFragment.OnPatientRowClickListener,
        PatientListeners.OnMenuButtonTappedListener,
        PatientListeners.OnPatientListRefreshListener, PatientHomeFragment.OnAttachmentSelectedListener,
        PatientListeners.OnPatientHeaderTappedListener {

    /**
     * Intent extra key under which actionPatientAttachment stores the report attachment and
     * onCreate reads it back; writer and reader must use this same constant.
     */
    private static final String KEY_PAT_REPORT_ATT = "pat_report_attachment";

    /**
     * Fixed tablet left rail; it is hidden while the sliding menu is open and shown again when it
     * closes, so only one of the two menus is visible at a time.
     */
    private RelativeLayout mLeftMenu;
    private ImageView mLeftMenuOnCallIcon;
    private ImageView mLeftMenuProfIcon;
    private ImageView mLeftMenuStatusIcon;
    /**
     * Created once in onResume and reused afterwards; handed to MCController while the screen is
     * resumed and removed again in onPause.
     */
    private LeftMenuRefreshListener mNotificationListener;
    private MCLeftMenuAdapter mLeftMenuAdapter;
    private ListView mLeftMenuListView;
    /**
     * App user captured in prepareLeftMenu; the sliding menu close handler reads it to refresh the
     * status icons and skips that step when it is null.
     */
    private UserProfile userProfile;

    /**
     * Assigned only on a fresh start in onCreate; the list callbacks below check it for null, so
     * after a recreation or a gated finish they do nothing.
     */
    private PatientListFragment patientListFrag;

    public MCTPatientContainer() {
        // Hands the home options menu resource to the base left-menu activity, which owns the
        // sliding menu.
        super(R.menu.menu_home);
    }

    /**
     * Starts this screen with a report attachment as an intent extra. onCreate then opens the view
     * selected by that attachment's report id instead of the default patient home view. The
     * attachment is read back with getParcelableExtra, so it travels as a Parcelable.
     */
    public static void actionPatientAttachment(Context context,
                                               EChartReportAttachment attachment) {
        Intent intent = new Intent();
        intent.setClass(context, MCTPatientContainer.class);
        intent.putExtra(KEY_PAT_REPORT_ATT, attachment);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // findFragmentById gives the fragment most recently added to the information pane. After
        // patientOptionSelector or showPatientHome stacks a view, it is that top view, not the one
        // beneath it, that decides what Back does.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frag_patient_info);
        // Patient home is treated as the base of the pane, so Back leaves the screen instead of
        // popping. During a call it only finishes this activity; otherwise it calls
        // MCUtil.showHomeScreen with this class name.
        if(fragment instanceof PatientHomeFragment) {
            if(MCController.getInstance().isCallMode()) {
                finish();
            } else {
                MCUtil.showHomeScreen(this, getClass().getName());
            }
        } else if (fragment instanceof PatientVitalSignFragment) {
            // A vital sign view whose isVisiPatient returns true is handled like the base view and
            // goes to the home screen. Any other vital sign view is popped by the default Back
            // handling.
            if(((PatientVitalSignFragment)fragment).isVisiPatient()) {
                MCUtil.showHomeScreen(this, getClass().getName());
            } else {
                super.onBackPressed();
            }
        } else if (fragment instanceof PatientMonitorDetailsFragment) {
            // Same rule as the vital sign case, applied to the monitor details view.
            if(((PatientMonitorDetailsFragment)fragment).isVisiPatient()) {
                MCUtil.showHomeScreen(this, getClass().getName());
            } else {
                super.onBackPressed();
            }
        }else {
            // Any other fragment, or an empty pane, uses the default behaviour: pop the fragment
            // back stack, or finish the activity when the stack is empty.
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patient_container);
        // Gate on the user's patient link setting: without it a long toast is shown and the
        // activity finishes. The return is needed because finish only schedules teardown. Without
        // it, the rest of onCreate would still bind views and commit fragments on a closing
        // activity.
        if (!MobileCare.getAppUser().isPatientLinkEnabled()) {
            Toast.makeText(this, getString(R.string.patient_disabled_msg),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // These lookups must follow setContentView and precede prepareLeftMenu, which writes the
        // status icons, avatar and list adapter into these views.
        mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
        mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
        mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
        mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
        mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
        prepareLeftMenu();
        prepareMenu();
        // Only on a fresh start. After a recreation the FragmentManager restores both panes
        // itself, and adding them again would stack duplicate fragments.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            EChartReportAttachment attachment = null;
            // The extra is present only when the screen was started through
            // actionPatientAttachment; a plain launch leaves attachment null and takes the default
            // branch.
            if (intent.hasExtra(KEY_PAT_REPORT_ATT)) {
                attachment = (EChartReportAttachment) intent
                        .getParcelableExtra(KEY_PAT_REPORT_ATT);
            }
            Fragment fragment = null;
            FragmentTransaction fragTransaction = getSupportFragmentManager()
                    .beginTransaction();
            if (attachment == null) {
                // Default layout: patient list on the left and patient home on the right, in one
                // committed transaction. It is added to the back stack, but onBackPressed
                // intercepts Back whenever the home view is on top, so Back never pops this entry.
                patientListFrag = new PatientListFragment();
                fragTransaction.replace(R.id.frag_patient_list, patientListFrag);
                fragment = new PatientHomeFragment();
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
            } else {
                // Attachment launch: the list receives the attachment's patient id, MRN and device
                // flag as arguments. openPatientReport then queues the report view on the same
                // transaction.
                patientListFrag = new PatientListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("device_flag", attachment.getmVisiDevice());
                patientListFrag.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_list,
                        patientListFrag);
                // openPatientReport only queues a replace, and the commit below applies the list
                // and report together. This transaction adds no back stack entry, so Back from an
                // unhandled report view finishes the activity.
                openPatientReport(attachment, fragTransaction);
                fragTransaction.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lazily created the first time and reused, so MCController receives the same listener
        // object on every resume.
        if (mNotificationListener == null) {
            mNotificationListener = new LeftMenuRefreshListener();
        }
        // Paired with removeNotificationListener in onPause, so menu refreshes reach this screen
        // only while it is in the foreground.
        MCController.getInstance().setNotificationListener(mNotificationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        MCController.getInstance().removeNotificationListener();
    }

    /**
     * prepare Left menu
     */

    private void prepareLeftMenu() {
        // MENU_SELECTED_ITEM is a static field shared by every screen that uses MCHomeMenuAdapter.
        // This screen writes its own value each time it builds a menu, overwriting whatever
        // another screen left there.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 7;
        // The profile is fetched again on each call, so a rebuild triggered by
        // LeftMenuRefreshListener picks up changed status or avatar data. With no user, the icons
        // keep whatever they showed before.
        userProfile = MobileCare.getAppUser();
        if (userProfile != null) {
            setStatus(userProfile);
            setUserAvatar();
        }
        //prepare Left Menu content
        mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rail items carry the same ids as the home menu, so a rail tap ends in the same
                // onHomeMenuItemSelected dispatch as a sliding menu tap. The rail path skips the
                // toggle because the rail is not the sliding menu.
                MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
                onHomeMenuItemSelected(item.id);
            }
        });
    }


    private void setUserAvatar() {
        // The formatted full name is used twice: as the text drawable when there is no avatar
        // file, and as the label handed to the downloader.
        String userFullName = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(), userProfile.getLastName());
        // An empty avatar file name means there is no picture, and the icon becomes a reversed
        // text drawable built from the user's name.
        if (userProfile.getAvtarFileName().equalsIgnoreCase(""))
            mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(this, userFullName));
        else {
            // Otherwise the shared downloader is given a placeholder avatar decoded from
            // resources, then looks the picture up by user id in its cache or database and fills
            // the rail icon.
            UserAvtarDownloader downloaderTask = UserAvtarDownloader.getInstance();
            downloaderTask.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
            downloaderTask.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, userFullName, true);
        }
    }

    private void setStatus(UserProfile profile) {
        // The on-call badge is shown or removed entirely (GONE, not just hidden) purely from the
        // on-call flag.
        if (userProfile.isOnCall()) {
            mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftMenuOnCallIcon.setVisibility(View.GONE);
        }
        // Status strings are matched exactly and case-sensitively. Available and Busy get their
        // own icons; Away and any other value, for example a lowercase "busy", show the away icon.
        if (profile.getCurrentMCStatus().equals("Available")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
        } else if (profile.getCurrentMCStatus().equals("Busy")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
        } else if (profile.getCurrentMCStatus().equals("Away")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        } else {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        }
        // Checked last so that telemedicine overrides whichever presence icon was just chosen; for
        // example, a Busy user with telemedicine on shows the telemedicine icon.
        if (profile.isTeleMedicineStatus()) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
        }
    }

    private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 7;
        // Registers this activity as the receiver of sliding menu item clicks, which arrive in
        // onHomeMenuItemClick.
        setOnHomeMenuItemClickListener(this);
        SlidingMenu slidingMenu = getSlidingMenu();
        // Left-side sliding menu that can be dragged open from anywhere on the screen; its width
        // comes from the slidingmenu_offset dimension.
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                // On open: hide the soft keyboard, fill and show the home menu, then hide the
                // fixed rail so the two menus do not overlap.
                MCUtil.hideKeyboard(MCTPatientContainer.this, mLeftMenuListView);
                displayHomeMenu();
                mLeftMenu.setVisibility(View.GONE);
            }
        });
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                // On close the rail returns and its status icons are redrawn from the stored
                // profile object, so the rail shows that object's current values.
                mLeftMenu.setVisibility(View.VISIBLE);
                if (userProfile != null) {
                    setStatus(userProfile);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Gives vibration feedback before passing the click to the base activity's handling.
        MCUtil.performClickVibrate();
        super.onClick(view);
    }

    private void displayHomeMenu() {
        // setUpHomeMenu runs before showMenu, so the menu content is in place before the menu
        // slides in.
        setUpHomeMenu();
        showMenu();
    }

    @Override
    public void onHomeMenuItemClick(int id) {
        // toggle closes the sliding menu before the chosen screen is started, so this screen is
        // not left with the menu open.
        toggle();
        onHomeMenuItemSelected(id);
    }

    public void onHomeMenuItemSelected(int id) {
        MCUtil.performClickVibrate();
        // Each branch starts one screen, passing this class name wherever the target accepts a
        // caller name. An id that matches no branch does nothing beyond the vibration.
        if (id == R.id.menu_item_home) {
            MCHomeScreen.actionMCHomeScreen(this, getClass().getName(), false);
        } else if (id == R.id.menu_item_contacts) {
            MCAllContact.actionMCAllContact(this, getClass().getName(), 0);
        } else if (id == R.id.menu_item_ph_book_contacts) {
            MCAnyDocContact.actionMCAnyDocContact(this,
                    getClass().getName(),
                    6);
        } else if (id == R.id.menu_item_messages) {
            MCPagerListScreen.actionMCMessage(this, getClass().getName());
        } else if (id == R.id.menu_item_chat) {
            MCChatHomeScreen.actionMCChat(this, getClass().getName());
        } else if (id == R.id.menu_item_phone) {
            MCCallDialScreen.actionMCCallDialScreen(this, getClass().getName());
        } else if (id == R.id.menu_item_call_logs) {

        } else if (id == R.id.menu_item_my_meetings) {
            MCMyMeetingsScreen.actionMyMeetings(this);
        } else if (id == R.id.menu_item_oncall) {
            MCOnCall.actionOnCall(this, getClass().getName());
        } else if (id == R.id.menu_item_patients) {
            MCPatientListScreen.actionPatientList(this, getClass().getName());
        } else if (id == R.id.menu_item_video_visit) {
            // The role is compared case-insensitively with TCC STAFF. A null role, or any other
            // value, opens the doctor video visit screen instead.
            String userRole = MobileCare.getAppUser().getRole();
            if (userRole != null && userRole.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(this, getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(this, getClass().getName());
            }
        } else if (id == R.id.menu_item_alerts) {
            MCAlertListScreen.actionMCAlert(this, getClass().getName());
        } else if (id == R.id.menu_item_personal_reach) {
            MCPersonalReach.actionMCPersonalReach(this, getClass().getName());
        } else if (id == R.id.menu_item_settings) {
            MCSettings.actionSettings(this, getClass().getName());
        } else if (id == R.id.menu_item_logout) {
            // Logout is delegated entirely to MCUtil with this activity as context.
            MCUtil.logOut(this);
        } else if(id == R.id.menu_item_staff_assignment) {
            MCStaffAssignment.actionMCStaffAssignment(this);
        } else if(id == R.id.menu_item_workflow) {
            PatientListWithWorkFlowActivity.openActivity(this);
        }
    }

    /**
     * Opens patient report view
     *
     * @param attachment
     * @param fragTransaction
     */
    private void openPatientReport(EChartReportAttachment attachment,
                                   FragmentTransaction fragTransaction) {
        Fragment fragment = null;
        // The report id is parsed with Integer.parseInt, which throws NumberFormatException for a
        // non-numeric id; called from onCreate, that would stop the screen from starting. Each
        // case queues a replace of the information pane on the caller's transaction, without
        // committing and without a back stack entry. Ids 14, 18 and any unlisted value match no
        // case and add no information fragment to the transaction.
        switch (Integer.parseInt(attachment.getReportId())) {
            case 1:
                // Every case passes the patient id and MRN. The vital sign and monitor cases (3,
                // 4, 12, 15, 16 and 17) also pass the device flag. None of these bundles sets the
                // call_attachment or pat_rec_att flags.
                fragment = new PatientHomeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 2:
                fragment = new PatientDetailFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 3:
                fragment = new PatientVitalSignFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("device_flag", attachment.getmVisiDevice());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 4:
                fragment = new VitalSignGraphFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("device_flag", attachment.getmVisiDevice());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 5:
                fragment = new PatientLabResultFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 6:
                // Lab detail and lab history (6 and 7) also need the lab result id to select the
                // result.
                fragment = new PatientLabResultDetailFragment();
                bundle = new Bundle();
                bundle.putString("lab_result_id", attachment.getLabResultId());
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 7:
                fragment = new PatientLabHistoryFragment();
                bundle = new Bundle();
                bundle.putString("lab_result_id", attachment.getLabResultId());
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 8:
                fragment = new PatientMedicationFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 9:
                fragment = new PatientClinicalNotesFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 10:
                fragment = new PatientImagingReportFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 11:
                // In this path, imaging detail takes its report name from the attachment's lab
                // result id, alongside the order type and order number.
                fragment = new PatientImagingDetailFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("report_name", attachment.getLabResultId());
                bundle.putString("imaging_report_type", attachment.getReportOrderType());
                bundle.putString("imaging_report_no", attachment.getReportOrderNumber());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 12:
                fragment = new VitalSignTableFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("device_flag", attachment.getmVisiDevice());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 13:
                // Imaging group likewise takes the lab result id as its report name.
                fragment = new PatientImagingGroupFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("report_name", attachment.getLabResultId());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 15:
                fragment = new PatientMonitorDetailsFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("device_flag", attachment.getmVisiDevice());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 16:
                fragment = new MonitorGraphFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("device_flag", attachment.getmVisiDevice());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;
            case 17:
                fragment = new MonitorTableFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putString("device_flag", attachment.getmVisiDevice());
                fragment.setArguments(bundle);
                fragTransaction.replace(R.id.frag_patient_info, fragment);
                break;

        }

    }

    @Override
    public void onPatientSelected(String patientId, String patientMRN, String deviceFlag, boolean isDataPresent, boolean callAttachment) {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", patientId);
        bundle.putString("patient_mrn", patientMRN);
        // A device flag of exactly "1" sends the selection straight to the vital sign view. The
        // attachment is built from the id, MRN and flag, with blank strings for the remaining
        // constructor arguments, and is stacked as report id 3 with a back stack entry. Example:
        // flag "1" adds PatientVitalSignFragment on top of the pane; flag null or "0" goes to the
        // home branch instead.
        if (deviceFlag != null && deviceFlag.equals("1")) {
            EChartReportAttachment attachment = new EChartReportAttachment(patientId, patientMRN, "", "", "", "", "", "", deviceFlag);
            patientOptionSelector(attachment, isDataPresent, callAttachment, 3, R.id.frag_patient_info, getSupportFragmentManager());
        } else {
            // replace removes every fragment currently in the information pane, stacked report
            // views included, and puts patient home there. This change adds no back stack entry.
            PatientHomeFragment patFragment = new PatientHomeFragment();
            patFragment.setArguments(bundle);
            fragTransaction.replace(R.id.frag_patient_info, patFragment);
            fragTransaction.commit();
        }
    }

    @Override
    public void onPatientNotSelected() {

    }

    @Override
    public void onMenuButtonTapped() {
        // The list's menu button opens the same sliding home menu as dragging it open, including
        // hiding the rail through the open listener.
        displayHomeMenu();
    }

    @Override
    public void onPatientListRefresh() {
        // Reloads the list for the current app user's id; it does nothing when no list fragment
        // was created by this activity.
        if (patientListFrag != null) {
            patientListFrag.fetchPatients(MobileCare.getAppUser().getUserId());
        }
    }

    /**
     * Static so that any host can stack a patient view onto any container through its own
     * FragmentManager. Each case builds its fragment, fills a bundle, adds it on top with add
     * rather than replace, and commits with a back stack entry so Back removes just that view.
     * Report ids 1, 14 and unlisted values match no case, begin no transaction and change nothing.
     */
    public static void patientOptionSelector(EChartReportAttachment attachment,
                                             boolean isCallAttachment, boolean patRecAtt, int reportId, int containerId, FragmentManager mContext) {
        switch (reportId) {
            case 2:
                // Apart from add notes, every case passes the patient id, the MRN, and the two
                // booleans as call_attachment and pat_rec_att.
                FragmentTransaction fragTransaction = mContext.beginTransaction();
                PatientDetailFragment patDetailFrag = new PatientDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                patDetailFrag.setArguments(bundle);
                fragTransaction.add(containerId, patDetailFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 3:
                // Cases 3, 4, 12, 15, 16 and 17 also pass the device flag, which the vital sign
                // and monitor views receive; for example, report id 3 from onPatientSelected
                // arrives here with device_flag "1".
                fragTransaction = mContext.beginTransaction();
                PatientVitalSignFragment patVitalFrag = new PatientVitalSignFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                bundle.putString("device_flag", attachment.getmVisiDevice());
                patVitalFrag.setArguments(bundle);
                fragTransaction.add(containerId, patVitalFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 4:
                fragTransaction = mContext.beginTransaction();
                VitalSignGraphFragment patVitalGraphFragment = new VitalSignGraphFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                bundle.putString("device_flag", attachment.getmVisiDevice());
                patVitalGraphFragment.setArguments(bundle);
                fragTransaction.add(containerId, patVitalGraphFragment);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 5:
                fragTransaction = mContext.beginTransaction();
                PatientLabResultFragment pLabResultFrag = new PatientLabResultFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pLabResultFrag.setArguments(bundle);
                fragTransaction.add(containerId, pLabResultFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 6:
                fragTransaction = mContext.beginTransaction();
                PatientLabResultDetailFragment pLabDetailFrag = new PatientLabResultDetailFragment();
                bundle = new Bundle();
                // Lab detail and lab history also carry the lab result id so the fragment can
                // select the result.
                bundle.putString("lab_result_id", attachment.getLabResultId());
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pLabDetailFrag.setArguments(bundle);
                fragTransaction.add(containerId, pLabDetailFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 7:
                fragTransaction = mContext.beginTransaction();
                PatientLabHistoryFragment pLabHistoryFrag = new PatientLabHistoryFragment();
                bundle = new Bundle();
                bundle.putString("lab_result_id", attachment.getLabResultId());
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pLabHistoryFrag.setArguments(bundle);
                fragTransaction.add(containerId, pLabHistoryFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 8:
                fragTransaction = mContext.beginTransaction();
                PatientMedicationFragment pMedReconFrag = new PatientMedicationFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pMedReconFrag.setArguments(bundle);
                fragTransaction.add(containerId, pMedReconFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 9:
                fragTransaction = mContext.beginTransaction();
                PatientClinicalNotesFragment pClinicNoteFrag = new PatientClinicalNotesFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pClinicNoteFrag.setArguments(bundle);
                fragTransaction.add(containerId, pClinicNoteFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 10:
                fragTransaction = mContext.beginTransaction();
                PatientImagingReportFragment pImagingReportFrag = new PatientImagingReportFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pImagingReportFrag.setArguments(bundle);
                fragTransaction.add(containerId, pImagingReportFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 11:
                fragTransaction = mContext.beginTransaction();
                PatientImagingDetailFragment pImagingDetailFrag = new PatientImagingDetailFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                // In this path, imaging detail takes its report name from the attachment's report
                // name field, along with the order type and order number.
                bundle.putString("report_name", attachment.getReportName());
                bundle.putString("imaging_report_type", attachment.getReportOrderType());
                bundle.putString("imaging_report_no", attachment.getReportOrderNumber());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pImagingDetailFrag.setArguments(bundle);
                fragTransaction.add(containerId, pImagingDetailFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 12:
                fragTransaction = mContext.beginTransaction();
                VitalSignTableFragment patVitalGraphTableFragment = new VitalSignTableFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                bundle.putString("device_flag", attachment.getmVisiDevice());
                patVitalGraphTableFragment.setArguments(bundle);
                fragTransaction.add(containerId, patVitalGraphTableFragment);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 13:
                fragTransaction = mContext.beginTransaction();
                PatientImagingGroupFragment pImagingGroupFrag = new PatientImagingGroupFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                // Imaging group takes the lab result id as its report name, the same as in
                // openPatientReport.
                bundle.putString("report_name", attachment.getLabResultId());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                pImagingGroupFrag.setArguments(bundle);
                fragTransaction.add(containerId, pImagingGroupFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;
            case 15:
                fragTransaction = mContext.beginTransaction();
                PatientMonitorDetailsFragment patMonitorDetailFrag = new PatientMonitorDetailsFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                bundle.putString("device_flag", attachment.getmVisiDevice());
                patMonitorDetailFrag.setArguments(bundle);
                fragTransaction.add(containerId, patMonitorDetailFrag);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;

            case 16:
                fragTransaction = mContext.beginTransaction();
                MonitorGraphFragment patMonitorGraphFragment = new MonitorGraphFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                bundle.putString("device_flag", attachment.getmVisiDevice());
                patMonitorGraphFragment.setArguments(bundle);
                fragTransaction.add(containerId, patMonitorGraphFragment);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;

            case 17:
                fragTransaction = mContext.beginTransaction();
                MonitorTableFragment patMonitorTableFragment = new MonitorTableFragment();
                bundle = new Bundle();
                bundle.putString("patient_id", attachment.getPatientId());
                bundle.putString("patient_mrn", attachment.getPatientMRN());
                bundle.putBoolean("call_attachment", isCallAttachment);
                bundle.putBoolean("pat_rec_att", patRecAtt);
                bundle.putString("device_flag", attachment.getmVisiDevice());
                patMonitorTableFragment.setArguments(bundle);
                fragTransaction.add(containerId, patMonitorTableFragment);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;

            case 18:
                fragTransaction = mContext.beginTransaction();
                // Add notes is created through the fragment's own factory, with null as the first
                // argument plus the patient id, MRN and device flag. This case passes neither
                // call_attachment nor pat_rec_att.
                PatientMonitorAddNotesFragment patientMonitorAddNotesFragment = PatientMonitorAddNotesFragment.getPatientMonitorAddNotesFragment(null,
                        attachment.getPatientId(), attachment.getPatientMRN(), attachment.getmVisiDevice());
                fragTransaction.add(containerId, patientMonitorAddNotesFragment);
                fragTransaction.addToBackStack(null);
                fragTransaction.commit();
                break;

            // Unknown ids fall through without beginning a transaction, so the container is left
            // exactly as it was.
            default:
                break;
        }

    }

    @Override
    public void onAttachmentSelectListener(EChartReportAttachment attachment,
                                           boolean isCallAttachment, boolean attRead, int reportId) {
        // Attachments chosen in the patient home view are stacked on the information pane, with
        // attRead passed on as the pat_rec_att flag.
        patientOptionSelector(attachment, isCallAttachment, attRead, reportId, R.id.frag_patient_info, getSupportFragmentManager());
    }

    @Override
    public void setPatientFavoriteStatus(EChartPatient patient) {
        // Favourite changes made in the information pane are forwarded to the list so its rows
        // stay in step; skipped when no list fragment was created here.
        if (patientListFrag != null) {
            patientListFrag.updatePatientFavoriteStatus(patient);
        }
    }

    @Override
    public void setPatientFlagStatus(EChartPatient patient) {
        // Flag status changes are forwarded the same way, written as an early return when there is
        // no list fragment.
        if (patientListFrag == null)
            return;
        patientListFrag.updatePatientFlagStatus(patient);
    }

    /**
     * Stacks a fresh patient home view onto the given container with a back stack entry, in the
     * same way patientOptionSelector stacks reports. isDataPresent is stored under call_attachment
     * and callAttachment under pat_rec_att.
     */
    public static void showPatientHome(String patientId, String patientMRN, boolean isDataPresent, boolean callAttachment, int containerId, FragmentManager mContext) {
        FragmentTransaction fragTransaction = mContext.beginTransaction();
        PatientHomeFragment patientHomeFrag = new PatientHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", patientId);
        bundle.putString("patient_mrn", patientMRN);
        bundle.putBoolean("call_attachment", isDataPresent);
        bundle.putBoolean("pat_rec_att", callAttachment);
        patientHomeFrag.setArguments(bundle);
        fragTransaction.add(containerId, patientHomeFrag);
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }

    @Override
    public void onPatientHeaderTapped(String patientId, String patientMRN, boolean isDataPresent, boolean patRecAtt) {
        // Tapping the patient header puts a new patient home on top of the information pane.
        // Because home is then the top fragment, the next Back leaves the screen instead of
        // popping back to the view beneath.
        showPatientHome(patientId, patientMRN, isDataPresent, patRecAtt, R.id.frag_patient_info, getSupportFragmentManager());
    }

    /**
     * Inner class so it can reach runOnUiThread and prepareLeftMenu on this activity; MCController
     * holds an instance only between onResume and onPause.
     */
    public class LeftMenuRefreshListener extends MCViewListener {
        @Override
        public void updateMenu() {
            // updateMenu may arrive off the main thread, so the rail rebuild is posted to the UI
            // thread before it touches any views.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    prepareLeftMenu();
                }
            });
        }
    }

}
