/*
 * Shows the device contact list on phones inside a left sliding home menu, and routes that menu's
 * choices to other screens. The launcher picks this class or the tablet screen from
 * MobileCare.sIsTablet and puts the contact type in the intent; onCreate hands those extras to
 * AnyDocContactList as its arguments. A tapped contact comes back through onAnyDocSelectCallBack.
 * A menu tap first toggles the drawer, then starts its screen after a Handler delay.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AnyDocContactList;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTAnyDocContact;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Phone screen listing the device phone-book contacts (AnyDocContactList) with the sliding home
 * menu; a tapped contact opens its details. Tablets get MCTAnyDocContact.
 */
public class MCAnyDocContact extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener,
		AnyDocContactList.OnAnyDocSelectListener, AnyDocContactList.OnHeaderButtonTapListener {

	/**
	 * Main-thread handler that holds at most one pending menu navigation, because
	 * onHomeMenuItemClick clears it before each post.
	 */
	private final Handler mDrawerHandler = new Handler();

	public static void actionMCAnyDocContact(Context context, String callerClassName, int contactType) {
		Intent intent = new Intent(context, MobileCare.sIsTablet ? MCTAnyDocContact.class : MCAnyDocContact.class);
		// The contact type is the only extra set, and it reaches AnyDocContactList through the
		// extras that onCreate copies.
		intent.putExtra("contact_type", contactType);
		context.startActivity(intent);
	}

	public MCAnyDocContact() {
		super(R.menu.menu_home);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contact_screen);
		// Sets the static selection that MCHomeMenuAdapter reads. Being static, it keeps this
		// value after the screen is gone, until something assigns it again.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 14;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Rebuilds the menu content on every open, whether the menu was swiped open or opened from
		// the header button.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				setUpHomeMenu();
			}
		});
		// On recreation the fragment manager restores the list itself, so adding it again would
		// stack a second copy in the container.
		if (savedInstanceState == null) {
			AnyDocContactList list = new AnyDocContactList();
			list.setArguments(getIntent().getExtras());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frag_contact_list, list);
			ft.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back hands control to MCUtil.showHomeScreen instead of the
		// default finish.
		MCUtil.showHomeScreen(this, getClass().getName());
	}

	@Override
	public void OnHeaderButtonTapped(int buttonID) {
		if (buttonID == R.id.ic_tablet_header_left) {
			setUpHomeMenu();
			showMenu();
		}
	}

	@Override
	public void onAnyDocSelectCallBack(Address address, String userId, String name, boolean isSimContact,
									   String phoneNo, String contactType, int resultCode) {
		// Opens the phone-contact detail screen from the tapped entry's user id, name, number,
		// contact type and SIM flag.
		MCContactDetail.actionMCPhoneContactDetail(this, userId, name, isSimContact, phoneNo, contactType);
	}

	@Override
	public void onHomeMenuItemClick(final int menuItemId) {
		// Dropping any pending navigation means a second tap within DRAWER_DELAY replaces the
		// first, so only the last choice opens a screen. toggle() then moves the drawer, and the
		// chosen screen starts once the delay has passed.
		mDrawerHandler.removeCallbacksAndMessages(null);
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onHomeMenuItemSelected(menuItemId);
			}
		}, MCUtil.DRAWER_DELAY);
		toggle();
	}

	/**
	 * Maps a home menu id to the screen it starts, passing this class name as the caller where the
	 * target takes one; ids not listed do nothing.
	 */
	private void onHomeMenuItemSelected(int menuItemId) {
		String caller = getClass().getName();
		if (menuItemId == R.id.menu_item_home) {
			MCHomeScreen.actionMCHomeScreen(this, caller, false);
		} else if (menuItemId == R.id.menu_item_contacts) {
			MCAllContact.actionMCAllContact(this, caller, 0);
		} else if (menuItemId == R.id.menu_item_messages) {
			MCPagerListScreen.actionMCMessage(this, caller);
		} else if (menuItemId == R.id.menu_item_chat) {
			MCChatHomeScreen.actionMCChat(this, caller);
		} else if (menuItemId == R.id.menu_item_phone) {
			MCCallDialScreen.actionMCCallDialScreen(this, caller);
		} else if (menuItemId == R.id.menu_item_call_logs) {
			MCCallLogScreen.actionMCCallLog(this, caller);
		} else if (menuItemId == R.id.menu_item_my_meetings) {
			MCMyMeetingsScreen.actionMyMeetings(this);
		} else if (menuItemId == R.id.menu_item_oncall) {
			MCOnCall.actionOnCall(this, caller);
		} else if (menuItemId == R.id.menu_item_patients) {
			MCPatientListScreen.actionPatientList(this, caller);
		} else if (menuItemId == R.id.menu_item_video_visit) {
			// A role equal to TCC STAFF in any letter case gets the intake screen; any other role,
			// or a null role, gets the physician entry.
			String role = MobileCare.getAppUser().getRole();
			if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
				MCVideoVisit.actionVideoVisit(this, caller);
			} else {
				MCVideoVisitDr.actionMCVideoVisitDr(this, caller);
			}
		} else if (menuItemId == R.id.menu_item_alerts) {
			MCAlertListScreen.actionMCAlert(this, caller);
		} else if (menuItemId == R.id.menu_item_personal_reach) {
			MCPersonalReach.actionMCPersonalReach(this, caller);
		} else if (menuItemId == R.id.menu_item_settings) {
			MCSettings.actionSettings(this, caller);
		} else if (menuItemId == R.id.menu_item_logout) {
			MCUtil.logOut(this);
		} else if (menuItemId == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(this);
		} else if (menuItemId == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(this);
		}
	}
}
