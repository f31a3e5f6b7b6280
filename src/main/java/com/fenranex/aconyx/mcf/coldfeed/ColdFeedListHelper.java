/*
 * Fetches one page of cold feed records for a patient in the background and hands the result to a
 * listener on the UI thread. doInBackground has MCController prepare a list request and adds a
 * message body carrying the page range, the patient id and the others value. It posts the request
 * as JSON and reads the array under message-body/cold-feed-data into ColdFeed objects. Failures
 * are recorded in errorID as a string resource id. onPostExecute turns errorID and the list into
 * exactly one onSuccess or onFailure call.
 */
package com.fenranex.aconyx.mcf.coldfeed;

import android.os.AsyncTask;
import android.support.annotation.StringRes;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.McfUtil;
import com.fenranex.aconyx.mcf.coldfeed.request.getColdfeed.ColdFeedListRequest;
import com.fenranex.aconyx.mcf.coldfeed.request.getColdfeed.MessageBody;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;
import com.fenranex.aconyx.mcf.network.NetworkAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColdFeedListHelper extends AsyncTask<Void, Void, List<ColdFeed>> {

    /**
     * 5000 ms, used both to build the NetworkAdapter and for the request itself.
     */
    private static final int CONNECTION_TIMEOUT = 5 * 1000;


    /**
     * Page size: startRange 0 gives endRange 15, and startRange 15 gives endRange 30.
     */
    public static final int COLD_FEED_BUCKET_SIZE = 15;


    private final OnColdFeedListReceiveListener listReceiveListener;
    private final int startRange, endRange;
    private final EChartPatientDetails eChartPatientDetails;

    /**
     * -1 means no error so far; any other value is a string resource id to report.
     */
    @StringRes
    private int errorID = -1;

    /**
     * Passed unchanged into the request's message body.
     */
    private int others ;

    public ColdFeedListHelper(EChartPatientDetails eChartPatientDetails, int startRange, int others, OnColdFeedListReceiveListener listReceiveListener) {
        this.startRange = startRange;
        this.endRange = startRange + COLD_FEED_BUCKET_SIZE;
        this.listReceiveListener = listReceiveListener;
        this.eChartPatientDetails = eChartPatientDetails;
        this.others = others ;
    }

    @Override
    protected List<ColdFeed> doInBackground(Void... voids) {
        NetworkAdapter mNetworkAdapter;
        List<ColdFeed> coldFeedList = null;
        ColdFeedListRequest mCloudRequest = new ColdFeedListRequest();
        MCController.getInstance().getColdfeedListRequest(mCloudRequest);
        // eChartPatientDetails must be non-null; this line is outside the try block.
        MessageBody mMessageBody = new MessageBody(startRange, endRange, eChartPatientDetails.getPatientId(), others);
        mCloudRequest.setMessageBody(mMessageBody);
        mNetworkAdapter = new NetworkAdapter(CONNECTION_TIMEOUT);

        JsonElement jsonElement = new GsonBuilder().registerTypeAdapterFactory(new McfUtil.NullToEmptyStringAdapterFactory()).create().toJsonTree(mCloudRequest);
        JsonObject coldFeedJsonObject = jsonElement.getAsJsonObject();
        JSONObject coldfeedJSONObject = null;
        try {
            // A null response leaves the list null and errorID at -1, which onPostExecute reports
            // as something_went_wrong.
            coldfeedJSONObject = mNetworkAdapter.executeGSONRequest(mCloudRequest.getServer(), coldFeedJsonObject, CONNECTION_TIMEOUT);
            if (coldfeedJSONObject != null) {
                try {
                    // org.json throws JSONException when a key is missing rather than returning
                    // null, so a missing message-body or cold-feed-data ends up in the catch
                    // below.
                    JSONObject parentMessageBody = coldfeedJSONObject.getJSONObject("message-body");
                    if (parentMessageBody != null) {
                        JSONArray historyjsonArray = parentMessageBody.getJSONArray("cold-feed-data");
                        if (historyjsonArray != null) {
                            Type coldFeedListType = new TypeToken<List<ColdFeed>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // The JSONArray's text is reparsed by Gson, and the TypeToken supplies
                            // the generic List<ColdFeed> type; an empty array yields an empty
                            // list, which counts as success.
                            coldFeedList = gson.fromJson("" + historyjsonArray, coldFeedListType);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorID = R.string.something_went_wrong;
                }
            }
        } catch (NetworkException | IOException e) {
            e.printStackTrace();
            errorID = R.string.global_err;
        } catch (Exception e) {
            e.printStackTrace();
            errorID = R.string.something_went_wrong;
        }
        return coldFeedList;
    }

    @Override
    protected void onPostExecute(List<ColdFeed> coldFeedList) {
        super.onPostExecute(coldFeedList);
        // errorID is checked first, so a recorded error is reported even when a list exists.
        if (errorID != -1) {
            listReceiveListener.onFailure(errorID);
        } else if (coldFeedList != null) {
            listReceiveListener.onSuccess(coldFeedList);
        } else {
            errorID = R.string.something_went_wrong;
            listReceiveListener.onFailure(errorID);
        }
    }

    /**
     * Exactly one of these methods is called per task, on the UI thread.
     */
    public interface OnColdFeedListReceiveListener {
        void onFailure(@StringRes int error);

        void onSuccess(List<ColdFeed> coldFeedsList);
    }
}
