/*
 * Tablet screen that shows a staff assignment fragment and, once a patient is picked, a patient
 * home fragment in a second pane beside it. Navigation comes from two menus. The sliding home menu
 * arrives through onHomeMenuItemClick. The fixed left menu list, which also shows the user's
 * on-call state, status icon, avatar and alert badge, calls onHomeMenuItemSelected directly. The
 * fragment reports unsaved edits through onFragmentEditListener into isFragmentEdited, and that
 * flag makes back and menu navigation wait for a confirmation dialog. Confirming clears the flag
 * and replays the original action. Opening the sliding menu hides the fixed left menu, and closing
 * it shows the menu again and refreshes the status icons.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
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
import com.fenranex.aconyx.mc.view.fragments.StaffAssignmentFragment;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Activity that acts as listener for the staff fragment, the home menu, patient selection, patient
 * header taps and attachment selection, so every child callback comes back here.
 */
public class MCTStaffAssignment extends BaseLeftMenuAppCompatActivity implements StaffAssignmentFragment.OnFragmentInteractionListener, OnHomeMenuItemClickListener, PatientListeners.OnPatientSelectedListener, PatientHomeFragment.OnAttachmentSelectedListener, PatientListeners.OnPatientHeaderTappedListener {

    private static final String TAG = "MCTStaffAssignment";
    private AlertDialog alertDialog;
    private MCLeftMenuAdapter mLeftMenuAdapter;
    private SlidingMenu homeMenu;
    /**
     * Set only by the fragment through onFragmentEditListener and cleared when the user confirms
     * leaving; while true, back and menu navigation open the confirmation dialog instead of
     * leaving.
     */
    public boolean isFragmentEdited;
    private RelativeLayout mLeftMenu;
    private ImageView mLeftMenuOnCallIcon, mLeftMenuStatusIcon, mLeftMenuProfIcon;
    private TextView mAllAlertIcon;
    private ListView mLeftMenuListView;
    /**
     * Filled by prepareLeftMenu from the app user; when it is null the avatar and status icons are
     * never set, and the close listener skips the status refresh.
     */
    private UserProfile userProfile;

    public MCTStaffAssignment() {
        super(R.menu.menu_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mctstaff_assignment);

        mLeftMenu = findViewById(R.id.mc_left_menu_layout);
        mLeftMenuOnCallIcon = findViewById(R.id.img_user_oncall_status);
        mLeftMenuStatusIcon = findViewById(R.id.img_user_status);
        mLeftMenuProfIcon = findViewById(R.id.ic_tablet_left_icon);
        mLeftMenuListView = this.findViewById(R.id.ic_tablet_left_menu_list);
        mAllAlertIcon = this.findViewById(R.id.left_menu_all_count);
        // Both menu setups assign the same static selection value; prepareLeftMenu must run during
        // onCreate so that userProfile is set before the close listener reads it.
        prepareMenu();
        prepareLeftMenu();
        // On recreation the fragment manager restores the staff fragment itself, so adding it
        // again would stack a duplicate in the same holder; onBackPressed never calls super, so
        // the back-stack entry is not popped by the back key.
        if (savedInstanceState == null)
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.staff_fragment_holder, new StaffAssignmentFragment()).
                addToBackStack(null).
                commit();
    }

    private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 15;
        setOnHomeMenuItemClickListener(this);
        // The open listener below captures this local menu to hide the keyboard.
        SlidingMenu homeMenu = getSlidingMenu();
        homeMenu.setMode(SlidingMenu.LEFT);
        homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        homeMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        // While the sliding menu is open, the fixed left menu is hidden so the two menus are never
        // shown together.
        homeMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                MCUtil.hideKeyboard(MCTStaffAssignment.this, homeMenu);
                displayHomeMenu();
                mLeftMenu.setVisibility(View.GONE);
            }
        });
        homeMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                mLeftMenu.setVisibility(View.VISIBLE);
                // Status is refreshed on close because it may have changed from the sliding menu,
                // when the left menu was built with a profile.
                if (userProfile != null) {
                    setStatus(userProfile);
                }
            }
        });
    }

    private void prepareLeftMenu() {

        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 15;
        userProfile = MobileCare.getAppUser();
        if (userProfile != null) {
            setStatus(userProfile);
            setUserAvatar();
        }
        // A count of zero or less hides the badge entirely rather than showing "0".
        int allAlertCount = MCUtil.getAllNotifivationCount();
        if (allAlertCount > 0) {
            mAllAlertIcon.setVisibility(View.VISIBLE);
            // The count is turned into a String first because TextView.setText(int) would treat
            // the number as a string resource id.
            mAllAlertIcon.setText("" + allAlertCount);
        } else {
            mAllAlertIcon.setVisibility(View.GONE);
        }
        List<?> menuList = MCUtil.getLeftMenuListItem();
        mLeftMenuAdapter = new MCLeftMenuAdapter(this, menuList);
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are cast to MCMenuItem, and item.id holds the menu resource id
                // matched in onHomeMenuItemSelected; toggle() is skipped here because the sliding
                // menu is not open when this list is tapped.
                MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
                onHomeMenuItemSelected(item.id);
            }
        });
    }

    private void setUserAvatar() {
        String userName = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(), userProfile.getLastName());
        String avatarFileName = userProfile.getAvtarFileName();
        // A profile with an empty avatar file name gets a drawable generated from the formatted
        // name; otherwise the downloader loads the stored avatar into the icon.
        if (avatarFileName.equalsIgnoreCase("")) {
            Drawable drawable = MCUtil.getReversedTextDrawable(MCTStaffAssignment.this, userName);
            mLeftMenuProfIcon.setImageDrawable(drawable);
        } else {

            UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader.getInstance();
            Resources apptResources = MobileCare.app.getResources();
            // The default avatar bitmap is decoded from app resources and set as the placeholder
            // before the fetch so that it is in place while the fetch runs.
            Bitmap avtarImgBitMap = BitmapFactory.decodeResource(apptResources, R.drawable.avatar);
            userAvtarDownloader.setPlaceholder(avtarImgBitMap);


            userAvtarDownloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, userName, true);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment mcPatientList = getSupportFragmentManager().findFragmentById(R.id.staff_patient_list_holder);
        // Unsaved edits are checked whether or not a patient pane is present; with a patient shown
        // and no edits, back finishes the screen directly.
        if (mcPatientList == null || isFragmentEdited) {
            if (isFragmentEdited) {
                // Choosing Yes clears isFragmentEdited and calls this method again; on that second
                // pass the flag is false, so the screen finishes whether or not a patient pane is
                // present.
                showAlert("BACK_PRESSED", 0);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showAlert(final String clickType, final int menuItemId) {
        // Rebuilt whenever not visible so the buttons act on the current click type and menu item
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.msg_assignment_not_saved)
                    .setMessage(R.string.confirm_leave_assignment)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is cleared before the action is replayed, so the replayed
                            // onBackPressed or menu selection goes through instead of opening this
                            // dialog again.
                            isFragmentEdited = false;
                            dialog.dismiss();
                            if (clickType.equals("BACK_PRESSED")) {
                                onBackPressed();
                            } else if (clickType.equals("MENU_CLICK")) {
                                // Replayed menu clicks go through onHomeMenuItemClick, which
                                // toggles the sliding menu before navigating.
                                onHomeMenuItemClick(menuItemId);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        // If a dialog is already on screen it is left as is, so its buttons keep the click type
        // and menu item from the click that opened it.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Updates the left menu's on-call marker and status icon from the profile; it runs at left
     * menu setup and again each time the sliding menu closes.
     */
    private void setStatus(UserProfile userProfile) {

        //check oncall status
        if (userProfile.isOnCall()) {
            mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftMenuOnCallIcon.setVisibility(View.GONE);
        }

        //set user mc status (available/away/busy)
        if (userProfile.getCurrentMCStatus().equals("Available")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
        } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
        } else if (userProfile.getCurrentMCStatus().equals("Away")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        } else {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        }

        //check teleMedicine status
        if (userProfile.isTeleMedicineStatus()) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
        }
    }
    /**
     * Builds the home menu and then shows it; called when the sliding menu opens and when the
     * fragment's header-left button is tapped.
     */
    public void displayHomeMenu() {
        setUpHomeMenu();
        showMenu();
    }

    @Override
    public void onHomeMenuItemClick(int menuItem) {
        toggle();
        onHomeMenuItemSelected(menuItem);
    }

    /**
     * Shared by both menus: with unsaved edits it only opens the confirmation dialog, passing
     * menuItem so that Yes can repeat the selection; otherwise it starts the matching screen.
     */
    public void onHomeMenuItemSelected(int menuItem) {
        MCUtil.performClickVibrate();
        if (isFragmentEdited) {
            showAlert("MENU_CLICK", menuItem);
        } else {
            if (menuItem == R.id.menu_item_home) {
                // Most branches finish this activity and start the target screen by its static
                // action method; logout and staff assignment leave this activity open, and the
                // workflow branch finishes only after starting its activity.
                finish();
                MCHomeScreen.actionMCHomeScreen(this, getClass().getName(), false);
            } else if (menuItem == R.id.menu_item_contacts) {
                finish();
                MCAllContact.actionMCAllContact(this, getClass().getName(), 0);
            } else if (menuItem == R.id.menu_item_messages) {
                finish();
                MCPagerListScreen.actionMCMessage(this, getClass().getName());
            } else if (menuItem == R.id.menu_item_chat) {
                finish();
                MCChatHomeScreen.actionMCChat(this, getClass().getName());
            } else if (menuItem == R.id.menu_item_phone) {
                finish();
                MCCallDialScreen.actionMCCallDialScreen(this, getClass().getName());
            } else if (menuItem == R.id.menu_item_call_logs) {
                finish();
                MCCallLogScreen.actionMCCallLog(MCTStaffAssignment.this,getClass().getName());
            } else if (menuItem == R.id.menu_item_my_meetings) {
                finish();
                MCMyMeetingsScreen.actionMyMeetings(MCTStaffAssignment.this);
            } else if (menuItem == R.id.menu_item_oncall) {
                finish();
                MCOnCall.actionOnCall(MCTStaffAssignment.this, getClass().getName());
            } else if (menuItem == R.id.menu_item_patients) {
                finish();
                MCPatientListScreen.actionPatientList(MCTStaffAssignment.this, getClass().getName());
            } else if (menuItem == R.id.menu_item_video_visit) {
                finish();
                // A role matching "TCC STAFF" in any letter case opens MCVideoVisit; any other
                // role, including a null one, opens MCVideoVisitDr.
                String userRole = MobileCare.getAppUser().getRole();
                if (userRole != null && userRole.equalsIgnoreCase("TCC STAFF")) {
                    MCVideoVisit.actionVideoVisit(MCTStaffAssignment.this, getClass().getName());
                } else {
                    MCVideoVisitDr.actionMCVideoVisitDr(MCTStaffAssignment.this, getClass().getName());
                }
            }else if (menuItem == R.id.menu_item_alerts) {
                finish();
                MCAlertListScreen.actionMCAlert(MCTStaffAssignment.this,getClass().getName());
            } else if (menuItem == R.id.menu_item_personal_reach) {
                finish();
                MCPersonalReach.actionMCPersonalReach(MCTStaffAssignment.this, getClass().getName());
            } else if (menuItem == R.id.menu_item_settings) {
                finish();
                MCSettings.actionSettings(MCTStaffAssignment.this, getClass().getName());
            } else if (menuItem == R.id.menu_item_logout) {
                MCUtil.logOut(this);
            }else if(menuItem == R.id.menu_item_staff_assignment) {
                MCStaffAssignment.actionMCStaffAssignment(MCTStaffAssignment.this);
            }
            else if(menuItem == R.id.menu_item_workflow) {
                PatientListWithWorkFlowActivity.openActivity(this);
                finish();
            }
        }
    }

    @Override
    public void onFragmentInteraction(int id) {
        // Only the header-left button id is handled; other ids reported by the fragment are
        // ignored.
        if (id == R.id.ic_tablet_header_left) {
            displayHomeMenu();
        }
    }

    @Override
    public void onFragmentEditListener(boolean flag) {
        // Lets the fragment switch the unsaved-edit guard on and off as its data changes.
        isFragmentEdited = flag;
    }

    @Override
    public void onPatientSelected(String patientId, String patientMrn, String patientAdmitId, boolean unitFlag, boolean specialityFlag) {
        LogAdapter.debug(TAG, "onPatientSelected: ");
        PatientHomeFragment mcTabletPatientList = new PatientHomeFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // Only the patient id and MRN are put into the fragment's arguments, under the keys
        // "patient_id" and "patient_mrn".
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", patientId);
        bundle.putString("patient_mrn", patientMrn);
        mcTabletPatientList.setArguments(bundle);
        // The animations are set on the transaction before add or replace so that they apply to
        // that change and to its reverse.
        beginTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // The pane is made visible again because onPatientNotSelected hides it; findViewById
        // returns null if the loaded layout has no such view, hence the check.
        View view = findViewById(R.id.staff_patient_list_holder);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // The first selection attaches a fragment; while one is present, later selections
        // replace it with the newly selected patient.
        if (null == supportFragmentManager.findFragmentById(R.id.staff_patient_list_holder)) {
            beginTransaction.add(R.id.staff_patient_list_holder, mcTabletPatientList).commit();
        } else {
            beginTransaction.replace(R.id.staff_patient_list_holder, mcTabletPatientList).commit();
        }
    }

    @Override
    public void onPatientNotSelected() {
        // Removes any patient fragment and then hides the pane, so the staff assignment view is
        // left on its own; the pane is hidden even when no fragment was present.
        Fragment mcPatientList = getSupportFragmentManager().findFragmentById(R.id.staff_patient_list_holder);
        if (mcPatientList != null) {
            getSupportFragmentManager().beginTransaction().remove(mcPatientList).commit();
        }
        View view = findViewById(R.id.staff_patient_list_holder);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPatientHeaderTapped(String patientId, String patientMrn, boolean unitFlag, boolean specialityFlag) {

    }

    @Override
    public void onAttachmentSelectListener(EChartReportAttachment attachment, boolean isFromEchart, boolean isFromImageSection, int position) {
        // Passes the attachment and its flags to MCTPatientContainer together with this screen's
        // patient-pane id and fragment manager, so the attachment opens in the patient pane rather
        // than in the staff holder.
        MCTPatientContainer.patientOptionSelector(attachment, isFromEchart, isFromImageSection, position, R.id.staff_patient_list_holder, getSupportFragmentManager());
    }
}
