/*
 * Opens the step that follows slot selection, passing the chosen TimeSlot and the Address as
 * extras, and hosts AppointmentTypeSelectionFragment with those extras as its arguments. As on the
 * time screen, the launcher picks the tablet activity class when MobileCare.sIsTablet is set.
 */
package com.fenranex.aconyx.mc.view.teleconsult_appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.addressbook.Address;

public class ActivityAppointmentTypeSelection extends AppCompatActivity {
    /**
     * onCreate forwards the extras named by both keys, unchanged, as the fragment's arguments.
     */
    public static String KEY_TIME_SLOT = "KEY_TIME_SLOT";
    public static String KEY_ADDRESS="KEY_ADDRESS";

    AppointmentTypeSelectionFragment fragmentAppointmentTypeSelection;

    public static void openAppointmentTypeActivity(Context context, TimeSlot mUserSelectedTimeSlot, Address mAddress) {

                Intent intent;
                if(MobileCare.sIsTablet){
                    intent=new Intent(context,MCTActivityAppointmentTypeSelection.class);
                }else {
                    intent=new Intent(context,ActivityAppointmentTypeSelection.class);
                }
                intent.putExtra(KEY_ADDRESS,mAddress);
                intent.putExtra(KEY_TIME_SLOT,mUserSelectedTimeSlot);

                // No NEW_TASK flag is set, unlike the time-selection launcher, so the caller must
                // pass an Activity context; the fragment passes its view's context.
                context.startActivity(intent);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patient_appointment_type_selection);
        // Every launch extra goes to the fragment, so the tablet activity behaves the same when it
        // receives this bundle.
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
