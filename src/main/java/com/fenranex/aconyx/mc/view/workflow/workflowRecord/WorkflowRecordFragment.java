/*
 * Displays a vertical list of assessment question answers, with a progress bar shown until data
 * arrives. The presenter has to be injected through setPresenter before the view is created,
 * because onViewCreated calls presenter.start(). That call fetches the record and sets the toolbar
 * title. Results come back through showWorkFlowRecord, and failures come back through showError.
 */
package com.fenranex.aconyx.mc.view.workflow.workflowRecord;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.workflow.patientlist.MCTPatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mc.view.workflow.questions.WorkflowRecordListAdapter;
import com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response.AssessmentQuestionAnswer;

import java.util.List;

public class WorkflowRecordFragment extends Fragment implements WorkflowRecordContract.View {

    private WorkflowRecordContract.Presenter presenter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_question_record_list, container, false);
        Context context = view.getContext();
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A RecyclerView draws no rows without a layout manager; this one is vertical and not
        // reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void setToolbar(String title) {
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
        toolbar.setNavigationContentDescription(R.string.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // Inside MCTPatientListWithWorkFlowActivity this fragment was added by replace
                // with addToBackStack, so popping restores the previous fragment. Elsewhere the
                // fragment sits in its own activity, which is closed instead.
                if (getActivity() instanceof MCTPatientListWithWorkFlowActivity) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void showError(int resId) {
        // The fragment's root view anchors the Snackbar, so this is meant to be called only after
        // onCreateView has returned a view.
        Snackbar.make(getView(), resId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Starting here rather than in onCreateView ensures the toolbar and list already exist
        // when the presenter calls back into them.
        presenter.start();
    }

    @Override
    public void setPresenter(WorkflowRecordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWorkFlowRecord(List<AssessmentQuestionAnswer> assessmentQuestionAnswers) {
        progressBar.setVisibility(View.GONE);
        // Each call installs a new adapter over the given list, replacing any earlier one.
        recyclerView.setAdapter(new WorkflowRecordListAdapter(assessmentQuestionAnswers));
    }
}
