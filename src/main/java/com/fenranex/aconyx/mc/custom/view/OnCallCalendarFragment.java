package com.fenranex.aconyx.mc.custom.view;

/**
 * On-call schedule calendar pane of the tablet on-call screen; same month view and callbacks as
 * the meetings calendar, under the on-call screen's own listener names.
 */
public class OnCallCalendarFragment extends MeetingsCalenderFragment {

	public interface OnDateSelected extends MeetingsCalenderFragment.OnDateSelected {
	}

	public interface OnCurrentMonthSelected extends MeetingsCalenderFragment.OnCurrentMonthSelected {
	}

	/**
	 * Redraws the month after the schedule changed (switch requested or answered).
	 */
	public void refreshCalendarView() {
		if (calendarView != null) {
			calendarView.setDate(calendarView.getDate(), false, true);
		}
	}
}
