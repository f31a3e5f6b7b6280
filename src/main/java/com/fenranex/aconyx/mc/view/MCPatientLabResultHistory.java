/*
 * Opens the lab result history screen for one patient and one result. The launchers put patient
 * id, MRN and a lab result value into an implicit intent with the lab-result-details action, plus
 * either the hide-clinician flag or the attachment flag. onCreate copies these into a Bundle
 * through extractDataFromBundle and mounts a PatientLabHistoryFragment with it in
 * frag_patient_info.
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
import com.fenranex.aconyx.mc.view.fragments.PatientLabHistoryFragment;

public class MCPatientLabResultHistory extends MCActivity{
	private String mPatientId;
	private String mPatientMRN;
	private String mLabResultId;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;
	private PatientLabHistoryFragment patientLabHistory;
	/**
	 * Takes no patientName parameter, unlike the attachment launcher below. The caller's
	 * labResultName travels under the lab_result_id key.
	 */
	public static void actionMCLabResultDetails(Context ctx,String patientId,String patientMRN,String labResultName,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("lab_result_id", labResultName);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	// The action ends in DETAILS, one letter off from the detail screen's DETAIL action, and
    	// that letter alone decides which activity opens.
    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT_DETAILS");
    	ctx.startActivity(intent);
    }
	
	 /**
	  * Uses NEW_TASK so it can be called without an Activity context. CLEAR_TOP closes anything
	  * stacked above an existing instance of this screen.
	  */
	 public static void actionMCLabResultDetailsNewTask(Context ctx,String patientId,String patientMRN,String labResultName,boolean hideClinician){
	    	Intent intent = new Intent();
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.putExtra("patient_id", patientId);
	    	intent.putExtra("patient_mrn", patientMRN);
	    	intent.putExtra("lab_result_id", labResultName);
	    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
	    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT_DETAILS");
	    	ctx.startActivity(intent);
	    }
	
	 /**
	  * Sends call_attachment and omits KEY_HIDE_CLINICIAN, so hideClinician reaches the fragment
	  * as false.
	  */
	 public static void actionMCLabResultDetailsAttachment(Context ctx,String patientName,String patientId,String patientMRN,String labResultName,boolean isAttachment){
	    	Intent intent = new Intent();
	    	intent.putExtra("patient_id", patientId);
	    	intent.putExtra("patient_mrn", patientMRN);
	    	intent.putExtra("lab_result_id", labResultName);
	    	intent.putExtra("call_attachment", isAttachment);
	    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT_DETAILS");
	    	ctx.startActivity(intent);

	 }
	
	/**
	 * Only calls the base implementation, so Back handling matches MCActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_lab_history_container);
        Bundle b = extractDataFromBundle(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		patientLabHistory = new PatientLabHistoryFragment();
		patientLabHistory.setArguments(b);
		// Runs each time onCreate runs, so a recreated activity gets a fresh fragment rather than
		// keeping the one restored by super.onCreate.
		trans.replace(R.id.frag_patient_info,patientLabHistory);
		trans.commit();
	}
	
	/**
	 * Always writes six keys. An extra missing from the intent leaves its field unset, so strings
	 * go in as null and flags as false.
	 */
	public Bundle extractDataFromBundle(Intent intent){
		
		Bundle bundle = new Bundle();
		if(intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");		
		if(intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");
		if(intent.hasExtra("lab_result_id"))
			mLabResultId = intent.getStringExtra("lab_result_id");
		if(intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
		if(intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		if(intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);
		bundle.putString("patient_id",mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putString("lab_result_id", mLabResultId);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
		return bundle;
	}
}
