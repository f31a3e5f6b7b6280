/*
 * Shows pending on-call schedule switch requests as list rows and lets the user accept or decline
 * each one. getView reuses row views through a holder kept in the view tag. bindView fills the
 * name, avatar, presence icons, shift times and the accept/decline/status area, and
 * setSwitchStatus picks that area from the switch status and the schedule type. A tap on accept or
 * decline starts a RespondScheduleRequest task. That task sends the response off the UI thread,
 * shows toasts for the outcome, and on success either notifies the host listener or opens the
 * pending screen again.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mc.view.MCOnCallPending;
import com.fenranex.aconyx.mc.view.fragments.OnCallFragment;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.oncall.OnCallPendingSchedule;

import java.io.IOException;
import java.util.ArrayList;

public class McOnCallPendingListAdapter extends BaseAdapter {

	private final Activity mActivity;
	/**
	 * The caller's list is kept by reference, not copied, so getCount and getView always read its
	 * current contents.
	 */
	private final ArrayList<OnCallPendingSchedule> mData;
	/**
	 * Static, so every adapter instance shares one inflater, and each constructor call replaces it
	 * with one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private final int mScheduleType;
	/**
	 * May be null; after a successful response onPostExecute then relaunches the pending screen
	 * itself instead of calling back.
	 */
	private OnCallFragment.OnSwitchRequestListener mSwitchReqCallBack;
	/**
	 * A shared singleton; the constructor sets the avatar placeholder on it, so the placeholder
	 * applies to every user of the downloader.
	 */
	private final UserAvtarDownloader userAvtarDownloader;

	/**
	 * @param scheduleType
	 *            0 - All, 3 - Incoming, 4 - Sent
	 */
	public McOnCallPendingListAdapter(Activity mActvity,
			ArrayList<OnCallPendingSchedule> mData, int scheduleType,
			OnCallFragment.OnSwitchRequestListener callBack) {
		super();
		this.mData = mData;
		this.mActivity = mActvity;
		this.mScheduleType = scheduleType;
		this.mSwitchReqCallBack = callBack;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar));
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows instead of failing.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {
		// Final so the click listeners below capture the schedule for this exact position.
		final OnCallPendingSchedule labResultRowData = mData.get(position);
		// A row is inflated only when the list offers no recycled view; a recycled view already
		// carries its holder in its tag.
		if (vi == null)
			vi = inflater.inflate(R.layout.on_call_pending_list_row, null);
		MCStaticClasses.OnCallPendingScheduleHolder holder = (MCStaticClasses.OnCallPendingScheduleHolder) vi
				.getTag();
		if (null == holder) {
			holder = new MCStaticClasses.OnCallPendingScheduleHolder();
			initializeView(holder, vi);
		}
		bindView(holder, labResultRowData);
		// Listeners are set again on every bind because a recycled view would otherwise keep
		// listeners that point at the schedule of its previous row.
		holder.onCallAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// Response code 1 marks acceptance; the task receives the schedule id as params[0]
				// and the requesting user's id as params[1].
				new RespondScheduleRequest(labResultRowData
						.getScheduleStartTime(), 1).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, labResultRowData
								.getOncallScheduleId(), labResultRowData
								.getUserDetails().getUserId());

			}
		});

		holder.onCallDecline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// Same request as accept, but with response code 2; onPostExecute treats any code
				// other than 1 as a decline.
				new RespondScheduleRequest(labResultRowData
						.getScheduleStartTime(), 2).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, labResultRowData
								.getOncallScheduleId(), labResultRowData
								.getUserDetails().getUserId());

			}
		});
		return vi;
	}

	private void bindView(MCStaticClasses.OnCallPendingScheduleHolder holder,
			final OnCallPendingSchedule listRowData) {

		String fName = MCUtil.formatName(listRowData.getUserDetails()
				.getTitle(), listRowData.getUserDetails().getFirstName(),
				listRowData.getUserDetails().getLastName());
		// The avatar download starts only when there is a user id; otherwise this method leaves
		// the image view as it was.
		if (listRowData.getUserDetails().getUserId() != null) {
			userAvtarDownloader.downloadUserAvtar(listRowData.getUserDetails()
					.getUserId(), listRowData.getUserDetails()
					.getAvtarLastUpdatedTime(), holder.onCallProfilePic, fName);
		}
		holder.onCallFullName.setText(fName);
		holder.onCallRole.setText(listRowData.getUserDetails().getRole());
		holder.onCallDepartment.setText(listRowData.getUserDetails()
				.getDepartment());
		holder.onCallProfilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// On tablets the tap does nothing; on phones it opens the contact detail screen
				// for this user.
				if (!MobileCare.sIsTablet) {
					MCContactDetail.actionMCContactDetail(
							mActivity,
							listRowData.getUserDetails(), null,
							"",
							true, null,
							null);
				}

			}
		});
		// next one is for status of the users
		switch (listRowData.getUserDetails().getMCStatus()) {
		// Offline, do-not-disturb and away all share the grey icon and hide the client-type label.
		case MCConstants.MC_OFF_LINE:
		case MCConstants.MC_DND:
		case MCConstants.MC_AWAY:
			holder.onCallMcStatus.setBackgroundResource(R.drawable.away_gray);
			holder.clientType.setVisibility(View.GONE);
			break;
		case MCConstants.MC_AVAILABLE:
			// In unify mode an available user looks the same as away, though the client-type text
			// below is still filled in while hidden.
			if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
				holder.onCallMcStatus
						.setBackgroundResource(R.drawable.away_gray);
				holder.clientType.setVisibility(View.GONE);
			} else {
				holder.onCallMcStatus.setBackgroundResource(R.drawable.call_on);
				holder.clientType.setVisibility(View.VISIBLE);
			}

			MCUtil.setUserClientType(mActivity, holder.clientType, listRowData
					.getUserDetails().getLoginDeviceType(), mActivity
					.getResources().getColor(R.color.green));
			break;
		case MCConstants.MC_BUSY:
			holder.onCallMcStatus.setBackgroundResource(R.drawable.red_busy);
			// next two lines are to show user app type
			holder.clientType.setVisibility(View.VISIBLE);
			MCUtil.setUserClientType(mActivity, holder.clientType, listRowData
					.getUserDetails().getLoginDeviceType(), mActivity
					.getResources().getColor(R.color.red));
			break;
		// Any other status changes nothing, so a recycled row keeps the icon and client type from
		// its previous binding.
		default:
			break;

		}
		switch (listRowData.getUserDetails().getOnCallStatus()) {

		case MCConstants.ONCALL_OFF_LINE:
			holder.OnCallOnCallPic.setVisibility(View.GONE);
			break;
		case MCConstants.ONCALL_AVAILABLE:
			holder.OnCallOnCallPic
					.setBackgroundResource(R.drawable.online_icon);
			holder.OnCallOnCallPic.setVisibility(View.VISIBLE);
			break;

		// Statuses other than these two leave the on-call icon's visibility and background as they
		// were last set on this view.
		default:
			break;
		}
		holder.onCallShiftName.setText(listRowData.getOncallShiftName());
		// Each time line is a string resource, a space, and the time formatted by MCFHelper.
		holder.onCallScheduleStart.setText(mActivity
				.getString(R.string.from_colon) + " "
				+ MCFHelper.getInstance(mActivity).formatDateTime(
						listRowData.getScheduleStartTime()));
		holder.onCallScheduleEnd.setText(mActivity.getString(R.string.lbl_to)
				+ " "
				+ MCFHelper.getInstance(mActivity).formatDateTime(
						listRowData.getScheduleEndTime()));
		setSwitchStatus(holder, listRowData);
	}

	private void setSwitchStatus(MCStaticClasses.OnCallPendingScheduleHolder holder,
			OnCallPendingSchedule listRowData) {

		// Rows show either the accept and decline buttons or the status text, never both; every
		// branch sets all three views except the one noted below.
		int onCallSwitchStatus = listRowData.getOncallSwitchStatus();
		switch (onCallSwitchStatus) {

		case MCConstants.SWITCH_PENDING: // pending
			// For a pending switch in the sent list the user is the requester, so instead of
			// buttons the row shows a pending label in dark yellow.
			if (mScheduleType == 4) { // sent
				holder.onCallAccept.setVisibility(View.GONE);
				holder.onCallStatus.setVisibility(View.VISIBLE);
				holder.onCallDecline.setVisibility(View.GONE);
				holder.onCallStatus.setText(mActivity
						.getText(R.string.lbl_switch_pending));
				holder.onCallStatus.setTextColor(mActivity.getResources()
						.getColor(R.color.dark_yellow));
			} else if (mScheduleType == 3 // incoming
					|| mScheduleType == 0) { // all
				holder.onCallAccept.setVisibility(View.VISIBLE);
				holder.onCallStatus.setVisibility(View.GONE);
				holder.onCallDecline.setVisibility(View.VISIBLE);
			}
			break;
		// Accepted and rejected switches hide both buttons and show a colored label: steel green
		// for accepted, red for declined.
		case MCConstants.SWITCH_ACCEPTED:// accept
			holder.onCallAccept.setVisibility(View.GONE);
			holder.onCallStatus.setVisibility(View.VISIBLE);
			holder.onCallDecline.setVisibility(View.GONE);
			holder.onCallStatus.setText(mActivity.getText(R.string.accepted));
			holder.onCallStatus.setTextColor(mActivity.getResources().getColor(
					R.color.steel_green));
			break;

		case MCConstants.SWITCH_REJECTED:// decline
			holder.onCallAccept.setVisibility(View.GONE);
			holder.onCallStatus.setVisibility(View.VISIBLE);
			holder.onCallDecline.setVisibility(View.GONE);
			holder.onCallStatus.setText(mActivity.getText(R.string.declined));
			holder.onCallStatus.setTextColor(mActivity.getResources().getColor(
					R.color.red));
			break;
		// An unrecognized status shows the buttons, the same as a pending incoming request.
		default:
			holder.onCallAccept.setVisibility(View.VISIBLE);
			holder.onCallStatus.setVisibility(View.GONE);
			holder.onCallDecline.setVisibility(View.VISIBLE);
			break;

		}
	}

	/**
	 * Maps a color index from 0 to 8 to a text color and a boxed background; any other index gets
	 * the grey box and keeps the current text color.
	 */
	private void setLabelBackGround(int color, TextView tvName) {

		switch (color) {
		case 0:
			tvName.setTextColor(mActivity.getResources().getColor(
					R.color.green));
			tvName.setBackgroundResource(R.drawable.steel_green_box);
			break;

		case 1:
			tvName.setTextColor(mActivity.getResources().getColor(
					R.color.green));
			tvName.setBackgroundResource(R.drawable.green_box);
			break;
		case 2:
			tvName.setTextColor(mActivity.getResources().getColor(
					R.color.royal_blue));
			tvName.setBackgroundResource(R.drawable.royal_blue_box);
			break;
		case 3:
			tvName.setTextColor(mActivity.getResources().getColor(
					R.color.purple));
			tvName.setBackgroundResource(R.drawable.purple_box);
			break;

		case 4:
			tvName.setTextColor(mActivity.getResources().getColor(
					R.color.steel_blue));
			tvName.setBackgroundResource(R.drawable.steel_blue_box);
			break;
		case 5:
			tvName.setTextColor(mActivity.getResources().getColor(
					R.color.orange));
			tvName.setBackgroundResource(R.drawable.orange_box);
			break;
		case 6:
			tvName.setTextColor(mActivity.getResources().getColor(
					R.color.orange));
			tvName.setBackgroundResource(R.drawable.yellow_box);
			break;
		case 7:
			tvName.setTextColor(mActivity.getResources().getColor(R.color.red));
			tvName.setBackgroundResource(R.drawable.red_box);
			break;
		case 8:
			tvName.setTextColor(mActivity.getResources().getColor(R.color.grey));
			tvName.setBackgroundResource(R.drawable.grey_box);
			break;

		default:
			tvName.setBackgroundResource(R.drawable.grey_box);
			break;
		}

	}

	/**
	 * Each view is looked up only once per inflated row; the holder then holds the references for
	 * every later bind.
	 */
	private void initializeView(MCStaticClasses.OnCallPendingScheduleHolder holder,
			View convertView) {
		holder.onCallProfilePic = (ImageView) convertView
				.findViewById(R.id.oncall_list_profile_icon);
		holder.onCallFullName = (TextView) convertView
				.findViewById(R.id.oncall_full_name);
		holder.onCallDepartment = (TextView) convertView
				.findViewById(R.id.oncall_department);
		holder.onCallRole = (TextView) convertView
				.findViewById(R.id.oncall_role);
		holder.onCallMcStatus = (ImageView) convertView
				.findViewById(R.id.msg_status_icon);

		holder.OnCallOnCallPic = (ImageView) convertView
				.findViewById(R.id.call_status_icon);
		holder.onCallShiftName = (TextView) convertView
				.findViewById(R.id.oncall_switch_shift_name);
		holder.onCallScheduleStart = (TextView) convertView
				.findViewById(R.id.oncall_switch_start_time);
		holder.onCallScheduleEnd = (TextView) convertView
				.findViewById(R.id.oncall_switch_end_time);
		holder.onCallAccept = convertView
				.findViewById(R.id.oncall_accept);
		holder.onCallDecline = convertView
				.findViewById(R.id.oncall_decline);
		holder.onCallStatus = (TextView) convertView
				.findViewById(R.id.oncall_status);
		holder.clientType = (TextView) convertView
				.findViewById(R.id.contact_client_type);
		// Storing the holder in the tag is what lets getView skip this lookup when the view is
		// recycled.
		convertView.setTag(holder);
	}

	/**
	 * A non-static inner task, so it uses the adapter's activity and switch listener directly.
	 */
	public class RespondScheduleRequest extends
			AsyncTask<String, Void, String> {
		private MCCustomProgressDialog mPopulateContactDialog;
		private final boolean showProgress = true;
		private int errorCode = 0;
		private String errorMessage = null;
		private boolean isDialogVisible = true;
		private String status = null;
		private final long startTime;
		/**
		 * 1 for accept, any other value for decline, as set by the two buttons in getView.
		 */
		private final int switchResponse;

		public RespondScheduleRequest(long startTime, int switchResponse) {
			this.startTime = startTime;
			this.switchResponse = switchResponse;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Runs on a background thread; if either exception is thrown, status stays null
				// and the task returns null.
				status = MCController.getInstance().switchScheduleResponse(
						params[0], params[1], switchResponse, startTime);
			} catch (NetworkException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "NetworkException";
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = 0;
				errorMessage = "UnknownHostException";
			}
			return status;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// errorMessage is set only in the catch blocks, so a toast here means the request
			// threw. Because s is then null, the failure toast further down is also shown.
			if (errorMessage != null) {
				if (errorCode > 0) {
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.oc_response_failed)
									+ "\n"
									+ mActivity
											.getString(R.string.errorCode)
									+ " "
									+ errorCode
									+ mActivity.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.server_connection_error)
									+ mActivity.getString(R.string.reason)
									+ errorMessage, Toast.LENGTH_LONG).show();
				}
			}
			// Only the exact string "success" counts as success; null or any other reply shows the
			// failure toast.
			if (s != null && s.equals("success")) {
				if (switchResponse == 1) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.oc_switch_success),
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.oc_switch_declined),
							Toast.LENGTH_LONG).show();
				}
				// A successful response makes the host refresh its list; without a listener the
				// pending screen is started for this activity's class with an argument of 0.
				if (mSwitchReqCallBack != null) {
					mSwitchReqCallBack.onSwitchListener();
				} else {
					MCOnCallPending.actionOCPending(mActivity,
							mActivity.getClass().getName(), 0);
				}
			} else {
				Toast.makeText(mActivity,
						mActivity.getString(R.string.oc_switch_failed),
						Toast.LENGTH_LONG).show();
			}
			// The progress dialog is closed only after the result has been handled, on the UI
			// thread.
			if (isDialogVisible && mPopulateContactDialog != null
					&& mPopulateContactDialog.isShowing()) {
				mPopulateContactDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the progress dialog is already
			// visible while the request is in flight.
			if (mPopulateContactDialog != null
					&& mPopulateContactDialog.isShowing()) {
				return;
			}
			mPopulateContactDialog = new MCCustomProgressDialog(mActivity,
					false, R.string.populate_on_call_schedule_progress);
			mPopulateContactDialog.show();

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

}
