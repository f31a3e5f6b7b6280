/*
 * Shows the latest monitored vital signs and header details of one patient, and routes taps to
 * graph, table, notes, clinician and call actions. onAttach keeps the host activity and tries to
 * cast it to three listener interfaces. onViewCreated reads the argument bundle, wires the header
 * through initViews, then starts GetMonitorDetailsFromServerAsync with the patient id and MRN.
 * When the task finishes, it either leaves the screen because no usable patient info came back, or
 * runs setView, displayVitalSigns and updatePatientInfo in that order. The bundle flags
 * isAttachment, isMsgAttachment, hideClinician and deviceFlag are shared state that onStart and
 * onClick read to choose what is visible and whether a tap goes to a listener (tablet), starts an
 * activity, or returns a result to the caller (phone).
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.fenranex.aconyx.mcf.echart.EChartVitalReport;
import com.fenranex.aconyx.mcf.echart.EChartVitalReportMain;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the single click listener for every view it wires, and onClick tells them apart by
 * view id, so a new clickable view needs both a setOnClickListener call and a matching case there.
 */
public class PatientMonitorDetailsFragment extends Fragment implements View.OnClickListener {

    /*
     * Elements of root screen
     */
    private TextView mTitleLeft, mTitleCentre, mTitleRight;

    /**
     * Hidden in initViews and shown again in setView, so the body appears only after a successful
     * fetch. onViewCreated also compares it with the new view's scroll view to decide whether
     * initViews must run again.
     */
    private ScrollView mParentScrollView;
    /**
     * Filled in updatePatientInfo. The confidential icon is only ever made visible there and is
     * never hidden again by this class.
     */
    private ImageView mImgAvtar, mGendarIcon, mConfidential;
    private TextView mPatientFullName, mPatientAge, mPatientGender;
    private TextView mPatientRoomLocationName, mPatientRoomLocation, mPatientBedId;
    private TextView mPatientMRN;
    /**
     * Shown only while the monitor feature is licensed and not expired. A tap on it is ignored in
     * message-attachment mode.
     */
    private TextView mAddNotes;

    /*
     * Elements of monitor body
     */

    private LinearLayout mMonitorGraphLayout, mMonitorTableLayout;
    /**
     * Each button shares its onClick case with the layout next to it, so tapping either one opens
     * the same graph or table flow.
     */
    private Button mMonitorGraphNextBtn, mMonitorTableNextBtn;

    /**
     * Assigned in setView and written by displayVitalSigns. Weight and height have value views
     * only, with no observation date and no device icon.
     */
    private TextView mTemperatureVal, mTemperatureObservationDate,
            mHeartRateVal, mHeartRateObservationDate,
            mRespirationVal, mRespirationObservationDate,
            mBpVal, mBpObservationDate,
            mOxygenVal, mOxygenObservationDate,mOxygenPLMVal, mOxygenPLMObservationDate,
            mOxygenSRCVal, mOxygenSRCObservationDate,mHeightVal,mWeightVal;

    /**
     * Header containers that open the patient home screen when tapped. Their listeners are set in
     * updatePatientInfo, so the header does not respond to taps until the fetch has succeeded.
     */
    private RelativeLayout mPatientInfoParentLayout, mHeaderLayout;
    /**
     * Starts as a fresh EChartPatient and is replaced by the fetched patient in onPostExecute.
     * Click handlers that run before then read their ids and names from this initial instance.
     */
    private EChartPatient mPatientInfo = new EChartPatient();
    /**
     * Read from the "call_attachment" and "pat_rec_att" bundle keys. onStart and most onClick
     * branches choose their behaviour from these two flags.
     */
    private boolean isAttachment, isMsgAttachment;
    /**
     * Bundle values passed to the fetch task and to header navigation. The graph and table flows
     * on phone also pass the MRN string rather than the fetched patient's MRN.
     */
    private String mPatientId, mPatientMRNStr;

    /**
     * Each of the three listeners is set only if the host activity implements its interface, and
     * otherwise stays null. Only the tablet branches of onClick call them.
     */
    private PatientHomeFragment.OnAttachmentSelectedListener mOnAttachmentSelectedListener;
    private PatientListeners.OnPatientHeaderTappedListener mOnPatientHeaderTappedListener;
    private PatientListeners.OnPatientReportAttachment mOnPatientReportAttachmentListener;

    /**
     * Rebuilt on every tap that hands a report to the attachment listener, so it only ever holds
     * the most recent selection.
     */
    private EChartReportAttachment mReportAttachment;

    /**
     * Obtained in initViews and used in updatePatientInfo to load the header avatar.
     */
    private MCPatientAvatarDownloader mcPatientAvatarDownloader;

    /**
     * Per-vital icons that are made visible only when a report's device flag equals 1.
     */
    private ImageView mTempDevType, mBPDevType, mHRDevType, mRRDevType, mOxDevType, mOxPLMDevType, mOxSRCDevType;

    /**
     * Read from the "device_flag" bundle key. isVisiPatient treats only "1" as set,
     * updatePatientInfo adds header listeners when it is null, empty or "0", and every attachment
     * and launched activity receives it unchanged.
     */
    private String deviceFlag;

    /**
     * The activity this fragment is attached to. It is used for toasts, dialogs, navigation,
     * setResult and finish.
     */
    private Activity mContext;
    /**
     * Read from "KEY_HIDE_CLINICIAN". It hides the right title in onStart and is forwarded to the
     * graph and table screens in normal mode.
     */
    private boolean hideClinician;
    /**
     * Call and message buttons. Their container is shown only under the same license check as the
     * notes button.
     */
    private LinearLayout patientCommunicationlayout,videoCallLayout,audioCallLayout,messageLayout;

    /**
     * Inflates without attaching to the container, since the fragment manager adds the view
     * itself. All wiring happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.patient_monitor_screen_fragment, container, false);
    }

    /**
     * The order matters: the bundle is read first because initViews reads isMsgAttachment and
     * deviceFlag, and the fetch that follows needs mPatientId and mPatientMRNStr.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When there are no arguments, the fields keep their earlier values, or null and false on
        // a new instance, and those values go to the fetch.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            extractDataFromBundle(mBundle);
        }

        // initViews runs whenever mParentScrollView is unset or belongs to an older view, so the
        // header views and their listeners are wired once per created view.
        if (this.mParentScrollView == null
                || this.mParentScrollView != view.findViewById(R.id.patient_monitor_scrollview)) {
            initViews();
        }

        // Runs on the thread-pool executor, so this fetch does not queue behind other AsyncTasks
        // on the default serial executor. Every call to onViewCreated starts a new fetch.
        new GetMonitorDetailsFromServerAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr);
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is stored first so that the listener casts below can fail without losing
        // it.
        super.onAttach(activity);
        mContext = activity;
        // Each cast is tried on its own, so an activity that implements only some of the
        // interfaces still fills those fields. A failed cast is swallowed and leaves that field
        // unchanged.
        try {
            mOnAttachmentSelectedListener =
                    (PatientHomeFragment.OnAttachmentSelectedListener) activity;
        } catch (ClassCastException ccex) {
        }
        try {
            mOnPatientHeaderTappedListener =
                    (PatientListeners.OnPatientHeaderTappedListener) activity;
        } catch (ClassCastException ccex) {
        }

        try {
            mOnPatientReportAttachmentListener =
                    (PatientListeners.OnPatientReportAttachment) activity;
        } catch (ClassCastException ccex) {
            //No need to do anything
        }
    }

    /**
     * Adjusts the right title after the view exists. This relies on initViews having set
     * mTitleRight. Example: isMsgAttachment true, isAttachment false, not a staff-assignment host
     * and hideClinician false gives the attach label, no background, and VISIBLE.
     */
    @Override
    public void onStart() {
        super.onStart();

        // In message-attachment mode the right title becomes an attach action instead of the
        // clinicians label set in initViews, and its background is cleared.
        if (isMsgAttachment) {
            mTitleRight.setText(R.string.lbl_attach);
            mTitleRight.setBackgroundResource(0);
            mTitleRight.setVisibility(View.VISIBLE);
        }

        if (isAttachment) {
            // INVISIBLE rather than GONE keeps the title's space in the header, so the centre
            // title does not shift.
            mTitleRight.setVisibility(View.INVISIBLE);
        }

        // This check runs after the two flag checks above. The right title ends up GONE on
        // MCTStaffAssignment or when clinicians are hidden, and VISIBLE otherwise, except for a
        // call attachment, which keeps it INVISIBLE.
        if(getActivity() instanceof MCTStaffAssignment || hideClinician){
            mTitleRight.setVisibility(View.GONE);
        } else if (!isAttachment) {
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A missing boolean key reads as false and a missing string key reads as null, which is why
     * the null checks on deviceFlag elsewhere are needed.
     */
    public void extractDataFromBundle(Bundle bundle) {
        mPatientId = bundle.getString("patient_id");
        mPatientMRNStr = bundle.getString("patient_mrn");
        isAttachment = bundle.getBoolean("call_attachment");
        isMsgAttachment = bundle.getBoolean("pat_rec_att");
        hideClinician = bundle.getBoolean("KEY_HIDE_CLINICIAN");
        deviceFlag = bundle.getString("device_flag");
    }

    /**
     * Needs getView() to be non-null, so it can only run from onViewCreated or later. It binds the
     * header titles and call buttons, and hides the scroll view until data arrives.
     */
    private void initViews() {
        mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
        // The back arrow is drawn to the left of the left title with 10 px of padding, and taps on
        // it reach the patient_header_left case in onClick.
        Drawable img = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);

        mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        mTitleLeft.setCompoundDrawablePadding(10);

        mTitleLeft.setOnClickListener(this);

        mTitleCentre = (TextView) getView().findViewById(R.id.patient_header_centre);
        mTitleCentre.setText(R.string.monitor_details);

        mTitleRight = (TextView) getView().findViewById(R.id.patient_header_right_most);
        // The default right title. onStart may later replace its text or hide it depending on the
        // attachment flags.
        mTitleRight.setText(R.string.clinicians);

        mTitleRight.setOnClickListener(this);


        mParentScrollView = (ScrollView) getView().findViewById(R.id.patient_monitor_scrollview);
        mParentScrollView.setVisibility(View.INVISIBLE);

        // The downloader gets a bitmap decoded from the avatar drawable as its placeholder before
        // updatePatientInfo starts any download.
        this.mcPatientAvatarDownloader = MCPatientAvatarDownloader.getInstance();
        this.mcPatientAvatarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
                R.drawable.avatar));

        // Date formats are refreshed here, before displayVitalSigns formats the observation times
        // through the same helper.
        MCFHelper.getInstance(mContext).refreshDateFormats(mContext);

        // On tablet, when deviceFlag is "1" and the screen is not a message attachment, the back
        // arrow is hidden. On phone, and in message-attachment mode, it stays visible.
        if (isVisiPatient()) {
            if (MobileCare.sIsTablet && !isMsgAttachment) { // This is For VisiPatient (for mobile its not applicable)
                mTitleLeft.setVisibility(View.GONE);
            }
        }

        patientCommunicationlayout =  (LinearLayout)getView().findViewById(R.id.patientCommunicationlayout);
        videoCallLayout= (LinearLayout)getView().findViewById(R.id.videoCallLayout);
        audioCallLayout=  (LinearLayout)getView().findViewById(R.id.audioCallLayout);
        messageLayout=  (LinearLayout)getView().findViewById(R.id.messageLayout);
        videoCallLayout.setOnClickListener(this);
        audioCallLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

        // The call and message buttons are shown only when the monitor feature is enabled and not
        // expired, and are gone otherwise.
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
            patientCommunicationlayout.setVisibility(View.VISIBLE);
        }else {
            patientCommunicationlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Phone message-attachment flows start the graph or table screen with
     * MESSAGE_ATTACHMENT_REQ_CODE. An OK result is passed up unchanged as this activity's result
     * and the activity finishes, so the chosen attachment moves one level up. Any other request or
     * result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MCConstants.MESSAGE_ATTACHMENT_REQ_CODE && resultCode == Activity.RESULT_OK) {
            mContext.setResult(Activity.RESULT_OK, data);
            mContext.finish();
        }
    }

    /**
     * Returns true only when deviceFlag equals "1" exactly. Null, empty, "0" and every other value
     * give false.
     */
    public boolean isVisiPatient() {
        if (deviceFlag != null) {
            if (deviceFlag.equals("1")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Called only from onPostExecute after a successful fetch. It shows the scroll view and binds
     * the body views, so it must run before displayVitalSigns, which writes to the fields assigned
     * here.
     */
    private void setView() {

        this.mParentScrollView.setVisibility(View.VISIBLE);

        this.mMonitorGraphLayout = (LinearLayout) getView().findViewById(R.id.monitor_graphical_view_layout);
        // Both the layouts and their next buttons use this fragment as their listener, and onClick
        // groups them in pairs.
        this.mMonitorGraphLayout.setOnClickListener(this);

        this.mMonitorGraphNextBtn = (Button) getView().findViewById(R.id.monitor_signs_graph_next);
        this.mMonitorGraphNextBtn.setOnClickListener(this);

        this.mMonitorTableLayout = (LinearLayout) getView().findViewById(R.id.monitor_tabular_view_layout);
        this.mMonitorTableLayout.setOnClickListener(this);


        this.mMonitorTableNextBtn = (Button) getView().findViewById(R.id.monitor_tabular_next);
        this.mMonitorTableNextBtn.setOnClickListener(this);

        mTemperatureVal = (TextView) getView().findViewById(R.id.temperature_value);
        mTemperatureObservationDate = (TextView) getView().findViewById(R.id.temperature_date);
        mHeartRateVal = (TextView) getView().findViewById(R.id.heart_value);
        mHeartRateObservationDate = (TextView) getView().findViewById(R.id.heart_date);

        mRespirationVal = (TextView) getView().findViewById(R.id.respiration_value);
        mRespirationObservationDate = (TextView) getView().findViewById(R.id.respiration_date);

        mBpVal = (TextView) getView().findViewById(R.id.blood_pressure_value);
        mBpObservationDate = (TextView) getView().findViewById(R.id.blood_pressure_date);

        mOxygenVal = (TextView) getView().findViewById(R.id.oxygen_value);
        mOxygenObservationDate = (TextView) getView().findViewById(R.id.oxygen_date);

        mOxygenPLMVal = (TextView) getView().findViewById(R.id.oxygen_plm_value);
        mOxygenPLMObservationDate = (TextView) getView().findViewById(R.id.oxygen_plm_date);

        mOxygenSRCVal = (TextView) getView().findViewById(R.id.oxygen_src_value);
        mOxygenSRCObservationDate = (TextView) getView().findViewById(R.id.oxygen_src_date);

        mWeightVal = (TextView) getView().findViewById(R.id.weight_value);
        mHeightVal = (TextView) getView().findViewById(R.id.height_value);

        mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
        // Same license rule as the call buttons in initViews, applied to the notes button.
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
            mAddNotes.setVisibility(View.VISIBLE);
        }else {
            mAddNotes.setVisibility(View.GONE);
        }
        mAddNotes.setOnClickListener(this);

        // Icons are bound here but their visibility is set per report in displayVitalSigns. Icons
        // for vitals that have no report keep their layout default.
        mTempDevType = (ImageView) getView().findViewById(R.id.temp_device_type);
        mBPDevType = (ImageView) getView().findViewById(R.id.bp_device_type);
        mHRDevType = (ImageView) getView().findViewById(R.id.heart_device_type);
        mRRDevType = (ImageView) getView().findViewById(R.id.respiration_device_type);
        mOxDevType = (ImageView) getView().findViewById(R.id.oxygen_device_type);
        mOxPLMDevType = (ImageView) getView().findViewById(R.id.oxygen_plm_device_type);
        mOxSRCDevType = (ImageView) getView().findViewById(R.id.oxygen_src_device_type);
    }

    /*
     * update patient info through response
     */
    private void updatePatientInfo(EChartPatient patientInfo) {

        // Here the service is called to get the patient profile pic.
        this.mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
        // Starts the avatar load with the patient id, the patient's avatar LUT value, the target
        // view and the full name.
        mcPatientAvatarDownloader.downloadPatientAvatar(mPatientId,
                patientInfo.getPatientAvatarLUT(), mImgAvtar, patientInfo.getFullName());

        this.mHeaderLayout = (RelativeLayout) getView().findViewById(R.id.patient_parent_monitor_layout);
        // The outer layout always gets the listener. The inner patient_header gets it only inside
        // the deviceFlag check below, so with deviceFlag "1" only the outer layout reacts to taps.
        this.mHeaderLayout.setOnClickListener(this);

        this.mPatientInfoParentLayout = (RelativeLayout) getView().findViewById(R.id.patient_header);

        if (deviceFlag == null || deviceFlag.isEmpty() || deviceFlag.equals("0")) {
            this.mHeaderLayout.setOnClickListener(this);
            this.mPatientInfoParentLayout.setOnClickListener(this);
        }

        this.mPatientFullName = (TextView) getView().findViewById(R.id.patient_full_name);
        this.mPatientAge = (TextView) getView().findViewById(R.id.patient_age);
        this.mPatientAge.setText(patientInfo.getAge() + " | ");
        this.mPatientGender = (TextView) getView().findViewById(R.id.patient_gender);

        this.mPatientRoomLocationName = (TextView) getView().findViewById(R.id.patient_room_location_name);

        this.mPatientRoomLocation = (TextView) getView().findViewById(R.id.patient_room_location);
        this.mPatientBedId = (TextView) getView().findViewById(R.id.patient_room_bed_id);
        // The room and bed text comes from MCUtil.formatPatientBedLocation, and the same value is
        // checked again below to decide whether the view is hidden.
        this.mPatientBedId.setText(MCUtil.formatPatientBedLocation(patientInfo.getRoomId(), patientInfo.getBedId()));

        this.mPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
        this.mPatientMRN.setText(this.getString(R.string.mrn) + " " + patientInfo.getPatientMRN());

        this.mGendarIcon = (ImageView) getView().findViewById(R.id.patient_gender_icon);
        // Matches "M" or "F" ignoring case. Any other value leaves the icon background as it was.
        if (patientInfo.getGender().equalsIgnoreCase("M")) {
            this.mGendarIcon.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
        } else if (patientInfo.getGender().equalsIgnoreCase("F")) {
            this.mGendarIcon.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
        }

        this.mPatientFullName.setText(patientInfo.getFullName());
        // Age is shown with a separator, for example "42" becomes "42 | ", and the view is hidden
        // when age is null or empty.
        if (patientInfo.getAge() != null && !patientInfo.getAge().isEmpty()) {
            this.mPatientAge.setText(patientInfo.getAge() + " | ");
        } else {
            this.mPatientAge.setVisibility(View.GONE);
        }

        String PtRoomLocationName = patientInfo.getRoomLocationName();
        // A non-empty location name gets a trailing space, so "North" shows as "North " before the
        // room location. A null or empty name hides the view.
        if (PtRoomLocationName != null && !PtRoomLocationName.isEmpty()) {
            if (!PtRoomLocationName.equalsIgnoreCase("")) {
                PtRoomLocationName = PtRoomLocationName + " ";
            }
            this.mPatientRoomLocationName.setText(PtRoomLocationName);
        } else {
            this.mPatientRoomLocationName.setVisibility(View.GONE);
        }

        String RoomLocation = patientInfo.getRoomLocation();
        // A non-empty room location gets a trailing comma, so "204" shows as "204," before the bed
        // text. A null or empty value hides the view.
        if (RoomLocation != null && !RoomLocation.isEmpty()) {
            if (!RoomLocation.equalsIgnoreCase("")) {
                RoomLocation = RoomLocation + ",";
            }
            this.mPatientRoomLocation.setText(RoomLocation);
        } else {
            this.mPatientRoomLocation.setVisibility(View.GONE);
        }

        String BedLocation = MCUtil.formatPatientBedLocation(patientInfo.getRoomId(), patientInfo.getBedId());
        // The bed view is hidden when the formatter returns null or an empty string.
        if (BedLocation != null && !BedLocation.isEmpty()) {
            this.mPatientBedId.setText(BedLocation);
        } else {
            this.mPatientBedId.setVisibility(View.GONE);
        }

        // Shows the localized MRN label, a space, then the MRN, for example "MRN 12345".
        this.mPatientMRN.setText(this.getString(R.string.mrn) + " " + patientInfo.getPatientMRN());

        this.mConfidential = (ImageView) getView().findViewById(R.id.patient_conf_icon);
        // The icon is shown when the confidential value is "Y" or "y", or "1". Any other value
        // leaves the icon's visibility as it was.
        if (patientInfo.getConfidential().equalsIgnoreCase("Y") || patientInfo
                .getConfidential().equalsIgnoreCase("1")) {

            this.mConfidential.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Display patient vital signs
     */
    private void displayVitalSigns(ArrayList<EChartVitalReport> eChartPatientMonitorReports) {
        // Each report is matched to a vital by name, ignoring case. A later report with the same
        // name overwrites the earlier one's text, and names that match no branch are skipped. In
        // each branch a critical value of 1 colours the text red and any other value colours it
        // black.
        for (EChartVitalReport eChartPatientMonitorReport : eChartPatientMonitorReports) {
            if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("T")) {
                // Temperature alone puts the source between value and unit. Value "98.6", source
                // "Oral" and unit "F" show as "98.6 Oral F". The other vitals show just value and
                // unit.
                mTemperatureVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalSource() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mTemperatureVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mTemperatureVal.setTextColor(getResources().getColor(R.color.black));
                }
                // Observation times go through MCFHelper with the tablet flag, using the date
                // formats refreshed in initViews.
                mTemperatureObservationDate.setText(MCFHelper.getInstance(mContext)
                        .getDateTimeString(eChartPatientMonitorReport.getObservationTime(), MobileCare.sIsTablet));
                //Set visibility of device type icon
                if (eChartPatientMonitorReport.getDeviceFlag() == 1) {
                    mTempDevType.setVisibility(View.VISIBLE);
                } else {
                    mTempDevType.setVisibility(View.GONE);
                }

            } else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("HR")) {
                // Heart rate, and the vitals after it, follow the same pattern without a source:
                // value, a space, then unit.
                mHeartRateVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mHeartRateVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mHeartRateVal.setTextColor(getResources().getColor(R.color.black));
                }
                mHeartRateObservationDate.setText(MCFHelper.getInstance(mContext)
                        .getDateTimeString(eChartPatientMonitorReport.getObservationTime(), MobileCare.sIsTablet));
                if (eChartPatientMonitorReport.getDeviceFlag() == 1) {
                    mHRDevType.setVisibility(View.VISIBLE);
                } else {
                    mHRDevType.setVisibility(View.GONE);
                }
            } else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("RR")) {

                mRespirationVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mRespirationVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mRespirationVal.setTextColor(getResources().getColor(R.color.black));
                }
                mRespirationObservationDate.setText(MCFHelper.getInstance(mContext)
                        .getDateTimeString(eChartPatientMonitorReport.getObservationTime(), MobileCare.sIsTablet));
                if (eChartPatientMonitorReport.getDeviceFlag() == 1) {
                    mRRDevType.setVisibility(View.VISIBLE);
                } else {
                    mRRDevType.setVisibility(View.GONE);
                }
            } else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("BP")) {
                mBpVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mBpVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mBpVal.setTextColor(getResources().getColor(R.color.black));
                }
                mBpObservationDate.setText(MCFHelper.getInstance(mContext)
                        .getDateTimeString(eChartPatientMonitorReport.getObservationTime(), MobileCare.sIsTablet));
                if (eChartPatientMonitorReport.getDeviceFlag() == 1) {
                    mBPDevType.setVisibility(View.VISIBLE);
                } else {
                    mBPDevType.setVisibility(View.GONE);
                }
            } else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("O2")) {

                // "O2", "O2LPM" and "O2SRC" are compared as whole names, so each one fills only
                // its own row.
                mOxygenVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mOxygenVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mOxygenVal.setTextColor(getResources().getColor(R.color.black));
                }
                mOxygenObservationDate.setText(MCFHelper.getInstance(mContext)
                        .getDateTimeString(eChartPatientMonitorReport.getObservationTime(), MobileCare.sIsTablet));
                if (eChartPatientMonitorReport.getDeviceFlag() == 1) {
                    mOxDevType.setVisibility(View.VISIBLE);
                } else {
                    mOxDevType.setVisibility(View.GONE);
                }
            }else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("O2LPM")) {

                mOxygenPLMVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mOxygenPLMVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mOxygenPLMVal.setTextColor(getResources().getColor(R.color.black));
                }
                mOxygenPLMObservationDate.setText(MCFHelper.getInstance(mContext)
                        .getDateTimeString(eChartPatientMonitorReport.getObservationTime(), MobileCare.sIsTablet));
                if (eChartPatientMonitorReport.getDeviceFlag() == 1) {
                    mOxPLMDevType.setVisibility(View.VISIBLE);
                } else {
                    mOxPLMDevType.setVisibility(View.GONE);
                }
            }else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("O2SRC")) {

                mOxygenSRCVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mOxygenSRCVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mOxygenSRCVal.setTextColor(getResources().getColor(R.color.black));
                }
                mOxygenSRCObservationDate.setText(MCFHelper.getInstance(mContext)
                        .getDateTimeString(eChartPatientMonitorReport.getObservationTime(), MobileCare.sIsTablet));
                if (eChartPatientMonitorReport.getDeviceFlag() == 1) {
                    mOxSRCDevType.setVisibility(View.VISIBLE);
                } else {
                    mOxSRCDevType.setVisibility(View.GONE);
                }
            }
            else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("Weight")) {
                // Weight and height only set text and colour. They have no observation date or
                // device icon to update.
                mWeightVal.setText( eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mWeightVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mWeightVal.setTextColor(getResources().getColor(R.color.black));
                }
            }
            else if (eChartPatientMonitorReport.getVitalName().equalsIgnoreCase("Height")) {
                mHeightVal.setText(eChartPatientMonitorReport.getVitalValue() + " " + eChartPatientMonitorReport.getVitalUnit());
                if (eChartPatientMonitorReport.getCritical() == 1) {
                    mHeightVal.setTextColor(getResources().getColor(R.color.red));
                } else {
                    mHeightVal.setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
    }


    /**
     * On tablet the activity's back handling is used, while on phone the hosting activity is
     * finished.
     */
    public void selDeviceBack() {
        if (MobileCare.sIsTablet) {
            mContext.onBackPressed();
        } else {
            mContext.finish();
        }
    }

    /**
     * Every tap first triggers the click vibration and is then routed by view id. Ids that match
     * no case do nothing beyond the vibration.
     */
    @Override
    public void onClick(View view) {
        MCUtil.performClickVibrate();
        switch (view.getId()) {
            case R.id.patient_header_left: // Click on back
                selDeviceBack();
                break;

            case R.id.videoCallLayout:
                // Runs a PatientAsContactChecker for a video call with the current mPatientInfo.
                // If an address comes back, the video call starts to it; otherwise the error
                // message is shown as a short toast.
                new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_VIDEO_CALL,mContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address patientAddress) {
                        PatientAsContactChecker.makeVideoCall(mContext, patientAddress);
                    }
                    @Override
                    public void onContactNotPresence(String errMsg) {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
                break;

            case R.id.audioCallLayout:
                // Same check for an audio call, and a found address starts an audio call.
                new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_AUDIO_CALL,mContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address patientAddress) {
                        PatientAsContactChecker.makeAudioCall(mContext, patientAddress);
                    }
                    @Override
                    public void onContactNotPresence(String errMsg) {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
                break;

            case R.id.messageLayout:
                // Same check for messaging, and a found address opens a chat request.
                new PatientAsContactChecker(PatientAsContactChecker.PatientAsContactPresenceListener.REQUEST_FOR_MESSAGE,mContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address patientAddress) {
                        PatientAsContactChecker.makeChatRequest(mContext, patientAddress);
                    }
                    @Override
                    public void onContactNotPresence(String errMsg) {
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
                break;

            case R.id.patient_header_right_most:

                // The right title has four outcomes. On tablet, message-attachment mode hands a
                // report attachment to the listener and other modes open ContactDialog. On phone,
                // message-attachment mode returns the report as the activity result, and other
                // modes open the clinician list. Every outcome uses report id String.valueOf(15)
                // and the name "Monitor".
                if (MobileCare.sIsTablet) {
                    if (isMsgAttachment) {
                        EChartReportAttachment eChartReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId()
                                , mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(15), "Monitor", "", "", "", deviceFlag);
                        // Only reached on tablet in message-attachment mode, and it uses the
                        // listener set in onAttach.
                        mOnPatientReportAttachmentListener.onPatientReportAttached(eChartReportAttachment);
                    }else {
                        new ContactDialog(mContext, mPatientInfo.getPatientId(),
                                mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(),String.valueOf(15),
                                "Monitor", "", "", "").show();
                    }
                } else if (isMsgAttachment) {

                    // These extras use the same keys as this fragment's own bundle, plus report
                    // fields, and the result goes back to whoever started this activity.
                    Intent intent = new Intent();
                    intent.putExtra("patient_id", mPatientInfo.getPatientId());
                    intent.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
                    intent.putExtra("patient_name", mPatientInfo.getFullName());
                    intent.putExtra("report_id", String.valueOf(15));
                    intent.putExtra("report_name", "Monitor");
                    intent.putExtra("lab_result_id", "");
                    intent.putExtra("imaging_report_type", "");
                    intent.putExtra("imaging_report_no", "");
                    intent.putExtra("device_flag", deviceFlag);
                    mContext.setResult(Activity.RESULT_OK, intent);
                    mContext.finish();
                } else {
                    // Passes this class name, the value 3, the patient's identity, the report id
                    // and name, three empty strings and deviceFlag.
                    MCAllContact.actionClinicianList(mContext, getClass().getName(), 3,
                            mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(),
                            mPatientInfo.getFullName(), String.valueOf(15),
                            "Monitor", "", "", "", deviceFlag);
                }

                break;

            // The graph flow. On tablet, every mode hands the listener an attachment with code 16
            // and both flags. On phone, message-attachment mode starts the graph screen for a
            // result that onActivityResult forwards, call-attachment mode opens its attachment
            // variant, and normal mode passes hideClinician.
            case R.id.monitor_graphical_view_layout:
            case R.id.monitor_signs_graph_next:
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , "", "", "", "", "", "", deviceFlag);
                        mOnAttachmentSelectedListener.onAttachmentSelectListener(mReportAttachment, isAttachment,
                                isMsgAttachment, 16);
                    } else {
                        Intent intent = new Intent(getContext(), PatientMonitorOnGraphActivity.class);
                        intent.putExtra("pat_rec_att", true);
                        intent.putExtra("patient_id", mPatientInfo.getPatientId());
                        intent.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
                        intent.putExtra("device_flag", deviceFlag);
                        startActivityForResult(intent, MCConstants.MESSAGE_ATTACHMENT_REQ_CODE);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , "", "", "", "", "", "", deviceFlag);
                        mOnAttachmentSelectedListener.onAttachmentSelectListener(mReportAttachment, isAttachment,
                                isMsgAttachment, 16);
                    } else {
                        // The phone call-attachment path passes the bundle MRN string and
                        // isAttachment.
                        PatientMonitorOnGraphActivity.openPatientMonitorOnGraphActivityForAttachment(mContext, getClass().getName(),
                                mPatientInfo.getPatientId(), mPatientMRNStr, isAttachment, deviceFlag);
                    }
                } else {
                    if (MobileCare.sIsTablet) {
                        mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , "", "", "", "", "", "", deviceFlag);
                        mOnAttachmentSelectedListener.onAttachmentSelectListener(mReportAttachment, isAttachment,
                                isMsgAttachment, 16);
                    } else {
                        // The phone normal path passes hideClinician in place of the attachment
                        // flag.
                        PatientMonitorOnGraphActivity.openPatientMonitorOnGraphActivity(mContext, this.getClass().getName(),
                                mPatientInfo.getPatientId(), mPatientMRNStr, hideClinician, deviceFlag);
                    }
                }
                break;

            // The table flow mirrors the graph flow, using code 17 for the tablet listener and the
            // table screen on phone.
            case R.id.monitor_tabular_view_layout:
            case R.id.monitor_tabular_next:
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , "", "", "", "", "", "", deviceFlag);
                        mOnAttachmentSelectedListener.onAttachmentSelectListener(mReportAttachment, isAttachment,
                                isMsgAttachment, 17);
                    } else {
                        Intent intent = new Intent(getContext(), PatientMonitorOnTableActivity.class);
                        intent.putExtra("pat_rec_att", true);
                        intent.putExtra("patient_id", mPatientInfo.getPatientId());
                        intent.putExtra("patient_mrn", mPatientInfo.getPatientMRN());
                        intent.putExtra("device_flag", deviceFlag);
                        startActivityForResult(intent, MCConstants.MESSAGE_ATTACHMENT_REQ_CODE);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , "", "", "", "", "", "", deviceFlag);
                        mOnAttachmentSelectedListener.onAttachmentSelectListener(mReportAttachment, isAttachment,
                                isMsgAttachment, 17);
                    } else {
                        // Both phone table calls use openPatientMonitorOnTableActivity. This one
                        // passes isAttachment in the flag position, while the normal path passes
                        // hideClinician.
                        PatientMonitorOnTableActivity.openPatientMonitorOnTableActivity(mContext, getClass().getName(),
                                mPatientInfo.getPatientId(), mPatientMRNStr, isAttachment, deviceFlag);
                    }
                } else {
                    if (MobileCare.sIsTablet) {
                        mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , "", "", "", "", "", "", deviceFlag);
                        mOnAttachmentSelectedListener.onAttachmentSelectListener(mReportAttachment, isAttachment,
                                isMsgAttachment, 17);
                    } else {
                        PatientMonitorOnTableActivity.openPatientMonitorOnTableActivity(mContext, getClass().getName(),
                                mPatientInfo.getPatientId(), mPatientMRNStr, hideClinician, deviceFlag);
                    }
                }
                break;

            // A header tap opens the patient home screen. On tablet it goes through the header
            // listener in every mode; on phone it picks a home-screen entry that depends on the
            // mode.
            case R.id.patient_header:
            case R.id.patient_parent_monitor_layout:
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        mOnPatientHeaderTappedListener.onPatientHeaderTapped(mPatientId,
                                mPatientMRNStr, isAttachment, isMsgAttachment);
                    } else {
                        // In message-attachment mode on phone, MCUtil opens the patient home
                        // screen with the bundle id and MRN.
                        MCUtil.visitPatientHomeScreen(mContext, mPatientId, mPatientMRNStr);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        mOnPatientHeaderTappedListener.onPatientHeaderTapped(mPatientId,
                                mPatientMRNStr, isAttachment, isMsgAttachment);
                    } else {
                        MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(mContext,
                                this.getClass().getName(), mPatientId, mPatientMRNStr, isAttachment);
                    }

                } else {
                    if (MobileCare.sIsTablet) {
                        mOnPatientHeaderTappedListener.onPatientHeaderTapped(mPatientId,
                                mPatientMRNStr, isAttachment, isMsgAttachment);
                    } else {
                        // Normal mode on phone opens the home screen with false as the last
                        // argument.
                        MCPatientHomeScreen.actionMCPatientHomeScreen(mContext, this.getClass().getName(),
                                mPatientId, mPatientMRNStr, false);
                    }
                }
                // On phone the current activity finishes after navigating, so back does not return
                // here. On tablet the activity stays.
                if (!MobileCare.sIsTablet)
                    mContext.finish();
                break;

            case R.id.addNotes:
                // Notes are not offered in message-attachment mode. On tablet the listener gets
                // code 18 with false as the attachment flag; on phone the notes activity opens
                // with the fetched patient's id and MRN.
                if (!isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        mReportAttachment = new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN()
                                , "", "", "", "", "", "", deviceFlag);
                        mOnAttachmentSelectedListener.onAttachmentSelectListener(mReportAttachment, false,
                                isMsgAttachment, 18);
                    } else {
                        PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(mContext,
                                mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), deviceFlag);
                    }
                }
                break;
        }
    }

    /**
     * Fetches the monitor vitals off the main thread. onPreExecute shows a progress dialog,
     * doInBackground calls MCController, and onPostExecute fills or leaves the screen. As an inner
     * class it reads the fragment's fields and views directly.
     */
    private class GetMonitorDetailsFromServerAsync extends AsyncTask<String, Void, EChartVitalReportMain> {

        /**
         * Stays null when any of the three caught exceptions is thrown, which sends onPostExecute
         * down the failure branch.
         */
        private EChartVitalReportMain mMonitorReports;
        private MCCustomProgressDialog mProgressDialog;

        @Override
        protected EChartVitalReportMain doInBackground(String... args) {

            try {
                // args[0] is the patient id and args[1] the MRN, in the order passed to
                // executeOnExecutor.
                this.mMonitorReports = MCController.getInstance().fetchEchartPatientMonitorVitalsReport(args[0], args[1]);
            } catch (EChartException e) {
                LogAdapter.trace("GetMonitorDetailsFromServerAsync", e);
            } catch (IOException e) {
                LogAdapter.trace("GetMonitorDetailsFromServerAsync", e);
            } catch (NetworkException e) {
                LogAdapter.trace("GetMonitorDetailsFromServerAsync", e);
            }

            return this.mMonitorReports;
        }

        @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
        @Override
        protected void onPostExecute(EChartVitalReportMain monitorReports) {
            super.onPostExecute(monitorReports);

            // When the fragment has already left its activity, or its view is gone, no views or
            // navigation may be touched.
            if (getActivity() == null)
                return;
            // Without a view only the progress dialog is dismissed, since the body views cannot be
            // bound.
            if (getView() == null) {
                if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
                    this.mProgressDialog.dismiss();
                }
                return;
            }

            // Fails when the result, its patient info, or the MRN is null, or when the MRN is
            // blank after trimming, for example "   " trims to length 0.
            if (monitorReports == null || monitorReports.getPatientInfo() == null
                    || monitorReports.getPatientInfo().getPatientMRN() == null
                    || monitorReports.getPatientInfo().getPatientMRN().trim().length() <= 0) {

                // Stop custom progress dialog
                if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
                    this.mProgressDialog.dismiss();
                }

                // The toast joins the no-history message and the network message with a space, and
                // the screen is then left the same way selDeviceBack does it.
                Toast.makeText(mContext, mContext.getString(R.string.msg_no_monitor_history_found) +
                        " " + mContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
                if (MobileCare.sIsTablet) {
                    mContext.onBackPressed();
                } else {
                    mContext.finish();
                }
            } else {
                // Set view
                setView();

                // Display vital signs
                displayVitalSigns(monitorReports.getVitalsReport());

                // Update patient info
                mPatientInfo = monitorReports.getPatientInfo();
                // mPatientInfo is replaced just before this call, so later click handlers build
                // attachments and intents from the fetched patient rather than the initial empty
                // instance.
                updatePatientInfo(mPatientInfo);

                // The dialog is dismissed only after every view has been filled, so the user never
                // sees a half-bound screen.
                if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

            }

        }

        /**
         * Creates a progress dialog with the fetch message and shows it before the background work
         * starts. onPostExecute dismisses it on the no-view, failure and success branches.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgressDialog != null && this.mProgressDialog.isShowing()) {
                return;
            }

            this.mProgressDialog = new MCCustomProgressDialog(mContext, false, R.string.msg_fetch_monitor_history);

            this.mProgressDialog.show();
        }

        /**
         * Only calls super, and doInBackground never publishes progress.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
