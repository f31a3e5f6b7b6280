package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PatientDetailFragment;

/**
 * {@link MCPatientDetails} is used to display patient
 * related information to any user.
 *
 */
public class MCPatientDetails extends MCActivity {

    private PatientDetailFragment mFragment;
	private String mPatientId;
	private String mPatientMRN;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;

	/**
	 * Used to start activity.
	 *
	 * @param context the context from which it should be called
	 * @param caller,
	 *            this identifies the caller of activity; it is not passed on
	 * @param arguments
	 *            the patient id
	 */
	public static void actionMCPatientDetails(Context context,
			final String caller, final String arguments, final String mrn, boolean hideClinician) {
		// caller is not used. Without NEW_TASK, context should be an Activity. The target is
		// chosen by the action string.
		Intent intent = new Intent();
		intent.putExtra("patient_id", arguments);
		intent.putExtra("patient_mrn", mrn);
		intent.putExtra("KEY_HIDE_CLINICIAN",hideClinician);
		intent.setAction("android.activity.for.MC_PATIENT_DETAILS");
		context.startActivity(intent);
	}

	/**
	 * Used to start activity in a new task with the top cleared
	 */
	public static void actionMCPatientDetailsNewTask(Context context,
			final String caller, final String arguments, final String mrn, boolean hideClinician) {
		Intent intent = new Intent();
		// CLEAR_TOP reuses an existing instance in the task and finishes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("patient_id", arguments);
		intent.putExtra("patient_mrn", mrn);
		intent.putExtra("KEY_HIDE_CLINICIAN",hideClinician);
		intent.setAction("android.activity.for.MC_PATIENT_DETAILS");
		context.startActivity(intent);
	}


	/**
	 * Used to start activity.
	 *
	 * @param context the context from which it should be called
	 * @param caller,
	 *            this identifies the caller of activity; it is not passed on
	 * @param arguments
	 *            the patient id
	 */
	public static void actionMCPatientDetailsAttachment(Context context,
			final String caller, final String arguments, final String mrn, boolean isAttachment) {
		// No KEY_HIDE_CLINICIAN extra is added, so that flag reaches the fragment as false.
		Intent intent = new Intent();
		intent.putExtra("patient_id", arguments);
		intent.putExtra("patient_mrn", mrn);
		intent.putExtra("call_attachment", isAttachment);
		intent.setAction("android.activity.for.MC_PATIENT_DETAILS");
		context.startActivity(intent);
	}

	/**
	 * {@link #onCreate} sets up the layout and shows a
	 * {@link PatientDetailFragment} with the data taken from the intent.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// To set that this window has no Title. This must be called before
		// adding content (xml layout)
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.patient_detail_container);

        Bundle bundle = extractDataFromBundle(getIntent());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // mFragment is replaced on every create. Any restored fragment in the container is
        // discarded.
        mFragment = new PatientDetailFragment();
        mFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frag_patient_info, mFragment);
        fragmentTransaction.commit();



	}

	/**
	 * {@link #extractDataFromBundle} is used to extract data from the intent into a Bundle.
	 *
	 * @param intent the intent that started this activity
	 */
	public Bundle extractDataFromBundle(Intent intent) {

		// Absent extras leave the fields unchanged, giving null strings and false flags on the
		// first call. Every key is still put into the bundle.
		Bundle bundle = new Bundle();

		if (intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");
        if (intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");
        if (intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
        if (intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		if (intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician= intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);

		bundle.putString("patient_id", mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);

		return bundle;

	}


}
