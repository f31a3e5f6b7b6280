/*
 * Lets the user choose whom to call and then places an audio or video call. The callee is either a
 * server user or a number typed on the on-screen dial pad. A server user comes from a search popup
 * on tablets, or from the contact picker on phones, which returns it through the local broadcast
 * handled by mContactReceiver. The shared state is the callee box text, mCalleeId, the
 * isPhoneNumber mode flag and the optional patient report fields; placeCall reads all of them at
 * call time. Server and patient searches run on short-lived threads and post codes 1, 2 or 3 to
 * mHandler, which fills the popup lists. On tablets the host MCTPhoneContainer keeps this state
 * under screen mode 4 while the patient picker is open, and onStart restores it.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCAttechmentController;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCAlertListScreen;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCAnyDocContact;
import com.fenranex.aconyx.mc.view.MCCallDialScreen;
import com.fenranex.aconyx.mc.view.MCCallLogScreen;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCChatHomeScreen;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.MCPagerListScreen;
import com.fenranex.aconyx.mc.view.MCPatientListScreen;
import com.fenranex.aconyx.mc.view.MCPersonalReach;
import com.fenranex.aconyx.mc.view.MCSettings;
import com.fenranex.aconyx.mc.view.MCStaffAssignment;
import com.fenranex.aconyx.mc.view.MCVideoVisit;
import com.fenranex.aconyx.mc.view.MCVideoVisitDr;
import com.fenranex.aconyx.mc.view.helper.MCPatientListAdapter;
import com.fenranex.aconyx.mc.view.helper.MCUserTabAdapter;
import com.fenranex.aconyx.mc.view.helper.PatientListeners;
import com.fenranex.aconyx.mc.view.menu.MCHomeMenuAdapter;
import com.fenranex.aconyx.mc.view.tablet.MCTPhoneContainer;
import com.fenranex.aconyx.mc.view.workflow.patientlist.PatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookException;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.echart.EChartException;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * CallDialFragment is used for 
 * 1. Search MC user from server and dial.
 * 2. Allow user to dial phone number manually.
 */
public class CallDialFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds either a formatted contact name (contact mode) or the digits typed so far
     * (phone-number mode); setupCall reads its trimmed text as the callee.
     */
    private TextInputEditText mCalleeBox;
    private TextInputEditText tilEditText;
    private String calleeName;
    /**
     * Server user id of the chosen contact, or "" after the box is cleared; it is sent as the call
     * target only when isPhoneNumber is false.
     */
    private String mCalleeId;
    private String mCalleeTitle;
    private String mCalleeFirstName;
    private String mCalleeLastName;
    private Dialog contactSelectionPoup;
    private TextView btnClose, btnDone;
    private UserAvtarDownloader userAvtarDownloader;
    private Address selectedContact;
    private static final String TAG = "MCCallDialScreen";
    private ImageView mRemoveCallee;
    
    private ImageView mAddPatientAttachment;
    private ImageView btnRemoveAttachment;
    private CardView mPreviewAttLayout;
    private RelativeLayout mPatReportAttLayout;
    private TextView mAttPatName;
    private TextView mAttPatReportName;
    private String mPatientId;
    private String mPatientMRN;
    private String mPatientName;
    private String mReportId;
    private String mReportName;
    private String mLabResultId;
    private String mOrderType;
    private String mOrderNumber;
    private String mVisiDeviceFlag;
    /**
     * Read from the "extraReturnResult" argument; when true, placeCall broadcasts the chosen
     * callee and finishes the host instead of calling, and the video button is hidden.
     */
    private boolean mReturnResult = false;
    private PatientListeners.OnPatientSelectedListener mPatientSelectedCallback;
    private MCAttechmentController mAttachmentController;
    private ArrayList<EChartPatient> patientList;
    private ArrayList<EChartPatient> searchPatientList;
    /**
     * Mode flag: true once a dial pad key has been accepted, false after a contact is chosen; the
     * remove key, the text watcher and setupCall all branch on it.
     */
    private boolean isPhoneNumber;
    private RelativeLayout dialPadLayout;
    private RelativeLayout mDialPad;
    private FloatingActionButton fabAudioCall;
    private FloatingActionButton fabVideoCall;
    private LinearLayout mOne;
    private LinearLayout mTwo;
    private LinearLayout mThree;
    private LinearLayout mFour;
    private LinearLayout mFive;
    private LinearLayout mSix;
    private LinearLayout mSeven;
    private LinearLayout mEight;
    private LinearLayout mNine;
    private LinearLayout mStar;
    private TextView mtxtStar;
    private LinearLayout mZero;
    private LinearLayout mHash;

    /**
     * Intent action used on phones to open the patient list for result code 1111.
     */
    private static final String ANDROID_ACTIVITY_FOR_MC_PATIENT_LIST = "android.activity.for.MC_PATIENT_LIST";
    
    private MCCustomDialog contactRemoveDialog;
    /**
     * Host activity saved in onAttach; onCreate relies on it being set already, because onAttach
     * runs first in the fragment lifecycle.
     */
    private Activity actContext;
    private OnHeaderButtonPressed mHeaderButtonPressed;
    private MenuItem addContact;
    private Toolbar toolBar;

    
    /**
     * Builds the toolbar; on phones the navigation icon reports android.R.id.home to the host, and
     * both paths use the same title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.call_dialer_screen, container, false);
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        if (MobileCare.sIsTablet) {
            toolBar.setTitle(R.string.new_call);
        } else {
            toolBar.setTitle(R.string.new_call);
            toolBar.setNavigationIcon(R.drawable.ic_menu_white_black_24dp);
            toolBar.setNavigationContentDescription(R.string.menu);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    mHeaderButtonPressed.onHeaderButtonPressedListener(android.R.id.home);
                }
            });
        }
        
        // The add-people item opens the tablet search popup or, on phones, the contact picker
        // activity.
        toolBar.inflateMenu(R.menu.menu_dial_phone);
        addContact = toolBar.getMenu().findItem(R.id.menu_item_add_people);
        
        toolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                case android.R.id.home:
                    if (!MobileCare.sIsTablet) {
                        mHeaderButtonPressed.onHeaderButtonPressedListener(android.R.id.home);
                    }
                    break;
                case R.id.menu_item_add_people:
                    if (MobileCare.sIsTablet) {
                        showContactSelectionPopup();
                    } else {
                        launchContactPicker();
                    }
                    break;
                default:
                    break;
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only phones use the contact picker, so only they listen for its
        // "call_contact_name_from_list" broadcast; onDestroy unregisters under the same condition.
        if (!MobileCare.sIsTablet) {
            LocalBroadcastManager.getInstance(actContext).registerReceiver(mContactReceiver,
                    new IntentFilter("call_contact_name_from_list"));
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Patient attachment fields come from the arguments only on tablets; on phones they arrive
        // through onActivityResult.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mReturnResult = bundle.getBoolean("extraReturnResult", false);
            
            if (MobileCare.sIsTablet) {
            mPatientId = bundle.getString("patient_id");
            mPatientMRN = bundle.getString("patient_mrn");
            mPatientName = bundle.getString("patient_name");
            mReportId = bundle.getString("report_id");
            mReportName = bundle.getString("report_name");
            mLabResultId = bundle.getString("lab_result_id");
            mOrderType = bundle.getString("imaging_report_type");
            mOrderNumber = bundle.getString("imaging_report_no");
            mVisiDeviceFlag = bundle.getString("device_flag");
            }
            
        }
        // View lookups happen here because getView() is only available after onCreateView has
        // returned.
        if (dialPadLayout == null) {
            initViews();
        }
        try {
            // Throws ClassCastException on a host that is not MCTPhoneContainer; the catch then
            // skips the state restore and also the badge update below, since both are in the same
            // try.
            MCTPhoneContainer tphoneContainer = (MCTPhoneContainer) getActivity();
            // Mode 4 is written by saveScreenState; resetting it to 0 makes the restore run only
            // once per save.
            if (tphoneContainer.getScreenMode() == 4) {
                tphoneContainer.setScreenMode(0);
                mCalleeBox.setText(tphoneContainer.getRecipientText());
                mCalleeId = tphoneContainer.getCalleeId();
                setPatientRelatedView(true);
                // Patient data from the arguments wins; the container's saved copy is used only
                // when the arguments gave none.
                if (mPatientId == null) {
                    mPatientId = tphoneContainer.getPatientId();
                    if (mPatientId != null) {
                        mPatientMRN = tphoneContainer.getPatientMRN();
                        mPatientName = tphoneContainer.getPatientName();
                        mReportId = tphoneContainer.getReportId();
                        mReportName = tphoneContainer.getReportName();
                        mLabResultId = tphoneContainer.getLabResultId();
                        mOrderType = tphoneContainer.getOrderType();
                        mOrderNumber = tphoneContainer.getOrderNumber();
                        mVisiDeviceFlag = tphoneContainer.getmVisiDeviceFlag();
                        showPatientRecordView(true);
                    }
                }
            }
            MCController.getInstance().updateNotificationBadge();
        } catch (ClassCastException e) {
            LogAdapter.debug("CallDialFragment->onStart->ClassCastException");
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        // Each cast is tried separately, so a host implementing only one of the two interfaces
        // still gets that callback set; the other field stays null.
        try {
            mHeaderButtonPressed = (OnHeaderButtonPressed) actContext;
        } catch (ClassCastException e) {
        }
        try {
            mPatientSelectedCallback = (PatientListeners.OnPatientSelectedListener) actContext;
        } catch (ClassCastException e) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!MobileCare.sIsTablet) {
            // On phones, marks index 5 as the selected entry of the home menu.
            MCHomeMenuAdapter.MENU_SELECTED_ITEM = 5;
        }
    }

    private void initViews() {
        mOne = (LinearLayout) getView().findViewById(R.id.dial_one);
        mTwo = (LinearLayout) getView().findViewById(R.id.dial_two);
        mThree = (LinearLayout) getView().findViewById(R.id.dial_three);
        mFour = (LinearLayout) getView().findViewById(R.id.dial_four);
        mFive = (LinearLayout) getView().findViewById(R.id.dial_five);
        mSix = (LinearLayout) getView().findViewById(R.id.dial_six);
        mSeven = (LinearLayout) getView().findViewById(R.id.dial_seven);
        mEight = (LinearLayout) getView().findViewById(R.id.dial_eight);
        mNine = (LinearLayout) getView().findViewById(R.id.dial_nine);
        // The view with id dial_backspace is wired as the star key: onClick enters "*" for it, and
        // the real backspace view is hidden below.
        mStar = (LinearLayout) getView().findViewById(R.id.dial_backspace);
        mtxtStar = (TextView) getView().findViewById(R.id.star);
        mtxtStar.setVisibility(View.VISIBLE);

        mZero = (LinearLayout) getView().findViewById(R.id.dial_zero);
        mHash = (LinearLayout) getView().findViewById(R.id.dial_hash);
        
        getView().findViewById(R.id.backspace).setVisibility(View.GONE);
        
        // Long-pressing zero enters "+" for international numbers; returning true stops the normal
        // click, so no "0" and no tone follow.
        mZero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setPhoneNumberProperties("+");
                return true;
            }
        });

        mOne.setOnClickListener(this);
        mTwo.setOnClickListener(this);
        mThree.setOnClickListener(this);
        mFour.setOnClickListener(this);
        mFive.setOnClickListener(this);
        mSix.setOnClickListener(this);
        mSeven.setOnClickListener(this);
        mEight.setOnClickListener(this);
        mNine.setOnClickListener(this);
        mStar.setOnClickListener(this);
        mZero.setOnClickListener(this);
        mHash.setOnClickListener(this);
        
        fabAudioCall = (FloatingActionButton)getView().findViewById(R.id.fab_audio_call);
        fabAudioCall.setOnClickListener(this);
        
        fabVideoCall = (FloatingActionButton)getView().findViewById(R.id.fab_video_call);
        fabVideoCall.setOnClickListener(this);
        
        mCalleeBox = (TextInputEditText) getView().findViewById(R.id.tie_add_contact);
        mCalleeBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box drops any patient attachment, because
                // setPatientRelatedView(false) clears mPatientId.
                if (s.length() == 0) {
                    mCalleeBox.setCursorVisible(false);
                    setPatientRelatedView(false);

                } else {
                    // Typed or pasted numbers lose all whitespace, e.g. "555 12" becomes "55512";
                    // setText re-enters this watcher, but the new text has no spaces, so the loop
                    // stops there.
                    if (isPhoneNumber) {
                        String calleeBoxContents = s.toString();
                        if (calleeBoxContents.contains(" ")) {
                            calleeBoxContents = calleeBoxContents.trim().replaceAll("\\s", "");
                            mCalleeBox.setText(calleeBoxContents);
                        }
                        setPatientRelatedView(false);
                    }
                }
            }
        });
        mCalleeBox.setCursorVisible(false);
        // The touch is passed on so the cursor can still be placed, then the soft keyboard is
        // hidden; digits are entered only through the dial pad.
        mCalleeBox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                MCUtil.hideKeyboard(actContext, v);
                return true;
            }
        });

        mRemoveCallee = (ImageView) getView().findViewById(R.id.remove);
        mRemoveCallee.setOnClickListener(this);
        // Long-press clears the callee completely; setupCall triggers it with performLongClick to
        // reset the screen after a call starts.
        mRemoveCallee.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mCalleeBox.setCursorVisible(false);
                mCalleeId = "";
                mCalleeBox.setText("");
                return false;
            }
        });
        mAddPatientAttachment = (ImageView) getView().findViewById(R.id.add_patient_attachment);
        mAddPatientAttachment.setOnClickListener(this);
        mPreviewAttLayout = (CardView) getView().findViewById(R.id.attachment_preview_layout);

        btnRemoveAttachment = (ImageView) getView().findViewById(R.id.btn_remove_attachment);
        btnRemoveAttachment.setOnClickListener(this);
        // Each label view next to a button uses the same click handler, and onClick treats both
        // ids the same way.
        for (int word : new int[]{R.id.fab_audio_call_word, R.id.fab_video_call_word, R.id.remove_word, R.id.add_patient_attachment_word, R.id.btn_remove_attachment_word})
            getView().findViewById(word).setOnClickListener(this);
        mPatReportAttLayout = (RelativeLayout) getView().findViewById(R.id.report_attachment_layout);
        mAttPatName = (TextView) getView().findViewById(R.id.report_patient_name);
        mAttPatReportName = (TextView) getView().findViewById(R.id.report_attachment_name);
        // Video is offered only when not returning a result and the license has video enabled and
        // unexpired; the button's parent is hidden so its label goes too.
        if (mReturnResult || !MCLicenseManager.isVideoEnabled() || MCLicenseManager.isVideoExpired()) {
            ((View) fabVideoCall.getParent()).setVisibility(View.GONE);
        }
    
        // Shows the attachment preview again when patient data were already loaded from the
        // arguments.
        if (mPatientId != null) {
            showPatientRecordView(true);
        }
    }
    

    private void setupCall(boolean isVideo) {
        // The box text is the callee name; the two label strings are rejected as if the box were
        // empty.
        calleeName = mCalleeBox.getText().toString().trim();
        if (!calleeName.equals("") && !calleeName.equals(getString(R.string.lbl_add_contact_small)) && !calleeName.equals(getString(R.string.lbl_phone_number))) {
                // For a typed number the number is both display name and target, e.g. "5551234"
                // calls placeCall("5551234", "5551234", ...).
                if (isPhoneNumber) {
                    if (calleeName != null && !calleeName.trim().isEmpty()) {
                        placeCall(calleeName, calleeName, isVideo);
                        mRemoveCallee.performLongClick();
                    } else {
                        Toast.makeText(actContext,
                                R.string.phone_number_not_valid, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    placeCall(calleeName, mCalleeId, isVideo);
                    mRemoveCallee.performLongClick();
                }
        } else {
            Toast.makeText(actContext,
                    R.string.err_msg_add_callee, Toast.LENGTH_SHORT).show();
        }
    }


    private void placeCall(String name, String phoneNo, boolean isVideo) {
        // Returns the choice to whoever opened this screen, marked as contact type 7; this
        // fragment's own receiver acts only on type 9, so it ignores this broadcast.
        if (mReturnResult) {
            Intent sendContactIntent = new Intent("call_contact_name_from_list");
            sendContactIntent.putExtra("recipient_id", phoneNo);
            sendContactIntent.putExtra("contact_full_name", name);
            sendContactIntent.putExtra("contact_type", 7);
            LocalBroadcastManager.getInstance(actContext).sendBroadcast(sendContactIntent);
            actContext.finish();
            return;
        }
        // Without an attached patient, a target containing "@" goes through a plain outgoing call;
        // any other target is treated as a conference join.
        if (mPatientId == null) {
            if (phoneNo.contains("@")) {
                MCCallScreen.actionOutgoingCall(actContext, isVideo,
                        true, name, phoneNo);
            } else {
                String display_name = null;
                String conf_id = null;
                // A name holding "#" is split for conference details, e.g. "room#Alice#42" gives
                // display "Alice" and id "42"; a typed "5551234#99" gives display "99" and no
                // conference id.
                if (name != null && !name.trim().isEmpty() && name.contains("#")) {
                    String[] split = name.trim().split("#");
                    display_name = split.length > 1 ? split[1] : null;
                    conf_id = split.length > 2 ? split[2] : null;
                }
                MCCallScreen.actionJoinConferenceCall(actContext, isVideo,
                        true, name, phoneNo, display_name, conf_id);
            }
        } else {
            // Once a patient id is set, every call carries the report attachment header. The
            // header's device value comes from mVisiDeviceFlag.
            String reqHeader = EChartReportAttachment.getReportAttachmentHeader(mPatientId, mPatientMRN,
                    mPatientName, mReportId, mReportName, mLabResultId, mOrderType, mOrderNumber, mVisiDeviceFlag);
            MCCallScreen.actionOutgoingCallWithAttachment(actContext, isVideo,
                    name, phoneNo, reqHeader);
            
        }
    }
    
    /**
     * On tablets the screen state is saved first, because the patient list dialog replaces this
     * view and onStart restores the state afterwards.
     */
    private void launchEchart() {
        if (MobileCare.sIsTablet) {
            saveScreenState();
            Bundle bundle = new Bundle();
            bundle.putBoolean("pat_rec_att", true);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            PatientListFragment newFragment = new PatientListFragment();
            newFragment.setArguments(bundle);
            newFragment.show(fragmentTransaction, "TAG_PATIENT_LIST");
        } else {
            Intent it = new Intent(ANDROID_ACTIVITY_FOR_MC_PATIENT_LIST);
            it.putExtra("pat_rec_att", true);
            // Request code 1111 is the one onActivityResult checks before reading the chosen
            // patient.
            startActivityForResult(it, 1111);
        }
    }
    
    private void initPatientSelPoupViews(View view) {
        ((TextView) view.findViewById(R.id.header_message)).setText(R.string.lbl_sel_patient_add_msg);
        // userBox is shared with the contact popup; whichever popup was built last owns it.
        userBox = (AutoCompleteTextView) view.findViewById(R.id.patient_box);
        btnClose = (TextView) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        patientListView = (ListView) view.findViewById(R.id.patient_list);
        userBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                MCUtil.performClickVibrate();
                saveScreenState();
                // Positions index searchPatientList, the list the search adapter was built from in
                // mHandler case 2.
                EChartPatient patient = searchPatientList.get(position);
                patientSelectionPoup.dismiss();
                patientSelectionPoup = null;

            }
        });
    }
    
    private void showPatientSelectionPopup() {
        // The popup opens only for users whose patient link is enabled; others get a toast.
        if (!MobileCare.getAppUser().isPatientLinkEnabled()) {
            Toast.makeText(actContext, actContext.getString(R.string.patient_disabled_msg), Toast.LENGTH_LONG).show();
            return;
        }
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
                MobileCare.app.getResources(), R.drawable.avatar));
        LayoutInflater layoutIn = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutIn.inflate(R.layout.patient_selection_screen, null);
        
        patientSelectionPoup = new Dialog(actContext);
        patientSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        patientSelectionPoup.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Not cancelable, so the popup closes only through the close button or an item click.
        patientSelectionPoup.setCancelable(false);
        Window window = patientSelectionPoup.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        initPatientSelPoupViews(layout);
        patientSelectionPoup.show();
        // The first fill loads the user's own patient list off the main thread; mHandler case 3
        // then puts it in the list view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showPatients(null);
            }
        }).start();
        userBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                    int count) {
                final String enteredText = s.toString();
                // A search starts after three characters, and each further keystroke starts its
                // own thread.
                if (enteredText.length() >= 3) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showPatients(enteredText);
                        }
                    }).start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box goes back to the user's own list.
                if (s.length() == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showPatients(null);
                        }
                    }).start();
                }
            }
        });
    }
    
    private void showPatients(String searchText) {
        try {
            if (searchText == null) {
                // The call blocks on the network, so callers run it on a worker thread; results
                // are stored in fields that mHandler reads on its own thread.
                patientList = (ArrayList<EChartPatient>)MCController.getInstance().fetchEchartPatientsList(MobileCare.getAppUser().getUserId(), "self");
            } else {
                searchPatientList = (ArrayList<EChartPatient>)MCController.getInstance().fetchEchartPatientsSearchList(searchText);
            }
        } catch (NetworkException | IOException | EChartException e) {
            LogAdapter.error("showPatients->fetchEchartPatientsSearchList  and fetchEchartPatientsList");
        }
        // The message is sent even when the fetch failed, so the handler works with whatever the
        // list field then holds.
        if (searchText == null) {
            mHandler.sendEmptyMessage(3);
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }
    
    private void launchContactPicker() {
        Intent in = new Intent(actContext, MCAllContact.class);
        // Type 9 is the marker mContactReceiver checks to accept the picked contact.
        in.putExtra("contact_type", 9);
        startActivity(in);
    }
    
    private void initContactSelPoupViews(View view) {
        ((TextView) view.findViewById(R.id.header_title)).setText(R.string.lbl_call_user);
        ((TextView) view.findViewById(R.id.header_message)).setText(R.string.title_select_user_to_call);
        userBox = (AutoCompleteTextView) view.findViewById(R.id.recipient_box);
        btnClose = (TextView) view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnDone = (TextView) view.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
    }

    
    private void showContactSelectionPopup() {
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(
                MobileCare.app.getResources(), R.drawable.avatar));
        LayoutInflater layoutIn = (LayoutInflater) actContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutIn.inflate(R.layout.contact_selection_screen, null);
        
        contactSelectionPoup = new Dialog(actContext);
        contactSelectionPoup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactSelectionPoup.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Unlike the patient popup, a back press or outside tap can cancel this one.
        contactSelectionPoup.setCancelable(true);
        Window window = contactSelectionPoup.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        initContactSelPoupViews(layout);
        contactSelectionPoup.show();
        userBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                    int count) {
                final String enteredText = s.toString();
                if (enteredText.length() >= 3) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showUserList(enteredText);
                        }
                    }).start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                MCUtil.performClickVibrate();
                selectedContact = (Address) adapterView.getAdapter().getItem(position);
                // A contact whose login device type is 1 can be called only when web calling is
                // enabled; otherwise the popup closes with a message.
                if (selectedContact.getLoginDeviceType() == 1 && !MCController.getInstance().isWebCallingEnabled()) {
                        contactSelectionPoup.dismiss();
                    Toast.makeText(actContext, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
                        return;
                    }
                // Calling one's own account is refused; the box is cleared for a new search and
                // the popup stays open.
                if (MobileCare.getAppUser().getUserId().
                        equalsIgnoreCase(selectedContact.getUserId())) {
                    Toast.makeText(actContext, actContext.getString(R.string.calling_yourself_error),
                            Toast.LENGTH_SHORT).show();
                    userBox.setText("");
                    userBox.requestFocus();
                    return;
                }
                contactSelectionPoup.dismiss();
                contactSelectionPoup = null;
                mCalleeId = selectedContact.getUserId().toString();
                mCalleeTitle = selectedContact.getTitle();
                mCalleeFirstName = selectedContact.getFirstName();
                mCalleeLastName = selectedContact.getLastName();
                mCalleeBox.setText(MCUtil.formatName(mCalleeTitle, mCalleeFirstName,
                        mCalleeLastName));
                // Switching to contact mode disables the box, so the name can't be edited, and
                // offers the patient attachment button.
                isPhoneNumber = false;
                setCursorVisiblity(false);
                MCUtil.hideKeyboard(actContext, btnClose);
                setPatientRelatedView(true);
                selectedContact = null;
                serverUserList = null;
            }
        });
    }
    

    /**
     * Runs on a worker thread; on failure serverUserList keeps its earlier value and mHandler case
     * 1 still runs.
     */
    private void showUserList(String searchText) {
        AddressbookSearchFilter filter = new AddressbookSearchFilter();
        filter.setSearchString(searchText);
        try {
            serverUserList = (ArrayList<Address>) MCController.getInstance().searchServerUsers(filter);
        } catch (NetworkException | IOException | AddressbookException e) {
            LogAdapter.error("showUserList->searchServerUsers");
        }
        mHandler.sendEmptyMessage(1);
    }
    


    /**
     * Copies all callee and patient fields into the host, with screen mode 4 as the sign that a
     * restore is pending; on other hosts the cast fails and nothing is saved.
     */
    private void saveScreenState() {
        try {
            MCTPhoneContainer tphoneContainer = (MCTPhoneContainer) getActivity();
            tphoneContainer.setScreenMode(4);
            tphoneContainer.setRecipientText(mCalleeBox.getText().toString());
            tphoneContainer.setCalleeId(mCalleeId);
            tphoneContainer.setPatientId(mPatientId);
            tphoneContainer.setPatientMRN(mPatientMRN);
            tphoneContainer.setPatientName(mPatientName);
            tphoneContainer.setReportId(mReportId);
            tphoneContainer.setReportName(mReportName);
            tphoneContainer.setLabResultId(mLabResultId);
            tphoneContainer.setOrderType(mOrderType);
            tphoneContainer.setOrderNumber(mOrderNumber);
            tphoneContainer.setmVisiDeviceFlag(mVisiDeviceFlag);
        } catch (ClassCastException e) {
            LogAdapter.debug("CallDialFragment->saveScreenState->ClassCastException");
        }
    }
    

    /**
     * Stores each user's presence in local storage; a storage failure for one user is logged and
     * the loop moves on to the next.
     */
    private void refreshDBContacts(ArrayList<Address> serverUsers) {
        for (Address user : serverUsers) {
            try {
                MobileCare.getMCStorage().updateUserPresence(user);
            } catch (UnavailableStorageException e) {
                LogAdapter.trace("refreshDBContacts", e);
            }
        }
    }
    
    /**
     * Fills the preview card from mPatientName and mReportName, so those fields must be set before
     * it is called with true.
     */
    public void showPatientRecordView(boolean show) {
        if (show) {
            mPreviewAttLayout.setVisibility(View.VISIBLE);
            mPatReportAttLayout.setVisibility(View.VISIBLE);
            mAttPatName.setText(mPatientName);
            mAttPatReportName.setText(mReportName);
        } else {
            mPreviewAttLayout.setVisibility(View.GONE);
            mPatReportAttLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The attachment controller is fetched lazily the first time a result comes back.
        if (mAttachmentController == null) {
            mAttachmentController = MCAttechmentController.getInstance();
        }
        // Coming back from the picker counts as app use for the PIN timeout.
        PINSecurityAdapter.setAppLastUsedTime();
        
        // Only a successful result from the patient list opened by launchEchart counts; if its
        // data is null, the earlier patient fields are shown unchanged.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                mPatientId = data.getStringExtra("patient_id");
                mPatientMRN = data.getStringExtra("patient_mrn");
                mPatientName = data.getStringExtra("patient_name");
                mReportId = data.getStringExtra("report_id");
                mReportName = data.getStringExtra("report_name");
                mLabResultId = data.getStringExtra("lab_result_id");
                mOrderType = data.getStringExtra("imaging_report_type");
                mOrderNumber = data.getStringExtra("imaging_report_no");
                mVisiDeviceFlag = data.getStringExtra("device_flag");
            }
            showPatientRecordView(true);
        }
    }
    
    private void playDTMFTone(int toneType) {
        MCController.getInstance().playDTMFTone(toneType);
    }
    
    /**
     * Adds one dial pad character; an existing contact must first be dropped through a
     * confirmation dialog before the screen switches to number mode.
     */
    private void setPhoneNumberProperties(final String str) {
        if (!isPhoneNumber) {
            // A contact counts as chosen if the box has text or an id is set; then the first key
            // press only opens the dialog.
            if ((mCalleeBox.getText() != null && !mCalleeBox.getText().toString().isEmpty())
                    || (mCalleeId != null && !mCalleeId.isEmpty())) {
    
                // A dialog already on screen is reused; show() below is then called on it again.
                if (contactRemoveDialog == null || !contactRemoveDialog.isShowing()) {
                    contactRemoveDialog = new MCCustomDialog(actContext,
                            MCCustomDialog.ACTION_DIALOG,
                            true, R.string.lbl_dialpad_err_title, R.string.lbl_dialpad_err_msg);
                    contactRemoveDialog.setConfirmationText(R.string.ok);
                    contactRemoveDialog.setCancelText(R.string.cancel);
                    contactRemoveDialog.setOnConfirmationListener(new View.OnClickListener() {
    
                        @Override
                        public void onClick(View v) {
                            MCUtil.performClickVibrate();
                            contactRemoveDialog.dismiss();
                            // Remove added user and number from dialpad.
                            LogAdapter.verbose(TAG, "Setting selected contact blank, as user pressed number from dialpad.");
                            mCalleeBox.setText("");
                            mCalleeId = "";
                            // The pressed key becomes the first digit of the new number.
                            mCalleeBox.append(str);
                            isPhoneNumber = true;
                            setCursorVisiblity(true);
                            setPatientRelatedView(false);
                        }
                    });
                    contactRemoveDialog.setOnCancelListener(new View.OnClickListener() {
    
                        @Override
                        public void onClick(View v) {
                            MCUtil.performClickVibrate();
                            contactRemoveDialog.dismiss();
                            return;
                        }
                    });
                    // Removing any dialog if exist.
                    if (contactRemoveDialog != null && contactRemoveDialog.isShowing()) {
                        contactRemoveDialog.dismiss();
                    }
                }
                // Show new Dialog
                contactRemoveDialog.show();
                return;
            }
            // An empty box switches straight to number mode and starts the number with this key.
            isPhoneNumber = true;
            setCursorVisiblity(true);
            setPatientRelatedView(false);
            mCalleeBox.append(str);
        } else {
            // In number mode the key goes in at the cursor, e.g. "5512" with the cursor at 2 plus
            // "9" gives "55912" with the cursor at 3; at the end it is appended.
            int pos = mCalleeBox.getSelectionStart();
            isPhoneNumber = true;
            mCalleeBox.setCursorVisible(true);
            setPatientRelatedView(false);
            if (pos < mCalleeBox.getText().toString().trim().length()) {
                mCalleeBox.getText().insert(pos, str);
                mCalleeBox.setSelection(pos + 1);
            } else {
                mCalleeBox.append(str);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!MobileCare.sIsTablet) {
            LocalBroadcastManager.getInstance(actContext).unregisterReceiver(mContactReceiver);
        }
    }
    
    private void setPatientRelatedView(boolean isShow) {
        // The attach button shows only in app mode 0 with an enabled, unexpired eChart license.
        if (isShow && MobileCare.getAppMode() == 0
                && MCLicenseManager.isEchartEnabled() && !MCLicenseManager.isEchartExpired()) {
            ((View) mAddPatientAttachment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) mAddPatientAttachment.getParent()).setVisibility(View.GONE);
            // Hiding the button also drops the patient, so placeCall makes the next call without
            // an attachment header.
            mPatientId = null;
            showPatientRecordView(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        MCUtil.performClickVibrate();
        // The switch mixes popup buttons, attachment controls, the remove key, call buttons and
        // dial pad keys, all sharing this one listener.
        switch (v.getId()) {
        
        case R.id.btn_close:
            // Both popups use the same close button id; the patient popup is checked first.
            if (patientSelectionPoup != null) {
                patientSelectionPoup.dismiss();
                patientSelectionPoup = null;
                patientList = null;
                searchPatientList = null;
            } else if (contactSelectionPoup != null) {
                contactSelectionPoup.dismiss();
                contactSelectionPoup = null;
                serverUserList = null;
                selectedContact = null;
            }
            break;

        case R.id.btn_done:
            // The result list is dropped even if the check below fails.
            serverUserList = null;
            // Done needs a contact picked from the drop-down that is not the user's own account.
            if (selectedContact == null || MobileCare.getAppUser().getUserId().
                    equalsIgnoreCase(selectedContact.getUserId())) {
                selectedContact = null;
                Toast.makeText(actContext, R.string.title_select_user_to_call, Toast.LENGTH_SHORT).show();
                break;
            }
            // Same callee setup as choosing a drop-down item directly, so a contact can be
            // confirmed either way.
            contactSelectionPoup.dismiss();
            contactSelectionPoup = null;
            mCalleeId = selectedContact.getUserId().toString();
            mCalleeTitle = selectedContact.getTitle();
            mCalleeFirstName = selectedContact.getFirstName();
            mCalleeLastName = selectedContact.getLastName();
            mCalleeBox.setText(MCUtil.formatName(mCalleeTitle, mCalleeFirstName,
                    mCalleeLastName));
            isPhoneNumber = false;
            setCursorVisiblity(false);
            setPatientRelatedView(true);
            MCUtil.hideKeyboard(actContext, btnDone);
            selectedContact = null;
            break;
        case R.id.btn_remove_attachment_word:
        case R.id.btn_remove_attachment:
            // Clearing mPatientId is what removes the attachment from the next call; the views are
            // only hidden.
            mPatientId = null;
            mPreviewAttLayout.setVisibility(View.GONE);
            mPatReportAttLayout.setVisibility(View.GONE);
            break;
            
        case R.id.remove_word:
        case R.id.remove:           
            //If the person was not a phone number, then use the onLongClick functionality
            if (!isPhoneNumber) {
                mCalleeBox.setCursorVisible(false);
                mCalleeId = "";
                mCalleeBox.setText("");  
            } 
            
            // In contact mode the block above has emptied the box, so the rest applies only to a
            // number.
            String text = mCalleeBox.getText().toString();
            //continue if there is text to delete
            if (text.length() > 0 ) {
                
                // Equal start and end means no selection, only a cursor.
                int start = mCalleeBox.getSelectionStart();
                int end = mCalleeBox.getSelectionEnd();
                
                //There is no text selected, simply delete one
                if (start == end) {
                    //If the entire text is one character, or if it is not a phone number
                    if (text.length() == 1|| !isPhoneNumber) {
                        //check to see if the cursor is placed at the beginning of the text
                        if (start == 0){
                            //do nothing
                        } else {
                            //Clear the whole entry
                            mCalleeBox.setCursorVisible(false);
                            // A one-character number is cleared whole unless the cursor sits
                            // before it.
                            mCalleeBox.setText("");
                            mCalleeId = "";
                        }    
                       
                    } else {
                        //the text is a phone number
                    String actualText = mCalleeBox.getText().toString();
                        
                        //Cursor is in the beginning
                        if (start == 0){
                            
                            //Nothing before the cursor to delete, cursor is kept at the beginning
                            mCalleeBox.setText(actualText.substring(0, actualText.length()));
                            // With the cursor at the start there is nothing before it to delete;
                            // the same text is written back and the cursor is kept at position 0.
                            mCalleeBox.setSelection(0);
                            
                         //Cursor is at the end
                        } else if (start == actualText.length()) {
                            //Item is deleted and cursor is kept at the end
                            mCalleeBox.setText(actualText.substring(0, actualText.length() - 1));
                            // Deletes the last character, e.g. "5551234" becomes "555123", and
                            // moves the cursor to the new end.
                            mCalleeBox.setSelection(mCalleeBox.getText().toString().length());
                        
                        //Cursor is between characters
                        } else {
                            
                            //Item is deleted and cursor is kept inline
                            mCalleeBox.setText(actualText.substring(0,start-1)+actualText.substring(start,actualText.length()));
                            // Deletes the character before the cursor, e.g. "5551234" with the
                            // cursor at 3 becomes "551234" with the cursor at 2.
                            mCalleeBox.setSelection(start - 1);
                        }
                    } 
                    
                //A selection of text is highlighted by the user, delete the selected part
                } else {
                    
                    //the entire phone number/text was selected, clear the callee
                    if ((start == 0) && (end == text.length())) {
                        // A selection covering all the text clears the callee id as well.
                        mCalleeBox.setText("");
                        mCalleeId = "";
                    } else {
                    
                        // Removes the selected range, e.g. selecting 2 to 5 in "5551234" leaves
                        // "5534" with the cursor at 2.
                        mCalleeBox.setText(text.substring(0, start) + text.substring(end, text.length()));
                        mCalleeBox.setSelection(start);
                    }
                }
               
            }
            break;
        
            case R.id.fab_audio_call_word:
            case R.id.fab_audio_call:
                setupCall(false);
                break;
                
            case R.id.fab_video_call_word:
            case R.id.fab_video_call:
                setupCall(true);
                break;
                
            case R.id.dial_one:
                setPhoneNumberProperties("1");
                playDTMFTone(1);
                break;
    
            case R.id.dial_two:
                setPhoneNumberProperties("2");
                playDTMFTone(2);
                break;
    
            case R.id.dial_three:
                setPhoneNumberProperties("3");
                playDTMFTone(3);
                break;
    
            case R.id.dial_four:
                setPhoneNumberProperties("4");
                playDTMFTone(4);
                break;
    
            case R.id.dial_five:
                setPhoneNumberProperties("5");
                playDTMFTone(5);
                break;
    
            case R.id.dial_six:
                setPhoneNumberProperties("6");
                playDTMFTone(6);
                break;
    
            case R.id.dial_seven:
                setPhoneNumberProperties("7");
                playDTMFTone(7);
                break;
    
            case R.id.dial_eight:
                setPhoneNumberProperties("8");
                playDTMFTone(8);
                break;
    
            case R.id.dial_nine:
                setPhoneNumberProperties("9");
                playDTMFTone(9);
                break;
    
            case R.id.dial_zero:
                setPhoneNumberProperties("0");
                playDTMFTone(0);
                break;
    
            // Star enters "*" and plays tone 10; hash below plays tone 11; the digit keys pass
            // their own digit as the tone.
            case R.id.dial_backspace:
                setPhoneNumberProperties("*");
                playDTMFTone(10);
                break;
    
            case R.id.dial_hash:
                setPhoneNumberProperties("#");
                playDTMFTone(11);
                break;
                
        case R.id.add_patient_attachment_word:
        case R.id.add_patient_attachment:
            launchEchart();
            break;
        default:
            break;
        }
    }
    
    /**
     * Opens the screen for the chosen home menu id; each launcher receives this class name except
     * the meetings, staff and workflow screens.
     */
    public void onHomeMenuItemClick(int id) {
        switch (id) {
        case R.id.menu_item_home:
            MCHomeScreen.actionMCHomeScreen(actContext, getClass().getName(), false);
            break;
        case R.id.menu_item_contacts:
            MCAllContact.actionMCAllContact(actContext,
                    getClass().getName(), 0);
            break;
        case R.id.menu_item_ph_book_contacts:
            MCAnyDocContact.actionMCAnyDocContact(actContext,
                    getClass().getName(), 6);
            break;
        case R.id.menu_item_messages:
            MCPagerListScreen.actionMCMessage(actContext, getClass().getName());
            break;
        case R.id.menu_item_chat:
            MCChatHomeScreen.actionMCChat(actContext, getClass().getName());
            break;
        case R.id.menu_item_phone:
            MCCallDialScreen.actionMCCallDialScreen(actContext, getClass()
                    .getName());
            break;
        case R.id.menu_item_call_logs:
            MCCallLogScreen.actionMCCallLog(actContext, getClass().getName());
            break;
        case R.id.menu_item_my_meetings:
            MCMyMeetingsScreen.actionMyMeetings(actContext);
            break;
        case R.id.menu_item_oncall:
            MCOnCall.actionOnCall(actContext, getClass().getName());
            break;
        case R.id.menu_item_patients:
            MCPatientListScreen.actionPatientList(actContext, getClass().getName());
            break;
        case R.id.menu_item_video_visit:
            // Video visit opens a different screen for users whose role matches "TCC STAFF",
            // ignoring case.
            String role = MobileCare.getAppUser().getRole();
            if (role != null && role.equalsIgnoreCase("TCC STAFF")) {
                MCVideoVisit.actionVideoVisit(actContext, getClass().getName());
            } else {
                MCVideoVisitDr.actionMCVideoVisitDr(actContext, getClass().getName());
            }
            break;
        case R.id.menu_item_alerts:
            MCAlertListScreen.actionMCAlert(actContext, getClass().getName());
            break;
        case R.id.menu_item_personal_reach:
            MCPersonalReach.actionMCPersonalReach(actContext, getClass().getName());
            break;
        case R.id.menu_item_settings:
            MCSettings.actionSettings(actContext, getClass().getName());
            break;
        case R.id.menu_item_logout:
            MCUtil.logOut(actContext);
            break;
        case R.id.menu_item_staff_assignment:
            MCStaffAssignment.actionMCStaffAssignment(actContext);
            break;
        case R.id.menu_item_workflow:
            PatientListWithWorkFlowActivity.openActivity(actContext);
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Only the patient record attachment is handled; it opens the same patient picker as the
     * attach button.
     */
    public void onAttachmentSelected(int attId) {
        switch (attId) {
        case R.id.menu_item_patient_record:
            launchEchart();
            break;
        default:
            break;
        }
    }
    
    
    /**
     * The flag controls both editing and the cursor: true makes the box editable for a number,
     * false locks it to show a contact name.
     */
    private void setCursorVisiblity(boolean isPhoneNumber) {
        mCalleeBox.setEnabled(isPhoneNumber);
        mCalleeBox.setCursorVisible(isPhoneNumber);
    }
    
    /**
     * Implemented by the host to receive toolbar navigation presses, sent as android.R.id.home.
     */
    public interface OnHeaderButtonPressed {
        void onHeaderButtonPressedListener(int itemID);
    }
    
    /**
     * Created with no looper argument, so messages run on the thread that built the fragment; 1
     * shows server users, 2 shows patient search results and 3 shows the user's own patient list.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Results are shown only while the search box still has focus and the list is
                    // non-empty; an empty result leaves the previous adapter in place.
                    if (serverUserList != null && !serverUserList.isEmpty()) {
                        if (userBox.isFocused()) {
                            MCUserTabAdapter userTabAdapter = new MCUserTabAdapter(
                                actContext, serverUserList);
                            userBox.setAdapter(userTabAdapter);
                            userBox.bringToFront();
                            // The drop-down opens only while the contact popup is showing and the
                            // activity is not finishing.
                            if (contactSelectionPoup != null && contactSelectionPoup.isShowing() && !actContext.isFinishing()) {
                                userBox.showDropDown();
                            }
                            // Presence is written to storage on this handler's thread, after the
                            // adapter has been set.
                            refreshDBContacts(serverUserList);
                        }
                    }
                    break;
                case 2:
                    if (searchPatientList != null && !searchPatientList.isEmpty()) {
                        if (userBox.isFocused()) {
                            MCPatientListAdapter patAdapter = new MCPatientListAdapter(actContext, searchPatientList, true);
                            userBox.setAdapter(patAdapter);
                            userBox.bringToFront();
                            if (!actContext.isFinishing()) {
                                userBox.showDropDown();
                            }
                        }
                    }
                    break;
                case 3:
                    // The full list replaces any open search drop-down.
                    userBox.dismissDropDown();
                    if (patientList != null && !patientList.isEmpty()) {
                        MCPatientListAdapter patAdapter = new MCPatientListAdapter(actContext, patientList, false);
                        patientListView.setAdapter(patAdapter);
                        patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                MCUtil.performClickVibrate();
                                saveScreenState();
                                // Positions index patientList, the list this adapter was built
                                // from.
                                EChartPatient patient = patientList.get(position);
                                patientSelectionPoup.dismiss();
                                patientSelectionPoup = null;

                            }
                        });
                    }
                    break;
            }
        }
    };
    
    
    /**
     * Handles the phone contact picker result; other contact types, such as 7 from placeCall, are
     * ignored.
     */
    private final BroadcastReceiver mContactReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent aIntent) {
            // -1 stands for "no type", so an intent without the extra is ignored.
            int contactType = -1;
            if (aIntent.hasExtra("contact_type")) {
                contactType = aIntent.getIntExtra("contact_type", -1);
            }
            //Check to see if it is a contact picked from the list opened by launchContactPicker
            if (contactType == 9) {
                // Each field changes only if its extra is present; otherwise the value from an
                // earlier choice remains.
                if (aIntent.hasExtra("recipient_id")) {
                    mCalleeId = aIntent.getStringExtra("recipient_id");
                }
                if (aIntent.hasExtra("contact_title")) {
                    mCalleeTitle = aIntent.getStringExtra("contact_title");
                }
                if (aIntent.hasExtra("contact_fname")) {
                    mCalleeFirstName = aIntent.getStringExtra("contact_fname");
                }
                if (aIntent.hasExtra("contact_lname")) {
                    mCalleeLastName = aIntent.getStringExtra("contact_lname");
                }
                // Same switch to contact mode as the tablet popup: locked name, attach button
                // offered.
                isPhoneNumber = false;
                mCalleeBox.setText(MCUtil.formatName(mCalleeTitle, mCalleeFirstName,
                        mCalleeLastName));
                setCursorVisiblity(false);
                setPatientRelatedView(true);
            }
        }
    };
    
    /**
     * Search box of whichever popup was built last; mHandler reads it for all three message codes.
     */
    private AutoCompleteTextView userBox;
    /**
     * Latest server search results, written by a worker thread in showUserList and cleared when a
     * contact is chosen or the popup closes.
     */
    private ArrayList<Address> serverUserList;
    private ListView patientListView;
    /**
     * Non-null only while the patient popup is open; the close button uses this to tell the two
     * popups apart.
     */
    private Dialog patientSelectionPoup;
    
    
}
