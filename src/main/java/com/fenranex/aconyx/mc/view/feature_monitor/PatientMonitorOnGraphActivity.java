/*
 * Phone host for MonitorGraphFragment, one patient's monitor vitals graph. The two static openers
 * differ only in the boolean extra they forward through the inherited open(): hideClinician under
 * "KEY_HIDE_CLINICIAN", or callAttachment under "call_attachment", next to patient id, MRN and
 * device flag. layout() and newFragment() override the base class's hooks for the container layout
 * and the hosted fragment.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.fenranex.aconyx.mc.R;

/**
 * Hosts MonitorGraphFragment, the monitor vitals trend graph of one patient, on phones.
 */
public class PatientMonitorOnGraphActivity extends PatientMonitorActivity {

    public static void openPatientMonitorOnGraphActivity(Context context, String className, String patientId, String patientMRN,
                                   boolean hideClinician, String deviceFlag) {
        open(context, PatientMonitorOnGraphActivity.class, patientId, patientMRN, "KEY_HIDE_CLINICIAN", hideClinician, deviceFlag);
    }

    public static void openPatientMonitorOnGraphActivityForAttachment(Context context, String className, String patientId, String patientMRN,
                                   boolean callAttachment, String deviceFlag) {
        open(context, PatientMonitorOnGraphActivity.class, patientId, patientMRN, "call_attachment", callAttachment, deviceFlag);
    }

    @Override
    protected int layout() {
        return R.layout.patient_vitalsign_graph_container;
    }

    @Override
    protected Fragment newFragment() {
        // A new instance with no arguments set here on each call.
        return new MonitorGraphFragment();
    }
}
