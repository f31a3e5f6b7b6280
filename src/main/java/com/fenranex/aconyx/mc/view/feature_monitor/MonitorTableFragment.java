/*
 * Shows a patient's monitor vital history as a table. onResume starts PatientVitalGraphsTask,
 * which fetches the history for the patient id and MRN read from the fragment arguments. On the UI
 * thread the task builds one selectable label per vital, fills the list with the first vital's
 * readings, fills the patient header and only then reveals the root layout. A failed or empty
 * fetch shows a toast and leaves the screen, with a back press on tablets and finish on phones.
 * All clicks go through one onClick switch, where the attachment flags from the arguments decide
 * whether the right title button offers clinicians or attaches the report.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.MCVitalTableAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.EChartVitalHistory;
import com.fenranex.aconyx.mcf.echart.EChartVitalHistoryMain;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * This class is used to provide functionality to display
 * patient monitor vitals history data
 */
public class MonitorTableFragment extends Fragment implements View.OnClickListener {
	/**
	 * Activity received in onAttach; used both as the Context for views and toasts and to finish,
	 * go back or set a result on the hosting screen.
	 */
	private Activity mContext;
	private TextView  mPatientAge;
	private TextView mPatientGender;
	private ImageView mAvtarImage;
	private TextView mPatientFullName;
	private ImageView mConfidential;
	private TextView mPatientBedId;
	private TextView mPatientMRN;
	private RelativeLayout mHeaderLayout;
	private TextView mTitleLeft;
	private TextView mTitleCentre, mAddNotes;
	private TextView mTitleRight;

	private MCVitalTableAdapter mMessageListAdapter;
	private String mPatientId;
	private String mPatientMRNStr;
	private MCPatientAvatarDownloader mPatientAvtarDownloader;
	private EChartPatient mPatientInfo;
	private PatientHomeFragment.OnAttachmentSelectedListener mOnAttachmentSelectedListener;
	private PatientListeners.OnPatientReportAttachment mOnPatientReportAttachmentListener;
	private PatientListeners.OnPatientHeaderTappedListener mOnPatientHeaderTappedListener;
	/**
	 * Flags read in extractDataFromBundle: isAttachment comes from "call_attachment",
	 * isMsgAttachment from "pat_rec_att" and hideClinician from "KEY_HIDE_CLINICIAN"; together
	 * they decide the right title button and where a header tap leads.
	 */
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;
	private TextView mPatientRoomLocation;
	private TextView mPatientRoomLocationName;
	/**
	 * A null, empty or "0" value makes the patient header tappable in updatePatientInfo; any other
	 * value is only passed along to attachments and the clinician list.
	 */
	private String visiDeviceFlag;
	private LinearLayout patientCommunicationlayout;
	private LinearLayout audioCallLayout,videoCallLayout, messageLayout;
	private ImageView imgPatientGender;
	/**
	 * Also serves as the marker that initViews has run: onStart calls initViews only while this is
	 * null.
	 */
	private RelativeLayout mParentLayoutView;

	private ListView mVitalTableListView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.patient_vital_sign_table, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

		try {
			// Each cast is tried on its own, so an activity that implements only some of the
			// interfaces still attaches; a failed cast leaves that listener null, and the tablet
			// branches of onClick that call it need the host to implement it.
			mOnPatientHeaderTappedListener = (PatientListeners.OnPatientHeaderTappedListener) activity;
		} catch (ClassCastException e) {
			// DO NOTHING
		}
		try {
			mOnPatientReportAttachmentListener = (PatientListeners.OnPatientReportAttachment) activity;
		} catch (ClassCastException e) {
			// DO NOTHING
		}
		
		try {
			mOnAttachmentSelectedListener = (PatientHomeFragment.OnAttachmentSelectedListener) activity;
		} catch (ClassCastException e) {
			// DO NOTHING
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Arguments are read on every start and before the visibility checks below, so those
		// checks use the current flags.
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}
		if (mParentLayoutView == null) {
			initViews();
		}

		if (isAttachment) { // hide attachment icon
			mTitleRight.setVisibility(View.INVISIBLE);
		}
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		
		// This runs after the two attachment checks; the attach label from isMsgAttachment is
		// still shown unless the clinician button is hidden, and a call attachment without a
		// message attachment stays INVISIBLE.
		if (getActivity() instanceof MCTStaffAssignment || hideClinician) {
			mTitleRight.setVisibility(View.GONE);
		} else if (!isAttachment || isMsgAttachment) {
			mTitleRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MCFHelper.getInstance(mContext).refreshDateFormats(mContext);
		// intialize task
		MonitorTableFragment.PatientVitalGraphsTask mPatientVitalGraphsTask = new PatientVitalGraphsTask();
		mPatientVitalGraphsTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { mPatientId, mPatientMRNStr });
	}

	/**
	 * A missing boolean key reads as false and a missing string key as null, so a bundle without
	 * the flags gives a plain, non-attachment screen.
	 */
	public void extractDataFromBundle(Bundle bundle) {
		mPatientId = bundle
				.getString("patient_id");
		mPatientMRNStr = bundle
				.getString("patient_mrn");
		isAttachment = bundle
				.getBoolean("call_attachment");
		isMsgAttachment = bundle
				.getBoolean("pat_rec_att");
		hideClinician = bundle.getBoolean("KEY_HIDE_CLINICIAN");
		visiDeviceFlag = bundle
				.getString("device_flag");
	}

	/**
	 * Needs getView() to be non-null, so it can only run after onCreateView. The root layout
	 * starts INVISIBLE and stays hidden until the task delivers vitals.
	 */
	private void initViews() {

		mTitleLeft = (TextView) getView().findViewById(
				R.id.patient_header_left);
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		// Gap in pixels between the back arrow and the header text.
		mTitleLeft.setCompoundDrawablePadding(10);

		mTitleLeft.setOnClickListener(this);
		mTitleCentre = (TextView) getView().findViewById(
				R.id.patient_header_centre);
		mTitleCentre.setText(R.string.lbl_monitor_table);

		mTitleRight = (TextView) getView().findViewById(
				R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);

		mVitalTableListView = (ListView) getView().findViewById(
				R.id.layout_charts);
		mParentLayoutView = (RelativeLayout) getView().findViewById(R.id.root_layout);
		mParentLayoutView.setVisibility(View.INVISIBLE);

		// The placeholder bitmap is set on the instance returned by getInstance.
		mPatientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		mPatientAvtarDownloader.setPlaceholder(BitmapFactory
				.decodeResource(MobileCare.app.getResources(),
						R.drawable.avatar));
		
		
		patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
		audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);
		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		
		
		// The call and message row is shown only when the monitor feature is enabled and not
		// expired; the same check decides the add-notes button in updatePatientInfo.
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		} else {
			patientCommunicationlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the patient header views with the given patient's details.
	 * @param patientInfo
	 */
	private void updatePatientInfo(EChartPatient patientInfo) {
		// Runs from onPostExecute only after a non-empty vital list arrives, and looks up each
		// header view again on every call.
		mAvtarImage = (ImageView) getView().findViewById(R.id.patient_avtar);
		// download and show avatar
		mPatientAvtarDownloader
				.downloadPatientAvatar(mPatientId, patientInfo.getPatientAvatarLUT(),
						mAvtarImage,patientInfo.getFullName());
		
	
		mHeaderLayout = (RelativeLayout) getView()
				.findViewById(R.id.patient_header);
		
		// The header gets this fragment as click listener only for a null, empty or "0" device
		// flag; for any other value no listener is added here.
		if (visiDeviceFlag == null || visiDeviceFlag.isEmpty()
				|| visiDeviceFlag.equals("0")) {

			mHeaderLayout.setOnClickListener(this);
		}
		
	
		mPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		mPatientFullName.setText(patientInfo.getFullName());
		
		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		mPatientAge.setText(patientInfo.getAge()+" | ");

		mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
		
		// A null or empty age hides the age view; otherwise the text is the age followed by " | ",
		// for example "42 | ".
		if(patientInfo.getAge() == null || patientInfo.getAge().isEmpty()) {
			mPatientAge.setVisibility(View.GONE);
			mPatientAge.setVisibility(View.GONE);
		} else
			mPatientAge.setText(patientInfo.getAge()+" | ");

		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn)+ " "+ patientInfo.getPatientMRN());
		
		mPatientRoomLocationName = (TextView) getView().findViewById(R.id.patient_room_location_name);
		String roomLocationName = patientInfo.getRoomLocationName();
		// A non-empty location name gets a trailing space and a non-empty room a trailing ", ", so
		// the labels next to each other read as separate parts; empty values stay empty.
		mPatientRoomLocationName.setText(!roomLocationName.equalsIgnoreCase("")? roomLocationName+" ": roomLocationName);
		
		mPatientRoomLocation = (TextView) getView().findViewById(R.id.patient_room_location);
		String roomLocation = patientInfo.getRoomLocation();
		mPatientRoomLocation.setText(!roomLocation.equalsIgnoreCase("")? roomLocation+", ": roomLocation);

		mPatientBedId = (TextView) getView().findViewById(R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(patientInfo.getRoomId(),patientInfo.getBedId())); 

		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
		
		
		if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			mAddNotes.setVisibility(View.VISIBLE);
		} else {
			mAddNotes.setVisibility(View.GONE);
		}
		
		mAddNotes.setOnClickListener(this);
		
		imgPatientGender = (ImageView) getView().findViewById(R.id.patient_gender_icon);
		// The check ignores case, and any value other than "M" gets the female icon.
		if (patientInfo.getGender().equalsIgnoreCase("M")) {
			imgPatientGender.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else
			imgPatientGender.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		
		mConfidential = (ImageView) getView().findViewById(
				R.id.patient_conf_icon);
		// The icon is shown for "Y" or "1", ignoring case; this method never hides it, so other
		// values keep the layout's own visibility.
		if (patientInfo.getConfidential().equalsIgnoreCase("Y")|| patientInfo.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the vital label row from scratch, one label per vital. Only the first vital's table
	 * is drawn here; the others are drawn when their label is tapped. On tablets the labels share
	 * the width equally through weight 1, and on phones each label takes the fixed
	 * vital_label_width.
	 */
	private void setUpTableViews(List<EChartVitalHistory> vitalHistoryList) {

		final LinearLayout chartHeaderLayout = (LinearLayout) getView().findViewById(
				R.id.layout_chart_header);
		// remove old views
		chartHeaderLayout.removeAllViews();

		int vitalHistoryListSize = vitalHistoryList.size();

		for (int i = 0; i < vitalHistoryListSize; i++) {
			final EChartVitalHistory vitalHistory = vitalHistoryList.get(i);

			final TextView txtVitalLabel = new TextView(mContext);
			if (MobileCare.sIsTablet) {
				txtVitalLabel.setLayoutParams(new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			} else {
				txtVitalLabel
						.setLayoutParams(new LinearLayout.LayoutParams(
								mContext.getResources().getDimensionPixelSize(R.dimen.vital_label_width),
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			txtVitalLabel.setText(vitalHistory.getVitalName());
			txtVitalLabel.setTextAppearance(mContext,
					android.R.style.TextAppearance_Medium);
			txtVitalLabel.setGravity(Gravity.CENTER);
			txtVitalLabel.setTextColor(Color.DKGRAY);
			// Index 0 is the vital selected at start: its label gets the border background and its
			// readings fill the list straight away.
			if (i == 0) {
				
				txtVitalLabel.setTypeface(null, Typeface.BOLD);
				txtVitalLabel.setTypeface(null, Typeface.ITALIC);
				txtVitalLabel.setBackgroundResource(R.drawable.border);
				drawVitalHistoryTable(vitalHistory);
			} else {
				txtVitalLabel.setTypeface(null, Typeface.NORMAL);
				txtVitalLabel.setBackgroundColor(Color.WHITE);
				txtVitalLabel.setBackgroundResource(0);

			}
			// A tap first resets every label in the row to normal text and no background, then
			// marks this label and redraws the list with its vital's data.
			txtVitalLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MCUtil.performClickVibrate();
					for (int j = 0; j < chartHeaderLayout.getChildCount(); j++) {
						((TextView) chartHeaderLayout.getChildAt(j))
								.setTypeface(null, Typeface.NORMAL);
						((TextView) chartHeaderLayout.getChildAt(j))
								.setBackgroundColor(Color.WHITE);
						((TextView) chartHeaderLayout.getChildAt(j))
								.setBackgroundResource(0);
						
						
						txtVitalLabel.setTypeface(null, Typeface.BOLD);
						txtVitalLabel.setTypeface(null, Typeface.ITALIC);
						txtVitalLabel.setBackgroundResource(R.drawable.border);
						
					}

					drawVitalHistoryTable(vitalHistory);
				}

			});

			chartHeaderLayout.addView(txtVitalLabel);
		}

	}

	private void drawVitalHistoryTable(EChartVitalHistory vitalHistory) {
		// Sorts the vital's data list in place, so the natural ordering of its elements decides
		// the row order. A new adapter is set on every selection, so the list shows only the
		// chosen vital.
		Collections.sort(vitalHistory.getVitalData());
		mMessageListAdapter = new MCVitalTableAdapter(mContext,
				vitalHistory.getVitalData(), vitalHistory.getVitalUnit());
		mVitalTableListView.setAdapter(mMessageListAdapter);
	}
	
	/*
	 * Method to add the back press functionality to Device screen
	 */
	public void selDeviceBack() {
		// Tablets go back through the host activity; phones close the activity outright.
		if (MobileCare.sIsTablet) {
			mContext.onBackPressed();
		}else {
			mContext.finish();;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click vibrates before it is dispatched, including ids that fall to the default
		// case.
		MCUtil.performClickVibrate();
		switch (v.getId()) {
		case R.id.patient_header_left: {
			selDeviceBack();
			break;
		}
		case R.id.patient_header_right_most: {
			// Both branches use mPatientInfo, which is set only after a successful fetch. On a
			// tablet, a message attachment hands the host a report attachment with report id 17
			// and the name "Monitor - Tabular trending"; otherwise a contact dialog opens with the
			// same report.
			if (MobileCare.sIsTablet) {
				if (isMsgAttachment) {

					EChartReportAttachment eChartReportAttachment = new EChartReportAttachment(
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(17),
							"Monitor - Tabular trending",
							"", "", "", visiDeviceFlag);

					mOnPatientReportAttachmentListener
							.onPatientReportAttached(eChartReportAttachment);

				} else {
					
					ContactDialog dialog = new ContactDialog(mContext, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
							String.valueOf(17),
							"Monitor - Tabular trending", "", "", "");
					dialog.show();
				}
			}else {
				if(isMsgAttachment){
					// Returns the same fields the tablet branch puts into the report attachment as
					// RESULT_OK extras, then closes this screen so the caller receives them.
					Intent intent = new Intent();
					intent.putExtra("patient_id",mPatientInfo.getPatientId() );
					intent.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
					intent.putExtra("patient_name", mPatientInfo.getFullName());
					intent.putExtra("report_id", String.valueOf(17));
					intent.putExtra("report_name", "Monitor - Tabular trending");
					intent.putExtra("lab_result_id","");
					intent.putExtra("imaging_report_type","");
					intent.putExtra("imaging_report_no","");
					intent.putExtra("device_flag",visiDeviceFlag);
					mContext.setResult(Activity.RESULT_OK, intent);
					mContext.finish();
				}else{
					MCAllContact.actionClinicianList(mContext,getClass().getName(),3,
							mPatientInfo.getPatientId(),	mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), 
							String.valueOf(17),
							"Monitor - Tabular trending","","","",visiDeviceFlag);
				}
			}
			break;
		}

		case R.id.patient_header: {
			// On a tablet every branch forwards the id, MRN and both flags to the host listener;
			// on a phone the flags pick which patient home screen variant opens.
			if (isMsgAttachment) {
				if (MobileCare.sIsTablet) {
					mOnPatientHeaderTappedListener.onPatientHeaderTapped(
							mPatientId, mPatientMRNStr, isAttachment,
							isMsgAttachment);
				} else {
					MCUtil.visitPatientHomeScreen(mContext, mPatientId, mPatientMRNStr);
				}
			} else if (isAttachment) {
				if (MobileCare.sIsTablet) {
					mOnPatientHeaderTappedListener.onPatientHeaderTapped(
							mPatientId, mPatientMRNStr, isAttachment,
							isMsgAttachment);
				} else {
					MCPatientHomeScreen
							.actionMCPatientHomeScreenAttachment(mContext,
									getClass().getName(), mPatientId,
									mPatientMRNStr, isAttachment);
				}

			} else {
				if (MobileCare.sIsTablet) {
					mOnPatientHeaderTappedListener
							.onPatientHeaderTapped(mPatientId, mPatientMRNStr,
									isAttachment, isMsgAttachment);
				} else {
					MCPatientHomeScreen.actionMCPatientHomeScreen(mContext,
							getClass().getName(), mPatientId, mPatientMRNStr,
							false);
				}

			}
			// On a phone the opened screen replaces this one; on a tablet the host handles the tap
			// and this screen stays.
			if (!MobileCare.sIsTablet) {
				mContext.finish();
			}
			break;
		}
		
		 case R.id.videoCallLayout: {
				// Each of the three communication buttons runs a PatientAsContactChecker with its
				// own request type; when an address is found the matching video call, audio call
				// or chat starts with it, and otherwise the returned message is shown as a toast.
				PatientAsContactChecker checker = new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_VIDEO_CALL, mContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

					@Override
					public void onContactPresence(Address address) {
						PatientAsContactChecker.makeVideoCall(mContext, address);
					}
					@Override
					public void onContactNotPresence(String msg) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
				checker.execute();
				break;
			}
			case R.id.audioCallLayout: {
				PatientAsContactChecker checker = new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_AUDIO_CALL, mContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

					@Override
					public void onContactPresence(Address address) {
						PatientAsContactChecker.makeAudioCall(mContext, address);
					}
					@Override
					public void onContactNotPresence(String msg) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
				checker.execute();
				break;
			}
			case R.id.messageLayout: {
				PatientAsContactChecker checker = new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_MESSAGE, mContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

					@Override
					public void onContactPresence(Address address) {
						PatientAsContactChecker.makeChatRequest(mContext, address);
					}
					@Override
					public void onContactNotPresence(String msg) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
				checker.execute();
				break;
			}
		case R.id.addNotes: {
			// Notes can be added only outside the message-attachment flow. On a tablet, the host
			// gets an attachment with only the id, MRN and device flag plus the code 18; on a
			// phone, the add-notes activity opens.
			if (!isMsgAttachment) {
				if (MobileCare.sIsTablet) {
					EChartReportAttachment eChartReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
							"", "", "", "", "", "", visiDeviceFlag);
					mOnAttachmentSelectedListener.onAttachmentSelectListener(eChartReportAttachment, isAttachment,
							isMsgAttachment, 18);
				} else {
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(mContext, mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(), visiDeviceFlag);
				}
			}
			break;
		}

		default:
			break;
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a message-attachment request comes back with OK, its data is passed straight up as
		// this activity's result and the activity closes.
		if (requestCode == MCConstants.MESSAGE_ATTACHMENT_REQ_CODE && resultCode == Activity.RESULT_OK) {
			mContext.setResult(Activity.RESULT_OK, data);
			mContext.finish();
		}
	}

	/**
	 * Fetches the vital history off the main thread. Any of the three caught exceptions is logged
	 * and turned into a null result, which onPostExecute treats as a failed fetch.
	 */
	public class PatientVitalGraphsTask extends
			AsyncTask<String, Void, EChartVitalHistoryMain> {

		/**
		 * Stays 0 when the failure is an IOException, since only the network and chart exceptions
		 * carry an error code.
		 */
		private int errorCode = 0;
		private String errorMessage = null;
		private MCCustomProgressDialog monitorTableProgressDialog;

		@Override
		protected EChartVitalHistoryMain doInBackground(String... params) {
			try {
				return MCController.getInstance()
						.fetchPatientMonitorHistory(params[0], params[1]);
			} catch (NetworkException ne) {
				errorCode = ne.getErrorCode();
				errorMessage = ne.getMessage();
				LogAdapter.trace("PatientVitalTablesTask", ne);
			} catch (EChartException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				LogAdapter.trace("PatientVitalTablesTask", e);
			} catch (IOException e) {
				errorMessage = e.getMessage();
				LogAdapter.trace("PatientVitalTablesTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(EChartVitalHistoryMain vitalHistoryMain) {
			super.onPostExecute(vitalHistoryMain);

			// Returns early when the fragment is no longer attached, so a late result does not
			// touch views or an activity that has gone.
			if (getActivity() == null) {
				return;
			}
			if (monitorTableProgressDialog != null
					&& monitorTableProgressDialog.isShowing()) {
				monitorTableProgressDialog.dismiss();
			}

			// A null result, missing patient info or a blank MRN (for example "  ") all count as a
			// failed fetch; the toast joins the no-history text with the connectivity text.
			if (vitalHistoryMain == null
					|| vitalHistoryMain.getPatientInfo() == null
					|| 	vitalHistoryMain.getPatientInfo().getPatientMRN()== null
					|| 	vitalHistoryMain.getPatientInfo().getPatientMRN().trim().length() == 0 )	 {
				Toast.makeText(mContext,
						mContext.getString(R.string.msg_no_monitor_history_found)+" "+
							mContext.getString(R.string.internet_down_msg) , Toast.LENGTH_LONG).show();
			
				if (MobileCare.sIsTablet) {
					mContext.onBackPressed();
				} else {
					mContext.finish();
				}
			} else {

				List<EChartVitalHistory> vitalHistoryList = vitalHistoryMain
						.getVitalHistoryList();

				// Order matters: the table is built first, mPatientInfo is stored before the
				// header and the click handlers use it, and the root layout becomes visible last.
				// An empty or null list shows only the no-history toast and leaves the screen.
				if (vitalHistoryList != null && !vitalHistoryList.isEmpty()) {
					// show vitals table views
					setUpTableViews(vitalHistoryList);
					// populate patient information
					mPatientInfo = vitalHistoryMain.getPatientInfo();
					updatePatientInfo(mPatientInfo);
					mParentLayoutView.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(mContext,
							getString(R.string.msg_no_monitor_history_found),
							Toast.LENGTH_LONG).show();
					if (MobileCare.sIsTablet) {
						mContext.onBackPressed();
					} else {
						mContext.finish();
					}
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog field belongs to this task instance, so the check only stops a second
			// dialog from the same task; each resume creates a new task with its own dialog.
			if (monitorTableProgressDialog != null && monitorTableProgressDialog.isShowing()) {
				return;
			}
			monitorTableProgressDialog = new MCCustomProgressDialog(mContext,
					false, R.string.msg_fetch_monitor_history);
			monitorTableProgressDialog.show();
		}

	}
}
