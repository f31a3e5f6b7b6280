/*
 * Hosts a patient list in one container and, once a patient is chosen, that patient's workflow
 * list in a second container, alongside a fixed left panel and a sliding menu for moving to other
 * screens. Picking a patient calls displayPatientWorkFlow, which clears the back stack and adds a
 * WorkFlowFragment wired to a WorkFlowPresenter and WorkFlowRepository. Back presses, menu choices
 * and a new patient pick all check the same state first: if the back stack holds more than one
 * entry and a QuestionListFragment sits in the workflow container, an assessment is in progress
 * and the user must confirm before leaving it. A controller notification listener is registered in
 * onResume and removed in onPause, and rebuilds the left panel when the controller calls it.
 */
package com.fenranex.aconyx.mc.view.workflow.patientlist;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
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
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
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
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientListFragment;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mc.view.workflow.questions.QuestionListFragment;
import com.fenranex.aconyx.mc.view.workflow.workflow_list.WorkFlowFragment;
import com.fenranex.aconyx.mc.view.workflow.workflow_list.WorkFlowPresenter;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.aconyx.mcf.workflow.WorkFlowAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Takes callbacks from the patient list, patient home and left menu components; several of these
 * interfaces are answered with empty methods because this screen only needs the list, the menus
 * and the workflow pane.
 */
public class MCTPatientListWithWorkFlowActivity extends BaseLeftMenuAppCompatActivity implements
        View.OnClickListener,
        OnHomeMenuItemClickListener, PatientListeners.OnPatientSelectedListener,
        PatientListFragment.OnPatientRowClickListener,
        PatientListeners.OnMenuButtonTappedListener, PatientListeners.OnPatientListRefreshListener,
        PatientHomeFragment.OnAttachmentSelectedListener, PatientListeners.OnPatientHeaderTappedListener {

    /**
     * Profile of the signed in user, read again from MobileCare.getAppUser() each time the left
     * panel is rebuilt, and reused by the sliding menu's close listener to redraw the status
     * icons.
     */
    private UserProfile userProfile;
    private ImageView mLeftMenuOnCallIcon, mLeftMenuStatusIcon, mLeftMenuProfIcon;
    private ListView mLeftMenuListView;
    private MCLeftMenuAdapter mLeftMenuAdapter;

    /**
     * Set in onCreate, either newly created or looked up from the container after recreation; the
     * lookup can yield null, so every caller checks it first.
     */
    public PatientListFragment patientListFragment;
    private LeftMenuRefreshListener mNotificationListener;
    /**
     * Fixed left panel that is hidden while the sliding menu is open and shown again when it
     * closes, so only one of the two menus is visible at a time.
     */
    private RelativeLayout mLeftMenu;


    /**
     * Hands the home menu resource to the base class.
     */
    public MCTPatientListWithWorkFlowActivity() {
        super(R.menu.menu_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list_with_work_flow);
        // check whether eChart and Patient enabled
        if (!MobileCare.getAppUser().isPatientLinkEnabled()) {
            // When patient linking is off, the activity shows a message and closes, returning
            // before any view lookup, menu setup or fragment transaction takes place.
            Toast.makeText(this, getString(R.string.patient_disabled_msg), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
        mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
        mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
        mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
        mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);

        // Must run after the view lookups above, because it fills mLeftMenuListView and sets the
        // status and avatar image views.
        prepareLeftMenu();

        prepareMenu();

        // The list fragment is only added on a fresh start. After recreation the fragment manager
        // restores it, so the patientListFragment field is looked up from the container instead.
        if (savedInstanceState == null) {
            patientListFragment = new PatientListFragment();
            Bundle bundle = new Bundle();
            // The list fragment receives the selection type under the key PATIENT_SELECTION_TYPE
            // with the value PATIENT_SELECTION_WORKFLOW.
            bundle.putString("PATIENT_SELECTION_TYPE", "PATIENT_SELECTION_WORKFLOW");
            patientListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.container, patientListFragment).commit();
        } else {
            patientListFragment = (PatientListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onBackPressed() {
        // showPatientWorkflows leaves exactly one back stack entry (the workflow list), so with
        // one entry or none a back press closes the activity. With more entries, an active
        // QuestionListFragment handles the press itself; any other fragment is simply popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_workflow);
            // instanceof is false for a null result as well as for other fragment types, so both
            // cases fall through to the plain pop.
            QuestionListFragment questionListFragment = fragment instanceof QuestionListFragment ? (QuestionListFragment) fragment : null;
            if (questionListFragment != null) {
                questionListFragment.onBackPress();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is created once and reused on later resumes; it is registered here and
        // removed in onPause, so the controller only reaches it while the screen is in the
        // foreground.
        if (mNotificationListener == null) {
            mNotificationListener = new LeftMenuRefreshListener();
        }
        MCController.getInstance().setNotificationListener(mNotificationListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        MCController.getInstance().removeNotificationListener();
    }

    @Override
    public void onPatientSelected(String patientName, String mrn, String
            patientAge, boolean isFemale, boolean isAlertExist) {
        // not used in this Activity
    }

    @Override
    public void onPatientNotSelected() {
        // not used in this Activity
    }


    @Override
    public void onMenuButtonTapped() {
        // SlidingMenu (LeftMenu is built using SlidingMenu)
        // DisplayMenu
        displayHomeMenu();
    }

    @Override
    public void onPatientListRefresh() {
        // download patients and refresh patient list
        if (patientListFragment != null) {
            // The refresh reloads the list for the signed in user id. It does nothing if no list
            // fragment is present.
            patientListFragment.fetchPatients(MobileCare.getAppUser().getUserId());
        }
    }

    /**
     * Forwards a favorite change to the list so the row can update; the change is dropped if no
     * list fragment is present.
     */
    @Override
    public void setPatientFavoriteStatus(EChartPatient ePatient) {
        if (patientListFragment != null) {
            patientListFragment.updatePatientFavoriteStatus(ePatient);
        }
    }

    @Override
    public void setPatientFlagStatus(EChartPatient ePatient) {
        // Same forwarding as the favorite status, for the flag status.
        if (patientListFragment == null) return;
        patientListFragment.updatePatientFlagStatus(ePatient);
    }

    @Override
    public void onPatientHeaderTapped(String patientName, String mrn, boolean isFemale, boolean isAlertExist) {
        // nothing on PatientListWithWorkFlowActivity
    }

    @Override
    public void onAttachmentSelectListener(EChartReportAttachment eChartReport, boolean isInPatientToolbar, boolean isWorkFlow, int index) {
        // No use
    }

    private void prepareLeftMenu() {
        // MENU_SELECTED_ITEM is a static field on MCHomeMenuAdapter, so this value is shared with
        // every reader of it; it is set again on each rebuild of the panel and also in
        // prepareMenu.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 16;
        userProfile = MobileCare.getAppUser();
        // With no signed in user the status and avatar are left as they are, but the menu list is
        // still built.
        if (userProfile != null) {
            setStatus(userProfile);
            setUserAvatar();
        }
        mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        // A tap in the fixed panel maps the row's MCMenuItem id straight to
        // onHomeMenuItemSelected; unlike the sliding menu path, it does not toggle a menu first.
        mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onHomeMenuItemSelected(((MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position)).id);
            }
        });
    }

    private void setUserAvatar() {
        String displayName = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(),
                userProfile.getLastName());
        // An empty avatar file name means no picture, so a drawable built from the formatted
        // display name is shown instead; otherwise the downloader fills the icon from its cache or
        // database, with the default avatar as its placeholder.
        if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
            mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(this, displayName));
        } else {
            UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader.getInstance();
            userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
            userAvtarDownloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, displayName, true);
        }
    }

    /**
     * Callers pass the userProfile field, so the on-call flag (read from the field) and the status
     * (read from the argument) come from the same profile.
     */
    private void setStatus(UserProfile profile) {
        if (userProfile.isOnCall()) {
            mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftMenuOnCallIcon.setVisibility(View.GONE);
        }
        // Status matching is case-sensitive. For example, "Busy" gives the busy icon, while "busy"
        // or any unknown value falls through to the away icon.
        if (profile.getCurrentMCStatus().equals("Available")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
        } else if (profile.getCurrentMCStatus().equals("Busy")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
        } else if (profile.getCurrentMCStatus().equals("Away")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        } else {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        }
        // The telemedicine flag overrides the icon chosen above; for example, "Available" with
        // telemedicine on ends with the telemed icon.
        if (profile.isTeleMedicineStatus()) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
        }
    }

    private void prepareMenu() {
        //PatientList related menu initialization
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 16;
        setOnHomeMenuItemClickListener(this);
        SlidingMenu slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        // On opening, the keyboard is hidden, the home menu is set up and the fixed panel is
        // hidden, so the sliding menu is the only menu on screen.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                MCUtil.hideKeyboard(MCTPatientListWithWorkFlowActivity.this, mLeftMenuListView);
                displayHomeMenu();
                mLeftMenu.setVisibility(View.GONE);
            }
        });

        // On closing, the fixed panel returns and its status icons are reapplied from the cached
        // profile.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                mLeftMenu.setVisibility(View.VISIBLE);
                if (userProfile != null) {
                    setStatus(userProfile);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Gives click feedback, then leaves the click handling to the base class.
        MCUtil.performClickVibrate();
        super.onClick(view);
    }

    /**
     * The menu content is set up before it is shown, so each opening shows freshly built items.
     */
    private void displayHomeMenu() {
        setUpHomeMenu();
        showMenu();
    }

    @Override
    public void onHomeMenuItemClick(final int menuItemId) {
        // CallBack method of onHomeMenuItemClickLister
        // MenuClicked from the leftMenu
        toggle();
        onHomeMenuItemSelected(menuItemId);
    }

    public void onHomeMenuItemSelected(final int menuItemId) {
        // user selected menu item
        MCUtil.performClickVibrate();
        // clickMenu has no branch for the workflow id, so choosing the current screen only
        // vibrates and nothing else happens.
        if (menuItemId == R.id.menu_item_workflow) {
            // same activity don't do any thing
            clickMenu(menuItemId);
        } else {
            // check whether workflow is running inside
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // The same in-progress assessment check as in onBackPressed. YES navigates away,
                // NO dismisses the dialog, and because the dialog is cancelable, dismissing it
                // another way also stays on the screen.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_workflow);
                QuestionListFragment questionListFragment = fragment instanceof QuestionListFragment ? (QuestionListFragment) fragment : null;
                if (questionListFragment != null) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.assessment_incomplete)
                            .setMessage(R.string.do_you_want_to_exit_assessment)
                            .setCancelable(true)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    clickMenu(menuItemId);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                } else {
                    clickMenu(menuItemId);
                }
            } else {
                clickMenu(menuItemId);
            }
        }
    }

    private void clickMenu(int menuItemId) {
        // Every branch except logout finishes this activity and then opens the target screen
        // through its static helper, mostly passing this class name as the caller. Logout goes
        // through MCUtil.logOut without finishing here, and an id with no branch does nothing.
        if (menuItemId == R.id.menu_item_home) {
            finish();
            MCHomeScreen.actionMCHomeScreen(this, getClass()
                    .getName(), false);
        } else if (menuItemId == R.id.menu_item_contacts) {
            finish();
            MCAllContact.actionMCAllContact(this, getClass()
                    .getName(), 0);
        } else if (menuItemId == R.id.menu_item_ph_book_contacts) {
            finish();
            MCAnyDocContact.actionMCAnyDocContact(this, getClass()
                    .getName(), 6);
        } else if (menuItemId == R.id.menu_item_messages) {
            finish();
            MCPagerListScreen.actionMCMessage(this, getClass()
                    .getName());
        } else if (menuItemId == R.id.menu_item_chat) {
            finish();
            MCChatHomeScreen.actionMCChat(this, getClass()
                    .getName());
        } else if (menuItemId == R.id.menu_item_phone) {
            finish();
            MCCallDialScreen.actionMCCallDialScreen(this, getClass()
                    .getName());
        } else if (menuItemId == R.id.menu_item_call_logs) {
            finish();
            MCCallLogScreen.actionMCCallLog(this, getClass()
                    .getName());
        } else if (menuItemId == R.id.menu_item_my_meetings) {
            finish();
            MCMyMeetingsScreen.actionMyMeetings(this);
        } else if (menuItemId == R.id.menu_item_oncall) {
            finish();
            MCOnCall.actionOnCall(this, getClass().getName());
        } else if (menuItemId == R.id.menu_item_patients) {
            finish();
            MCPatientListScreen.actionPatientList(this, getClass().getName());
        }else if (menuItemId == R.id.menu_item_video_visit) {
            finish();
            // The role decides the video visit screen: "TCC STAFF" in any letter case opens
            // MCVideoVisit, while a null or any other role opens MCVideoVisitDr.
            String _role = MobileCare.getAppUser().getRole();
            if (_role != null && _role.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(this, getClass()
                        .getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(this, getClass()
                        .getName());
            }
        } else if (menuItemId == R.id.menu_item_alerts) {
            finish();
            MCAlertListScreen.actionMCAlert(this, getClass()
                    .getName());
        } else if (menuItemId == R.id.menu_item_personal_reach) {
            finish();
            MCPersonalReach.actionMCPersonalReach(this, getClass()
                    .getName());
        } else if (menuItemId == R.id.menu_item_settings) {
            finish();
            MCSettings.actionSettings(this, getClass().getName());
        } else if (menuItemId == R.id.menu_item_logout) {
            MCUtil.logOut(this);
        } else if (menuItemId == R.id.menu_item_staff_assignment) {
            finish();
            MCStaffAssignment.actionMCStaffAssignment(this);
        }
    }

    /**
     * The controller may call updateMenu from any thread. runOnUiThread runs the rebuild on the UI
     * thread, and the rebuild replaces the whole left panel: profile, status, avatar and a new
     * adapter.
     */
    public class LeftMenuRefreshListener extends MCViewListener {
        @Override
        public void updateMenu() {
            runOnUiThread(new Runnable() {
                public void run() {
                    prepareLeftMenu();
                }
            });
        }
    }

    public void displayPatientWorkFlow(EChartPatient eChartPatient) {
        // Before another patient's workflows replace the current ones, an open
        // QuestionListFragment triggers the same confirmation used for menu navigation.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_workflow);
            QuestionListFragment questionListFragment = fragment instanceof QuestionListFragment ? (QuestionListFragment) fragment : null;
            if (questionListFragment != null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.assessment_incomplete)
                        .setMessage(R.string.do_you_want_to_exit_assessment)
                        .setCancelable(true)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showPatientWorkflows(eChartPatient);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            } else {
                showPatientWorkflows(eChartPatient);
            }
        } else {
            showPatientWorkflows(eChartPatient);
        }
    }

    private void showPatientWorkflows(EChartPatient eChartPatient) {
        Bundle bundle = new Bundle();
        // The patient travels as a Parcelable under patient_info, and the same bundle goes to both
        // the fragment and the presenter.
        bundle.putParcelable("patient_info", eChartPatient);
        WorkFlowFragment workFlowFragment = new WorkFlowFragment();
        workFlowFragment.setArguments(bundle);
        // Popping inclusive with a null name clears every entry, including any question list. It
        // is queued ahead of the add below, so afterwards the new workflow fragment is the only
        // entry and the back stack count is 1.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().add(R.id.container_workflow, workFlowFragment).addToBackStack(null).commit();
        // The repository is built from the controller's shared WorkFlowAdapter with null as its
        // first argument. The presenter is given the bundle, the repository and the fragment, and
        // this activity keeps no reference to it.
        WorkFlowAdapter workFlowAdapter = MCController.getInstance().getWorkFlowAdapter();
        WorkFlowRepository workFlowRepository = new WorkFlowRepository(null, workFlowAdapter);
        new WorkFlowPresenter(bundle, workFlowRepository, workFlowFragment);
    }
}
