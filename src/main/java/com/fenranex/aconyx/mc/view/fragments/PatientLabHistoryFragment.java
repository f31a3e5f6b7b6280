/*
 * Fetches and shows a patient's lab result history for one lab result id, with a patient header
 * above it. The fragment's arguments are read on every start, and the views are built once. Each
 * resume starts a background task that calls MCController and then fills an expandable list with
 * one group per lab result component, each kept expanded. The same task also fills the patient
 * header and reveals the screen. The call attachment and message attachment flags decide whether
 * the right title button shares the report with clinicians, attaches it, or is hidden, and where a
 * header tap leads. The host activity may implement the header-tap and report-attachment listener
 * interfaces that the tablet paths call.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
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
import com.fenranex.aconyx.mc.view.helper.MCLabResultHistoryAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartLabResultHistoryMain;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.MCLabResultDetailsHistory;
import com.fenranex.aconyx.mcf.echart.MCLabResultObservation;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatientLabHistoryFragment extends Fragment implements View.OnClickListener {
    private ExpandableListView labResultDetailsList;
    private LayoutInflater mInflater;
    private RelativeLayout mPatientInfoHeader;

    private Activity actContext;
    private MCLabResultHistoryAdapter mLabResultDetailsAdapter;
    private RelativeLayout mParentView;
    private EChartPatient mPatientInfo;
    private String mPatientId;
    private String mPatientMRNStr;
    private String mLabResultId;

    private TextView mTitleLeft;
    private TextView mTitleCentre;
    private TextView mTitleRight;

    private TextView mPatientBedId;

    private ImageView mConfidential;
    private TextView mAddNotes;

    private TextView mPatientRoomLocation;
    private TextView mPatientRoomLocationName;

    private ImageView imgPatientGender;

    private TextView txtPatientMRN;

    private TextView txtPatientGender;

    private TextView txtPatientAge;

    private TextView txtPatientFullName;

    private ImageView mImgAvtar;

    private LinearLayout messageLayout;
    private LinearLayout videoCallLayout;
    private LinearLayout audioCallLayout;

    private LinearLayout patientCommunicationlayout;
    private MCPatientAvatarDownloader patientAvtarDownloader;

    /**
     * Set from the "call_attachment", "pat_rec_att" and "KEY_HIDE_CLINICIAN" arguments; when an
     * argument is absent, Bundle.getBoolean yields false.
     */
    private boolean isAttachment;
    private boolean isMsgAttachment;
    private boolean hideClinician;

    /**
     * Stays null when the host activity does not implement the interface, because onAttach
     * swallows the failed cast; the tablet header-tap path calls it without a null check.
     */
    private PatientListeners.OnPatientHeaderTappedListener mBackSelectCallBack;

    /**
     * Used only on tablets when the fragment is picking an attachment for a message; it also stays
     * null if the host activity does not implement the interface.
     */
    private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the child views are looked
        // up later in initViews through getView().
        return inflater.inflate(R.layout.patient_lab_result_details, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        // Each cast is tried on its own, so a host that implements only one of the two interfaces
        // still gets that callback set.
        try {
            mBackSelectCallBack = (PatientListeners.OnPatientHeaderTappedListener) activity;

        } catch (ClassCastException e) {
            // do nothing.
        }

        try {
            mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) activity;

        } catch (ClassCastException e) {
            // do nothing.
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The arguments are re-read on every start, so the flags and ids always match the current
        // arguments before the title button's visibility is decided below.
        final Bundle extras = getArguments();
        if (extras != null) {
            extractDataFromBundle(extras);
        }
        // mParentView is set only in initViews, so this guard builds the views, listeners and list
        // header once per fragment instance and avoids adding a second header view.
        if (mParentView == null) {
            initViews();
        }
        // INVISIBLE, not GONE, keeps the button's space in the title bar for a call attachment.
        if (isAttachment) {
            mTitleRight.setVisibility(View.INVISIBLE);
        }
        if (isMsgAttachment) {
            // For a message attachment the button becomes a plain "attach" action: removing the
            // background resource leaves text only, and a tap returns the report to the caller
            // instead of listing clinicians.
            mTitleRight.setText(R.string.lbl_attach);
            mTitleRight.setBackgroundResource(0);
            mTitleRight.setVisibility(View.VISIBLE);
        }

        // Running on MCTStaffAssignment, or with KEY_HIDE_CLINICIAN set, hides the right button,
        // whatever the attachment flags set above; a call attachment keeps it INVISIBLE.
        if (getActivity() instanceof MCTStaffAssignment || hideClinician) {
            mTitleRight.setVisibility(View.GONE);
        } else if (!isAttachment || isMsgAttachment) {
            //show clinician btn

            mTitleRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task runs on every resume, so returning to this screen fetches the history again;
        // the thread pool executor keeps it from waiting behind other serial AsyncTasks.
        new LabResultDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Missing string arguments leave the ids null; initViews later turns a null or empty lab
     * result id into "".
     */
    public void extractDataFromBundle(Bundle extras) {
        mPatientId = extras.getString("patient_id");
        mPatientMRNStr = extras.getString("patient_mrn");
        mLabResultId = extras.getString("lab_result_id");
        isAttachment = extras.getBoolean("call_attachment");
        isMsgAttachment = extras.getBoolean("pat_rec_att");
        hideClinician = extras.getBoolean("KEY_HIDE_CLINICIAN");
    }

    private void initViews() {
        mTitleLeft = (TextView) getView().findViewById(R.id.patient_header_left);
        final Drawable backArrow = getResources().getDrawable(
                R.drawable.ic_arrow_back_white_black_24dp);
        mTitleLeft
                .setCompoundDrawablesWithIntrinsicBounds(backArrow, null, null, null);

        mTitleLeft.setCompoundDrawablePadding(10);
        mTitleLeft.setOnClickListener(this);

        mTitleCentre = (TextView) getView().findViewById(R.id.patient_header_centre);
        // A blank id falls back to a generic title and is normalised to "", so the attachment and
        // share payloads built in onClick carry "" rather than null.
        if (mLabResultId != null && !mLabResultId.equalsIgnoreCase("")) {
            mTitleCentre.setText(mLabResultId);
        } else {
            mLabResultId = "";
            mTitleCentre.setText(R.string.lbl_lab_result_details);
        }
        mTitleRight = (TextView) getView().findViewById(R.id.patient_header_right_most);
        // The default label is the clinicians action; onStart may relabel the button as "attach"
        // or hide it after this runs.
        mTitleRight.setText(actContext.getString(R.string.clinicians));
        mTitleRight.setOnClickListener(this);

        mParentView = (RelativeLayout) getView().findViewById(R.id.parent_layout);
        // The content stays hidden until onPostExecute has received a non-empty history, so the
        // user never sees an empty list with a blank header.
        mParentView.setVisibility(View.INVISIBLE);

        labResultDetailsList = (ExpandableListView) getView().findViewById(R.id.patient_lab_result_details_list);
        mInflater = actContext.getLayoutInflater();
        // The patient header is inflated without a parent and added as a list header, so it
        // scrolls together with the lab result groups.
        mPatientInfoHeader = (RelativeLayout) mInflater.inflate(
                R.layout.patient_info_header, null);

        labResultDetailsList.addHeaderView(mPatientInfoHeader);

        // A tablet always delegates the tap to the host activity with both flags. A phone opens
        // the patient home screen: the message attachment variant is checked first, then the call
        // attachment variant, then the normal screen.
        mPatientInfoHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();

                if (isMsgAttachment) {

                    if (MobileCare.sIsTablet) {
                        mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
                                mPatientMRNStr, isAttachment, isMsgAttachment);
                    } else {
                        MCUtil.visitPatientHomeScreen(actContext, mPatientId, mPatientMRNStr);
                    }
                } else if (isAttachment) {

                    if (MobileCare.sIsTablet) {
                        mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
                                mPatientMRNStr, isAttachment, isMsgAttachment);
                    } else {
                        MCPatientHomeScreen.actionMCPatientHomeScreenAttachment(actContext, getClass().getName(), mPatientId,
                                mPatientMRNStr, isAttachment);
                    }

                } else {
                    if (MobileCare.sIsTablet) {
                        mBackSelectCallBack.onPatientHeaderTapped(mPatientId,
                                mPatientMRNStr, isAttachment, isMsgAttachment);
                    } else {
                        MCPatientHomeScreen.actionMCPatientHomeScreen(actContext, getClass().getName(), mPatientId, mPatientMRNStr, false);
                    }
                }
                // On a phone this screen is finished after the patient home screen is launched, so
                // Back does not return to the lab history.
                if (!MobileCare.sIsTablet) {
                    actContext.finish();
                }

            }
        });

        // A shared downloader instance is used, and its placeholder avatar is reset from the app
        // resources each time the views are built.
        patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
        patientAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
                R.drawable.avatar));
        patientCommunicationlayout = (LinearLayout) getView().findViewById(R.id.patientCommunicationlayout);

        videoCallLayout = (LinearLayout) getView().findViewById(R.id.videoCallLayout);
        audioCallLayout = (LinearLayout) getView().findViewById(R.id.audioCallLayout);
        messageLayout = (LinearLayout) getView().findViewById(R.id.messageLayout);

        videoCallLayout.setOnClickListener(this);
        audioCallLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);

        // The video, audio and message row appears only when the monitor feature is licensed and
        // its license has not expired; the Add Notes link in updatePatientInfo uses the same test.
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
            patientCommunicationlayout.setVisibility(View.VISIBLE);
        } else {
            patientCommunicationlayout.setVisibility(View.GONE);
        }

    }

    /**
     * Called from onPostExecute once the history has loaded, so getView() must still be non-null.
     * The avatar download is keyed by the patient id taken from the arguments.
     */
    private void updatePatientInfo(EChartPatient patinetInfo) {
        mImgAvtar = (ImageView) getView().findViewById(R.id.patient_avtar);
        patientAvtarDownloader.downloadPatientAvatar(mPatientId,
                patinetInfo.getPatientAvatarLUT(), mImgAvtar, patinetInfo.getFullName());

        txtPatientFullName = (TextView) getView().findViewById(R.id.patient_full_name);
        txtPatientFullName.setText(patinetInfo.getFullName());

        txtPatientAge = (TextView) getView().findViewById(R.id.patient_age);
        txtPatientAge.setText(patinetInfo.getAge() + " | ");

        txtPatientGender = (TextView) getView().findViewById(R.id.patient_gender);
        txtPatientGender.setText(patinetInfo.getGender());


        txtPatientMRN = (TextView) getView().findViewById(R.id.patient_mr);
        txtPatientMRN.setText(getString(R.string.mrn) + " " + patinetInfo.getPatientMRN());


        mPatientRoomLocationName = (TextView) getView().findViewById(R.id.patient_room_location_name);
        final String roomLocationName = patinetInfo.getRoomLocationName();

        // A trailing space is added only to a non-empty value: "ICU" becomes "ICU ", while ""
        // stays "", so an empty field leaves no stray separator.
        mPatientRoomLocationName.setText(roomLocationName.equalsIgnoreCase("") ? roomLocationName : roomLocationName + " ");

        mPatientRoomLocation = (TextView) getView().findViewById(R.id.patient_room_location);
        final String roomLocation = patinetInfo.getRoomLocation();
        // The same pattern applies with a comma: "Ward 3" becomes "Ward 3, " in front of the
        // formatted room and bed text.
        mPatientRoomLocation.setText(roomLocation.equalsIgnoreCase("") ? roomLocation : roomLocation + ", ");

        mPatientBedId = (TextView) getView().findViewById(R.id.patient_room_bed_id);
        mPatientBedId.setText(MCUtil.formatPatientBedLocation(patinetInfo
                .getRoomId(), patinetInfo.getBedId()));

        imgPatientGender = (ImageView) getView().findViewById(R.id.patient_gender_icon);
        // Only "M", in either case, selects the male icon; any other value selects the female
        // icon.
        if (patinetInfo.getGender().equalsIgnoreCase("M")) {
            imgPatientGender.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
        } else {
            imgPatientGender.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
        }

        mConfidential = (ImageView) getView().findViewById(R.id.patient_conf_icon);
        // The confidential icon is shown for "Y", "y" or "1" and is never hidden here, so in other
        // cases it keeps its visibility from the layout.
        if (patinetInfo.getConfidential().equalsIgnoreCase("Y") || patinetInfo.getConfidential().equalsIgnoreCase("1")) {
            mConfidential.setVisibility(View.VISIBLE);
        }
        mAddNotes = (TextView) getView().findViewById(R.id.addNotes);
        // The Add Notes view is looked up by id and may be missing from the inflated layout, hence
        // the null check before its visibility and listener are set.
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
     * Builds a map from each entry's component name to its observation list and hands it to the
     * adapter with the list. If two entries share a component name, the later entry's observations
     * replace the earlier ones in the map.
     */
    private void showLabResultDetailsList(ArrayList<MCLabResultDetailsHistory> labResultDetailsLogList) {

        // observations keyed by lab result component name
        HashMap<String, List<MCLabResultObservation>> listHash =
                new HashMap<String, List<MCLabResultObservation>>();

        for (MCLabResultDetailsHistory result : labResultDetailsLogList) {
            List<MCLabResultObservation> soapNoteLogChildList = result.getLabResultData();
            listHash.put(result.getLabResultComponentName(), soapNoteLogChildList);

        }

        mLabResultDetailsAdapter = new MCLabResultHistoryAdapter(
                actContext, labResultDetailsLogList, listHash);
        labResultDetailsList.setAdapter(mLabResultDetailsAdapter);
        // Every group is expanded once after the adapter is set; the click listener below keeps a
        // group from being collapsed by a tap.
        int groupCount = mLabResultDetailsAdapter.getGroupCount();
        for (int i = 0; i < groupCount; ++i) {
            labResultDetailsList.expandGroup(i);
        }
        // groups stay expanded; consume clicks so they can't collapse
        labResultDetailsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        mLabResultDetailsAdapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the activity started with this request code returns RESULT_OK, its result data is
        // passed straight on to this activity's caller and this activity finishes.
        if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                actContext.setResult(Activity.RESULT_OK, data);
                actContext.finish();
            }
        }

    }

    /**
     * A tablet uses the activity's back handling, while a phone finishes the whole activity.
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
        MCUtil.performClickVibrate();

        final int id = v.getId();

        switch (id) {
            case R.id.patient_header_left:

                selDeviceBack();
                break;
            case R.id.patient_header_right_most:

                // The branch depends on two things, tablet or phone and message attachment or not.
                // All four paths send the fixed report id "7", the label "Lab result - trending"
                // and mLabResultId. They all read mPatientInfo, which onPostExecute sets only
                // after the history has loaded.
                if (MobileCare.sIsTablet) {
                    if (isMsgAttachment) {
                        final EChartReportAttachment reportAttachment =
                                new EChartReportAttachment(
                                        mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(7), "Lab result - trending",
                                        mLabResultId, "", "", mPatientInfo.getDeviceFlag());
                        mReportAttachedCallBack.onPatientReportAttached(reportAttachment);
                    } else {
                        ContactDialog contactDialog = new ContactDialog(actContext,
                                mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(7), "Lab result - trending",
                                mLabResultId, "", "");
                        contactDialog.show();
                    }
                } else {
                    // A phone picking a message attachment returns the report details as Intent
                    // extras with RESULT_OK to the caller and then finishes the activity.
                    if (isMsgAttachment) {
                        final Intent dataIntent = new Intent();
                        dataIntent.putExtra("patient_id", mPatientId);
                        dataIntent.putExtra("patient_mrn", mPatientMRNStr);
                        dataIntent.putExtra("patient_name",
                                mPatientInfo.getFullName());
                        dataIntent.putExtra("report_id", String.valueOf(7));
                        dataIntent.putExtra("report_name", "Lab result - trending");
                        dataIntent.putExtra("lab_result_id",
                                mLabResultId);

                        dataIntent.putExtra("imaging_report_type", "");
                        dataIntent.putExtra("imaging_report_no", "");

                        actContext.setResult(Activity.RESULT_OK, dataIntent);
                        actContext.finish();
                    } else {
                        // Otherwise a phone opens the clinician list with mode 3 and the same
                        // report details, so the report can be shared with a chosen clinician.
                        MCAllContact.actionClinicianList(actContext, getClass().getName(), 3, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getFullName(), String.valueOf(7),
                                "Lab result - trending", mLabResultId, "", "", mPatientInfo.getDeviceFlag());
                    }
                }

                break;
            case R.id.addNotes:
                // Add Notes does nothing while the fragment is picking a message attachment.
                if (!(isMsgAttachment)) {
                    if (MobileCare.sIsTablet) {
                        // On a tablet the host activity receives an attachment that carries only
                        // the patient id, the MRN and the device flag, together with code 18 and
                        // both flags.
                        final EChartReportAttachment reportAttachment =
                                new EChartReportAttachment(mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), "", "", "", "", "", "", mPatientInfo.getDeviceFlag());
                        PatientHomeFragment.OnAttachmentSelectedListener callback = (PatientHomeFragment.OnAttachmentSelectedListener) actContext;
                        if (callback != null) {
                            callback.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 18);
                        } else {
                            PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
                        }
                    } else {
                        PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientInfo.getPatientId(), mPatientInfo.getPatientMRN(), mPatientInfo.getDeviceFlag());
                    }
                }

                break;
            case R.id.videoCallLayout:
                // Each of the three communication buttons builds a PatientAsContactChecker with
                // its own mode (2 video, 1 audio, 3 message) and runs it. When the patient is
                // found as a contact, the matching call or chat starts with that address;
                // otherwise the checker's error message appears as a toast.
                new PatientAsContactChecker(2, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address address) {
                        PatientAsContactChecker.makeVideoCall(actContext, address);
                    }

                    @Override
                    public void onContactNotPresence(String errorMessage) {
                        Toast.makeText(actContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
                break;
            case R.id.audioCallLayout:
                new PatientAsContactChecker(1, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address address) {
                        PatientAsContactChecker.makeAudioCall(actContext, address);
                    }

                    @Override
                    public void onContactNotPresence(String errorMessage) {
                        Toast.makeText(actContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
                break;
            case R.id.messageLayout:
                new PatientAsContactChecker(3, actContext, mPatientInfo, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address address) {
                        PatientAsContactChecker.makeChatRequest(actContext, address);
                    }

                    @Override
                    public void onContactNotPresence(String errorMessage) {
                        Toast.makeText(actContext, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }).execute();
                break;
        }

    }

    /**
     * Loads the history off the UI thread through MCController. Network, EChart and IO exceptions
     * are logged and leave the result null, and onPostExecute treats a null result as a failure.
     */
    public class LabResultDetailsTask
            extends AsyncTask<Void, Void, EChartLabResultHistoryMain> {
        private int errorCode = 0;
        private String errorMessage = null;
        private MCCustomProgressDialog labResultDetailsDialog;

        @Override
        protected EChartLabResultHistoryMain doInBackground(Void... arg0) {

            EChartLabResultHistoryMain chartLabResultHistoryMain = null;
            MCController controller = MCController.getInstance();

            try {
                chartLabResultHistoryMain =
                        controller.fetchLabResultHistory(mPatientId, mPatientMRNStr, mLabResultId);
            } catch (NetworkException e) {
                errorCode = e.getErrorCode();
                errorMessage = e.getMessage();
                LogAdapter.trace("LabResultDetailsTask", e);
            } catch (EChartException e) {
                errorCode = e.getErrorCode();
                errorMessage = e.getMessage();
                LogAdapter.trace("LabResultDetailsTask", e);
            } catch (IOException e) {
                errorMessage = e.getMessage();
                LogAdapter.trace("LabResultDetailsTask", e);
            }

            return chartLabResultHistoryMain;
        }

        @Override
        protected void onPostExecute(EChartLabResultHistoryMain chartLabResultHistoryMain) {
            super.onPostExecute(chartLabResultHistoryMain);
            // If the fragment has lost its activity before the fetch finishes, no UI work is done.
            final Activity activity = getActivity();

            if (activity == null) {
                return;
            }

            if (labResultDetailsDialog != null && labResultDetailsDialog.isShowing()) {
                labResultDetailsDialog.dismiss();
            }

            // The load counts as failed when the result or its patient info is missing, or when
            // the MRN is null or blank. The toast then joins the no-history and network-down
            // messages, and the screen is left the same way selDeviceBack leaves it.
            if (chartLabResultHistoryMain == null || chartLabResultHistoryMain.getPatientInfo() == null ||
                    chartLabResultHistoryMain.getPatientInfo().getPatientMRN() == null ||
                    chartLabResultHistoryMain.getPatientInfo().getPatientMRN().trim().length() == 0) {
                Toast.makeText(actContext,
                        actContext.getString(R.string.msg_no_lab_result_history_found) + " " + actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
                if (MobileCare.sIsTablet) {
                    actContext.onBackPressed();
                } else {
                    actContext.finish();
                }

            } else {

                ArrayList<MCLabResultDetailsHistory> labResultHistoryList = chartLabResultHistoryMain.getLabResultHistoryList();

                // The list is filled before mPatientInfo is set, and mPatientInfo is needed by the
                // click handlers above. The content is revealed only on this path; an empty
                // history shows the plain no-history toast and leaves the screen.
                if (labResultHistoryList != null && !labResultHistoryList.isEmpty()) {
                    showLabResultDetailsList(chartLabResultHistoryMain.getLabResultHistoryList());
                    mPatientInfo = chartLabResultHistoryMain.getPatientInfo();
                    updatePatientInfo(mPatientInfo);
                    mParentView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(actContext,
                            getString(R.string.msg_no_lab_result_history_found), Toast.LENGTH_LONG)
                            .show();
                    if (MobileCare.sIsTablet) {
                        actContext.onBackPressed();
                    } else {
                        actContext.finish();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A dialog that is already showing is not shown a second time; otherwise a
            // non-cancelable progress dialog is shown until onPostExecute dismisses it.
            if (labResultDetailsDialog != null && labResultDetailsDialog.isShowing()) {
                return;
            }

            labResultDetailsDialog = new MCCustomProgressDialog(actContext,
                    false, R.string.msg_lab_result_history);
            labResultDetailsDialog.show();
        }

    }
}
