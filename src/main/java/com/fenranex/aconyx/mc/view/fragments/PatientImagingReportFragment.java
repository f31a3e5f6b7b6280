/*
 * Shows one patient's imaging report list beneath a patient header, and routes taps to navigation,
 * attachment, contact and call actions. onStart reads the arguments, builds the views once, and
 * starts PopulatePatientRadiologyReportAsyncTask. The task fills the list and header on success;
 * otherwise it shows a toast and leaves the screen. Click handlers branch on MobileCare.sIsTablet
 * and on the two attachment flags. On tablets they call back into the host activity (cast in
 * onAttach); on phones they start activities or return a result. Several handlers read
 * mPatientInfo, which is only set after a successful fetch.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.MCPatientImagingGroup;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.MCPatientImageReportAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartImagingReport;
import com.fenranex.aconyx.mcf.echart.EChartImagingReportMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

public class PatientImagingReportFragment extends ListFragment implements OnClickListener {

	/**
	 * Replaced by the fetched list on success. onListItemClick indexes it with position - 1
	 * because the patient header view occupies list position 0.
	 */
	private ArrayList<EChartImagingReport> mImageResultArray = new ArrayList<EChartImagingReport>();
	private String mPatientId;
	private String mPatientMRNStr;
	private ListView mPatientImageReportList;
	private MCPatientImageReportAdapter mPatientReportListAdapter;
	/**
	 * These three callbacks stay null when the host activity does not implement the matching
	 * interface, because onAttach swallows the ClassCastException.
	 */
	private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
	private PatientHomeFragment.OnAttachmentSelectedListener mAttachmentSelectCallBack;
	private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;

	private LayoutInflater mInflater;
	private RelativeLayout mListHeaderView;

	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;

	private TextView mPatientFullName;
	private TextView mPatientAge;
	private TextView mPatientGender;
	private TextView mPatientRoomLocationName;
	private TextView mPatientRoomLocation;
	private TextView mPatientBedId;
	private TextView mPatientMRN;
	private ImageView mImgAvtar;
	private ImageView mGendarIcon;
	private ImageView mConfidential;
	private Activity actContext;
	private EChartPatient mPatientInfo;
	/**
	 * Set from the "call_attachment" argument; isMsgAttachment below comes from "pat_rec_att".
	 */
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private EChartReportAttachment mReportAttachment;
	
	private LinearLayout patientCommunicationlayout, videoCallLayout,
	audioCallLayout, messageLayout;
	
	private TextView mAddNotes; 
	
	/**
	 * Set from "KEY_HIDE_CLINICIAN". It forces the clinician button GONE in onStart and is passed
	 * on when a report group is opened on phones.
	 */
	private boolean hideClinician;
	
	/**
	 * The layout must contain the ListView that ListFragment.getListView() finds, since initViews
	 * takes the list from there.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.patient_radiology_detail, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		// Each cast sits in its own try block, so a host that implements only some interfaces
		// still gets the others wired.
		try {
			mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) activity;
		} catch (ClassCastException e) {

		}
		try {
			mAttachmentSelectCallBack = (PatientHomeFragment.OnAttachmentSelectedListener) activity;
		} catch (ClassCastException e) {

		}
		try {
			mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) activity;
		} catch (ClassCastException e) {

		}
	}

	/**
	 * Runs on every start. The views are built only the first time, because
	 * mPatientImageReportList is null until then, but the report is fetched again on each start.
	 */
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}
		if (mPatientImageReportList == null) {
			initViews();
		}
		// execute in parallel to other task
		new PopulatePatientRadiologyReportAsyncTask()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		if (isAttachment)
			mTitleRight.setVisibility(View.INVISIBLE);
		// In message-attachment mode the right title becomes an "attach" action with no background
		// drawable, replacing the clinicians label set in initViews.
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		 // This check runs last, so on staff assignment screens or when the clinician button is
		 // hidden it overrides the visibility set by the attachment flags above; otherwise the
		 // button is shown again, unless a call attachment keeps it INVISIBLE.
		 if (getActivity() instanceof MCTStaffAssignment || hideClinician) {
			 
			  mTitleRight.setVisibility(View.GONE); 
		 } else if (!isAttachment || isMsgAttachment) {
			mTitleRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Bundle getters return null for absent string keys and false for absent boolean keys, so
	 * missing arguments leave the patient id and MRN null and all flags off.
	 */
	public void extractDataFromBundle(Bundle bundle) {
		mPatientId = bundle.getString("patient_id");
		mPatientMRNStr = bundle.getString("patient_mrn");
		isAttachment = bundle.getBoolean("call_attachment");
		isMsgAttachment = bundle.getBoolean("pat_rec_att");
		hideClinician = bundle.getBoolean("KEY_HIDE_CLINICIAN");
	}

	/**
	 * Uses getView(), so it must run after onCreateView; onStart satisfies this.
	 */
	private void initViews() {

		mTitleLeft = (TextView) getView().findViewById(
				R.id.patient_header_left);
		Drawable img = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
		// The padding is in pixels, between the back arrow drawable and the label text.
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) getView().findViewById(
				R.id.patient_header_centre);
		mTitleCentre.setText(getString(R.string.radiology_report));

		mTitleRight = (TextView) getView().findViewById(
				R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);

		mPatientImageReportList = getListView();

		mInflater = actContext.getLayoutInflater();
		mListHeaderView = (RelativeLayout) mInflater.inflate(
				R.layout.patient_info_header, null);
		// The header is added here, before showPatientRadioilogyListReport sets the adapter in the
		// task's onPostExecute. As a result every report row sits one position after its index in
		// mImageResultArray.
		mPatientImageReportList.addHeaderView(mListHeaderView);
		// On tablets every branch hands the id, MRN and both flags to mBackSelectCallBack. On
		// phones message-attachment mode opens the patient home screen through MCUtil,
		// call-attachment mode opens the attachment variant, and otherwise the plain home screen
		// is opened with false.
		mListHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				if (isMsgAttachment) {
					if (MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					else
						MCUtil.visitPatientHomeScreen(actContext, mPatientId,
								mPatientMRNStr);
				} else if (isAttachment) {
					if (MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					else
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, isAttachment);
				} else {
					if (MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					else
						MCPatientHomeScreen.actionMCPatientHomeScreen(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, false);
				}
				// On phones the current activity is closed after the patient home screen is
				// launched, so Back does not return to this report list.
				if (!MobileCare.sIsTablet)
					actContext.finish();
			}
		});
		// The shared downloader's placeholder is reset to the default avatar bitmap whenever the
		// views are built.
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar));

		MCFHelper.getInstance(actContext).refreshDateFormats(actContext);
		
		patientCommunicationlayout = (LinearLayout)getView().findViewById(R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout)getView().findViewById(R.id.videoCallLayout);
		audioCallLayout = (LinearLayout)getView().findViewById(R.id.audioCallLayout);
		messageLayout = (LinearLayout)getView().findViewById(R.id.messageLayout);
		
		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		
				
		
		// The video, audio and message bar appears only when the monitor feature is licensed and
		// not expired.
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()){
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		}else{
			patientCommunicationlayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Runs after a successful fetch. It looks up the header views each time and fills them from
	 * pInfo; the avatar is loaded asynchronously into mImgAvtar by the shared downloader.
	 */
	private void updatePatientInfo(EChartPatient pInfo) {
		
		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
		patientAvtarDownloader.downloadPatientAvatar(pInfo.getPatientId(),
				pInfo.getPatientAvatarLUT(), mImgAvtar, pInfo.getFullName());

		mPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		mPatientFullName.setText(pInfo.getFullName());

		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		mPatientAge.setText(pInfo.getAge() + " | ");

		mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
		mPatientGender.setText(pInfo.getGender());

		mPatientRoomLocationName = (TextView) getView().findViewById(
				R.id.patient_room_location_name);
		String loc = pInfo.getRoomLocationName();
		// A trailing space is added only to a non-empty name. For example, "Ward A" becomes "Ward
		// A " so it reads apart from the room text, while "" stays "". The room location below
		// gets ", " the same way, so "North" becomes "North, ".
		mPatientRoomLocationName.setText(!loc.equalsIgnoreCase("") ? loc + " "
				: loc);

		mPatientRoomLocation = (TextView) getView().findViewById(
				R.id.patient_room_location);
		String roomLocation = pInfo.getRoomLocation();
		mPatientRoomLocation
				.setText(!roomLocation.equalsIgnoreCase("") ? roomLocation + ", "
						: roomLocation);

		mPatientBedId = (TextView) getView().findViewById(
				R.id.patient_room_bed_id);
		String bedID = MCUtil.formatPatientBedLocation(pInfo.getRoomId(),
				pInfo.getBedId());
		mPatientBedId.setText(bedID);

		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn) + " "
				+ pInfo.getPatientMRN());

		mGendarIcon = (ImageView) getView().findViewById(
				R.id.patient_gender_icon);
		// Only "M" or "F" (any case) sets an icon; other values leave the icon from the layout
		// unchanged.
		if (pInfo.getGender().equalsIgnoreCase("M"))
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		else if (pInfo.getGender().equalsIgnoreCase("F"))
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);

		mConfidential = (ImageView) getView().findViewById(
				R.id.patient_conf_icon);
		// The confidential marker is shown for "Y" or "1". Nothing here hides it again.
		if (pInfo.getConfidential().equalsIgnoreCase("Y")
				|| pInfo.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}
		
		// The notes button may be absent from the layout, hence the null check before configuring
		// it.
		mAddNotes = (TextView)getView().findViewById(R.id.addNotes);
		if (mAddNotes != null) {
			if (MCLicenseManager.isMonitorFeatureEnabled()
					&& !MCLicenseManager.isPatientMonitorFeatureExpired()) {
				mAddNotes.setVisibility(View.VISIBLE);
			} else {
				mAddNotes.setVisibility(View.GONE);
			}
			mAddNotes.setOnClickListener(this);
		}
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground fetches the report on a worker thread,
	 * and onPostExecute renders the result or closes the screen. Failures are recorded in
	 * errorCode and errorMessage and reported to the UI as a null result.
	 */
	public class PopulatePatientRadiologyReportAsyncTask extends
			AsyncTask<Void, Void, EChartImagingReportMain> {

		/**
		 * Stays 0 when the failure is an IOException, which carries only a message.
		 */
		int errorCode = 0;
		String errorMessage = null;
		private MCCustomProgressDialog mPopulatePatientReportDialog;

		@Override
		protected EChartImagingReportMain doInBackground(Void... params) {
			try {

				return MCController.getInstance().fetchPatientImagingListReport(
						mPatientId, mPatientMRNStr);
			} catch (NetworkException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
				return null;
			} catch (EChartException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(EChartImagingReportMain imagingReportMain) {
			super.onPostExecute(imagingReportMain);

			// If the fragment has been detached by the time the fetch finishes, the result is
			// dropped without touching views or the dialog.
			if (getActivity() == null)
				return;

			// Success requires a result, patient info, a non-blank MRN and at least one report.
			// For example, an MRN of "  " trims to length 0, so the else branch shows the toast
			// and closes the screen even though reports arrived.
			if (imagingReportMain != null
					&& imagingReportMain.getPatientInfo() != null
					&& imagingReportMain.getPatientInfo().getPatientMRN() != null
					&& imagingReportMain.getPatientInfo().getPatientMRN()
							.trim().length() > 0
					&& imagingReportMain.getImagingReport().size() > 0) {
				mImageResultArray = imagingReportMain.getImagingReport();
				showPatientRadioilogyListReport(mImageResultArray);
				
				mPatientInfo = imagingReportMain.getPatientInfo();
				updatePatientInfo(mPatientInfo);
				
				if (mPopulatePatientReportDialog != null
						&& mPopulatePatientReportDialog.isShowing()) {
					mPopulatePatientReportDialog.dismiss();
				}
			} else {
				if (mPopulatePatientReportDialog != null
						&& mPopulatePatientReportDialog.isShowing()) {
					mPopulatePatientReportDialog.dismiss();
				}
				// The message joins the "no report found" text and the network message with a
				// space.
				Toast.makeText(
						actContext,
						actContext.getString(R.string.no_report_found)
								+ " "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
				// Tablets pop back through the host activity; phones finish the activity.
				if (MobileCare.sIsTablet)
					actContext.onBackPressed();
				else
					actContext.finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each onStart creates a new task, so this per-task field is null here and a new
			// dialog is built and shown.
			if (mPopulatePatientReportDialog != null
					&& mPopulatePatientReportDialog.isShowing()) {
				// do nothing
			} else {
				mPopulatePatientReportDialog = new MCCustomProgressDialog(
						actContext, false, R.string.radiology_fetch_progress);
				mPopulatePatientReportDialog.show();

			}
		}
	}

	/**
	 * A new adapter is built around the given list each time, replacing any earlier one.
	 */
	private void showPatientRadioilogyListReport(
			ArrayList<EChartImagingReport> reportList) {
		mPatientReportListAdapter = new MCPatientImageReportAdapter(actContext,
				reportList);
		mPatientImageReportList.setAdapter(mPatientReportListAdapter);
	}

	/**
	 * Request code 1111 matches the imaging-group activity started from onListItemClick on phones
	 * in message-attachment mode. An OK result is passed up unchanged to this activity's caller,
	 * and this activity then finishes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1111) {
			if (resultCode == Activity.RESULT_OK) {
				actContext.setResult(Activity.RESULT_OK, data);
				actContext.finish();
			}
		}
	}

	public void selDeviceBack() {
		if (MobileCare.sIsTablet) {
			actContext.onBackPressed();
		} else {
			actContext.finish();
		}
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.patient_header_left:
			selDeviceBack();
			break;
		// All four paths pass the patient's id, MRN and name together with report id "10" and name
		// "Radiology". Tablets in message-attachment mode hand an attachment to the host; other
		// tablets open a contact dialog. Phones in message-attachment mode return these values as
		// result extras and finish; other phones open the clinician list.
		case R.id.patient_header_right_most:
			if (MobileCare.sIsTablet) {
				if (isMsgAttachment) {
					// mPatientInfo is assigned only after a successful fetch, so this branch
					// depends on the report having loaded.
					EChartReportAttachment attachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(), String.valueOf(10),
							"Radiology", "", "", "", mPatientInfo.getDeviceFlag());
					mReportAttachedCallBack.onPatientReportAttached(attachment);

				} else {
					ContactDialog contactDialog = new ContactDialog(actContext,
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(), String.valueOf(10),
							"Radiology", "", "", "");
					contactDialog.show();
				}
			} else {
				if (isMsgAttachment) {
					Intent intent = new Intent();
					intent.putExtra("patient_id",
							mPatientInfo.getPatientId());
					intent.putExtra("patient_mrn",
							mPatientInfo.getPatientMRN());
					intent.putExtra("patient_name",
							mPatientInfo.getFullName());
					intent.putExtra("report_id", String.valueOf(10));
					intent.putExtra("report_name", "Radiology");
					intent.putExtra("lab_result_id", "");
					intent.putExtra("imaging_report_type", "");
					intent.putExtra("imaging_report_no", "");
					actContext.setResult(Activity.RESULT_OK, intent);
					actContext.finish();
				} else {
					MCAllContact.actionClinicianList(actContext, getClass()
							.getName(), 3,
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(), String.valueOf(10),
							"Radiology", "", "", "", mPatientInfo.getDeviceFlag());
				}
			}

			break;
		case R.id.videoCallLayout:
			
			// The checker is given the loaded patient and runs asynchronously through execute().
			// If a contact is found, onContactPresence starts a video call to it; otherwise its
			// message is shown as a short toast. The audio and message cases below follow the same
			// pattern with a different mode and action.
			PatientAsContactChecker attendingChecker = new PatientAsContactChecker(
					2, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
						
						@Override
						public void onContactPresence(final Address contact) {
							PatientAsContactChecker.makeVideoCall(actContext, contact);
						}
						
						@Override
						public void onContactNotPresence(String contactNotFoundMessage) {
							Toast.makeText(actContext, contactNotFoundMessage, Toast.LENGTH_SHORT).show();
						}
					});	
			attendingChecker.execute();
			
			
			break;

		case R.id.audioCallLayout:
			
			attendingChecker = new PatientAsContactChecker(
					1, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
						
						@Override
						public void onContactPresence(final Address contact) {
							PatientAsContactChecker.makeAudioCall(actContext, contact);
						}
						
						@Override
						public void onContactNotPresence(String contactNotFoundMessage) {
							Toast.makeText(actContext, contactNotFoundMessage, Toast.LENGTH_SHORT).show();
						}
					});	
			attendingChecker.execute();
			
			break;
		case R.id.messageLayout:
			
			attendingChecker = new PatientAsContactChecker(
					3, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
						
						@Override
						public void onContactPresence(final Address contact) {
							PatientAsContactChecker.makeChatRequest(actContext, contact);
						}
						
						@Override
						public void onContactNotPresence(String contactNotFoundMessage) {
							Toast.makeText(actContext, contactNotFoundMessage, Toast.LENGTH_SHORT).show();
						}
					});	
			attendingChecker.execute();
			
			break;
			
		case R.id.addNotes:
			// Ignored in message-attachment mode. Only the patient id, MRN and device flag are
			// carried, since the attachment's other text fields are empty.
			if (!isMsgAttachment) {
				if (MobileCare.sIsTablet) {
					EChartReportAttachment attachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), "", "", "", "", "",
							"", mPatientInfo.getDeviceFlag());
					// The host activity is cast directly here rather than using
					// mAttachmentSelectCallBack. Selector 18 goes with the attachment to the host.
					PatientHomeFragment.OnAttachmentSelectedListener callback = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
					if (callback != null) {
						callback.onAttachmentSelectListener(attachment,
								isAttachment, isMsgAttachment, 18);
					} else {
						PatientMonitorAddNotesActivity
								.openPatientMonitorAddNotesActivity(actContext,
										mPatientInfo.getPatientId(),
										mPatientInfo.getPatientMRN(),
										mPatientInfo.getDeviceFlag());
					}
				} else {
					PatientMonitorAddNotesActivity
							.openPatientMonitorAddNotesActivity(actContext,
									mPatientInfo.getPatientId(),
									mPatientInfo.getPatientMRN(),
									mPatientInfo.getDeviceFlag());
				}
			}

			break;
		default:
			break;

		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the patient header, so only positions above 0 map to reports. Tapping the
		// first report gives position 1, which reads mImageResultArray.get(0).
		MCUtil.performClickVibrate();
		super.onListItemClick(l, v, position, id);
		if (position > 0) {
			if (isMsgAttachment) {
				// pass the report data
				if (MobileCare.sIsTablet) {
					// Every tablet branch builds the same attachment, with the tapped report's
					// procedure as its sixth argument, and passes it to the host with selector 13.
					mReportAttachment = new EChartReportAttachment(
							mPatientId, mPatientMRNStr, "", "",
							"", mImageResultArray.get(position - 1)
									.getProcedure(), "", "", null);
					mAttachmentSelectCallBack.onAttachmentSelectListener(
							mReportAttachment, isAttachment,
							isMsgAttachment, 13);

				} else {
					// The imaging group activity is started by action string for a result;
					// onActivityResult handles request 1111 and forwards the chosen attachment.
					Intent intentAtt = new Intent("android.activity.for.MC_PATIENT_IMAGING_GROUP");
					intentAtt.putExtra("pat_rec_att", true);
					intentAtt.putExtra("patient_id", mPatientId);
					intentAtt.putExtra("patient_mrn", mPatientMRNStr);
					intentAtt.putExtra("report_name",  mImageResultArray.get(position - 1)
							.getProcedure());
					startActivityForResult(intentAtt, 1111);
				}

			} else {
				if (isAttachment) {
					if (MobileCare.sIsTablet) {
						mReportAttachment = new EChartReportAttachment(
								mPatientId, mPatientMRNStr, "", "",
								"", mImageResultArray.get(position - 1)
										.getProcedure(), "", "", null);
						mAttachmentSelectCallBack.onAttachmentSelectListener(
								mReportAttachment, isAttachment,
								isMsgAttachment, 13);

					} else {
						// Phones in call-attachment mode open the attachment variant of the
						// imaging group for the tapped procedure.
						MCPatientImagingGroup.actionMCPatientReportAttachmentGroup(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, mImageResultArray.get(
										position - 1).getProcedure(),
								isAttachment);
					}
				} else {
					if (MobileCare.sIsTablet) {
						mReportAttachment = new EChartReportAttachment(
								mPatientId, mPatientMRNStr, "", "",
								"", mImageResultArray.get(position - 1)
										.getProcedure(), "", "", null);
						mAttachmentSelectCallBack.onAttachmentSelectListener(
								mReportAttachment, isAttachment,
								isMsgAttachment, 13);
					} else {
						// Plain viewing on phones opens the report group and passes hideClinician
						// on.
						MCPatientImagingGroup.actionMCPatientReportGroup(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, mImageResultArray.get(
										position - 1).getProcedure(), hideClinician);
					}
				}
			}
		}
	}
	
	/**
	 * Shared avatar downloader; assigned and given its placeholder in initViews, then used by
	 * updatePatientInfo.
	 */
	private MCPatientAvatarDownloader patientAvtarDownloader; 
}
