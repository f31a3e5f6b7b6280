/*
 * Binds a list of imaging reports to list rows that show only each report's procedure title.
 * getView inflates a row when none is recycled, caches its title view in a holder stored in the
 * row's tag, and reuses that holder for recycled rows.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.ReportAttachmentDownloader;
import com.fenranex.aconyx.mcf.echart.EChartImagingReport;

import java.util.List;

public class MCPatientImageReportAdapter extends BaseAdapter{
	private final ReportAttachmentDownloader mReportAttDownloader;

	/**
	 * Static and shared by all instances; each constructor replaces it with an inflater from its
	 * own activity.
	 */
	private static LayoutInflater inflater = null;
	private List<EChartImagingReport> mPatReportList;
	private MCStaticClasses.PatientReportListHolder mPatientReportListHolder;
	private final Activity mActivity;
	public MCPatientImageReportAdapter(Activity activity,
			List<EChartImagingReport> patientRptList) {
		// A null list leaves the field null, so getCount returns 0.
		if(patientRptList != null)
			this.mPatReportList = patientRptList;
		this.mActivity = activity;
		inflater = (LayoutInflater) mActivity .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sets a placeholder bitmap from the report_pic drawable on the downloader instance.
		mReportAttDownloader = ReportAttachmentDownloader.getInstance();
		mReportAttDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
						R.drawable.report_pic));
	}

	public int getCount() {
		if(mPatReportList != null){
			return mPatReportList.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		// Out-of-range positions return a new empty report; for example, -1 fails the position >
		// -1 test.
		if(mPatReportList != null && position > -1 && mPatReportList.size() > position){
			return mPatReportList.get(position);
		}
		return new EChartImagingReport();
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) { 
		View vi=convertView;
		// Recycled rows reuse the holder from their tag instead of looking the title view up
		// again.
		if(convertView==null){
			vi = inflater.inflate(R.layout.patient_image_report_row, null);
			mPatientReportListHolder = new MCStaticClasses.PatientReportListHolder();
			initialiseView(mPatientReportListHolder, vi);
		}else{
			mPatientReportListHolder = (MCStaticClasses.PatientReportListHolder)vi.getTag();
		}
		EChartImagingReport patientReport = mPatReportList.get(position);
		// procedure		
		mPatientReportListHolder.titleField.setText(patientReport.getProcedure());
		return vi;
	}

	private void initialiseView(MCStaticClasses.PatientReportListHolder patientReportListHolder, View vi){
		// Only the title view is cached, because getView sets nothing else on these rows.
		patientReportListHolder.titleField= (TextView) vi.findViewById(R.id.title_textview);

		vi.setTag(patientReportListHolder);
	}

}
