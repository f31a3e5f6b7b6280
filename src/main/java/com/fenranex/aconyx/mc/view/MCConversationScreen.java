package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.view.fragments.ConversationFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.menu.OnAttachmentSelectListener;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;

import java.util.HashMap;

/**
 * Hosts one ConversationFragment in frag_message and turns launch intents into its argument
 * bundle. The static action methods are the entry points; each sets the extras that
 * extractDataFromBundle reads.
 */
public class MCConversationScreen extends BaseActivity implements
		OnAttachmentSelectListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so getMcConversationScreen returns null whenever
	 * no instance is alive.
	 */
	private static MCConversationScreen mcConversationScreen;
	private static final String TAG = "MCConversationScreen";
	private ConversationFragment conversationFragment;
	private HashMap<String, Contact> mRecipientMap;
	private boolean mHideMessageOptions;

	private Bundle bundle;
	private Bundle oldBundle;

	private boolean mIsMsgWhileOngoingCall;

	private AlertDialog alertDialog;

	public static void actionComposeNewTagMessage(Context context,
			String TagName, String recipientId, String contactTitle,
			String contactFname, String contactLname, boolean importance,
			int userAwayStatus) {
		Intent compose = new Intent(context, MCConversationScreen.class);
		// SINGLE_TOP with REORDER_TO_FRONT reuses a running instance, whose new extras then arrive
		// through onNewIntent instead of onCreate.
		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		compose.putExtra("tag_name", TagName);
		compose.putExtra("recipient_id", recipientId);
		compose.putExtra("contact_title", contactTitle);
		compose.putExtra("contact_fname", contactFname);
		compose.putExtra("contact_lname", contactLname);
		compose.putExtra("user_away_status", userAwayStatus);
		compose.putExtra("importance", importance);
		compose.putExtra("new_message", true);
		// Mark as a one-to-one, non-broadcast thread
		MCUtil.IS_GROUP_THREAD = false;
		MCUtil.IS_BROADCAST_THREAD = false;
		context.startActivity(compose);
	}

	/**
	 * Method to launch controller with intent to perform compose new message to
	 * single recipient operation
	 * 
	 * @param context
	 *            the current calling context
	 * @param recipientId
	 *            the receipients id
	 * @param contactTitle
	 *            the contact title of the receipient
	 * @param contactFname
	 *            the contact first name of the recipient
	 * @param contactLname
	 *            the contact last name of the recipient
	 */
	public static void actionComposeNewMessage(Context context,
			String recipientId, String contactTitle, String contactFname,
			String contactLname, boolean importance, int userAwayStatus) {

		Intent compose = new Intent(context, MCConversationScreen.class);

		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		compose.putExtra("recipient_id", recipientId);
		compose.putExtra("contact_title", contactTitle);
		compose.putExtra("contact_fname", contactFname);
		compose.putExtra("contact_lname", contactLname);
		compose.putExtra("user_away_status", userAwayStatus);

		compose.putExtra("importance", importance);
		compose.putExtra("new_message", true);
		// Mark as a one-to-one, non-broadcast thread
		MCUtil.IS_GROUP_THREAD = false;
		MCUtil.IS_BROADCAST_THREAD = false;

		context.startActivity(compose);

	}

	/**
	 * Method to launch controller with intent to perform compose new message to
	 * multiple recipient operation
	 * 
	 * @param context
	 *            the current calling context
	 * @param recipientMap
	 *            the map containing the list of individual sender's
	 *            details(contact)
	 */
	public static void actionComposeMessage(Context context,
			ParcelableMap<Contact> recipientMap, boolean importance,
			int userAwayStatus, String tagName) {
		Intent compose = new Intent(context, MCConversationScreen.class);
		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// No single recipient id is put here, so the map passed in becomes the recipient set and
		// must not be null; extractDataFromBundle calls size() on it.
		compose.putExtra("recipient_map", recipientMap);
		compose.putExtra("user_away_status", userAwayStatus);

		compose.putExtra("importance", importance);
		compose.putExtra("new_message", true);

		// A null tag is skipped, so extractDataFromBundle falls back to a null tag_name.
		if (tagName != null) {
			compose.putExtra("tag_name", tagName);
		}
		context.startActivity(compose);
	}

	/**
	 * Method to launch controller with intent to perform compose new Broadcast
	 * message
	 * 
	 * @param context
	 *            the current calling context
	 * @param recipientMap
	 *            the map containing the list of individual sender's
	 *            details(contact)
	 */
	public static void actionComposeBroadcastMessage(Context context,
			ParcelableMap<Contact> recipientMap, boolean importance,
			int userAwayStatus) {
		Intent compose = new Intent(context, MCConversationScreen.class);
		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		compose.putExtra("recipient_map", recipientMap);
		compose.putExtra("user_away_status", userAwayStatus);

		compose.putExtra("importance", importance);

		compose.putExtra("new_message", true);
		compose.putExtra("broadcast_message", true);
		// Set thread type to broadcast
		MCUtil.IS_BROADCAST_THREAD = true;
		context.startActivity(compose);
	}

	/**
	 * Launches the controller with intent to view messages of an existing
	 * thread
	 * 
	 * @param context
	 *            the current context where it is being launched
	 * @param recipientMap
	 *            the list of sender details map
	 * @param threadId
	 *            the thread id
	 * @param unreadCount
	 *            the number of unread messages for this thread
	 */
	public static void actionViewConversations(Context context,
			ParcelableMap<Contact> recipientMap, String threadId,
			int unreadCount) {
		actionViewConversations(context, recipientMap, threadId, unreadCount, 0);
	}

	/** As above; attachmentId, an Attach choice (a menu item id), is carried out as the thread opens. */
	public static void actionViewConversations(Context context,
			ParcelableMap<Contact> recipientMap, String threadId,
			int unreadCount, int attachmentId) {
		Intent compose = new Intent(context, MCConversationScreen.class);
		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		compose.putExtra("recipient_map", recipientMap);

		compose.putExtra("thread_id", threadId);
		// Not read through hasExtra; extractDataFromBundle defaults it to 0 when absent.
		compose.putExtra("KEY_UNSEEN_COUNT", unreadCount);
		compose.putExtra("attachment_id", attachmentId);
		context.startActivity(compose);
	}

	/**
	 * Launches the controller with intent to set notification message to view
	 * existing threads
	 * 
	 * @param context
	 *            the current context where it is being launched
	 * @param recipientMap
	 *            the list of sender details map
	 * @param threadId
	 *            the thread id
	 * @param count
	 *            the number of unread messages
	 */
	public static Intent actionSetNotificationViewConversations(
			Context context, ParcelableMap<Contact> recipientMap,
			String threadId, int count) {
		// Only builds the intent and does not start it, so the caller decides how to deliver it.
		// IS_FROM_NOTIFICATION lets onCreate pass the origin on to the lock screen.
		Intent compose = new Intent(context, MCConversationScreen.class);
		Bundle notificationBundle = new Bundle();
		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		notificationBundle.putParcelable("recipient_map", recipientMap);
		notificationBundle.putString("thread_id", threadId);
		notificationBundle.putInt("KEY_UNSEEN_COUNT", count);
		notificationBundle.putBoolean("IS_FROM_NOTIFICATION", true);
		compose.putExtras(notificationBundle);
		return compose;
	}

	/**
	 * Launches the controller with intent to send Ehcart to a single recipient
	 * 
	 * @param context
	 *            the current context where it is being launched
	 * @param recipientId
	 *            the recipient id
	 * @param eChartReportAttachment
	 *            the report to attach
	 */

	public static void actionComposeWithEChartAttachment(Context context,
			String recipientId, String contactTitle, String contactFname,
			String contactLname, boolean importance, int userAwayStatus,
			EChartReportAttachment eChartReportAttachment) {
		Intent compose = new Intent(context, MCConversationScreen.class);
		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		compose.putExtra("recipient_id", recipientId);
		compose.putExtra("contact_title", contactTitle);
		compose.putExtra("contact_fname", contactFname);
		compose.putExtra("contact_lname", contactLname);
		compose.putExtra("user_away_status", userAwayStatus);

		compose.putExtra("importance", importance);
		compose.putExtra("new_message", true);
		// eHChart patient data start------------------
		compose.putExtra("patient_id", eChartReportAttachment.getPatientId());
		compose.putExtra("patient_mrn",
				eChartReportAttachment.getPatientMRN());
		compose.putExtra("patient_name",
				eChartReportAttachment.getPatientName());
		compose.putExtra("report_id", eChartReportAttachment.getReportId());
		compose.putExtra("report_name",
				eChartReportAttachment.getReportName());
		compose.putExtra("lab_result_id",
				eChartReportAttachment.getLabResultId());
		compose.putExtra("imaging_report_type",
				eChartReportAttachment.getReportOrderType());
		compose.putExtra("imaging_report_no",
				eChartReportAttachment.getReportOrderNumber());
		compose.putExtra("device_flag", eChartReportAttachment.getmVisiDevice());
		// eHChart patient data end------------------

		context.startActivity(compose);

	}

	/**
	 * Launches the controller with intent to send Ehcart
	 * 
	 * @param context
	 *            the current context where it is being launched
	 * @param recipientMap
	 *            the list of sender details map
	 * @param eChartReportAttachment
	 *            the report to attach
	 */

	public static void actionComposeWithEChartAttachment(Context context,
			ParcelableMap<Contact> recipientMap, boolean isImp,
			int userAwayStatus, EChartReportAttachment eChartReportAttachment) {
		Intent compose = new Intent(context, MCConversationScreen.class);
		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		compose.putExtra("recipient_map", recipientMap);
		compose.putExtra("user_away_status", userAwayStatus);

		compose.putExtra("importance", isImp);
		compose.putExtra("new_message", true);
		// eHChart patient data start------------------
		compose.putExtra("patient_id", eChartReportAttachment.getPatientId());
		compose.putExtra("patient_mrn",
				eChartReportAttachment.getPatientMRN());
		compose.putExtra("patient_name",
				eChartReportAttachment.getPatientName());
		compose.putExtra("report_id", eChartReportAttachment.getReportId());
		compose.putExtra("report_name",
				eChartReportAttachment.getReportName());
		compose.putExtra("lab_result_id",
				eChartReportAttachment.getLabResultId());
		compose.putExtra("imaging_report_type",
				eChartReportAttachment.getReportOrderType());
		compose.putExtra("imaging_report_no",
				eChartReportAttachment.getReportOrderNumber());
		compose.putExtra("device_flag", eChartReportAttachment.getmVisiDevice());
		// eHChart patient data end------------------

		context.startActivity(compose);

	}

	/**
	 * Launches controller with intent to perform forward message action
	 * 
	 * @param context
	 *            the current calling context
	 * @param recipientMap
	 *            the list of sender details map
	 * @param pagerId
	 *            the pager id
	 * @param isImportant
	 *            the flag indicating importance of message
	 * @param userAwayStatus
	 *            the away status of the user
	 */
	public static void actionForwardMessage(Context context,
			ParcelableMap<Contact> recipientMap, String pagerId,
			boolean isImportant, int userAwayStatus) {

		Intent forward = new Intent(context, MCConversationScreen.class);
		forward.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		forward.putExtra("recipient_map", recipientMap);
		forward.putExtra("pager_id", pagerId);
		forward.putExtra("user_away_status", userAwayStatus);

		forward.putExtra("importance", isImportant);

		forward.putExtra("new_message", true);
		context.startActivity(forward);
	}

	public static void actionComposeNewMessageWhileOngoingCall(Context context,
			String recipientId, String contactFname, int userAwayStatus) {
		Intent compose = new Intent(context, MCConversationScreen.class);

		compose.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		compose.putExtra("recipient_id", recipientId);
		compose.putExtra("contact_fname", contactFname);
		compose.putExtra("user_away_status", userAwayStatus);
		compose.putExtra("new_message", true);
		// This flag makes the Up action close the screen without opening the message list.
		compose.putExtra("message_while_ongoing_call", true);
		// Mark as a one-to-one, non-broadcast thread
		MCUtil.IS_GROUP_THREAD = false;
		MCUtil.IS_BROADCAST_THREAD = false;
		context.startActivity(compose);

	}

	public static MCConversationScreen getMcConversationScreen() {
		return mcConversationScreen;
	}

	@Override
	public void onBackPressed() {

		// While a message is pending, Back asks for confirmation instead of leaving.
		if (ConversationFragment.isPendingMessage) {
			showPendingMessageAlert();
		} else {
			// As the task root there is nothing under this screen, so the home screen is opened
			// before finishing rather than leaving an empty task.
			if (isTaskRoot()) {
				MCUtil.showHomeScreen(MCConversationScreen.this,
						MCConversationScreen.class.getSimpleName());
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void showPendingMessageAlert() {
		// The dialog is built once and reused, so repeated Back presses never stack several
		// dialogs.
		if (alertDialog == null) {
			String msg = getString(R.string.pendingMessage);
			String title = null;

			// The title stays null when neither condition holds, and the dialog is then shown
			// without a title.
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC)
				title = getString(R.string.mc_app_name);
			else if (MobileCare.isMCUnifyMixed())
				title = getString(R.string.unify_app_name);

			alertDialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();

								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alertDialog.dismiss();
								}
							}).create();
		}

		if (!alertDialog.isShowing())
			alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared before the dialog check so the static accessor never hands out a destroyed
		// activity.
		mcConversationScreen = null;
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcConversationScreen = this;

		boolean isFromNotification = false;
		/*
		 * Set whether coming from status notification or from intent
		 */
		if (getIntent().hasExtra("IS_FROM_NOTIFICATION")) {
			// Stays false unless the extra is present and true.
			isFromNotification = getIntent().getBooleanExtra(
					"IS_FROM_NOTIFICATION", false);
		}
		boolean autoLoginEnabled = MCController.getInstance()
				.getAutoLoginStatus();

		// The lock and auto-login checks apply only in app mode 0.
		if ((MobileCare.getAppMode() == MobileCare.APP_MODE_MC)
				&& (MCController.getInstance().isAppLocked() == true || autoLoginEnabled)) {

				if (!MCController.getInstance().isAutoLoginEnable()
						&& autoLoginEnabled) {
					// Finishes and returns before setContentView, so no layout or bundle is built
					// for this instance.
					finish();
					MCAuthenticate.actionMCAuthenticate(this, getClass()
							.getName());
					return;

				} else if (MCController.getInstance().isApplockEnabled()) {
					PINSecurityAdapter
							.getInstance(MobileCare.app)
							.setAppLockStatus(true);

					Toast.makeText(MobileCare.app, R.string.msg_app_locked,
							Toast.LENGTH_LONG).show();
					// The lock screen is started but onCreate goes on, so the conversation setup
					// continues underneath it.
					MCLockApp.actionMCLockApp(this, autoLoginEnabled,
							isFromNotification);

				}

		}

		setContentView(R.layout.layout_conversation_screen);

		// set the bundle
		bundle = extractDataFromBundle(getIntent());

	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		// Runs on every resume, also for a screen already showing (onPause, onNewIntent,
		// onResume), which does not pass onStart.
		// If the bundle is same as the old one then the fragment is already
		// being managed by the activity. Here we check for reference inequality
		if (bundle != oldBundle) {
			oldBundle = bundle;

			// Add the fragment to the 'frag_message' container
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			conversationFragment = new ConversationFragment();
			conversationFragment.setArguments(bundle);

			fragmentTransaction.replace(R.id.frag_message,
					conversationFragment);
			// Replacing the container drops the old fragment, so only one conversation is hosted
			// at a time.
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stores the bundle; the fragment is swapped in the onResumeFragments that follows,
		// which a screen already showing passes too.
		bundle = extractDataFromBundle(intent);
	}

	@SuppressWarnings("unchecked")
	public Bundle extractDataFromBundle(Intent intent) {
		Bundle b = new Bundle();
		String patientId, patientMRN, patientName;
		String reportId, reportName, labResultId, reportType, reportNum;
		String deviceFlag, tagName;
		boolean isNewMessage;
		if (intent.hasExtra("recipient_map")) {
			// When the extra is absent the previous map is kept, which matters for onNewIntent
			// calls that omit it.
			mRecipientMap = ((ParcelableMap<Contact>) intent
					.getParcelableExtra("recipient_map")).getMap();
		}

		String receipentId = intent.hasExtra("recipient_id") ? intent
				.getStringExtra("recipient_id") : null;
		String contactTitle = intent.hasExtra("contact_title") ? intent
				.getStringExtra("contact_title") : null;
		String contactFname = intent.hasExtra("contact_fname") ? intent
				.getStringExtra("contact_fname") : null;
		String contactLname = intent.hasExtra("contact_lname") ? intent
				.getStringExtra("contact_lname") : null;
		boolean isBroadcastMessage = intent.hasExtra("broadcast_message") ? intent
				.getBooleanExtra("broadcast_message", false) : false;
		isNewMessage = intent.hasExtra("new_message") ? intent
				.getBooleanExtra("new_message", false) : false;
		String threadId = intent.hasExtra("thread_id") ? intent
				.getStringExtra("thread_id") : null;
		boolean draftFlag = intent.hasExtra("draft_flag") ? intent
				.getBooleanExtra("draft_flag", false) : false;
		boolean importanceFlag = intent.hasExtra("importance") ? intent
				.getBooleanExtra("importance", false) : false;
		if (intent.hasExtra("message_while_ongoing_call")) {
			// Only written when present, so a later intent without the extra keeps the earlier
			// value.
			mIsMsgWhileOngoingCall = intent.getBooleanExtra(
					"message_while_ongoing_call", false);
		}

		int userAwayStatus = intent.hasExtra("user_away_status") ? intent
				.getIntExtra("user_away_status", -1) : -1;

		patientId = intent.hasExtra("patient_id") ? intent
				.getStringExtra("patient_id") : null;
		patientMRN = intent.hasExtra("patient_mrn") ? intent
				.getStringExtra("patient_mrn") : null;
		// Patient name and the report fields default to "", while the patient id and MRN default
		// to null.
		patientName = intent.hasExtra("patient_name") ? intent
				.getStringExtra("patient_name") : "";

		reportId = intent.hasExtra("report_id") ? intent
				.getStringExtra("report_id") : "";
		reportName = intent.hasExtra("report_name") ? intent
				.getStringExtra("report_name") : "";
		labResultId = intent.hasExtra("lab_result_id") ? intent
				.getStringExtra("lab_result_id") : "";
		reportType = intent.hasExtra("imaging_report_type") ? intent
				.getStringExtra("imaging_report_type") : "";
		reportNum = intent.hasExtra("imaging_report_no") ? intent
				.getStringExtra("imaging_report_no") : "";
		deviceFlag = intent.hasExtra("device_flag") ? intent
				.getStringExtra("device_flag") : "";
		tagName = intent.hasExtra("tag_name") ? intent
				.getStringExtra("tag_name") : null;

		// A single recipient id overrides any recipient_map given in the same intent.
		if (receipentId != null) {// 1-1 single user
			mRecipientMap = new HashMap<>();
			mRecipientMap.put(
					receipentId,
					new Contact(receipentId, contactTitle, contactFname,
							contactLname));

		}

		// The map is dereferenced here, so every intent must carry a recipient id or map, or an
		// earlier call must have set one. For example, one entry gives a 1-1 thread and three
		// entries give a group.
		MCUtil.IS_GROUP_THREAD = mRecipientMap.size() == 1 ? false : true;
		// A thread id containing "_broadcast_" marks a broadcast. Message options stay visible
		// only if that thread id starts with the current user's id and that user has broadcast
		// enabled.
		if (threadId != null && threadId.contains("_broadcast_")) {
			MCUtil.IS_BROADCAST_THREAD = true;
			mHideMessageOptions = !(threadId.startsWith(MobileCare
					.getAppUser().getUserId()) && (MobileCare.getAppUser()
					.isBroadcastEnabled()));
		} else {
			MCUtil.IS_BROADCAST_THREAD = isBroadcastMessage;
		}
		b.putParcelable("recipient_map", new ParcelableMap<Contact>(
				mRecipientMap));
		String pagerId = intent.hasExtra("pager_id") ? intent
				.getStringExtra("pager_id") : null;
		b.putString("recipient_id", receipentId);
		b.putString("contact_title", contactTitle);
		b.putString("contact_fname", contactFname);
		b.putString("contact_lname", contactLname);

		b.putBoolean("broadcast_message", isBroadcastMessage);
		b.putBoolean("new_message", isNewMessage);

		b.putString("thread_id", threadId);
		// Always false, whatever draft_flag the intent carried.
		b.putBoolean("draft_flag", false);
		b.putBoolean("importance", importanceFlag);

		b.putBoolean("message_while_ongoing_call", mIsMsgWhileOngoingCall);

		b.putInt("user_away_status", userAwayStatus);
		b.putString("patient_id", patientId);
		b.putString("patient_mrn", patientMRN);
		b.putString("patient_name", patientName);
		b.putString("report_id", reportId);
		b.putString("report_name", reportName);
		b.putString("lab_result_id", labResultId);

		b.putString("imaging_report_type", reportType);
		b.putString("imaging_report_no", reportNum);
		b.putString("device_flag", deviceFlag);

		b.putString("tag_name", tagName);
		b.putString("pager_id", pagerId);
		b.putInt("KEY_UNSEEN_COUNT",
				intent.getIntExtra("KEY_UNSEEN_COUNT", 0));
		b.putInt("attachment_id", intent.getIntExtra("attachment_id", 0));
		intent.removeExtra("attachment_id"); // carried out once, not again when the screen is made anew

		return b;
	}

	@Override
	public void onAttachmentSelected(int menuId) {
		if (conversationFragment != null) {
			conversationFragment.onAttachmentSelected(menuId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MCUtil.performClickVibrate();
		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			// Up always finishes; the message list is opened only when this screen was not started
			// during an ongoing call.
			if (!mIsMsgWhileOngoingCall)
				MCPagerListScreen
						.actionMCMessage(this, getClass().getName());

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
