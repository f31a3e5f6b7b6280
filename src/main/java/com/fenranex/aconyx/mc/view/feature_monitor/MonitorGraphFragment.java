/*
 * Fetches a patient's monitored vital-sign history in the background and shows it as a tappable
 * time chart, together with a patient header and buttons to contact clinicians, attach the report,
 * add notes, or call or message the patient. onStart reads the arguments and binds views, and
 * onResume starts the fetch. On success, the header is filled and one label is built per vital;
 * tapping a label rebuilds the shared renderer and dataset fields and swaps in a new chart.
 * Tablets report actions to the host activity's listener callbacks, while phones finish the
 * activity or start other screens.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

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
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientHomeScreen;
import com.fenranex.aconyx.mc.view.fragments.PatientHomeFragment;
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

public class MonitorGraphFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Host activity captured in onAttach. It is used for toasts, dialogs, inflating chart layouts,
	 * setting results and finishing.
	 */
	private Activity				mContext;
	
	private TextView				mTitleLeft;
	private TextView				mTitleCentre;
	private TextView				mTitleRight;
	
	private TextView				mPatientMRN;
	private TextView				mPatientAge;
	private TextView				mPatientGender;
	private TextView				mPatientFullName;
	private TextView				mPatientRoomLocationName;
	private TextView				mPatientRoomLocation;
	private TextView				mPatientBedId;
	private ImageView				mPatientGenderImageView;
	/**
	 * Communication row with video, audio and message actions. It is shown only while the monitor
	 * feature is licensed and not expired.
	 */
	private LinearLayout			patientCommunicationlayout, videoCallLayout, audioCallLayout, messageLayout;
	
	private RelativeLayout			mHeaderLayout;
	private ImageView				mAvtarImage;
	private ImageView				mConfidential;
	private RelativeLayout			mParentViewLayout;
	
	/**
	 * Patient id and MRN taken from the arguments. They are the fetch task's two parameters and
	 * are passed on when the header is tapped.
	 */
	private String					mPatientId;
	private String					mPatientMRNStr;
	
	private LinearLayout			mChartContainerLayout;
	private TextView 				mAddNotes;
	
	/**
	 * Renderer and dataset are replaced on every chart draw. createRenderer must run before the
	 * dataset builders, because they set the x-axis minimum on this renderer, and createVitalGraph
	 * reads both fields.
	 */
	private XYMultipleSeriesRenderer	mXYMultipleSeriesRendererGraph;
	private XYMultipleSeriesDataset		mXYMultipleSeriesRendererDataSet;
	
	/**
	 * Laid-out width of the chart area, set once by a global layout listener. It stays 0 until
	 * that first layout pass has run.
	 */
	private int							mScreenWidth;
	private PatientListeners.OnPatientHeaderTappedListener mOnPatientHeaderTappedListener;
	private PatientListeners.OnPatientReportAttachment mOnPatientReportAttachment;
	/**
	 * Call-attachment and message-attachment modes read from the arguments. They decide the right
	 * header button's visibility and what header, notes and clinician taps do.
	 */
	private boolean					isAttachment;
	private boolean					isMsgAttachment, hideClinician;
	
	private MCPatientAvatarDownloader mcPatientAvatarDownloader;
	private EChartPatient mPatientInfo;
    private PatientHomeFragment.OnAttachmentSelectedListener mOnAttachmentSelectedListener;
    /**
     * Device flag forwarded into attachments and screens. The header is clickable only when it is
     * null, empty or "0".
     */
    private String visiDeviceFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without attaching to the container, because the fragment manager adds the
		// returned view itself.
		return inflater.inflate(R.layout.patient_vital_sign_graph, container, false);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
		
		// The host activity may implement any subset of these listeners
		try 
		{
			mOnPatientHeaderTappedListener = (PatientListeners.OnPatientHeaderTappedListener) activity;
		} 
		catch (ClassCastException e) 
		{
		}
		// When the activity does not implement an interface, the cast fails and that listener
		// field stays null.
		try 
		{
			mOnPatientReportAttachment = (PatientListeners.OnPatientReportAttachment) activity;
		} catch (ClassCastException e) 
		{
		}
		try{
            mOnAttachmentSelectedListener = (PatientHomeFragment.OnAttachmentSelectedListener) activity;
		}catch (ClassCastException e) {

        }
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Arguments are read on every start, so the fields always reflect the current bundle
		// before the views are configured.
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			extractDataFromBundle(bundle);
		}
		
		// Views are looked up again only when the view was recreated; onStart can run again after
		// the fragment was stopped, and the existing references are reused.
		if(mParentViewLayout == null || mParentViewLayout != getView().findViewById(R.id.root_layout))
		{
			initViews();
		}
		
		// In call-attachment mode the clinicians button is hidden but keeps its space. In
		// message-attachment mode it is relabelled as attach and loses its background.
		if(isAttachment)
		{
			mTitleRight.setVisibility(View.INVISIBLE);
		}
		if(isMsgAttachment)
		{
			mTitleRight.setText(R.string.lbl_attach);
			mTitleRight.setBackgroundResource(0);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		
		// Hiding on the staff assignment screen or when asked by the caller overrides the
		// attachment visibility set above; a call attachment without a message attachment stays
		// INVISIBLE.
		if((getActivity() instanceof MCTStaffAssignment) || hideClinician)
		{
			// Worked example: with isAttachment true, isMsgAttachment false, not the staff screen
			// and hideClinician false, neither branch applies and the button stays INVISIBLE from
			// above.
			mTitleRight.setVisibility(View.GONE);
		}
		else if (!isAttachment || isMsgAttachment)
			mTitleRight.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Date formats are refreshed before the fetch so that later formatting uses the current
		// settings.
		MCFHelper.getInstance(mContext).refreshDateFormats(mContext);
		// The thread pool executor lets this fetch run in parallel rather than queueing behind
		// other AsyncTasks on the serial executor. A new fetch starts on every resume, so
		// returning to the screen reloads the data.
		new PatientMonitorGraphsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mPatientId, mPatientMRNStr});
	}
	
	/**
	 * Missing booleans become false and missing strings become null. A null patient id or MRN is
	 * passed unchanged to the fetch.
	 */
	public void extractDataFromBundle(Bundle bundle)
	{
		mPatientId = bundle.getString("patient_id");
		mPatientMRNStr = bundle.getString("patient_mrn");
		isAttachment = bundle.getBoolean("call_attachment");
		isMsgAttachment = bundle.getBoolean("pat_rec_att");
		hideClinician = bundle.getBoolean("KEY_HIDE_CLINICIAN");
        visiDeviceFlag = bundle.getString("device_flag");

	}
	
	private void initViews()
	{
		mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
		// Back arrow on the left header. Its click goes through onClick to selDeviceBack.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
		mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mTitleLeft.setCompoundDrawablePadding(10);
		mTitleLeft.setOnClickListener(this);
		
		mTitleCentre = (TextView) getView().findViewById(R.id.patient_header_centre);
		mTitleCentre.setText(R.string.lbl_monitor_graphs);
		
		mTitleRight = (TextView) getView().findViewById(R.id.patient_header_right_most);
		mTitleRight.setText(R.string.clinicians);
		mTitleRight.setOnClickListener(this);
		
		mChartContainerLayout = (LinearLayout) getView().findViewById(R.id.layout_charts);
		
		mParentViewLayout = (RelativeLayout) getView().findViewById(R.id.root_layout);
		// The whole screen stays hidden until a fetch returns patient info and at least one vital
		// history.
		mParentViewLayout.setVisibility(View.INVISIBLE);
		
		final RelativeLayout baseChartLayout = (RelativeLayout) getView().findViewById(R.id.base_layout_charts);
		
		// Capture the chart area width once it has been laid out
		baseChartLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
		    @Override
		    public void onGlobalLayout() 
		    {
		    	// The listener removes itself after the first callback, so later relayouts do not
		    	// change the stored width.
		    	mScreenWidth = baseChartLayout.getWidth();
		    	baseChartLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		});
		
		mcPatientAvatarDownloader = MCPatientAvatarDownloader.getInstance();
		// The bundled avatar drawable is the placeholder shown until the patient's avatar download
		// completes.
		mcPatientAvatarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(), R.drawable.avatar));

		patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
		videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
		audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
		messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);

		videoCallLayout.setOnClickListener(this);
		audioCallLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);

		if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
			patientCommunicationlayout.setVisibility(View.VISIBLE);
		else
			patientCommunicationlayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fills the patient header from fetched data. It is called only from onPostExecute after the
	 * graphs are built, and it requires the views bound by initViews.
	 */
	private void updatePatientInfo(final EChartPatient patientInfo)
	{
		mAvtarImage = (ImageView) getView().findViewById(R.id.patient_avtar);
		mcPatientAvatarDownloader.downloadPatientAvatar(mPatientId, patientInfo.getPatientAvatarLUT(), mAvtarImage, patientInfo.getFullName());
		
		mHeaderLayout = (RelativeLayout) getView().findViewById(R.id.patient_header);
		// The header tap, which navigates to the patient home screen, is enabled only when no
		// device flag other than "0" was supplied.
		if(visiDeviceFlag == null || visiDeviceFlag.isEmpty() || visiDeviceFlag.equals("0"))
			mHeaderLayout.setOnClickListener(this);
		
		mPatientFullName = (TextView) getView().findViewById(R.id.patient_full_name);
		mPatientFullName.setText(patientInfo.getFullName());
		
		mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
		
		// A missing or empty age hides the age view. Otherwise the age is followed by a " | "
		// separator before the gender.
		if(patientInfo.getAge() == null || patientInfo.getAge().isEmpty())
		{
			mPatientAge.setVisibility(View.GONE);
			mPatientAge.setVisibility(View.GONE);
		}
		else
		{
			mPatientAge.setText(patientInfo.getAge() + " | ");
		}
		
		mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
		mPatientGender.setText(patientInfo.getGender());
		
		mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
		mPatientMRN.setText(getString(R.string.mrn) + " " + patientInfo.getPatientMRN());
		
		mPatientRoomLocationName = (TextView) getView().findViewById(R.id.patient_room_location_name);
		String locationNameTxt = patientInfo.getRoomLocationName();
		// A trailing space is added only to a non-empty name, for example "ICU" becomes "ICU "
		// while "" stays "".
		mPatientRoomLocationName.setText(!locationNameTxt.equalsIgnoreCase("") ? locationNameTxt+" " : locationNameTxt);
		
		mPatientRoomLocation = (TextView) getView().findViewById(R.id.patient_room_location);
		String locationNameId = patientInfo.getRoomLocation();
		// Same pattern with a comma, for example "4B" becomes "4B, " so the room and bed text
		// follows it.
		mPatientRoomLocation.setText(!locationNameId.equalsIgnoreCase("") ? locationNameId+", " : locationNameId);
		
		mPatientBedId = (TextView) getView().findViewById(R.id.patient_room_bed_id);
		mPatientBedId.setText(MCUtil.formatPatientBedLocation(patientInfo.getRoomId(), patientInfo.getBedId()));
		
		mAddNotes = (TextView) getView().findViewById(R.id.addNotes);

		if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
			mAddNotes.setVisibility(View.VISIBLE);
		else
			mAddNotes.setVisibility(View.GONE);
		
		mAddNotes.setOnClickListener(this);
		
		mPatientGenderImageView = (ImageView) getView().findViewById(R.id.patient_gender_icon);
		
		// Only "M" or "F" (any case) set a gender icon. Other values leave the icon's background
		// as inflated.
		if(patientInfo.getGender().equalsIgnoreCase("M"))
		{
			mPatientGenderImageView.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
		}
		else if(patientInfo.getGender().equalsIgnoreCase("F"))
		{
			mPatientGenderImageView.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
		}
		
		mConfidential = (ImageView) getView().findViewById(R.id.patient_conf_icon);
		// The confidential icon is shown for "Y" (any case) or "1". Other values leave its
		// visibility as inflated.
		if((patientInfo.getConfidential().equalsIgnoreCase("Y")) || (patientInfo.getConfidential().equalsIgnoreCase("1")))
            mConfidential.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Downloads the monitor history off the main thread behind a progress dialog. On the main
	 * thread it either shows the charts and header or leaves the screen with a message.
	 */
	private class PatientMonitorGraphsTask extends AsyncTask<String, Void, EChartVitalHistoryMain>
	{
		private int errorCode = 0;
		private String errorMessage = null;
		private MCCustomProgressDialog monitorGraphDownload;

		@Override
		protected EChartVitalHistoryMain doInBackground(String... params) 
		{
			try 
			{
				// params[0] is the patient id and params[1] the MRN, in the order onResume passes
				// them.
				return MCController.getInstance().fetchPatientMonitorHistory(params[0], params[1]);
			}
			catch (NetworkException ex)
			{
				errorCode = ex.getErrorCode();
				errorMessage = ex.getMessage();
				LogAdapter.trace("PatientVitalGraphsTask", ex);
			}
			catch (EChartException ex)
			{
				errorCode = ex.getErrorCode();
				errorMessage = ex.getMessage();
				LogAdapter.trace("PatientVitalGraphsTask", ex);
			}
			catch (IOException ex)
			{
				errorMessage = ex.getMessage();
				LogAdapter.trace("PatientVitalGraphsTask", ex);
			}
			
			// Every caught failure ends here with null, which onPostExecute reports as no history
			// plus the internet-down message.
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// A dialog that is already showing is not replaced.
			if(monitorGraphDownload != null && monitorGraphDownload.isShowing())
			{
				return;
			}

			monitorGraphDownload = new MCCustomProgressDialog(mContext,false,R.string.msg_fetch_monitor_history);
			monitorGraphDownload.show();
		}
		
		@Override
		protected void onPostExecute(EChartVitalHistoryMain result)
		{
			super.onPostExecute(result);
			// If the fragment has been detached meanwhile, no UI work is done.
			if(getActivity() == null)
				return;
			
			if(monitorGraphDownload != null && monitorGraphDownload.isShowing())
			{
				monitorGraphDownload.dismiss();
			}

			// Data is accepted only when the patient info has a non-blank MRN. A null result,
			// missing info or a blank MRN all take the else branch.
			if(result != null && (result.getPatientInfo() != null) && result.getPatientInfo().getPatientMRN() != null && result.getPatientInfo().getPatientMRN().trim().length() != 0)
			{
				ArrayList<EChartVitalHistory> vHists = result.getVitalHistoryList();
				if(vHists != null && !vHists.isEmpty())
				{
					// The labels and first chart are built before the header. The root is made
					// visible only after both are filled.
					setUpGraphViews(vHists);
					mPatientInfo = result.getPatientInfo();
					updatePatientInfo(mPatientInfo);
					mParentViewLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					// Empty history leaves the screen. Tablets use a back press so the host
					// activity handles it, and phones finish the activity.
					Toast.makeText(mContext, getString(R.string.msg_no_monitor_history_found), Toast.LENGTH_LONG).show();
					if(MobileCare.sIsTablet)
					{
						mContext.onBackPressed();
					}
					else
					{
						mContext.finish();
					}
				}
				
			}
			else
			{
				// Failed or incomplete fetches use the same exit as empty history, but the message
				// also includes the internet-down text.
				Toast.makeText(mContext, mContext.getString(R.string.msg_no_monitor_history_found) + " "+ mContext.getString(R.string.internet_down_msg),Toast.LENGTH_LONG).show();
				if(MobileCare.sIsTablet)
				{
					mContext.onBackPressed();
				}
				else
				{
					mContext.finish();
				}
			}
		}
	}
	
	/**
	 * Builds one selectable label per vital in the header row and draws the first vital
	 * immediately. Each label's click highlights it and redraws the chart with that vital.
	 */
	private void setUpGraphViews(final List<EChartVitalHistory> vitalHistories)
	{
		final LinearLayout chartHeaderLayout = (LinearLayout) getView().findViewById(R.id.layout_chart_header);
		// Old labels are cleared because this runs again after every successful fetch on resume,
		// and they would otherwise be duplicated.
		chartHeaderLayout.removeAllViews();
		
		int dataSize = vitalHistories.size();
		int vitalLabelWidth = mScreenWidth - 10; 
		vitalLabelWidth = vitalLabelWidth/dataSize;
		
		for(int i = 0; i < dataSize; i++)
		{
			final EChartVitalHistory tmpVitalHist = vitalHistories.get(i);
			final TextView txtVitalLabel = new TextView(mContext);
			
			if(MobileCare.sIsTablet)
			{
				// A zero width with weight 1 splits the row evenly among the vitals on tablets.
				// Phones use a fixed dimension per label.
				txtVitalLabel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			else
			{
				txtVitalLabel.setLayoutParams(new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.vital_label_width), ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			txtVitalLabel.setText(tmpVitalHist.getVitalName());
			txtVitalLabel.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
			txtVitalLabel.setGravity(Gravity.CENTER);
			txtVitalLabel.setTextColor(Color.DKGRAY);
			
			// The first vital is selected and drawn initially
			if(i == 0)
			{
				txtVitalLabel.setTypeface(null, Typeface.BOLD);
				txtVitalLabel.setTypeface(null, Typeface.ITALIC);
				txtVitalLabel.setBackgroundResource(R.drawable.border);
				drawVitalHistoryGraph(tmpVitalHist);
			}
			else
			{
				txtVitalLabel.setTypeface(null, Typeface.NORMAL);
				txtVitalLabel.setBackgroundColor(Color.WHITE);
				txtVitalLabel.setBackgroundResource(0);
			}
			
			// The click first resets every label's style and background and highlights the tapped
			// one, then redraws using the history captured for that label.
			txtVitalLabel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
                    MCUtil.performClickVibrate();

					for(int j = 0; j < chartHeaderLayout.getChildCount(); j++)
					{
						TextView viewChild = (TextView)chartHeaderLayout.getChildAt(j);
						viewChild.setTypeface(null, Typeface.NORMAL);
						viewChild.setBackgroundColor(Color.WHITE);
						viewChild.setBackgroundResource(0);
						
						txtVitalLabel.setTypeface(null, Typeface.BOLD);
						txtVitalLabel.setTypeface(null, Typeface.ITALIC);
						txtVitalLabel.setBackgroundResource(R.drawable.border);
					}

					drawVitalHistoryGraph(tmpVitalHist);
				}
			});
			
			chartHeaderLayout.addView(txtVitalLabel);
		}
	}
	
	/**
	 * Inflates a fresh graph layout, picks the y range and series count from the vital name,
	 * builds the renderer and then the dataset, and replaces whatever chart was shown.
	 */
	private void drawVitalHistoryGraph(EChartVitalHistory vitalHistory)
	{
		final LinearLayout vitalGraphLayout = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.vital_graph, null);
		int numberOfGraphs = 1;
		
		// Blood pressure is shown as two series: systolic and diastolic
		if(vitalHistory.getVitalName().equalsIgnoreCase("BP"))
		{
			numberOfGraphs = 2;
			
			// Blood pressure uses a y range of 50 to 200 for both of its series.
			createRenderer(numberOfGraphs, vitalHistory.getVitalUnit(), 50, 200);
			createDataSetForBloodPressure(vitalHistory.getVitalData(), numberOfGraphs);
		}
		else
		{
			// Names are compared ignoring case. For example "hr" gets 30 to 180, and any unlisted
			// name keeps the default range of 0 to 150.
			int maxY = 150;
			int minY = 0;
			
			if(vitalHistory.getVitalName().equalsIgnoreCase("T"))
			{
				minY = 94;
				maxY = 106;
			}
			else if(vitalHistory.getVitalName().equalsIgnoreCase("O2"))
			{
				minY = 80;
				maxY = 100;
			}
			else if(vitalHistory.getVitalName().equalsIgnoreCase("HR"))
			{
				minY = 30;
				maxY = 180;
			}
			else if(vitalHistory.getVitalName().equalsIgnoreCase("RR"))
			{
				minY = 4;
				maxY = 45;
			}
			
			createRenderer(numberOfGraphs, vitalHistory.getVitalUnit(), minY, maxY);
			createDataSet(vitalHistory.getVitalData(), vitalHistory.getVitalName());
		}
		
		// Reads the renderer and dataset fields just set, so it must come after the two calls
		// above.
		createVitalGraph(vitalGraphLayout, numberOfGraphs);
		
		mChartContainerLayout.removeAllViews();
		mChartContainerLayout.addView(vitalGraphLayout);
	}
	
	/**
	 * Builds the shared renderer with fixed styling and the given y range, plus one series
	 * renderer per series. numberOfPoints is the series count and indexes two-element colour and
	 * style arrays, so it can be at most 2.
	 */
	private XYMultipleSeriesRenderer createRenderer(int numberOfPoints, String yLabel, double minY, double maxY)
	{
		int[] colors = new int[] { Color.CYAN, Color.RED };
		PointStyle[] styles = new PointStyle[] { PointStyle.DIAMOND, PointStyle.SQUARE };
		
		mXYMultipleSeriesRendererGraph = new XYMultipleSeriesRenderer();
		// AChartEngine margins are given as top, left, bottom, right. The wide left and bottom
		// margins leave room for the y title and the rotated x labels.
		mXYMultipleSeriesRendererGraph.setMargins(new int[]{30, 100, 85-2, 30});
		mXYMultipleSeriesRendererGraph.setLegendTextSize(getResources().getDimension(R.dimen.mc_graph_legend_size));
		mXYMultipleSeriesRendererGraph.setAxisTitleTextSize(getResources().getDimension(R.dimen.mc_graph_axis_size));
		mXYMultipleSeriesRendererGraph.setLabelsTextSize(getResources().getDimension(R.dimen.mc_graph_label_size));
		mXYMultipleSeriesRendererGraph.setPointSize(10.0f);
		mXYMultipleSeriesRendererGraph.setAxesColor(Color.BLACK);
		mXYMultipleSeriesRendererGraph.setLabelsColor(Color.BLACK);
		mXYMultipleSeriesRendererGraph.setXTitle("\n" + getString(R.string.lbl_days));
		mXYMultipleSeriesRendererGraph.setYTitle(yLabel);
		mXYMultipleSeriesRendererGraph.setXLabelsPadding(20f);
		mXYMultipleSeriesRendererGraph.setXLabelsAngle(-45f);
		mXYMultipleSeriesRendererGraph.setYLabelsPadding(20f);
		mXYMultipleSeriesRendererGraph.setYAxisMin(minY);
		mXYMultipleSeriesRendererGraph.setYAxisMax(maxY);
		
		mXYMultipleSeriesRendererGraph.setShowGrid(true);
		
		mXYMultipleSeriesRendererGraph.setXLabelsAlign(Paint.Align.CENTER);
		mXYMultipleSeriesRendererGraph.setYLabelsAlign(Paint.Align.RIGHT);
		mXYMultipleSeriesRendererGraph.setApplyBackgroundColor(true);
		mXYMultipleSeriesRendererGraph.setBackgroundColor(Color.WHITE);
		mXYMultipleSeriesRendererGraph.setMarginsColor(Color.WHITE);
		
		mXYMultipleSeriesRendererGraph.setZoomButtonsVisible(true);
		
		// Series renderers pair with dataset series by position: the first is cyan with diamonds,
		// the second red with squares. For blood pressure that means systolic, then diastolic.
		for (int i = 0; i < numberOfPoints; i++)
		{
			XYSeriesRenderer renderer = new XYSeriesRenderer();
			renderer.setColor(colors[i]);
			renderer.setLineWidth(5);
			renderer.setPointStyle(styles[i]);
			renderer.setFillPoints(true);
			mXYMultipleSeriesRendererGraph.addSeriesRenderer(renderer);
		}
		
		return mXYMultipleSeriesRendererGraph;
	}
	
	/**
	 * Builds a single time series from the observations, with the observation time on x and the
	 * parsed value on y. A value that is not a number is plotted as 0.0 rather than skipped.
	 */
	private XYMultipleSeriesDataset createDataSet(List<EChartVitalObservation> vitalObservations, String seriesTitle)
	{
		mXYMultipleSeriesRendererDataSet = new XYMultipleSeriesDataset();
		long[] xValues = new long[vitalObservations.size()];
		
		int i = 0;
		for(EChartVitalObservation vitalObservation : vitalObservations)
		{
			xValues[i++] = vitalObservation.getObservationTime();
		}
		
		// Start the visible x range at the sixth observation
		if(xValues.length > 5)
			mXYMultipleSeriesRendererGraph.setXAxisMin(xValues[5]);

		// The series is titled with the vital name, which the chart legend shows.
		TimeSeries series = new TimeSeries(seriesTitle);
		for(int k = 0, size = vitalObservations.size(); k < size; k++)
		{
			double yVal = 0.0;
			
			try
			{
				yVal = Double.parseDouble(vitalObservations.get(k).getObservationValue());
			}
			catch(NumberFormatException ex)
			{
				yVal = 0.0;
			}

			series.add(xValues[k], yVal);
		}
		
		mXYMultipleSeriesRendererDataSet.addSeries(series);
		return mXYMultipleSeriesRendererDataSet;
	}
	
	/**
	 * Splits each "systolic/diastolic" value into two parallel arrays and turns them into two time
	 * series that share the same timestamps. Worked examples: "120/80" gives 120 and 80, "120" has
	 * no second part and gives 120 and 0, and "x/80" gives 0 and 80. Each bad part shows its own
	 * toast.
	 */
	private XYMultipleSeriesDataset createDataSetForBloodPressure(List<EChartVitalObservation> vitalObservations, int numberOfPoints)
	{
		String[] titles = new String[] { getString(R.string.lbl_systolic), getString(R.string.lbl_diastolic) };
		mXYMultipleSeriesRendererDataSet = new XYMultipleSeriesDataset();
		long[] xValues = new long[vitalObservations.size()];
		
		List<double[]> values = new ArrayList<double[]>(2);
		double[] xS = new double[vitalObservations.size()];
		double[] xD = new double[vitalObservations.size()];
		
		// i fills the timestamps and j the values. Both advance once per observation, so the
		// arrays stay aligned.
		int i = 0, j = 0;
		for(EChartVitalObservation vitalObservation : vitalObservations)
		{
			xValues[i++] = vitalObservation.getObservationTime();
			// Values are formatted as "systolic/diastolic"
			String[] bpValues = vitalObservation.getObservationValue().split("/");
			
			try
			{
				xS[j] = Double.parseDouble(bpValues[0]);
			}
			catch(NumberFormatException ex)
			{
				xS[j] = 0.0;
				Toast.makeText(mContext, getResources().getString(R.string.data_not_valid), Toast.LENGTH_SHORT).show();
			}
			
			try
			{
				xD[j] = Double.parseDouble(bpValues[1]);
			}
			catch(NumberFormatException ex)
			{
				xD[j] = 0.0;
				Toast.makeText(mContext, getResources().getString(R.string.data_not_valid), Toast.LENGTH_SHORT).show();
			}
			catch(ArrayIndexOutOfBoundsException ex)
			{
				xD[j] = 0.0;
				Toast.makeText(mContext, getResources().getString(R.string.data_not_valid), Toast.LENGTH_SHORT).show();
			}

			j++;
		}

		if(xValues.length > 5)
			mXYMultipleSeriesRendererGraph.setXAxisMin(xValues[5]);

		
		values.add(xS);
		values.add(xD);
		
		// Series index 0 is systolic and index 1 diastolic, matching the click handler's mapping
		// from series index to label.
		for (i = 0; i < numberOfPoints; i++)
		{
			TimeSeries series = new TimeSeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;

			for (int k = 0; k < seriesLength; k++)
			{
				series.add(xValues[k], v[k]);
			}

			mXYMultipleSeriesRendererDataSet.addSeries(series);
		}

		return mXYMultipleSeriesRendererDataSet;
	}
	
	/**
	 * Wraps the shared dataset and renderer in an AChartEngine time chart, with x labels formatted
	 * as time over date. The chart is added 20 pixels narrower than the measured area, and a tap
	 * on a point shows its time and value.
	 */
	private void createVitalGraph(final LinearLayout vitalGraphLayout, final int numberOfGraphs)
	{
		LinearLayout graphLayout = (LinearLayout) vitalGraphLayout.findViewById(R.id.graph_layout);
		
		final GraphicalView vitalChart = ChartFactory.getTimeChartView(mContext, mXYMultipleSeriesRendererDataSet, mXYMultipleSeriesRendererGraph,"HH:mm \n yyyy-MM-dd");
		
		mXYMultipleSeriesRendererGraph.setClickEnabled(true);
        // Taps within this buffer distance of a point count as selecting it, which lets
        // getCurrentSeriesAndPoint return that point.
        mXYMultipleSeriesRendererGraph.setSelectableBuffer(10);
		graphLayout.addView(vitalChart, mScreenWidth-20, ViewGroup.LayoutParams.MATCH_PARENT);
		
		vitalChart.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) 
            {
            	MCUtil.performClickVibrate();

            	SeriesSelection sel = vitalChart.getCurrentSeriesAndPoint();
            	
    			if(sel != null)
    			{
    				// x is epoch milliseconds, formatted in the device's default time zone. y is
    				// truncated to an int, so for example 98.6 shows as 98.
    				long timeMileSecond = (long) sel.getXValue();
    				Date date = new Date(timeMileSecond);
    				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    				String dateString = dateFormat.format(date);
    				int pointValue = (int) sel.getValue();
    				
    				// Two series means blood pressure, so the toast also names which one was
    				// tapped.
    				if(numberOfGraphs == 2)
    				{
    					String vitalName = null;
    					
    					if(sel.getSeriesIndex() == 0)
    						vitalName = getString(R.string.lbl_systolic);
    					else
    						vitalName = getString(R.string.lbl_diastolic);
    					
    					Toast.makeText(mContext, vitalName +" recorded on "+ dateString + " : " + pointValue, Toast.LENGTH_SHORT).show();
    				}
    				else
    				{
    					Toast.makeText(mContext, dateString + " : " + pointValue, Toast.LENGTH_SHORT).show();
    				}
    			}
            }
         });
	}

	/**
	 * When a message attachment picked from the clinician list returns OK, its data becomes this
	 * activity's result and the activity finishes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == MCConstants.MESSAGE_ATTACHMENT_REQ_CODE)
		{
			if(resultCode == Activity.RESULT_OK){
				mContext.setResult(Activity.RESULT_OK, data);
				mContext.finish();
			}

		}
	}

	/**
	 * Leaves the screen: tablets send a back press to the host activity, and phones finish it.
	 */
	public void selDeviceBack()
	{
		if(MobileCare.sIsTablet)
		{
			mContext.onBackPressed();
		}
		else
		{
			mContext.finish();
		}
	}
	
	@Override
	public void onClick(View v)
	{
        MCUtil.performClickVibrate();

		int id = v.getId();
		if(id == R.id.patient_header_left)
		{
			selDeviceBack();
		}
		else if(id == R.id.addNotes)
		{
			// Add notes does nothing in message-attachment mode. Tablets hand a report attachment
			// with request code 18 to the host listener, and phones open the notes activity.
			if(!isMsgAttachment)
			{
				if(MobileCare.sIsTablet)
				{
                    EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
                            "", "", "", "", "", "", visiDeviceFlag);
					mOnAttachmentSelectedListener.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 18);
				}
				else
					PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(mContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), visiDeviceFlag);
			}
		}
		else if(id == R.id.patient_header_right_most)
		{
			// The right button either attaches this report or contacts clinicians about it. Report
			// id 16 and the name "Monitor - Graphical trending" identify it. All branches need
			// mPatientInfo, which is set only after a successful fetch.
			if(MobileCare.sIsTablet)
			{
				
				if(isMsgAttachment)
				{
					EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(), String.valueOf(16), "Monitor - Graphical trending", "", "", "", visiDeviceFlag);
					mOnPatientReportAttachment.onPatientReportAttached(reportAttachment);
				}
				else
				{
					ContactDialog contactDialog = new ContactDialog(mContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
							mPatientInfo.getFullName(), String.valueOf(16), "Monitor - Graphical trending", "", "", "");
					contactDialog.show();
				}
			}
			else
			{
				if(isMsgAttachment)
				{
					// These extras carry the same fields as the tablet attachment, returned to the
					// caller that requested a message attachment.
					Intent data = new Intent();
                    data.putExtra("patient_id", mPatientInfo.getPatientId());
                    data.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
                    data.putExtra("patient_name", mPatientInfo.getFullName());
                    data.putExtra("report_id", String.valueOf(16));
                    data.putExtra("report_name", "Monitor - Graphical trending");
                    data.putExtra("lab_result_id", "");
                    data.putExtra("imaging_report_type", "");
                    data.putExtra("imaging_report_no", "");
                    data.putExtra("device_flag", visiDeviceFlag);

					mContext.setResult(Activity.RESULT_OK, data);
					mContext.finish();
				}
				else
				{
					MCAllContact.actionClinicianList(mContext, getClass().getName(), 3,
							mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),
							String.valueOf(16), "Monitor - Graphical trending", "", "", "", visiDeviceFlag);
				}
			}
		}
		else if(id == R.id.patient_header)
		{
			// On tablets the host listener is told about the tap along with both mode flags. On
			// phones the mode decides which patient home screen to open.
			if(isMsgAttachment)
			{
				if(MobileCare.sIsTablet)
				{
					mOnPatientHeaderTappedListener.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
				}
				else
				{
					MCUtil.visitPatientHomeScreen(mContext, mPatientId, mPatientMRNStr);
				}
			}
			else
			{
				if(isAttachment)
				{
					if(MobileCare.sIsTablet)
					{
						mOnPatientHeaderTappedListener.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					}
					else
					{
						MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(mContext,
								getClass().getName(), mPatientId, mPatientMRNStr, isAttachment);
					}
				}
				else
				{
					if(MobileCare.sIsTablet)
					{
						mOnPatientHeaderTappedListener.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
					}
					else
					{
						MCPatientHomeScreen.actionMCPatientHomeScreen(mContext, getClass().getName(), mPatientId, mPatientMRNStr, false);
					}
				}
			}
			// On phones the current activity finishes after the home screen is opened.
			if(!MobileCare.sIsTablet)
				mContext.finish();
		}
		else if(id == R.id.videoCallLayout)
		{
			// The checker looks up the patient as a contact. If found it starts a video call, and
			// otherwise it shows the returned message.
			new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_VIDEO_CALL, mContext,mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
				@Override
				public void onContactPresence(Address address) {
					PatientAsContactChecker.makeVideoCall(mContext ,address);
				}

				@Override
				public void onContactNotPresence(String msg) {
					Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
				}
			}).execute();
		}
		else if(id == R.id.audioCallLayout)
		{
			// Same lookup, but a found contact gets an audio call.
			new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_AUDIO_CALL, mContext,mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
				@Override
				public void onContactPresence(Address address) {
					PatientAsContactChecker.makeAudioCall(mContext ,address);
				}

				@Override
				public void onContactNotPresence(String msg) {
					Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
				}
			}).execute();
		}
		else if(id == R.id.messageLayout)
		{
			// Same lookup, but a found contact gets a chat request.
			new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_MESSAGE, mContext,mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
				@Override
				public void onContactPresence(Address address) {
					PatientAsContactChecker.makeChatRequest(mContext ,address);
				}

				@Override
				public void onContactNotPresence(String msg) {
					Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
				}
			}).execute();
		}
	}

}
