/*
 * Drives one patient's home screen. On each start, onStart reads the patient id, the MRN and the
 * mode flags from the arguments. It then rebuilds the header and a license-filtered option list,
 * and starts PopulatePatientDetailsAsyncTask, which stores its result in mPatientDetails and
 * renders it into the info fields. Option rows, header buttons and floating buttons use
 * mPatientDetails in one of three ways: on phones they open record screens, on tablets they hand a
 * report attachment to the host activity, and when picking a message attachment they return the
 * choice as an activity result. Changing the avatar takes several activity results in turn
 * (capture, rotation, cropping, resizing, upload), with mImageName, mImageUri and
 * mCapturedFileName kept through onSaveInstanceState so a recreated fragment can finish the flow.
 * Cold feed photos are uploaded through an activity-scoped ColdFeedViewModel, and avatar changes
 * are written into the rows of the patient list fragment.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.CustomFloatingActionsMenu;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCPatientAvatarDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCPatientClinicalNotes;
import com.fenranex.aconyx.mc.view.MCPatientDetails;
import com.fenranex.aconyx.mc.view.MCPatientImagingReport;
import com.fenranex.aconyx.mc.view.MCPatientLabResult;
import com.fenranex.aconyx.mc.view.MCPatientMedication;
import com.fenranex.aconyx.mc.view.MCPatientVitalSigns;
import com.fenranex.aconyx.mc.view.coldfeed.ColdFeedActivity;
import com.fenranex.aconyx.mc.view.coldfeed.ColdFeedViewModel;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorActivity;
import com.fenranex.aconyx.mc.view.feature_monitor.PatientMonitorAddNotesActivity;
import com.fenranex.aconyx.mc.view.helper.ContactDialog;
import com.fenranex.aconyx.mc.view.helper.PatientHomeAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.tablet.MCTMessageContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTPhoneContainer;
import com.fenranex.aconyx.mc.view.tablet.MCTStaffAssignment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.coldfeed.ColdFeedUploadHelper;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.echart.PatientAsContactChecker;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own recycler click listener, so taps on option rows come back into onRecyclerClick.
 * The host activity may implement any of the listener interfaces cast in onAttach. Each one it
 * does not implement stays null.
 */
public class PatientHomeFragment extends Fragment implements View.OnClickListener, PatientListeners.OnRecyclerClickListener {
    private static final String TAG = PatientHomeFragment.class.getSimpleName();
    /**
     * Read from the "patient_id" argument on every start. When it is null, onStart hides the home
     * layout and skips the fetch, the mode handling and the adapter.
     */
    private String mPatientId;
    private RelativeLayout patientAvtarActionLayout;
    /**
     * Null until PopulatePatientDetailsAsyncTask returns details with a non-blank MRN. The option,
     * call, message and floating-button handlers all read it, so they expect the fetch to have
     * succeeded.
     */
    private EChartPatientDetails mPatientDetails;
    private ImageView mImgAvtar, mImgRemoveAvtar;
    private TextView mHeaderLeft;
    private TextView mHeaderCentre;
    private TextView mHeaderRight, mHeaderRightMost;
    private RecyclerView recyclerView;
    /**
     * Rebuilt in each initViews call. Its order is the row order of the adapter, and its strings
     * are the exact texts that onRecyclerClick compares against to find out which option was
     * tapped.
     */
    private ArrayList<String> patientOptionList;
    /**
     * Set in onAttach only when the host implements OnAttachmentSelectedListener. Every tablet
     * branch of onRecyclerClick calls it to hand the chosen report to the host.
     */
    private OnAttachmentSelectedListener mAttachmentSelectCallBack;
    /**
     * Comes from the "call_attachment" argument. When true, the header button and avatar controls
     * are hidden and phone option taps open the attachment variants of the record screens.
     */
    private boolean isAttachment;
    /**
     * Comes from the "pat_rec_att" argument. When true, taps pick the report as a message
     * attachment instead of viewing it, and this mode is checked before isAttachment in
     * onRecyclerClick.
     */
    private boolean isMsgAttachment;
    private LinearLayout audioCallLayout;
    private LinearLayout videoCallLayout;
    private LinearLayout messageLayout;
    /**
     * Always this fragment, assigned in onAttach and passed to the PatientHomeAdapter built in
     * onStart.
     */
    private PatientListeners.OnRecyclerClickListener onRecyclerClickListener;
    private LinearLayout parentHome;
    private LinearLayout patientCommunicationlayout;
    private MCPatientAvatarDownloader patientAvtarDownloader;
    /**
     * Holds the camera output URI set in openCameraToCaptureImage. After a successful crop it is
     * replaced by the cropper's result URI. saveCroppedAvtar reads the image file from it, and it
     * is saved across recreation.
     */
    private Uri mImageUri;
    private PatientListeners.OnPatientListRefreshListener mPatRefreshCallback;
    /**
     * The activity given to onAttach. It is used as the context for dialogs, toasts and intents,
     * and as the target of setResult and finish.
     */
    private Activity actContext;
    private String mPatientMRNStr;
    private MCAttechmentController mAttechmentContoller;
    /**
     * Holds the millisecond timestamp name of the latest camera file until an avatar is saved, at
     * which point it becomes the patient id plus ".png". performCropping and
     * saveAvtarwithoutCropping locate the captured file through it.
     */
    private String mImageName = "";
    private PatientListeners.OnPatientSelectedListener mPatientSelCallback;
    private PatientListeners.OnPatientReportAttachment mReportAttachedCallBack;
    /**
     * The timestamp file name used for a cold feed photo. It is kept so the 1005 activity result
     * can locate the picture, and it survives recreation through the saved instance state.
     */
    private String mCapturedFileName;
    /**
     * Starts as true, but when arguments are present onStart overwrites it with
     * "KEY_HIDE_CLINICIAN", whose default is false. When true, initViews hides the clinicians
     * header button, and the record screens receive the flag.
     */
    private boolean hideClinician = true;
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance for every
     * fragment hosted by that activity. onViewCreated sets it before any cold feed upload can
     * start.
     */
    private ColdFeedViewModel coldFeedViewModel;
    private CustomFloatingActionsMenu fabMenu;
    private FloatingActionButton fabAddColdfeed;
    private FloatingActionButton fabAddNotes;
    private FloatingActionButton fabViewCold;
    private TextView mAddNotes;

    /**
     * A non-null bundle means the fragment is being recreated, for example while the camera or
     * cropper was in front. The keys match those written in onSaveInstanceState. Restoring them
     * lets onActivityResult find the captured file and the cropped URI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mImageName = savedInstanceState.getString("IMG_NAME");
            mImageUri = savedInstanceState.getParcelable("IMG_URI");
            mCapturedFileName = savedInstanceState.getString("CAPTURED_FILE_NAME");
        }
        return inflater.inflate(R.layout.patient_home_screen, container, false);
    }

    /**
     * The ViewModel is scoped to the hosting activity rather than this fragment, so upload state
     * held there is shared with other fragments of the same activity.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coldFeedViewModel = ViewModelProviders.of(getActivity()).get(ColdFeedViewModel.class);
    }

    /**
     * Each cast is tried separately, so a host can implement any subset of the listener
     * interfaces. A failed cast only leaves that callback null, and the code that uses it checks
     * for null or assumes a suitable host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        try {
            mPatRefreshCallback = (PatientListeners.OnPatientListRefreshListener) activity;
        } catch (ClassCastException e) {
        }
        try {
            mAttachmentSelectCallBack = (OnAttachmentSelectedListener) activity;
        } catch (ClassCastException e) {
        }
        try {
            mPatientSelCallback = (PatientListeners.OnPatientSelectedListener) activity;
        } catch (ClassCastException e) {
        }
        try {
            mReportAttachedCallBack = (PatientListeners.OnPatientReportAttachment) activity;
        } catch (ClassCastException e) {

        }
        try {
            onRecyclerClickListener = this;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Runs on every start, not just once. It re-reads the arguments, rebuilds all views through
     * initViews, re-fetches the patient details and installs a fresh adapter. This means returning
     * from another screen shows current data.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            mPatientId = args.getString("patient_id");
            mPatientMRNStr = args.getString("patient_mrn");
            // Every flag defaults to false when its key is absent. This includes
            // "KEY_HIDE_CLINICIAN", which overrides the field's initial value of true.
            isMsgAttachment = args.getBoolean("pat_rec_att", false);
            hideClinician = args.getBoolean("KEY_HIDE_CLINICIAN", false);
           isAttachment = args.getBoolean("call_attachment", false);
        }
        // initViews must run before the null check below, because that branch uses parentHome,
        // which initViews looks up.
        initViews();

        // Without a patient id the method returns early, before any adapter is set. The screen
        // then shows neither details nor option rows.
        if (mPatientId == null) {
            parentHome.setVisibility(View.GONE);
            return;
        } else {
            /**
             * Async task to populate patient's details by patientId value
             */
            new PopulatePatientDetailsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPatientId, mPatientMRNStr);
        }
        // In call-attachment mode the clinicians header button turns invisible and the avatar
        // capture and remove controls are removed, so the photo cannot be changed while picking an
        // attachment.
        if (isAttachment) {
            mHeaderRightMost.setVisibility(View.INVISIBLE);
            patientAvtarActionLayout.setVisibility(View.GONE);
        }
        // In message-attachment mode the right-most header button becomes an "attach" label with
        // no background, and onClick then returns the whole patient home as the attachment. This
        // block runs after the call-attachment block, so when both flags are set, message mode
        // decides that button's visibility.
        if (isMsgAttachment) {
            mHeaderRightMost.setText(R.string.lbl_attach);
            mHeaderRightMost.setBackgroundResource(0);
            patientAvtarActionLayout.setVisibility(View.GONE);
            mHeaderRightMost.setVisibility(View.VISIBLE);
        }
        // On tablets the text of the back control depends on which container activity hosts the
        // fragment. Any host other than the three listed hides it, except that the staff
        // assignment host keeps it visible.
        if (MobileCare.sIsTablet) {
            if (getActivity() instanceof MCTPhoneContainer) {
                mHeaderLeft.setText(R.string.new_call);
            } else if (getActivity() instanceof MCTMessageContainer) {
                mHeaderLeft.setText(R.string.lbl_message);
            } else if (getActivity() instanceof MCTStaffAssignment) {
                mHeaderLeft.setVisibility(View.VISIBLE);
            } else {
                mHeaderLeft.setVisibility(View.INVISIBLE);
            }
        }
        // A new adapter is built each start over the list that initViews just rebuilt. Taps go to
        // onRecyclerClickListener, which is this fragment.
        PatientHomeAdapter adapter = new PatientHomeAdapter(patientOptionList, onRecyclerClickListener);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Initialize views of patient home fragment
     */
    private void initViews() {
        // Every lookup goes through getView(), so this only works once onCreateView has returned a
        // view. Because onStart calls it on each start, listeners, visibility and the option list
        // are reset every time.
        mHeaderLeft = getView().findViewById(R.id.patient_header_left);
        mHeaderCentre = getView().findViewById(R.id.patient_header_centre);
        mHeaderRight = getView().findViewById(R.id.patient_header_right);
        mHeaderRightMost = getView().findViewById(R.id.patient_header_right_most);

        // Puts the back arrow on the left of the header text with 10 pixels of padding. Clicks on
        // it go to onClick, which calls selDeviceBack.
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
        mHeaderLeft.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
        mHeaderLeft.setCompoundDrawablePadding(10);
        mHeaderLeft.setOnClickListener(this);
        mHeaderCentre.setText(R.string.patient_home);
        // The clinicians button is hidden inside the staff assignment host or when hideClinician
        // is set. Otherwise it gets its label and a click listener, and onStart may still change
        // it for attachment modes.
        if ((getActivity() instanceof MCTStaffAssignment) || hideClinician) {
            mHeaderRightMost.setVisibility(View.GONE);
        } else {
            mHeaderRightMost.setText(R.string.clinicians);
            mHeaderRightMost.setOnClickListener(this);
            mHeaderRightMost.setVisibility(View.VISIBLE);
        }
        /**
         * create array list of patient option list
         */
        patientOptionList = new ArrayList<>();
        // Patient detail is added unconditionally, as the first row. Every other option needs its
        // feature both enabled and unexpired. For example, with only vitals and monitor licensed,
        // the list is patient detail, vital signs, monitor.
        patientOptionList.add(getString(R.string.patient_detail));
        if (MCLicenseManager.isPatientVitalsEnabled() && !MCLicenseManager.isPatientVitalsExpired()) {
            patientOptionList.add(getString(R.string.vital_signs));
        }
        if (MCLicenseManager.isPatientLabresultsEnabled() && !MCLicenseManager.isPatientLabresultsExpired()) {
            patientOptionList.add(getString(R.string.lbl_lab_results));
        }
        if (MCLicenseManager.isPatientMedicationoEnabled() && !MCLicenseManager.isPatientMedicationoExpired()) {
            patientOptionList.add(getString(R.string.lbl_medications));
        }
        if (MCLicenseManager.isPatientClinicalNotesEnabled() && !MCLicenseManager.isPatientClinicalNotesExpired()) {
            patientOptionList.add(getString(R.string.clinical_notes));
        }
        if (MCLicenseManager.isImagingReportEnabled() && !MCLicenseManager.isImagingReportExpired()) {
            patientOptionList.add(getString(R.string.radiology));
        }
        // The same monitor license check also controls the communication layout below and the
        // add-notes floating button in updatePatientInfo.
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
            patientOptionList.add(getString(R.string.monitor));

        parentHome = getView().findViewById(R.id.patient_home);
        // The home layout stays hidden until PopulatePatientDetailsAsyncTask succeeds and makes it
        // visible.
        parentHome.setVisibility(View.GONE);

        patientAvtarActionLayout =  getView().findViewById(R.id.patient_avtar_action_layout);
        // The avatar controls are shown by default here, and onStart hides them again for the
        // attachment modes after this method returns.
        patientAvtarActionLayout.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.img_capture_patient_avtar).setOnClickListener(this);
        mImgRemoveAvtar =  getView().findViewById(R.id.img_remove_patient_avtar);
        mImgRemoveAvtar.setOnClickListener(this);
        getView().findViewById(R.id.img_remove_patient_avtar_word).setOnClickListener(this);
        mImgAvtar =  getView().findViewById(R.id.patient_avtar);
        // The downloader is a shared instance. Its placeholder bitmap is decoded from the app
        // resources and set before updatePatientDetail requests the avatar.
        patientAvtarDownloader = MCPatientAvatarDownloader.getInstance();
        Bitmap placeHolder = BitmapFactory.decodeResource(
                MobileCare.app.getResources(), R.drawable.avatar);
        patientAvtarDownloader.setPlaceholder(placeHolder);

        // The recycler view is configured only once per fragment view. Reconfiguring on each
        // onStart would also replace the layout manager. Tablets show the options in a
        // two-column grid, phones in a single list.
        if (recyclerView == null || recyclerView != getView().findViewById(R.id.recycler_view)) {
            recyclerView =  getView().findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            if (MobileCare.sIsTablet) {
                recyclerView.setLayoutManager(new GridLayoutManager(actContext, 2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(actContext));
            }
        }
        // The video, audio and message layouts are handled in onClick through
        // PatientAsContactChecker. The whole row is shown only under the monitor license.
        patientCommunicationlayout =  getView().findViewById(R.id.patientCommunicationlayout);
        videoCallLayout =  getView().findViewById(R.id.videoCallLayout);
        audioCallLayout =  getView().findViewById(R.id.audioCallLayout);
        messageLayout =  getView().findViewById(R.id.messageLayout);
        videoCallLayout.setOnClickListener(this);
        audioCallLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired())
            patientCommunicationlayout.setVisibility(View.VISIBLE);
        else
            patientCommunicationlayout.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        // Activity results are delivered before onResume, so the methods that handle them also
        // fetch this controller themselves when the field is still null.
        super.onResume();
        mAttechmentContoller = MCAttechmentController.getInstance();
    }

    /**
     * Update patient's info and basic details
     *
     * @param mPatientDetails contains patient info such as first and last name, gender, patient avatar Last Updated Time
     *                        patient MRN etc
     */
    private void updatePatientInfo(EChartPatientDetails mPatientDetails) {

        // Copies the fields of the fetched details into the header card. It also wires up the
        // floating action menu, so the floating buttons get listeners and visibility only after
        // details have loaded.
        TextView fullName =  getView().findViewById(R.id.patient_full_name);
        fullName.setText(mPatientDetails.getFullName());
        TextView patientAgeView =  getView().findViewById(R.id.patient_age);
        // The age is followed by a separator before the gender view. For example, age 42 shows as
        // "42 | ".
        patientAgeView.setText(mPatientDetails.getAge() + " | ");
        TextView genderView =  getView().findViewById(R.id.patient_gender);
        genderView.setText(mPatientDetails.getGender());
        TextView patientRoomLocationNameView =  getView().findViewById(R.id.patient_room_location_name);
        String roomName = mPatientDetails.getRoomLocationName();
        SpannableString ss;
        // A separator is appended only to non-empty parts, so a missing room leaves nothing
        // behind. For example, room name "Ward A" becomes "Ward A " and room number "12" becomes
        // "12, ".
        if (!roomName.equalsIgnoreCase("")) {
            ss = new SpannableString(roomName + " ");
        } else {
            ss = new SpannableString(roomName);
        }
        patientRoomLocationNameView.setText(ss);
        TextView patientRoomNumberView =  getView().findViewById(R.id.patient_room_location);
        String roomNumber = mPatientDetails.getRoomLocation();

        if (!roomNumber.equalsIgnoreCase("")) {
            ss = new SpannableString(roomNumber + ", ");
        } else {
            ss = new SpannableString(roomNumber);
        }
        patientRoomNumberView.setText(ss);
        TextView patientRoomNumberBedView =  getView().findViewById(R.id.patient_room_bed_id);
        // MCUtil combines the room id and bed id into the bed text shown after the room number.
        String strBedWithRoomNo = MCUtil.formatPatientBedLocation(mPatientDetails.getRoomId(), mPatientDetails.getBedId());
        ss = new SpannableString(strBedWithRoomNo);
        patientRoomNumberBedView.setText(ss);
        TextView patientMedicalRecordsNumberView =  getView().findViewById(R.id.patient_mr);
        patientMedicalRecordsNumberView.setText(actContext.getString(R.string.mrn) + " " + mPatientDetails.getPatientMRN());
        ImageView genderIconView =  getView().findViewById(R.id.patient_gender_icon);

        // Only "M" or "F" (in either case) sets a gender icon. Any other value leaves the icon
        // view as the layout defines it.
        if (mPatientDetails.getGender().equalsIgnoreCase("M")) {
            genderIconView.setBackgroundResource(R.drawable.ic_gender_male_blue_24dp);
        } else if (mPatientDetails.getGender().equalsIgnoreCase("F")) {
            genderIconView.setBackgroundResource(R.drawable.ic_gender_female_pink_24dp);
        }

        ImageView confidentialIconView =  getView().findViewById(R.id.patient_conf_icon);
        // The confidential icon is made visible only for the flag values "Y" or "1". For any other
        // value its visibility is left unchanged.
        if (mPatientDetails.getConfidential().equalsIgnoreCase("Y") || mPatientDetails.getConfidential().equalsIgnoreCase("1")) {
            confidentialIconView.setVisibility(View.VISIBLE);
        }
        fabMenu = getView().findViewById(R.id.fab_menu);
        fabAddColdfeed = getView().findViewById(R.id.fab_add_coldfeed);
        fabAddNotes = (FloatingActionButton) getView().findViewById(R.id.fab_add_notes);
        fabViewCold = (FloatingActionButton) getView().findViewById(R.id.fab_view_cold);
        fabMenu.setOnClickListener(this);
        fabMenu.setVisibility(View.VISIBLE);

        fabAddColdfeed.setOnClickListener(this);
        fabViewCold.setOnClickListener(this);
        fabAddNotes.setOnClickListener(this);
        // The add-notes button follows the monitor license, matching the monitor row in the option
        // list.
        if (MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
            fabAddNotes.setVisibility(View.VISIBLE);
        } else {
            fabAddNotes.setVisibility(View.GONE);
        }
        // Viewing and adding cold feed are shown or hidden together, based on the cold feed
        // license.
        if (MCLicenseManager.isColdFeatureEnabled() && !MCLicenseManager.isColdFeedFeatureExpired()) {
            fabViewCold.setVisibility(View.VISIBLE);
            fabAddColdfeed.setVisibility(View.VISIBLE);
        } else {
            fabViewCold.setVisibility(View.GONE);
            fabAddColdfeed.setVisibility(View.GONE);
        }
        // When all three buttons are gone, the whole menu is hidden as well. This happens when
        // neither the monitor nor the cold feed feature is licensed.
        if (fabViewCold.getVisibility()==View.GONE && fabAddColdfeed.getVisibility()==View.GONE && fabAddNotes.getVisibility()==View.GONE){
            fabMenu.setVisibility(View.GONE);
        }

    }

    /**
     * Update patient details by call {@link #updatePatientInfo(EChartPatientDetails)}
     * and update other information in patient Home Fragments
     *
     * @param mPatientDetail details fetched for this patient
     */
    private void updatePatientDetail(EChartPatientDetails mPatientDetail) {

        // Requests the avatar for mImgAvtar from the shared downloader, passing the patient id,
        // the avatar last-update time and the full name along with the image view.
        patientAvtarDownloader.downloadPatientAvatar(mPatientId, mPatientDetail.getPatientAvatarLUT(), mImgAvtar, mPatientDetail.getFullName());
        // A last-update time of 0 is treated as "no uploaded avatar", so the remove control's
        // container is hidden. INVISIBLE keeps its space in the layout. A later upload sets it
        // visible again, and a removal hides it.
        if (mPatientDetail.getPatientAvatarLUT() == 0) ((View) mImgRemoveAvtar.getParent()).setVisibility(View.INVISIBLE);
        else ((View) mImgRemoveAvtar.getParent()).setVisibility(View.VISIBLE);
        updatePatientInfo(mPatientDetail);
        TextView homePhoneToValue =  getView().findViewById(R.id.home_phone_value);
        homePhoneToValue.setText(mPatientDetail.getHomePhone());
        TextView patientClassValue =  getView().findViewById(R.id.class_value);
        patientClassValue.setText(mPatientDetail.getPatientClass());
        // A non-zero admission date replaces both the label and the value of the date-of-birth
        // row. When the admission date is zero, the label is left alone and the birth date is
        // shown in the "MMM dd yyyy" pattern.
        if (mPatientDetail.getAdmissionDate() != 0) {
            TextView admissionDateField =  getView().findViewById(R.id.dob_field);
            admissionDateField.setText(actContext.getString(R.string.admission_date));
            TextView admissionDateValue =  getView().findViewById(R.id.dob_value);
            admissionDateValue.setText(MCFHelper.getInstance(MobileCare.app).formatDateTime(mPatientDetail.getAdmissionDate()));
        } else {
            TextView dobValue =  getView().findViewById(R.id.dob_value);
            long dobStr = mPatientDetail.getDOB();
            String age = MCUtil.getStringDate(dobStr, "MMM dd yyyy");
            dobValue.setText(age);
        }
        TextView languageValue =  getView().findViewById(R.id.language_value);
        // A leading space separates the language value from its label.
        languageValue.setText(" " + mPatientDetail.getLanguage());
    }
    /**
     * Handles back from the header. When no OnPatientSelectedListener host exists, the host
     * activity finishes. Otherwise the host is told that no patient is selected.
     * PopulatePatientDetailsAsyncTask also calls it when the fetch fails in tablet message or
     * phone containers.
     */
    public void selDeviceBack() {
        if (mPatientSelCallback == null) {
            actContext.finish();
        } else {
            mPatientSelCallback.onPatientNotSelected();
        }

    }
    /**
     * Dispatches on the id of the clicked view. The branches that read mPatientDetails rely on the
     * detail fetch having completed. The clinicians header branch shows a toast when details are
     * still missing.
     */
    @Override
    public void onClick(View view) {
        // Gives vibration feedback on every click before the dispatch.
        MCUtil.performClickVibrate();
        switch (view.getId()) {
            case R.id.patient_header_left:
                selDeviceBack();
                break;
            // On tablets in message-attachment mode, a report attachment for the whole patient
            // home (report id "1", name "Patient home") goes to mReportAttachedCallBack. On
            // tablets otherwise, a ContactDialog lists clinicians. Phones follow the same split in
            // the branches below.
            case R.id.patient_header_right_most:
                if (mPatientDetails != null) {
                    if (MobileCare.sIsTablet) {
                        if (isMsgAttachment) {
                            EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                    mPatientDetails.getFullName(), String.valueOf(1), "Patient home", "", "", "", mPatientDetails.getDeviceFlag());
                            mReportAttachedCallBack.onPatientReportAttached(reportAttachment);
                        } else {
                            ContactDialog clinicianList = new ContactDialog(actContext, mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                    mPatientDetails.getFullName(), String.valueOf(1), "Patient home", "", "", "");
                            clinicianList.show();
                        }
                    } else {

                        if (isMsgAttachment) {
                            // The result extras carry the patient together with the fixed report
                            // id "1" and name "Patient home", with empty lab and imaging fields.
                            // The host activity then finishes, so the caller receives the choice.
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("patient_id", mPatientDetails.getPatientId());
                            resultIntent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                            resultIntent.putExtra("patient_name", mPatientDetails.getFullName());
                            resultIntent.putExtra("report_id", String.valueOf(1));
                            resultIntent.putExtra("report_name", "Patient home");
                            resultIntent.putExtra("lab_result_id", "");
                            resultIntent.putExtra("imaging_report_type", "");
                            resultIntent.putExtra("imaging_report_no", "");
                            actContext.setResult(Activity.RESULT_OK, resultIntent);
                            actContext.finish();
                        } else {
                            MCAllContact.actionClinicianList(actContext, getClass().getName(), 3,
                                    mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(), mPatientDetails.getFullName(), String.valueOf(1), "Patient home", "", "", "", mPatientDetails.getDeviceFlag());
                        }

                    }
                } else {
                    Toast.makeText(actContext, R.string.no_clinitian_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_capture_patient_avtar:
                // Taking a photo is refused while a call is active. Otherwise the camera opens
                // only after camera permission is granted, and a rejected permission does nothing.
                if (MCController.getInstance().isCallMode()) {
                    Toast.makeText(actContext, R.string.camera_warning_during_call, Toast.LENGTH_SHORT).show();
                } else {
                    PermissionHelper.checkCameraPermission(actContext, new PermissionHelper.MCPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            openCameraToCaptureImage();
                        }

                        @Override
                        public void onPermissionReject() {

                        }
                    });
                }
                break;

            case R.id.img_remove_patient_avtar_word:
            case R.id.img_remove_patient_avtar:
                // Both remove controls share this path. It asks for storage permission, then shows
                // a yes/no confirmation, and only "yes" starts RemovePatientAvatarTask.
                PermissionHelper.checkStoragePermission(actContext, new PermissionHelper.MCPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The task runs on the thread pool executor, so it does not queue
                                // behind other AsyncTasks on the default serial executor.
                                new RemovePatientAvatarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                dialog.dismiss();
                            }
                        };

                        // Build the AlertDialog
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext()).setMessage(R.string.remove_patient_picture).setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }

                    @Override
                    public void onPermissionReject() {

                    }
                });
                break;
            case R.id.videoCallLayout:
                // The checker looks up the patient as a contact. When one is found, the video call
                // is placed through that contact. Otherwise the checker's message is shown as a
                // toast. This branch passes 2, the audio branch 1 and the message branch 3.
                final PatientAsContactChecker videoCall = new PatientAsContactChecker(2, actContext, mPatientDetails, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address contact) {
                        PatientAsContactChecker.makeVideoCall(actContext, contact);
                    }

                    @Override
                    public void onContactNotPresence(String message) {
                        Toast.makeText(actContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
                videoCall.execute();
                break;
            case R.id.audioCallLayout:
                final PatientAsContactChecker audioCall = new PatientAsContactChecker(1, actContext, mPatientDetails, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address contact) {
                        PatientAsContactChecker.makeAudioCall(actContext, contact);
                    }

                    @Override
                    public void onContactNotPresence(String message) {
                        Toast.makeText(actContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
                audioCall.execute();
                break;
            case R.id.messageLayout:
                final PatientAsContactChecker messageCall = new PatientAsContactChecker(3, actContext, mPatientDetails, new PatientAsContactChecker.PatientAsContactPresenceListener() {
                    @Override
                    public void onContactPresence(Address contact) {
                        PatientAsContactChecker.makeChatRequest(actContext, contact);
                    }

                    @Override
                    public void onContactNotPresence(String message) {
                        Toast.makeText(actContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
                messageCall.execute();
                break;
            case R.id.fab_view_cold:
                // Opens the cold feed screen for the loaded patient, then collapses the menu.
                ColdFeedActivity.actionStartColdFeed(getActivity(), mPatientDetails);
                fabMenu.collapse();
                break;
            case R.id.fab_add_coldfeed:
                // The current time in milliseconds becomes the photo's file name and is kept in
                // mCapturedFileName. The chooser is started with request 1005, and
                // onActivityResult passes that stored name to MCUtil.onCameraResult.
                mCapturedFileName = System.currentTimeMillis() + "";
                MCUtil.showPictureChooserDialog(this, mCapturedFileName, 1005);
                fabMenu.collapse();
                break;
            case R.id.fab_add_notes:
                // In message-attachment mode this button only collapses the menu. On tablets the
                // notes request goes to the host as an attachment with report type 18. On phones
                // the add-notes activity opens directly.
                if (!isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        OnAttachmentSelectedListener attachmentSelectedListener = (OnAttachmentSelectedListener) actContext;
                        if (attachmentSelectedListener != null)
                            attachmentSelectedListener.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 18);
                        else
                            PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientDetails.getPatientId(),
                                    mPatientDetails.getPatientMRN(), mPatientDetails.getDeviceFlag());
                    } else {
                        PatientMonitorAddNotesActivity.openPatientMonitorAddNotesActivity(actContext, mPatientDetails.getPatientId(),
                                mPatientDetails.getPatientMRN(), mPatientDetails.getDeviceFlag());
                    }
                }
                fabMenu.collapse();
                break;
        }
    }


    /**
     * Finds the tapped row by comparing its text with the string resources used to build
     * patientOptionList, so a label must stay the same in both places. Views that are not
     * TextViews are ignored. Each option then follows one of three modes in order of priority:
     * message attachment, call attachment, plain viewing.
     */
    @Override
    public void onRecyclerClick(View view) {

        if (view instanceof TextView) {
            String tv = ((TextView) view).getText().toString();
            // Every tablet branch gives the host an EChartReportAttachment with a per-option
            // report type and lets the host open the screen. The types are 2 for patient detail, 3
            // for vitals, 5 for labs, 8 for medications, 9 for clinical notes, 10 for radiology
            // and 15 for monitor.
            if (tv.equals(getString(R.string.patient_detail))) {
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 2);
                    } else {
                        // The phone message-attachment branches start the record screen through an
                        // implicit action with "pat_rec_att" set and request code 1111. When that
                        // screen returns RESULT_OK, onActivityResult forwards its data to the host
                        // and finishes.
                        Intent resultIntent = new Intent("android.activity.for.MC_PATIENT_DETAILS");
                        resultIntent.putExtra("pat_rec_att", true);
                        resultIntent.putExtra("patient_id", mPatientDetails.getPatientId());
                        resultIntent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                        startActivityForResult(resultIntent, 1111);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 2);

                    } else {
                        // The phone call-attachment branches open the attachment variant of each
                        // record screen and pass isAttachment.
                        MCPatientDetails.actionMCPatientDetailsAttachment(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientDetails.getMRN(), isAttachment);
                    }
                } else {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 2);
                    } else {
                        // Plain viewing on phones opens the record screen and passes
                        // hideClinician, so the screen can hide clinician actions in the same way
                        // as this header does.
                        MCPatientDetails.actionMCPatientDetails(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientDetails.getMRN(), hideClinician);
                    }
                }
            } else if (tv.equals(getString(R.string.vital_signs))) {
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 3);
                    } else {
                        Intent resultIntent = new Intent("android.activity.for.MC_PATIENT_VITAL_SIGNS");
                        resultIntent.putExtra("pat_rec_att", true);
                        resultIntent.putExtra("patient_id", mPatientDetails.getPatientId());
                        resultIntent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                        startActivityForResult(resultIntent, 1111);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 3);

                    } else {
                        // Vitals, lab results, medications, radiology and monitor pass
                        // mPatientMRNStr from the arguments. Patient details and clinical notes
                        // pass the MRN from the fetched details.
                        MCPatientVitalSigns.actionMCPatientVitalSignsAttachment(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, mPatientDetails.getDeviceFlag(), isAttachment);
                    }

                } else {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 3);
                    } else {
                        // The vitals screen takes one more argument, which is passed as an empty
                        // string here.
                        MCPatientVitalSigns.actionMCPatientVitalSigns(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, hideClinician, "");

                    }
                }
            } else if (tv.equals(getString(R.string.lbl_lab_results))) {
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 5);
                    } else {
                        Intent resultIntent = new Intent("android.activity.for.MC_PATIENT_LAB_RESULT");
                        resultIntent.putExtra("pat_rec_att", true);
                        resultIntent.putExtra("patient_id", mPatientDetails.getPatientId());
                        resultIntent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                        startActivityForResult(resultIntent, 1111);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 5);

                    } else {
                        MCPatientLabResult.actionPatientLabResultAttachment(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, isAttachment);
                    }

                } else {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 5);

                    } else {
                        MCPatientLabResult.actionPatientLabResult(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, hideClinician);
                    }

                }
            } else if (tv.equals(getString(R.string.lbl_medications))) {
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 8);

                    } else {
                        Intent resultIntent = new Intent("android.activity.for.MC_PATIENT_MEDICATION");
                        resultIntent.putExtra("pat_rec_att", true);
                        resultIntent.putExtra("patient_id", mPatientDetails.getPatientId());
                        resultIntent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                        startActivityForResult(resultIntent, 1111);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 8);

                    } else {
                        MCPatientMedication.actionMCPatientMedicationAttachment(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, isAttachment);
                    }
                } else {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 8);

                    } else {
                        MCPatientMedication.actionMCPatientMedication(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, hideClinician);
                    }

                }
            } else if (tv.equals(getString(R.string.clinical_notes))) {
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 9);

                    } else {
                        Intent resultIntent = new Intent("android.activity.for.MC_PATIENT_CLINICAL_NOTES");
                        resultIntent.putExtra("pat_rec_att", true);
                        resultIntent.putExtra("patient_id", mPatientDetails.getPatientId());
                        resultIntent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                        startActivityForResult(resultIntent, 1111);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 9);

                    } else {
                        MCPatientClinicalNotes.actionPatientClinicalNotesAttachment(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientDetails.getMRN(), isAttachment);
                    }
                } else {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 9);

                    } else {
                        MCPatientClinicalNotes.actionPatientClinicalNotes(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientDetails.getMRN(), hideClinician);
                    }

                }
            } else if (tv.equals(getString(R.string.radiology))) {
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 10);

                    } else {
                        Intent resultIntent = new Intent("android.activity.for.MC_PATIENT_IMAGING_REPORT");
                        resultIntent.putExtra("pat_rec_att", true);
                        resultIntent.putExtra("patient_id", mPatientDetails.getPatientId());
                        resultIntent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                        startActivityForResult(resultIntent, 1111);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 10);

                    } else {
                        MCPatientImagingReport.actionMCPatientReportAttachment(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, isAttachment);
                    }

                } else {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 10);

                    } else {
                        MCPatientImagingReport.actionMCPatientReport(actContext, getClass().getName(), mPatientDetails.getPatientId(), mPatientMRNStr, hideClinician);
                    }

                }
            } else if (tv.equals(getString(R.string.monitor))) {
                if (isMsgAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 15);

                    } else {
                        // The monitor option uses an explicit intent to PatientMonitorActivity
                        // instead of an action string, with the same extras and the same 1111
                        // result handling.
                        Intent intent = new Intent(actContext, PatientMonitorActivity.class);
                        intent.putExtra("pat_rec_att", true);
                        intent.putExtra("patient_id", mPatientDetails.getPatientId());
                        intent.putExtra("patient_mrn", mPatientDetails.getPatientMRN());
                        startActivityForResult(intent, 1111);
                    }
                } else if (isAttachment) {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 15);

                    } else {
                        // Unlike the other record screens, the monitor screens also receive the
                        // device flag in both the attachment and viewing variants.
                        PatientMonitorActivity.openMonitorDetailsActivityForAttachment(actContext, getClass().getName(),
                                mPatientDetails.getPatientId(), mPatientMRNStr, isAttachment, mPatientDetails.getDeviceFlag());
                    }

                } else {
                    if (MobileCare.sIsTablet) {
                        EChartReportAttachment reportAttachment = new EChartReportAttachment(mPatientDetails.getPatientId(), mPatientDetails.getPatientMRN(),
                                "", "", "", "", "", "", mPatientDetails.getDeviceFlag());
                        mAttachmentSelectCallBack.onAttachmentSelectListener(reportAttachment, isAttachment, isMsgAttachment, 15);

                    } else {
                        PatientMonitorActivity.openMonitorDetailsActivity(actContext, getClass().getName(),
                                mPatientDetails.getPatientId(), mPatientMRNStr, hideClinician, mPatientDetails.getDeviceFlag());
                    }

                }
            }
        }
    }

    /**
     * Open camera for capture the sample patient's avatar and use to display as patient avatar for this patient
     */
    private void openCameraToCaptureImage() {
        // Names the capture file after the current time and builds a URI for it in mImageUri. It
        // then starts the camera with request 1001, whose result goes to performCropping. That
        // step relies on mImageName still naming this file.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            mImageName = String.valueOf(System.currentTimeMillis());
            if (mAttechmentContoller == null) {
                mAttechmentContoller = MCAttechmentController.getInstance();
            }
            String appPath = mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName);
            File newfile = new File(appPath);
            // Below API 23 a plain file URI is passed. From API 23 a FileProvider content URI is
            // used, whose authority must match a provider declared for the app, and read/write
            // access is granted to the camera package named here.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                mImageUri = Uri.fromFile(newfile);
            } else {
                mImageUri = FileProvider.getUriForFile(actContext, "com.fenranex.aconyx.mc.fileprovider", newfile);
                actContext.grantUriPermission("com.android.camera", mImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // EXTRA_OUTPUT tells the camera app to write the full-size image to mImageUri rather
            // than only returning a thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            cameraIntent.putExtra("return-data", true);

            startActivityForResult(cameraIntent, 1001);
        } catch (IOException | ActivityNotFoundException e) {
            // A failed path setup or a missing camera app is only logged. Nothing is shown to the
            // user and the avatar stays unchanged.
            LogAdapter.trace("openCameraToCaptureImage", e);
        }
    }

    /**
     * Override onActivityResult method to handle Activities request and result and set data in intent
     *
     * @param requestCode Code
     * @param resultCode  ResultCode
     * @param data        this is Intent data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code. 1111 comes from the record screens, 1001 from the avatar camera,
        // 1004 and the CropImage code from cropping, and 1005, 1002 and 1003 from the cold feed
        // photo flow. Results that are not OK are ignored for the record and avatar codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked attachment data is passed up unchanged to whatever started the host
                // activity, and the host then finishes.
                actContext.setResult(Activity.RESULT_OK, data);
                actContext.finish();
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Passing 1001 makes performCropping rotate the camera file before cropping.
                performCropping(1001);
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                // When extras are missing, null is passed. In saveCroppedAvtar's fallback, null
                // leads to a media store lookup instead of reading a bitmap from the extras.
                Bundle extras = data.getExtras();
                if (extras == null) saveCroppedAvtar(null);
                else saveCroppedAvtar(extras);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                // mImageUri is switched from the camera file to the cropper's output, so
                // saveCroppedAvtar resizes the cropped image.
                mImageUri = result.getUri();
                if (extras == null) saveCroppedAvtar(null);
                else saveCroppedAvtar(extras);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }else if (requestCode == 1005) {
            // The helper turns the camera result and the stored file name into a path, which goes
            // straight to uploadColdFeed.
            String path = MCUtil.onCameraResult(resultCode, this, mCapturedFileName);
            uploadColdFeed(path);
        } else if (requestCode == 1002) {
            // A gallery result is only handed to the helper. The upload happens when the 1003
            // preview result arrives.
            MCUtil.onGalleryResult(resultCode, this, data);
        } else if (requestCode == 1003) {
            String path = MCUtil.onPreviewResult(resultCode, this, data);
            uploadColdFeed(path);
        }

    }

    /**
     * upload coldfeed using {@link ColdFeedViewModel#uploadColdFeed}
     * @param path path of the image to upload
     */
    private void uploadColdFeed(String path) {
        // The anonymous listener keeps the notification builder and manager in its own fields
        // between callbacks. uploading() posts an indeterminate "Submitting" notification under id
        // 1001. onSuccess reuses the same builder and id to replace it, so onSuccess needs
        // uploading() to have run first.
        coldFeedViewModel.uploadColdFeed(mPatientDetails,path, new ColdFeedUploadHelper.OnColdFeedUploadListener() {
            int NOTIF_ID = 1001;
            ProgressDialog dialog;
            NotificationCompat.Builder builder;
            NotificationManager manager;
            @Override
            public void onSuccess() {
                if(dialog!=null) dialog.dismiss();
                // setProgress(0, 0, false) removes the progress bar from the notification that
                // replaces the "Submitting" one.
                builder.setContentText("Cold Feed submitted").setProgress(0,0,false);
                manager.notify(NOTIF_ID, builder.build());
                Toast.makeText(actContext,R.string.cold_feed_successful,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int errorCode) {
                if(dialog!=null) dialog.dismiss();
                // errorCode is passed where Toast expects a string resource id, so the upload
                // helper is expected to report resource ids.
                Toast.makeText(actContext,errorCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void uploading() {
                // The channel id comes from a string resource. NotificationCompat uses it on
                // Android versions that require notification channels.
                builder = new NotificationCompat.Builder(actContext,actContext.getString(R.string.default_notification_channel_id));
                builder.setContentText("Submitting")
                        .setSmallIcon(R.drawable.upload_codfeed)
                        .setProgress(0, 0, true);
                manager = (NotificationManager) actContext.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(NOTIF_ID, builder.build());
            }
        });


    }


    /**
     * Save the cropped image from user's captured images and upload it as patient avatar
     */
    private void saveCroppedAvtar(Bundle extras) {
        // First reads the image file behind mImageUri and resizes it to 200 by 200. If that
        // throws, it falls back to the media store path for the URI when there are no extras, or
        // to the "data" bitmap in the extras. Whatever bytes result are saved under the patient's
        // file name and uploaded. If no bytes are obtained, nothing is saved or uploaded.
        ByteArrayOutputStream imageBAs = null;
        if (mAttechmentContoller == null) {
            mAttechmentContoller = MCAttechmentController.getInstance();
        }
        try {
            if (mImageUri != null) {
                File bitmapFile = new File(mImageUri.getPath());
                // A missing file ends the method with a toast. This return is not an exception, so
                // the fallback below does not run.
                if (!bitmapFile.exists()) {
                    Toast.makeText(actContext, R.string.avatar_change_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                String pathName = bitmapFile.getAbsolutePath();
                imageBAs = mAttechmentContoller.resizeGalleryImage(pathName, 200, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogAdapter.trace("imageUpdate_failed,setting to _data", e);
            if (extras == null) {
                if (mImageUri != null) {
                    Uri selectedImage = mImageUri;
                    // Looks up the file path in the DATA column of the first row for the URI. A
                    // null cursor ends with the same failure toast.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = actContext.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null) {
                        Toast.makeText(actContext, R.string.avatar_change_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    imageBAs = mAttechmentContoller.resizeGalleryImage(picturePath, 200, 200);
                }
            } else {
                // The "data" extra holds a bitmap, which is compressed instead of resized from a
                // file.
                Bitmap bitmapAvtar = (Bitmap) extras.get("data");
                imageBAs = mAttechmentContoller.compressPhoto(bitmapAvtar);
            }
        }
        if (imageBAs != null) {
            // The file name is fixed per patient, so patient id "P7" gives "P7.png".
            // UploadPatientAvatarTask reopens and deletes this same file by that name.
            mImageName = mPatientId + ".png";
            try {
                MCAttechmentController.getInstance().saveAvtarPicture(imageBAs, mImageName);
                File file = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName));
                String imagePath = file.getAbsolutePath().toString();
                // The absolute path of the saved file becomes params[0] of the upload task.
                new UploadPatientAvatarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
            } catch (IOException e) {
                LogAdapter.trace("saveCroppedAvtar", e);
            }
        }
    }

    /**
     * Save and upload the picture without cropping, used when no crop activity is available
     *
     * @param source request code the image came from
     */
    private void saveAvtarwithoutCropping(int source) {
        if (mAttechmentContoller == null) {
            mAttechmentContoller = MCAttechmentController.getInstance();
        }
        String imagePath;
        try {
            // This path assumes mImageName names the captured file; it is reached only from
            // performCropping when no crop activity exists.
            String pathName = mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName);
            // Resizes the captured file to 200 by 200, then saves and uploads it the same way
            // saveCroppedAvtar does.
            ByteArrayOutputStream imageBA = mAttechmentContoller.resizeGalleryImage(pathName, 200, 200);

            // Renaming here also replaces the capture name in mImageName, so later steps only know
            // the patient's file.
            mImageName = mPatientId + ".png";
            MCAttechmentController.getInstance().saveAvtarPicture(imageBA, mImageName);
            File file = new File(mAttechmentContoller.sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mImageName));
            imagePath = file.getAbsolutePath().toString();
            new UploadPatientAvatarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
        } catch (IOException e) {
            LogAdapter.trace("saveAvtarwithoutCropping", e);
        }
    }

    /**
     * check source variable and if it is camera source then return the rotated bitmap
     * and perform default action also check the camera information and save the images in
     * Bitmap functions.
     *
     * @param source set to 1001 if image capture by camera
     */
    private void performCropping(int source) {
        // For camera captures the saved file is rotated first. The platform crop action is then
        // queried only to decide whether any cropper exists. With none, the image is saved without
        // cropping. With one, the CropImage library's activity is started on mImageUri.
        if (source == 1001) {
            try {
                if (mAttechmentContoller == null) {
                    mAttechmentContoller = MCAttechmentController.getInstance();
                }
                mAttechmentContoller.RotateAndSaveBitmap(MCConstants.UPLOAD_FILE_PATH, mImageName);
            } catch (IOException e) {
                // If rotation fails, it is only logged, and cropping continues with the file as
                // the camera wrote it.
                LogAdapter.trace("performCropping", e);
            }
        }
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");
        List<ResolveInfo> activities = actContext.getPackageManager().queryIntentActivities(cropIntent, 0);
        String manufacturer = android.os.Build.MANUFACTURER;
        // After a camera capture that left its own copy in DCIM, on any device whose manufacturer
        // is not Samsung, the last DCIM entry is deleted.
        if (source == 1001 && !manufacturer.equalsIgnoreCase("samsung")
                && MCUtil.hasDCIMImageSince(actContext, mImageName)) {
            MCUtil.deleteLastFromDCIM(actContext);
        }
        // When no cropper is found, the user is warned and the uncropped capture is used directly.
        if (activities.size() == 0) {
            Toast.makeText(actContext, R.string.err_msg_crop_avtar, Toast.LENGTH_LONG).show();
            saveAvtarwithoutCropping(source);
        } else {
            // mImageUri is null when the camera URI was never set or was not restored. In that
            // case no crop starts and no avatar is saved.
            if (mImageUri == null) {
                Toast.makeText(actContext, R.string.err_msg_camera_attachment, Toast.LENGTH_LONG).show();
            } else {
                cropIntent.setData(mImageUri);
                cropIntent.putExtra("outputX", 200);
                cropIntent.putExtra("outputY", 200);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("return-data", true);
                // The cropper is started with this fragment, so its result comes back to
                // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(mImageUri).start(getView().getContext(), this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones onCreateView reads back when the fragment is recreated.
        outState.putString("IMG_NAME", mImageName);
        outState.putParcelable("IMG_URI", mImageUri);
        outState.putString("CAPTURED_FILE_NAME", mCapturedFileName);
    }

    /**
     * Remove patient avatar picture, and also retrieve the result with success or failure
     */
    class RemovePatientAvatarTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The progress dialog is created in onPreExecute and dismissed in onPostExecute.
         */
        private MCCustomProgressDialog mRemoveAvatarDialog;
        /**
         * Cleared when the server reports a session timeout. onPostExecute then leaves the dialog
         * alone.
         */
        private boolean isDialogVisible = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mRemoveAvatarDialog != null && mRemoveAvatarDialog.isShowing()) {
                return;

            }
            mRemoveAvatarDialog = new MCCustomProgressDialog(actContext, false, R.string.txt_removing_patient_avtar);
            mRemoveAvatarDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isRemoved = false;
            try {
                // Any caught exception leaves the result false. Only a session-timeout
                // NetworkException also changes how the dialog is handled.
                isRemoved = MCController.getInstance().removePatientAvatarPicture(mPatientId);
            } catch (IOException e) {
                LogAdapter.debug("RemovePatientAvatarTask->" + e.getMessage());
            } catch (NetworkException e) {
                LogAdapter.debug("RemovePatientAvatarTask->" + e.getMessage());
                if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR)
                    isDialogVisible = false;
            }

            return isRemoved;
        }

        @Override
        protected void onPostExecute(Boolean isRemoved) {
            super.onPostExecute(isRemoved);
            if (isRemoved) {
                try {
                    // On success the view falls back to the resource avatar, the remove control is
                    // hidden, and the memory cache, the stored avatar and the stored last-update
                    // time are cleared for this patient. A storage error is only logged, and the
                    // success toast and refreshes still follow.
                    mImgAvtar.setImageResource(R.drawable.avatar);
                    ((View) mImgRemoveAvtar.getParent()).setVisibility(View.INVISIBLE);
                    patientAvtarDownloader.removeAvatarFromCache(mPatientId);
                    MobileCare.getMCAvtarStorage().removePatientAvatar(mPatientId);
                    MobileCare.getMCStorage().resetPatientAvatarLUT(mPatientId);

                } catch (UnavailableStorageException e) {
                    LogAdapter.debug("RemovePatientAvatarTask->" + e.getMessage());
                }
                Toast.makeText(MobileCare.app, R.string.success_msg_remove_patient_avtar, Toast.LENGTH_SHORT).show();
                if (isDialogVisible && mRemoveAvatarDialog != null && mRemoveAvatarDialog.isShowing())
                    mRemoveAvatarDialog.dismiss();

                // The host's list is refreshed, then the list fragment's row gets a last-update
                // time of 0L, matching the "no avatar" value that updatePatientDetail checks.
                if (mPatRefreshCallback != null)
                    mPatRefreshCallback.onPatientListRefresh();
                refreshPatientList(mPatientId, 0L);
            } else {
                if (isDialogVisible && mRemoveAvatarDialog != null && mRemoveAvatarDialog.isShowing())
                    mRemoveAvatarDialog.dismiss();
                Toast.makeText(MobileCare.app, R.string.err_msg_remove_patient_avtar, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * called to upload patient avatar picture for this patient and change this patient avatar picture
     * delete avatar file from internal path
     */
    class UploadPatientAvatarTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The progress dialog is created in onPreExecute and dismissed in onPostExecute, unless a
         * session timeout cleared isDialogVisible.
         */
        private MCCustomProgressDialog mUploadAvatarDialog;
        private boolean isDialogVisible = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mUploadAvatarDialog != null && mUploadAvatarDialog.isShowing()) return;
            mUploadAvatarDialog = new MCCustomProgressDialog(actContext, false, R.string.txt_uploading_patient_avtar);
            mUploadAvatarDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isUploaded = false;
            try {
                // params[0] is the absolute path of the patient's ".png" file written by
                // saveCroppedAvtar or saveAvtarwithoutCropping.
                isUploaded = MCController.getInstance().changePatientAvatarPicture(mPatientId, params[0]);
            } catch (NetworkException e) {
                LogAdapter.debug("UploadPatientAvatarTask->" + e.getMessage());
                if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    isDialogVisible = false;
                }
            } catch (IOException e) {
                LogAdapter.debug("UploadPatientAvatarTask->" + e.getMessage());
            }
            return isUploaded;
        }

        @Override
        protected void onPostExecute(Boolean isUploaded) {
            super.onPostExecute(isUploaded);
            if (isUploaded) {
                // One timestamp is taken and used as the avatar last-update time in the details,
                // in storage and in the list row, so all three agree.
                long time = System.currentTimeMillis();
                Toast.makeText(MobileCare.app, R.string.success_msg_upload_patient_avtar, Toast.LENGTH_SHORT).show();
                ((View) mImgRemoveAvtar.getParent()).setVisibility(View.VISIBLE);
                MCPatientAvatarDownloader patientDownloader = MCPatientAvatarDownloader.getInstance();
                // The cached avatar is dropped first. The cache is then filled again from the
                // uploaded local file, if it still exists.
                patientDownloader.removeAvatarFromCache(mPatientId);
                try {
                    File file = new File(MCAttechmentController.getInstance().sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mPatientId + ".png"));
                    if (file.exists()) {
                        // The file is opened twice: once to show a rounded copy in the view, and
                        // once to put the plain bitmap into the cache.
                        Bitmap avatar = mAttechmentContoller.openAttachment(MCConstants.UPLOAD_FILE_PATH, mPatientId + ".png");
                        mImgAvtar.setImageDrawable(MCUtil.roundImage(avatar));
                        mPatientDetails.setPatientAvatarLUT(time);
                        Bitmap bitmap = MCAttechmentController.getInstance().openAttachment(MCConstants.UPLOAD_FILE_PATH, mPatientId + ".png");
                        patientDownloader.addAvatarToCache(mPatientId, bitmap);

                    }
                } catch (IOException e) {
                    LogAdapter.debug("UploadPatientAvatarTask->" + e.getMessage());
                }
                try {
                    // If the storage update fails, the list row refresh on the next line is
                    // skipped, but the host callback below still runs.
                    MobileCare.getMCStorage().updatePatientAvatarLUT(mPatientId, time);
                    refreshPatientList(mPatientId, time);
                } catch (UnavailableStorageException e) {
                    LogAdapter.debug("UploadPatientAvatarTask->" + e.getMessage());
                }
                if (isDialogVisible && mUploadAvatarDialog != null && mUploadAvatarDialog.isShowing())
                    mUploadAvatarDialog.dismiss();
                if (mPatRefreshCallback != null)
                    mPatRefreshCallback.onPatientListRefresh();
            } else {
                if (isDialogVisible && mUploadAvatarDialog != null && mUploadAvatarDialog.isShowing())
                    mUploadAvatarDialog.dismiss();
                Toast.makeText(MobileCare.app, R.string.err_msg_upload_patient_avtar, Toast.LENGTH_SHORT).show();
            }
            try {
                // The local ".png" is deleted whether the upload succeeded or not, so it is only
                // kept for the duration of the task.
                File file = new File(MCAttechmentController.getInstance().sanitizeImagePath(MCConstants.UPLOAD_FILE_PATH, mPatientId + ".png"));
                if (file.exists()) file.delete();
            } catch (IOException e) {
                LogAdapter.debug("UploadPatientAvatarTask->" + e.getMessage());
            }
        }
    }

    /**
     * fetch the echart patient details for this patient from server
     * and display them once received
     */
    class PopulatePatientDetailsAsyncTask extends AsyncTask<String, Void, EChartPatientDetails> {
        /**
         * A progress dialog is shown while the details are fetched and dismissed when the result
         * arrives.
         */
        private MCCustomProgressDialog mPopulatePatientDetailPopup;

        @Override
        protected EChartPatientDetails doInBackground(String... params) {
            MCController controller = MCController.getInstance();
            try {
                // The parameters come in the order onStart passes them: patient id first, then
                // MRN. A network or IO failure makes the task return null, which goes to the
                // failure branch.
                return controller.fetchEchartPatientDetail(params[0], params[1]);
            } catch (NetworkException e) {
                e.printStackTrace();
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(EChartPatientDetails patientDetails) {
            super.onPostExecute(patientDetails);
            Activity activity = getActivity();
            // When the fragment is no longer attached to an activity, the method returns before
            // touching any views.
            if (activity == null) return;
             // Success needs a non-null MRN that is not blank after trimming. For example, an MRN
             // of "   " trims to length 0 and is treated as a failure.
             if (patientDetails != null && patientDetails.getPatientMRN() != null && (patientDetails.getPatientMRN().trim().length() > 0)) {
                 mPatientDetails = patientDetails;
                 updatePatientDetail(mPatientDetails);
                parentHome.setVisibility(View.VISIBLE);
            } else {
                // On failure both messages are shown in one toast. Tablets hide the header texts
                // and go back only inside message or phone containers, while phones finish the
                // host activity.
                Toast.makeText(actContext, actContext.getString(R.string.no_patient_detail) + " " + actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
                if (MobileCare.sIsTablet) {
                    mHeaderCentre.setVisibility(View.INVISIBLE);
                    mHeaderRightMost.setVisibility(View.INVISIBLE);
                    mHeaderRight.setVisibility(View.INVISIBLE);
                    if((actContext instanceof MCTMessageContainer || actContext instanceof MCTPhoneContainer))
                    {
                        selDeviceBack();
                }
               }
                else {
                    actContext.finish();
                }
            }
            if (mPopulatePatientDetailPopup != null && mPopulatePatientDetailPopup.isShowing())
                mPopulatePatientDetailPopup.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown once per task run.
            if (mPopulatePatientDetailPopup != null && mPopulatePatientDetailPopup.isShowing())
                return;
            mPopulatePatientDetailPopup = new MCCustomProgressDialog(actContext, false, R.string.msg_fetch_patient_detail);
            mPopulatePatientDetailPopup.show();
        }
    }

    /**
     * Update the avatar last update time of the matching patient in the patient list
     * and refresh the list adapter
     *
     * @param patientId        Determines patient identification
     * @param patientAvatarLUT patient avatar last update time
     */
    private void refreshPatientList(String patientId, long patientAvatarLUT) {
        // Reaches into the list fragment's static instance and its adapterList. It finds the first
        // row whose id matches ignoring case, sets that row's avatar time, notifies the adapter
        // and stops. With no instance, no list or no match, nothing changes.
        PatientListFragment patientListFragment = PatientListFragment.getInsance();
        if (patientListFragment != null) {
            if (patientListFragment.adapterList != null) {
                for (EChartPatient patient : patientListFragment.adapterList) {
                    if (patient.getPatientId().equalsIgnoreCase(patientId)) {
                        patient.setPatientAvatarLUT(patientAvatarLUT);
                        if (patientListFragment.mPatientListAdapter != null)
                            patientListFragment.mPatientListAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * interface OnAttachmentSelectListener used to attach patient details to messages this listener set
     * select patient call type
     */
   public interface OnAttachmentSelectedListener {
        /**
         * The host activity implements this to receive a chosen report. In this file, reportType
         * is 2, 3, 5, 8, 9, 10 or 15 from the option rows, or 18 from the add-notes button, and
         * isAlertAttachment receives isMsgAttachment.
         */
        void onAttachmentSelectListener(EChartReportAttachment reportAttachment, boolean isAttachment, boolean isAlertAttachment, int reportType);
    }
}
