/*
 * Shows the calls of one thread as list rows, each giving when the call happened, its kind and,
 * for made or answered calls, how long it lasted. getView reuses a recycled row when one is passed
 * in and tags a new row with a CallThreadHolder on first use. It then fills that holder from the
 * MCCallDetailRow at the same position, via bindView and setCallTypeAndDuration.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.call.MCCallDetailRow;
import com.fenranex.aconyx.mc.util.MCStaticClasses.CallThreadHolder;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.ArrayList;

/**
 * Custom adapter for Call Threads
 */
public class MCCallThreadAdapter extends BaseAdapter {

	/**
	 * The adapter keeps the list it was given, so changes the caller makes to it show after the
	 * next notifyDataSetChanged.
	 */
	private final ArrayList<MCCallDetailRow> mData;

	/**
	 * Static, so it is shared by every instance and replaced by each constructor call.
	 */
	private static LayoutInflater inflater = null;
	private final Activity mActivity;

	public MCCallThreadAdapter(Activity activity,
			ArrayList<MCCallDetailRow> callDetails) {
		mData = callDetails;
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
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
	public View getView(int position, View v, ViewGroup parent) {

		View rowView = v;
		MCCallDetailRow row = mData.get(position);

		if (rowView == null) {
			// Inflated without a parent; a recycled row skips this and keeps its earlier views.
			rowView = inflater.inflate(R.layout.call_thread_list_row, null);
		}

		// Reuse ViewHolder...
		CallThreadHolder holder = (CallThreadHolder) rowView.getTag();
		// Only a freshly inflated row lacks a holder, since initializeView tags the row with it.
		if (holder == null) {
			holder = new CallThreadHolder();
			initializeView(holder, rowView);
		}

		bindView(holder, row);

		return rowView;
	}

	/**
	 * bind the views
	 * 
	 * @param holder
	 * @param row
	 */
	private void bindView(CallThreadHolder holder, MCCallDetailRow row) {

		/*
		 * Format the date in the list
		 */
		String time = MCFHelper.getInstance(mActivity).getDateTimeStringCallLogs(row.getCallTime(), mActivity, false);
		holder.callTime.setText(time);

		// set type and duration
		setCallTypeAndDuration(holder, row);
	}

	/**
	 * Set call type which is missed, answered or made
	 * 
	 * @param holder
	 * @param row
	 */
	private void setCallTypeAndDuration(CallThreadHolder holder,
			MCCallDetailRow row) {

		// Reset on every bind, because a recycled row may still have the duration hidden from an
		// earlier missed call.
		holder.callDuration.setVisibility(View.VISIBLE);

		switch (row.getCallType()) {
		case 0: // missed

			holder.callType.setText(R.string.missed);
			holder.callType.setTextColor(mActivity.getResources().getColor(
					R.color.notification_type_color));

			holder.callDuration.setVisibility(View.GONE);
			break;

		case 1: // made

			holder.callType.setText(R.string.lbl_made);
			holder.callType.setTextColor(mActivity.getResources().getColor(
					R.color.header_items_blue));

			/*
			 * Set Duration
			 */
			holder.callDuration.setText(MCFHelper.getInstance(mActivity).formatHHMMSS(row.getCallDuration()));

			break;

		case 2: // answered

			holder.callType.setText(R.string.lbl_answered);
			holder.callType.setTextColor(mActivity.getResources().getColor(
					R.color.online_green));

			/*
			 * Set Duration
			 */
			holder.callDuration.setText(MCFHelper.getInstance(mActivity).formatHHMMSS(row.getCallDuration()));

			break;
		// Any code other than 0, 1 or 2 hides the duration but leaves callType text and colour as
		// the recycled row had them.
		default:
			holder.callDuration.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Initialize views which are to be bind
	 * 
	 * @param holder
	 * @param rowView
	 */
	private void initializeView(CallThreadHolder holder, View rowView) {

		holder.callType = (TextView) (rowView.findViewById(R.id.call_type));
		holder.callTime = (TextView) (rowView.findViewById(R.id.call_time));
		holder.callDuration = (TextView) (rowView
				.findViewById(R.id.call_duration));

		// Tag the view with holder
		rowView.setTag(holder);

	}

}
