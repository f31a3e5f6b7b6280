package com.fenranex.aconyx.mcf.workflow;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response.AssessmentQuestionAnswer;
import com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.response.Reason;
import com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response.AssessmentQuestion;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

import java.util.List;

/**
 * Contract for loading and updating a patient's clinical workflows and their assessments; every
 * call reports back through a callback rather than a return value.
 */
public interface WorkFlowDataSource {

    /**
     * Delivers historical and current workflows together in one callback, as two separate lists.
     */
    interface LoadWorkFlowsCallback {
        void onWorkFlowLoaded(List<ClinicalWorkflow> historicalWorkFlows, List<ClinicalWorkflow> clinicalWorkflows);

        /**
         * Progress arrives as a String, so callers display it as given rather than doing
         * arithmetic on it.
         */
        void onPercentageUpdate(String percentage);

        void onFailure();
    }

    interface LoadClinicalWorkFlowsCallback {
        void onWorkFlowLoaded(List<ClinicalWorkflow> clinicalWorkflows);

        void onPercentageLoaded(String percentage);

        void onFailure();
    }

    interface LoadHistoricalWorkFlowsCallback {
        void onWorkFlowLoaded(List<ClinicalWorkflow> historicalWorkFlows);

        void onPercentageLoaded(String percentage);

        void onFailure();
    }

    interface LoadNotAssessedReasonsCallback {
        void onReasonsLoaded(List<Reason> reasons);

        void onFailure();
    }

    interface SetNotAssessedReasonCallback {
        void onReasonsSet();

        void onFailure();
    }

    interface GetWorkflowAssessmentCallback {
        void onQuestionLoaded(AssessmentQuestion question);

        void onFailure();
    }

    interface GetAssessmentRecordResponseCallback {
        void onQuestionAnswers(List<AssessmentQuestionAnswer> list);

        void onFailure();
    }

    interface SubmitWorkflowCallback {
        void onSubmit();

        void onFailure();
    }

    /**
     * Fetches the recorded question answers for one patient's workflow.
     */
    void getAssessmentRecord(@NonNull String patientId, @NonNull String workflowId, @NonNull GetAssessmentRecordResponseCallback callback);

    void getNotAssessedReasons(@NonNull String patientId, @NonNull String workflowId, @NonNull LoadNotAssessedReasonsCallback callback);

    /**
     * Marks the workflow as not assessed for the patient, using a reason id from
     * getNotAssessedReasons.
     */
    void setNotAssessedReasons(@NonNull String patientId, @NonNull String workflowId, @NonNull String reasonId, @NonNull SetNotAssessedReasonCallback callback);

    /**
     * sessionId and answerResponse may be null, while the other references are required.
     */
    void getWorkflowAssessmentQuestion(@Nullable String sessionId, @NonNull String questionId, @NonNull String assessmentId,
                                       long timeTaken, @Nullable String answerResponse, @NonNull GetWorkflowAssessmentCallback callback);

    void getWorkFlows(@NonNull String patientId, @NonNull LoadWorkFlowsCallback callback);

    /**
     * Only sessionId and patientId identify the workflow being submitted.
     */
    void submitWorkFlow(@NonNull String sessionId, @NonNull String patientId, @NonNull SubmitWorkflowCallback callback);

}
