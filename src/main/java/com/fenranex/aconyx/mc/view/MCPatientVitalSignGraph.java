/*
 * Opens a titleless activity that hosts one VitalSignGraphFragment, configured from intent extras.
 * All three static launchers target the "MC_PATIENT_VITAL_SIGN_GRAPH" action rather than a class.
 * They differ in flags and extras: a plain launch, a new-task launch, and an attachment launch.
 * onCreate runs the intent through extractDataFromBundle, which caches patient and mode values in
 * fields and returns the fragment's argument bundle. Unlike the cached fields, "device_flag" is
 * copied straight from the intent into that bundle.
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
import com.fenranex.aconyx.mc.view.fragments.VitalSignGraphFragment;

public class MCPatientVitalSignGraph extends MCActivity {

	private String mPatientId;

	private String mPatientMRN;

	private boolean isAttachment;

	private boolean isMsgAttachment;

	private VitalSignGraphFragment vitalSignGraphFragment;

	private boolean hideClinician;

	/**
	 * Besides the patient id and MRN, this launcher also passes the hide-clinician flag and the
	 * device flag.
	 */
	public static void actionMCPatientVitalSignDetails(final Context context,
			final String className, final String patientId,
			final String patientMrn, final boolean keyHideClinician,
			final String deviceFlag) {
		final Intent patientInfoIntent = new Intent();
		patientInfoIntent.putExtra("patient_id", patientId);
		patientInfoIntent.putExtra("patient_mrn", patientMrn);
		patientInfoIntent.putExtra(
				"KEY_HIDE_CLINICIAN",
				keyHideClinician);
		patientInfoIntent.putExtra("device_flag",deviceFlag);
		patientInfoIntent.setAction("android.activity.for.MC_PATIENT_VITAL_SIGN_GRAPH");

		context.startActivity(patientInfoIntent);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context. This launcher sends no
	 * "device_flag", so the fragment receives null for it.
	 */
	public static void actionMCPatientVitalSignDetailsNewTask(
			final Context context, final String className,
			final String patientId, final String patientMrn,
			final boolean keyHideClinician) {
		final Intent patientInfoIntent = new Intent();
		patientInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		patientInfoIntent.putExtra("patient_id", patientId);
		patientInfoIntent.putExtra("patient_mrn", patientMrn);
		patientInfoIntent.putExtra(
				"KEY_HIDE_CLINICIAN",
				keyHideClinician);
		patientInfoIntent.setAction("android.activity.for.MC_PATIENT_VITAL_SIGN_GRAPH");

		context.startActivity(patientInfoIntent);
	}

	/**
	 * Sends "call_attachment" but not "KEY_HIDE_CLINICIAN", so the hide-clinician value reaching
	 * the fragment is false.
	 */
	public static void actionMCPatientVitalSignDetailsAttachment(
			final Context context, final String className,
			final String patientId, final String patientMrn,
			final boolean callAttachment, final String deviceFlag) {
		final Intent patientInfoIntent = new Intent();

		patientInfoIntent.putExtra("patient_id", patientId);
		patientInfoIntent.putExtra("patient_mrn", patientMrn);
		patientInfoIntent.putExtra("call_attachment", callAttachment);
		patientInfoIntent.putExtra("device_flag", deviceFlag);
		patientInfoIntent.setAction("android.activity.for.MC_PATIENT_VITAL_SIGN_GRAPH");
		context.startActivity(patientInfoIntent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_vitalsign_graph_container);
		final Intent intent = getIntent();
		final Bundle b = extractDataFromBundle(intent);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		vitalSignGraphFragment = new VitalSignGraphFragment();
		vitalSignGraphFragment.setArguments(b);
		fragmentTransaction.replace(R.id.frag_patient_info,
				vitalSignGraphFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Present keys overwrite the cached fields, while absent ones leave them at null or false.
	 * Every key is then written, so the fragment can read each one without a presence check.
	 */
	public Bundle extractDataFromBundle(final Intent intent) {
		final Bundle bundle = new Bundle();

		if (intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");
		if (intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");
		if (intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
		if (intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		if (intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);

		bundle.putString("patient_id", mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
		// getStringExtra returns null when the extra is missing, as happens with the new-task
		// launcher.
		bundle.putString("device_flag", intent.getStringExtra("device_flag"));

		return bundle;
	}
}
