/*
 * Backs a contact list with Address rows: getView inflates or reuses a row, caches its child views
 * in a holder kept as the view's tag, binds one Address, then attaches a click listener. What a
 * click does depends on the contact type fixed at construction. It may open a phone contact detail
 * screen, send the chosen contact as a local broadcast and finish the activity, start a
 * video-visit call with a pipe-separated header, or show a filter dialog. Rows whose last name
 * contains the "no user found" string are placeholders: their icons are hidden and most click
 * branches ignore them. The layout inflater is static, so every instance shares it.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCContactDetail;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.storage.preferences.PreferenceAdapter;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicine;
import com.fenranex.aconyx.mcf.telemedicine.VideoVisitSession;

import java.util.ArrayList;

public class MCContactListAdapter extends BaseAdapter {

    /**
     * Never null after construction: a null list passed in is replaced by a new empty list, and a
     * non-null list is held by reference rather than copied.
     */
    private final ArrayList<Address> mData;
    private final Activity mActivity;
    private final int mContactType;
    /**
     * Static, so each new adapter overwrites the inflater used by any other live instance with one
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    private final UserAvtarDownloader userAvtarDownloader;

    /**
     * Set once in the constructor to the display width minus 20 pixels.
     */
    private int screenWidth;
    private int currentWidth;
    private VideoVisitSession mVvSession;
    private String mPatientId = "";
    private String mPatientName = "";
    private String mReportId = "";
    private String mReportName = "";
    private String mLAbResultId = "";
    private String mOrderType = "";
    private String mOrderNumber = "";
    /**
     * Sent as the oc_schedule_id extra when a contact is picked in type 5 mode.
     */
    private String mOCScheduleId = "";

    /**
     * The contact type selects the click behaviour in getView; the session is only read for type 4
     * clicks.
     */
    public MCContactListAdapter(Activity aActivity,
                                ArrayList<Address> aAddressList, int contactType,
                                VideoVisitSession vvSession) {

        if (aAddressList != null) {
            mData = aAddressList;
        } else {
            mData = new ArrayList<Address>();
        }
        mActivity = aActivity;
        mContactType = contactType;
        mVvSession = vvSession;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        userAvtarDownloader = UserAvtarDownloader.getInstance();
        // The placeholder goes on the instance returned by getInstance, decoded from the avatar
        // drawable with the application's resources, and is set again each time an adapter is
        // built.
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
                R.drawable.avatar));
        // Must run after mActivity is assigned, because it reads the activity's window.
        calculateOnCallShiftLayoutWidth();
    }

    public int getCount() {

        if (mData != null) {
            // An empty list gives zero rows.
            return mData.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {

        // Returns the position itself, not the Address, so code that needs the row data must index
        // mData.
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The layout is chosen by app mode only when a row is first inflated; a recycled row keeps
        // the layout it was created with.
        if (convertView == null) {
            if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                convertView = inflater.inflate(
                        R.layout.all_contact_list_row_unify, null);
            } else {
                convertView = inflater.inflate(R.layout.all_contact_list_row,
                        null);
            }

        }

        MCStaticClasses.MyContactListHolder rowHolder = (MCStaticClasses.MyContactListHolder) convertView
                .getTag();

        // initializeView stores the new holder as the view's tag, so the findViewById lookups run
        // once per row view, not once per bind.
        if (rowHolder == null) {
            rowHolder = new MCStaticClasses.MyContactListHolder();
            initializeView(rowHolder, convertView);
        }

        // The position must be within mData's bounds, or get throws.
        final Address listRowData = mData.get(position);
        bindView(rowHolder, position, listRowData);
        // The anonymous listener below can only capture a final local, hence this copy.
        final MCStaticClasses.MyContactListHolder finalRowHolder = rowHolder;

        // The listener is replaced on every bind, so a recycled row always acts on the Address it
        // currently shows.
        finalRowHolder.contactRowParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first branch catches address type 6 rows in every mode except 2, 3, 7, 8 and
                // 9. For example, type 0 with address type 6 opens the detail screen, while type 8
                // with address type 6 falls through to the type 8 branch and shows the filter
                // dialog.
                if (listRowData.getAddressType() == 6 && mContactType!= 2 &&
                        mContactType!= 8 && mContactType!= 7 &&
                        mContactType!=9 && mContactType!=3) {
                    // show Personal contact detail (phonebook contact)
                    String displayTitle = MCUtil.formatName(listRowData.getTitle(), listRowData.getFirstName(), listRowData.getLastName());

                    // compareTo returning 0 means the phone book type is SIM, which is passed as
                    // true to the detail screen.
                    if (listRowData.getPhnBookType().compareTo(
                            Address.PhoneBookType.SIM) == 0) {
                        MCContactDetail.actionMCPhoneContactDetail(
                                mActivity, listRowData.getUserId(), displayTitle, true, listRowData.getPhoneNumber(),listRowData.getPhoneNumberType());
                    } else {
                        MCContactDetail.actionMCPhoneContactDetail(
                                mActivity, listRowData.getUserId(), displayTitle, false, listRowData.getPhoneNumber(),listRowData.getPhoneNumberType());

                    }
                }else if (mContactType == 0 && !listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found))) {
                    // nothing to do for a found contact in this list
                    } else if (mContactType == 2) {
                    // Type 2: a real contact that is not address type 6 is broadcast. An address
                    // type 6 row shows the filter dialog instead. A placeholder row with any other
                    // address type does nothing.
                    if (!listRowData.getLastName().contains(
                            mActivity.getString(R.string.no_user_found)) && listRowData.getAddressType() != 6) {
                        Intent intent = new Intent("contact_name_from_list");
                        intent.putExtra("recipient_id", listRowData.getUserId());
                        intent.putExtra("contact_title", listRowData.getTitle());
                        intent.putExtra("contact_fname", listRowData.getFirstName());
                        intent.putExtra("contact_lname", listRowData.getLastName());
                        // The raw status is turned into an away status by MCUtil before it is
                        // sent.
                        intent.putExtra("user_away_status", MCUtil.getUserAwayStatus(listRowData.getMCStatus()));
                        intent.putExtra("user_sip_status", listRowData.getSipStatus());
                        intent.putExtra("contact_type", mContactType);
                        // The broadcast goes through LocalBroadcastManager, so only receivers
                        // inside this app process get it.
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                        // Finishing right after sending closes the picker once the choice has been
                        // handed off.
                        mActivity.finish();
                    }else if(listRowData.getAddressType() == 6){
                        showChangeFilterDialog();
                    }
                } else if (mContactType == 3) {
                    // Takes the name view's window position and moves up by two and a half row
                    // heights. For example, top 300 and height 40 gives y = 300 - (80 + 20) = 200.
                    if (!listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found))) {
                        // position just above the contact name
                        int[] location = new int[2];
                        finalRowHolder.contactFullName.getLocationInWindow(location);
                        int height = finalRowHolder.contactFullName.getHeight();
                        Point p = new Point();
                        p.x = location[0];
                        p.y = location[1] - (2 * height + height / 2);
                    }
                } else if (mContactType == 4) {
                    // Type 4 needs a session as well as a real contact; the call is started on the
                    // application context, not the activity.
                    if (mVvSession != null && !listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found))) {
                        String vvHeader = createVideoVisitHeader(mVvSession);
                        MCCallScreen.actionVideoVisitCall(MobileCare.app,
                                listRowData.getFullName(), listRowData.getUserId(),
                                vvHeader);
                    }
                } else if (mContactType == 5) {
                    // Type 5: the stored oc_data preference is removed and committed synchronously
                    // before the contact is broadcast.
                    if (!listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found))) {
                        SharedPreferences.Editor fileOCPrefEditor = PreferenceAdapter
                                .getInstance(MobileCare.app)
                                .getPreferenceEditor();
                        fileOCPrefEditor.remove("oc_data");
                        fileOCPrefEditor.commit();
                        Intent intent = new Intent("occontact_name_from_list");
                        intent.putExtra("recipient_id", listRowData.getUserId());
                        intent.putExtra("oc_schedule_id", mOCScheduleId);
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                        mActivity.finish();
                    }
                } else if (mContactType == 8) {
                    // Same rules as type 2, but the action is contact_name_from_message.
                    if (!listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found)) && listRowData.getAddressType() != 6) {
                        Intent intent = new Intent("contact_name_from_message");
                        intent.putExtra("recipient_id", listRowData.getUserId());
                        intent.putExtra("contact_title", listRowData.getTitle());
                        intent.putExtra("contact_fname", listRowData.getFirstName());
                        intent.putExtra("contact_lname", listRowData.getLastName());
                        intent.putExtra("user_away_status", MCUtil.getUserAwayStatus(listRowData.getMCStatus()));
                        intent.putExtra("user_sip_status", listRowData.getSipStatus());
                        intent.putExtra("contact_type", mContactType);
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                        mActivity.finish();
                    }else if(listRowData.getAddressType() == 6){
                        showChangeFilterDialog();
                    }
                } else if ((mContactType == 7 ||
                        mContactType==9) && !listRowData.getLastName().contains(mActivity.getString(R.string.no_user_found))) {
                    // Types 7 and 9: an address type 6 row sends its phone number as recipient_id;
                    // other rows send the user id.
                    Intent intent = new Intent("call_contact_name_from_list");
                    if (listRowData.getAddressType() == 6) {
                        intent.putExtra("recipient_id",listRowData.getPhoneNumber());
                    } else {
                        intent.putExtra("recipient_id", listRowData.getUserId());
                    }
                    intent.putExtra("contact_title", listRowData.getTitle());
                    intent.putExtra("contact_fname", listRowData.getFirstName());
                    intent.putExtra("contact_lname", listRowData.getLastName());
                    intent.putExtra("user_away_status", MCUtil.getUserAwayStatus(listRowData.getMCStatus()));
                    intent.putExtra("user_sip_status", listRowData.getSipStatus());
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                    intent.putExtra("contact_type", mContactType);
                    mActivity.finish();
                }
            }
        });
        return convertView;
    }


    /**
     * pop up dialog box to show change filter message
     */
    private void showChangeFilterDialog(){
        // A non-cancelable flag is passed, so the OK button is the way out; it vibrates and then
        // dismisses.
        final MCCustomDialog alertDialog = new MCCustomDialog(mActivity, MCCustomDialog.ALERT_DIALOG, false, R.string.change_pbFilter_title, R.string.change_pbFilter_text);
        alertDialog.setConfirmationText(R.string.ok);
        alertDialog
                .setOnConfirmationListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        alertDialog.dismiss();

                    }
                });
        alertDialog.show();
    }

    /**
     * create pipe separted string to pass to MC while starting video visit
     */
    private String createVideoVisitHeader(VideoVisitSession vvSession) {
        // The header has eleven fields joined by ten pipes: visit id, patient name, age, gender,
        // complaint, temperature, heart rate, blood pressure, height, weight, then location. An
        // example shape is "V1|Ann|40|F|cough|98.6|72|120/80|165|60|Room2". A null session gives
        // the empty string.
        StringBuilder builder = new StringBuilder();
        if (vvSession != null) {
            builder.append(vvSession.getVVid()).append("|");
            // The telemedicine object is read without a null check, so a session without one
            // throws here.
            TeleMedicine teleMedicine = vvSession.getTeleMedicine();
            builder.append(teleMedicine.getPatientName()).append("|");
            builder.append(teleMedicine.getPatientAge()).append("|");
            builder.append(teleMedicine.getPatientGender()).append("|");
            builder.append(teleMedicine.getComplaint()).append("|");
            builder.append(teleMedicine.getTemperature()).append("|");
            builder.append(teleMedicine.getHeartRate()).append("|");
            builder.append(teleMedicine.getBloodPressure()).append("|");
            builder.append(teleMedicine.getHeight()).append("|");
            builder.append(teleMedicine.getWeight()).append("|");
            builder.append(vvSession.getTCCLocation());
        }

        return builder.toString();
    }

    /**
     * remove the stored clinician contact preference
     */
    private void removeContactPreference(){
        // Uses the activity as the context and commits synchronously, so the key is gone once this
        // returns.
        SharedPreferences.Editor fileChatContactPrefEditor = PreferenceAdapter
                .getInstance(mActivity)
                .getPreferenceEditor();
        fileChatContactPrefEditor.remove("clinitian_data");
        fileChatContactPrefEditor.commit();
    }

    private void bindView(MCStaticClasses.MyContactListHolder rowHolder, int position,
                          Address listRowData) {

        // Computed once and reused as the row text and as the display name handed to both photo
        // loaders.
        String displayTitle = MCUtil.formatName(listRowData.getTitle(),listRowData.getFirstName(),listRowData.getLastName());
        rowHolder.contactFullName.setText(displayTitle);

        // Placeholder rows hide the icons and return early, so no photo is loaded. Because rows
        // are recycled, every later path has to set again any visibility changed here.
        if (listRowData.getLastName().contains(
                mActivity.getString(R.string.no_user_found))) {
            rowHolder.profilePic.setVisibility(View.INVISIBLE);
            rowHolder.mcStatusPic.setVisibility(View.INVISIBLE);
            rowHolder.role.setVisibility(View.GONE);
            rowHolder.contactOnCallPic.setVisibility(View.INVISIBLE);
            rowHolder.contactDepartment.setVisibility(View.GONE);
            rowHolder.contactSelect.setVisibility(View.GONE);
            return;
        }

        // load userphoto
        rowHolder.profilePic.setVisibility(View.VISIBLE);

        // Address type 6 rows show the phone number in the role view and load their photo through
        // the phone book controller.
        if(listRowData.getAddressType() == 6){


            rowHolder.role.setText(listRowData.getPhoneNumber());
            // The user id is parsed as a long; a non-numeric id throws NumberFormatException.
            MCPBController.getInstance().loadContactPhoto(mActivity, Long.parseLong(listRowData.getUserId()),
                    listRowData.getPhnBookType(), rowHolder.profilePic, displayTitle);

            rowHolder.mcStatusPic.setVisibility(View.INVISIBLE);
            rowHolder.role.setVisibility(View.VISIBLE);
            rowHolder.contactOnCallPic.setVisibility(View.INVISIBLE);
            rowHolder.contactDepartment.setVisibility(View.GONE);


        } else{
            // The avatar is fetched by user id and last-updated time; a row with a null id skips
            // the download.
            if (listRowData.getUserId() != null) {
                userAvtarDownloader.downloadUserAvtar(listRowData.getUserId(),listRowData.getAvtarLastUpdatedTime(), rowHolder.profilePic,displayTitle);
            }


            if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                rowHolder.role.setVisibility(View.GONE);
            } else {
                // A missing, empty or literal "null" role hides the role view.
                if (listRowData.getRole() != null
                        && listRowData.getRole().length() > 0
                        && !listRowData.getRole().equals("null")) {
                    rowHolder.role.setVisibility(View.VISIBLE);
                    rowHolder.role.setText(listRowData.getRole());
                } else {
                    rowHolder.role.setVisibility(View.GONE);
                }
            }
            // set user status
            rowHolder.mcStatusPic.setVisibility(View.VISIBLE);
            // In unify mode an available user gets the same gray icon as away. Status values that
            // match no case keep the icon background left by the row's previous use.
            switch (listRowData.getMCStatus()) {
                case MCConstants.MC_AVAILABLE:
                    if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
                        rowHolder.mcStatusPic
                                .setBackgroundResource(R.drawable.away_gray);
                    } else {
                        rowHolder.mcStatusPic
                                .setBackgroundResource(R.drawable.call_on);
                    }

                    break;
                case MCConstants.MC_OFF_LINE:
                case MCConstants.MC_DND:
                case MCConstants.MC_AWAY:
                    rowHolder.mcStatusPic
                            .setBackgroundResource(R.drawable.away_gray);
                    break;
                case 6:
                    rowHolder.mcStatusPic
                            .setBackgroundResource(R.drawable.secure_msg);
                    break;
                case MCConstants.MC_BUSY:
                    rowHolder.mcStatusPic
                            .setBackgroundResource(R.drawable.red_busy);
                    break;
                default:
                    break;
            }

            // Only offline and available change the on-call icon; any other value keeps its
            // earlier visibility and background.
            switch (listRowData.getOnCallStatus()) {
                case MCConstants.ONCALL_OFF_LINE:
                    rowHolder.contactOnCallPic.setVisibility(View.GONE);
                    break;
                case MCConstants.ONCALL_AVAILABLE:
                    rowHolder.contactOnCallPic
                            .setBackgroundResource(R.drawable.online_icon);
                    rowHolder.contactOnCallPic.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            setContactLabel(rowHolder, listRowData.getLabelList(), listRowData.getDepartment());
        }
    }

    private void setContactLabel(MCStaticClasses.MyContactListHolder rowHolder,
                                 ArrayList<ContactLabel> labelList, String department) {
        // The department is set and shown only in MC mode; in other modes the view keeps whatever
        // visibility it had.
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
            rowHolder.contactDepartment.setText(department);
            rowHolder.contactDepartment.setVisibility(View.VISIBLE);
        }
    }

    private void initializeView(MCStaticClasses.MyContactListHolder rowHolder, View converView) {

        rowHolder.profilePic = (ImageView) converView.findViewById(R.id.contact_list_profile_icon);
        rowHolder.contactFullName = (TextView) converView.findViewById(R.id.contact_full_name);
        // The name shows up to three lines and is cut with an ellipsis at the end.
        rowHolder.contactFullName.setEllipsize(TextUtils.TruncateAt.END);
        rowHolder.contactFullName.setMaxLines(3);
        rowHolder.role = (TextView) converView.findViewById(R.id.contact_role);
        rowHolder.contactDepartment = (TextView) converView
                .findViewById(R.id.contact_department);
        rowHolder.mcStatusPic = (ImageView) converView
                .findViewById(R.id.msg_status_icon);
        rowHolder.contactOnCallPic = (ImageView) converView
                .findViewById(R.id.call_status_icon);
        rowHolder.contactRowParentLayout = (LinearLayout) converView.findViewById(R.id.contact_row_parent_layout);
        rowHolder.contactSelect = (CheckBox) converView.findViewById(R.id.contact_list_check_box);
        // Storing the holder as the tag is what lets getView skip this setup on reuse.
        converView.setTag(rowHolder);

    }

    private void calculateOnCallShiftLayoutWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        // For example, a 1080-pixel-wide display gives 1060.
        screenWidth = displaymetrics.widthPixels -20;

    }
}
