/*
 * Shows a patient's vital-sign history as AChartEngine time charts, under a header of patient
 * details and actions. onStart reads the arguments and binds the views once per view, and onResume
 * starts PatientVitalGraphsTask, which fetches the history off the UI thread behind a progress
 * dialog. On success, onPostExecute builds one tab label per vital, draws the first vital's chart,
 * fills the header and reveals the root view; on failure or empty data it leaves the screen.
 * Drawing a vital goes through shared fields: createRenderer stores graphRenderer, the dataset
 * methods store dataSet and set its X axis start, and createVitalGraph reads both. So the renderer
 * must be built before the dataset.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.EChartVitalHistory;
import com.fenranex.aconyx.mcf.echart.EChartVitalHistoryMain;
import com.fenranex.aconyx.mcf.echart.EChartVitalObservation;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Implements OnClickListener so the header, notes, title and communication views all route into
 * one onClick that switches on the view id.
 */
public class VitalSignGraphFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Holds one inflated chart at a time; drawVitalHistoryGraph empties it before adding the new
	 * chart.
	 */
	private LinearLayout chartLayoutContainer;

    /**
     * Width in pixels of base_layout_charts, recorded by the one-shot layout listener in
     * initViews; it stays 0 until that first layout pass runs, and it sizes both the header labels
     * and the chart view.
     */
    private int screenWidth;
    /**
     * Root layout, hidden in initViews until onPostExecute succeeds; onStart also compares it with
     * the current view's root to decide whether views must be bound again.
     */
    private RelativeLayout mParentView;
    private RelativeLayout mHeader;
    private ImageView mImgAvtar;
    private ImageView mConfidential;
    private EChartPatient mPatientInfo;
    private TextView mTitleLeft;
	private TextView mTitleCentre;
	private TextView mTitleRight;
    /**
     * Host activity saved in onAttach; used for toasts, inflating, starting screens and finishing,
     * and cast to the listener interfaces.
     */
    private Activity actContext;
    /**
     * Replaced on every drawVitalHistoryGraph call; createVitalGraph uses whichever renderer and
     * dataset were stored last.
     */
    private XYMultipleSeriesRenderer graphRenderer;
    private XYMultipleSeriesDataset dataSet;

    private MCPatientAvatarDownloader patientAvtarDownloader;

    /**
     * Both come from the arguments and are passed to the fetch task as params[0] and params[1];
     * they stay null when no arguments were set.
     */
    private String mPatientId = null;
    private String mPatientMRNStr = null;
    /**
     * Read from "call_attachment" and "pat_rec_att"; together with hideClinician they decide the
     * right title button's state and what the right button and header taps do.
     */
    private boolean isAttachment;
    private boolean isMsgAttachment;
	private boolean hideClinician;
    /**
     * Either callback stays null when the host does not implement its interface, because onAttach
     * swallows the cast failure; the tablet paths of onClick call them.
     */
    private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
    private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
    private TextView mAddNotes;

    private TextView txtPatientFullName;
    private TextView txtPatientAge;
    private TextView txtPatientGender;
    private ImageView imgPatientGender;
    private TextView mPatientRoomLocationName;
    private TextView mPatientRoomLocation;
    private TextView txtPatientMRN;
    private TextView mPatientBedId;

    private LinearLayout patientCommunicationlayout;
    private LinearLayout videoCallLayout;
    private LinearLayout audioCallLayout;
    private LinearLayout messageLayout;
	/**
	 * Read from "device_flag"; the header tap is enabled only when it is null, empty or "0", and
	 * it is copied into the report attachments built in onClick.
	 */
	private String visiDeviceFlag;

	/**
	 * Only inflates; every view lookup waits until onStart, through getView().
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.patient_vital_sign_graph, container, false);

		return rootView;
	}
	
	/**
	 * Each cast has its own try block, so a host that implements only one of the two interfaces
	 * still gets that callback set.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
		try{
			mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) activity;
		}catch (ClassCastException e) {
		}
        try{
            mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) activity;
        }catch (ClassCastException e) {
        }
	}

	
	@Override
	public void onStart() {
		super.onStart();
		//Get the data stored in bundle and set it
		Bundle bundle = getArguments();
		if (bundle != null) {
			extractDataFromBundle(bundle);
		}
		// initViews runs only once per view. onStart can run again after the fragment is stopped,
		// and mParentView being the current view's root shows the views are already bound.
		if (mParentView == null || getView().findViewById(R.id.root_layout) != mParentView) {
			initViews();
		}

		if (isAttachment) {
			mTitleRight.setVisibility(View.INVISIBLE);
		}

		// A message attachment turns the right button into a plain Attach label with no
		// background; onClick then returns a report attachment instead of opening a clinician
		// list.
		if (isMsgAttachment) {
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		// This check runs after the attachment checks; a call attachment without a message
		// attachment keeps the INVISIBLE state chosen above.
		if ((getActivity() instanceof MCTStaffAssignment) || hideClinician) {
			mTitleRight.setVisibility(View.GONE);
		} else if (!isAttachment || isMsgAttachment) {
			mTitleRight.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// NOTE: refresh date formats
		MCFHelper.getInstance(actContext).refreshDateFormats(actContext);

		// A new task runs on every resume, so coming back to the fragment fetches the history
		// again and rebuilds labels and chart; the thread pool executor lets it run alongside
		// other AsyncTasks.
		PatientVitalGraphsTask graphsTask = new PatientVitalGraphsTask();
		graphsTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr);
	}

	/**
	 * Missing keys give null for the strings and false for the booleans, which is the plain,
	 * non-attachment view with no device flag.
	 */
	public void extractDataFromBundle(Bundle data) {
		mPatientId = data.getString("patient_id");
		mPatientMRNStr = data.getString("patient_mrn");
		isAttachment = data.getBoolean("call_attachment");
		isMsgAttachment = data.getBoolean("pat_rec_att");
		hideClinician = data.getBoolean("KEY_HIDE_CLINICIAN");
		visiDeviceFlag = data.getString("device_flag");
	}
	
	/**
	 * Binds the header titles, chart container, layout listener, avatar downloader and
	 * communication row; the patient-specific header fields are filled later by updatePatientInfo.
	 */
	private void initViews() {
		mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
		Drawable d = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);
		mTitleCentre = (TextView) getView().findViewById(R.id.patient_header_centre);
		mTitleCentre.setText(R.string.lbl_vital_sign_graph);
		mTitleRight = (TextView) getView().findViewById(R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);
		
		chartLayoutContainer = (LinearLayout) getView().findViewById(R.id.layout_charts);

		mParentView = (RelativeLayout) getView().findViewById(R.id.root_layout);
		// Kept hidden so the empty header and chart area are not shown while loading; only the
		// success path of onPostExecute makes it visible.
		mParentView.setVisibility(View.INVISIBLE);
		final RelativeLayout baseChartLayout = (RelativeLayout) getView().findViewById(R.id.base_layout_charts);
		ViewTreeObserver vto = baseChartLayout.getViewTreeObserver(); 
		// The listener records the width after the first layout and then removes itself, so later
		// relayouts never change screenWidth.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override
		    public void onGlobalLayout() { 
		    	screenWidth = baseChartLayout.getWidth(); 
		    	baseChartLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		     } 
		});


        // The avatar downloader instance comes from getInstance, and its placeholder is set again
        // on every bind.
        patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
        patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
                MobileCare.app.getResources(), R.drawable.avatar));

        patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
        videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
        audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
        messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);

        videoCallLayout.setOnClickListener(this);
        audioCallLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);


        // The call and message row is shown only when the monitor feature is enabled and not
        // expired; updatePatientInfo applies the same check to Add Notes.
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
            patientCommunicationlayout.setVisibility(View.VISIBLE);
        } else {
            patientCommunicationlayout.setVisibility(View.GONE);
        }
	}

    /**
     * Called only from the success path of onPostExecute, after mPatientInfo is set, so the header
     * and notes listeners registered here always find patient data in onClick.
     */
    private void updatePatientInfo(EChartPatient patient) {

        mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
        patientAvtarDownloader.downloadPatientAvatar(mPatientId, patient.getPatientAvatarLUT(), mImgAvtar, patient.getFullName());

        mHeader = (RelativeLayout) getView().findViewById(R.id.patient_header);
		// With any other device flag the header gets no click listener here, so tapping it does
		// nothing.
		if (visiDeviceFlag == null || visiDeviceFlag.isEmpty() || visiDeviceFlag.equals("0")) {
			mHeader.setOnClickListener(this);
		}

        txtPatientFullName = (TextView)getView().findViewById(R.id.patient_full_name);
        txtPatientFullName.setText(patient.getFullName());

        txtPatientAge = (TextView)getView().findViewById(R.id.patient_age);
        txtPatientGender = (TextView)getView().findViewById(R.id.patient_gender);

        // An age of "45" shows as "45 | "; when the age is null or empty, both the age and gender
        // texts are hidden, though the gender text is still set below.
        if (patient.getAge()!=null && !patient.getAge().isEmpty()) {
            txtPatientAge.setText(patient.getAge() + " | ");
        } else {
            txtPatientAge.setVisibility(View.GONE);
            txtPatientGender.setVisibility(View.GONE);
        }
        txtPatientGender.setText(patient.getGender());

        txtPatientMRN = (TextView)getView().findViewById(R.id.patient_mr);
        txtPatientMRN.setText(getString(R.string.mrn)+" "+patient.getPatientMRN());

        mPatientRoomLocationName = (TextView) getView().findViewById(R.id.patient_room_location_name);
        String roomLoc = patient.getRoomLocationName();
        if (roomLoc != null && !roomLoc.isEmpty()) {
            // Inside this branch roomLoc is non-empty, so a space is always appended: "North"
            // shows as "North ".
            roomLoc = roomLoc.equalsIgnoreCase("") ? roomLoc : roomLoc + " ";
            mPatientRoomLocationName.setText(roomLoc);
        } else {
            mPatientRoomLocationName.setVisibility(View.GONE);
        }

        mPatientRoomLocation = (TextView) getView().findViewById(R.id.patient_room_location);
        String loc_name = patient.getRoomLocation();
        if (loc_name != null && !loc_name.isEmpty()) {
            // Likewise ", " is always appended here: "5A" shows as "5A, ", ahead of the bed text.
            loc_name = loc_name.equalsIgnoreCase("") ? loc_name : loc_name + ", ";
            mPatientRoomLocation.setText(loc_name);
        } else {
            mPatientRoomLocation.setVisibility(View.GONE);
        }

        mPatientBedId = (TextView) getView().findViewById(R.id.patient_room_bed_id);
        // The bed view is hidden when the formatter returns an empty string for the room and bed
        // ids.
        String bedLocation = MCUtil.formatPatientBedLocation(patient.getRoomId(),patient.getBedId());
        if (!bedLocation.isEmpty()) {
            mPatientBedId.setText(bedLocation);
        } else {
            mPatientBedId.setVisibility(View.GONE);
        }

        imgPatientGender = (ImageView) getView().findViewById(R.id.patient_gender_icon);
        // Only "M" or "F", in either case, set an icon; any other gender leaves the icon view as
        // laid out.
        if (patient.getGender().equalsIgnoreCase("M")) {
            imgPatientGender.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
        } else if(patient.getGender().equalsIgnoreCase("F")) {
            imgPatientGender.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
        }

        mConfidential = (ImageView) getView().findViewById(R.id.patient_conf_icon);
        // The confidential icon is shown for "Y" (either case) or "1"; otherwise it keeps the
        // layout's visibility.
        if (patient.getConfidential().equalsIgnoreCase("Y") || patient.getConfidential().equalsIgnoreCase("1")) {
            mConfidential.setVisibility(View.VISIBLE);
        }

		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
		// The layout may not contain addNotes, hence the null check before any use.
		if (mAddNotes != null) {
			if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
				mAddNotes.setVisibility(View.VISIBLE);
			} else {
				mAddNotes.setVisibility(View.GONE);
			}
			mAddNotes.setOnClickListener(this);
		}

    }
	
	/**
	 * Builds one header label per vital; the first label starts selected and its chart is drawn at
	 * once, and tapping any label reselects it and redraws. On tablets the labels share the row
	 * equally by weight; on phones each gets a fixed width.
	 */
	private void setUpGraphViews(List<EChartVitalHistory> vitalHistoryList) {
		final LinearLayout chartHeaderLayout = (LinearLayout) getView().findViewById(R.id.layout_chart_header);
		
		// Cleared first so a refetch on resume does not duplicate the labels.
		chartHeaderLayout.removeAllViews(); // remove all to add new
		// size is never zero here, because onPostExecute calls this only with a non-empty list;
		// the division below relies on that.
		int size = vitalHistoryList.size();
		int totalWidth = screenWidth-10;
		int vitalTextWidth = totalWidth/size;
		for (int i = 0; i < size; i++) {
			final EChartVitalHistory vitalHistory = vitalHistoryList.get(i);

			final TextView txtVitalLabel = new TextView(actContext);
			
			if (MobileCare.sIsTablet) {
				txtVitalLabel.setLayoutParams(new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			} else {
				int width = actContext.getResources().getDimensionPixelSize(
						R.dimen.vital_label_width);
				txtVitalLabel.setLayoutParams(new LinearLayout.LayoutParams(width, 
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			txtVitalLabel.setText(vitalHistory.getVitalName());
			txtVitalLabel.setTextAppearance(actContext, android.R.style.TextAppearance_Medium);
			txtVitalLabel.setGravity(Gravity.CENTER);
			txtVitalLabel.setTextColor(Color.DKGRAY);
			// The later setTypeface call sets the style, so a selected label ends up italic with
			// the border background.
			if (i==0) {
				txtVitalLabel.setTypeface(null, Typeface.BOLD);
				txtVitalLabel.setTypeface(null, Typeface.ITALIC);
				txtVitalLabel.setBackgroundResource(R.drawable.border);
				drawVitalHistoryGraph(vitalHistory);
			} else {
				txtVitalLabel.setTypeface(null, Typeface.NORMAL);
				txtVitalLabel.setBackgroundColor(Color.WHITE);
				txtVitalLabel.setBackgroundResource(0);
				
			}
			
			// The click resets every child in the header row, then styles the tapped label as
			// selected and redraws its vital. The cast at each child assumes the row holds only
			// the labels added here.
			txtVitalLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// perform vibration
					MCUtil.performClickVibrate();
				
					int childCount = chartHeaderLayout.getChildCount();
					for (int i = 0; i < childCount; i++) {
						TextView textView = (TextView)chartHeaderLayout.getChildAt(i);
						textView.setTypeface(null, Typeface.NORMAL);
						textView.setBackgroundColor(Color.WHITE);
						textView.setBackgroundResource(0);
						
						txtVitalLabel.setTypeface(null, Typeface.BOLD);
						txtVitalLabel.setTypeface(null, Typeface.ITALIC);
						txtVitalLabel.setBackgroundResource(R.drawable.border);
					}
					drawVitalHistoryGraph(vitalHistory);
				}
			});
			
			chartHeaderLayout.addView(txtVitalLabel);
		}

	}

	/**
	 * Picks the Y range by vital name, builds the renderer and then the dataset, which sets the X
	 * axis start on that renderer. It then builds the chart into a freshly inflated vital_graph
	 * layout and swaps it into the container. The parameter is a single vital's history despite
	 * its name.
	 */
	private void drawVitalHistoryGraph(EChartVitalHistory vitalHistoryList) {
		int numOfGraphs = 1;
		LinearLayout linGraph = (LinearLayout) actContext.getLayoutInflater().inflate(
				R.layout.vital_graph, null);
		// setup dataset and renders
		if (vitalHistoryList.getVitalName().equalsIgnoreCase("BP")) {
			// use 2 graphs
			numOfGraphs = 2;
			createRenderer(numOfGraphs, vitalHistoryList.getVitalUnit(), 50, 200);
			createDataSetForBloodPressure(vitalHistoryList.getVitalData(), numOfGraphs);
		} else {
			// default y axis
			int ymin = 0;
			int ymax = 150;
			// change ranges for different vitals
			if (vitalHistoryList.getVitalName().equalsIgnoreCase("T")) {
				ymin = 94;
				ymax = 106;
			} else if (vitalHistoryList.getVitalName().equalsIgnoreCase("O2")) {
				ymin = 80;
				ymax = 100;
			} else if (vitalHistoryList.getVitalName().equalsIgnoreCase("HR")) {
				ymin = 30;
				ymax = 180;
			} else if (vitalHistoryList.getVitalName().equalsIgnoreCase("RR")) {
				ymin = 4;
				ymax = 45;
			}
		
			createRenderer(numOfGraphs, vitalHistoryList.getVitalUnit(), ymin, ymax);
			createDataSet(vitalHistoryList.getVitalData(), vitalHistoryList.getVitalName());
		}
		
		createVitalGraph(linGraph, numOfGraphs);
		
		// refresh layout
		chartLayoutContainer.removeAllViews();
		chartLayoutContainer.addView(linGraph);
	}

	/**
	 * numOfGraphs must be 1 or 2, the lengths of colors and styles. The new renderer is also
	 * stored in graphRenderer, which the dataset methods and createVitalGraph read.
	 */
	private XYMultipleSeriesRenderer createRenderer(int numOfGraphs, String yLable,double yMin, double yMax) {
		int[] colors = new int[] { Color.CYAN, Color.RED };
		PointStyle[] styles = new PointStyle[] {PointStyle.DIAMOND, PointStyle.SQUARE };

		XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
		graphRenderer = multipleRenderer;
		// AChartEngine takes margins as top, left, bottom, right; the larger left and bottom
		// margins leave room for the Y title and the rotated date labels.
		multipleRenderer.setMargins(new int[] { 30, 100, 83, 30 });
		multipleRenderer.setLegendTextSize(getResources().getDimension(
				R.dimen.mc_graph_legend_size));
		multipleRenderer.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.mc_graph_axis_size));
		multipleRenderer.setLabelsTextSize(getResources().getDimension(
				R.dimen.mc_graph_label_size));
		multipleRenderer.setPointSize(10f);


		multipleRenderer.setAxesColor(Color.BLACK);
		multipleRenderer.setLabelsColor(Color.BLACK);
		multipleRenderer.setXTitle("\n"+getString(R.string.lbl_days));
		multipleRenderer.setYTitle(yLable);
		multipleRenderer.setXLabelsPadding(20f);
		multipleRenderer.setXLabelsAngle(-45f);
		multipleRenderer.setYLabelsPadding(20f);
		multipleRenderer.setYAxisMin(yMin);
		multipleRenderer.setYAxisMax(yMax);
		multipleRenderer.setShowGrid(true);
		multipleRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multipleRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		multipleRenderer.setApplyBackgroundColor(true);
		multipleRenderer.setBackgroundColor(Color.WHITE);
		multipleRenderer.setMarginsColor(Color.WHITE);
		multipleRenderer.setZoomButtonsVisible(true);
		// renderer for multiple series
		for (int i = 0; i < numOfGraphs; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setLineWidth(5.0f);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			multipleRenderer.addSeriesRenderer(r);
		}

		return multipleRenderer;
	}

	/**
	 * Plots observations in list order with their observation time as X. A value that fails to
	 * parse is plotted as 0 rather than dropped, so each observation keeps a point.
	 */
	private XYMultipleSeriesDataset createDataSet(List<EChartVitalObservation> obsevationList, String obsName) {
		dataSet = new XYMultipleSeriesDataset();

		// result time
		long[] resultDate = new long[obsevationList.size()];
		int i = 0;
		for (EChartVitalObservation obs : obsevationList) {
			resultDate[i] = obs.getObservationTime();
			i++;
		}

        // With 8 observations the initial X axis minimum is the time of the observation at index
        // 5; with 5 or fewer the renderer keeps its own range. graphRenderer must already exist,
        // which drawVitalHistoryGraph ensures.
        if (resultDate.length > 5) {
            graphRenderer.setXAxisMin(resultDate[5]);
        }
		
		TimeSeries acceptedSeries = new TimeSeries(obsName);

		int size = obsevationList.size();
		for (int k = 0; k < size; k++) {
			double vitalValue = 0;
			try {
				vitalValue = Double.parseDouble(obsevationList.get(k).getObservationValue());
			} catch (NumberFormatException e) {
				vitalValue = 0;
			}
			acceptedSeries.add(resultDate[k], vitalValue);
		}
		dataSet.addSeries(acceptedSeries);
		return dataSet;
	}

	/**
	 * Each value is split on "/": "120/80" gives systolic 120 and diastolic 80. "120" alone has no
	 * second part, so diastolic becomes 0 with a toast; a non-numeric part becomes 0 with its own
	 * toast. resultDate and both value arrays share one index per observation.
	 */
	private XYMultipleSeriesDataset createDataSetForBloodPressure(List<EChartVitalObservation> obsevationList, int numOfSeries) {

		String []seriesNames = new String[] { getString(R.string.lbl_systolic), getString(R.string.lbl_diastolic) };
		
		dataSet = new XYMultipleSeriesDataset();

		// result time
		long[] resultDate = new long[obsevationList.size()];
		int i = 0;
		List<double[]> values = new ArrayList<double[]>(2);
		double []systolicArray = new double[obsevationList.size()];
		double []diastolicArray = new double[obsevationList.size()];
		int index = 0;
		for (EChartVitalObservation obs : obsevationList) {
			resultDate[i] = obs.getObservationTime();
			i++;
			String bpValues = obs.getObservationValue();
			String []bpSplit = bpValues.split("/");
			try {
				systolicArray[index] = Double.parseDouble(bpSplit[0]);
			} catch (NumberFormatException e) {
				systolicArray[index] = 0;
				Toast.makeText(actContext, getResources().getString(R.string.data_not_valid), Toast.LENGTH_SHORT).show();
			}
			
			try {
				diastolicArray[index] = Double.parseDouble(bpSplit[1]);
			} catch (NumberFormatException e) {
				diastolicArray[index] = 0;
				Toast.makeText(actContext, getResources().getString(R.string.data_not_valid), Toast.LENGTH_SHORT).show();
			} catch (ArrayIndexOutOfBoundsException ex) {
				diastolicArray[index] = 0;
				Toast.makeText(actContext, getResources().getString(R.string.data_not_valid), Toast.LENGTH_SHORT).show();
			}

			
			index++;
		}
        // Same X axis start rule as createDataSet, applied to the shared graphRenderer.
        if (resultDate.length > 5) {
            graphRenderer.setXAxisMin(resultDate[5]);
        }

		values.add(systolicArray);
		values.add(diastolicArray);
		// numOfSeries is 2 from drawVitalHistoryGraph. Series k uses seriesNames[k] and
		// values.get(k), so systolic is series 0 and diastolic series 1, the order the chart's
		// click handler relies on.
		int length = numOfSeries;
		for (int k = 0; k < length; k++) {
			TimeSeries acceptedSeries = new TimeSeries(seriesNames[k]);
			double[] y = values.get(k);
			int size = y.length;
			for (int x = 0; x < size; x++) {
				acceptedSeries.add(resultDate[x], y[x]);
			}
			dataSet.addSeries(acceptedSeries);
		}
		return dataSet;
	}
	
	 /**
     * Builds the chart into a view by getting the GraphicalView object from
     * achartengine
     */
	private void createVitalGraph(LinearLayout linChart, final int numOfGraphs) {

		// The chart goes into graph_layout of the inflated vital_graph layout; the format string
		// puts time and date on two lines of each X label.
		LinearLayout chartLayout = (LinearLayout) linChart
				.findViewById(R.id.graph_layout);
		final GraphicalView vitalChart = ChartFactory.getTimeChartView(actContext, dataSet,
				graphRenderer, "HH:mm \n yyyy-MM-dd");
		
		// Clicks are enabled with a 10 pixel selectable buffer, so a tap near a point resolves to
		// it through getCurrentSeriesAndPoint.
		graphRenderer.setClickEnabled(true);
	    graphRenderer.setSelectableBuffer(10);
	    // totalWidth - any margins or padding
	    chartLayout.addView(vitalChart, screenWidth - 20, LinearLayout.LayoutParams.MATCH_PARENT);
	    vitalChart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// perform vibration
				MCUtil.performClickVibrate();
				SeriesSelection seriesSelection = vitalChart.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					// The X value is the observation time given to the series, read back as
					// milliseconds for the Date.
					long xValue = (long)seriesSelection.getXValue();
					Date date = new Date(xValue);
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String dateFormatted = format.format(date);
					double value = seriesSelection.getValue();
					// Whole numbers are shown without a decimal part; other values, such as a
					// temperature of 98.6, are shown as recorded.
					String valueInt = value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
					// Only the BP chart has two series; its series index picks the systolic or
					// diastolic label for the toast.
					if (numOfGraphs == 2) {
						int indexOfGraph = seriesSelection.getSeriesIndex();
						String nameOfgraph = indexOfGraph == 0 ? getString(R.string.lbl_systolic) : getString(R.string.lbl_diastolic);
						Toast.makeText(actContext, nameOfgraph+" recorded on "+dateFormatted+" : "+valueInt, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(actContext, dateFormatted+" : "+valueInt, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	
	/**
	 * For request code 1111 with RESULT_OK, the returned data is passed up as the host's own
	 * result and the host finishes; other results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1111) {
			if (resultCode == Activity.RESULT_OK) {
				actContext.setResult(Activity.RESULT_OK, data);
				actContext.finish();
			}	
		}
	}

	/**
	 * On tablets the back press lets the host decide what to pop; on phones the hosting activity
	 * simply finishes.
	 */
	public void selDeviceBack() {
		if (MobileCare.sIsTablet) {
			actContext.onBackPressed();
		} else {
			actContext.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// perform vibration
		MCUtil.performClickVibrate();

		int id = v.getId();
		// Add Notes does nothing during a message attachment. On tablets the host is cast to
		// OnAttachmentSelectedListener and given an attachment with only id, MRN and device flag
		// filled, plus code 18. On phones the notes screen opens with the device flag from
		// mPatientInfo.
		if (id == R.id.addNotes) {
				if (!isMsgAttachment) {
					if (MobileCare.sIsTablet) {
						EChartReportAttachment echartReportInfo = new EChartReportAttachment(
								mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), "",
								"", "", "", "", "", visiDeviceFlag);
						final PatientHomeFragment.OnAttachmentSelectedListener iAttachment = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
						if (iAttachment != null) {
							iAttachment.onAttachmentSelectListener(echartReportInfo, isAttachment, isMsgAttachment, 18);
						} else {
							PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),
									mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
						}
					} else {
						PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(),
								mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
					}
				}

		} else if (id == R.id.patient_header_left) {
				selDeviceBack();

		} else if (id == R.id.patient_header_right_most) {
				// Report id "4" and the name "Vital signs - Graphical trending" are passed on all
				// four paths: tablet attach callback, tablet contact dialog, phone result intent,
				// and phone clinician list.
				if (MobileCare.sIsTablet) {
					if (isMsgAttachment){
						EChartReportAttachment echartReportInfo = new EChartReportAttachment(mPatientInfo.getPatientId(),
								mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(4),
								"Vital signs - Graphical trending", "", "", "", visiDeviceFlag);
						// Relies on the host implementing OnPatientReportAttachment, since
						// onAttach leaves the callback null otherwise.
						mReportAttachedCallBack.onPatientReportAttached(echartReportInfo);
					} else {
						new ContactDialog(actContext,
								mPatientInfo.getPatientId(),
								mPatientInfo.getPatientMRN(),
								mPatientInfo.getFullName(), String.valueOf(4),
								"Vital signs - Graphical trending", "", "", "").show();
					}
				} else {
					if (isMsgAttachment) {
						// The extras reuse the argument keys this fragment reads ("patient_id",
						// "patient_mrn", "device_flag") plus the report fields; lab and imaging
						// fields are empty.
						Intent iAttachment = new Intent();
						iAttachment.putExtra("patient_id", mPatientInfo.getPatientId());
						iAttachment.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
						iAttachment.putExtra("patient_name", mPatientInfo.getFullName());
						iAttachment.putExtra("report_id", String.valueOf(4));
						iAttachment.putExtra("report_name", "Vital signs - Graphical trending");
						iAttachment.putExtra("lab_result_id", "");
						iAttachment.putExtra("imaging_report_type", "");
						iAttachment.putExtra("imaging_report_no", "");
						iAttachment.putExtra("device_flag", visiDeviceFlag);
						actContext.setResult(Activity.RESULT_OK, iAttachment);
						actContext.finish();
					} else {
						MCAllContact.actionClinicianList(actContext,this.getClass().getName(),
								3, mPatientInfo.getPatientId(),
								mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(4),
								"Vital signs - Graphical trending", "", "", "", visiDeviceFlag);
					}
				}

		} else if (id == R.id.patient_header) {
                // Tablets always delegate to the host callback with both flags. Phones open the
                // home screen variant matching the flags: message attachment, call attachment, or
                // plain. They then finish this activity below.
                if (isMsgAttachment){
                    if (MobileCare.sIsTablet) {
                        mBackSelectCallBack.onPatientHeaderTapped(mPatientId,mPatientMRNStr, isAttachment, isMsgAttachment);
                    } else {
                        MCUtil.visitPatientHomeScreen(actContext, mPatientId, mPatientMRNStr);
                    }
                } else if (isAttachment) {
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(actContext,this
							.getClass().getName(), mPatientId,mPatientMRNStr, isAttachment);
					}
                }else{
					if (MobileCare.sIsTablet) {
						mBackSelectCallBack.onPatientHeaderTapped(mPatientId,mPatientMRNStr, isAttachment, isMsgAttachment);
					} else {
						MCPatientHomeScreen.actionMCPatientHomeScreen(actContext,this
							.getClass().getName(), mPatientId,mPatientMRNStr, false);
					}
                }

				if(!MobileCare.sIsTablet) {
					actContext.finish();
				}

		} else if (id == R.id.videoCallLayout) {
                // check contact presence
                PatientAsContactChecker contactChecker = new PatientAsContactChecker(
                        2, actContext,
                        mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

                    @Override
                    public void onContactPresence(Address patientAsContact) {
                        PatientAsContactChecker.makeVideoCall(actContext,patientAsContact);
                    }

                    @Override
                    public void onContactNotPresence(String reason) {
                        Toast.makeText(actContext, reason, Toast.LENGTH_SHORT).show();

                    }
                });
                contactChecker.execute();

		} else if (id == R.id.audioCallLayout) {
                // check contact presence
                PatientAsContactChecker contactChecker = new PatientAsContactChecker(
                        1, actContext,
                        mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

                    @Override
                    public void onContactPresence(Address patientAsContact) {
                        PatientAsContactChecker.makeAudioCall(actContext,patientAsContact);
                    }

                    @Override
                    public void onContactNotPresence(String reason) {
                        Toast.makeText(actContext, reason, Toast.LENGTH_SHORT).show();
                    }
                });
                contactChecker.execute();

		} else if (id == R.id.messageLayout) {
                // check contact presence
                PatientAsContactChecker contactChecker = new PatientAsContactChecker(
                        3, actContext,
                        mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {

                    @Override
                    public void onContactPresence(Address patientAsContact) {
                        PatientAsContactChecker.makeChatRequest(actContext,patientAsContact);
                    }

                    @Override
                    public void onContactNotPresence(String reason) {
                        Toast.makeText(actContext, reason, Toast.LENGTH_SHORT).show();
                    }
                });
                contactChecker.execute();
		}
	}

	/**
	 * An inner, non-static task, so its callbacks reach the fragment's fields and methods
	 * directly. Any of the three caught exceptions is logged and leaves the result null, which
	 * onPostExecute treats as a failed fetch.
	 */
	public class PatientVitalGraphsTask extends AsyncTask<String, Void, EChartVitalHistoryMain> {
		private int errorCode = 0;
		private String errorMessage = null;

		private MCCustomProgressDialog vitalGraphDialog;

		@Override
		protected EChartVitalHistoryMain doInBackground(String... params) {
			EChartVitalHistoryMain vitalReportsMain = null;
			MCController mcController = MCController.getInstance();
			try {
				// The param order, patient id then MRN, matches the arguments passed by onResume.
				vitalReportsMain = mcController.fetchPatientVitalHistory(
						params[0],// patientId
						params[1]);// patientMRN

			} catch (NetworkException exc) {
				errorCode = exc.getErrorCode();
				errorMessage = exc.getMessage();
				LogAdapter.trace("PatientVitalGraphsTask", exc);
			} catch (EChartException exc) {
				errorCode = exc.getErrorCode();
				errorMessage = exc.getMessage();
				LogAdapter.trace("PatientVitalGraphsTask", exc);
			} catch (IOException exc) {
				errorMessage = exc.getMessage();
				LogAdapter.trace("PatientVitalGraphsTask", exc);
			}

			return vitalReportsMain;
		}

		@Override
		protected void onPostExecute(EChartVitalHistoryMain list) {
			super.onPostExecute(list);
			// A null activity means the fragment is detached, so it returns before touching any
			// view.
			if (getActivity() == null) {
				return;
			}
			if (vitalGraphDialog != null && vitalGraphDialog.isShowing()) {
				vitalGraphDialog.dismiss();
			}
			
			// Success needs a result with patient info and a non-blank MRN; an MRN of "  " trims
			// to length 0 and takes the failure path, which adds the internet-down message.
			if (list != null && list.getPatientInfo() != null && 
					list.getPatientInfo().getPatientMRN() != null &&
					list.getPatientInfo().getPatientMRN().trim().length() != 0) {
				final List<EChartVitalHistory> vitalsList = list.getVitalHistoryList();
				// An empty history shows a toast and leaves the screen: a back press on tablets,
				// finish on phones.
				if (vitalsList == null || vitalsList.isEmpty()) {
					Toast.makeText(actContext, 
							getString(R.string.msg_no_vital_history_found),
							Toast.LENGTH_LONG).show();
					if (MobileCare.sIsTablet) {
						actContext.onBackPressed();
					} else {
						actContext.finish();
					}
				} else {
					// Graphs are built before mPatientInfo is set and the header filled; the root
					// view is shown last, only on this path.
					setUpGraphViews(vitalsList);
					mPatientInfo = list.getPatientInfo();
					updatePatientInfo(mPatientInfo);
					mParentView.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(actContext, actContext
						.getString(R.string.msg_no_vital_history_found) + " "
						+ actContext.getString(R.string.internet_down_msg),
						Toast.LENGTH_LONG).show();
				if (MobileCare.sIsTablet) {
					actContext.onBackPressed();
				} else {
					actContext.finish();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (vitalGraphDialog != null && vitalGraphDialog.isShowing()) {
				return;
			}
			vitalGraphDialog = new MCCustomProgressDialog(actContext,
					false,
					R.string.msg_fetch_vital_history);
			vitalGraphDialog.show();
		}
	}
}
