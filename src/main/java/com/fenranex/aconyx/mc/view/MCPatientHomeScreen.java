/*
 * Shows a PatientHomeFragment for one patient, fed from intent extras. The static starters build
 * an intent with action MC_PATIENT_HOME_SCREEN carrying patient_id, patient_mrn and either
 * KEY_HIDE_CLINICIAN or call_attachment; the caller string some of them take is never put in the
 * intent. onCreate copies the extras into a fresh argument Bundle, filling null or false for any
 * that are absent, and places the fragment in R.id.frag. When the REORDER_TO_FRONT starter reaches
 * an existing instance, onNewIntent swaps in a new fragment built from the new intent's extras.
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
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;

/**
 * {@link MCPatientHomeScreen} is used to display patient related information to any user.
 *
 */

public class MCPatientHomeScreen extends MCActivity  {


    /**
     * Overload without a caller; FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the
     * screen.
     */
    public static void actionMCPatientHomeScreen(Context context,
                                                 final String arguments, final String mrn, boolean hideClinician) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("patient_id", arguments);
        intent.putExtra("patient_mrn", mrn);
        intent.putExtra("KEY_HIDE_CLINICIAN",hideClinician);
        intent.setAction("android.activity.for.MC_PATIENT_HOME_SCREEN");
        context.startActivity(intent);
    }
    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT moves an instance already in the task to the top instead of
     * creating one, and that instance receives the intent in onNewIntent, not onCreate.
     */
    public static void actionMCPatientHomeScreen(Context context,
                                                 final String caller, final String arguments, final String mrn, boolean hideClinician) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("patient_id", arguments);
        intent.putExtra("patient_mrn", mrn);
        intent.putExtra("KEY_HIDE_CLINICIAN",hideClinician);
        intent.setAction("android.activity.for.MC_PATIENT_HOME_SCREEN");
        context.startActivity(intent);
    }

    /**
     * This and actionOpenCallAttachment build identical intents; neither sets KEY_HIDE_CLINICIAN,
     * so the fragment receives false for it.
     */
    public static void actionMCPatientHomeScreenAttachment(Context context,
                                                           final String caller, final String arguments, final String mrn, boolean isAttachment) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("patient_id", arguments);
        intent.putExtra("patient_mrn", mrn);
        intent.putExtra("call_attachment", isAttachment);
        intent.setAction("android.activity.for.MC_PATIENT_HOME_SCREEN");
        context.startActivity(intent);
    }

    public static void actionOpenCallAttachment(Context context,
                                                final String caller, final String arguments, final String mrn, boolean isAttachment) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("patient_id", arguments);
        intent.putExtra("patient_mrn", mrn);
        intent.putExtra("call_attachment", isAttachment);
        intent.setAction("android.activity.for.MC_PATIENT_HOME_SCREEN");
        context.startActivity(intent);
    }


    /**
     * No fragment is added to the back stack here, so default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // removes the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // sets an XML file for the layout of this activity
        setContentView(R.layout.frag_container);
        String mPatientId;
        String mPatientMRN;
        boolean isAttachment;
        boolean isMsgAttachment;
        boolean hideClinician;

        Bundle arguments;

        // Example: an intent with patient_id "P1" and only call_attachment true gives arguments
        // patient_id "P1", patient_mrn null, call_attachment true, pat_rec_att false and
        // KEY_HIDE_CLINICIAN false.
        Intent intent = getIntent();
        if (intent.hasExtra("patient_id"))
            mPatientId = intent.getStringExtra("patient_id");
        else
            mPatientId = null;
        if (intent.hasExtra("patient_mrn"))
            mPatientMRN = intent.getStringExtra("patient_mrn");
        else
            mPatientMRN = null;
        if (intent.hasExtra("call_attachment"))
            isAttachment = intent.getBooleanExtra("call_attachment", false);
        else
            isAttachment = false;
        // None of this class's starters put pat_rec_att, so it is true only when some other sender
        // adds it.
        if (intent.hasExtra("pat_rec_att"))
            isMsgAttachment = intent.getBooleanExtra("pat_rec_att", false);
        else
            isMsgAttachment = false;

        if (intent.hasExtra("KEY_HIDE_CLINICIAN"))
            hideClinician= intent.getBooleanExtra("KEY_HIDE_CLINICIAN", false);
        else
            hideClinician = false;

        //add bundle arguments
        arguments = new Bundle();
        arguments.putString("patient_id", mPatientId);
        arguments.putString("patient_mrn", mPatientMRN);
        arguments.putBoolean("call_attachment", isAttachment);
        arguments.putBoolean("pat_rec_att", isMsgAttachment);
        arguments.putBoolean("KEY_HIDE_CLINICIAN", hideClinician);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        PatientHomeFragment patientHomeFragment = new PatientHomeFragment();
        patientHomeFragment.setArguments(arguments);
        fragmentTransaction.replace(R.id.frag, patientHomeFragment);
        fragmentTransaction.commit();

    }

    /**
     * An instance brought forward by REORDER_TO_FRONT gets the patient of the new intent. The
     * fragment reads the extras by the keys, and with the defaults, that onCreate puts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls in this instance return the newest patient
        // rather than the first.
        setIntent(intent);
        PatientHomeFragment patientHomeFragment = new PatientHomeFragment();
        // The raw extras are passed as they arrived; unlike onCreate, absent keys are not filled
        // in.
        patientHomeFragment.setArguments(intent.getExtras());
        // replace drops the previous patient's fragment, so only the latest patient is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.frag, patientHomeFragment).commit();
    }

}
