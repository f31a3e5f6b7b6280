/*
 * Shows a patient's lab results as a list under a patient header, fetched in the background by an
 * inner AsyncTask that is started on every onStart. Bundle arguments pick one of three modes
 * (message attachment, call attachment or plain viewing). Those flags, together with
 * MobileCare.sIsTablet, decide what the right title button, a header tap and a list-item tap do:
 * either call back into the host activity or start another screen and finish this one. The task
 * fills mLabResultArray and mPatientInfo on success, and the click handlers read those fields.
 * Until the task completes, they see the empty initial list and a blank EChartPatient. On a failed
 * or empty fetch the screen shows a toast and leaves.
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
import com.fenranex.aconyx.mc.view.MCPatientLabResultDetail;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.MCLabResultAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartLabResult;
import com.fenranex.aconyx.mcf.echart.EChartLabResultMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The fragment is its own click listener for the title buttons, the add-notes view and the three
 * communication layouts; onClick dispatches on the view id.
 */
public class PatientLabResultFragment extends ListFragment implements
		View.OnClickListener {

	/**
	 * Set in onAttach and used everywhere a Context or the host activity is needed, including in
	 * the AsyncTask's UI-thread callbacks.
	 */
	private Activity actContext;
	private LayoutInflater mInflater;
	private ListView mLabResultList;
	private RelativeLayout mListHeaderView;
	private MCLabResultAdapter mLabResultAdaprer;
	/**
	 * Starts empty and is replaced as a whole by the fetched list. onListItemClick indexes it with
	 * position - 1, so it must be the same list the adapter shows.
	 */
	private ArrayList<EChartLabResult> mLabResultArray = new ArrayList<EChartLabResult>();
	private String mPatientId;
	private String mPatientMRNStr;
	private TextView mTitleCentre;
	private TextView mTitleLeft;
	private TextView mTitleRight;
	private ImageView mImgAvtar;
	private TextView mPatientFullName;
	private TextView mPatientRoomLocationName;
	private TextView mPatientRoomLocation;
	private TextView mPatientBedId;
	private TextView mPatientMRN;
	private TextView mPatientGender;
	private TextView mPatientAge;
	private ImageView mGendarIcon;
	private ImageView mConfidential;
	private TextView mAddNotes;
	private boolean isAttachment;
	/**
	 * These three callbacks are assigned in onAttach only when the host activity implements the
	 * matching interface; otherwise they stay null. The tablet branches that call them rely on a
	 * host that does.
	 */
	private PatientHomeFragment.OnAttachmentSelectedListener mAttachmentSelectCallBack;
	private EChartReportAttachment mReportAttachment;
	private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
	private boolean isMsgAttachment;
	private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
	private boolean hideClinician;
	/**
	 * A blank patient until a fetch succeeds; the right-button, add-notes and communication
	 * actions read their ids, MRN, name and device flag from it.
	 */
	private EChartPatient mPatientInfo=new EChartPatient();
	private MCPatientAvatarDownloader patientAvtarDownloader;
	private LinearLayout patientCommunicationlayout,videoCallLayout, audioCallLayout, messageLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.patient_lab_result_screen, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		// Each cast is tried on its own, so a host that implements only some of the interfaces
		// still gets those callbacks; a failed cast just leaves that field null.
		try {
			mAttachmentSelectCallBack = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
		} catch (ClassCastException e) {

		}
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

		// Arguments are optional; with no bundle the id, MRN and mode flags keep whatever values
		// they already had.
		Bundle bundle = getArguments();

		if (bundle != null) {
			extractDataFromBundle(bundle);
		}

		// The views and the list header are set up once for each new view. A later onStart would
		// otherwise add a second header to the same ListView.
		if (mListHeaderView == null || mLabResultList != getListView()) {
			initViews();
		}

		// A new task runs on every onStart, so returning to this screen fetches again and shows
		// the progress dialog again. The thread-pool executor lets it run alongside other
		// AsyncTasks instead of queuing behind them, and the array order (id, then MRN) matches
		// params[0] and params[1] in doInBackground.
		PopulatePatientLabResultAsyncTask task = new PopulatePatientLabResultAsyncTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { mPatientId, mPatientMRNStr });

		// In message-attachment mode the right button becomes an attach button with its background
		// removed; the checks below still decide whether it is visible.
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		if(isAttachment) {
			mTitleRight.setVisibility(View.INVISIBLE);
		}
		// This check runs last. With hideClinician, or inside MCTStaffAssignment, the right button
		// is always hidden; otherwise it is shown, unless isAttachment asked for INVISIBLE.
		if(hideClinician||getActivity() instanceof MCTStaffAssignment)
		{
			mTitleRight.setVisibility(View.GONE);
		}else if (!isAttachment){
			mTitleRight.setVisibility(View.VISIBLE);	
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 is the request code used in onListItemClick when the phone opens the lab result
		// detail in message-attachment mode. An OK result is passed on as this activity's own
		// result, and the activity finishes, so the chosen attachment travels back to whoever
		// started this screen.
		if (requestCode == 1111) {
			if (resultCode == Activity.RESULT_OK) {
				actContext.setResult(Activity.RESULT_OK, data);
				actContext.finish();
			}
		}
	}

	/**
	 * Missing keys give null for the strings and false for the booleans, which selects the plain
	 * viewing mode.
	 */
	public void extractDataFromBundle(Bundle bundle) {
		mPatientId = bundle.getString("patient_id");
		mPatientMRNStr = bundle.getString("patient_mrn");
		isAttachment = bundle
				.getBoolean("call_attachment");
		isMsgAttachment = bundle
				.getBoolean("pat_rec_att");
		hideClinician=bundle.getBoolean("KEY_HIDE_CLINICIAN");
	}

	/**
	 * Needs the fragment's view to exist, because it calls getView and getListView; onStart is the
	 * only caller.
	 */
	private void initViews() {

		mTitleLeft = (TextView) getView().findViewById(
				R.id.patient_header_left);
		Drawable backArrow = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(backArrow, null,
				null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);
		mTitleCentre = (TextView) getView().findViewById(
				R.id.patient_header_centre);
		mTitleCentre.setText("Lab Results");
		mTitleRight = (TextView) getView().findViewById(
				R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);
		mLabResultList = getListView();
		mLabResultList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mInflater = actContext.getLayoutInflater();
		// The header is inflated without a parent and added before any adapter is set. Older
		// Android versions require addHeaderView to come before setAdapter, which
		// showLabResultList calls only after the fetch.
		mListHeaderView = (RelativeLayout) mInflater.inflate(
				R.layout.patient_info_header, null);
		mLabResultList.addHeaderView(mListHeaderView);
		// On a tablet a header tap always goes to the host callback with both mode flags; on a
		// phone it opens the patient home screen in the variant that matches the mode.
		mListHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				if(isMsgAttachment){
					if(MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr,isAttachment,isMsgAttachment);
					else
						MCUtil.visitPatientHomeScreen(actContext,mPatientId,mPatientMRNStr);
				} else if (isAttachment) {
					if(MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,mPatientMRNStr,isAttachment,isMsgAttachment);
					else
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(actContext, getClass().getName(), mPatientId, mPatientMRNStr,isAttachment);
					
				}else {
					if(MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,mPatientMRNStr,isAttachment,isMsgAttachment);
					else
						MCPatientHomeScreen.actionMCPatientHomeScreen(
							actContext, getClass().getName(), mPatientId,
							mPatientMRNStr,false);
				}
				
				// On a phone the screen opened above replaces this one rather than stacking on top
				// of it.
				if(!MobileCare.sIsTablet)
					actContext.finish();
			}
		});

		//image loader
		patientAvtarDownloader =MCPatientAvatarDownloader.getInstance();
		// The placeholder bitmap is set on the downloader here, before updatePatientInfo requests
		// any avatar.
		patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
				R.drawable.avatar));
		
		patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
		audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);

		// The call and message controls appear only when the monitor feature is enabled and not
		// expired; updatePatientInfo applies the same test to the add-notes view.
		if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		}else {
			patientCommunicationlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called only after a successful fetch, so getView is non-null. It looks each view up again on
	 * every call and fills the header from the fetched patient.
	 */
	private void updatePatientInfo(EChartPatient mPatientInformation) {
		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
		patientAvtarDownloader.downloadPatientAvatar(mPatientId, mPatientInformation.getPatientAvatarLUT(), mImgAvtar,mPatientInformation.getFullName());
		mPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		mPatientFullName.setText(mPatientInformation.getFullName());
		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		// The age is followed by a " | " separator so it reads as one line together with the
		// gender text after it.
		mPatientAge.setText(mPatientInformation.getAge() + " | ");
		mPatientGender = (TextView) getView()
				.findViewById(R.id.patient_gender);
		mPatientGender.setText(mPatientInformation.getGender());
		mPatientRoomLocationName = (TextView) getView().findViewById(
				R.id.patient_room_location_name);
		// getRoomLocationName must not return null here. A non-empty name gets a trailing space
		// and a non-empty location a trailing ", ", so "North" and "4B" show as "North " and "4B,
		// " before the bed text, while empty values add nothing.
		String rlname = mPatientInformation.getRoomLocationName();
		mPatientRoomLocationName.setText(!rlname.equalsIgnoreCase("") ? rlname
				+ " " : rlname);
		mPatientRoomLocation = (TextView) getView().findViewById(
				R.id.patient_room_location);
		String rl = mPatientInformation.getRoomLocation();
		mPatientRoomLocation.setText(!rl.equalsIgnoreCase("") ? rl + ", " : rl);
		mPatientBedId = (TextView) getView().findViewById(
				R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(
				mPatientInformation.getRoomId(), mPatientInformation.getBedId()));
		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn) + " "
				+ mPatientInformation.getPatientMRN());
		mGendarIcon = (ImageView) getView().findViewById(
				R.id.patient_gender_icon);
		// Only "M" or "F", in any case, set an icon; any other gender value leaves the icon the
		// layout defines.
		if (mPatientInformation.getGender().equalsIgnoreCase("M")) {
			mGendarIcon
					.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else if (mPatientInformation.getGender().equalsIgnoreCase("F")) {
			mGendarIcon
					.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}
		mConfidential = (ImageView) getView().findViewById(
				R.id.patient_conf_icon);
		// The confidential icon is shown for "Y" or "1". It is never hidden here, so any other
		// value leaves the layout's default visibility.
		if (mPatientInformation.getConfidential().equalsIgnoreCase("Y")
				|| mPatientInformation.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}

		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
		// The add-notes view is null-checked because the inflated layout may not contain it.
		if(mAddNotes!=null){
			if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
				mAddNotes.setVisibility(View.VISIBLE);
			}else{
				mAddNotes.setVisibility(View.GONE);
			}

			mAddNotes.setOnClickListener(this);

		}
	}

	/**
	 * A new adapter is built on every call around the list passed in, which onPostExecute has
	 * already stored in mLabResultArray.
	 */
	private void showLabResultList(ArrayList<EChartLabResult> labResults) {
		mLabResultAdaprer = new MCLabResultAdapter(actContext, labResults);
		mLabResultList.setAdapter(mLabResultAdaprer);
		mLabResultAdaprer.notifyDataSetChanged();
	}

	/**
	 * A tablet goes back through the host activity's back handling; a phone closes the whole
	 * activity.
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
		int viewId = v.getId();
		switch (viewId) {
		case R.id.patient_header_left:
			selDeviceBack();
			break;
		// The right button works on the whole lab-results report, so the attachment carries an
		// empty lab-result id, unlike a list-item tap, which carries that item's description.
		case R.id.patient_header_right_most:
			if(MobileCare.sIsTablet){
				if (isMsgAttachment) {
					EChartReportAttachment attachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(5),
							"Lab results", "", "","",mPatientInfo.getDeviceFlag());
					mReportAttachedCallBack.onPatientReportAttached(attachment);
				} else {
					ContactDialog contactDialog=new ContactDialog(actContext, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
							String.valueOf(5),
							"Lab results", "", "","");
					contactDialog.show();
				}
			}else{
				// On a phone in message-attachment mode the report details go back to the caller
				// as result extras, and the activity closes.
				if (isMsgAttachment) {
					Intent data = new Intent();
					data.putExtra("patient_id", mPatientInfo.getPatientId());
					data.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
					data.putExtra("patient_name", mPatientInfo.getFullName());
					data.putExtra("report_id", String.valueOf(5));
					data.putExtra("report_name", "Lab results");
					data.putExtra("lab_result_id", "");
					data.putExtra("imaging_report_type", "");
					data.putExtra("imaging_report_no", "");
					actContext.setResult(Activity.RESULT_OK, data);
					actContext.finish();
				} else {
					MCAllContact.actionClinicianList(actContext,getClass().getName(), 3,mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
							String.valueOf(5),
							"Lab results", "", "", "",mPatientInfo.getDeviceFlag());
				}
			}
			break;
			
		case R.id.addNotes :
			// Add-notes does nothing in message-attachment mode.
			if(!isMsgAttachment) {
				if(MobileCare.sIsTablet) {
					EChartReportAttachment attachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),"", "", "", "", "","",mPatientInfo.getDeviceFlag());
					// The cast is checked with instanceof at click time instead of using
					// mAttachmentSelectCallBack. A host without that interface therefore falls
					// back to opening the add-notes activity directly.
					PatientHomeFragment.OnAttachmentSelectedListener attachmentSelectedListener = actContext instanceof PatientHomeFragment.OnAttachmentSelectedListener
							? (PatientHomeFragment.OnAttachmentSelectedListener) actContext : null;
					if(attachmentSelectedListener !=null) 
						attachmentSelectedListener.onAttachmentSelectListener(attachment,isAttachment ,isMsgAttachment,18);
					else
						PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext,mPatientInfo.getPatientId(),mPatientInfo.getPatientMRN(),mPatientInfo.getDeviceFlag());
				}else{
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext,mPatientInfo.getPatientId(),mPatientInfo.getPatientMRN(),mPatientInfo.getDeviceFlag());
				}
			}
			break;
		case R.id.videoCallLayout :

			// The video, audio and message cases differ only in the first argument passed to the
			// checker (2, 1 and 3) and in the action taken when the listener gets an address. When
			// the patient is not reachable as a contact, the checker's message is shown as a
			// toast.
			PatientAsContactChecker objPatientVideoCall = new PatientAsContactChecker(2, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

				@Override
				public void onContactPresence(Address address) {
					PatientAsContactChecker.makeVideoCall(actContext, address);
				}

				@Override
				public void onContactNotPresence(String msg) {
					Toast.makeText(actContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
			objPatientVideoCall.execute();
			break;
		case R.id.audioCallLayout :
			PatientAsContactChecker objPatientAudioCall = new PatientAsContactChecker(1, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

				@Override
				public void onContactPresence(Address address) {
					PatientAsContactChecker.makeAudioCall(actContext, address);
				}

				@Override
				public void onContactNotPresence(String msg) {
					Toast.makeText(actContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
			objPatientAudioCall.execute();
			break;
		case R.id.messageLayout :
			PatientAsContactChecker objPatientChat = new PatientAsContactChecker(3, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

				@Override
				public void onContactPresence(Address address) {
					PatientAsContactChecker.makeChatRequest(actContext, address);
				}

				@Override
				public void onContactNotPresence(String msg) {
					Toast.makeText(actContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
			objPatientChat.execute();
			break;

		default:
			break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		MCUtil.performClickVibrate();
		super.onListItemClick(l, v, position, id);
		// position 0 is the patient info header
		if (position > 0) {
			// In every mode a tablet builds the same attachment from the tapped item's description
			// and passes 6 to the host callback; only the phone paths differ. For example, a tap
			// at position 3 reads mLabResultArray.get(2), because position 0 is the header.
			if (isMsgAttachment) {
				if(MobileCare.sIsTablet){
					mReportAttachment = new EChartReportAttachment(mPatientId,
							mPatientMRNStr, "", "", "", mLabResultArray.get(
									position - 1).getDescription(), "", "",mPatientInfo.getDeviceFlag());
					mAttachmentSelectCallBack.onAttachmentSelectListener(
							mReportAttachment, isAttachment, isMsgAttachment,6);
				}else{
					// The detail screen is opened by an implicit action string with the attachment
					// flag set; its result comes back through onActivityResult under request code
					// 1111.
					Intent intentPatientReportDetail = new Intent(
							"android.activity.for.MC_PATIENT_LAB_RESULT_DETAIL");
					intentPatientReportDetail.putExtra(
							"pat_rec_att",
							true);
					intentPatientReportDetail.putExtra(
							"patient_id", mPatientId);
					intentPatientReportDetail.putExtra(
							"patient_mrn", mPatientMRNStr);
					intentPatientReportDetail.putExtra(
							"lab_result_id", mLabResultArray.get(
									position - 1).getDescription());
					startActivityForResult(
							intentPatientReportDetail,
							1111);
				}
			} else if (isAttachment) {
				if(MobileCare.sIsTablet){
					mReportAttachment = new EChartReportAttachment(mPatientId,
							mPatientMRNStr, "", "", "", mLabResultArray.get(
									position - 1).getDescription(), "", "",mPatientInfo.getDeviceFlag());
					mAttachmentSelectCallBack.onAttachmentSelectListener(
							mReportAttachment, isAttachment, isMsgAttachment,6);
				}else{
					MCPatientLabResultDetail.actionPatientLabResultDetailAttachment(
							actContext, getClass().getName(), mPatientId,
							mPatientMRNStr, mLabResultArray.get(position - 1)
									.getDescription(),isAttachment);
				}
			} else {
				if(MobileCare.sIsTablet){
					mReportAttachment = new EChartReportAttachment(mPatientId,
							mPatientMRNStr, "", "", "", mLabResultArray.get(
									position - 1).getDescription(), "", "",mPatientInfo.getDeviceFlag());
					mAttachmentSelectCallBack.onAttachmentSelectListener(
							mReportAttachment, isAttachment, isMsgAttachment,6);
				}else{
					MCPatientLabResultDetail.actionPatientLabResultDetail(
							actContext, getClass().getName(), mPatientId,
							mPatientMRNStr, mLabResultArray.get(position - 1)
									.getDescription(),hideClinician);
				}
			}
		}
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground fetches by patient id
	 * and MRN, and onPostExecute either fills the screen or shows a toast and leaves.
	 */
	public class PopulatePatientLabResultAsyncTask extends
			AsyncTask<String, Void, EChartLabResultMain> {
		private MCCustomProgressDialog mPopulateLabResultDialog;
		
		/**
		 * Filled from a caught exception. After an exception labResultMain stays null, so
		 * onPostExecute takes the failure branch.
		 */
		int errorCode = 0;
		String errorMessage = null;
		EChartLabResultMain labResultMain;
		@Override
		protected EChartLabResultMain doInBackground(String... params) {
			try {
				labResultMain = MCController.getInstance().fetchPatientLabResult(
						params[0], params[1]);
			} catch (NetworkException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
				e.printStackTrace();
			} catch (IOException e) {
				errorMessage = e.getMessage();
				e.printStackTrace();
			}
			// Returns null when either exception was caught, because labResultMain is assigned
			// only by a fetch that succeeds.
			return labResultMain;
		}

		@Override
		protected void onPostExecute(EChartLabResultMain result) {
			super.onPostExecute(result);
			// If the fragment has been detached by the time the fetch ends, no views are touched.
			if (getActivity() == null) {
				return;
			}
			// Success needs patient info with a non-blank MRN and at least one lab result; an
			// empty list is handled the same as a failed fetch. getLabresultList is reached only
			// after the earlier checks pass.
			if(result != null && result.getPatientInfo() != null &&  result.getPatientInfo().getPatientMRN() != null &&  result.getPatientInfo().getPatientMRN().trim().length() >0 && result.getLabresultList().size()>0){
				// The array is stored before the adapter is built, so item positions (minus the
				// header) index the same list that is shown.
				mLabResultArray = result.getLabresultList();
				showLabResultList(mLabResultArray);
				mPatientInfo=result.getPatientInfo();
				updatePatientInfo(mPatientInfo);
				if (mPopulateLabResultDialog != null
						&& mPopulateLabResultDialog.isShowing()) {
					mPopulateLabResultDialog.dismiss();
				}
			}else{
				if (mPopulateLabResultDialog != null
						&& mPopulateLabResultDialog.isShowing()) {
							mPopulateLabResultDialog.dismiss();
						}
				// One toast combines the no-results and connection messages, because this single
				// branch covers both an empty result and a failed fetch.
				Toast.makeText(
						actContext,
						actContext.getString(R.string.msg_no_lab_result_found) + " " + actContext.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
				// After a failure the screen leaves in the same way as selDeviceBack: back
				// handling on a tablet, finish on a phone.
				if(MobileCare.sIsTablet){
					actContext.onBackPressed();
				}else{
					actContext.finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPopulateLabResultDialog != null
					&& mPopulateLabResultDialog.isShowing()) {
				return;
			}
			// The dialog is built on actContext and cannot be cancelled by the user, judging by
			// the false argument passed here; onPostExecute dismisses it in both of its branches.
			mPopulateLabResultDialog = new MCCustomProgressDialog(actContext,
					false, R.string.msg_lab_result_history);
			mPopulateLabResultDialog.show();
		}
	}

}
