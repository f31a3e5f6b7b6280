/*
 * Starts and hosts the add-notes screen for one patient. The static opener packs patient id, MRN
 * and device flag into the intent as extras. onCreate reads them back and hands them, with a null
 * patient name, to a new PatientMonitorAddNotesFragment placed in the container.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;

/**
 * Hosts PatientMonitorAddNotesFragment for one patient on phones.
 */
public class PatientMonitorAddNotesActivity extends MCActivity {

    /**
     * The extra keys must match the ones onCreate reads with getStringExtra, or the fragment
     * receives nulls.
     */
    public static void openPatientMonitorAddNotesActivity(Context context, String patientId, String patientMRN, String deviceFlag) {
        Intent intent = new Intent(context, PatientMonitorAddNotesActivity.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("patient_mrn", patientMRN);
        intent.putExtra("device_flag", deviceFlag);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.patient_monitor_add_notes_container);
        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_monitor_add_notes,
                    PatientMonitorAddNotesFragment.getPatientMonitorAddNotesFragment(null, intent.getStringExtra("patient_id"),
                            intent.getStringExtra("patient_mrn"), intent.getStringExtra("device_flag"))).commit();
        }
    }
}
