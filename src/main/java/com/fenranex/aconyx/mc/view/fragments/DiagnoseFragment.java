/*
 * Runs a network and call-service diagnosis and shows the results in rows of the host activity's
 * layout. On the first onStart it looks up the row and spinner views, then starts
 * SendDiagonoseRequesrAsyncTask. That task puts SIP into a forced-busy state, shows a cancelable
 * progress dialog and calls MCController.diagnose on a worker thread. When the report arrives,
 * setDiagnositicsValue hides the spinners and fills each row, and the forced-busy state is cleared
 * again. The toolbar submit item starts SubmitDiagnoseAsyncTask, which sends a feedback report
 * naming a log file on external storage.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.diagnostics.DiagnosticReport;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;

import java.io.IOException;

public class DiagnoseFragment extends Fragment implements Toolbar.OnMenuItemClickListener{

    /**
     * Assigned only on the diagnose task's worker thread, in doInBackground; nothing else in this
     * class reads it.
     */
    private MCController mMCController = null;
    /**
     * Stays null when the host activity does not implement OnDiagnoseCancel; only the tablet
     * cancel path in the diagnose dialog calls it.
     */
    private OnDiagnoseCancel onDiagnoseCancelListener;
    /**
     * True until a diagnose result has been handled; onResume checks it, so the spinners restart
     * on resume only while a diagnosis is still pending.
     */
    private boolean showSpinnerFlag = true;

    // Text Layout Registers
    private TextView mUserConnectivity;
    private TextView mReachableConnection;
    private TextView mSignalStrength;
    private TextView mMcServerConnectivity;
    private TextView mMinimumServerReachability;
    private TextView mMaximumServerReachability;
    private TextView mAverageServerReachability;
    private TextView mCallServerRegistration;
    private TextView mOutgoingCallStatus;
    // end

    // Progress Bar Registers
    private ImageView mProgressBar1;
    private ImageView mProgressBar2;
    private ImageView mProgressBar3;
    private ImageView mProgressBar31;
    private ImageView mProgressBar4;
    private ImageView mProgressBar5;
    private ImageView mProgressBar6;
    private ImageView mProgressBar7;
    private ImageView mProgressBar8;
    // end

    private final StringBuffer reachableConnectionData = new StringBuffer();
    /**
     * Host activity saved in onAttach. All row and spinner views are found through it rather than
     * through this fragment's root view, so lookups only work once the fragment's layout is in the
     * activity's view hierarchy.
     */
    private Activity actContext;
    /**
     * Progress dialog for a report submission; onPreExecute reuses it while it is still showing.
     */
    private MCCustomProgressDialog mDiagnoseUserDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager adds the view itself.
        View rootView = inflater.inflate(R.layout.diagnostic_screen, container, false);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.secondary_toolbar);
        toolbar.setTitle(R.string.diagnose_title);
        toolbar.inflateMenu(R.menu.menu_diagnostics);
        toolbar.setOnMenuItemClickListener(this);

        // On tablets the toolbar gets no back arrow; leaving the screen there goes through the
        // cancel callback instead.
        if(!MobileCare.sIsTablet) { // Mobie specific click listener
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    actContext.finish();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null mProgressBar1 marks a first start. Views are looked up and the diagnosis runs
        // only once per fragment instance, so a later onStart, for example after returning from
        // another app, does not rerun it.
        if(mProgressBar1 == null) {
            initViews();
            // THREAD_POOL_EXECUTOR lets the diagnosis run in parallel instead of waiting behind
            // other AsyncTasks on the default serial executor.
            new SendDiagonoseRequesrAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        // If the host does not implement OnDiagnoseCancel, the cast fails and the listener stays
        // null.
        try {
            onDiagnoseCancelListener = (OnDiagnoseCancel)actContext;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Must run after the fragment view is in the activity, which holds by onStart. Each view found
     * here is later read without a null check.
     */
    private void initViews() {
        mUserConnectivity = (TextView) actContext.findViewById(R.id.row_right_text1);
        mReachableConnection = (TextView) actContext.findViewById(R.id.row_right_text2);
        mSignalStrength = (TextView) actContext.findViewById(R.id.row_right_text31);
        mMcServerConnectivity = (TextView) actContext.findViewById(R.id.row_right_text3);
        mMinimumServerReachability = (TextView) actContext.findViewById(R.id.row_right_text4);
        mMaximumServerReachability = (TextView) actContext.findViewById(R.id.row_right_text5);
        mAverageServerReachability = (TextView) actContext.findViewById(R.id.row_right_text6);
        mCallServerRegistration = (TextView) actContext.findViewById(R.id.row_right_text7);
        mOutgoingCallStatus = (TextView) actContext.findViewById(R.id.row_right_text8);

        mProgressBar1 = (ImageView) actContext.findViewById(R.id.progressBar1);
        mProgressBar2 = (ImageView) actContext.findViewById(R.id.progressBar2);
        mProgressBar31 = (ImageView) actContext.findViewById(R.id.progressBar31);
        mProgressBar3 = (ImageView) actContext.findViewById(R.id.progressBar3);
        mProgressBar4 = (ImageView) actContext.findViewById(R.id.progressBar4);
        mProgressBar5 = (ImageView) actContext.findViewById(R.id.progressBar5);
        mProgressBar6 = (ImageView) actContext.findViewById(R.id.progressBar6);
        mProgressBar7 = (ImageView) actContext.findViewById(R.id.progressBar7);
        mProgressBar8 = (ImageView) actContext.findViewById(R.id.progressBar8);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onStart, so on the first resume the spinner views already exist.
        if (showSpinnerFlag) {
            startProgressSpinnerAnimation();
        }
    }

    /*
    * This will start the Animation of the Progress Bar
    * when Diagnose will work
    */
    private void startProgressSpinnerAnimation() {
        // Rotates from 0 to 360 degrees about the image centre (0.5 of its own size on each axis),
        // linearly and endlessly. At 3000 ms per turn that is 120 degrees per second. The same
        // Animation object is shared by all nine images, so they turn in step.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(3000);

        mProgressBar1.setAnimation(rotate);
        mProgressBar1.startAnimation(rotate);

        mProgressBar2.setAnimation(rotate);
        mProgressBar2.startAnimation(rotate);

        mProgressBar31.setAnimation(rotate);
        mProgressBar31.startAnimation(rotate);

        mProgressBar3.setAnimation(rotate);
        mProgressBar3.startAnimation(rotate);

        mProgressBar4.setAnimation(rotate);
        mProgressBar4.startAnimation(rotate);

        mProgressBar5.setAnimation(rotate);
        mProgressBar5.startAnimation(rotate);

        mProgressBar6.setAnimation(rotate);
        mProgressBar6.startAnimation(rotate);

        mProgressBar7.setAnimation(rotate);
        mProgressBar7.startAnimation(rotate);

        mProgressBar8.setAnimation(rotate);
        mProgressBar8.startAnimation(rotate);
    }

    /*
    * This will update the Values fetched from Diagnos() api
    */
    private void setDiagnositicsValue(DiagnosticReport diagnosticReport) {

        // set images to null stop animating progress and make invisible
        mProgressBar1.setVisibility(View.GONE);
        // Each spinner is hidden and its animation reference cleared before the rows beside it are
        // made visible.
        mProgressBar1.setAnimation(null);

        mProgressBar2.setVisibility(View.GONE);
        mProgressBar2.setAnimation(null);

        mProgressBar31.setVisibility(View.GONE);
        mProgressBar31.setAnimation(null);

        mProgressBar3.setVisibility(View.GONE);
        mProgressBar3.setAnimation(null);

        mProgressBar4.setVisibility(View.GONE);
        mProgressBar4.setAnimation(null);

        mProgressBar5.setVisibility(View.GONE);
        mProgressBar5.setAnimation(null);

        mProgressBar6.setVisibility(View.GONE);
        mProgressBar6.setAnimation(null);

        mProgressBar7.setVisibility(View.GONE);
        mProgressBar7.setAnimation(null);

        mProgressBar8.setVisibility(View.GONE);
        mProgressBar8.setAnimation(null);


        /**
         * Set User Connectivity
         */
        if(diagnosticReport.getConnectionStatus()) {
            mUserConnectivity.setText(R.string.available);
        } else {
            mUserConnectivity.setText(R.string.not_available);
        }

        mUserConnectivity.setVisibility(View.VISIBLE);

        /**
         * Set Connection Type /Subtype
         * if Mobile, Append the Type with Sub Type
         */
        reachableConnectionData.append(diagnosticReport.getConnectionType());
        // The subtype is appended only when the type equals the localized "mobile" string,
        // ignoring case. For example, type "Mobile" with subtype "LTE" shows "Mobile/LTE", while
        // type "WiFi" shows just "WiFi".
        if(diagnosticReport.getConnectionType().equalsIgnoreCase(actContext.
                getString(R.string.mobile))) {
            reachableConnectionData.append("/"+diagnosticReport.getConnectionSubType());
        }

        mReachableConnection.setText(reachableConnectionData);
        mReachableConnection.setVisibility(View.VISIBLE);

        /**
         * Set the Signal Strength
         */
        mSignalStrength.setText(diagnosticReport.getSignalStrength());
        mSignalStrength.setVisibility(View.VISIBLE);

        /**
         * Check if If Application is Reachable to Server or not
         */
        if(diagnosticReport.getHighestLatencyTimeMs() > 0) {

            mMcServerConnectivity.setText(R.string.available);
        } else {

            mMcServerConnectivity.setText(R.string.not_available);
        }

        mMcServerConnectivity.setVisibility(View.VISIBLE);

        /**
         * Minimum Latency
         */
        mMinimumServerReachability.setText(diagnosticReport.getLowestLatencyTimeMs()+getString(R.string.ms));
        mMinimumServerReachability.setVisibility(View.VISIBLE);

        /**
         * Maximum Latency
         */
        mMaximumServerReachability.setText(diagnosticReport.getHighestLatencyTimeMs()+getString(R.string.ms));
        mMaximumServerReachability.setVisibility(View.VISIBLE);

        /**
         * Average Latency
         */
        mAverageServerReachability.setText(diagnosticReport.getAverageLatencyTimeMs()+getString(R.string.ms));
        mAverageServerReachability.setVisibility(View.VISIBLE);

        /**
         * If SIP is registered or not
         */
        if(diagnosticReport.getSipRegisterStatus()) {
            mCallServerRegistration.setText(R.string.registered);
        } else {
            mCallServerRegistration.setText(R.string.not_registered);
        }
        mCallServerRegistration.setVisibility(View.VISIBLE);
    }

    /**
    * Submit Diagnostic Report together with the log file
    */
   public void submitDiagnosticReport() {
       // The log file path is the external storage root plus "/MobileCare.log", built fresh for
       // each submission.
       final String filePathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MobileCare.log";

       // Stays empty if the package lookup fails, so the subject then ends right after "Client ".
       String versionNamePrefix = "";
       try {
           versionNamePrefix = actContext.getPackageManager().getPackageInfo(actContext.getPackageName(),0).versionName;
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }

       String feedBackSubject = "Diagnostic Results for Android Mobile Client " +versionNamePrefix;
       // The parameter order (report type, subject, file path) is the order doInBackground passes
       // to submitFeedback as params[0..2].
       new SubmitDiagnoseAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Bug Report",feedBackSubject, filePathString);
   }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.submit) {
            submitDiagnosticReport();
        }
        // Returning false reports the click as not consumed, even after handling submit.
        return false;
    }

    /** AsyncTask which submits the diagnostic report as feedback
    */
    public class SubmitDiagnoseAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Stays false whenever submitFeedback throws, so any failure ends in the diagnose_failed
         * toast.
         */
        boolean result = false;
        /**
         * Cleared only for a NetworkException with SESSION_TIMEOUT_ERROR; onPostExecute then
         * leaves the progress dialog showing.
         */
        boolean isDialogVisible = true;
        
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                result = MCController.getInstance().submitFeedback(params[0], params[1], params[2]);
            } catch (NetworkException e) {
                e.printStackTrace();
                if(e.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    isDialogVisible = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // doInBackground always returns the boxed field, never null, so unboxing here cannot
            // fail.
            if(!result.booleanValue()) {
                Toast.makeText(actContext, R.string.diagnose_failed, Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(actContext, R.string.diagnostic_submitted, Toast.LENGTH_LONG).show();
            }

            if(isDialogVisible && mDiagnoseUserDialog != null && mDiagnoseUserDialog.isShowing()) {
                mDiagnoseUserDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created only when none is showing, so a second submit during a
            // running one keeps the existing dialog.
            if(mDiagnoseUserDialog == null || !mDiagnoseUserDialog.isShowing()) {
                mDiagnoseUserDialog = new MCCustomProgressDialog(actContext, false, R.string.diagnose_submission);
                mDiagnoseUserDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /*
    * AsyncTask Class which fetches the list of Diagnose result
    * and display it to the User
    */
    public class SendDiagonoseRequesrAsyncTask extends AsyncTask<Void, Void,DiagnosticReport> {

        MCCustomDialog diagnoseDialog;
        /**
         * Obtained when the task is constructed on the UI thread, using the activity saved in
         * onAttach.
         */
        SIPAdapter sipAdapter = SIPAdapter.getInstance(actContext);

        @Override
        protected void onPostExecute(DiagnosticReport diagnosticReport) {
            super.onPostExecute(diagnosticReport);
            // After the fragment is detached there is no activity to update, so the result is
            // dropped; the forced-busy status is still reset on this path.
            if (DiagnoseFragment.this.getActivity() == null) {
                sipAdapter.setForcedBusyStatus(false); //setting back to original status
                return;
            }
            
            try {
                // Dismissal errors are swallowed so that the result is still shown and the
                // forced-busy state is still reset.
                if(diagnoseDialog != null && diagnoseDialog.isShowing()) {
                    diagnoseDialog.dismiss();
                }
            } catch (Exception ex){

            }

            // Cleared before the report check, so later resumes never restart the spinners, even
            // when no report came back.
            showSpinnerFlag = false;

            if (diagnosticReport != null) {
                setDiagnositicsValue(diagnosticReport);
            } else {
                // With no report only an error is logged; the spinners and rows stay as they are.
                LogAdapter.error("No Dignose Report Found");
            }
            sipAdapter.setForcedBusyStatus(false); //setting back to original status
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the dialog and the background run. It is cleared in onPostExecute on both
            // of its paths, or by the dialog's cancel button.
            sipAdapter.setForcedBusyStatus(true); //setting forced busy status for SIP
            if(diagnoseDialog == null || !diagnoseDialog.isShowing()) {
                diagnoseDialog = new MCCustomDialog(actContext, MCCustomDialog.ALERT_PROGRESS_DIALOG,
                        false, R.string.diagnose_title, R.string.diagnose_progress);
                diagnoseDialog.setConfirmationText(R.string.cancel);
                diagnoseDialog.setOnConfirmationListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCUtil.performClickVibrate();
                        // Cancel does not stop the background diagnose call. Its onPostExecute
                        // still runs later and clears the forced-busy state again. On tablets the
                        // host is told through OnDiagnoseCancel; on phones the activity is
                        // finished.
                        if(MobileCare.sIsTablet) {
                            diagnoseDialog.dismiss();
                            sipAdapter.setForcedBusyStatus(false); //setting back to original status
                            onDiagnoseCancelListener.onDiagnoseCancel();
                        } else {
                            diagnoseDialog.dismiss();
                            sipAdapter.setForcedBusyStatus(false); //setting back to original status
                            actContext.finish();
                        }
                    }
                });
                diagnoseDialog.show();
            }
        }

        @Override
        protected DiagnosticReport doInBackground(Void... params) {
            // Runs on a worker thread; the report is handed to onPostExecute on the UI thread.
            mMCController = MCController.getInstance();
            return  mMCController.diagnose(true);
        }
    }

    /**
     * Implemented by the host activity to take over when diagnosis is cancelled on a tablet.
     */
    public interface OnDiagnoseCancel {

        public void onDiagnoseCancel();
    }

}
