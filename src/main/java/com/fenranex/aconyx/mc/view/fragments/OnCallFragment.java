package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCViewListener;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCOnCallPending;
import com.fenranex.aconyx.mc.view.SetCalenderListener;
import com.fenranex.aconyx.mc.view.helper.MCUserTabAdapter;
import com.fenranex.aconyx.mc.view.helper.McOnCallListAdapter;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.oncall.OnCallSchedule;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Class represents on call fragment
 *
 */
public class OnCallFragment extends ListFragment implements View.OnClickListener, SetCalenderListener {

	private ListView mOnCallList;
	private TextView mOnCallDate,mHeaderLeft,mHeaderRight,mHeaderRightMost,mHeaderCentre,mOnCallToday,mOnCallPending, mOCPendingCount;
	private RelativeLayout mParentLayout;

	private McOnCallListAdapter mOnCallListAdapter;

	private Calendar mCalendar = null;

	/**
	 * Activity Context
	 */
	private Activity actContext;

	private OnOCListRefreshListener mOcListCallBack;
	private OnContactSelectListener mContactSelCallBack;
	private OnCallPendingFragment.OnHeaderButtonTapListener mHeaderCallback;
	private OnHomeMenuUpdateListener mHomeMenuCallBack;
	private OnSwitchRequestListener mSwitchReqCallBack;
	private UserAvtarDownloader userAvtarDownloader;

	/**
	 * user contacts layout instance
	 */
	private Dialog contactSelectionPoup;

	/**
	 * layout elements
	 */
	private TextView btnClose;
	private AutoCompleteTextView userBox;

	/**
	 * Variables for User search
	 */
	private Address selectedContact;
	private String mContactId;
	private ArrayList<Address> serverUserList;

	/**
	 * Pending switch request count
	 */
	private int mOnCallCount;

	/**
	 * This receiver sends a schedule switch request for the schedule id and recipient id of the received intent.
	 * If the intent has no schedule id, the schedule id stored in shared preferences is used.
	 */
	private final BroadcastReceiver mOCSeheduleSwitchUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mScheduleId =  intent.getStringExtra("oc_schedule_id");
			// A null or blank schedule id falls back to the stored id, but only when the "oc_data"
			// flag is set; otherwise the blank id is still sent to the switch task.
			if(mScheduleId==null||mScheduleId.trim().length()==0){
			Context mContext = MobileCare.app;
			SharedPreferences mPrefs = PreferenceAdapter.getInstance(mContext)
					.getPreferences();
			boolean mOnCallData = mPrefs.getBoolean("oc_data",
					false);
			if(mOnCallData){
				// Defaults to an empty string if the flag is set but no id was stored.
				mScheduleId = mPrefs.getString("ocschedule_id", "");
			}
			}
			// The recipient id always comes from the intent; only the schedule id has a fallback.
			new SwitchSchedule().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					mScheduleId, intent.getStringExtra("recipient_id"));
		}
	};

	/**
	 * This Handler shows the searched users in the user box and stores them in the DB
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the fragment, so the adapter is built outside the
			// search thread. A null or empty result, or a user box without focus, leaves the
			// drop-down unchanged.
			if (msg.what == 1 && serverUserList != null && !serverUserList.isEmpty() && userBox.isFocused()) {
				MCUserTabAdapter adapter = new MCUserTabAdapter(actContext, serverUserList);
				userBox.setAdapter(adapter);
				userBox.bringToFront();
				// The drop-down is only shown while the popup is open and the activity is not
				// finishing, since showing it against a closed window would fail.
				if (contactSelectionPoup != null && contactSelectionPoup.isShowing() && !actContext.isFinishing()) {
					userBox.showDropDown();
				}
				// The list passed here is known to be non-null and non-empty from the check above.
				refreshDBContacts(serverUserList);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Register receiver with the action
		if (!MobileCare.sIsTablet) {
			LocalBroadcastManager mBroadaCastMng =
					LocalBroadcastManager.getInstance(getActivity());
			mBroadaCastMng.registerReceiver(
					mOCSeheduleSwitchUserReceiver, new IntentFilter(
							"occontact_name_from_list"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.oncall_schedule_screen, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up again whenever the fragment's view was created anew; otherwise
		// later onStart calls skip initViews.
		if (mOnCallList != getListView()) {
			initViews();
		}
		Bundle args = getArguments();
		if (args != null) {
			long mSelectedTime = args.getLong("oncall_selected_date");
			// A stored value of 0 means no date was passed, so the calendar keeps the date set in
			// initViews or from an earlier selection.
			if (mSelectedTime != 0) {
				// mCalendar is non-null here because initViews created it on the first onStart.
				mCalendar.setTimeInMillis(mSelectedTime);
			}
		}

		// Notification cancellation
		MCController.getInstance().cancelOCSRNotification(actContext);

	}

	/**
	 * Called when a fragment is first attached to its activity. onCreate will be called after this
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;

		// Each cast is tried on its own, so a host activity may implement any subset of the
		// listeners; the missing ones stay null.
		try {
			mHomeMenuCallBack = (OnHomeMenuUpdateListener) actContext;
		} catch (ClassCastException e) {
			// ignored
		}

		try {
			mHeaderCallback = (OnCallPendingFragment.OnHeaderButtonTapListener) actContext;
		} catch (ClassCastException e) {
			// ignored
		}

		try {
			mSwitchReqCallBack = (OnSwitchRequestListener) actContext;
		} catch (ClassCastException e) {
			// ignored
		}

		try {
			mOcListCallBack = (OnOCListRefreshListener) actContext;
		} catch (ClassCastException e) {
			// ignored
		}
		
		try {
			mContactSelCallBack = (OnContactSelectListener) actContext;
		} catch (ClassCastException e) {
			// ignored
		}

	}

	private void initViews() {

		mOnCallToday = (TextView) actContext.findViewById(R.id.oncall_today);
		mOnCallToday.setOnClickListener(this);

		mOnCallDate = (TextView) actContext.findViewById(R.id.oncall_day);

		mOnCallPending = (TextView) actContext.findViewById(R.id.oncall_pending);
		mOnCallPending.setOnClickListener(this);

		mOCPendingCount = (TextView) actContext.findViewById(R.id.oncall_pending_count);

		mOnCallList = getListView();

		mCalendar = Calendar.getInstance();

		// The header views exist only in the tablet layout. On phones, only the date text is made
		// clickable instead.
		if (MobileCare.sIsTablet) {
			mHeaderLeft = (TextView) actContext.findViewById(R.id.ic_oncall_header_left);
			mHeaderLeft.setBackgroundResource(R.drawable.ic_menu_white_black_24dp);
			mHeaderLeft.setText(R.string.menu);

			mHeaderCentre = (TextView) actContext.findViewById(R.id.ic_oncall_header_centre);
			mHeaderCentre.setText(R.string.lbl_clinical_oncall);

			mHeaderRight = (TextView) actContext.findViewById(R.id.ic_oncall_header_right);

			mHeaderRightMost = (TextView) actContext.findViewById(R.id.ic_oncall_header_right_most);
			mHeaderRightMost.setBackgroundResource(R.drawable.ic_filter_list_white_black_24dp);
			mHeaderRightMost.setText(R.string.options);
			mHeaderRightMost.setVisibility(View.VISIBLE);

			mParentLayout = (RelativeLayout) actContext.findViewById(R.id.ic_oncall_parent_header_layout);

			// ***************** Set listener**************************
			mHeaderRightMost.setOnClickListener(this);
			mHeaderLeft.setOnClickListener(this);
			mHeaderRight.setOnClickListener(this);

		} else {
			// date
			mOnCallDate.setOnClickListener(this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Selecting menu that represents screen name
		MCHomeMenuAdapter.MENU_SELECTED_ITEM = 6;
		// Needs the host to implement OnHomeMenuUpdateListener; otherwise the field set in
		// onAttach is null here.
		mHomeMenuCallBack.onHomeMenuUpdateListener();

		// Kept for the case where onResume runs before initViews has created the calendar.
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		// Fetching on call data from server
		fetchOnCallSchedule(true);

		// Updating contact selected day
		mOnCallDate.setText(MCFHelper.getInstance(actContext).getOnCallDayDate(mCalendar.getTimeInMillis()));

		// Showing Oncall pening switch requests count in notification icon
		updateOCPendingCount();
		// The listener is set on resume and removed on pause, so switch request refreshes reach
		// this screen only while it is in the foreground.
		MCController.getInstance().setOCSViewListener(new MessageViewListener());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MCController.getInstance().removeOCSViewListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!MobileCare.sIsTablet) {
			LocalBroadcastManager
					.getInstance(getActivity())
					.unregisterReceiver(
							mOCSeheduleSwitchUserReceiver);
		}
	}

	/**
	 * this method fetch on call schedule form server for currently selected date
	 */
	public void fetchOnCallSchedule(boolean showProgress) {
		// The calendar object itself is passed, not a copy, so changing mCalendar before the task
		// reads it changes the date that gets fetched.
		new GetOnCallSchedule(showProgress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCalendar);
	}

	/**
	 * Updating Oncall Pending count header
	 */
	private void updateOCPendingCount() {
		try {
			mOnCallCount = MobileCare.getMCStorage().getPendingSchedulesCount();
			// A count of zero or less hides the badge but keeps its space in the layout.
			if (mOnCallCount > 0) {
				mOCPendingCount.setVisibility(View.VISIBLE);
				mOCPendingCount.setText("" + mOnCallCount);
			} else {
				mOCPendingCount.setVisibility(View.INVISIBLE);
			}
		} catch (UnavailableStorageException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Select Date to show OnCall contact and timings
	 */
	private void selectDate() {
		// Calendar date object

		DatePickerDialog datePickerDialog = new DatePickerDialog(actContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// If date is not changed no need to update data
						if (mCalendar.get(Calendar.DAY_OF_MONTH) != dayOfMonth
								|| mCalendar.get(Calendar.MONTH) != monthOfYear
								|| mCalendar.get(Calendar.YEAR) != year) {
							// Day is set before month and year. Example: with the calendar on Jan
							// 31, picking Feb 10 sets day 10 first, then month 1, so no overflow
							// happens.
							mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							mCalendar.set(Calendar.MONTH, monthOfYear);
							mCalendar.set(Calendar.YEAR, year);

							// Updating on call date textview
							mOnCallDate.setText(MCFHelper.getInstance(actContext).getOnCallDayDate(
									mCalendar.getTimeInMillis()));

							// Fetching on call data from server
							fetchOnCallSchedule(true);
						}
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
						.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setCancelable(true);
		datePickerDialog.setTitle(getString(R.string.select_date));
		datePickerDialog.show();

	}


	/**
	 * Shows the given on call schedules in the list
	 * 
	 * @param ocList
	 */
	private void setOCScheduleList(ArrayList<OnCallSchedule> ocList) {
		mOnCallListAdapter = new McOnCallListAdapter(actContext, ocList, mOcListCallBack, mContactSelCallBack);
		mOnCallList.setAdapter(mOnCallListAdapter);
		mOnCallListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Show the pop up to pick a user, to whom a schedule switch request
	 * is sent for the given on call schedule
	 * 
	 * @param mScheduleId
	 */
	public void showContactSelectionPopup(String mScheduleId) {

		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
				R.drawable.avatar));

		LayoutInflater layoutInflater = (LayoutInflater) actContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View super_iew = layoutInflater.inflate(R.layout.contact_selection_screen, null);
		contactSelectionPoup = new Dialog(actContext);
		contactSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactSelectionPoup.addContentView(super_iew, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		contactSelectionPoup.setCancelable(true);
		contactSelectionPoup.getWindow().getAttributes().gravity = Gravity.TOP;

		initContactSelPoupViews(super_iew);

		contactSelectionPoup.show();

		// ***********************
		userBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final String textForMatch = s.toString();
				final int length = s.length();
				// A search starts only once at least 3 characters are typed, and each later
				// keystroke starts a new thread. Results arrive in any order and whichever
				// finishes last fills the list.
				if (length >= 3) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							showUserList(textForMatch);
						}
					}).start();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		userBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View sourceContact, int pos, long id) {

				MCUtil.performClickVibrate();
				selectedContact = (Address) adapter.getAdapter().getItem(pos);

				// Contact type "1" is refused as a recipient, and so is the user's own id; both
				// clear the box and keep the popup open.
				if (selectedContact.getContactType().equals("1")) {

					// a department can't be selected
					Toast.makeText(actContext, actContext.getString(R.string.cannot_add_department),
							Toast.LENGTH_SHORT).show();
					userBox.setText("");
					userBox.requestFocus();
				} else if (MobileCare.getAppUser().getUserId()
						.equalsIgnoreCase(selectedContact.getUserId())) {
					// error user try to send message to self
					Toast.makeText(actContext, actContext.getString(R.string.self_message_error), Toast.LENGTH_SHORT)
							.show();
					userBox.setText("");
					userBox.requestFocus();
				} else {
					// remove the pop up
					contactSelectionPoup.dismiss();
					// The popup is dismissed and cleared before the request, so the handler's
					// isShowing check no longer shows the drop-down for late search results.
					contactSelectionPoup = null;
					// send the switch request
					mContactId = selectedContact.getUserId().toString();
					new SwitchSchedule().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							mScheduleId, mContactId);
					MCUtil.hideKeyboard(actContext, btnClose);

					// kill data
					selectedContact = null;
					serverUserList = null;
				}

			}
		});

	}
	
	/**
	 * Initializing the User box pop up elements
	 * 
	 * @param view
	 */
	private void initContactSelPoupViews(View view) {
		((TextView) view.findViewById(R.id.header_title)).setText(R.string.lbl_on_call_user);
		((TextView) view.findViewById(R.id.header_message))
				.setText(R.string.title_select_user_on_call);

		userBox = (AutoCompleteTextView) view.findViewById(R.id.recipient_box);
		btnClose = (TextView) view.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
	}
	
	public class GetOnCallSchedule extends AsyncTask<Calendar, Void, ArrayList<OnCallSchedule>> {
		private MCCustomProgressDialog mPopulateContactDialog;

		// This variable manages errors occurred while retrieving data
		private int errorCode = 0;

		// This variable stores error message
		private String errorMessage = null;
		private boolean isDialogVisible = true;
		private boolean showProgress = true;

		public GetOnCallSchedule(boolean mshowProgress) {
			showProgress = mshowProgress;
		}
		@Override
		protected ArrayList<OnCallSchedule> doInBackground(Calendar... arg0) {
			// Starts as an empty list so a failed call still returns a non-null list to
			// onPostExecute.
			ArrayList<OnCallSchedule> mOCList = new ArrayList<OnCallSchedule>();
			try {

				mOCList = MCController.getInstance().getOCSchedule(arg0[0]);

			} catch (NetworkException e) {
				e.printStackTrace();
				// errorCode 0 selects the server connection toast in onPostExecute; only errorCode
				// greater than 0 shows the toast with the error code.
				errorCode = 0;
				errorMessage = "NetworkException";
				// do not dismiss the progress dialog
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}

			} catch (IOException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "UnknownHostException";
			} catch (AddressbookException e) {
				e.printStackTrace();
				// errorCode 1 selects the toast that includes the error code and reason.
				errorCode = 1;
				errorMessage = "AddressBookException";

			}
			return mOCList;
		}

		@Override
		protected void onPostExecute(ArrayList<OnCallSchedule> result) {
			super.onPostExecute(result);
			if (errorMessage != null) {
				if (errorCode > 0) {
					Toast.makeText(
							actContext,
							getString(R.string.oc_fetch_error)
									+ "\n"
									+ actContext.getString(R.string.errorCode)
									+ " "
									+ errorCode
									+ actContext.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							actContext,
							getString(R.string.server_connection_error)
									+ actContext.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				}
			}

			// A null or empty result goes to the placeholder branch below rather than leaving the
			// old adapter in place.
			if (result != null && result.size() > 0) {
				setOCScheduleList(result);
			}else{
				// Pass the error state
				ArrayList<OnCallSchedule> data = new ArrayList<OnCallSchedule>();
				// When the fetch returns nothing or fails, the list still gets exactly one entry
				// with empty strings, zero times and the value -2, so the adapter is always
				// replaced and never keeps the previous date's schedules.
				OnCallSchedule ocSchedule = new OnCallSchedule("", "", "", 0L, 0L, -2);
				data.add(ocSchedule);
				setOCScheduleList(data);
			}

			if (isDialogVisible && mPopulateContactDialog != null
					&& mPopulateContactDialog.isShowing()) {
				mPopulateContactDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task instance creates its dialog here, so this check only skips creation if
			// onPreExecute runs twice on the same instance.
			if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
				return;
			}
			
			// Display this progress dialog when manually fetching on call
			if (showProgress) {
				mPopulateContactDialog = new MCCustomProgressDialog(actContext,
						false, R.string.populate_on_call_schedule_progress);
				mPopulateContactDialog.show();
			}
		}

	}


	/**
	 * Sends a switch request for the given on call schedule id
	 * to the given user to the server
	 *
	 */
	public class SwitchSchedule extends AsyncTask<String, Void, String> {
		private MCCustomProgressDialog mPopulateContactDialog;

		// This variable manages errors occurred while retrieving data
		private int errorCode = 0;

		// This variable stores error message
		private String errorMessage = null;
		private boolean isDialogVisible = true;
		private final boolean showProgress;

		/**
		 * Constructor
		 */
		public SwitchSchedule() {
			showProgress = true;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return MCController.getInstance().switchScheduleRequest(params[0], params[1]);
			} catch (NetworkException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "NetworkException";
				// Same rule as the fetch task: error code 104 keeps the progress dialog on screen
				// after the task ends.
				if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "UnknownHostException";
			} catch (AddressbookException e) {
				e.printStackTrace();
				errorCode = 1;
				errorMessage = "AddressBookException";

			}

			// Reached only after an exception, so onPostExecute sees null and shows the generic
			// switch-failed toast in addition to the error toast.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (errorMessage != null) {
				if (errorCode > 0) {
					Toast.makeText(
							actContext,
							getString(R.string.contact_fetch_error)
									+ "\n"
									+ actContext.getString(R.string.errorCode)
									+ " "
									+ errorCode
									+ actContext.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							actContext,
							getString(R.string.server_connection_error)
									+ actContext.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				}
			}

			// Only the exact string "success" triggers a silent refresh; any other non-blank text
			// from the server is shown to the user as is.
			if (result != null && result.equals("success")) {
				// On successful Switch refresh on call fragment and show on
				// call contact list
				fetchOnCallSchedule(false);
			}else if(result != null && result.trim().length()!=0){
				Toast.makeText(actContext, result, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(actContext,R.string.oc_switch_failed, Toast.LENGTH_LONG).show();
			}

			if (isDialogVisible && mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
				mPopulateContactDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPopulateContactDialog != null && mPopulateContactDialog.isShowing()) {
				return;
			}
			mPopulateContactDialog = new MCCustomProgressDialog(actContext,
					false, R.string.populate_on_call_schedule_progress);
			mPopulateContactDialog.show();
		}
	}

	/**
	 * Method take the search string and call the
	 * Server connection and add the users in userList into address table and
	 * display in the pop up
	 * 
	 * @param searchString
	 */
	private void showUserList(String searchString) {
		AddressbookSearchFilter filter = new AddressbookSearchFilter();
		filter.setSearchString(searchString);
		try{
			// Written on a background thread and read by the handler. If the search fails, the
			// previous list stays, and the message is still sent.
			serverUserList = MCController.getInstance()
					.searchServerUsers(filter);
		}catch(NetworkException| AddressbookException|IOException e){
			LogAdapter.error("showUserList->searchServerUsers");
		}

		mHandler.sendEmptyMessage(1);
	}

	/**
	 * This method updates the presence of the searched contacts in the DB
	 * 
	 * @param userList
	 */
	private void refreshDBContacts(ArrayList<Address> userList) {
		for (Address address : userList) {
			try {
				MobileCare.getMCStorage()
						.updateUserPresence(address);
			} catch (UnavailableStorageException e) {
				LogAdapter.trace("refreshDBContacts", e);
			}
		}
	}
	
	/**
	 * Listener to update the home menu
	 *
	 */
	public static interface OnHomeMenuUpdateListener {
		public void onHomeMenuUpdateListener();
	}


	public static interface OnSwitchRequestListener {
		public void onSwitchListener();
	}
	
	public static interface OnOCListRefreshListener {
		public void onOCListRefreshListener();
	}

	public static interface OnContactSelectListener {
		public void onContactSelectListener(String scheduleID);
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch (v.getId()) {

		case R.id.ic_oncall_header_left:
			mHeaderCallback.OnHeaderButtonTapped(R.id.ic_oncall_header_left, 0, 0, 0);
			break;
		case R.id.ic_oncall_header_right_most:

			// The x comes from the parent layout and the y from the bottom edge of the filter
			// button, both in window coordinates, along with the parent's width.
			int[] location = new int[2];

			mParentLayout.getLocationInWindow(location);

			int[] buttonLocation = new int[2];
			mHeaderRightMost.getLocationInWindow(buttonLocation);
			Point size = new Point();

			/* x and y get X and Y position */
			size.x = location[0];
			size.y = buttonLocation[1] + mHeaderRightMost.getHeight();
			// width of the parent layout
			int parentWidth = mParentLayout.getRight() - mParentLayout.getLeft();

			mHeaderCallback.OnHeaderButtonTapped(R.id.ic_oncall_header_right_most, parentWidth, size.x,
					size.y);
			break;
		case R.id.oncall_today:
			// Creates a new Calendar, so a GetOnCallSchedule task that is still running keeps the
			// calendar it was given.
			mCalendar = Calendar.getInstance();
			// set the date to the current one.
			mOnCallDate.setText(MCFHelper.getInstance(actContext).getOnCallDayDate(mCalendar.getTimeInMillis()));

			// load oncall schedule for current date
			fetchOnCallSchedule(true);
			break;
		case R.id.oncall_day:
			// Select On call schedule date
			selectDate();
			break;
		case R.id.oncall_pending:
			// This is done to maintain the on call switch request option
			// selection for both mobile and tablet's
			if (!MobileCare.sIsTablet) {
				MCOnCallPending.actionOCPending(actContext,
						OnCallFragment.this.getClass().getName(), 0);
			} else {
				mSwitchReqCallBack.onSwitchListener();
			}
			break;
		case R.id.btn_close:
			contactSelectionPoup.dismiss();
			contactSelectionPoup = null;
			break;
		}
	}

	@Override
	public void setCalenderListener(long date) {
		// A new Calendar is used here too, so tasks that are already running are not affected by
		// the new date.
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(date);
	}
	
	/**
	 * interface to notify message view when SR request is received for schedule
	 */
	public class MessageViewListener extends MCViewListener {

		@Override
		public void refreshView() {
			// refreshView may be called off the main thread, so the UI updates are posted to the
			// activity's UI thread.
			actContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// show switch request in on call screen
					updateOCPendingCount();
					fetchOnCallSchedule(false);
					mHomeMenuCallBack.onHomeMenuUpdateListener();
				}
			});

		}

	}
}
