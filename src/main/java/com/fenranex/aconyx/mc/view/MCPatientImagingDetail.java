package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingDetailFragment;

/**
 * {@link MCPatientImagingDetail} is used to display
 * patient imaging detail related information to any user.
 *
 */
public class MCPatientImagingDetail extends MCActivity {

	private String mPatientId;
	private String mPatientMRN;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private String mImagingReportType;
	private String mImagingReportNo;
  	private boolean hideClinician;

	/**
	 * Used to start activity.
	 *
	 * @param context
	 *            the context from which it should be called
	 * @param caller
	 *            ,this identifies the caller of activity; it is not passed on
	 * @param arguments
	 *            the patient id
	 */
	public static void actionPatientImageReportDetail(Context context,
			final String caller, final String arguments, final String mrn,
			final String imageType, final String imageNo, boolean hideClinician) {
		// caller is not used. Without NEW_TASK, context should be an Activity. The target is
		// resolved by the action string.
		Intent intent = new Intent();
		intent.putExtra("patient_id", arguments);
		intent.putExtra("patient_mrn", mrn);
		intent.putExtra("imaging_report_type", imageType);
		intent.putExtra("imaging_report_no", imageNo);
		intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
		intent.setAction("android.activity.for.MC_PATIENT_IMAGING_RESULT_DETAIL");
		context.startActivity(intent);
	}

	/**
	 * Used to start activity in a new task with the top cleared
	 */
	public static void actionPatientImageReportDetailNewTask(Context context,
			final String caller, final String arguments, final String mrn,
			final String imageType, final String imageNo, boolean hideClinician) {
		Intent intent = new Intent();
		// CLEAR_TOP finishes the activities above an existing instance in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("patient_id", arguments);
		intent.putExtra("patient_mrn", mrn);
		intent.putExtra("imaging_report_type", imageType);
		intent.putExtra("imaging_report_no", imageNo);
		intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
		intent.setAction("android.activity.for.MC_PATIENT_IMAGING_RESULT_DETAIL");
		context.startActivity(intent);
	}

	/**
	 * Used to start activity.
	 *
	 * @param context
	 *            the context from which it should be called
	 * @param caller
	 *            ,this identifies the caller of activity; it is not passed on
	 * @param arguments
	 *            the patient id
	 */
	public static void actionPatientImageReportDetailAttachment(
			Context context, final String caller, final String arguments,
			final String mrn, final String imageType, final String imageNo,
			boolean isAttachment) {
		// No KEY_HIDE_CLINICIAN extra is added, so the fragment sees false for that flag.
		Intent intent = new Intent();
		intent.putExtra("patient_id", arguments);
		intent.putExtra("patient_mrn", mrn);
		intent.putExtra("imaging_report_type", imageType);
		intent.putExtra("imaging_report_no", imageNo);
		intent.putExtra("call_attachment", isAttachment);
		intent.setAction("android.activity.for.MC_PATIENT_IMAGING_RESULT_DETAIL");
		context.startActivity(intent);
	}

	/**
	 * {@link #onCreate} sets up the layout and shows a
	 * {@link PatientImagingDetailFragment} with the data taken from the intent.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_imaging_detail_container);
		// The report type and number reach the fragment only through this bundle.
		Bundle bundle = extractDataFromBundle(getIntent());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        PatientImagingDetailFragment fragment = new PatientImagingDetailFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frag_patient_info, fragment);
        fragmentTransaction.commit();
	}

	/**
	 * {@link #extractDataFromBundle} is used to extract data from the intent into a Bundle.
	 *
	 * @param intent
	 *            the intent that started this activity
	 */
	Bundle extractDataFromBundle(Intent intent) {
		// Absent extras keep the current field values, which are null or false on the first call.
		Bundle bundle = new Bundle();

		if (intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");
        if (intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");

        if (intent.hasExtra("imaging_report_type"))
			mImagingReportType = intent.getStringExtra("imaging_report_type");
        if (intent.hasExtra("imaging_report_no"))
			mImagingReportNo = intent.getStringExtra("imaging_report_no");

        if (intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
        if (intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);

		if (intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician= intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);

		// All seven keys are always written. A missing report type or number is passed as null.
		bundle.putString("patient_id", mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putString("imaging_report_type", mImagingReportType);
		bundle.putString("imaging_report_no", mImagingReportNo);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
		return bundle;
	}
}
