/*
 * Shows an editable dialog for a repeat rule and writes the result into a Recurring object. On
 * creation, initViews looks up the views and registers this dialog as listener on the spinners,
 * buttons, day toggles and radio group. setValuesOnOpenDialog then loads the Recurring's stored
 * values into those widgets, and the resulting change events fill the working fields
 * repeatInterval, weekList, monthlyOption and repeatUntil. Spinner picks switch which sections are
 * visible, day toggles and the radio group update the working fields, and tapping the until-date
 * label opens a DatePickerDialog whose result comes back through onDateSet. Done copies the
 * working fields into the Recurring, calls the registered OnRecurringClickListener with it and
 * dismisses, while Cancel only dismisses.
 */
package com.fenranex.recurringLibrary;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aexyn.mylibrary.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * One instance serves as every listener it registers, and each callback tells its source apart by
 * the id of the view that reported.
 */
public class RecurringDialog extends AlertDialog implements
        AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        DatePickerDialog.OnDateSetListener {

    private static final String TAG = "RecurringDialog";

    /**
     * Working interval code, set by the interval methods when the spinner reports a pick and
     * written to the Recurring only on Done.
     */
    private int repeatInterval = Recurring.NON_RECURRING;

    private int repeatEvents = 1003;

    private int untilInterval = 1003;

    private int untilEventsa = 1003;

    private Spinner spinnerRepeatInterval;

    private EditText numberOfRepeatIntervals;

    private RadioButton option1;

    private RadioButton option2;

    private RadioGroup monthlyRadioGroup;

    private LinearLayout monThu;

    private ToggleButton mon;

    private ToggleButton tue;

    private ToggleButton wed;

    private ToggleButton thu;

    private LinearLayout friSun;

    private ToggleButton fri;

    private ToggleButton sat;

    private ToggleButton sun;

    private Spinner spinnerRepeatUntil;

    private FrameLayout localRepeatUntilValueLayout;

    private TextView untilDate;

    private LinearLayout untilEventsLayout;

    private EditText untilEventsNumber;

    private Button done;

    private Button cancel;

    private TextView eventSuffix;

    /**
     * Monthly choice from the radio group; it stays at zero until the group reports a checked
     * button.
     */
    private int monthlyOption;

    /**
     * Days ticked on the weekly toggles, in the order they were ticked; onClick sorts it only when
     * the interval is weekly.
     */
    private ArrayList<Integer> weekList = new ArrayList<>();

    /**
     * Working end mode, switched by untilADate and untilEvents as the end spinner reports picks.
     */
    private int repeatUntil = Recurring.UNTIL_DATE;

    private OnRecurringClickListener onRecurringClickListener;

    /**
     * The Recurring edited in place: Done overwrites its fields and passes this same object to the
     * listener.
     */
    private final Recurring recurring;

    /**
     * Working end date, starting as the current moment; it is replaced by a copy of the stored
     * date when the dialog opens in until-date mode.
     */
    private Calendar recurringDate = Calendar.getInstance();

    /**
     * Cached date parts that open the picker, refreshed from recurringDate by setCalenderValues
     * and setDate.
     */
    private int dayOfMonth, monthOfYear, year;

    /**
     * The caller's Recurring is the object edited, so its values preload the widgets when the
     * dialog is created.
     */
    public RecurringDialog(Context context, Recurring recurring) {
        super(context);
        this.recurring = recurring;
    }

    /**
     * Starts from a new Recurring, so the dialog opens with whatever a fresh instance holds.
     */
    public RecurringDialog(Context context, int themeResId) {
        super(context, themeResId);
        recurring = new Recurring();
    }

    public RecurringDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        recurring = new Recurring();
    }

    /**
     * Returns the working Calendar itself, so changes made by the caller also change the date Done
     * stores.
     */
    public Calendar getRecurringDate() {
        return recurringDate;
    }

    /**
     * A copy of the Calendar is kept, so later picks in onDateSet leave the caller's object as it
     * was. The cached day, month and year fields are refreshed right away so the picker opens on
     * this date.
     */
    public void setRecurringDate(Calendar recurringDate) {
        this.recurringDate = (Calendar) recurringDate.clone();
        setCalenderValues();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recurring_dialog);

        // Allow the soft keyboard to appear for the EditText fields in the dialog
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Views exist only after setContentView, so the lookups and preloading happen here rather
        // than in a constructor.
        initViews();

    }

    private void initViews() {
        Log.d(TAG, "setCalenderValues: UNTIL_DATE: " + recurringDate.get(Calendar.DAY_OF_MONTH) + " month: " + recurringDate.get(Calendar.MONTH) + " Year: " + recurringDate.get(Calendar.YEAR));
        spinnerRepeatInterval = (Spinner) findViewById(R.id.repeat_interval);
        numberOfRepeatIntervals = (EditText) findViewById(R.id.number_of_intervals);
        eventSuffix = (TextView) findViewById(R.id.event_suffix);
        monthlyRadioGroup = (RadioGroup) findViewById(R.id.monthly_radio_group);
        option1 = (RadioButton) findViewById(R.id.option_1);
        option2 = (RadioButton) findViewById(R.id.option_2);

        monThu = (LinearLayout) findViewById(R.id.mon_thu);
        mon = (ToggleButton) findViewById(R.id.mon);
        tue = (ToggleButton) findViewById(R.id.tue);
        wed = (ToggleButton) findViewById(R.id.wed);
        thu = (ToggleButton) findViewById(R.id.thu);

        friSun = (LinearLayout) findViewById(R.id.fri_sun);
        fri = (ToggleButton) findViewById(R.id.fri);
        sat = (ToggleButton) findViewById(R.id.sat);
        sun = (ToggleButton) findViewById(R.id.sun);

        spinnerRepeatUntil = (Spinner) findViewById(R.id.spinner_repeat_until);

        localRepeatUntilValueLayout = (FrameLayout) findViewById(R.id.local_repeat_until_value_layout);
        untilDate = (TextView) findViewById(R.id.until_date);
        untilEventsLayout = (LinearLayout) findViewById(R.id.until_events);
        untilEventsNumber = (EditText) findViewById(R.id.until_events_number);
        cancel = (Button) findViewById(R.id.cancel);
        done = (Button) findViewById(R.id.done);

        // Listeners are attached before setValuesOnOpenDialog runs, so the setSelection,
        // setChecked and check calls there reach this class's callbacks and fill the working
        // fields just as user input would.
        spinnerRepeatInterval.setOnItemSelectedListener(this);
        spinnerRepeatUntil.setOnItemSelectedListener(this);
        numberOfRepeatIntervals.setOnClickListener(this);
        done.setOnClickListener(this);
        cancel.setOnClickListener(this);
        untilDate.setOnClickListener(this);

        mon.setOnCheckedChangeListener(this);
        tue.setOnCheckedChangeListener(this);
        wed.setOnCheckedChangeListener(this);
        thu.setOnCheckedChangeListener(this);
        fri.setOnCheckedChangeListener(this);
        sat.setOnCheckedChangeListener(this);
        sun.setOnCheckedChangeListener(this);
        monthlyRadioGroup.setOnCheckedChangeListener(this);

        setValuesOnOpenDialog();
    }

    private void setValuesOnOpenDialog() {
        if (recurring != null) {
            // Map the stored interval code to its spinner position
            repeatInterval = recurring.getRepeatInterval();
            // The selection takes effect through onItemSelected, which reads the entry text at
            // that position, so these indexes must match the order of the spinner's entries. A
            // code matching none of these branches leaves the spinner where it is.
            if (repeatInterval == Recurring.NON_RECURRING) {
                spinnerRepeatInterval.setSelection(0);
            } else if (repeatInterval == Recurring.INTERVAL_DAILY) {
                spinnerRepeatInterval.setSelection(1);
            } else if (repeatInterval == Recurring.INTERVAL_ON_WEEK_DAYS) {
                spinnerRepeatInterval.setSelection(2);
            } else if (repeatInterval == Recurring.INTERVAL_WEEKLY) {
                spinnerRepeatInterval.setSelection(3);
            } else if (repeatInterval == Recurring.INTERVAL_MONTHLY) {
                spinnerRepeatInterval.setSelection(4);
            } else if (repeatInterval == Recurring.INTERVAL_YEARLY) {
                spinnerRepeatInterval.setSelection(5);
            }

            // The stored count is shown and the stored days and monthly option are ticked, so Done
            // keeps them unless changed.
            numberOfRepeatIntervals.setText("" + recurring.getNumberOfRepeatIntervals());
            // Toggle i is ticked when the stored list holds MONDAY + i; for example, the third
            // toggle, wed, is ticked for MONDAY + 2. Each change from unchecked fires
            // onCheckedChanged, which adds that day to weekList.
            ToggleButton[] days = {mon, tue, wed, thu, fri, sat, sun};
            for (int i = 0; i < days.length; i++)
                days[i].setChecked(recurring.getWeekList().contains(Recurring.MONDAY + i));
            // Any stored option other than MONTHLY_LAST_SUNDAY selects option 1.
            monthlyRadioGroup.check(recurring.getMonthlyOption() == Recurring.MONTHLY_LAST_SUNDAY ? R.id.option_2 : R.id.option_1);

            repeatUntil = recurring.getRepeatUntil();
            if (repeatUntil == Recurring.UNTIL_DATE) {
                spinnerRepeatUntil.setSelection(0);
                recurring.getRepeatUntilDate();
                // The stored date is cloned into recurringDate, so date picks change only the copy
                // until Done writes it back.
                setRecurringDate(recurring.getRepeatUntilDate());
                untilADate();
            } else if (repeatUntil == Recurring.UNTIL_EVENTS) {
                spinnerRepeatUntil.setSelection(1);
                untilEvents();
                untilEventsNumber.setText("" + recurring.getRepeatUntilEvents());
            }
        }
    }

    /**
     * Each interval method sets the working code, shows only the section that code needs and sets
     * the unit label shown after the count.
     */
    private void intervalYearly() {
        repeatInterval = Recurring.INTERVAL_YEARLY;
        monThu.setVisibility(View.GONE);
        friSun.setVisibility(View.GONE);
        monthlyRadioGroup.setVisibility(View.GONE);
        eventSuffix.setText(R.string.year);
    }

    private void intervalMonthly() {
        repeatInterval = Recurring.INTERVAL_MONTHLY;
        monThu.setVisibility(View.GONE);
        friSun.setVisibility(View.GONE);
        monthlyRadioGroup.setVisibility(View.VISIBLE);
        eventSuffix.setText(R.string.month);
    }

    /**
     * The weekday rows are shown here so the days can be chosen.
     */
    private void intervalWeekly() {
        repeatInterval = Recurring.INTERVAL_WEEKLY;
        monThu.setVisibility(View.VISIBLE);
        friSun.setVisibility(View.VISIBLE);
        monthlyRadioGroup.setVisibility(View.GONE);
        eventSuffix.setText(R.string.week);
    }

    /**
     * The days are fixed, so the weekday rows are hidden.
     */
    private void intervalOnWeekDays() {
        repeatInterval = Recurring.INTERVAL_ON_WEEK_DAYS;
        monThu.setVisibility(View.GONE);
        friSun.setVisibility(View.GONE);
        monthlyRadioGroup.setVisibility(View.GONE);
        eventSuffix.setText(R.string.week_days);
    }

    private void intervalDaily() {
        repeatInterval = Recurring.INTERVAL_DAILY;
        monThu.setVisibility(View.GONE);
        friSun.setVisibility(View.GONE);
        monthlyRadioGroup.setVisibility(View.GONE);
        eventSuffix.setText(R.string.day);
    }

    /**
     * No unit label is set here, so the label from the previous choice stays on screen.
     */
    private void intervalNotRepeat() {
        repeatInterval = Recurring.NON_RECURRING;
        monThu.setVisibility(View.GONE);
        friSun.setVisibility(View.GONE);
        monthlyRadioGroup.setVisibility(View.GONE);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = parent.getId();
        // Entries are matched by their displayed text against the string resources, not by
        // position; text matching none of them leaves the working interval unchanged.
        if (parentId == R.id.repeat_interval) {
            String interval = spinnerRepeatInterval.getItemAtPosition(position).toString();

            Resources resources = getContext().getResources();

            if (interval.equals(resources.getString(R.string.not_repeat))) {
                intervalNotRepeat();
            } else if (interval.equals(resources.getString(R.string.repeat_daily))) {
                intervalDaily();
            } else if (interval.equals(resources.getString(R.string.repeat_weekly))) {
                intervalWeekly();
            } else if (interval.equals(resources.getString(R.string.repeat_on_week_days))) {
                intervalOnWeekDays();
            } else if (interval.equals(resources.getString(R.string.repeat_monthly))) {
                intervalMonthly();
            } else if (interval.equals(resources.getString(R.string.repeat_yearly))) {
                intervalYearly();
            }
        } else if (parentId == R.id.spinner_repeat_until) {
            // Same text matching as above, so an unmatched entry keeps the current end mode.
            String date = spinnerRepeatUntil.getItemAtPosition(position).toString();

            Resources res = getContext().getResources();

            if (date.equals(res.getString(R.string.until_date_string))) {
                untilADate();
            } else if (date.equals(res.getString(R.string.until_events_string))) {
                untilEvents();
            }
        }
    }

    /**
     * Shows the date label and refreshes its text from recurringDate.
     */
    private void untilADate() {
        repeatUntil = Recurring.UNTIL_DATE;
        untilDate.setVisibility(View.VISIBLE);
        untilEventsLayout.setVisibility(View.GONE);
        setCalenderValues();
        setDate();
    }

    /**
     * The event count field is only read when Done is pressed.
     */
    private void untilEvents() {
        repeatUntil = Recurring.UNTIL_EVENTS;
        untilDate.setVisibility(View.GONE);
        untilEventsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.done) {
            recurring.setRepeatInterval(repeatInterval);
            try {
                recurring.setNumberOfRepeatIntervals(Integer.parseInt(numberOfRepeatIntervals.getText().toString().trim()));
            } catch (NumberFormatException e) {
                // Text that is not a whole number keeps the previously stored count.
            }

            // Only monthly, weekly and yearly reset the fields they don't use; for daily, weekdays
            // or no repeat, the stored week list and monthly option stay as they were.
            switch (repeatInterval) {
                case Recurring.INTERVAL_MONTHLY:
                    recurring.setMonthlyOption(monthlyOption);
                    recurring.setWeekList(new ArrayList<Integer>());
                    break;

                case Recurring.INTERVAL_WEEKLY:
                    // Sorting in place puts the days in ascending constant order whatever order
                    // they were ticked, and the dialog's own list object is what gets passed.
                    Collections.sort(weekList);
                    recurring.setWeekList(weekList);
                    recurring.setMonthlyOption(Recurring.MONTHLY_SAME_DAY);
                    break;

                case Recurring.INTERVAL_YEARLY:
                    recurring.setMonthlyOption(Recurring.MONTHLY_SAME_DAY);
                    recurring.setWeekList(new ArrayList<Integer>());
                    break;
            }

            recurring.setRepeatUntil(repeatUntil);

            switch (repeatUntil) {
                case Recurring.UNTIL_DATE:
                    // The working Calendar object itself is handed to the Recurring.
                    recurring.setRepeatUntilDate(recurringDate);
                    break;

                case Recurring.UNTIL_EVENTS:
                    // An empty field keeps the previously stored event count, as does text that
                    // is not a whole number or is outside the int range.
                    if (untilEventsNumber.getText().toString().trim() != null && !untilEventsNumber.getText().toString().isEmpty()) {
                        try {
                            recurring.setRepeatUntilEvents(Integer.parseInt(untilEventsNumber.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "Event count not a valid number", e);
                        }
                    }
                    break;

            }
            // Without a registered listener the Recurring is still updated; it is just not
            // reported anywhere.
            if (onRecurringClickListener != null)
                onRecurringClickListener.onRecurringClick(recurring);

            dismiss();
        } else if (viewId == R.id.cancel) {
            dismiss();
        } else if (viewId == R.id.until_date) {
            // Refreshes the cached parts so the picker opens on the current working date.
            setCalenderValues();

            Log.d(TAG, "setCalenderValues: UNTIL_DATE: " + recurringDate.get(Calendar.DAY_OF_MONTH) + " month: " + recurringDate.get(Calendar.MONTH) + " Year: " + recurringDate.get(Calendar.YEAR));

            // DatePickerDialog takes a zero-based month, the same scale as Calendar.MONTH, so
            // monthOfYear passes through unchanged.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), this, year, monthOfYear, dayOfMonth);
            datePickerDialog.show();
        }
    }

    /**
     * Copies the three date parts from recurringDate into the cached fields; it does not touch the
     * label.
     */
    private void setCalenderValues() {
        monthOfYear = recurringDate.get(Calendar.MONTH);
        year = recurringDate.get(Calendar.YEAR);
        dayOfMonth = recurringDate.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking adds the day and unticking removes it; a toggle reports only real state changes,
        // so a day is added again only after it was removed.
        int buttonId = buttonView.getId();
        if (buttonId == R.id.mon) {
            if (isChecked) {
                weekList.add(Recurring.MONDAY);
            } else {
                // The day constants are Integers, so this removes the element equal to the day
                // constant, not the element at that index.
                weekList.remove(Recurring.MONDAY);
            }
        } else if (buttonId == R.id.tue) {
            if (isChecked) {
                weekList.add(Recurring.TUESDAY);
            } else {
                weekList.remove(Recurring.TUESDAY);
            }
        } else if (buttonId == R.id.wed) {
            if (isChecked) {
                weekList.add(Recurring.WEDNESDAY);
            } else {
                weekList.remove(Recurring.WEDNESDAY);
            }
        } else if (buttonId == R.id.thu) {
            if (isChecked) {
                weekList.add(Recurring.THURSDAY);
            } else {
                weekList.remove(Recurring.THURSDAY);
            }
        } else if (buttonId == R.id.fri) {
            if (isChecked) {
                weekList.add(Recurring.FRIDAY);
            } else {
                weekList.remove(Recurring.FRIDAY);
            }
        } else if (buttonId == R.id.sat) {
            if (isChecked) {
                weekList.add(Recurring.SATURDAY);
            } else {
                weekList.remove(Recurring.SATURDAY);
            }
        } else if (buttonId == R.id.sun) {
            if (isChecked) {
                weekList.add(Recurring.SUNDAY);
            } else {
                weekList.remove(Recurring.SUNDAY);
            }
        }
    }

    /**
     * Receives the edited Recurring when Done is pressed.
     */
    public interface OnRecurringClickListener {
        void onRecurringClick(Recurring recurring);
    }

    public void setOnRecurringClickListener(OnRecurringClickListener onRecurringClickListener) {
        this.onRecurringClickListener = onRecurringClickListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves monthlyOption as it was.
        if (checkedId == R.id.option_1) {
            monthlyOption = Recurring.MONTHLY_SAME_DAY;
        } else if (checkedId == R.id.option_2) {
            monthlyOption = Recurring.MONTHLY_LAST_SUNDAY;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        recurringDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        recurringDate.set(Calendar.MONTH, monthOfYear);
        recurringDate.set(Calendar.YEAR, year);
        setDate();
    }

    /**
     * Re-reads the parts from the Calendar and shows them day first with a one-based month; for
     * example, day 5 in month index 0 shows as 5/1/ followed by the year.
     */
    private void setDate() {
        dayOfMonth = recurringDate.get(Calendar.DAY_OF_MONTH);
        monthOfYear = recurringDate.get(Calendar.MONTH);
        year = recurringDate.get(Calendar.YEAR);
        untilDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
    }

    private void setSelectedDate(String c) {

    }
}
