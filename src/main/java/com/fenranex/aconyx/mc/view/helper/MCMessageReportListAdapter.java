/*
 * Shows the delivery report of a sent message, one row per recipient, with name, avatar, presence
 * icons, delivery status and times. getView reuses rows through a tag holder and fills them in
 * bindViews, which calls setRecipientStatus for the presence icons and setReportStatus for the
 * status text. bindViews can change a report's MC status to 6 before setRecipientStatus reads it,
 * which makes the secure-message icon appear. It does so for recipients without "@" in the id and
 * for reports without a usable name.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;

import java.util.ArrayList;

/**
 * Adapter class for sent message report
 */
public class MCMessageReportListAdapter extends BaseAdapter {

	/*-------------------------------------------------------
	 /*                Member variables
	 /*------------------------------------------------------*/
	private final Activity mActivity;
	/**
	 * Never null after the constructor. A null list passed in is replaced by an empty one.
	 */
	private final ArrayList<MessageStatusReport> mData;
	private final LayoutInflater inflater;
	private final UserAvtarDownloader userAvtarDownloader;

	public MCMessageReportListAdapter(
			Activity activity,
			ArrayList<MessageStatusReport> data) {
		if (data != null) {
			mData = data;
		} else {
			mData = new ArrayList<>();
		}

		this.mActivity = activity;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/* init UserAvtarDownloader */
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MessageStatusReport statusReport = mData.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_report_row, null);
		}
		MCStaticClasses.MessageReportListHolder rowHolder = (MCStaticClasses.MessageReportListHolder) convertView.getTag();

		if (rowHolder == null) {
			rowHolder = new MCStaticClasses.MessageReportListHolder();
			initialiseView(rowHolder, convertView);
		}

		bindViews(rowHolder, statusReport);

		return convertView;
	}


	/**
	 * The order of steps matters. The avatar and name checks may set MC status 6 on the report,
	 * and setRecipientStatus must read the status after that. The numeric message status parsed
	 * here drives both the status text and whether a read time is shown.
	 */
	private void bindViews(MCStaticClasses.MessageReportListHolder rowHolder, MessageStatusReport statusReport) {
		String fullName = MCUtil.formatName(statusReport.getTitle(), statusReport.getFirstName(), statusReport.getLastName());

		// Recipients whose id contains "@" get their avatar only from the downloader's cache or
		// database, with no download started. Other ids use the phone-book photo.
		if (statusReport.getRecipient().contains("@")) {
			/* set user avtar */
			userAvtarDownloader.fetchUserAvtarFromCacheOrDB(statusReport.getRecipient(), rowHolder.profilePic, fullName);
		} else {
			statusReport.setMCStatus(6);
			MCPBController.getInstance().loadContactPhoto(mActivity, statusReport.getRecipient(), rowHolder.profilePic, fullName);
		}

		// The literal text "null" is treated like a missing name, since a formatted name can
		// contain it. Example: an empty name shows the recipient id instead, and the row gets the
		// secure-message icon and a SIP status of 0.
		if (fullName == null || fullName.equalsIgnoreCase("null") || fullName.equalsIgnoreCase("")) {
			fullName = statusReport.getRecipient();
			statusReport.setMCStatus(6);
			statusReport.setSipStatus(0);
		}
		rowHolder.contactFullName.setText(fullName);

		//set Recipient status icon
		setRecipientStatus(rowHolder, statusReport);

		// Integer.parseInt throws NumberFormatException if the stored status is null or not a
		// whole number, and getView passes that on.
		int messageStatus = Integer.parseInt(statusReport.getMessageStatus());
		setReportStatus(rowHolder, messageStatus);


		String sentTime = MCFHelper.getInstance(MobileCare.app).formatDateTime(statusReport.getStatusUpdateTime());
		String readTime = MCFHelper.getInstance(MobileCare.app).formatDateTime(statusReport.getReadTime());

		rowHolder.reportTime.setText(sentTime);

		//Display read time only if message is read.
		if (messageStatus == 4) {
			// Status 4 is the only one that shows a read time. Other statuses clear the text, so a
			// reused row does not keep an earlier row's read time.
			rowHolder.reportReadTime.setText(readTime);
		} else {
			rowHolder.reportReadTime.setText("");
		}

		//set visibility of below layout, only if time is showing in reportTime
		if (sentTime != null && !sentTime.equals("")) {
			// With no sent time, both the time and the status text are hidden, whatever
			// setReportStatus wrote.
			rowHolder.reportTime.setVisibility(View.VISIBLE);
			rowHolder.report.setVisibility(View.VISIBLE);
		} else {
			rowHolder.reportTime.setVisibility(View.GONE);
			rowHolder.report.setVisibility(View.GONE);
		}
	}

	/**
	 * set report status
	 *
	 * @param rowHolder
	 * @param messageStatus
	 */
	private void setReportStatus(MCStaticClasses.MessageReportListHolder rowHolder, int messageStatus) {
		// Statuses 6 and 7 show only the accepted or declined label and leave the report text as
		// it was. That label is hidden first, so only those statuses show it.
		rowHolder.acceptedDeclined.setVisibility(View.GONE);
		// Statuses 1 and 4 show the same delivered text; 4 is the one bindViews treats as read. A
		// value outside 0 to 7 leaves the report text unchanged.
		switch (messageStatus) {
			case 0:
				rowHolder.report.setText(R.string.sending);
				break;
			case 3:
				rowHolder.report.setText(R.string.pending);
				break;
			case 2:
				rowHolder.report.setText(R.string.unreachable);
				break;
			case 1:
				rowHolder.report.setText(R.string.deliver);
				break;
			case 6:
				rowHolder.acceptedDeclined.setVisibility(View.VISIBLE);
				rowHolder.acceptedDeclined.setText(R.string.accepted);
				rowHolder.acceptedDeclined.setTextColor(mActivity.getResources().getColor(R.color.green));
				break;
			case 4:
				rowHolder.report.setText(R.string.deliver);
				break;
			case 5:
				rowHolder.report.setText(R.string.lbl_failed);
				break;
			case 7:
				rowHolder.acceptedDeclined.setVisibility(View.VISIBLE);
				rowHolder.acceptedDeclined.setText(R.string.declined);
				rowHolder.acceptedDeclined.setTextColor(mActivity.getResources().getColor(R.color.red));
				break;
		}
	}

	/**
	 * Statuses that match no case leave a reused row's icon and client-type visibility as they
	 * were. The same holds for on-call values other than the two handled.
	 */
	private void setRecipientStatus(MCStaticClasses.MessageReportListHolder rowHolder, MessageStatusReport statusReport) {
		//set status icon
		int mcStatus = statusReport.getMCStatus();
		switch (mcStatus) {
			case MCConstants.MC_OFF_LINE:
				rowHolder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
				rowHolder.clientType.setVisibility(View.GONE);
				break;
			case MCConstants.MC_AVAILABLE:
				rowHolder.msgStatusPic.setBackgroundResource(R.drawable.call_on);
				rowHolder.clientType.setVisibility(View.VISIBLE);
				MCUtil.setUserClientType(mActivity, rowHolder.clientType, statusReport.getLoginDeviceType(), mActivity.getResources().getColor(R.color.green));
				break;
			case MCConstants.MC_BUSY:
				rowHolder.msgStatusPic.setBackgroundResource(R.drawable.red_busy);
				rowHolder.clientType.setVisibility(View.VISIBLE);
				MCUtil.setUserClientType(mActivity, rowHolder.clientType, statusReport.getLoginDeviceType(), mActivity.getResources().getColor(R.color.red));
				break;
			case MCConstants.MC_DND:
				rowHolder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
				rowHolder.clientType.setVisibility(View.GONE);
				break;
			case MCConstants.MC_AWAY:
				rowHolder.msgStatusPic.setBackgroundResource(R.drawable.away_gray);
				rowHolder.clientType.setVisibility(View.GONE);
				break;
			// Status 6 is set by bindViews for recipients without "@" in the id and for reports
			// without a usable name.
			case 6:
				rowHolder.msgStatusPic.setBackgroundResource(R.drawable.secure_msg);
				rowHolder.clientType.setVisibility(View.GONE);
				break;
		}

		//set contact onCall status
		switch (statusReport.getOnCallStatus()) {
			case MCConstants.ONCALL_OFF_LINE:
				rowHolder.onCallStatusPic.setVisibility(View.GONE);
				break;
			case MCConstants.ONCALL_AVAILABLE:
				rowHolder.onCallStatusPic.setBackgroundResource(R.drawable.online_icon);
				rowHolder.onCallStatusPic.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Must run before bindViews on a new view. It fills every holder field that bindViews,
	 * setReportStatus and setRecipientStatus use, and stores the holder as the view's tag.
	 */
	private void initialiseView(MCStaticClasses.MessageReportListHolder mHolder, View convertView) {
		mHolder.profilePic = (ImageView) convertView.findViewById(R.id.contact_list_profile_icon);
		mHolder.contactFullName = (TextView) convertView.findViewById(R.id.contact_full_name);
		mHolder.msgStatusPic = (ImageView) convertView.findViewById(R.id.msg_status_icon);
		mHolder.onCallStatusPic = (ImageView) convertView.findViewById(R.id.call_status_icon);
		mHolder.acceptedDeclined = (TextView) convertView.findViewById(R.id.accepted_declined);
		mHolder.report = (TextView) convertView.findViewById(R.id.report);
		mHolder.reportReadTime = (TextView) convertView.findViewById(R.id.report_read_time);
		mHolder.reportTime = (TextView) convertView.findViewById(R.id.report_time);
		mHolder.clientType = (TextView) convertView.findViewById(R.id.contact_client_type);
		convertView.setTag(mHolder);
	}
}
