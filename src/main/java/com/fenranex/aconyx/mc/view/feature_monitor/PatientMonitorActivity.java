package com.fenranex.aconyx.mc.view.feature_monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;

/**
 * Hosts PatientMonitorDetailsFragment, the live monitor vitals of one patient, on phones.
 */
public class PatientMonitorActivity extends MCActivity {

    public static void openMonitorDetailsActivity(Context context, String className, String patientId, String patientMRN,
                                   boolean hideClinician, String deviceFlag) {
        Intent intent = new Intent(context, PatientMonitorActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("patient_mrn", patientMRN);
        intent.putExtra("KEY_HIDE_CLINICIAN", hideClinician);
        intent.putExtra("device_flag", deviceFlag);
        context.startActivity(intent);
    }

    public static void openMonitorDetailsActivityForAttachment(Context context, String className, String patientId, String patientMRN,
                                   boolean callAttachment, String deviceFlag) {
        Intent intent = new Intent(context, PatientMonitorActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("patient_mrn", patientMRN);
        intent.putExtra("call_attachment", callAttachment);
        intent.putExtra("device_flag", deviceFlag);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.patient_vital_sign_container);
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", intent.getStringExtra("patient_id"));
        bundle.putString("patient_mrn", intent.getStringExtra("patient_mrn"));
        bundle.putBoolean("call_attachment", intent.getBooleanExtra("call_attachment", false));
        bundle.putBoolean("pat_rec_att", intent.getBooleanExtra("pat_rec_att", false));
        bundle.putBoolean("KEY_HIDE_CLINICIAN", intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false));
        bundle.putString("device_flag", intent.getStringExtra("device_flag"));
        PatientMonitorDetailsFragment fragment = new PatientMonitorDetailsFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_patient_info, fragment).commit();
    }
}
