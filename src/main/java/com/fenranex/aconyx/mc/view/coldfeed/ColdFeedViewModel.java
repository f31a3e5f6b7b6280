/*
 * Holds one list of cold feeds, loads it page by page and runs uploads. Each load builds a
 * ColdFeedListHelper task on the thread pool. The task's result replaces or extends
 * latestColdFeeds, which is then posted to totalColdFeeds. The parameters of the last load are
 * kept so that fetchNextColdFeeds can request the following page from the current size. A
 * successful upload sets isUpdated to true, which the tabs observe to reload.
 */
package com.fenranex.aconyx.mc.view.coldfeed;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.AsyncTask;
import android.support.annotation.StringRes;
import android.util.Log;

import com.fenranex.aconyx.mcf.coldfeed.ColdFeed;
import com.fenranex.aconyx.mcf.coldfeed.ColdFeedListHelper;
import com.fenranex.aconyx.mcf.coldfeed.ColdFeedUploadHelper;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;

import java.util.ArrayList;
import java.util.List;

public class ColdFeedViewModel extends ViewModel {

    private static final String TAG = "ColdFeedViewModel";
    private final MutableLiveData<List<ColdFeed>> totalColdFeeds = new MutableLiveData<>();
    /**
     * The same list object is posted every time, so observers get the same reference;
     * ColdFeedItemFragment copies it.
     */
    private final List<ColdFeed> latestColdFeeds = new ArrayList<>();
    private AsyncTask<Void, Void, List<ColdFeed>> coldFeedTask;
    private EChartPatientDetails patientDetails;
    /**
     * Starts at 0 and is also set from the list size when paging; update() always starts from 0.
     */
    private int startFrom = 0;
    private boolean isOthersFlow;
    private MutableLiveData<Boolean> isUpdated = new MutableLiveData<>();
    private ColdFeedUploadHelper coldFeedUploadTask;


    private void fetchColdFeed(EChartPatientDetails patientDetails, int startFrom, boolean isOthersFlow, final boolean isNext) {
        this.patientDetails = patientDetails;
        this.startFrom = startFrom;
        this.isOthersFlow = isOthersFlow;

        // The others flag is passed to the helper as 1 or 0.
        coldFeedTask = new ColdFeedListHelper(
                patientDetails,
                startFrom,
                isOthersFlow ? 1 : 0,
                new ColdFeedListHelper.OnColdFeedListReceiveListener() {
                    @Override
                    public void onSuccess(List<ColdFeed> coldFeeds) {

                        // A next page is appended; any other load replaces the list, which is why
                        // update() restarts from 0.
                        if (isNext)
                            latestColdFeeds.addAll(coldFeeds);
                        else {
                            latestColdFeeds.clear();
                            latestColdFeeds.addAll(coldFeeds);
                        }
                        // postValue works from any thread, whichever thread the helper calls back
                        // on.
                        totalColdFeeds.postValue(latestColdFeeds);
                    }

                    @Override
                    public void onFailure(int errorMessageRes) {
                        Log.d(TAG, "onFailure: ");
                        // On failure the unchanged list is posted anyway, so observers still get a
                        // callback and can hide their progress.
                        totalColdFeeds.postValue(latestColdFeeds);
                    }
                });
        coldFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getColdFeed(EChartPatientDetails patientDetails, boolean isOthersFlow) {
        // Loads only while nothing has been posted; later calls, for example from a recreated tab,
        // keep the current list.
        if (totalColdFeeds.getValue() == null)
            update(patientDetails, isOthersFlow);
    }

    public void update(EChartPatientDetails patientDetails, boolean isOthersFlow) {
        fetchColdFeed(patientDetails, 0, isOthersFlow, false);
    }

    public void fetchNextColdFeeds() {
        // Needs an earlier post, or getValue returns null and this throws. With 15 items loaded,
        // the next request starts at 15.
        int size = totalColdFeeds.getValue().size();
        fetchColdFeed(patientDetails, size, isOthersFlow, true);
    }

    public void uploadColdFeed(EChartPatientDetails patientDetails, String filePath, ColdFeedUploadHelper.OnColdFeedUploadListener listener) {
        coldFeedUploadTask = new ColdFeedUploadHelper(filePath, patientDetails, new ColdFeedUploadHelper.OnColdFeedUploadListener() {
            @Override
            public void onSuccess() {
                // setValue must run on the main thread, so this relies on the upload helper
                // calling onSuccess there; the flag is raised before the caller's listener runs.
                isUpdated.setValue(true);
                listener.onSuccess();
            }

            @Override
            public void onFailure(@StringRes int errorMessageRes) {
                listener.onFailure(errorMessageRes);
            }

            @Override
            public void uploading() {
                listener.uploading();
            }

        });
        coldFeedUploadTask.execute();
    }

    public MutableLiveData<List<ColdFeed>> getTotalColdFeeds() {
        return totalColdFeeds;
    }

    public MutableLiveData<Boolean> getIsUpdated() {
        return isUpdated;
    }
}
