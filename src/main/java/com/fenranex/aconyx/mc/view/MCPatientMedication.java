/*
 * Opens a titleless activity that hosts one PatientMedicationFragment, configured entirely from
 * intent extras. All three static launchers start it through an implicit action string rather than
 * a class. They differ only in flags and extras: a plain launch, a new-task launch, and an
 * attachment launch that sets "call_attachment" instead of the hide-clinician flag. onCreate
 * passes the intent to extractDataFromBundle, which caches the values in fields and returns a
 * bundle that becomes the fragment's arguments.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PatientMedicationFragment;

public class MCPatientMedication extends MCActivity {

	private String mPatientId;

	private String mPatientMRN;

	private boolean isAttachment;

	private boolean isMsgAttachment;

	private PatientMedicationFragment patientMedicationFragment;

	private boolean hideClinician;

	/**
	 * The activity is resolved through the "android.activity.for.MC_PATIENT_MEDICATION" action, so
	 * a matching intent filter must exist. keyHideClinician is sent as "KEY_HIDE_CLINICIAN".
	 */
	public static void actionMCPatientMedication(Context context,
			String className, String patientId, String patientMrn,boolean keyHideClinician) {
		Intent patientInfoIntent = new Intent();
		patientInfoIntent.putExtra("patient_id", patientId);
		patientInfoIntent.putExtra("patient_mrn", patientMrn);
		patientInfoIntent.putExtra("KEY_HIDE_CLINICIAN", keyHideClinician);
		patientInfoIntent.setAction("android.activity.for.MC_PATIENT_MEDICATION");

		context.startActivity(patientInfoIntent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity context. CLEAR_TOP brings an
	 * existing instance of the target in the task forward and closes the activities above it.
	 */
	public static void actionMCPatientMedicationNewTask(Context context,
			String className, String patientId, String patientMrn,boolean keyHideClinician) {
		Intent patientInfoIntent = new Intent();
		patientInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		patientInfoIntent.putExtra("patient_id", patientId);
		patientInfoIntent.putExtra("patient_mrn", patientMrn);
		patientInfoIntent.putExtra("KEY_HIDE_CLINICIAN", keyHideClinician);
		patientInfoIntent.setAction("android.activity.for.MC_PATIENT_MEDICATION");
		context.startActivity(patientInfoIntent);
	}

	/**
	 * "KEY_HIDE_CLINICIAN" is not sent, so the fragment receives false for it. "call_attachment"
	 * carries the isAttachment argument.
	 */
	public static void actionMCPatientMedicationAttachment(Context context,
			String className, String patientId, String patientMrn,
			boolean isAttachment) {
		Intent patientInfoIntent = new Intent();

		patientInfoIntent.putExtra("patient_id", patientId);
		patientInfoIntent.putExtra("patient_mrn", patientMrn);
		patientInfoIntent.putExtra("call_attachment", isAttachment);
		patientInfoIntent.setAction("android.activity.for.MC_PATIENT_MEDICATION");
		context.startActivity(patientInfoIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_medication_container);
		Intent intent = getIntent();
		Bundle b = extractDataFromBundle(intent);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		patientMedicationFragment = new PatientMedicationFragment();
		patientMedicationFragment.setArguments(b);
		fragmentTransaction.replace(R.id.frag_patient_info,
				patientMedicationFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Each field is overwritten only when its key is present, so missing keys keep their current
	 * values: null or false on a first launch. All five keys are always written to the bundle. For
	 * example, a start through the attachment launcher with true yields call_attachment=true,
	 * pat_rec_att=false and KEY_HIDE_CLINICIAN=false.
	 */
	public Bundle extractDataFromBundle(Intent intent) {
		Bundle bundle = new Bundle();

		if (intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");
		if (intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");
		if (intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
		if (intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		if(intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN",false);

		bundle.putString("patient_id", mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);

		return bundle;
	}

}
