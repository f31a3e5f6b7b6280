/*
 * Lets a user set up, view, add patients to, remove patients from and cancel a timed staff
 * assignment (shift) for a department. onCreate registers a local broadcast receiver for picked
 * patients and starts fetching a shift-round flag. onCreateView resets the screen, loads
 * departments from storage and then asks the server for an active assignment, so deptList exists
 * before assignment details select a department. A null shiftID means no shift exists: times and
 * department stay editable and picks are held locally until the done action creates the
 * assignment, while a set shiftID locks the inputs and sends each add, remove or cancel to the
 * server at once. Background work runs in AsyncTask subclasses whose onPostExecute updates the
 * shared fields and views on the UI thread.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.helper.MCPatientListAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Department;
import com.fenranex.aconyx.mcf.assignment.addPatient.response.AddPatientResponse;
import com.fenranex.aconyx.mcf.assignment.cancelAssignment.response.CancelAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.createAssignment.response.CreateAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.getAssignment.response.GetAssignmentResponse;
import com.fenranex.aconyx.mcf.assignment.getAssignment.response.Location;
import com.fenranex.aconyx.mcf.assignment.getAssignment.response.MessageBody;
import com.fenranex.aconyx.mcf.assignment.getAssignment.response.Patient;
import com.fenranex.aconyx.mcf.assignment.removePatient.response.RemovePatientResponse;
import com.fenranex.aconyx.mcf.assignment.shiftLeader.request.GetShiftLeadersRequest;
import com.fenranex.aconyx.mcf.assignment.shiftLeader.response.ShiftLeader;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaffAssignmentFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, MenuItem.OnMenuItemClickListener {

    /**
     * Pattern strings passed to MCUtil.getStringDate: HHmm shows hour and minute, HH00 is used
     * instead wherever hour rounding is on, so the minutes always read 00.
     */
    public static final String HHMM = "HHmm";
    public static final String HH00 = "HH00";
    public static final String MMM_DD_YYYY = "MMM dd, yyyy";
    /**
     * Limit in minutes on how far in the past a start may lie; validateStartTime and basicChecks
     * both test start + 30 minutes against the current time.
     */
    public static final int MAX_MIN_BEFORE_START_TIME_ = 30;
    /**
     * Longest allowed shift in hours; a span of exactly 24 hours passes because the checks use a
     * strict greater-than.
     */
    public static final int MAX_SHIFT_TIME = 24;
    /**
     * Value of shiftRoundFlag that turns on hour rounding: pickers hide the minute dial, minutes
     * and seconds are zeroed and the start is moved up to a whole hour.
     */
    public static final String DISABLE_CLOCK_TIME="1";

    private static final String TAG = "StaffAssignmentFragment";
    private OnFragmentInteractionListener interactionListener;
    /**
     * The first onItemSelected call comes from the spinner receiving its adapter, not from the
     * user; this flag lets that first call pass without marking the fragment as edited.
     */
    private boolean isSpinnerAutoRunCompleted;
    private Activity activity;
    /**
     * Duration units in milliseconds: 60,000 per minute, 3,600,000 per hour, 86,400,000 per day.
     */
    private long millisInMinute = 1000 * 60, millisInHour = millisInMinute * 60, millisInDay = millisInHour * 24;
    /**
     * Default shift of 8 hours, 28,800,000 ms; onCreate replaces it with the user's shift length
     * when that parses to a positive number.
     */
    private long shiftDurationInMillis = 8 * millisInHour;
    private ImageView addPatients, addMorePatients, patients;
    private TextView selectPatientsText, addMorePatientsText, selectPatientsHint;
    private Spinner departmentSpinner;
    private AlertDialog alertDialog;
    private ArrayList<Department> deptList;
    /**
     * deptID and deptName follow the spinner selection; deptID goes into createAssignment and
     * getShiftLeaders, deptName into the patient picker and the user profile.
     */
    private int deptID;
    private Snackbar snackbarTimePickerAction;
    private TextView startDate, startTime, endDate, endTime;
    /**
     * startCal and endCal carry the picked date and time; startTimeInMillis and endTimeInMillis
     * are kept equal to them and are what validation and the server calls read.
     */
    private Calendar startCal, endCal;
    /**
     * shiftID is null while no assignment exists on the server; most branches in this class switch
     * on it.
     */
    private String shiftID, deptName;
    private long startTimeInMillis, endTimeInMillis;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Tablet patient picker shown in the side pane; prepareFragment builds a new instance each
     * time it is called.
     */
    private PatientListFragment patientListFrag;
    private CardView cardViewCancel;
    private CardView cardViewPatientList;
    private ListView expandedListView;
    private PatientListeners.OnPatientSelectedListener patientSelCallback;
    private MCPatientListAdapter adapter;
    /**
     * allPatients backs the visible list, syncedPatients mirrors what the server holds, and
     * toBeSyncedPatients holds picks not yet sent; a patient can be in more than one list at once.
     */
    private ArrayList<EChartPatient> allPatients = new ArrayList<>(),
            syncedPatients = new ArrayList<>(), toBeSyncedPatients = new ArrayList<>();
    private View divider;
    private MenuItem itemActionDone;
    /**
     * Names shown in the spinner, in the same order as deptList so a spinner position indexes both
     * lists.
     */
    private ArrayList<String> departmentNameList;
    //holds null if there is some issue in fetching shift round flag
    private String shiftRoundFlag = null;

    /**
     * Receives patients chosen in the picker screen or fragment through the local broadcast
     * "SELECTED_PATIENT_FILTER" registered in onCreate.
     */
    private BroadcastReceiver selectedPatientsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final ArrayList<EChartPatient> selectedPatients = intent
                    .getParcelableArrayListExtra("SELECTED_EDITABLE_PATIENT_INTENT_KEY");

            // An empty pick changes nothing and leaves the done action as it was.
            if (selectedPatients.size() <= 0) {
                //nothing in the list and list is empty
                return;
            }
            // Every pick is first queued as pending; the branch below decides whether it stays
            // local or is sent now.
            toBeSyncedPatients.addAll(selectedPatients);

            // Without a shift the picks are only shown; CreateStaffAssignment sends
            // toBeSyncedPatients when the user taps done.
            if (shiftID == null) {
                // show patients locally for now.
                // sync when create assignment.
                allPatients.addAll(selectedPatients);
                if (toBeSyncedPatients.size() > 0) {
                    itemActionDone.setVisible(true);
                }
                updateList();
            }
            // add the new patients to the existing assignment
            else {
                // With a shift whose end has passed, the screen is reset to the no-shift state
                // instead of adding to it.
                if (endTimeInMillis < System.currentTimeMillis()) {
                    showSnack(activity.getString(R.string.assignment_has_expired), true);
                    setNoShiftView();
                } else if (MCUtil.isNetworkConnected()) {
                    // The pending list object itself is handed to the task, which adds it to the
                    // shown lists on success and then clears it.
                    new AddPatientsToAssignment().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toBeSyncedPatients);
                } else {
                    showSnack(getString(R.string.global_err), true);
                }
            }
        }
    };

    //marks the fragment as edited when the user touches the department spinner
    private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                interactionListener.onFragmentEditListener(true);
            }
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        }


    };


    /**
     * Shows the patient card when allPatients has entries and the empty-state prompt otherwise,
     * creating the adapter on first use and only notifying it on later calls.
     */
    private void updateList() {

        if (allPatients.size() > 0) {
            showPatientListView(true);

            if (adapter == null) {
                // The adapter is given allPatients, so context-menu positions are looked up in
                // that same list in onContextItemSelected.
                adapter = new MCPatientListAdapter(activity, allPatients, patientSelCallback, StaffAssignmentFragment.class.getSimpleName());
                expandedListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Made visible here, then hideActionDone below hides it again if a shift already
            // exists.
            itemActionDone.setVisible(true);

        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            showPatientListView(false);
        }
        // With no shift hideActionDone only ever shows the action, so an empty list leaves its
        // visibility as it was.
        hideActionDone();
    }

    /**
     * Swaps between the empty prompt (divider, add button row, hint, text and icon) and the card
     * holding the patient list; exactly one of the two groups is visible.
     */
    private void showPatientListView(boolean show) {

        if (show) {
            divider.setVisibility(View.GONE);
            ((View) addPatients.getParent()).setVisibility(View.GONE);
            selectPatientsHint.setVisibility(View.GONE);
            selectPatientsText.setVisibility(View.GONE);
            patients.setVisibility(View.GONE);
            cardViewPatientList.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
            ((View) addPatients.getParent()).setVisibility(View.VISIBLE);
            selectPatientsHint.setVisibility(View.VISIBLE);
            selectPatientsText.setVisibility(View.VISIBLE);
            patients.setVisibility(View.VISIBLE);
            cardViewPatientList.setVisibility(View.GONE);
        }


    }

    /**
     * Runs after onAttach, so activity is already set for the broadcast registration; onDestroy
     * removes the receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                selectedPatientsReceiver, new IntentFilter(
                        "SELECTED_PATIENT_FILTER"));

        try {
            // A shift length of "12" gives 12 × 3,600,000 = 43,200,000 ms; the int is multiplied
            // by a long, so the product is computed in long arithmetic.
            int shiftLength = Integer.parseInt(MobileCare.getAppUser().getShiftLength());
            if (shiftLength > 0)
                shiftDurationInMillis = shiftLength * millisInHour;
        } catch (NumberFormatException nfe) {
            // A value that is not a number keeps the 8-hour default.
            nfe.printStackTrace();
        }

        //get shift round flag
        GetShiftRoundFlagTask getShiftRoundFlagTask = new GetShiftRoundFlagTask();
        getShiftRoundFlagTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared selection index read by MCHomeMenuAdapter each time this screen comes to
        // the front.
        MCHomeMenuAdapter.MENU_SELECTED_ITEM = 15;
    }

    /**
     * Hides the indefinite validation snackbar if it is on screen.
     */
    private void dismissSnackBarTimePicker() {
        if (snackbarTimePickerAction != null && snackbarTimePickerAction.isShown())
            snackbarTimePickerAction.dismiss();
    }

    /**
     * Order matters: initViews fills the view fields and the done item, setNoShiftView then resets
     * state using them, and GetDepartmentList finally chains into GetStaffAssignmentDetails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_staff_assignment, container, false);

        initViews(root);
        registerForContextMenu(expandedListView);
        // Called on the UI thread, so runOnUiThread inside setNoShiftView runs its body
        // immediately rather than later.
        setNoShiftView();
        GetDepartmentList getDeptList = new GetDepartmentList();
        getDeptList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return root;
    }

    /**
     * Finds each view, routes the date, time, patient and cancel clicks to onClick, and hooks the
     * spinner and swipe-to-refresh handlers.
     */
    private void initViews(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(activity.getString(R.string.assignments));
        setUpMenu(toolbar);
        startDate = (TextView) root.findViewById(R.id.start_date);
        startDate.setOnClickListener(this);
        startTime = (TextView) root.findViewById(R.id.start_time);
        startTime.setOnClickListener(this);
        endDate = (TextView) root.findViewById(R.id.end_date);
        endDate.setOnClickListener(this);
        endTime = (TextView) root.findViewById(R.id.end_time);
        endTime.setOnClickListener(this);
        selectPatientsText = (TextView) root.findViewById(R.id.select_patients_text);
        selectPatientsText.setOnClickListener(this);
        selectPatientsHint = (TextView) root.findViewById(R.id.select_patients_hint);
        selectPatientsHint.setOnClickListener(this);
        addMorePatientsText = (TextView) root.findViewById(R.id.add_more_patients_text);
        addMorePatientsText.setOnClickListener(this);
        addMorePatients = (ImageView) root.findViewById(R.id.add_more_patients);
        addMorePatients.setOnClickListener(this);
        patients = (ImageView) root.findViewById(R.id.patients);
        addPatients = (ImageView) root.findViewById(R.id.add_patients);
        addPatients.setOnClickListener(this);
        // The word next to the add icon is clickable as well and is handled like the icon.
        root.findViewById(R.id.add_patients_word).setOnClickListener(this);
        divider = root.findViewById(R.id.divider2);
        cardViewPatientList = (CardView) root.findViewById(R.id.card_view_patient_list);
        cardViewCancel = (CardView) root.findViewById(R.id.card_view_cancel);
        cardViewCancel.setOnClickListener(this);
        departmentSpinner = (Spinner) root.findViewById(R.id.department);
        departmentSpinner.setOnItemSelectedListener(this);
        departmentSpinner.setOnTouchListener(spinnerOnTouch);

        expandedListView = (ListView) root.findViewById(R.id.expanded_list_view);

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refreshLayout);
        // Before reloading, asks the host whether there are unsaved edits and confirms with a
        // dialog if so; hosts of either type are handled the same way.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (activity instanceof MCStaffAssignment) {
                    if (((MCStaffAssignment) activity).isFragmentEdited) {
                        showAlertDialogForStopRefresh();
                    } else
                        refreshAssignmentFragment();
                } else if (activity instanceof MCTStaffAssignment) {
                    if (((MCTStaffAssignment) activity).isFragmentEdited) {
                        showAlertDialogForStopRefresh();
                    } else
                        refreshAssignmentFragment();
                }
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Fills the toolbar menu and stores itemActionDone, which updateList, hideActionDone and the
     * receiver use later, so this must run before any of them.
     */
    private void setUpMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_assignments);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_black_24dp);
        toolbar.setNavigationContentDescription(R.string.menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                MCUtil.hideKeyboard(activity, view);
                // The navigation icon is reported to the host as the left header id, leaving the
                // host to open its menu.
                interactionListener.onFragmentInteraction(R.id.ic_tablet_header_left);
            }
        });
        Menu menu = toolbar.getMenu();
        itemActionDone = menu.findItem(R.id.action_done);
        MenuItem action_shiftLeader = menu.findItem(R.id.action_shiftLeader);

        // On tablets the shift leader action uses an info icon instead of the menu's own.
        if (MobileCare.sIsTablet){
            action_shiftLeader.setIcon(R.drawable.ic_info_outline_black_24dp);

        }
        action_shiftLeader.setOnMenuItemClickListener(this);
        itemActionDone.setOnMenuItemClickListener(this);
        hideActionDone();
    }

    /**
     * Builds default times: start at the current moment, end one shift duration later; with
     * rounding, now 09:20:15.500 gives 09:00:00.500 here, displayStartTime then moves it to
     * 10:00:00.000, and an 8-hour shift ends at 18:00.
     */
    private void setInitialCalenderValues() {

        startCal = Calendar.getInstance();
        endCal = Calendar.getInstance();

        if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME)) {
            startCal.set(Calendar.MINUTE, 00);
            startCal.set(Calendar.SECOND, 00);
        }
        if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME)) {
            endCal.set(Calendar.MINUTE, 00);
            endCal.set(Calendar.SECOND, 00);
        }

        // The start is read before rounding, so displayStartTime may still change it.
        startTimeInMillis = startCal.getTimeInMillis();
        displayStartTime();

        // Computed after displayStartTime so the end follows the rounded start, and endCal is set
        // from it, replacing the zeroing done above.
        endTimeInMillis = startTimeInMillis + shiftDurationInMillis;
        endCal.setTimeInMillis(endTimeInMillis);
        displayEndTime();
    }

    /**
     * Writes the start date and time to the screen and, with rounding on, also moves
     * startTimeInMillis and startCal up to the next whole hour, so calling it changes state.
     */
    private void displayStartTime() {
        String formattedStartDate = MCUtil.getStringDate(startTimeInMillis, MMM_DD_YYYY);
        startDate.setText(formattedStartDate);
        String formattedStartTime;
        if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME)) {
            // round up to the next hour
            long rem = startTimeInMillis % millisInHour;
            if (rem != 0) {
                startTimeInMillis = startTimeInMillis - rem;
                startTimeInMillis = startTimeInMillis + millisInHour; // Round off to next hour
            }

            formattedStartTime = MCUtil.getStringDate(startTimeInMillis, HH00);
            startCal.setTimeInMillis(startTimeInMillis);
        } else {
            formattedStartTime = MCUtil.getStringDate(startTimeInMillis, HHMM);
        }
        startTime.setText(formattedStartTime);
    }

    /**
     * Only formats the end time and never rounds it.
     */
    private void displayEndTime() {
        String formattedDate = MCUtil.getStringDate(endTimeInMillis, MMM_DD_YYYY);
        endDate.setText(formattedDate);
        String formattedTime;
        if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME))
            formattedTime = MCUtil.getStringDate(endTimeInMillis, HH00);
        else
            formattedTime = MCUtil.getStringDate(endTimeInMillis, HHMM);
        endTime.setText(formattedTime);
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so every later lifecycle step and task callback can use it.
        this.activity = activity;
        super.onAttach(activity);

        try {
            // Optional: patientSelCallback stays null when the host does not implement the
            // listener, and the adapter receives that null.
            patientSelCallback = (PatientListeners.OnPatientSelectedListener) this.activity;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the listener interface
        }

        // Required: a host without OnFragmentInteractionListener stops the attach with a
        // RuntimeException, since click handlers call interactionListener without a null check.
        if (activity instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Opens a 24-hour picker at startCal's hour and minute; only the time changes, so the date
     * stays that of startCal.
     */
    private void showStartTimePickerDialog() {
        int hourOfDay = startCal.get(Calendar.HOUR_OF_DAY);
        int minute = startCal.get(Calendar.MINUTE);
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

                // Only the hour and minute fields are set, so a pick never moves the start to
                // another day.
                startCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME)) {
                    startCal.set(Calendar.MINUTE, 00);
                    startCal.set(Calendar.SECOND, 00);
                } else {
                    startCal.set(Calendar.MINUTE, minute);
                }

                // Example: at 14:00, picking 13:20 on today's date fails the 30-minute rule (13:50
                // < 14:00), while 13:40 passes.
                startTimeInMillis = startCal.getTimeInMillis();
                String dateString = MCUtil.getStringDate(startTimeInMillis, "MMM dd, yyyy");
                startDate.setText(dateString);

                if (validateStartTime()) {
                    String timeString;
                    if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME))
                        timeString = MCUtil.getStringDate(startTimeInMillis, HH00);
                    else
                        timeString = MCUtil.getStringDate(startTimeInMillis, HHMM);
                    startTime.setText(timeString);
                    // A valid start moves the end to start plus the shift duration, discarding any
                    // end the user had picked.
                    endTimeInMillis = startCal.getTimeInMillis() + shiftDurationInMillis;
                    endCal.setTimeInMillis(endTimeInMillis);
                    displayEndTime();
                } else {
                    // A rejected start resets both times to the defaults; the snackbar shown by
                    // validateStartTime offers to reopen the picker.
                    setInitialCalenderValues();
                }
            }
        },
                hourOfDay, minute, true);
        tpd.setVersion(TimePickerDialog.Version.VERSION_1);
        // In rounding mode the minute dial is disabled, and the listener also forces minute and
        // second to zero.
        if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME))
            tpd.enableMinutes(false);
        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MCUtil.hideKeyboard(activity, startTime);
            }
        });

        tpd.show(activity.getFragmentManager(), "StartTimePicker");

        // The picker is open again, so an earlier validation snackbar is no longer needed.
        if (snackbarTimePickerAction != null && snackbarTimePickerAction.isShown())
            snackbarTimePickerAction.dismiss();
    }

    /**
     * Opens the picker at the current end and builds the new end on the start's date, rolling to
     * the next day when the chosen hour is earlier than the start hour.
     */
    private void showEndTimePickerDialog() {
        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                // Example: start 22:00 on day 1 and picked hour 06 give day 1 22:00 + 86,400,000
                // ms, then hour 06, so day 2 06:00, an 8-hour shift.
                endTimeInMillis = startCal.getTimeInMillis();
                // an end hour before the start hour means the shift ends on the next day
                if (startCal.get(Calendar.HOUR_OF_DAY) > hourOfDay)
                    endTimeInMillis = endTimeInMillis + millisInDay;

                endCal.setTimeInMillis(endTimeInMillis);
                endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);

                if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME)) {
                    endCal.set(Calendar.MINUTE, 00);
                    endCal.set(Calendar.SECOND, 00);
                } else {
                    endCal.set(Calendar.MINUTE, minute);
                }

                endTimeInMillis = endCal.getTimeInMillis();
                // A rejected end keeps the old text on screen and shows a snackbar that reopens
                // this picker.
                if (validateEndTime()) {
                    displayEndTime();
                }
            }
        }, endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE), true);
        if (shiftRoundFlag != null && shiftRoundFlag.equals(DISABLE_CLOCK_TIME))
            tpd.enableMinutes(false);

        tpd.setVersion(TimePickerDialog.Version.VERSION_1);
        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MCUtil.hideKeyboard(activity, startTime);
            }
        });
        tpd.show(activity.getFragmentManager(), "EndTimePicker");

        if (snackbarTimePickerAction != null && snackbarTimePickerAction.isShown())
            snackbarTimePickerAction.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to its host.
        interactionListener = null;
    }

    @Override
    public void onClick(View identifier) {

        // Every click first reports edit state to the host: edited while no shift exists, not
        // edited once one does.
        MCUtil.performClickVibrate();
        int viewId = identifier.getId();

        if (shiftID == null) {
            interactionListener.onFragmentEditListener(true);
        } else
            interactionListener.onFragmentEditListener(false);

        if (viewId == R.id.start_date || viewId == R.id.start_time) {
            showStartTimePickerDialog();
        } else if (viewId == R.id.end_date || viewId == R.id.end_time) {
            showEndTimePickerDialog();
        } else if (viewId == R.id.card_view_cancel) {

            // Cancel works only for a shift that has not ended; an expired one is cleared from the
            // screen instead.
            if (endTimeInMillis < System.currentTimeMillis()) {
                showSnack(activity.getString(R.string.assignment_has_expired), true);
                setNoShiftView();
            } else
                showCancelDialog();

        } else if (viewId == R.id.add_patients || viewId == R.id.add_patients_word || viewId == R.id.add_more_patients
                || viewId == R.id.select_patients_text || viewId == R.id.select_patients_hint
                || viewId == R.id.add_more_patients_text) {

            // Without e-chart access no picker opens; without a network a snack is shown but the
            // picker still opens.
            if (!MCLicenseManager.isEchartEnabled() || MCLicenseManager.isEchartExpired()) {
                showSnack(activity.getString(R.string.no_patient_access), true);
                return;
            } else if (!MCUtil.isNetworkConnected())
                showSnack(getString(R.string.global_err), true);


            // Tablets embed the picker in a side pane and add it only when the pane holds no
            // fragment; phones start a separate screen.
            if (MobileCare.sIsTablet) {
                View patientLisHolder = activity.findViewById(R.id.staff_patient_list_holder);
                if (patientLisHolder != null) {
                    patientLisHolder.setVisibility(View.VISIBLE);
                }
                FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                Fragment frag = fragmentManager.findFragmentById(R.id.staff_patient_list_holder);
                if (frag == null) {
                    FragmentTransaction transaction = prepareFragment(fragmentManager);
                    transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                    transaction.add(R.id.staff_patient_list_holder, patientListFrag).commit();

                }
            } else {
                Intent patientIntent = new Intent(activity, MCPatientListScreen.class);
                patientIntent.putExtra("PATIENT_SELECTION_TYPE", "PATIENT_SELECTION_STAFF");
                patientIntent.putExtra("SELECTED_DEPARTMENT_NAME", deptName);

                // Before a shift the pending picks are passed under the uneditable key, afterwards
                // the patients held by the server.
                if (shiftID == null)
                    patientIntent.putExtra("SELECTED_UNEDITABLE_PATIENTS", toBeSyncedPatients);
                else
                    patientIntent.putExtra("SELECTED_UNEDITABLE_PATIENTS", syncedPatients);

                startActivity(patientIntent);

            }
        }
    }

    /**
     * Creates a new picker fragment with the selection type, department name and uneditable
     * patients as arguments, and returns a transaction the caller still has to fill and commit.
     */
    private FragmentTransaction prepareFragment(FragmentManager fragmentManager) {
        patientListFrag = new PatientListFragment();
        FragmentTransaction transaction;
        transaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("PATIENT_SELECTION_TYPE", "PATIENT_SELECTION_STAFF");
        bundle.putString("SELECTED_DEPARTMENT_NAME", deptName);

        if (shiftID == null)
            bundle.putParcelableArrayList(
                    "SELECTED_UNEDITABLE_PATIENTS",
                    toBeSyncedPatients);
        else
            bundle.putParcelableArrayList(
                    "SELECTED_UNEDITABLE_PATIENTS",
                    syncedPatients);

        patientListFrag.setArguments(bundle);
        return transaction;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // After the first, automatic call, a user's change of department marks the screen as
        // edited only while no shift exists.
        if (isSpinnerAutoRunCompleted) {
            if (shiftID == null)
                interactionListener.onFragmentEditListener(true);
        } else
            isSpinnerAutoRunCompleted = true;

        if (deptList != null) {
            // Position indexes deptList directly, which holds because departmentNameList was built
            // and sorted in the same order.
            deptID = deptList.get(position).getDepartmentId();
            deptName = deptList.get(position).getDepartmentName();
            // The default department entry is stored as an empty name, which makes
            // updateDepartmentInDatabase skip it.
            if (deptName.equalsIgnoreCase(activity.getString(R.string.default_string)))
                deptName = "";

            FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            Fragment frag = fragmentManager.findFragmentById(R.id.staff_patient_list_holder);
            // If the tablet pane already shows a picker, it is replaced with one for the new
            // department so its arguments match.
            if (frag != null) {
                FragmentTransaction transaction = prepareFragment(fragmentManager);
                transaction.replace(R.id.staff_patient_list_holder, patientListFrag).commit();

            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Losing the spinner selection counts as an edit.
        interactionListener.onFragmentEditListener(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no broadcast reaches a destroyed fragment.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                selectedPatientsReceiver);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        int id = menuItem.getItemId();

        // The done action validates the times and the patient rule before creating the assignment
        // on the server.
        if (id == R.id.action_done) {
            Log.d(TAG, "onMenuItemClick: all " + allPatients.size());
            Log.d(TAG, "onMenuItemClick: tobe " + toBeSyncedPatients.size());
            Log.d(TAG, "onMenuItemClick: sync " + syncedPatients.size());

            if (basicChecks()) {
                if (MCUtil.isNetworkConnected()) {
                    new CreateStaffAssignment().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    showSnack(getString(R.string.global_err), true);
            }

        }
        // The shift leader action lists the current leaders of the selected department.
        if (id == R.id.action_shiftLeader){
            getShiftLeaders();
        }
        // Returning false lets the click go on to any other handling of the item.
        return false;
    }

    /**
     * Fails when start + 30 minutes is before now; the snackbar's OK button reopens the start
     * picker.
     */
    private boolean validateStartTime() {

        if ((startTimeInMillis + (MAX_MIN_BEFORE_START_TIME_ * millisInMinute)) < System.currentTimeMillis()) {
            showSnackForOpenTimePicker(activity.getString(R.string.string_not_begin_more_than_30_min_past), true, true);
            return false;
        }
        return true;
    }

    /**
     * Checked in order: end after start, end after now, and span at most 24 hours; start 20:00
     * with end 20:00 the next day passes, one minute later fails.
     */
    private boolean validateEndTime() {

        if (endTimeInMillis <= startTimeInMillis) {
            showSnackForOpenTimePicker(activity.getString(R.string.shift_end_time_must_be_more_than_start_time), true, false);
            return false;
        }
        if (endTimeInMillis <= System.currentTimeMillis()) {
            showSnackForOpenTimePicker(activity.getString(R.string.shift_end_time_must_be_more_than_current_time), true, false);
            return false;
        }
        if ((endTimeInMillis - startTimeInMillis) > (MAX_SHIFT_TIME * millisInHour)) {
            showSnackForOpenTimePicker(activity.getString(R.string.shift_not_more_than_24), true, false);
            return false;
        }
        return true;
    }

    /**
     * Runs the start and end checks again at creation time, since time has passed since the
     * pickers, then adds the patient rule.
     */
    private boolean basicChecks() {

        if ((startTimeInMillis + (MAX_MIN_BEFORE_START_TIME_ * millisInMinute)) < System.currentTimeMillis()) {
            showSnackForOpenTimePicker(activity.getString(R.string.string_not_begin_more_than_30_min_past), true, true);
            return false;
        }
        if (endTimeInMillis <= startTimeInMillis) {
            showSnackForOpenTimePicker(activity.getString(R.string.shift_end_time_must_be_more_than_start_time), true, false);
            return false;
        }
        if (endTimeInMillis <= System.currentTimeMillis()) {
            showSnackForOpenTimePicker(activity.getString(R.string.shift_end_time_must_be_more_than_current_time), true, false);
            return false;
        }
        if ((endTimeInMillis - startTimeInMillis) > (MAX_SHIFT_TIME * millisInHour)) {
            showSnackForOpenTimePicker(activity.getString(R.string.shift_not_more_than_24), true, false);
            return false;
        }

        // Non-leaders must add at least one patient; shift leaders may create an assignment
        // without patients.
        if (!MobileCare.getAppUser().isShiftLeader() && toBeSyncedPatients.size() == 0) {
            showSnack(getString(R.string.msg_select_any_patient), true);
            return false;
        }

        return true;
    }

    /**
     * Shows a long snackbar anchored on the end time view with an OK button that dismisses it; the
     * flag picks the error or green color for that button.
     */
    private void showSnack(String message, boolean isErrorColor) {

        final Snackbar snackbar = Snackbar.make(endTime, message, Snackbar.LENGTH_LONG);
        if (isErrorColor)
            snackbar.setActionTextColor(getResources().getColor(R.color.err_dialog_text_color));
        else
            snackbar.setActionTextColor(getResources().getColor(R.color.green));
        snackbar.setAction(R.string.ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Shows an indefinite snackbar whose OK button reopens the start or end picker; it is kept in
     * a field so the pickers can dismiss it.
     */
    private void showSnackForOpenTimePicker(final String message, boolean isErrorColor, final boolean isStartTime) {

        snackbarTimePickerAction = Snackbar.make(endTime, message, Snackbar.LENGTH_INDEFINITE);

        // The snackbar's text view is found by id to allow up to five lines; any failure keeps the
        // default layout and the snackbar is still shown.
        try {
            //multi line support
            View snackbarView = snackbarTimePickerAction.getView();
            TextView snackTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            snackTextView.setMaxLines(5);   // show multiple lines
        } catch (Exception e) {

        }

        if (isErrorColor)
            snackbarTimePickerAction.setActionTextColor(getResources().getColor(R.color.err_dialog_text_color));
        else
            snackbarTimePickerAction.setActionTextColor(getResources().getColor(R.color.green));
        snackbarTimePickerAction.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                if (isStartTime)
                    showStartTimePickerDialog();
                else
                    showEndTimePickerDialog();
                snackbarTimePickerAction.dismiss();
            }
        });
        snackbarTimePickerAction.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Long-pressing a patient row opens the menu whose selection removes that patient.
        activity.getMenuInflater().inflate(R.menu.staff_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // An expired shift is cleared from the screen and nothing is removed.
        if (endTimeInMillis < System.currentTimeMillis()) {
            showSnack(activity.getString(R.string.assignment_has_expired), true);
            setNoShiftView();
        } else {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // info.position indexes allPatients, the list the adapter was built on.
            EChartPatient patient = allPatients.get(info.position);
            ArrayList<EChartPatient> patients = new ArrayList<>();
            patients.add(patient);

            // Before a shift the patient is only dropped from the local lists; afterwards the
            // server must confirm before the lists change.
            if (shiftID == null) {
                removePatientLocally(patients);
            } else if (MCUtil.isNetworkConnected())
                new RemovePatientFromAssignment().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, patients);
            else
                showSnack(getString(R.string.global_err), true);

        }

        return super.onContextItemSelected(item);
    }

    /**
     * Resets the screen to the no-shift state: inputs unlocked, all three lists emptied, shiftID
     * cleared, default department and new default times.
     */
    private void setNoShiftView() {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                departmentSpinner.setEnabled(true);
                startDate.setEnabled(true);
                startTime.setEnabled(true);
                endDate.setEnabled(true);
                endTime.setEnabled(true);

                allPatients.clear();
                syncedPatients.clear();
                toBeSyncedPatients.clear();

                // shiftID is cleared before hideActionDone and updateList so both see the no-shift
                // state.
                shiftID = null;
                setDefaultDepartment();
                setInitialCalenderValues();
                cardViewCancel.setVisibility(View.GONE);
                hideActionDone();
                updateList();
            }
        });
    }

    /**
     * Locks department and time inputs and shows the cancel card; callers set shiftID first so
     * hideActionDone hides the done action.
     */
    private void setShiftView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //cannot create a new shift if there is a shift. cancel has to be done.
                hideActionDone();
                departmentSpinner.setEnabled(false);
                startDate.setEnabled(false);
                startTime.setEnabled(false);
                endDate.setEnabled(false);
                endTime.setEnabled(false);
                cardViewCancel.setVisibility(View.VISIBLE);
                updateList();
            }
        });
    }

    /**
     * Selects the user's own department by name once the department list has loaded; before that
     * it does nothing.
     */
    private void setDefaultDepartment() {
        if (departmentNameList != null) {
            String defaultDept = MobileCare.getAppUser().getDepartment();
            departmentSpinner.setSelection(departmentNameList.indexOf(defaultDept));
        }
    }

    /**
     * Removes each patient from all three lists by equality, one match per list, then refreshes
     * the shown list.
     */
    private void removePatientLocally(ArrayList<EChartPatient> patients) {
        for (EChartPatient patient : patients) {
            allPatients.remove(patient);
            syncedPatients.remove(patient);
            toBeSyncedPatients.remove(patient);
            LogAdapter.debug(TAG, "removedPatients: " + patient.getFirstName());
        }

        updateList();
    }

    private void showCancelDialog() {

        // The dialog is built once and reused, and shown only when not already visible, so
        // repeated taps open one dialog.
        if (alertDialog == null)
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.cancel_assignment).
                            setMessage(R.string.cancel_assignment_warning).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Network is checked when the user confirms, not when the dialog
                            // opens.
                            if (MCUtil.isNetworkConnected())
                                new CancelStaffAssignment().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            else
                                showSnack(getString(R.string.global_err), true);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

        if (!alertDialog.isShowing())
            alertDialog.show();

    }

    /**
     * Asks the server to remove the given patients from the shift; the local lists change only on
     * a "Success" status.
     */
    private class RemovePatientFromAssignment extends AsyncTask<ArrayList<EChartPatient>, Void, RemovePatientResponse> {

        private static final String TAG = "RemovePatientFromAssign";
        private ArrayList<EChartPatient> removedPatients;

        @Override
        protected RemovePatientResponse doInBackground(ArrayList<EChartPatient>... params) {

            removedPatients = params[0];
            RemovePatientResponse removePatientResponse = null;
            try {
                // Network, storage and I/O errors leave the response null, which onPostExecute
                // treats as failure.
                removePatientResponse = MCController.getInstance().removePatientFromAssignment(shiftID, removedPatients);
            } catch (NetworkException | UnavailableStorageException | IOException e) {
                e.printStackTrace();
            }
            return removePatientResponse;
        }

        @Override
        protected void onPostExecute(RemovePatientResponse response) {
            super.onPostExecute(response);

            // A null response, body or status, or any status other than "Success" in any letter
            // case, counts as failure.
            if (response == null || response.getMessageBody() == null || response.getMessageBody().getStatus() == null || !response.getMessageBody().getStatus().equalsIgnoreCase("Success")) {
                showSnack(activity.getString(R.string.unable_to_deassign_patient), true);
            } else {
                removePatientLocally(removedPatients);
            }
        }
    }

    /**
     * Sends picked patients to an existing shift and on success adds them to the shown and synced
     * lists.
     */
    private class AddPatientsToAssignment extends AsyncTask<ArrayList<EChartPatient>, Void, AddPatientResponse> {
        private static final String TAG = "AddPatientsToAssignment";
        private ArrayList<EChartPatient> newPatients;

        @Override
        protected AddPatientResponse doInBackground(ArrayList<EChartPatient>... params) {

            // params[0] is the toBeSyncedPatients object itself, as passed by the receiver.
            newPatients = params[0];
            AddPatientResponse patientResponse = null;
            try {
                patientResponse = MCController.getInstance().addPatientToAssignment(shiftID, newPatients);
            } catch (NetworkException | UnavailableStorageException | IOException e) {
                e.printStackTrace();
            }
            return patientResponse;
        }

        @Override
        protected void onPostExecute(AddPatientResponse response) {
            super.onPostExecute(response);

            if (response == null || response.getMessageBody() == null || response.getMessageBody().getStatus() == null || !response.getMessageBody().getStatus().equalsIgnoreCase("Success")) {
                showSnack(activity.getString(R.string.unable_to_add_patient), true);
            } else {
                // Must run before the clear below: newPatients is the same list as
                // toBeSyncedPatients, so clearing first would add nothing.
                allPatients.addAll(newPatients);
                syncedPatients.addAll(newPatients);
                updateList();
            }
            // Cleared on success and failure alike, so failed picks are dropped and have to be
            // chosen again.
            toBeSyncedPatients.clear();
        }
    }

    /**
     * Cancels the current shift on the server, sending its ID and every shown patient, and on
     * success returns the screen to the no-shift state.
     */
    private class CancelStaffAssignment extends AsyncTask<Void, Void, CancelAssignmentResponse> {

        private static final String TAG = "CancelStaffAssignment";

        @Override
        protected CancelAssignmentResponse doInBackground(Void... params) {
            CancelAssignmentResponse cancelAssignmentResponse = null;
            try {
                cancelAssignmentResponse = MCController.getInstance().cancelStaffAssignment(shiftID, allPatients);
            } catch (NetworkException | IOException | UnavailableStorageException e) {
                e.printStackTrace();
            }
            return cancelAssignmentResponse;
        }

        @Override
        protected void onPostExecute(CancelAssignmentResponse response) {
            super.onPostExecute(response);
            if (response == null || response.getMessageBody() == null || response.getMessageBody().getStatus() == null || !response.getMessageBody().getStatus().equalsIgnoreCase("Success")) {
                showSnack(activity.getString(R.string.unable_to_cancel_assignment), true);
            } else {
                setNoShiftView();
                showSnack(activity.getString(R.string.assignment_canceled), false);
            }
        }
    }

    /**
     * Creates the assignment from the selected department, the start and end as decimal
     * millisecond strings, and the pending patients.
     */
    private class CreateStaffAssignment extends AsyncTask<Void, Void, CreateAssignmentResponse> {

        private static final String TAG = "CreateStaffAssignment";

        @Override
        protected CreateAssignmentResponse doInBackground(Void... params) {
            CreateAssignmentResponse response = null;
            try {
                response = MCController.getInstance().createAssignment(deptID,
                        startTimeInMillis + "", endTimeInMillis + "", toBeSyncedPatients);
            } catch (NetworkException | IOException | UnavailableStorageException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(CreateAssignmentResponse response) {
            super.onPostExecute(response);
            // Only a missing response, body or status shows the failure snack; a status that is
            // neither handled value below changes nothing but the edit flag.
            if (response == null || response.getMessageBody() == null || response.getMessageBody().getStatus() == null) {
                showSnack(activity.getString(R.string.unable_to_create_assignment), true);
            } else {
                if (response.getMessageBody().getStatus().equalsIgnoreCase("Success")) {
                    // On success the pending picks become synced and the inputs lock, since
                    // shiftID is set before setShiftView runs.
                    shiftID = response.getMessageBody().getShiftId();
                    syncedPatients.addAll(toBeSyncedPatients);
                    toBeSyncedPatients.clear();
                    showSnack(activity.getString(R.string.assignment_created), false);
                    setShiftView();

                    // This condition holds for every list size, so the done action goes through
                    // hideActionDone and is hidden.
                    if (syncedPatients.size() >= 0)
                        hideActionDone();
                    else
                        itemActionDone.setVisible(true);

                    // The department of the new shift becomes the user's department in the profile
                    // and in the contact filter.
                    updateDepartmentInDatabase(deptID, deptName);
                } else if (response.getMessageBody().getStatus().equalsIgnoreCase("SHIFT ALREADY ACTIVE")) {
                    showSnack(activity.getString(R.string.assignment_fetching), false);
                    if (MCUtil.isNetworkConnected()) {
                        new GetStaffAssignmentDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        showSnack(getString(R.string.global_err), true);
                    }
                }
                // Reached whenever a status came back, so the host stops treating the screen as
                // edited.
                interactionListener.onFragmentEditListener(false);
            }
        }
    }

    //Hide if there is a shift || show if shift leader.
    private void hideActionDone() {

        if (shiftID == null) {
            if (MobileCare.getAppUser().isShiftLeader()) {
                itemActionDone.setVisible(true);
            }
        } else
            itemActionDone.setVisible(false);
    }

    /**
     * Loads departments from local storage into the shared deptList field, then fills the spinner
     * and chains into the assignment fetch.
     */
    private class GetDepartmentList extends AsyncTask<String, Void, ArrayList<Department>> {

        private static final String TAG = "GetDepartmentList";

        @Override
        protected ArrayList<Department> doInBackground(String... params) {

            try {
                deptList = MobileCare.getMCStorage().getDepartmentList();
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
                // On a storage error the list becomes empty, so the spinner has no entries.
                deptList = new ArrayList<>();
            }
            return deptList;
        }

        @Override
        protected void onPostExecute(ArrayList<Department> deptList) {
            super.onPostExecute(deptList);

            // If storage is unavailable, doInBackground returns an empty list and no departments
            // are listed.
            departmentNameList = new ArrayList<>();
            for (Department dept : deptList) {
                departmentNameList.add(dept.getDepartmentName());
            }

            // add the default department entry when the user's department is the default one
            addDefaultDepartment();

            ArrayAdapter<String> deptNameAdapter = new ArrayAdapter<>(activity,
                    R.layout.simple_list_item, departmentNameList);
            departmentSpinner.setAdapter(deptNameAdapter);
            // select the user's department
            setDefaultDepartment();
            // The assignment fetch starts only after the spinner has departments, because its
            // result selects one by index.
            if (MCUtil.isNetworkConnected()) {
                new GetStaffAssignmentDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                showSnack(getString(R.string.global_err), true);
        }
    }

    /**
     * When the user's department is the default name, adds an entry with ID 0 to both lists and
     * sorts both case-insensitively so their positions stay aligned.
     */
    private void addDefaultDepartment() {
        String defaultDept = MobileCare.getAppUser().getDepartment();
        if (defaultDept != null && defaultDept.equalsIgnoreCase(activity.getString(R.string.default_string))) {
            departmentNameList.add(defaultDept);
            Department department = new Department(0, "", defaultDept, "", "");
            deptList.add(department);
            Collections.sort(departmentNameList, String.CASE_INSENSITIVE_ORDER);
            sortDepartmentList(deptList);
        }
    }

    /**
     * Orders departments by name ignoring case, matching the String.CASE_INSENSITIVE_ORDER sort of
     * the name list.
     */
    private void sortDepartmentList(ArrayList<Department> deptList) {
        Collections.sort(deptList, new Comparator<Department>() {
            @Override
            public int compare(Department dept, Department otherDept) {
                return dept.getDepartmentName().compareToIgnoreCase(otherDept.getDepartmentName());
            }
        });
    }

    /**
     * Fetches the user's current assignment and, when the message is "Success", copies its ID,
     * department, times and patients into the fragment.
     */
    private class GetStaffAssignmentDetails extends AsyncTask<Void, Void, GetAssignmentResponse> {

        private static final String TAG = "GetStaffAssignmentDetai";
        private MessageBody messageBody;

        @Override
        protected GetAssignmentResponse doInBackground(Void... params) {
            GetAssignmentResponse response = null;
            try {
                response = MCController.getInstance().getAssignmentDetails();
            } catch (NetworkException | IOException | UnavailableStorageException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(GetAssignmentResponse response) {
            super.onPostExecute(response);
            if (response != null) {
                messageBody = response.getMessageBody();
                if (messageBody != null && messageBody.getMessage() != null) {
                    if (messageBody.getMessage().equalsIgnoreCase("Success")) {
                        shiftID = messageBody.getShiftId();

                        try {
                            // The department is looked up by the server's ID and matched in
                            // deptList through Department.equals; errors here are logged so times
                            // and patients still load.
                            Department department = MobileCare.getMCStorage().getDepartmentByID(messageBody.getDeptId());
                            if (department != null) {
                                int deptIndex = deptList.indexOf(department);
                                departmentSpinner.setSelection(deptIndex);
                                updateDepartmentInDatabase(department.getDepartmentId(), department.getDepartmentName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Server times are stored as they come; for the display below they are
                        // treated as epoch milliseconds.
                        startTimeInMillis = messageBody.getStartTime();
                        endTimeInMillis = messageBody.getEndTime();

                        // Each server patient is mapped into an EChartPatient; the full patient
                        // name goes into the first name field.
                        for (Patient patient : messageBody.getPatients()) {
                            EChartPatient echartPatient = new EChartPatient();
                            echartPatient.setPatientId(patient.getId());
                            echartPatient.setFirstName(patient.getPatientName());
                            echartPatient.setGender(patient.getSex());
                            echartPatient.setAge(patient.getAgeWithUnits());

                            echartPatient.setMaritalStatus(patient.getMaritialStatus());
                            echartPatient.setAddress(patient.getPermanentAddress());

                            echartPatient.setPatientMRN(patient.getMrn());
                            Location location = patient.getLocation();
                            echartPatient.setRoomLocationName(location.getRoomLocationName());
                            echartPatient.setRoomLocation(location.getRoomLocation());
                            echartPatient.setRoomId(location.getId());
                            echartPatient.setBedId(location.getBedId());

                            echartPatient.setDeviceFlag(patient.getVisiDeviceFlag());
                            echartPatient.setConfidential(patient.getConfidential());

                            syncedPatients.add(echartPatient);
                        }

                        // The shown list is rebuilt from the server's patients and pending picks
                        // are dropped.
                        allPatients.clear();
                        toBeSyncedPatients.clear();
                        allPatients.addAll(syncedPatients);

                    } else {
                        LogAdapter.debug(TAG, "onPostExecute: " + messageBody.getMessage());
                    }
                    // No shift (no "Success" message) gives fresh default times, using the
                    // rounding flag if it has arrived by now.
                    if (shiftID == null) {
                        setInitialCalenderValues();
                    } else {
                        setShiftView();

                        // displayStartTime can move startTimeInMillis when rounding to the hour is
                        // on. With the flag equal to "1", a server start of 09:20 is shown and
                        // stored as 10:00.
                        displayStartTime();
                        displayEndTime();
                    }
                }
                // The list view is refreshed in every case, including a null response, so the
                // empty prompt or list is shown.
                updateList();
            } else
                updateList();
        }
    }

    /**
     * Reloads by popping the back stack and adding a new instance of this fragment; the host's
     * edited flag is cleared first so the new instance starts clean.
     */
    private void refreshAssignmentFragment() {
        if (activity instanceof MCStaffAssignment) {
            ((MCStaffAssignment) activity).isFragmentEdited = false;
            ((MCStaffAssignment) activity).getSupportFragmentManager().popBackStack();
            ((MCStaffAssignment) activity).getSupportFragmentManager().beginTransaction()
                    .add(R.id.staff_fragment_holder, new StaffAssignmentFragment())
                    .addToBackStack(null).commit();
        } else if (activity instanceof MCTStaffAssignment) {
            ((MCTStaffAssignment) activity).isFragmentEdited = false;
            ((MCTStaffAssignment) activity).getSupportFragmentManager().popBackStack();
            ((MCTStaffAssignment) activity).getSupportFragmentManager().beginTransaction()
                    .add(R.id.staff_fragment_holder, new StaffAssignmentFragment())
                    .addToBackStack(null).commit();
        }
        // Stops the spinning refresh indicator once the new fragment is committed.
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Asks before discarding unsaved edits; the dialog cannot be dismissed without a choice, and
     * "no" only stops the refresh indicator.
     */
    private void showAlertDialogForStopRefresh() {

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.msg_assignment_not_saved)
                .setMessage(R.string.confirm_leave_assignment)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                refreshAssignmentFragment();
                            }
                        })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        swipeRefreshLayout.setRefreshing(false);
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    private void updateDepartmentInDatabase(int deptId, String deptName) {
        // The empty name used for the default department leaves profile and filter as they are.
        if (deptName.equalsIgnoreCase(""))
            return;

        UserProfile user = MobileCare.getAppUser();
        try {
            AddressbookSearchFilter filter = MobileCare.getMCStorage().getSearchFilter();
            if (filter.getDepartmentIds() != null && filter.getDepartmentIds().length > 0) {
                // The old department ID is read from the profile before setDepartment below
                // overwrites it.
                int defaultDepartmentID = MobileCare.getMCStorage().getDepartmentID(user.getDepartment());
                // Only the first filter entry equal to the old department ID is replaced, and the
                // filter is then sent to the server once.
                for (int deptIdIter = 0; deptIdIter < filter.getDepartmentIds().length; deptIdIter++) {
                    if (filter.getDepartmentIds()[deptIdIter] == defaultDepartmentID) {
                        filter.getDepartmentIds()[deptIdIter] = deptId;
                        new UpdateContactFilter().execute(filter);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The profile's department is updated and saved even when the filter step failed or found
        // no match.
        user.setDepartment(deptName);
        MCController.getInstance().saveUserInPreference(user);
    }

    /**
     * Reads the shift round flag off the UI thread and stores it on the UI thread; it may be null,
     * in which case no rounding happens.
     */
    private class GetShiftRoundFlagTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return MCController.getInstance().getShiftRoundFlag();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            shiftRoundFlag = s;
        }
    }

    /**
     * Sends the updated contact filter to the server and writes it to local storage only when the
     * reply is exactly "success".
     */
    private class UpdateContactFilter extends AsyncTask<AddressbookSearchFilter, Void, AddressbookSearchFilter> {
        private String status;

        @Override
        protected AddressbookSearchFilter doInBackground(AddressbookSearchFilter... params) {
            AddressbookSearchFilter addressbookSearchFilter = null;
            try {
                status = MCController.getInstance().setSearchFilter(params[0]);
                if (status.equals("success")) {
                    MobileCare.getMCStorage().insertSearchFilter(params[0]);
                    addressbookSearchFilter = params[0];
                }
            } catch (NetworkException | IOException | UnavailableStorageException e) {
                e.printStackTrace();
            }
            return addressbookSearchFilter;
        }

        @Override
        protected void onPostExecute(AddressbookSearchFilter searchFilter) {
            super.onPostExecute(searchFilter);

        }
    }

    /**
     * Implemented by the host: onFragmentInteraction receives a view id to act on, and
     * onFragmentEditListener reports whether the screen holds unsaved edits.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(int resId);

        void onFragmentEditListener(boolean isEdited);
    }

    /**
     * Shows one row per shift leader with the leader's name and the hour the slot ends, both in
     * bold.
     */
    class ShiftLeadersListAdapter extends RecyclerView.Adapter<ShiftLeadersListAdapter.ShiftLeaderListRowHolder>{
        private List<ShiftLeader> mNotesList;

        public ShiftLeadersListAdapter(List<ShiftLeader> notesList) {
            this.mNotesList = notesList;

        }

        @Override
        public ShiftLeadersListAdapter.ShiftLeaderListRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_shift_leader, parent, false);
            return new ShiftLeaderListRowHolder(view);
        }

        @Override
        public void onBindViewHolder(final ShiftLeadersListAdapter.ShiftLeaderListRowHolder holder, final int position) {
            final ShiftLeader shiftLeader = mNotesList.get(position);
            // The slot end is parsed as epoch milliseconds; a non-numeric value throws
            // NumberFormatException while binding.
            holder.leaderName.setText(Html.fromHtml("<b>" + shiftLeader.getLeaderName()+"</b>" + "  scheduled to go off shift at " +
                    "<b>"+MCUtil.getStringDate(Long.parseLong(shiftLeader.getSlotEndTime()),HH00) + "</b> "));
        }

        @Override
        public int getItemCount() {
            return mNotesList.size();
        }

        class ShiftLeaderListRowHolder extends RecyclerView.ViewHolder{

            private TextView leaderName;
            private TextView endDateTime;

            private ShiftLeaderListRowHolder(View view){
                super(view);
                this.leaderName = (TextView) view.findViewById(R.id.leaderName);
                this.endDateTime = (TextView) view.findViewById(R.id.dateTime);

            }
        }
    }

    /**
     * Shows a progress dialog, requests the leaders of the selected department, then either lists
     * them in a dialog or shows the error string in a snackbar.
     */
    private void getShiftLeaders(){

        final MCCustomProgressDialog mcCustomProgressDialog;
        Context context = getContext();
        mcCustomProgressDialog = new MCCustomProgressDialog(context, false,"Please wait..");
        mcCustomProgressDialog.show();

        GetShiftLeadersRequest.getShiftLeaders(deptID,getContext(),new GetShiftLeadersRequest.ShiftLeaderResponseListener() {
            @Override
            public void onSuccess(List<ShiftLeader> shiftLeaders) {

                mcCustomProgressDialog.dismiss();

                AlertDialog.Builder alert = new AlertDialog.Builder(getView().getContext());

                LayoutInflater appearance = getActivity().getLayoutInflater();
                alert.setCancelable(true);
                final View view = appearance.inflate(R.layout.dialog_shift_leaders, null);
                alert.setView(view);
                final AlertDialog dialog = alert.create();

                TextView headingText = (TextView) view.findViewById(R.id.headingText);
                RecyclerView shiftLeadersRecyclerView = (RecyclerView) view.findViewById(R.id.shiftLeadersRecyclerView);

                // Exactly one leader gets the singular heading; zero or several get the plural.
                if(shiftLeaders.size()==1) {
                    headingText.setText(R.string.current_leader);
                }
                else{
                    headingText.setText(R.string.current_leaders);
                }

                shiftLeadersRecyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext(),LinearLayoutManager.VERTICAL,false));
                // The list is handed to a new adapter each time, so every request builds a fresh
                // dialog.
                shiftLeadersRecyclerView.setAdapter(new ShiftLeadersListAdapter(shiftLeaders));

                dialog.show();
            }

            @Override
            public void onError(@StringRes int errorStringResId) {
                // On error the progress dialog is closed before the snackbar is shown on the
                // fragment's view.
                mcCustomProgressDialog.dismiss();

                Snackbar.make(getView(), errorStringResId, Snackbar.LENGTH_LONG).show();

            }
        });

    }

}
