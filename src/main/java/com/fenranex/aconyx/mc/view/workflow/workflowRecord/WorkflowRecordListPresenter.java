/*
 * Loads one patient's assessment record for a workflow and passes it to the view. The constructor
 * reads the patient id and workflow from the bundle and registers itself with the view. start,
 * called by the fragment once its view exists, requests the record from the repository and sets
 * the toolbar title.
 */
package com.fenranex.aconyx.mc.view.workflow.workflowRecord;

import android.os.Bundle;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mcf.workflow.WorkFlowDataSource;
import com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response.AssessmentQuestionAnswer;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

import java.util.List;

public class WorkflowRecordListPresenter implements WorkflowRecordContract.Presenter {


    private final Bundle bundle;
    private final WorkFlowRepository repository;
    private final WorkflowRecordContract.View view;
    private ClinicalWorkflow workFlow;
    private String patientID;
    private String workFlowID;
    private String title;

    public WorkflowRecordListPresenter(Bundle bundle, WorkFlowRepository repository, WorkflowRecordContract.View view) {

        this.bundle = bundle;
        this.repository = repository;
        this.view = view;
        // The bundle must hold a WORKFLOW parcelable, since its id and name are read at once;
        // without it the next calls throw NullPointerException.
        patientID = bundle.getString("patient_id");
        workFlow = bundle.getParcelable("WORKFLOW");
        workFlowID = workFlow.getWorkflowId();
        title = workFlow.getWorkflowName();
        // Registering with the view here means callers need not keep a reference to the presenter.
        view.setPresenter(this);
    }

    @Override
    public void getWorkflowRecord() {

    }

    @Override
    public void start() {

        // The answers arrive through the callback, while the toolbar title below is set right
        // after the request is issued, without waiting for the callback.
        repository.getAssessmentRecord(patientID, workFlowID, new WorkFlowDataSource.GetAssessmentRecordResponseCallback() {
            @Override
            public void onQuestionAnswers(List<AssessmentQuestionAnswer> assessmentQuestionAnswers) {
                view.showWorkFlowRecord(assessmentQuestionAnswers);
            }

            @Override
            public void onFailure() {
                // The failure carries no detail, so the view shows a generic message.
                view.showError(R.string.something_went_wrong);
            }
        });
        view.setToolbar(title);
    }
}
