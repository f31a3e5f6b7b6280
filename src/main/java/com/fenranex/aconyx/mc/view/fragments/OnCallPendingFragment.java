/*
 * Shows a list of on-call schedule entries whose source depends on the integer schedule type that
 * onStart reads from the fragment arguments. Type 0 reads stored pending schedules straight from
 * local storage. Type 3 first has the controller fetch incoming switch requests in a background
 * task, then reads local storage. Type 4 fetches a list from the controller in the background and
 * shows it directly. onResume picks the path, sets the titles and registers a view listener, so
 * controller refreshes rerun the same path on the UI thread until onPause removes the listener; an
 * empty result shows a toast and then either notifies the host (tablet) or finishes it (phone).
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenranex.aconyx.mc.view.MCOnCallPending;
import com.fenranex.aconyx.mc.view.helper.McOnCallPendingListAdapter;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.oncall.OnCallPendingSchedule;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

public class OnCallPendingFragment extends ListFragment implements View.OnClickListener {
	private RelativeLayout mParentLayout;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private TextView mPendingHeaderText;
	private ListView mOnCallPendingList;
	private McOnCallPendingListAdapter mOnCallListAdapter;
	/**
	 * Host activity captured in onAttach; views are looked up through it rather than through the
	 * fragment's own view, so every id used below must exist in the activity's hierarchy.
	 */
	private Activity actContext;
	/**
	 * Stays 0 when there are no arguments, and Bundle.getInt returns 0 for a missing key, so
	 * absent input selects the local pending-list path.
	 */
	private int mScheduleType;
	private OnHeaderButtonTapListener mHeaderCallback;
	private OnCallFragment.OnHomeMenuUpdateListener mHomeMenuCallBack;
	private Toolbar toolBar;
	private OnOCEmptyListRefreshListener mOcListCallBack;
	private OnCallFragment.OnSwitchRequestListener mSwitchReqCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.oncall_pending_screen, container,
				false);
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		actContext = context;
		// Each cast is tried on its own so a host implementing only some of the interfaces still
		// gets those; an unimplemented one leaves its field null, so a tablet host must implement
		// the header and empty-list interfaces that are called later.
		try {
			mHeaderCallback = (OnHeaderButtonTapListener) actContext;
		} catch (ClassCastException e) {
		}
		try {
			mOcListCallBack = (OnOCEmptyListRefreshListener) actContext;
		} catch (ClassCastException e) {
		}
		try {
			mSwitchReqCallBack = (OnCallFragment.OnSwitchRequestListener) actContext;
		} catch (ClassCastException e) {
		}
		try {
			mHomeMenuCallBack = (OnCallFragment.OnHomeMenuUpdateListener) actContext;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if (args != null) {
			extractDataFromBundle(args);
		}
		// The list field doubles as an initialised flag: views are bound only on the first start,
		// not again after a stop and start.
		if (mOnCallPendingList == null) {
			initViews();
		}
		MCController.getInstance().cancelOCSPNotification(actContext);
	}

	private void initViews() {
		initToolbar();
		// Header text views are bound only for tablets; on phones mTitleCentre and
		// mPendingHeaderText stay null, and onResume sets the toolbar title instead.
		if (MobileCare.sIsTablet) {
			mTitleLeft = (TextView) actContext
					.findViewById(R.id.ic_oncall_header_left);
			if (MobileCare.sIsTablet) {
				mTitleLeft
						.setBackgroundResource(R.drawable.ic_menu_white_black_24dp);
				mTitleLeft.setText(R.string.menu);
				mPendingHeaderText = (TextView) actContext
						.findViewById(R.id.oncall_pending_text);
			} else {
				Drawable leftDrawable = getResources()
						.getDrawable(
								R.drawable.ic_arrow_back_white_black_24dp);
				mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(
						leftDrawable, null, null, null);
				mTitleLeft.setCompoundDrawablePadding(10);
			}
			mTitleLeft.setOnClickListener(this);
			mTitleCentre = (TextView) actContext
					.findViewById(R.id.ic_oncall_header_centre);
			mTitleRight = (TextView) actContext
					.findViewById(R.id.ic_oncall_header_right_most);
			mTitleRight.setOnClickListener(this);
			mParentLayout = (RelativeLayout) actContext
					.findViewById(R.id.ic_oncall_parent_header_layout);
			if (MobileCare.sIsTablet) {
				mTitleRight
						.setBackgroundResource(R.drawable.ic_filter_list_white_black_24dp);
				mTitleRight.setText(R.string.options);
			}
		}
		// getListView needs the content view that onCreateView inflated, which exists by the time
		// onStart runs.
		mOnCallPendingList = getListView();
	}

	private void initToolbar() {
		toolBar = (Toolbar) actContext.findViewById(R.id.toolbar);
		// Layouts without this id skip the action-bar setup; when a toolbar is found, the host
		// must be an MCOnCallPending for the casts below.
		if (toolBar == null) {
			return;
		}
		toolBar.setTitleTextColor(getResources().getColor(R.color.white));
		((MCOnCallPending) getActivity()).setSupportActionBar(toolBar);
		((MCOnCallPending) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);
		((MCOnCallPending) getActivity())
				.getSupportActionBar()
				.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_black_24dp);
		((MCOnCallPending) getActivity()).getSupportActionBar().setHomeActionContentDescription(R.string.back);
	}

	public void extractDataFromBundle(Bundle data) {
		mScheduleType = data.getInt("oc_schedule_type");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The network paths only start their task here; the list is filled later in that task's
		// onPostExecute.
		if (mScheduleType == 3) {
			new GetIncomingSwitchRequests().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			if (MobileCare.sIsTablet) {
				mTitleCentre.setText(R.string.lbl_clinical_oncall);
				mPendingHeaderText.setText(R.string.oncall_pending);
			} else {
				toolBar.setTitle(R.string.oncall_pending);
			}
		} else if (mScheduleType == 0) {
			showPendingSchedulesList();
			if (MobileCare.sIsTablet) {
				mTitleCentre.setText(R.string.lbl_clinical_oncall);
				mPendingHeaderText.setText(R.string.oncall_pending);
			} else {
				toolBar.setTitle(R.string.oncall_pending);
			}
		} else if (mScheduleType == 4) {
			new GetOnCallSendSchedule().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			if (MobileCare.sIsTablet) {
				mTitleCentre.setText(R.string.lbl_clinical_oncall);
				mPendingHeaderText.setText(R.string.oncall_sent);
			} else {
				toolBar.setTitle(R.string.oncall_sent);
			}
		}
		// Registering the view listener with controller
		MCController.getInstance().setOCSViewListener(new MessageViewListener());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remove the view listener from controller
		MCController.getInstance().removeOCSViewListener();
	}

	/**
	 * A new adapter is built on every refresh rather than the old one being updated, and it gets
	 * the schedule type and switch-request callback for its rows; the controller is then asked to
	 * update the notification badge.
	 */
	private void setOCSchedulePendingList(ArrayList<OnCallPendingSchedule> schedulePendingList) {
		mOnCallListAdapter = new McOnCallPendingListAdapter(actContext,
				schedulePendingList, mScheduleType, mSwitchReqCallBack);
		mOnCallPendingList.setAdapter(mOnCallListAdapter);
		mOnCallListAdapter.notifyDataSetChanged();
		MCController.getInstance().updateNotificationBadge();
	}

	/**
	 * Same dispatch as onResume but without touching titles; it is driven by the controller's
	 * refresh callback, and other type values do nothing.
	 */
	private void updateList() {
		if (mScheduleType == 3) {
			new GetIncomingSwitchRequests().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (mScheduleType == 0) {
			showPendingSchedulesList();
		} else if (mScheduleType == 4) {
			new GetOnCallSendSchedule().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void showPendingSchedulesList() {
		ArrayList<OnCallPendingSchedule> schedulePendingList = getPendingSwitchSchedule();
		// A storage failure yields an empty list from getPendingSwitchSchedule, so it also ends on
		// the empty branch below.
		if (schedulePendingList.size() > 0) {
			setOCSchedulePendingList(schedulePendingList);
		} else {
			Toast.makeText(actContext, R.string.no_pending_oc_found,
					Toast.LENGTH_LONG).show();
			if (MobileCare.sIsTablet) {
				mOcListCallBack.onOCEmptyListRefreshListener();
			} else {
				// When this activity is the root of its task, finishing alone would close the
				// task, so the home screen is started before finishing.
				if (getActivity().isTaskRoot()) {
					MCUtil.showHomeScreen(actContext,
							"MCOnCallPending");
					actContext.finish();
				} else {
					actContext.finish();
				}
			}
		}
	}

	/**
	 * Starts from an empty list so that an UnavailableStorageException, which is logged and
	 * swallowed, returns an empty list instead of null.
	 */
	public ArrayList<OnCallPendingSchedule> getPendingSwitchSchedule() {
		ArrayList<OnCallPendingSchedule> schedulePending = new ArrayList<OnCallPendingSchedule>();
		try {
			schedulePending = MobileCare.getMCStorage()
					.getOnCallPendingSchedules();
		} catch (UnavailableStorageException e) {
			LogAdapter.trace("getPendingSwitchSchedule", e);
		}
		return schedulePending;
	}

	@Override
	public void onClick(View viewClicked) {
		MCUtil.performClickVibrate();
		int clickedViewId = viewClicked.getId();
		if (clickedViewId == R.id.ic_oncall_header_left) {
			if (MobileCare.sIsTablet) {
				mHeaderCallback.OnHeaderButtonTapped(
						R.id.ic_oncall_header_left, 0, 0, 0);
			} else {
				actContext.finish();
			}
		} else if (clickedViewId == R.id.ic_oncall_header_right_most) {
			// Only tablets react to the right header. The host receives the parent width as sub_id
			// plus an anchor at the parent's left edge just below the right title; for example,
			// parent x 0, title top 80 and height 48 give the point (0, 128).
			if (MobileCare.sIsTablet) {
				final int[] parentLocation = new int[2];
				mParentLayout.getLocationInWindow(parentLocation);
				final int[] titleLocation = new int[2];
				mTitleRight.getLocationInWindow(titleLocation);
				Point p = new Point();
				p.x = parentLocation[0];
				p.y = titleLocation[1] + mTitleRight.getHeight();
				int width = mParentLayout.getRight() - mParentLayout.getLeft();
				mHeaderCallback.OnHeaderButtonTapped(
						R.id.ic_oncall_header_right_most, width, p.x, p.y);
			}
		}
	}

	/**
	 * The refresh is posted through runOnUiThread because updateList touches views and may start
	 * tasks, which must happen on the main thread.
	 */
	public class MessageViewListener extends MCViewListener {
		@Override
		public void refreshView() {
			actContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateList();
				}
			});
		}
	}

	/**
	 * For the right header, sub_id carries the parent width and xPos/yPos are window coordinates
	 * of the anchor; the left header passes zeros.
	 */
	public interface OnHeaderButtonTapListener {
		public void OnHeaderButtonTapped(int id, int sub_id, int xPos, int yPos);
	}

	public interface OnOCEmptyListRefreshListener {
		public void onOCEmptyListRefreshListener();
	}

	/**
	 * Uses no result from the controller fetch and always redisplays the locally stored pending
	 * list afterwards, so the list is shown again even when the fetch throws.
	 */
	public class GetIncomingSwitchRequests extends AsyncTask<Void, Void, Void> {
		/**
		 * Each task instance has its own dialog, so the isShowing check in onPreExecute only sees
		 * a dialog created by this same instance.
		 */
		private MCCustomProgressDialog mPopulateOCSchedules;
		private int errorCode = 0;
		private String errorMessage = null;
		private boolean isDialogVisible = true;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MCController.getInstance().getIncomingSwitchSchedule(false);
			} catch (NetworkException ne) {
				ne.printStackTrace();
				errorCode = 0;
				errorMessage = "NetworkException";
				// Error code 104 sets isDialogVisible to false; the progress dialog is still
				// dismissed in onPostExecute.
				if (ne.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				errorCode = 0;
				errorMessage = "UnknownHostException";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-null message means the fetch threw; a positive code selects the toast with
			// code and reason, otherwise the generic connection toast is shown.
			if (errorMessage != null) {
				if (errorCode > 0) {
					Toast.makeText(
							actContext,
							getString(R.string.oc_send_fetch_error)
									+ "\n"
									+ actContext
											.getString(R.string.errorCode)
									+ " "
									+ errorCode
									+ actContext
											.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							actContext,
							getString(R.string.server_connection_error)
									+ actContext
											.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				}
			}
			// Dismissed before showPendingSchedulesList, which can finish the activity when the
			// list is empty.
			if (mPopulateOCSchedules != null && mPopulateOCSchedules.isShowing()) {
				mPopulateOCSchedules.dismiss();
			}
			showPendingSchedulesList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPopulateOCSchedules != null && mPopulateOCSchedules.isShowing()) {
				return;
			} else {
				mPopulateOCSchedules = new MCCustomProgressDialog(actContext,
						false, R.string.populate_oc_pending_schedule_progress);
				mPopulateOCSchedules.show();
			}
		}
	}

	/**
	 * Shows the fetched list directly and reads nothing from storage; on any caught exception
	 * doInBackground returns the empty list it started with, so the error toast is followed by the
	 * empty-list handling.
	 */
	public class GetOnCallSendSchedule extends
			AsyncTask<Void, Void, ArrayList<OnCallPendingSchedule>> {
		private MCCustomProgressDialog mPopulateOCSchedules;
		private int errorCode = 0;
		private String errorMessage = null;
		private boolean isDialogVisible = true;

		@Override
		protected ArrayList<OnCallPendingSchedule> doInBackground(
				Void... params) {
			ArrayList<OnCallPendingSchedule> mySchedule = new ArrayList<OnCallPendingSchedule>();
			try {
				mySchedule = MCController.getInstance()
						.getSendOncallScheduleSwitch();
			} catch (NetworkException ne) {
				ne.printStackTrace();
				errorCode = 0;
				errorMessage = "NetworkException";
				if (ne.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
					isDialogVisible = false;
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				errorCode = 0;
				errorMessage = "UnknownHostException";
			} catch (AddressbookException e) {
				e.printStackTrace();
				// This is the only case here with a positive code, so the toast includes code 1
				// and the reason text.
				errorCode = 1;
				errorMessage = "AddressBookException";
			}
			return mySchedule;
		}

		@Override
		protected void onPostExecute(ArrayList<OnCallPendingSchedule> schedule) {
			super.onPostExecute(schedule);
			if (errorMessage != null) {
				if (errorCode > 0) {
					Toast.makeText(
							actContext,
							getString(R.string.oc_send_fetch_error)
									+ "\n"
									+ actContext
											.getString(R.string.errorCode)
									+ " "
									+ errorCode
									+ actContext
											.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							actContext,
							getString(R.string.server_connection_error)
									+ actContext
											.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				}
			}
			// A null result is handled like an empty one; unlike showPendingSchedulesList, the
			// phone branch finishes without opening the home screen.
			if (schedule != null && schedule.size() > 0) {
				setOCSchedulePendingList(schedule);
			} else {
				Toast.makeText(actContext, R.string.no_send_oc_found,
						Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet) {
					mOcListCallBack.onOCEmptyListRefreshListener();
				} else {
					actContext.finish();
				}
			}
			if (mPopulateOCSchedules != null && mPopulateOCSchedules.isShowing()) {
				mPopulateOCSchedules.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPopulateOCSchedules != null && mPopulateOCSchedules.isShowing()) {
				return;
			} else {
				mPopulateOCSchedules = new MCCustomProgressDialog(actContext,
						false, R.string.populate_oc_sent_schedule_progress);
				mPopulateOCSchedules.show();
			}
		}
	}
}
