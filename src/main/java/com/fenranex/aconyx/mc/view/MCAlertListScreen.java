/*
 * Phone screen listing alerts in AlertListFragment beneath a left sliding home menu from
 * BaseLeftMenuAppCompatActivity; the launcher sends tablets to MCTAlertContainer instead. Opening
 * the menu hides the keyboard and rebuilds it. Tapping an item closes the drawer and, after
 * MCUtil.DRAWER_DELAY, starts the matching screen. The fragment reports menu changes through
 * onHomeMenuUpdatListener, which refreshes the adapter. Back either reloads the alert list or goes
 * home, depending on the fragment's search item.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AlertListFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTAlertContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCAlertListScreen extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener, AlertListFragment.OnHomeMenuUpdateListener {

    /**
     * Created in the field initializer during construction on the main thread, so its posts run on
     * the main looper.
     */
    private final Handler mDrawerHandler = new Handler();
    /**
     * Kept so Back can consult its searchItem and reload its list.
     */
    private AlertListFragment alertListFragment;

    /**
     * Action method to start MCAlertListScreen Activity
     */
    public static void actionMCAlert(Context context, String oldActivityName) {
        Intent intent = new Intent();

        if (MobileCare.sIsTablet) {
            intent.setClass(context, MCTAlertContainer.class);
        } else {
            intent.setClass(context, MCAlertListScreen.class);
        }

        // NEW_TASK allows launching from a non-activity Context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public MCAlertListScreen() {
        // The system instantiates activities through a public no-arg constructor, so the menu
        // resource is fixed here and handed to the base class.
        super(R.menu.menu_home);
    }

    /**
     * On Click back button
     */
    @Override
    public void onBackPressed() {
        // A null fragment or a visible search item sends Back to the home screen; a hidden search
        // item makes Back reload the full alert list and stay.
        if(alertListFragment != null && !alertListFragment.searchItem.isVisible()){
            alertListFragment.populateAlerts();
        }else {
            MCUtil.showHomeScreen(MCAlertListScreen.this, getClass().getName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_container);


        // Only configures the sliding menu here; its contents are built when it opens.
        prepareMenu();


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        alertListFragment = new AlertListFragment();
        fragmentTransaction.replace(R.id.frag_alert_list, alertListFragment);
        fragmentTransaction.commit();
    }

    private void displayHomeMenu() {
        // Rebuilds the menu contents each time before showing them.
        setUpHomeMenu();
        showMenu();
    }

    /**
     * updateMenuList
     */
    private void updateMenuList() {
        // The list view may be null, for example before the menu has been set up; then nothing is
        // refreshed.
        if (homeMenuListView != null) {
            ((MCHomeMenuAdapter) homeMenuListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * This will setup menu attached with activity
     */
    private void prepareMenu() {
        // Static field on the adapter class, so the value is shared by every screen, and this one
        // overwrites it each time it is created.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 9;
        setOnHomeMenuItemClickListener(this);
        final SlidingMenu homeMenu = getSlidingMenu();
        homeMenu.setMode(SlidingMenu.LEFT);
        // Fullscreen touch mode lets a swipe anywhere on the content open the menu.
        homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        homeMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        homeMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // Hides the soft keyboard using the menu view as the anchor, then builds and shows
                // the menu.
                MCUtil.hideKeyboard(MCAlertListScreen.this, homeMenu.getMenu());
                displayHomeMenu();
            }
        });
    }


    @Override
    public void onHomeMenuItemClick(final int id) {
        // Drops any navigation still pending from an earlier tap, so rapid taps start only the
        // last selected screen.
        mDrawerHandler.removeCallbacksAndMessages(null);
        // toggle() below runs at once, while the screen launch is deferred by DRAWER_DELAY.
        mDrawerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id == R.id.menu_item_home) {
                    MCHomeScreen.actionMCHomeScreen(MCAlertListScreen.this, getClass().getName(), false);
                } else if (id == R.id.menu_item_contacts) {
                    MCAllContact.actionMCAllContact(MCAlertListScreen.this, getClass().getName(), 0);
                } else if (id == R.id.menu_item_ph_book_contacts) {
                    MCAnyDocContact.actionMCAnyDocContact(MCAlertListScreen.this, getClass().getName(), 6);
                } else if (id == R.id.menu_item_messages) {
                    MCPagerListScreen.actionMCMessage(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_chat) {
                    MCChatHomeScreen.actionMCChat(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_phone) {
                    MCCallDialScreen.actionMCCallDialScreen(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_call_logs) {
                    MCCallLogScreen.actionMCCallLog(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_my_meetings) {
                    MCMyMeetingsScreen.actionMyMeetings(MCAlertListScreen.this);
                } else if (id == R.id.menu_item_oncall) {
                    MCOnCall.actionOnCall(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_patients) {
                    MCPatientListScreen.actionPatientList(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_video_visit) {
                    // A non-null role equal, ignoring case, to the literal below opens
                    // MCVideoVisit; any other role, including null, opens MCVideoVisitDr.
                    String role = MobileCare.getAppUser().getRole();
                    if(role != null && role.equalsIgnoreCase("TCC STAFF"))
                        MCVideoVisit.actionVideoVisit(MCAlertListScreen.this, getClass().getName());
                    else{
                        MCVideoVisitDr.actionMCVideoVisitDr(MCAlertListScreen.this,getClass().getName());
                    }
                } else if (id == R.id.menu_item_alerts) {
                    // Reselecting Alerts relaunches this screen through its own launcher.
                    MCAlertListScreen.actionMCAlert(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_personal_reach) {
                    MCPersonalReach.actionMCPersonalReach(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_settings) {
                    MCSettings.actionSettings(MCAlertListScreen.this, getClass().getName());
                } else if (id == R.id.menu_item_logout) {
                    MCUtil.logOut(MCAlertListScreen.this);
                } else if (id == R.id.menu_item_staff_assignment) {
                    MCStaffAssignment.actionMCStaffAssignment(MCAlertListScreen.this);
                } else if (id == R.id.menu_item_workflow) {
                    PatientListWithWorkFlowActivity.openActivity(MCAlertListScreen.this);
                }
            }
        }, MCUtil.DRAWER_DELAY);
        // Flips the sliding menu; a tap can only come from the open menu, so this closes it.
        toggle();
    }

    @Override
    public void onHomeMenuUpdatListener() {
        updateMenuList();
    }

    /**
     * onHeaderButtonTapListener
     */
    @Override
    public void onHeaderButtonTapListener(int id) {
        switch (id) {

            // The tablet header's left button builds and shows the home menu, as the open listener
            // does.
            case R.id.ic_tablet_header_left:
                displayHomeMenu();
                break;

            default:
                break;
        }
    }


}
