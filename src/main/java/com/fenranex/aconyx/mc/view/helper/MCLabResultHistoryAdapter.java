/*
 * Shows lab result history as an expandable list. Each group is one component from mDataHeader,
 * and its children are the observations stored in mData under that component's name. Group rows
 * show the name with its unit, and child rows show the formatted time, the value (red when
 * critical, otherwise grey) and any abnormal flag. Both kinds of row reuse recycled views by
 * keeping a LabResultDetailsListHolder as the view's tag, filling only the fields their own layout
 * has.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mcf.echart.MCLabResultDetailsHistory;
import com.fenranex.aconyx.mcf.echart.MCLabResultObservation;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter class to display historic details of lab results grouped by component name.
 * 
 * 
 */
public class MCLabResultHistoryAdapter extends BaseExpandableListAdapter {

	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private final ArrayList<MCLabResultDetailsHistory> mDataHeader;
	/**
	 * Every component name in mDataHeader must be a key here. HashMap.get returns null for a
	 * missing key, so getChild and getChildrenCount would throw NullPointerException.
	 */
	private final HashMap<String, List<MCLabResultObservation>> mData;
	private final Activity mActivity;

	/**
	 * Constructor
	 * 
	 * @param mActivity
	 * @param mDataHeader
	 * @param mData
	 */
	public MCLabResultHistoryAdapter(Activity mActivity,
			ArrayList<MCLabResultDetailsHistory> mDataHeader,
			HashMap<String, List<MCLabResultObservation>> mData) {

		this.mActivity = mActivity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.mDataHeader = mDataHeader;
		this.mData = mData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Children are found by name, not by group position: the group's component name selects
		// the list in mData, and the child position then indexes that list.
		return mData.get(mDataHeader.get(groupPosition)
				.getLabResultComponentName()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids do not follow an
		// observation if the data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.lab_result_list_row_expanded, null);
		}

		MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder = (MCStaticClasses.LabResultDetailsListHolder) convertView
				.getTag();
		if (labResultDetailsListHolder == null) {
			labResultDetailsListHolder = new MCStaticClasses.LabResultDetailsListHolder();
			initializeChildView(labResultDetailsListHolder, convertView);
		}

		// getChild does the name lookup, so this fails the same way when the name is missing.
		MCLabResultObservation labResultObservation = (MCLabResultObservation) getChild(
				groupPosition, childPosition);

		// Only the observation is needed to bind a child; the group position is passed along
		// unused by the binding.
		bindChildren(labResultDetailsListHolder, groupPosition,
				labResultObservation);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The child count is the size of the list stored under the group's component name.
		return mData.get(mDataHeader.get(groupPosition)
				.getLabResultComponentName()).size();

	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lab_result_details_header,
					null);
		}

		MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder = (MCStaticClasses.LabResultDetailsListHolder) convertView
				.getTag();
		// Group and child rows use the same holder class, but each is filled by its own
		// initializer.
		if (labResultDetailsListHolder == null) {
			labResultDetailsListHolder = new MCStaticClasses.LabResultDetailsListHolder();
			initializeGroupView(labResultDetailsListHolder, convertView);
		}

		MCLabResultDetailsHistory observationDetailsHistory = (MCLabResultDetailsHistory) getGroup(groupPosition);

		// The unit is appended unless it is null, empty, or the text "null" in any case. For
		// example, "Hemoglobin" with unit "g/dL" shows "Hemoglobin (g/dL)".
		if (observationDetailsHistory.getLabResultComponentUnit() == null || observationDetailsHistory.getLabResultComponentUnit().equalsIgnoreCase("null") || observationDetailsHistory.getLabResultComponentUnit().isEmpty()) {

			labResultDetailsListHolder.listheader
					.setText(observationDetailsHistory.getLabResultComponentName());

		} else {
			labResultDetailsListHolder.listheader
			.setText(observationDetailsHistory.getLabResultComponentName()+" ("+observationDetailsHistory.getLabResultComponentUnit()+")");
		}


		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so taps on observation rows trigger no selection.
		return false;
	}

	/**
	 * To initialize the View displayed for group.
	 * 
	 * @param labResultDetailsListHolder
	 * @param convertView
	 */
	private void initializeGroupView(
			MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder,
			View convertView) {
		// The group layout has only the header text, so the other holder fields stay null for
		// group rows.
		labResultDetailsListHolder.listheader = (TextView) convertView
				.findViewById(R.id.lab_result_details_header);
		convertView.setTag(labResultDetailsListHolder);
	}

	/**
	 * To initialize view displayed for children rows.
	 * 
	 * @param labResultDetailsListHolder
	 * @param convertView
	 */
	private void initializeChildView(
			MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder,
			View convertView) {
		// Child rows fill only the time, value and flag fields; listheader stays null for them.
		labResultDetailsListHolder.observationTime = (TextView) convertView
				.findViewById(R.id.observation_time);
		labResultDetailsListHolder.observationValue = (TextView) convertView
				.findViewById(R.id.observation_value);
		labResultDetailsListHolder.abnormalFlag = (TextView) convertView
				.findViewById(R.id.labdetail_flag);
		convertView.setTag(labResultDetailsListHolder);
	}

	/**
	 * To bind the data with views.
	 * 
	 * @param labResultDetailsListHolder
	 * @param groupPosition
	 * @param labResultObservation
	 */
	private void bindChildren(
			MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder,
			int groupPosition, MCLabResultObservation labResultObservation) {

		labResultDetailsListHolder.observationTime.setText(MCFHelper
				.getInstance(mActivity).formatDateTime(
						labResultObservation.getLabResultObservationTime()));
		labResultDetailsListHolder.observationValue
				.setText(labResultObservation.getLabResultObservationValue());

		// Only a critical value of exactly 1 turns the value red; any other number gives grey.
		if (labResultObservation.getCritical() == 1) {
			labResultDetailsListHolder.observationValue
					.setTextColor(mActivity.getResources()
							.getColor(R.color.red));
		} else {
			labResultDetailsListHolder.observationValue
					.setTextColor(mActivity.getResources().getColor(
							R.color.grey));
		}

		// getAbnormal must not return null; non-empty text shows the flag, and empty text hides it
		// so a recycled row does not keep an old flag.
		if (labResultObservation.getAbnormal().length() > 0) {
			labResultDetailsListHolder.abnormalFlag.setText(labResultObservation
					.getAbnormal());
			labResultDetailsListHolder.abnormalFlag.setVisibility(View.VISIBLE);
		} else {
			labResultDetailsListHolder.abnormalFlag.setVisibility(View.GONE);
		}
	}

}
