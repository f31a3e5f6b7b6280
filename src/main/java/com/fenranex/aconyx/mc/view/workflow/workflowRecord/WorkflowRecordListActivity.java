/*
 * Opens the assessment record of one patient's workflow, either as a fragment inside the patient
 * list screen or as its own activity. Both paths carry the patient id and workflow in a bundle.
 * Both build a WorkflowRecordListPresenter over a repository wrapping the controller's workflow
 * adapter, and the presenter binds itself to the fragment. On the activity path, onCreate reads
 * the bundle back from the intent extras.
 */
package com.fenranex.aconyx.mc.view.workflow.workflowRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mc.view.workflow.patientlist.MCTPatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.workflow.WorkFlowAdapter;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

public class WorkflowRecordListActivity extends BaseActivity {
    private static final String TAG = "QuestionsActivity";
    private WorkflowRecordListPresenter presenter;

    public static void startActivity(Context context, String patientID, ClinicalWorkflow workFlow) {
        Intent intent = new Intent();
        intent.setClass(context, WorkflowRecordListActivity.class);
        Bundle bundle = new Bundle();
        // These keys, patient_id and WORKFLOW, are the ones the presenter reads in its
        // constructor.
        bundle.putString("patient_id", patientID);
        bundle.putParcelable("WORKFLOW", workFlow);
        intent.putExtras(bundle);
        // In the patient list screen the record replaces the contents of container_workflow and
        // goes on the back stack, so the toolbar's popBackStack returns to the list.
        if (context instanceof MCTPatientListWithWorkFlowActivity) {
            WorkflowRecordFragment workflowRecordFragment = new WorkflowRecordFragment();
            ((MCTPatientListWithWorkFlowActivity) context).getSupportFragmentManager().
                    beginTransaction().replace(R.id.container_workflow, workflowRecordFragment).addToBackStack(null).commit();
            WorkFlowAdapter workFlowAdapter = MCController.getInstance().getWorkFlowAdapter();
            WorkFlowRepository workFlowRepository = new WorkFlowRepository(null, workFlowAdapter);
            // The presenter is not stored here; the fragment keeps it through setPresenter.
            // Because commit runs asynchronously, this happens before the fragment's onViewCreated
            // calls start.
            new WorkflowRecordListPresenter(bundle, workFlowRepository, workflowRecordFragment);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_record_list);
        WorkflowRecordFragment fragment = (WorkflowRecordFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment is added only when none was restored after a configuration change.
        if (fragment == null) {
            fragment = new WorkflowRecordFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
        WorkFlowAdapter workFlowAdapter = MCController.getInstance().getWorkFlowAdapter();
        WorkFlowRepository workFlowRepository = new WorkFlowRepository(null, workFlowAdapter);
        // A new presenter is built on every onCreate, including after recreation, and binds to
        // whichever fragment instance is current.
        presenter = new WorkflowRecordListPresenter(getIntent().getExtras(), workFlowRepository, fragment);
    }
}
