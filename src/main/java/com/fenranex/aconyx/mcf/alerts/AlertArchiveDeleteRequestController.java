/*
 * Runs one archive, unarchive or delete request for alerts off the main thread and reports the
 * outcome to an OnAlertArchiveDeleteListener. A progress dialog is shown in onPreExecute and
 * dismissed in onPostExecute. Between these, doInBackground picks the MCController call by
 * requestFor and records any exception in errorMessage, which onPostExecute checks before it looks
 * at the boolean result. Archive and unarchive use the single alert passed in, and delete uses the
 * list, so callers must supply the one their request type needs.
 */
package com.fenranex.aconyx.mcf.alerts;

import android.content.Context;
import android.os.AsyncTask;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.List;

/**
 * Send request to server to archive/unarchive/delete alert.
 */
public class AlertArchiveDeleteRequestController extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private int errorCode;
    private String errorMessage;
    private List<Alert> deleteAlertList;
    private MCCustomProgressDialog alertDialog;
    /**
     * Holds one of the RequestTypeAlert codes. Any other value makes no server call, so the task
     * ends with the generic failure message.
     */
    int requestFor;
    OnAlertArchiveDeleteListener onAlertArchivalListener;
    Alert archivalAlert;

    public interface RequestTypeAlert {
        int REQUEST_FOR_ARCHIVE_ALERT = 1;
        int REQUEST_FOR_UN_ARCHIVE_ALERT = 2;
        int REQUEST_FOR_DELETE_ALERT = 3;
    }

    public AlertArchiveDeleteRequestController(Context context, int requestFor, OnAlertArchiveDeleteListener listener, Alert alert, List<Alert> deleteAlertList) {
        this.errorCode = 0;
        this.errorMessage = null;
        this.context = context;
        this.requestFor = requestFor;
        this.onAlertArchivalListener = listener;
        this.archivalAlert = alert;
        this.deleteAlertList = deleteAlertList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A new dialog is made unless the one this task holds is already showing, so a second
        // dialog is not stacked on top of it.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new MCCustomProgressDialog(this.context, false, R.string.msg_check_archive_dialog);
            alertDialog.show();
        }
    }


    @Override
    protected Boolean doInBackground(Void[] objects) {
        // Stays false when no branch runs, such as a delete with a null list, and onPostExecute
        // then reports the generic failure.
        boolean result = false;
        try {
            if (requestFor == RequestTypeAlert.REQUEST_FOR_ARCHIVE_ALERT) {
                result = MCController.getInstance().archiveAlertThread(archivalAlert, true);
            } else if (requestFor == RequestTypeAlert.REQUEST_FOR_UN_ARCHIVE_ALERT) {
                result = MCController.getInstance().archiveAlertThread(archivalAlert, false);
            } else if (requestFor == RequestTypeAlert.REQUEST_FOR_DELETE_ALERT) {
                if (deleteAlertList != null) {
                    result = MCController.getInstance().deleteAlert(deleteAlertList);
                }
            }
        } catch (IOException e) {
            // Each catch leaves result false and sets errorMessage. Because errorMessage is then
            // non-null, onPostExecute reports the error instead of checking result.
            this.errorCode = 0;
            this.errorMessage = "Either server or network is not reachable.";
            e.printStackTrace();
        } catch (NetworkException e) {
            e.printStackTrace();
            this.errorCode = 0;
            this.errorMessage = "Network error";
        } catch (Exception e) {
            this.errorCode = 1;
            this.errorMessage = "Internal server error.";
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        String msg = "";
        // An error message takes precedence over the result. When the device is offline, the
        // exception text is replaced by an action-specific connectivity message. For example, an
        // archive request gives "Archive alert failed." followed by the advice to check
        // connectivity.
        if (errorMessage != null) {
            if (!MCUtil.isInternetConnected()) {
                if (requestFor == RequestTypeAlert.REQUEST_FOR_ARCHIVE_ALERT) {
                    msg = "Archive alert failed. ";
                } else if (requestFor == RequestTypeAlert.REQUEST_FOR_UN_ARCHIVE_ALERT) {
                    msg = "Unarchive alert failed. ";
                } else if (requestFor == RequestTypeAlert.REQUEST_FOR_DELETE_ALERT) {
                    msg = "Delete alert failed. ";
                }
                errorMessage = msg + " Please check your connectivity and try again later.";
            }
            onAlertArchivalListener.onFailure(errorMessage);
            return;
        }
        // This point is reached only when no exception occurred. The success callbacks receive the
        // same alert or list that was given to the constructor, and a false result gets the string
        // resource something_went_wrong.
        if (result) {
            if (requestFor == RequestTypeAlert.REQUEST_FOR_ARCHIVE_ALERT) {
                onAlertArchivalListener.onAlertArchiveSuccess(archivalAlert);
            } else if (requestFor == RequestTypeAlert.REQUEST_FOR_UN_ARCHIVE_ALERT) {
                onAlertArchivalListener.onAlertUnArchiveSuccess(archivalAlert);
            } else if (requestFor == RequestTypeAlert.REQUEST_FOR_DELETE_ALERT) {
                onAlertArchivalListener.onAlertsDeleteSuccess(deleteAlertList);
            }
        } else {
            onAlertArchivalListener.onFailure(context.getString(R.string.something_went_wrong));
        }
    }

}
