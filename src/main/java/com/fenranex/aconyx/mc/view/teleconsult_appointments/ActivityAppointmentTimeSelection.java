/*
 * Opens the screen where a patient picks a 15-minute appointment slot for a contact, and passes
 * calendar choices on to the slot fragment it hosts. The static launcher picks the tablet or phone
 * activity and sends the Address as an extra. onCreate gives every intent extra to a new
 * AppointmentTimeSelectionFragment as its arguments. The activity implements the calendar's two
 * callback interfaces and forwards them to that fragment: a future date rebuilds that day's slots,
 * and any other date falls back to today's remaining slots.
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
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;
import com.fenranex.aconyx.mcf.addressbook.Address;

import java.util.Calendar;

public class ActivityAppointmentTimeSelection extends AppCompatActivity implements
        MeetingsCalenderFragment.OnCurrentMonthSelected, MeetingsCalenderFragment.OnDateSelected {

    /**
     * The fragment reads the Address from its arguments under this key.
     * ActivityAppointmentTypeSelection uses the same string for its address extra.
     */
    public static String KEY_ADDRESS = "KEY_ADDRESS";
    AppointmentTimeSelectionFragment appointmentTimeSelectionFragment;

    public static void openActivityAppointmentTimeSelection(Context context, Address address){


        Intent intent;
        // On tablets the launcher starts MCTActivityAppointmentTimeSelection, which hosts the same
        // fragment and handles the calendar callbacks the same way.
        if(MobileCare.sIsTablet) {
            intent = new Intent(context, MCTActivityAppointmentTimeSelection.class);
        }else{
            intent = new Intent(context, ActivityAppointmentTimeSelection.class);
        }
        intent.putExtra(KEY_ADDRESS,address);
            // NEW_TASK lets a Context that is not an Activity, such as the application, start this
            // screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patient_appointment_time_selection);
        inflateCurruntMonth();
    }

    private void inflateCurruntMonth() {
        // The whole extras bundle, including KEY_ADDRESS, becomes the fragment's arguments.
        Bundle mAddress=getIntent().getExtras();
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        appointmentTimeSelectionFragment=new AppointmentTimeSelectionFragment();
        appointmentTimeSelectionFragment.setArguments(mAddress);
        transaction.replace(R.id.frameContainer_appontments,appointmentTimeSelectionFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCurrentMonthSelected() {
        // The calendar sits in the fragment's frag_calender container, so it is swapped through
        // the fragment's child manager, not this activity's manager.
        FragmentManager fragmentManager=appointmentTimeSelectionFragment.getChildFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        transaction.replace(R.id.frag_calender,new MeetingsCalenderFragment());
        transaction.commit();
    }

    @Override
    public void onDateSelected(Calendar currentCalendar) {
            // Only a Calendar later than the current instant counts as a future date; one at or
            // before now, such as an earlier time today, takes the today branch.
            if(currentCalendar.getTime().after(Calendar.getInstance().getTime())){
            // Seconds are cleared here; setDateTimeSlots then rounds the time down to a quarter
            // hour.
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
            appointmentTimeSelectionFragment.setDateTimeSlots(currentCalendar.getTimeInMillis(),currentCalendar);
        }else{
                appointmentTimeSelectionFragment.setCurruntdateTimeSlot();
            }
    }

}
