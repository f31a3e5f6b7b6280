/*
 * Shows a frameless dialog that lists the participants of one conference and keeps that list
 * current. onCreateView inflates the layout, and onStart binds its views and reads the conference
 * id and pin from the arguments before onResume needs them. While resumed, a timer starts a poll
 * every 20 seconds, and a refresh tap starts one at once. Each poll runs ShowParticipantsList off
 * the UI thread. Its result either fills the list through showConferenceDetails or dismisses the
 * dialog with an error toast. Closing the dialog notifies the host activity if it implements
 * DialogCancelListener.
 */
package com.fenranex.aconyx.mc.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AudioCallScreenFragment;
import com.fenranex.aconyx.mc.view.helper.MCParticipantAdapter;
import com.fenranex.aconyx.mcf.mmc.ConferenceDetails;
import com.fenranex.aconyx.mcf.mmc.MyMeetingsException;

import java.util.Timer;
import java.util.TimerTask;

public class ParticipantDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "ParticipantDialog";
    private View view;
    private ImageView back, refresh;
    private TextView participantHeader;
    private Activity activity;
    private ListView listView;
    private RelativeLayout headerLayout;
    private String conferenceId;
    private String conferencePin;
    private View separator;
    /**
     * Null until the first refresh tap, so onPostExecute clears the animation only once it has
     * been loaded.
     */
    private Animation rotation;
    private FrameLayout layoutBack, layoutRefresh;
    /**
     * Set once by onCreateDialog, so later calls return the same configured window; dismissDialog
     * and the back button close this instance.
     */
    private Dialog dialog;
    /**
     * Created on the first successful result and then updated in place, so the ListView keeps one
     * adapter across polls.
     */
    private MCParticipantAdapter participantAdapter = null;
    /**
     * Stays null when the host activity does not implement DialogCancelListener, and every use
     * checks for that.
     */
    private DialogCancelListener mDialogCancel;
    /**
     * A new Timer is made on each onResume and cancelled in onPause; a cancelled java.util.Timer
     * cannot be scheduled again, which is why it is recreated.
     */
    private Timer mListRefreshTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; initViews looks up its children later from onStart, which the
        // lifecycle runs after this.
        view = inflater.inflate(R.layout.participant_dialog, null);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window is configured only once; requestFeature must run before any content is added
        // to the window.
        if (dialog == null) {
            dialog = super.onCreateDialog(savedInstanceState);
            Window window = dialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The status bar is hidden only while the audio call screen is not visible.
            if (!AudioCallScreenFragment.isScreenVisible) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            window.setBackgroundDrawableResource(R.drawable.background_participant_dialog);

        }
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // A host that does not implement the interface throws ClassCastException here, which
            // leaves mDialogCancel null.
            mDialogCancel = (DialogCancelListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs on a cancel, such as an outside tap or system back, but not on dismiss(), so the
        // back button in onClick calls setCancel itself.
        if (mDialogCancel != null) {
            mDialogCancel.setCancel();
        }
    }

    @Override
    public void setStyle(int style, @StyleRes int theme) {
        // Ignores the requested style and always applies STYLE_NO_FRAME, keeping only the theme.
        super.setStyle(STYLE_NO_FRAME, theme);
    }


    @Override
    public void onResume() {
        super.onResume();
        mListRefreshTimer = new Timer();
        // The first run fires immediately (delay 0) and then every 20000 ms, that is every 20
        // seconds. The work is posted to the UI thread because the Timer thread cannot touch views
        // or show toasts.
        mListRefreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the id or pin is missing, each tick shows the matching toast and does
                        // not poll.
                        if (isDataValid()) {
                            showParticipantList();
                        }
                    }
                });
            }
        }, 0, 20000L);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListRefreshTimer != null) {
            mListRefreshTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are bound on every start, and the arguments are read here, before onResume starts
        // the timer that uses them.
        initViews();
        Bundle bundle = getArguments();
        if (bundle != null) {
            conferenceId = bundle.getString("confId");
            conferencePin = bundle.getString("partyPin");
        }
    }

    private void initViews() {
        participantHeader = (TextView) view.findViewById(R.id.part_header);
        listView = (ListView) view.findViewById(R.id.list_view);
        headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
        back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        layoutBack = (FrameLayout) view.findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(this);
        layoutRefresh = (FrameLayout) view.findViewById(R.id.refresh_layout);
        layoutRefresh.setOnClickListener(this);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        separator = view.findViewById(R.id.separator);
        refresh.setOnClickListener(this);
    }


    public void showParticipantList() {
        // Passes the id and pin as params[0] and params[1]; the thread pool executor keeps polls
        // out of the default serial AsyncTask queue.
        new ShowParticipantsList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, conferenceId, conferencePin);
    }


    private boolean isDataValid() {
        // Values made only of whitespace count as missing; the id is checked first, so each call
        // shows at most one toast.
        if (conferenceId == null || conferenceId.trim().isEmpty()) {
            Toast.makeText(activity, R.string.msg_null_conference_id, Toast.LENGTH_LONG).show();
            return false;
        } else if (conferencePin == null || conferencePin.trim().isEmpty()) {
            Toast.makeText(activity, R.string.msg_null_conference_pin, Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }

    }

    private void dismissDialog() {
        try {
            // Handles a dialog that was never created or is no longer showing; any exception from
            // dismissing is only printed.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConferenceDetails(final ConferenceDetails confDetails) {
        // Header and separator are hidden only when the organizer id is blank and there are no
        // participants. For example, a blank organizer with 0 participants hides them, while a
        // blank organizer with 3 participants, or any organizer id, shows them.
        if (confDetails.getOrganizerId() == null || confDetails.getOrganizerId().trim().isEmpty()) {
            if (confDetails.getParticipantList().size() == 0) {
                headerLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            }
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }
        if (participantAdapter == null) {
            participantAdapter = new MCParticipantAdapter(activity, confDetails, conferenceId, conferencePin);
            listView.setAdapter(participantAdapter);
        } else {
            participantAdapter.updateParticipantList(confDetails);
        }

    }

    @Override
    public void onClick(View v) {
        // Vibrates for every click, including ids that match no case.
        MCUtil.performClickVibrate();
        switch (v.getId()) {
            case R.id.back:
            case R.id.layout_back:
                if (mDialogCancel != null) {
                    mDialogCancel.setCancel();
                }
                // dismiss() does not trigger onCancel, so the listener is notified explicitly
                // above.
                dialog.dismiss();
                break;
            case R.id.refresh:
            case R.id.refresh_layout:
                rotation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                // setFillAfter keeps the rotated end state until onPostExecute clears it; both
                // refresh views are disabled so further taps do nothing while this request runs.
                rotation.setFillAfter(true);
                refresh.startAnimation(rotation);
                refresh.setEnabled(false);
                layoutRefresh.setEnabled(false);
                showParticipantList();
                break;
        }
    }

    public interface DialogCancelListener {
        void setCancel();
    }

    /**
     * Fetches conference details in doInBackground and applies them on the UI thread in
     * onPostExecute; each poll or refresh creates a new instance because an AsyncTask can run only
     * once.
     */
    private class ShowParticipantsList extends AsyncTask<String, Void, ConferenceDetails> {
        private ConferenceDetails confDetails;

        @Override
        protected ConferenceDetails doInBackground(final String... params) {
            try {
                // On MyMeetingsException confDetails stays null, and onPostExecute reports that as
                // a connection error.
                confDetails = MCController.getInstance().getCurrentConfList(params[0], params[1]);
            } catch (MyMeetingsException e) {
                e.printStackTrace();
            }

            return confDetails;
        }

        @Override
        protected void onPostExecute(ConferenceDetails conferenceDetails) {
            super.onPostExecute(conferenceDetails);
            // A null result and any non-null response status both dismiss the dialog. A status
            // starting with "Invalid key" gets a localized message, and any other status is shown
            // as received.
            if (conferenceDetails == null) {
                dismissDialog();
                Toast.makeText(activity, activity.getString(R.string.server_connection_error) + ". " + activity.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
            } else if (conferenceDetails.getResponseStatus() != null) {
                dismissDialog();
                if (conferenceDetails.getResponseStatus().startsWith("Invalid key")) {
                    Toast.makeText(activity, R.string.err_msg_invalid_key, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, conferenceDetails.getResponseStatus(), Toast.LENGTH_LONG).show();
                }
            } else {
                // Only a successful result re-enables the refresh views and stops the spin started
                // in onClick.
                refresh.setEnabled(true);
                layoutRefresh.setEnabled(true);
                if (rotation != null) {
                    refresh.clearAnimation();
                }
                showConferenceDetails(conferenceDetails);
            }
        }
    }


}
