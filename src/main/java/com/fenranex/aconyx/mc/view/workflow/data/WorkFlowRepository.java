/*
 * Fetches a family's workflows through a WorkFlowAdapter and keeps the clinical and historical
 * lists from one response in memory. getClinicalWorkFlows and getHistoricalWorkFlows each fetch
 * only when their own list is null, and any successful fetch fills both lists, so the other getter
 * then answers from memory unless its list came back null. The cache ignores familyId, so a
 * different family gets the cached lists until clearWorkflows runs. Calls made before the first
 * response arrives each start a fetch, and the last response to arrive sets both lists. The
 * assessment, reason and submit methods pass straight through to the adapter and leave the cache
 * alone.
 */
package com.fenranex.aconyx.mc.view.workflow.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenranex.aconyx.mc.MCStorage;
import com.fenranex.aconyx.mcf.workflow.WorkFlowAdapter;
import com.fenranex.aconyx.mcf.workflow.WorkFlowDataSource;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

import java.util.List;

/**
 * Concrete implementation to load workflow from the data sources into a cache
 * and the web service.
 */
public class WorkFlowRepository implements WorkFlowDataSource {

    private final MCStorage storage;
    private final WorkFlowAdapter adapter;
    /**
     * Null means not loaded; both lists are assigned together from a single response.
     */
    private List<ClinicalWorkflow> clinicalWorkflowList;
    private List<ClinicalWorkflow> historicalWorkflowList;

    public WorkFlowRepository(MCStorage storage, WorkFlowAdapter adapter) {
        this.storage = storage;
        this.adapter = adapter;
    }

    public void clearWorkflows() {
        clinicalWorkflowList = null;
        historicalWorkflowList = null;
    }

    @Override
    public void getWorkFlows(@NonNull String familyId, @NonNull final LoadWorkFlowsCallback callback) {
        // Always goes to the adapter; only the two getters below consult the cache.
        adapter.getWorkFlows(familyId, callback);
    }

    public void getClinicalWorkFlows(@NonNull String familyId, @NonNull final LoadClinicalWorkFlowsCallback callback) {

        if (clinicalWorkflowList == null) {
            getWorkFlows(familyId, new LoadWorkFlowsCallback() {
                @Override
                public void onWorkFlowLoaded(List<ClinicalWorkflow> clinicalWorkflows, List<ClinicalWorkflow> historicalWorkflows) {
                    // Stores both lists so a later getHistoricalWorkFlows call can skip its own
                    // fetch.
                    clinicalWorkflowList = clinicalWorkflows;
                    historicalWorkflowList = historicalWorkflows;
                    callback.onWorkFlowLoaded(clinicalWorkflowList);
                }

                @Override
                public void onFailure() {
                    // On failure the cache stays as it was, so a null list is fetched again on the
                    // next call.
                    callback.onFailure();
                }



                @Override
                public void onPercentageUpdate(String percentage) {
                    // Forwards the adapter's progress text, whose format this class does not read.
                    callback.onPercentageLoaded(percentage);
                }
            });
        } else {
            // Answers synchronously, before this method returns, unlike the fetch path, whose
            // timing depends on the adapter.
            callback.onWorkFlowLoaded(clinicalWorkflowList);
        }
    }

    public void getHistoricalWorkFlows(@NonNull String familyId, @NonNull final LoadHistoricalWorkFlowsCallback callback) {

        if (historicalWorkflowList == null) {
            getWorkFlows(familyId, new LoadWorkFlowsCallback() {
                @Override
                public void onWorkFlowLoaded(List<ClinicalWorkflow> clinicalWorkflows, List<ClinicalWorkflow> historicalWorkflows) {
                    clinicalWorkflowList = clinicalWorkflows;
                    historicalWorkflowList = historicalWorkflows;
                    callback.onWorkFlowLoaded(historicalWorkflowList);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }

                @Override
                public void onPercentageUpdate(String percentage) {
                    callback.onPercentageLoaded(percentage);
                }
            });
        } else {
            // Returns the list stored by whichever getter fetched last, even if familyId differs.
            callback.onWorkFlowLoaded(historicalWorkflowList);
        }
    }

    @Override
    public void getNotAssessedReasons(@NonNull String srfId,@NonNull String wfId, @NonNull LoadNotAssessedReasonsCallback callback) {
        adapter.getNotAssessedReasons(srfId,wfId,callback);
    }

    @Override
    public void setNotAssessedReasons(@NonNull String srfId, @NonNull String wfId, @NonNull String reasonId, @NonNull SetNotAssessedReasonCallback callback) {
        adapter.setNotAssessedReasons(srfId, wfId, reasonId, callback);
    }

    @Override
    public void getAssessmentRecord(@NonNull String srfId, @NonNull String assessmentId, @NonNull final GetAssessmentRecordResponseCallback callback) {
        adapter.getAssessmentRecord(srfId,assessmentId,callback);
    }

    @Override
    public void getWorkflowAssessmentQuestion(@Nullable String srfId, @NonNull String assessmentId, @NonNull String questionId,
                                              long timeStamp, @Nullable String answerId, @NonNull final GetWorkflowAssessmentCallback callback) {
        // srfId may be null and is passed on unchanged.
        adapter.getWorkflowAssessmentQuestion(srfId,assessmentId,questionId,timeStamp,answerId, callback);
    }

    @Override
    public void submitWorkFlow(@NonNull String srfId, @NonNull String assessmentId, @NonNull final SubmitWorkflowCallback callback) {
        adapter.submitWorkFlow(srfId,assessmentId,callback);
    }
}
