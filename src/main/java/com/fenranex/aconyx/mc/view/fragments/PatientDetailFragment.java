/*
 * Loads one patient's chart record in the background and shows it as a detail screen whose header,
 * contact rows and action buttons change with the launch arguments and license checks. onAttach
 * keeps the host activity and tries to cast it to two listener interfaces. onStart binds the
 * views, reads the arguments and starts PopulatePatientDetailsAsyncTask, whose onPostExecute fills
 * the screen through updatePatientDetail and updatePatientInfo or leaves the screen on failure.
 * onClick sends each tap to navigation, an attachment result, a clinician list, an outgoing call
 * or a contact check. The tap handlers other than back read mPatientDetails, which is set only
 * after a successful fetch.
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
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

/**
 * One onClick handles every clickable view here and dispatches on the view id, so each listener
 * registered below must have a matching case.
 */
public class PatientDetailFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Assigned only in onPostExecute when the fetched record has a non-blank MRN; every onClick
	 * case except back and the header reads it.
	 */
	private EChartPatientDetails mPatientDetails;
	/**
	 * Read from the "patient_id" and "patient_mrn" arguments, passed to the fetch task as
	 * params[0] and params[1] in that order, and reused for header navigation.
	 */
	private String mPatientId, mPatientMRNStr;
	private RelativeLayout mHeader, mParentView;
	private TextView mTitleLeft, mTitleCentre, mTitleRight, mPatientFullName,
			mPatientAge, mPatientGender, mPatientRoomLocationName,
			mPatientRoomLocation, mPatientBedId, mPatientMRN,mAddNotes;
	private ImageView mImgAvtar, mGendarIcon, mConfidential;
	private TextView txtPatientDOB, txtContactHome, txtContactoffice,
			txtPatientAddress, txtPatientMarital, txtPatientEthnicity,
			txtNKName, txtNKRelation, txtNKPhone;
	
	/**
	 * Filled from the "call_attachment", "pat_rec_att" and "KEY_HIDE_CLINICIAN" arguments;
	 * together they decide how the right title button looks and which onClick branches run.
	 */
	private boolean isAttachment = false;
	private boolean isMsgAttachment = false;
	private boolean hideClinician;

	/**
	 * Shared instance from getInstance; initViews sets its placeholder bitmap each time the views
	 * are bound.
	 */
	private MCPatientAvatarDownloader patientAvtarDownloader;
	
	private LinearLayout patientCommunicationlayout;
	private LinearLayout videoCallLayout, audioCallLayout, messageLayout;
	
	// call back to tell fragment container to perform back selection policies
	private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
	/**
	 * Stays null when the host does not implement OnPatientReportAttachment; it is only called on
	 * tablets in message-attachment mode.
	 */
	private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
	/**
	 * Host activity saved in onAttach and used for dialogs, toasts, starting screens, and
	 * setResult or finish.
	 */
	private Activity actContext;
	


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(
				R.layout.patient_details_screen, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		// Each cast sits in its own try block, so a host may implement either interface, both or
		// neither; a failed cast only leaves that field null.
		try {
			mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) activity;
		} catch (ClassCastException cce) {
		}
		
		try {
			mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment)activity;
		} catch (ClassCastException cce) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The views are looked up once per view hierarchy. mParentView is the last field initViews assigns that
		// this check reads, so a later onStart reuses the views already bound unless the view was recreated.
		if (mParentView == null || getView().findViewById(R.id.patient_parent_detail_layout) != mParentView) {
			initViews();
		} 
		// Arguments are read again on every start, so the flags and ids always follow the current
		// bundle before the fetch uses them.
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}
		
		// The thread pool executor lets this fetch run beside other AsyncTasks instead of waiting
		// on the serial executor. Because it runs on every onStart, coming back to the screen
		// fetches the record again.
		new PopulatePatientDetailsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr);
		// A call attachment hides the clinicians button but keeps its space by using INVISIBLE
		// rather than GONE.
		if (isAttachment)
			mTitleRight.setVisibility(View.INVISIBLE);

		// A message attachment turns the right button into an attach label with no background, and
		// the patient_header_right_most case then returns the record instead of listing
		// clinicians.
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		// This check runs last: it hides the title on staff assignment or when clinicians are
		// hidden, and otherwise shows it, unless a call attachment without a message attachment
		// keeps the INVISIBLE set above.
		if((getActivity()instanceof MCTStaffAssignment || hideClinician))
			mTitleRight.setVisibility(View.GONE);
		else if (!isAttachment || isMsgAttachment)
			mTitleRight.setVisibility(View.VISIBLE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1111 with RESULT_OK is acted on: the returned data becomes the host's
		// own result and the host closes. Any other code or a cancel is ignored.
		if (requestCode == 1111) {
			if (resultCode == Activity.RESULT_OK) {
				actContext.setResult(Activity.RESULT_OK, data);
				actContext.finish();
			}
		}
	}
	
	/**
	 * It extracts any object required in Fragment operations.
	 */
	public void extractDataFromBundle(Bundle extras) {
		// Missing keys give null strings and false flags, so a bundle without flags opens the
		// plain detail view, and a missing id reaches the fetch as null.
		mPatientId = extras.getString("patient_id");
		mPatientMRNStr = extras.getString("patient_mrn");
		isAttachment = extras.getBoolean("call_attachment");
		isMsgAttachment = extras.getBoolean("pat_rec_att");
		hideClinician = extras.getBoolean("KEY_HIDE_CLINICIAN");
	}

	private void initViews() {

		// Set back button.
		mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
		// The back arrow is drawn as a left compound drawable with 10 px padding, so the whole
		// left title view is the back target.
		Drawable img = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		// set title
		mTitleCentre = (TextView) getView()
				.findViewById(R.id.patient_header_centre);
		mTitleCentre.setText(R.string.patient_detail);

		/*
		 * Menu
		 */
		mTitleRight = (TextView) getView()
				.findViewById(R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);

		/*
		 * Layout
		 */
		mParentView = (RelativeLayout) getView().findViewById(
				R.id.patient_parent_detail_layout);
		// The detail layout stays hidden until onPostExecute has a valid record, so a half-filled
		// screen is never shown.
		mParentView.setVisibility(View.INVISIBLE);

		// Im View
		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		
		// set place holder
		patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));

		
		patientCommunicationlayout = (LinearLayout)getView().findViewById(R.id.patientCommunicationlayout);

		/*
		 * Patient Communication Actions
		 */
		videoCallLayout = (LinearLayout) getView().findViewById(
				R.id.videoCallLayout);
		audioCallLayout = (LinearLayout) getView().findViewById(
				R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView()
				.findViewById(R.id.messageLayout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		// The video, audio and message actions show only when the monitor feature is licensed and
		// not expired; updatePatientInfo applies the same rule to Add Notes.
		if (!MCLicenseManager.isMonitorFeatureEnabled()
				|| MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.GONE);
		} else {
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the header views on each call and fills them from the record. It is called only
	 * from updatePatientDetail after a successful fetch.
	 */
	private void updatePatientInfo(EChartPatientDetails patientDetails) {
		// Patient Header
		mHeader = (RelativeLayout) getView().findViewById(R.id.patient_header);
		mHeader.setOnClickListener(this);

		// Patient Info
		mPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		mPatientFullName.setText(patientDetails.getFullName());

		// Age
		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		// The " | " suffix separates the age from the gender shown next to it.
		mPatientAge.setText(patientDetails.getAge() + " | ");

		// Gender
		mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
		mPatientGender.setText(patientDetails.getGender());

		// Room
		mPatientRoomLocationName = (TextView) getView().findViewById(
				R.id.patient_room_location_name);
		// Room name and location get their separator only when they are not empty. For example
		// "ICU" and "North" become "ICU " and "North, " in front of the bed text, while empty
		// values add nothing.
		String roomLocationName = patientDetails.getRoomLocationName();
		mPatientRoomLocationName
				.setText((roomLocationName.equalsIgnoreCase("")) ? roomLocationName
						: (roomLocationName + " "));

		// Locaction
		mPatientRoomLocation = (TextView) getView().findViewById(
				R.id.patient_room_location);
		String roomLocation = patientDetails.getRoomLocation();
		mPatientRoomLocation
				.setText((roomLocation.equalsIgnoreCase("")) ? roomLocation
						: (roomLocation + ", "));

		// Bed Id
		mPatientBedId = (TextView) getView().findViewById(
				R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(patientDetails.getRoomId(), patientDetails.getBedId()));

		// Unique id
		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn) + " "
				+ (patientDetails.getPatientMRN()));

		// Gendar male/femal icon
		mGendarIcon = (ImageView) getView()
				.findViewById(R.id.patient_gender_icon);
		// The gender icon is set only for "M" or "F", matched without case; any other value leaves
		// the layout's default background.
		if (patientDetails.getGender().equalsIgnoreCase("M")) {
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else if (patientDetails.getGender().equalsIgnoreCase("F")) {
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}

		// Is Confidential
		mConfidential = (ImageView) getView().findViewById(
				R.id.patient_conf_icon);
		// Either "Y" or "1" marks the record confidential and shows the icon; other values leave
		// its visibility as the layout set it.
		if (patientDetails.getConfidential().equalsIgnoreCase("Y")
				|| patientDetails.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}
		
		mAddNotes=(TextView) getView().findViewById(R.id.addNotes);
		
		if (!MCLicenseManager.isMonitorFeatureEnabled()
				|| MCLicenseManager.isPatientMonitorFeatureExpired()) {
			mAddNotes.setVisibility(View.GONE); 
		} else {
			mAddNotes.setVisibility(View.VISIBLE);    
		}
		
		mAddNotes.setOnClickListener(this);
		

	}

	/**
	 * Starts the avatar download keyed by patient id and avatar LUT, fills the header, then fills
	 * the basic info, contact and next-of-kin rows.
	 */
	private void updatePatientDetail(EChartPatientDetails patientDetails) {
		
		
		/*
		 * patient avtar download
		 */
		patientAvtarDownloader.downloadPatientAvatar(mPatientId, patientDetails.getPatientAvatarLUT(), mImgAvtar,
				patientDetails.getFullName());

		// Patient Header Info
		updatePatientInfo(patientDetails);

		// Patient Basic Info
		// Date of birth
		txtPatientDOB = (TextView) getView().findViewById(R.id.dob_value);
		// The date of birth is formatted with the pattern "MMM dd yyyy".
		txtPatientDOB.setText(MCUtil.getStringDate(patientDetails.getDOB(),
				"MMM dd yyyy"));
		// Home phone
		txtContactHome = (TextView) getView().findViewById(
				R.id.contact_phone_home);
		// An empty home phone hides its row; otherwise the number is shown after a label string.
		// The office and next-of-kin phones follow the same rule.
		if (!patientDetails.getHomePhone().equals("")) {
			txtContactHome.setText(getString(R.string.h)
					+ (patientDetails.getHomePhone()));
		} else {
			txtContactHome.setVisibility(View.GONE);
		}

		// Contact phone(Other)
		txtContactoffice = (TextView) getView().findViewById(
				R.id.contact_phone_office);
		if (!patientDetails.getContactPhone().equals("")) {
			txtContactoffice.setText(getString(R.string.o)
					+ (patientDetails.getContactPhone()));
		} else {
			txtContactoffice.setVisibility(View.GONE);
		}

		// Patient Address
		txtPatientAddress = (TextView) getView()
				.findViewById(R.id.address_value);
		txtPatientAddress.setText((patientDetails.getAddress()));

		// Marital Status
		txtPatientMarital = (TextView) getView().findViewById(
				R.id.marital_value);
		txtPatientMarital.setText((patientDetails.getMaritalStatus()));

		// Race
		txtPatientEthnicity = (TextView) getView().findViewById(
				R.id.ethnicity_value);
		txtPatientEthnicity.setText((patientDetails.getRace()));

		// Patient NK name
		txtNKName = (TextView) getView().findViewById(R.id.nk_name_value);
		txtNKName.setText((patientDetails.getPatientNkName()));

		// Patient NK relation
		txtNKRelation = (TextView) getView().findViewById(R.id.nk_relation_value);
		txtNKRelation.setText((patientDetails.getPatientNkRelation()));

		// Pateint NK phone number
		txtNKPhone = (TextView) getView().findViewById(R.id.nk_phone_value);
		if (!patientDetails.getPatientNkPhone().equals("")) {
			txtNKPhone.setText(getString(R.string.p)
					+ (patientDetails.getPatientNkPhone().trim()));
		} else {
			txtNKPhone.setVisibility(View.GONE);
		}
		
		// Phone rows become tappable only when IPBX is licensed and not expired. Otherwise they
		// are greyed and get no listener, so onClick never sees their ids.
		if (MCLicenseManager.isIPBXEnabled() && !MCLicenseManager.isIPBXExpired()) {
			// enable call actions
	        txtContactHome.setOnClickListener(this);
	        txtContactoffice.setOnClickListener(this);
	        txtNKPhone.setOnClickListener(this);

		 } else {
            txtContactHome.setTextColor(getResources().getColor(android.R.color.darker_gray));
            txtContactoffice.setTextColor(getResources().getColor(android.R.color.darker_gray));
            txtNKPhone.setTextColor(getResources().getColor(android.R.color.darker_gray));
		}
	}
	
    /**
     * On a tablet the host's back handling runs; on a phone the whole host activity is finished.
     * The failure path in onPostExecute leaves the screen the same way.
     */
    public void selDeviceBack(){
    	if(MobileCare.sIsTablet == true)
		{
    		actContext.onBackPressed();
		}
		else
		{
			actContext.finish();
		}
    }

	@Override
	public void onClick(View v) {
		// Every tap vibrates first, including ids that fall through to default.
		MCUtil.performClickVibrate();
		
		switch (v.getId()) {
		// Back selection
		case R.id.patient_header_left:
			selDeviceBack();
			break;

		// / Addnotes
		case R.id.addNotes:
			// Add Notes does nothing in message-attachment mode.
			if (!isMsgAttachment) {
				if (MobileCare.sIsTablet == true) {
					// On a tablet whose host implements OnAttachmentSelectedListener, an
					// attachment with only id, MRN and device flag is handed over with code 18.
					// Any other tablet host, and every phone, opens the add-notes activity
					// instead.
					EChartReportAttachment atPatRec = new EChartReportAttachment(
							mPatientDetails.getPatientId(),
							mPatientDetails.getPatientMRN(), "", "",
							"", "", "",
							"", mPatientDetails.getDeviceFlag());
					PatientHomeFragment.OnAttachmentSelectedListener of = (actContext instanceof PatientHomeFragment.OnAttachmentSelectedListener)
							? (PatientHomeFragment.OnAttachmentSelectedListener) actContext : null;
					if (of != null) {
						of.onAttachmentSelectListener(atPatRec, isAttachment,
								isMsgAttachment,
								18);
					}else{
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(
								actContext,
								mPatientDetails.getPatientId(),
								mPatientDetails.getPatientMRN(),mPatientDetails.getDeviceFlag());
					}
				} else {
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(
							actContext, mPatientDetails.getPatientId(),
							mPatientDetails.getPatientMRN(),
							mPatientDetails.getDeviceFlag());
				}
			}
			break;
			
		// In message-attachment mode this button returns a "Patient details" attachment with
		// report id "2". Otherwise it opens the clinician list as a ContactDialog on tablets or
		// through MCAllContact on phones.
		case R.id.patient_header_right_most:
			/*
			 * Call patient detail only
			 */
			if (MobileCare.sIsTablet == true) {
				if (isMsgAttachment) {
					EChartReportAttachment atPatRec = new EChartReportAttachment(
							mPatientDetails.getPatientId(),
							mPatientDetails.getPatientMRN(),
							mPatientDetails.getFullName(), String.valueOf(2),
							"Patient details", "", "",
							"", mPatientDetails.getDeviceFlag());
					// This call needs the host to implement OnPatientReportAttachment, because
					// onAttach leaves the field null when it does not.
					mReportAttachedCallBack.onPatientReportAttached(atPatRec);

				} else {
					// show clinician alert dialog
					ContactDialog mContactDialog = new ContactDialog(
							actContext,
							mPatientDetails.getPatientId(),
							mPatientDetails.getPatientMRN(),
							mPatientDetails.getFullName(),
							String.valueOf(2),
							"Patient details", "",
							"", "");
					mContactDialog.show();
				}
			} else {
				if (isMsgAttachment) {
					// On a phone the attachment goes back as result extras on the host activity,
					// which then finishes; the extra keys carry the same values the tablet
					// attachment object holds.
					Intent intent = new Intent();
					intent.putExtra("patient_id", mPatientDetails.getPatientId());
					intent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
					intent.putExtra("patient_name", mPatientDetails.getFullName());
					intent.putExtra("report_id", String.valueOf(2));
					intent.putExtra("report_name", "Patient details");
					intent.putExtra("lab_result_id", "");
					intent.putExtra("imaging_report_type", "");
					intent.putExtra("imaging_report_no", "");
					actContext.setResult(Activity.RESULT_OK, intent);
					actContext.finish();
				} else {
					MCAllContact.actionClinicianList(
									actContext,
									this.getClass().getName(),
									3,
									mPatientDetails.getPatientId(),
									mPatientDetails.getPatientMRN(),
									mPatientDetails.getFullName(),
									String.valueOf(2),
									"Patient details", "",
									"", "", mPatientDetails.getDeviceFlag());
				}
			}
			break;

		// Tablets always pass the id, MRN and both flags to mBackSelectCallBack. Phones pick the
		// screen by mode: message attachment uses visitPatientHomeScreen, call attachment uses the
		// attachment variant, and otherwise the plain home screen opens with false.
		case R.id.patient_header:
			// perform navigation to patient home screen
			if (isMsgAttachment) {
				if (MobileCare.sIsTablet == true) {
					mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment,
								isMsgAttachment);

				} else {
					MCUtil.visitPatientHomeScreen(actContext, mPatientId,
								mPatientMRNStr);
					}
				} else if (isAttachment) {
					if (MobileCare.sIsTablet == true) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(
								actContext, this.getClass().getName(),
								mPatientId, mPatientMRNStr, isAttachment);
					}
				} else {

					if (MobileCare.sIsTablet == true) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreen(actContext,
								this.getClass().getName(), mPatientId,
								mPatientMRNStr, false);
					}
				}
				// On a phone the detail activity finishes after starting the home screen, so it is
				// not left in the back stack.
				if (MobileCare.sIsTablet == false)
					actContext.finish();
			break;
		case R.id.contact_phone_home:
			// Each phone row dials its own number and passes that same string as both string
			// arguments of actionOutgoingCall.
			MCCallScreen.actionOutgoingCall(actContext, false,mPatientDetails.getHomePhone(), mPatientDetails.getHomePhone());
			break;
		case R.id.contact_phone_office:
			MCCallScreen.actionOutgoingCall(actContext, false,mPatientDetails.getContactPhone(), mPatientDetails.getContactPhone());
			break; 
		case R.id.nk_phone_value:
			MCCallScreen.actionOutgoingCall(actContext, false,mPatientDetails.getPatientNkPhone(), mPatientDetails.getPatientNkPhone());
			break;
		case R.id.videoCallLayout:
			// Video, audio and message each start a PatientAsContactChecker with their own mode
			// number. When the patient is found as a contact the returned address starts the call
			// or chat; otherwise the checker's message is shown as a toast.
			new PatientAsContactChecker(2, actContext, mPatientDetails, new PatientAsContactChecker.PatientAsContactPresenceListener() {

				@Override
				public void onContactPresence(Address paramAddress) {
					PatientAsContactChecker.makeVideoCall(actContext, paramAddress);
				}

				@Override
				public void onContactNotPresence(String paramMessage) {
					Toast.makeText(actContext, paramMessage, Toast.LENGTH_SHORT).show();
				}
			}).execute();
			break;
		case R.id.audioCallLayout:
			new PatientAsContactChecker(1, actContext, mPatientDetails, new PatientAsContactChecker.PatientAsContactPresenceListener() {

				@Override
				public void onContactPresence(Address paramAddress) {
					PatientAsContactChecker.makeAudioCall(actContext, paramAddress);
				}

				@Override
				public void onContactNotPresence(String paramMessage) {
					Toast.makeText(actContext, paramMessage, Toast.LENGTH_SHORT).show();
				}
			}).execute();
			break;
		case R.id.messageLayout:
			new PatientAsContactChecker(3, actContext, mPatientDetails, new PatientAsContactChecker.PatientAsContactPresenceListener() {

				@Override
				public void onContactPresence(Address paramAddress) {
					PatientAsContactChecker.makeChatRequest(actContext, paramAddress);
				}

				@Override
				public void onContactNotPresence(String paramMessage) {
					Toast.makeText(actContext, paramMessage, Toast.LENGTH_SHORT).show();
				}
			}).execute();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Fetches the record off the main thread and updates the fragment's views on the main thread;
	 * an inner class so it can reach the fragment's fields and methods.
	 */
	public class PopulatePatientDetailsAsyncTask extends
	AsyncTask<String, Void, EChartPatientDetails> {

		private EChartPatientDetails details;
		int errorCode = 0;
		String errorMessage = null;
		private MCCustomProgressDialog mPopulatePatientDetailPopup;
		
		@Override
		protected EChartPatientDetails doInBackground(String... params) {
			try {
				// On a NetworkException or IOException the error is recorded and details stays
				// null, so onPostExecute takes the failure path.
				details = MCController.getInstance().fetchEchartPatientDetail(params[0], params[1]);
			} catch (NetworkException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
				e.printStackTrace();
			} catch (IOException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}

			return details;
		}

		@Override
		protected void onPostExecute(EChartPatientDetails result) {
			super.onPostExecute(result);
			// If the fragment is no longer attached the result is dropped before any view or the
			// dialog is touched.
			if(getActivity() == null){
				return;
			}
			// A record counts only if its MRN is non-blank. For example an MRN of "  " trims to
			// length 0 and is handled like a failed fetch.
			if (result != null && result.getPatientMRN() != null && result.getPatientMRN().trim().length() > 0) {
				mPatientDetails = result;
				updatePatientDetail(mPatientDetails);
				mParentView.setVisibility(View.VISIBLE);
			} else {
				// The failure toast joins two strings, and the screen is then left the same way
				// selDeviceBack leaves it.
				Toast.makeText(actContext, actContext.getString(R.string.no_patient_detail) + " " + actContext.getString(R.string.internet_down_msg),
					 Toast.LENGTH_LONG).show();
				//if any error happen and it is tablet then pressed back
				if(MobileCare.sIsTablet == true){
					actContext.onBackPressed();
				}else{
					actContext.finish();
				}
			}
			
			// The progress dialog is dismissed after both the success and the failure path.
			if(mPopulatePatientDetailPopup != null && mPopulatePatientDetailPopup.isShowing()){
				mPopulatePatientDetailPopup.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the fetch progress dialog before doInBackground starts, unless this task's
			// dialog is already showing; onPostExecute dismisses it.
			if(mPopulatePatientDetailPopup != null && mPopulatePatientDetailPopup.isShowing()){
				return;
			}
			
			mPopulatePatientDetailPopup = new MCCustomProgressDialog(actContext,false,R.string.msg_fetch_patient_detail);
			mPopulatePatientDetailPopup.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

	}
}
