/*
 * Lists lab result details. Each row shows the test name with its unit, the value, the reference
 * range, the abnormal flag and the time, with value and unit in red when marked critical. Rows
 * that have past observations also get a nested list built from LabHistoryAdapter, and tapping the
 * row toggles between the value line and that history. The expanded state is stored on each
 * EChartLabResultDetail rather than on the view, so bindView reapplies it whenever a recycled row
 * is rebound, and every toggle calls notifyDataSetChanged to redraw from that state. The inner
 * adapter shares this adapter's static inflater and activity.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.view.ExpandableHeightListView;
import com.fenranex.aconyx.mcf.echart.EChartLabResultDetail;
import com.fenranex.aconyx.mcf.echart.MCLabResultObservation;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class to display lab result details with their trending
 * observations.
 * 
 */
public class MCLabResultDetailAdapter extends BaseAdapter {

	/**
	 * Static and shared by every instance and by LabHistoryAdapter; each new adapter replaces it
	 * with one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private final ArrayList<EChartLabResultDetail> mData;
	private final Activity mActivity;

	/**
	 * Constructor
	 * 
	 * @param mActivity
	 * @param mData
	 */
	public MCLabResultDetailAdapter(Activity mActivity,
			ArrayList<EChartLabResultDetail> mData) {
		this.mData = mData;
		this.mActivity = mActivity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final EChartLabResultDetail labresultDetail = mData.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.patient_labresult_detail_list_row, null);
		}

		// A null tag marks a newly inflated row whose views still need looking up.
		MCStaticClasses.LabResultDetailHolder listRowHolder = (MCStaticClasses.LabResultDetailHolder) convertView
				.getTag();

		if (listRowHolder == null) {

			listRowHolder = new MCStaticClasses.LabResultDetailHolder();

			initializeView(listRowHolder, convertView);
		}


		bindView(listRowHolder, labresultDetail);


		return convertView;
	}

	/**
	 * to bind data with views
	 *
	 * @param labresultDetail
	 */
	private void bindView(final MCStaticClasses.LabResultDetailHolder listRowHolder,
			final EChartLabResultDetail labresultDetail) {

		// The unit is appended to the name unless it is null, empty, or the text "null" in any
		// case. For example, "Glucose" with unit "mg/dL" shows "Glucose (mg/dL)", while unit
		// "NULL" shows just "Glucose".
		if (labresultDetail.getUnit() == null || labresultDetail.getUnit().equalsIgnoreCase("null") || labresultDetail.getUnit().isEmpty()) {

			listRowHolder.name.setText(labresultDetail.getName());

		} else {
			listRowHolder.name.setText(labresultDetail.getName()+" ("+labresultDetail.getUnit()+")");
		}

		listRowHolder.time.setText(MCFHelper.getInstance(MobileCare.app)
				.formatDateTime(labresultDetail.getObservationTime()));
		listRowHolder.value.setText(labresultDetail.getValue()
				.trim());
		// The unit view is blanked because the unit already appears in the name, but it still
		// takes the value's colour below.
		listRowHolder.unit.setText("");


		// Only a critical value of exactly 1 turns the value and unit red; any other number gives
		// black.
		if (labresultDetail.getCritical() == 1) {
			listRowHolder.value.setTextColor(mActivity.getResources()
					.getColor(R.color.red));
			listRowHolder.unit.setTextColor(mActivity.getResources()
					.getColor(R.color.red));

		} else {
			listRowHolder.value.setTextColor(mActivity.getResources()
					.getColor(R.color.black));
			listRowHolder.unit.setTextColor(mActivity.getResources()
					.getColor(R.color.black));

		}

		// The range is hidden when the minimum is null, or when both bounds are empty strings;
		// otherwise it reads min-max, so "70" and "110" give "70-110". The maximum is only checked
		// here when the minimum is empty.
		if (labresultDetail.getMinThreshold() == null
				|| (labresultDetail.getMinThreshold().equals("") && labresultDetail
						.getMaxThreshold().equals(""))) {
			listRowHolder.range.setVisibility(View.GONE);
		} else {
			listRowHolder.range.setText(labresultDetail.getMinThreshold()
					+ "-" + labresultDetail.getMaxThreshold());
			listRowHolder.range.setVisibility(View.VISIBLE);
		}

		// getAbnormal must not return null; any non-empty text is shown as the flag.
		if (labresultDetail.getAbnormal().length() > 0) {
			listRowHolder.flag.setVisibility(View.VISIBLE);
			listRowHolder.flag.setText(labresultDetail.getAbnormal());
		} else {
			listRowHolder.flag.setVisibility(View.GONE);
		}

		// The stored state is reapplied because a recycled row may still show the expanded or
		// collapsed state of another result.
		if (labresultDetail.isExpanded()) {
			listRowHolder.timeValueLayout.setVisibility(View.GONE);
			listRowHolder.trendingDetailsList.setVisibility(View.VISIBLE);
			listRowHolder.arrowExpand
					.setImageResource(R.drawable.ic_action_collapse);

		} else {
			listRowHolder.timeValueLayout.setVisibility(View.VISIBLE);
			listRowHolder.trendingDetailsList.setVisibility(View.GONE);
			listRowHolder.arrowExpand
					.setImageResource(R.drawable.ic_action_expand);
		}

		List<MCLabResultObservation> labresultObserVationList = labresultDetail
				.getLabresultObserVationList();

		// Only results with at least one past observation get a history list, an arrow and a row
		// click handler.
		if (labresultObserVationList != null
				&& labresultObserVationList.size() > 0) {

			// A new LabHistoryAdapter is built on every bind for the current result, so the nested
			// list always shows this result's observations.
			LabHistoryAdapter adapter = new LabHistoryAdapter(labresultDetail,
					labresultObserVationList);
			listRowHolder.trendingDetailsList.setAdapter(adapter);
			listRowHolder.trendingDetailsList.setExpanded(true);

			listRowHolder.arrowExpand.setVisibility(View.VISIBLE);

			// The toggle updates the flag on the data object plus the list and arrow at once.
			// notifyDataSetChanged then rebinds the rows, which also switches the time and value
			// line that this handler does not touch.
			listRowHolder.rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!labresultDetail.isExpanded()) {
						labresultDetail.setExpanded(true);
						listRowHolder.trendingDetailsList
								.setVisibility(View.VISIBLE);
						listRowHolder.arrowExpand
								.setImageResource(R.drawable.ic_action_collapse);

					} else {
						listRowHolder.trendingDetailsList
								.setVisibility(View.GONE);
						labresultDetail.setExpanded(false);
						listRowHolder.arrowExpand
								.setImageResource(R.drawable.ic_action_expand);
					}

					notifyDataSetChanged();
				}
			});

			// Tapping any history entry collapses the row the same way, clearing the flag before
			// the redraw.
			listRowHolder.trendingDetailsList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							listRowHolder.trendingDetailsList
									.setVisibility(View.GONE);
							labresultDetail.setExpanded(false);
							listRowHolder.arrowExpand
									.setImageResource(R.drawable.ic_action_expand);
							notifyDataSetChanged();
						}
					});

		} else {
			// With no history, both the list and the arrow are hidden, so a recycled row that had
			// history does not show it here.
			listRowHolder.trendingDetailsList.setVisibility(View.GONE);
			listRowHolder.arrowExpand.setVisibility(View.GONE);
		}

	}

	/**
	 * To initialize the views.
	 * 
	 * @param labResultDetailHolder
	 * @param convertView
	 */
	private void initializeView(
			MCStaticClasses.LabResultDetailHolder labResultDetailHolder, View convertView) {

		// Each view is looked up once and the holder is stored as the row's tag.
		labResultDetailHolder.name = (TextView) convertView
				.findViewById(R.id.labdetail_name);
		labResultDetailHolder.value = (TextView) convertView
				.findViewById(R.id.labdetail_value);
		labResultDetailHolder.unit = (TextView) convertView
				.findViewById(R.id.labdetail_unit);
		labResultDetailHolder.range = (TextView) convertView
				.findViewById(R.id.labdetail_range);
		labResultDetailHolder.flag = (TextView) convertView
				.findViewById(R.id.labdetail_flag);
		labResultDetailHolder.time = (TextView) convertView
				.findViewById(R.id.labdetail_time);
		labResultDetailHolder.timeValueLayout = (LinearLayout) convertView
				.findViewById(R.id.timeValueLayout);
		labResultDetailHolder.trendingDetailsList = (ExpandableHeightListView) convertView
				.findViewById(R.id.trendingDetailsList);
		labResultDetailHolder.arrowExpand = (ImageView) convertView
				.findViewById(R.id.arrowExpand);
		// The whole row is kept so bindView can attach the expand and collapse click to it.
		labResultDetailHolder.rowView = convertView;

		convertView.setTag(labResultDetailHolder);
	}

	/**
	 * Adapter class to display trending details.
	 * 
	 */
	private class LabHistoryAdapter extends BaseAdapter {

		/**
		 * The observations shown in one result's history list. labResultDetail supplies the name
		 * and unit for the header text.
		 */
		private final List<MCLabResultObservation> mHistoryArrayList;
		private EChartLabResultDetail labResultDetail;

		public LabHistoryAdapter(EChartLabResultDetail labresultDetail,
				List<MCLabResultObservation> mHistoryArrayList) {
			labResultDetail = labresultDetail;
			this.mHistoryArrayList = mHistoryArrayList;
		}

		@Override
		public int getCount() {
			// The list must not be null; the outer bindView only builds this adapter for a
			// non-empty list.
			return mHistoryArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mHistoryArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.lab_result_list_row_expanded, null);
			}

			// Same recycling pattern as the outer adapter: a null tag means the views still need
			// looking up.
			MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder = (MCStaticClasses.LabResultDetailsListHolder) convertView
					.getTag();
			if (labResultDetailsListHolder == null) {
				labResultDetailsListHolder = new MCStaticClasses.LabResultDetailsListHolder();
				initializeView(labResultDetailsListHolder, convertView);
			}

			bindView(labResultDetailsListHolder, position,
					mHistoryArrayList.get(position));

			return convertView;

		}

		/**
		 * to bind the details with views.
		 * 
		 * @param labResultDetailsListHolder
		 * @param position
		 */
		private void bindView(
				MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder,
				int position, MCLabResultObservation observationDetailsHistory) {

			// Each entry shows its formatted time and its value.
			labResultDetailsListHolder.observationTime.setText(MCFHelper
					.getInstance(mActivity).formatDateTime(
							observationDetailsHistory
									.getLabResultObservationTime()));
			labResultDetailsListHolder.observationValue
					.setText(observationDetailsHistory
							.getLabResultObservationValue());

			// Same critical rule as the main row, but non-critical values are grey here instead of
			// black.
			if (observationDetailsHistory.getCritical() == 1) {

				labResultDetailsListHolder.observationValue
						.setTextColor(mActivity.getResources().getColor(
								R.color.red));
			} else {
				labResultDetailsListHolder.observationValue
						.setTextColor(mActivity.getResources().getColor(
								R.color.grey));
			}

			// getAbnormal must not return null; an empty flag is hidden.
			if (observationDetailsHistory.getAbnormal().length() > 0) {
				labResultDetailsListHolder.abnormalFlag
						.setText(observationDetailsHistory.getAbnormal());
				labResultDetailsListHolder.abnormalFlag
						.setVisibility(View.VISIBLE);
			} else {
				labResultDetailsListHolder.abnormalFlag.setVisibility(View.GONE);
			}
			
			// The header stays hidden on every path below, and only its text changes: the name
			// alone when the unit is null, empty or "null", otherwise "Name (unit)" on the first
			// entry.
			labResultDetailsListHolder.listheader.setVisibility(View.GONE);

				if (labResultDetail.getUnit() == null || labResultDetail.getUnit().equalsIgnoreCase("null") || labResultDetail.getUnit().isEmpty()) {

					labResultDetailsListHolder.listheader
					.setText(labResultDetail.getName());

				} else {

					if (position == 0) {
						labResultDetailsListHolder.listheader
						.setVisibility(View.GONE);

						labResultDetailsListHolder.listheader
						.setText(labResultDetail.getName()+" ("+labResultDetail.getUnit()+")");
					} else {
						labResultDetailsListHolder.listheader
						.setVisibility(View.GONE);
					}
				}


		}

		/**
		 * to initialize the Views.
		 * 
		 * @param labResultDetailsListHolder
		 * @param convertView
		 */
		private void initializeView(
				MCStaticClasses.LabResultDetailsListHolder labResultDetailsListHolder,
				View convertView) {

			labResultDetailsListHolder.observationTime = (TextView) convertView
					.findViewById(R.id.observation_time);
			labResultDetailsListHolder.observationValue = (TextView) convertView
					.findViewById(R.id.observation_value);
			labResultDetailsListHolder.abnormalFlag = (TextView) convertView
					.findViewById(R.id.labdetail_flag);
			// The header text is held in the view with id unit in the expanded row layout.
			labResultDetailsListHolder.listheader = (TextView) convertView
					.findViewById(R.id.unit);

			convertView.setTag(labResultDetailsListHolder);
		}

	}

}
