/*
 * Tablet screen that shows the meetings dashboard fragment next to a fixed left menu, with a
 * sliding home menu as a second way to navigate. In MC app mode, when the app is locked or the
 * auto-login status is set, onCreate may first send the user to authentication or the lock screen;
 * it then inflates the layout, wires both menus and places the dashboard. While the screen is
 * resumed, a controller listener rebuilds the left menu when counts change, and onPause removes
 * it. The dashboard opens a calendar dialog through showCalender, and the date picked there comes
 * back through onDateSelected to refresh the dashboard.
 */
package com.fenranex.aconyx.mc.view.tablet;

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
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCLockApp;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.MCContactFilterSetting;
import com.fenranex.aconyx.mc.view.fragments.MeetingsDashboardFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Calendar;

/**
 * Fragments, the calendar dialog and both menus call back into this activity through the
 * interfaces it implements, so most navigation ends in onHomeMenuItemSelected.
 */
public class MCTMyMeetingsContainer extends BaseLeftMenuActivity implements View.OnClickListener,
		OnHomeMenuItemClickListener, ContactListFragment.OnHeaderButtonTapListener,MCContactFilterSetting.OnHeaderButtonTapListener,MeetingsDashboardFragment.ShowCalender,MeetingsCalenderFragment.OnDateSelected {

	
	private ListView mLeftMenuListView;
	private RelativeLayout mLeftMenu;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	/**
	 * Created once, on the first onResume, and registered again on every later resume.
	 */
	private LeftMenuRefreshListener mNotificationListener;
	private ImageView mLeftMenuProfIcon;
	private TextView mAllAlertIcon;
	/**
	 * Reloaded on every prepareLeftMenu call; the sliding menu's close listener reads this cached
	 * copy instead of fetching it again.
	 */
	private UserProfile userProfile;
	private ImageView mLeftMenuOnCallIcon;
	private ImageView mLeftMenuStatusIcon;
	private MeetingsDashboardFragment meetingDashboard;
	/**
	 * Replaced with a new dialog on each showCalender call; onDateSelected dismisses the most
	 * recent one.
	 */
	private MeetingsCalenderFragment meetingCalenderFragment;
	public MCTMyMeetingsContainer() {
		super(R.menu.menu_home);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen and passes this class name instead of simply finishing the
		// activity.
		MCUtil.showHomeScreen(this, this.getClass().getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC
				&& (MCController.getInstance().isAppLocked() || MCController
						.getInstance().getAutoLoginStatus())) {
			// Auto-login status is set but auto-login is disabled, so the user must authenticate
			// again; the return skips all layout setup for this finished instance.
			if (!MCController.getInstance().isAutoLoginEnable()
					&& MCController.getInstance().getAutoLoginStatus()) {
				finish();
				MCAuthenticate.actionMCAuthenticate(this, this.getClass()
						.getName());
				return;
			} else if (MCController.getInstance().isApplockEnabled()) {
				PINSecurityAdapter.getInstance(MobileCare.app)
						.setAppLockStatus(true);
				Toast.makeText(MobileCare.app, R.string.msg_app_locked,
						Toast.LENGTH_LONG).show();
				if (MCController.getInstance().getAutoLoginStatus()) {
					finish();
					MCLockApp
							.actionMCLockApp(MCTMyMeetingsContainer.this, true);
				} else {
					MCLockApp.actionMCLockApp(MCTMyMeetingsContainer.this,
							false);
				}
			}
		}

		// An active call that is still in the foreground is passed to putCallInBackground before
		// this screen inflates its own layout.
		if (MCController.getInstance().isCallMode()
				&& !MCController.getInstance().isCallInBackground()) {
			AudioCallScreenFragment.putCallInBackground(MobileCare.app, false);
		}
		setContentView(R.layout.meetings_dashboard_container);
		mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
		mAllAlertIcon = (TextView) findViewById(R.id.left_menu_all_count);
		// Both calls use mLeftMenu and the views looked up above, so they must run after the
		// findViewById lines.
		prepareMenu();
		prepareLeftMenu();
		
		// replace() removes any fragment already in the container, such as one restored after the
		// activity was recreated, and puts in a new dashboard.
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		meetingDashboard = new MeetingsDashboardFragment();
		tx.replace(R.id.frag_meetings_dashboard,meetingDashboard);
		tx.commit();


	}

	/** Getting the information of unread items like 
	 * Unread calls,messages,pager,alerts etc. */
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and removing in onPause means menu updates reach this screen only while
		// it is in the foreground.
		if (mNotificationListener == null)
			mNotificationListener = new LeftMenuRefreshListener();
		MCController.getInstance().setNotificationListener(
				mNotificationListener);
	}

	/**
	 * runOnUiThread makes sure the menu rebuild touches the views on the UI thread, whatever
	 * thread calls updateMenu.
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

	@Override
	public void onPause() {
		super.onPause();
		// Remove the listener
		MCController.getInstance().removeNotificationListener();
	}

	
	/**
	 * set left menu items and listen the menu item events
	 */
	private void prepareLeftMenu() {
		//all meetings selected on left side
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
		// When there is no app user, the status icons and avatar keep whatever they showed before.
		userProfile = MobileCare.getAppUser();
		// initialize user name and its icon its status icon
		if (userProfile != null) {
			setStatus(userProfile);
			setUserAvatar();
			
		}
		
		int count = MCUtil.getAllNotifivationCount();
		// The badge shows the total unread count as text, for example 5 becomes "5"; zero or a
		// negative count hides it.
		if (count > 0) {
			mAllAlertIcon.setVisibility(View.VISIBLE);
			mAllAlertIcon.setText(count + "");
		} else {
			mAllAlertIcon.setVisibility(View.GONE);
		}

		// Each refresh builds a new adapter from the current item list and sets the click listener
		// again.
		mLeftMenuAdapter = new MCLeftMenuAdapter(this,
				MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MCUtil.hideKeyboard(MCTMyMeetingsContainer.this, mLeftMenu);
				
				// The tapped item's id goes to the same dispatcher the sliding menu uses, so both
				// menus open the same screens.
				onHomeMenuItemSelected(((MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter
						.getItem(position)).id);
			}
		});

	}

	/**
	 * Get the avtar and set the image icon on left menu user.
	 */
	private void setUserAvatar() {
		String userName = MCUtil.formatName(userProfile.getTitle(),
				userProfile.getFirstName(), userProfile.getLastName());
		// An empty avatar file name gives a text drawable made from the formatted name; otherwise
		// the shared downloader loads the image into the icon.
		if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
			mLeftMenuProfIcon
					.setImageDrawable(MCUtil.getReversedTextDrawable(this,
							userName));
		} else {
			final UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader
					.getInstance();
			// The placeholder is set on the shared downloader instance before each fetch.
			userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
					MobileCare.app.getResources(), R.drawable.avatar));
			userAvtarDownloader.fetchUserAvtarFromCacheOrDB(
					userProfile.getUserId(), mLeftMenuProfIcon, userName, true);
		}
	} 

	private void setStatus(UserProfile userProfile) {
    if (userProfile.isOnCall()) {
    	mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
    } else {
    	mLeftMenuOnCallIcon.setVisibility(View.GONE);
    }
    // "Available", "Busy" and "Away" each get their own icon, and any other status shows the away
    // icon.
    if (userProfile.getCurrentMCStatus().equals("Available")) {
    	mLeftMenuStatusIcon
      .setImageResource(R.drawable.ic_status_available);
    } else if (userProfile.getCurrentMCStatus().equals("Busy")) {
    	mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
    } else if (userProfile.getCurrentMCStatus().equals("Away")) {
    	mLeftMenuStatusIcon
      .setImageResource(R.drawable.ic_status_away);
    } else {
    	mLeftMenuStatusIcon
      .setImageResource(R.drawable.ic_status_away);
    }   
    // Telemedicine status overrides the icon chosen above; for example, "Busy" with telemedicine
    // on shows the telemedicine icon.
    if(userProfile.isTeleMedicineStatus()){
     mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
    }
   }

	/**
	 * prepare left side menu for the tablet
	 */
	private void prepareMenu(){
		// Uses the same selected-item index that prepareLeftMenu sets.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
		/* set listener for the left menu item */
		setOnHomeMenuItemClickListener(this);

		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		// With full-screen touch mode, the sliding menu can be swiped open from anywhere on the
		// screen, and its width comes from the offset dimension.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBehindWidthRes(R.dimen.slidingmenu_offset);
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				MCUtil.hideKeyboard(MCTMyMeetingsContainer.this,
						mLeftMenu);
				displayHomeMenu();
				
				// The fixed left menu stays hidden while the sliding menu is open and comes back
				// in onClosed.
				mLeftMenu.setVisibility(View.GONE);
			}
		});
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				mLeftMenu.setVisibility(View.VISIBLE);
				if (userProfile != null) {
					// Status icons are refreshed from the cached profile when the menu closes.
					setStatus(userProfile);
				}
			}

		});
	}
	
	@Override
	public void onHomeMenuItemClick(int menuItemId) {
		// Toggles the sliding menu, where the item was tapped, before routing that item.
		toggle();
		onHomeMenuItemSelected(menuItemId);

	}

	//items for the left sided menu.
	public void onHomeMenuItemSelected(int itemId) {
		// The vibration happens for every id, including the ones that do nothing and ids that
		// match no branch.
		MCUtil.performClickVibrate();
		if (itemId == R.id.menu_item_home) {
			MCHomeScreen.actionMCHomeScreen(this, this.getClass()
					.getName(), false);
		} else if (itemId == R.id.menu_item_contacts) {
			MCAllContact.actionMCAllContact(this, this.getClass().getName(), 0);
		} else if (itemId == R.id.menu_item_ph_book_contacts) {
			MCAllContact.actionMCAllContact(this, this.getClass().getName(), 6);
		} else if (itemId == R.id.menu_item_messages) {
			MCPagerListScreen.actionMCMessage(this, this
					.getClass().getName());
		} else if (itemId == R.id.menu_item_chat) {
			MCChatHomeScreen.actionMCChat(this, this.getClass()
					.getName());
		}  else if (itemId == R.id.menu_item_phone) {
			MCCallDialScreen.actionMCCallDialScreen(this, this
					.getClass().getName());
		} else if (itemId == R.id.menu_item_call_logs||itemId ==R.id.menu_item_my_meetings) {
			// nothing to open from this screen
		} else if (itemId == R.id.menu_item_oncall) {
			MCOnCall.actionOnCall(this, this.getClass().getName());
		} else if (itemId == R.id.menu_item_patients) {
			MCPatientListScreen
					.actionPatientList(this, this.getClass().getName());
		} else if(itemId == R.id.menu_item_video_visit) {
			// A role of "TCC STAFF" in any letter case opens the staff video visit screen; any
			// other role, or a null role, opens the doctor screen.
			String role = MobileCare.getAppUser().getRole();
			if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
				MCVideoVisit.actionVideoVisit(this, this.getClass().getName());
			} else {
				MCVideoVisitDr.actionMCVideoVisitDr( this,
						this.getClass().getName() );
			}
		}  else if(itemId ==  R.id.menu_item_alerts){
			MCAlertListScreen.actionMCAlert(this, this.getClass().getName());
		} else if(itemId == R.id.menu_item_personal_reach){
			MCPersonalReach.actionMCPersonalReach(this, this.getClass().getName());
		} else if (itemId == R.id.menu_item_settings) {
			MCSettings.actionSettings(this, this.getClass().getName());
		} else if (itemId == R.id.menu_item_logout) {
			MCUtil.logOut(this);
		} else if (itemId == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(this);
		} else if(itemId == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
		}

	}

	/* display user menu at left side */
	private void displayHomeMenu() {
		// set values to menu item
		setUpHomeMenu();
		// Fills the home menu items before showing the menu; both the sliding menu's open listener
		// and the home header button come here.
		showMenu();
	}

	@Override
	public void OnHeaderButtonTapped(int buttonType) {
		// The right-most header button does nothing here; the left one closes the screen.
		if(buttonType == R.id.ic_tablet_header_right_most){
		}else if(buttonType == R.id.ic_tablet_header_left){
			finish();
		}
	}

	@Override
	public void showCalender(int pixcel) {
		FragmentManager fm = getSupportFragmentManager();
		// Each call builds a new dialog. Month is sent 1-based: Calendar.MONTH is 0-based, so
		// March (2) is sent as 3.
		meetingCalenderFragment = new MeetingsCalenderFragment();
		Bundle b=new Bundle();
		Calendar cl = Calendar.getInstance();
		b.putInt("width", pixcel);
		b.putInt("month",cl.get(Calendar.MONTH)+1);
	    b.putInt("year", cl.get(Calendar.YEAR));
		meetingCalenderFragment.setArguments(b);
		meetingCalenderFragment.show(fm,"tag");
		
	}

	@Override
	public void onDateSelected(Calendar cal) {
		// Looks the dashboard up in its container instead of trusting the field, so a dashboard
		// that was recreated is still found; the list refreshes to the picked date in
		// milliseconds.
		Fragment detailFragment = getSupportFragmentManager().findFragmentById(
				R.id.frag_meetings_dashboard);
		if (detailFragment instanceof MeetingsDashboardFragment) {
			meetingDashboard = (MeetingsDashboardFragment) detailFragment;
			meetingDashboard.refreshList(cal.getTimeInMillis());
		}
		// The dismiss runs only when a dialog exists and is showing, so a date that arrives
		// without an open dialog does not fail.
		if (meetingCalenderFragment != null && meetingCalenderFragment.isVisible()) {
            meetingCalenderFragment.dismiss();
        }
		
	}

	@Override
	public void headerButtonClickListener(int itemId) {
		// Only the home button opens the menu; other ids are ignored.
		if (itemId == android.R.id.home) {
			displayHomeMenu();
		}
		
	}

}
