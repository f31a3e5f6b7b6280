/*
 * Tablet on-call screen with two panes: a list pane (frag_on_call_list) and a calendar pane
 * (frag_on_call_calendar). The list pane swaps between OnCallFragment for schedules and
 * OnCallPendingFragment for requests filtered by a schedule type. The fragments call back through
 * the listener interfaces this activity implements, and most callbacks replace the list fragment
 * with a fresh instance, storing it in onCallfragment or onCallPendingFragment so later callbacks
 * reach the newest one. A fixed left panel shows the user's on-call state, presence and avatar; it
 * is hidden while the sliding menu is open, and items in either menu open other screens. A
 * notification listener is registered with MCController between onResume and onPause and rebuilds
 * the left panel on the UI thread.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.OnCallCalendarFragment;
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
import com.fenranex.aconyx.mc.view.SetCalenderListener;
import com.fenranex.aconyx.mc.view.fragments.OnCallFragment;
import com.fenranex.aconyx.mc.view.fragments.OnCallPendingFragment;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Calendar;

/**
 * Tab on call container 
 * 
 */
public class MCTOnCallContainer extends BaseLeftMenuActivity implements View.OnClickListener,
		OnHomeMenuItemClickListener,
		OnCallFragment.OnHomeMenuUpdateListener,
		OnCallPendingFragment.OnHeaderButtonTapListener,
		OnCallPendingFragment.OnOCEmptyListRefreshListener,
		OnCallCalendarFragment.OnCurrentMonthSelected,
		OnCallFragment.OnSwitchRequestListener, OnCallCalendarFragment.OnDateSelected,OnCallFragment.OnContactSelectListener,OnCallFragment.OnOCListRefreshListener{

	/**
	 * Newest OnCallFragment put in the list pane; reassigned whenever one is created, and null if
	 * the activity started straight into the pending view.
	 */
	private OnCallFragment onCallfragment;
	private OnCallPendingFragment onCallPendingFragment;
	/**
	 * Assigned only in showCurrentMonthView, so it stays null when onCreate runs with saved state;
	 * the null checks before refreshCalendarView cover that case.
	 */
	private OnCallCalendarFragment onCallCalendarFragment;
	
	/**
	 * Rebuilt on every displayOnCallOptionsPopup; onClick dismisses it before swapping the list
	 * fragment.
	 */
	private PopupWindow mOnCallPopup;
	/**
	 * Written by extractDataFromBundle; the fallback of 1 applies only when the extra is present
	 * but not readable as an int.
	 */
	private int mScheduleType;
	
	/**
	 * Popup option views, looked up again each time the popup is built.
	 */
	private TextView mOnCallrecieveSwitch;
	private TextView mOnCallSendSwitch;
	private TextView mOnCallSchedules;
	private RelativeLayout mHeaderSelecter;
	private TextView mHeaderOptions;


	private MCLeftMenuAdapter mLeftMenuAdapter;

	private ListView mLeftMenuListView;

	private RelativeLayout mLeftMenu;

	private ImageView mLeftMenuOnCallIcon;
	private ImageView mLeftMenuStatusIcon;
	private ImageView mLeftMenuProfIcon;
	/**
	 * Profile cached by prepareLeftMenu and reused by the sliding menu's closed listener.
	 */
	private UserProfile userProfile;
    /**
     * Created once on first resume and reused, so the same instance is registered on every resume.
     */
    private LeftMenuRefreshListener mNotificationListener;
    /**
     * Always set together with onCallfragment to the same instance; onNewIntent forwards a
     * schedule start time to it.
     */
    private SetCalenderListener setCalenderCallback;
	
	/**
	 * The menu resource is passed up to BaseLeftMenuActivity.
	 */
	public MCTOnCallContainer() {
		super(R.menu.menu_home);
	}

	/**
	 * Starts this screen with a schedule type, so onCreate opens OnCallPendingFragment;
	 * accessToken is accepted but not put in the intent.
	 */
	public static void actionMCTOCPending(Context context,
			String accessToken, int type) {
		Intent intent = new Intent(context, MCTOnCallContainer.class);
		 intent.putExtra("oc_schedule_type", type);
		 context.startActivity(intent);
	}

	/**
	 * With REORDER_TO_FRONT and SINGLE_TOP, a running instance is brought forward and receives the
	 * intent in onNewIntent instead of a new onCreate.
	 */
	public static Intent actionOCPendingFromNotification(Context context,
			int type) {
		Intent intent = new Intent(context, MCTOnCallContainer.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("oc_schedule_type", type);
		intent.putExtra("IS_FROM_NOTIFICATION", true);
		return intent;
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen through MCUtil instead of super.onBackPressed.
		MCUtil.showHomeScreen(this, getClass().getName());
		
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// hide the default title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// requestWindowFeature must come before setContentView; Android rejects window features
		// once content is set.
		setContentView(R.layout.on_call_container);
		
		mLeftMenu =  (RelativeLayout)findViewById(R.id.mc_left_menu_layout);
		mLeftMenuOnCallIcon = (ImageView)findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon =  (ImageView)findViewById(R.id.img_user_status);
		mLeftMenuProfIcon =  (ImageView)findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView)findViewById(R.id.ic_tablet_left_menu_list);
		
	
		// Both setups use the views found above, so they must run after the findViewById calls.
		prepareMenu();
		prepareLeftMenu();
		
		// Non-null only when the intent has oc_schedule_type; that choice decides which list
		// fragment starts.
		Bundle bundle = extractDataFromBundle(getIntent());
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// No schedule type, so the list pane shows schedules and the calendar callback points at
		// that fragment.
		if (bundle == null) {
			onCallfragment = new OnCallFragment();
			setCalenderCallback = onCallfragment;
			
			ft.replace(R.id.frag_on_call_list, onCallfragment);
			ft.commit();
		}else{
			// The pending fragment receives the schedule type in its arguments.
			onCallPendingFragment = new OnCallPendingFragment();
			onCallPendingFragment.setArguments(bundle);
			ft.replace(R.id.frag_on_call_list, onCallPendingFragment);
			ft.commit();
		}
		// Only on first creation; after recreation the calendar pane is not rebuilt here.
		if(savedInstanceState == null){
			showCurrentMonthView();
		}

	}
	
	 @Override
		public void onResume() {
			
			super.onResume();
			if(mNotificationListener == null){
				mNotificationListener = new LeftMenuRefreshListener();
			}
			// Registration is paired with removal in onPause, so updates reach this screen only
			// while it is in the foreground.
			MCController.getInstance().setNotificationListener(mNotificationListener);
		}
	 
	 @Override
		public void onPause() {
		
			super.onPause();
			MCController.getInstance().removeNotificationListener();
		}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		if (intent.hasExtra("oc_schedule_start") && onCallfragment != null && onCallfragment.isAdded()) {
			// Applied only while the OnCallFragment held in setCalenderCallback is attached; the
			// extra must be a String of decimal millis or parseLong throws.
			setCalenderCallback.setCalenderListener(Long.parseLong(intent.getStringExtra("oc_schedule_start")));
	    }
		// A new intent with a schedule type replaces the list with a new pending fragment; one
		// without the extra leaves the list as it is.
		Bundle bundle = extractDataFromBundle(intent);
		if (bundle != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			onCallPendingFragment = new OnCallPendingFragment();
			onCallPendingFragment.setArguments(bundle);
			ft.replace(R.id.frag_on_call_list, onCallPendingFragment);
			ft.commit();
		}
	}
	
	 /**
	  * Returns a new Bundle holding only oc_schedule_type, or null when the intent lacks it, and
	  * records the type in mScheduleType. Example: an extra of 3 yields {oc_schedule_type=3}.
	  */
	 public Bundle extractDataFromBundle(Intent intent) {
	        Bundle args = null;
	        if (intent.hasExtra("oc_schedule_type")) {
	        	mScheduleType = intent.getIntExtra("oc_schedule_type",
						1);
	        		
				
	            args = new Bundle();
	            args.putInt("oc_schedule_type", mScheduleType);
	        }
	        return args;
	 }
	 
	 
	    private void prepareMenu() {
	        // Static field shared by all MCHomeMenuAdapter users; set to 6 here and again in
	        // prepareLeftMenu.
	        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 6;
	        
	        setOnHomeMenuItemClickListener(this);
	        
	        SlidingMenu sideMenu = getSlidingMenu();
	        sideMenu.setMode(SlidingMenu.LEFT);
	        sideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	        sideMenu.setBehindWidthRes(R.dimen.slidingmenu_offset);
	        // Opening hides the fixed left panel so it does not show beside the sliding menu, then
	        // rebuilds and shows the home menu.
	        sideMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
	            @Override
	            public void onOpen() {
	            	MCUtil.hideKeyboard(MCTOnCallContainer.this, mLeftMenuListView);
					mLeftMenu.setVisibility(ImageView.GONE);
	                displayHomeMenu();
	               
	            }
	        });
	        sideMenu.setOnClosedListener(new SlidingMenu.OnClosedListener(){
				@Override
				public void onClosed() {
					// Closing restores the fixed left panel.
					mLeftMenu.setVisibility(ImageView.VISIBLE);
					// Uses the profile cached at the last prepareLeftMenu; if it was null then,
					// the status icons are left untouched.
					if (userProfile != null) {
						setStatus(userProfile);
					}
				}
				
				
	        });
	     
	    }
	 
	    /**
	     * @see #displayHomeMenu()
	     */
	    private void updateHomeMenu() {
	        // homeMenuListView is inherited and null until the home menu is set up; each adapter
	        // is cast to the type that was given to its list.
	        if (homeMenuListView != null) {
	            ((MCHomeMenuAdapter) homeMenuListView.getAdapter()).notifyDataSetChanged();
	        }
	        
	        if(mLeftMenuListView != null){
	        
	        	((MCLeftMenuAdapter)mLeftMenuListView.getAdapter()).notifyDataSetChanged();
	        }
	    }
	    
	    /**
	     * The menu is built, its data refreshed, and only then shown.
	     */
	    private void displayHomeMenu() {
	        setUpHomeMenu();
	        updateHomeMenu();
	        showMenu();
	    }
	    
	    /**
	     * Runs in onCreate and on each notification update, and each call replaces the adapter and
	     * item click listener with new ones.
	     */
	    private void prepareLeftMenu() {
	    	
	    	 MCHomeMenuAdapter.MENU_SELECTED_ITEM = 6;
	    	//left menu adapter
	    	userProfile =  MobileCare.getAppUser();
	    	// With no app user, the status icons and avatar keep their current images, but the
	    	// menu list is still built.
	    	if (userProfile != null) {
	    		setStatus(userProfile);
				setUserAvatar();
	    	}
	    	
	    	mLeftMenuAdapter = new MCLeftMenuAdapter(this, MCUtil.getLeftMenuListItem());
	    	mLeftMenuListView.setAdapter(mLeftMenuAdapter);
			mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapter, View view, int pos, long rowId) {
	                // Item ids go through the same dispatch as the sliding menu, but without
	                // toggle(), since this panel is not the sliding menu.
	                int id = ((MCHomeMenuAdapter.MCMenuItem)mLeftMenuAdapter.getItem(pos)).id;
	        
	                onHomeMenuItemSelected(id);
	            }
	        });
	    }
	    private void setUserAvatar(){
	    	String userTitle =  MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(), userProfile.getLastName());
			// An empty avatar file name gives a text drawable made from the formatted name;
			// otherwise the downloader loads the avatar into the icon, with the avatar resource as
			// placeholder.
			if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
				  mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(this, userTitle));
			}else{
				UserAvtarDownloader mAvtarDownloader = UserAvtarDownloader.getInstance();
			
				mAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
				mAvtarDownloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, userTitle, true);
			}
	    }
	    /**
	     * Available, Busy and Away each map to an icon, and any other status falls back to the
	     * away icon. The telemedicine check runs last and overrides them, so "Busy" with
	     * telemedicine on shows the telemed icon.
	     */
	    private void setStatus(UserProfile userProfile){
	    	if (userProfile.isOnCall()) {
				mLeftMenuOnCallIcon.setVisibility(ImageView.VISIBLE);
			}else{
				mLeftMenuOnCallIcon.setVisibility(ImageView.GONE);
			}
			if(userProfile.getCurrentMCStatus().equals("Available")){
				 mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
			}else if(userProfile.getCurrentMCStatus().equals("Busy")){
				mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
			}else if(userProfile.getCurrentMCStatus().equals("Away")){
				mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
			}else{
				mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
			}

			if (userProfile.isTeleMedicineStatus()) {
				mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
			}	
	    }
	    
	    /**
	     * Builds a new focusable popup each call, with the caller's width, content height and
	     * absolute screen position x, y.
	     */
	    public void displayOnCallOptionsPopup(int width, int x, int y){
	    	
	 	   LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
			
			View popupView = layoutInflater.inflate(R.layout.on_call_schedule_popup, null);  
			mOnCallPopup = new PopupWindow(
			  popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background is set with setOutsideTouchable, which older PopupWindow versions need
			// before a touch outside dismisses the popup.
			mOnCallPopup.setBackgroundDrawable(new BitmapDrawable());
			mOnCallPopup.setOutsideTouchable(true);
		 
	    	mOnCallPopup.showAtLocation(popupView,Gravity.NO_GRAVITY, x, y);
	    	
		    mHeaderOptions = (TextView) popupView.findViewById(R.id.header_options);
		    mOnCallrecieveSwitch = (TextView)popupView.findViewById(R.id.oncall_receive_switch);
		    mOnCallSchedules = (TextView)popupView.findViewById(R.id.oncall_schedules);
		    mOnCallSendSwitch = (TextView)popupView.findViewById(R.id.oncall_send_switch);
		    mHeaderSelecter = (RelativeLayout) popupView.findViewById(R.id.selector_header);
		    
		    // The header row only dismisses the popup and leaves the list pane as it is.
		    mHeaderOptions.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					mOnCallPopup.dismiss();
				}
			});
		    
		    // The three option rows route to this activity's onClick.
		    mOnCallrecieveSwitch.setOnClickListener(this);
		    mOnCallSendSwitch.setOnClickListener(this);
		    mOnCallSchedules.setOnClickListener(this);
		    
	    }

		@Override
		public void onHomeMenuUpdateListener() {
			 updateHomeMenu();
		}

		@Override
		public void onHomeMenuItemClick(int id) {
				// The sliding menu is toggled before navigating.
				toggle();
				onHomeMenuItemSelected(id);
		}
		
	   /**
	    * Maps a menu item id to the screen it opens. The call logs id and unknown ids do nothing
	    * beyond the vibration.
	    */
	   public void onHomeMenuItemSelected(int id) {
	        MCUtil.performClickVibrate();
	        if (id == R.id.menu_item_home) {
	            MCHomeScreen.actionMCHomeScreen(this, getClass().getName(), false);
	        } else if (id == R.id.menu_item_contacts) {
	            MCAllContact.actionMCAllContact(this, getClass().getName(), 0);
	        } else if (id == R.id.menu_item_ph_book_contacts) {
	        	MCAnyDocContact.actionMCAnyDocContact(this, getClass().getName(), 6);
	        } else if (id == R.id.menu_item_messages) {
	            MCPagerListScreen.actionMCMessage(this, getClass().getName());
	        } else if (id == R.id.menu_item_chat) {
	            MCChatHomeScreen.actionMCChat(this, getClass().getName());
	        } else if (id == R.id.menu_item_phone) {
	            MCCallDialScreen.actionMCCallDialScreen(this, getClass().getName());
	        } else if (id == R.id.menu_item_call_logs) {
	            // call logs are not opened from this screen
	        } else if (id == R.id.menu_item_my_meetings) {
	            MCMyMeetingsScreen.actionMyMeetings(this);
	        } else if (id == R.id.menu_item_oncall) {
	            MCOnCall.actionOnCall(this, getClass().getName());
	        } else if (id == R.id.menu_item_patients) {
	            MCPatientListScreen.actionPatientList(this, getClass().getName());
	        } else if (id == R.id.menu_item_video_visit) {
	        
	            String roleName = MobileCare.getAppUser().getRole();
	            
	            // Role is compared case-insensitively; a null or different role opens the doctor
	            // video visit screen.
	            if(roleName != null && roleName.equalsIgnoreCase("TCC STAFF")){
	            	MCVideoVisit.actionVideoVisit(this, getClass().getName());
	            }else{
	            	MCVideoVisitDr.actionMCVideoVisitDr(this, getClass().getName());
	            }
	        } else if (id == R.id.menu_item_alerts) {
	            MCAlertListScreen.actionMCAlert(this, getClass().getName());
	        } else if (id == R.id.menu_item_personal_reach) {
	            MCPersonalReach.actionMCPersonalReach(this, getClass().getName());
	        } else if (id == R.id.menu_item_settings) {
	            MCSettings.actionSettings(this, getClass().getName());
	        } else if (id == R.id.menu_item_logout) {
	            MCUtil.logOut(this);
	        } else if (id == R.id.menu_item_staff_assignment) {
	        	MCStaffAssignment.actionMCStaffAssignment(this);
	        } else if (id == R.id.menu_item_workflow) {
	        	PatientListWithWorkFlowActivity.openActivity(this);
	        }
	    }

		@Override
		public void onClick(View v) {
			// The base class handles the click first, then the popup options are matched by view
			// id.
			super.onClick(v);
			Bundle bundle;
			int buttonId = v.getId();
			
			// Schedules shows a new OnCallFragment with no arguments, which is the unfiltered
			// schedule list.
			if (buttonId == R.id.oncall_schedules) {
				mOnCallPopup.dismiss();
				FragmentManager fm = this.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				onCallfragment = new OnCallFragment();
				setCalenderCallback = onCallfragment;
				ft.replace(R.id.frag_on_call_list, onCallfragment);
				ft.commit();
			} else if (buttonId == R.id.oncall_send_switch) {
				mOnCallPopup.dismiss();
				  bundle = new Bundle();
					// The send option shows pending requests of type 4.
					bundle.putInt("oc_schedule_type", 4);
					FragmentManager fm = this.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					onCallPendingFragment = new OnCallPendingFragment();
					onCallPendingFragment.setArguments(bundle);
					ft.replace(R.id.frag_on_call_list, onCallPendingFragment);
					ft.commit();
			} else if (buttonId == R.id.oncall_receive_switch) {
				mOnCallPopup.dismiss();
				bundle = new Bundle();
				// The receive option shows pending requests of type 3.
				bundle.putInt("oc_schedule_type", 3);
				FragmentManager fm = this.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				onCallPendingFragment = new OnCallPendingFragment();
				onCallPendingFragment.setArguments(bundle);
				ft.replace(R.id.frag_on_call_list, onCallPendingFragment);
				ft.commit();
			}
	   }
		
		@Override
		public void OnHeaderButtonTapped(int id, int width, int x,
				int y) {
			// The right-most header button opens the options popup at the geometry the fragment
			// supplies; the left one opens the home menu.
			if (id == R.id.ic_oncall_header_right_most) {
				displayOnCallOptionsPopup(width, x, y);
			} else if (id == R.id.ic_oncall_header_left) {
				displayHomeMenu();
			}
		}
		
		private void showCurrentMonthView () {
			onCallCalendarFragment = new OnCallCalendarFragment();
			Bundle bundle = new Bundle();
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH counts from 0, so one is added. Example: March gives 2, which is
			// stored as 3.
			int month = calendar.get(Calendar.MONTH);
			month = month + 1;
			int year = calendar.get(Calendar.YEAR);
			bundle.putInt("month", month);
			bundle.putInt("year", year);
			onCallCalendarFragment.setArguments(bundle);

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frag_on_call_calendar, onCallCalendarFragment);
			ft.commit();
		}
		@Override
		public void onCurrentMonthSelected() {
			showCurrentMonthView();
			
		}
		
		@Override
		public void onSwitchListener() {
			Bundle bundle = new Bundle();
			bundle.putInt("oc_schedule_type", 0);
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			onCallPendingFragment = new OnCallPendingFragment();
			onCallPendingFragment.setArguments(bundle);
			ft.replace(R.id.frag_on_call_list, onCallPendingFragment);
			ft.commit();
			
			if(onCallCalendarFragment!=null){
				onCallCalendarFragment.refreshCalendarView();
			}

		}

		@Override
		public void onDateSelected(Calendar cal) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Bundle bundle = new Bundle();
			// The chosen day reaches the new OnCallFragment as epoch milliseconds under
			// oncall_selected_date.
			bundle.putLong("oncall_selected_date", cal.getTimeInMillis());
			onCallfragment = new OnCallFragment();
			onCallfragment.setArguments(bundle);
			setCalenderCallback = onCallfragment;
			ft.replace(R.id.frag_on_call_list, onCallfragment);
			ft.commit();
			
		}
		
		@Override
		public void onOCEmptyListRefreshListener() {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			onCallfragment = new OnCallFragment();
			setCalenderCallback = onCallfragment;
			
			ft.replace(R.id.frag_on_call_list, onCallfragment);
			ft.commit();
			
		}
		
		@Override
		public void onOCListRefreshListener() {
			
			
			if (onCallfragment != null) {
				onCallfragment.fetchOnCallSchedule(true);
			}
			if (onCallCalendarFragment != null) {
				onCallCalendarFragment.refreshCalendarView();
			}
			
		}
		@Override
		public void onContactSelectListener(String msisdn) {
			// Precondition: an OnCallFragment has been created in this activity, since the field
			// is used without a null check.
			onCallfragment.showContactSelectionPopup(msisdn);
			
		}
		
		/**
		 * Receives menu refresh signals from MCController. runOnUiThread runs the rebuild at once
		 * on the main thread, or posts it there otherwise, because prepareLeftMenu changes views.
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
