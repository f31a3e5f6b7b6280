/*
 * Tablet activity that shows a contact list beside an invitee panel so contacts can be added to a
 * meeting. actionAddInvitees packs an invitee map, a conference id and a meeting time into an
 * intent. onCreate copies those values into one shared dataBundle, which becomes the arguments of
 * every fragment this class creates. The left panel switches between ContactListFragment and
 * MCContactFilterSetting through header taps and filter callbacks, and each chosen contact is
 * passed on to the AddInviteesFragment in the meeting panel. Taps in the sliding home menu and the
 * tablet left menu both end in onHomeMenuItemSelected, and a notification listener that is active
 * only between onResume and onPause rebuilds the left menu.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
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
import com.fenranex.aconyx.mc.view.fragments.AddInviteesFragment;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.MCContactFilterSetting;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnContactFilterSetListener;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCTAddInviteesContainer extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener,
        ContactListFragment.OnHeaderButtonTapListener,
        ContactListFragment.OnInviteeSelectedListener,
        OnContactFilterSetListener, MCContactFilterSetting.OnFilterCloseListener,
        MCContactFilterSetting.OnHeaderButtonTapListener {

    /**
     * Points at the newest list fragment, because each rebuild of the left panel assigns a fresh
     * instance here.
     */
    private ContactListFragment contactListFragment;
    private AddInviteesFragment addInviteeFragment;
    /**
     * Built once in onCreate and then handed, as the same Bundle object, to every fragment created
     * later, so they all see the same conference id, meeting time and invitee map.
     */
    private Bundle dataBundle;
    private String conferenceId;
    /**
     * Stays 0 when the launching intent carries no meeting time.
     */
    private long meetingStartTime;
    private MCContactFilterSetting mContactFilterSetting;
    private ImageView mLeftMenuProfIcon;
    private RelativeLayout mLeftMenu;
    private MCLeftMenuAdapter mLeftMenuAdapter;
    private ListView mLeftMenuListView;
    private ImageView mLeftMenuOnCallIcon;
    private ImageView mLeftMenuStatusIcon;
    private LeftMenuRefreshListener mNotificationListener;
    private UserProfile userProfile;

    /**
     * The extra keys must match the ones onCreate reads. FLAG_ACTIVITY_NEW_TASK lets callers start
     * this screen from a Context that is not an Activity.
     */
    public static void actionAddInvitees(Context context,
                                         ParcelableMap<Contact> inviteeMap,
                                         String conferenceId, long meetingTime) {
        Intent intent = new Intent();
        intent.putExtra("invitees_map", inviteeMap);
        intent.putExtra("conference_id", conferenceId);
        intent.putExtra("meeting_time", meetingTime);
        intent.setClass(context, MCTAddInviteesContainer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public MCTAddInviteesContainer() {
        super(R.menu.menu_home);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meet_now_container);
        mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
        mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
        mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
        mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
        mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
        prepareMenu();
        prepareLeftMenu();
        dataBundle = new Bundle();
        // This value 10 is the same contact type that OnHeaderButtonTapped passes to the filter
        // settings.
        dataBundle.putInt("contact_type", 10);
        Intent intent = getIntent();
        // Each extra is read only when present. Without "conference_id" the bundle gets a null id,
        // without "meeting_time" it gets 0, and without "invitees_map" the key is left out
        // entirely.
        if (intent.hasExtra("invitees_map")) {
            ParcelableMap<Contact> inviteeMap = (ParcelableMap) intent.getParcelableExtra("invitees_map");
            dataBundle.putParcelable("invitees_map", inviteeMap);
        }
        if(intent.hasExtra("conference_id")) {
            conferenceId = intent.getStringExtra("conference_id");
        }
        if(intent.hasExtra("meeting_time")) {
            meetingStartTime = intent.getLongExtra("meeting_time", 0L);
        }
        dataBundle.putString("conference_id", conferenceId);
        dataBundle.putInt("selectedId", R.id.my_favorite);
        dataBundle.putLong("meeting_time",meetingStartTime);
        // Both panels use replace, so reopening or recreating the screen never stacks a second
        // fragment in frag_contact_list or frag_meeting.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        contactListFragment = new ContactListFragment();
        contactListFragment.setArguments(dataBundle);
        transaction.replace(R.id.frag_contact_list, contactListFragment);
        addInviteeFragment = new AddInviteesFragment();
        addInviteeFragment.setArguments(dataBundle);
        transaction.replace(R.id.frag_meeting, addInviteeFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created lazily and reused, so every resume registers the same listener object again.
        if (mNotificationListener == null) {
            mNotificationListener = new LeftMenuRefreshListener();
        }
        MCController.getInstance().setNotificationListener(mNotificationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener on pause means left-menu refreshes only happen while this screen
        // is in the foreground.
        MCController.getInstance().removeNotificationListener();
    }

    private void prepareLeftMenu() {
        // The same value 13 is also written in prepareMenu, and both write the shared static
        // field, not per-instance state.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
        userProfile = MobileCare.getAppUser();
        // With no app user the status icons and avatar are left as they are, but the menu list is
        // still built.
        if (userProfile != null) {
            setStatus(userProfile);
            setUserAvatar();
        }
        // updateMenu calls this method again, so every refresh installs a new adapter and click
        // listener in place of the old ones.
        mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The clicked row's item id goes into the same dispatch that the sliding menu
                // uses, so both menus navigate the same way.
                MCHomeMenuAdapter.MCMenuItem menuItem = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
                onHomeMenuItemSelected(menuItem.id);
            }
        });
    }

    private void setUserAvatar() {
        String mUserName = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(),
                userProfile.getLastName());
        // An empty avatar file name gives a drawable built from the formatted name. Otherwise the
        // shared downloader loads the image, with the bundled avatar bitmap as its placeholder.
        if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
            mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(this, mUserName));
        } else {
            UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader.getInstance();
            Bitmap defaultAvtar = BitmapFactory.decodeResource(MobileCare.app.getResources(),
                    R.drawable.avatar);
            // The placeholder is set on the singleton downloader before the fetch, so it applies
            // to this request.
            userAvtarDownloader.setPlaceholder(defaultAvtar);
            String userId = userProfile.getUserId();
            userAvtarDownloader.fetchUserAvtarFromCacheOrDB(userId, mLeftMenuProfIcon, mUserName, true);
        }
    }

    private void setStatus(UserProfile userProfile) {
        // GONE rather than INVISIBLE, so the icon takes no space when the user is not on call.
        if (userProfile.isOnCall()) {
            mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftMenuOnCallIcon.setVisibility(View.GONE);
        }
        // Matching is case-sensitive, and any status other than the three exact strings falls back
        // to the away icon. For example, "available" in lower case shows the away icon.
        if (userProfile.getCurrentMCStatus().equals("Available")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
        } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
        } else if (userProfile.getCurrentMCStatus().equals("Away")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        } else {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        }
        // This check runs last, so the telemedicine flag overrides whichever status icon was
        // chosen above.
        if (userProfile.isTeleMedicineStatus()) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
        }

    }

    private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
        this.setOnHomeMenuItemClickListener(this);
        // onCreate calls this before prepareLeftMenu, so the sliding menu is configured before the
        // left menu list is filled.
        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
        // Opening hides the keyboard, builds the home menu and hides the tablet left menu so the
        // two menus never show at once. Closing shows the left menu again and refreshes its status
        // icons.
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                MCUtil.hideKeyboard(MCTAddInviteesContainer.this, mLeftMenu);
                displayHomeMenu();
                mLeftMenu.setVisibility(View.GONE);
            }
        });
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            public void onClosed() {
                mLeftMenu.setVisibility(View.VISIBLE);
                if (userProfile != null) {
                    setStatus(userProfile);
                }
            }
        });
    }

    @Override
    public void onHomeMenuItemClick(int itemId) {
        toggle();
        onHomeMenuItemSelected(itemId);
    }

    /**
     * Vibrates on every call, even for ids that lead nowhere. Ids that match no branch do nothing.
     * Most screens receive this class name as the caller, but staff assignment and workflow
     * receive only the context.
     */
    public void onHomeMenuItemSelected(int itemId) {
        MCUtil.performClickVibrate();
        if (itemId == R.id.menu_item_home) {
            MCHomeScreen.actionMCHomeScreen(this, getClass().getName(), false);
        } else if (itemId == R.id.menu_item_contacts) {
            MCAllContact.actionMCAllContact(this, getClass().getName(), 0);
        } else if (itemId == R.id.menu_item_messages) {
            MCPagerListScreen.actionMCMessage(this, getClass().getName());
        } else if (itemId == R.id.menu_item_chat) {
            MCChatHomeScreen.actionMCChat(this, getClass().getName());
        } else if (itemId == R.id.menu_item_phone) {
            MCCallDialScreen.actionMCCallDialScreen(this, getClass().getName());
        } else if (itemId == R.id.menu_item_call_logs || itemId == R.id.menu_item_my_meetings) {
            // call logs and meetings open nothing from this screen
        } else if (itemId == R.id.menu_item_oncall) {
            MCOnCall.actionOnCall(this, getClass().getName());
        } else if (itemId == R.id.menu_item_patients) {
            MCPatientListScreen.actionPatientList(this, getClass().getName());
        } else if (itemId == R.id.menu_item_video_visit) {
            // A missing user or role opens the doctor video visit. The staff role is matched
            // case-insensitively, so "tcc staff" also opens MCVideoVisit.
            String role = MobileCare.getAppUser() != null ? MobileCare.getAppUser().getRole() : null;
            if ((role != null) && (role.equalsIgnoreCase("TCC STAFF"))) {
                MCVideoVisit.actionVideoVisit(this, getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(this, getClass().getName());
            }
        } else if (itemId == R.id.menu_item_alerts) {
            MCAlertListScreen.actionMCAlert(this, getClass().getName());
        } else if (itemId == R.id.menu_item_personal_reach) {
            MCPersonalReach.actionMCPersonalReach(this, getClass().getName());
        } else if (itemId == R.id.menu_item_settings) {
            MCSettings.actionSettings(this, getClass().getName());
        } else if (itemId == R.id.menu_item_logout) {
            MCUtil.logOut(this);
        } else if (itemId == R.id.menu_item_staff_assignment) {
            MCStaffAssignment.actionMCStaffAssignment(this);
        } else if (itemId == R.id.menu_item_workflow) {
            PatientListWithWorkFlowActivity.openActivity(this);
        }
    }

    /**
     * setUpHomeMenu runs before showMenu, so the home menu exists before it is shown.
     */
    private void displayHomeMenu() {
        super.setUpHomeMenu();
        showMenu();
    }

    @Override
    public void OnHeaderButtonTapped(int viewId) {
        // The right-most header button puts the filter settings in place of the contact list.
        // commitAllowingStateLoss stops a tap that arrives after the state is saved from throwing
        // IllegalStateException. The left header button acts as back.
        if(viewId == R.id.ic_tablet_header_right_most) {
            MCUtil.hideKeyboard(this, mLeftMenu);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mContactFilterSetting = new MCContactFilterSetting();
            mContactFilterSetting.setArguments(dataBundle);
            // Uses the same contact type 10 that onCreate stores in the bundle.
            mContactFilterSetting.setOnContactFilterSetListener(this, null, 10);
            transaction.replace(R.id.frag_contact_list, mContactFilterSetting);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commitAllowingStateLoss();
        } else if(viewId == R.id.ic_tablet_header_left) {
            onBackPressed();
        }
    }

    @Override
    public void onInviteeSelected(Contact selectedContact) {
        // Works on whatever fragment is in frag_meeting at this moment. If that slot is empty or
        // holds another fragment type, the selected contact is dropped.
        Fragment mFragment = getSupportFragmentManager()
                .findFragmentById(R.id.frag_meeting);
        if (mFragment instanceof AddInviteesFragment) {
            addInviteeFragment = (AddInviteesFragment) mFragment;
            addInviteeFragment.addInvitees(selectedContact);
        }
    }
    @Override
    public void OnFilterClose() {
        displayContactList();
    }

    @Override
    public void onContactFilterSet(AddressbookSearchFilter filter,
                                   int selectedContactType) {
        displayContactList();
    }

    /**
     * Uses a plain commit, which throws if it runs after the activity has saved its state.
     * onPBContactSelected uses commitAllowingStateLoss for the same swap.
     */
    private void displayContactList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        contactListFragment = new ContactListFragment();
        contactListFragment.setArguments(dataBundle);
        transaction.replace(R.id.frag_contact_list, contactListFragment);
        transaction.commit();
    }

    @Override
    public void onPBContactSelected(int contact_type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        contactListFragment = new ContactListFragment();
        contactListFragment.setArguments(dataBundle);
        transaction.replace(R.id.frag_contact_list, contactListFragment);
        transaction.commitAllowingStateLoss();
    }
    /**
     * updateMenu is posted through runOnUiThread because prepareLeftMenu changes views, and views
     * may only be changed on the main thread. When it is already running on the main thread,
     * runOnUiThread runs the refresh at once.
     */
    public class LeftMenuRefreshListener extends MCViewListener {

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
