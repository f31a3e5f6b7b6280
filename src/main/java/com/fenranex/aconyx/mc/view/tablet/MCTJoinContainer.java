/*
 * Tablet activity that shows a JoinFragment in its content frame, beside a fixed left menu strip
 * and a sliding home menu that both lead to other screens. onCreate binds the left-strip views,
 * sets up the sliding menu, fills the strip from the app user's profile and the alert count, and
 * then commits the fragment. While the activity is resumed, a LeftMenuRefreshListener is
 * registered with the MCController singleton, so notification updates rebuild the strip on the
 * main thread; onPause removes it. Selections from either menu end in onHomeMenuItemSelected,
 * which usually finishes this activity and launches the chosen screen.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.fragments.JoinFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The Class MCTJoinContainer for tablet container
 */
public class MCTJoinContainer extends BaseLeftMenuAppCompatActivity implements
        OnHomeMenuItemClickListener {

    private JoinFragment joinFragment;
    private ListView mLeftMenuListView;
    private RelativeLayout mLeftMenu;
    private ImageView mLeftMenuOnCallIcon;
    private ImageView mLeftMenuStatusIcon;
    private ImageView mLeftMenuProfIcon;
    private MCLeftMenuAdapter mLeftMenuAdapter;
    private TextView mAllAlertIcon;
    /**
     * Cached by prepareLeftMenu and null when there is no app user; the sliding menu's close
     * listener checks for null before reusing it.
     */
    private UserProfile userProfile;
    /**
     * Created lazily on the first resume and reused on later resumes.
     */
    private LeftMenuRefreshListener mNotificationListener;


    /**
     * The home menu resource is handed to the base left-menu activity.
     */
    public MCTJoinContainer() {
        super(R.menu.menu_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_event_container);

        // These views must be bound before prepareMenu and prepareLeftMenu run, because both read
        // them.
        mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
        mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
        mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
        mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
        mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
        mAllAlertIcon = (TextView) findViewById(R.id.left_menu_all_count);

        // prepareMenu registers this activity as the sliding menu's item listener; prepareLeftMenu
        // then fills the fixed strip.
        prepareMenu();
        prepareLeftMenu();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fm.beginTransaction();
        joinFragment = new JoinFragment();
        // replace leaves only this fragment in the container. A new JoinFragment is built on every
        // onCreate, so after recreation the restored instance is swapped out.
        fragTransaction.replace(R.id.frag_add_event, joinFragment);
        fragTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mNotificationListener == null){
            mNotificationListener = new LeftMenuRefreshListener();
        }
        // Registration happens on every resume because onPause removes it.
        // removeNotificationListener takes no argument, so this call and the one in onPause must
        // stay paired.
        MCController.getInstance().setNotificationListener(mNotificationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        MCController.getInstance().removeNotificationListener();
    }

    private void prepareLeftMenu() {
        // Sets the shared static selection index on MCHomeMenuAdapter to the same value that
        // prepareMenu uses.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
        // The profile is read again on each call, so a refresh picks up status and avatar changes;
        // both are skipped when there is no user.
        userProfile = MobileCare.getAppUser();
        if (userProfile != null) {
            setStatus(userProfile);
            setUserAvatar();
        }

        // The badge appears only for a positive count: for example, 5 shows "5", while 0 hides the
        // view.
        int totalAlertCount = MCUtil.getAllNotifivationCount();
        if (totalAlertCount > 0) {
            mAllAlertIcon.setVisibility(View.VISIBLE);
            mAllAlertIcon.setText("" + totalAlertCount);
        } else {
            mAllAlertIcon.setVisibility(View.GONE);
        }

        // A new adapter and click listener are built on each call, so every refresh replaces the
        // list in full.
        mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        mLeftMenuListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The tapped item's id goes through the same router as the sliding menu, but
                // without toggle(), because that menu is not open here.
                MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter
                        .getItem(position);
                onHomeMenuItemSelected(item.id);
            }

        });
    }


    private void setUserAvatar() {
        // The formatted name is built first because both branches need it, either as the text of
        // the reversed drawable or passed to the downloader.
        String user_name_text = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(), userProfile.getLastName());

        // An empty avatar file name means there is no stored picture, so a drawable made from the
        // name is shown instead.
        if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {

            Drawable reverseTextDrawable = MCUtil.getReversedTextDrawable(this,
                    user_name_text);

            mLeftMenuProfIcon.setImageDrawable(reverseTextDrawable);
        } else {

            UserAvtarDownloader instance = UserAvtarDownloader.getInstance();
            // The downloader is a shared singleton, so the placeholder is set just before the
            // fetch that uses it.
            instance.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
            instance.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, user_name_text, true);

        }

    }

    /**
     * Sets the status according to user profile.
     */
    private void setStatus(UserProfile userProfile) {

        // The on-call icon is visible only while the profile reports on call.
        if (userProfile.isOnCall()) {
            mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftMenuOnCallIcon.setVisibility(View.GONE);
        }

        // Matches are exact and case-sensitive: "Available", "Busy" and "Away" each get their own
        // icon, and any other value falls back to the away icon.
        if (userProfile.getCurrentMCStatus().equals("Available")) {
            mLeftMenuStatusIcon
                    .setImageResource(R.drawable.ic_status_available);
        } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
        } else if (userProfile.getCurrentMCStatus().equals("Away")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        } else {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        }


        // Telemedicine overrides whichever icon was chosen above, so this check must stay last.
        if (userProfile.isTeleMedicineStatus()) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
        }

    }

    private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
        // Routes sliding-menu clicks from the base activity to onHomeMenuItemClick.
        setOnHomeMenuItemClickListener(this);

        final SlidingMenu menu = getSlidingMenu();
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindWidthRes(R.dimen.slidingmenu_offset);

        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                // On open, the keyboard is hidden, the home menu is filled and shown, and the
                // fixed strip is hidden so that both menus never appear at once.
                MCUtil.hideKeyboard(MCTJoinContainer.this, mLeftMenu);
                displayHomeMenu();
                mLeftMenu.setVisibility(View.GONE);
            }
        });
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                // On close, the strip comes back and its status icons are refreshed from the
                // cached profile, not from a fresh MobileCare read.
                mLeftMenu.setVisibility(View.VISIBLE);
                if (userProfile != null) {
                    setStatus(userProfile);
                }

            }
        });

    }

    @Override
    public void onHomeMenuItemClick(int itemId) {
        // Closes the sliding menu before routing; clicks in the left strip skip this step.
        toggle();
        onHomeMenuItemSelected(itemId);
    }

    public void onHomeMenuItemSelected(int itemId) {
        // Vibrates on every selection, including the items that do nothing.
        MCUtil.performClickVibrate();
        if (itemId == R.id.menu_item_home) {
            // finish() only schedules teardown, so the launch that follows still uses this
            // activity as its context; each screen receives this class name as its caller.
            finish();
            MCHomeScreen.actionMCHomeScreen(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName(), false);

        } else if (itemId == R.id.menu_item_contacts) {
            finish();
            MCAllContact.actionMCAllContact(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName(), 0);
        } else if (itemId == R.id.menu_item_messages) {
            finish();
            MCPagerListScreen.actionMCMessage(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName());
        } else if (itemId == R.id.menu_item_chat) {
            finish();
            MCChatHomeScreen.actionMCChat(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName());
        } else if (itemId == R.id.menu_item_phone) {
            finish();
            MCCallDialScreen.actionMCCallDialScreen(
                    MCTJoinContainer.this, MCTJoinContainer.this.getClass()
                            .getName());
        } else if (itemId == R.id.menu_item_call_logs) {
            // no action for this item
        } else if (itemId == R.id.menu_item_my_meetings) {
            // no action for this item
        } else if (itemId == R.id.menu_item_oncall) {
            finish();
            MCOnCall.actionOnCall(MCTJoinContainer.this, MCTJoinContainer.this
                    .getClass().getName());
        } else if (itemId == R.id.menu_item_patients) {
            finish();
            MCPatientListScreen.actionPatientList(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName());
        } else if (itemId == R.id.menu_item_video_visit) {
            finish();
            // A case-insensitive "TCC STAFF" role opens MCVideoVisit; any other role, or no user
            // at all, opens MCVideoVisitDr.
            String role = MobileCare.getAppUser() != null ? MobileCare.getAppUser().getRole() : null;
            if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(MCTJoinContainer.this,
                        MCTJoinContainer.this.getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(MCTJoinContainer.this,
                        MCTJoinContainer.this.getClass().getName());
            }
        } else if (itemId == R.id.menu_item_alerts) {
            finish();
            MCAlertListScreen.actionMCAlert(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName());
        } else if (itemId == R.id.menu_item_personal_reach) {
            finish();
            MCPersonalReach.actionMCPersonalReach(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName());
        } else if (itemId == R.id.menu_item_settings) {
            finish();
            MCSettings.actionSettings(MCTJoinContainer.this,
                    MCTJoinContainer.this.getClass().getName());
        } else if (itemId == R.id.menu_item_logout) {
            // Logout and staff assignment leave this activity running, unlike the other branches.
            MCUtil.logOut(MCTJoinContainer.this);
        } else if (itemId == R.id.menu_item_staff_assignment) {
            MCStaffAssignment.actionMCStaffAssignment(MCTJoinContainer.this);
        } else if (itemId == R.id.menu_item_workflow) {
            // Workflow launches first and then finishes, the reverse of the other branches.
            PatientListWithWorkFlowActivity.openActivity(this);
            finish();
        }
    }






    private void displayHomeMenu() {

        // The home menu is populated before it is shown.
        setUpHomeMenu();
        showMenu();

    }

    /**
     * runOnUiThread runs the rebuild at once when already on the main thread and posts it
     * otherwise, so prepareLeftMenu always touches views on the main thread.
     */
    public class LeftMenuRefreshListener extends MCViewListener{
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

}
