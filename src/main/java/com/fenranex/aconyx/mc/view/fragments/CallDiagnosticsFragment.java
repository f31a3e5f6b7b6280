/*
 * Shows the call audio/video bitrate samples kept in MCCallAVBitrateStatsStorage as a list and
 * lets the user discard or submit them. The list is reloaded on every resume, and the activity is
 * finished with a toast when no samples exist. The back header deletes the stored samples and
 * finishes. Submit writes the samples as a comma-separated file on external storage and uploads it
 * on the thread pool through SubmitCallDiagnosticsTask. Stored samples are deleted only after a
 * successful upload. The temporary file is removed whatever the outcome.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.AVBitrateStats;
import com.fenranex.aconyx.mc.MCCallAVBitrateStatsStorage;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.helper.MCCallAVBitrateAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * This class shows information of call AV bit rate in the form of list.
 * 
 */
public class CallDiagnosticsFragment extends ListFragment implements View.OnClickListener {

    private Activity actContext;
    private TextView mTitleLeft, mTitleCentre, mTitleRight;
    private ListView mAVBitrateList;
    private MCCallAVBitrateAdapter mLabResultAdaprer;
    private List<AVBitrateStats> bitRateStatsList;
    /**
     * Resolved once when the class loads; the export file is always written to the root of this
     * directory.
     */
    private final static String SD_CARD_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_av_bitrate_screen, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list view doubles as an "already initialised" flag, so title views and listeners are
        // bound only on the first start.
        if (mAVBitrateList == null) {
            initViews();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume rather than onStart means samples added while the screen was in the
        // background appear when it returns.
        fetchCallAVStats();
    }

    /**
     * Initialize members of the layout.
     */
    private void initViews() {
        mTitleLeft = (TextView) actContext.findViewById(R.id.title_left_view);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
        mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        mTitleLeft.setCompoundDrawablePadding(10);
        mTitleLeft.setOnClickListener(this);
        mTitleCentre = (TextView) actContext.findViewById(R.id.title_centre_view);
        mTitleCentre.setText(R.string.lbl_call_diagnostics);
        mTitleRight = (TextView) actContext.findViewById(R.id.title_right_view);
        mTitleRight.setText(R.string.submit);
        mTitleRight.setOnClickListener(this);
        mAVBitrateList = getListView();
    }

    /**
     * This method is used to get the call bit rate from the storage.
     */
    private void fetchCallAVStats() {
        bitRateStatsList = MCCallAVBitrateStatsStorage.getInstance().getBitRateStats();
        if (bitRateStatsList.size() > 0) {
            showCallDiagnosticsList();
        }
        else {
            Toast.makeText(actContext, R.string.msg_no_call_av_bitrate_found, Toast.LENGTH_LONG).show();
            // Closes the whole host activity, not only this fragment, when there is nothing to
            // show.
            actContext.finish();
        }
    }

    /**
     * This method is used to delete call AV bit rate stats from the storage.
     */
    private void deleteCallAVStats() {
        MCCallAVBitrateStatsStorage.getInstance().deleteBitRateStats();
    }

    private void showCallDiagnosticsList() {
        // A fresh adapter is built on each resume over the list just fetched from storage.
        mLabResultAdaprer = new MCCallAVBitrateAdapter(actContext, bitRateStatsList);
        mAVBitrateList.setAdapter(mLabResultAdaprer);
        mLabResultAdaprer.notifyDataSetChanged();
    }

    /**
     * This method is used to create the data file with call bit rate stats.
     * 
     * @return path of the written file, or null if it could not be created
     */
    private String getDataFile() {
        String dataFile = SD_CARD_STORAGE_PATH + "/call_diagnostics_data.txt";
        
        PrintWriter out = null;
        try {
            // Opening the file is the only step that can fail here; PrintWriter does not throw on
            // later write errors, so a partly written file is still returned as a path.
            out = new PrintWriter(dataFile);
            // One header row, then one row per sample in the list's order, e.g.
            // "time,upload,download,loss".
            out.println("Time,Upload bandwidth % (Kb/s),Download bandwidth % (Kb/s),Loss (%)");
            for (AVBitrateStats avBitRateStats : bitRateStatsList) {
                out.println(avBitRateStats.getmBitrateTime() + ","+avBitRateStats.getUploadBitrate() + "," + avBitRateStats.getDownloadBitrate() + ","
                        +avBitRateStats.getLossPercentage());
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
           if (out != null){
               out.flush();
                out.close();
            }
        }
        return dataFile;
    }

    @Override
    public void onClick(View view) {
        MCUtil.performClickVibrate();
        int id = view.getId();
        if (id == R.id.title_left_view) {
            // Clear the stored bit rate stats.
            deleteCallAVStats();
            actContext.finish();
        }
        else if (id == R.id.title_right_view) {            
            String dataFilePath = getDataFile();
            // Null means the file could not be opened, so nothing is uploaded and the stats stay
            // stored.
            if (dataFilePath == null) {
                Toast.makeText(actContext, R.string.err_msg_call_diagnostics_submit_report, Toast.LENGTH_LONG).show();
                return;
            }
            new SubmitCallDiagnosticsTask(dataFilePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uploads the exported file as feedback of the call-diagnostics type and reports the outcome
     * on the UI thread. onPreExecute shows a progress dialog, doInBackground returns false on any
     * network or I/O error, and onPostExecute closes the dialog and acts on the result.
     */
    public class SubmitCallDiagnosticsTask extends AsyncTask<Void, Void, Boolean> {

        private MCCustomProgressDialog callDiagnosticsDialog;
        private String fileName;
        /**
         * Cleared only by a session timeout, in which case onPostExecute leaves the progress
         * dialog showing.
         */
        private boolean isDialogVisible = true;

        public SubmitCallDiagnosticsTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false unless submitFeedback returns true, so every caught exception counts as
            // a failed upload.
            boolean isFileSent = false;
            try {
                MCController mcController = MCController.getInstance();
                isFileSent = mcController.submitFeedback(getString(R.string.call_diagnose_feedback_type), "", fileName);
            } catch (NetworkException e) {
                e.printStackTrace();
                if (e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    isDialogVisible = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return isFileSent;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (callDiagnosticsDialog != null && isDialogVisible && callDiagnosticsDialog.isShowing()) {
                callDiagnosticsDialog.dismiss();
            }
            
            // The boxed result is never null because doInBackground always returns a primitive
            // boolean.
            if (result) {
                Toast.makeText(actContext, R.string.msg_success_call_diagnostics_submit_report, Toast.LENGTH_LONG).show();
                // Clear the stored bit rate stats.
                deleteCallAVStats();
                actContext.finish();
            }
            else {
                Toast.makeText(actContext, R.string.err_msg_call_diagnostics_submit_report, Toast.LENGTH_LONG).show();
            }
            // Runs on both success and failure, so the exported file never outlives the task; a
            // failed upload needs a fresh export on the next submit.
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each click builds a new task, so the dialog field starts null and a dialog is
            // created for every submission.
            if (callDiagnosticsDialog == null || !callDiagnosticsDialog.isShowing()) {
                callDiagnosticsDialog = new MCCustomProgressDialog(actContext, false,
                        R.string.lbl_progress_submit_call_diagnostics);
                callDiagnosticsDialog.show();
            }
        }


    }

}
