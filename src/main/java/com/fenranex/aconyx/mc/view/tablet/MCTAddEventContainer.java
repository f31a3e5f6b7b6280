/*
 * Tablet screen that hosts AddEventFragment inside a sliding left-menu shell. onCreate reads
 * launch extras, passes the conference id, search mode and start time to the fragment as
 * arguments, and keeps any invitees in pendingInvitees until onResume hands them over. Invitees
 * arriving later through onNewIntent go to the fragment straight away. Between onResume and
 * onPause a LeftMenuRefreshListener is registered with MCController so the left menu can be
 * rebuilt on request. Most menu selections finish this screen and open another, and calendar
 * callbacks are passed on to the fragment.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;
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
import com.fenranex.aconyx.mc.view.fragments.AddEventFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Calendar;

/**
 * Implements the home-menu click callback and both MeetingsCalenderFragment callbacks, so the
 * calendar's date and month events reach this activity and are then passed to addEventFragment.
 */
public class MCTAddEventContainer extends BaseLeftMenuActivity implements
		OnHomeMenuItemClickListener,
		MeetingsCalenderFragment.OnDateSelected,MeetingsCalenderFragment.OnCurrentMonthSelected{

	private TextView mAllAlertIcon;
	private ImageView mLeftMenuProfIcon,mLeftMenuStatusIcon,mLeftMenuOnCallIcon;
	private ListView mLeftMenuListView;
	private UserProfile userProfile;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	private LeftMenuRefreshListener mNotificationListener;
	
	private AddEventFragment addEventFragment;

	private RelativeLayout mLeftMenu;
	
	private String conferenceId;
	private boolean isSearchMode;
	private int meetingStatus;
	private long meetingStartTime;
	/**
	 * Invitees from the launch intent, set in onCreate and cleared in onResume after they are
	 * handed to the fragment, so later resumes do not add them again.
	 */
	private ParcelableMap<Contact> pendingInvitees;
	
	public MCTAddEventContainer() {
		super(R.menu.menu_home);
	}

	/**
	 * Puts the invitee map under the same "invitees_map" key that onCreate and onNewIntent read.
	 * FLAG_ACTIVITY_NEW_TASK allows the call from a Context that is not an Activity.
	 */
	public static void actionInviteMeetings(Context context,ParcelableMap<Contact> invitees) {

		Intent myIntent = new Intent();

		myIntent.putExtra("invitees_map", invitees);
				
		myIntent.setClass(context, MCTAddEventContainer.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	}
	
	
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// addEventFragment was created in onCreate, so it exists whenever an intent is delivered
		// to a running instance. Invitees are applied at once rather than through pendingInvitees.
		if(intent.hasExtra("invitees_map")){
			ParcelableMap<Contact> invitees = intent.getParcelableExtra("invitees_map");
			//add the invitees
			addEventFragment.setParticipants(invitees);
		}
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_event_container);
		
		
		

		// These views must be found before prepareLeftMenu, which writes to the alert badge, the
		// icons and the list.
		mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
		mAllAlertIcon = (TextView) findViewById(R.id.left_menu_all_count);

		prepareMenu();
		prepareLeftMenu();
		
		Intent intent = getIntent();
		
		// Each hasExtra guard leaves the field at its default when the extra is missing, for
		// example conferenceId null, isSearchMode false and meetingStartTime 0, and those values
		// are what reach the fragment arguments.
		if(intent.hasExtra("conference_id")){
			conferenceId = intent.getStringExtra("conference_id");
		}
		
		if(intent.hasExtra("search_mode")){
			isSearchMode =  intent.getBooleanExtra("search_mode", false);
		}
		
		if(intent.hasExtra("meeting_status")){
			meetingStatus = intent.getIntExtra("meeting_status", -1);
		}
		
		if(intent.hasExtra("meeting_time")){
			meetingStartTime = intent.getLongExtra("meeting_time", 0);
		}
		
		if(intent.hasExtra("invitees_map")){
			pendingInvitees = intent.getParcelableExtra("invitees_map");
		}
		
	    // Only the conference id, search mode and start time go into the fragment arguments. The fragment must
	    // read them under these same keys.
	    Bundle fragAtrgs = new Bundle();
		fragAtrgs.putString("conference_id", conferenceId);
	    fragAtrgs.putBoolean("search_mode", isSearchMode);
	    fragAtrgs.putLong("meeting_time", meetingStartTime);
		
		// replace swaps out any fragment already in the container, including one the system
		// restored on recreation, for the new instance that carries these arguments.
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		addEventFragment = new AddEventFragment();
		addEventFragment.setArguments(fragAtrgs);
        transaction.replace(R.id.frag_add_event,addEventFragment);
        transaction.commit();
		
	}

	/**
	 * Lets MCController ask for a left-menu refresh. updateMenu posts prepareLeftMenu through
	 * runOnUiThread because it changes views; when the caller is already on the UI thread, it runs
	 * immediately.
	 */
	public class LeftMenuRefreshListener extends MCViewListener {

		@Override
		public void updateMenu() {

			MCTAddEventContainer.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					prepareLeftMenu();
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// One listener instance is created and then re-registered on every resume.
		if (mNotificationListener == null) {
			mNotificationListener = new LeftMenuRefreshListener();
		}
		MCController.getInstance().setNotificationListener(
				mNotificationListener);
		// The fragment transaction was committed in onCreate, and the pending invitees are passed
		// to the fragment only here, then dropped.
		if (pendingInvitees != null) {
			addEventFragment.setParticipants(pendingInvitees);
			pendingInvitees = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters so menu refreshes stop while the screen is not in the foreground.
		MCController.getInstance().removeNotificationListener();
	}

	private void prepareLeftMenu() {

		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
		userProfile = MobileCare.getAppUser();

		if (userProfile != null) {
			setStatus(userProfile);
			setUserAvatar();
		}

		int totalAlertCount;
		totalAlertCount = MCUtil.getAllNotifivationCount();
		// A positive count shows the badge with its number, so 5 shows "5". A count of zero or
		// less hides the badge completely.
		if (totalAlertCount > 0) {
			mAllAlertIcon.setVisibility(TextView.VISIBLE);
			mAllAlertIcon.setText("" + totalAlertCount);
		} else {
			mAllAlertIcon.setVisibility(TextView.GONE);
		}

		// prepare menu and bind menu click listener
		mLeftMenuAdapter = new MCLeftMenuAdapter(MCTAddEventContainer.this,
				MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onHomeMenuItemSelected(((MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter
						.getItem(position)).id);
			}
		});
	}

	private void setUserAvatar() {
		String name;

		name = MCUtil.formatName(userProfile.getTitle(),
				userProfile.getFirstName(), userProfile.getLastName());

		// An empty avatar file name shows a drawable made from the formatted name. Otherwise the
		// shared downloader loads the image for the user id and shows the avatar resource as its
		// placeholder.
		if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
			mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(
					MCTAddEventContainer.this, name));
		} else {
			UserAvtarDownloader downloader = UserAvtarDownloader.getInstance();

			Bitmap placeholder = BitmapFactory.decodeResource(
					MobileCare.app.getResources(), R.drawable.avatar);
			downloader.setPlaceholder(placeholder);
			downloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(),
					mLeftMenuProfIcon, name, true);
		}

	}
	
	/**
	 * The on-call check reads the userProfile field while the status checks read the parameter.
	 * Both callers pass userProfile, so the two are the same object.
	 */
	private void setStatus(UserProfile user) {
		// show on call status
		if (userProfile.isOnCall()) {
			mLeftMenuOnCallIcon.setVisibility(ImageView.VISIBLE);
		} else {
			mLeftMenuOnCallIcon.setVisibility(ImageView.GONE);
		}

		//set status 
		if (user.getCurrentMCStatus().equals(
				"Available")) {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_available);
		} else if (user.getCurrentMCStatus().equals(
				"Busy")) {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_busy);
		} else if (user.getCurrentMCStatus().equals(
				"Away")) {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_away);
		} else {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_away);
		}

		//telemedicine status overrides the others
		if (user.isTeleMedicineStatus()) {
			mLeftMenuStatusIcon
					.setImageResource(R.drawable.ic_status_telemed);
		}

	}

	private void prepareMenu() {
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 13;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
		// While the sliding menu is open, the keyboard is hidden, the home menu is shown and the
		// inline left menu is hidden. onClosed shows the inline menu again and refreshes the
		// status icon.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				MCUtil.hideKeyboard(MCTAddEventContainer.this, mLeftMenu);

				displayHomeMenu();
				mLeftMenu.setVisibility(View.GONE);
			}
		});
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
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
	public void onHomeMenuItemClick(int id) {
		// Closes the sliding menu before acting on the chosen item.
		toggle();
		onHomeMenuItemSelected(id);

	}

	/**
	 * Most items finish this screen before opening their target. The workflow item opens its
	 * activity first and then finishes. Logout and staff assignment leave this screen open, and
	 * call logs and my meetings do nothing.
	 */
	public void onHomeMenuItemSelected(int id) {
		MCUtil.performClickVibrate();
		if (id == R.id.menu_item_home) {
			finish();
			MCHomeScreen.actionMCHomeScreen(MCTAddEventContainer.this,
					MCTAddEventContainer.this.getClass().getName(), false);
		} else if (id == R.id.menu_item_contacts) {
			finish();
			MCAllContact.actionMCAllContact(MCTAddEventContainer.this,
					getClass().getName(), 0);
		} else if (id == R.id.menu_item_messages) {
			finish();
			MCPagerListScreen.actionMCMessage(MCTAddEventContainer.this,
					getClass().getName());
		} else if (id == R.id.menu_item_chat) {
			finish();
			MCChatHomeScreen.actionMCChat(MCTAddEventContainer.this,
					getClass().getName());
		} else if (id == R.id.menu_item_phone) {
			finish();
			MCCallDialScreen.actionMCCallDialScreen(MCTAddEventContainer.this,
					getClass().getName());
		} else if (id == R.id.menu_item_call_logs
				|| id == R.id.menu_item_my_meetings) {
			// nothing to do for these items
		} else if (id == R.id.menu_item_oncall) {
			finish();
			MCOnCall.actionOnCall(MCTAddEventContainer.this,
					getClass().getName());
		} else if (id == R.id.menu_item_patients) {
			finish();
			MCPatientListScreen.actionPatientList(MCTAddEventContainer.this,
					getClass().getName());
		} else if (id == R.id.menu_item_video_visit) {
			finish();
			String role = MobileCare.getAppUser().getRole();
			// A role of "TCC STAFF" in any letter case opens MCVideoVisit. Any other role,
			// including null, opens MCVideoVisitDr.
			if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
				MCVideoVisit.actionVideoVisit(MCTAddEventContainer.this,
						getClass().getName());
			} else {
				MCVideoVisitDr.actionMCVideoVisitDr(
						MCTAddEventContainer.this, getClass().getName());
			}
		} else if (id == R.id.menu_item_alerts) {
			finish();
			MCAlertListScreen.actionMCAlert(MCTAddEventContainer.this,
					getClass().getName());
		} else if (id == R.id.menu_item_personal_reach) {
			finish();
			MCPersonalReach.actionMCPersonalReach(MCTAddEventContainer.this,
					getClass().getName());
		} else if (id == R.id.menu_item_settings) {
			finish();
			MCSettings.actionSettings(MCTAddEventContainer.this,
					getClass().getName());

		} else if (id == R.id.menu_item_logout) {
			MCUtil.logOut(this);
		} else if (id == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(this);
		} else if (id == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
			finish();
		}

	}

	/**
	 * setUpHomeMenu runs before showMenu so the menu content is in place before it is shown.
	 */
	private void displayHomeMenu() {
		setUpHomeMenu();
		showMenu();
	}
	
	@Override
	public void onDateSelected(Calendar date) {
		// Passes the picked date to the fragment so its form uses that day.
		addEventFragment.onDateSelect(date);
	}

	@Override
	public void onCurrentMonthSelected() {
		addEventFragment.showCurrentMonthView();
	}

}
