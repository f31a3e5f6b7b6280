/*
 * Mutable holder for a meeting's repeat rule: the pattern text, an end date kept as a string, an
 * occurrence count and a list of dates. ScheduleConfParser fills the first three from the Pattern,
 * EndDate and OccurenceCount elements.
 */
package com.fenranex.aconyx.mcf.mmc;

import java.util.ArrayList;

public class Recurrence {
	private int recurringOcurrence;
	private String recurringEndDate;
	private String repeatIntervalPattern;
	private ArrayList<String> recurringDateList;

	public int getRecurringOcurrence() {
		return recurringOcurrence;
	}

	public void setRecurringOcurrence(int recurringOcurrence) {
		this.recurringOcurrence = recurringOcurrence;
	}

	public String getRepeatIntervalPattern() {
		return repeatIntervalPattern;
	}

	public void setRepeatIntervalPattern(String repeatIntervalPattern) {
		this.repeatIntervalPattern = repeatIntervalPattern;
	}

	public String getRecurringEndDate() {
		return recurringEndDate;
	}

	public void setRecurringEndDate(String recurringEndDate) {
		this.recurringEndDate = recurringEndDate;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show here.
	 */
	public ArrayList<String> getRecurringDateList() {
		return recurringDateList;
	}

	public void setRecurringDateList(ArrayList<String> recurringDateList) {
		this.recurringDateList = recurringDateList;
	}

}
