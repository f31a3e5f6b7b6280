/*
 * Shows a diagnostics screen that runs one network check in the background and fills a table of
 * results. On the first onStart the fragment binds its views through the activity and starts
 * SendDiagonoseRequesrAsyncTask, and while no result has arrived each onResume spins seven
 * placeholder icons. Before the check, the task marks the SIP adapter forced-busy and shows a
 * cancellable progress dialog. It then calls MCController.diagnose off the UI thread, and on the
 * UI thread hides the spinners and writes connectivity, connection type, signal strength and
 * latency figures. Finally it clears forced-busy and dismisses the dialog. Cancelling from the
 * dialog clears forced-busy and finishes the activity.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.diagnostics.DiagnosticReport;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.sip.SIPAdapter;

public class PreDiagnoseFragment extends Fragment {

    private TextView mTitleLeft;
    private TextView mTitleCentre;
    private TextView mUserConnectivity;
    private TextView mReachableConnection;
    private TextView mSignalStrength;
    private TextView mMcServerConnectivity;
    private TextView mMinimumServerReachability;
    private TextView mMaximumServerReachability;
    private TextView mAverageServerReachability;
    private ImageView mProgressBar1;
    private ImageView mProgressBar2;
    private ImageView mProgressBar31;
    private ImageView mProgressBar3;
    private ImageView mProgressBar4;
    private ImageView mProgressBar5;
    private ImageView mProgressBar6;

    private Activity actContext;
    /**
     * Filled by setDiagnositicsValue and never cleared; the task starts only once per fragment
     * instance, so it receives at most one report.
     */
    private final StringBuffer reachableConnectionData = new StringBuffer();
    private SendDiagonoseRequesrAsyncTask mAsyncTask;
    private MCController mMCController = null;
    /**
     * True until the task returns; onResume restarts the spinners only while it is true, so coming
     * back after the task has finished does not start them again.
     */
    private boolean showSpinnerFlag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pre_diagnostic_screen, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null only on the first start of this fragment instance. Later onStart calls, e.g. after
        // returning from the background, skip both the view lookup and a new diagnosis.
        if (mProgressBar1 == null) {
            initViews();
            mAsyncTask = new SendDiagonoseRequesrAsyncTask();
            mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onStart, so the progress views are already bound here.
        if (showSpinnerFlag)
            startProgressSpinnerAnimation();
    }

    /**
     * initialise views
     */
    private void initViews() {

        mTitleLeft = (TextView) actContext.findViewById(R.id.title_left_view);
        // Puts a back arrow to the left of the title text, 10 px from it.
        Drawable d = getResources().getDrawable(R.drawable.ic_arrow_back_white_black_24dp);
        mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        mTitleLeft.setCompoundDrawablePadding(10);
        mTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // Back finishes the whole activity; a task still running is handled by the
                // getActivity() check in onPostExecute.
                actContext.finish();
            }
        });

        mTitleCentre = (TextView) actContext.findViewById(R.id.title_centre_view);
        mTitleCentre.setText(R.string.diagnostic);

        mUserConnectivity = (TextView) actContext.findViewById(R.id.row_right_text1);
        mReachableConnection = (TextView) actContext.findViewById(R.id.row_right_text2);
        mSignalStrength = (TextView) actContext.findViewById(R.id.row_right_text31);
        mMcServerConnectivity = (TextView) actContext.findViewById(R.id.row_right_text3);
        mMinimumServerReachability = (TextView) actContext.findViewById(R.id.row_right_text4);
        mMaximumServerReachability = (TextView) actContext.findViewById(R.id.row_right_text5);
        mAverageServerReachability = (TextView) actContext.findViewById(R.id.row_right_text6);

        mProgressBar1 = (ImageView) actContext.findViewById(R.id.progressBar1);
        mProgressBar2 = (ImageView) actContext.findViewById(R.id.progressBar2);
        mProgressBar31 = (ImageView) actContext.findViewById(R.id.progressBar31);
        mProgressBar3 = (ImageView) actContext.findViewById(R.id.progressBar3);
        mProgressBar4 = (ImageView) actContext.findViewById(R.id.progressBar4);
        mProgressBar5 = (ImageView) actContext.findViewById(R.id.progressBar5);
        mProgressBar6 = (ImageView) actContext.findViewById(R.id.progressBar6);
    }

    private void startProgressSpinnerAnimation() {
        // One animation object shared by all seven icons: a full turn around each view's centre
        // (0.5, 0.5 relative to itself) every 3000 ms at constant speed, repeating indefinitely,
        // so the icons turn in step.
        RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(3000);
        mProgressBar1.setAnimation(animation);
        mProgressBar1.startAnimation(animation);

        mProgressBar2.setAnimation(animation);
        mProgressBar2.startAnimation(animation);
        mProgressBar31.setAnimation(animation);
        mProgressBar31.startAnimation(animation);
        mProgressBar3.setAnimation(animation);
        mProgressBar3.startAnimation(animation);
        mProgressBar4.setAnimation(animation);
        mProgressBar4.startAnimation(animation);
        mProgressBar5.setAnimation(animation);
        mProgressBar5.startAnimation(animation);
        mProgressBar6.setAnimation(animation);
        mProgressBar6.startAnimation(animation);

    }

    /**
     * set diagnostics values to views
     */
    private void setDiagnositicsValue(DiagnosticReport diagnosticReport) {

        // Each spinner is hidden and its animation detached before the result rows are made
        // visible.
        mProgressBar1.setVisibility(View.GONE);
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

        // set user connectivity values
        if (diagnosticReport.getConnectionStatus()) {
            mUserConnectivity.setText(R.string.available);
        } else {
            mUserConnectivity.setText(getString(R.string.not_available));
        }
        mUserConnectivity.setVisibility(View.VISIBLE);

        // set reachable connection values
        reachableConnectionData.append(diagnosticReport.getConnectionType());
        // The connection subtype is added after a slash only when the type equals the
        // R.string.mobile text, ignoring case; any other type is shown alone.
        if (diagnosticReport.getConnectionType().equalsIgnoreCase(actContext.getString(R.string.mobile))) {
            reachableConnectionData.append("/" + diagnosticReport.getConnectionSubType());
        }
        mReachableConnection.setText(reachableConnectionData);
        mReachableConnection.setVisibility(View.VISIBLE);

        // set signal strength values
        mSignalStrength.setText(diagnosticReport.getSignalStrength());
        mSignalStrength.setVisibility(View.VISIBLE);

        // set MC server connectivity values
        if (diagnosticReport.getHighestLatencyTimeMs() > 0) {
            // The server counts as available only when the highest latency is above zero; a report
            // with 0 ms shows not available.
            mMcServerConnectivity.setText(R.string.available);
        } else {
            mMcServerConnectivity.setText(R.string.not_available);
        }
        mMcServerConnectivity.setVisibility(View.VISIBLE);

        // set minimum reachability values
        mMinimumServerReachability.setText(diagnosticReport.getLowestLatencyTimeMs() + actContext.getString(R.string.ms));
        // Each latency is shown as the raw millisecond number with the R.string.ms text appended
        // directly, without added spacing.
        mMinimumServerReachability.setVisibility(View.VISIBLE);

        // set maximum reachability values
        mMaximumServerReachability.setText(diagnosticReport.getHighestLatencyTimeMs() + actContext.getString(R.string.ms));
        mMaximumServerReachability.setVisibility(View.VISIBLE);

        // set average reachability values
        mAverageServerReachability.setText(diagnosticReport.getAverageLatencyTimeMs() + actContext.getString(R.string.ms));
        mAverageServerReachability.setVisibility(View.VISIBLE);
    }

    /**
     * AsyncTask class to run the diagnostics.
     */
    public class SendDiagonoseRequesrAsyncTask extends
            AsyncTask<Void, Void, DiagnosticReport> {
        /**
         * Created in onPreExecute and dismissed either by onPostExecute or by its own cancel
         * button.
         */
        MCCustomDialog diagnoseDialog;

        /**
         * Taken when the task is constructed in onStart, so actContext is already set from
         * onAttach.
         */
        SIPAdapter sipAdapter = SIPAdapter.getInstance(actContext);

        @Override
        protected DiagnosticReport doInBackground(Void... params) {

            // Pool threads are reused and a thread keeps its Looper after quit, so prepare is
            // called only when none exists; calling Looper.prepare twice on one thread throws.
            mMCController = MCController.getInstance();
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            DiagnosticReport mRep = mMCController.diagnose(false);
            if (Looper.myLooper() != null) {
                Looper.myLooper().quit();
            }
            return mRep;
        }

        @Override
        protected void onPostExecute(DiagnosticReport diagnosticReport) {
            super.onPostExecute(diagnosticReport);
            // If the fragment is no longer attached, the method returns before any view is
            // touched; forced-busy status is still cleared. The dialog went with its activity.
            if (getActivity() == null) {
                sipAdapter.setForcedBusyStatus(false);
                return;
            }
            // Set even when the report is null. In that case only an error is logged, and the
            // spinners are neither hidden nor restarted by later onResume calls.
            showSpinnerFlag = false;
            if (diagnosticReport != null) {
                setDiagnositicsValue(diagnosticReport);
            } else {

                LogAdapter.error("No Dignose Report Found");

            }

            sipAdapter.setForcedBusyStatus(false);
            if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
                diagnoseDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Set before the dialog check, so forced-busy is turned on even if onPreExecute
            // returns early.
            sipAdapter.setForcedBusyStatus(true);
            if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
                return;
            }

            diagnoseDialog = new MCCustomDialog(actContext,
                    MCCustomDialog.ALERT_PROGRESS_DIALOG, false,
                    R.string.diagnose_title, R.string.diagnose_progress);
            diagnoseDialog.setConfirmationText(R.string.cancel);
            // Cancel dismisses the dialog, clears forced-busy and finishes the activity. It does
            // not stop the background diagnosis, whose onPostExecute clears forced-busy again when
            // it finishes.
            diagnoseDialog.setOnConfirmationListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MCUtil.performClickVibrate();
                    diagnoseDialog.dismiss();
                    sipAdapter.setForcedBusyStatus(false);
                    actContext.finish();
                }
            });
            diagnoseDialog.show();
        }

    }
}
