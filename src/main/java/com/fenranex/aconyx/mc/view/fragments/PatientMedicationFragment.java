/*
 * Shows a patient's medication report: a header with patient details, a collapsible allergy block
 * and a list of medications, loaded through MCController in a background task each time the
 * fragment resumes. Arguments read in onStart choose a mode (plain view, attachment or message
 * attachment), and that mode decides what the header tap, the top-right title action and the notes
 * button do. onStart builds the views once before onResume starts the fetch. onPostExecute then
 * fills the adapter and stores mPatientInfo, which the click handlers read. On tablets, navigation
 * goes to the host activity through listener interfaces; on phones the fragment starts activities
 * or finishes its own.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.MCPatientMedicationAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartMedicationReportMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tablet navigation relies on the host activity implementing the PatientListeners interfaces;
 * onAttach keeps them only when it does.
 */
public class PatientMedicationFragment extends Fragment implements View.OnClickListener {

	/**
	 * Fetches the report for a patient id and MRN off the main thread while a progress dialog
	 * shows, then on the main thread either renders the result or leaves the screen.
	 */
	public class PopulatePatientMedicationReportAsyncTask extends
	AsyncTask<String, Void, EChartMedicationReportMain> {

		private MCCustomProgressDialog mPopulateMedicationsDialog;
		private EChartMedicationReportMain mPatientMedicationReport;
		/**
		 * Filled from a caught exception; on any failure the returned report stays null, which
		 * onPostExecute treats as missing data.
		 */
		int errorCode = 0;
		String errorMessage = null;

		@Override
		protected EChartMedicationReportMain doInBackground(String... params) {
			try {

				// params[0] is the patient id and params[1] the MRN, matching the array built in
				// onResume. If either exception is caught, the field keeps null and null is
				// returned.
				mPatientMedicationReport = MCController.getInstance()
						.fetchPatientMedicationReports(params[0], params[1]);
			} catch (NetworkException networkException) {
				errorCode = networkException.getErrorCode();
				errorMessage = networkException.getMessage();
				networkException.printStackTrace();
				networkException.printStackTrace();
			} catch (IOException ie) {
				errorMessage = ie.getMessage();
				ie.printStackTrace();
			}
			return mPatientMedicationReport;

		}

		@Override
		protected void onPostExecute(EChartMedicationReportMain result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the fetch ran; without an activity,
			// getString, getView and finishing would fail, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			// A report counts as missing when it is null, has no patient info, or has an MRN that
			// is null or blank after trimming, so an MRN of "  " fails. The dialog is then closed,
			// a no-medication plus network message is shown and the screen is left: back
			// navigation on tablets, finish on phones.
			if (result == null || result.getPatientInfo() == null
					|| result.getPatientInfo().getPatientMRN() == null
					|| result.getPatientInfo().getPatientMRN().trim().length() <= 0) {

				if (mPopulateMedicationsDialog != null
						&& mPopulateMedicationsDialog.isShowing()) {
					mPopulateMedicationsDialog.dismiss();
				}
				Toast.makeText(
						actContext,
						actContext.getString(R.string.no_medication) + " "
								+ actContext.getString(R.string.internet_down_msg),
								Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet) {
					actContext.onBackPressed();
				} else {
					actContext.finish();
				}
				return;
			}

			// Order matters: the adapter and allergy text are set first, then mPatientInfo is
			// stored for the click handlers before the header is filled, and the dialog is
			// dismissed only once the views are populated.
			DisplayMedicationReport(result);
			mPatientInfo = result.getPatientInfo();
			updatePatientInfo(mPatientInfo);

			if (mPopulateMedicationsDialog != null
					&& mPopulateMedicationsDialog.isShowing()) {
				mPopulateMedicationsDialog.dismiss();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPopulateMedicationsDialog != null
					&& mPopulateMedicationsDialog.isShowing()) {
				return;
			}
			// The dialog belongs to this task instance, and onResume creates a new task on every
			// resume.
			mPopulateMedicationsDialog = new MCCustomProgressDialog(actContext,
					false, R.string.msg_fetch_patient_medication);
			mPopulateMedicationsDialog.show();

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	private MCPatientMedicationAdapter mPatientMedicationAdapter;
	/**
	 * Allergy names from the last loaded report, read by both the collapsed text builder and the
	 * expand/collapse toggle; null until the first successful fetch.
	 */
	ArrayList<String> allergiArray;
	private Activity actContext;
	private Intent mDataIntent;
	private EChartPatient mPatientInfo;
	/**
	 * Set in onAttach only when the host activity implements the interface, otherwise null.
	 */
	private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
	/**
	 * Set in onAttach only when the host activity implements the interface, otherwise null.
	 */
	private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
	private String mPatientId;
	private String mPatientMRNStr;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private boolean isAttachment;// For sending attachment data
	private boolean isMsgAttachment;// For sending attachment data
	private ListView mMedicationReportList;
	private LayoutInflater mInflater;
	private RelativeLayout mPatientInfoHeader;
	private RelativeLayout mListHeaderView;
	private ImageView mImgAvtar;
	private TextView mPatientFullName;
	private TextView mPatientAge;
	private TextView mPatientGender;
	private TextView mPatientRoomLocation;
	private TextView mPatientRoomLocationName;
	private TextView mPatientBedId;
	private TextView mPatientMRN;
	private TextView mPatientallergy;
	private ImageView mGendarIcon;
	private ImageView mConfidential;

	private MCPatientAvatarDownloader patientAvtarDownloader;
	private LinearLayout patientCommunicationlayout,videoCallLayout,audioCallLayout,messageLayout;
	/**
	 * From the KEY_HIDE_CLINICIAN argument; when true, onStart hides the top-right clinician
	 * action.
	 */
	private boolean hideClinician;

	private TextView mAddNotes;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager inserts the returned view itself.
		return inflater.inflate(R.layout.patient_medication_screen, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		actContext = activity;
		// A host that lacks either interface is accepted: the cast failure is swallowed and the
		// matching field keeps null.
		try {
			mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) actContext;
		} catch (ClassCastException cce) {

		}
		try {
			mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) actContext;
		} catch (ClassCastException cce) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Arguments are re-read on every start, but views are built only once, detected by the
		// list still being null.
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}

		if (mMedicationReportList == null) {
			initViews();
		}

		// Visibility of the top-right action is resolved in steps, and the last block wins.
		// Staff-assignment hosts or hideClinician make it GONE. Otherwise it is shown, unless the
		// mode is attachment without message attachment, which keeps the INVISIBLE set here so the
		// title layout keeps its space.
		if (isAttachment) {
			mTitleRight.setVisibility(View.INVISIBLE);
		}

		if (isMsgAttachment) {
			// In message-attachment mode the action turns into an Attach label with its background
			// removed.
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}

		if ((getActivity() instanceof MCTStaffAssignment)||hideClinician) {
			mTitleRight.setVisibility(View.GONE);
		}else if (!isAttachment || isMsgAttachment){
			mTitleRight.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MCFHelper.getInstance(actContext).refreshDateFormats(actContext);
		// A fresh fetch runs on every resume, so the report reloads after returning from another
		// screen. THREAD_POOL_EXECUTOR lets it run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor. Date formats are refreshed before the fetch
		// starts.
		new PopulatePatientMedicationReportAsyncTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[] { mPatientId,
						mPatientMRNStr });
	}

	/**
	 * Missing boolean keys read as false and missing strings as null, so a bundle without these
	 * keys gives plain view mode.
	 */
	public void extractDataFromBundle(Bundle bundle) {
		mPatientId = bundle.getString("patient_id");
		mPatientMRNStr = bundle.getString("patient_mrn");
		isAttachment = bundle.getBoolean("call_attachment");
		isMsgAttachment = bundle.getBoolean("pat_rec_att");
		hideClinician = bundle.getBoolean("KEY_HIDE_CLINICIAN");
	}

	/**
	 * Must run after onCreateView has produced the view, since every lookup goes through
	 * getView().
	 */
	private void initViews() {
		mTitleLeft = (TextView) getView().findViewById(
				R.id.patient_header_left);
		Drawable left = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(left, null, null,
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) getView().findViewById(
				R.id.patient_header_centre);
		mTitleCentre.setText(R.string.medication);
		mTitleRight = (TextView) getView().findViewById(
				R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);

		mMedicationReportList = (ListView) getView().findViewById(
				R.id.patient_medication_report_list);
		mInflater = actContext.getLayoutInflater();
		mPatientInfoHeader = (RelativeLayout) mInflater.inflate(
				R.layout.patient_info_header, null);
		// Both header views are added before DisplayMedicationReport sets an adapter; older
		// ListView versions reject addHeaderView after setAdapter.
		mMedicationReportList.addHeaderView(mPatientInfoHeader);
		// Tapping the patient header opens the patient's home screen. On tablets, each mode hands
		// the ids and both flags to the host listener. On phones, message-attachment mode uses
		// MCUtil.visitPatientHomeScreen, attachment mode the attachment variant of the home
		// screen, and plain mode the normal one.
		mPatientInfoHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				if (isMsgAttachment) {
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCUtil.visitPatientHomeScreen(actContext, mPatientId,
								mPatientMRNStr);
					}
				} else if (isAttachment) {
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, isAttachment);
					}
				} else {
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreen(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, false);
					}
				}

				// On phones the home screen replaces this activity, so the activity finishes after
				// the launch.
				if (!MobileCare.sIsTablet) {
					actContext.finish();
				}
			}
		});

		// Header holding the allergy information
		mListHeaderView = (RelativeLayout) mInflater.inflate(
				R.layout.patient_med_allergy_screen, null);

		mMedicationReportList.addHeaderView(mListHeaderView);
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar));

		patientCommunicationlayout= (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
		videoCallLayout= (LinearLayout) getView().findViewById(R.id.videoCallLayout);
		audioCallLayout= (LinearLayout) getView().findViewById(R.id.audioCallLayout);
		messageLayout=(LinearLayout) getView().findViewById(R.id.messageLayout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);

		// The call, video and message row shows only while the monitor feature is licensed and not
		// expired; the same check controls the notes button in updatePatientInfo.
		if (MCLicenseManager.isMonitorFeatureEnabled()&&!MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.VISIBLE);	 
		} else {
			patientCommunicationlayout.setVisibility(View.GONE);
		}



	}

	/**
	 * Looks up the header views again on each call and fills them from the loaded patient; it runs
	 * after every successful fetch.
	 */
	private void updatePatientInfo(EChartPatient patientInfo) {

		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
		patientAvtarDownloader.downloadPatientAvatar(mPatientId, patientInfo.getPatientAvatarLUT(), mImgAvtar, patientInfo.getFullName());

		mPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		mPatientFullName.setText(patientInfo.getFullName());

		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		mPatientAge.setText(patientInfo.getAge() + " | ");

		mPatientGender = (TextView) getView()
				.findViewById(R.id.patient_gender);
		mPatientGender.setText(patientInfo.getGender());

		mPatientRoomLocationName = (TextView) getView().findViewById(
				R.id.patient_room_location_name);
		// A separator is added only to non-empty values: room location name "North" becomes "North
		// " and room location "12" becomes "12, ". Empty strings stay empty, so no stray space or
		// comma appears.
		String pRoomLocationName = patientInfo.getRoomLocationName();
		mPatientRoomLocationName
		.setText(pRoomLocationName.equalsIgnoreCase("") ? pRoomLocationName
				: pRoomLocationName + " ");

		mPatientRoomLocation = (TextView) getView().findViewById(
				R.id.patient_room_location);
		String pRoomLocation = patientInfo.getRoomLocation();
		mPatientRoomLocation.setText(pRoomLocation.equalsIgnoreCase("") ? pRoomLocation
				: pRoomLocation + ", ");

		mPatientBedId = (TextView) getView().findViewById(
				R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(patientInfo.getRoomId(), patientInfo.getBedId()));

		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn) + " "
				+ patientInfo.getPatientMRN());

		mGendarIcon = (ImageView) getView()
				.findViewById(R.id.patient_gender_icon);
		// Only M and F, in any case, set an icon; any other value leaves the icon view as the
		// layout defines it.
		if (patientInfo.getGender().equalsIgnoreCase("M")) {
			mGendarIcon
			.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else if (patientInfo.getGender().equalsIgnoreCase("F")) {
			mGendarIcon
			.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}

		mConfidential = (ImageView) getView().findViewById(
				R.id.patient_conf_icon);

		// Confidential is flagged by Y, in any case, or by 1. The icon is only ever made visible
		// here and never hidden again.
		if (patientInfo.getConfidential().equalsIgnoreCase("Y")
				|| patientInfo.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}

		mAddNotes =(TextView) getView().findViewById(R.id.addNotes);
		// The null check lets this method run with layouts that have no addNotes view.
		if(mAddNotes != null){
			if (MCLicenseManager.isMonitorFeatureEnabled()&&!MCLicenseManager.isPatientMonitorFeatureExpired()) {
				mAddNotes.setVisibility(View.VISIBLE);
			} else {
				mAddNotes.setVisibility(View.GONE);
			}
			mAddNotes.setOnClickListener(this);
		}

	}

	/**
	 * Stores the allergies, shows them collapsed, and replaces the list adapter with a new one
	 * built from the report's medications.
	 */
	private void DisplayMedicationReport(EChartMedicationReportMain result) {
		allergiArray = result.getAllergies();

		mPatientallergy = (TextView) getView().findViewById(
				R.id.allergy_info_field);

		mPatientallergy.setText(getCollapsedAllergiesText());
		mPatientallergy.setOnClickListener(this);

		mPatientMedicationAdapter = new MCPatientMedicationAdapter(actContext,
				result.getMedicationReport());
		mMedicationReportList.setAdapter(mPatientMedicationAdapter);

		mPatientMedicationAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the collapsed allergy text. Up to three allergies are listed one per line, each
	 * followed by a newline. With more than three, the first three are listed (the third without a
	 * newline) followed by a count of the rest. For a, b, c, d, e that gives a, b, c on three
	 * lines, then " + 2" and the more_dot string. An empty list gives an empty string.
	 */
	private Spannable getCollapsedAllergiesText() {
		StringBuilder builder = new StringBuilder();
		Iterator<String> iterator;
		if (allergiArray.isEmpty()) {
			builder.append("");
		} else if (allergiArray.size() > 3) {
			int count = 0;
			for (String mAllergy : allergiArray) {
				if (count == 2) {
					builder.append(mAllergy);
					break;
				}
				builder.append(mAllergy + "\n");
				count++;
			}
			builder.append(" + " + (allergiArray.size() - 3)
					+ actContext.getString(R.string.more_dot));

		} else {

			iterator = allergiArray.iterator();
			while (iterator.hasNext()) {
				String value = iterator.next();
				builder.append(value + "\n");

			}

		}
		String content = builder.toString();
		Spannable lastVal = new SpannableString(content);
		// The span runs from the last plus sign to the end, so in the collapsed case only the " +
		// N" suffix is coloured blue and bold.
		if (content.contains("+")) {
			lastVal.setSpan(
					new ForegroundColorSpan(Color.BLUE),
					content.lastIndexOf("+"), content.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			lastVal.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
					content.lastIndexOf("+"), content.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return lastVal;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the launched screen returns OK for request 1111, its data becomes this activity's
		// result and the activity closes.
		if (requestCode == 1111
				&& resultCode == Activity.RESULT_OK) {
			actContext.setResult(Activity.RESULT_OK, data);
			actContext.finish();
		}
	}

	/**
	 * Tablets go back within the host activity; phones close the activity.
	 */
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
		int id = v.getId();

		if (id == R.id.addNotes) {
			// Notes cannot be added while picking a message attachment. On tablets, the request
			// goes to the host as an attachment that carries only patient id, MRN and device flag,
			// with code 18; the direct activity launch is the fallback.
			if(!isMsgAttachment){
			if (MobileCare.sIsTablet) {
				EChartReportAttachment mPatientAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN() , "", "", "", "", "","" , mPatientInfo.getDeviceFlag());
				PatientHomeFragment.OnAttachmentSelectedListener mCallBack = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
				if (mCallBack != null) {
					mCallBack.onAttachmentSelectListener(mPatientAttachment, isAttachment, isMsgAttachment, 18);
				} else {
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
				}
			} else {
				PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),
						mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
			}
			}
		} else if (id == R.id.patient_header_left) {
			selDeviceBack();

		} else if (id == R.id.patient_header_right_most) {

			// Each branch describes the same report, id String.valueOf(8) named Medications.
			// Tablets either return it to the host as an attachment or open a contact dialog.
			// Phones either return it to the caller as intent extras and finish, or open the
			// clinician list.
			if (MobileCare.sIsTablet) {
				if (isMsgAttachment) {
					EChartReportAttachment mPatientReport = new EChartReportAttachment(
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(8),
							"Medications", "", "", "", mPatientInfo.getDeviceFlag());

					mReportAttachedCallBack.onPatientReportAttached(mPatientReport);
				} else {
					new ContactDialog(actContext, mPatientInfo.getPatientId(),mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(), String.valueOf(8),
							"Medications", "", "", "").show();
				}
			} else {
				if (isMsgAttachment) {
					Intent data = new Intent();

					data.putExtra("patient_id",
							mPatientInfo.getPatientId());
					data.putExtra("patient_mrn",
							mPatientInfo.getPatientMRN());
					data.putExtra("patient_name",
							mPatientInfo.getFullName());
					data.putExtra("report_id",
							String.valueOf(8));
					data.putExtra("report_name",
							"Medications");
					data.putExtra("lab_result_id",
							"");
					data.putExtra("imaging_report_type", "");
					data.putExtra("imaging_report_no", "");

					actContext.setResult(Activity.RESULT_OK, data);
					actContext.finish();
				} else {
					MCAllContact.actionClinicianList(actContext,
							PatientMedicationFragment.this.getClass().getName(),
							3,
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(8),
							"Medications", "", "", "",mPatientInfo.getDeviceFlag());
				}
			}

		} else if (id == R.id.allergy_info_field) {
			// The toggle acts only when the text is not No Allergies and there are at least three
			// allergies. If the view currently spans more than three lines, it collapses back to
			// the short form; otherwise the full list is shown, one allergy per line.
			if (!mPatientallergy.getText().toString()
					.equalsIgnoreCase("No Allergies")) {
				if (allergiArray.size() >= 3) {


					int lineCount = mPatientallergy.getLineCount();
					Iterator<String> iterator;
					StringBuilder builder = new StringBuilder();
					if (lineCount > 3) {
						mPatientallergy.setText(getCollapsedAllergiesText());
					} else {
						iterator = allergiArray.iterator();
						while (iterator.hasNext()) {
							String value = iterator.next();
							builder.append(value + "\n");

						}

						mPatientallergy.setText(builder.toString());

					}
				}

			}

		} else if (id == R.id.videoCallLayout) {
			// Each of the three actions runs PatientAsContactChecker with its own mode value and
			// the loaded patient. If the patient is found as a contact, the matching video call,
			// audio call or chat request starts; otherwise the checker's description is shown as a
			// short toast.
			new PatientAsContactChecker(
					2,
					actContext, 
					mPatientInfo,
					new PatientAsContactChecker.PatientAsContactPresenceListener() {
						@Override
						public void onContactPresence(Address contact) {
							PatientAsContactChecker.makeVideoCall(actContext, contact);
						}

						@Override
						public void onContactNotPresence(String description) {
							Toast.makeText(actContext,description, Toast.LENGTH_SHORT).show();
						}
					}).execute();

		} else if (id == R.id.audioCallLayout) {
			new PatientAsContactChecker(
					1,
					actContext, 
					mPatientInfo,
					new PatientAsContactChecker.PatientAsContactPresenceListener() {
						@Override
						public void onContactPresence(Address contact) {
							PatientAsContactChecker.makeAudioCall(actContext, contact);
						}

						@Override
						public void onContactNotPresence(String description) {
							Toast.makeText(actContext,description, Toast.LENGTH_SHORT).show();
						}
					}).execute();

		} else if (id == R.id.messageLayout) {
			new PatientAsContactChecker(
					3,
					actContext, 
					mPatientInfo,
					new PatientAsContactChecker.PatientAsContactPresenceListener() {
						@Override
						public void onContactPresence(Address contact) {
							PatientAsContactChecker.makeChatRequest(actContext, contact);
						}

						@Override
						public void onContactNotPresence(String description) {
							Toast.makeText(actContext,description, Toast.LENGTH_SHORT).show();
						}
					}).execute();
		}
	}
}
