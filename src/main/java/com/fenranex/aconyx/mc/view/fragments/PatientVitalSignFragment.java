/*
 * Shows one patient's latest vital signs and header details, and routes taps to table, graph,
 * notes, clinician, call and patient home screens. On each start it reads the arguments, builds
 * the title bar and communication row once, then starts PopulatePatientVitalSignReportAsyncTask
 * with the patient id and MRN. That task fetches the report off the UI thread. onPostExecute binds
 * the vital rows and header only when the report carries a non-blank MRN; otherwise it shows a
 * toast and leaves the screen. The flags isAttachment, isMsgAttachment, hideClinician and
 * deviceFlag, together with the tablet check, decide whether a tap goes to a host-activity
 * callback, opens a new screen, or is returned as an activity result.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.fenranex.aconyx.mc.view.MCPatientVitalSignGraph;
import com.fenranex.aconyx.mc.view.MCPatientVitalSignTable;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.EChartVitalReport;
import com.fenranex.aconyx.mcf.echart.EChartVitalReportMain;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @description Patient vital signs screen
 */
public class PatientVitalSignFragment extends Fragment implements View.OnClickListener {

    /**
     * Title bar views. The left one is the back arrow and the centre one shows the vital signs
     * title. The right one reads clinicians, or attach in message-attachment mode, and its
     * visibility is settled at the end of onStart.
     */
    private TextView mTitleLeft, mTitleCentre, mTitleRight;
    /**
     * Avatar, gender icon and one device-type marker per vital row. Each marker is visible only
     * while the latest report of its kind has a device flag of 1.
     */
    private ImageView mImgAvtar, mGendarIcon, mTempDevType, mBPDevType, mHRDevType, mRRDevType, mOxDevType, mOxPLMDevType, mOxSRCDevType;
    /**
     * Header and vital-row text views. The vital rows are looked up in setView and the header
     * views in updatePatientInfo, so they stay null until the first successful fetch.
     */
    private TextView mPatientFullName, mPatientAge, mPatientGender, mPatientRoomLocationName
            , mPatientRoomLocation, mPatientBedId, mPatientMRN, mTemperatureVal, mTemperatureObservationDate,
            mHeartRateVal, mRespirationVal, mRespirationObservationDate,
            mBpVal, mBpObservationDate, mOxygenPLMVal, mOxygenPLMObservationDate, mOxygenSRCVal, mOxygenSRCObservationDate, mOxygenVal,
            mOxygenObservationDate, mWeightVal, mHeightVal, mAddNotes;
    private ImageView mConfidential;
    /**
     * Last attachment built in onClick for a table or graph tap on a tablet. It carries only
     * patient id, MRN and deviceFlag and is handed to the host's attachment callback.
     */
    private EChartReportAttachment mReportAttachment;
    /**
     * Scroll container for the whole content. It also marks that initViews has run, because
     * onStart calls initViews only while this is null. It stays invisible until setView shows it
     * after a fetch.
     */
    private ScrollView mParentView;
    private LinearLayout mVitalGraphLayout, mVitalTableLayout;
    private Button mVitalGraphNext, mVitalTableNext;
    /**
     * Patient id and MRN read from the arguments. onStart passes them to the fetch task, in that
     * order, and onClick passes them to phone navigation and header callbacks.
     */
    private String mPatientId, mPatientMRNStr;
    /**
     * Host activity stored in onAttach. It is used for toasts, finishing, starting screens,
     * dialogs and the shared date-format helper.
     */
    private Activity actContext;
    /**
     * Starts as an empty patient and is replaced by the fetched report's patient in onPostExecute.
     * onClick reads id, MRN, name and device flag from it, so a tap before the fetch completes
     * reads from this empty instance.
     */
    private EChartPatient mPatientInfo = new EChartPatient();
    /**
     * Shared downloader from getInstance(). initViews gives it the avatar placeholder before
     * updatePatientInfo asks it for the patient's picture.
     */
    private MCPatientAvatarDownloader patientAvtarDownloader;
    /**
     * Mode flags read from the "call_attachment" and "pat_rec_att" argument keys. In onClick the
     * message-attachment check comes first, so it takes precedence when both are set.
     */
    private boolean isAttachment, isMsgAttachment;
    /**
     * Host-activity callbacks. onAttach sets each one only when the activity implements that
     * interface and leaves it null otherwise; onClick calls them only on tablet paths.
     */
    private PatientHomeFragment.OnAttachmentSelectedListener mAttachmentSelectCallBack;
    private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;
    private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
    private TextView mHeartRateObservationDate;
    /**
     * Read from "KEY_HIDE_CLINICIAN". It hides the right title button and is forwarded to the
     * phone table and graph detail screens.
     */
    private boolean hideClinician;
    /**
     * Device flag string from the arguments. "1" hides the back arrow on tablets outside
     * message-attachment mode. The header is made tappable only for null, empty or "0".
     */
    private String deviceFlag;
    /**
     * Header containers. updatePatientInfo registers them as click targets, and onClick routes
     * their taps to the patient home screen.
     */
    private RelativeLayout mHeader;
    private RelativeLayout mPatientInfoParent;
    /**
     * Row of video, audio and message buttons. It is shown only while the monitor feature is
     * enabled and not expired.
     */
    private LinearLayout patientCommunicationlayout;
    private LinearLayout videoCallLayout;
    private LinearLayout audioCallLayout;
    private LinearLayout messageLayout;

    /**
     * Only inflates the layout. All view lookups run later in onStart and onPostExecute, which
     * read through getView() after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.patient_vitalsigns_screen, container, false);
    }

    /**
     * Keeps the activity and tries each listener cast in its own try block, so a host that
     * implements only some interfaces still gets those set. A failed cast leaves that field null.
     */
    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;        try {
            mAttachmentSelectCallBack = (PatientHomeFragment.OnAttachmentSelectedListener) activity;
        } catch (ClassCastException exe) {
        }        try {
            mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) activity;
        } catch (ClassCastException exe) {
        }        try {
            mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) activity;
        } catch (ClassCastException exe) {
        }
    }

    /**
     * Runs each time the fragment starts. It re-reads the arguments and builds the views only the
     * first time. It then starts a new fetch, so every return to this screen reloads the report
     * and shows a progress dialog again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getArguments();
        if (extras != null) {
            extractDataFromBundle(extras);
        }        if (mParentView == null) {
            initViews();
        }        new PopulatePatientVitalSignReportAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr);
        // Order matters for the right button. Message-attachment mode relabels it to attach, plain
        // attachment mode hides it, and then the last chain can override both. A staff-assignment
        // host or hideClinician makes it GONE; otherwise it is shown unless isAttachment is set.
        // Example: isMsgAttachment true, isAttachment false, hideClinician false gives a visible
        // attach button.
        if (isMsgAttachment) {
            mTitleRight.setText(R.string.lbl_attach);
            mTitleRight.setBackgroundResource(0);
            mTitleRight.setVisibility(View.VISIBLE);
        }        if (isAttachment) {
            mTitleRight.setVisibility(View.INVISIBLE);
        }        if (getActivity() instanceof MCTStaffAssignment) {
            mTitleRight.setVisibility(View.GONE);
        } else if (hideClinician) {
            mTitleRight.setVisibility(View.GONE);
        } else if (!isAttachment) {
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bundle returns false for absent boolean keys and null for absent string keys. A bundle
     * holding only id and MRN therefore gives plain viewing mode with a null deviceFlag, which
     * leaves the header tappable.
     */
    public void extractDataFromBundle(Bundle extras) {
        mPatientId = extras.getString("patient_id");
        mPatientMRNStr = extras.getString("patient_mrn");
        isAttachment = extras.getBoolean("call_attachment");
        isMsgAttachment = extras.getBoolean("pat_rec_att");
        hideClinician = extras.getBoolean("KEY_HIDE_CLINICIAN");        deviceFlag = extras.getString("device_flag");
    }

    /**
     * Builds the title bar, hides the content until a report arrives, sets the avatar placeholder
     * and wires the communication row. It relies on getView() being the layout returned by
     * onCreateView.
     */
    private void initViews() {
        mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
        mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        mTitleLeft.setCompoundDrawablePadding(10);
        mTitleLeft.setOnClickListener(this);        mTitleCentre = (TextView) getView().findViewById(R.id.patient_header_centre);
        mTitleCentre.setText(R.string.vital_signs);        mTitleRight = (TextView) getView().findViewById(R.id.patient_header_right_most);
        mTitleRight.setText(R.string.clinicians);
        mTitleRight.setOnClickListener(this);        mParentView = (ScrollView) getView().findViewById(R.id.patient_vitals_scrollview);
        // The content stays invisible while loading, so only the progress dialog shows until
        // setView runs in onPostExecute.
        mParentView.setVisibility(View.INVISIBLE);        patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
        Bitmap placehodler = BitmapFactory.decodeResource(
                MobileCare.app.getResources(), R.drawable.avatar);
        // Date formats are refreshed here, before displayVitalSigns formats any observation time
        // through the same helper.
        patientAvtarDownloader.setPlaceholder(placehodler);        MCFHelper.getInstance(actContext).refreshDateFormats(actContext);
        // The back arrow is removed only on tablets with deviceFlag "1" and outside
        // message-attachment mode. This is the same flag test isVisiPatient performs.
        if (deviceFlag != null && deviceFlag.equals("1") && MobileCare.sIsTablet && !isMsgAttachment) {
            mTitleLeft.setVisibility(View.GONE);
        }

        patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);
        videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
        audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
        messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);
        videoCallLayout.setOnClickListener(this);
        audioCallLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        // The communication buttons get listeners either way; only the row's visibility depends on
        // the licence checks.
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
            patientCommunicationlayout.setVisibility(View.VISIBLE);
        } else {
            patientCommunicationlayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only when deviceFlag is exactly "1"; a null or any other value gives false.
     */
    public boolean isVisiPatient() {
        return (deviceFlag != null && deviceFlag.equals("1"));
    }

    /*
     * set content view.
     */
    private void setView() {
        // Called from onPostExecute on every successful fetch, so the lookups and listener setup
        // repeat each time. It must run before displayVitalSigns, because the vital-row fields are
        // null until these lookups fill them.
        mParentView.setVisibility(View.VISIBLE);        mVitalGraphLayout = (LinearLayout) getView().findViewById(R.id.vital_graphical_view_layout);
        mVitalGraphLayout.setOnClickListener(this);        mVitalGraphNext = (Button) getView().findViewById(R.id.vital_signs_graph_next);
        mVitalGraphNext.setOnClickListener(this);        mVitalTableLayout = (LinearLayout) getView().findViewById(R.id.vital_tabular_view_layout);
        mVitalTableLayout.setOnClickListener(this);        mVitalTableNext = (Button) getView().findViewById(R.id.vital_tabular_next);
        mVitalTableNext.setOnClickListener(this);        mTemperatureVal = (TextView) getView().findViewById(R.id.temperature_value);
        mTemperatureObservationDate = (TextView) getView().findViewById(R.id.temperature_date);        mHeartRateVal = (TextView) getView().findViewById(R.id.heart_value);
        mHeartRateObservationDate = (TextView) getView().findViewById(R.id.heart_date);        mRespirationVal = (TextView) getView().findViewById(R.id.respiration_value);
        mRespirationObservationDate = (TextView) getView().findViewById(R.id.respiration_date);        mBpVal = (TextView) getView().findViewById(R.id.blood_pressure_value);
        mBpObservationDate = (TextView) getView().findViewById(R.id.blood_pressure_date);        mOxygenVal = (TextView) getView().findViewById(R.id.oxygen_value);
        mOxygenObservationDate = (TextView) getView().findViewById(R.id.oxygen_date);        mOxygenPLMVal = (TextView) getView().findViewById(R.id.oxygen_plm_value);
        mOxygenPLMObservationDate = (TextView) getView().findViewById(R.id.oxygen_plm_date);        mOxygenSRCVal = (TextView) getView().findViewById(R.id.oxygen_src_value);
        mOxygenSRCObservationDate = (TextView) getView().findViewById(R.id.oxygen_src_date);        mWeightVal = (TextView) getView().findViewById(R.id.weight_value);
        mHeightVal = (TextView) getView().findViewById(R.id.height_value);        mTempDevType = (ImageView) getView().findViewById(R.id.temp_device_type);
        mBPDevType = (ImageView) getView().findViewById(R.id.bp_device_type);
        mHRDevType = (ImageView) getView().findViewById(R.id.heart_device_type);
        mRRDevType = (ImageView) getView().findViewById(R.id.respiration_device_type);
        mOxDevType = (ImageView) getView().findViewById(R.id.oxygen_device_type);
        mOxPLMDevType = (ImageView) getView().findViewById(R.id.oxygen_plm_device_type);
        mOxSRCDevType = (ImageView) getView().findViewById(R.id.oxygen_src_device_type);
    }

    /*
     * update Patient information.
     */
    private void updatePatientInfo(EChartPatient patientInfo) {
        // The avatar is requested with mPatientId, the report's getPatientAvatarLUT value, the
        // target view and the full name. The placeholder set in initViews is the downloader's
        // fallback image.
        mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
        patientAvtarDownloader.downloadPatientAvatar(mPatientId, patientInfo.getPatientAvatarLUT(), mImgAvtar, patientInfo.getFullName());
        mHeader = (RelativeLayout) getView().findViewById(R.id.patient_parent_vital_layout);
        mPatientInfoParent = (RelativeLayout) getView().findViewById(R.id.patient_header);
        // Header taps are enabled only for a null, empty or "0" deviceFlag. For "1" or any other
        // value these two containers get no listener here.
        if(deviceFlag == null || deviceFlag.isEmpty() || deviceFlag.equals("0")) {
            mHeader.setOnClickListener(this);
            mPatientInfoParent.setOnClickListener(this);
        }        mPatientFullName = (TextView) getView().findViewById(R.id.patient_full_name);
        mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
        mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
        mGendarIcon = (ImageView) getView().findViewById(R.id.patient_gender_icon);        mPatientRoomLocationName = (TextView) getView().findViewById(R.id.patient_room_location_name);
        mPatientRoomLocation = (TextView) getView().findViewById(R.id.patient_room_location);
        mPatientBedId = (TextView) getView().findViewById(R.id.patient_room_bed_id);        mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
        // Age and gender each show only when non-null and non-empty; otherwise their view is
        // hidden. Age gets a separator, so "42" becomes "42 | ". The gender icon is set only for
        // "M" or "F", ignoring case, and any other value leaves it as the layout has it.
        mPatientFullName.setText(patientInfo.getFullName());        if ((patientInfo.getAge() != null) && (!patientInfo.getAge().isEmpty())) {
            mPatientAge.setText(patientInfo.getAge() + " | ");
        } else
            mPatientAge.setVisibility(View.GONE);        if ((patientInfo.getGender() != null) && (!patientInfo.getGender().isEmpty()))
            mPatientGender.setText(patientInfo.getGender());
        else
            mPatientGender.setVisibility(View.GONE);        if ("M".equalsIgnoreCase(patientInfo.getGender()))
            mGendarIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
        else if ("F".equalsIgnoreCase(patientInfo.getGender()))
            mGendarIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);        String strRoomName = patientInfo.getRoomLocationName();
        // Room name and room location each get a suffix when present: name "East" becomes "East "
        // and location "12" becomes "12,". A null or empty value hides its view instead. Bed text
        // comes from MCUtil.formatPatientBedLocation and is hidden when that returns null or
        // empty.
        if ((strRoomName != null) && (!strRoomName.isEmpty())) {
            if (!strRoomName.equalsIgnoreCase(""))
                strRoomName = strRoomName + " ";
            mPatientRoomLocationName.setText(strRoomName);
        } else {
            mPatientRoomLocationName.setVisibility(View.GONE);
        }        String strRoomLocation = patientInfo.getRoomLocation();
        if ((strRoomLocation != null) && (!strRoomLocation.isEmpty())) {
            if (!strRoomLocation.equalsIgnoreCase(""))
                strRoomLocation = strRoomLocation + ",";
            mPatientRoomLocation.setText(strRoomLocation);
        } else {
            mPatientRoomLocation.setVisibility(View.GONE);
        }        String strBedInfo = MCUtil.formatPatientBedLocation(patientInfo.getRoomId(), patientInfo.getBedId());        if ((strBedInfo != null) && (!strBedInfo.isEmpty()))
            mPatientBedId.setText(strBedInfo);
        else
            mPatientBedId.setVisibility(View.GONE);        mPatientMRN.setText(getString(R.string.mrn) + " " + patientInfo.getPatientMRN());        mConfidential = (ImageView) getView().findViewById(R.id.patient_conf_icon);
        // The confidential icon is shown when the flag is "Y" or "1", ignoring case. Otherwise its
        // visibility is left as the layout sets it.
        if (patientInfo.getConfidential().equalsIgnoreCase("Y") || patientInfo.getConfidential().equalsIgnoreCase("1")) {
            mConfidential.setVisibility(View.VISIBLE);
        }        mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
        // The notes label is configured only when the lookup finds it. It is visible only with an
        // enabled, unexpired monitor licence, but its click listener is set either way.
        if (mAddNotes != null) {
            if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
                mAddNotes.setVisibility(View.VISIBLE);
            } else {
                mAddNotes.setVisibility(View.GONE);
            }
            mAddNotes.setOnClickListener(this);
        }
    }

    /*
     * Display Vital signs
     */
    private void displayVitalSigns(ArrayList<EChartVitalReport> vitalReports) {
        // Matches each report by vital name, ignoring case, against T, HR, RR, BP, O2, O2LPM,
        // O2SRC, Weight and Height. Unmatched names are skipped. A repeated name overwrites the
        // row again, so the last report of that kind in the list is what shows. An empty list
        // leaves every row as the layout has it.
        for (EChartVitalReport vitalReport : vitalReports) {
            if (vitalReport.getVitalName().equalsIgnoreCase("T")) {
                // Temperature alone puts the source between value and unit. For example, value
                // 37.2, source "Oral" and unit "C" show "37.2 Oral C", while other rows show value
                // and unit only. Each row turns red when getCritical() is 1 and black for any
                // other value.
                mTemperatureVal.setText(vitalReport.getVitalValue() + " "
                        + vitalReport.getVitalSource() + " "
                        + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mTemperatureVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mTemperatureVal.setTextColor(getResources().getColor(R.color.black));
                }                mTemperatureObservationDate.setText(MCFHelper.getInstance(actContext)
                        .getDateTimeString(vitalReport.getObservationTime(), MobileCare.sIsTablet));                if (vitalReport.getDeviceFlag() == 1) {
                    // The device marker follows getDeviceFlag() per report: visible for 1 and GONE
                    // otherwise, so a later report of the same kind can hide a marker an earlier
                    // one showed.
                    mTempDevType.setVisibility(View.VISIBLE);
                } else {
                    mTempDevType.setVisibility(View.GONE);
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("HR")) {
                mHeartRateVal.setText(vitalReport.getVitalValue() + " "
                        + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mHeartRateVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mHeartRateVal.setTextColor(getResources().getColor(R.color.black));
                }
                mHeartRateObservationDate.setText(MCFHelper.getInstance(actContext).getDateTimeString(vitalReport
                        .getObservationTime(), MobileCare.sIsTablet));                if (vitalReport.getDeviceFlag() == 1) {
                    mHRDevType.setVisibility(View.VISIBLE);
                } else {
                    mHRDevType.setVisibility(View.GONE);
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("RR")) {
                mRespirationVal.setText(vitalReport.getVitalValue() + " "
                        + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mRespirationVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mRespirationVal.setTextColor(getResources().getColor(R.color.black));
                }
                mRespirationObservationDate.setText(MCFHelper.getInstance(actContext).getDateTimeString(vitalReport
                        .getObservationTime(), MobileCare.sIsTablet));                if (vitalReport.getDeviceFlag() == 1) {
                    mRRDevType.setVisibility(View.VISIBLE);
                } else {
                    mRRDevType.setVisibility(View.GONE);
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("BP")) {
                mBpVal.setText(vitalReport.getVitalValue() + " "
                        + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mBpVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mBpVal.setTextColor(getResources().getColor(R.color.black));
                }                mBpObservationDate.setText(MCFHelper.getInstance(actContext)
                        .getDateTimeString(vitalReport.getObservationTime(), MobileCare.sIsTablet));                if (vitalReport.getDeviceFlag() == 1) {
                    mBPDevType.setVisibility(View.VISIBLE);
                } else {
                    mBPDevType.setVisibility(View.GONE);
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("O2")) {
                mOxygenVal.setText(vitalReport.getVitalValue() + " "
                        + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mOxygenVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mOxygenVal.setTextColor(getResources().getColor(R.color.black));
                }                mOxygenObservationDate.setText(MCFHelper.getInstance(actContext)
                        .getDateTimeString(vitalReport.getObservationTime(), MobileCare.sIsTablet));                if (vitalReport.getDeviceFlag() == 1) {
                    mOxDevType.setVisibility(View.VISIBLE);
                } else {
                    mOxDevType.setVisibility(View.GONE);
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("O2LPM")) {
                mOxygenPLMVal.setText(vitalReport.getVitalValue() + " "
                        + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mOxygenPLMVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mOxygenPLMVal.setTextColor(getResources().getColor(R.color.black));
                }                mOxygenPLMObservationDate.setText(MCFHelper.getInstance(actContext)
                        .getDateTimeString(vitalReport.getObservationTime(), MobileCare.sIsTablet));                if (vitalReport.getDeviceFlag() == 1) {
                    mOxPLMDevType.setVisibility(View.VISIBLE);
                } else {
                    mOxPLMDevType.setVisibility(View.GONE);
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("O2SRC")) {
                mOxygenSRCVal.setText(vitalReport.getVitalValue() + " " + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mOxygenSRCVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mOxygenSRCVal.setTextColor(getResources().getColor(R.color.black));
                }                mOxygenSRCObservationDate.setText(MCFHelper.getInstance(actContext).getDateTimeString(vitalReport
                        .getObservationTime(), MobileCare.sIsTablet));                if (vitalReport.getDeviceFlag() == 1) {
                    mOxSRCDevType.setVisibility(View.VISIBLE);
                } else {
                    mOxSRCDevType.setVisibility(View.GONE);
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("Weight")) {
                // Weight and height rows have no observation date or device marker; only value,
                // unit and critical colour are set.
                mWeightVal.setText(vitalReport.getVitalValue() + " "
                        + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mWeightVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mWeightVal.setTextColor(getResources().getColor(R.color.black));
                }
            } else if (vitalReport.getVitalName().equalsIgnoreCase("Height")) {
                mHeightVal.setText(vitalReport.getVitalValue() + " " + vitalReport.getVitalUnit());                if (vitalReport.getCritical() == 1) {
                    mHeightVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mHeightVal.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * Handles only request code 1111, which the phone message-attachment paths pass when they open
     * the table or graph screen for a result. On RESULT_OK the returned data becomes this
     * activity's result unchanged and the activity finishes; other codes or results are ignored.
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
     * On tablets it hands control to the host's back handling instead of closing the host. On
     * phones it finishes the host activity. onPostExecute's failure path follows the same split.
     */
    public void selDeviceBack() {
        if (MobileCare.sIsTablet) {
            actContext.onBackPressed();
        } else {
            actContext.finish();
        }
    }

    /**
     * Dispatches by view id after a click vibration. Most branches split first on the mode flags
     * and then on tablet versus phone.
     */
    @Override
    public void onClick(final View v) {
        MCUtil.performClickVibrate();
        int viewId = v.getId();
        // Notes taps do nothing in message-attachment mode. On tablets an attachment holding only
        // id, MRN and deviceFlag goes to the host with selector 18. On phones the notes activity
        // opens with the fetched patient's own device flag instead of the argument deviceFlag.
        if (viewId == R.id.addNotes) {
            if (!isMsgAttachment) {
                if (MobileCare.sIsTablet) {
                    EChartReportAttachment reportAttachment = new EChartReportAttachment(
                            mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceFlag);
                    PatientHomeFragment.OnAttachmentSelectedListener callBack = ((PatientHomeFragment.OnAttachmentSelectedListener) actContext);
                    if (callBack != null) {
                        callBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 18);
                    } else {
                        PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , mPatientInfo.getDeviceFlag());
                    }
                } else {
                    PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                            , mPatientInfo.getDeviceFlag());
                }
            }
        } else if (viewId == R.id.patient_header_left) {
            selDeviceBack();
        } else if (viewId == R.id.patient_header_right_most) {
            // Every path describes the same report: id "3" with name "Vital signs". In tablet
            // message mode it goes to mReportAttachedCallBack, and on other tablet taps a
            // ContactDialog opens. In phone message mode it is returned as the activity result,
            // after which the activity finishes. On other phone taps the clinician list opens.
            if (MobileCare.sIsTablet) {
                if (isMsgAttachment) {
                    EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            mPatientInfo.getFullName(),
                            String.valueOf(3),
                            "Vital signs",
                            "",
                            "",
                            "",
                            deviceFlag);
                    mReportAttachedCallBack.onPatientReportAttached(reportAttachment);
                } else {
                    new ContactDialog(actContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
                            mPatientInfo.getFullName(), String.valueOf(3), "Vital signs", "", "", "").show();
                }
            } else {
                if (isMsgAttachment) {
                    // The result extras reuse the "patient_id", "patient_mrn" and "device_flag"
                    // keys that extractDataFromBundle reads, plus report fields with empty lab and
                    // imaging values.
                    Intent intnt = new Intent();
                    intnt.putExtra("patient_id", mPatientInfo.getPatientId());
                    intnt.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
                    intnt.putExtra("patient_name", mPatientInfo.getFullName());
                    intnt.putExtra("report_id", String.valueOf(3));
                    intnt.putExtra("report_name", "Vital signs");
                    intnt.putExtra("lab_result_id", "");
                    intnt.putExtra("imaging_report_type", "");
                    intnt.putExtra("imaging_report_no", "");
                    intnt.putExtra("device_flag", deviceFlag);
                    actContext.setResult(Activity.RESULT_OK, intnt);
                    actContext.finish();
                } else {
                    //Navigate to contact list
                    MCAllContact.actionClinicianList(actContext, getClass().getName(), 3, mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(3), "Vital signs"
                            , "", "", "", deviceFlag);
                }
            }
        } else if (viewId == R.id.vital_tabular_view_layout || viewId == R.id.vital_tabular_next) {
            // On a tablet, every mode sends an id/MRN/deviceFlag attachment to
            // mAttachmentSelectCallBack with selector 12 and the current mode flags. Phones differ
            // by mode. Message mode starts the table screen by implicit action for result 1111.
            // Attachment mode opens its attachment variant. Plain mode opens the detail screen and
            // passes hideClinician.
            if (isMsgAttachment) {
                if (MobileCare.sIsTablet) {
                    mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceFlag);
                    mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 12);
                } else {
                    Intent intentAction = new Intent("android.activity.for.MC_PATIENT_VITAL_SIGN_TABLE");
                    intentAction.putExtra("pat_rec_att", true);
                    intentAction.putExtra("patient_id", mPatientInfo.getPatientId());
                    intentAction.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
                    intentAction.putExtra("device_flag", deviceFlag);
                    startActivityForResult(intentAction, 1111);
                }
            } else if (isAttachment) {
                if (MobileCare.sIsTablet) {
                    mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceFlag);
                    mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 12);
                } else {
                    MCPatientVitalSignTable.actionMCPatientVitalSignDetailsAttachment(actContext,
                            getClass().getName(), mPatientInfo.getPatientId(), mPatientMRNStr, isAttachment, deviceFlag);
                }
            } else {
                if (MobileCare.sIsTablet) {
                    mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceFlag);
                    mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 12);
                } else {
                    MCPatientVitalSignTable.actionMCPatientVitalSignDetails(actContext,
                            getClass().getName(), mPatientInfo.getPatientId(), mPatientMRNStr, hideClinician, deviceFlag);
                }
            }
        } else if (viewId == R.id.vital_graphical_view_layout || viewId == R.id.vital_signs_graph_next) {
            // Mirrors the table branch for the graph screens: tablets use selector 4, phone
            // message mode uses the graph action with request 1111, and the other phone modes open
            // the attachment or detail graph screen.
            if (isMsgAttachment) {
                if (MobileCare.sIsTablet) {
                    mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceFlag);
                    mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 4);
                } else {
                    Intent intentAction = new Intent("android.activity.for.MC_PATIENT_VITAL_SIGN_GRAPH");
                    intentAction.putExtra("pat_rec_att", true);
                    intentAction.putExtra("patient_id", mPatientInfo.getPatientId());
                    intentAction.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
                    intentAction.putExtra("device_flag", deviceFlag);
                    startActivityForResult(intentAction, 1111);
                }
            } else if (isAttachment) {
                if (MobileCare.sIsTablet) {
                    mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceFlag);
                    mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 4);
                } else {
                    MCPatientVitalSignGraph.actionMCPatientVitalSignDetailsAttachment(actContext,
                            getClass().getName(), mPatientInfo.getPatientId(), mPatientMRNStr, isAttachment, deviceFlag);
                }
            } else {
                if (MobileCare.sIsTablet) {
                    mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(),
                            mPatientInfo.getPatientMRN(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            deviceFlag);
                    mAttachmentSelectCallBack.onAttachmentSelectListener(mReportAttachment, isAttachment, isMsgAttachment, 4);

                } else {
                    MCPatientVitalSignGraph.actionMCPatientVitalSignDetails(actContext,
                            getClass().getName(), mPatientInfo.getPatientId(), mPatientMRNStr, hideClinician, deviceFlag);
                }
            }
        } else if (viewId == R.id.patient_header || viewId == R.id.patient_parent_vital_layout) {
            // On tablets the tap goes to mBackSelectCallBack with the current id, MRN and mode
            // flags in every mode. On phones the home-screen variant for the mode opens, then the
            // check below finishes this activity, so the new screen replaces this one.
            if (isMsgAttachment) {
                if (MobileCare.sIsTablet) {
                    mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
                } else {
                    MCUtil.visitPatientHomeScreen(actContext, mPatientId, mPatientMRNStr);
                }
            } else if (isAttachment) {
                if (MobileCare.sIsTablet) {
                    mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
                } else {
                    MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(actContext, getClass().getName(),
                            mPatientId, mPatientMRNStr, isAttachment);
                }
            } else {
                if (MobileCare.sIsTablet) {
                    mBackSelectCallBack.onPatientHeaderTapped(mPatientId, mPatientMRNStr, isAttachment, isMsgAttachment);
                } else {
                    MCPatientHomeScreen.actionMCPatientHomeScreen(actContext, getClass().getName(),
                            mPatientId, mPatientMRNStr, false);
                }
            }            if (!MobileCare.sIsTablet) {
                actContext.finish();
            }
        } else if (viewId == R.id.videoCallLayout) {
            // The call and message buttons each run a PatientAsContactChecker with the current
            // mPatientInfo and a mode number: 2 for video here, 1 for audio and 3 for message. On
            // presence the matching call or chat starts with the returned address; otherwise the
            // checker's message is shown as a toast.
            new PatientAsContactChecker(2, actContext, mPatientInfo,
                    (new PatientAsContactChecker.PatientAsContactPresenceListener() {
                        @Override
                        public void onContactPresence(Address patientContact) {
                            PatientAsContactChecker.makeVideoCall(actContext, patientContact);
                        }                        @Override
                        public void onContactNotPresence(String strMessage) {
                            Toast.makeText(actContext, strMessage, Toast.LENGTH_SHORT).show();
                        }
                    }))
                    .execute();
        } else if (viewId == R.id.audioCallLayout) {
            // Same presence check with mode 1; a found contact gets an audio call.
            new PatientAsContactChecker(1, actContext, mPatientInfo,
                    (new PatientAsContactChecker.PatientAsContactPresenceListener() {
                        @Override
                        public void onContactPresence(Address patientContact) {
                            PatientAsContactChecker.makeAudioCall(actContext, patientContact);
                        }                        @Override
                        public void onContactNotPresence(String strMessage) {
                            Toast.makeText(actContext, strMessage, Toast.LENGTH_SHORT).show();
                        }
                    }))
                    .execute();
        } else if (viewId == R.id.messageLayout) {
            // Same presence check with mode 3; a found contact gets a chat request.
            new PatientAsContactChecker(3, actContext, mPatientInfo,
                    (new PatientAsContactChecker.PatientAsContactPresenceListener() {
                        @Override
                        public void onContactPresence(Address patientContact) {
                            PatientAsContactChecker.makeChatRequest(actContext, patientContact);
                        }                        @Override
                        public void onContactNotPresence(String strMessage) {
                            Toast.makeText(actContext, strMessage, Toast.LENGTH_SHORT).show();
                        }
                    }))
                    .execute();
        }
    }

    /*
     * Async task class for fetching vital signs report
     */
    public class PopulatePatientVitalSignReportAsyncTask extends
            AsyncTask<String, Void, EChartVitalReportMain> {
        /**
         * Progress dialog for one fetch. It is created in onPreExecute and dismissed in
         * onPostExecute on both success and failure.
         */
        private MCCustomProgressDialog mPopulateVitalsDialog;

        /**
         * Holds the fetched report. It stays null when the fetch throws, so doInBackground returns
         * null in that case.
         */
        private EChartVitalReportMain mvitalreport;

        /**
         * params[0] is the patient id and params[1] the MRN, in the order onStart passes them.
         * Each of the three checked exceptions is logged and leads to a null result, which
         * onPostExecute treats as failure.
         */
        @Override
        protected EChartVitalReportMain doInBackground(String... params) {
            try {
                mvitalreport = MCController.getInstance()
                        .fetchEchartPatientVitalsReport(params[0],
                                params[1]);
            } catch (EChartException e) {
                LogAdapter.trace("PopulatePatientVitalSignReportAsyncTask", e);
            } catch (IOException e) {
                LogAdapter.trace("PopulatePatientVitalSignReportAsyncTask", e);
            } catch (NetworkException e) {
                LogAdapter.trace("PopulatePatientVitalSignReportAsyncTask", e);
            }
            return mvitalreport;
        }

        @Override
        protected void onPostExecute(EChartVitalReportMain vitalreport) {
            super.onPostExecute(vitalreport);

            // Stops when the fragment has detached during the fetch, because the steps below need
            // getView() and the host activity.
            if (getActivity() == null) {
                return;
            }            if (vitalreport != null && vitalreport.getPatientInfo() != null && vitalreport.getPatientInfo().getPatientMRN() != null && vitalreport.getPatientInfo().getPatientMRN().trim().length() > 0) {
                // Success needs a non-null report and patient and an MRN that is non-blank after
                // trim; an MRN of "  " counts as failure. setView runs before displayVitalSigns so
                // the row fields exist. mPatientInfo is replaced before updatePatientInfo, so
                // later taps read the fetched patient.
                setView();
                displayVitalSigns(vitalreport.getVitalsReport());
                mPatientInfo = vitalreport.getPatientInfo();
                updatePatientInfo(mPatientInfo);
                if (mPopulateVitalsDialog != null
                        && mPopulateVitalsDialog.isShowing()) {
                    mPopulateVitalsDialog.dismiss();
                }
            } else {
                // Failure path: dismiss the dialog, toast the no-vitals text joined with the
                // connectivity message, then leave the screen by back handling on tablets or by
                // finishing on phones.
                if (mPopulateVitalsDialog != null && mPopulateVitalsDialog.isShowing()) {
                    mPopulateVitalsDialog.dismiss();
                }                Toast.makeText(actContext, actContext.getString(R.string.no_vital) + " " + actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();                if (MobileCare.sIsTablet) {
                    actContext.onBackPressed();
                } else {
                    actContext.finish();
                }
            }
        }

        /**
         * The guard skips creation only if this task's own dialog is already showing. Since
         * onStart creates a new task each time, each fetch normally shows its own dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mPopulateVitalsDialog != null && mPopulateVitalsDialog.isShowing()) {
                return;
            }
            mPopulateVitalsDialog = new MCCustomProgressDialog(actContext,
                    false, R.string.msg_fetch_vital_signs);
            mPopulateVitalsDialog.show();
        }

        /**
         * Only calls super; doInBackground publishes no progress, so this is not expected to run
         * with any values.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
