/*
 * Tablet version of ActivityAppointmentTypeSelection, started by that class's launcher when
 * MobileCare.sIsTablet is set. It hosts AppointmentTypeSelectionFragment with the launch extras as
 * its arguments.
 */
package com.fenranex.aconyx.mc.view.teleconsult_appointments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.fenranex.aconyx.mc.R;

public class MCTActivityAppointmentTypeSelection extends AppCompatActivity {

    AppointmentTypeSelectionFragment fragmentAppointmentTypeSelection;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patient_appointment_type_selection);

        // The extras hold the chosen TimeSlot and the Address, and they reach the fragment
        // unchanged.
        Bundle bundle=getIntent().getExtras();
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        fragmentAppointmentTypeSelection=new AppointmentTypeSelectionFragment();
        fragmentAppointmentTypeSelection.setArguments(bundle);
        transaction.replace(R.id.frameContainer_appontments,fragmentAppointmentTypeSelection);
        transaction.commit();

    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
