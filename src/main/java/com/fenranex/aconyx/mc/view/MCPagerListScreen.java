/*
 * Hosts the message list fragment on phones and runs the left sliding home menu that navigates to
 * the app's other screens. onCreate first checks the app mode and the lock and auto-login state,
 * which may send the user to authentication or the lock screen. It then inflates the layout,
 * configures the menu and places a MessageListFragment in R.id.frag_message_list. Menu taps go
 * through one Handler that delays navigation by MCUtil.DRAWER_DELAY while the drawer toggles. The
 * fragment calls back through the MessageListeners interfaces to open a conversation, a search
 * result or a tag conversation, to refresh the menu list, or to open the menu from its header.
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
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.fragments.MessageListFragment;
import com.fenranex.aconyx.mc.view.helper.MessageListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;

/**
 * This is activity to display the message list.
 *
 */
public class MCPagerListScreen extends BaseLeftMenuAppCompatActivity implements View.OnClickListener,
        OnHomeMenuItemClickListener, MessageListeners.OnMessageSelectedListener,
        MessageListeners.OnMessageListRefreshListener, MessageListeners.OnHeaderButtonTapListener {

    /**
     * onBackPressed reads this fragment's viewType, so it must be the instance actually committed
     * into the container.
     */
    private MessageListFragment msgListFragment;

    /**
     * Created with the activity, so it posts to the thread that built it; all delayed menu
     * navigation shares its queue.
     */
    private final Handler mDrawerHandler = new Handler();

    /**
     * On tablets the intent targets MCTMessageContainer instead of this class; the action argument
     * is not added to the intent.
     */
    public static void actionMCMessage(Context context, final String action) {
        Intent intent = new Intent();
        if (MobileCare.sIsTablet) {
            intent.setClass(context, MCTMessageContainer.class);
        } else {
            intent.setClass(context, MCPagerListScreen.class);
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application context,
        // start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // A fragment viewType of ARCHIVED keeps the user on this screen and refetches messages. Any
        // other view type, or no fragment yet, sends the user to the home screen.
        if (msgListFragment != null && msgListFragment.viewType == MessageListFragment.ARCHIVED) {
			/* in the directory view, going back reloads the message list
			 * instead of leaving the screen.
			 */
            msgListFragment.fetchMessages();
        } else {
            MCUtil.showHomeScreen(this, getClass().getName());
        }

    }

    /**
     * The base class receives R.menu.menu_home as this screen's menu resource.
     */
    public MCPagerListScreen() {
        super(R.menu.menu_home);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The guard applies only in APP_MODE_MC, and only when the app is locked or the auto-login
        // status is set.
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC &&
                (MCController.getInstance().isAppLocked() || MCController.getInstance().getAutoLoginStatus())){
            // Auto-login status set while auto-login is disabled sends the user to authentication;
            // return skips the layout and fragment setup entirely.
            if (!MCController.getInstance().isAutoLoginEnable() && MCController.getInstance().getAutoLoginStatus()) {
                finish();
                MCAuthenticate.actionMCAuthenticate(this, getClass().getName());
                return;
            } else {
                // Only this authenticate branch returns early; the lock branches below fall
                // through, so the layout and fragment are still set up.
                if (MCController.getInstance().isApplockEnabled()) {
                    PINSecurityAdapter pinSecurityAdapter = PINSecurityAdapter.getInstance(MobileCare.app);
                    pinSecurityAdapter.setAppLockStatus(true);
                    Toast.makeText(MobileCare.app, R.string.msg_app_locked, Toast.LENGTH_LONG).show();
                    // With auto-login status set, this screen is finished before the lock screen
                    // opens and true is passed; otherwise it stays below the lock screen and false
                    // is passed.
                    if (MCController.getInstance().getAutoLoginStatus()) {
                        finish();
                        MCLockApp.actionMCLockApp(MCPagerListScreen.this, true);
                    } else {
                        MCLockApp.actionMCLockApp(MCPagerListScreen.this, false);
                    }
                }
            }
        }


        setContentView(R.layout.message_screen);


        // Must follow setContentView, since the base activity configures the sliding menu and its
        // list.
        prepareMenu();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


        if (msgListFragment == null) {
            msgListFragment = new MessageListFragment();

        }
        // replace removes whatever fragment already sits in R.id.frag_message_list before adding
        // this one.
        fragmentTransaction.replace(R.id.frag_message_list, msgListFragment);
        fragmentTransaction.commit();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, the TEST_DATA_PATH directory under the app's
        // external files directory is cleared.
        File file = new File(MobileCare.app.getExternalFilesDir(null).getAbsolutePath(),MCConstants.TEST_DATA_PATH);
        MCUtil.clearFileDirectory(file);
    }

    private void prepareMenu() {
        // MENU_SELECTED_ITEM is a static field, so this write changes the selection for every user
        // of MCHomeMenuAdapter.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 3;

        setOnHomeMenuItemClickListener(this);

        final SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // Each opening of the drawer hides the soft keyboard and rebuilds and shows the home menu,
        // so the list is current on every open.
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // A new unattached View is passed only as the argument hideKeyboard takes.
                MCUtil.hideKeyboard(MCPagerListScreen.this, new View(MCPagerListScreen.this));
                displayHomeMenu();
            }
        });
    }

    @Override
    public void onHomeMenuItemClick(final int menuItemId) {
        // Clearing pending callbacks means rapid taps within DRAWER_DELAY navigate only to the
        // last tapped item.
        mDrawerHandler.removeCallbacksAndMessages(null);
        mDrawerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ids matching none of the branches below post a runnable that does nothing.
                if (menuItemId == R.id.menu_item_home) {
                    MCHomeScreen.actionMCHomeScreen(MCPagerListScreen.this, getClass().getName(), false);
                } else if (menuItemId == R.id.menu_item_contacts) {
                    MCAllContact.actionMCAllContact(MCPagerListScreen.this, getClass().getName(), 0);
                } else if (menuItemId == R.id.menu_item_ph_book_contacts) {
                    MCAnyDocContact.actionMCAnyDocContact(MCPagerListScreen.this, getClass().getName(), 6);
                } else if (menuItemId == R.id.menu_item_messages) {
                    // Tapping Messages starts this screen again through actionMCMessage, which
                    // picks the tablet or phone class.
                    MCPagerListScreen.actionMCMessage(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_chat) {
                    MCChatHomeScreen.actionMCChat(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_phone) {
                    MCCallDialScreen.actionMCCallDialScreen(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_call_logs) {
                    MCCallLogScreen.actionMCCallLog(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_my_meetings) {
                    MCMyMeetingsScreen.actionMyMeetings(MCPagerListScreen.this);
                } else if (menuItemId == R.id.menu_item_oncall) {
                    MCOnCall.actionOnCall(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_patients) {
                    MCPatientListScreen.actionPatientList(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_video_visit) {
                    // The role is compared ignoring case, so "tcc staff" also opens MCVideoVisit;
                    // a null role opens MCVideoVisitDr.
                    String role = MobileCare.getAppUser().getRole();
                    if (null !=role && role.equalsIgnoreCase("TCC STAFF")) {
                        MCVideoVisit.actionVideoVisit(MCPagerListScreen.this, getClass().getName());
                    } else {
                        MCVideoVisitDr.actionMCVideoVisitDr(MCPagerListScreen.this, getClass().getName());
                    }
                } else if (menuItemId == R.id.menu_item_alerts) {
                    MCAlertListScreen.actionMCAlert(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_personal_reach) {
                    MCPersonalReach.actionMCPersonalReach(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_settings) {
                    MCSettings.actionSettings(MCPagerListScreen.this, getClass().getName());
                } else if (menuItemId == R.id.menu_item_logout) {
                    MCUtil.logOut(MCPagerListScreen.this);
                } else if (menuItemId == R.id.menu_item_staff_assignment) {
                    MCStaffAssignment.actionMCStaffAssignment(MCPagerListScreen.this);
                } else if (menuItemId == R.id.menu_item_workflow) {
                    PatientListWithWorkFlowActivity.openActivity(MCPagerListScreen.this);
                }
            }
        }, MCUtil.DRAWER_DELAY);
        // toggle() runs at once, so the drawer moves while the posted navigation waits out the
        // delay.
        toggle();
    }


    private void updateMenuList() {
        // homeMenuListView comes from the base class and stays null until the menu is set up, in
        // which case nothing is refreshed.
        if (homeMenuListView != null) {
            // The cast assumes the list always uses MCHomeMenuAdapter; notifyDataSetChanged makes
            // it redraw from its current data.
            final MCHomeMenuAdapter adapter = (MCHomeMenuAdapter) homeMenuListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }


    private void displayHomeMenu() {
        setUpHomeMenu();
        showMenu();
    }


    @Override
    public void onMessageListRefresh() {
        // A message list refresh only redraws the home menu list; the fragment reloads its own
        // data.
        updateMenuList();
    }


    @Override
    public void onMessageSelect(ParcelableMap<Contact> contacts, String msgId, String searchString, int mContConvListIndex) {
        // A null searchString opens the plain conversation screen with the list index; any other
        // value, even an empty one, opens the search screen, which does not receive the index.
        if (searchString == null) {
            MCConversationScreen.actionViewConversations(this, contacts, msgId,mContConvListIndex);
        } else {
            MCSearchConversationScreen.actionViewSearchConversations(this, contacts, msgId, searchString);
        }
    }

    @Override
    public void onTagMessageSelect(String patient_id) {
        MCTagConversationScreen.actionViewTagConversations(this, patient_id);
    }

    @Override
    public void OnHeaderButtonTapped(int buttonId) {
        // Only the left tablet header button opens the menu; other button ids are ignored.
        if (buttonId == R.id.ic_tablet_header_left) {
            displayHomeMenu();
        }
    }
}
