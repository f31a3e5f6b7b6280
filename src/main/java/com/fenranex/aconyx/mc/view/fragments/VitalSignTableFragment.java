/*
 * Shows one patient's vital-sign history as a table, with a patient banner and actions for
 * contacting, attaching and adding notes. onStart reads the arguments and binds the views when
 * needed, and onResume starts PatientVitalGraphsTask to fetch the history by patient id and MRN.
 * On success the task builds a row of vital-name labels, draws the first vital's table, fills the
 * banner and reveals the root layout. Until that point mPatientInfo stays null; the click handlers
 * read it later. The flags isAttachment, isMsgAttachment and hideClinician, plus tablet mode,
 * decide what the header taps do.
 */
package com.fenranex.aconyx.mc.view.fragments;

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
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is used to load the vital sign tabular trending
 *
 */
public class VitalSignTableFragment extends Fragment implements
		OnClickListener {
	/**
	 * Host activity captured in onAttach; it is the context for views, toasts and dialogs, and the
	 * target of finish, onBackPressed and setResult.
	 */
	private Activity actContext;
	/**
	 * Root layout of the current view hierarchy; onStart also compares it by identity to tell
	 * whether initViews must bind to a newly created view.
	 */
	private RelativeLayout mParentView;
	/**
	 * Patient id and MRN from the arguments; they are passed to the fetch task as params[0] and
	 * params[1] and to navigation calls.
	 */
	private String mPatientId;
	private ListView mVitalTableList;
	/**
	 * Replaced with a new adapter each time a vital label is selected.
	 */
	private MCVitalTableAdapter mMessageListAdapter;
	private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
	private EChartPatient mPatientInfo;
	private RelativeLayout mHeader;
	private ImageView mImgAvtar;
	private TextView txtPatientFullName, txtPatientAge, txtPatientGender,
			txtPatientMRN;
	private TextView mPatientRoomLocationName;
	private TextView mPatientRoomLocation;
	private TextView mPatientBedId;

	private ImageView imgPatientGender;
	private ImageView mConfidential;
	private TextView mAddNotes;
	private LinearLayout patientCommunicationlayout, audioCallLayout, videoCallLayout, messageLayout;

	private MCPatientAvatarDownloader patientAvtarDownloader;
	private String mPatientMRNStr;
	/**
	 * Device flag from the arguments; a null, empty or "0" value enables header taps, and the
	 * value is forwarded in attachments and clinician lists.
	 */
	private String visiDeviceFlag;

	/**
	 * Both callbacks stay null when the host activity does not implement the interface.
	 */
	private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
	private boolean hideClinician;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.patient_vital_sign_table, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;

		// The host does not have to implement this listener. On a failed cast the field stays
		// null, and the tablet header-tap paths in onClick then do nothing.
		try {
			mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) activity;
		} catch (ClassCastException e) {
		}
		try {
			mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Arguments are read again on every start; without a bundle the fields keep their earlier
		// values.
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}

		// A recreated view has a new root_layout instance, so the identity check rebinds every
		// cached view field to the current hierarchy.
		if (mParentView == null
				|| getView().findViewById(R.id.root_layout) != mParentView) {
			initViews();
		}

		// A call attachment hides the right title but keeps its space in the header.
		if (isAttachment) {
			mTitleRight.setVisibility(View.INVISIBLE);
		}

		// A message attachment turns the right title into an attach button; clearing the
		// background resource gives it plain text styling.
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}

		// This branch always runs last, so it decides the final visibility of the right title. The
		// earlier branches change its text and background; a call attachment without a message
		// attachment keeps it hidden.
		if (this.getActivity() instanceof MCTStaffAssignment || hideClinician) {
			mTitleRight.setVisibility(View.GONE);
		}else if (!isAttachment || isMsgAttachment){
			mTitleRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MCFHelper.getInstance(actContext).refreshDateFormats(actContext);
		// A new fetch starts on every resume, so returning to the screen reloads the table. The
		// thread pool executor lets it run in parallel rather than wait behind other tasks on the
		// default serial executor.
		new PatientVitalGraphsTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr);
	}

	/**
	 * This is used to load the data from bundle
	 *
	 * @param arguments
	 */
	public void extractDataFromBundle(Bundle arguments) {
		// Missing keys give null strings and false booleans, so a bundle without flags means a
		// plain, non-attachment view.
		mPatientId = arguments.getString("patient_id");
		mPatientMRNStr = arguments.getString("patient_mrn");
		isAttachment = arguments.getBoolean("call_attachment");
		isMsgAttachment = arguments
				.getBoolean("pat_rec_att");
		hideClinician = arguments
				.getBoolean("KEY_HIDE_CLINICIAN");
		visiDeviceFlag = arguments.getString("device_flag");
	}

	/**
	 * This is used to initilise the view
	 */
	private void initViews() {
		mTitleLeft = (TextView) getView().findViewById(
				R.id.patient_header_left);
		// left arrow beside back name
		Drawable img = getResources().getDrawable(
				R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
		// Padding of 10 pixels between the back arrow and the label text.
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);

		mTitleCentre = (TextView) getView().findViewById(
				R.id.patient_header_centre);
		mTitleCentre.setText(R.string.lbl_vital_sign_table);

		mTitleRight = (TextView) getView().findViewById(
				R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);

		mVitalTableList = (ListView) getView()
				.findViewById(R.id.layout_charts);

		mParentView = (RelativeLayout) getView().findViewById(
				R.id.root_layout);
		// Kept invisible until onPostExecute has a valid result, so an empty or half-filled screen
		// never shows.
		mParentView.setVisibility(View.INVISIBLE);

		// The downloader is a shared singleton, so the placeholder set here also applies to its
		// other users.
		patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
		patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
				MobileCare.app.getResources(), R.drawable.avatar));

		patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
		audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);

		// hide them on the basis of license
		if (MCLicenseManager.isMonitorFeatureEnabled()
				&& !MCLicenseManager.isPatientMonitorFeatureExpired()) {
			patientCommunicationlayout.setVisibility(View.VISIBLE);

		} else {
			patientCommunicationlayout.setVisibility(View.GONE);
		}
	}

	/**
	 * This is used to update the patient information
	 *
	 * @param patientInfo
	 */
	private void updatePatientInfo(EChartPatient patientInfo) {
		// Runs only after a successful fetch, with the result's patient info.
		mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
		patientAvtarDownloader.downloadPatientAvatar(mPatientId,
				patientInfo.getPatientAvatarLUT(), mImgAvtar,
				patientInfo.getFullName());

		mHeader = (RelativeLayout) getView().findViewById(R.id.patient_header);
		// With any other device flag the header is not clickable, so the patient_header branch of
		// onClick cannot run.
		if (visiDeviceFlag == null || visiDeviceFlag.isEmpty()
				|| visiDeviceFlag.equals("0")) {
			mHeader.setOnClickListener(this);
		}
		txtPatientFullName = (TextView) getView().findViewById(
				R.id.patient_full_name);
		txtPatientFullName.setText(patientInfo.getFullName());

		txtPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		txtPatientGender = (TextView) getView()
				.findViewById(R.id.patient_gender);
		// A missing age hides both the age and the gender text; the gender is still set below but
		// stays hidden.
		if (patientInfo.getAge() == null || patientInfo.getAge().isEmpty()) {
			txtPatientAge.setVisibility(View.GONE);
			txtPatientGender.setVisibility(View.GONE);
		} else {
			// The separator joins age and gender, for example an age of "45" shows as "45 | "
			// followed by the gender.
			txtPatientAge.setText(patientInfo.getAge() + " | ");
		}

		txtPatientGender.setText(patientInfo.getGender());

		txtPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		txtPatientMRN.setText(getString(R.string.mrn) + " "
				+ patientInfo.getPatientMRN());

		mPatientRoomLocationName = (TextView) getView().findViewById(
				R.id.patient_room_location_name);

		String roomLocationName = patientInfo.getRoomLocationName();
		String roomLocationName_str = "";
		
		// Non-empty parts get a separator so the banner reads as name, location and bed in a row;
		// for example "North" and "Ward 3" give "North " and "Ward 3, ". Both values must be
		// non-null, since equalsIgnoreCase is called on them.
		if (!roomLocationName.equalsIgnoreCase("")) {
			roomLocationName_str = roomLocationName + " ";
		} else {
			roomLocationName_str = roomLocationName;
		}
		mPatientRoomLocationName.setText(roomLocationName_str);

		mPatientRoomLocation = (TextView) getView().findViewById(
				R.id.patient_room_location);
		String RoomLocation = patientInfo.getRoomLocation();
		String RoomLocation_str = "";
		if (!RoomLocation.equalsIgnoreCase("")) {
			RoomLocation_str = RoomLocation + ", ";
		} else {
			RoomLocation_str = RoomLocation;
		}

		mPatientRoomLocation.setText(RoomLocation_str);

		mPatientBedId = (TextView) getView().findViewById(
				R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(
				patientInfo.getRoomId(), patientInfo.getBedId()));

		imgPatientGender = (ImageView) getView().findViewById(
				R.id.patient_gender_icon);
		// Only "M" or "F", in any case, set an icon; any other value leaves the icon's background
		// as the layout defines it.
		if (patientInfo.getGender().equalsIgnoreCase("M")) {
			imgPatientGender
					.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		} else if (patientInfo.getGender().equalsIgnoreCase("F")) {
			imgPatientGender
					.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}

		mConfidential = (ImageView) getView().findViewById(
				R.id.patient_conf_icon);
		// "Y" or "1" shows the confidential icon; otherwise its visibility is left as the layout
		// sets it.
		if (patientInfo.getConfidential().equalsIgnoreCase("Y")
				|| patientInfo.getConfidential().equalsIgnoreCase("1")) {
			mConfidential.setVisibility(View.VISIBLE);
		}
		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
		// The addNotes view may be absent from the layout, and the null check skips it then.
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
	 * This is used to display the vital history table
	 *
	 * @param vitalHistoryList
	 */
	private void setUpTableViews(List<EChartVitalHistory> vitalHistoryList) {
		// The label row is cleared first so a reload does not append a second set of labels.
		final LinearLayout chartHeaderLayout = (LinearLayout) getView()
				.findViewById(R.id.layout_chart_header);
		chartHeaderLayout.removeAllViews();

		for (int count = 0, vitalHistorySize = vitalHistoryList.size(); count < vitalHistorySize; count++) {
			final EChartVitalHistory vitalHistory = vitalHistoryList.get(count);

			final TextView txtVitalLabel = new TextView(actContext);
			// On tablets each label takes an equal share of the row through weight 1; on phones
			// each label has a fixed width from resources.
			if (MobileCare.sIsTablet)
				txtVitalLabel.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			else
				txtVitalLabel.setLayoutParams(new LinearLayout.LayoutParams(
						actContext.getResources().getDimensionPixelSize(
								R.dimen.vital_label_width),
						LinearLayout.LayoutParams.WRAP_CONTENT));
			txtVitalLabel.setText(vitalHistory.getVitalName());
			txtVitalLabel.setTextAppearance(actContext,
					android.R.style.TextAppearance_Medium);
			txtVitalLabel.setGravity(Gravity.CENTER);
			txtVitalLabel.setTextColor(Color.DKGRAY);
			// The first vital is preselected: highlighted and drawn at once, so the list is filled
			// without a tap.
			if (count == 0) {
				txtVitalLabel.setTypeface(null, Typeface.BOLD);
				// With a null typeface each call picks the default face in that style, so the
				// later call wins and the selected label ends up italic, not bold.
				txtVitalLabel.setTypeface(null, Typeface.ITALIC);
				txtVitalLabel.setBackgroundResource(R.drawable.border);
				drawVitalHistoryTable(vitalHistory);
			} else {
				txtVitalLabel.setTypeface(null, Typeface.NORMAL);
				txtVitalLabel.setBackgroundColor(Color.WHITE);
				// Clearing the background resource replaces the white color set just before,
				// leaving no background.
				txtVitalLabel.setBackgroundResource(0);
			}

			// A tap resets every label to normal, then highlights the tapped one and draws its
			// table. The highlight calls inside the loop repeat for each child with the same
			// result.
			txtVitalLabel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Perform feedback for tap
					MCUtil.performClickVibrate();

					// The cast holds because this method adds only TextViews to the row.
					for (int iCount = 0; iCount < chartHeaderLayout
							.getChildCount(); iCount++) {
						TextView txtView = (TextView) chartHeaderLayout
								.getChildAt(iCount);
						txtView.setTypeface(null, Typeface.NORMAL);
						txtView.setBackgroundColor(Color.WHITE);
						txtView.setBackgroundResource(0);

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

	/**
	 * This is used to display the vital chart table
	 *
	 * @param vitalHistory
	 */
	private void drawVitalHistoryTable(EChartVitalHistory vitalHistory) {
		// Sorts the vital's own data list in place by its elements' natural order, so the adapter
		// and any later redraw see the sorted order.
		Collections.sort(vitalHistory.getVitalData());
		mMessageListAdapter = new MCVitalTableAdapter(actContext,
				vitalHistory.getVitalData(), vitalHistory.getVitalUnit());
		mVitalTableList.setAdapter(mMessageListAdapter);

	}

	/**
	 * This is used to go back to previous screen
	 */
	public void selDeviceBack() {
		// A tablet hands the back action to the host activity, while a phone closes the activity.
		if (MobileCare.sIsTablet)
			actContext.onBackPressed();
		else {
			actContext.finish();
		}

	}

	/**
	 * This is perform action to view
	 */
	@Override
	public void onClick(View v) {
		// Perform feedback for tap
		MCUtil.performClickVibrate();

		switch (v.getId()) {
			case R.id.patient_header_left:
				selDeviceBack();
				break;
			case R.id.patient_header_right_most:
				// A report id of "12" and the name "Vital signs - Tabular trending" identify this
				// table in every attach and share path below.
				if (MobileCare.sIsTablet) {
					// patient attachment
					if (isMsgAttachment) {
						EChartReportAttachment attachmentReport = new EChartReportAttachment(
								mPatientInfo.getPatientId(),
								mPatientInfo.getPatientMRN(),
								mPatientInfo.getFullName(),
								String.valueOf(12),
								"Vital signs - Tabular trending",
								"", "", "", visiDeviceFlag);
						mReportAttachedCallBack
								.onPatientReportAttached(attachmentReport);
						return;
					}

					new ContactDialog(actContext,
							mPatientInfo.getPatientId(), mPatientInfo
							.getPatientMRN(), mPatientInfo.getFullName(), String
							.valueOf(12),
							"Vital signs - Tabular trending", "", "",
							"").show();
				} else {
					// patient attachment
					if (isMsgAttachment) {
						// On a phone the same report fields travel back as the activity result,
						// and the activity closes.
						Intent attachRep = new Intent();
						attachRep.putExtra("patient_id",
								mPatientInfo.getPatientId());
						attachRep.putExtra("patient_mrn",
								mPatientInfo.getPatientMRN());
						attachRep.putExtra("patient_name",
								mPatientInfo.getFullName());
						attachRep.putExtra("report_id",
								String.valueOf(12));
						attachRep.putExtra("report_name",
								"Vital signs - Tabular trending");
						attachRep.putExtra("lab_result_id", "");
						attachRep.putExtra("imaging_report_type", "");
						attachRep.putExtra("imaging_report_no",
								"");
						attachRep.putExtra("device_flag",
								visiDeviceFlag);
						actContext.setResult(Activity.RESULT_OK, attachRep);
						actContext.finish();
						return;
					}

					MCAllContact.actionClinicianList(actContext,
							getClass().getName(), 3,
							mPatientInfo.getPatientId(),
							mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(),
							String.valueOf(12),
							"Vital signs - Tabular trending",
							"", "", "", visiDeviceFlag);
				}
				break;
			case R.id.patient_header:
				// A tablet host without the header listener makes header taps do nothing.
				if (MobileCare.sIsTablet && mBackSelectCallBack == null)
					break;
				// patient attachment
				if (isMsgAttachment) {
					// On tablets all three branches call the same listener, so the attachment
					// flags only change the phone navigation.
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
								actContext, this.getClass().getName(),
								mPatientId, mPatientMRNStr, isAttachment);
				} else {
					if (MobileCare.sIsTablet)
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
								mPatientMRNStr, isAttachment, isMsgAttachment);
					else

						MCPatientHomeScreen.actionMCPatientHomeScreen(
								actContext, this.getClass().getName(),
								mPatientId, mPatientMRNStr, false);
				}
				// On phones the activity closes after navigating, which takes this screen off the
				// back stack.
				if (!MobileCare.sIsTablet)
					actContext.finish();
				break;
			case R.id.addNotes :
				// Adding notes does nothing while attaching to a message.
				if (!isMsgAttachment) {
					if (MobileCare.sIsTablet) {
						// On tablets a note attachment with only patient id, MRN and device flag
						// goes to the host activity with the code 18.
						EChartReportAttachment attachmentNote = new EChartReportAttachment(
								mPatientInfo.getPatientId(),
								mPatientInfo.getPatientMRN(),
								"",
								"",
								"",
								"", "", "",
								visiDeviceFlag);
		
						PatientHomeFragment.OnAttachmentSelectedListener selectedCallBack = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
						if (selectedCallBack != null) {
						selectedCallBack.onAttachmentSelectListener(
								attachmentNote, isAttachment,
									isMsgAttachment,
									18);
						} else {
							PatientMonitorAddNotesActivity
									.openPatientMonitorAddNotesActivity(actContext,
											mPatientInfo.getPatientId(), mPatientInfo
												.getPatientMRN(), mPatientInfo.getDeviceFlag());
									}
								} else {
							PatientMonitorAddNotesActivity
									.openPatientMonitorAddNotesActivity(actContext,
											mPatientInfo.getPatientId(), mPatientInfo
												.getPatientMRN(), mPatientInfo.getDeviceFlag());
					}
				}
				break;
			case R.id.videoCallLayout:
				// The checker looks up the patient as a contact with mode 2 for video; when found
				// it starts the call, otherwise it shows the error text as a toast.
				new PatientAsContactChecker(2, actContext, mPatientInfo,
						new PatientAsContactChecker.PatientAsContactPresenceListener() {

							@Override
							public void onContactPresence(Address address) {
								PatientAsContactChecker.makeVideoCall(actContext, address);

							}

							@Override
							public void onContactNotPresence(String errorMsg) {

								Toast.makeText(actContext, errorMsg, Toast.LENGTH_SHORT).show();
							}
						}).execute();

				break;
			case R.id.audioCallLayout:
				// Same flow as the video case, with mode 1 and an audio call.
				new PatientAsContactChecker(1, actContext, mPatientInfo,
						new PatientAsContactChecker.PatientAsContactPresenceListener() {

							@Override
							public void onContactPresence(Address address) {
								PatientAsContactChecker.makeAudioCall(actContext, address);

							}

							@Override
							public void onContactNotPresence(String errorMsg) {

								Toast.makeText(actContext, errorMsg, Toast.LENGTH_SHORT).show();
							}
						}).execute();


				break;
			case R.id.messageLayout:
				// Same flow again, with mode 3 and a chat request.
				new PatientAsContactChecker(3, actContext, mPatientInfo,
						new PatientAsContactChecker.PatientAsContactPresenceListener() {

							@Override
							public void onContactPresence(Address address) {
								PatientAsContactChecker.makeChatRequest(actContext, address);

							}

							@Override
							public void onContactNotPresence(String errorMsg) {

								Toast.makeText(actContext, errorMsg, Toast.LENGTH_SHORT).show();
							}
						}).execute();

				break;

			default:
				break;
		}
	}

	/**
	 * This is used to load the data in background
	 *
	 */
	public class PatientVitalGraphsTask extends
			AsyncTask<String, Void, EChartVitalHistoryMain> {
		/**
		 * Filled from a caught exception in doInBackground.
		 */
		private int errorCode = 0;
		private String errorMessage = null;
		private MCCustomProgressDialog vitalTableDialog;

		@Override
		protected EChartVitalHistoryMain doInBackground(String... params) {
			try {
				return MCController.getInstance().fetchPatientVitalHistory(
						params[0], params[1]);
			} catch (NetworkException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				LogAdapter.trace("PatientVitalTablesTask", e);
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
		protected void onPostExecute(EChartVitalHistoryMain result) {
			super.onPostExecute(result);

			// The fragment may have left its activity while the fetch ran; the UI work is then
			// skipped.
			if (getActivity() == null)
				return;

			if (vitalTableDialog != null && vitalTableDialog.isShowing()) {
				vitalTableDialog.dismiss();

			}

			// A null result, missing patient info or a blank MRN all count as a failed load: the
			// user is told no history was found and to check the connection, and the screen
			// closes.
			if (result == null || result.getPatientInfo() == null
					|| result.getPatientInfo().getPatientMRN() == null
					|| result.getPatientInfo().getPatientMRN().trim().length() == 0) {

				Toast.makeText(
						actContext,
						actContext
								.getString(R.string.msg_no_vital_history_found)
								+ " "
								+ actContext
								.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet)
					actContext.onBackPressed();
				else
					actContext.finish();
				return;
			}

			ArrayList<EChartVitalHistory> vitalHistoryList = result
					.getVitalHistoryList();
			// Valid patient data without any vitals closes the screen with only the no-history
			// message.
			if (vitalHistoryList == null || vitalHistoryList.isEmpty()) {
				Toast.makeText(actContext,
						getString(R.string.msg_no_vital_history_found),
						Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet)
					actContext.onBackPressed();
				else
					actContext.finish();
				return;
			}

			// The table is built before mPatientInfo is set and the banner filled, and the root
			// becomes visible only after both.
			setUpTableViews(vitalHistoryList);
			mPatientInfo = result.getPatientInfo();
			updatePatientInfo(mPatientInfo);

			mParentView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog field belongs to this task instance, so a new task always creates and
			// shows its own dialog.
			if (vitalTableDialog != null && vitalTableDialog.isShowing()) {
				return;
			}
			vitalTableDialog = new MCCustomProgressDialog(actContext, false,
					R.string.msg_fetch_vital_history);
			vitalTableDialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with request code 1111 and RESULT_OK is passed on unchanged as this activity's
		// result, and the activity closes.
		if (requestCode == 1111
				&& resultCode == Activity.RESULT_OK) {
			actContext.setResult(Activity.RESULT_OK, data);
			actContext.finish();
		}
	}
}
