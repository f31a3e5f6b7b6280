/*
 * Adapts a list of Alert objects into alert rows for a list view, reusing each row view and its
 * AlertListRowHolder through the view tag. getView fetches the alert by position, initialiseView
 * finds the child views once per row, and bindViews either renders a placeholder row or calls
 * setAlertTime, setAlertBody and setAlertTypeIcons in turn. A tap on a row, or the open entry in
 * its long-press menu, is passed to the owning fragment's list view as an item click. The archive
 * and unarchive entries start an AlertArchiveDeleteRequestController that reports back to the
 * listener given to the constructor.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCStaticClasses.AlertListRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AlertListFragment;
import com.fenranex.aconyx.mcf.alerts.Alert;
import com.fenranex.aconyx.mcf.alerts.AlertArchiveDeleteRequestController;
import com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener;
import com.fenranex.aconyx.mcf.echart.EChartPatient;

import java.util.ArrayList;
import java.util.List;

public class MCAlertListAdapter extends BaseAdapter {

	private final Activity mActivity;
	/**
	 * Held by reference, not copied, so getAlertList returns the same list the caller passed in. A
	 * null list is replaced by an empty one so getCount and getView can rely on it.
	 */
	private final List<Alert> mData;
	private LayoutInflater inflater;
	private AlertListFragment alertListFragment;
	private OnAlertArchiveDeleteListener onAlertArchivalListener;
	/**
	 * Decides which long-press menu entry is hidden, and stays fixed for the adapter's life.
	 */
	private int archivalType;
	private MCPatientAvatarDownloader patientAvtarDownloader;

	public MCAlertListAdapter(Activity activity, List<Alert> mData,
			AlertListFragment alertListFragment, int archivalType,
			OnAlertArchiveDeleteListener onAlertArchivalListener) {
		this.alertListFragment = alertListFragment;
		this.archivalType = archivalType;
		this.onAlertArchivalListener = onAlertArchivalListener;
		if (mData != null) {
			this.mData = mData;

		} else {
			this.mData = new ArrayList<Alert>();
		}
		this.mActivity = activity;
		this.inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The downloader is a shared instance, so setting its placeholder here changes the default
		// avatar for every user of that instance, not only these rows.
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		patientAvtarDownloader
				.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
						R.drawable.avatar));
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
		// Returns the position itself rather than the Alert; the alert for a row is
		// getAlertList().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The alert is read before any view work, so a position outside mData fails here with an
		// IndexOutOfBoundsException.
		final Alert alert = mData.get(position);
		AlertListRowHolder alertListRowHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alert_list_row, null);

		}
		// A reused row already carries its holder in the tag, so the findViewById lookups in
		// initialiseView run once per row view, not on every bind.
		alertListRowHolder = (AlertListRowHolder) convertView.getTag();
		if (alertListRowHolder == null) {
			alertListRowHolder = new AlertListRowHolder();
			initialiseView(alertListRowHolder, convertView);
		}
		bindViews(alertListRowHolder, alert, position);

		return convertView;
	}

	private void bindViews(final AlertListRowHolder alertListRowHolder,
			final Alert alert, final int position) {

		// A patient whose first name matches the no-alerts label, ignoring case, marks the
		// placeholder row, which shows only that text. The views hidden here must be made visible
		// again on the normal path, because the same view may later be reused for a real alert.
		if (alert.getPatient() != null
				&& alert.getPatient().getFirstName()
						.equalsIgnoreCase(
								mActivity.getString(R.string.lbl_no_alerts))) {
			alertListRowHolder.patientName.setText(alert.getPatient()
					.getFirstName());
			alertListRowHolder.messageListRowImage.setVisibility(View.GONE);
			alertListRowHolder.unread.setVisibility(View.GONE);
			alertListRowHolder.iconAttachment.setVisibility(View.GONE);
			alertListRowHolder.iconCriticality.setVisibility(View.GONE);
			alertListRowHolder.iconEscalation.setVisibility(View.GONE);
			alertListRowHolder.alertText.setVisibility(View.GONE);
			alertListRowHolder.alertCategory.setVisibility(View.GONE);
			return;
		}

		// Re-shows the views that the placeholder branch hides. The unread badge and the icons get
		// their visibility in setAlertBody and setAlertTypeIcons.
		alertListRowHolder.messageListRowImage.setVisibility(View.VISIBLE);
		alertListRowHolder.alertText.setVisibility(View.VISIBLE);
		alertListRowHolder.alertCategory.setVisibility(View.VISIBLE);

		setAlertTime(alertListRowHolder, alert);
		setAlertBody(alertListRowHolder, alert);
		setAlertTypeIcons(alertListRowHolder, alert);
		
		// The visi flag also keeps the criticality and attachment icons hidden in
		// setAlertTypeIcons.
		if(alert.isVisi()){
			alertListRowHolder.visiImage.setVisibility(View.VISIBLE);
		}else{
			alertListRowHolder.visiImage.setVisibility(View.GONE);
		}

		// Only rows whose patient has an id get the archive menu. The listener captures this
		// bind's alert and position, so each bind must set or clear it. Clearing it in the else
		// branch stops a reused row from acting on an alert it no longer shows.
		if (alert.getPatient() != null && alert.getPatient().getPatientId() != null) {

			alertListRowHolder.view
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {

							// The popup is anchored on the first time text view of the row.
							PopupMenu popup = new PopupMenu(mActivity,
									alertListRowHolder.alertTimeTextOne);
							MenuInflater inflater = popup.getMenuInflater();
							inflater.inflate(R.menu.menu_alert_archival,
									popup.getMenu());

							// Type 1 hides the third item, any other type hides the second
							if (archivalType == 1) {
								popup.getMenu().getItem(2).setVisible(false);
							} else {
								popup.getMenu().getItem(1).setVisible(false);
							}

							popup
									.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

										@Override
										public boolean onMenuItemClick(
												MenuItem item) {

											// Open goes through the same performItemClick call as
											// a plain tap, with id 0.
											if (item.getItemId() == R.id.open_alert) {
												alertListFragment.mAlertListView
														.performItemClick(
																alertListRowHolder.view,
																position, 0);
											} else if (item.getItemId() == R.id.archive_alert) {
												// Archive and unarchive use the same controller and
												// differ only in the second argument: 1 from the
												// archive item, 2 from the unarchive item. The
												// result comes back through onAlertArchivalListener.
												new AlertArchiveDeleteRequestController(
														mActivity,
														1,
														onAlertArchivalListener,
														alert, null)
														.execute();

											} else if (item.getItemId() == R.id.unarchive_alerts) {
												new AlertArchiveDeleteRequestController(
														mActivity,
														2,
														onAlertArchivalListener,
														alert, null)
														.execute();

											}
											// Every item is reported as handled, including one
											// that matches none of the ids.
											return true;
										}
									});
							popup.show();
							// Returning true reports the long press as consumed, so the
							// click listener does not also fire on release.
							return true;
						}
					});
		} else {
			alertListRowHolder.view.setOnLongClickListener(null);
		}

		// Row taps are forwarded to the fragment's list view, so its item-click handling receives
		// this row's view and position.
		alertListRowHolder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alertListFragment.mAlertListView.performItemClick(
						alertListRowHolder.view, position, 0);
			}
		});
	}

	private void setAlertBody(final AlertListRowHolder alertListRowHolder,
			final Alert alert) {

		// Example: a count of 3 with unread criticality 1 shows "3" on the orange background. A
		// count of 0 hides the badge.
		int unreadCOunt = alert.getUnreadCount();
		if (unreadCOunt > 0) {
			alertListRowHolder.unread.setVisibility(View.VISIBLE);
			alertListRowHolder.unread.setText(unreadCOunt + "");

			// 2 is critical, 1 is abnormal, anything else is normal
			if (alert.getUnReadAlertsCriticality() == 2) {
				alertListRowHolder.unread
						.setBackgroundResource(R.drawable.ic_message_unread__count);
			}
			else if (alert.getUnReadAlertsCriticality() == 1) {
				alertListRowHolder.unread
						.setBackgroundResource(R.drawable.alert_orange);
			} else {
				alertListRowHolder.unread
						.setBackgroundResource(R.drawable.alert_green);
			}
		} else {
			alertListRowHolder.unread.setVisibility(View.GONE);
		}

		// The patient must be non-null from here on, because its name and other fields are read
		// without checks.
		EChartPatient curPatient = alert.getPatient();

		String name = curPatient.getFirstName();

		// Example: first name Ann and last name Lee give "Ann,Lee" with no space. A blank or
		// all-space last name leaves just "Ann".
		if (curPatient.getLastName() != null
				&& curPatient.getLastName().trim().length() > 0) {
			name = name + "," + curPatient.getLastName();
		}

		alertListRowHolder.patientName.setText(name);

		// Loads the avatar into the row image using the patient id and the getPatientAvatarLUT
		// value, and passes the display name along.
		patientAvtarDownloader.downloadPatientAvatar(
				curPatient.getPatientId(), curPatient.getPatientAvatarLUT(),
				alertListRowHolder.messageListRowImage, name);

		// Age and gender are skipped when null or when they hold the literal text "null" in any
		// case. Example: age 42 and gender F give "42 | F"; age "null" with gender F gives "F". If
		// neither is present, the result is an empty string, which also clears text left over from
		// a reused row.
		String details = null;
		if (curPatient.getAge() != null
				&& !curPatient.getAge().equalsIgnoreCase("null")) {
			details = curPatient.getAge();
		}
		if (curPatient.getGender() != null
				&& !curPatient.getGender().equalsIgnoreCase("null")) {
			if (details != null) {
				details = details + " | " + curPatient.getGender();
			} else {
				details = curPatient.getGender();
			}
		}

		if (details != null) {
			alertListRowHolder.patientDetails.setText(details);
		} else {
			alertListRowHolder.patientDetails.setText("");
		}

		// NURSECALL shows a localised label; any other category is shown as its raw text. This
		// match is case-sensitive, unlike the criticality checks.
		if (alert.getCategory().equals("NURSECALL")) {
			alertListRowHolder.alertCategory.setText(R.string.nurse_call);
		} else {
			alertListRowHolder.alertCategory.setText(alert.getCategory());
		}

		alertListRowHolder.alertText.setText(alert.getText());

	}

	private void setAlertTypeIcons(final AlertListRowHolder alertListRowHolder,
			final Alert alert) {

		String alertCategory = alert.getCategory();

		// All three icons start hidden so a reused row never keeps icons from its previous alert.
		// Each one is shown only by the checks below.
		alertListRowHolder.iconAttachment.setVisibility(View.GONE);
		alertListRowHolder.iconEscalation.setVisibility(View.GONE);
		alertListRowHolder.iconCriticality.setVisibility(View.GONE);

		// For visi alerts, the criticality and attachment icons stay hidden.
		if(!alert.isVisi()){
		// Criticality is matched ignoring case: CRITICAL is red, ABNORMAL is orange, and any other
		// value is green.
		if (alert.getCriticality().equalsIgnoreCase("CRITICAL")) {
			alertListRowHolder.iconCriticality
					.setImageResource(R.drawable.ic_alert_warning_red);
		} else if (alert.getCriticality().equalsIgnoreCase("ABNORMAL")) {
			alertListRowHolder.iconCriticality
					.setImageResource(R.drawable.ic_alert_warning_orange);
		} else {
			alertListRowHolder.iconCriticality
					.setImageResource(R.drawable.ic_alert_warning_green);
		}

		// The icon image is chosen first, but nurse calls then hide it.
		if (alertCategory.equals("NURSECALL")) {

			alertListRowHolder.iconCriticality.setVisibility(View.GONE);

		} else {
			alertListRowHolder.iconCriticality.setVisibility(View.VISIBLE);
		}
		// Only the exact category "Lab Result" shows the attachment icon.
		if (alertCategory.equals("NURSECALL")) {

			alertListRowHolder.iconAttachment.setVisibility(View.GONE);

		} else if (alertCategory.equals("MONITOR")) {
			alertListRowHolder.iconAttachment.setVisibility(View.GONE);
		} else if (alertCategory.equals("Lab Result")) {
			alertListRowHolder.iconAttachment.setVisibility(View.VISIBLE);
		} else {
			alertListRowHolder.iconAttachment.setVisibility(View.GONE);
		}
		}

		// Escalation is checked outside the visi test, so a flag of exactly 1 shows the icon on
		// any alert.
		if (alert.getEscalationFlag() == 1) {
			alertListRowHolder.iconEscalation.setVisibility(View.VISIBLE);
		}

	}

	private void setAlertTime(AlertListRowHolder alertListRowHolder,
			Alert message) {

		// The three strings from getRelativeMessageTime are read at indexes 0 to 2. A null third
		// entry is replaced by the localised ago label.
		String[] rel = MCUtil.getRelativeMessageTime(mActivity.getBaseContext(),
				message.getSentTime());

		alertListRowHolder.alertTimeTextOne.setText(rel[0]);
		alertListRowHolder.alertTimeTextTwo.setText(rel[1]);
		if (rel[2] == null) {
			alertListRowHolder.alertTimeTextThree.setText(mActivity
					.getString(R.string.lbl_ago));
		} else {
			alertListRowHolder.alertTimeTextThree.setText(rel[2]);
		}

	}

	/**
	 * Runs once per inflated row. It caches each child view in the holder, keeps the row itself in
	 * holder.view for the click listeners, and stores the holder as the row's tag for reuse.
	 */
	private void initialiseView(AlertListRowHolder alertListRowHolder,
			View convertView) {
		alertListRowHolder.alertTimeTextOne = (TextView) convertView
				.findViewById(R.id.alert_time_text_1);
		alertListRowHolder.alertTimeTextTwo = (TextView) convertView
				.findViewById(R.id.alert_time_text_2);
		alertListRowHolder.alertTimeTextThree = (TextView) convertView
				.findViewById(R.id.alert_time_text_3);
		alertListRowHolder.messageListRowImage = (ImageView) convertView
				.findViewById(R.id.message_list_row_image);
		alertListRowHolder.iconAttachment = (ImageView) convertView
				.findViewById(R.id.img_attachment);
		alertListRowHolder.iconEscalation = (ImageView) convertView
				.findViewById(R.id.img_escalation);
		alertListRowHolder.iconCriticality = (ImageView) convertView
				.findViewById(R.id.img_criticality);
		alertListRowHolder.unread = (TextView) convertView
				.findViewById(R.id.unread);
		
		alertListRowHolder.patientName = (TextView) convertView
				.findViewById(R.id.patient_name_text);
		alertListRowHolder.patientDetails = (TextView) convertView
				.findViewById(R.id.patient_details_text);
		alertListRowHolder.alertCategory = (TextView) convertView
				.findViewById(R.id.alert_category_text);
		alertListRowHolder.alertText = (TextView) convertView
				.findViewById(R.id.alert_text);
		alertListRowHolder.visiImage = (ImageView) convertView
				.findViewById(R.id.visi);
		alertListRowHolder.view = convertView;

		convertView.setTag(alertListRowHolder);
	}

	/**
	 * @return the mdata
	 */
	public List<Alert> getAlertList() {
		// Returns the list the adapter reads from, not a copy.
		return mData;
	}

}
