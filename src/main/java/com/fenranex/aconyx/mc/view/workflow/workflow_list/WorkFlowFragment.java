/*
 * Implements the view side of WorkFlowContract. A presenter, set through setPresenter before the
 * view exists, is started in onViewCreated and then drives the screen through the contract
 * methods. bindViews must run before the others, because it creates the adapter and finds every
 * view they use. The shared workflows list backs the RecyclerView; each display method clears or
 * refills it and notifies the adapter, while tab switches and row taps call back into the
 * presenter. Callbacks that arrive after the view is gone return early when getView is null.
 */
package com.fenranex.aconyx.mc.view.workflow.workflow_list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.workflow.patientlist.MCTPatientListWithWorkFlowActivity;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

import java.util.ArrayList;
import java.util.List;

/**
 * A patient's workflows in two tabs: the clinical workflows to complete and the historical
 * assessments, with the patient's completion percentage.
 */
public class WorkFlowFragment extends Fragment implements WorkFlowContract.View {

    /**
     * Null until setPresenter is called. onViewCreated calls start on it, so it must be set before
     * the view is created.
     */
    private WorkFlowContract.Presenter presenter;
    /**
     * The single backing list for the adapter. It is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<ClinicalWorkflow> workflows = new ArrayList<>();
    private WorkFlowListAdapter adapter;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ProgressBar percentageBar;
    private TextView percentageText;
    private TextView noWorkflowView;
    private TextView patientName;
    private TextView patientMrn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_flow, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.start();
    }

    @Override
    public void setPresenter(WorkFlowContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindViews() {
        // Relies on the fragment view already existing, so this can run only after onCreateView
        // has returned.
        View view = getView();
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tabLayout = (TabLayout) view.findViewById(R.id.workflow_tabs);
        recyclerView = (RecyclerView) view.findViewById(R.id.workflow_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        percentageBar = (ProgressBar) view.findViewById(R.id.workflow_percentage_bar);
        percentageText = (TextView) view.findViewById(R.id.workflow_percentage);
        noWorkflowView = (TextView) view.findViewById(R.id.no_workflow_view);
        patientName = (TextView) view.findViewById(R.id.patient_full_name);
        patientMrn = (TextView) view.findViewById(R.id.patient_mr);
        toolbar.setTitle(R.string.workflow);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
        toolbar.setNavigationContentDescription(R.string.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // Back works in three ways: inside MCTPatientListWithWorkFlowActivity it pops the
                // fragment stack; elsewhere it goes back if the stack has entries, and otherwise
                // it finishes the activity.
                if (getActivity() instanceof MCTPatientListWithWorkFlowActivity) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().onBackPressed();
                } else {
                    getActivity().finish();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WorkFlowListAdapter();
        recyclerView.setAdapter(adapter);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.clinical_workflow));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.historical_workflow));
        // Added after both tabs, so the automatic selection of the first tab inside addTab fires
        // no callback. Only later tab switches load a list here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MCUtil.performClickVibrate();
                // Clears the old rows before the request, so the previous tab's list is not shown
                // while loading.
                showLoading();
                // Position 0 is the clinical tab and 1 the historical tab, in the order they were
                // added.
                if (tab.getPosition() == 0) {
                    presenter.showClinicalList();
                } else {
                    presenter.showHistoricalList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only shows the spinner and empties the list; nothing here requests data for the first
        // tab.
        showLoading();
    }

    /**
     * Shared by the first bind and every tab switch: spinner on, empty-state text hidden and rows
     * removed.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        noWorkflowView.setVisibility(View.GONE);
        workflows.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setPatientData(EChartPatient patient) {
        patientName.setText(patient.getFullName());
        patientMrn.setText(patient.getPatientMRN());
        updatePercentageBar(patient.getWorkFlowPercentage());
    }

    @Override
    public void showError(int resId) {
        // Skipped when the view is gone, since Snackbar needs a view to attach to. The spinner is
        // hidden, but the list stays as it was.
        if (getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        Snackbar.make(getView(), resId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Both tabs share one display path; the current tab only changes which list the presenter
     * sends.
     */
    @Override
    public void showClinicalWorkFlows(List<ClinicalWorkflow> clinicalWorkFlows) {
        showWorkflows(clinicalWorkFlows);
    }

    @Override
    public void showHistoricalWorkFlows(List<ClinicalWorkflow> clinicalWorkFlows) {
        showWorkflows(clinicalWorkFlows);
    }

    private void showWorkflows(List<ClinicalWorkflow> list) {
        if (getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // An empty list still hides the empty-state text, which appears only through
        // showNoWorkflowView.
        noWorkflowView.setVisibility(View.GONE);
        workflows.clear();
        workflows.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updatePercentageBar(String percentage) {
        // Null or empty input leaves both the bar and the text unchanged.
        if (getView() == null || percentage == null || percentage.isEmpty()) {
            return;
        }
        try {
            // The float is truncated, so "72.9" sets the bar to 72 while the text reads "72.9%".
            // Input that is not a number returns before the text is touched.
            percentageBar.setProgress((int) Float.parseFloat(percentage));
        } catch (NumberFormatException e) {
            return;
        }
        percentageText.setText(percentage + "%");
    }

    @Override
    public void showInfoDialog(int titleResId, Spanned message) {
        new AlertDialog.Builder(getContext()).setTitle(titleResId).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Clears any rows and shows the given message in place of the list.
     */
    @Override
    public void showNoWorkflowView(int resId) {
        if (getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        workflows.clear();
        adapter.notifyDataSetChanged();
        noWorkflowView.setText(resId);
        noWorkflowView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the fragment's workflows list directly, so its count and rows follow whatever the
     * display methods last put there.
     */
    private class WorkFlowListAdapter extends RecyclerView.Adapter<WorkFlowListAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            ClinicalWorkflow workflow = workflows.get(position);
            MCFHelper helper = MCFHelper.getInstance(getContext());
            holder.name.setText(workflow.getWorkflowName());
            holder.status.setText(workflow.getWorkflowStatus());
            // Shows a range such as "start - end", with each time formatted by
            // MCFHelper.getMillatryTime.
            holder.time.setText(helper.getMillatryTime(workflow.getWorkflowStartTime()) + " - "
                    + helper.getMillatryTime(workflow.getWorkflowEndTime()));
            // The info icon's parent container shows only for statuses that equal
            // WorkFlowPresenter.ASSESSED or NOT_ASSESSED, ignoring case. It is set on every bind
            // because holders are recycled.
            String status = workflow.getWorkflowStatus();
            ((View) holder.info.getParent()).setVisibility(WorkFlowPresenter.ASSESSED.equalsIgnoreCase(status)
                    || WorkFlowPresenter.NOT_ASSESSED.equalsIgnoreCase(status) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return workflows.size();
        }

        /**
         * One holder listens to the whole row, the info icon and the workflow_info_word view, and
         * onClick tells them apart.
         */
        class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView name;
            final TextView status;
            final TextView time;
            final ImageView info;

            VH(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.workflow_name);
                status = (TextView) itemView.findViewById(R.id.workflow_status);
                time = (TextView) itemView.findViewById(R.id.workflow_time);
                info = (ImageView) itemView.findViewById(R.id.workflow_info);
                itemView.setOnClickListener(this);
                info.setOnClickListener(this);
                itemView.findViewById(R.id.workflow_info_word).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                ClinicalWorkflow workflow = workflows.get(getAdapterPosition());
                // The info icon or info word opens the presenter's option handling; a tap anywhere
                // else on the row starts the workflow's activity.
                if (v == info || v.getId() == R.id.workflow_info_word) {
                    presenter.onOptionClick(workflow, getContext());
                } else {
                    presenter.startRespectiveActivity(getContext(), workflow);
                }
            }
        }
    }
}
