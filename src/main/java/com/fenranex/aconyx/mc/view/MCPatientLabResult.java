/*
 * Opens the lab result screen for one patient. The static launchers pack patient id, MRN and
 * either the hide-clinician flag or the attachment flag into an implicit intent with a lab-result
 * action. onCreate converts those extras into fragment arguments with extractDataFromBundle and
 * mounts a PatientLabResultFragment in frag_patient_info, keeping a reference to it in a field.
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
import com.fenranex.aconyx.mc.view.fragments.PatientLabResultFragment;

public class MCPatientLabResult extends MCActivity{
	private String mPatientId;
	private String mPatientMRN;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;
	/**
	 * Points at the fragment most recently created in onCreate. After recreation, it points to the
	 * new instance, not one the fragment manager restored.
	 */
	private PatientLabResultFragment patientLabResultfragment;
	/**
	 * Starts in the current task, with no attachment extra, so call_attachment reads as false on
	 * the screen.
	 */
	public static void actionPatientLabResult(Context ctx,String patientName,String patientId,String patientMRN,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT");
    	ctx.startActivity(intent);
    }
	
	/**
	 * Uses NEW_TASK so it works from non-Activity contexts, and CLEAR_TOP to reuse an existing
	 * instance by closing the screens stacked above it.
	 */
	public static void actionPatientLabResultNewTask(Context ctx,String patientName,String patientId,String patientMRN,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT");
    	ctx.startActivity(intent);
    }
	
	 /**
	  * Sends call_attachment in place of KEY_HIDE_CLINICIAN, so hideClinician falls back to false.
	  */
	 public static void actionPatientLabResultAttachment(Context ctx,String patientName,String patientId,String patientMRN,boolean isAttachment){
	    	Intent intent = new Intent();
	    	intent.putExtra("patient_id", patientId);
	    	intent.putExtra("patient_mrn", patientMRN);
	    	intent.putExtra("call_attachment", isAttachment);
	    	intent.setAction("android.activity.for.MC_PATIENT_LAB_RESULT");
	    	ctx.startActivity(intent);
	 }
	 
	 
	 /**
	  * Only defers to the base class, so Back behaves as in MCActivity.
	  */
	 @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, since window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_lab_screen_container);
        Bundle b = extractDataFromBundle(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		patientLabResultfragment = new PatientLabResultFragment();
		patientLabResultfragment.setArguments(b);
		trans.replace(R.id.frag_patient_info,patientLabResultfragment);
		trans.commit();
	}
	
	/**
	 * Reads pat_rec_att before call_attachment, but the two are independent, so the order has no
	 * effect. Each key missing from the intent still goes into the Bundle, as null for strings or
	 * false for flags.
	 */
	public Bundle extractDataFromBundle(Intent intent){
		
		Bundle bundle = new Bundle();
		if(intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");		
		if(intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");
		if(intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		if(intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
		if(intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);
		bundle.putString("patient_id",mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
		return bundle;
	}
}
