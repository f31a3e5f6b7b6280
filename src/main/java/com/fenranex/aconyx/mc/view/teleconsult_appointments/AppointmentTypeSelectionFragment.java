/*
 * Lets a patient confirm a teleconsultation appointment with one doctor at a chosen time slot. The
 * screen shows the doctor and the slot, and collects a title, a call type and a reminder lead
 * time. Pressing done runs prepareMeeting, which checks the input and calls getOccupiedTimeSlots.
 * That task fetches the doctor's busy slots on a background thread and, when the slot is still
 * free, starts CreateConferenceTask. On success that task sets reminder alarms, stores the meeting
 * locally and starts SendInviteTask, which queues an appointment message for the doctor through
 * checkForExistingThread and addMessage and then sends it; the doctor's address, the slot, the
 * invitee map, the chosen list positions and the retry flag are fragment fields shared by all
 * these steps.
 */
package com.fenranex.aconyx.mc.view.teleconsult_appointments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.controller.MCPBController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.UserAvtarDownloader;
import com.fenranex.aconyx.mc.view.MCMyMeetingsScreen;
import com.fenranex.aconyx.mc.view.tablet.MCTMyMeetingsContainer;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.User007;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fragment that handles its own clicks; every listener registered in initialiseViews points back
 * to onClick here.
 */
public class AppointmentTypeSelectionFragment extends Fragment implements View.OnClickListener{

    View view;
    Context context;
    Toolbar mToolbar;
    ImageView mDoneIcon, mBackArrow,mDoctorAvtar;
    /**
     * Doctor being booked, read from the arguments; many later steps dereference it, so the
     * fragment expects KEY_ADDRESS to be supplied.
     */
    Address mAddress;
    /**
     * Chosen slot from the arguments; its millisecond value drives the displayed date, the
     * occupancy check, the reminder alarms and the stored meeting.
     */
    TimeSlot mTimeSlot;
    TextView mDoctorFullName,mDepartmentName, mSelectedDateTv,mCallTypeTv,mReminderTv;
    EditText mTitleEt;
    LinearLayout mCallTypeSelectionLayout, mReminderTimeSelectionLayout;
    /**
     * Invitees keyed by user id; built only when an address argument is present, and then holds
     * exactly the doctor, so prepareMeeting and SendInviteTask both depend on it being non-null.
     */
    private HashMap<String, Contact> mInviteesMap;

    /**
     * Index into alertArray of the reminder shown in mReminderTv; the reminder dialog opens with
     * this entry checked.
     */
    private int alertPosition = 0;
    /**
     * Index into confTypeArray; 0 maps to the server value "Audio Only" and any other index to
     * "Audio/Video".
     */
    private int confTypePosition = 0;
    private String confType;
    /** Set while the booking is being repeated once after an "Invalid key" reply. */
    private boolean isKeyRetry;

    /**
     * Reminder choices shown to the user. prepareMeeting takes the first whitespace-separated word
     * of the chosen label and CreateConferenceTask parses it with Integer.valueOf, so each label
     * must start with a number of minutes.
     */
    private CharSequence[] alertArray = { MobileCare.app
            .getString(R.string.five_minutes), MobileCare.app
            .getString(R.string.ten_minutes) , MobileCare.app
            .getString(R.string.fifteen_minutes), MobileCare.app
            .getString(R.string.thirty_minutes)};

    /**
     * Labels shown in the call-type dialog, kept apart from the confType strings that are sent to
     * the server.
     */
    private CharSequence[] confTypeArray = { "Audio", "Video"};
    private UserAvtarDownloader userAvtarDownloader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept because initialiseViews looks up every child through it, and
        // its context is reused for dialogs, toasts and string lookups.
        view = inflater.inflate(R.layout.fragment_appointment_type_selection_patient, container, false);
        context = view.getContext();
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey(ActivityAppointmentTypeSelection.KEY_ADDRESS)) {
                mAddress = bundle.getParcelable(ActivityAppointmentTypeSelection.KEY_ADDRESS);
                // The invitee map is created only here, with the doctor as its single entry, keyed
                // by the same user id that the occupied-slot lookup uses.
                mInviteesMap = new HashMap<>();
                mInviteesMap.put(mAddress.getUserId(), new Contact(mAddress.getUserId(), mAddress.getTitle(), mAddress.getFirstName(), mAddress.getLastName()));
            }
            if (bundle.containsKey(ActivityAppointmentTypeSelection.KEY_TIME_SLOT)) {
                mTimeSlot = bundle.getParcelable(ActivityAppointmentTypeSelection.KEY_TIME_SLOT);
            }
        }
        // Views must be bound before setDataOnViwes writes into them.
        initialiseViews();
        setDataOnViwes();
        return view;
    }

    /**
     * Binds the views and routes the back arrow, the done icon, their labels and both selection
     * rows to onClick, so every tap lands in one switch.
     */
    private void initialiseViews(){

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mDoneIcon = (ImageView) view.findViewById(R.id.doneIcon);
        mBackArrow = (ImageView) view.findViewById(R.id.backArrow);
        mDoctorAvtar = (ImageView) view.findViewById(R.id.doctorAvtar);
        mDoctorFullName = (TextView) view.findViewById(R.id.doctor_full_name);
        mDepartmentName = (TextView) view.findViewById(R.id.department);
        mSelectedDateTv = (TextView) view.findViewById(R.id.selectedDateTv);
        mTitleEt = (EditText) view.findViewById(R.id.titleEt);
        mCallTypeTv = (TextView) view.findViewById(R.id.callTypeTv);
        mReminderTv = (TextView) view.findViewById(R.id.reminderTv);
        mCallTypeSelectionLayout = (LinearLayout) view.findViewById(R.id.callTypeSelectionLayout);
        mReminderTimeSelectionLayout = (LinearLayout) view.findViewById(R.id.reminderTimeSelectionLayout);

        mBackArrow.setOnClickListener(this);
        mDoneIcon.setOnClickListener(this);
        view.findViewById(R.id.backArrowLabel).setOnClickListener(this);
        view.findViewById(R.id.doneIconLabel).setOnClickListener(this);
        mCallTypeSelectionLayout.setOnClickListener(this);
        mReminderTimeSelectionLayout.setOnClickListener(this);

    }

    private void setDataOnViwes(){
        // The downloader is a shared singleton, and the placeholder avatar is set before any
        // download starts so the image view has something to show meanwhile.
        userAvtarDownloader = UserAvtarDownloader.getInstance();
        userAvtarDownloader.setPlaceholder(BitmapFactory.decodeResource(MobileCare.app.getResources(),
                R.drawable.avatar));

        // Without an address nothing about the doctor is filled in, and without a time slot the
        // date line stays empty.
        if(mAddress != null){
            // The department line is handled only in the MC app mode: a contact type of "1" hides
            // it, and any other type shows the address department.
            if(MobileCare.getAppMode()== MobileCare.APP_MODE_MC){
                    //For Doctor Search and family and Frnds
                    if(!mAddress.getContactType().equalsIgnoreCase("1")) {
                        mDepartmentName.setText(mAddress.getDepartment());
                    }else{ //for pref Doctors
                        mDepartmentName.setVisibility(View.GONE);
                    }
            }

            // A covering user replaces the address owner on screen. The name comes from User007
            // with an empty title, and the avatar is the static drawable instead of a download.
            if(mAddress.isCovering007()){

                User007 mUser007 = mAddress.getUser007();
                mDoctorAvtar.setImageResource(R.drawable.avatar);
                mDoctorFullName.setText(MCUtil.formatName("",mUser007.getFirstName(),mUser007.getLastName()));

            }else{
                String displayName = MCUtil.formatName(mAddress.getTitle(), mAddress.getFirstName(), mAddress.getLastName());
                mDoctorFullName.setText(displayName);

                // Last names containing the "no favourite" or "no user found" message strings mark
                // a placeholder entry, so the avatar and department are hidden; a real name is
                // kept to one line.
                if(mAddress.getLastName()!= null){
                    if(mAddress.getLastName().contains(context.getString(R.string.err_msg_no_favorite_user))||
                            (mAddress.getLastName().contains(context.getString(R.string.no_user_found))) ){
                        mDoctorAvtar.setVisibility(View.GONE);
                        mDepartmentName.setVisibility(View.GONE);
                    }else{
                        mDoctorFullName.setMaxLines(1);
                    }
                }

                // Address type 6 entries load their picture from the phone book through
                // MCPBController and never show a department; all other entries download the
                // avatar by user id and last-update time.
                if (mAddress.getAddressType() == 6) {
                    MCPBController.getInstance().loadContactPhoto(context, mAddress.getPhnBookType(),
                            mAddress.getPhoneContactPhotoUri(), mDoctorAvtar, displayName);
                    mDepartmentName.setVisibility(View.GONE);
                } else {
                    userAvtarDownloader.downloadUserAvtar(mAddress.getUserId(), mAddress.getAvtarLastUpdatedTime(), mDoctorAvtar, displayName);
                }
            }
        }

        if(mTimeSlot != null){

            // The slot's day and month are compared as "dd MMM" strings against today and against
            // today plus 86400000 ms (one day) to pick a relative label. For example, on 12 Mar a
            // slot on 12 Mar reads as the today string, one on 13 Mar as the tomorrow string, and
            // one on 20 Mar as its weekday name.
            String day = MCUtil.getStringDate(mTimeSlot.getTimeSlotInMilliSeconds(), "dd MMM");
            Calendar calendar = Calendar.getInstance();
            String currentDate = MCUtil.getStringDate(calendar.getTimeInMillis(), "dd MMM");
            String tomorrowDate = MCUtil.getStringDate(calendar.getTimeInMillis()
                    + 86400000L, "dd MMM");
            if (day.equalsIgnoreCase(currentDate)) {
                day = context.getResources().getString(R.string.today);

            } else if(tomorrowDate.equalsIgnoreCase(day)){
                day = context.getResources().getString(R.string.tommorow);
            } else{
                day = MCUtil.getStringDate(mTimeSlot.getTimeSlotInMilliSeconds(), "EEEE");
            }
            String time = MCUtil.getStringDate(mTimeSlot.getTimeSlotInMilliSeconds(), "hh:mm a");
            // The label joins the day, a comma with two spaces, the day and month, and the
            // upper-cased 12-hour time; for example, "Friday" with "20 Mar" and "04:30 pm" yields
            // "Friday,  20 Mar at 04:30 PM".
            String date = day + ", " + " " + MCUtil.getStringDate(mTimeSlot.getTimeSlotInMilliSeconds(), "dd MMM")
                    + " at " + time.toUpperCase();

            mSelectedDateTv.setText(date);
        }
        // Defaults show the first entries, matching the initial alertPosition and confTypePosition
        // of 0.
        mReminderTv.setText(alertArray[0]);
        mCallTypeTv.setText(confTypeArray[0]);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backArrow:
            case R.id.backArrowLabel:
            {
                // The fragment can sit in the phone or the tablet booking activity, so the back
                // action finishes whichever one hosts it; any other host is left open.
                if (context instanceof ActivityAppointmentTypeSelection) {
                    ((ActivityAppointmentTypeSelection)context).finish();
                } else if (context instanceof MCTActivityAppointmentTypeSelection) {
                    ((MCTActivityAppointmentTypeSelection)context).finish();

                }
            } break;
            case R.id.callTypeSelectionLayout:{
                showConfTypeDialog();
            } break;
            case R.id.reminderTimeSelectionLayout:{
                showAlertTimeDialog();
            } break;
            case R.id.doneIcon:
            case R.id.doneIconLabel:{
                // Clearing the flag gives each tap on done its own single retry after an "Invalid
                // key" reply.
                isKeyRetry = false;
                prepareMeeting();
            } break;

            default:
                break;
        }
    }


    /**
     * Gathers the booking values from the screen and the slot, then starts the occupied-slot
     * check. CreateConferenceTask calls it again for the "Invalid key" retry, so it must stay
     * repeatable and read everything fresh from the fields.
     */
    private void prepareMeeting() {
        // Invitee ids are copied from the map keys; with the map built in onCreateView this is a
        // one-element list holding the doctor's id.
        ArrayList<String> invitees = new ArrayList<String>(mInviteesMap.size());
        for (String inviteesId : mInviteesMap.keySet()) {
            invitees.add(inviteesId);
        }
        String inviteesEmail = "";
        String[] emailList = inviteesEmail.split("[;,]");
        ArrayList<String> emailArrayList = new ArrayList<String>(emailList.length);
        for (String name : emailList) {
            emailArrayList.add(name);
        }
        String meetingTitle = mTitleEt.getText().toString().trim();
        // The slot's own time string is passed on as the start time, while the start and end dates
        // are both formatted from the slot's millisecond value.
        String meetingDate = mTimeSlot.getTimeSlot();
        // Appointments last fifteen minutes
        String endTime = MCUtil.getStringDate(mTimeSlot.getTimeSlotInMilliSeconds()
                + 900000L, AppointmentTimeSelectionFragment.TIME_FORMAT_AM_PM);

        // The reminder is read from the displayed label, not from alertPosition. Splitting on
        // whitespace leaves the leading number in alert[0]; a label "15 minutes" would give "15".
        String alertTime = mReminderTv.getText().toString();

        String[] alert = alertTime.split("\\s");
        // The device's default time zone id is sent with the booking.
        TimeZone tz = TimeZone.getDefault();
        String id = tz.getID();
        String endDate = MCUtil.formateDate(mTimeSlot.getTimeSlotInMilliSeconds());
        String startDate = MCUtil.formateDate(mTimeSlot.getTimeSlotInMilliSeconds());
        String conferenceControl = "Last Participant Disconnect";

        // confType is recomputed here from the stored position, so the booking uses the current
        // selection even if the call-type dialog was never opened.
        if(confTypePosition == 0){
            confType = "Audio Only";
        } else {
            confType = "Audio/Video";
        }
        // Booking goes on only with a non-empty title and a connected network; each failure shows
        // a long toast and stops here. The agenda is passed on as an empty string.
        if (mTitleEt.getText().toString().isEmpty())
            Toast.makeText(context, context.getString(R.string.err_msg_enter_appointment_title), Toast.LENGTH_LONG).show();
        else {
            if (MCUtil.isNetworkConnected()) {
                getOccupiedTimeSlots(meetingTitle, "", startDate, meetingDate, endDate, endTime, id, invitees
                        , emailArrayList, alert, conferenceControl);
            } else {
                Toast.makeText(context, context.getString(R.string.global_err), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Single-choice dialog that opens with the current reminder checked. Picking an entry stores
     * its index, updates mReminderTv and closes; cancel, back or an outside touch keeps the
     * previous choice.
     */
    private void showAlertTimeDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.alert_time_label)
                .setSingleChoiceItems(alertArray, alertPosition, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertPosition = which;
                        mReminderTv.setText(alertArray[which]);
                        dialog.dismiss();

                    }
                }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Same pattern for the call type: a pick updates confTypePosition, confType and mCallTypeTv
     * together, and cancelling leaves all three unchanged.
     */
    private void showConfTypeDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.conf_type_label)
                .setSingleChoiceItems(confTypeArray,confTypePosition , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confTypePosition = which;
                        if(confTypePosition == 0){
                            confType = "Audio Only";
                        } else {
                            confType = "Audio/Video";
                        }
                        mCallTypeTv.setText(confTypeArray[which]);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Covers reminders whose moment has already passed: alertMillis is the start minus alertTime
     * minutes, and if that lies before now an extra alarm is set three seconds from now. For
     * example, a 10:00 start with a 15-minute reminder gives 9:45; booked at 9:50, the alarm is
     * set for 9:50:03.
     */
    private void checkIfMeetingIsStarted(long meetingStartTime, int alertTime, String title, String conferenceId) {
        long currentTime = System.currentTimeMillis();
        long alertMillis = meetingStartTime - (alertTime * 60 * 1000);
        if (alertMillis < currentTime) {
            MCController.getInstance().setMeetingAlarm((currentTime + 3000L), title, meetingStartTime, conferenceId);
        }
    }

    /**
     * Queues and sends the appointment message that gives the doctor the conference details;
     * CreateConferenceTask runs it once the conference exists.
     */
    public class SendInviteTask extends AsyncTask<Void, Void, Boolean> {
        private String meetingTitle;
        private String meetingAgenda;
        private String accessNumber;
        private String conferenceId;
        private String adminPin;
        private String partyPin;
        private String confType;

        private MCCustomProgressDialog sendInviteProgressDialog;

        public SendInviteTask(String meetingTitle, String meetingAgenda, String conferenceId, String accessNumber, String adminPin, String partyPin, String confType) {
            this.meetingTitle = meetingTitle;
            this.meetingAgenda = meetingAgenda;
            this.conferenceId = conferenceId;
            this.accessNumber = accessNumber;
            this.adminPin = adminPin;
            this.partyPin = partyPin;
            this.confType = confType;
        }

        /**
         * Shows the sending dialog on the UI thread before the background work begins.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (sendInviteProgressDialog != null
                    && sendInviteProgressDialog.isShowing()) {
                return;
            }
            sendInviteProgressDialog = new MCCustomProgressDialog(context,
                    false, R.string.msg_sending_invite);
            sendInviteProgressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Starts as true and turns false only when sending throws, or takes sendPager's own
            // result.
            boolean sent = true;
            ArrayList<String> invitees = new ArrayList<String>(mInviteesMap.size());
            ArrayList<Contact> contacts = new ArrayList<Contact>(mInviteesMap.size());
            for (Map.Entry<String, Contact> entry : mInviteesMap.entrySet()) {
                // Ids and contacts come from the same entries, so the two lists line up: the ids
                // select the thread and the contacts become the recipients.
                invitees.add(entry.getKey());
                contacts.add(entry.getValue());
            }
            // Reuses the stored conversation with these participants when there is one, so the
            // appointment lands in the same thread.
            String threadId = checkForExistingThread(invitees);
            String messageId = MCUtil.generateMessageId();
            String priority = "NORMAL";
            String audioMsgId = "";
            String imageMsgId = "";
            // The body holds only the appointment label and the title; the joining details travel
            // in the attached MyMeeting, not in the text.
            String messageHead = getString(R.string.lbl_appointment) + "\n";
            String messageBody = messageHead + context.getString(R.string.title) + ":\n" + meetingTitle + " " + "\n\n";

            if (meetingAgenda != null && meetingAgenda.length() > 0) {
                // The agenda is not part of the invite message
            }
            // Carries the access number, conference id, pins, slot start and conference type that
            // the server returned, so the recipient gets the joining details.
            MyMeeting meeting = new MyMeeting(5, accessNumber, conferenceId, adminPin, partyPin
                    , mTimeSlot.getTimeSlotInMilliSeconds(), 0l, confType);

            // The message is stored as outgoing before sendPager is called. sendPager's boolean
            // becomes the task result, and a NetworkException or IOException counts as failure.
            addMessage(threadId, messageId, contacts, priority, messageBody, audioMsgId, imageMsgId, false, null, meeting);
            try {
                sent = MCController.getInstance().sendPager();
            } catch (NetworkException | IOException e) {
                LogAdapter.trace("SendInstantMeetingInvite", e);
                sent = false;
            }

            return sent;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed on both outcomes before the result is reported.
            if (sendInviteProgressDialog != null
                    && sendInviteProgressDialog.isShowing()) {
                sendInviteProgressDialog.dismiss();
            }
            // Success shows a dialog that back cannot dismiss. OK opens the meetings list: the
            // tablet container or the phone screen, depending on MobileCare.sIsTablet.
            if (result) {
                String str = accessNumber + "#" + conferenceId + "#"
                        + adminPin;

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.mc_app_name);
                builder.setMessage(R.string.your_appointment_booked_successfully)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        if(MobileCare.sIsTablet){
                                            intent.setClass(context, MCTMyMeetingsContainer.class);

                                        } else {
                                            intent.setClass(context, MCMyMeetingsScreen.class);
                                        }
                                        // setFlags replaces any flags already on the intent with
                                        // this single one.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);

                                    }
                                }).setCancelable(false)
                        .show();

            } else {
                // A failure of any kind is reported as a server connection error joined with the
                // internet-down message.
                Toast.makeText(context,
                        context.getString(R.string.server_connection_error)
                                + ". "
                                + context
                                .getString(R.string.internet_down_msg),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the id of the stored thread for these participants, or generates one: a group id for
     * more than one participant, otherwise a one-to-one id built from the app user and
     * participants.get(0). A storage error is logged and treated like no thread found; an empty
     * list would fail at get(0).
     */
    private String checkForExistingThread(ArrayList<String> participants) {
        String threadId = null;
        try {
            threadId = MobileCare.getMCStorage().fetchThreadId(participants);
        } catch (final UnavailableStorageException ex) {
            LogAdapter.trace("checkForExistingThread", ex);
        }
        if (threadId == null) {
            if (participants.size() > 1) {
                threadId = MCUtil.generateMessageThreadId(MobileCare.getAppUser().getUserId(),
                        false);
            } else {
                threadId = MCUtil.generateOneToOneMessageThreadId(MobileCare.getAppUser().getUserId(),
                        participants.get(0));
            }
        }
        return threadId;
    }

    /**
     * Builds the outgoing Message with sender fields copied from the logged-in profile, no
     * escalation and an empty tag list, attaches the meeting and inserts it into local storage. If
     * storage is unavailable the error is only logged, so the caller still goes on to send.
     */
    private void addMessage(String threadId, String messageId, ArrayList<Contact> recepientList, String priority, String messageBody,
                            String audioAttachmentId, String imageAttachmentId, boolean escalate, EChartReportAttachment attachment, MyMeeting meeting) {
        UserProfile user = MobileCare.getAppUser();
        Message message = new Message();
        message.setThreadId(threadId);
        message.setId(messageId);
        message.setEscalationFlag(0);
        message.setSenderId(user.getUserId());
        message.setSenderTitle(user.getTitle());
        message.setSenderFirstName(user.getFirstName());
        message.setSenderLastName(user.getLastName());
        message.setSenderDepartment(user.getDepartment());
        message.setSenderPractice(user.getPractice());
        message.setSenderLocation(user.getLocation());
        message.setSenderRole(user.getRole());
        message.setTagList(new ArrayList<>());
        message.setRecipientList(recepientList);
        message.setMessage(messageBody);
        message.setPriority(priority);
        message.setVoiceMessageId(audioAttachmentId);
        message.setImageAttId(imageAttachmentId);
        message.setNeedEscalation(escalate);
        message.setPatientReportAttachment(attachment);
        message.setMeetingDetails(meeting);

        try {
            MobileCare.getMCStorage().insertOutgoingMessage(message);
        } catch (final UnavailableStorageException ex) {
            LogAdapter.trace("insertOutgoingPager", ex);
        }
    }

    /**
     * Checks the doctor's occupied slots on a background thread before booking, with a wait dialog
     * shown around the request. The arguments pass through unchanged to CreateConferenceTask.
     */
    private void getOccupiedTimeSlots(final String meetingTitle, final String meetingAgenda,
                               final String startDate, final String startTime, final String enddate
            , final String endTime, final String timeZone, final ArrayList<String> mSelectedInvites
            , final ArrayList<String> inviteesEmail, final String[] alertTime, final String confControl) {
        final MCCustomProgressDialog alertDialog = getAlertDialogBuilder();
        new AsyncTask<Void, Void, List<Long>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                alertDialog.show();
            }

            @Override
            protected List<Long> doInBackground(Void... voids) {
                try {
                    // A NetworkException yields null, which onPostExecute reports as a generic
                    // error without booking.
                    return MCController.getInstance().getOccupiedTimeSlot(mAddress.getUserId());
                } catch (NetworkException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Long> timeSlotList) {
                super.onPostExecute(timeSlotList);
                alertDialog.dismiss();
                if (timeSlotList == null) {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                } else {
                    // The slot counts as taken only if a returned value equals its millisecond
                    // value exactly.
                    long selectedTimeSlot = mTimeSlot.getTimeSlotInMilliSeconds();
                    boolean isSelectedTimeSlotOccupied = false;
                    if (timeSlotList != null && timeSlotList.size() > 0) {
                        for (Long timeSlot : timeSlotList) {
                            if (selectedTimeSlot == timeSlot) {
                                isSelectedTimeSlotOccupied = true;
                                break;
                            }
                        }
                    }

                    if (isSelectedTimeSlotOccupied) {
                        Toast.makeText(context, context.getString(R.string.selected_time_slot_not_available), Toast.LENGTH_LONG).show();
                        // A taken slot shows a toast and then simulates the back arrow, which
                        // finishes the hosting activity so that another slot can be chosen.
                        mBackArrow.performClick();
                    } else {
                        // Only the first word of the reminder label goes on, and confType is read
                        // from the fragment field set in prepareMeeting. Null recurrence values
                        // and 0 occurrences make a single appointment, and the thread pool lets
                        // the task run beside other tasks instead of queueing on the serial
                        // executor.
                        new CreateConferenceTask(meetingTitle,
                                meetingAgenda, startDate, startTime,
                                enddate, endTime,
                                timeZone, mSelectedInvites,
                                inviteesEmail,
                                alertTime[0],
                                confType,
                                confControl, null, null, 0)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }.execute();
    }

    /**
     * Creates a fresh progress dialog on each call, so every slot check shows and dismisses its
     * own.
     */
    private MCCustomProgressDialog getAlertDialogBuilder() {
        return new MCCustomProgressDialog(context, false, "Please Wait..");
    }

    /**
     * Asks the server to schedule the conference. On success it sets alarms, stores the meeting
     * and hands off to SendInviteTask; error replies are shown, except a first "Invalid key"
     * reply, which is retried through prepareMeeting.
     */
    public class CreateConferenceTask extends
            AsyncTask<String, Void, MyMeeting> {
        private static final String INVALID_KEY = "Invalid key";
        private String meetingTitle;
        private String meetingAgenda;
        private ArrayList<String> umcParticipants;
        private ArrayList<String> inviteesEmail;
        private String startDate;
        private String endDate;
        private String startTime;
        private String endTime;
        private String timeZone;
        private String alertTime;
        private String confType;
        private String recurrencePattern;
        private String recurrenceEndDate;
        private String confControl;
        private int ocurrence;
        private MCCustomProgressDialog conferenceProgressDialog;
        private String conferenceId;
        private String accessNumber;
        private String adminPin;
        private String partyPin;

        public CreateConferenceTask(String meetingTitle,
                                    String meetingAgenda,
                                    String startDate,
                                    String startTime, String endDate,
                                    String endTime, String timeZone,
                                    ArrayList<String> umcParticipants,
                                    ArrayList<String> inviteesEmail,
                                    String alertTime, String confType,
                                    String confControl, String recurrenceEndDate, String recurrencePattern, int ocurrence) {
            this.meetingTitle = meetingTitle;
            this.meetingAgenda = MyMeetingsAdapter.getReversedStringOfAgenda();
            this.umcParticipants = umcParticipants;
            this.startDate = startDate;
            this.startTime = startTime;
            this.endDate = endDate;
            this.endTime = endTime;
            this.timeZone = timeZone;
            this.inviteesEmail = inviteesEmail;
            this.alertTime = alertTime;
            this.confType = confType;
            this.confControl = confControl;
            this.recurrenceEndDate = recurrenceEndDate;
            this.recurrencePattern = recurrencePattern;
            this.ocurrence = ocurrence;
        }

        /**
         * Shows the creating-meeting dialog on the UI thread; onPostExecute dismisses it first,
         * whatever the outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (conferenceProgressDialog != null
                    && conferenceProgressDialog.isShowing()) {
                return;
            }
            conferenceProgressDialog = new MCCustomProgressDialog(context,
                    false, R.string.msg_creating_meet_now);
            conferenceProgressDialog.show();
        }

        @Override
        protected MyMeeting doInBackground(String... params) {
            MyMeeting meet = null;
            try {
                // Integer.valueOf(alertTime) throws NumberFormatException if the reminder word is
                // not numeric, and the NetworkException handler does not catch that.
                meet = MCController.getInstance().scheduleConference(meetingTitle,
                        meetingAgenda, startDate, startTime,
                        endDate, endTime, timeZone, umcParticipants,
                        inviteesEmail, Integer.valueOf(alertTime),
                        confType, confControl, recurrencePattern, recurrenceEndDate, ocurrence);

            } catch (NetworkException e) {
                // A network failure becomes a MyMeeting whose response status holds the error text
                // and code, so onPostExecute handles it like a server error message.
                meet = new MyMeeting();
                meet.setResponseStatus(getString(R.string.error) + " "
                        + e.getNwErrorCode().getValue());
                LogAdapter.error("CreateConferenceTask_Patient_Appoiintment",
                        e.getNwErrorCode().getValue());
            }
            return meet;
        }

        @Override
        protected void onPostExecute(MyMeeting meet) {
            super.onPostExecute(meet);
            if (conferenceProgressDialog != null
                    && conferenceProgressDialog.isShowing()) {
                conferenceProgressDialog.dismiss();
            }
            // Null means scheduleConference returned no meeting at all.
            if (meet == null) {
                Toast.makeText(
                        context,
                        context.getString(R.string.server_connection_error)
                                + ". "
                                + context
                                .getString(R.string.internet_down_msg),
                        Toast.LENGTH_LONG).show();
            } else if (meet.getResponseStatus() != null) {
                // A response starting with "Invalid key" restarts the whole flow once through
                // prepareMeeting, which checks the slot again and creates a new
                // CreateConferenceTask.
                if (meet.getResponseStatus().startsWith(INVALID_KEY) && !isKeyRetry) {
                    isKeyRetry = true;
                    prepareMeeting();
                } else
                    Toast.makeText(context, meet.getResponseStatus(),
                            Toast.LENGTH_LONG).show();
            } else {
                // On success the returned conference details are kept in the task fields for the
                // invite, and the server's conference type, not the requested one, is passed to
                // SendInviteTask.
                conferenceId = meet.getConferenceId();
                accessNumber = meet.getAccessNumber();
                adminPin = meet.getAdminPin();
                partyPin = meet.getPartyPin();
                String confType = meet.getConferenceType();

                int alert = Integer.valueOf(alertTime);

                TimeZone tz = TimeZone.getDefault();

                // The slot's millis go into a Calendar so MCUtil.getMillisForTimezone can derive
                // the start used for the alarms; the stored start time uses the calendar's own
                // millis.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mTimeSlot.getTimeSlotInMilliSeconds());
                long meetingStartTime = MCUtil.getMillisForTimezone(calendar, tz);

                // The regular reminder fires at the start minus the lead time; a 10:00 start with
                // a 10-minute reminder gives 9:50. checkIfMeetingIsStarted then adds a
                // near-immediate alarm when that moment has already passed.
                MCController.getInstance().setMeetingAlarm(meetingStartTime -
                        (alert * 60 * 1000), meetingTitle, meetingStartTime, conferenceId);

                checkIfMeetingIsStarted(meetingStartTime, alert, meetingTitle, conferenceId);

                try {
                    // The meeting is marked as organised by this user and filled in before
                    // insertion. Any exception here is printed and skipped, so the invite below is
                    // still sent.
                    meet.setAdminMeeting(true);
                    meet.setUmcParticipants(umcParticipants);
                    meet.setAgenda(meetingAgenda);
                    meet.setAlertTime(Integer.valueOf(alertTime));

                    try {
                        // endTime is tried first as plain milliseconds and then as "hh:mm a" text;
                        // if both fail, the error is printed and the meeting is stored anyway.
                        meet.setEndTime(Long.parseLong(endTime));
                    }

                    catch (Exception e) {
                        try {
                            meet.setEndTime(new SimpleDateFormat("hh:mm a").parse(endTime).getTime());
                        }

                        catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }

                    meet.setInvitees(inviteesEmail);
                    meet.setOrganizerFirstName(MobileCare.getAppUser().getFirstName());
                    meet.setOrganizerLastName(MobileCare.getAppUser().getLastName());
                    meet.setStartTime(calendar.getTimeInMillis());
                    meet.setTitle(meetingTitle);

                    MobileCare.getMCStorage().insertMeeting(meet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The invite is sent only when there is someone to invite; with an address
                // argument the map always holds the doctor.
                if (!mInviteesMap.isEmpty()) {
                    new SendInviteTask(meetingTitle, meetingAgenda,
                            conferenceId, accessNumber, adminPin, partyPin, confType).execute();
                }
            }
        }
    }

}
