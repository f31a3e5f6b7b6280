/*
 * Shows one group of imaging reports for a patient as a list, with the patient's details in a
 * tappable header row above the reports. onAttach stores the host activity and its callbacks.
 * onStart then reads the arguments, builds the views once and starts a background fetch. That
 * fetch fills the shared mImageResultArray and mPatientInfo, and every later tap reads them. Taps
 * are routed by two things: the attachment mode taken from the arguments, and whether
 * MobileCare.sIsTablet is set. Tablets report to the host activity through callbacks, while
 * handsets start or finish activities.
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
import com.fenranex.aconyx.mc.view.MCPatientImagingDetail;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment.OnAttachmentSelectedListener;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.MCPatientImageGroupAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners.OnPatientHeaderTappedListener;
import com.fenranex.aconyx.mc.view.helper.PatientListeners.OnPatientReportAttachment;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartImagingReport;
import com.fenranex.aconyx.mcf.echart.EChartImagingReportMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker.PatientAsContactPresenceListener;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Three modes are set from the arguments: call attachment, message attachment and plain viewing.
 * Wherever both flags are checked, isMsgAttachment is tested first, so it wins when both are true.
 */
public class PatientImagingGroupFragment extends ListFragment implements OnClickListener{

	//widget
	private ListView mPatientImageReportList;
	/**
	 * Added to the list as a header view, so list positions run one ahead of the indexes in
	 * mImageResultArray.
	 */
	private RelativeLayout mListHeaderView;
	private MCPatientImageGroupAdapter mPatientGroupListAdapter;
	private TextView mTitleLeft,mTitleCentre,mTitleRight;
	private TextView mPatientFullName,mPatientAge,mPatientGender,mPatientMRN,mPatientRoomLocation,mPatientBedId,mPatientRoomLocationName;
	private LayoutInflater mInflater;
	private ImageView mGendarIcon,mConfidential,mImgAvtar;
	private TextView mAddNotes;
	//activity context
	private Activity actContext;
	//Data member
	private EChartPatient mPatientInfo;
	/**
	 * Starts empty and is replaced by the fetched list only on a successful fetch; onListItemClick
	 * indexes it with position - 1.
	 */
	private ArrayList<EChartImagingReport> mImageResultArray = new ArrayList<EChartImagingReport>();
	/**
	 * Holds the attachment most recently built for a tablet callback in onListItemClick.
	 */
	private EChartReportAttachment mReportAttachment;
	//patient id and mrn as argument
	private String mPatientId,mPatientMRNStr;
	private String mReportName;	
	private boolean isAttachment,isMsgAttachment,hideClinician;	
	/**
	 * The three callbacks are cast from the host activity in onAttach and stay null when that
	 * activity does not implement the interface.
	 */
	private OnPatientReportAttachment mReportAttachedCallBack;
	private OnPatientHeaderTappedListener mBackSelectCallBack;
	private OnAttachmentSelectedListener mAttachmentSelectCallBack;
	private LinearLayout patientCommunicationlayout , videoCallLayout,audioCallLayout,messageLayout;
	/**
	 * The avatar singleton is assigned in initViews and used by updatePatientInfo, so initViews
	 * must run before a fetch result arrives.
	 */
	private MCPatientAvatarDownloader patientAvtarDownloader;
	public PatientImagingGroupFragment() {
		super();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.patient_radiology_group, container, false);
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		// This activity reference is used later by the async task, dialogs and toasts, and for
		// finishing or going back.
		actContext = act;

		// Each cast has its own try block, so an activity that implements only some of the
		// interfaces still gets those callbacks set.
		try {
			mAttachmentSelectCallBack = (OnAttachmentSelectedListener) act;
		} catch (ClassCastException e) {
		}
		
		try{
			mBackSelectCallBack = (OnPatientHeaderTappedListener) act;
		}catch (ClassCastException e) {
		}
		try {
			mReportAttachedCallBack = (OnPatientReportAttachment) act;
		} catch (ClassCastException e) {
		}



	}

	@Override
	public void onStart() {		
		super.onStart();
		//extract data from calling intent
		Bundle data = getArguments();
		// Arguments are read on every start; without arguments the fields keep their earlier
		// values, which are null and false on the first start.
		if(data != null)
			extractDataFromBundle(data);

		// onStart runs again each time the fragment becomes visible, but views are initialised
		// only once per created view; calling initViews twice would add a second patient header to the list. The
		// fetch below still runs on every start.
		if(mPatientImageReportList != getListView())
			initViews();

		// The thread pool executor lets this fetch run alongside other AsyncTasks instead of
		// waiting behind them on the default serial executor.
		new PopulatePatientRadiologyGroupAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		if(isAttachment == true)
			mTitleRight.setVisibility(View.INVISIBLE);
		if(isMsgAttachment == true){
			// In message-attachment mode, the right title becomes an Attach label with its
			// background removed.
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		
		// This runs last, so its setting is the visibility that stands: GONE inside
		// MCTStaffAssignment or when hideClinician is set, and VISIBLE otherwise.
		if((getActivity() instanceof MCTStaffAssignment) || hideClinician ==true){
			mTitleRight.setVisibility(View.GONE);
		}
		else{
			mTitleRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing string key yields null and a missing boolean key yields false; mPatientId,
	 * mPatientMRNStr and mReportName go straight into the fetch and the title.
	 */
	public void extractDataFromBundle(Bundle data ) {
		//get intent data
		mPatientId  = data.getString("patient_id");
		mPatientMRNStr = data.getString("patient_mrn");
		mReportName = data.getString("report_name");

		//Extract from intent flag, whether this screen is visited from call attachment or not!
		isAttachment = data.getBoolean("call_attachment", false);
		isMsgAttachment = data.getBoolean("pat_rec_att", false);
		hideClinician = data.getBoolean("KEY_HIDE_CLINICIAN", false);
	}

	
	/**
	 * Needs getView() to be non-null, so it can only run after onCreateView; onStart calls it once
	 * per created view.
	 */
	private void initViews() {
		mTitleLeft = (TextView)getView().findViewById(R.id.patient_header_left);
		Drawable image = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);
		mTitleCentre = (TextView)getView().findViewById(R.id.patient_header_centre);
		mTitleCentre.setText(mReportName);	
		mTitleRight = (TextView)getView().findViewById(R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);	
		mTitleRight.setOnClickListener(this);;
		
		mPatientImageReportList = getListView();
		mInflater = actContext.getLayoutInflater();
		// The header is inflated with no parent because the list adopts it. It is added here,
		// before the fetch result calls setAdapter.
		mListHeaderView = (RelativeLayout) mInflater.inflate(R.layout.patient_info_header, null);
		mPatientImageReportList.addHeaderView(mListHeaderView);
		// A tap on the header acts as Back. On a tablet it calls mBackSelectCallBack. On a handset
		// it opens the patient home screen that fits the mode (plain, attachment, or message
		// attachment) and then finishes this activity.
		mListHeaderView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				//Work as a Back button
				if(isMsgAttachment)
				{
					if(MobileCare.sIsTablet)
					{	
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					}
					else{	
						MCUtil.visitPatientHomeScreen(actContext, mPatientId, mPatientMRNStr);
					}
				}
				else if(isAttachment)
				{
					if(MobileCare.sIsTablet)
					{
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					}
					else{
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(actContext, getClass().getName(), mPatientId, mPatientMRNStr, isAttachment);
					}
				}
				else	
				{
					if(MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					else{	
						MCPatientHomeScreen.actionMCPatientHomeScreen(actContext, getClass().getName(), mPatientId, mPatientMRNStr,false);
					}
				}
				//for handset finish current activity, so that previous activity get visible
				if(!MobileCare.sIsTablet)
					actContext.finish();

			}
		});

		 // The avatar placeholder bitmap is decoded again on each call to initViews.
		 patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
			patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));
		//refresh the date formats
		MCFHelper.getInstance(actContext).refreshDateFormats(actContext);
		
		
		// patient list layout
		patientCommunicationlayout = (LinearLayout) getView()
				.findViewById(R.id.patientCommunicationlayout);
		videoCallLayout =  (LinearLayout) getView()
				.findViewById(R.id.videoCallLayout);
		audioCallLayout =  (LinearLayout) getView()
				.findViewById(R.id.audioCallLayout);
		messageLayout =  (LinearLayout) getView()
				.findViewById(R.id.messageLayout);
		 //set on click listeners to the communication layouts
		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		// Enabling or disabling patient layout for communication
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		} else {
			patientCommunicationlayout.setVisibility(View.GONE);
		}


	}
	/**
	 * Looks up each header view on every call and fills it from the fetched patient. It calls
	 * equalsIgnoreCase on the room location name, room location, gender and confidential values,
	 * so each of these must be non-null.
	 */
	private void updatePatientInfo(EChartPatient mPatientInfo) {
		
		
		// Downloading the patient avatar asynchronously.
				mImgAvtar =(ImageView)getView().findViewById(R.id.patient_avtar);
				patientAvtarDownloader.downloadPatientAvatar(
						mPatientInfo.getPatientId(), mPatientInfo.getPatientAvatarLUT(), mImgAvtar, mPatientInfo.getFullName());
				
				mPatientFullName = (TextView)getView().findViewById(R.id.patient_full_name);
				mPatientFullName.setText(mPatientInfo.getFullName());
				mPatientAge = (TextView)getView().findViewById(R.id.patient_age);
				// The age is followed by " | " so that it reads as a separator before the gender
				// text.
				mPatientAge.setText(mPatientInfo.getAge() + " | ");
				mPatientGender = (TextView)getView().findViewById(R.id.patient_gender);
				mPatientGender.setText(mPatientInfo.getGender());
				mPatientRoomLocationName = (TextView)getView().findViewById(R.id.patient_room_location_name);
				
				String roomLocationName =mPatientInfo.getRoomLocationName();		
				// The trailing space is added only to a non-empty name, so an empty name leaves no
				// stray space.
				if(!roomLocationName.equalsIgnoreCase(""))
					mPatientRoomLocationName.setText(roomLocationName+" ");
				else
					mPatientRoomLocationName.setText(roomLocationName);
				mPatientRoomLocation = (TextView)getView().findViewById(R.id.patient_room_location);
				
				String roomLocation = mPatientInfo.getRoomLocation();
				// For example, a room location of "ICU" shows as "ICU, " ahead of the bed text,
				// while an empty value shows nothing and leaves no comma.
				if(!roomLocation.equalsIgnoreCase(""))
					 mPatientRoomLocation.setText(roomLocation+", ");
				else
					 mPatientRoomLocation.setText(roomLocation);
				mPatientBedId = (TextView)getView().findViewById(R.id.patient_room_bed_id);
				mPatientBedId.setText(MCUtil.formatPatientBedLocation(mPatientInfo.getRoomId(),mPatientInfo.getBedId()));
				
				mPatientMRN = (TextView)getView().findViewById(R.id.patient_mr);
				mPatientMRN.setText(getString(R.string.mrn)+" "+mPatientInfo.getPatientMRN());

				mGendarIcon = (ImageView)getView().findViewById(R.id.patient_gender_icon);
				// "M" or "F" matches in either case; any other gender value leaves the icon's
				// background unchanged.
				if(mPatientInfo.getGender().equalsIgnoreCase("M"))
					mGendarIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
				else if(mPatientInfo.getGender().equalsIgnoreCase("F"))
					mGendarIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);

				mConfidential = (ImageView)getView().findViewById(R.id.patient_conf_icon);
				// The icon is shown for "Y" or "1". Otherwise its visibility is left as the layout
				// set it.
				if(mPatientInfo.getConfidential().equalsIgnoreCase("Y") || mPatientInfo.getConfidential().equalsIgnoreCase("1"))
					mConfidential.setVisibility(View.VISIBLE);
		// add notes
		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
		// The view is null-checked because findViewById returns null when the inflated layout has
		// no addNotes view.
		if (mAddNotes != null) {
			if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
				mAddNotes.setVisibility(View.VISIBLE);
			} else {
				mAddNotes.setVisibility(View.GONE);
			}
			//add listener
			mAddNotes.setOnClickListener(this);
		}
	}

	private void showPatientRadioilogyListReport(
			ArrayList<EChartImagingReport> radioLogyReportList) {
		// Each successful fetch builds a new adapter that replaces the old one, so a restart shows
		// fresh data.
		mPatientGroupListAdapter  = new MCPatientImageGroupAdapter(actContext, radioLogyReportList);
		mPatientImageReportList.setAdapter(mPatientGroupListAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1111 comes from the handset message-attachment path in onListItemClick. On
		// RESULT_OK, the detail screen's intent is passed unchanged to this activity's caller and
		// the activity finishes, so the chosen attachment travels back up the chain.
		if(requestCode == 1111)	{
			if(resultCode == Activity.RESULT_OK)
			{
				//set the patient information along with result data
				actContext.setResult(Activity.RESULT_OK, data);
				actContext.finish();
			}
		}
	}

	/**
	 * Tablets go back through the activity so that the fragment stack can pop, while handsets
	 * finish the whole activity.
	 */
	public void selDeviceBack (){
		if(MobileCare.sIsTablet){
			actContext.onBackPressed();
		}
		else{
			actContext.finish();
		}
	}
	/* async task to load the patient radiology group report in background
	 * 
	 */
	public class PopulatePatientRadiologyGroupAsyncTask extends AsyncTask<Void, Void, EChartImagingReportMain>
	{
		/**
		 * The dialog is created in onPreExecute and dismissed in both branches of onPostExecute,
		 * whether the fetch succeeded or failed.
		 */
		private MCCustomProgressDialog mPopulatePatientReportDialog;
		/**
		 * Filled in from the caught exception. An IOException sets only the message and leaves
		 * errorCode at 0.
		 */
		int errorCode = 0;
		String errorMessage = null;
		@Override
		protected EChartImagingReportMain doInBackground(Void... params) {
			EChartImagingReportMain patientRadioImgLogyReport;
			// Any of the three caught exceptions makes this return null, which onPostExecute
			// handles the same way as an empty report.
			try {
				patientRadioImgLogyReport =  MCController.getInstance().fetchPatientImagingGroupReport(mPatientId,
						mPatientMRNStr, mReportName);
				return patientRadioImgLogyReport;
			} catch (NetworkException e) {
				errorCode =e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
				e.printStackTrace();
			}catch (EChartException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
			} catch (IOException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(EChartImagingReportMain result) {
			super.onPostExecute(result);
			// First check if Activity is still valid or not, if not then return from here.
			if(getActivity() == null)
				return;

			// Success needs a non-null result, non-null patient info, an MRN that is not blank
			// after trimming, and at least one report. For example, an MRN of "  " trims to length
			// 0 and takes the failure path.
			if(result != null && result.getPatientInfo() != null && result.getPatientInfo().getPatientMRN() != null &&
					result.getPatientInfo().getPatientMRN().trim().length() >0 && result.getImagingReport().size() > 0)
			{
				//get result array
				mImageResultArray = result.getImagingReport();
				// The list adapter is set before the header is filled, and both happen before the
				// dialog is dismissed.
				showPatientRadioilogyListReport(mImageResultArray);
				//get the patient information
				mPatientInfo = result.getPatientInfo();
				updatePatientInfo(mPatientInfo);
				if ((mPopulatePatientReportDialog != null) && (mPopulatePatientReportDialog.isShowing()))
				{
					mPopulatePatientReportDialog.dismiss();
				}
			}
			else
			{
				if ((mPopulatePatientReportDialog != null) && (mPopulatePatientReportDialog.isShowing())) {
					mPopulatePatientReportDialog.dismiss();
				}

					// On failure, a toast combines the no-report text with the network message,
					// and then the screen is left the same way selDeviceBack leaves it.
					Toast.makeText(actContext, actContext.getString(R.string.no_report_found) + 
							" " + actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
					//press back button
					if(MobileCare.sIsTablet){
						actContext.onBackPressed();
					}
					else{
						actContext.finish();
					}
				
				
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog that is already showing is kept rather than replaced.
			if(mPopulatePatientReportDialog != null && mPopulatePatientReportDialog.isShowing()){
				return;
			}
			else{
				mPopulatePatientReportDialog =  new MCCustomProgressDialog(actContext, false, R.string.radiology_fetch_progress);
				mPopulatePatientReportDialog.show();
			}
		}
	}

	/**
	 * One handler serves the header titles, the three communication layouts and the add-notes
	 * view. Every branch except the left title reads mPatientInfo, which is set only after a
	 * successful fetch.
	 */
	public void onClick(View view) {
		// Vibrating the phone with little bit.
		MCUtil.performClickVibrate();

			switch (view.getId()) {
			case R.id.videoCallLayout:
				// The checker looks up the patient as a contact. If the contact is present, the
				// matching action runs (video, audio or chat in the three cases); if not, the
				// status text is shown as a toast.
				PatientAsContactChecker patientAsContactChecker =new PatientAsContactChecker(2, actContext, mPatientInfo,
						new PatientAsContactPresenceListener() {
							
							@Override
							public void onContactPresence(Address patientAddressAsContact) {
								PatientAsContactChecker.makeVideoCall(actContext, patientAddressAsContact);
							}
							@Override
							public void onContactNotPresence(String presenceStatusDescription) {
								Toast.makeText(actContext, presenceStatusDescription, Toast.LENGTH_SHORT).show();
								
							}
						});
				patientAsContactChecker.execute();
				break;
			case R.id.audioCallLayout:
				patientAsContactChecker =new PatientAsContactChecker(1, actContext, mPatientInfo,
						new PatientAsContactPresenceListener() {
							
							@Override
							public void onContactPresence(Address patientAddressAsContact) {
								PatientAsContactChecker.makeAudioCall(actContext, patientAddressAsContact);
							}
							@Override
							public void onContactNotPresence(String presenceStatusDescription) {
								Toast.makeText(actContext, presenceStatusDescription, Toast.LENGTH_SHORT).show();
								
							}
						});
				patientAsContactChecker.execute();
				break;
			case R.id.messageLayout:
				patientAsContactChecker =new PatientAsContactChecker(3, actContext, mPatientInfo,
						new PatientAsContactPresenceListener() {
							
							@Override
							public void onContactPresence(Address patientAddressAsContact) {
						// passing a request to receive the result of chat connect
								PatientAsContactChecker.makeChatRequest(actContext, patientAddressAsContact);
							}
							@Override
							public void onContactNotPresence(String presenceStatusDescription) {
								Toast.makeText(actContext, presenceStatusDescription, Toast.LENGTH_SHORT).show();
								
							}
						});
				patientAsContactChecker.execute();
				break;
			case R.id.patient_header_left:
				selDeviceBack ();
				break;
			// On a tablet, message-attachment mode hands the report group to the host as an
			// attachment, and other modes open a contact dialog with the same values. On a
			// handset, message-attachment mode returns those values as the activity result, and
			// other modes open the clinician list.
			case R.id.patient_header_right_most:
				if(MobileCare.sIsTablet)
				{
					if(isMsgAttachment)
					{
						EChartReportAttachment reportAttachment = new EChartReportAttachment( mPatientInfo.getPatientId(),mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
								String.valueOf(13), 
								"Radiology report groups",
								mReportName, "", "",mPatientInfo.getDeviceFlag());
						mReportAttachedCallBack.onPatientReportAttached(reportAttachment);
					}
					else
					{
						new ContactDialog(actContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), 
								String.valueOf(13), "Radiology report groups", mReportName, "","").show();
					}
				}
				else
				{
					if(isMsgAttachment)
					{
						// The extras use the same keys and values as the tablet attachment above,
						// so the caller receives the report group through the intent instead of a
						// callback.
						Intent actionAttachment = new Intent();
						actionAttachment.putExtra("patient_id",  mPatientInfo.getPatientId());
						actionAttachment.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
						actionAttachment.putExtra("patient_name", mPatientInfo.getFullName());
										
						actionAttachment.putExtra("report_id", String.valueOf(13));
						actionAttachment.putExtra("report_name", "Radiology report groups");
						
						actionAttachment.putExtra("lab_result_id", mReportName);
						actionAttachment.putExtra("imaging_report_type", "");
						actionAttachment.putExtra("imaging_report_no", "");
			
						actContext.setResult(Activity.RESULT_OK, actionAttachment);
						actContext.finish();
					}
					else
					{
						MCAllContact.actionClinicianList(actContext, getClass().getName(),
								3, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), 
								String.valueOf(13), "Radiology report groups", mReportName, "", "",mPatientInfo.getDeviceFlag());
					}
				}
				break;
			case R.id.addNotes:
				// Nothing happens for add notes in message-attachment mode.
				if(isMsgAttachment){
					
				}else{
				if (MobileCare.sIsTablet) {
					// On a tablet, an attachment that carries only the patient id, MRN and device
					// flag goes to the host activity with code 18. The cast assumes the host
					// implements OnAttachmentSelectedListener.
					EChartReportAttachment reportAttachment = new EChartReportAttachment( mPatientInfo.getPatientId(),mPatientInfo.getPatientMRN(), "",
							"", "", "",  "", "",mPatientInfo.getDeviceFlag());

					if (actContext != null) {
						OnAttachmentSelectedListener attachmentSelector = (OnAttachmentSelectedListener) actContext;
						if (attachmentSelector != null) {
							attachmentSelector.onAttachmentSelectListener(
									reportAttachment, isAttachment, isMsgAttachment, 18);
						}
					}
					else
					{
						PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),
								mPatientInfo.getPatientMRN(),mPatientInfo.getDeviceFlag());
					}

				}

				else {
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),mPatientInfo.getDeviceFlag());
				}}
				break;
			default:
				break;
			}
		


	}
	
	
	
	

	@Override
	public void onListItemClick (ListView l, View view, int position, long id){
		//Call the super class list click and in case nothing handled still it call will just return
		//this is desirable since super posses the default implementation handling capabilities
		MCUtil.performClickVibrate();
		super.onListItemClick(l, view, position, id);
		// position 0 is the patient info header
		if(position > 0)
		{				
			
			if(isMsgAttachment)
			{
				if(MobileCare.sIsTablet)
				{
					
					mReportAttachment = new EChartReportAttachment( mPatientId, mPatientMRNStr, "", "", mReportName, "", 
							mImageResultArray.get(position - 1).getOrderType(), mImageResultArray.get(position - 1).getOrderNo(), null);
					
					mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 11);
				}
				else
				{
					// This opens the detail screen by intent action and waits for its result with
					// code 1111, which onActivityResult passes back up when it is RESULT_OK.
					Intent radiologyDetailIntent = new Intent("android.activity.for.MC_PATIENT_IMAGING_RESULT_DETAIL");
					radiologyDetailIntent.putExtra("pat_rec_att", true);
					radiologyDetailIntent.putExtra("patient_id", mPatientId);
					radiologyDetailIntent.putExtra("patient_mrn", mPatientMRNStr);
					radiologyDetailIntent.putExtra("imaging_report_type", mImageResultArray.get(position - 1).getOrderType());
					radiologyDetailIntent.putExtra("imaging_report_no", mImageResultArray.get(position - 1).getOrderNo());

					startActivityForResult(radiologyDetailIntent, 1111);
				}
			}
			else if(isAttachment)
			{
				if(MobileCare.sIsTablet)
				{
					mReportAttachment = new EChartReportAttachment(mPatientId, mPatientMRNStr, "", "", mReportName, "",
							mImageResultArray.get(position - 1).getOrderType(), mImageResultArray.get(position - 1).getOrderNo(), null);
					
					mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 11);
				}
				else
				{
					// The last argument, true, opens the detail screen in attachment mode. This
					// path and the one below take the patient id from the report row, not from
					// mPatientId.
					MCPatientImagingDetail.actionPatientImageReportDetailAttachment(actContext, getClass().getName(),  
							mImageResultArray.get(position - 1).getPatientId(), mPatientMRNStr,
							mImageResultArray.get(position - 1).getOrderType(), mImageResultArray.get(position - 1).getOrderNo(),true);
				}
			}
			else
			{
				if(MobileCare.sIsTablet)
				{
					mReportAttachment = new EChartReportAttachment(mPatientId, mPatientMRNStr, "", "", mReportName, "",
							mImageResultArray.get(position - 1).getOrderType(), mImageResultArray.get(position - 1).getOrderNo(), null);
					
					mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 11);
				}
				else
				{
					// hideClinician is passed on so the detail screen can apply the same
					// clinician-button setting as this screen.
					MCPatientImagingDetail.actionPatientImageReportDetail(actContext, getClass().getName(),  
							mImageResultArray.get(position - 1).getPatientId(), mPatientMRNStr,
							mImageResultArray.get(position - 1).getOrderType(), mImageResultArray.get(position - 1).getOrderNo(),hideClinician);
				}
			}
		}
	}
}
