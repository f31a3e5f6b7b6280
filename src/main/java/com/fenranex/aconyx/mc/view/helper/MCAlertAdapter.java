/*
 * Feeds a list of Alert rows and turns taps on each row into server responses, calls, messages,
 * file downloads and patient screens. getView inflates or reuses a row and caches its child views
 * in an AlertRowHolder kept as the view's tag. It fills the row through bindViews and
 * setLabResultViews, then sets click listeners that capture that row's alert. Accept and decline
 * run AcknowledgeAlertAction on the thread pool, and attachment taps run
 * DownloadAlertAttachmentTask. Patient-attachment taps parse a pipe-separated string into an
 * EChartReportAttachment and choose a screen by its report id. Delete selection is kept on each
 * Alert and in the OnAlertSelectForDeleteListener, and the adapter reads both on every bind.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.MCPatientClinicalNotes;
import com.fenranex.aconyx.mc.view.MCPatientDetails;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.MCPatientImagingDetail;
import com.fenranex.aconyx.mc.view.MCPatientImagingGroup;
import com.fenranex.aconyx.mc.view.MCPatientImagingReport;
import com.fenranex.aconyx.mc.view.MCPatientLabResult;
import com.fenranex.aconyx.mc.view.MCPatientLabResultDetail;
import com.fenranex.aconyx.mc.view.MCPatientLabResultHistory;
import com.fenranex.aconyx.mc.view.MCPatientMedication;
import com.fenranex.aconyx.mc.view.MCPatientVitalSignGraph;
import com.fenranex.aconyx.mc.view.MCPatientVitalSignTable;
import com.fenranex.aconyx.mc.view.MCPatientVitalSigns;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorActivity;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorOnGraphActivity;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorOnTableActivity;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mc.view.workflow.workflow_list.PatientWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.alerts.Alert;
import com.fenranex.aconyx.mcf.alerts.OnAlertArchiveDeleteListener;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartLabResultHistoryMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MCAlertAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself rather than a copy, so the caller and getAlertList share one
	 * instance. A null list is replaced by a new empty one, so mData is never null after
	 * construction.
	 */
	private final ArrayList<Alert> mData;
	private boolean selectedForDelete;
	/**
	 * Used to inflate rows, read resources and show toasts, and as the context for every screen
	 * launched from a row.
	 */
	private final Activity mActivity;
	private final LayoutInflater inflater;
	/**
	 * Stays null when the constructor gets null; on tablets a patient-attachment tap then does
	 * nothing, because openPatientAttachment hands the attachment only to this listener there.
	 */
	private AlertAttachmentClickListener attachmentClickListener;
	private final UserAvtarDownloader userAvtarDownloader;
	public OnAlertArchiveDeleteListener onAlertArchivalListener;
	/**
	 * Must be set: bindViews queries it on every bind to decide what a plain tap does, and the
	 * long-press handler calls it directly.
	 */
	public OnAlertSelectForDeleteListener onAlertSelectForDeleteListener;

	public MCAlertAdapter(Activity activity,
			ArrayList<Alert> alertArrayList, @Nullable AlertAttachmentClickListener attachmentClickListener, OnAlertArchiveDeleteListener onAlertArchivalListener, OnAlertSelectForDeleteListener onAlertSelectForDeleteListener) {
		this.onAlertArchivalListener = onAlertArchivalListener;
		this.onAlertSelectForDeleteListener = onAlertSelectForDeleteListener;
		if (alertArrayList == null)
			mData = new ArrayList<Alert>();
		else
			mData = alertArrayList;
		if (attachmentClickListener != null) {
			this.attachmentClickListener = attachmentClickListener;

		}

		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The downloader comes from getInstance, so setting the placeholder here changes it for
		// every user of that instance, replacing any placeholder set earlier.
		userAvtarDownloader = UserAvtarDownloader.getInstance();
		userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar));

	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
	}

	/**
	 * Returns the position boxed as an Integer, not the Alert; code that needs the alert reads
	 * getAlertList().get(position).
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets every listener again on each call, so a recycled row's buttons act on the alert it now
	 * shows, not on the one it held before.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Alert alertRowData = mData.get(position);
		
		if (view == null) {
			// With no parent passed, the list does not apply the row root's layout_ attributes.
			view = inflater.inflate(R.layout.alert_details_list_row, null);
		}
		// A freshly inflated view has no tag, so a holder is built and initialiseView stores it as
		// the tag. A recycled view already carries its holder, so the findViewById lookups run
		// once per view.
		MCStaticClasses.AlertRowHolder viewHolder = (MCStaticClasses.AlertRowHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new MCStaticClasses.AlertRowHolder();
			initialiseView(viewHolder, view);

		}
		bindViews(viewHolder, alertRowData);

		String attachment = alertRowData.getPatientAttachment();
		if (attachment == null) {
			viewHolder.labReportPatientLayout.setVisibility(View.GONE);
			LogAdapter.debug("MCAlertAdapter", "patientAttachment Not Found");

		} else {
			// split takes a regular expression, so the pipe must be escaped. Trailing empty fields
			// are dropped: "a|b|c|d||" counts as 4 fields and builds an attachment, while "a|b|c"
			// gives 3 fields and hides the layout.
			EChartReportAttachment eChartReportAttachment = getEchartAttachment(attachment
					.split("\\|"));
			if (eChartReportAttachment != null) {
				viewHolder.labReportPatient.setText(eChartReportAttachment
						.getLabResultId());
				viewHolder.labReportPatientLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.labReportPatientLayout.setVisibility(View.GONE);
			}
		}
		// The final copy lets the anonymous listeners below reach this row's holder.
		final MCStaticClasses.AlertRowHolder finalRowHolder = viewHolder;
		viewHolder.accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// A new task is made for each click, because an AsyncTask can run only once. The
				// thread pool keeps it from waiting behind other tasks on the serial executor.
				AcknowledgeAlertAction acknowledgeAlertAction = new AcknowledgeAlertAction(
						alertRowData);
				acknowledgeAlertAction.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { "ACCEPTED" });
				// The UI switches to "accepted" at once, before the server answers. The alert's
				// responseStatus changes only if the request succeeds. After a failure, the rows
				// are redrawn with status 0 and show the buttons once more.
				finalRowHolder.acceptLayout.setVisibility(View.GONE);
				finalRowHolder.alertStatusText.setVisibility(View.VISIBLE);
				finalRowHolder.alertStatusText.setText(R.string.accepted);
				finalRowHolder.alertStatusText.setTextColor(mActivity
						.getResources().getColor(R.color.green));
			}
		});
		viewHolder.decline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as accept; onPostExecute maps any status other than "ACCEPTED" to 2,
				// the declined code.
				MCUtil.performClickVibrate();
				AcknowledgeAlertAction acknowledgeAlertAction = new AcknowledgeAlertAction(
						alertRowData);
				acknowledgeAlertAction.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { "DECLINED" });
				finalRowHolder.acceptLayout.setVisibility(View.GONE);
				finalRowHolder.alertStatusText.setVisibility(View.VISIBLE);
				finalRowHolder.alertStatusText.setText(R.string.declined);
				finalRowHolder.alertStatusText.setTextColor(mActivity
						.getResources().getColor(R.color.red));

			}
		});
		viewHolder.labResultAttachmentLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MCUtil.performClickVibrate();
						String linkContentType = alertRowData
								.getLinkContentType();
						// Files are cached under the app's external files directory, in the
						// subfolder named by the directory string resource, and named by alert id.
						// For example, an IMAGE alert with id 42 becomes 42.png and is opened as
						// "image". A content type outside the four listed does nothing.
						File directory = new File(MobileCare.app
								.getExternalFilesDir(null), mActivity
								.getResources().getString(R.string.directory));

						if (linkContentType.equals("IMAGE")) {
							File linkFile = new File(directory,
									alertRowData.getId() + ".png");
							downloadAttachment(linkFile,
									alertRowData.getLink(), "image");

						} else if (linkContentType.equals("TEXT")) {
							File linkFile = new File(directory,
									alertRowData.getId() + ".pdf");
							downloadAttachment(linkFile,
									alertRowData.getLink(), "application/pdf");
						} else if (linkContentType.equals("VIDEO")) {
							File linkFile = new File(directory,
									alertRowData.getId() + ".3gp");
							downloadAttachment(linkFile,
									alertRowData.getLink(), "video");
						} else if (linkContentType.equals("WAVEFORM")) {
							File linkFile = new File(directory,
									alertRowData.getId() + ".png");
							downloadAttachment(linkFile,
									alertRowData.getLink(), "image");
						}

					}
				});
		viewHolder.ipbxCallImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				// Passes the reply-to id both as the display name and as the call target, and
				// makes no self-call check, unlike the audio and video buttons.
				MCCallScreen.actionOutgoingCall(mActivity, false,
						alertRowData.getReplyTo(),
						alertRowData.getReplyTo());

			}
		});
		viewHolder.audioCallImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				MCUtil.performClickVibrate();
				// Blocks calling yourself by comparing the current user's id with the reply-to id,
				// ignoring case; the display name comes from formatName over the title, first and
				// last name.
				if (!MobileCare.getAppUser().getUserId()
						.equalsIgnoreCase(alertRowData.getReplyTo())) {

					MCCallScreen.actionOutgoingCall(mActivity, false, MCUtil
							.formatName(alertRowData.getReplyToTitle(),
									alertRowData.getReplyToFirstName(), alertRowData.getReplyToLastName()),
							alertRowData.getReplyTo());

				} else {
					Toast.makeText(mActivity, R.string.you_cant_yourself,
							Toast.LENGTH_SHORT).show();

				}
			}
		});

		viewHolder.videoCallImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				if (!MobileCare.getAppUser().getUserId()
						.equalsIgnoreCase(alertRowData.getReplyTo())) {

					// Same self-check as the audio call; true requests video. setLabResultViews
					// shows this button only while the video license is enabled and unexpired.
					MCCallScreen.actionOutgoingCall(mActivity, true, MCUtil
							.formatName(alertRowData.getReplyToTitle(),
									alertRowData.getReplyToFirstName(), alertRowData.getReplyToLastName()),
							alertRowData.getReplyTo());

				} else {
					Toast.makeText(mActivity, R.string.you_cant_yourself,
							Toast.LENGTH_SHORT).show();

				}
			}
		});

		viewHolder.messageImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				MCUtil.performClickVibrate();
				if (!MobileCare.getAppUser().getUserId()
						.equalsIgnoreCase(alertRowData.getReplyTo())) {
					// Tablets open the message container with a Contact built from the reply-to
					// fields and statuses. Phones open the conversation screen, with an away
					// status derived from the MC status.
					if (MobileCare.sIsTablet) {
						Contact contact = new Contact(alertRowData.getReplyTo(),
								alertRowData.getReplyToTitle(),
								alertRowData.getReplyToFirstName(),
								alertRowData.getReplyToLastName(),
								alertRowData.getMCStatus(),
								alertRowData.getSIPStatus());

						MCTMessageContainer.actionMCNewMsg(mActivity, contact);
					} else {
						MCConversationScreen.actionComposeNewMessage(mActivity,
								alertRowData.getReplyTo(),
								alertRowData.getReplyToTitle(),
								alertRowData.getReplyToFirstName(), alertRowData.getReplyToLastName(),
								false,
								MCUtil.getUserAwayStatus(alertRowData
										.getMCStatus()));
					}

				} else {
					Toast.makeText(mActivity, R.string.err_msg_message_self,
							Toast.LENGTH_SHORT).show();

				}
			}
		});
		viewHolder.labReportPatientLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MCUtil.performClickVibrate();
						// Reads the attachment again at tap time and parses it anew in
						// openPatientAttachment.
						String attachment = alertRowData.getPatientAttachment();
						openPatientAttachment(attachment);
					}
				});
		return view;
	}

	private void downloadAttachment(File linkFile, String address,
			String contentType) {
		DownloadAlertAttachmentTask downloadAlertAttachmentTask = new DownloadAlertAttachmentTask(
				linkFile, mActivity);
		// The order of the array matters: doInBackground reads the address at index 0 and the MIME
		// type at index 1.
		downloadAlertAttachmentTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[] { address,
						contentType });
	}

	/**
	 * Sets each per-alert view, including ones switched back to GONE, because a recycled row still
	 * shows the previous alert's state.
	 */
	private void bindViews(final MCStaticClasses.AlertRowHolder viewHolder,
			final Alert alert) {

		final String alertCategory = alert.getCategory();

		if (alertCategory.equalsIgnoreCase("NURSECALL")) {
			viewHolder.alertCategoryText.setText(R.string.nurse_call);

		} else {
			viewHolder.alertCategoryText.setText(alertCategory);
		}

		// The selection flag lives on the Alert, so the highlight follows the alert and not the
		// recycled view.
		if (alert.isSlectedForDelete())
			viewHolder.view
					.setBackground(mActivity.getResources().getDrawable(
							R.drawable.selected_delete_background));
		else
			viewHolder.view.setBackground(mActivity.getResources().getDrawable(
					R.drawable.white_curved_edges));
		String time = MCFHelper.getInstance(MobileCare.app).formatDateTime(
				alert.getSentTime());
		viewHolder.alertTimeText.setText(time);
		// Occurred time shows only when it is positive; a zero or negative value hides the field.
		if (alert.getOccurredTime() > 0) {
			String occurredTime = MCFHelper.getInstance(MobileCare.app).formatDateTime(
					alert.getOccurredTime());
			viewHolder.occurredTime.setText(occurredTime);
			viewHolder.occurredTime.setVisibility(View.VISIBLE);
		} else {
			viewHolder.occurredTime.setVisibility(View.GONE);
		}
		viewHolder.alertText.setText(alert.getText());
		// This layout is hidden on every bind; setLabResultViews makes it visible for an alert
		// that carries a link.
		viewHolder.labResultAttachmentLayout.setVisibility(View.GONE);
		if (alert.getLink() != null && !alert.getLink().isEmpty()) {
			setLabResultViews(viewHolder, alert);
		}

		// When isVisi is true, the watch icon is set as the background and always shown. Otherwise
		// the image is chosen from the criticality text, ignoring case.
		if (alert.isVisi()) {
			viewHolder.alertCriticality
					.setBackgroundResource(R.drawable.ic_watch_black_24dp);
			viewHolder.alertCriticality.setVisibility(View.VISIBLE);
		} else {
			if (alert.getCriticality().equalsIgnoreCase("CRITICAL")) {
				viewHolder.alertCriticality
						.setImageResource(R.drawable.ic_alert_warning_red);
			} else if (alert.getCriticality().equalsIgnoreCase("ABNORMAL")) {
				viewHolder.alertCriticality
						.setImageResource(R.drawable.ic_alert_warning_orange);
			} else if (alert.getCriticality().equalsIgnoreCase("NORMAL")) {
				viewHolder.alertCriticality
						.setImageResource(R.drawable.ic_alert_warning_green);
			}
			// Nurse calls hide the criticality icon; this check is case-sensitive, unlike the
			// label check above.
			if (alertCategory.equals("NURSECALL")) {
				viewHolder.alertCriticality.setVisibility(View.GONE);
			} else {
				viewHolder.alertCriticality.setVisibility(View.VISIBLE);
			}
		}
		if (alert.isResolved()) {
			viewHolder.resolved.setVisibility(View.VISIBLE);
		} else {
			viewHolder.resolved.setVisibility(View.GONE);
		}
		// Accept and decline show only for an unanswered alert (status 0), and only when the user
		// has an escalation path and the escalation license is enabled and unexpired. The block
		// below hides them again for status 1 or 2.
		if (alert.getResponseStatus() == 0
				&& MobileCare.getAppUser().isEscalationPathAvailable()
				&& MCLicenseManager.isEscalationEnabled()
				&& !MCLicenseManager.isEscalationExpired()) {
			viewHolder.acceptLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.acceptLayout.setVisibility(View.GONE);
		}
		// Status codes match what AcknowledgeAlertAction writes: 0 means no response and hides the
		// text, 1 is accepted in green, 2 is declined in red.
		if (alert.getResponseStatus() == 0)
			viewHolder.alertStatusText.setVisibility(View.GONE);
		else if (alert.getResponseStatus() == 2) {
			viewHolder.acceptLayout.setVisibility(View.GONE);
			viewHolder.alertStatusText.setVisibility(View.VISIBLE);
			viewHolder.alertStatusText.setText(R.string.declined);
			viewHolder.alertStatusText.setTextColor(mActivity.getResources()
					.getColor(R.color.red));
		} else if (alert.getResponseStatus() == 1) {
			viewHolder.acceptLayout.setVisibility(View.GONE);
			viewHolder.alertStatusText.setVisibility(View.VISIBLE);
			viewHolder.alertStatusText.setText(R.string.accepted);
			viewHolder.alertStatusText.setTextColor(mActivity.getResources()
					.getColor(R.color.green));
		}



		// Long press toggles the alert's delete selection. Returning true consumes the event, so
		// the click listener does not also run for the same press.
		viewHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (alert.isSlectedForDelete()) {
					onAlertSelectForDeleteListener.onRemoveFromDeleteList(alert);
				} else {
					onAlertSelectForDeleteListener.onAddToDeleteList(alert);
				}
				return true;
			}
		});
		// Plain taps toggle selection only while at least one alert is selected, so selection mode
		// starts with a long press. The size is read at bind time, so rows begin toggling on tap
		// only after the list is redrawn following the first selection; with none selected the
		// listener is removed.
		if(onAlertSelectForDeleteListener.getSelecetdAlerts().size() > 0) {
			viewHolder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alert.isSlectedForDelete()) {
						onAlertSelectForDeleteListener.onRemoveFromDeleteList(alert);
					} else {
						onAlertSelectForDeleteListener.onAddToDeleteList(alert);
					}
				}
			});
		}else {
			viewHolder.view.setOnClickListener(null);
		}

	}

	/**
	 * Fills the reply-to contact panel that alerts with a link show. The avatar loads through the
	 * shared downloader, keyed by reply-to id and avatar LUT, alongside the name, department, role
	 * and presence icons.
	 */
	private void setLabResultViews(MCStaticClasses.AlertRowHolder viewHolder, Alert alert) {
		viewHolder.labResultAttachmentLayout.setVisibility(View.VISIBLE);
		if (MCLicenseManager.isVideoEnabled() && !MCLicenseManager
				.isVideoExpired()) {
			viewHolder.videoCallImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.videoCallImage.setVisibility(View.GONE);
		}
		String fullName = MCUtil.formatName(alert.getReplyToTitle(),
				alert.getReplyToFirstName(), alert.getReplyToLastName());
		userAvtarDownloader.downloadUserAvtar(alert.getReplyTo(),
				alert.getReplyToAvtarLUT(), viewHolder.labUserAvtarImage,
				fullName);
		viewHolder.userNameText.setText(fullName);
		viewHolder.userDepartment.setText(alert.getReplyToDepartment());
		viewHolder.userRoleText.setText(alert.getReplyToRole());

		// The report label is the link content type followed by a space.
		viewHolder.labResultReportName.setText(alert.getLinkContentType() + " ");
		// Available shows the green status icon and client type, busy shows red. Offline, DND and
		// away share the gray icon and hide the client type.
		switch (alert.getMCStatus()) {
		case MCConstants.MC_AVAILABLE:
			viewHolder.messageStatusImage.setBackgroundResource(R.drawable.call_on);
			viewHolder.clientType.setVisibility(View.VISIBLE);
			MCUtil.setUserClientType(mActivity, viewHolder.clientType,
					alert.getLoginDeviceType(),
					mActivity.getResources().getColor(R.color.green));
			break;
		case MCConstants.MC_BUSY:
			viewHolder.messageStatusImage.setBackgroundResource(R.drawable.red_busy);
			viewHolder.clientType.setVisibility(View.VISIBLE);
			MCUtil.setUserClientType(mActivity, viewHolder.clientType,
					alert.getLoginDeviceType(),
					mActivity.getResources().getColor(R.color.red));

			break;
		case MCConstants.MC_OFF_LINE:
		case MCConstants.MC_DND:
		case MCConstants.MC_AWAY:

			viewHolder.messageStatusImage.setBackgroundResource(R.drawable.away_gray);
			viewHolder.clientType.setVisibility(View.GONE);

			break;
		}
		// On-call offline hides the icon; available shows the online icon.
		switch (alert.getOnCallStatus()) {
		case MCConstants.ONCALL_OFF_LINE:
			viewHolder.onCallStatusImage.setVisibility(View.GONE);
			break;

		case MCConstants.ONCALL_AVAILABLE:
			viewHolder.onCallStatusImage
					.setBackgroundResource(R.drawable.online_icon);
			viewHolder.onCallStatusImage.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Looks up every child view once and stores the holder as the view's tag; getView relies on
	 * that tag to skip this work on reuse.
	 */
	private void initialiseView(MCStaticClasses.AlertRowHolder viewHolder, View view) {
		viewHolder.labUserDetailsLayout = (LinearLayout) view
				.findViewById(R.id.lab_user_details_layout);
		viewHolder.alertCategoryText = (TextView) view
				.findViewById(R.id.alert_category_text);
		viewHolder.ipbxCallImage = (ImageView) view
				.findViewById(R.id.img_ipbx_call);
		// The word label forwards its tap to the IPBX icon. callOnClick runs whatever listener the
		// icon holds at tap time, which is the one getView set for the row's current alert.
		view.findViewById(R.id.img_ipbx_call_word).setOnClickListener(v -> viewHolder.ipbxCallImage.callOnClick());
		viewHolder.alertTimeText = (TextView) view.findViewById(R.id.time_text);
		viewHolder.alertText = (TextView) view.findViewById(R.id.alert_text);
		viewHolder.labUserAvtarImage = (ImageView) view
				.findViewById(R.id.contact_list_profile_icon);
		viewHolder.userNameText = (TextView) view
				.findViewById(R.id.contact_full_name);
		viewHolder.userDepartment = (TextView) view
				.findViewById(R.id.contact_department);
		viewHolder.userRoleText = (TextView) view.findViewById(R.id.contact_role);
		viewHolder.audioCallImage = (FrameLayout) view
				.findViewById(R.id.contact_call);
		viewHolder.videoCallImage = (FrameLayout) view
				.findViewById(R.id.contact_video_call);
		viewHolder.messageImage = (FrameLayout) view
				.findViewById(R.id.contact_message);
		viewHolder.labResultAttachmentLayout = (LinearLayout) view
				.findViewById(R.id.attachment_layout);
		viewHolder.labResultReportName = (TextView) view
				.findViewById(R.id.lab_report_name);
		viewHolder.labReportPatientLayout = (LinearLayout) view
				.findViewById(R.id.lab_report_patient_layout);
		viewHolder.labReportPatient = (TextView) view
				.findViewById(R.id.lab_report_patient);
		viewHolder.alertCriticality = (ImageView) view
				.findViewById(R.id.alert_criticality);
		viewHolder.acceptLayout = (LinearLayout) view
				.findViewById(R.id.accept_decline_layout);
		viewHolder.accept = view.findViewById(R.id.accept);
		viewHolder.decline = view.findViewById(R.id.decline);
		viewHolder.alertStatusText = (TextView) view
				.findViewById(R.id.alert_status);
		viewHolder.messageStatusImage = (ImageView) view
				.findViewById(R.id.msg_status_icon);
		viewHolder.onCallStatusImage = (ImageView) view
				.findViewById(R.id.call_status_icon);
		viewHolder.clientType = (TextView) view
				.findViewById(R.id.contact_client_type);
		viewHolder.resolved = (ImageView) view.findViewById(R.id.resolved);
		viewHolder.occurredTime = (TextView) view.findViewById(R.id.occurred_time);
		// Keeps the row root so bindViews can set its background and its row-level click
		// listeners.
		viewHolder.view = view;
		view.setTag(viewHolder);

	}

	public interface AlertAttachmentClickListener {

		/**
		 * Tablet hook: receives the parsed attachment in place of the phone screen launch.
		 */
		void onAttachmentClick(EChartReportAttachment eChartReportAttachment);
	}

	/**
	 * Sends the accept or decline response for one alert. params[0] is "ACCEPTED" or "DECLINED",
	 * as passed by the row buttons. It is an inner class so onPostExecute can use mActivity and
	 * notifyDataSetChanged.
	 */
	public class AcknowledgeAlertAction extends
			AsyncTask<String, String, Boolean> {

		private final String alertId;
		private String acceptStatus;
		private final Alert alertToUpdate;

		public AcknowledgeAlertAction(Alert alertToUpdate) {

			this.alertToUpdate = alertToUpdate;
			this.alertId = alertToUpdate.getId();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean response = false;
			// The status is kept in a field so onPostExecute, on the main thread, can map it to a
			// response code.
			acceptStatus = params[0];
			try {
				// Success means acknowledgeAlertResponse returned true without one of the
				// listed exceptions.
				response = MCController.getInstance().acknowledgeAlertResponse(alertId,
						acceptStatus);
			} catch (NetworkException | IOException
					| UnavailableStorageException e) {
				// Any listed exception leaves response false, which onPostExecute handles as a
				// failure.
				LogAdapter.trace("AcknowledgeAlertAction", e);
			}

			return response;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// The local alert is updated only on success. This is what bindViews reads to show the
			// status. On failure the rows are redrawn from it, so the buttons show again.
			if (aBoolean) {
				// "ACCEPTED" becomes 1 and anything else 2, the codes bindViews reads back on the
				// next redraw.
				alertToUpdate.setResponseStatus(acceptStatus
						.equals("ACCEPTED") ? 1 : 2);
			} else {
				Toast.makeText(mActivity, R.string.server_connection_error, Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Downloads an alert link to a local file unless the file is already there, then hands it to
	 * another app with ACTION_VIEW. A progress dialog shows only while a download is actually
	 * needed.
	 */
	public class DownloadAlertAttachmentTask extends
			AsyncTask<String, String, File> {
		File linkFile;
		Context mSourceActivity;
		String linkURL, linkTYPE;

		MCCustomProgressDialog downloadAudioProgress;

		DownloadAlertAttachmentTask(File linkFile, Context mSourceActivity) {
			this.linkFile = linkFile;
			this.mSourceActivity = mSourceActivity;
		}

		@Override
		protected File doInBackground(String... linkUrls) {
			linkURL = linkUrls[0];
			linkTYPE = linkUrls[1];

			// An existing file is treated as a cached copy and not fetched again, since file names
			// come from the alert id.
			if (linkFile != null && !linkFile.exists()) {
				try {
					MCController.getInstance().downloadAlertLink(linkURL,
							linkFile.getAbsolutePath());
				} catch (NetworkException | IOException e) {

					// On failure the file is still returned; onPostExecute decides between opening
					// it and the failure toast by checking whether the file exists.
					e.printStackTrace();
				}
			}

			return linkFile;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			if (result.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri apkURI = null;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					apkURI = Uri.fromFile(result);
				} else {
					apkURI = FileProvider.getUriForFile(mSourceActivity,
							"com.fenranex.aconyx.mc.fileprovider",
							result);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				intent.setDataAndType(apkURI, linkTYPE);
				mSourceActivity.startActivity(intent);
			} else {
				Toast.makeText(MobileCare.app, R.string.msg_download_failed,
						Toast.LENGTH_SHORT).show();
			}
			// A dialog exists only if onPreExecute created one, that is, only when a download ran.
			if (downloadAudioProgress != null && downloadAudioProgress.isShowing()) {
				downloadAudioProgress.dismiss();

			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground and checks the same condition, so a
			// cached file opens with no dialog.
			if (linkFile != null && !linkFile.exists()) {
				if (downloadAudioProgress != null && downloadAudioProgress.isShowing())
					return;
				downloadAudioProgress = new MCCustomProgressDialog(
						mActivity, false,
						R.string.downloading_attachment_progress);
				downloadAudioProgress.show();

			}
		}
	}

	// Builds an attachment from the pipe-separated fields; fewer than 4 fields yields null.
	private EChartReportAttachment getEchartAttachment(String[] lst) {
		EChartReportAttachment alertAttachment = null;
		if (lst.length == 4) {
			alertAttachment = new EChartReportAttachment(lst[0], "", lst[1],
					lst[2], lst[3], "", "", "", "");
		} else if (lst.length == 5) {
			alertAttachment = new EChartReportAttachment(lst[0], "", lst[1],
					lst[2], lst[3], lst[4], "", "", "");
		} else if (lst.length == 6) {
			alertAttachment = new EChartReportAttachment(lst[0], "", lst[1],
					lst[2], lst[3], lst[4], lst[5], "", "");
		} else if (lst.length == 7) {
			alertAttachment = new EChartReportAttachment(lst[0], "", lst[1],
					lst[2], lst[3], lst[4], lst[5], lst[6], "");
		} else if (lst.length == 8) {
			alertAttachment = new EChartReportAttachment(lst[0], lst[7], lst[1],
					lst[2], lst[3], lst[4], lst[5], lst[6], "");
		} else if (lst.length >= 9) {
			alertAttachment = new EChartReportAttachment(lst[0], lst[7], lst[1],
					lst[2], lst[3], lst[4], lst[5], lst[6], lst[8]);
		}
		return alertAttachment;
	}

	/**
	 * Refuses with a toast when the user's patient link is disabled. Otherwise tablets delegate
	 * the parsed attachment to the listener, and phones open a patient screen chosen by report id.
	 */
	private void openPatientAttachment(@Nullable String attachment) {

		if (!MobileCare.getAppUser().isPatientLinkEnabled()) {

			Toast.makeText(
					mActivity,
					mActivity.getString(R.string.patient_disabled_msg),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (attachment != null && !attachment.trim().isEmpty()) {
			EChartReportAttachment eChartReportAttachment = getEchartAttachment(attachment
					.split("\\|"));
			String patientMRN = eChartReportAttachment.getPatientMRN();
			String visiDevice = eChartReportAttachment.getmVisiDevice();
			if (MobileCare.sIsTablet) {
				if (attachmentClickListener != null)
					attachmentClickListener
							.onAttachmentClick(eChartReportAttachment);
			} else {
				// The report id is parsed as a decimal int; for example, "5" opens lab results.
				// Ids with no case here, such as 14 or 18, do nothing.
				int reportId = Integer.parseInt(eChartReportAttachment
						.getReportId());

				// The launching activity's class name is passed to most screens so each one knows
				// where it was opened from.
				String parentClsName = mActivity.getClass().getName();
				// The report id selects which patient screen to open.
				switch (reportId) {
				case 1:
					MCPatientHomeScreen.actionMCPatientHomeScreen(mActivity,
							eChartReportAttachment.getPatientId(), patientMRN,
							false);
					break;
				case 2:
					MCPatientDetails.actionMCPatientDetails(mActivity,
							parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false);
					break;
				case 3:

					MCPatientVitalSigns.actionMCPatientVitalSigns(mActivity,
							parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false, visiDevice);
					break;
				case 4:
					MCPatientVitalSignGraph.actionMCPatientVitalSignDetails(
							mActivity, parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false, visiDevice);
					break;
				case 5:
					MCPatientLabResult.actionPatientLabResult(mActivity,
							parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false);
					break;
				case 6:
					// Report 6 splits on the report name: "Monitor details", in any case, opens
					// the monitor screen, and anything else opens the lab result detail for the
					// attachment's lab result id.
					if (eChartReportAttachment.getReportName() != null
							&& eChartReportAttachment.getReportName()
									.equalsIgnoreCase(
											"Monitor details")) {
						PatientMonitorActivity.openMonitorDetailsActivity(
								mActivity, getClass().getName(),
								eChartReportAttachment.getPatientId(),
								patientMRN, false, visiDevice);
					} else {
						MCPatientLabResultDetail.actionPatientLabResultDetail(
								mActivity, parentClsName,
								eChartReportAttachment.getPatientId(),
								patientMRN,
								eChartReportAttachment.getLabResultId(), false);
					}
					break;
				case 7:
					MCPatientLabResultHistory.actionMCLabResultDetails(
							mActivity,
							eChartReportAttachment.getPatientId(),
							patientMRN,
							eChartReportAttachment.getLabResultId(), false);
					break;
				case 8:
					MCPatientMedication.actionMCPatientMedication(mActivity,
							parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false);

					break;
				case 9:
					MCPatientClinicalNotes.actionPatientClinicalNotes(
							mActivity, parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false);

					break;
				case 10:
					MCPatientImagingReport.actionMCPatientReport(mActivity,
							parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false);

					break;
				case 11:
					MCPatientImagingDetail.actionPatientImageReportDetail(
							mActivity, parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							eChartReportAttachment.getReportOrderType(),
							eChartReportAttachment.getReportOrderNumber(),
							false);
					break;
				case 12:
					MCPatientVitalSignTable.actionMCPatientVitalSignDetails(
							mActivity, parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false, visiDevice);
					break;
				case 13:
					MCPatientImagingGroup.actionMCPatientReportGroup(mActivity,
							parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							eChartReportAttachment.getLabResultId(), false);
					break;
				case 15:
					PatientMonitorActivity.openMonitorDetailsActivity(
							mActivity, getClass().getName(),
							eChartReportAttachment.getPatientId(), patientMRN,
							false, visiDevice);
					break;
				case 16:
					PatientMonitorOnGraphActivity.openPatientMonitorOnGraphActivity(
							mActivity, parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false, visiDevice);
					break;
				case 17:
					PatientMonitorOnTableActivity.openPatientMonitorOnTableActivity(
							mActivity, parentClsName,
							eChartReportAttachment.getPatientId(), patientMRN,
							false, visiDevice);
					break;
				case 19:
					// Report 19 opens the workflow screen only under a valid workflow license, and
					// first fetches the patient asynchronously through getPatientInfo.
					if (MCLicenseManager.isWorkFlowFeatureEnabled()
							&& !MCLicenseManager.isWorkflowFeatureExpired()) {
						getPatientInfo(mActivity, eChartReportAttachment,
								new OnPatientInfoRecievedListener() {
									@Override
									public void onSucess(
											EChartPatient eChartPatient) {
										PatientWorkFlowActivity.action(
												mActivity, eChartPatient);
									}

									@Override
									public void onError(String message) {
										Toast.makeText(mActivity, message,
												Toast.LENGTH_LONG).show();
									}

								});

					} else {
						Toast.makeText(
								mActivity,
								mActivity
										.getString(R.string.workflow_disabled_msg),
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}

	}

	/**
	 * Fetches lab result history for the attachment's patient id, MRN and lab result id, then
	 * reports its patient through the listener on the main thread. A non-cancelable dialog blocks
	 * input until then. A null context or no network returns without calling the listener.
	 */
	public static void getPatientInfo(Context context,
			final EChartReportAttachment eChartReportAttachment,
			final OnPatientInfoRecievedListener onPatientInfoRecievedListener) {
		if (context == null)
			return;
		if (!MCUtil.isNetworkConnected()) {
			Toast.makeText(context, "Please Enable Internet",
					Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog progressDialog;

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please Wait..");
		progressDialog.show();

		new AsyncTask<String, Void, EChartLabResultHistoryMain>() {

			// Stays null if the fetch throws, which sends the result down the error path.
			EChartLabResultHistoryMain mMonitorReports;

			@Override
			protected EChartLabResultHistoryMain doInBackground(
					String... params) {
				try {
					mMonitorReports = MCController.getInstance()
							.fetchLabResultHistory(
									eChartReportAttachment.getPatientId(),
									eChartReportAttachment.getPatientMRN(),
									eChartReportAttachment.getLabResultId());
				} catch (EChartException e) {
					LogAdapter
							.trace("GetMonitorDetailsFromServerAsync", e);
				} catch (IOException e) {
					LogAdapter
							.trace("GetMonitorDetailsFromServerAsync", e);
				} catch (NetworkException e) {
					LogAdapter
							.trace("GetMonitorDetailsFromServerAsync", e);
				}
				return mMonitorReports;
			}

			@Override
			protected void onPostExecute(
					EChartLabResultHistoryMain data) {
				super.onPostExecute(data);
				progressDialog.dismiss();
				// Success needs a patient with a non-blank MRN; for example, an MRN of "  " trims
				// to length 0 and calls onError.
				if (data == null
						|| data.getPatientInfo() == null
						|| data.getPatientInfo().getPatientMRN() == null
						|| data.getPatientInfo().getPatientMRN().trim()
								.length() <= 0) {
					onPatientInfoRecievedListener
							.onError("Something went wrong.Try Again");
					return;
				}
				if (data.getPatientInfo() != null)
					onPatientInfoRecievedListener.onSucess(data
							.getPatientInfo());
				else
					onPatientInfoRecievedListener
							.onError("No Data Found for workflow");
			}

		}.execute();

	}

	/**
	 * Callback for getPatientInfo; only one of the two methods runs, once, on the main thread.
	 */
	public interface OnPatientInfoRecievedListener {
		void onSucess(EChartPatient echartPatient);

		void onError(String msg);
	}

	/**
	 * bindViews reads each Alert's own selection flag for the background and this list's size for
	 * tap behaviour, so an implementation should keep the two in step and then refresh the
	 * adapter.
	 */
	public interface OnAlertSelectForDeleteListener {
		void onAddToDeleteList(Alert alertToDelete);

		void onRemoveFromDeleteList(Alert alertToDelete);

		List<Alert> getSelecetdAlerts();
	}

	/**
	 * Returns the same list the adapter draws from, so a change made through it shows after
	 * notifyDataSetChanged.
	 */
	public List<Alert> getAlertList() {
		return mData;
	}
}
