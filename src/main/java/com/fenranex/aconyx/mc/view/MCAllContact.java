/*
 * Shows a contact list screen whose behaviour is chosen by the integer "contact_type" extra, with
 * a left home-menu drawer and, for non-patient users, a right drawer holding a contact filter. The
 * static launchers build an Intent aimed at the tablet container or at this activity and start it
 * only once read-contacts permission is granted. onCreate and onNewIntent copy the launch extras
 * into a bundle that becomes the arguments of a fresh ContactListFragment. prepareMenu sets up the
 * drawers from the contact type and the user's department. setFilterMenu installs a filter
 * fragment that reports back through onContactFilterSet, and header taps and back presses are
 * routed by the same contact type.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.fragments.MCContactFilterSetting;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnContactFilterSetListener;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTContactContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Acts as the listener for the home menu, the list fragment's contact, header and
 * filter-visibility callbacks, and the filter fragment, so all navigation decisions for the screen
 * meet here.
 */
public class MCAllContact extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener,
        ContactListFragment.OnContactSelectedListener, ContactListFragment.OnHeaderButtonTapListener, OnContactFilterSetListener, ContactListFragment.SetFilterVisibilityListener {
	/**
	 * Created with the activity, so posted navigation runs on the thread that built it; kept in a
	 * field so pending posts can be cancelled before a new one is queued.
	 */
	private final Handler mDrawerHandler = new Handler();
	/**
	 * Extras of the latest launching intent, extended with extra keys and passed to
	 * ContactListFragment as its arguments; filterFrmPreference also reads the clinician-list
	 * values from it.
	 */
	private Bundle dataBundle;
	/**
	 * Drives every branch here: 0 and 6 get the home menu and back-to-home handling, 3 uses the
	 * preference-backed clinician filter, 5 clears OC_DATA on exit, and 10 broadcasts checked
	 * meeting contacts.
	 */
	private int mContactType;
	private Intent mDataIntent;
	private ContactListFragment contactListFragment;
	private MCContactFilterSetting mContactFilterSetting;
	/**
	 * These keys name both intent extras and shared-preference entries; LAB_REPORT_ID,
	 * ORDER_NUMBER and ORDER_TYPE are used only as preference keys, while the matching extras use
	 * other literal keys.
	 */
	private static final String PATIENT_ID = "patient_id";
	private static final String FILTER_PATIENT = "filter_patient";
	private static final String OC_DATA = "oc_data";
	private static final String PATIENT_MRN = "patient_mrn";
	private static final String PATIENT_NAME = "patient_name";
	private static final String REPORT_ID = "report_id";
	private static final String LAB_REPORT_ID = "lab_report_id";
	private static final String ORDER_NUMBER = "order_number";
	private static final String ORDER_TYPE = "order_type";
	private static final String REPORT_NAME = "report_name";
	/**
	 * Preference flag that marks the clinician values as already seeded, switching
	 * filterFrmPreference from writing preferences to reading them.
	 */
	private static final String CLINITIAN_DATA = "clinitian_data";
	private static final String CLINITIAN_DEPARTMENT = "clinitian_department";
	private static final String CLINITIAN_LABEL = "clinitian_label";
	private static final String CLINITIAN_PRACTICE = "clinitian_practice";
	private static final String CLINITIAN_AVAILABLE = "clinitian_available";
	private static final String CLINITIAN_ON_CALL = "clinitian_on_call";

	public MCAllContact() {

		// Passes the home menu resource to the base drawer activity.
		super(R.menu.menu_home);
	}

	public static void actionMCAllContact(Context context,
			String callerClassName, int ContactType) {
		Intent intent = new Intent();
		if (MobileCare.sIsTablet)
			intent.setClass(context, MCTContactContainer.class);
		else
			intent.setClass(context, MCAllContact.class);
		// Without this extra, onCreate leaves mContactType at its default of 0.
		intent.putExtra("contact_type", ContactType);

		// Every launcher goes through checkPermissionBeforeOpenContacts, so nothing opens until
		// the permission callback grants access.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		checkPermissionBeforeOpenContacts(context, intent);
	}

	public static void actionMCAllContact(Context context,
			int ContactType, ArrayList<Address> nonEditableContacts) {
		Intent intent = new Intent();
		if (MobileCare.sIsTablet)
			intent.setClass(context, MCTContactContainer.class);
		else
			intent.setClass(context, MCAllContact.class);
		intent.putExtra("contact_type", ContactType);
		// onCreate copies this list back into the fragment's argument bundle.
		intent.putParcelableArrayListExtra("selected_non_editable_contact", nonEditableContacts);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		checkPermissionBeforeOpenContacts(context, intent);
	}

	public static void actionMCAllContact(Context context,
			String callerClassName, int ContactType, boolean fromLocate,
			boolean showSearchIcon) {

		Intent intent = new Intent();
		if (MobileCare.sIsTablet)
			intent.setClass(context, MCTContactContainer.class);
		else
			intent.setClass(context, MCAllContact.class);
		intent.putExtra("contact_type", ContactType);
		// Both flags reach the list fragment only through the extras bundle built in onCreate.
		intent.putExtra("from_locate", fromLocate);
		intent.putExtra("SHOW_SEARCH", showSearchIcon);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		checkPermissionBeforeOpenContacts(context, intent);

	}

	public static void actionMCAllContact(Context context,
			String callerClassName, int ContactType, String scheduleId) {

		Intent intent = new Intent();
		if (MobileCare.sIsTablet)
			intent.setClass(context, MCTContactContainer.class);
		else
			intent.setClass(context, MCAllContact.class);
		intent.putExtra("contact_type", ContactType);
		// Passed to the list fragment unchanged under "oc_schedule_id".
		intent.putExtra("oc_schedule_id", scheduleId);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		checkPermissionBeforeOpenContacts(context, intent);
	}
	
	/**
	 * Unlike the other launchers, sets no NEW_TASK flag.
	 */
	public static void actionClinicianList(Context context,
			String callerClassName, int ContactType, String patientId, String patientMrn,
			String patientName, String reportId, String reportName,
			String labReportId, String orderType, String orderNumber, String reportTitle) {

		Intent intent = new Intent();
		if (MobileCare.sIsTablet)
			intent.setClass(context, MCTContactContainer.class);
		else
			intent.setClass(context, MCAllContact.class);
		intent.putExtra("contact_type", ContactType);
		
		intent.putExtra(PATIENT_ID, patientId);
		intent.putExtra(PATIENT_MRN, patientMrn);
		intent.putExtra(PATIENT_NAME, patientName);
		intent.putExtra(REPORT_ID, reportId);
		intent.putExtra(REPORT_NAME, reportName);
		// Stored under literal keys that filterFrmPreference reads back when it first seeds the
		// clinician preferences.
		intent.putExtra("lab_result_id", labReportId);
		intent.putExtra("imaging_report_type", orderType);
		intent.putExtra("imaging_report_no", orderNumber);
		// The report title travels under "device_flag" and is not copied into preferences.
		intent.putExtra("device_flag", reportTitle);

		checkPermissionBeforeOpenContacts(context, intent);
	}


	@Override
	public void onBackPressed() {

		// LEFT_RIGHT mode is only set for types 0 and 6 for non-patient users with the filter
		// drawer on, and those screens return to home instead of closing.
		if(getSlidingMenu().getMode() == SlidingMenu.LEFT_RIGHT){
			MCUtil.showHomeScreen(MCAllContact.this, getClass().getName());
		}
		else if (MobileCare.getAppUser().getDepartment().equalsIgnoreCase("patient")
				&& (mContactType == 0 || mContactType == 6)) {
			MCUtil.showHomeScreen(MCAllContact.this, getClass().getName());
		} else {
			// For every other case the screen closes and the stored contact preferences are
			// cleared.
			super.onBackPressed();
			MCUtil.removeContactPreference(this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contact_screen);

		// Extras are read before prepareMenu because the drawer setup depends on mContactType.
		dataBundle = getIntent().getExtras();

		mDataIntent = getIntent();
		if (mDataIntent.hasExtra("contact_type")) {
			mContactType = mDataIntent.getIntExtra("contact_type", 0);
		}
		if (mDataIntent.hasExtra("selected_non_editable_contact")) {
			ArrayList<Address> itemselectedList = mDataIntent.getParcelableArrayListExtra("selected_non_editable_contact");
			// Re-put into the same bundle that becomes the fragment arguments, so the list sees
			// the non-editable contacts under this key.
			dataBundle.putParcelableArrayList("selected_non_editable_contact", itemselectedList);
		}
		if(mDataIntent.hasExtra("isFwdMsg")){
			boolean isFwdMsg = mDataIntent.getBooleanExtra("isFwdMsg", false);
			dataBundle.putBoolean("isFwdMsg", isFwdMsg);
		}


		// Called with true, so a non-patient user starts with the filter drawer attached.
		prepareMenu(true);


		dataBundle.putInt("selectedId", R.id.my_favorite);
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);

		// replace keeps a single list fragment in the container.
		fragmentTransaction.replace(R.id.frag_contact_list, contactListFragment);
		fragmentTransaction.commit();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogAdapter.debug("temp", "onNewIntent: "); 
		// Only mDataIntent is updated here; getIntent() still returns the first intent.
		dataBundle = intent.getExtras();
		mDataIntent = intent;
		if (mDataIntent.hasExtra("contact_type")) {
			// prepareMenu is not rerun, so the drawers keep the setup made for the earlier contact
			// type.
			mContactType = mDataIntent.getIntExtra("contact_type", 0);
		}


		dataBundle.putInt("selectedId", R.id.my_favorite);
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		contactListFragment = new ContactListFragment();
		contactListFragment.setArguments(dataBundle);

		fragmentTransaction.replace(R.id.frag_contact_list, contactListFragment);
		fragmentTransaction.commit();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Resets the shared static selection to 2 every time the screen returns to the front.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 2;

	}


	// Builds the clinician filter from saved preferences, or seeds those preferences from the launch extras on first use.
	private AddressbookSearchFilter filterFrmPreference(){

		AddressbookSearchFilter searchFilter = null;
		SharedPreferences prefs = PreferenceAdapter.getInstance(MobileCare.app).getPreferences();
		if(prefs.getBoolean(CLINITIAN_DATA, false)){
			searchFilter = new AddressbookSearchFilter();
			searchFilter.setOnCallOnly(prefs.getInt(CLINITIAN_ON_CALL, 0));
			searchFilter.setAvailableOnly(prefs.getInt(CLINITIAN_AVAILABLE, 0));

			// Lists are stored as comma-terminated strings, e.g. "p1,p2," splits to ["p1","p2"];
			// an empty stored value splits to [""], which the check below skips.
			String str = prefs.getString(FILTER_PATIENT, "");
			String[] patientArry = str.split(",");
			for(int i = 0; i< patientArry.length; i++){
				if(!patientArry[i].equals("")){
					searchFilter.setPatientId(MCUtil.addValueintoStringArray(searchFilter.getPatientId(), patientArry[i]));
				}
			}
			str = prefs.getString(CLINITIAN_DEPARTMENT, "");
			patientArry = str.split(",");
			for(int i = 0; i< patientArry.length; i++){
				if(!patientArry[i].equals("")){
					// Department, label and practice entries are parsed as ints, so a non-numeric
					// entry throws NumberFormatException.
					searchFilter.setDepartmentIds(MCUtil.addValueintoIntArray(searchFilter.getDepartmentIds(), Integer.parseInt(patientArry[i])));
				}
			}
			str = prefs.getString(CLINITIAN_LABEL, "");
			patientArry = str.split(",");
			for(int i = 0; i< patientArry.length; i++){
				if(!patientArry[i].equals("")){
					searchFilter.setLabelIds(MCUtil.addValueintoIntArray(searchFilter.getLabelIds(), Integer.parseInt(patientArry[i])));
				}
			}
			str = prefs.getString(CLINITIAN_PRACTICE, "");
			patientArry = str.split(",");
			for(int i = 0; i< patientArry.length; i++){
				if(!patientArry[i].equals("")){
					searchFilter.setPracticeIds(MCUtil.addValueintoIntArray(searchFilter.getPracticeIds(), Integer.parseInt(patientArry[i])));
				}
			}

		}else{
			// First call: seeds preferences from the launch extras and sets CLINITIAN_DATA, so
			// later calls take the branch above.
			SharedPreferences.Editor prefsEditor = PreferenceAdapter.getInstance(MobileCare.app).getPreferenceEditor();
			prefsEditor.putBoolean(CLINITIAN_DATA, true);
			prefsEditor.putString(PATIENT_ID, dataBundle.getString(PATIENT_ID));
			prefsEditor.putString(PATIENT_MRN, dataBundle.getString(PATIENT_MRN));
			prefsEditor.putString(PATIENT_NAME, dataBundle.getString(PATIENT_NAME));
			prefsEditor.putString(REPORT_ID, dataBundle.getString(REPORT_ID));
			prefsEditor.putString(REPORT_NAME, dataBundle.getString(REPORT_NAME));
			prefsEditor.putString(LAB_REPORT_ID, dataBundle.getString("lab_result_id"));
			prefsEditor.putString(ORDER_TYPE, dataBundle.getString("imaging_report_type"));
			prefsEditor.putString(ORDER_NUMBER, dataBundle.getString("imaging_report_no"));
			// Written with a trailing comma to match the format parsed above, e.g. "123" becomes
			// "123,".
			prefsEditor.putString(FILTER_PATIENT, dataBundle.getString(PATIENT_ID) + ",");
			// commit writes synchronously, so a filter rebuilt right after, such as when the
			// drawer opens, already sees the flag.
			prefsEditor.commit();

			// The first-time filter carries only the patient id and no on-call or availability
			// settings.
			searchFilter = new AddressbookSearchFilter();
			searchFilter.setPatientId(MCUtil.addValueintoStringArray(searchFilter.getPatientId(), dataBundle.getString(PATIENT_ID)));
		}
		return searchFilter;

	}

	private void prepareMenu(boolean showSecondaryMenu) {
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 2;
		final SlidingMenu slidingMenu = getSlidingMenu();

		// Leaves the drawers as they are while a menu is open.
		if (slidingMenu.isMenuShowing()) {
			return;
		}
		if (mContactType == 0 || mContactType == 6) {
			if (MobileCare.getAppUser().getDepartment().equalsIgnoreCase("patient")) {

				// Patients get only the home drawer for types 0 and 6.
				slidingMenu.setMode(SlidingMenu.LEFT);
			}
			else {
				if(showSecondaryMenu) {

					slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
				}
				else{

					slidingMenu.setMode(SlidingMenu.LEFT);
				}
			}
			setOnHomeMenuItemClickListener(this);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
		else{
			if(MobileCare.getAppUser().getDepartment().equalsIgnoreCase("patient")){
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				setOnHomeMenuItemClickListener(this);
			}
			else if(showSecondaryMenu) {

				slidingMenu.setMode(SlidingMenu.RIGHT);
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}else{
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}

		// Each open callback hides the keyboard first so the search field does not stay focused
		// behind the drawer.
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				MCUtil.hideKeyboard(MCAllContact.this, contactListFragment.getSearchView());
				displayHomeMenu();
			}
		});

		// The filter fragment is rebuilt on each open, so it always shows the latest stored
		// filter.
		slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				setFilterMenu();
				MCUtil.hideKeyboard(MCAllContact.this, contactListFragment.getSearchView());
			}
		});
		// The secondary frame layout is attached only here, and setFilterMenu needs its
		// menu_frame_two container.
		if(!MobileCare.getAppUser().getDepartment().equalsIgnoreCase("patient")){
			if(showSecondaryMenu) {
				slidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
				setFilterMenu();
			}
		}

	}

	private void setFilterMenu(){

		AddressbookSearchFilter searchFilter = null;
		// The clinician list (type 3) uses the preference-backed filter; other types read the
		// filter from app storage.
		if(mContactType == 3){
			searchFilter = filterFrmPreference();


		}
		else{
			try {
				searchFilter = MobileCare.getMCStorage().getSearchFilter();
			} catch (UnavailableStorageException e) {
				// If storage is unavailable the filter stays null and the filter fragment gets
				// null.
				e.printStackTrace();
			}
		}
		
		// A new filter fragment replaces the old one on every call.
		mContactFilterSetting = new MCContactFilterSetting();

		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.menu_frame_two,
				mContactFilterSetting).commitAllowingStateLoss();
		// The transaction runs later on the main thread, so the listener, filter and type are set
		// before the fragment is attached.
		mContactFilterSetting.setOnContactFilterSetListener(this,
				searchFilter, mContactType);
	}

	
	@Override
	public void onHomeMenuItemClick(final int menuItemId) {
		// navigation runs after the drawer delay; any pending navigation is dropped first
		mDrawerHandler.removeCallbacksAndMessages(null);
		mDrawerHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (menuItemId == R.id.menu_item_home) {
					MCHomeScreen.actionMCHomeScreen(MCAllContact.this, getClass().getName(), false);
				} else if (menuItemId == R.id.menu_item_contacts) {
					// Reopens this screen as the general contact list (type 0), through the same
					// permission check.
					actionMCAllContact(MCAllContact.this, getClass().getName(), 0);
				} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
					// Type 6 goes to a separate phone-book screen, not to this activity.
					MCAnyDocContact.actionMCAnyDocContact(MCAllContact.this, getClass().getName(), 6);
				} else if (menuItemId == R.id.menu_item_messages) {
					MCPagerListScreen.actionMCMessage(MCAllContact.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_chat) {
					MCChatHomeScreen.actionMCChat(MCAllContact.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_phone) {
					MCCallDialScreen.actionMCCallDialScreen(MCAllContact.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_call_logs) {
					MCCallLogScreen.actionMCCallLog(MCAllContact.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_my_meetings) {
					MCMyMeetingsScreen.actionMyMeetings(MCAllContact.this);
				} else if (menuItemId == R.id.menu_item_oncall) {

					MCOnCall.actionOnCall(MCAllContact.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_patients) {
					MCPatientListScreen.actionPatientList(MCAllContact.this, getClass().getName());
				}
				else if (menuItemId == R.id.menu_item_video_visit) {
					String role = MobileCare.getAppUser().getRole();
					// A null role falls through to the doctor video-visit screen.
					if (role != null && role.equalsIgnoreCase("TCC STAFF")){
						MCVideoVisit.actionVideoVisit(MCAllContact.this, getClass().getName());
					}
					else{
						MCVideoVisitDr.actionMCVideoVisitDr(MCAllContact.this, getClass().getName());
					}
				}
				else if (menuItemId == R.id.menu_item_alerts) {
					MCAlertListScreen.actionMCAlert(MCAllContact.this, getClass().getName());
					}
				else if (menuItemId == R.id.menu_item_personal_reach) {
					MCPersonalReach.actionMCPersonalReach(MCAllContact.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_settings) {
					MCSettings.actionSettings(MCAllContact.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_logout) {
					MCUtil.logOut(MCAllContact.this);
				}
				else if (menuItemId == R.id.menu_item_staff_assignment) {

					MCStaffAssignment.actionMCStaffAssignment(MCAllContact.this);
				}
				else if (menuItemId == R.id.menu_item_workflow) {
					PatientListWithWorkFlowActivity.openActivity(MCAllContact.this);
				}
				
			}
		}, MCUtil.DRAWER_DELAY);

		// Runs at once, so the drawer animates while the posted navigation waits out DRAWER_DELAY.
		toggle();
	}

	private void displayHomeMenu() {
		// Rebuilds the home menu before showing it, so each opening reflects the current menu
		// state.
		setUpHomeMenu();
		showMenu();

	}

	@Override
	public void onContactFilterSet(AddressbookSearchFilter mfilter,
			int contactType) {
		
		// Only the clinician list saves its filter; the filter fragment is left to handle the
		// other types.
		if(contactType == 3){
			MCUtil.saveClinicianFilter(mfilter);
		}
		FragmentTransaction fragmentTransaction;
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Normally the list fragment exists from onCreate; this branch rebuilds it from the stored
		// bundle if not, otherwise the list just refreshes.
		if(contactListFragment == null){
			contactListFragment = new ContactListFragment();
			contactListFragment.setArguments(dataBundle);
			
			fragmentTransaction.replace(R.id.frag_contact_list, contactListFragment);
			fragmentTransaction.commit();
		}
		else{
			contactListFragment.updateList();
		}
		
		// Closes the filter drawer after the filter is applied.
		toggle();
	}



	@Override
	public void onPBContactSelected(int contactType) {
		// Finishes first and then relaunches itself with the new type, so a single contact screen
		// stays on the back stack.
		finish();
		actionMCAllContact(this, getClass().getName(), contactType );

	}

	@Override
	public void OnHeaderButtonTapped(int actionId) {
		if(actionId == R.id.ic_tablet_header_right_most)
		{
			// Rebuilding the filter before opening the drawer shows the current filter.
			MCUtil.hideKeyboard(this, contactListFragment.getSearchView());
			setFilterMenu();
			showSecondaryMenu();
		}
		else if(actionId == R.id.ic_tablet_header_left)
        {
            if (mContactType == 0 || mContactType == 6) {
                // Top-level lists open the home drawer instead of closing.
                displayHomeMenu();
            } else if (mContactType == 3) {
                finish();
                MCUtil.removeContactPreference(this);
            } else if(mContactType == 5){
                finish();
                SharedPreferences.Editor prefsEditor = PreferenceAdapter.getInstance(MobileCare.app).getPreferenceEditor();
                // Type 5 drops its stored OC_DATA entry on exit.
                prefsEditor.remove(OC_DATA);
                prefsEditor.commit();
            }
            else if (mContactType == 10) {
				// A null list means nothing was checked, so the screen just closes; otherwise the
				// checked contacts go to local receivers under "meeting_contact_name_from_list".
				ArrayList<Address> selectedCheckBoxList = contactListFragment.getCheckBoxList();
				if(selectedCheckBoxList == null) {
					finish();
				} else {
					Intent nameIntent = new Intent("meeting_contact_name_from_list");
					nameIntent.putParcelableArrayListExtra("addressList", contactListFragment.getCheckBoxList());
					LocalBroadcastManager.getInstance(this).sendBroadcast(nameIntent);
					finish();
				}
			} else {
                // Other types hand back the static editable selection from ContactListFragment the
                // same way under "contact_name_from_list", or just close when it is null.
                if (ContactListFragment.selectedEditableContactList == null) {
                    finish();
                } else {
                    Intent nameIntent = new Intent("contact_name_from_list");
                    nameIntent.putParcelableArrayListExtra("addressList", ContactListFragment.selectedEditableContactList);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(nameIntent);
                    finish();
                }
            }
        }

		
	}

	@Override
	public void onContactSelected(Address addres, String imgUrl, String height, boolean isCallEnable, String contactName, String contactType) {
		// Forwards every field of the tapped contact to the detail screen unchanged.
		MCContactDetail.actionMCContactDetail(this, addres, imgUrl, height, isCallEnable, contactName, contactType);
		
	}

	@Override
	public void setFilterVisibility(boolean visiblity) {
		// The list fragment turns the filter drawer on or off by rerunning prepareMenu; for
		// example, false for a non-patient on type 0 sets LEFT mode, so back then closes the
		// screen.
		prepareMenu(visiblity);
		
	}

	public static void checkPermissionBeforeOpenContacts(final Context context,
														 final Intent intent){
		// The context is cast to Activity, so callers must pass an Activity or this throws
		// ClassCastException.
		PermissionHelper.checkReadContactsPermission((Activity) context,
				new PermissionHelper.MCPermissionListener() {
					@Override
					public void onPermissionGranted() {
						// Starts the prepared intent only on grant; a rejection leaves the screen
						// unopened.
						context.startActivity(intent);
					}

					@Override
					public void onPermissionReject() {
					}
				});
	}

}
