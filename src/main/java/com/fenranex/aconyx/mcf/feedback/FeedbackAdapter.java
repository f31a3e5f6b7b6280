/*
 * Sends a user feedback report to a server. An optional local log file is uploaded first to the
 * server's upload path, and the string that upload returns goes into a JSON feedback message
 * posted to the server URL itself. The constructor fixes server, account, user and session for all
 * later calls, and setUploadLogPath may change the upload path before submitFeedback runs.
 * submitFeedback builds the message through getSubmitFeedbackJSONRequest and getFullJSONRequest,
 * then reads the reply with processSubmitFeedbackJSONResponse, reducing the outcome to a single
 * boolean.
 */
package com.fenranex.aconyx.mcf.feedback;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to submit the feedback of user to server
 */
public class FeedbackAdapter {
    /**
     * Per-request timeout passed to both the upload and the JSON call, while CONNECTION_TIMEOUT
     * goes to the NetworkAdapter constructor.
     */
    private static final int REQUEST_TIMEOUT = 20000;

    private static final int CONNECTION_TIMEOUT = 5000;

    private String mServer = null;
    private String mUploadLogPath=null;
    private String mAccountNo = null;
    private String mAppUser = null;
    private String mSessionId = null;

    private Context mContext = null;

    /**
     * @param context   Application Context
     * @param server    Server URL
     * @param accountNo Account no. of application
     * @param appUser   Application User
     * @param sessionId Session ID
     */
    public FeedbackAdapter(Context context, String server, String accountNo, String appUser, String sessionId) {
        mContext = context;
        // One trailing slash is removed so mServer + mUploadLogPath has a single slash, e.g.
        // "srv/api/" plus "/UploadLog" gives "srv/api/UploadLog"; only one slash is stripped, and
        // a null server throws NullPointerException here.
        if (server.endsWith("/")) {
            mServer = server.substring(0, server.length() - 1);
        } else {
            mServer = server;
        }
        mAccountNo = accountNo;
        mAppUser = appUser;
        mSessionId = sessionId;
        mUploadLogPath="/UploadLog";
    }
    public String getUploadLogPath() {
        return mUploadLogPath;
    }

    public void setUploadLogPath(String uploadLogPath) {
        // Ensures a leading slash so the path joins the trimmed server URL, e.g. "logs" becomes
        // "/logs"; a null argument throws NullPointerException, and a trailing slash in the
        // argument is kept.
        if(uploadLogPath.startsWith("/"))
        {
            mUploadLogPath = uploadLogPath;
        }
        else
        {
            mUploadLogPath = "/"+uploadLogPath;
        }
    }
    /**
     * @param issueType   Feedback category
     * @param description Feedback description
     * @param filePath    Log file path to attach
     * @return true if feedback submitted successfully, else false
     * @throws NetworkException
     * @throws IOException
     */
    public boolean submitFeedback(String issueType, String description, String filePath) throws NetworkException, IOException {
        // A new NetworkAdapter serves both the upload and the feedback request of this one call.
        NetworkAdapter networkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        // Upload and attach log file
        String logFilePath = "";
        LogAdapter.debug("Local LogFile: " + filePath);
        // With a null or empty path no upload happens and log-file-id is sent as an empty string.
        if (filePath != null && !filePath.equals("")) {
            // Blocks until the upload finishes; a NetworkException or IOException from it leaves
            // submitFeedback before any feedback message is sent.
            logFilePath = networkAdapter.uploadFile(mServer+mUploadLogPath, filePath, REQUEST_TIMEOUT);
            LogAdapter.debug("Server Logfile: " + logFilePath);
        }

        // JSON Request to submit feedback
        JSONObject request = getSubmitFeedbackJSONRequest(issueType, description, logFilePath);
        LogAdapter.debug("Send Feedback request: " + request.toString());
        // The feedback message goes to the server URL itself, not to the upload path.
        JSONObject response = networkAdapter.executeJSONRequest(mServer, request, REQUEST_TIMEOUT);
        boolean status = false;
        // A null response counts as failure, the same as a reply whose status is not success.
        if (response != null) {
            LogAdapter.debug("Send Feedback response: " + response.toString());
            status = processSubmitFeedbackJSONResponse(response);
        }

        return status;
    }

    /**
     * @param json Response to process
     * @return true if success, else false
     */
    private boolean processSubmitFeedbackJSONResponse(JSONObject json) {
        boolean status = false;
        try {

            // getString throws JSONException when message-type is missing, which the catch below
            // turns into false; only the type user-feedback-response is examined further.
            String messageType = json.getString("message-type");
            if (messageType != null && messageType.equals("user-feedback-response")) {
                JSONObject messageBody = json.getJSONObject("message-body");
                // optString gives an empty string rather than throwing when status is absent, so a
                // missing status yields false, as does a missing message-body through
                // getJSONObject; the comparison with "success" is case-sensitive.
                String statusString = messageBody.optString("status");

                if (statusString.equals("success")) {
                    status = true;
                }
            }
        } catch (JSONException e) {
            LogAdapter.trace("processSubmitFeedbackJSONResponse", e);
        }
        return status;
    }

    /**
     * @param issueType   Feedback category
     * @param description Feedback description
     * @param logFilePath Server id of the uploaded log file
     * @return feedback JSON request, or null if it could not be built
     */
    private JSONObject getSubmitFeedbackJSONRequest(String issueType, String description, String logFilePath) {
        JSONObject messageBody = new JSONObject();
        String appVersion = "";
        try {
            // If the package cannot be found the version is sent as an empty string instead of
            // failing the request.
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        JSONObject request=null;
        try {
            messageBody.put("user-name", mAppUser);
            messageBody.put("app-version", appVersion);
            messageBody.put("device-type", "ANDROID");
            messageBody.put("device-identifier", "ANDROID "+Build.MODEL);
            messageBody.put("device-os-version", Build.VERSION.RELEASE);
            messageBody.put("issue-type",issueType);
            messageBody.put("description",description);
            messageBody.put("log-file-id",logFilePath);
            // Every body built here is wrapped as a user-feedback message with the account, user
            // and session given to the constructor.
            request = getFullJSONRequest("user-feedback", mAccountNo, mAppUser, mSessionId, messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getSubmitFeedbackJSONRequest", e);
        }
        return request;
    }

    /**
     * Wraps a message body in the envelope fields also used by ServerUtilities for device
     * registration: type, version, priority, sender, session, account, id and times.
     */
    private static JSONObject getFullJSONRequest(String messageType, String accountNo, String appUser, String sessionId, JSONObject messageBody) throws JSONException {
        JSONObject request = new JSONObject();

        try {
            request.put("message-type", messageType);
            request.put("message-ver", "1.0");
            request.put("message-priority", "P1");
            request.put("message-from", appUser);
            request.put("session-id", sessionId);
            // The id, expiry date and timestamp each read the clock separately, so these three
            // decimal millisecond strings may differ slightly.
            request.put("message-id", "" + System.currentTimeMillis());
            request.put("message-expiry-date", "" + System.currentTimeMillis());
            request.put("message-timestamp", "" + System.currentTimeMillis());
            request.put("account-no", accountNo);
            request.put("message-body", messageBody);
        } catch (JSONException e) {
            LogAdapter.trace("getFullJSONRequest", e);
        }
        return request;
    }
}
