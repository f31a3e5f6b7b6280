/*
 * Holds the settings of a repeating schedule as plain fields: an interval kind, how many intervals
 * apart, an end condition with a date, event count or arbitrary object, a weekday list and a
 * monthly option. Each kind or option is an int code from the constant groups below, each group in
 * its own thousand-range, and no setter checks the value.
 */
package com.fenranex.recurringLibrary;

import java.util.ArrayList;
import java.util.Calendar;

public class Recurring {

	
	/**
	 * Codes for repeatInterval, whose default is NON_RECURRING.
	 */
	public static final int NON_RECURRING=1001;
	public static final int INTERVAL_DAILY=1002;
	public static final int INTERVAL_WEEKLY=1003;
	public static final int INTERVAL_ON_WEEK_DAYS=1004;
	public static final int INTERVAL_MONTHLY=1005;
	public static final int INTERVAL_YEARLY=1006;
	
	/**
	 * Codes for repeatUntil; nothing here ties UNTIL_DATE or UNTIL_EVENTS to repeatUntilDate or
	 * repeatUntilEvents.
	 */
	public static final int UNTIL_FOREVER=2001;
	public static final int UNTIL_DATE=2002;
	public static final int UNTIL_EVENTS=2003;
	
	/**
	 * Weekday codes are Integer objects, the element type of weekList.
	 */
	public static final Integer MONDAY=3001;
	public static final Integer TUESDAY=3002;
	public static final Integer WEDNESDAY=3003;
	public static final Integer THURSDAY=3004;
	public static final Integer FRIDAY=3005;
	public static final Integer SATURDAY=3006;
	public static final Integer SUNDAY=3007;
	
	public static final int MONTHLY_SAME_DAY=4001;
	public static final int MONTHLY_LAST_SUNDAY=4002;
	
	private int repeatInterval = NON_RECURRING;	
	/**
	 * Stays 0 until set, which matches none of the UNTIL_ codes.
	 */
	private int repeatUntil;	
	private int numberOfRepeatIntervals=1;
	private Calendar repeatUntilDate;
	private Object repeatUntilObject;
	
	private int repeatUntilEvents;
	
	private int monthlyOption=MONTHLY_SAME_DAY;
	
	public Calendar getRepeatUntilDate() {
		return repeatUntilDate;
	}
	public void setRepeatUntilDate(Calendar repeatUntilDate) {
		this.repeatUntilDate = repeatUntilDate;
	}
	public int getMonthlyOption() {
		return monthlyOption;
	}
	public void setMonthlyOption(int monthlyOption) {
		this.monthlyOption = monthlyOption;
	}
	public Object getRepeatUntilObject() {
		return repeatUntilObject;
	}
	public void setRepeatUntilObject(Object repeatUntilObject) {
		this.repeatUntilObject = repeatUntilObject;
	}
	public ArrayList<Integer> getWeekList() {
		// Returns the list itself, so adding to it changes this object's weekdays.
		return weekList;
	}
	public void setWeekList(ArrayList<Integer> weekList) {
		this.weekList = weekList;
	}
	public int getRepeatUntilEvents() {
		return repeatUntilEvents;
	}
	public void setRepeatUntilEvents(int repeatUntilEvents) {
		this.repeatUntilEvents = repeatUntilEvents;
	}
	private ArrayList<Integer> weekList=new ArrayList<Integer>();
	
	
	public int getNumberOfRepeatIntervals() {
		return numberOfRepeatIntervals;
	}
	public void setNumberOfRepeatIntervals(int numberOfRepeatIntervals) {
		this.numberOfRepeatIntervals = numberOfRepeatIntervals;
	}
	
	public int getRepeatUntil() {
		return repeatUntil;
	}
	public void setRepeatUntil(int repeatUntil) {
		this.repeatUntil = repeatUntil;
	}

	public int getRepeatInterval() {
		return repeatInterval;
	}
	public void setRepeatInterval(int repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

}
