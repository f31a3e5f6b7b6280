/*
 * Lists AVBitrateStats entries, one row per entry, showing the time, upload and download bitrate
 * and loss percentage from the call_av_bitrate_list_row layout. Each row caches its four text
 * views in a CallAVBitrateHolder stored in the view tag. getView therefore looks the views up only
 * when a row is first inflated, and afterwards just rebinds the text.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.AVBitrateStats;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses.CallAVBitrateHolder;

import java.util.List;

/**Class MCCallAVBitrateAdapter is a custom adapter that
*  takes List of AVBitrateStats objects and
*   display them in list view*/
public class MCCallAVBitrateAdapter extends BaseAdapter {

	private final Activity mActivity;
	/**
	 * Kept by reference and may be null, in which case getCount returns 0 and no row is built.
	 */
	private final List<AVBitrateStats>  mData;
	/**
	 * Static, so it is shared across instances and reassigned by every constructor call.
	 */
	private static LayoutInflater inflater;

/** Constructor to take List of AVBitrateStats objects  
 * and create adapter*/
public MCCallAVBitrateAdapter(Activity activity, List<AVBitrateStats>  mData) {
	this.mData=mData;
	this.mActivity=activity;
	inflater = (LayoutInflater) mActivity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}

	
@Override
	public int getCount() {
		if(mData!=null){
			return mData.size();
		}
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the stats entry.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.call_av_bitrate_list_row, null);
		}
		// A reused row already holds its holder; a new one is set up through initializeView.
		CallAVBitrateHolder listRowHolder=(CallAVBitrateHolder) convertView.getTag();
			if(listRowHolder==null){
				listRowHolder=new CallAVBitrateHolder();
				initializeView(listRowHolder,convertView);
			}
			AVBitrateStats bitrateModel=mData.get(position);
				bindView(listRowHolder,bitrateModel);

		return convertView;
	}
	
/*Method to bind view with data*/
	private void bindView(CallAVBitrateHolder listRowHolder, AVBitrateStats bitrateModel) {
		
		// All four fields are rewritten on each bind, so a reused row shows no value from its
		// previous entry.
		listRowHolder.time.setText(bitrateModel.getmBitrateTime());
		listRowHolder.uploadRate.setText(bitrateModel.getUploadBitrate());
		listRowHolder.downloadRate.setText(bitrateModel.getDownloadBitrate());
		listRowHolder.lossPercent.setText(bitrateModel.getLossPercentage());
	}

	
/*Method to call all view from layout*/
	private void initializeView(CallAVBitrateHolder listRowHolder, View convertView) {
		listRowHolder.time = (TextView) convertView.findViewById(R.id.bitrate_time);
		listRowHolder.uploadRate = (TextView) convertView.findViewById(R.id.upload_bitrate);
		listRowHolder.downloadRate = (TextView) convertView.findViewById(R.id.download_bitrate);
		listRowHolder.lossPercent = (TextView) convertView.findViewById(R.id.loss_percent);
		convertView.setTag(listRowHolder);
	
	}

}
