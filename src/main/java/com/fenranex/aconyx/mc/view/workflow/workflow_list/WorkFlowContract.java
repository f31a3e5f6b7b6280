/*
 * Declares the view and presenter pair for a patient's workflow screen, which lists clinical
 * workflows and historical assessments. The view takes the patient, both lists, a percentage
 * string, an info dialog with styled text, and error or empty states by resource id. The presenter
 * switches between the two lists and reacts to a chosen workflow, using a Context to start the
 * matching screen.
 */
package com.fenranex.aconyx.mc.view.workflow.workflow_list;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Spanned;

import com.fenranex.aconyx.mc.view.workflow.BasePresenter;
import com.fenranex.aconyx.mc.view.workflow.BaseView;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

import java.util.List;

public interface WorkFlowContract {

    interface View extends BaseView<Presenter> {
        void setPatientData(EChartPatient patient);

        void showError(@StringRes int resId);

        void bindViews();

        void showClinicalWorkFlows(List<ClinicalWorkflow> clinicalWorkFlows);

        void showHistoricalWorkFlows(List<ClinicalWorkflow> clinicalWorkFlows);

        void updatePercentageBar(String percentage);

        void showInfoDialog(@StringRes int titleResId, Spanned message);

        void showNoWorkflowView(int resId);
    }

    interface Presenter extends BasePresenter {

        void showClinicalList();

        void showHistoricalList();

        void onOptionClick(ClinicalWorkflow workFlow, Context context);

        void startRespectiveActivity(Context activity, ClinicalWorkflow clinicalWorkFlow);

    }
}
