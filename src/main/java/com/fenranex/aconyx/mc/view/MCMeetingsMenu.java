/*
 * Presents the meeting view options (today, week, two weeks, month, agenda, search) and forwards
 * selected clicks to the listener set by the parent. onCreateView inflates the layout, and
 * onActivityCreated then looks up each row and its label through the host activity and registers
 * this fragment as their click handler. onClick passes the clicked view's raw id to the listener.
 * So the listener must be set before the user taps, and it tells options apart by R.id values.
 */
package com.fenranex.aconyx.mc.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;

public class MCMeetingsMenu extends Fragment implements OnClickListener {

	private TextView meetingLabel;
	private TextView meetByDay;
	private TextView meetByweek;
	private TextView meetTwoWeek;
	private TextView meetMonthly;
	private TextView search, join;
	private Activity mParentActivity;

	private RelativeLayout relativeDay;
	private RelativeLayout relativeWeek;
	private RelativeLayout relativeTwoWeek;
	private RelativeLayout relativeMonth;
	private RelativeLayout relativeSearch;
	private RelativeLayout relativeAddIcon;
	private RelativeLayout relativeAgenda;
	private FrameLayout joinParent;

	/**
	 * Receives the view id of each handled click. A row and its label send different ids for the
	 * same option, for example relative_today or today_meet for the day view.
	 */
	private OnMeetingsMenuSelectListener mMeetingsOptionsSelectListener;
	private TextView meetByDayText;
	private TextView meetByweekText;
	private TextView meetTwoWeekText;
	private TextView meetMonthlyText;
	private TextView meetAgenda;
	private TextView meetAgendaText;
	private TextView searchText;

	/** Callback listener each time an option is selected. */
	public void setMeetingsOptionSetListener(
			final OnMeetingsMenuSelectListener listener) {
		this.mMeetingsOptionsSelectListener = listener;
	}

	/** Interface to inform the parent fragment about the new option selected. */
	public interface OnMeetingsMenuSelectListener {
		/**
		 * type is the clicked view's R.id value, not a separate option constant.
		 */
		public void onMeetingsMenuSelected(int type);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's XML layout params are not resolved against
		// container.
		final View meetingsFrag = inflater.inflate(R.layout.meetings_options,
				null);
		return meetingsFrag;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity rather than through this fragment's view, which
		// works only once the inflated layout is attached to the activity. A view with the same id
		// elsewhere in the activity could be found instead.
		mParentActivity = getActivity();

		relativeDay = (RelativeLayout) mParentActivity
				.findViewById(R.id.relative_today);
		relativeDay.setOnClickListener(this);

		meetByDay = (TextView) mParentActivity.findViewById(R.id.today_meet);
		meetByDay.setOnClickListener(this);

		// The *_text labels are only looked up and get no click listener of their own.
		meetByDayText = (TextView) mParentActivity
				.findViewById(R.id.today_meet_text);

		relativeWeek = (RelativeLayout) mParentActivity
				.findViewById(R.id.relative_week);
		relativeWeek.setOnClickListener(this);

		meetByweek = (TextView) mParentActivity.findViewById(R.id.week_meet);
		meetByweek.setOnClickListener(this);

		meetByweekText = (TextView) mParentActivity
				.findViewById(R.id.week_meet_text);

		relativeTwoWeek = (RelativeLayout) mParentActivity
				.findViewById(R.id.relative_two_week);
		relativeTwoWeek.setOnClickListener(this);

		meetTwoWeek = (TextView) mParentActivity
				.findViewById(R.id.two_week_meet);
		meetTwoWeek.setOnClickListener(this);

		meetTwoWeekText = (TextView) mParentActivity
				.findViewById(R.id.two_week_meet_text);

		relativeMonth = (RelativeLayout) mParentActivity
				.findViewById(R.id.relative_month);
		relativeMonth.setOnClickListener(this);

		meetMonthly = (TextView) mParentActivity
				.findViewById(R.id.monthly_meet);
		meetMonthly.setOnClickListener(this);

		meetMonthlyText = (TextView) mParentActivity
				.findViewById(R.id.monthly_meet_text);

		relativeAgenda = (RelativeLayout) mParentActivity
				.findViewById(R.id.relative_agenda);
		relativeAgenda.setOnClickListener(this);

		meetAgenda = (TextView) mParentActivity.findViewById(R.id.agenda);
		meetAgenda.setOnClickListener(this);

		meetAgendaText = (TextView) mParentActivity
				.findViewById(R.id.agenda_meet_text);

		relativeSearch = (RelativeLayout) mParentActivity
				.findViewById(R.id.relative_search);
		relativeSearch.setOnClickListener(this);

		search = (TextView) mParentActivity.findViewById(R.id.search);
		search.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(final View v) {

		// Vibrates on every click, including ids that the switch then ignores.
		MCUtil.performClickVibrate();

		final int id = v.getId();
		// Each listed id, whether a row or a label, falls through to the same call with the id
		// unchanged; any other id is ignored.
		switch (id) {
		case R.id.relative_today:
		case R.id.today_meet:
		case R.id.search:
		case R.id.relative_search:
		case R.id.relative_week:
		case R.id.week_meet:
		case R.id.relative_two_week:
		case R.id.two_week_meet:
		case R.id.relative_month:
		case R.id.monthly_meet:
		case R.id.join_meeting_layout:
		case R.id.join_meeting:
			mMeetingsOptionsSelectListener.onMeetingsMenuSelected(id);
			break;
		default:
			break;
		}
	}
}
