/*
 * Lists on-call schedules, one row per OnCallSchedule, and lets the user act on each row. getView
 * reuses rows through an OnCallListHolder in the view tag, bindView fills the shift name and start
 * and end times, and setwsitchStatus turns the schedule's switch status into a status label and an
 * action label. A click on the action label is routed by that label's text. A switch request goes
 * to the contact-select callback or the contact screen, while cancel and OK run CancelShedule or
 * AckScheduleResponse on the thread pool. When either task gets a "success" reply, the list
 * refreshes through the callback or by reopening the on-call screen.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCStaticClasses.OnCallListHolder;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAllContact;
import com.fenranex.aconyx.mc.view.MCOnCall;
import com.fenranex.aconyx.mc.view.fragments.OnCallFragment;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.oncall.OnCallSchedule;

import java.io.IOException;
import java.util.ArrayList;

/**
 * <br>
 * <p>
 * <b> ADAPTER - McOnCallListAdapter</b>
 * <p>
 * This adapter is data binded to the on call listview which is responsible for showing schedule on call List.
 * <p>
 */

public class McOnCallListAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every instance; each constructor call replaces it with the
     * inflater of the newest activity.
     */
    private static LayoutInflater inflater = null;
    private final ArrayList<OnCallSchedule> mData;
    private final Activity mActivity;
    /**
     * May be null; the tasks then reopen the on-call screen through MCOnCall instead of asking the
     * host to refresh.
     */
    private OnCallFragment.OnOCListRefreshListener mOcListCallBack;
    /**
     * May be null; a switch click then opens MCAllContact for the schedule instead.
     */
    private OnCallFragment.OnContactSelectListener mContactSelCallBack;

    /**
     * Instantiates a new mc on call list adapter.
     *
     * @param activity        the current activity
     * @param onCallScheduleArrList the arraylist object which contains all the on call schedule details
     */

    public McOnCallListAdapter(Activity activity, ArrayList<OnCallSchedule> onCallScheduleArrList,
                               OnCallFragment.OnOCListRefreshListener ocListRefresh,
                               OnCallFragment.OnContactSelectListener contactSelectListener) {


        this.mData = onCallScheduleArrList;
        this.mActivity = activity;
        this.mOcListCallBack = ocListRefresh;
        this.mContactSelCallBack = contactSelectListener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        int ocSize = 0;
        if (mData != null) {
            ocSize = mData.size();
        }
        return ocSize;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the schedule; the data is read straight from
        // mData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View rowView;
        final OnCallSchedule ocScheduleRowData = mData.get(position);

        if (view == null) {
            rowView = inflater.inflate(R.layout.oncall_list_row, null);
        } else {
            rowView = view;
        }

        OnCallListHolder listRowHolder = (OnCallListHolder) rowView.getTag();

        if (listRowHolder == null) {
            listRowHolder = new OnCallListHolder();
            initializeView(listRowHolder, rowView);
        }

        bindView(listRowHolder, ocScheduleRowData);
        final OnCallListHolder finallistRowHolder = listRowHolder;
        // A new listener is set on every bind, replacing the one from the row's previous position,
        // so a click always acts on the schedule bound last.
        listRowHolder.onCallSwitchOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // The action is picked by comparing the label text, ignoring case, with the
                // localized strings setwsitchStatus wrote. An empty label, as for an ended
                // schedule with no switch, matches none and does nothing.
                if (finallistRowHolder.onCallSwitchOption.getText().toString()
                        .equalsIgnoreCase(mActivity.getString(R.string.lbl_switch))) {
                    if (mContactSelCallBack != null) {
                        // The host receives the schedule id; without a host callback the contact
                        // screen opens with the calling activity's class name, the value 5 and the
                        // schedule id.
                        mContactSelCallBack.onContactSelectListener(ocScheduleRowData.getScheduleId());
                    } else {
                        MCAllContact.actionMCAllContact(mActivity, mActivity.getClass().getName(),
                                5, ocScheduleRowData.getScheduleId());
                    }

                } else if (finallistRowHolder.onCallSwitchOption.getText().toString()
                        .equalsIgnoreCase(mActivity.getString(R.string.cancel))) {
                    // THREAD_POOL_EXECUTOR lets the request run in parallel with other AsyncTasks
                    // instead of queuing on the default serial executor.
                    new CancelShedule().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            ocScheduleRowData.getScheduleId());
                } else if (finallistRowHolder.onCallSwitchOption.getText().toString()
                        .equalsIgnoreCase(mActivity.getString(R.string.ok))) {
                    // The label reads OK only for switch status 1 or 2, and that status is handed
                    // to ackSwitchSchedule along with the schedule id.
                    new AckScheduleResponse(ocScheduleRowData.getSwitchStatus())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ocScheduleRowData.getScheduleId());
                }
            }
        });
        return rowView;
    }

    private void bindView(OnCallListHolder listRowHolder, OnCallSchedule ocScheduleRowData) {
        listRowHolder.onCallShiftName.setText(ocScheduleRowData.getShiftName());
        // Produces lines such as "From <date>, <time>" and "To <date>, <time>", with date and time
        // formatted separately by MCFHelper from the same timestamp.
        listRowHolder.onCallScheduleStart.setText(mActivity.getString(R.string.from_colon) + " "
                + MCFHelper.getInstance(mActivity).getOnCallDate(ocScheduleRowData.getScheduleStart())
                + ", " + MCFHelper.getInstance(mActivity)
                .getOnCallTime(ocScheduleRowData.getScheduleStart()));
        listRowHolder.onCallScheduleEnd.setText(mActivity.getString(R.string.lbl_to) + " "
                + MCFHelper.getInstance(mActivity).getOnCallDate(ocScheduleRowData.getScheduleEnd())
                + ", " + MCFHelper.getInstance(mActivity)
                .getOnCallTime(ocScheduleRowData.getScheduleEnd()));

        // to show switch status and option to switch and approve.
        setwsitchStatus(listRowHolder, ocScheduleRowData);

    }

    private void setwsitchStatus(OnCallListHolder listRowHolder, OnCallSchedule ocScheduleRowData) {
        // Everything is made visible first because a recycled row may have been hidden by the -2
        // case for an earlier schedule.
        listRowHolder.onCallSwitchOption.setVisibility(View.VISIBLE);
        listRowHolder.onCallScheduleEnd.setVisibility(View.VISIBLE);
        listRowHolder.onCallScheduleStart.setVisibility(View.VISIBLE);
        listRowHolder.onCallSwitchStatus.setVisibility(View.VISIBLE);
        switch (ocScheduleRowData.getSwitchStatus()) {

            case -2:
                // no on-call scheduled
                listRowHolder.onCallShiftName.setText(mActivity.getString(R.string.no_oc_scheduled));
                // INVISIBLE rather than GONE keeps these views' space, so the row keeps the same
                // layout as a scheduled row.
                listRowHolder.onCallSwitchOption.setVisibility(View.INVISIBLE);
                listRowHolder.onCallScheduleEnd.setVisibility(View.INVISIBLE);
                listRowHolder.onCallScheduleStart.setVisibility(View.INVISIBLE);
                listRowHolder.onCallSwitchStatus.setVisibility(View.INVISIBLE);
                break;
            case -1:
                // no switch applied; offer a switch while the schedule has not ended
                listRowHolder.onCallSwitchStatus.setText("");
                // The end time is compared with System.currentTimeMillis, so it is in
                // milliseconds. A schedule ending an hour from now shows the switch label, while
                // one that has ended shows a blank label that clicks ignore.
                if (ocScheduleRowData.getScheduleEnd() > System.currentTimeMillis()) {
                    listRowHolder.onCallSwitchOption.setText(mActivity.getString(R.string.lbl_switch));
                    listRowHolder.onCallSwitchStatus.setText("");
                } else {
                    listRowHolder.onCallSwitchOption.setText("");
                    listRowHolder.onCallSwitchStatus.setText("");
                }
                break;
            case 0:
                // show to pending
                listRowHolder.onCallSwitchStatus.setText(mActivity.getString(R.string.lbl_switch_pending));
                // Pending, accepted and declined each set their own status colour; case -1 leaves
                // the colour alone but empties the text.
                listRowHolder.onCallSwitchStatus.setTextColor(mActivity.getResources().getColor(R.color.dark_yellow));
                // set option to cancel schedule
                listRowHolder.onCallSwitchOption.setText(mActivity.getString(R.string.cancel));
                break;
            case 1:
                // show accepted
                listRowHolder.onCallSwitchStatus.setText(mActivity.getString(R.string.accepted));
                listRowHolder.onCallSwitchStatus.setTextColor(mActivity.getResources().getColor(R.color.green));
                // set option to OK
                listRowHolder.onCallSwitchOption.setText(mActivity.getString(R.string.ok));
                break;
            case 2:
                // show declined
                listRowHolder.onCallSwitchStatus.setText(mActivity.getString(R.string.declined));
                listRowHolder.onCallSwitchStatus.setTextColor(mActivity.getResources().getColor(R.color.red));
                // set option to OK
                listRowHolder.onCallSwitchOption.setText(mActivity.getString(R.string.ok));
                break;
        }
        // Applied after the switch, so the action label gets the same colour for every status.
        listRowHolder.onCallSwitchOption.setTextColor(mActivity.getResources().getColor(R.color.header_bg));

    }

    private void initializeView(OnCallListHolder listRowHolder, View rowView) {
        listRowHolder.onCallShiftName = (TextView) rowView.findViewById(R.id.oncall_shift_name);
        listRowHolder.onCallScheduleStart = (TextView) rowView.findViewById(R.id.oncall_start);
        listRowHolder.onCallScheduleEnd = (TextView) rowView.findViewById(R.id.oncall_end);
        listRowHolder.onCallSwitchStatus = (TextView) rowView.findViewById(R.id.oncall_switch_status);
        listRowHolder.onCallSwitchOption = (TextView) rowView.findViewById(R.id.oncall_switch_option);
        rowView.setTag(listRowHolder);

    }

    /**
     * Runs MCController.cancelSchedule for the schedule id passed to execute; the click handler
     * starts it only when the row shows a pending switch. onPreExecute shows a progress dialog,
     * and doInBackground records failures in the fields below. onPostExecute then reports through
     * toasts and refreshes the list on a "success" reply.
     */
    public class CancelShedule extends AsyncTask<String, Void, String> {
        private String status = null;
        private int errorCode = 0;
        private String errorMessage = null;
        /**
         * Cleared on a session timeout, which makes onPostExecute leave the progress dialog
         * undismissed.
         */
        private boolean isDialogVisible = true;
        private MCCustomProgressDialog mPopulateContactDialog;

        @Override
        protected String doInBackground(String... params) {

            try {
                // Stays null when either exception is caught, which onPostExecute treats as a
                // failed cancel.
                status = MCController.getInstance().cancelSchedule(params[0]);

            } catch (NetworkException networkException) {
                networkException.printStackTrace();

                // Both catch blocks set errorCode to 0, so errors are reported with the
                // server-connection message plus the recorded reason text.
                errorCode = 0;
                errorMessage = "NetworkException";
                if (networkException.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    isDialogVisible = false;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
                errorCode = 0;
                errorMessage = "UnknownHostException";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A caught exception gives an error toast here, and the null result below adds the
            // cancel-failed toast, so a failure shows two toasts.
            if (errorMessage != null) {

                if (errorCode > 0) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.oc_cancel_fail)
                                    + "\n" + mActivity.getString(R.string.errorCode)
                                    + " " + errorCode + mActivity.getString(R.string.reason)
                                    + errorMessage,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.server_connection_error)
                                    + mActivity.getString(R.string.reason) + errorMessage,
                            Toast.LENGTH_LONG).show();
                }

            }
            // Only the exact reply "success" counts; any other text or null shows the failure
            // toast.
            if (result != null && result.equals("success")) {
                Toast.makeText(mActivity, mActivity.getString(R.string.oc_cancel_success),
                        Toast.LENGTH_LONG).show();
                if (mOcListCallBack != null) {
                    mOcListCallBack.onOCListRefreshListener();
                } else {
                    MCOnCall.actionOnCall(mActivity, mActivity.getClass().getName());
                }
            } else
                Toast.makeText(mActivity, mActivity.getString(R.string.oc_cancel_fail),
                        Toast.LENGTH_LONG).show();
            // Dismissed after the toasts; skipped when isDialogVisible was cleared on a session
            // timeout.
            if (isDialogVisible && (mPopulateContactDialog != null)) {
                if (mPopulateContactDialog.isShowing()) {
                    mPopulateContactDialog.dismiss();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if ((mPopulateContactDialog != null) && (mPopulateContactDialog.isShowing())) {
                return;
            }
            // Created and shown on the UI thread before doInBackground starts, and dismissed in
            // onPostExecute.
            mPopulateContactDialog = new MCCustomProgressDialog(mActivity, false,
                    R.string.cancel_schedule_progress);
            mPopulateContactDialog.show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Sends ackSwitchSchedule for the schedule id passed to execute, following the same flow as
     * CancelShedule but with the acknowledge toasts and progress text.
     */
    public class AckScheduleResponse extends AsyncTask<String, Void, String> {
        private String status = null;
        private int errorCode = 0;
        private String errorMessage = null;
        private boolean isDialogVisible = true;
        private MCCustomProgressDialog mPopulateContactDialog;
        /**
         * Kept final and set in the constructor, since doInBackground receives only the schedule
         * id through execute.
         */
        private final int switchStatus;

        public AckScheduleResponse(int switchStatus) {
            this.switchStatus = switchStatus;

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // status stays null on an exception, so onPostExecute also shows the
                // acknowledge-failed toast.
                status = MCController.getInstance().ackSwitchSchedule(params[0], switchStatus);

            } catch (NetworkException networkException) {
                networkException.printStackTrace();

                errorCode = 0;
                errorMessage = "NetworkException";
                // A session timeout clears isDialogVisible, so the progress dialog is left showing
                // after onPostExecute.
                if (networkException.getErrorCode() == NetworkAdapter.SESSION_TIMEOUT_ERROR) {
                    isDialogVisible = false;
                }

            } catch (IOException exception) {
                exception.printStackTrace();
                errorCode = 0;
                errorMessage = "UnknownHostException";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (errorMessage != null) {

                if (errorCode > 0) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.oc_acknowledge_fail)
                                    + "\n" + mActivity.getString(R.string.errorCode)
                                    + " " + errorCode + mActivity.getString(R.string.reason)
                                    + errorMessage,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.server_connection_error)
                                    + mActivity.getString(R.string.reason) + errorMessage,
                            Toast.LENGTH_LONG).show();
                }

            }
            // On "success" the list refreshes through the host callback when one was given, or
            // else MCOnCall reopens with this activity's class name.
            if (result != null && result.equals("success")) {
                Toast.makeText(mActivity, mActivity.getString(R.string.oc_acknowledge_success),
                        Toast.LENGTH_LONG).show();
                if (mOcListCallBack != null) {
                    mOcListCallBack.onOCListRefreshListener();
                } else {
                    MCOnCall.actionOnCall(mActivity, mActivity.getClass().getName());
                }
            } else
                Toast.makeText(mActivity, mActivity.getString(R.string.oc_acknowledge_fail),
                        Toast.LENGTH_LONG).show();
            // The dismiss runs only if the dialog was created and no session timeout was seen.
            if (isDialogVisible && (mPopulateContactDialog != null)) {

                if (mPopulateContactDialog.isShowing()) {
                    mPopulateContactDialog.dismiss();
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ((mPopulateContactDialog != null) && (mPopulateContactDialog.isShowing())) {
                return;
            }
            // Uses ack_schedule_progress as its message, so the dialog text differs from the
            // cancel task's.
            mPopulateContactDialog = new MCCustomProgressDialog(mActivity, false,
                    R.string.ack_schedule_progress);
            mPopulateContactDialog.show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

}
