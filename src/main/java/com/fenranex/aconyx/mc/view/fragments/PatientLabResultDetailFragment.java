/*
 * Shows the component results of one lab result for one patient under two list headers: a patient
 * info header and a header titled with the lab result id. onAttach keeps the host activity and
 * casts it to each host callback it may implement. Each onStart re-reads the arguments, builds the
 * headers once per view, and starts a background fetch of the lab result history. When the fetch
 * succeeds it turns each history entry into a list row and fills the patient header; when it fails
 * it shows a toast and closes the screen. Taps go to host callbacks on tablets, and on phones they
 * start activities or return a result and finish. mPatientInfo is shared: the fetch fills it and
 * the click handlers read patient ids from it.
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
import com.fenranex.aconyx.mc.view.MCPatientLabResultHistory;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.MCLabResultDetailAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartLabResultDetail;
import com.fenranex.aconyx.mcf.echart.EChartLabResultHistoryMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.MCLabResultDetailsHistory;
import com.fenranex.aconyx.mcf.echart.MCLabResultObservation;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

public class PatientLabResultDetailFragment extends ListFragment implements
		View.OnClickListener {

	/**
	 * Host activity kept from onAttach; used as the context for dialogs, toasts and intents, and
	 * closed with finish() or onBackPressed().
	 */
	private Activity actContext;
	/**
	 * Built again each time results arrive; see showLabResultList.
	 */
	private MCLabResultDetailAdapter mLabResultAdaprer;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;

	private ListView mLabResultDetailList;
	private LayoutInflater mInflater;
	private LinearLayout mLabHistoryLayout;
	private RelativeLayout mListHeaderView;

	private TextView mPatientFullName;
	private TextView mPatientAge;
	private TextView mPatientGender;
	private ImageView mGendarIcon;
	private ImageView mConfidential;
	private ImageView mImgAvtar;
	private TextView mPatientRoomLocationName;
	private TextView mPatientRoomLocation;
	private TextView mPatientBedId;
	private TextView mPatientMRN;
	private TextView mAddNotes;
	/**
	 * Built again on each tablet tap of the history header, then handed to the attachment
	 * callback.
	 */
	private EChartReportAttachment mReportAttachment;
	private String mPatientId;
	private String mPatientMRNStr;
	private String mLabResultId;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;
	private MCPatientAvatarDownloader patientAvtarDownloader;

	/**
	 * Holds a placeholder patient until onPostExecute replaces it with the fetched patient. Click
	 * handlers that read ids from it before then get the placeholder's values.
	 */
	private EChartPatient mPatientInfo = new EChartPatient();

	//patient call/message
	private LinearLayout patientCommunicationlayout;
	private LinearLayout videoCallLayout;
	private LinearLayout audioCallLayout;
	private LinearLayout messageLayout;
	
	/**
	 * This attachmentSelectlistner is callback using for bind attachment in compose chat screen to patient home screen
	 * for tablet 
	 */
	private PatientHomeFragment.OnAttachmentSelectedListener mAttachmentSelectCallBack;
	/**
	 * Used when the patient header is tapped on a tablet; stays null if the host activity does not
	 * implement the listener.
	 */
	private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
	/**
	 * Used by the right header button on a tablet in message-attachment mode.
	 */
	private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ListFragment.getListView() needs this layout to hold a ListView with the id
		// android.R.id.list.
		return inflater.inflate(R.layout.patient_lab_result_detail_screen,
				container, false);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		try{
			// Each cast is tried on its own, so a host activity may implement any subset of the
			// three listeners; a failed cast leaves that field null.
			mAttachmentSelectCallBack = (PatientHomeFragment.OnAttachmentSelectedListener)activity;
		}catch(ClassCastException e){
		}
		try{
			mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener)activity;
		}catch(ClassCastException e){
		}
		try{
			mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment)activity;
		}catch(ClassCastException e){
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle data = getArguments();

		if (data != null) {
			// Missing arguments leave the previous field values unchanged.
			extractDataFromBundle(data);
		}
		// onStart runs again every time the fragment becomes visible, but the list headers must be
		// added only once per view; the stored list view shows whether the current view has been
		// built. The bundle is still re-read and the fetch still re-run on every start.
		if (mListHeaderView == null || mLabResultDetailList != getListView()) {
			initViews();
		}

		PopulatePatientLabResultDetailAsyncTask mPopulatePatientListTask = new PopulatePatientLabResultDetailAsyncTask();
		// THREAD_POOL_EXECUTOR runs the fetch alongside other AsyncTasks instead of queuing it
		// behind them. doInBackground reads the fields directly and not these params.
		mPopulatePatientListTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr,
				mLabResultId);

		// Worked case: a call attachment without a message attachment, outside staff assignment
		// and with clinicians shown, makes the button INVISIBLE here, and the last check leaves it
		// so. A message attachment turns it into an attach button with no background.
		if (isAttachment) {
			mTitleRight.setVisibility(View.INVISIBLE);
		}
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		// This check runs last: the right button ends up GONE, or VISIBLE unless a call attachment
		// without a message attachment keeps the INVISIBLE set for isAttachment.
		if (getActivity() instanceof MCTStaffAssignment || hideClinician) {
			mTitleRight.setVisibility(View.GONE);
		} else if (!isAttachment || isMsgAttachment) {
			mTitleRight.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reads the screen's mode and ids. Missing string keys give null and missing boolean keys give
	 * false, so a bare bundle means normal mode with no ids.
	 */
	public void extractDataFromBundle(Bundle data) {

		mPatientId = data.getString("patient_id");
		mPatientMRNStr = data.getString("patient_mrn");
		mLabResultId = data.getString("lab_result_id");
		isAttachment = data.getBoolean("call_attachment");
		isMsgAttachment = data
				.getBoolean("pat_rec_att");
		hideClinician = data.getBoolean("KEY_HIDE_CLINICIAN");
	}

	/**
	 * Needs getView() to be non-null, which holds once onStart runs. The two headers are added in
	 * order, patient info first and lab history second, and both are added before the adapter,
	 * which onPostExecute sets later.
	 */
	private void initViews() {
		mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
		Drawable left = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(left, null, null,
				null);
		// setCompoundDrawablePadding takes pixels, not dp.
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) getView().findViewById(
				R.id.patient_header_centre);
		// The centre title keeps its layout text when no lab result id was passed.
		if (mLabResultId != null)
			mTitleCentre.setText(mLabResultId);

		mTitleRight = (TextView) getView().findViewById(
				R.id.patient_header_right_most);
		// Default label of the right button; onStart may change its text and visibility
		// afterwards.
		mTitleRight.setText(R.string.clinicians);

		mTitleRight.setOnClickListener(this);

		// lab result detail list

		mLabResultDetailList = this.getListView();
		mInflater = actContext.getLayoutInflater();

		// header Layouts
		mListHeaderView = (RelativeLayout) mInflater.inflate(
				R.layout.patient_info_header, null);
		// This header sits above the lab history header because addHeaderView keeps call order.
		mLabResultDetailList.addHeaderView(mListHeaderView);

		// All three modes tell a tablet host through the same callback, passing both flags. On a
		// phone each mode opens its own variant of the patient home screen.
		mListHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				if (isMsgAttachment) {
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						// A message attachment on a phone goes through
						// MCUtil.visitPatientHomeScreen, which is not given this class's name as
						// the caller.
						MCUtil.visitPatientHomeScreen(actContext,
								mPatientId, mPatientMRNStr);
					}
				} else if (isAttachment) {
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, isAttachment);
					}
				} else {
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreen(
								actContext, getClass().getName(), mPatientId,
								mPatientMRNStr, false);
					}
				}
				// On a phone this screen closes after launching, so back does not return to it.
				if (!MobileCare.sIsTablet) {
					actContext.finish();
				}
			}
		});

		// lab result history header

		mLabHistoryLayout = (LinearLayout) mInflater.inflate(
				R.layout.patient_lab_history_view, null);
		((TextView) mLabHistoryLayout.findViewById(R.id.headerTitle))
				.setText("" + mLabResultId);
		mLabResultDetailList.addHeaderView(mLabHistoryLayout);

		// On a tablet every mode hands the host an attachment with the lab result id and code 7.
		// On a phone each mode opens lab result history in its own way.
		mLabHistoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				if (isMsgAttachment) {
					if (MobileCare.sIsTablet) {
						mReportAttachment = new EChartReportAttachment(
								mPatientId, mPatientMRNStr, "", "", "",
								mLabResultId, "", "", null);
						mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 7);
					} else {
						// Starts the details screen by its action string for a result.
						// onActivityResult passes an OK result up to this activity's caller.
						Intent data = new Intent();
						data.putExtra("pat_rec_att",
								true);
						data.putExtra("patient_id", mPatientId);
						data.putExtra("patient_mrn", mPatientMRNStr);
						data.putExtra("lab_result_id", mLabResultId);

						data.setAction("android.activity.for.MC_PATIENT_LAB_RESULT_DETAILS");
						// This request code must match the one checked in onActivityResult.
						startActivityForResult(data,
								1111);
					}
				} else if (isAttachment) {
					if (MobileCare.sIsTablet) {
						mReportAttachment = new EChartReportAttachment(
								mPatientId, mPatientMRNStr, "", "", "",
								mLabResultId, "", "", null);
						mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 7);
					} else {
						MCPatientLabResultHistory.actionMCLabResultDetailsAttachment(
								actContext,
								getClass().getName(), mPatientId, mPatientMRNStr,
								mLabResultId, isAttachment);
					}
				} else {
					if (MobileCare.sIsTablet) {
						mReportAttachment = new EChartReportAttachment(
								mPatientId, mPatientMRNStr, "", "", "",
								mLabResultId, "", "", null);
						mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 7);
					} else {
						// Normal mode carries hideClinician on to the history screen.
						MCPatientLabResultHistory.actionMCLabResultDetails(actContext,
								mPatientId, mPatientMRNStr, mLabResultId, hideClinician);
					}
				}

			}
		});
		
		//get patient avtar downloader instance
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		//set default bitmap on download time
		patientAvtarDownloader.setPlaceholder(
				BitmapFactory.decodeResource(MobileCare.app.getResources(),
						R.drawable.avatar));

		// Patient Call/Message
		patientCommunicationlayout = (LinearLayout)getView(). findViewById(R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
		audioCallLayout = (LinearLayout)getView().findViewById(R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);


		// The call and message row shows only when the monitor feature is licensed and not
		// expired; the add-notes link uses the same check.
		if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		else
			patientCommunicationlayout.setVisibility(View.GONE);
	}

	/**
	 * This method update patients information
	 */
	private void updatePatientInfo(EChartPatient patientInfo) {

		// update patient name into header
		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
		patientAvtarDownloader.downloadPatientAvatar(mPatientId,
				patientInfo.getPatientAvatarLUT(), mImgAvtar,
				patientInfo.getFullName());

		mPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		mPatientFullName.setText(patientInfo.getFullName());

		// update patient age
		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		mPatientAge.setText(patientInfo.getAge() + " | ");

		// update patient gender
		mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
		mPatientGender.setText(patientInfo.getGender());
		mPatientRoomLocationName = (TextView) getView().findViewById(
				R.id.patient_room_location_name);

		String mPatientRoomLocStr = patientInfo.getRoomLocationName();

		// Worked case: "Ward A" becomes "Ward A " so it is spaced from the room text, while an
		// empty name stays empty with no stray space.
		mPatientRoomLocationName
				.setText((!mPatientRoomLocStr.equalsIgnoreCase("")) ? mPatientRoomLocStr
						+ " "
						: mPatientRoomLocStr);
		mPatientRoomLocation = (TextView) getView().findViewById(
				R.id.patient_room_location);
		String mRoomBedIdStr = patientInfo.getRoomLocation();
		// Worked case: "12" becomes "12, ", and an empty value stays empty.
		mPatientRoomLocation
				.setText((!mRoomBedIdStr.equalsIgnoreCase("")) ? mRoomBedIdStr
						+ ", " : mRoomBedIdStr);
		mPatientBedId = (TextView) getView().findViewById(
				R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(
				patientInfo.getRoomId(), patientInfo.getBedId()));

		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn) + " "
				+ patientInfo.getPatientMRN());
		mGendarIcon = (ImageView) getView().findViewById(
				R.id.patient_gender_icon);
		// Gender is compared ignoring case; a value other than M or F leaves the icon as the
		// layout has it.
		if (patientInfo.getGender().equalsIgnoreCase("M"))
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		else if (patientInfo.getGender().equalsIgnoreCase("F"))
			mGendarIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);

		mConfidential = (ImageView) getView()
				.findViewById(R.id.patient_conf_icon);

		// "Y" or "1", ignoring case, shows the icon. Nothing here hides it, so other values keep
		// the layout's visibility.
		if (patientInfo.getConfidential().equalsIgnoreCase("Y")
				|| patientInfo.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}

		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
		// Not every layout holds an add-notes view, so a missing one is skipped.
		if (mAddNotes != null) {
			if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
				mAddNotes.setVisibility(View.VISIBLE);
			else
				mAddNotes.setVisibility(View.GONE);
			mAddNotes.setOnClickListener(this);
		}
	}

	/**
	 * Update Lab result detail list
	 * 
	 * @param labResultList
	 */

	private void showLabResultList(
			ArrayList<EChartLabResultDetail> labResultList) {
		// A new adapter replaces any earlier one; the list then draws the rows under its two
		// headers.
		mLabResultAdaprer = new MCLabResultDetailAdapter(actContext,
				labResultList);
		mLabResultDetailList.setAdapter(mLabResultAdaprer);
		mLabResultAdaprer.notifyDataSetChanged();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1111 with RESULT_OK passes its data up as this activity's own result, so
		// the chosen attachment reaches the screen that opened this one.
		if (requestCode == 1111
				&& resultCode == Activity.RESULT_OK) {
			actContext.setResult(Activity.RESULT_OK, data);
			actContext.finish();
		}
	}

	/**
	 * On a tablet the host handles back, for example by popping this fragment; on a phone the
	 * whole activity closes.
	 */
	public void selDeviceBack(){
		if (MobileCare.sIsTablet) {
			actContext
			.onBackPressed();
		} else {
			actContext.finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch(v.getId()){
		// Notes do nothing in message-attachment mode. On a tablet a host that implements the
		// attachment listener gets code 18; any other host opens the notes activity.
		case R.id.addNotes:
			// open patient notes
			if (!isMsgAttachment) {
				if (MobileCare.sIsTablet) {
					// This local object shadows the field of the same name.
					EChartReportAttachment mReportAttachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), "", "", "", "", "", "",
							mPatientInfo.getDeviceFlag());
					if(actContext instanceof PatientHomeFragment.OnAttachmentSelectedListener)
						((PatientHomeFragment.OnAttachmentSelectedListener)actContext).onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 18);
					else
						PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),mPatientInfo.getPatientMRN(),mPatientInfo.getDeviceFlag());
				} else {
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),mPatientInfo.getPatientMRN(),mPatientInfo.getDeviceFlag());
				}
			}
			break;
		case R.id.patient_header_left://back arrow

			selDeviceBack();
			break;
		// The report id "6" and the name "Lab result details" go with the attachment on every path
		// of this button.
		case R.id.patient_header_right_most:
			if (MobileCare.sIsTablet) {
				if (isMsgAttachment) {
					EChartReportAttachment reportsAttachement = new EChartReportAttachment(
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(), String.valueOf(6),
							"Lab result details",
							mLabResultId, "","",mPatientInfo.getDeviceFlag());
					// In message-attachment mode on a tablet the finished attachment goes straight
					// to the host.
					mReportAttachedCallBack.onPatientReportAttached(reportsAttachement);
				}else{
					new ContactDialog(actContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(6),
							"Lab result details",mLabResultId,"","").show();
				}
			} else {
				if (isMsgAttachment) {
					// In message-attachment mode on a phone the report is returned as the activity
					// result under these keys, and the activity closes.
					Intent intent = new Intent();
					intent.putExtra("patient_id",
							mPatientInfo.getPatientId());
					intent.putExtra("patient_mrn",
							mPatientInfo.getPatientMRN());
					intent.putExtra("patient_name",
							mPatientInfo.getFullName());
					intent.putExtra("report_id",
							String.valueOf(6));
					intent.putExtra("report_name", "Lab result details");
					intent.putExtra("lab_result_id", mLabResultId);
					intent.putExtra("imaging_report_type", "");
					intent.putExtra("imaging_report_no", "");
					actContext.setResult(Activity.RESULT_OK, intent);
					actContext.finish();
				} else {
									// Otherwise the clinician list opens with mode 3 and the
									// report details, so the report can be sent to a clinician.
									MCAllContact.actionClinicianList(actContext,
											PatientLabResultDetailFragment.this
													.getClass().getName(), 3,
											mPatientInfo.getPatientId(),
											mPatientInfo.getPatientMRN(),
											mPatientInfo.getFullName(),
											String.valueOf(6),
											"Lab result details",
											mLabResultId, "", "",mPatientInfo.getDeviceFlag());
				}
			}
			break;
			//if user click on Video call to the patient
			case R.id.videoCallLayout:
				// The checker is given 2 for video, 1 for audio and 3 for message. If it finds the
				// patient's contact it calls the matching action with that address; if not, it
				// shows the text it got as a toast.
				new PatientAsContactChecker(2, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
					@Override
					public void onContactPresence(Address adrs) {
						PatientAsContactChecker.makeVideoCall(actContext, adrs);
					}

					@Override
					public void onContactNotPresence(String txt) {
						Toast.makeText(actContext, txt, Toast.LENGTH_SHORT).show();
					}
				}).execute();
				break;
			case R.id.audioCallLayout:
				new PatientAsContactChecker(1, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
					@Override
					public void onContactPresence(Address adrs) {
						PatientAsContactChecker.makeAudioCall(actContext, adrs);
					}

					@Override
					public void onContactNotPresence(final String txt) {
						Toast.makeText(actContext, txt, Toast.LENGTH_SHORT).show();
					}
				}).execute();
				break;
			case R.id.messageLayout:
				new PatientAsContactChecker(3, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
					@Override
					public void onContactPresence(Address adrs) {
						PatientAsContactChecker.makeChatRequest(actContext, adrs);
					}

					@Override
					public void onContactNotPresence(final String txt) {
						Toast.makeText(actContext, txt, Toast.LENGTH_SHORT).show();
					}
				}).execute();
				break;
		}
	}

	/**
	 * This AsyncTask class will handle api call to get Patient's Lab result list
	 */
	public class PopulatePatientLabResultDetailAsyncTask extends
			AsyncTask<String, Void, EChartLabResultHistoryMain> {
		/**
		 * Each task instance creates its own dialog, so the isShowing check in onPreExecute only
		 * guards a second run of the same instance.
		 */
		private MCCustomProgressDialog mPopulateLabResultDetailDialog;
		/**
		 * errorCode and errorMessage are set from the caught exceptions on the background thread.
		 */
		int errorCode = 0;
		String errorMessage = null;
		EChartLabResultHistoryMain labResultHistoryList = null;

		@Override
		protected EChartLabResultHistoryMain doInBackground(String... params) {
			// Any of the three caught exceptions leaves the result null, which onPostExecute
			// handles as a failure.
			try {
				// fetch lab result history
				labResultHistoryList = MCController.getInstance()
						.fetchLabResultHistory(mPatientId, mPatientMRNStr,
								mLabResultId);

			} catch (NetworkException _netExcep) {
				errorCode = _netExcep.getErrorCode();
				errorMessage = _netExcep.getMessage();
				_netExcep.printStackTrace();
			} catch (IOException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			} catch (EChartException e) {
				e.printStackTrace();
			}
			return labResultHistoryList;
		}

		@Override
		protected void onPostExecute(EChartLabResultHistoryMain resultList) {
			super.onPostExecute(resultList);
			// If the fragment has been detached, the result is dropped with no UI work.
			if(getActivity()== null)
				return;
			// Success needs a result, a patient whose MRN is not blank and a non-empty history
			// list. Any other case, including a failed fetch, takes the failure branch.
			if (resultList != null
					&& resultList.getPatientInfo() != null
					&& resultList.getPatientInfo().getPatientMRN() != null
					&& resultList.getPatientInfo().getPatientMRN().trim()
							.length() > 0
					&& resultList.getLabResultHistoryList() != null
					&& resultList.getLabResultHistoryList().size() > 0) {

				// Set lab result list to view
				ArrayList<MCLabResultDetailsHistory> labResultHistoryLi = resultList
						.getLabResultHistoryList();

				ArrayList<EChartLabResultDetail> labResultDetailList = new ArrayList<EChartLabResultDetail>();

				// Each history entry becomes one row. Name and unit are always copied; value, time
				// and the abnormal and critical flags come from the first observation only. Worked
				// case: an entry with three observations shows the first one's value and keeps all
				// three in its list, while an entry with no observations shows only name and unit.
				for (MCLabResultDetailsHistory labDetailsHistory : labResultHistoryLi) {

					EChartLabResultDetail labResultDetailObj = new EChartLabResultDetail();
					labResultDetailObj.setName(labDetailsHistory
							.getLabResultComponentName());
					labResultDetailObj.setUnit(labDetailsHistory
							.getLabResultComponentUnit());

					if (labDetailsHistory.getLabResultData() != null
							&& labDetailsHistory.getLabResultData().size() > 0) {
						labResultDetailObj
								.setLabresultObserVationList(labDetailsHistory
										.getLabResultData());
						labResultDetailObj.setAbnormal(((MCLabResultObservation) labDetailsHistory
								.getLabResultData().get(0)).getAbnormal());
						labResultDetailObj.setCritical(((MCLabResultObservation) labDetailsHistory
								.getLabResultData().get(0)).getCritical());
						labResultDetailObj
								.setObservationTime(((MCLabResultObservation) labDetailsHistory
										.getLabResultData().get(0))
										.getLabResultObservationTime());
						labResultDetailObj
								.setValue(((MCLabResultObservation) labDetailsHistory
										.getLabResultData().get(0))
										.getLabResultObservationValue());
					}
					labResultDetailList.add(labResultDetailObj);
				}

				// The list is filled first, then mPatientInfo is replaced, so the click handlers
				// use the fetched patient's ids from this point on.
				showLabResultList(labResultDetailList);
				mPatientInfo = resultList.getPatientInfo();
				updatePatientInfo(mPatientInfo);
				// The dialog is dismissed only after both the list and the header are filled.
				if (mPopulateLabResultDetailDialog != null
						&& mPopulateLabResultDetailDialog.isShowing()) {
					mPopulateLabResultDetailDialog.dismiss();
				}
			} else {
				if (mPopulateLabResultDetailDialog != null
						&& mPopulateLabResultDetailDialog.isShowing()) {
					mPopulateLabResultDetailDialog.dismiss();
				}
				// The toast joins the no-detail message and the network message with a space, and
				// the screen then closes the same way selDeviceBack does.
				Toast.makeText(
						actContext,
						actContext
								.getString(R.string.msg_no_lab_result_detail_found)
								+ " "
								+ actContext
										.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();

				if (MobileCare.sIsTablet) {
					actContext
							.onBackPressed();
				} else {
					actContext.finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground. A new task starts with no dialog, so
			// the dialog is always created for it.
			if (mPopulateLabResultDetailDialog != null
					&& mPopulateLabResultDetailDialog.isShowing())
				return;

			mPopulateLabResultDetailDialog = new MCCustomProgressDialog(
					actContext, false,
					R.string.msg_lab_result_history);
			mPopulateLabResultDetailDialog.show();
		}
	}
}
