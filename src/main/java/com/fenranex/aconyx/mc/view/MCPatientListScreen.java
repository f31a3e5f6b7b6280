/*
 * Hosts a patient list fragment in an activity with a left sliding home menu, and turns that
 * menu's item taps into launches of other screens. The static launcher opens either a tablet
 * container or this activity. onCreate reads two launch modes from the intent: message attachment
 * ("pat_rec_att") and a patient selection type. Those same fields later decide whether the
 * fragment gets arguments, whether the menu can be swiped open, and what Back does. Favorite and
 * flag updates arriving through the listener interfaces are forwarded to the fragment this
 * activity created. A successful attachment request is passed back to this activity's caller.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.PatientListFragment;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.BaseLeftMenuAppCompatActivity;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.menu.OnHomeMenuItemClickListener;
import com.fenranex.aconyx.mc.view.tablet.MCTPatientContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class MCPatientListScreen extends BaseLeftMenuAppCompatActivity implements View.OnClickListener,
		OnHomeMenuItemClickListener, PatientListeners.OnMenuButtonTappedListener,
		PatientListFragment.OnPatientRowClickListener {

	/**
	 * Bound to the looper of the thread that creates the activity. It holds at most the one
	 * pending menu navigation, so a later tap can cancel an earlier one.
	 */
	private final Handler mDrawerHandler = new Handler();

	/**
	 * Set in onCreate. It stays null when onCreate returns early for a disabled user, which is why
	 * the two status setters check it.
	 */
	private PatientListFragment patientListFrag;
	/**
	 * is Message Attachment
	 */
	private boolean isMsgAttachment;

	/**
	 * Null when the "PATIENT_SELECTION_TYPE" extra is absent. Only the value
	 * "PATIENT_SELECTION_STAFF" changes behaviour in this class.
	 */
	private String patientSelectionType;

	public MCPatientListScreen() {
		super(R.menu.menu_home);
	}

	/**
	 * On tablets, MCTPatientContainer is started instead of this class. No extras are set, so the
	 * screen opens in its default mode: neither attachment nor staff selection.
	 */
	public static void actionPatientList(Context context, String className) {

		Intent intent = new Intent();
		if (MobileCare.sIsTablet) {
			intent.setClass(context, MCTPatientContainer.class);
		} else {
			intent.setClass(context, MCPatientListScreen.class);
		}

		context.startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		// Attachment and staff-selection modes return to the caller. Every other case, including a
		// null selection type, goes to the home screen instead of popping the back stack.
		if (isMsgAttachment) {
			super.onBackPressed();
		} else {

			if (patientSelectionType != null
					&& patientSelectionType.equals("PATIENT_SELECTION_STAFF"))
				super.onBackPressed();
			else
				MCUtil.showHomeScreen(this, getClass().getName());

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This check runs before any layout or fragment setup. Finishing and returning here leaves
		// patientListFrag null.
		if(MobileCare.getAppUser().isPatientDisabled()){
			Toast.makeText(this,getString(R.string.patient_disabled_msg), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setContentView(R.layout.frag_container);

		Intent intent = getIntent();

		// Stays null unless a selection type was passed in the intent.
		Bundle bundle = null;

		if (intent.hasExtra("pat_rec_att")) {
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		}

		// getParcelableArrayListExtra returns null for a missing list, so the bundle may carry
		// null lists. The department name may likewise be null.
		if (intent.hasExtra("PATIENT_SELECTION_TYPE")) {
			patientSelectionType = intent.getStringExtra("PATIENT_SELECTION_TYPE");
			bundle = new Bundle();
			bundle.putString("PATIENT_SELECTION_TYPE", patientSelectionType);
			bundle.putString("SELECTED_DEPARTMENT_NAME",
					intent.getStringExtra("SELECTED_DEPARTMENT_NAME"));

			bundle.putParcelableArrayList("SELECTED_EDITABLE_PATIENTS", intent
					.getParcelableArrayListExtra("SELECTED_EDITABLE_PATIENTS"));

			bundle.putParcelableArrayList("SELECTED_UNEDITABLE_PATIENTS", intent
					.getParcelableArrayListExtra("SELECTED_UNEDITABLE_PATIENTS"));
		}

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragTransc = fragmentManager.beginTransaction();
		patientListFrag = new PatientListFragment();
		// Arguments are attached only for staff selection. For any other selection type the bundle
		// built above is dropped. A non-null type here implies the bundle is non-null.
		if(null != patientSelectionType && patientSelectionType.equals("PATIENT_SELECTION_STAFF")){
			patientListFrag.setArguments(bundle);
		}
		// replace removes whatever fragment is already in R.id.frag, so each onCreate shows
		// exactly this new instance.
		fragTransc.replace(R.id.frag, patientListFrag);
		fragTransc.commit();

		// Must run after the intent is read, because prepareMenu branches on isMsgAttachment and
		// patientSelectionType.
		prepareMenu();
	}

	private void prepareMenu() {

		// This is a static field on the adapter, so the value is shared with every other user of
		// the adapter, not just this screen.
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 7;
		setOnHomeMenuItemClickListener(this);
		final SlidingMenu homeMenu = getSlidingMenu();
		homeMenu.setMode(SlidingMenu.LEFT);
		// Sliding the menu open is disabled while picking an attachment or staff patients
		if (isMsgAttachment || (patientSelectionType != null && patientSelectionType.equals("PATIENT_SELECTION_STAFF"))) {
			homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			homeMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// The open listener is registered only in swipe mode. It hides the soft keyboard
			// before the menu is built and shown.
			homeMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

				@Override
				public void onOpen() {
					MCUtil.hideKeyboard(MCPatientListScreen.this, homeMenu);
					displayHomeMenu();
				}
			});
		}
		// Applied in both touch modes.
		homeMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void onClick(View v) {
		// Vibrates first, then lets the base class handle the click.
		MCUtil.performClickVibrate();
		super.onClick(v);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the attachment request with RESULT_OK is handled. Its data becomes this activity's
		// result unchanged, so the selection travels one more level up. Other results leave the
		// screen open.
		if(MCConstants.MESSAGE_ATTACHMENT_REQ_CODE == requestCode && RESULT_OK == resultCode) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void displayHomeMenu() {
		setUpHomeMenu();
		showMenu();
	}

	@Override
	public void onHomeMenuItemClick(final int menuItemId) {
		// Drops any navigation still pending from a previous tap, so rapid taps act only on the
		// last one. toggle() below runs at once, while the chosen screen is launched only after
		// MCUtil.DRAWER_DELAY.
		mDrawerHandler.removeCallbacksAndMessages(null);
		mDrawerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (menuItemId == R.id.menu_item_home) {
					MCHomeScreen.actionMCHomeScreen(MCPatientListScreen.this, getClass().getName(), false);
				} else if (menuItemId == R.id.menu_item_contacts) {
					MCAllContact.actionMCAllContact(MCPatientListScreen.this, getClass().getName(), 0);
				} else if (menuItemId == R.id.menu_item_ph_book_contacts) {
					MCAnyDocContact.actionMCAnyDocContact(MCPatientListScreen.this, getClass().getName(), 6);
				} else if (menuItemId == R.id.menu_item_messages) {
					MCPagerListScreen.actionMCMessage(MCPatientListScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_chat) {
					MCChatHomeScreen.actionMCChat(MCPatientListScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_phone) {
					MCCallDialScreen.actionMCCallDialScreen(MCPatientListScreen.this,
							getClass().getName());
				} else if (menuItemId == R.id.menu_item_call_logs) {
					MCCallLogScreen.actionMCCallLog(MCPatientListScreen.this,
							getClass().getName());
				} else if (menuItemId == R.id.menu_item_my_meetings) {
					MCMyMeetingsScreen.actionMyMeetings(MCPatientListScreen.this);
				} else if (menuItemId == R.id.menu_item_oncall) {
					MCOnCall.actionOnCall(MCPatientListScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_patients) {
					// Starts another patient list screen without extras, rather than reusing this
					// one.
					MCPatientListScreen.actionPatientList(MCPatientListScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_video_visit) {

					// The role is matched case-insensitively. For example, "tcc staff" opens
					// MCVideoVisit, while a null or any other role opens MCVideoVisitDr.
					String role = MobileCare.getAppUser().getRole();

					if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
						MCVideoVisit.actionVideoVisit(MCPatientListScreen.this,
								getClass().getName());
					} else {
						MCVideoVisitDr.actionMCVideoVisitDr(MCPatientListScreen.this,
								getClass().getName());
					}

				} else if (menuItemId == R.id.menu_item_alerts) {
					MCAlertListScreen.actionMCAlert(MCPatientListScreen.this,
							getClass().getName());
				} else if (menuItemId == R.id.menu_item_personal_reach) {
					MCPersonalReach.actionMCPersonalReach(MCPatientListScreen.this, getClass().getName());
				} else if (menuItemId == R.id.menu_item_settings) {

					MCSettings.actionSettings(MCPatientListScreen.this,
							getClass().getName());

				} else if (menuItemId == R.id.menu_item_logout) {
					MCUtil.logOut(MCPatientListScreen.this);
				} else if (menuItemId == R.id.menu_item_staff_assignment) {

					MCStaffAssignment.actionMCStaffAssignment(MCPatientListScreen.this);
				} else if (menuItemId == R.id.menu_item_workflow) {
					PatientListWithWorkFlowActivity.openActivity(MCPatientListScreen.this);
				}
			}
		}, MCUtil.DRAWER_DELAY);
		// Runs synchronously, before the posted navigation.
		toggle();
	}

	@Override
	public void onMenuButtonTapped() {
		// Opens the menu even when swiping is disabled, because this path does not depend on the
		// touch mode.
		displayHomeMenu();
	}

	@Override
	public void setPatientFavoriteStatus(final EChartPatient patient) {
		if (patientListFrag == null) return;
		patientListFrag.updatePatientFavoriteStatus(patient);
	}

	@Override
	public void setPatientFlagStatus(final @Nullable EChartPatient patient) {
		if (patientListFrag == null) return;
		patientListFrag.updatePatientFlagStatus(patient);
	}
}
