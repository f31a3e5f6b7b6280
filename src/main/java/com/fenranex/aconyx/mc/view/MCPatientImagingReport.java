/*
 * Shows a patient's imaging report list by forwarding launch extras to a
 * PatientImagingReportFragment. The launchers build an implicit intent with patient id, MRN and
 * one flag. onCreate turns that intent into fragment arguments through extractDataFromBundle and
 * mounts the fragment in frag_patient_info. Each time the screen resumes, it also hands a
 * test-data folder under the app's external files directory to MCUtil.clearFileDirectory.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.PatientImagingReportFragment;

import java.io.File;

public class MCPatientImagingReport extends MCActivity{
	
	
	private String mPatientId;
	private String mPatientMRN;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;
	
	
	/**
	 * Carries no report name, unlike the group screen's launchers. Only patient id, MRN and the
	 * hide-clinician flag are sent.
	 */
	public static void actionMCPatientReport(Context ctx,String patientName,String patientId,String patientMRN,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	
    	intent.setAction("android.activity.for.MC_PATIENT_IMAGING_REPORT");
    	ctx.startActivity(intent);
    }
	
	/**
	 * Adds NEW_TASK so callers without an Activity context can start the screen, and adds
	 * CLEAR_TOP so an existing instance in that task is brought forward with the activities above
	 * it closed.
	 */
	public static void actionMCPatientReportNewTask(Context ctx,String patientName,String patientId,String patientMRN,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	
    	intent.setAction("android.activity.for.MC_PATIENT_IMAGING_REPORT");
    	ctx.startActivity(intent);
    }
	
	 /**
	  * Sets call_attachment and leaves KEY_HIDE_CLINICIAN out, so hideClinician resolves to false
	  * in the fragment arguments.
	  */
	 public static void actionMCPatientReportAttachment(Context ctx,String patientName,String patientId,String patientMRN,boolean isAttachment){
	    	Intent intent = new Intent();
	    	intent.putExtra("patient_id", patientId);
	    	intent.putExtra("patient_mrn", patientMRN);
	    	intent.putExtra("call_attachment", isAttachment);
	    	intent.setAction("android.activity.for.MC_PATIENT_IMAGING_REPORT");
	    	ctx.startActivity(intent);
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_radiology_container);
		 Bundle b = extractDataFromBundle(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		PatientImagingReportFragment mRadiologyHeader;
		FragmentTransaction trans = fm.beginTransaction();
		mRadiologyHeader = new PatientImagingReportFragment();
		mRadiologyHeader.setArguments(b);
		// Replaces rather than adds, so a recreated activity ends up with one fragment in the
		// container, built from the current intent.
		trans.replace(R.id.frag_patient_info,mRadiologyHeader);
		trans.commit();
	}
	
	
	/**
	 * Runs on first start and on every return to this screen, so the folder is passed to the
	 * helper again each time, not just once per launch.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String mAppDirectory = MobileCare.app.getExternalFilesDir(null)
				.getAbsolutePath();

		// Resolves TEST_DATA_PATH relative to the app-specific external directory, not to internal
		// storage.
		File root = new File(mAppDirectory,
				MCConstants.TEST_DATA_PATH);
		MCUtil.clearFileDirectory(root);
		
	}
	
	/**
	 * Five keys are always written, whether or not the intent had them. Absent strings become null
	 * and absent flags become false; pat_rec_att is only true when a caller outside these
	 * launchers supplies it.
	 */
	public Bundle extractDataFromBundle(Intent intent){
		
		Bundle bundle = new Bundle();
		if(intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");		
		if(intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");
		if(intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
		if(intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		if(intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);
		bundle.putString("patient_id",mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
		return bundle;
	}
}
