/*
 * Starts a monitor screen for one patient. The two starters differ only in which boolean flag they
 * set, and open writes the id, MRN, that flag and the device flag into the intent. onCreate copies
 * these into a new Bundle, where each absent boolean reads as false, and places the fragment from
 * newFragment in the layout from layout(). A subclass passed as screen can override those two
 * methods.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;

/**
 * Hosts PatientMonitorDetailsFragment, the live monitor vitals of one patient, on phones.
 */
public class PatientMonitorActivity extends MCActivity {

    public static void openMonitorDetailsActivity(Context context, String className, String patientId, String patientMRN,
                                   boolean hideClinician, String deviceFlag) {
        // Sets KEY_HIDE_CLINICIAN, so call_attachment is left out of the intent and reads as
        // false.
        open(context, PatientMonitorActivity.class, patientId, patientMRN, "KEY_HIDE_CLINICIAN", hideClinician, deviceFlag);
    }

    public static void openMonitorDetailsActivityForAttachment(Context context, String className, String patientId, String patientMRN,
                                   boolean callAttachment, String deviceFlag) {
        open(context, PatientMonitorActivity.class, patientId, patientMRN, "call_attachment", callAttachment, deviceFlag);
    }

    /** Starts the monitor screen for the patient with the one flag its starter sets. */
    static void open(Context context, Class<? extends PatientMonitorActivity> screen, String patientId, String patientMRN,
                     String flagKey, boolean flag, String deviceFlag) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("patient_mrn", patientMRN);
        intent.putExtra(flagKey, flag);
        intent.putExtra("device_flag", deviceFlag);
        context.startActivity(intent);
    }

    /**
     * Layout hook for subclasses; any layout returned must contain frag_patient_info, since
     * onCreate puts the fragment into that container.
     */
    protected int layout() {
        return R.layout.patient_vital_sign_container;
    }

    protected Fragment newFragment() {
        return new PatientMonitorDetailsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout());
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", intent.getStringExtra("patient_id"));
        bundle.putString("patient_mrn", intent.getStringExtra("patient_mrn"));
        bundle.putBoolean("call_attachment", intent.getBooleanExtra("call_attachment", false));
        // Neither starter here sets pat_rec_att, so a screen opened through them reads it as
        // false.
        bundle.putBoolean("pat_rec_att", intent.getBooleanExtra("pat_rec_att", false));
        bundle.putBoolean("KEY_HIDE_CLINICIAN", intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false));
        bundle.putString("device_flag", intent.getStringExtra("device_flag"));
        Fragment fragment = newFragment();
        fragment.setArguments(bundle);
        // The fragment gets the copied bundle rather than the raw extras, so only the keys listed
        // above reach it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_patient_info, fragment).commit();
    }
}
