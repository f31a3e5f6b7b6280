/*
 * Turns a list of Address rows into contact rows for a list view, and turns a tap on a row into
 * one of several selection flows chosen by the integer contact type given to the constructor.
 * getView reuses a recycled row and its holder, and bindView fills in the name, avatar, role and
 * status icons. A new click listener, closed over that row's Address, then decides what the tap
 * does. Several flows report the choice by local broadcast and finish the activity, while others
 * call the OnContactSelectedListener, the invitee callback, the call screen, or a popup of call
 * and message actions that carry an eChart attachment. In checkbox mode the selection lives in
 * ContactListFragment's static lists. On tablets the row at ContactListFragment.mListRowFocus - 1
 * is pushed to the detail listener by most constructors, and again on the first bind of position 0
 * while the one-time flag is armed.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MCLicenseManager;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.ParcelableMap;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCConversationScreen;
import com.fenranex.aconyx.mc.view.fragments.ContactListFragment;
import com.fenranex.aconyx.mc.view.teleconsult_appointments.ActivityAppointmentTimeSelection;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.addressbook.User007;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicine;
import com.fenranex.aconyx.mcf.telemedicine.VideoVisitSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This adapter is used to show a list of recipients
 */
public class MCContactListTabAdapter extends BaseAdapter {

    /**
     * Static, so one inflater is shared by every instance of this adapter. Each constructor
     * replaces it with an inflater from its own activity, and getView inflates every new row
     * through it.
     */
    private static LayoutInflater inflater;
    /**
     * Supplies resources, strings, toasts and the broadcast manager. Several flows finish it right
     * after a selection so the picker screen closes.
     */
    private final Activity mActivity;
    /**
     * Chooses the click flow in getView and some display rules in bindView and
     * showFirstContactDetail. The invitee constructor fixes it to 10; every other constructor
     * takes it from the caller.
     */
    private final int mContactType;
    private final UserAvtarDownloader userAvtarDownloader;
    /**
     * Rows shown by the list, held by reference rather than copied. A null constructor argument
     * becomes an empty list, so the list is non-null after construction; updateList later replaces
     * it wholesale.
     */
    private ArrayList<Address> mData;
    private int currentWidth;
    private int listWidth;
    /**
     * Interface used to notify {@link com.fenranex.aconyx.mc.view.fragments.ContactListFragment} when any
     * contact is selected
     */
    private ContactListFragment.OnContactSelectedListener contactSelCallback;
    private boolean isMyMeeting;
    /**
     * Passed to MCCallScreen when contact type 11 places a call. Only the call-selection
     * constructor sets it, so it is false for every other construction.
     */
    private boolean isVideo;
    /**
     * Report details for the eChart sharing flow, set only by the sharing constructor. They
     * default to empty strings and are packed into the call header or attachment built by the
     * contact action popup.
     */
    private String mPatientId = "";
    private String mPatientMRN = "";
    private String mPatientName = "";
    private String mReportId = "";
    private String mReportName = "";
    private String mLAbResultId = "";
    private String mOrderType = "";
    private String mOrderNumber = "";
    private String mVisiDevice = "";
    private String mOCScheduleId = "";
    /**
     * When true, a tap edits ContactListFragment.selectedEditableContactList instead of completing
     * a selection, and getView colors each row by whether it is selected.
     */
    private boolean checkBoxEnabled = false;
    private OnAdapterRowClickedListener adapterRowClickedListener;
    /**
     * A string resource id shown as the refusal toast when a second recipient is tapped. Zero
     * means any number of rows may be selected.
     */
    private int singleUserWord;
    /**
     * Lets getView push the focused row to the tablet detail listener once, when position 0 is
     * first bound. updateList can re-arm it through its isFirstItem argument.
     */
    private boolean isFirstRunFirstContact = true;
    /**
     * Session whose details become the header of the video visit call started by contact type 4.
     * Only the video visit constructor sets it.
     */
    private VideoVisitSession mVvSession;

    /**
     * Rebuilt from every row of the list each time the group message action runs. It is keyed by
     * user id, so rows sharing an id collapse to one recipient.
     */
    private HashMap<String, Contact> recipientMap = null;
    /**
     * When true, the contact popup offers the group message action. The sharing constructor and
     * updateList set it.
     */
    private boolean isOnlyPatient;

    /**
     * Receives invitees chosen on a tablet in the contact type 10 flow; only the invitee
     * constructor sets it.
     */
    ContactListFragment.OnInviteeSelectedListener mInviteeSelectCallBack;

    private Drawable oldBackgroundDrawable;
    private Drawable oldCompoundDrawable;
    private String oldText;
    private ContactListFragment.ActionBarCallBack actionBarCallBack = null;
    /**
     * Holder of the row most recently bound in getView. It is overwritten on every bind, so it
     * does not stay tied to any one row.
     */
    MCStaticClasses.MyContactListHolder listRowHolder;
    /**
     * The listener built by the latest getView call. Each bind builds a new one closed over that
     * row's Address.
     */
    private View.OnClickListener contactListener;
    /**
     * When non-null, showFirstContactDetail returns at once and updateList sends no placeholder
     * callback. The tablet detail pane is therefore left alone while the list is hosted in a
     * dialog.
     */
    private Dialog dialog;
    /**
     * Set by the caller after construction. When true, every row hides its status and client type
     * views, and a tap opens appointment time selection for that contact instead of any other
     * flow.
     */
    public boolean isForAppointmentSelectionLoginAsPatient = false;

    /**
     * Builds an adapter for recipient lists. A tap may be limited to a single selection through
     * singleUserWord and is reported to adapterRowClickedListener. On a tablet with a non-null
     * list, construction immediately reports the row at mListRowFocus - 1: with mListRowFocus at
     * 1, the first row goes to the listener.
     */
    public MCContactListTabAdapter(Activity activity, ArrayList<Address> contactList,
                                   int cType, int listWidth, ContactListFragment.OnContactSelectedListener listener,
                                   boolean checkBoxEnabled, OnAdapterRowClickedListener adapterRowClickedListener,
                                   int singleUserWord, Dialog dialog) {
        mActivity = activity;
        mContactType = cType;
        this.listWidth = listWidth;
        this.contactSelCallback = listener;
        inflater = (LayoutInflater) mActivity
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        // Registers the avatar drawable as the placeholder bitmap of the shared downloader
        // instance that bindView uses for profile pictures.
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare
           .app.getResources(), R.drawable.avatar));
        this.dialog = dialog;
        if (contactList != null) {
            this.mData = contactList;
            if (MobileCare.sIsTablet) {
                // Runs during construction, so the tablet detail pane receives the focused row
                // before any view is bound. The index is mListRowFocus - 1, so the shared focus
                // value is read as one-based.
                showFirstContactDetail(mData.get(ContactListFragment.mListRowFocus - 1));
            }
        } else {
            this.mData = new ArrayList<Address>();
        }
        this.checkBoxEnabled = checkBoxEnabled;
        this.adapterRowClickedListener = adapterRowClickedListener;
        this.singleUserWord = singleUserWord;
    }

    /*
    * Constructor for call contact selection; isVideo selects a video call
    */
    public MCContactListTabAdapter(Activity activity, ArrayList<Address> contactList, int cType,
                                   int listWidth, ContactListFragment.OnContactSelectedListener listener,
                                   boolean checkBoxEnabled, boolean isVideo, Dialog dialog) {
        // Same setup as the recipient constructor, but it also stores isVideo for contact type 11
        // calls. It sets no singleUserWord, so that stays zero and checkbox mode allows more than
        // one selection.
        mActivity = activity;
        mContactType = cType;
        this.listWidth = listWidth;
        this.contactSelCallback = listener;
        inflater = (LayoutInflater) mActivity
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
           R.drawable.avatar));
        this.dialog = dialog;
        if (contactList != null) {
            this.mData = contactList;
            if (MobileCare.sIsTablet) {
                showFirstContactDetail(mData.get(ContactListFragment.mListRowFocus - 1));
            }
        } else {
            this.mData = new ArrayList<Address>();
        }
        this.checkBoxEnabled = checkBoxEnabled;
        this.isVideo = isVideo;
    }

    /*
    * Constructor for video visit calls, without checkboxes
    */
    public MCContactListTabAdapter(Activity activity, ArrayList<Address> contactList, int cType,
                                   VideoVisitSession mVvSession, Dialog dialog) {
        // Keeps no list width, listener or dialog. The dialog therefore stays null and the tablet
        // call below reaches the detail logic, but with no listener set that logic reports
        // nothing. Checkbox mode stays off, so taps always run the contact type flows.
        mActivity = activity;
        mContactType = cType;
        this.mVvSession = mVvSession;
        inflater = (LayoutInflater) mActivity
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
           R.drawable.avatar));
        if (contactList != null) {
            this.mData = contactList;
            if (MobileCare.sIsTablet) {
                showFirstContactDetail(mData.get(ContactListFragment.mListRowFocus - 1));
            }
        } else {
            this.mData = new ArrayList<Address>();
        }
    }

    public MCContactListTabAdapter(Activity activity, ArrayList<Address> contactList,
                                   int cType, String ocScheduleID, int listWidth, ContactListFragment.OnContactSelectedListener listener,
                                   boolean checkBoxEnabled,
                                   ContactListFragment.ActionBarCallBack actionBarCallBack, Dialog dialog) {
        // Stores the schedule id that the contact type 5 flow broadcasts together with the chosen
        // recipient's user id.
        mActivity = activity;
        mContactType = cType;
        this.listWidth = listWidth;
        this.contactSelCallback = listener;
        this.mOCScheduleId = ocScheduleID;
        inflater = (LayoutInflater) mActivity
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app
           .getResources(), R.drawable.avatar));

        this.dialog = dialog;
        if (contactList != null) {
            this.mData = contactList;
            if (MobileCare.sIsTablet) {
                showFirstContactDetail(mData.get(ContactListFragment.mListRowFocus - 1));
            }
        } else {
            this.mData = new ArrayList<Address>();
        }
        this.checkBoxEnabled = checkBoxEnabled;

        this.actionBarCallBack = actionBarCallBack;

    }

    /*
    * Constructor for sharing an eChart report with the selected contact
    */
    public MCContactListTabAdapter(Activity activity,
                                   ArrayList<Address> dataList,
                                   int ContactListType,
                                   String patientId,
                                   String patientMRN,
                                   String patientName,
                                   String reportId,
                                   String reportName,
                                   String labResultId,
                                   String orderType,
                                   String orderNumber,
                                   String visiDevice, int listWidth,
                                   ContactListFragment.OnContactSelectedListener listener,
                                   boolean checkBoxEnabled,
                                   ContactListFragment.ActionBarCallBack actionBarCallBack,
                                   boolean onlyPatient, Dialog dialog) {
        // Used when a report is shared. The patient, report, lab result, order and device values
        // are kept for the contact action popup, and onlyPatient decides whether that popup offers
        // group messaging.
        mActivity = activity;
        mContactType = ContactListType;
        this.listWidth = listWidth;
        this.contactSelCallback = listener;
        this.mPatientId = patientId;
        this.mPatientMRN = patientMRN;
        this.mPatientName = patientName;
        this.mReportId = reportId;
        this.mReportName = reportName;
        this.mLAbResultId = labResultId;
        this.mOrderType = orderType;
        this.mOrderNumber = orderNumber;
        this.mVisiDevice = visiDevice;
        this.isOnlyPatient = onlyPatient;
        inflater = (LayoutInflater) mActivity
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app
           .getResources(), R.drawable.avatar));

        this.dialog = dialog;
        if (dataList != null) {
            this.mData = dataList;
            if (MobileCare.sIsTablet) {
                showFirstContactDetail(mData.get(ContactListFragment.mListRowFocus - 1));
            }
        } else {
            this.mData = new ArrayList<Address>();
        }
        this.checkBoxEnabled = checkBoxEnabled;

        this.actionBarCallBack = actionBarCallBack;
    }

    /**
     * Constructor used to select meeting invitees; a click selects the contact.
     *
     * @param onInviteeSelectedListener notified when an invitee is selected on a tablet
     */
    public MCContactListTabAdapter(Activity activity, ArrayList<Address> contactList,
                                   ContactListFragment.OnContactSelectedListener listener,
                                   boolean checkBoxEnabled, OnAdapterRowClickedListener adapterRowClickedListener,
                                   Dialog dialog, ContactListFragment.OnInviteeSelectedListener onInviteeSelectedListener) {
        // Fixes the contact type to 10, the invitee branch of the click handler. Unlike the other
        // constructors, it does not report a first row to the tablet detail pane.
        mActivity = activity;
        mContactType = 10;
        this.contactSelCallback = listener;
        inflater = (LayoutInflater) mActivity
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app
           .getResources(), R.drawable.avatar));

        if (contactList != null) {
            this.mData = contactList;
        } else {
            this.mData = new ArrayList<Address>();
        }
        this.checkBoxEnabled = checkBoxEnabled;

        this.adapterRowClickedListener = adapterRowClickedListener;
        this.dialog = dialog;

        mInviteeSelectCallBack = onInviteeSelectedListener;

    }

    /**
     * Pushes one row to the tablet detail listener, in a form that depends on the row. An address
     * type 6 row outside contact types 2 and 7 is sent by user id, formatted name and phone
     * number, with the flag true only for SIM phone-book entries. A real row under contact type 0
     * is sent as the Address itself. A placeholder row is sent as a new Address with user id "-1".
     * Any other row reports nothing.
     */
    private void showFirstContactDetail(Address listRowData) {

        // A list shown inside a dialog must not drive the detail pane, so nothing is reported.
        if (dialog != null) {
            return;
        }

        if (listRowData.getAddressType() == 6
           && mContactType != 2
           && mContactType != 7) {
            String title = listRowData.getTitle();
            String fName = listRowData.getFirstName();
            String lName = listRowData.getLastName();
            String fullname = MCUtil.formatName(title, fName, lName);

            if (listRowData.getPhnBookType().compareTo(Address.PhoneBookType.SIM) == 0) {

                if (contactSelCallback != null) {
                    contactSelCallback.onContactSelected(null, listRowData.getUserId(),
                       fullname, true, listRowData.getPhoneNumber(),
                       listRowData.getPhoneNumberType());
                }

            } else {

                if (contactSelCallback != null) {
                    contactSelCallback.onContactSelected(null, listRowData.getUserId(),
                       fullname, false, listRowData.getPhoneNumber(),
                       listRowData.getPhoneNumberType());
                }
            }

        } else if (mContactType == 0
           && !listRowData.getLastName().contains(
           mActivity.getString(R.string.no_user_found))
           && !listRowData.getLastName().contains(
           mActivity.getString(R.string.err_msg_no_favorite_user))) {

            if (contactSelCallback != null) {
                contactSelCallback.onContactSelected(listRowData, null, "", true,
                   null, null);
            }
        } else {

            // Placeholder rows are recognized by a last name containing either not-found message.
            // They are reported as a fresh Address whose user id is set to "-1".
            if ((listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found)) || listRowData
               .getLastName().contains(
                  mActivity.getString(R.string.err_msg_no_favorite_user)))) {

                if (contactSelCallback != null) {
                    Address address = new Address();
                    address.setUserId("-1");
                    contactSelCallback.onContactSelected(address, null, null,
                       false, null, null);
                }
            }

        }
    }

    @Override
    public int getCount() {
        // updateList can store a null list on a phone, because its size check runs only on
        // tablets; the count is then zero.
        if (mData != null) {

            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the row's Address.
        // getItemId likewise returns the position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the rows, the dialog and the group-message flag, re-arms the one-time first-row
     * report from isFirstItem, then redraws. On a tablet the list must be non-null because its
     * size is read. A list of exactly one placeholder row is reported as an Address with user id
     * "-1", unless a dialog is given.
     */
    public void updateList(ArrayList<Address> list, boolean isOnlyPatient, Dialog dialog, boolean isFirstItem) {
        mData = list;
        this.isFirstRunFirstContact = isFirstItem;
        this.isOnlyPatient = isOnlyPatient;
        this.dialog = dialog;


        if (MobileCare.sIsTablet) {
            if (list.size() == 1
               && (list.get(0).getLastName()
               .contains(mActivity.getString(R.string.no_user_found)) ||
               list.get(0).getLastName()
                  .contains(mActivity.getString(R.string.err_msg_no_favorite_user)))) {

                if (contactSelCallback != null) {
                    Address address = new Address();
                    address.setUserId("-1");

                    if (dialog == null) {
                        contactSelCallback.onContactSelected(address, null, null, false, null, null);
                    }
                }
            }
        }


        notifyDataSetChanged();
    }

    /**
     * Reuses the recycled row and its holder when present, binds the data, then decides whether
     * the row can be clicked. Placeholder rows return early with no listener. Rows of contact type
     * "1" lose the listener except under contact types 0, 7 and 9. In checkbox mode, rows in the
     * non-editable selection lose it as well.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The layout is chosen only when a row is inflated. A recycled view keeps the layout
            // it was created with, so a change of app mode shows up only in newly inflated rows.
            if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                convertView = inflater.inflate(R.layout.all_contact_list_row_unify,
                   null);
            } else {
                convertView = inflater.inflate(R.layout.all_contact_list_row, null);
            }
        }

        // Row data is read by position from mData, so the position must be below getCount.
        final Address listRowData = mData.get(position);

        // initializeView stores the holder as the view's tag, so a recycled view brings its
        // looked-up child views with it and findViewById runs once per inflated row.
        listRowHolder = (MCStaticClasses.MyContactListHolder) convertView.getTag();

        if (listRowHolder == null) {
            listRowHolder = new MCStaticClasses.MyContactListHolder();
            initializeView(listRowHolder, convertView);
        }

        bindView(listRowHolder, position, listRowData);

        // Applied after bindView, because bindView makes the status picture visible again on every
        // bind.
        if (isForAppointmentSelectionLoginAsPatient) {
            listRowHolder.mcStatusPic.setVisibility(View.INVISIBLE);
            listRowHolder.clientTypeView.setVisibility(View.INVISIBLE);
        }

        // disabling touch on not found text
        if (listRowData.getLastName() != null) {
            if (listRowData.getLastName().contains(
               mActivity.getString(R.string.no_user_found)) ||
               listRowData.getLastName().contains(
                  mActivity.getString(R.string.err_msg_no_favorite_user))) {
                // Placeholder rows drop any click listener from a recycled row and return, so
                // tapping the "not found" text has no effect.
                listRowHolder.contactRowParentLayout.setOnClickListener(null);
                return convertView;
            }
        }

        // Captured for the popup position in contact type 3, since the listRowHolder field changes
        // with each later bind.
        final MCStaticClasses.MyContactListHolder finalRowHolder = listRowHolder;
        contactListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // A row covering a User007 can only be chosen under contact types 0, 2, 9 and 11;
                // under any other type the tap shows a toast and stops.
                if (listRowData.isCovering007()) {
                    if (mContactType != 2 &&
                       mContactType != 0 &&
                       mContactType != 9 &&
                       mContactType != 11) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.msg_virtual_user), Toast.LENGTH_SHORT)
                           .show();
                        return;
                    }
                }


                // Appointment mode ends the click here in every case, whether the time selection
                // screen opened or the offline toast was shown.
                if (isForAppointmentSelectionLoginAsPatient) {
                    if (MCUtil.isNetworkConnected()) {
                        ActivityAppointmentTimeSelection.openActivityAppointmentTimeSelection(MobileCare.app, listRowData);
                    } else {
                        Toast.makeText(MobileCare.app, MobileCare.app.getString(R.string.global_err), Toast.LENGTH_LONG).show();
                    }
                    return;
                }


                listRowHolder.contactFullName.setTextColor(mActivity.getResources().getColor(R.color.black));

                // In checkbox mode the tap only edits the shared selection list, informs the
                // row-click listener and redraws, so the background colors below reflect the
                // change. No broadcast is sent and the activity stays open.
                if (checkBoxEnabled) {
                    // Forwarding and a new chat allow one recipient. With one already chosen, tapping
                    // it again deselects it, and tapping any other row is refused with a message.
                    if (singleUserWord != 0) {
                        if (ContactListFragment.selectedEditableContactList.size() > 0) {
                            if (ContactListFragment.selectedEditableContactList
                               .contains(listRowData)) {
                                ContactListFragment.selectedEditableContactList
                                   .remove(listRowData);

                            } else {
                                Toast.makeText(mActivity, singleUserWord, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ContactListFragment.selectedEditableContactList.add(listRowData);
                        }
                    } else {
                        // Multi-select mode: the row is added if the list does not contain it and
                        // removed otherwise, so repeated taps toggle it.
                        if (ContactListFragment.selectedEditableContactList
                           .contains(listRowData)) {
                            ContactListFragment.selectedEditableContactList
                               .remove(listRowData);
                        } else {
                            ContactListFragment.selectedEditableContactList.add(listRowData);
                        }
                    }
                    // Called for every checkbox-mode tap, including one refused with the
                    // single-recipient toast.
                    adapterRowClickedListener.onAdapterRowClick();
                    notifyDataSetChanged();
                } else {

                    // Address type 6 rows outside contact types 2, 3, 7, 8, 9 and 11 go to the
                    // detail listener in the same form showFirstContactDetail uses, with the SIM
                    // flag chosen the same way.
                    if (listRowData.getAddressType() == 6
                       && mContactType != 2 && mContactType != 8
                       && mContactType != 7 && mContactType != 9
                       && mContactType != 3 && mContactType != 11) {
                        String title = listRowData.getTitle();
                        String fName = listRowData.getFirstName();
                        String lName = listRowData.getLastName();
                        String fullname = MCUtil.formatName(title, fName, lName);

                        if (listRowData.getPhnBookType().compareTo(Address.PhoneBookType.SIM) == 0) {

                            if (contactSelCallback != null) {
                                contactSelCallback.onContactSelected(null,
                                   listRowData.getUserId(), fullname, true,
                                   listRowData.getPhoneNumber(),
                                   listRowData.getPhoneNumberType());
                            }

                        } else {

                            if (contactSelCallback != null) {
                                contactSelCallback.onContactSelected(null,
                                   listRowData.getUserId(), fullname, false,
                                   listRowData.getPhoneNumber(),
                                   listRowData.getPhoneNumberType());
                            }
                        }

                    } else {

                        if (mContactType == 0) {

                            // Because && binds tighter than ||, a null last name counts as a real
                            // row, and a non-null one must contain neither not-found message
                            // before the Address is reported with its phone number and type.
                            if (listRowData.getLastName() == null || !listRowData.getLastName().contains(
                               mActivity.getString(R.string.no_user_found))
                               && !listRowData
                               .getLastName()
                               .contains(
                                  mActivity
                                     .getString(R.string.err_msg_no_favorite_user))) {

                                if (contactSelCallback != null) {
                                    contactSelCallback
                                       .onContactSelected(listRowData, null, "",true, listRowData.getPhoneNumber(),
                                          listRowData.getPhoneNumberType());
                                }
                            }
                        } else if (mContactType == 2) {

                            // Contact type 2: a real row that is not of address type 6 is sent by
                            // user id on the "contact_name_from_list" broadcast, together with its
                            // name parts, away status, SIP status and the adapter's contact type.
                            // The activity then finishes; nothing here waits for a reply.
                            if (!listRowData.getLastName().contains(
                               mActivity.getString(R.string.no_user_found))
                               && listRowData.getAddressType() != 6
                               && !listRowData
                               .getLastName()
                               .contains(
                                  mActivity
                                     .getString(R.string.err_msg_no_favorite_user))) {

                                Intent intent = new Intent(
                                   "contact_name_from_list");

                                intent.putExtra(
                                   "recipient_id",
                                   listRowData.getUserId());

                                intent.putExtra("contact_title",
                                   listRowData.getTitle());

                                intent.putExtra("contact_fname",
                                   listRowData.getFirstName());

                                intent.putExtra("contact_lname",
                                   listRowData.getLastName());

                                intent.putExtra(
                                   "user_away_status",
                                   MCUtil.getUserAwayStatus(listRowData
                                      .getMCStatus()));

                                intent.putExtra(
                                   "user_sip_status",
                                   listRowData.getSipStatus());

                                intent.putExtra(
                                   "contact_type",
                                   mContactType);

                                // A covering row whose user id matches the signed-in user is
                                // refused before the broadcast. Otherwise the broadcast is flagged
                                // as covering and tagged with "type::VU-" followed by the User007
                                // first and last names, joined with no separator.
                                if (listRowData.isCovering007()) {
                                    if (listRowData
                                       .getUserId()
                                       .equalsIgnoreCase(
                                          MobileCare.getAppUser()
                                             .getUserId())) {
                                        Toast.makeText(mActivity,
                                           mActivity
                                              .getString(R.string.self_message_error),
                                           Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    intent.putExtra(
                                       "covering_007", true);
                                    intent.putExtra("tag_name", "type::VU-" + listRowData.getUser007().getFirstName() + listRowData.getUser007().getLastName());

                                }

                                LocalBroadcastManager.getInstance(mActivity)
                                   .sendBroadcast(intent);
                                mActivity.finish();
                            } else if (listRowData.getAddressType() == 6) {
                                // Under contact type 2, address type 6 rows need the licence
                                // checked here. The broadcast then uses the phone number as
                                // recipient id and adds the user id and phone-book type. Without
                                // the licence the filter dialog is shown and the activity stays
                                // open.
                                if (MCLicenseManager.isAnyDocEnabled() && !MCLicenseManager.isAnyDocExpired()) {
                                    Intent intent = new Intent(
                                       "contact_name_from_list");

                                    intent.putExtra(
                                       "recipient_id",
                                       listRowData.getPhoneNumber());

                                    intent.putExtra("contact_title",
                                       listRowData.getTitle());

                                    intent.putExtra("contact_fname",
                                       listRowData.getFirstName());

                                    intent.putExtra("contact_lname",
                                       listRowData.getLastName());

                                    intent.putExtra(
                                       "user_away_status",
                                       MCUtil.getUserAwayStatus(listRowData
                                          .getMCStatus()));

                                    intent.putExtra(
                                       "user_sip_status",
                                       listRowData.getSipStatus());

                                    intent.putExtra(
                                       "contact_type",
                                       mContactType);

                                    intent.putExtra("contact_id",
                                       listRowData.getUserId());

                                    intent.putExtra("phone_book_contact_type",
                                       listRowData.getPhnBookType());

                                    LocalBroadcastManager.getInstance(mActivity)
                                       .sendBroadcast(intent);
                                    mActivity.finish();
                                } else {
                                    showChangeFilterDialog();
                                }
                            }

                        } else if (mContactType == 7 || mContactType == 9) {

                            // Contact types 7 and 9: a contact whose login device type is 1 cannot
                            // be chosen while web calling is off in MCController. The toast is
                            // shown and the picker stays open.
                            if (listRowData.getLoginDeviceType() == 1 && !MCController.getInstance().isWebCallingEnabled()) {
                                Toast.makeText(mActivity, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(
                               "call_contact_name_from_list");

                            // Address type 6 rows and rows of contact type "1" are addressed by
                            // phone number; all other rows by user id. The row's own contact type
                            // is also passed under "KEY_CONTACT_TYPE".
                            if ((listRowData.getAddressType() != 6) &&
                               !"1".equals(listRowData.getContactType())) {
                                intent.putExtra(
                                   "recipient_id",
                                   listRowData.getUserId());
                            } else {
                                intent.putExtra(
                                    "recipient_id",
                                    listRowData.getPhoneNumber());
                            }

                            intent.putExtra("contact_title",
                               listRowData.getTitle());

                            intent.putExtra("contact_fname",
                               listRowData.getFirstName());

                            intent.putExtra("contact_lname",
                               listRowData.getLastName());

                            intent.putExtra("user_away_status",
                               MCUtil.getUserAwayStatus(listRowData.getMCStatus()));

                            intent.putExtra("user_sip_status",
                               listRowData.getSipStatus());

                            intent.putExtra("contact_type",
                               mContactType);
                            intent.putExtra("KEY_CONTACT_TYPE",
                               listRowData.getContactType());

                            LocalBroadcastManager.getInstance(mActivity)
                               .sendBroadcast(intent);
                            mActivity.finish();

                        } else if (mContactType == 11) {

                            // Contact type 11 places the call directly instead of broadcasting. An
                            // id containing "@" is dialed by user id. Any other id is dialed by
                            // phone number and needs an enabled, unexpired IPBX licence and an
                            // audio call. The activity finishes only after a call was started,
                            // because each refusal returns first.
                            String fullName = MCUtil.formatName(listRowData.getTitle(), listRowData.getFirstName(),
                               listRowData.getLastName());
                            if (listRowData.getUserId().contains("@")) {
                                MCCallScreen.actionOutgoingCall(mActivity,
                                   isVideo, fullName,
                                   listRowData.getUserId());

                            } else {
                                if (MCLicenseManager.isIPBXEnabled() && !MCLicenseManager.isIPBXExpired()) {
                                    if (isVideo) {
                                        Toast.makeText(mActivity, mActivity.getString(R.string.video_call_error_message),
                                           Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    MCCallScreen.actionOutgoingCall(
                                       mActivity, isVideo, fullName,
                                       listRowData.getPhoneNumber());

                                } else {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.ipbx_license_not_available), Toast.LENGTH_SHORT)
                                       .show();
                                    return;
                                }
                            }
                            mActivity.finish();
                        } else if (mContactType == 3) {
                            if (!listRowData.getLastName().contains(
                               mActivity.getString(R.string.no_user_found))
                               && !listRowData
                               .getLastName()
                               .contains(
                                  mActivity
                                     .getString(R.string.err_msg_no_favorite_user))) {
                                // Places the popup two and a half name heights above the name's
                                // top edge in window coordinates. With the name at y = 800 and
                                // height 40, loc.y = 800 - 80 - 20 = 700. The activity stays open.
                                int[] viewLocation = new int[2];
                                finalRowHolder.contactFullName.getLocationInWindow(viewLocation);
                                int offset = finalRowHolder.contactFullName.getHeight();
                                Point loc = new Point();
                                loc.x = viewLocation[0];
                                loc.y = viewLocation[1] - offset * 2 - offset / 2;
                                showContactActionPopup(mActivity, loc, listRowData);
                            }
                        } else if (mContactType == 4 && mVvSession != null) {

                            // Contact type 4 starts a video visit call whose header carries the
                            // session details. Without a session the tap does nothing, and the
                            // activity is not finished here.
                            String header = createVideoVisitHeader(mVvSession);
                            MCCallScreen.actionVideoVisitCall(MobileCare.app,
                               listRowData.getFullName(), listRowData.getUserId(), header);


                        } else if (mContactType == 5)

                        {
                            if (!listRowData
                               .getLastName()
                               .contains(
                                  mActivity.getString(R.string.no_user_found))
                               && !listRowData
                               .getLastName()
                               .contains(
                                  mActivity.getString(R.string.err_msg_no_favorite_user))) {
                                // Contact type 5 sends only the user id and the schedule id given
                                // at construction, then closes the picker.
                                Intent intent = new Intent(
                                   "occontact_name_from_list");
                                intent.putExtra(
                                   "recipient_id",
                                   listRowData.getUserId());
                                intent.putExtra("oc_schedule_id",
                                   mOCScheduleId);
                                LocalBroadcastManager.getInstance(mActivity)
                                   .sendBroadcast(intent);
                                mActivity.finish();
                            }
                        } else if (mContactType == 8) {

                            // Contact type 8 mirrors the user-id broadcast of contact type 2 under
                            // the action "contact_name_from_message". Address type 6 rows get the
                            // filter dialog instead, and placeholder rows do nothing.
                            if (!listRowData
                               .getLastName()
                               .contains(
                                  mActivity.getString(R.string.no_user_found))
                               && (listRowData.getAddressType() != 6)
                               && !listRowData
                               .getLastName()
                               .contains(
                                  mActivity.getString(R.string.err_msg_no_favorite_user))) {
                                Intent intent = new Intent(
                                   "contact_name_from_message");

                                intent.putExtra(
                                   "recipient_id",
                                   listRowData.getUserId());

                                intent.putExtra("contact_title",
                                   listRowData.getTitle());

                                intent.putExtra("contact_fname",
                                   listRowData.getFirstName());

                                intent.putExtra("contact_lname",
                                   listRowData.getLastName());

                                intent.putExtra(
                                   "user_away_status",
                                   MCUtil.getUserAwayStatus(listRowData
                                      .getMCStatus()));

                                intent.putExtra(
                                   "user_sip_status",
                                   listRowData.getSipStatus());

                                intent.putExtra(
                                   "contact_type",
                                   mContactType);

                                LocalBroadcastManager.getInstance(mActivity)
                                   .sendBroadcast(intent);
                                mActivity.finish();

                            } else {

                                if (listRowData.getAddressType() == 6) {
                                    showChangeFilterDialog();
                                }
                            }
                        } else if (mContactType == 10) {
                            // Contact type 10 on a tablet reports each invitee to the callback and
                            // keeps the screen open, so several invitees can be picked in turn.
                            // Only address type 6 rows pass their phone-book type into the
                            // Contact.
                            if (MobileCare.sIsTablet) {
                                String lName = listRowData.getLastName();
                                if (!lName
                                   .contains(mActivity
                                      .getString(R.string.no_user_found)) && mInviteeSelectCallBack != null) {
                                    if (listRowData.isCovering007()) {
                                        Toast.makeText(mActivity, mActivity.getString(R.string.msg_virtual_user), Toast.LENGTH_SHORT)
                                           .show();
                                        return;
                                    }
                                    if (listRowData.getAddressType() == 6) {
                                        mInviteeSelectCallBack
                                           .onInviteeSelected(new Contact(listRowData.getUserId(),
                                              listRowData.getTitle(), listRowData.getFirstName(),
                                              listRowData.getLastName(), listRowData
                                              .getPhnBookType()));
                                    } else {
                                        mInviteeSelectCallBack
                                           .onInviteeSelected(new Contact(listRowData.getUserId(),
                                              listRowData.getTitle(), listRowData.getFirstName(),
                                              listRowData.getLastName(), null));
                                    }
                                }
                            } else {

                                if (!listRowData
                                   .getLastName()
                                   .contains(
                                      mActivity.getString(R.string.no_user_found))
                                   && listRowData.getAddressType() != 6
                                   && !listRowData
                                   .getLastName()
                                   .contains(
                                      mActivity.getString(R.string.err_msg_no_favorite_user))) {
                                    // On a phone the row is appended to the shared selection list.
                                    // The whole list, including anything already in it, is
                                    // broadcast, and the activity closes.
                                    Intent intent = new Intent("meeting_contact_name_from_list");
                                    ContactListFragment.selectedEditableContactList.add(listRowData);
                                    intent.putParcelableArrayListExtra("addressList",
                                       ContactListFragment.selectedEditableContactList);
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                    mActivity.finish();
                                }
                            }
                        }

                    }
                }
            }
        };
        // Rows of contact type "1" are clickable only under contact types 0, 7 and 9. This matches
        // bindView, which grays them and adds a not-supported note under every other type.
        if (listRowData.getContactType() != null && listRowData.getContactType().equals("1")
           && mContactType != 0
           && mContactType != 9 && mContactType != 7) {
            listRowHolder.contactRowParentLayout.setOnClickListener(null);
        } else {
            listRowHolder.contactRowParentLayout.setOnClickListener(contactListener);
        }

        // Selected rows, editable or not, get the selected background. The explicit white reset is
        // needed because a recycled view keeps the color of the row it last showed.
        if (checkBoxEnabled) {
            if (ContactListFragment.selectedEditableContactList.contains(listRowData)
               || ContactListFragment.selectedNonEditableContactList
               .contains(listRowData)) {
                listRowHolder.contactRowParentLayout
                   .setBackgroundColor(mActivity.getResources().getColor(
                      R.color.background_selected));
            } else {
                listRowHolder.contactRowParentLayout.setBackgroundColor(mActivity
                   .getResources().getColor(R.color.white));
            }
            // Non-editable selections cannot be toggled, so their listener is removed after the
            // one set above.
            if (ContactListFragment.selectedNonEditableContactList
               .contains(listRowData)) {
                listRowHolder.contactRowParentLayout.setOnClickListener(null);
            }
        }

        // The one-time tablet report runs when position 0 is bound. It sends the focused row at
        // mListRowFocus - 1, which need not be position 0, and then disarms the flag until
        // updateList re-arms it.
        if (MobileCare.sIsTablet && position == 0 && isFirstRunFirstContact) {
            showFirstContactDetail(mData.get(ContactListFragment.mListRowFocus - 1));
            isFirstRunFirstContact = false;

        }

        return convertView;
    }

    /**
     * Shows an alert with a title, a text and a single OK button that only vibrates and dismisses
     * it. It is reached for address type 6 rows under contact type 2 when the licence check fails,
     * and under contact type 8.
     */
    private void showChangeFilterDialog() {

        final MCCustomDialog alertDialog = new MCCustomDialog(mActivity, MCCustomDialog.ALERT_DIALOG, false,
           R.string.change_pbFilter_title, R.string.change_pbFilter_text);

        alertDialog.setConfirmationText(R.string.ok);


        alertDialog.setOnConfirmationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }

    /**
     * Joins eleven values with "|" in a fixed order: visit id, patient name, age, gender,
     * complaint, temperature, heart rate, blood pressure, height, weight and location. That gives
     * ten separators and none at the end. A null session yields an empty string.
     */
    private String createVideoVisitHeader(VideoVisitSession vvSession) {
        StringBuilder msg = new StringBuilder("");
        if (vvSession != null) {
            msg.append(vvSession.getVVid()).append("|");
            TeleMedicine tm = vvSession.getTeleMedicine();
            msg.append(tm.getPatientName()).append("|");
            msg.append(tm.getPatientAge()).append("|");
            msg.append(tm.getPatientGender()).append("|");
            msg.append(tm.getComplaint()).append("|");
            msg.append(tm.getTemperature()).append("|");
            msg.append(tm.getHeartRate()).append("|");
            msg.append(tm.getBloodPressure()).append("|");
            msg.append(tm.getHeight()).append("|");
            msg.append(tm.getWeight()).append("|");
            msg.append(vvSession.getTCCLocation());

        }
        return msg.toString();
    }

    /*
    * Shows a popup with call and message actions for the contact
    */
    private void showContactActionPopup(final Activity activity, Point p,
                                        final Address contact) {
        // Opens a focusable, wrap-content popup at p and wires its four actions. Message is always
        // offered. Video is offered only with an enabled, unexpired video licence. Group message
        // is offered only when isOnlyPatient is true.
        LayoutInflater layoutInflater = (LayoutInflater) activity
           .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.contact_action_popup,
           null);
        final PopupWindow mContactActionPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
           ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A background drawable is set so that, together with setOutsideTouchable, a tap outside
        // the popup dismisses it.
        mContactActionPopup.setBackgroundDrawable(new BitmapDrawable());
        mContactActionPopup.setOutsideTouchable(true);
        mContactActionPopup.showAtLocation(popupView, Gravity.NO_GRAVITY, p.x, p.y);

		View imgAudioCall = popupView.findViewById(R.id.ic_audio_call);
		View imgVideoCall = popupView.findViewById(R.id.ic_video_call);
		View imgMessage = popupView.findViewById(R.id.ic_message);
		View imgGrpMessage = popupView.findViewById(R.id.ic_grp_msg);
		ImageView imgSeparator1 = (ImageView) popupView.findViewById(R.id.ic_separator1);
		ImageView imgSeparator2 = (ImageView) popupView.findViewById(R.id.ic_separator2);
		ImageView imgSeparator3 = (ImageView) popupView.findViewById(R.id.ic_separator3);
		imgMessage.setVisibility(View.VISIBLE);
		imgSeparator2.setVisibility(View.VISIBLE);
        if (MCLicenseManager.isVideoEnabled() && !MCLicenseManager.isVideoExpired()) {
			imgVideoCall.setVisibility(View.VISIBLE);
			imgSeparator1.setVisibility(View.VISIBLE);
		}
        if(isOnlyPatient){
			imgSeparator3.setVisibility(View.VISIBLE);
			imgGrpMessage.setVisibility(View.VISIBLE);
		}else{
			imgSeparator3.setVisibility(View.GONE);
			imgGrpMessage.setVisibility(View.GONE);
        }

		imgAudioCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
                MCUtil.performClickVibrate();

                // The popup is dismissed before any check, so a refused call still closes it.
                mContactActionPopup.dismiss();

                if (contact.getLoginDeviceType() == 1 && !MCController.getInstance().isWebCallingEnabled()) {
                    Toast.makeText(mActivity, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The header is built from the report fields kept by the sharing constructor.
                // Under the other constructors those fields are empty strings.
                String header = EChartReportAttachment.getReportAttachmentHeader(mPatientId,
                        mPatientMRN, mPatientName, mReportId, mReportName,
                        mLAbResultId, mOrderType, mOrderNumber,
                        mVisiDevice);
                MCUtil.removeContactPreference(mActivity);
                MCCallScreen.actionOutgoingCallWithAttachment(mActivity, false,
                        contact.getFullName(),
                        contact.getUserId(), header);
            }
        });
		imgVideoCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                    MCUtil.performClickVibrate();

                    mContactActionPopup.dismiss();
                    // Same device and web-calling check as the audio action; only the video flag
                    // passed to the call screen differs.
                    if (contact.getLoginDeviceType() == 1 && !MCController.getInstance().isWebCallingEnabled()) {
                        Toast.makeText(mActivity, R.string.msg_we_calling_enabled, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String header = EChartReportAttachment.getReportAttachmentHeader(mPatientId,
                            mPatientMRN, mPatientName, mReportId, mReportName,
                            mLAbResultId, mOrderType, mOrderNumber,
                            mVisiDevice);
                    MCUtil.removeContactPreference(mActivity);
                    MCCallScreen.actionOutgoingCallWithAttachment(mActivity, true,
                            contact.getFullName(),
                            contact.getUserId(),
                            header);
                }
        });
		imgMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                    MCUtil.performClickVibrate();

                    mContactActionPopup.dismiss();
                    // Messaging oneself is refused. During an active call a warning is shown
                    // instead of opening the compose screen.
                    if (MobileCare.getAppUser().getUserId()
                       .equalsIgnoreCase(contact.getUserId())) {
                        Toast.makeText(mActivity,
                           R.string.err_msg_message_self,
                           Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (MCController.getInstance().isCallMode()) {
                        Toast.makeText(mActivity,
                           R.string.patient_warning_during_call,
                           Toast.LENGTH_SHORT).show();
                    } else {

                        // The message carries an attachment object built from the same report
                        // fields that the call actions put into their header.
                        EChartReportAttachment attchmentObj = new EChartReportAttachment(
                           mPatientId, mPatientMRN, mPatientName,
                           mReportId, mReportName, mLAbResultId,
                           mOrderType, mOrderNumber, mVisiDevice);
                        MCUtil.removeContactPreference(mActivity);
                        MCConversationScreen.actionComposeWithEChartAttachment(
                           mActivity, contact.getUserId(),
                           contact.getTitle(),
                           contact.getFirstName(),
                           contact.getLastName(), false,
                           MCUtil.getUserAwayStatus(contact.getMCStatus()),
                           attchmentObj);
                    }

                }
        });

		imgGrpMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                    MCUtil.performClickVibrate();

                    mContactActionPopup.dismiss();
                    if (MCController.getInstance().isCallMode()) {
                        Toast.makeText(mActivity,
                           R.string.patient_warning_during_call,
                           Toast.LENGTH_SHORT).show();
                    } else {
                        // Gathers every row of the list, not only the tapped contact, into the
                        // recipient map.
                        recipientMap = new HashMap<String, Contact>();
                        for (Address address : mData) {
                            recipientMap.put(address.getUserId(),
                               new Contact(address.getUserId(), address.getTitle(),
                                  address.getFirstName(), address.getLastName()));
                        }

                        // The parcelable wrapper is created from recipientMap before the signed-in
                        // user is removed below.
                        ParcelableMap<Contact> parcelablecontactMap = new ParcelableMap<Contact>(recipientMap);
                        EChartReportAttachment attchmentObj = new EChartReportAttachment(
                           mPatientId, mPatientMRN, mPatientName,
                           mReportId, mReportName, mLAbResultId,
                           mOrderType, mOrderNumber, mVisiDevice);
                        MCUtil.removeContactPreference(mActivity);
                        // With one recipient, the self check compares against the tapped contact;
                        // for example, a list holding only the signed-in user is refused here.
                        if (recipientMap.size() == 1) {
                            if (MobileCare.getAppUser()
                               .getUserId()
                               .equalsIgnoreCase(contact.getUserId())) {
                                Toast.makeText(mActivity,
                                   R.string.err_msg_message_self,
                                   Toast.LENGTH_SHORT).show();
                                return;
                            }
                            MCConversationScreen.actionComposeWithEChartAttachment(
                               mActivity,
                               parcelablecontactMap, false, MCUtil
                                  .getUserAwayStatus(contact
                                     .getMCStatus()), attchmentObj);
                        } else {
                            // the own user is not a recipient of the group message
                            Iterator<String> it = recipientMap.keySet().iterator();
                            while (it.hasNext()) {
                                String uId = it.next();
                                if (MobileCare.getAppUser().getUserId()
                                   .equalsIgnoreCase(uId)) {
                                    it.remove();
                                }
                            }

                            // If removing the signed-in user leaves exactly one recipient, that
                            // recipient's away status is passed; rows for the user and one other
                            // contact end here. With two or more recipients, the fixed status 1 is
                            // passed instead.
                            if (recipientMap.size() == 1) {

                                String userId = recipientMap.keySet().iterator().next();

                                MCConversationScreen
                                   .actionComposeWithEChartAttachment(
                                      mActivity,
                                      parcelablecontactMap, false,
                                      MCUtil.getUserAwayStatus(recipientMap
                                         .get(userId).getMCStatus()),
                                      attchmentObj);
                            } else {
                                MCConversationScreen
                                   .actionComposeWithEChartAttachment(
                                      mActivity,
                                      parcelablecontactMap, false,
                                      1,
                                      attchmentObj);
                            }

                        }
                    }

                }
        });


    }

    /**
     * Fills a row from its Address. The picture and status icon are made visible first because a
     * recycled holder may still have them hidden from a placeholder row. A covering row shows the
     * User007 name and department with the link icon, then returns before any status work.
     * Placeholder rows hide every detail view and return right after the name is set.
     */
    private void bindView(MCStaticClasses.MyContactListHolder viewHolder, int position,
                          Address listRowData) {

        viewHolder.profilePic.setVisibility(View.VISIBLE);
        viewHolder.mcStatusPic.setVisibility(View.VISIBLE);

        if (listRowData.isCovering007()) {
            User007 user007 = listRowData.getUser007();
            viewHolder.profilePic
               .setImageResource(R.drawable.avatar);
            viewHolder.contactFullName.setText(MCUtil.formatName("", user007.getFirstName(), user007.getLastName()));
            viewHolder.role.setText(user007.getDepartment());
            viewHolder.userLink.setVisibility(View.VISIBLE);

            viewHolder.mcFavorite.setVisibility(View.GONE);
            // Favorite is matched by the exact label name "Favorite", and the loop stops at the
            // first match.
            if(listRowData.getLabelList() != null && listRowData.getLabelList().size() > 0) {
                for (ContactLabel contactLabel : listRowData.getLabelList()) {
                    if (contactLabel.getLabelName().equals("Favorite")) {
                        viewHolder.mcFavorite.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            // The status area is hidden for covering rows, so the early return can skip the status
            // switches below.
            viewHolder.contactRightLayout.setVisibility(View.GONE);
            return;
        }
        viewHolder.userLink.setVisibility(View.GONE);
        viewHolder.contactRightLayout.setVisibility(View.VISIBLE);

        String title = listRowData.getTitle();
        String fName = listRowData.getFirstName();
        String lName = listRowData.getLastName();
        String fullname = MCUtil.formatName(title, fName, lName);
        viewHolder.contactFullName.setText(fullname);

        // hiding row details on not found text
        if (listRowData.getLastName() != null) {
            if (listRowData.getLastName().contains(
               mActivity.getString(R.string.err_msg_no_favorite_user)) ||
               listRowData.getLastName().contains(
                  mActivity.getString(R.string.no_user_found))) {

                viewHolder.profilePic.setVisibility(View.GONE);
                viewHolder.mcStatusPic.setVisibility(View.GONE);
                viewHolder.clientTypeView.setVisibility(View.GONE);
                viewHolder.role.setVisibility(View.GONE);
                viewHolder.contactOnCallPic.setVisibility(View.GONE);
                viewHolder.mcFavorite.setVisibility(View.GONE);
                viewHolder.contactDepartment.setVisibility(View.GONE);

                return;
            } else {
                // Only real rows are limited to one line of name; placeholder messages return
                // above with their line count unchanged.
                viewHolder.contactFullName.setMaxLines(1);

            }
        }

        // Address type 6 rows show the phone number, prefixed by its type label when the label is
        // set and is not the text "null"; label and number are joined with no separator. Their
        // photo comes from MCPBController rather than the avatar downloader, and their status icon
        // is fixed.
        if (listRowData.getAddressType() == 6) {
            String pNumTypeLbl = listRowData.getPhoneNumberType();

            if (pNumTypeLbl != null && pNumTypeLbl.length() > 0
               && !pNumTypeLbl.equalsIgnoreCase("null")) {
                viewHolder.role.setText(pNumTypeLbl
                   + listRowData.getPhoneNumber());
            } else {
                viewHolder.role.setText(listRowData.getPhoneNumber());
            }

            MCPBController.getInstance().loadContactPhoto(mActivity, listRowData.getPhnBookType(),
               listRowData.getPhoneContactPhotoUri(), viewHolder.profilePic, fullname);

            viewHolder.mcStatusPic.setImageResource(R.drawable.secure_msg);
            viewHolder.clientTypeView.setVisibility(View.GONE);
            viewHolder.role.setVisibility(View.VISIBLE);
            viewHolder.contactOnCallPic.setVisibility(View.INVISIBLE);
            viewHolder.mcFavorite.setVisibility(View.GONE);
            viewHolder.contactDepartment.setVisibility(View.GONE);
        } else {

            // Avatars are requested only for rows with a user id, passing the last-updated time
            // along with the target view and the formatted name.
            if (null != listRowData.getUserId()) {
                userAvtarDownloader.downloadUserAvtar(listRowData.getUserId(),
                   listRowData.getAvtarLastUpdatedTime(), viewHolder.profilePic,
                   fullname);
            }

            // In unify mode the role view is made invisible, so it keeps its space in the row.
            if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                viewHolder.role.setVisibility(View.INVISIBLE);
            } else {

                // A role that is null, blank or the literal "null" hides the role view, though
                // under contact type 3 a clinician type can still fill it. When both are present,
                // type 3 shows the role, then " | ", then the clinician type.
                if ((listRowData.getRole() == null) ||
                   listRowData.getRole().trim().length() <= 0 ||
                   listRowData.getRole().equals("null")) {
                    viewHolder.role.setVisibility(View.GONE);
                    if (mContactType == 3) {
                        if ((listRowData.getClinitianType() != null) && !listRowData.getClinitianType().equalsIgnoreCase("null")) {
                            viewHolder.role.setText(listRowData.getClinitianType());
                            viewHolder.role.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    viewHolder.role.setVisibility(View.VISIBLE);
                    viewHolder.role.setText(listRowData.getRole());
                    if (mContactType == 3) {
                        if ((listRowData.getClinitianType() != null) && !listRowData.getClinitianType().equalsIgnoreCase("null")) {
                            viewHolder.role.setText(listRowData.getRole() + " | " + listRowData.getClinitianType());
                        }
                    }
                }
            }

            // Offline, do-not-disturb and away share the gray icon. Available and busy also pass
            // the login device type to setUserClientType, with green or red as the color. Unify
            // mode uses the gray icon even for available users.
            switch (listRowData.getMCStatus()) {
                case MCConstants.MC_OFF_LINE:
                case MCConstants.MC_DND:
                case MCConstants.MC_AWAY:
                    viewHolder.mcStatusPic.setImageResource(R.drawable.away_gray);
                    viewHolder.clientTypeView.setVisibility(View.GONE);
                    break;
                case MCConstants.MC_AVAILABLE:
                    if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                        viewHolder.mcStatusPic.setImageResource(R.drawable.away_gray);
                    } else {
                        viewHolder.mcStatusPic.setImageResource(R.drawable.call_on);
                    }
                    viewHolder.clientTypeView.setVisibility(View.GONE);
                    MCUtil.setUserClientType(mActivity,
                       viewHolder.clientTypeView,
                       listRowData.getLoginDeviceType(), mActivity
                          .getResources().getColor(R.color.green));

                    break;
                case MCConstants.MC_BUSY:
                    viewHolder.mcStatusPic.setImageResource(R.drawable.red_busy);
                    viewHolder.clientTypeView.setVisibility(View.GONE);
                    MCUtil.setUserClientType(mActivity,
                       viewHolder.clientTypeView,
                       listRowData.getLoginDeviceType(), mActivity
                          .getResources().getColor(R.color.red));
                    break;
                default:
                    break;
            }

            // Only the offline and available on-call values change the icon; any other value
            // leaves it as it was.
            switch (listRowData.getOnCallStatus()) {
                case MCConstants.ONCALL_OFF_LINE:
                    viewHolder.contactOnCallPic.setVisibility(View.GONE);
                    break;

                case MCConstants.ONCALL_AVAILABLE:
                    viewHolder.contactOnCallPic
                       .setImageResource(R.drawable.online_icon);
                    viewHolder.contactOnCallPic.setVisibility(View.VISIBLE);
                    break;
            }

            // Rows of contact type "1" replace the status icon with the department icon. Under
            // contact types 0, 7 and 9 they look like normal rows without a role. Under any other
            // type they are grayed and labelled as not supported, matching the click listener
            // removed in getView.
            if (listRowData.getContactType() != null && listRowData.getContactType().equals("1")) {
                viewHolder.mcStatusPic.setImageResource(R.drawable.ic_action_department);
                viewHolder.clientTypeView.setVisibility(View.GONE);
                if (mContactType == 0 ||
                   mContactType == 9 ||
                   mContactType == 7) {
                    viewHolder.contactFullName.setTextColor(mActivity.getResources().getColor(
                       android.R.color.secondary_text_light));
                    viewHolder.role.setVisibility(View.GONE);
                } else {
                    viewHolder.contactFullName.setTextColor(mActivity.getResources().getColor(R.color.away_gray));
                    viewHolder.role.setVisibility(View.VISIBLE);
                    viewHolder.role.setText(R.string.dept_contact_not_supported);
                }
            } else {
                // The normal name color is set explicitly because a recycled row may still carry
                // the gray of a contact type "1" row.
                viewHolder.contactFullName.setTextColor(mActivity.getResources().getColor(
                   android.R.color.secondary_text_light));
            }
            // Hidden first because setContactLabel can only make the favorite mark visible, never
            // hide it.
            viewHolder.mcFavorite.setVisibility(View.GONE);
            setContactLabel(viewHolder, listRowData.getLabelList(), listRowData.getDepartment());

            // The department line is set only in MC mode, and shown only for rows whose contact
            // type is not "1"; other modes leave its visibility as it was.
            if(MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
                if (!"1".equalsIgnoreCase(listRowData.getContactType())) {
                    viewHolder.contactDepartment.setText(listRowData.getDepartment());
                    viewHolder.contactDepartment.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.contactDepartment.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the favorite mark when any label is named exactly "Favorite"; the loop keeps going
     * after a match. A null or empty label list leaves the mark unchanged.
     */
    private void setContactLabel(MCStaticClasses.MyContactListHolder holder, ArrayList<ContactLabel> labelList, String departmentName) {

        if (null != labelList) {
            int labelListSize = labelList.size();
            if (labelListSize > 0) {

                for (ContactLabel contactLabel : labelList) {

                    if (contactLabel.getLabelName().equals("Favorite")) {

                        holder.mcFavorite.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Looks up each child view once per inflated row and stores the holder as the view's tag,
     * which getView reads back for recycled rows. Both row layouts are bound through this method,
     * so each id looked up here is expected in both.
     */
    private void initializeView(MCStaticClasses.MyContactListHolder viewHolder,
                                View convertView) {
        viewHolder.profilePic = (ImageView) convertView
           .findViewById(R.id.contact_list_profile_icon);
        viewHolder.userLink = (ImageView) convertView
           .findViewById(R.id.user_link);
        viewHolder.contactFullName = (TextView) convertView
           .findViewById(R.id.contact_full_name);
        viewHolder.role = (TextView) convertView.findViewById(R.id.contact_role);
        viewHolder.contactDepartment = (TextView) convertView.findViewById(R.id.contact_department);
        viewHolder.mcStatusPic = (ImageView) convertView
           .findViewById(R.id.msg_status_icon);
        viewHolder.clientTypeView = (TextView) convertView
           .findViewById(R.id.contact_client_type);
        viewHolder.contactOnCallPic = (ImageView) convertView
           .findViewById(R.id.call_status_icon);
        viewHolder.contactRowParentLayout = (LinearLayout) convertView
           .findViewById(R.id.contact_row_parent_layout);
        viewHolder.contactRightLayout = (LinearLayout) convertView
           .findViewById(R.id.status_icon_layout);
        viewHolder.mcFavorite = (ImageView) convertView.findViewById(R.id.fav_status);

        convertView.setTag(viewHolder);
    }

    /**
     * Implemented by the host to react after a checkbox-mode tap has changed the shared selection
     * list; getView calls it before redrawing.
     */
    public interface OnAdapterRowClickedListener {
        void onAdapterRowClick();
    }

    private void setUpContextActionBar() {
    }


}
