/*
 * Lists a meeting's participants: joined parties first, dial-out parties after them, with
 * mDialOutStart marking where the dial-out part begins. setParticipants rebuilds that list from
 * ConferenceDetails and decides whether the app user is the organizer; only an organizer sees the
 * speak, listen and remove controls. Each control starts a ModeratorTask on the thread pool. The
 * task sends the request, then on the main thread reverts a failed toggle or removes a dropped
 * party, and redraws the list.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCStaticClasses.ConferenceDetailsRowHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.helper.MCFMeetings;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.ConferenceDetails;
import com.fenranex.aconyx.mcf.mmc.Participant;

import java.util.ArrayList;

/**
 * Participants of a running meeting. The organizer also gets the moderator controls: speak and
 * listen toggles and drop for joined parties, remove for dial-out parties.
 */
public class MCParticipantAdapter extends BaseAdapter {

    /**
     * Speak and listen states are strings compared to these, so any value other than "1" shows as
     * off.
     */
    private static final String STATE_ON = "1";
    private static final String STATE_OFF = "0";
    private final Activity mActivity;
    private final String mConferenceId;
    private final String mConferencePin;
    private final LayoutInflater inflater;
    private final ArrayList<Participant> mParticipants = new ArrayList<>();
    /**
     * Index of the first dial-out participant; a position at or past it is dial-out.
     */
    private int mDialOutStart;
    private boolean mIsOrganizer;

    public MCParticipantAdapter(Activity activity, ConferenceDetails confDetails, String conferenceId, String conferencePin) {
        mActivity = activity;
        mConferenceId = conferenceId;
        mConferencePin = conferencePin;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setParticipants(confDetails);
    }

    /**
     * Replaces the list with new details and redraws it. The constructor calls setParticipants
     * alone.
     */
    public void updateParticipantList(ConferenceDetails confDetails) {
        setParticipants(confDetails);
        notifyDataSetChanged();
    }

    private void setParticipants(ConferenceDetails confDetails) {
        // The list is cleared and refilled in place. Example: 3 joined and 2 dial-out parties give
        // positions 0 to 2 joined, mDialOutStart 3, and positions 3 to 4 dial-out.
        mParticipants.clear();
        if (confDetails.getParticipantList() != null) {
            mParticipants.addAll(confDetails.getParticipantList());
        }
        mDialOutStart = mParticipants.size();
        if (confDetails.getDialOutParticipantList() != null) {
            mParticipants.addAll(confDetails.getDialOutParticipantList());
        }
        // Compares the organizer id, ignoring case, with the app user's id after
        // removeDomainFromUser. A null organizer id means the user is not the organizer.
        mIsOrganizer = confDetails.getOrganizerId() != null
                && confDetails.getOrganizerId().equalsIgnoreCase(MCController.getInstance().removeDomainFromUser(MobileCare.getAppUser().getUserId()));
    }

    @Override
    public int getCount() {
        return mParticipants.size();
    }

    @Override
    public Object getItem(int position) {
        return mParticipants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceDetailsRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.participant_list_row, null);
            holder = new ConferenceDetailsRowHolder();
            holder.participantName = (TextView) convertView.findViewById(R.id.participant_name);
            holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.participant_options_layout);
            holder.presenterToggleLayout = (FrameLayout) convertView.findViewById(R.id.presenter_toggle_layout);
            holder.presenterToggle = (ToggleButton) convertView.findViewById(R.id.presenter_toggle);
            holder.presenterToggleMask = (ImageView) convertView.findViewById(R.id.presenter_toggle_mask);
            holder.micLayout = (FrameLayout) convertView.findViewById(R.id.mic_layout);
            holder.micToggle = (ToggleButton) convertView.findViewById(R.id.mic_toggle);
            holder.hearingLayout = (FrameLayout) convertView.findViewById(R.id.hearing_layout);
            holder.hearingToggle = (ToggleButton) convertView.findViewById(R.id.hearing_toggle);
            holder.removeLayout = (FrameLayout) convertView.findViewById(R.id.remove_layout);
            holder.remove = (ToggleButton) convertView.findViewById(R.id.remove_toggle);
            holder.removeDialoutLayout = (FrameLayout) convertView.findViewById(R.id.remove_dialout_layout);
            holder.removeDialoutToggle = (ToggleButton) convertView.findViewById(R.id.remove_dialout_toggle);
            convertView.setTag(holder);
        } else {
            holder = (ConferenceDetailsRowHolder) convertView.getTag();
        }
        final Participant participant = mParticipants.get(position);
        // The conference id and pin are put on the participant at bind time, so a ModeratorTask
        // sending this participant carries them.
        participant.setConfId(mConferenceId);
        participant.setConfPin(mConferencePin);
        // Fixed when the row is bound; the remove listener captures it to choose action 3 or 4.
        final boolean isDialOut = position >= mDialOutStart;
        String name = MCUtil.formatName(null, participant.getFirstName(), participant.getLastName());
        // Falls back to the participant id when the formatted name is null or blank.
        holder.participantName.setText(name == null || name.trim().isEmpty() ? participant.getParticipantId() : name);
        // The presenter mark is shown for whoever presents; it is not a control.
        holder.presenterToggle.setEnabled(false);
        holder.presenterToggle.setChecked(participant.isPresenter());
        holder.presenterToggleLayout.setVisibility(participant.isPresenter() ? View.VISIBLE : View.GONE);
        holder.presenterToggleMask.setVisibility(View.GONE);
        // Organizer status decides whether the whole options block shows. Inside it, joined
        // parties get mic, hearing and remove, while dial-out parties get only the dial-out
        // remove.
        holder.optionsLayout.setVisibility(mIsOrganizer ? View.VISIBLE : View.GONE);
        holder.micLayout.setVisibility(isDialOut ? View.GONE : View.VISIBLE);
        holder.hearingLayout.setVisibility(isDialOut ? View.GONE : View.VISIBLE);
        holder.removeLayout.setVisibility(isDialOut ? View.GONE : View.VISIBLE);
        holder.removeDialoutLayout.setVisibility(isDialOut ? View.VISIBLE : View.GONE);
        holder.micToggle.setChecked(STATE_ON.equals(participant.getSpeakState()));
        holder.hearingToggle.setChecked(STATE_ON.equals(participant.getListenState()));
        // Listeners are replaced on every bind and capture this row's participant, so a recycled
        // row acts on the participant it now shows.
        holder.micToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already flipped when onClick runs, so its new state is stored
                // first. A failed request flips it back in onPostExecute.
                participant.setSpeakState(((ToggleButton) v).isChecked() ? STATE_ON : STATE_OFF);
                new ModeratorTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, participant);
            }
        });
        holder.hearingToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                participant.setListenState(((ToggleButton) v).isChecked() ? STATE_ON : STATE_OFF);
                new ModeratorTask(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, participant);
            }
        });
        // One listener serves both remove buttons; only the one matching isDialOut is visible.
        View.OnClickListener removeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ModeratorTask(isDialOut ? 4 : 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, participant);
            }
        };
        holder.remove.setOnClickListener(removeListener);
        holder.removeDialoutToggle.setOnClickListener(removeListener);
        return convertView;
    }

    /**
     * Sends one moderator request: 1 speak, 2 listen, 3 drop, 4 remove a dial-out party. A failed
     * request is reported and the row goes back to the last known state.
     */
    private class ModeratorTask extends AsyncTask<Participant, Void, Boolean> {

        /**
         * The action code from the class comment; codes above 2 remove the participant from the
         * list on success.
         */
        private final int mAction;
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
         * main thread.
         */
        private Participant mParticipant;

        ModeratorTask(int action) {
            mAction = action;
        }

        @Override
        protected Boolean doInBackground(Participant... params) {
            mParticipant = params[0];
            try {
                String status;
                // Speak, listen and drop count as success when the response status is null. A
                // dial-out removal succeeds only on code 200.
                if (mAction == 1) {
                    status = MCFMeetings.speakParticipant(mParticipant).getResponseStatus();
                } else if (mAction == 2) {
                    status = MCFMeetings.listenParticipant(mParticipant).getResponseStatus();
                } else if (mAction == 3) {
                    status = MCFMeetings.dropParticipant(mParticipant).getResponseStatus();
                } else {
                    return MCFMeetings.removeDialoutParticipant(mParticipant).getCode() == 200;
                }
                return status == null;
            } catch (Exception e) {
                // Any exception, including one from calling a method on a null response, is logged
                // and counted as failure.
                LogAdapter.trace("MCParticipantAdapter", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The stored state is flipped back, not reloaded. Example: a click set speak to "1"
            // and the request failed, so it returns to "0" and the redraw unchecks the toggle.
            // Failed removals change nothing in the list.
            if (!success) {
                if (mAction == 1) {
                    mParticipant.setSpeakState(STATE_ON.equals(mParticipant.getSpeakState()) ? STATE_OFF : STATE_ON);
                } else if (mAction == 2) {
                    mParticipant.setListenState(STATE_ON.equals(mParticipant.getListenState()) ? STATE_OFF : STATE_ON);
                }
                Toast.makeText(mActivity, R.string.server_connection_error, Toast.LENGTH_SHORT).show();
            } else if (mAction > 2) {
                // Removal is by object, so the right participant goes even if positions moved
                // since the click.
                mParticipants.remove(mParticipant);
                // Only a joined party's removal shifts the dial-out start down one, for example
                // from 3 to 2. A dial-out party sits after that index and leaves it unchanged.
                if (mAction == 3) {
                    mDialOutStart--;
                }
            }
            // Redraws in every case, so rows show the reverted state or the removal.
            notifyDataSetChanged();
        }
    }
}
