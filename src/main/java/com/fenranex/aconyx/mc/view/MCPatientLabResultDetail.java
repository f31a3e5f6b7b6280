/*
 * Opens the detail view for a single lab result. The launchers add a lab_result_id extra to the
 * usual patient id, MRN and flag extras, and send an implicit intent with the lab-result-detail
 * action. onCreate rebuilds those values into a Bundle through extractDataFromBundle and gives it
 * to a PatientLabResultDetailFragment in the frag_patient_info container.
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
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultDetailFragment;

public class MCPatientLabResultDetail extends MCActivity{
	private String mPatientId;
	private String mPatientMRN;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;
	/**
	 * Holds the lab_result_id extra. It stays null when the intent lacks that key, and that null
	 * is still forwarded to the fragment.
	 */
	private String mLabResultId;
	private PatientLabResultDetailFragment patientLabResultDetail;
	/**
	 * Plain launch in the caller's task. The result id goes under lab_result_id and no attachment
	 * extra is set.
	 */
	public static void actionPatientLabResultDetail(Context ctx,String patientName,String patientId,String patientMRN,String labResultId,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("lab_result_id", labResultId);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT_DETAIL");
    	ctx.startActivity(intent);
    }
	
	/**
	 * Needed when starting from a context that is not an Activity. CLEAR_TOP also drops screens
	 * above an existing instance in the target task.
	 */
	public static void actionPatientLabResultDetailNewTask(Context ctx,String patientName,String patientId,String patientMRN,String labResultId,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("lab_result_id", labResultId);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT_DETAIL");
    	ctx.startActivity(intent);
    }

	 /**
	  * Swaps the hide-clinician extra for call_attachment, so the fragment receives hideClinician
	  * false on this path.
	  */
	 public static void actionPatientLabResultDetailAttachment(Context ctx,String patientName,String patientId,String patientMRN,String labResultId,boolean isAttachment){
	    	Intent intent = new Intent();
	    	intent.putExtra("patient_id", patientId);
	    	intent.putExtra("patient_mrn", patientMRN);
	    	intent.putExtra("lab_result_id", labResultId);
	    	intent.putExtra("call_attachment", isAttachment);
	    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT_DETAIL");
	    	ctx.startActivity(intent);
	 }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_lab_detail_container);
        Bundle b = extractDataFromBundle(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		patientLabResultDetail = new PatientLabResultDetailFragment();
		patientLabResultDetail.setArguments(b);
		// Executes on every onCreate, so a configuration change produces a new fragment in place
		// of the restored one, with the same arguments.
		trans.replace(R.id.frag_patient_info,patientLabResultDetail);
		trans.commit();
	}
	
	/**
	 * Builds the fragment's argument Bundle with all six keys present. For example, an attachment
	 * launch with labResultId set gives lab_result_id from the intent, call_attachment as passed,
	 * and false for pat_rec_att and KEY_HIDE_CLINICIAN.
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
