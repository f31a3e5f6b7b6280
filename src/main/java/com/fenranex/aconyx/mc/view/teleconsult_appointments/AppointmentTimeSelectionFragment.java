/*
 * Shows a contact's name and avatar above a calendar and a three-column grid of 15-minute slots,
 * marks the slots the server reports as occupied, and moves on to type selection once an open slot
 * is tapped. onCreateView builds everything once and caches the view. Each onResume fetches
 * occupied times on a background task, and the result rebuilds today's slots. After that, the host
 * activity calls setDateTimeSlots or setCurruntdateTimeSlot when a calendar date is picked. Both
 * rebuild paths end in checkIfTimeSlotAvailable, which marks slots against the last fetched
 * occupied times kept in a shared field.
 */
package com.fenranex.aconyx.mc.view.teleconsult_appointments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.custom.view.MeetingsCalenderFragment;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.User007;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppointmentTimeSelectionFragment extends Fragment implements View.OnClickListener {
    /**
     * Slot labels use this pattern. The two bounds below are written in it and compared
     * case-insensitively with the labels from MCUtil.getStringDate, so a slot at 11:45 PM matches
     * END_TIME_APPOINTMENT.
     */
    public static String TIME_FORMAT_AM_PM = "hh:mm a";

    /**
     * Slots before 6:00 am are skipped. The 11:45 pm slot is the last one listed for a day.
     */
    public static String START_TIME_APPOINTMENT = "06:00 am";
    public static String END_TIME_APPOINTMENT = "11:45 pm";


    public MeetingsCalenderFragment meetingCalenderFragment;

    private Toolbar mToolbar;
    private ImageView mDoneIcon;
    private ImageView mBackArrow;

    //DATE TIME SELECTION
    RecyclerView mTimeSlotsList;
    TimeSlotViewAdapter mTimeSlotViewAdapter;

    /**
     * The adapter holds this list. It is only cleared and refilled in place, never reassigned, so
     * the adapter always sees the current slots.
     */
    List<TimeSlot> timeSlotArrayList = new ArrayList<>();
    /**
     * Start times of occupied slots in epoch milliseconds. The whole list is replaced after each
     * successful fetch.
     */
    List<Long> unAvailableTimeSlotList = new ArrayList<>();

    private TextView mDoctorFullName;
    private TextView mDepartment;
    private ImageView mDoctorAvtar;

    private UserAvtarDownloader userAvtarDownloader;

    /**
     * Cached root view. Inflation and setup run only while this is null, so recreating the view
     * reuses the same widgets and adapter.
     */
    View view;
    Address mAddress;
    TimeSlot userSelectedTimeSlot;
    Context context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_appointment_time_selection_patient, container, false);

            Bundle bundle = getArguments();
            // Without a KEY_ADDRESS argument, mAddress stays null and the header fields are left
            // as inflated.
            if (bundle != null && bundle.containsKey(ActivityAppointmentTimeSelection.KEY_ADDRESS)) {
                mAddress = bundle.getParcelable(ActivityAppointmentTimeSelection.KEY_ADDRESS);
            }
            // The context comes from the inflated view. onClick and onPostExecute cast it to one
            // of the two host activities to finish it.
            context = view.getContext();
            initialiseViews();
            setDataOnViews();
        }
        return view;
    }

    private void setDataOnViews() {
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));

        if (mAddress != null) {

            if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {

                // In APP_MODE_MC, contact type "1" hides the department and any other type shows
                // it.
                if (mAddress.getContactType().equalsIgnoreCase("1")) {
                    mDepartment.setVisibility(View.GONE);
                } else {
                    mDepartment.setText(mAddress.getDepartment());
                }
            }
            // A covering user takes the contact's place: its first and last name are shown with no
            // title and the default avatar.
            if (mAddress.isCovering007()) {
                User007 user = mAddress.getUser007();
                mDoctorAvtar.setImageResource(R.drawable.avatar);
                mDoctorFullName.setText(MCUtil.formatName("", user.getFirstName(), user.getLastName()));

            } else {

                String mobileName = MCUtil.formatName(mAddress.getTitle(), mAddress.getFirstName(), mAddress.getLastName());
                mDoctorFullName.setText(mobileName);

                if (mAddress.getLastName() != null) {
                    // If the last name contains either of the two localized "no user" strings, the
                    // avatar and department are hidden; otherwise the name is kept to one line.
                    if (mAddress.getLastName().contains(context.getString(R.string.err_msg_no_favorite_user)) || mAddress.getLastName().contains(context.getString(R.string.no_user_found))) {
                        mDoctorAvtar.setVisibility(View.GONE);
                        mDepartment.setVisibility(View.GONE);
                    } else {
                        mDoctorFullName.setMaxLines(1);
                    }
                }
                // Address type 6 loads the photo through the phone-book controller and hides the
                // department. Any other type downloads the avatar by user id and last-update time.
                if (mAddress.getAddressType() == 6) {
                    MCPBController.getInstance().loadContactPhoto(context, mAddress.getPhnBookType(), mAddress.getPhoneContactPhotoUri(), mDoctorAvtar, mobileName);
                    mDepartment.setVisibility(View.GONE);
                } else {
                    userAvtarDownloader.downloadUserAvtar(mAddress.getUserId(), mAddress.getAvtarLastUpdatedTime(), mDoctorAvtar, mobileName);
                }
            }
        }

        // A tap on an available slot selects it and stores it. Every other slot is deselected even
        // when the tapped slot is unavailable, so tapping a booked slot clears the highlight but
        // leaves userSelectedTimeSlot at its earlier value.
        mTimeSlotViewAdapter = new TimeSlotViewAdapter(context, timeSlotArrayList, new TimeSlotViewAdapter.TimeSlotClickListener() {
            @Override
            public void onTimeSlotClickListener(TimeSlot pUserSelectedTimeSlot) {
                if(pUserSelectedTimeSlot.isTimeSlotAvailable()){
                    pUserSelectedTimeSlot.setTimeSlotSelected(true);
                    userSelectedTimeSlot=pUserSelectedTimeSlot;
                }
                for (TimeSlot timeSlot : timeSlotArrayList) {
                    if(!timeSlot.equals(pUserSelectedTimeSlot)){
                        timeSlot.setTimeSlotSelected(false);
                    }

                }
                mTimeSlotViewAdapter.notifyDataSetChanged();
                    // Only an available slot goes straight on to type selection; the tap itself is
                    // the confirmation.
                    if(pUserSelectedTimeSlot.isTimeSlotAvailable()){
                     ActivityAppointmentTypeSelection.openAppointmentTypeActivity(context,userSelectedTimeSlot,mAddress);

                    }
                }

        });
        // Three slots per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        mTimeSlotsList.setLayoutManager(layoutManager);
        mTimeSlotsList.setAdapter(mTimeSlotViewAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume, for example after coming back from type selection, so
        // new bookings show. Its result rebuilds today's slots, whichever date was picked before.
        getOccupiedTimeSlots();
    }

    private void initialiseViews() {
        mToolbar=(Toolbar)view.findViewById(R.id.toolbar);
        mDoneIcon=(ImageView)view.findViewById(R.id.doneIcon);
        mBackArrow=(ImageView)view.findViewById(R.id.backArrow);

        mDoctorAvtar=(ImageView)view.findViewById(R.id.doctorAvtar);
        mDoctorFullName =(TextView)view.findViewById(R.id.doctor_full_name);
        mDepartment =(TextView)view.findViewById(R.id.department);


        mTimeSlotsList=(RecyclerView)view.findViewById(R.id.timeSlotsRecyclerView);

        mBackArrow.setOnClickListener(this);
        mDoneIcon.setOnClickListener(this);
        view.findViewById(R.id.backArrowLabel).setOnClickListener(this);
        view.findViewById(R.id.doneIconLabel).setOnClickListener(this);

        ((View) mDoneIcon.getParent()).setVisibility(View.GONE); // the picture with its word


        // The calendar is a child fragment in frag_calender. The host activities later replace it
        // through this fragment's child manager.
        FragmentManager fragmentManager=getChildFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        meetingCalenderFragment=new MeetingsCalenderFragment();
        transaction.replace(R.id.frag_calender,meetingCalenderFragment);
        transaction.commit();
    }

    /**
     * Rebuilds the list for the day of timeinMilliseconds and drops any earlier selection. It
     * rounds the time down to a quarter hour, then lists each later quarter up to 11:45 pm.
     * Example: 10:07:30 rounds to 10:00, and the first slot is 10:15. appointmentCal is moved
     * forward as it goes, so the caller's Calendar is changed.
     */
    public void setDateTimeSlots(long timeinMilliseconds, Calendar appointmentCal) {
        userSelectedTimeSlot=null;
        timeSlotArrayList.clear();
        mTimeSlotViewAdapter.notifyDataSetChanged();

        // A time of zero or less leaves the list empty but still refreshes the adapter and the
        // marking.
        if (timeinMilliseconds > 0) {

            long mins15 = (15 * 60 * 1000);
            // The rounding works on the epoch value, which falls on local quarter hours in any
            // time zone whose offset is a whole number of quarter hours. Example: 900000 ms per
            // quarter, so a remainder of 450000 takes off 7.5 minutes.
            long modt = (timeinMilliseconds%mins15);
            timeinMilliseconds = timeinMilliseconds- modt;

            appointmentCal.setTimeInMillis(timeinMilliseconds);

            //current time in hh:mm a
            String currentDateTime = MCUtil.getStringDate(appointmentCal.getTimeInMillis(), TIME_FORMAT_AM_PM);
            //Current Date time is End time range
            if (currentDateTime.equalsIgnoreCase(END_TIME_APPOINTMENT)) {
                // At exactly 11:45 pm a single slot is listed. Its label is 11:45 pm, but its
                // stored time is 15 minutes earlier, at 11:30 pm.
                TimeSlot appointmentTimeSlot = new TimeSlot();
                appointmentTimeSlot.setTimeSlot(currentDateTime);
                appointmentTimeSlot.setTimeSlotInMilliSeconds(appointmentCal.getTimeInMillis() - (15 * 60 * 1000));
                timeSlotArrayList.add(appointmentTimeSlot);
                checkIfTimeSlotAvailable();
                return;
            }

            // The first slot is one quarter after the rounded time, so the quarter in progress is
            // never offered.
            appointmentCal.add(Calendar.MINUTE, 15);
            // The day is captured after the first step; once a step rolls DAY_OF_MONTH over, the
            // loop stops without adding a slot from the next day.
            int date = appointmentCal.get(Calendar.DAY_OF_MONTH);
            //add all the time slots into the time slot model
            while (appointmentCal.get(Calendar.DAY_OF_MONTH) == date) {
                String mEventEndTime = MCUtil.getStringDate(appointmentCal.getTimeInMillis(), TIME_FORMAT_AM_PM);
                TimeSlot appointmentTimeSlot = new TimeSlot();
                appointmentTimeSlot.setTimeSlot(mEventEndTime);
                appointmentTimeSlot.setTimeSlotInMilliSeconds(appointmentCal.getTimeInMillis());
                appointmentCal.add(Calendar.MINUTE, 15);

                // The 11:45 pm slot is added and ends the loop before the bound checks below run.
                if (mEventEndTime.equalsIgnoreCase(END_TIME_APPOINTMENT)) {
                    timeSlotArrayList.add(appointmentTimeSlot);
                    break;
                }

                // The bounds and the slot are parsed with the same pattern, so only the time of
                // day is compared, on one shared base date: before 6:00 am skips the slot, after
                // 11:45 pm stops the loop.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT_AM_PM, Locale.ENGLISH);
                try {
                    Date startTime = simpleDateFormat.parse(START_TIME_APPOINTMENT);
                    Date endTime = simpleDateFormat.parse(END_TIME_APPOINTMENT);
                    Date slotTime = simpleDateFormat.parse(simpleDateFormat.format(new Date(appointmentTimeSlot.getTimeSlotInMilliSeconds())));

                    if (slotTime.before(startTime)) {
                        continue;
                    } else if (slotTime.after(endTime)) {
                        break;
                    }

                } catch (ParseException e) {
                    // If parsing fails, control falls through and the slot is added without the
                    // bound check.
                    e.printStackTrace();
                }
                timeSlotArrayList.add(appointmentTimeSlot);

            }
        }
        checkIfTimeSlotAvailable();
    }

    /**
     * For each occupied time, marks the slot whose start equals it, or whose span up to the next
     * slot's start contains it strictly. The last slot matches only its exact start, because
     * endMillis stays 0. Example: with slots at 10:15 and 10:30, an occupied time of 10:20 marks
     * the 10:15 slot. The adapter is refreshed even when nothing is marked.
     */
    private void checkIfTimeSlotAvailable() {
        if (timeSlotArrayList.size() > 0 && unAvailableTimeSlotList != null && unAvailableTimeSlotList.size() > 0) {

            for (Long timeInMillis : unAvailableTimeSlotList) {
                int counter = 0;
                while (counter < timeSlotArrayList.size()) {
                    TimeSlot bookedTimeSlot = timeSlotArrayList.get(counter);
                    long startMillis = bookedTimeSlot.getTimeSlotInMilliSeconds();
                    long endMillis = 0;
                    ++counter;
                    if (counter < timeSlotArrayList.size()) {
                        TimeSlot openTimeSlot = timeSlotArrayList.get(counter);
                        endMillis = openTimeSlot.getTimeSlotInMilliSeconds();
                    }
                    if (timeInMillis == startMillis) {
                        bookedTimeSlot.setTimeSlotAvailable(false);
                    } else if (timeInMillis > startMillis && timeInMillis < endMillis) {
                        bookedTimeSlot.setTimeSlotAvailable(false);
                    }
                }
            }
        }

        mTimeSlotViewAdapter.notifyDataSetChanged();
    }
    /**
     * Shows today's remaining slots, or an empty list when the time of day is past 11:45 pm.
     */
    public void setCurruntdateTimeSlot(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT_AM_PM, Locale.ENGLISH);
        String currentDateTime = simpleDateFormat.format(calendar.getTime());
        try {
            Date endTime = simpleDateFormat.parse(END_TIME_APPOINTMENT);
            Date currentTime = simpleDateFormat.parse(currentDateTime);


            // Example: at 11:46 pm the list is cleared. At 11:45:30 pm the label equals the end
            // bound, so setDateTimeSlots rounds the time to 11:45 and lists the single end slot.
            if (currentTime.after(endTime)) {
                //set current date
                userSelectedTimeSlot=null;
                timeSlotArrayList.clear();
                // The else branch passes a fresh Calendar whose seconds are not cleared;
                // setDateTimeSlots rounds them away.
                mTimeSlotViewAdapter.notifyDataSetChanged();
            } else {
                //set current time slot
                setDateTimeSlots(Calendar.getInstance().getTimeInMillis(), Calendar.getInstance());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backArrow:
            case R.id.backArrowLabel:
                // Back finishes whichever of the two host activities owns this fragment.
                if (context instanceof ActivityAppointmentTimeSelection) {
                    ((ActivityAppointmentTimeSelection) context).finish();
                } else if (context instanceof MCTActivityAppointmentTimeSelection) {
                    ((MCTActivityAppointmentTimeSelection) context).finish();
                }
                break;
            case R.id.doneIcon:
            case R.id.doneIconLabel:
                // Done needs a slot chosen by an earlier tap; otherwise a toast asks for one.
                if(userSelectedTimeSlot!=null){
                    ActivityAppointmentTypeSelection.openAppointmentTypeActivity(context,userSelectedTimeSlot,mAddress);
                }else{
                    Toast.makeText(context,"Please Select appointment time slot",Toast.LENGTH_LONG).show();
                }



        }

    }

    /**
     * Fetches occupied start times for the contact's user id and shows a progress dialog while the
     * fetch runs. A null result shows a connection-error toast and finishes the host. Any other
     * result, empty included, replaces the occupied list and rebuilds today's slots.
     */
    private void getOccupiedTimeSlots() {
        final MCCustomProgressDialog alertDialog = getAlertDialogBuilder();

        new AsyncTask<Void, Void, List<Long>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                alertDialog.show();
            }

            @Override
            protected List<Long> doInBackground(Void... voids) {
                try {
                    return MCController.getInstance().getOccupiedTimeSlot(mAddress.getUserId());
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
                // A NetworkException ends here, and null tells onPostExecute that the fetch
                // failed.
                return null;
            }

            @Override
            protected void onPostExecute(List<Long> resposneList) {
                super.onPostExecute(resposneList);
                alertDialog.dismiss();

                if (resposneList == null) {
                    if (context instanceof ActivityAppointmentTimeSelection) {
                        Toast.makeText(context, context.getString(R.string.server_connection_error)+". "+context.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
                        ((ActivityAppointmentTimeSelection) context).finish();
                    } else if (context instanceof MCTActivityAppointmentTimeSelection) {
                        Toast.makeText(context, context.getString(R.string.server_connection_error)+". "+context.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
                        ((MCTActivityAppointmentTimeSelection)context).finish();
                    }
                } else {

                    // The list is refilled before the rebuild so that checkIfTimeSlotAvailable
                    // marks slots against the new occupied times.
                    unAvailableTimeSlotList.clear();
                    unAvailableTimeSlotList.addAll(resposneList);
                    setCurruntdateTimeSlot();
                }
            }
        }.execute();

    }
    /**
     * Each fetch builds a new dialog on the fragment's cached context.
     */
    private MCCustomProgressDialog getAlertDialogBuilder() {

        return new MCCustomProgressDialog(context, false, "Please Wait..");

    }
}
