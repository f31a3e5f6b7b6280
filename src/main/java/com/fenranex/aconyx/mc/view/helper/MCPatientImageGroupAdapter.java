/*
 * Binds a list of imaging reports to list rows, one row per report, showing the procedure title
 * plus optional status, order date and urgency lines. The list view calls getCount, getItem and
 * getView; getView inflates a row only when no recycled view is passed in and reuses the cached
 * sub-views otherwise. initialiseView fills a holder with the row's sub-views and stores it in the
 * row's tag, which is how recycled rows find their views again.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.ReportAttachmentDownloader;
import com.fenranex.aconyx.mcf.echart.EChartImagingReport;
import com.fenranex.aconyx.mcf.helper.MCFHelper;

import java.util.List;

public class MCPatientImageGroupAdapter extends BaseAdapter{
	private final ReportAttachmentDownloader mReportAttDownloader;


	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private List<EChartImagingReport> mPatReportList;
	/**
	 * Holds whichever row holder getView bound most recently; it is reassigned on every getView
	 * call.
	 */
	private MCStaticClasses.PatientReportListHolder mPatientReportListHolder;
	private final Activity mActivity;
	public MCPatientImageGroupAdapter(Activity activity,
			List<EChartImagingReport> patientRptList) {
		// With a null list the field stays null, so getCount returns 0 and the list shows no rows.
		if(patientRptList != null)
			this.mPatReportList = patientRptList;
		this.mActivity = activity;
		inflater = (LayoutInflater) mActivity .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Gives the downloader a placeholder bitmap decoded from the report_pic drawable each time
		// an adapter is built.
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
		// A position outside the list gets a new empty report instead of an exception; for
		// example, position 3 on a three-item list fails the size 3 > 3 test.
		if(mPatReportList != null && position > -1 && mPatReportList.size() > position){
			return mPatReportList.get(position);
		}
		return new EChartImagingReport();
	}

	/**
	 * The id is just the position, so ids change whenever items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) { 
		View vi=convertView;
		// A new row gets its sub-views looked up once and cached in the tag; a recycled row reads
		// the holder back, which only works for views built by initialiseView.
		if(convertView==null){
			vi = inflater.inflate(R.layout.patient_image_group_row, null);
			mPatientReportListHolder = new MCStaticClasses.PatientReportListHolder();
			initialiseView(mPatientReportListHolder, vi);
		}else{
			mPatientReportListHolder = (MCStaticClasses.PatientReportListHolder)vi.getTag();
		}
		EChartImagingReport patientReport = mPatReportList.get(position);
		// procedure		
		mPatientReportListHolder.titleField.setText(patientReport.getProcedure());

		//status		
		String status = patientReport.getReportStatus();		
		// Only a status of exactly the empty string hides the status line; any other text is
		// shown.
		if(status.equalsIgnoreCase("")){			
			mPatientReportListHolder.statusLayout.setVisibility(View.GONE);
		} else{			
			mPatientReportListHolder.statusField.setText(status);		
			mPatientReportListHolder.statusLayout.setVisibility(View.VISIBLE);
		} 
		//order date		
		if(patientReport.getOrderDate() > 0 ){			
			mPatientReportListHolder.collectedFromField.setText((MCFHelper.getInstance(mActivity).formatDateTime(patientReport.getOrderDate())));
			mPatientReportListHolder.dateLayout.setVisibility(View.VISIBLE);
		} else
		{
			mPatientReportListHolder.dateLayout.setVisibility(View.GONE);		
		} 		
		//urgency		
		String urgency = patientReport.getUrgency();		
		if(status.equalsIgnoreCase("")){
			mPatientReportListHolder.urgencyLayout.setVisibility(View.GONE);		
		} else{
			mPatientReportListHolder.urgencyLayout.setVisibility(View.VISIBLE);		
			mPatientReportListHolder.urgencyField.setText(urgency);		
		}
		mPatientReportListHolder.urgencyField.setText(urgency);
		return vi;
	}
	

	private void initialiseView(MCStaticClasses.PatientReportListHolder patientReportListHolder, View vi){
		patientReportListHolder.reportPic = (ImageView) vi.findViewById(R.id.img_report);
		patientReportListHolder.titleField= (TextView) vi.findViewById(R.id.title_textview);
		patientReportListHolder.statusLayout = (LinearLayout) vi.findViewById(R.id.status_layout);
		patientReportListHolder.statusField= (TextView) vi.findViewById(R.id.status_right_textview);
		patientReportListHolder.collectedFromField = (TextView) vi.findViewById(R.id.collected_right_textview);
		patientReportListHolder.urgencyLayout = (LinearLayout) vi.findViewById(R.id.urgency_layout);
		patientReportListHolder.urgencyField = (TextView) vi.findViewById(R.id.urgency_right_textview);
		patientReportListHolder.dateLayout = (LinearLayout) vi.findViewById(R.id.collected_layout);

		// Storing the holder in the tag lets getView skip findViewById lookups when the row is
		// recycled.
		vi.setTag(patientReportListHolder);
	}

	
}
