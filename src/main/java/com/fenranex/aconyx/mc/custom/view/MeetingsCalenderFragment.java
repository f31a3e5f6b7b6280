/*
 * Shows a CalendarView from its own layout and passes user actions to the activity it was attached
 * to. onCreateView moves the calendar to the month given in the arguments, and onStart sizes the
 * dialog window from the width argument. Date taps and the today button reach the activity only
 * when it implements the matching nested interface.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CalendarView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;

import java.util.Calendar;

/**
 * Month calendar for picking a meeting or appointment date. It opens on the "month" (1-12) and
 * "year" arguments, shown as a dialog ("width" in pixels, -1 for full width) or embedded in a
 * pane; the host activity gets the picked day and the "today" request.
 */
public class MeetingsCalenderFragment extends DialogFragment implements View.OnClickListener {

	public interface OnDateSelected {
		void onDateSelected(Calendar cal);
	}

	public interface OnCurrentMonthSelected {
		void onCurrentMonthSelected();
	}

	protected CalendarView calendarView;
	/**
	 * Host activity saved in onAttach; the callbacks test it with instanceof before calling it.
	 */
	private Activity actContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is null when the fragment is embedded rather than shown as a dialog, so the
		// title is removed only in dialog mode.
		if (getDialog() != null) {
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.meetings_calender_fragment, container, false);
		calendarView = (CalendarView) view.findViewById(R.id.meetings_calendar_view);
		view.findViewById(R.id.meetings_calendar_today).setOnClickListener(this);
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("month")) {
			Calendar month = Calendar.getInstance();
			// The argument month runs 1-12 while Calendar months start at 0, so "month" 3 becomes
			// Calendar index 2 (March), on day 1.
			month.set(bundle.getInt("year"), bundle.getInt("month") - 1, 1);
			// The view is moved only when the requested month differs from the current month or
			// year; otherwise the calendar keeps its default position. It is centred without
			// animation.
			if (month.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)
					|| month.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
				calendarView.setDate(month.getTimeInMillis(), false, true);
			}
		}
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				MCUtil.performClickVibrate();
				// the picked day from its start, not at today's clock time
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(year, month, dayOfMonth);
				if (actContext instanceof OnDateSelected) {
					((OnDateSelected) actContext).onDateSelected(cal);
				}
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getArguments();
		// A width of 0 or a missing width leaves the dialog's default size; -1 equals
		// ViewGroup.LayoutParams.MATCH_PARENT, which gives full width.
		if (getDialog() != null && bundle != null && bundle.getInt("width", 0) != 0) {
			getDialog().getWindow().setLayout(bundle.getInt("width"), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		// If the activity handles the today request itself, the calendar is not moved here;
		// otherwise it scrolls, animated, to the current time.
		if (actContext instanceof OnCurrentMonthSelected) {
			((OnCurrentMonthSelected) actContext).onCurrentMonthSelected();
		} else {
			calendarView.setDate(System.currentTimeMillis(), true, true);
		}
	}
}
