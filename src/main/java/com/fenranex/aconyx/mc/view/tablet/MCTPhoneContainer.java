/*
 * Runs the phone and call-log screens on a tablet as a two-pane activity: the list pane
 * (frag_call_log_list) holds a CallLogScreenFragment, and the detail pane (frag_call_log_detail)
 * shows a dial pad, a call detail, or a stack of patient-record fragments. Callbacks from those
 * fragments come back here, and this class either replaces the detail fragment or adds a new one
 * on top with a back-stack entry. A left menu shows the user's on-call state, status icon and
 * avatar, and opens other screens. It is hidden while the sliding home menu is open. A
 * notification listener is registered in onResume and removed in onPause, and it rebuilds the left
 * menu whenever it fires.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Context;
import android.content.Intent;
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

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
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
import com.fenranex.aconyx.mc.view.feature_monitor.MonitorGraphFragment;
import com.fenranex.aconyx.mc.view.feature_monitor.MonitorTableFragment;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorDetailsFragment;
import com.fenranex.aconyx.mc.view.fragments.CallDialFragment;
import com.fenranex.aconyx.mc.view.fragments.CallLogDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.CallLogScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientClinicalNotesFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingGroupFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingReportFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabHistoryFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientListFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientMedicationFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientVitalSignFragment;
import com.fenranex.aconyx.mc.view.fragments.VitalSignGraphFragment;
import com.fenranex.aconyx.mc.view.fragments.VitalSignTableFragment;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * This activity is a container of phone screen on tablet device
 */
public class MCTPhoneContainer extends BaseLeftMenuAppCompatActivity
	implements OnHomeMenuItemClickListener, 
	CallLogScreenFragment.OnHomeMenuUpdateListener, OnAttachmentSelectListener, CallLogScreenFragment.OnHeaderButtonClik,
	CallLogScreenFragment.OnCallSelectListener, PatientListeners.OnPatientHeaderTappedListener,
	CallLogDetailFragment.OnNewCallSelect, PatientListeners.OnPatientSelectedListener,
	PatientListeners.OnPatientReportAttachment,
	PatientHomeFragment.OnAttachmentSelectedListener, CallLogScreenFragment.OnListRefreshListener
	{

	/**
	 * The list-pane fragment, created once in onCreate. Home-menu clicks and list re-selection
	 * after a refresh are forwarded to it.
	 */
	private CallLogScreenFragment callLogFragment;
	/**
	 * The dial pad currently placed in the detail pane. Each handler that shows the dial pad
	 * creates a new instance. The field stays null until the first one is created, which onCreate
	 * skips when no caller id is given and IPBX is not licensed.
	 */
	private CallDialFragment callDialFragment;
	/**
	 * The call-detail fragment created most recently. onListRefresh reads the caller id from it.
	 */
	private CallLogDetailFragment callLogDetailFragment;
	/**
	 * Loaded from MobileCare.getAppUser in prepareLeftMenu. It may be null, so the sliding-menu
	 * close listener checks it before refreshing the status.
	 */
	private UserProfile userProfile;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	private ListView mLeftMenuListView;
	private RelativeLayout mLeftMenu;
	private ImageView mLeftMenuOnCallIcon;
	private ImageView mLeftMenuStatusIcon;
	private ImageView mLeftMenuProfIcon;
	/**
	 * Created lazily on the first onResume and reused after that, so each resume registers the
	 * same instance.
	 */
	private LeftMenuRefreshListener mNotificationListener;
	/**
	 * The caller id read from the launching intent. It decides whether the detail pane opens on
	 * that call or on the dial pad.
	 */
	private String mCallerId;
	private String calleeId;
	/** screen mode for phone screens in tablet */
	private int screenMode = 0;
	private String recipientText;
	private String mPatientId;
	private String mPatientMRN;
	private String mPatientName;
	private String mReportId;
	private String mReportName;
	private String mLabResultId;
	private String mOrderType;
	private String mOrderNumber;
	private String mVisiDeviceFlag ;
	/**
	 * The intent that started this activity, captured in onCreate.
	 */
	Intent mDataIntent;

	/**
	 * Public method to navigate to this activity 
	 * @param context
	 * @param extras
	 * @param callerID
	 */
	public static void actionMCTCallLogScreen(Context context, String extras, String callerID){

		// Only the caller_id extra is put in the intent. When it is present, onCreate opens the
		// call-detail pane for that caller instead of the dial pad.
		Intent intent = new Intent(context, MCTPhoneContainer.class);
		intent.putExtra("caller_id",callerID);
		context.startActivity(intent);
	}
	
	/**
	 * Constructor
	 */
	public MCTPhoneContainer(){
		// Passes the home menu resource to the base left-menu activity.
		super(R.menu.menu_home);
	}
	
	@Override
	public void onBackPressed() {
		
		
		// What Back does depends on the fragment in the detail pane. From the dial pad it goes to
		// the home screen. From a call detail it returns to the dial pad. PatientHomeFragment
		// handles Back itself. For any other fragment, the default handling pops the top
		// back-stack entry, such as a stacked patient fragment.
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment callDetailFragment = fragmentManager.findFragmentById(R.id.frag_call_log_detail);
        if(callDetailFragment instanceof CallDialFragment){
        	MCUtil.showHomeScreen(this, this.getClass().getName());
        }else if(callDetailFragment instanceof CallLogDetailFragment){
        	// Reuses the new-call handler, so the list highlight is cleared and a fresh dial pad
        	// replaces the call detail.
        	onNewCallSelectListener();
        }else if(callDetailFragment instanceof PatientHomeFragment){
        	((PatientHomeFragment)callDetailFragment).selDeviceBack();
        }
        else{
        	super.onBackPressed();
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must supply both panes and all the left-menu views looked up below.
		setContentView(R.layout.call_log_container);
		
		mLeftMenu = (RelativeLayout)findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView)findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView)findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView)findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView)findViewById(R.id.ic_tablet_left_menu_list); 
		// The left menu is prepared first because it loads userProfile, and the sliding menu's
		// close listener reads that field later.
		prepareLeftMenu();
		prepareMenu();
		
		mDataIntent = getIntent();
		Bundle arg = null;
		// The Bundle is created only when a caller id exists, so arg also acts as the flag that
		// chooses the detail-pane fragment below.
		if(mDataIntent.hasExtra("caller_id")){
			
			mCallerId = mDataIntent.getStringExtra("caller_id");
			arg = new Bundle();
			arg.putString("caller_id", mCallerId);
		} 
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		//id is for left list fragment
		callLogFragment = new CallLogScreenFragment();
		// With no caller id, arg is null and the list fragment gets no arguments.
		callLogFragment.setArguments(arg);
		// replace removes any fragment already in the pane, including one the fragment manager
		// restored, so each onCreate installs a new list fragment.
		fragmentTransaction.replace(R.id.frag_call_log_list, callLogFragment);
		
		//id is for right call log detail(call dial) fragment
		if(arg == null){
			
			// The dial pad is shown only when IPBX is enabled and not expired. Otherwise the
			// detail pane starts empty.
			if (MCLicenseManager.isIPBXEnabled()
					&& !MCLicenseManager.isIPBXExpired()) {
				callDialFragment = new CallDialFragment();
				fragmentTransaction.replace(
						R.id.frag_call_log_detail, callDialFragment);
			}
		}else{
			
			// The same Bundle instance, holding only caller_id, is given to both the list and the
			// detail fragment.
			callLogDetailFragment = new CallLogDetailFragment();
			callLogDetailFragment.setArguments(arg);
			fragmentTransaction.replace(R.id.frag_call_log_detail, callLogDetailFragment);
		}
		// One commit applies both pane changes together.
		fragmentTransaction.commit();
	}


	@Override
	public void onResume() {
		super.onResume();
		if(mNotificationListener == null)
			mNotificationListener = new LeftMenuRefreshListener();
		// The listener is registered only while this activity is in the foreground. onPause
		// removes it, so updateMenu calls arrive only between onResume and onPause.
		MCController.getInstance().setNotificationListener(mNotificationListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeNotificationListener();
	}
	
	/**
	 * Method to set User Status like Available, Busy, Away
	 * @param user
	 */
	private void setStatus(UserProfile user){

		// Set User On Call Status
		if(userProfile.isOnCall())
			mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
		else
			mLeftMenuOnCallIcon.setVisibility(View.GONE);
		
		// Set User Status (Available, Busy, Away)
		if(user.getCurrentMCStatus().equals("Available")){

			// The status strings are compared case-sensitively, so only the exact text Available,
			// Busy or Away picks its matching icon.
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);

		}else if(user.getCurrentMCStatus().equals("Busy")){

			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);

		}else if(user.getCurrentMCStatus().equals("Away")){

			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);

		}else{

			// Any other status value also shows the away icon.
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		}

		// This check runs last, so the telemedicine icon replaces whatever status icon was set
		// above. For example, a Busy user with telemedicine on shows the telemed icon.
		if(user.isTeleMedicineStatus()){
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
		}
	}
	
	/**
	 * Method to prepare the sliding home menu
	 */
	private void prepareMenu(){
		
		// MENU_SELECTED_ITEM is static on the adapter, so every adapter instance sees this value.
		// prepareLeftMenu writes the same value.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 5;
		// Routes sliding home menu clicks to onHomeMenuItemClick in this class.
		setOnHomeMenuItemClickListener(this);		
		
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				
				// On open, the keyboard is hidden, the home menu is filled and shown, and the left
				// menu is hidden, so only one menu is visible at a time.
				MCUtil.hideKeyboard(MCTPhoneContainer.this, mLeftMenu);
				displayHomeMenu();
				mLeftMenu.setVisibility(View.GONE);
			}
		});
		
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			
			@Override
			public void onClosed() {
	
				// On close, the left menu comes back and its status icons are redrawn from the
				// stored profile. The null check covers a launch where no app user was found.
				mLeftMenu.setVisibility(View.VISIBLE);
				if (userProfile != null) {
					setStatus(userProfile);
				}
			}
		});
	}
	
	/**
	 * Method to prepare left Menu
	 */
	private void prepareLeftMenu(){

		// This method also runs each time LeftMenuRefreshListener fires, so the status, avatar and
		// adapter are rebuilt from the current app user on every notification.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 5;
		
		// Get User Profile
		userProfile = MobileCare.getAppUser();

		// With no app user, the status and avatar views keep whatever the layout or an earlier
		// call left in them.
		if(userProfile != null){

			setStatus(userProfile);
			
			// Set User Avatar
			setUserAvatar();

		}

		//Bind Left Menu Adapter
		mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
		// A new adapter is bound on every call, replacing the old one, so the list reflects the
		// current result of getLeftMenuListItem.
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		// The click handler dispatches on the item's resource id. Most branches start another
		// screen and pass this class name as the caller. Phone and call logs do nothing because
		// this is already that screen, and ids not listed are ignored.
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Gives vibration feedback before any navigation.
				MCUtil.performClickVibrate();
				
				// Select the clicked item from list
				MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
				// The id is compared against menu resource ids, not list positions, so reordering
				// the menu list does not change which screen opens.
				int itemId = item.id;

				// Navigate to respective screen on click of item
				if(itemId == R.id.menu_item_home){

					MCHomeScreen.actionMCHomeScreen(MCTPhoneContainer.this, getClass().getName(), false);

				}else if(itemId == R.id.menu_item_contacts){

					MCAllContact.actionMCAllContact(MCTPhoneContainer.this, getClass().getName(), 0);

				}else if(itemId == R.id.menu_item_ph_book_contacts){

					MCAnyDocContact.actionMCAnyDocContact(MCTPhoneContainer.this, getClass().getName(), 6);

				}else if(itemId == R.id.menu_item_messages){

					MCPagerListScreen.actionMCMessage(MCTPhoneContainer.this, getClass().getName());

				}else if(itemId == R.id.menu_item_chat){

					MCChatHomeScreen.actionMCChat(MCTPhoneContainer.this, getClass().getName());

				}else if(itemId == R.id.menu_item_phone || itemId == R.id.menu_item_call_logs){

					// Already on the phone screen
					
				}else if(itemId == R.id.menu_item_my_meetings){

					MCMyMeetingsScreen.actionMyMeetings(MCTPhoneContainer.this);

				}else if(itemId == R.id.menu_item_oncall){

					MCOnCall.actionOnCall(MCTPhoneContainer.this, getClass().getName());

				}else if(itemId == R.id.menu_item_patients){

					MCPatientListScreen.actionPatientList(MCTPhoneContainer.this, getClass().getName());

				}else if(itemId == R.id.menu_item_video_visit){
					
					/*
					 * Check the Role of logged-in user. 
					 * If role is TCC Staff, show Video Visit Screen
					 * Otherwise, show Video Visit Dr Screen
					 */
					
					String role = MobileCare.getAppUser().getRole();
					
					// The role is read again from MobileCare.getAppUser, not from the cached
					// userProfile. The match is case-insensitive. A null role, or any other role,
					// opens the doctor video-visit screen.
					if(null != role && role.equalsIgnoreCase("TCC STAFF"))
						MCVideoVisit.actionVideoVisit(MCTPhoneContainer.this, getClass().getName());
					else
						MCVideoVisitDr.actionMCVideoVisitDr(MCTPhoneContainer.this, getClass().getName());
					
				}else if(itemId == R.id.menu_item_alerts){
				
					MCAlertListScreen.actionMCAlert(MCTPhoneContainer.this, getClass().getName());
					
				}else if(itemId == R.id.menu_item_personal_reach){

					MCPersonalReach.actionMCPersonalReach(MCTPhoneContainer.this, getClass().getName());

				}else if(itemId == R.id.menu_item_settings){

					MCSettings.actionSettings(MCTPhoneContainer.this, getClass().getName());

				}else if(itemId == R.id.menu_item_logout){

					// Logout goes through MCUtil, with this activity as the context.
					MCUtil.logOut(MCTPhoneContainer.this);

				}else if(itemId == R.id.menu_item_staff_assignment){

					MCStaffAssignment.actionMCStaffAssignment(MCTPhoneContainer.this);
				} else if (itemId == R.id.menu_item_workflow) {
					// The workflow patient list opens through its own static launcher, which takes
					// only the context.
					PatientListWithWorkFlowActivity
							.openActivity(MCTPhoneContainer.this);
				}
			}
		});
	}
	
	
	/*
	 * Set user avatar.
	 * Update UI
	 */
	private void setUserAvatar(){
		
		/*
		 * Check for avatar file name.
		 * If none, show a text avatar built from the user name.
		 * Otherwise, load the avatar from cache or DB.
		 */
		
		final String name = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(), userProfile.getLastName());

		// An empty avatar file name means there is no stored image, so a text drawable built from
		// the formatted title and name is shown instead.
		if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {

			// Set default avatar
			mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(MCTPhoneContainer.this, name));

		} else{
			final UserAvtarDownloader avatarDownloader = UserAvtarDownloader.getInstance();
	        // The placeholder bitmap is set on the shared downloader instance before it is asked
	        // to fill the left-menu icon for this user id.
	        avatarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
	        avatarDownloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, name,true);
		}
	}
	
	/**
	 * screenMode starts at 0. This class never reads or changes it except through these accessors,
	 * so the fragments that share this activity coordinate the value themselves.
	 */
	public int getScreenMode() {
		return screenMode;
	}

	public void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
	}
	
	/**
	 * recipientText and calleeId are plain holders that this class never reads itself. Each stays
	 * null until its setter is called.
	 */
	public String getRecipientText() {
		return recipientText;
	}

	public void setRecipientText(String recipientText) {
		this.recipientText = recipientText;
	}
	
	public String getCalleeId() {
		return calleeId;
	}

	public void setCalleeId(String calleeId) {
		this.calleeId = calleeId;
	}
	
	/**
	 * The patient, report, lab and order fields are also plain holders. No method here assigns
	 * them except their setters, so each is null until a fragment sets it.
	 */
	public String getPatientId() {
		return mPatientId;
	}
	

	public void setPatientId(String mPatientId) {
		this.mPatientId = mPatientId;
	}
	
	
	public String getPatientMRN() {
		return mPatientMRN;
	}

	public void setPatientMRN(String mPatientMRN) {
		this.mPatientMRN = mPatientMRN;
	}
	
	public String getPatientName() {
		return mPatientName;
	}

	public void setPatientName(String mPatientName) {
		this.mPatientName = mPatientName;
	}
	
	public String getReportId() {
		return mReportId;
	}

	public void setReportId(String mReportId) {
		this.mReportId = mReportId;
	}
	public String getReportName() {
		return mReportName;
	}

	public void setReportName(String mReportName) {
		this.mReportName = mReportName;
	}
	public String getLabResultId() {
		return mLabResultId;
	}

	public void setLabResultId(String mLabResultId) {
		this.mLabResultId = mLabResultId;
	}
	
	public String getOrderType() {
		return mOrderType;
	}

	public void setOrderType(String mOrderType) {
		this.mOrderType = mOrderType;
	}
	
	public String getOrderNumber() {
		return mOrderNumber;
	}

	public void setOrderNumber(String mOrderNumber) {
		this.mOrderNumber = mOrderNumber;
	}

	/**
	 * Holds the device flag string, which stays null until its setter is called.
	 */
	public String getmVisiDeviceFlag() {
		return mVisiDeviceFlag;
	}

	public void setmVisiDeviceFlag(String mVisiDeviceFlag) {
		this.mVisiDeviceFlag = mVisiDeviceFlag;
	}
	
	@Override
	public void onHomeMenuItemClick(int menuItem) {
		// Toggles the sliding menu first, then lets the list fragment act on the chosen item.
		toggle();
		if(callLogFragment != null){
			callLogFragment.onHomeMenuItemClick(menuItem);
		}
	}
	
	/**
	 * Method to update Home Menu
	 */
	private void updateHomeMenu(){
		
		// homeMenuListView comes from the base class and is null until the home menu has been set
		// up, hence the check. Both adapters are only notified, not rebuilt.
		if(homeMenuListView != null){
			
			MCHomeMenuAdapter mcHomeMenuAdapter = (MCHomeMenuAdapter)homeMenuListView.getAdapter();
			mcHomeMenuAdapter.notifyDataSetChanged();
		}
		
		if(mLeftMenuListView != null){
			
			MCLeftMenuAdapter leftMenuAdapter = (MCLeftMenuAdapter)mLeftMenuListView.getAdapter();
			leftMenuAdapter.notifyDataSetChanged();
		}
	}
	
	private void displayHomeMenu(){

		// The home menu is populated before it is shown. Both the header button and the
		// sliding-menu open listener use this pair.
		setUpHomeMenu();
		showMenu();
	}
	
	
	@Override
	public void onHomeMenuUpdateListener() {
		// The list fragment calls this when the menu contents change, for example badge counts, so
		// both menus redraw.
		updateHomeMenu();
	}

	@Override
	public void onHeaderButtonClikListener(int id) {
		
		// Only the tablet header's left button is handled. Any other id is ignored.
		switch (id) {
		case R.id.ic_tablet_header_left:
			MCUtil.hideKeyboard(this, mLeftMenu);
			displayHomeMenu();
			break;
		}
	}
	
	@Override
	public void onCallSelectListener(String callerId, String contactType) {

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// A new detail fragment is created for each selected call. It receives the caller id and
		// contact type.
		callLogDetailFragment = new CallLogDetailFragment();
		Bundle arg = new Bundle();
		arg.putString("caller_id", callerId);
		arg.putString("KEY_CONTACT_TYPE", contactType);
		callLogDetailFragment.setArguments(arg);
		// The replace is not added to the back stack, so Back from a call detail goes through
		// onBackPressed, which restores the dial pad.
		fragmentTransaction.replace(R.id.frag_call_log_detail, callLogDetailFragment);
		// commit throws if the activity has already saved its state. In that case a new
		// transaction for the same pane is committed with commitAllowingStateLoss, so the pane
		// still changes but may be lost if the activity is recreated.
		try {
			fragmentTransaction.commit();
		} catch (Exception e) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frag_call_log_detail, callLogDetailFragment)
					.commitAllowingStateLoss();
			// The original failure is logged only after the fallback commit has been issued.
			LogAdapter.trace("Could not commit callLogDetailFragment",e);
		}
	}

	@Override
	public void onNewCallSelectListener() {
		// Clears the list highlight first, so no call looks selected while the dial pad is shown.
		callLogFragment.setListUnselected();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		callDialFragment = new CallDialFragment();
		fragmentTransaction.replace(R.id.frag_call_log_detail, callDialFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onAttachmentSelected(int attachmentType) {
		 
		// Toggles the menu, then passes the attachment type to the dial pad. This relies on
		// onCreate or an earlier handler having created callDialFragment.
		toggle();
		callDialFragment.onAttachmentSelected(attachmentType);
	}
	
	@Override
	public void onPatientSelected(String patientId, String patientMRN, String mReportType, boolean call_attachment,
			boolean pat_rec_att) {
		
		// Clears all stacked patient fragments first, so a new selection starts from the pane's
		// base fragment and does not pile up on top of earlier ones.
		removeBackStack();
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		
		// The patient list is found by its tag. If it is present, its dialog is closed before the
		// detail pane changes.
		Fragment patListFrag = manager.findFragmentByTag("TAG_PATIENT_LIST");
		if(patListFrag instanceof PatientListFragment){
			((PatientListFragment)patListFrag).closeDialog();
		}
		
		Bundle arg = new Bundle();
		arg.putString("patient_id", patientId);
		arg.putString("patient_mrn", patientMRN);
		arg.putBoolean("pat_rec_att", true);
		
		// Report type "1" skips the patient home and opens the vital-sign fragment through
		// attachment type 3. The attachment carries only the patient id, MRN and report type, with
		// every other field empty.
		if(mReportType != null && mReportType.equals("1")){
			EChartReportAttachment eChartAttachment = new EChartReportAttachment(patientId, patientMRN, "", "", "", "", "", "",mReportType);
			// 3: patient vital sign attachment
			onAttachmentSelectListener(eChartAttachment, call_attachment, true, 3);
		}
		else{
			PatientHomeFragment fragment = new PatientHomeFragment();
			fragment.setArguments(arg);
		
			// The patient home is added on top of the current detail fragment with a back-stack
			// entry, so Back pops back to the fragment underneath.
			fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}
	
	@Override
	public void onPatientNotSelected() {
		// Clears the stacked patient fragments, then replaces the pane with a fresh dial pad.
		removeBackStack();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		callDialFragment = new CallDialFragment();
		fragmentTransaction.replace(R.id.frag_call_log_detail, callDialFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onPatientReportAttached(EChartReportAttachment attachment) {
		
		// Clears the stacked patient fragments, then builds a new dial pad whose arguments copy
		// the attachment's patient, report, lab, imaging-order and device fields, so the dial pad
		// opens with that report attached.
		removeBackStack();
		Bundle arg = new Bundle();
		arg.putString("patient_id", attachment.getPatientId());
		arg.putString("patient_mrn", attachment.getPatientMRN());
		arg.putString("patient_name", attachment.getPatientName());
		arg.putString("report_id", attachment.getReportId());
		arg.putString("report_name", attachment.getReportName());
		arg.putString("lab_result_id", attachment.getLabResultId());
		arg.putString("imaging_report_type", attachment.getReportOrderType());
		arg.putString("imaging_report_no", attachment.getReportOrderNumber());
		arg.putString("device_flag",attachment.getmVisiDevice());
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		callDialFragment = new CallDialFragment();
		callDialFragment.setArguments(arg);
		fragmentTransaction.replace(R.id.frag_call_log_detail, callDialFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onAttachmentSelectListener(EChartReportAttachment attachment, boolean call_attachment, boolean pat_rec_att,
			int attachmentType) {
		
		// Each handled type creates one record fragment and adds it over the detail pane with its
		// own back-stack entry, so nested picks stack up and Back removes them one at a time.
		// Every case passes patient_id, patient_mrn, call_attachment and pat_rec_att, and some add
		// more. Types not listed, such as 1 or 14, do nothing.
		switch(attachmentType){
			
			// Patient detail
			case 2:
			{	
				
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientDetailFragment fragment = new PatientDetailFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Vital signs
			case 3:
			{
				
				// The vital-sign cases (3, 12 and 4) and the monitor cases also pass device_flag
				// from the attachment.
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientVitalSignFragment fragment = new PatientVitalSignFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				arg.putString("device_flag",attachment.getmVisiDevice());
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Vital sign table
			case 12:
			{	
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				VitalSignTableFragment fragment = new VitalSignTableFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				arg.putString("device_flag",attachment.getmVisiDevice());
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Vital sign graph
			case 4:
			{	
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				VitalSignGraphFragment fragment = new VitalSignGraphFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				arg.putString("device_flag",attachment.getmVisiDevice());
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Lab results
			case 5:
			{
		
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				// The lab results list needs only the patient keys. The detail and history cases
				// below add lab_result_id.
				PatientLabResultFragment fragment = new PatientLabResultFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Lab result detail
			case 6:
			{
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientLabResultDetailFragment fragment = new PatientLabResultDetailFragment();
				
				Bundle arg = new Bundle();
				arg.putString("lab_result_id", attachment.getLabResultId());
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Lab result history
			case 7:
			{
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientLabHistoryFragment fragment = new PatientLabHistoryFragment();
				
				Bundle arg = new Bundle();
				arg.putString("lab_result_id", attachment.getLabResultId());
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Medication
			case 8:
			{
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientMedicationFragment fragment = new PatientMedicationFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				
			}
				break;
				
			// Clinical notes
			case 9:
			{
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				// Clinical notes and medication use only the common patient keys.
				PatientClinicalNotesFragment fragment = new PatientClinicalNotesFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
				break;
				
			// Imaging report
			case 10:
			{
				
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientImagingReportFragment fragment = new PatientImagingReportFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				
			}
				break;
				
			// Imaging report detail
			case 11:
			{
				// Imaging detail also needs the report name, order type and order number to locate
				// a single report.
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientImagingDetailFragment fragment = new PatientImagingDetailFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putString("report_name", attachment.getReportName());
				arg.putString("imaging_report_type", attachment.getReportOrderType());
				arg.putString("imaging_report_no", attachment.getReportOrderNumber());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				
			}
				break;
				
			// Imaging report group
			case 13:
			{
				// The imaging group passes the report name but no order fields.
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientImagingGroupFragment fragment = new PatientImagingGroupFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putString("report_name", attachment.getReportName());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				
			}
			
			break;
			
			// Monitor detail
			case 15:
			{
				// Cases 15 to 17 come from the monitor feature and pass the same keys as the
				// vital-sign cases, including device_flag.
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				PatientMonitorDetailsFragment fragment = new PatientMonitorDetailsFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				arg.putString("device_flag",attachment.getmVisiDevice());
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
			
			// Monitor graph
			case 16:
			{
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				MonitorGraphFragment fragment = new MonitorGraphFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				arg.putString("device_flag",attachment.getmVisiDevice());
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
			
			// Monitor table
			case 17:
			{
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				MonitorTableFragment fragment = new MonitorTableFragment();
				
				Bundle arg = new Bundle();
				arg.putString("patient_id", attachment.getPatientId());
				arg.putString("patient_mrn", attachment.getPatientMRN());
				arg.putBoolean("call_attachment", call_attachment);
				arg.putBoolean("pat_rec_att", pat_rec_att);
				arg.putString("device_flag",attachment.getmVisiDevice());
				fragment.setArguments(arg);
				
				fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
			break;
		}
	}
	
	@Override
	public void onListRefresh() {
		
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Re-selection only happens when the detail pane shows a call detail. The caller id is
		// read from the most recently created CallLogDetailFragment and highlighted again in the
		// refreshed list.
		Fragment frag = fragmentManager.findFragmentById(R.id.frag_call_log_detail);
        if(frag instanceof CallLogDetailFragment){
        	String callerId = callLogDetailFragment.getCallerId();
        	callLogFragment.setSelectedListItem(callerId);
        }
	}
	
	@Override
	public void onPatientHeaderTapped(String patientId, String patientMRN, boolean call_attachment,
			boolean pat_rec_att) {
		
		// Unlike onPatientSelected, this does not clear the back stack, so the patient home is
		// stacked over whatever record fragment is showing.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		PatientHomeFragment fragment = new PatientHomeFragment();
		
		Bundle arg = new Bundle();
		arg.putString("patient_id", patientId);
		arg.putString("patient_mrn", patientMRN);
		arg.putBoolean("call_attachment", call_attachment);
		arg.putBoolean("pat_rec_att", pat_rec_att);
		fragment.setArguments(arg);
		
		fragmentTransaction.add(R.id.frag_call_log_detail, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	
	/**
	 * Inner class to refresh left menu header
	 *
	 */
	public class LeftMenuRefreshListener extends MCViewListener{

		@Override
		public void updateMenu() {
			
			// runOnUiThread is used because prepareLeftMenu touches views. It runs at once when
			// already on the UI thread and otherwise posts the work to it.
			MCTPhoneContainer.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					prepareLeftMenu();
				}
			});
		}
	}

	/**
	 * Method to remove all Fragments from backStack
	 */
	private void removeBackStack(){
		
		FragmentManager manager = getSupportFragmentManager();
		// Passing null with POP_BACK_STACK_INCLUSIVE pops every entry. The immediate variant
		// finishes before returning, so the caller's next transaction works on the pane's base
		// fragment, not on a stacked one.
		manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
}
