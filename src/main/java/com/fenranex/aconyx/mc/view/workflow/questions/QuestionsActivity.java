/*
 * Opens the question list in one of two ways: as its own activity, or as a fragment swapped into a
 * host screen when the caller is one of two known activities. Both paths pass the same bundle to a
 * new QuestionListPresenter, backed by a repository built from the controller's workflow adapter.
 * The presenter binds itself to the fragment. Back presses in this activity go to the presenter,
 * which hands them to the fragment.
 */
package com.fenranex.aconyx.mc.view.workflow.questions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.tablet.MCTAlertContainer;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mc.view.workflow.patientlist.MCTPatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

/**
 * Entry point of complete workflow assessment
 * Launching this activity {@link #startActivity(Context, String, ClinicalWorkflow)}
 * Send {@link com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow}
 * details associated with the further assessment steps
 */
public class QuestionsActivity extends BaseActivity {

    private static final String TAG = "QuestionsActivity";
    private QuestionListPresenter presenter;

    /**
     * The bundle keys must match those read in the QuestionListPresenter constructor.
     */
    public static void startActivity(Context context, String member_id, ClinicalWorkflow workflow) {
        Intent intent = new Intent();
        intent.setClass(context, QuestionsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("patient_id", member_id);
        bundle.putParcelable("WORKFLOW", workflow);
        intent.putExtras(bundle);

        // For these two hosts the intent is built but never started. The fragment replaces the
        // host's container and is added to the back stack, so Back removes it.
        if (context instanceof MCTPatientListWithWorkFlowActivity || context instanceof MCTAlertContainer) {

            QuestionListFragment question_view = new QuestionListFragment();
            if (context instanceof MCTPatientListWithWorkFlowActivity) {
                ((MCTPatientListWithWorkFlowActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container_workflow, question_view)
                        .addToBackStack(null).commit();
            } else {
                ((MCTAlertContainer) context).getSupportFragmentManager().beginTransaction().replace(R.id.frag_alert_details
                        , question_view).addToBackStack(null).commit();
            }
            WorkFlowRepository workFlowRepository = new WorkFlowRepository(null, MCController.getInstance().getWorkFlowAdapter());
            // The presenter is not stored here; it stays reachable through the fragment's
            // setPresenter.
            new QuestionListPresenter(bundle, workFlowRepository, question_view);

        } else {

            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_list);

        QuestionListFragment questionListFragment = (QuestionListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment restored after recreation is reused; otherwise a new one is added. Either way it
        // gets a fresh presenter from the intent extras.
        if (questionListFragment == null) {
            questionListFragment = new QuestionListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, questionListFragment).commit();
        }

        // A presenter is created on every onCreate, including after recreation, because the
        // activity does not keep one across it.
        WorkFlowRepository repository = new WorkFlowRepository(null, MCController.getInstance().getWorkFlowAdapter());
        presenter = new QuestionListPresenter(getIntent().getExtras(), repository, questionListFragment);
    }

    @Override
    public void onBackPressed() {
        // Default back handling is not called, so whether the screen closes depends on the view.
        presenter.onBackPress();
    }
}
