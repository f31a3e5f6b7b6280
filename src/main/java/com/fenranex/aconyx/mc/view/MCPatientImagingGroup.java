/*
 * Opens the imaging group screen for one patient and passes its launch data on to a fragment.
 * Three static launchers each build an implicit intent with the same action string, plus extras
 * for patient id, MRN, report name and either the hide-clinician flag or the attachment flag. The
 * system must resolve that action to this activity. onCreate reads the extras back through
 * extractDataFromBundle, which also keeps them in fields, and hands the resulting Bundle as
 * arguments to a PatientImagingGroupFragment placed in the frag_patient_info container.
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
import com.fenranex.aconyx.mc.view.fragments.PatientImagingGroupFragment;

public class MCPatientImagingGroup extends MCActivity {
	private String mPatientId;
	private String mPatientMRN;
	private String mReportName;
	private boolean isAttachment;
	private boolean isMsgAttachment;
	private boolean hideClinician;
	/**
	 * Starts the screen in the caller's current task. No attachment extra is sent, so the screen
	 * reads call_attachment as false.
	 */
	public static void actionMCPatientReportGroup(Context ctx,String patientName,String patientId,String patientMRN,String reportName,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("report_name", reportName);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	intent.setAction("android.activity.for.MC_PATIENT_IMAGING_GROUP");
    	ctx.startActivity(intent);
    }
	
	/**
	 * Sends the same extras as the plain launcher. NEW_TASK lets it be called from a non-Activity
	 * context, and CLEAR_TOP finishes any activities above an existing instance of this screen in
	 * that task.
	 */
	public static void actionMCPatientReportGroupNewTask(Context ctx,String patientName,String patientId,String patientMRN,String reportName,boolean hideClinician){
    	Intent intent = new Intent();
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("patient_id", patientId);
    	intent.putExtra("patient_mrn", patientMRN);
    	intent.putExtra("report_name", reportName);
    	intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
    	intent.setAction("android.activity.for.MC_PATIENT_IMAGING_GROUP");
    	ctx.startActivity(intent);
    }

	 /**
	  * Sends call_attachment instead of KEY_HIDE_CLINICIAN, so on this path hideClinician arrives
	  * as false.
	  */
	 public static void actionMCPatientReportAttachmentGroup(Context ctx,String patientName,String patientId,String patientMRN,String reportName,boolean isAttachment){
	    	Intent intent = new Intent();
	    	intent.putExtra("patient_id", patientId);
	    	intent.putExtra("patient_mrn", patientMRN);
	    	intent.putExtra("report_name", reportName);
	    	intent.putExtra("call_attachment", isAttachment);
	    	intent.setAction("android.activity.for.MC_PATIENT_IMAGING_GROUP");
	    	ctx.startActivity(intent);
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patient_radiology_group_container);
        Bundle b = extractDataFromBundle(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		PatientImagingGroupFragment mRadiologyAttachmentHeader;
		FragmentTransaction trans = fm.beginTransaction();
		mRadiologyAttachmentHeader = new PatientImagingGroupFragment();
		mRadiologyAttachmentHeader.setArguments(b);
		// Runs on every onCreate, so after a configuration change the fragment restored by
		// super.onCreate is swapped for a fresh one built from the same intent extras.
		trans.replace(R.id.frag_patient_info,mRadiologyAttachmentHeader);
		trans.commit();
	}
	
/**
 * A missing extra leaves its field at the Java default, so the Bundle always carries all six keys.
 * For example, a launch from actionMCPatientReportGroup gives call_attachment false and
 * pat_rec_att false, and report_name is null if a null name was passed.
 */
public Bundle extractDataFromBundle(Intent intent){
		
		Bundle bundle = new Bundle();
		if(intent.hasExtra("patient_id"))
			mPatientId = intent.getStringExtra("patient_id");		
		if(intent.hasExtra("patient_mrn"))
			mPatientMRN = intent.getStringExtra("patient_mrn");
		if(intent.hasExtra("report_name"))
			mReportName = intent.getStringExtra("report_name");
		if(intent.hasExtra("call_attachment"))
			isAttachment = intent.getBooleanExtra("call_attachment", false);
		if(intent.hasExtra("pat_rec_att"))
			isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
		if(intent.hasExtra("KEY_HIDE_CLINICIAN"))
			hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);
		bundle.putString("patient_id",mPatientId);
		bundle.putString("patient_mrn", mPatientMRN);
		bundle.putString("report_name", mReportName);
		bundle.putBoolean("call_attachment", isAttachment);
		bundle.putBoolean("pat_rec_att", isMsgAttachment);
		bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
		return bundle;
	}
}
