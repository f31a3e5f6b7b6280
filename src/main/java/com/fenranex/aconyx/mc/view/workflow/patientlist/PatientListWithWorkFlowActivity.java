/*
 * Shows the patient list in workflow selection mode, with a left sliding home menu for moving to
 * other screens. openActivity starts the tablet or phone variant in a new task. onCreate attaches
 * or recovers a PatientListFragment and then configures the menu. Menu taps close the drawer and
 * navigate after a delay, and favorite or flag changes are forwarded to the fragment. A static
 * reference to the live instance is set in onCreate and cleared in onDestroy, so getInstance
 * returns null when none is alive.
 */
package com.fenranex.aconyx.mc.view.workflow.patientlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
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
import com.fenranex.aconyx.mc.view.fragments.PatientListFragment;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class PatientListWithWorkFlowActivity extends BaseLeftMenuAppCompatActivity implements PatientListeners.OnMenuButtonTappedListener, OnHomeMenuItemClickListener, PatientListFragment.OnPatientRowClickListener {

    /**
     * Holds the delayed navigation runnable; onHomeMenuItemClick clears it before each post, so
     * only the last tapped item navigates.
     */
    private final Handler mDrawerHandler = new Handler();
    /**
     * Static, so it outlives any single screen; it must be cleared in onDestroy or it keeps a
     * destroyed activity reachable.
     */
    private static PatientListWithWorkFlowActivity patientlistActivity;
    public PatientListFragment patientListFragment;

    public static PatientListWithWorkFlowActivity getInstance() {
        return patientlistActivity;
    }

    public PatientListWithWorkFlowActivity() {
        super(R.menu.menu_home);
    }

    public static void openActivity(Context context) {
        Intent intent = new Intent();
        // On tablets the MCTPatientListWithWorkFlowActivity variant is started instead of this
        // class.
        if (MobileCare.sIsTablet) {
            intent.setClass(context, MCTPatientListWithWorkFlowActivity.class);
        } else {
            intent.setClass(context, PatientListWithWorkFlowActivity.class);
        }
        // NEW_TASK lets a Context that is not an Activity start this screen without an exception.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list_with_work_flow);
        patientlistActivity = this;
        // The argument puts the fragment into workflow selection mode; a fragment is built even on
        // recreation, where it is then discarded.
        patientListFragment = new PatientListFragment();
        Bundle args = new Bundle();
        args.putString("PATIENT_SELECTION_TYPE", "PATIENT_SELECTION_WORKFLOW");
        patientListFragment.setArguments(args);
        // After recreation the fragment manager has already restored the fragment, so adding again
        // would stack a second copy; the field is re-pointed at the restored one, which can be
        // null if the container holds nothing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, patientListFragment)
                    .commit();
        } else {
            patientListFragment = (PatientListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        prepareMenu();
    }

    private void prepareMenu() {
        // A shared static field on the adapter, so any other screen that writes it overwrites this
        // value.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 16;
        setOnHomeMenuItemClickListener(this);
        final SlidingMenu homeMenu = getSlidingMenu();
        homeMenu.setMode(SlidingMenu.LEFT);
        homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Hides the keyboard before rebuilding the menu, so it does not cover the drawer.
        homeMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                MCUtil.hideKeyboard(PatientListWithWorkFlowActivity.this, homeMenu);//hide key board if presently shown.
                displayHomeMenu();
            }
        });
        homeMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    }

    private void displayHomeMenu() {
        // The menu is rebuilt before it is shown, so each opening reflects current state.
        setUpHomeMenu();
        showMenu();
    }

    @Override
    public void onHomeMenuItemClick(final int menuItemId) {
        // Drops any pending navigation from an earlier tap, so rapid taps start one screen, not
        // several.
        mDrawerHandler.removeCallbacksAndMessages(null);
        // Navigation waits MCUtil.DRAWER_DELAY, while toggle() below runs at once, so the drawer
        // moves before the next screen starts.
        mDrawerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menuItemId == R.id.menu_item_home) {
                    MCHomeScreen.actionMCHomeScreen(PatientListWithWorkFlowActivity.this, getClass().getName(), false);
                } else if (menuItemId == R.id.menu_item_contacts) {
                    MCAllContact.actionMCAllContact(PatientListWithWorkFlowActivity.this, getClass().getName(), 0);
                } else if (menuItemId == R.id.menu_item_ph_book_contacts) {
                    MCAnyDocContact.actionMCAnyDocContact(PatientListWithWorkFlowActivity.this, getClass().getName(), 6);
                } else if (menuItemId == R.id.menu_item_messages) {
                    MCPagerListScreen.actionMCMessage(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_chat) {
                    MCChatHomeScreen.actionMCChat(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_phone) {
                    MCCallDialScreen.actionMCCallDialScreen(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_call_logs) {
                    MCCallLogScreen.actionMCCallLog(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_my_meetings) {
                    MCMyMeetingsScreen.actionMyMeetings(PatientListWithWorkFlowActivity.this);
                } else if (menuItemId == R.id.menu_item_oncall) {
                    MCOnCall.actionOnCall(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_patients) {
                    MCPatientListScreen.actionPatientList(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_video_visit) {
                    // The role is compared case-insensitively; a null or any other role opens the
                    // doctor video visit screen.
                    String userRole = MobileCare.getAppUser().getRole();
                    if(userRole != null && userRole.equalsIgnoreCase("TCC STAFF"))
                    MCVideoVisit.actionVideoVisit(PatientListWithWorkFlowActivity.this,getClass().getName());
                    else
                    MCVideoVisitDr.actionMCVideoVisitDr(PatientListWithWorkFlowActivity.this,getClass().getName());
                } else if (menuItemId == R.id.menu_item_alerts) {
                    MCAlertListScreen.actionMCAlert(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_personal_reach) {
                    MCPersonalReach.actionMCPersonalReach(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_settings) {
                    MCSettings.actionSettings(PatientListWithWorkFlowActivity.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_logout) {
                    MCUtil.logOut(PatientListWithWorkFlowActivity.this);
                } else if (menuItemId == R.id.menu_item_staff_assignment) {
                    MCStaffAssignment.actionMCStaffAssignment(PatientListWithWorkFlowActivity.this);
                }
            }
        }, MCUtil.DRAWER_DELAY);
        toggle();
    }

    @Override
    public void onMenuButtonTapped() {
        displayHomeMenu();
    }

    @Override
    public void setPatientFavoriteStatus(EChartPatient ePatient) {
        // Guards against a fragment that was not found after recreation.
        if (patientListFragment == null) {
            return;
        }
        patientListFragment.updatePatientFavoriteStatus(ePatient);
    }

    @Override
    public void setPatientFlagStatus(@Nullable EChartPatient ePatient) {
        // The patient may be null and is passed to the fragment unchecked.
        if (patientListFragment == null) {
            return;
        }
        patientListFragment.updatePatientFlagStatus(ePatient);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so getInstance stops returning this activity once teardown begins.
        patientlistActivity = null;
        super.onDestroy();
    }
}
