/*
 * Uploads an image file from the device for a patient as a cold feed, in two network steps, and
 * reports the outcome to a listener. onPreExecute calls uploading() before any work starts.
 * doInBackground first uploads the file to the server's /UploadColdFeedImage path, with the
 * patient id, MRN and account number as query parameters. If that returns a non-empty string, it
 * sends a second JSON request whose message body carries that string. The result is true only when
 * the second response has a message-body status equal to "success", ignoring case. onPostExecute
 * then calls exactly one of onSuccess or onFailure.
 */
package com.fenranex.aconyx.mcf.coldfeed;

import android.os.AsyncTask;
import android.support.annotation.StringRes;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.coldfeed.request.uploadColdfeed.ColdFeedUploadRequest;
import com.fenranex.aconyx.mcf.coldfeed.request.uploadColdfeed.MessageBody;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ColdFeedUploadHelper extends AsyncTask<Void, Void, Boolean> {

    private final OnColdFeedUploadListener coldFeedUploadListener;
    public static final String UPLOAD_COLD_FEED_IMAGE_PATH = "/UploadColdFeedImage";

    /**
     * -1 means no error so far; any other value is a string resource id to report.
     */
    private int error = -1;

    private String imageFilePathFromDevice;
    private static final int CONNECTION_TIMEOUT = 5 * 1000;
    private final EChartPatientDetails patientDetails;

    public ColdFeedUploadHelper(String imageFilePathFromDevice, EChartPatientDetails patientDetails, OnColdFeedUploadListener coldFeedUploadListener) {
        this.imageFilePathFromDevice = imageFilePathFromDevice;
        this.coldFeedUploadListener = coldFeedUploadListener;
        this.patientDetails = patientDetails;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        coldFeedUploadListener.uploading();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        ColdFeedUploadRequest mCloudRequest = new ColdFeedUploadRequest();
        MCController.getInstance().getColdfeedUploadRequest(mCloudRequest);
        NetworkAdapter mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);
        // Stays false unless the second response reports success, so a skipped or non-success step
        // yields false with no error set.
        Boolean mIsfileUploadStatus = false;
        try {

            // With server S, the URL becomes
            // S/UploadColdFeedImage?patientId=<id>&mrn=<mrn>&accId=<account>.
            String requestLinkForFileUpload = mCloudRequest.getServer() + UPLOAD_COLD_FEED_IMAGE_PATH + "?patientId=" + patientDetails.getPatientId() + "&mrn=" + patientDetails.getPatientMRN() + "&accId=" + MCController.getInstance().getmAccountNo();

            // A null or empty return skips the second request, and onPostExecute then reports
            // something_went_wrong.
            String mUploadFileUrl = mNetworkAdapter.uploadFile(requestLinkForFileUpload, imageFilePathFromDevice, CONNECTION_TIMEOUT);

            LogAdapter.debug("ColdFeed upload File response :" + mUploadFileUrl);

            if (mUploadFileUrl != null && !mUploadFileUrl.equalsIgnoreCase("")) {
                // A second request object is prepared by the controller for the create call,
                // separate from the one used only to build the upload URL.
                ColdFeedUploadRequest fileNameRequest = new ColdFeedUploadRequest();
                MCController.getInstance().getColdfeedUploadRequest(fileNameRequest);
                MessageBody mMessageBody = new MessageBody(mUploadFileUrl);
                fileNameRequest.setMessageBody(mMessageBody);
                GsonBuilder gsonBuilder = new GsonBuilder();
                JsonElement jsonElement = gsonBuilder.registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory()).create().toJsonTree(fileNameRequest);
                JsonObject updateColdFeedJsonInp = jsonElement.getAsJsonObject();
                LogAdapter.debug("ColdFeed upload request :" + updateColdFeedJsonInp);
                JSONObject createColdFeedJsonObject = mNetworkAdapter.executeGSONRequest(fileNameRequest.getServer(), updateColdFeedJsonInp, CONNECTION_TIMEOUT);
                LogAdapter.debug("ColdFeed upload response :" + createColdFeedJsonObject);

                if (createColdFeedJsonObject != null) {
                    try {
                        // getJSONObject and getString throw JSONException on a missing key, and
                        // that case maps to something_went_wrong.
                        JSONObject parentMessageBody = createColdFeedJsonObject.getJSONObject("message-body");
                        if (parentMessageBody != null) {
                            String status = parentMessageBody.getString("status");
                            // "SUCCESS" also passes; any other status leaves the result false.
                            if (status != null && status.equalsIgnoreCase("success")) {
                                mIsfileUploadStatus = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = R.string.something_went_wrong;
                    }
                }
            }
        } catch (NetworkException | IOException e) {
            e.printStackTrace();
            error = R.string.global_err;
        } catch (Exception e) {
            e.printStackTrace();
            error = R.string.something_went_wrong;
        }
        return mIsfileUploadStatus;
    }

    @Override
    protected void onPostExecute(Boolean fileUploadStatus) {
        super.onPostExecute(fileUploadStatus);
        // A recorded error wins; otherwise false becomes a something_went_wrong failure.
        if (error != -1) {
            coldFeedUploadListener.onFailure(error);
        } else if (fileUploadStatus) {
            coldFeedUploadListener.onSuccess();
        } else {
            error = R.string.something_went_wrong;
            coldFeedUploadListener.onFailure(error);
        }
    }

    /**
     * uploading() is called on the UI thread before the background work; afterwards exactly one of
     * onSuccess or onFailure follows.
     */
    public interface OnColdFeedUploadListener {
        void uploading();

        void onSuccess();

        void onFailure(@StringRes int error);
    }
}
