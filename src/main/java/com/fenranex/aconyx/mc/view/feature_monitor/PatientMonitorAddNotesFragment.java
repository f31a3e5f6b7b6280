/*
 * Shows a patient's monitor notes in a list and lets the user add one. onCreateView builds the
 * views and starts a NotesTask with no parameter, which only loads the list. The add button starts
 * one with the trimmed text, which sends the note before reloading. Both paths share mNotesList,
 * which the adapter renders; onPostExecute refills it, shows a toast when the send failed and
 * toggles the empty-list text. The back arrow pops back on tablets and finishes the activity on
 * phones.
 */
package com.fenranex.aconyx.mc.view.feature_monitor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.feature_monitor.response.MoniterNotesAddResponse;
import com.fenranex.aconyx.mc.view.feature_monitor.response.MoniterNotesListResponse;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a patient's monitor notes and adds a new one (get-patient-notes / send-patient-notes).
 */
public class PatientMonitorAddNotesFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PatientMonitorAddNotesFragment";
    /**
     * The one list given to the adapter: it is refilled in place and, being final, never replaced,
     * so the adapter always renders the current notes.
     */
    private final List<Notes> mNotesList = new ArrayList<>();
    private NotesViewAdapter mNotesAdapter;
    private String mPatientId;
    private EditText mNotesText;
    private Button mAddButton;
    private TextView mNoNotesView;
    private ProgressBar mProgressBar;
    /**
     * Set in onAttach and used as the context for the layout manager, adapter, toasts and keyboard
     * hiding.
     */
    private Activity mContext;

    /**
     * The name becomes the toolbar subtitle and the id is used for both requests; MRN and device
     * flag are stored in the arguments but not read in this fragment.
     */
    public static PatientMonitorAddNotesFragment getPatientMonitorAddNotesFragment(String patientName, String patientId,
                                                                                 String patientMRN, String deviceFlag) {
        PatientMonitorAddNotesFragment fragment = new PatientMonitorAddNotesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("patient_name", patientName);
        bundle.putString("patient_id", patientId);
        bundle.putString("patient_mrn", patientMRN);
        bundle.putString("device_flag", deviceFlag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patient_monitor_add_notes_fragment, container, false);
        // The arguments are required here, so the fragment must be created through the factory
        // above.
        Bundle bundle = getArguments();
        mPatientId = bundle.getString("patient_id");
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.notes_toolbar);
        toolbar.setTitle(R.string.add_notes);
        toolbar.setSubtitle(bundle.getString("patient_name"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
        toolbar.setNavigationContentDescription(R.string.back);
        // Navigation clicks come to onClick, which treats any view other than the add button as
        // back.
        toolbar.setNavigationOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.notes_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mNotesAdapter = new NotesViewAdapter(mContext, mNotesList);
        recyclerView.setAdapter(mNotesAdapter);
        mNotesText = (EditText) view.findViewById(R.id.edit_notes);
        mAddButton = (Button) view.findViewById(R.id.btn_add_notes);
        mAddButton.setOnClickListener(this);
        mNoNotesView = (TextView) view.findViewById(R.id.no_notes_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.notes_progress);
        // No parameter, so this first run skips sending and only fetches the list.
        new NotesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onClick(View v) {
        MCUtil.performClickVibrate();
        if (v.getId() == R.id.btn_add_notes) {
            String notes = mNotesText.getText().toString().trim();
            // Blank or whitespace-only text sends nothing and leaves the field unchanged.
            if (notes.isEmpty()) {
                return;
            }
            MCUtil.hideKeyboard(mContext, mNotesText);
            // The note as the task's only parameter switches it to send-then-reload. onPreExecute
            // disables the add button until the task ends, so further taps cannot send it again
            // meanwhile.
            new NotesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notes);
        } else if (MobileCare.sIsTablet) {
            mContext.onBackPressed();
        } else {
            mContext.finish();
        }
    }

    /**
     * With a note as parameter it sends the note first; it then reloads the notes list.
     */
    private class NotesTask extends AsyncTask<String, Void, List<Notes>> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
         * It stays false for a load-only run.
         */
        private boolean mAddFailed;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mAddButton.setEnabled(false);
        }

        @Override
        protected List<Notes> doInBackground(String... notes) {
            try {
                if (notes.length > 0) {
                    // Set before the call so an exception thrown inside addMonitorNotes still
                    // leaves it counted as failed.
                    mAddFailed = true;
                    MoniterNotesAddResponse addResponse = MCController.getInstance().addMonitorNotes(mPatientId, notes[0]);
                    // Success needs a reply with a body whose status is "success", case ignored; a
                    // null reply or body counts as failure.
                    mAddFailed = addResponse == null || addResponse.getMessageBody() == null
                            || !"success".equalsIgnoreCase(addResponse.getMessageBody().getStatus());
                }
                // The list is fetched even after a failed send, so the screen shows the server's
                // current notes either way.
                MoniterNotesListResponse response = MCController.getInstance().getMonitorNotesList(mPatientId);
                if (response != null && response.getMessageBody() != null) {
                    // This may be null when the reply has no "notes-list"; onPostExecute then
                    // keeps the old list.
                    return response.getMessageBody().getNotesList();
                }
            } catch (Exception e) {
                // Any exception in sending or loading ends here; returning null leaves the shown
                // list as it was.
                LogAdapter.debug(TAG, "NotesTask: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Notes> notes) {
            // Results are dropped when the fragment left its activity while the task ran, since
            // its views and context are then no longer usable.
            if (!isAdded()) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mAddButton.setEnabled(true);
            if (mAddFailed) {
                Toast.makeText(mContext, R.string.global_err, Toast.LENGTH_SHORT).show();
            } else {
                // Also reached after a load-only run, so text typed before the first load finishes
                // is cleared too.
                mNotesText.setText("");
            }
            // A null result keeps the previous notes instead of emptying the list.
            if (notes != null) {
                mNotesList.clear();
                mNotesList.addAll(notes);
            }
            mNotesAdapter.notifyDataSetChanged();
            // Uses the list after the update, so a failed first load still shows the no-notes
            // text.
            mNoNotesView.setVisibility(mNotesList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
