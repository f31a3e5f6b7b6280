/*
 * Tablet activity that shows a contact list pane beside a contact details pane, with a tablet left
 * menu and a sliding home menu for moving to other screens. onCreate builds both menus, then
 * passes the launching intent's extras to AnyDocContactList and starts ContactDetailsFragment with
 * no arguments. Each contact picked in the list arrives through onAnyDocSelectCallBack and
 * replaces the details pane with a new fragment holding that contact's data. Both menus route item
 * ids through onHomeMenuItemSelected, which launches the matching screen. While the screen is
 * resumed, a LeftMenuRefreshListener is registered with MCController so that controller updates
 * rebuild the left menu on the UI thread.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.fenranex.aconyx.mc.view.fragments.AnyDocContactList;
import com.fenranex.aconyx.mc.view.fragments.ContactDetailsFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * This activity is used to show all Anydoc contact or Phonebook contact in tablet under left menu
 */
public class MCTAnyDocContact extends BaseLeftMenuAppCompatActivity implements
        OnHomeMenuItemClickListener, AnyDocContactList.OnAnyDocSelectListener,
        AnyDocContactList.OnHeaderButtonTapListener {
    /**
     * Signed-in user, read in prepareLeftMenu and null when there is none; the sliding menu's
     * close listener reuses this held value to redraw the status icons.
     */
    private UserProfile userProfile;
    /**
     * Container of the tablet left menu, hidden while the sliding home menu is open and shown
     * again when it closes.
     */
    private RelativeLayout mLeftMenu;
    private ImageView mLeftMenuOnCallIcon;
    private ImageView mLeftMenuStatusIcon;
    private ImageView mLeftMenuProfIcon;
    private ListView mLeftMenuListView;
    private TextView mAllAlertIcon;
    private MCLeftMenuAdapter mLeftMenuAdapter;
    private AnyDocContactList anyDocListFragment;
    /**
     * Details pane fragment; onCreate and every contact selection assign a new instance, so this
     * field refers to the one most recently placed in the pane.
     */
    private ContactDetailsFragment contactDetailsFragment;
    /**
     * Extras of the launching intent, handed unchanged to the list fragment as its arguments.
     */
    private Bundle dataBundle;
    /**
     * Read from the "contact_type" extra, which getInt turns into 0 when the key is absent;
     * OnHeaderButtonTapped acts only when this is 6.
     */
    private int mContactType;
    /**
     * Created on the first resume and reused for every later registration.
     */
    private LeftMenuRefreshListener mNotificationListener;

    public MCTAnyDocContact() {
        super(R.menu.menu_home);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_contact_screen);
        mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
        mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
        mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
        mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
        mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
        mAllAlertIcon = (TextView) findViewById(R.id.left_menu_all_count);

        prepareMenu();
        prepareLeftMenu();

        // getExtras() returns null for an intent with no extras, so this screen must be launched
        // with extras present.
        dataBundle = getIntent().getExtras();
        mContactType = dataBundle.getInt("contact_type");

        // Both panes are set in one transaction so they appear together; the details pane stays
        // empty of contact data until a contact is picked.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        anyDocListFragment = new AnyDocContactList();
        anyDocListFragment.setArguments(dataBundle);
        ft.replace(R.id.frag_contact_list, anyDocListFragment);
        contactDetailsFragment = new ContactDetailsFragment();
        ft.replace(R.id.frag_contact_details, contactDetailsFragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same listener object is registered again on each resume.
        if (mNotificationListener == null) {
            mNotificationListener = new LeftMenuRefreshListener();
        }
        // Registered on resume and removed on pause, so left-menu refreshes only run while this
        // screen is in the foreground.
        MCController.getInstance().setNotificationListener(mNotificationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MCController.getInstance().removeNotificationListener();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous activity; it passes this class name to
        // MCUtil.showHomeScreen.
        MCUtil.showHomeScreen(this, getClass().getName());
    }

    /**
     * Rebuilds the whole left menu: status icons and avatar, the alert badge, and a fresh list
     * adapter. It runs from onCreate and again on every controller menu update, so it must stay
     * correct when called repeatedly on the same views.
     */
    private void prepareLeftMenu() {
        // Static field shared through MCHomeMenuAdapter; prepareMenu sets the same value.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 14;

        userProfile = MobileCare.getAppUser();
        if (userProfile != null) {
            setStatus(userProfile);
            setUserAvatar();
        }

        // The badge shows only for a positive count, for example 3 is shown as "3"; for 0 or below
        // it is removed from the layout with GONE.
        int notificationCount = MCUtil.getAllNotifivationCount();
        if (notificationCount > 0) {
            mAllAlertIcon.setVisibility(View.VISIBLE);
            mAllAlertIcon.setText(notificationCount + "");
        } else {
            mAllAlertIcon.setVisibility(View.GONE);
        }

        // Each call builds a new adapter from the current item list, replacing the previous one.
        mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's menu id goes to the same dispatcher that the sliding home menu
                // uses.
                MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
                onHomeMenuItemSelected(item.id);
            }
        });
    }

    /**
     * Needs userProfile to be non-null, which prepareLeftMenu checks before calling.
     */
    private void setUserAvatar() {
        String nameToDisplay = MCUtil.formatName(userProfile.getTitle(),
                userProfile.getFirstName(), userProfile.getLastName());

        // With an empty avatar file name, a drawable built from the formatted name is shown and
        // the downloader is not used.
        if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
            mLeftMenuProfIcon.setImageDrawable(MCUtil
                    .getReversedTextDrawable(this, nameToDisplay));
        } else {

            // The downloader is a shared instance: the placeholder is set on it before the fetch,
            // and it then fills mLeftMenuProfIcon from cache or database for this user id.
            UserAvtarDownloader avatarDownloader = UserAvtarDownloader.getInstance();
            avatarDownloader.setPlaceholder(BitmapFactory.decodeResource(
                    MobileCare.app.getResources(), R.drawable.avatar));
            avatarDownloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(),
                    mLeftMenuProfIcon, nameToDisplay, true);
        }
    }

    /**
     * Sets the on-call badge and the presence icon from the given profile.
     */
    private void setStatus(UserProfile userProfile) {
        if (userProfile.isOnCall()) {
            mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
        } else {
            mLeftMenuOnCallIcon.setVisibility(View.GONE);
        }
        // Status matching is exact and case-sensitive, and any value other than "Available" or
        // "Busy" shows the away icon, including "Away" and unknown values.
        if (userProfile.getCurrentMCStatus().equals("Available")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
        } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
        } else if (userProfile.getCurrentMCStatus().equals("Away")) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        } else {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
        }

        // Telemedicine is checked last and overrides the presence icon; for example, "Busy" with
        // telemedicine on ends up showing the telemed icon.
        if (userProfile.isTeleMedicineStatus()) {
            mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
        }
    }

    /**
     * Configures the sliding home menu: this activity as its item listener, its touch mode and
     * width, and open and close listeners that swap it with the tablet left menu.
     */
    private void prepareMenu() {
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 14;

        setOnHomeMenuItemClickListener(this);
        SlidingMenu sldgMenu = getSlidingMenu();

        if (mContactType != 0 && mContactType != 6) {
            sldgMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        } else {
            sldgMenu.setMode(SlidingMenu.LEFT);
            sldgMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
        sldgMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
        // Opening hides the keyboard, fills and shows the home menu, and hides the tablet left
        // menu so that only one menu is visible.
        sldgMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                MCUtil.hideKeyboard(MCTAnyDocContact.this, mLeftMenu);
                displayHomeMenu();
                mLeftMenu.setVisibility(View.GONE);
            }
        });
        // Closing brings back the tablet left menu and redraws the status icons from the held
        // profile, which is not reloaded here.
        sldgMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                mLeftMenu.setVisibility(View.VISIBLE);
                if (userProfile != null) {
                    setStatus(userProfile);
                }
            }
        });
    }

    /**
     * Handles items from the sliding home menu: toggle() runs first, then the id goes to the
     * shared dispatcher.
     */
    @Override
    public void onHomeMenuItemClick(int itemId) {
        toggle();
        MCTAnyDocContact.this.onHomeMenuItemSelected(itemId);
    }

    /**
     * Vibrates on every call, then launches the screen that matches the menu id, passing this
     * class name as the caller where the target takes one; an id with no branch, or call logs,
     * does nothing beyond the vibration.
     */
    public void onHomeMenuItemSelected(int itemId) {
        MCUtil.performClickVibrate();
        if (itemId == R.id.menu_item_home) {
            MCHomeScreen.actionMCHomeScreen(this, this.getClass().getName(), false);
        } else if (itemId == R.id.menu_item_contacts) {
            // Contact screens are told which list to show: 0 here for all contacts, and 6 on the
            // next branch for phonebook contacts.
            MCAllContact.actionMCAllContact(this, this.getClass().getName(), 0);
        } else if (itemId == R.id.menu_item_ph_book_contacts) {
            MCAnyDocContact.actionMCAnyDocContact(this, this.getClass().getName(), 6);
        } else if (itemId == R.id.menu_item_messages) {
            MCPagerListScreen.actionMCMessage(this, this.getClass().getName());
        } else if (itemId == R.id.menu_item_chat) {
            MCChatHomeScreen.actionMCChat(this, this.getClass().getName());
        } else if (itemId == R.id.menu_item_phone) {
            MCCallDialScreen.actionMCCallDialScreen(this, this.getClass().getName());
        } else if (itemId == R.id.menu_item_call_logs) {
            // Call logs open nothing from this screen
        } else if (itemId == R.id.menu_item_my_meetings) {
            MCMyMeetingsScreen.actionMyMeetings(this);
        } else if (itemId == R.id.menu_item_oncall) {
            MCOnCall.actionOnCall(this, this.getClass().getName());
        } else if (itemId == R.id.menu_item_patients) {
            MCPatientListScreen.actionPatientList(this, this.getClass().getName());
        } else if (itemId == R.id.menu_item_video_visit) {
            // A role equal to "TCC STAFF", ignoring case, opens the staff video visit; a null role
            // or any other role opens the doctor version.
            String role = MobileCare.getAppUser().getRole();
            if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(this, this.getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(this, this.getClass().getName());
            }
        } else if (itemId == R.id.menu_item_alerts) {
            MCAlertListScreen.actionMCAlert(this, this.getClass().getName());

        } else if (itemId == R.id.menu_item_personal_reach) {
            MCPersonalReach.actionMCPersonalReach(this, this.getClass().getName());
        } else if (itemId == R.id.menu_item_settings) {
            MCSettings.actionSettings(this, this.getClass().getName());
        } else if (itemId == R.id.menu_item_logout) {
            MCUtil.logOut(this);
        } else if (itemId == R.id.menu_item_staff_assignment) {
            MCStaffAssignment.actionMCStaffAssignment(this);
        } else if (itemId == R.id.menu_item_workflow) {
            PatientListWithWorkFlowActivity.openActivity(this);
        }
    }

    /**
     * Fills the home menu and shows it; used by the open listener and by the header button.
     */
    private void displayHomeMenu() {
        setUpHomeMenu();
        showMenu();
    }

    /**
     * Runs for each contact the list reports. It builds a new details fragment from the address
     * and native contact fields and puts it in the details pane in place of the previous one.
     */
    @Override
    public void onAnyDocSelectCallBack(Address userDetails, String contactId, String contactName,
                                       boolean isSimContact, String phoneNumber,
                                       String phoneNumberType, int resultCode) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        contactDetailsFragment = new ContactDetailsFragment();
        Bundle data = new Bundle();
        data.putParcelable("user_details", userDetails);
        data.putString("native_contact_id", contactId);
        data.putString("native_contact_name", contactName);
        data.putBoolean("native_is_sim_contact", isSimContact);
        data.putString("native_contact_no", phoneNumber);
        data.putString("native_contact_no_type", phoneNumberType);
        // An address whose user id is "-1", ignoring case, gets a fragment with no arguments; a
        // null address still gets the full bundle, with "user_details" set to null.
        if ((userDetails != null) && userDetails.getUserId().equalsIgnoreCase("-1")) {
            contactDetailsFragment.setArguments(null);
        } else {
            contactDetailsFragment.setArguments(data);
        }
        ft.replace(R.id.frag_contact_details, contactDetailsFragment);
        ft.commit();
    }

    /**
     * Only the left header button opens the home menu, and only when the contact type is 6; every
     * other tap is ignored here.
     */
    @Override
    public void OnHeaderButtonTapped(int btnId) {
        if ((btnId == R.id.ic_tablet_header_left)
                && (mContactType == 6)) {
            displayHomeMenu();
        }
    }

    /**
     * Controller notification listener that rebuilds the left menu when asked to update it.
     */
    public class LeftMenuRefreshListener extends MCViewListener {

        @Override
        public void updateMenu() {
            // runOnUiThread keeps the view work on the UI thread, whichever thread calls
            // updateMenu.
            MCTAnyDocContact.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    prepareLeftMenu();
                }
            });
        }
    }
}
