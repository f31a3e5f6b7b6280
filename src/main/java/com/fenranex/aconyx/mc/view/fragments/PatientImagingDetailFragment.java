/*
 * Loads one imaging report for a patient in the background each time the fragment starts, and
 * shows it under a patient header. onStart reads the arguments, binds the views, runs
 * PopulatePatientLabResultDetailAsyncTask and sets the right header button from the attachment
 * flags. The task's onPostExecute fills the report section first, then the header, and stores the
 * patient model in mPatientInfo. onClick later reads that model for calls, messages, notes and
 * report attachment. On tablets the actions go through host-activity callbacks and back
 * navigation; on phones they start activities or finish the host.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ReportAttachmentDownloader;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.MCReportAttachmentViewer;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartImagingReport;
import com.fenranex.aconyx.mcf.echart.EChartImagingReportDetailMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

public class PatientImagingDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Patient id and MRN come from the arguments. They are the first two task parameters and also
	 * drive header-tap navigation, which does not wait for mPatientInfo.
	 */
	private String mPatientId;
	private String mPatientMRNStr;
	/**
	 * Set in onAttach only when the host activity implements the header listener; otherwise it
	 * stays null. It is read only on the tablet branches of the header tap.
	 */
	private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;

	// Demographics model class
	private EChartPatient mPatientInfo = new EChartPatient();

	// Screen main view
	private RelativeLayout mHeader;
	/**
	 * Root layout. initViews hides it and updatePatientInfo shows it, so nothing appears until
	 * patient data has loaded. onStart also compares it with the current view to decide whether
	 * views must be bound again.
	 */
	private RelativeLayout mParentView;
	/**
	 * Host activity saved in onAttach. It is used as the Context for dialogs, toasts and
	 * downloads, and as the target of setResult, finish and onBackPressed.
	 */
	private Activity actContext;
	private TextView mTitleLeft, mTitleCentre, mTitleRight;
	/**
	 * Shared avatar downloader from getInstance; initViews gives it its placeholder bitmap before
	 * updatePatientInfo asks it for an avatar.
	 */
	private MCPatientAvatarDownloader patientAvtarDownloader;
	private TextView mAddNotes;

	// Header view
	private ImageView mImgAvtar, mGendarIcon, mConfidential;
	private TextView mPatientFullName, mPatientAge, mPatientGender, mPatientRoomLocationName;
	private TextView mPatientRoomLocation;
	private TextView mPatientMRN;
	private TextView mPatientBedId;

	// Imageing Report Detail view
	private boolean isMsgAttachment;
	private TextView mProcessName;
	private LinearLayout mStatusLayout;
	private TextView mStatusValue;
	private LinearLayout mUrgencyLayout;
	private TextView mUrgency;
	private TextView mColectedFrom;
	private RelativeLayout mViewAttachment;
	private ImageView mReportIcon;
	private ReportAttachmentDownloader mReportAttDownloader;
	private TextView mFindings;
	private TextView mVerifiedBy;
	/**
	 * Bound in initViews rather than in showImageReportDetail, so it already exists when the
	 * verifier check hides it.
	 */
	private LinearLayout imaging_detail_verified_layout;
	private TextView mDate;
	private RelativeLayout mDetailReportView;
	private RelativeLayout mImageDetailLayout;

	// Call DetailView
	private LinearLayout patientCommunicationlayout, videoCallLayout, audioCallLayout, messageLayout;

	/**
	 * Filled from the loaded report's procedure in onPostExecute. Only the tablet attach and
	 * contact-dialog paths pass it on; the phone paths pass an empty string instead.
	 */
	private String mLabResultId;
	/**
	 * Report type and number from the arguments. They are the third and fourth task parameters and
	 * are forwarded unchanged whenever the report is attached or shared.
	 */
	private String mImagingReportType;
	private String mImagingReportNo;
	/**
	 * Read from the "call_attachment" argument. It hides the right header button unless
	 * isMsgAttachment is also set.
	 */
	private boolean isAttachment;
	
	/**
	 * Set only when the host implements the attachment listener. The tablet message-attachment
	 * branch of onClick calls it.
	 */
	private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
	/**
	 * Read from "KEY_HIDE_CLINICIAN"; when true, onStart removes the right header button whatever
	 * the other flags say.
	 */
	private boolean hideClinician;
	private String mReportName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout. All view lookups wait until onStart, when getView() returns
		// this inflated view.
		return inflater.inflate(R.layout.patient_image_report_detail_screen, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		// Each listener cast has its own try block, so a host that implements only one interface
		// still gets that one field set; the other stays null.
		super.onAttach(activity);
		actContext = activity;
		try {
			mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) actContext;
		} catch (ClassCastException e) {
		}
		try {
			mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) actContext;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Arguments are read again on every start, so the flags and ids always match the current
		// bundle.
		Bundle data = getArguments();
		if (data != null) {
			extractDataFromBundle(data);
		}
		// Views are looked up again whenever the fragment has a new view. mParentView is the marker,
		// so a later onStart on the same view reuses the existing references and only repeats the
		// fetch and the title changes below.
		if (mParentView == null || mParentView != getView().findViewById(R.id.parent_layout)) {
			initViews();
		}

		// Uses the thread-pool executor rather than the default serial one. Parameter order must
		// match doInBackground: id, MRN, report type, report number. The fetch repeats on every
		// onStart, for example when the user returns from a call screen.
		new PopulatePatientLabResultDetailAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPatientId,
				mPatientMRNStr, mImagingReportType, mImagingReportNo);
		// Right-button rules, traced: isAttachment true with no message flag leaves it INVISIBLE,
		// because the final else-if is false. The message flag turns it into an "attach" button
		// with no background. GONE for a staff-assignment host or hideClinician overrides both.
		if (isAttachment) {
			mTitleRight.setVisibility(View.INVISIBLE);
		}
		
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		if(getActivity() instanceof MCTStaffAssignment || hideClinician){
			mTitleRight.setVisibility(View.GONE);	
		}else if (!isAttachment || isMsgAttachment){
			mTitleRight.setVisibility(View.VISIBLE);	
		}

	}

	// get all information from bundle
	public void extractDataFromBundle(Bundle data) {
		// Keys must match what the caller put in the bundle. A missing string key yields null; a
		// missing boolean yields false.
		mPatientId = data.getString("patient_id");
		mPatientMRNStr = data.getString("patient_mrn");
		mImagingReportType = data.getString("imaging_report_type");
		mImagingReportNo = data.getString("imaging_report_no");

		isAttachment = data.getBoolean("call_attachment");
		isMsgAttachment = data.getBoolean("pat_rec_att");
		hideClinician = data.getBoolean("KEY_HIDE_CLINICIAN");
		
		// The report name is read only when the device is a tablet.
		if(MobileCare.sIsTablet){
			mReportName = data.getString("report_name");
		}
	}

	// Initialize whole view
	private void initViews() {
		// header
		mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
		// The back arrow is drawn as the left compound drawable, with 10 pixels of padding before
		// the text; tapping it reaches selDeviceBack through onClick.
		Drawable leftArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(leftArrow, null, null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) getView().findViewById(R.id.patient_header_centre);

		mTitleRight = (TextView) getView().findViewById(R.id.patient_header_right_most);
		// Default label is "clinicians"; onStart may relabel the button or hide it afterwards.
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);

		mParentView = (RelativeLayout) getView().findViewById(R.id.parent_layout);
		mParentView.setVisibility(View.INVISIBLE);

		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
				R.drawable.avatar));

		// refresh date formats
		MCFHelper.getInstance(actContext).refreshDateFormats(actContext);

		// Call View
		patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
		audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);
		imaging_detail_verified_layout = (LinearLayout) getView().findViewById(R.id.imaging_detail_verified_layout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);

		// The call, video and message row appears only when the monitor feature is enabled and not
		// expired. updatePatientInfo applies the same check to the Add Notes button.
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		} else {
			patientCommunicationlayout.setVisibility(View.GONE);
		}
	}

	// Update header information of patient
	private void updatePatientInfo(EChartPatient pro) {
		// The header click listener is attached only here, so header taps do nothing until the
		// first successful load. Views are looked up again on each call.
		mHeader = (RelativeLayout) getView().findViewById(R.id.patient_header);
		mHeader.setOnClickListener(this);
		mParentView.setVisibility(View.VISIBLE);
		// get demographics information
		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
		patientAvtarDownloader.downloadPatientAvatar(pro.getPatientId(), pro.getPatientAvatarLUT(), mImgAvtar,
				pro.getFullName());

		mPatientFullName = (TextView) getView().findViewById(R.id.patient_full_name);
		mPatientFullName.setText(pro.getFullName());

		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		// The age is followed by a " | " separator, so it reads, for example, "42 | M" next to the
		// gender text.
		mPatientAge.setText(pro.getAge() + " | ");

		mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
		mPatientGender.setText(pro.getGender());

		mPatientRoomLocationName = (TextView) getView().findViewById(R.id.patient_room_location_name);
		String roomLocationName = pro.getRoomLocationName();
		// A trailing space is added only to a non-empty name: "Ward A" becomes "Ward A ", while ""
		// stays "". The getter must not return null, since equalsIgnoreCase is called on it.
		mPatientRoomLocationName.setText(roomLocationName.equalsIgnoreCase("") ? roomLocationName
				: (roomLocationName + " "));

		mPatientRoomLocation = (TextView) getView().findViewById(R.id.patient_room_location);
		String roomLocation = pro.getRoomLocation();
		// Same pattern with a comma: "Room 5" becomes "Room 5, ", and an empty value adds nothing.
		mPatientRoomLocation.setText(roomLocation.equalsIgnoreCase("") ? roomLocation : (roomLocation + ", "));

		mPatientBedId = (TextView) getView().findViewById(R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(pro.getRoomId(), pro.getBedId()));

		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn) + " " + pro.getPatientMRN());

		mGendarIcon = (ImageView) getView().findViewById(R.id.patient_gender_icon);
		// The gender icon is set only for "M" or "F", in any case. Any other value leaves the
		// layout's default background.
		if (pro.getGender().equalsIgnoreCase("M")) {
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else if (pro.getGender().equalsIgnoreCase("F")) {
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}

		mConfidential = (ImageView) getView().findViewById(R.id.patient_conf_icon);
		// The confidential icon is shown for "Y" or "1", in any case. It is never hidden here, so
		// other values rely on the layout's initial visibility.
		if (pro.getConfidential().equalsIgnoreCase("Y") || pro.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}

		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
		// Some layouts have no Add Notes view, so the lookup can return null.
		if (mAddNotes != null) {
			if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
				mAddNotes.setVisibility(View.VISIBLE);
			} else {
				mAddNotes.setVisibility(View.GONE);
			}
			mAddNotes.setOnClickListener(this);
		}

	}

	// Update Image report Detail
	private void showImageReportDetail(final EChartImagingReport lrDetail) {

		// Title of the imaging report
		mTitleCentre.setText(lrDetail.getProcedure());

		// This container is made visible when at least one of procedure, status or urgency is
		// non-empty. Otherwise it keeps the layout's visibility.
		mImageDetailLayout = (RelativeLayout) getView().findViewById(R.id.imaging_details_layout);

		// Radiology Report Name
		mProcessName = (TextView) getView().findViewById(R.id.imaging_detail_process_name);
		if (!lrDetail.getProcedure().equalsIgnoreCase("")) {
			mProcessName.setText(lrDetail.getProcedure());
			mProcessName.setVisibility(View.VISIBLE);
			mImageDetailLayout.setVisibility(View.VISIBLE);
		}

		// Status Layout

		mStatusLayout = (LinearLayout) getView().findViewById(R.id.imaging_detail_status_layout);
		mStatusValue = (TextView) getView().findViewById(R.id.imaging_detail_status_value);
		if (!lrDetail.getReportStatus().equalsIgnoreCase("")) {
			mStatusValue.setText(lrDetail.getReportStatus());
			mStatusLayout.setVisibility(View.VISIBLE);
			mImageDetailLayout.setVisibility(View.VISIBLE);
		}

		// Urgency Layout
		mUrgencyLayout = (LinearLayout) getView().findViewById(R.id.imaging_detail_urgency_layout);
		mUrgency = (TextView) getView().findViewById(R.id.imaging_detail_urgency_value);
		if (!lrDetail.getUrgency().equalsIgnoreCase("")) {
			mUrgency.setText(lrDetail.getUrgency());
			mUrgencyLayout.setVisibility(View.VISIBLE);
			mImageDetailLayout.setVisibility(View.VISIBLE);
		}

		// Collected From Layout

		mColectedFrom = (TextView) getView().findViewById(R.id.imaging_detail_collected_value);
		// Only a positive order date is formatted. Zero or a negative value clears the text
		// instead.
		if (lrDetail.getOrderDate() > 0) {
			mColectedFrom.setText(MCFHelper.getInstance(actContext).formatDateTime(lrDetail.getOrderDate()));
		} else {
			mColectedFrom.setText("");
		}

		// View Attachment Layout
		mViewAttachment = (RelativeLayout) getView().findViewById(R.id.imaging_attachment_layout);
		// The listener captures lrDetail, so a click opens this report's image URL. The viewer
		// title is the procedure followed directly by the order number, for example "Chest X-Ray"
		// and "123" giving "Chest X-Ray123".
		mViewAttachment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				MCReportAttachmentViewer.actionMCReportAttachmentViewer(actContext, lrDetail.getImageReportUrl(),
						lrDetail.getProcedure() + lrDetail.getOrderNo());
			}
		});

		// The URL is trimmed first. Empty text and the literal "null" in any case both count as no
		// attachment and remove the row; otherwise a thumbnail is fetched, keyed by the order
		// number.
		String attFileURL = lrDetail.getImageReportUrl().trim();
		if (attFileURL == null || attFileURL.length() == 0 || attFileURL.equalsIgnoreCase("null")) {
			mViewAttachment.setVisibility(View.GONE);
		} else {
			mReportIcon = (ImageView) getView().findViewById(R.id.imaging_detail_report_icon);
			mReportAttDownloader = ReportAttachmentDownloader.getInstance();
			mReportAttDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
					R.drawable.report_pic));

			mReportAttDownloader.fetchReportAttachment(lrDetail.getImageReportUrl(), lrDetail.getOrderNo(), mReportIcon);

		}

		// Findings

		mFindings = (TextView) getView().findViewById(R.id.imaging_detail_finding_value);
		mFindings.setText(lrDetail.getFindings());

		// VerifiedBy
		mVerifiedBy = (TextView) getView().findViewById(R.id.imaging_detail_verified_value);
		// A missing verifier makes the row INVISIBLE, not GONE, so it keeps its space. The text is
		// still set on the next line.
		if (lrDetail.getVerifier() == null || lrDetail.getVerifier().equalsIgnoreCase("")) {
			imaging_detail_verified_layout.setVisibility(View.INVISIBLE);
		}
		mVerifiedBy.setText(lrDetail.getVerifier());

		// Date
		mDate = (TextView) getView().findViewById(R.id.imaging_detail_date_value);
		// Same rule as the order date: only a positive verified date is formatted, and anything
		// else clears the text.
		if (lrDetail.getVerifiedDate() > 0) {
			mDate.setText(MCFHelper.getInstance(actContext).formatDateTime(lrDetail.getVerifiedDate()));
		} else {
			mDate.setText("");
		}

		// View Report Layout
		mDetailReportView = (RelativeLayout) getView().findViewById(R.id.imaging_detail_view_report_layout);
		mDetailReportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				MCReportAttachmentViewer.actionMCReportAttachmentViewer(actContext, lrDetail.getReportUrl(),
						lrDetail.getProcedure() + lrDetail.getOrderNo());
			}
		});

		// Same missing-URL rule as the attachment: trimmed empty text or "null" removes the View
		// Report row.
		String reportUrl = lrDetail.getReportUrl().trim();
		if (reportUrl == null || reportUrl.length() == 0 || reportUrl.equalsIgnoreCase("null")) {
			mDetailReportView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 1111 with RESULT_OK, the returned intent becomes the host activity's
		// result and the host finishes. Other codes and results are ignored.
		switch (requestCode) {
		case 1111:
			if (resultCode == Activity.RESULT_OK) {
				actContext.setResult(Activity.RESULT_OK, data);
				actContext.finish();
			}
			break;
		}
	}

	/**
	 * Perform backAction based on the device type
	 */
	public void selDeviceBack() {
		// On a tablet the host handles back itself; on a phone the whole activity is finished.
		if (MobileCare.sIsTablet) {
			actContext.onBackPressed();
		} else {
			actContext.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click gives haptic feedback first, before the switch on the view id.
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.addNotes: {
			// Add Notes does nothing while the screen is in message-attachment mode.
			if (!isMsgAttachment) {
				if (MobileCare.sIsTablet) {

					// On tablets an attachment holding only patient id, MRN and device flag, plus
					// code 18, is handed to the host. The cast is not guarded, so the host
					// activity must implement OnAttachmentSelectedListener.
					EChartReportAttachment eChartReportAttachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), "", "", "", "", "", "",
							mPatientInfo.getDeviceFlag());
					PatientHomeFragment.OnAttachmentSelectedListener onAttachmentSelectedListener = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
					if (onAttachmentSelectedListener != null) {
						onAttachmentSelectedListener.onAttachmentSelectListener(eChartReportAttachment, isAttachment,
								isMsgAttachment, 18);
					} else {
						PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext,
								mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
					}
				} else {
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext,
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
				}
			}
			break;
		}
		case R.id.patient_header_left: {
			selDeviceBack();
			break;
		}
		case R.id.patient_header_right_most: {

			// Four outcomes: tablet with the message flag calls the attachment callback; tablet
			// without it opens a ContactDialog; phone with it returns a result intent and
			// finishes; phone without it opens the clinician list. All four send report id "11"
			// and the name "Radiology report details".
			if (MobileCare.sIsTablet) {
				if (isMsgAttachment) {
					EChartReportAttachment eChartReportAttachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
							String.valueOf(11), "Radiology report details", mLabResultId,
							mImagingReportType, mImagingReportNo, mPatientInfo.getDeviceFlag());
					mReportAttachedCallBack.onPatientReportAttached(eChartReportAttachment);
				} else {

					ContactDialog contactDg = new ContactDialog(actContext, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
							String.valueOf(11), "Radiology report details", mLabResultId,
							mImagingReportType, mImagingReportNo);
					contactDg.show();
				}
			} else {
				if (isMsgAttachment) {

					// These extra keys are what the caller reads from the result. The lab result
					// id is sent empty here, while the tablet path uses mLabResultId.
					Intent recIntent = new Intent();
					recIntent.putExtra("patient_id", mPatientInfo.getPatientId());
					recIntent.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
					recIntent.putExtra("patient_name", mPatientInfo.getFullName());
					recIntent.putExtra("report_id", String.valueOf(11));
					recIntent.putExtra("report_name", "Radiology report details");
					recIntent.putExtra("lab_result_id", "");
					recIntent.putExtra("imaging_report_type", mImagingReportType);
					recIntent.putExtra("imaging_report_no", mImagingReportNo);

					actContext.setResult(Activity.RESULT_OK, recIntent);
					actContext.finish();
				} else {

					MCAllContact.actionClinicianList(actContext, this.getClass().getName(),
							3, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
							String.valueOf(11), "Radiology report details", "",
							mImagingReportType, mImagingReportNo, mPatientInfo.getDeviceFlag());
				}
			}

			break;
		}
		case R.id.patient_header: {

			// Tablets always delegate to mBackSelectCallBack with both flags. Phones choose the
			// home-screen entry point by flag and then finish this activity in the check below.
			if (isMsgAttachment) {
				if (MobileCare.sIsTablet) {
					mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
				} else {
					MCUtil.visitPatientHomeScreen(actContext, mPatientId, mPatientMRNStr);
				}

			} else if (isAttachment) {
				if (MobileCare.sIsTablet) {
					mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
				} else {
					MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(actContext, this.getClass().getName(),
							mPatientId, mPatientMRNStr, isAttachment);
				}
			} else {
				if (MobileCare.sIsTablet) {
					mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
				} else {
					MCPatientHomeScreen.actionMCPatientHomeScreen(actContext, this.getClass().getName(), mPatientId,
							mPatientMRNStr, false);
				}
			}
			if (!MobileCare.sIsTablet) {
				actContext.finish();
			}
			break;
		}
		case R.id.videoCallLayout: {
			// The contact checker gets mPatientInfo, which is an empty model until the first load
			// succeeds. If the patient is present, a video call starts with the returned address;
			// otherwise the checker's message is shown as a toast.
			PatientAsContactChecker patientAsContactPresenceCheck = new PatientAsContactChecker(
					2, actContext, mPatientInfo,
					new PatientAsContactChecker.PatientAsContactPresenceListener() {
						@Override
						public void onContactPresence(Address patientAsContaxcat) {
							PatientAsContactChecker.makeVideoCall(actContext, patientAsContaxcat);
						}

						@Override
						public void onContactNotPresence(String notPresentmsg) {
							Toast.makeText(actContext, notPresentmsg, Toast.LENGTH_SHORT).show();
						}
					});
			patientAsContactPresenceCheck.execute();
			break;
		}
		case R.id.audioCallLayout: {
			// Same flow as the video case, but a present contact starts an audio call.
			PatientAsContactChecker patientAsContactPresenceCheck = new PatientAsContactChecker(
					1, actContext, mPatientInfo,
					new PatientAsContactChecker.PatientAsContactPresenceListener() {
						@Override
						public void onContactPresence(Address patientAsContaxcat) {
							PatientAsContactChecker.makeAudioCall(actContext, patientAsContaxcat);
						}

						@Override
						public void onContactNotPresence(String notPresentmsg) {
							Toast.makeText(actContext, notPresentmsg, Toast.LENGTH_SHORT).show();
						}
					});
			patientAsContactPresenceCheck.execute();
			break;
		}
		case R.id.messageLayout: {
			// Same flow again, but a present contact gets a chat request.
			PatientAsContactChecker patientAsContactPresenceCheck = new PatientAsContactChecker(
					3, actContext, mPatientInfo,
					new PatientAsContactChecker.PatientAsContactPresenceListener() {
						@Override
						public void onContactPresence(Address patientAsContaxcat) {
							PatientAsContactChecker.makeChatRequest(actContext, patientAsContaxcat);
						}

						@Override
						public void onContactNotPresence(String notPresentmsg) {
							Toast.makeText(actContext, notPresentmsg, Toast.LENGTH_SHORT).show();
						}
					});
			patientAsContactPresenceCheck.execute();
			break;
		}
		}

	}

	// Load the imaging report detail together with the patient demographics
	public class PopulatePatientLabResultDetailAsyncTask extends
			AsyncTask<String, Void, EChartImagingReportDetailMain> {

		int errorCode = 0;
		String errorMessage = null;
		/**
		 * Progress dialog shown in onPreExecute and dismissed on both the failure and the success
		 * paths of onPostExecute.
		 */
		private MCCustomProgressDialog mPopulateDemographicsDialog;

		@Override
		protected EChartImagingReportDetailMain doInBackground(String... params) {
			// Stays null if any of the three caught exceptions occurs. onPostExecute treats null
			// as a failed load.
			EChartImagingReportDetailMain imagingReportDetail = null;
			try {

				imagingReportDetail = MCController.getInstance().fetchPatientImagingReportDetails(params[0], params[1],
						params[2], params[3]);

			} catch (NetworkException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
				e.printStackTrace();
			} catch (IOException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			} catch (EChartException e) {

				e.printStackTrace();
			}
			return imagingReportDetail;
		}

		@Override
		protected void onPostExecute(EChartImagingReportDetailMain result) {
			super.onPostExecute(result);

			// If the fragment has lost its activity, all view work is skipped.
			if (getActivity() == null) {
				return;
			}

			// The load counts as failed when the result, its patient info or the MRN is null, or
			// the MRN is blank; for example "  " trims to length 0. A failure shows a toast and
			// leaves the screen, by back press on a tablet and by finish on a phone.
			if (result == null || result.getPatientInfo() == null || result.getPatientInfo().getPatientMRN() == null
					|| result.getPatientInfo().getPatientMRN().trim().length() <= 0) {

				if (mPopulateDemographicsDialog != null && mPopulateDemographicsDialog.isShowing()) {
					mPopulateDemographicsDialog.dismiss();
				}

				Toast.makeText(
						actContext,
						actContext.getString(R.string.err_msg_imaging_details) + " "
								+ actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet) {
					actContext.onBackPressed();
				} else {
					actContext.finish();
				}
				return;
			}
			// The report section is filled before the header. The header step makes the parent
			// layout visible, so the user never sees a half-filled screen.
			mLabResultId = result.getImagingReport().getProcedure();
			showImageReportDetail(result.getImagingReport());

			// Replaces the empty default model; every later onClick path reads its patient id,
			// MRN, name and device flag.
			mPatientInfo = result.getPatientInfo();

			// get demographics information and update
			updatePatientInfo(mPatientInfo);

			if (mPopulateDemographicsDialog != null && mPopulateDemographicsDialog.isShowing()) {
				mPopulateDemographicsDialog.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mPopulateDemographicsDialog != null && mPopulateDemographicsDialog.isShowing()) {
				return;
			}
			// Created on the UI thread before doInBackground starts, so it is already showing
			// while the fetch runs.
			mPopulateDemographicsDialog = new MCCustomProgressDialog(actContext, false, R.string.radiology_detail_progress);
			mPopulateDemographicsDialog.show();
		}

	}

}
