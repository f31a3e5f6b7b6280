/*
 * Tablet activity with two panes: an alert list in frag_alert_list and an alert detail pane in
 * frag_alert_details. onCreate fills both panes, passing the patient named in the launch intent if
 * there is one. Callbacks from the hosted fragments (alert picked, patient picked, attachment or
 * report tapped) then replace or stack fragments in the detail pane. The left menu and the sliding
 * home menu both navigate through onHomeMenuItemSelected and clickMenu, which first asks for
 * confirmation when an assessment question list is open. A notification listener registered in
 * onResume and removed in onPause rebuilds the left menu on the main thread.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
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
import com.fenranex.aconyx.mc.view.fragments.AlertListFragment;
import com.fenranex.aconyx.mc.view.fragments.AlertScreenFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientClinicalNotesFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingGroupFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingReportFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabHistoryFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultDetailFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientMedicationFragment;
import com.fenranex.aconyx.mc.view.fragments.PatientVitalSignFragment;
import com.fenranex.aconyx.mc.view.fragments.VitalSignGraphFragment;
import com.fenranex.aconyx.mc.view.fragments.VitalSignTableFragment;
import com.fenranex.aconyx.mc.view.helper.MCAlertAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.MCLeftMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mc.view.workflow.questions.QuestionListFragment;
import com.fenranex.aconyx.mc.view.workflow.workflow_list.WorkFlowFragment;
import com.fenranex.aconyx.mc.view.workflow.workflow_list.WorkFlowPresenter;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.aconyx.mcf.workflow.WorkFlowAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Implements the listener interfaces so the hosted fragments and adapters can call back into the
 * activity. Each handler reuses fragManager, which onCreate assigns, so none of these callbacks
 * can run before onCreate.
 */
public class MCTAlertContainer extends BaseLeftMenuAppCompatActivity implements OnHomeMenuItemClickListener, AlertListFragment.OnHomeMenuUpdateListener, AlertListFragment.OnAlertSelectListener, AlertScreenFragment.OnUpdateAlertListener, MCAlertAdapter.AlertAttachmentClickListener, PatientListeners.OnPatientSelectedListener, PatientListeners.OnPatientHeaderTappedListener, PatientHomeFragment.OnAttachmentSelectedListener {
	private static final String TAG = "MCTAlertContainer";
	/**
	 * Holds this activity for the toasts and dialogs in openPatientReport, including those shown
	 * from its asynchronous patient info callback.
	 */
	Context context = this;
	private FragmentManager fragManager;
	/**
	 * Every method that assigns this field begins a new transaction and commits it in the same
	 * block, so no open transaction is left here between calls.
	 */
	private FragmentTransaction transaction;
	/**
	 * Loaded in onCreate only when the intent carries patient_id, and put into the fragment bundle
	 * even when the storage lookup failed and left it null.
	 */
	private EChartPatient mPatientInfo;
	private AlertListFragment alertListFragment;
	private AlertScreenFragment alertScreenFragment;
	private ListView mLeftMenuListView;
	private MCLeftMenuAdapter mLeftMenuAdapter;
	private UserProfile userProfile;
	private ImageView mLeftMenuOnCallIcon, mLeftMenuStatusIcon, mLeftMenuProfIcon;
	private LeftMenuRefreshListener mNotificationListener;
	private RelativeLayout mLeftMenu;
	
	/**
	 * Passes the home menu resource to the base sliding-menu activity.
	 */
	public MCTAlertContainer() {
		super(R.menu.menu_home);
	}
	
	/**
	 * Starts the screen directly for one patient; onCreate reads the patient_id extra and loads
	 * that patient's alert info.
	 */
	public static void actionViewTabAlerts(Context context,
			String patientId) {
		Intent intent = new Intent(context, MCTAlertContainer.class);
		intent.putExtra("patient_id", patientId);
		context.startActivity(intent);
	}
	
	/**
	 * Returns the intent without starting it; the extra IS_FROM_NOTIFICATION is copied into the
	 * bundle that both panes receive in onCreate.
	 */
	public static Intent actionViewAlertsFromNotification(Context context,
			String patientId) {
		Intent intent = new Intent(context, MCTAlertContainer.class);
		intent.putExtra("patient_id", patientId);
		intent.putExtra("IS_FROM_NOTIFICATION", true);
		return intent;
	}
	
	@Override
	public void onBackPressed() {
		// The detail pane's current fragment decides which of the three Back behaviours below
		// applies.
		Fragment fragment = fragManager.findFragmentById(R.id.frag_alert_details);

		//question list
		if (getSupportFragmentManager().getBackStackEntryCount() > 1 &&  fragment!=null && fragment instanceof QuestionListFragment){
			((QuestionListFragment) fragment).onBackPress();
		}else if(alertListFragment!=null && !alertListFragment.searchItem.isVisible()){
			alertListFragment.goBackToAllAlertsList();
		}else {
			// When the detail pane shows the alert screen itself, the home screen is started
			// before the default Back handling runs.
			if(fragment!=null && fragment instanceof  AlertScreenFragment) {
				MCUtil.showHomeScreen(this, this.getClass().getName());
			}
			super.onBackPressed();
		}
	}
	
	@Override
	public void onPatientHeaderTapped(String patientId, String patientMrn, boolean callAttachment, boolean patRecAtt) {
		// Uses add with a back stack entry rather than replace, so the fragment below stays in the
		// pane and Back pops back to it. All four values from the header tap are passed on.
		PatientHomeFragment phf = new PatientHomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("patient_id", patientId);
		bundle.putString("patient_mrn", patientMrn);
		bundle.putBoolean("call_attachment", callAttachment);
		bundle.putBoolean("pat_rec_att", patRecAtt);
		phf.setArguments(bundle);
		transaction = fragManager.beginTransaction();
		transaction.add(R.id.frag_alert_details, phf);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before prepareMenu and prepareLeftMenu run, because both use
		// mLeftMenu, the status icons and mLeftMenuListView.
		setContentView(R.layout.alert_container);
		// Stays null when the intent has no patient_id, so both fragments then receive null
		// arguments.
		Bundle bundle = null;
		mLeftMenu = (RelativeLayout) findViewById(R.id.mc_left_menu_layout);
	
		mLeftMenuOnCallIcon = (ImageView) findViewById(R.id.img_user_oncall_status);
		mLeftMenuStatusIcon = (ImageView) findViewById(R.id.img_user_status);
		mLeftMenuProfIcon = (ImageView) findViewById(R.id.ic_tablet_left_icon);
		mLeftMenuListView = (ListView) findViewById(R.id.ic_tablet_left_menu_list);
		prepareMenu();
		prepareLeftMenu();
		Intent i = getIntent();
		if (i.hasExtra("patient_id")) {
			bundle = new Bundle();
			// The msg_other_screen flag is set whenever a patient id was passed in.
			bundle.putBoolean("msg_other_screen", true);
			try {
				// A storage failure is only logged; the screen still opens and mPatientInfo keeps
				// its previous value, null on a first create.
				mPatientInfo = MobileCare.getMCStorage().fetchAlertPatientInfo(i.getStringExtra("patient_id"));
			} catch (UnavailableStorageException e) {
				LogAdapter.debug("fetchAlertPatientInfo->" + e.getMessage());
			}
			if (i.hasExtra("IS_FROM_NOTIFICATION")) {
				bundle.putBoolean("IS_FROM_NOTIFICATION",i.getBooleanExtra("IS_FROM_NOTIFICATION", false));
			}
			bundle.putParcelable("patient_info", mPatientInfo);
			
		}
		// Assigned after the menus are prepared; onHomeMenuItemSelected calls
		// getSupportFragmentManager directly instead of using this field.
		fragManager = getSupportFragmentManager();
		transaction = fragManager.beginTransaction();
		alertListFragment = new AlertListFragment();
		// The same bundle instance is handed to both the list and the detail fragment.
		alertListFragment.setArguments(bundle);
		// replace clears whatever each container already holds, including fragments restored from
		// saved state, and the single commit shows both panes together.
		transaction.replace(R.id.frag_alert_list, alertListFragment);
		alertScreenFragment = new AlertScreenFragment();
		alertScreenFragment.setArguments(bundle);
		transaction.replace(R.id.frag_alert_details, alertScreenFragment);
		
		transaction.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listener is created once per activity instance and registered again on every resume.
		if (mNotificationListener == null) {
			mNotificationListener = new LeftMenuRefreshListener();
		}
		// Paired with the removal in onPause, so menu refreshes reach this screen only while it is
		// in the foreground.
		MCController.getInstance().setNotificationListener(mNotificationListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeNotificationListener();
	}
	
	/**
	 * updateMenu rebuilds the left menu, which touches views; runOnUiThread makes that rebuild run
	 * on the main thread whatever thread calls updateMenu.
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
	
	/**
	 * The on-call icon follows userProfile. The status icon follows the status string: "Available"
	 * and "Busy" get their own icons, and "Away" or any other value gets the away icon. The
	 * telemedicine check runs last and overrides the result. For example, status "Busy" with
	 * telemedicine on ends with the telemed icon.
	 */
	private void setStatus(UserProfile userInfo) {
		if (userProfile.isOnCall()) {
			mLeftMenuOnCallIcon.setVisibility(View.VISIBLE);
		} else {
			mLeftMenuOnCallIcon.setVisibility(View.GONE);
		}
		if (userInfo.getCurrentMCStatus().equals("Available")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_available);
		} else if (userInfo.getCurrentMCStatus().equals("Busy")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_busy);
		} else if (userInfo.getCurrentMCStatus().equals("Away")) {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		} else {
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_away);
		}
		if(userInfo.isTeleMedicineStatus()){
			mLeftMenuStatusIcon.setImageResource(R.drawable.ic_status_telemed);
		}
	}
	
	private void displayHomeMenu() {
		// Rebuilds the home menu through the base class before opening it, so it shows current
		// data each time.
		setUpHomeMenu();
		showMenu();
	}
	
	/**
	 * Refreshes both menu lists after the alert list reports a change. Each list is checked for
	 * null, and its adapter is cast to the expected adapter type before notifying.
	 */
	private void updateMenuList() {
		if (homeMenuListView != null) {
			final MCHomeMenuAdapter homeMenuAdapter = (MCHomeMenuAdapter) homeMenuListView.getAdapter();
			homeMenuAdapter.notifyDataSetChanged();
		}
		
		if (mLeftMenuListView != null) {
			final MCLeftMenuAdapter homeMenuAdapter = (MCLeftMenuAdapter) mLeftMenuListView.getAdapter();
			homeMenuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * preparing sliding menu
	 */
	private void prepareMenu() {
		// Sets the shared static selected-item index before the menus are drawn; prepareLeftMenu
		// sets the same value on each rebuild.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 9;
		setOnHomeMenuItemClickListener(this);
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT);
		// Full-screen touch mode lets a drag anywhere on the content open the menu.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindWidthRes(R.dimen.slidingmenu_offset);
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				// While the sliding menu is open, the tablet's fixed left menu is hidden and the
				// keyboard dismissed. The closed listener below shows the left menu again and
				// refreshes its status icons.
				mLeftMenu.setVisibility(View.GONE);
				MCUtil.hideKeyboard(MCTAlertContainer.this, mLeftMenu);
				displayHomeMenu();
			}
		});

		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				mLeftMenu.setVisibility(View.VISIBLE);
				// userProfile is null when prepareLeftMenu found no app user, so status is only
				// refreshed when a user exists.
				if (userProfile != null) {
					setStatus(userProfile);
				}
			}
		});
	}

	/**
	 * Rebuilds the left menu from scratch on each call: it fetches the current user, updates the
	 * status icons and avatar, and sets a new adapter. It is called from onCreate, from the
	 * notification listener and after an alert update.
	 */
	private void prepareLeftMenu() {
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 9;
		userProfile = MobileCare.getAppUser();
		if (userProfile != null) {
			setStatus(userProfile);
			setUserAvatar();
		}

		mLeftMenuAdapter = new MCLeftMenuAdapter(MCTAlertContainer.this,
				MCUtil.getLeftMenuListItem());
		mLeftMenuListView.setAdapter(mLeftMenuAdapter);
		// Left menu clicks go through the same onHomeMenuItemSelected as the sliding menu, so the
		// assessment exit prompt applies to both.
		mLeftMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				MCHomeMenuAdapter.MCMenuItem item = (MCHomeMenuAdapter.MCMenuItem) mLeftMenuAdapter.getItem(position);
				onHomeMenuItemSelected(item.id);
			}
		});
	}
	
	private void setUserAvatar() {
		String userName = MCUtil.formatName(userProfile.getTitle(), userProfile.getFirstName(), userProfile.getLastName());
		// An empty avatar file name gives an icon drawn from the formatted name. Otherwise the
		// downloader fills the icon from its cache or database, with the default avatar bitmap set
		// as placeholder.
		if (userProfile.getAvtarFileName().equalsIgnoreCase("")) {
			mLeftMenuProfIcon.setImageDrawable(MCUtil.getReversedTextDrawable(MCTAlertContainer.this, userName));
		} else {
			UserAvtarDownloader userAvtarDownloader = UserAvtarDownloader.getInstance();
			userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
			userAvtarDownloader.fetchUserAvtarFromCacheOrDB(userProfile.getUserId(), mLeftMenuProfIcon, userName, true);
		}
	}

	@Override
	public void onHomeMenuUpdatListener() {
		updateMenuList();
	}

	@Override
	public void onHeaderButtonTapListener(int id) {
		// Only the left header button is handled; taps with any other id are ignored.
		if (id == R.id.ic_tablet_header_left) {
			displayHomeMenu();
		}
	}
	
	@Override
	public void onHomeMenuItemClick(int id) {
		// toggle flips the sliding menu, which is open when one of its items is clicked, so it
		// closes before navigation starts.
		toggle();
		onHomeMenuItemSelected(id);
	}
	
	public void onHomeMenuItemSelected(final int menuItemId) {
		// The vibration happens on every selection, including ones the user then cancels in the
		// prompt below.
		MCUtil.performClickVibrate();
		// The prompt is shown only when the back stack holds more than one entry and the detail
		// pane currently shows a QuestionListFragment; every other case navigates at once.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1 ){
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frag_alert_details);
			QuestionListFragment questionListFragment = null;
			if(fragment instanceof QuestionListFragment) {
				questionListFragment = (QuestionListFragment) fragment;
			}
			if(questionListFragment!=null) {
				// YES dismisses the dialog and navigates. NO, Back or a touch outside the dialog
				// (it is cancelable) dismisses it and stays on the assessment.
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.assessment_incomplete)
						.setMessage(R.string.do_you_want_to_exit_assessment)
						.setCancelable(true)
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								clickMenu(menuItemId);
							}
						})
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create();
				dialog.show();
			}else {
				clickMenu(menuItemId);
			}
		}else {
			clickMenu(menuItemId);
		}
	}

	/**
	 * Maps a menu id to a screen launch. Most launches pass this class name as the calling screen.
	 * Ids that match no branch do nothing.
	 */
	private void clickMenu(int menuItemId){
		if (menuItemId == R.id.menu_item_home) {
			MCHomeScreen.actionMCHomeScreen(MCTAlertContainer.this, this.getClass().getName(), false);
			
		} else if (menuItemId == R.id.menu_item_contacts) {
			MCAllContact.actionMCAllContact(MCTAlertContainer.this, this.getClass().getName(), 0);
			
		} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
			MCAnyDocContact.actionMCAnyDocContact(MCTAlertContainer.this, this.getClass().getName(), 6);
			
		} else if (menuItemId == R.id.menu_item_messages) {
			MCPagerListScreen.actionMCMessage(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_chat) {
			MCChatHomeScreen.actionMCChat(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_phone) {
			MCCallDialScreen.actionMCCallDialScreen(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_call_logs) {
			MCCallLogScreen.actionMCCallLog(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_my_meetings) {
			MCMyMeetingsScreen.actionMyMeetings(MCTAlertContainer.this);

		} else if (menuItemId == R.id.menu_item_oncall) {
			MCOnCall.actionOnCall(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_patients) {
			MCPatientListScreen.actionPatientList(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_video_visit) {
			
			// The role is compared ignoring case to pick one of two video visit screens; a null
			// role, or any other role, opens the doctor screen.
			String role = MobileCare.getAppUser().getRole();
			if(role!=null && role.equalsIgnoreCase("TCC STAFF")){
				MCVideoVisit.actionVideoVisit(MCTAlertContainer.this, this.getClass().getName());
			}else {
				MCVideoVisitDr.actionMCVideoVisitDr(MCTAlertContainer.this, this.getClass().getName());
			}

		} else if (menuItemId == R.id.menu_item_alerts) {
			MCAlertListScreen.actionMCAlert(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_personal_reach) {
			MCPersonalReach.actionMCPersonalReach(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_settings) {
			MCSettings.actionSettings(MCTAlertContainer.this, this.getClass().getName());
			
		} else if (menuItemId == R.id.menu_item_logout) {
			MCUtil.logOut(MCTAlertContainer.this);
			
		} else if (menuItemId == R.id.menu_item_staff_assignment) {
			MCStaffAssignment.actionMCStaffAssignment(MCTAlertContainer.this);

		}else if (menuItemId == R.id.menu_item_workflow) {
			PatientListWithWorkFlowActivity.openActivity(MCTAlertContainer.this);
		}
	}
	
	@Override
	public void onAlertSelect(EChartPatient patientInfo) {
		alertScreenFragment = new AlertScreenFragment();
		Bundle args = new Bundle();
		args.putParcelable("patient_info", patientInfo);
		alertScreenFragment.setArguments(args);
		transaction = fragManager.beginTransaction();
		transaction.replace(R.id.frag_alert_details, alertScreenFragment);
		transaction.commit();
	}

	@Override
	public void onUpdateAlertListener() {
		// The list fragment is looked up from its container instead of the alertListFragment
		// field, so the refresh reaches the instance actually attached. The left menu is then
		// rebuilt as well.
		Fragment fragment = fragManager.findFragmentById(R.id.frag_alert_list);
		if (fragment instanceof AlertListFragment) {
			AlertListFragment alertListFragment = (AlertListFragment) fragment;
			alertListFragment.populateAlerts();
		}
		prepareLeftMenu();
	}

	@Override
	public void onAttachmentClick(EChartReportAttachment attachment) {
		openPatientReport(attachment);
	}
	
	@Override
	public void onPatientSelected(String patientId, String patientMrn, String patientName, boolean callAttachment, boolean patRecAtt) {
		Bundle args = new Bundle();
		// Only the patient id and MRN are put into the bundle.
		args.putString("patient_id", patientId);
		args.putString("patient_mrn", patientMrn);
		PatientHomeFragment phf = new PatientHomeFragment();
		phf.setArguments(args);
		transaction = fragManager.beginTransaction();
		transaction.add(R.id.frag_alert_details, phf);
		transaction.addToBackStack(null);
		// commitAllowingStateLoss lets the commit go ahead even after the activity's state has
		// been saved; in that case the transaction may be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onAttachmentSelectListener(EChartReportAttachment attachment, boolean callAttachment, boolean patRecAtt, int attachmentType) {
		Bundle bundle = new Bundle();
		Fragment fragment = null;
		switch (attachmentType) {
		case 2:
			fragment = new PatientDetailFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
		
		case 3:
			fragment = new PatientVitalSignFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putString("device_flag", attachment.getmVisiDevice());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 4:
			fragment = new VitalSignGraphFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putString("device_flag", attachment.getmVisiDevice());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;	
			
		case 5:
			fragment = new PatientLabResultFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
		
		case 6:
			fragment = new PatientLabResultDetailFragment();
			bundle.putString("lab_result_id", attachment.getLabResultId());
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 7:
			fragment = new PatientLabHistoryFragment();
			bundle.putString("lab_result_id", attachment.getLabResultId());
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 8:
			fragment = new PatientMedicationFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 9:
			fragment = new PatientClinicalNotesFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 10:
			fragment = new PatientImagingReportFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);		
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 11:
			fragment = new PatientImagingDetailFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putString("report_name", attachment.getReportName());
			bundle.putString("imaging_report_type", attachment.getReportOrderType());
			bundle.putString("imaging_report_no", attachment.getReportOrderNumber());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
		
		case 12:
			fragment = new VitalSignTableFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putString("device_flag", attachment.getmVisiDevice());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 13:
			fragment = new PatientImagingGroupFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putString("report_name", attachment.getLabResultId());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			break;
			
		case 15:
			fragment = new PatientMonitorDetailsFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			bundle.putString("device_flag", attachment.getmVisiDevice());
			break;
			
		case 16:
			fragment = new MonitorGraphFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			bundle.putString("device_flag", attachment.getmVisiDevice());
			break;
			
		case 17:
			fragment = new MonitorTableFragment();
			bundle.putString("patient_id", attachment.getPatientId());
			bundle.putString("patient_mrn", attachment.getPatientMRN());
			bundle.putBoolean("call_attachment", callAttachment);
			bundle.putBoolean("pat_rec_att", patRecAtt);
			bundle.putString("device_flag", attachment.getmVisiDevice());
			break;
		}
		// Types with no case, such as 1 or 14, leave fragment null, and nothing is shown.
		if (fragment != null) {
			fragment.setArguments(bundle);
			transaction = fragManager.beginTransaction();
			transaction.add(R.id.frag_alert_details, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
	
	@Override
	public void onPatientNotSelected() {
	}
	
	/**
	 * Open a report based on current selected attachment of patient.
	 *
	 * @param attachment
	 *            selected attachment of the patient
	 */
	private void openPatientReport(final EChartReportAttachment attachment) {
		// Every report needs patient links enabled for the app user; otherwise only a toast is
		// shown. Unlike onAttachmentSelectListener, no call flags are passed, and id 1 opens the
		// patient home view.
		if(MobileCare.getAppUser().isPatientLinkEnabled()) {
			int reportId;
			try {
				// A null or non-numeric report id throws NumberFormatException, which is logged,
				// and nothing opens.
				reportId = Integer.parseInt(attachment.getReportId());
			} catch (NumberFormatException ex) {
				LogAdapter.trace("openPatientReport", ex);
				return;
			}
			Bundle bundle = new Bundle();
			Fragment fragment = null;
			switch (reportId) {
				case 1:
					fragment = new PatientHomeFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					break;
				case 2:
					fragment = new PatientDetailFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					break;
				case 3:
					fragment = new PatientVitalSignFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("device_flag", attachment.getmVisiDevice());
					break;
				case 4:
					fragment = new VitalSignGraphFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("device_flag", attachment.getmVisiDevice());
					break;
				case 5:
					fragment = new PatientLabResultFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					break;
				case 6:
					// Report id 6 is shared: a report named "Monitor details" (any case) opens the
					// monitor details view; any other name, including null, opens the lab result
					// detail.
					if (attachment.getReportName() != null && attachment.getReportName().equalsIgnoreCase("Monitor details")) {
						fragment = new PatientMonitorDetailsFragment();
						bundle.putString("patient_id", attachment.getPatientId());
						bundle.putString("patient_mrn", attachment.getPatientMRN());
						bundle.putString("device_flag", attachment.getmVisiDevice());
					} else {
						fragment = new PatientLabResultDetailFragment();
						bundle.putString("lab_result_id", attachment.getLabResultId());
						bundle.putString("patient_id", attachment.getPatientId());
						bundle.putString("patient_mrn", attachment.getPatientMRN());
					}
					break;
				case 7:
					fragment = new PatientLabHistoryFragment();
					bundle.putString("lab_result_id", attachment.getLabResultId());
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					break;
				case 8:
					fragment = new PatientMedicationFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					break;
				case 9:
					fragment = new PatientClinicalNotesFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					break;
				case 10:
					fragment = new PatientImagingReportFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					break;
				case 11:
					fragment = new PatientImagingDetailFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("report_name", attachment.getLabResultId());
					bundle.putString("imaging_report_type", attachment.getReportOrderType());
					bundle.putString("imaging_report_no", attachment.getReportOrderNumber());
					break;
				case 12:
					fragment = new VitalSignTableFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("device_flag", attachment.getmVisiDevice());
					break;
				case 13:
					fragment = new PatientImagingGroupFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("report_name", attachment.getLabResultId());
					break;
				case 15:
					fragment = new PatientMonitorDetailsFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("device_flag", attachment.getmVisiDevice());
					break;
				case 16:
					fragment = new MonitorGraphFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("device_flag", attachment.getmVisiDevice());
					break;
				case 17:
					fragment = new MonitorTableFragment();
					bundle.putString("patient_id", attachment.getPatientId());
					bundle.putString("patient_mrn", attachment.getPatientMRN());
					bundle.putString("device_flag", attachment.getmVisiDevice());
					break;
				case 19:
					// The workflow report needs the workflow feature both enabled and unexpired in
					// the license; otherwise a toast is shown and nothing opens.
					if (!MCLicenseManager.isWorkFlowFeatureEnabled() || MCLicenseManager.isWorkflowFeatureExpired()) {
						Toast.makeText(context, context.getString(R.string.workflow_disabled_msg), Toast.LENGTH_LONG).show();
						return;
					}

					// the workflow screen is opened once the patient info has been fetched
					MCAlertAdapter.getPatientInfo(context, attachment, new MCAlertAdapter.OnPatientInfoRecievedListener() {
						@Override
						public void onSucess(EChartPatient patientInfo) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("patient_info", patientInfo);
							WorkFlowFragment workFlowFragment = new WorkFlowFragment();
							workFlowFragment.setArguments(bundle);
							transaction = fragManager.beginTransaction();
							transaction.add(R.id.frag_alert_details, workFlowFragment);
							transaction.addToBackStack(null);
							transaction.commit();

							WorkFlowAdapter workFlowAdapter = MCController.getInstance().getWorkFlowAdapter();
							WorkFlowRepository repository = new WorkFlowRepository(null, workFlowAdapter);
							new WorkFlowPresenter(bundle, repository, workFlowFragment);
						}

						@Override
						public void onError(String error) {
							// The error text from the lookup is shown as is.
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						}
					});
					// Returns at once, so the shared add block below is skipped; the workflow
					// fragment, if any, is added later by the callback.
					return;
			}
			// Report ids with no case, such as 14, 18 or anything above 19, leave fragment null,
			// and nothing opens.
			if (fragment != null) {
				fragment.setArguments(bundle);
				transaction = fragManager.beginTransaction();
				transaction.add(R.id.frag_alert_details, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}else{
			// Shown in place of any report when patient links are disabled for the app user.
			Toast.makeText(context, context.getString(R.string.patient_disabled_msg), Toast.LENGTH_LONG).show();
		}
	}
	
}
