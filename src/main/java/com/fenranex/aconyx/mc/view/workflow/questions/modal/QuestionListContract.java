/*
 * Declares the view and presenter pair for a modal question list. The presenter receives each
 * answered item through onAnswer and the end of the workflow through workflowFinished. The view
 * shows the next question, placeholders per item, a finished state, an empty view or an error
 * given as a string resource.
 */
package com.fenranex.aconyx.mc.view.workflow.questions.modal;

import android.support.annotation.StringRes;

import com.fenranex.aconyx.mc.view.workflow.BasePresenter;
import com.fenranex.aconyx.mc.view.workflow.BaseView;
import com.fenranex.aconyx.mc.view.workflow.questions.QuestionListAdapter;

public interface QuestionListContract {

    interface View extends BaseView<Presenter> {

        void showError(@StringRes int resId);

        void showNextQuestion(QuestionListAdapter.QuestionItem questionItem);

        void setToolbar(String title);

        void showPlaceholder(QuestionListAdapter.QuestionItem questionItem);

        void removePlaceholder(QuestionListAdapter.QuestionItem questionItem);

        void onComplete();

        void showFinished();

        void hideFinished();

        void onBackPress();

        void showEmptyView();

    }

    interface Presenter extends BasePresenter {

        void onAnswer(QuestionListAdapter.QuestionItem currentQuestionItem);

        void workflowFinished();
    }




}
