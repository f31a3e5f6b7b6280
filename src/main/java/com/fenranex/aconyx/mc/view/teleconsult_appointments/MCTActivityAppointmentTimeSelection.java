/*
 * Tablet version of ActivityAppointmentTimeSelection, started by that class's static launcher when
 * MobileCare.sIsTablet is set. It hosts the same AppointmentTimeSelectionFragment with the launch
 * extras, KEY_ADDRESS included, as its arguments. It forwards the calendar's month and date
 * callbacks to that fragment, so the calendar, slot list and occupied-slot marking work the same
 * on both form factors.
 */
package com.fenranex.aconyx.mc.view.teleconsult_appointments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;

import java.util.Calendar;

public class MCTActivityAppointmentTimeSelection extends AppCompatActivity implements
        MeetingsCalenderFragment.OnCurrentMonthSelected, MeetingsCalenderFragment.OnDateSelected {

    AppointmentTimeSelectionFragment appointmentTimeSelectionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patient_appointment_time_selection);

        // The launcher's Address extra reaches the fragment only through this bundle.
        Bundle bundle=getIntent().getExtras();
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        appointmentTimeSelectionFragment=new AppointmentTimeSelectionFragment();
        appointmentTimeSelectionFragment.setArguments(bundle);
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
            // The calendar lives in the fragment's frag_calender container, so a fresh instance is
            // swapped in through the fragment's child manager.
            FragmentManager fragmentManager=appointmentTimeSelectionFragment.getChildFragmentManager();
            FragmentTransaction transaction=fragmentManager.beginTransaction();
            transaction.replace(R.id.frag_calender,new MeetingsCalenderFragment());
            transaction.commit();

    }

    @Override
    public void onDateSelected(Calendar currentCalendar) {
        // Only a moment later than now rebuilds that day's slots from the selected time; a date at
        // or before now shows today's remaining slots.
        if(currentCalendar.getTime().after(Calendar.getInstance().getTime())){
            //set selected date
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.setTimeInMillis(currentCalendar.getTimeInMillis());
            appointmentTimeSelectionFragment.setDateTimeSlots(currentCalendar.getTimeInMillis(),currentCalendar);
        }else{
            appointmentTimeSelectionFragment.setCurruntdateTimeSlot();
        }
    }


}
