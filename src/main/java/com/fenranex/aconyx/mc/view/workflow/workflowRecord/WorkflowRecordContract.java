/*
 * Pairs a view that lists one patient's assessment question answers with its presenter. The view
 * also takes a toolbar title and a string-resource error. The presenter reaches the view through
 * BaseView.setPresenter.
 */
package com.fenranex.aconyx.mc.view.workflow.workflowRecord;

import android.support.annotation.StringRes;

import com.fenranex.aconyx.mc.view.workflow.BasePresenter;
import com.fenranex.aconyx.mc.view.workflow.BaseView;
import com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response.AssessmentQuestionAnswer;

import java.util.List;

public interface WorkflowRecordContract {

    interface View extends BaseView<Presenter> {

        void setToolbar(String title);

        void showError(@StringRes int resId);

        void showWorkFlowRecord(List<AssessmentQuestionAnswer> assessmentQuestionAnswers);
    }

    interface Presenter extends BasePresenter {

        void getWorkflowRecord();
    }
}
