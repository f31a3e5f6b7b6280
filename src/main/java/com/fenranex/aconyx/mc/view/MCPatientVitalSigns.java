/*
 * Opens a patient vital-signs screen and passes the launch extras on to a
 * PatientVitalSignFragment. Three static launchers each build an intent that names the screen by
 * action string, not by class, and each puts in a different set of extras. onCreate then calls
 * extractDataFromBundle, which copies those extras into fields and into a new Bundle that becomes
 * the fragment's arguments.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PatientVitalSignFragment;

public class MCPatientVitalSigns extends MCActivity {

	private PatientVitalSignFragment patientVitalSignFragment;
	/**
	 * Only extractDataFromBundle fills these fields, and an extra that the intent lacks leaves its
	 * field null or false.
	 */
	private String mPatientId, mPatientMRN;
	private boolean isAttachment;
	private boolean hideClinician;
	private boolean isMsgAttachment;

	/**
	 * Sets the hide-clinician flag but neither attachment flag, so the screen reads both
	 * attachment flags as false.
	 */
	public static void actionMCPatientVitalSigns(Context initiator,
			String parent, String patId, String patMrn,
			boolean isHideClinician, String device_flag) {
		Intent intent = new Intent();
		intent.putExtra("patient_id", patId);
		intent.putExtra("patient_mrn", patMrn);
		intent.putExtra("KEY_HIDE_CLINICIAN", isHideClinician);
		intent.putExtra("device_flag", device_flag);
		// NEW_TASK lets a Context that is not an Activity start the screen, because Android
		// rejects such a start without this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The activity is found through this action string, so all three launchers must use the
		// same string to reach this screen.
		intent.setAction("android.activity.for.MC_PATIENT_VITAL_SIGNS");
		initiator.startActivity(intent);
	}

	/**
	 * Sets call_attachment but not KEY_HIDE_CLINICIAN, so hideClinician ends up false for this
	 * launch.
	 */
	public static void actionMCPatientVitalSignsAttachment(Context initiator,
			String parent, String patId, String patMrn, String device_flag,
			boolean isAttachment) {
		Intent intent = new Intent();
		intent.putExtra("patient_id", patId);
		intent.putExtra("patient_mrn", patMrn);
		intent.putExtra("device_flag", device_flag);
		intent.putExtra("call_attachment", isAttachment);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction("android.activity.for.MC_PATIENT_VITAL_SIGNS");
		initiator.startActivity(intent);
	}

	/**
	 * The attachment flag travels under pat_rec_att, so it ends up in isMsgAttachment and not in
	 * isAttachment.
	 */
	public static void actionMCVisiPatientVitalSigns(Context initiator,
			String patId, String patMrn, boolean isAttachment,
			boolean isHideClinician, String device_flag) {
		Intent intent = new Intent();
		intent.putExtra("patient_id", patId);
		intent.putExtra("patient_mrn", patMrn);
		intent.putExtra("KEY_HIDE_CLINICIAN", isHideClinician);
		intent.putExtra("pat_rec_att", isAttachment);
		intent.putExtra("device_flag", device_flag);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction("android.activity.for.MC_PATIENT_VITAL_SIGNS");
		initiator.startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android refuses window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_vital_sign_container);

		Bundle bundle = extractDataFromBundle(getIntent());

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Each onCreate builds a new fragment, recreation included, and rebuilds its arguments
		// from the same intent.
		patientVitalSignFragment = new PatientVitalSignFragment();
		patientVitalSignFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.frag_patient_info,
				patientVitalSignFragment);
		fragmentTransaction.commit();
	}


	/**
	 * Reads five optional extras into fields and returns a Bundle that holds all five under the
	 * same keys, plus device_flag when the intent has it. For example, an intent from the
	 * Attachment launcher gives call_attachment true, pat_rec_att false and KEY_HIDE_CLINICIAN
	 * false.
	 */
	public Bundle extractDataFromBundle(Intent intent) {
		Bundle bundle = new Bundle();
		{
			if (intent.hasExtra("patient_id")) {
				mPatientId = intent.getStringExtra("patient_id");
			}

			if (intent.hasExtra("patient_mrn")) {
				mPatientMRN = intent
						.getStringExtra("patient_mrn");
			}

			if (intent.hasExtra("call_attachment")) {
				isAttachment = intent.getBooleanExtra(
						"call_attachment", false);
			}
			if (intent.hasExtra("KEY_HIDE_CLINICIAN")) {
				hideClinician = intent.getBooleanExtra(
						"KEY_HIDE_CLINICIAN", false);
			}

			if (intent.hasExtra("pat_rec_att")) {
				isMsgAttachment = intent.getBooleanExtra(
						"pat_rec_att", false);
			}

			// device_flag is the only key left out of the Bundle when the intent lacks it, so the
			// fragment may find it absent rather than null.
			if (intent.hasExtra("device_flag")) {
				bundle.putString("device_flag",
						intent.getStringExtra("device_flag"));
			}

			// These five keys are written even when their extras were missing, and then they carry
			// the field defaults of null or false.
			bundle.putString("patient_id", mPatientId);
			bundle.putString("patient_mrn", mPatientMRN);
			bundle.putBoolean("call_attachment", isAttachment);
			bundle.putBoolean("pat_rec_att",
					isMsgAttachment);
			bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
		}
		return bundle;
	}

}
