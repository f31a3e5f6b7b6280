/*
 * Fills a dashboard list with one row per meeting, picking a doctor or a patient row layout and
 * binding the date, times, organizer, agenda, status colours and a join button. getView reuses
 * recycled rows through a holder stored as the view tag, and bindViews then sets every field and
 * attaches click handlers. A row tap opens an edit screen for doctors, the join button starts a
 * native or in-app call, and a long press by a user not logged in as doctor asks to delete the
 * meeting. A confirmed delete runs DeleteConferenceTask, which deletes on the server and then in
 * local storage, removes the meeting from the shared list and refreshes the rows. When the deleted
 * meeting had participants, SendDeleteConfMessage then composes a deletion notice to them and
 * sends it.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import com.fenranex.aconyx.mc.util.MCStaticClasses;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAddEventScreen;
import com.fenranex.aconyx.mc.view.MCCallScreen;
import com.fenranex.aconyx.mc.view.MCInstantMeetingScreen;
import com.fenranex.aconyx.mc.view.MyMeetingNativeCallScreen;
import com.fenranex.aconyx.mc.view.fragments.AddEventFragment;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter over a caller-supplied list of MyMeeting items. getView reads this list, and
 * DeleteConferenceTask shrinks it after a successful delete, so changes show up through
 * notifyDataSetChanged.
 */
public class MCMeetingDashboardAdapter extends BaseAdapter {


    /**
     * Holds the caller's list itself rather than a copy, so removals made here also change the
     * caller's list.
     */
    private ArrayList<MyMeeting> mData;
    /**
     * Static, so every adapter instance shares it; each constructor call replaces it with an
     * inflater from its own activity.
     */
    private static LayoutInflater inflater = null;
    private final Activity mActivity;
    /**
     * Passed through unchanged to the instant-meeting and add-event screens when a doctor taps a
     * row.
     */
    private boolean isSearchMode;


    public MCMeetingDashboardAdapter(Activity activity, boolean isSearhMode, ArrayList<MyMeeting> mData) {
        this.mActivity = activity;
        this.mData = mData;
        this.isSearchMode = isSearhMode;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    /**
     * Row count follows the list size directly, so an empty list yields no rows.
     */
    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given, and otherwise inflates the doctor or patient layout
     * based on the login role at that moment. The holder is cached as the view's tag, so
     * findViewById runs only once per inflated view. bindViews must reset every field because a
     * recycled row still carries the previous meeting's state.
     */
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            if (MCUtil.isLoginAsDoctor())
                vi = inflater.inflate(R.layout.meetings_row, null);
            else
                vi = inflater.inflate(R.layout.meeting_row_patient, null);
        }
        // A freshly inflated view has no tag yet, so this lookup returns null and initializeView
        // builds and attaches the holder.
        MCStaticClasses.MeetingsListRowHolder meetingsRowHolder = (MCStaticClasses.MeetingsListRowHolder) vi.getTag();
        if (meetingsRowHolder == null) {
            meetingsRowHolder = new MCStaticClasses.MeetingsListRowHolder();
            initializeView(meetingsRowHolder, vi);

        }
        bindViews(meetingsRowHolder, mData.get(position));
        return vi;
    }


    /**
     * Looks up each row widget once and stores it in the holder. findViewById returns null for an
     * id the inflated layout lacks, and bindViews null-checks meetDay before each use.
     */
    private void initializeView(MCStaticClasses.MeetingsListRowHolder meetingsRowHolder, View vi) {
        meetingsRowHolder.meetingsRowParent = (RelativeLayout) vi.findViewById(R.id.meeting_row_parent);
        meetingsRowHolder.meetDay = (TextView) vi.findViewById(R.id.meetDay);
        meetingsRowHolder.date = (TextView) vi.findViewById(R.id.meet_date);
        meetingsRowHolder.meetingAgenda = (TextView) vi.findViewById(R.id.agenda);
        meetingsRowHolder.month = (TextView) vi.findViewById(R.id.meet_month);
        meetingsRowHolder.meetingOrganizer = (TextView) vi.findViewById(R.id.name);
        meetingsRowHolder.title = (TextView) vi.findViewById(R.id.title);
        meetingsRowHolder.startTime = (TextView) vi.findViewById(R.id.start_time);
        meetingsRowHolder.endTime = (TextView) vi.findViewById(R.id.end_time);
        meetingsRowHolder.dateParent = (LinearLayout) vi.findViewById(R.id.date_layout);
        meetingsRowHolder.meetingDetailContainer = (LinearLayout) vi.findViewById(R.id.meeting_detail_container);
        meetingsRowHolder.meetingJoin = (TextView) vi.findViewById(R.id.meeting_join);
        meetingsRowHolder.clock = (ImageView) vi.findViewById(R.id.clock);
        meetingsRowHolder.joinParent = (FrameLayout) vi.findViewById(R.id.parent_meeting_join);

        // Storing the holder as the tag is what lets getView skip this lookup for recycled rows.
        vi.setTag(meetingsRowHolder);
    }

    /**
     * Writes one meeting into a row holder. Because rows are recycled, each visibility is set in
     * both directions rather than only hidden or only shown. Later blocks override earlier ones:
     * the agenda check, the doctor agenda match and the non-doctor block all run after the status
     * block and can hide the join button, agenda or end time it has just set.
     */
    @SuppressLint("SetTextI18n")
    public void bindViews(final MCStaticClasses.MeetingsListRowHolder meetingsRowHolder, final MyMeeting meetingDetails) {

        // A "no matching records" item has its date, organizer, times and join button hidden, and
        // any other item shows them again; the title set here is overwritten again further down.
        boolean noRecords = mActivity.getString(R.string.no_matching_records).equalsIgnoreCase(meetingDetails.getTitle());
        if (noRecords) {
            meetingsRowHolder.title.setText(meetingDetails.getTitle());
            meetingsRowHolder.clock.setVisibility(View.VISIBLE);
        }
        int details = noRecords ? View.GONE : View.VISIBLE;
        meetingsRowHolder.date.setVisibility(details);
        meetingsRowHolder.meetingOrganizer.setVisibility(details);
        meetingsRowHolder.startTime.setVisibility(details);
        meetingsRowHolder.endTime.setVisibility(details);
        meetingsRowHolder.meetingJoin.setVisibility(details);
        if (meetingsRowHolder.meetDay != null) {
            meetingsRowHolder.meetDay.setVisibility(details);
        }

        // Status 2 or 3 gets the flat option colour and no join button, and status 0 gets the
        // selector and no join button. Any other status gets the selector and shows join only when
        // the start date, formatted by getOnCallDate and trimmed, matches today's formatted date
        // text; on other days it shows join only for status 5.
        if (meetingDetails.getStatus() == 2 || meetingDetails.getStatus() == 3) {
            meetingsRowHolder.meetingDetailContainer.setBackgroundResource(R.color.dashboard_option_bg_color);
            meetingsRowHolder.joinParent.setVisibility(View.GONE);

        } else if (meetingDetails.getStatus() == 0) {
            meetingsRowHolder.meetingDetailContainer.setBackgroundDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.meeting_list_selector));
            meetingsRowHolder.joinParent.setVisibility(View.GONE);
        } else {

            String scheduleDate = MCFHelper.getInstance(mActivity).getOnCallDate(meetingDetails.getStartTime());
            String presentDate = MCFHelper.getInstance(mActivity).getOnCallDate
                    (Calendar.getInstance().getTimeInMillis());
            if (scheduleDate.trim().equalsIgnoreCase(presentDate.trim())) {
                meetingsRowHolder.joinParent.setVisibility(View.VISIBLE);
            } else {
                meetingsRowHolder.joinParent.setVisibility(View.GONE);
                if (meetingDetails.getStatus() == 5)
                    meetingsRowHolder.joinParent.setVisibility(View.VISIBLE);
            }

            meetingsRowHolder.meetingDetailContainer.setBackgroundDrawable(mActivity.getResources()
                    .getDrawable(R.drawable.meeting_list_selector));
        }


        // Organizer text is the R.string.fro label, a space, the formatted organizer name and a
        // closing parenthesis. For users not logged in as doctor it is replaced later with the
        // first participant's name.
        meetingsRowHolder.meetingOrganizer.setText(mActivity.getString(R.string.fro) + " "
                + MCUtil.formatName("", meetingDetails.getOrganizerFirstname(), meetingDetails.getOrganizerLastName())
                + ")");


        meetingsRowHolder.title.setText(meetingDetails.getTitle());

        // Prefixing with an empty string turns a null result into the text "null" instead of
        // throwing, and the time is upper-cased before display.
        String convertedString = "" + MCFHelper.getInstance(mActivity).getOnCallTime(meetingDetails.getStartTime());
        convertedString = convertedString.toUpperCase();
        meetingsRowHolder.startTime.setText(convertedString);
        // A null agenda becomes the text "null" here; visibility is decided separately below from
        // the raw agenda, and the doctor check near the end compares against this prefixed text.
        String meetingAgendaResult = "" + meetingDetails.getAgenda();
        meetingsRowHolder.meetingAgenda.setText(meetingAgendaResult + "");

        // The date text is split at commas, and its first segment at whitespace. A first segment
        // such as "Mar 14" puts 14 into the date field and MAR into the month. A first segment
        // without at least two whitespace-separated parts makes the index 1 lookup throw.
        String meetingDate = MCFHelper.getInstance(mActivity).getMeetingDate(meetingDetails.getStartTime())
                ;
       String[] tempPart=meetingDate.split("\\,");

        meetingsRowHolder.date.setText(tempPart[0].split("\\s")[1]);
        meetingsRowHolder.month.setText(tempPart[0].split("\\s")[0].toUpperCase());

        // Only layouts that contain a meetDay view get the day label. The start time, now, and now
        // plus 24 hours are each formatted as "dd MMM" and compared as text, so the label is
        // Today, Tomorrow, or else the short weekday name from the "EEE" pattern. The comparison
        // ignores the year.
        if (meetingsRowHolder.meetDay != null) {
            String selectedDate = MCUtil.getStringDate(meetingDetails.getStartTime(), "dd MMM");
            Calendar calendarDashboard = Calendar.getInstance();
            String curDate = MCUtil.getStringDate(calendarDashboard.getTimeInMillis(), "dd MMM");
            String tomorrowDate = MCUtil.getStringDate(calendarDashboard.getTimeInMillis() + (24 * 60 * 60 * 1000L), "dd MMM");
            String tempDate;
            if (selectedDate.equalsIgnoreCase(curDate))
                tempDate = "Today";
            else if (tomorrowDate.equalsIgnoreCase(selectedDate))
                tempDate = "Tomorrow";
            else
                tempDate = MCUtil.getStringDate(meetingDetails.getStartTime(), "EEE");

            meetingsRowHolder.meetDay.setText(tempDate + "");
        }

        // An end time of zero or less counts as missing.
        if (meetingDetails.getEndTime() > 0) {
            meetingsRowHolder.endTime.setText(" - " + MCFHelper.getInstance(mActivity).getOnCallTime(meetingDetails.getEndTime()));
        } else {
            // without an end time, the meeting is shown as lasting one hour
            meetingsRowHolder.endTime.setText(" - " + MCFHelper.getInstance(mActivity).getOnCallTime
                    (meetingDetails.getStartTime() + (60 * 60 * 1000L)));
        }


        String alarmTime = String.valueOf(meetingDetails.getAlertTime());
        String patientName = "";
        if (meetingDetails.getPatientId() != null)
            patientName = meetingDetails.getPatientId();


        // The agenda line is shown only for a non-null, non-empty agenda, so text that reads
        // "null" from above stays hidden.
        if (meetingDetails.getAgenda() != null && !meetingDetails.getAgenda().equalsIgnoreCase(""))
            meetingsRowHolder.meetingAgenda.setVisibility(View.VISIBLE);
        else
            meetingsRowHolder.meetingAgenda.setVisibility(View.GONE);

        // The clock icon is used only when a recurrence exists without a repeat pattern; a null
        // recurrence, or one with a pattern, gets the sync icon.
        if(meetingDetails.getRecurrence() != null && meetingDetails.getRecurrence().getRepeatIntervalPattern() == null )
            meetingsRowHolder.clock.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_access_time_black_24dp));
        else
            meetingsRowHolder.clock.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_sync_black_24dp));

        // Row taps do nothing beyond the vibration for users not logged in as doctor. For doctors,
        // meeting flag 1 or 2 opens the instant-meeting screen, and any other flag opens the
        // add-event screen, which also receives the meeting status.
        meetingsRowHolder.meetingsRowParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();

                if (!MCUtil.isLoginAsDoctor()) {
                    return;
                }
                if (meetingDetails.getMeetingFlag() == 1 || meetingDetails.getMeetingFlag() == 2) {
                    MCInstantMeetingScreen.actionInstantMeeting(mActivity, meetingDetails.getConferenceId(), isSearchMode,meetingDetails.getStartTime());

                } else {
                    MCAddEventScreen.actionAddMeetings(mActivity, meetingDetails.getConferenceId(), isSearchMode,
                            meetingDetails.getStatus(),meetingDetails.getStartTime());

                }
            }
        });

        // Builds a dial string from the access number, conference id and pin joined by '#', using
        // the admin pin for admin meetings and the party pin otherwise. For example, access 100,
        // conference 42 and party pin 7 give 100#42#7.
        meetingsRowHolder.joinParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();

                String meetingReference = meetingDetails.getAccessNumber() + "#" + meetingDetails.getConferenceId() + "#";
                String meetingPin;
                if (meetingDetails.isAdminMeeting()) {
                    meetingReference = meetingReference + meetingDetails.getAdminPin();
                    meetingPin = meetingDetails.getAdminPin();
                } else {
                    meetingReference = meetingReference + meetingDetails.getPartyPin();
                    meetingPin = meetingDetails.getPartyPin();
                }
                // Only the first UMC participant is looked up. A storage failure is printed and
                // leaves participant null, which then skips the one-to-one call below.
                ArrayList<String> userIdsList = meetingDetails.getUmcParticipants();
                Address participant = null;
                try {
                    if (userIdsList != null && userIdsList.size() > 0) {
                        participant = MobileCare.getMCStorage().getUserById(userIdsList.get
                                (0));
                    }
                } catch (UnavailableStorageException e) {
                    e.printStackTrace();
                }
                // Users not logged in as doctor with exactly one participant place a direct call
                // to that user, audio only when the conference type is "Audio Only" and with video
                // otherwise. Any other participant count places a conference call with the dial
                // string and both pins. A null participant list places no call.
                if (!MCUtil.isLoginAsDoctor()) {
                    if (userIdsList != null) {
                        if (userIdsList.size() == 1) {
                            if (participant != null) {
                                if (meetingDetails.getConferenceType().equalsIgnoreCase("Audio Only")) {
                                    MCCallScreen.actionOutgoingCall(mActivity, false, participant.getFullName(), participant.getUserId());
                                } else {

                                    MCCallScreen.actionOutgoingCall(mActivity, true, participant.getFullName(), participant.getUserId());
                                }
                            }
                        } else {

                            if (meetingDetails.getConferenceType().equalsIgnoreCase("Audio Only")) {
                                MCCallScreen.actionOutgoingCall(mActivity, false, false, meetingDetails.getTitle(), meetingReference,
                                        meetingDetails.getConferenceId(), meetingDetails.getAdminPin(), meetingDetails.getPartyPin(),
                                        meetingDetails.isAdminMeeting());
                            } else {
                                MCCallScreen.actionOutgoingCall(mActivity, true, true, meetingDetails.getTitle(), meetingReference,
                                        meetingDetails.getConferenceId(), meetingDetails.getAdminPin(), meetingDetails.getPartyPin(),
                                        meetingDetails.isAdminMeeting());
                            }
                        }
                    }
                } else {



                    // Doctors dial through MyMeetingNativeCallScreen when the license enables the
                    // native dialer, passing the chosen pin and the access number separately.
                    // Otherwise the same conference call as above is placed.
                    if (MCLicenseManager.isNativeDialerEnabled()) {
                        MyMeetingNativeCallScreen.actionMeetingNativeCall
                                (mActivity, meetingDetails.getConferenceId(), meetingPin, meetingDetails.getAccessNumber(), meetingDetails.getTitle()
                                );
                    } else {
                        if (meetingDetails.getConferenceType().equalsIgnoreCase("Audio Only")) {
                            MCCallScreen.actionOutgoingCall(mActivity, false, false, meetingDetails.getTitle(), meetingReference,
                                    meetingDetails.getConferenceId(), meetingDetails.getAdminPin(), meetingDetails.getPartyPin(),
                                    meetingDetails.isAdminMeeting());
                        } else {
                            MCCallScreen.actionOutgoingCall(mActivity, true, true, meetingDetails.getTitle(), meetingReference,
                                    meetingDetails.getConferenceId(), meetingDetails.getAdminPin(), meetingDetails.getPartyPin(),
                                    meetingDetails.isAdminMeeting());
                        }
                    }
                }
            }
        });
        // This runs after the join and agenda visibility were set above. For doctors, an agenda
        // text equal to MyMeetingsAdapter.getReversedStringOfAgenda() hides both, whatever the
        // status or date.
        if (MCUtil.isLoginAsDoctor()) {
            if (meetingAgendaResult.equalsIgnoreCase(MyMeetingsAdapter.getReversedStringOfAgenda())) {
                meetingsRowHolder.joinParent.setVisibility(View.GONE);
                meetingsRowHolder.meetingAgenda.setVisibility(View.GONE);
            }
        }


        // Rows for users not logged in as doctor get a long-press delete. The organizer and agenda
        // lines are also replaced with the first participant's name and department.
        if (!MCUtil.isLoginAsDoctor()) {
            meetingsRowHolder.meetingsRowParent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A row whose join button is visible cannot be deleted this way. Both paths
                    // return false, leaving the long press unconsumed, so the row's click listener
                    // still runs on release; for these users it only vibrates.
                    if (meetingsRowHolder.joinParent.getVisibility() == View.VISIBLE)
                        return false;
                    // ask for confirmation before deleting the appointment
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                    dialog.setTitle(R.string.lbl_delete_appointment);
                    dialog.setMessage(R.string.msg_delete_appointment)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // The task is built with this row's own meeting object, so a
                                    // successful delete can remove that same object from mData.
                                    new DeleteConferenceTask(meetingDetails, mActivity).execute();
                                }
                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();

                    return false;
                }
            });
            // Text is cleared first so that a recycled row never shows the previous meeting's
            // participant when no participant is found.
            meetingsRowHolder.endTime.setVisibility(View.GONE);
            meetingsRowHolder.meetingAgenda.setText("");
            meetingsRowHolder.meetingOrganizer.setText("");
            try {
                ArrayList<String> userIdsList = meetingDetails.getUmcParticipants();
                if (userIdsList != null && userIdsList.size() > 0) {
                    Address participant = MobileCare.getMCStorage().getUserById(userIdsList.get
                            (0));
                    if (participant != null) {

                        meetingsRowHolder.meetingOrganizer.setText(participant.getFullName() + "");
                        // A null department concatenated with an empty string gives the text
                        // "null", which this check catches so the agenda line is hidden instead.
                        String speciality = participant.getDepartment() + "";
                        if (!speciality.equalsIgnoreCase("null")) {
                            meetingsRowHolder.meetingAgenda.setText(speciality);

                        } else {
                            meetingsRowHolder.meetingAgenda.setVisibility(View.GONE);

                        }
                    }
                }
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Deletes one meeting in three phases: a progress dialog on the UI thread, the server delete
     * and local cleanup off the UI thread, then result handling back on the UI thread. It returns
     * the server's MyMeeting response, or null when a NetworkException occurred.
     */
    class DeleteConferenceTask extends AsyncTask<String, Void, MyMeeting> {
        private MCCustomProgressDialog conferenceProgressDialog;
        private MyMeeting meeting;
        private Context actContext;

        public DeleteConferenceTask(MyMeeting meeting, Context mActivity) {
            this.meeting = meeting;
            this.actContext = mActivity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if ((conferenceProgressDialog != null) && (conferenceProgressDialog.isShowing())) {
                return;
            }

            // The dialog wording depends on the monitor licence: enabled and not expired selects
            // the appointment message, and anything else selects the conference message.
            if(MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager.isPatientMonitorFeatureExpired()) {
                conferenceProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_deleting_conference_appointment);
            }else{
                conferenceProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_deleting_conference);
            }
            conferenceProgressDialog.show();
        }

        @Override
        protected MyMeeting doInBackground(String... params) {
            MyMeeting deleteConferenceResponse = null;
            try {
                // Local storage and the meeting notification are cleared only when the server
                // response carries a conference id, and the stored meeting is matched by
                // conference id and start time. A storage failure there is printed, but the
                // response is still returned, so onPostExecute still acts on it.
                deleteConferenceResponse = MCController.getInstance().deleteConference(this.meeting.getConferenceId());
                if (deleteConferenceResponse.getConferenceId() != null) {
                    try {
                        MobileCare.getMCStorage().deleteMeeting(this.meeting.getConferenceId(),this.meeting.getStartTime());
                        MCController.getInstance().cancelMeetingNotification(actContext, this.meeting.getConferenceId());
                    } catch (UnavailableStorageException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NetworkException e) {
                // Network failures are logged with their error code and leave the result null,
                // which onPostExecute reports as a connection error.
                LogAdapter.error("DeleteConferenceTask", e.getNwErrorCode().getValue());
            }
            return deleteConferenceResponse;
        }

        @Override
        protected void onPostExecute(MyMeeting meet) {
            super.onPostExecute(meet);
            // There are three outcomes. Null shows the connection error toast, a non-null response
            // status is shown as the toast text, and only otherwise is the meeting treated as
            // deleted. The progress dialog is dismissed after any of them.
            if (meet == null) {
                Toast.makeText(actContext,actContext.getString(R.string.server_connection_error)+". "+
                        actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
            } else if (meet.getResponseStatus() != null) {
                Toast.makeText(actContext, meet.getResponseStatus(), Toast.LENGTH_LONG).show();
            } else {
                // The server's conference type is copied onto the local meeting before that
                // meeting is handed to SendDeleteConfMessage. Removal uses the list's equals
                // lookup on the object captured by bindViews, and notifyDataSetChanged redraws the
                // rows.
                this.meeting.setConferenceType(meet.getConferenceType());

                mData.remove(meeting);
                notifyDataSetChanged();
                // The delete message is sent only when the meeting has participants.
                if (this.meeting.getUmcParticipants() != null && !this.meeting.getUmcParticipants().isEmpty()) {
                    // Runs on the thread pool executor instead of AsyncTask's default serial
                    // executor, so it does not queue behind serially run tasks. It always sends a
                    // whole-meeting delete notice, not a single-instance one.
                    new SendDeleteConfMessage (this.meeting, false, actContext).executeOnExecutor
                            (AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            if ((conferenceProgressDialog != null) && (conferenceProgressDialog.isShowing())) {
                conferenceProgressDialog.dismiss();
            }
        }

        /**
         * Composes and sends a deletion notice to a meeting's participants. Its flag chooses
         * between the single-instance wording and the whole-meeting wording, and
         * DeleteConferenceTask always passes false.
         */
        class SendDeleteConfMessage extends AsyncTask<Void, Void, Boolean> {
            private MCCustomProgressDialog sendInviteProgressDialog;
            private MyMeeting meeting;
            private boolean isSingleInstanceDeleted;
            Context actContext;

            SendDeleteConfMessage(MyMeeting myMeeting, boolean isSingleInstanceDelete, Context mAct) {
                this.meeting = myMeeting;
                this.isSingleInstanceDeleted = isSingleInstanceDelete;
                this.actContext = mAct;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if ((sendInviteProgressDialog != null) && (sendInviteProgressDialog.isShowing())) {
                    return;
                }

                sendInviteProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_sending_invite);
                sendInviteProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isSendSuccess = false;

                // Participants are keyed by user id, so an id that appears more than once keeps
                // only its last entry. If the storage lookup fails, the map stays empty and the
                // message goes out with no recipients.
                HashMap<String, Contact> participantsMap = new HashMap<>();

                // fetching umc participants details from db for delete meeting
                ArrayList<Address> fetchedParticipants = null;
                try {
                    fetchedParticipants = MobileCare.getMCStorage().getUserDetails(this.meeting.getUmcParticipants());
                } catch (UnavailableStorageException e) {
                    LogAdapter.trace("fetchUmcParticipants", e);
                }

                if (fetchedParticipants != null) {
                    for (Address participant : fetchedParticipants) {
                        participantsMap.put(participant.getUserId(), new Contact(participant.getUserId(), participant.getTitle(), participant.getFirstName(), participant.getLastName()));
                    }
                }

                // Ids and contacts come from one pass over the same map, so both lists keep
                // matching positions.
                ArrayList<String> userIdsListSend = new ArrayList<>(participantsMap.size());
                ArrayList<Contact> recipients = new ArrayList<>(participantsMap.size());
                for (Map.Entry<String, Contact> entry : participantsMap.entrySet()) {
                    userIdsListSend.add(entry.getKey());
                    recipients.add(entry.getValue());
                }

                // A thread id is looked up for these user ids, and a new message id is generated
                // for this notice.
                String threadId = AddEventFragment.checkForExistingThread(userIdsListSend);
                String MRefId = MCUtil.generateMessageId();

                // The header is chosen first by the single-instance flag and then by the monitor
                // licence: appointment wording when enabled and not expired, meeting wording
                // otherwise. The title label and meeting title follow, and each part ends with a
                // blank line.
                String meetingDetails =  (isSingleInstanceDeleted ? actContext.getString(R.string
                        .meeting_instance_has_been_deleted) + " \n\n" :
                        MCLicenseManager.isMonitorFeatureEnabled() && !MCLicenseManager
                                .isPatientMonitorFeatureExpired() ? actContext.getString(R.string
                                .appointment_has_been_deleted) +" \n\n" : actContext.getString(R
                                .string.meeting_has_been_deleted) + " \n\n") +
                        actContext.getString(R.string.title) + ":\n" + meeting.getTitle() + " \n\n";

                // The message is queued with NORMAL priority. It carries a new MyMeeting built
                // with 3 as its first argument and the deleted meeting's access number, conference
                // id, pins, times and conference type.
                AddEventFragment.addMessage(threadId, MRefId,
                        recipients, "NORMAL",
                        (meeting.getAgenda() != null && meeting.getAgenda().length() > 0) ?
                                meetingDetails + "" : meetingDetails, "", "", false, null, new MyMeeting
                                (3, meeting.getAccessNumber(), meeting.getConferenceId(), meeting.getAdminPin(), meeting.getPartyPin(), meeting
                                        .getStartTime(), meeting.getEndTime(), meeting.getConferenceType()));

                // Success means sendPager returned true; network or I/O failures are logged and
                // leave the result false.
                try {
                    if (MCController.getInstance().sendPager()) {
                        isSendSuccess = true;
                    }
                } catch (NetworkException | IOException e) {
                    LogAdapter.trace("SendDeleteMeetingInvite", e);
                }

                return isSendSuccess;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Any failure, including a false result from sendPager, shows the connection error
                // toast, and the progress dialog is dismissed either way.
                if (!aBoolean) {
                    Toast.makeText(actContext,actContext.getString(R.string.server_connection_error)+". "+
                            actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
                }

                if ((sendInviteProgressDialog != null) && (sendInviteProgressDialog.isShowing())) {
                    sendInviteProgressDialog.dismiss();
                }
            }
        }
    }


}
