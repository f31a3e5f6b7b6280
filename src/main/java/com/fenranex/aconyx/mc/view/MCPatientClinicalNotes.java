package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.PatientClinicalNotesFragment;

/**
 * {@link MCPatientClinicalNotes} displays the clinical notes of a patient.
 * It is used to start {@link PatientClinicalNotesFragment}.
 *
 */
public class MCPatientClinicalNotes extends MCActivity {

    private String mPatientId;
    private String mPatientMRN;
    private boolean isAttachment;
    private boolean isMsgAttachment;
    // variable to control visibility of the clinician tab
    private boolean hideClinician;


    /**
     * It supports in starting the activity from outside using intent with the
     * given arguments should be passed to start this activity.
     *
     * @param context the context from which it should be called
     * @param caller,      this identifies the caller of activity; it is not passed on
     * @param arguments    the patient id
     */
    public static void actionPatientClinicalNotes(Context context,
                                                  final String caller, final String arguments, final String mrn, boolean hideClinician) {
        // caller is not used. No NEW_TASK flag is set, so context should be an Activity. The
        // target is resolved by the action string, not by class.
        Intent intent = new Intent();
        intent.putExtra("patient_id", arguments);
        intent.putExtra("patient_mrn", mrn);
        intent.putExtra("KEY_HIDE_CLINICIAN",hideClinician);
        intent.setAction("android.activity.for.MC_PATIENT_CLINICAL_NOTES");
        context.startActivity(intent);
    }

    /**
     * Used to start activity in a new task with the top cleared
     */
    public static void actionPatientClinicalNotesNewTask(Context context,
                                                         final String caller, final String arguments, final String mrn, boolean hideClinician) {
        Intent intent = new Intent();
        // CLEAR_TOP finishes any activities above an existing instance in the task. NEW_TASK
        // allows starting from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("patient_id", arguments);
        intent.putExtra("patient_mrn", mrn);
        intent.putExtra("KEY_HIDE_CLINICIAN",hideClinician);
        intent.setAction("android.activity.for.MC_PATIENT_CLINICAL_NOTES");
        context.startActivity(intent);
    }

    /**
     * Starts the activity for the given patient with the call attachment flag.
     *
     * @param context the context from which it should be called
     * @param caller,      this identifies the caller of activity; it is not passed on
     * @param arguments    the patient id
     */
    public static void actionPatientClinicalNotesAttachment(Context context,
                                                            final String caller, final String arguments, final String mrn, boolean isAttachment) {
        // This variant puts no KEY_HIDE_CLINICIAN extra, so the clinician tab flag arrives as
        // false.
        Intent intent = new Intent();
        intent.putExtra("patient_id", arguments);
        intent.putExtra("patient_mrn", mrn);
        intent.putExtra("call_attachment", isAttachment);
        intent.setAction("android.activity.for.MC_PATIENT_CLINICAL_NOTES");
        context.startActivity(intent);
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up; create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // removes the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // sets an XML file for the layout of this activity
        setContentView(R.layout.patient_clinical_notes_container);
        // The fragment receives its data only through this argument bundle, not from the intent.
        Bundle bundle = extractDataFromBundle(getIntent());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        PatientClinicalNotesFragment fragment = new PatientClinicalNotesFragment();
        fragment.setArguments(bundle);
        // Replacing the container drops any fragment restored there. Each create shows a fresh
        // fragment.
        fragmentTransaction.replace(R.id.frag_patient_info, fragment);

        fragmentTransaction.commit();

    }

    /**
     * {@link #extractDataFromBundle} is used to extract data from the intent into a Bundle.
     *
     * @param intent the intent that started this activity
     */
    public Bundle extractDataFromBundle(Intent intent) {
        // When an extra is absent, the field keeps its current value. On the first call that means
        // null for the strings and false for the flags.
        Bundle bundle = new Bundle();


        if (intent.hasExtra("patient_id")) {
            mPatientId = intent.getStringExtra("patient_id");
        }
        if (intent.hasExtra("patient_mrn")) {
            mPatientMRN = intent.getStringExtra("patient_mrn");
        }

        if (intent.hasExtra("call_attachment")) {
            isAttachment = intent.getBooleanExtra("call_attachment", false);
        }
        if (intent.hasExtra("pat_rec_att")) {
            isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
        }

        if (intent.hasExtra("KEY_HIDE_CLINICIAN")) {
            hideClinician = intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);
        }


        // All five keys are always written, even when the intent lacked them. The fragment can
        // therefore read every key without checking for it.
        bundle.putString("patient_id", mPatientId);
        bundle.putString("patient_mrn", mPatientMRN);
        bundle.putBoolean("call_attachment", isAttachment);
        bundle.putBoolean("pat_rec_att", isMsgAttachment);
        bundle.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);

        return bundle;

    }

}
