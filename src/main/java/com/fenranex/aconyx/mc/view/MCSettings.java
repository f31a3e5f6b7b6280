/*
 * Shows the settings list as a SettingsListFragment inside a left sliding-menu activity, and
 * routes picks from that list, the home menu and the title bar to other screens. onCreate builds
 * the menu through prepareMenu and then places a new list fragment. Opening the drawer by swipe,
 * by the left title view or by the tablet header button rebuilds the menu and shows it. Home menu
 * picks are posted on one Handler, where a newer pick cancels one still waiting, and the drawer is
 * toggled at once. Settings picks arrive as small integer ids and start the matching screen
 * directly.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.fragments.SettingsListFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTSettingsContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * This class is use as show setting screen
 */
public class MCSettings extends BaseLeftMenuAppCompatActivity implements View.OnClickListener, OnHomeMenuItemClickListener, SettingsListFragment.OnSettingSelectedListener, SettingsListFragment.OnHeaderButtonClickListener {
    /**
     * Created with the activity, so posted runnables run on the thread that built it; the single
     * instance lets onHomeMenuItemClick clear earlier pending navigation before it posts new
     * navigation.
     */
    private final Handler mDrawerHandler = new Handler();
    /**
     * Kept so that the storage permission callback for setting 9 can ask this same fragment to
     * show the tutorial file; it is reassigned on every onCreate.
     */
    private SettingsListFragment settingListFragment;

    /**
     * Create intent for setting screen
     *
     * @param context calling context
     */
    public static void actionSettings(Context context, String nextScreenName) {
        Intent intent = new Intent();
        // MobileCare.sIsTablet picks the tablet container class or this phone activity; the intent
        // carries no extras.
        if (MobileCare.sIsTablet) {
            intent.setClass(context, MCTSettingsContainer.class);
        } else {
            intent.setClass(context, MCSettings.class);
        }
        context.startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // Back does not call super and does not finish here; it hands the current class name to
        // MCUtil.showHomeScreen, so leaving settings goes to the home screen.
        MCUtil.showHomeScreen(this, this.getClass().getName());
    }

    public MCSettings() {
        // The base class receives the home menu resource that it uses to build the left menu.
        super(R.menu.menu_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction, because the fragment is placed into
        // R.id.frag_setting_list, which comes from this layout.
        setContentView(R.layout.setting_screen);
        prepareMenu();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        settingListFragment = new SettingsListFragment();
        // replace runs on every onCreate, including after recreation, so any restored list
        // fragment is swapped for this new one and the field points at the fragment this activity
        // placed.
        fragmentTransaction.replace(R.id.frag_setting_list, settingListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Method to prepare left menu
     */
    private void prepareMenu() {
        // This is a static field shared by every screen that uses the adapter, so it is set here
        // before setUpHomeMenu builds the menu; whichever screen last ran prepareMenu decides the
        // selected item.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 10;
        setOnHomeMenuItemClickListener(this);
        SlidingMenu menu = getSlidingMenu();
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // A swipe that opens the drawer goes through the same displayHomeMenu path as the title
        // and header buttons, so the menu contents are rebuilt on each open.
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                displayHomeMenu();
            }
        });
    }

    private void displayHomeMenu() {
        // setUpHomeMenu runs before showMenu, so the menu is filled before it is shown.
        setUpHomeMenu();
        showMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set last used time as user is using the app at this moment
        PINSecurityAdapter.setAppLastUsedTime();
    }

    @Override
    public void onClick(View v) {
        // The device vibrates, then the base class handles the click before the two title views
        // are checked; any other view id only gets the base handling.
        MCUtil.performClickVibrate();
        super.onClick(v);
        final int view = v.getId();

        if (view == R.id.title_left_view) {
            displayHomeMenu();
        } else if (view == R.id.title_right_view) {
            MCAbout.actionAbout(this, this.getClass().getName());
        }
    }

    @Override
    public void onHomeMenuItemClick(final int menuItemId) {
        // Drops any navigation still waiting from an earlier pick. For example, tapping contacts
        // and then chat within MCUtil.DRAWER_DELAY opens only chat.
        mDrawerHandler.removeCallbacksAndMessages(null);
        mDrawerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Navigate to home
                if (menuItemId == R.id.menu_item_home) {
                    MCHomeScreen.actionMCHomeScreen(MCSettings.this, this.getClass().getName(), false);
                }
                // Navigate to contacts
                else if (menuItemId == R.id.menu_item_contacts) {
                    MCAllContact.actionMCAllContact(MCSettings.this, this.getClass().getName(), 0);
                } else if (menuItemId == R.id.menu_item_ph_book_contacts) {
                    MCAnyDocContact.actionMCAnyDocContact(MCSettings.this, this.getClass().getName(), 6);
                }
                // Navigate to pager screen
                else if (menuItemId == R.id.menu_item_messages) {
                    MCPagerListScreen.actionMCMessage(MCSettings.this, this.getClass().getName());
                }
                // Navigate to chat screen
                else if (menuItemId == R.id.menu_item_chat) {
                    MCChatHomeScreen.actionMCChat(MCSettings.this, this.getClass().getName());
                }
                // Navigate to phone screen
                else if (menuItemId == R.id.menu_item_phone) {
                    MCCallDialScreen.actionMCCallDialScreen(MCSettings.this, this.getClass().getName());
                }
                // Navigate to call log screen
                else if (menuItemId == R.id.menu_item_call_logs) {
                    MCCallLogScreen.actionMCCallLog(MCSettings.this, this.getClass().getName());
                }
                // Navigate to my meetings
                else if (menuItemId == R.id.menu_item_my_meetings) {
                    MCMyMeetingsScreen.actionMyMeetings(MCSettings.this);
                }
                // Navigate to oncall screen
                else if (menuItemId == R.id.menu_item_oncall) {
                    MCOnCall.actionOnCall(MCSettings.this, this.getClass().getName());
                }
                // Navigate to patients screen
                else if (menuItemId == R.id.menu_item_patients) {
                    MCPatientListScreen.actionPatientList(MCSettings.this, this.getClass().getName());
                }
                // Navigate to Video Visit screen
                else if (menuItemId == R.id.menu_item_video_visit) {

                    // The role is compared ignoring case, so a role of "tcc staff" opens
                    // MCVideoVisit, while a null role or any other role opens MCVideoVisitDr.
                    String roleNameCheck = MobileCare.getAppUser().getRole();
                    if (roleNameCheck != null && roleNameCheck.equalsIgnoreCase("TCC STAFF")) {
                        MCVideoVisit.actionVideoVisit(MCSettings.this, this.getClass().getName());
                    } else {
                        MCVideoVisitDr.actionMCVideoVisitDr(MCSettings.this, this.getClass().getName());
                    }


                }
                // Navigate to alerts screen
                else if (menuItemId == R.id.menu_item_alerts) {
                    MCAlertListScreen.actionMCAlert(MCSettings.this, this.getClass().getName());
                }
                // Navigate to personal reach screen
                else if (menuItemId == R.id.menu_item_personal_reach) {
                    MCPersonalReach.actionMCPersonalReach(MCSettings.this, this.getClass().getName());
                }
                // Navigate to settings screen
                else if (menuItemId == R.id.menu_item_settings) {
                    MCSettings.actionSettings(MCSettings.this, this.getClass().getName());
                }
                // logout the user
                else if (menuItemId == R.id.menu_item_logout) {
                    MCUtil.logOut(MCSettings.this);
                } else if (menuItemId == R.id.menu_item_staff_assignment) {
                    MCStaffAssignment.actionMCStaffAssignment(MCSettings.this);
                } else if (menuItemId == R.id.menu_item_workflow) {
                    PatientListWithWorkFlowActivity.openActivity(MCSettings.this);
                }
            }
        }, MCUtil.DRAWER_DELAY);
        // Runs right away, before the posted navigation, so the drawer changes state first and the
        // chosen screen starts only after MCUtil.DRAWER_DELAY.
        toggle();
    }

    @Override
    public void onSettingSelectedListener(int settingId) {
        // Ids 1 to 7 and 9 are handled; any other id, such as 8, falls out of the switch with no
        // effect.
        switch (settingId) {
            case 1:
                // Navigate to user account
                MCUserAccount.actionUserAccount(this, this.getClass().getName());
                break;
            case 2:
                // Navigate to alert setting
                MCAlertSeting.actionMCAlertSetting(this, this.getClass().getName());
                break;
            case 3:
                // Navigate to diagnosis screen
                // Do not allow diagnostics during a call
                if (MCController.getInstance().isCallMode()) {
                    // During a call a toast names the app by mode: the MobileCare app name unless
                    // the app mode is unify or the app is mixed, and the unify name otherwise. No
                    // diagnose screen starts.
                    if (MobileCare.getAppMode() != MobileCare.APP_MODE_UNIFY &&
                            !MobileCare.isMCUnifyMixed()) {
                        Toast.makeText(this, getString(R.string.diagnostic_error_already_in_call, getString(R.string.mc_app_name)), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, getString(R.string.diagnostic_error_already_in_call, getString(R.string.unify_app_name)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    MCDiagnoseScreen.actionMCDiagnoseScreen(this, this.getClass().getName());
                }
                break;
            case 4:
                // Navigate to video setting screen
                MCVideoSettingScreen.actionVideoSetting(this);
                break;
            case 5:
                // Navigate to feedback screen
                MCFeedbackPage.actionFeedbackPage(this, this.getClass().getName());
                break;
            case 6:
                // Navigate to sound setting screen
                MCSoundSetting.actionSoundSetting(this, this.getClass().getName());
                break;
            case 7:
                MCFLaggedPatient.actionMCFlaggedPatient(this, this.getClass().getName());
                break;
            case 9:
                // The tutorial is shown only after storage permission is granted; on rejection the
                // callback does nothing and no message appears.
                PermissionHelper.checkStoragePermission(this, new PermissionHelper.MCPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        settingListFragment.showTutorialFile();
                    }

                    @Override
                    public void onPermissionReject() {

                    }
                });
                break;
        }
    }

    @Override
    public void onHeaderButtonClikListener(int headerButtonId) {
        // Only the tablet header's left button opens the menu; other header ids are ignored.
        if (headerButtonId == R.id.ic_tablet_header_left) {
            displayHomeMenu();
        }
    }
}
