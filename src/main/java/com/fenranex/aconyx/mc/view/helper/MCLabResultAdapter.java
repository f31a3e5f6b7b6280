/*
 * Lists lab results, one row per result, showing the formatted observation time and the
 * description. getView reuses recycled rows together with their tagged holder and looks up views
 * through initializeView only for new rows. bindView then fills in the result at that position.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mcf.echart.EChartLabResult;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.ArrayList;

/**
 *  Adapter class used to display lab result details 
 *
 */
public class MCLabResultAdapter extends BaseAdapter{

	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private  final ArrayList<EChartLabResult> mData;
	private final Activity mActivity;
	
	public MCLabResultAdapter(Activity activity, ArrayList<EChartLabResult> data) {
        mData = data;
        mActivity = activity;
		inflater = (LayoutInflater)mActivity. getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
		EChartLabResult eChartLabResultGroup = mData.get(position);
		
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.patient_lab_result_list_row, null);
        }
		
		// A newly inflated row carries no tag until initializeView sets one, so a null holder
		// marks a row whose views have not been looked up yet.
		MCStaticClasses.LabResultHolder labResultHolder = (MCStaticClasses.LabResultHolder) convertView.getTag();
		
		if (labResultHolder == null) {
			labResultHolder = new MCStaticClasses.LabResultHolder();
			initializeView(labResultHolder, convertView);
        }
		
		bindView(labResultHolder, eChartLabResultGroup);
		
		return convertView;
	}

	/**
	 * To bind data with views.
	 * @param labResultHolder
	 * @param eChartLabResultGroup
	 */
	private void bindView(MCStaticClasses.LabResultHolder labResultHolder,
			EChartLabResult eChartLabResultGroup) {

		// The observation time is passed through MCFHelper's formatDateTime for this activity
		// instead of being shown raw.
		labResultHolder.observationTime.setText(MCFHelper.getInstance(mActivity).formatDateTime(eChartLabResultGroup.getObservationTime()));
		labResultHolder.resultdescription.setText(eChartLabResultGroup.getDescription());
	}

	/**
	 * To initialize the views.
	 * @param labResultHolder
	 * @param convertView
	 */
	private void initializeView(MCStaticClasses.LabResultHolder labResultHolder, View convertView) {
		
		// The holder is stored as the row's tag at the end, so these lookups run once per inflated
		// row.
		labResultHolder.labResultRow = (LinearLayout)convertView.findViewById(R.id.lab_result_row);
		labResultHolder.observationTime = (TextView)convertView.findViewById(R.id.observation_time);
		labResultHolder.resultdescription = (TextView)convertView.findViewById(R.id.result_description);
		
		convertView.setTag(labResultHolder);
	}
 
	

}
