/*
 * Drives a patient's workflow list screen. The constructor registers this presenter with the view
 * and reads the patient from the bundle; start() then binds the view, clears the repository's
 * workflows and loads the clinical list. Both list loads go through repository callbacks, which
 * push a list, an empty-state message, a percentage string or an error to the view. Taps are
 * routed by the workflow's status string, compared case-insensitively: one status opens the record
 * list, another the questions screen, and the option action builds an HTML message for an info
 * dialog.
 */
package com.fenranex.aconyx.mc.view.workflow.workflow_list;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mc.view.workflow.questions.QuestionsActivity;
import com.fenranex.aconyx.mc.view.workflow.workflowRecord.WorkflowRecordListActivity;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.workflow.WorkFlowDataSource;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

import java.util.List;

public class WorkFlowPresenter implements WorkFlowContract.Presenter {
    private static final String TAG = "WorkFlowPresenter";
    private final WorkFlowRepository repository;
    private final WorkFlowContract.View view;
    private String patientId;
    private Bundle bundle;
    private EChartPatient patient;
    /**
     * Status strings are matched with equalsIgnoreCase against getWorkflowStatus(), so "assessed"
     * and "ASSESSED" take the same branch.
     */
    public static final String ASSESSED = "Assessed";
    public static final String NOT_ASSESSED = "Not Assessed";
    public static final String UNDOCUMENTED = "UnDocumented";
    public static final String INCOMPLETE = "incomplete";

    public WorkFlowPresenter(Bundle bundle, WorkFlowRepository repository, WorkFlowContract.View view) {
        this.bundle = bundle;
        this.repository = repository;
        this.view = view;
        // The view gets its presenter during construction, but nothing is bound or loaded until
        // start() is called.
        view.setPresenter(this);
        extractArguments(bundle);
    }

    private void extractArguments(Bundle bundle) {
        // The bundle must carry an EChartPatient parcelable under "patient_info". If it is absent,
        // getParcelable returns null and the next line throws NullPointerException.
        patient = bundle.getParcelable("patient_info");
        patientId = patient.getPatientId();
    }

    @Override
    public void start() {
        view.bindViews();
        view.setPatientData(patient);
        // Runs before showClinicalList(), so the load is requested only after the repository's
        // workflows are cleared.
        repository.clearWorkflows();
        showClinicalList();
    }

    @Override
    public void startRespectiveActivity(Context context, ClinicalWorkflow clinicalWrokFlow) {
        ClinicalWorkflow workflow = clinicalWrokFlow;
        // getWorkflowStatus() must be non-null, since equalsIgnoreCase is called on it. Each
        // navigating branch passes the patient id and the whole workflow to the target activity's
        // static starter.
        if (workflow.getWorkflowStatus().equalsIgnoreCase(ASSESSED)) {
            WorkflowRecordListActivity.startActivity(context, patient.getPatientId(), workflow);
        } else if (workflow.getWorkflowStatus().equalsIgnoreCase(UNDOCUMENTED)) {
            QuestionsActivity.startActivity(context, patient.getPatientId(), workflow);
        } else if (workflow.getWorkflowStatus().equalsIgnoreCase(NOT_ASSESSED)) {
            //Nothing to do
        } else {
            // Any status other than the three checked above, INCOMPLETE included, ends here and is
            // only logged at debug level.
            Log.d(TAG, "startRespectiveActivity: SHOULD NOT HAPPEN");
        }
    }

    @Override
    public void showHistoricalList() {

        repository.getHistoricalWorkFlows(patientId, new WorkFlowDataSource.LoadHistoricalWorkFlowsCallback() {

            @Override
            public void onWorkFlowLoaded(List<ClinicalWorkflow> workFlowList) {
                // The list must be non-null. An empty list shows the historical empty-state string
                // instead of the list view.
                if (workFlowList.size() > 0) {
                    view.showHistoricalWorkFlows(workFlowList);
                } else {
                    view.showNoWorkflowView(R.string.no_historical_workflow);
                }
            }

            @Override
            public void onPercentageLoaded(String percentage) {
                // The percentage string goes to the view exactly as it arrives; it is not parsed
                // here.
                view.updatePercentageBar(percentage);
            }

            @Override
            public void onFailure() {
                // Both loads map any failure to the same generic string resource.
                view.showError(R.string.something_went_wrong);
            }
        });
    }

    @Override
    public void showClinicalList() {
        repository.getClinicalWorkFlows(patientId, new WorkFlowDataSource.LoadClinicalWorkFlowsCallback() {
            @Override
            public void onWorkFlowLoaded(List<ClinicalWorkflow> workFlowList) {
                if (workFlowList.size() > 0) {
                    view.showClinicalWorkFlows(workFlowList);
                } else {
                    // Same handling as the historical load, but with the clinical empty-state
                    // string.
                    view.showNoWorkflowView(R.string.no_clinical_workflow);
                }
            }

            @Override
            public void onPercentageLoaded(String percentage) {
                view.updatePercentageBar(percentage);
            }

            @Override
            public void onFailure() {
                view.showError(R.string.something_went_wrong);
            }
        });
    }

    @Override
    public void onOptionClick(ClinicalWorkflow clinicalWorkflow, Context mCtx) {
        ClinicalWorkflow workflow;
        workflow = clinicalWorkflow;
        // Only the "Not Assessed" and "Assessed" statuses open a dialog; any other status does
        // nothing here.
        String option = workflow.getWorkflowStatus();
        if (option.equalsIgnoreCase(NOT_ASSESSED)) {
            // The message is joined from string resources and workflow values, with bold tags
            // around the user, the assessed time and the reason. The assessed time is formatted
            // twice through MCFHelper: once by getMonthDateTimeAssesed and once by
            // getMillatryTime.
            Spanned msg = Html.fromHtml("<b>" + workflow.getDocumentUser() + " </b>"
                    + mCtx.getResources().getString(R.string.not_assessed_message_1) + "<b> "
                    + MCFHelper.getInstance(mCtx).getMonthDateTimeAssesed(workflow.getAssessedTime())
                    + " </b>" + mCtx.getResources().getString(R.string.assessed_message_2) + "<b> "
                    + MCFHelper.getInstance(mCtx).getMillatryTime(workflow.getAssessedTime()) + " </b>"
                    + mCtx.getResources().getString(R.string.not_assessed_message_2) + "<b> "
                    + workflow.getReason() + "</b>" + mCtx.getResources().getString(R.string.not_assessed_message_3));
            // The not-assessed string resource is the dialog title, and the Spanned built above is
            // the body.
            view.showInfoDialog(R.string.not_assessed, msg);
        } else if (option.equalsIgnoreCase(ASSESSED)) {
            Spanned msg = Html.fromHtml(mCtx.getResources().getString(R.string.assessed_message_1)
                    + "<b> " + workflow.getDocumentUser() + " </b>"
                    + mCtx.getResources().getString(R.string.assessed_message_4) + "<b> "
                    + MCFHelper.getInstance(mCtx).getMonthDateTimeAssesed(workflow.getAssessedTime())
                    + " </b>" + mCtx.getResources().getString(R.string.assessed_message_2) + "<b> "
                    + MCFHelper.getInstance(mCtx).getMillatryTime(workflow.getAssessedTime()) + " </b>"
                    + mCtx.getResources().getString(R.string.assessed_message_3));
            view.showInfoDialog(R.string.assessed, msg);
        }
    }
}
