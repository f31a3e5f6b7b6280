/*
 * Launches a screen that shows one patient's monitor table inside a single fragment. Each of the
 * three static launchers puts the patient id and MRN into an intent, plus its own mix of
 * hide-clinician, attachment and device flags. onCreate turns that intent into a fresh argument
 * bundle through extractDataFromBundle and installs a new MonitorTableFragment with it. The
 * fragment therefore receives every key the bundle writes, with null or false for any extra the
 * launcher did not set.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;

public class PatientMonitorOnTableActivity extends MCActivity {


    private String mPatientId;
    private String mPatientMRN;
    private boolean isAttachment,hideClinician;
    private boolean isMsgAttachment;
    private MonitorTableFragment mMonitorTableFragment;

    /**
     * Starts the screen in the caller's task. patientName is accepted but never put into the
     * intent, and call_attachment is not set, so the fragment sees it as false.
     */
    public static void openPatientMonitorOnTableActivity(Context context, String patientName, String patientId, String patientMR, boolean hideClinician, String ddeviceFlag) {
        Intent startActivity = new Intent(context, PatientMonitorOnTableActivity.class);
        startActivity.putExtra("patient_id", patientId);
        startActivity.putExtra("patient_mrn", patientMR);
        startActivity.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
        startActivity.putExtra("device_flag", ddeviceFlag);
        context.startActivity(startActivity);
    }

    /**
     * Function used to open monitor screen form a different task
     * @param context The application/activity reference from where method is called
     * @param patientName Name of the patient
     * @param patientId Id of the patient
     * @param patientMR MR Number of the patient
     */
    public static void openPatientMonitorActivityAsNewTask(Context context, String patientName, String patientId, String patientMR, boolean hideClinician) {
        Intent startActivity = new Intent(context, PatientMonitorOnTableActivity.class);
        // NEW_TASK allows a non-activity context such as the application to start this screen;
        // CLEAR_TOP finishes any activities above an existing instance in that task. No
        // device_flag is put here, so the fragment receives null for it.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity.putExtra("patient_id", patientId);
        startActivity.putExtra("patient_mrn", patientMR);
        startActivity.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
        context.startActivity(startActivity);
    }

    /**
     * Sets call_attachment instead of KEY_HIDE_CLINICIAN, so the fragment receives hide-clinician
     * as false from this launcher.
     */
    public static void openPatientMonitorOnTableActivityForAttachment(Context context, String patientName, String patientId, String patientMR, boolean callAttachment, String deviceFlag) {
        Intent startActivity = new Intent(context, PatientMonitorOnTableActivity.class);
        startActivity.putExtra("patient_id", patientId);
        startActivity.putExtra("patient_mrn", patientMR);
        startActivity.putExtra("call_attachment", callAttachment);
        startActivity.putExtra("device_flag", deviceFlag);
        context.startActivity(startActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.patient_vitalsign_table_container);

        Bundle extractDataFromBundle = this.extractDataFromBundle(getIntent());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // A new fragment is built on every onCreate, and replace swaps out whatever fragment
        // occupies frag_patient_info, so only one table fragment is shown.
        mMonitorTableFragment = new MonitorTableFragment();
        mMonitorTableFragment.setArguments(extractDataFromBundle);

        ft.replace(R.id.frag_patient_info, mMonitorTableFragment);
        ft.commit();

    }

    /** Reads the patient extras from the intent and copies them into a new bundle.
     * @param intent intent that started this activity
     * @return bundle of fragment arguments
     */

    public Bundle extractDataFromBundle(Intent intent){

        Bundle bundle = new Bundle();

        // Each extra is copied only when present; otherwise the field keeps its prior value, which
        // is null or false on a new activity.
        if(intent.hasExtra("patient_id")){
            mPatientId = intent.getStringExtra("patient_id");
        }

        if(intent.hasExtra("patient_mrn")){
            mPatientMRN = intent.getStringExtra("patient_mrn");
        }

        if(intent.hasExtra("call_attachment")){
            isAttachment = intent.getBooleanExtra("call_attachment", false);
        }
        if(intent.hasExtra("pat_rec_att")){
            isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
        }

        if(intent.hasExtra("KEY_HIDE_CLINICIAN")){
            hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);
        }



        // The bundle always carries all six keys, whether or not the intent had them.
        bundle.putString("patient_id", mPatientId);
        bundle.putString("patient_mrn", mPatientMRN);
        bundle.putBoolean("call_attachment", isAttachment);
        bundle.putBoolean("pat_rec_att", isMsgAttachment);
        bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);
        // Read without a hasExtra guard, so it is null when the launcher did not supply a device
        // flag.
        bundle.putString("device_flag", intent.getStringExtra("device_flag"));

        return bundle;
    }

}
