/*
 * Runs a step-by-step assessment for one patient and workflow. It opens with a locally built
 * yes/no question, and onAnswer routes each answered item by its dataType. "Yes" fetches numbered
 * questions from the repository one at a time. "No" loads reasons for not assessing, then sends
 * the chosen reason. The processInstanceId returned with each server question is kept and sent
 * with the next request, so requests must follow in order. Each load shows a placeholder that both
 * callbacks remove, and a failure moves the answered item's state back from submitted to not
 * submitted.
 */
package com.fenranex.aconyx.mc.view.workflow.questions;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.view.workflow.data.WorkFlowRepository;
import com.fenranex.aconyx.mc.view.workflow.questions.modal.QuestionListContract;
import com.fenranex.aconyx.mcf.workflow.WorkFlowDataSource;
import com.fenranex.aconyx.mcf.workflow.getNotAssessedReason.response.Reason;
import com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response.AssessmentQuestion;
import com.fenranex.aconyx.mcf.workflow.getWorkFlows.response.ClinicalWorkflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter class for {@link QuestionListFragment}
 * Responsible for controlling QuestionsActivity flow
 * Calls the corresponding API based on the use interaction with UI layer
 */
public class QuestionListPresenter implements QuestionListContract.Presenter {

    /**
     * Lower-case values compared against lower-cased answers and server assessment types; TRUE and
     * CHECK_BOX are also read by WorkflowRecordListAdapter.
     */
    public static final String OPTION = "option";
    public static final String TEXT = "text";
    public static final String NO = "no";
    public static final String YES = "yes";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String CHECK_BOX = "checkbox";
    private static final String TAG = "QuestionListPresenter";
    private final Bundle bundle;
    private final WorkFlowRepository repository;
    private final QuestionListContract.View view;
    /**
     * Null before the first server question and after a restart or an updated submission; each
     * loaded question overwrites it, and getNextQuestion sends it with the next request.
     */
    private String processInstanceId;
    private String workFlowID;
    private String patientID;
    private String title;
    private ClinicalWorkflow workFlow;

    /**
     * Reads the "patient_id" and "WORKFLOW" keys written by QuestionsActivity.startActivity; the
     * bundle must carry a workflow, since its id and name are read at once.
     */
    public QuestionListPresenter(Bundle bundle, @NonNull WorkFlowRepository repository,
                                 @NonNull QuestionListContract.View view) {
        this.bundle = bundle;
        this.repository = repository;
        this.view = view;

        patientID = bundle.getString("patient_id");
        workFlow = bundle.getParcelable("WORKFLOW");
        workFlowID = workFlow.getWorkflowId();
        title = workFlow.getWorkflowName();

        // Binds this presenter to the view, which is how the view keeps it reachable after the
        // caller drops its reference.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        view.setToolbar(this.title);
        view.showNextQuestion(getDoYouWantToAssessedQuestion());
    }

    /**
     * Copies each reason's text, in list order, into a single-choice item whose dataType routes
     * the pick to setNotAssessedReason.
     */
    @NonNull
    private QuestionListAdapter.QuestionItem getNotAssessedQuestion(List<Reason> reasons) {
        List<String> reasonList = new ArrayList<>();
        for (Reason reason : reasons) {
            reasonList.add(reason.getReason());
        }
        Question question = Question.createQuestion("Choose Your Reason:", reasonList);
        return new QuestionListAdapter.QuestionItem(QuestionListAdapter.VIEW_SINGLE_CHOICE, QuestionListAdapter.DATA_ASSESSED_REASON_QUESTION, question);
    }

    /**
     * Items from the three builders below carry their question number, so answering one with qNo n
     * requests question n + 1.
     */
    @NonNull
    private QuestionListAdapter.QuestionItem getSingleChoiceQuestion(AssessmentQuestion assessmentQuestion, int qNo) {
        QuestionListAdapter.QuestionItem item = new QuestionListAdapter.QuestionItem(QuestionListAdapter.VIEW_SINGLE_CHOICE, QuestionListAdapter.DATA_NORMAL_QUESTION, assessmentQuestion);
        item.qNo = qNo;
        return item;
    }

    @NonNull
    private QuestionListAdapter.QuestionItem getEditableQuestion(AssessmentQuestion assessmentQuestion, int qNo) {
        QuestionListAdapter.QuestionItem item = new QuestionListAdapter.QuestionItem(QuestionListAdapter.VIEW_EDIT_TEXT, QuestionListAdapter.DATA_NORMAL_QUESTION, assessmentQuestion);
        item.qNo = qNo;
        return item;
    }

    @NonNull
    private QuestionListAdapter.QuestionItem getCheckBoxQuestion(AssessmentQuestion assessmentQuestion, int qNo) {
        // Unlike the other two builders, this one passes an extra constructor argument of 0.
        QuestionListAdapter.QuestionItem item = new QuestionListAdapter.QuestionItem(QuestionListAdapter.VIEW_CHECKBOX_CHOICE, QuestionListAdapter.DATA_NORMAL_QUESTION, assessmentQuestion, 0);
        item.qNo = qNo;
        return item;
    }

    /**
     * Built locally with dataType DATA_ASSESSED_QUESTION; qNo 0 makes the first server request ask for question 1.
     */
    @NonNull
    private QuestionListAdapter.QuestionItem getDoYouWantToAssessedQuestion() {
        List<String> options = new ArrayList<>();
        // onAnswer lower-cases the answer, so these labels match YES and NO.
        options.add("Yes");
        options.add("No");
        Question question = Question.createQuestion("Do you want to continue with this assessment?", options);
        QuestionListAdapter.QuestionItem firstQuestion = new QuestionListAdapter.QuestionItem(QuestionListAdapter.VIEW_SINGLE_CHOICE, QuestionListAdapter.DATA_ASSESSED_QUESTION, question, 0);
        firstQuestion.qNo = 0;
        return firstQuestion;
    }

    @Override
    public void onAnswer(QuestionListAdapter.QuestionItem question) {

        // Hides the finished marker before every answer is routed; getNextQuestion shows it again
        // only when the server sends no further question.
        view.hideFinished();
        switch (question.dataType) {
            // yes/no question asking whether to assess
            case QuestionListAdapter.DATA_ASSESSED_QUESTION:
                // Any answer other than yes or no is ignored, and currentAnswer must not be null
                // here.
                switch (question.currentAnswer.toLowerCase()) {
                    case YES:
                        getFirstQuestionFromServer(question);
                        break;
                    case NO:
                        getNotAssessedReasonFromServer(question);
                        break;
                }
                break;
            // not-assessed reason chosen
            case QuestionListAdapter.DATA_ASSESSED_REASON_QUESTION:
                setNotAssessedReason(question);
                break;
            // assessment question answered
            case QuestionListAdapter.DATA_NORMAL_QUESTION:
                // When an answer was changed after submission, the instance id is cleared before
                // the next request is built.
                if (question.state == MCConstants.UPDATED_AND_SUBMITTED) {
                    processInstanceId = null;
                }
                getNextQuestion(question);
                break;
        }
    }

    /**
     * Sends the chosen reason text. On success the item is marked synced and the view completes;
     * on failure the item's state is moved back.
     */
    private void setNotAssessedReason(final QuestionListAdapter.QuestionItem questionItem) {
        repository.setNotAssessedReasons(patientID, workFlowID, questionItem.currentAnswer, new WorkFlowDataSource.SetNotAssessedReasonCallback() {
            @Override
            public void onReasonsSet() {
                questionItem.state = MCConstants.SYNCED_WITH_SERVER;
                view.onComplete();

                Log.d(TAG, "onReasonsSet() called");
            }

            @Override
            public void onFailure() {
                revertQuestionState(questionItem);
                view.showError(R.string.something_went_wrong);
            }
        });
    }

    /**
     * On success the yes/no item is marked synced. An empty reason list shows the empty view
     * instead of a reason question.
     */
    private void getNotAssessedReasonFromServer(final QuestionListAdapter.QuestionItem questionItem) {

        final QuestionListAdapter.QuestionItem placeholderItem = createPlaceholderItem();
        view.showPlaceholder(placeholderItem);

        repository.getNotAssessedReasons(patientID, workFlowID, new WorkFlowDataSource.LoadNotAssessedReasonsCallback() {
            @Override
            public void onReasonsLoaded(List<Reason> reasons) {
                view.removePlaceholder(placeholderItem);
                questionItem.state = MCConstants.SYNCED_WITH_SERVER;
                if (reasons.isEmpty()) {
                    view.showEmptyView();
                } else {
                    view.showNextQuestion(getNotAssessedQuestion(reasons));
                }
            }

            @Override
            public void onFailure() {
                revertQuestionState(questionItem);
                view.removePlaceholder(placeholderItem);
                view.showError(R.string.something_went_wrong);
            }
        });
    }

    /**
     * Clears the instance id, so the request built from this qNo-0 item asks for question 1
     * without an id.
     */
    private void getFirstQuestionFromServer(@NonNull QuestionListAdapter.QuestionItem item) {
        processInstanceId = null;
        getNextQuestion(item);
    }

    @Override
    public void workflowFinished() {
        submitFinishedWorkFlow();
    }

    /**
     * Example: answering item qNo 3 requests question 4 with that item's answer; the opening item
     * (qNo 0) requests question 1 with a null answer, since nextQuesNo is 1.
     */
    private void getNextQuestion(@NonNull final QuestionListAdapter.QuestionItem question) {

        final QuestionListAdapter.QuestionItem placeholderItem = createPlaceholderItem();
        view.showPlaceholder(placeholderItem);

        final int nextQuesNo = question.qNo + 1;
        final String currentAnswer = nextQuesNo == 1 ? null : question.currentAnswer;
        repository.getWorkflowAssessmentQuestion(processInstanceId, workFlowID, patientID, nextQuesNo, currentAnswer, new WorkFlowDataSource.GetWorkflowAssessmentCallback() {
            @Override
            public void onQuestionLoaded(AssessmentQuestion assessmentQuestion) {

                view.removePlaceholder(placeholderItem);

                // After the server accepts the answer, the item drops it and is marked synced.
                question.currentAnswer = null;
                question.state = MCConstants.SYNCED_WITH_SERVER;

                // A missing question, or one without text, ends the assessment; processInstanceId
                // keeps its previous value.
                if (assessmentQuestion == null || assessmentQuestion.getQuestion() == null) {
                    view.showFinished();
                    return;
                }

                String assesmentType = assessmentQuestion.getAssesmentType();
                processInstanceId = assessmentQuestion.getProcessInstanceId();
                // A type other than checkbox, option or text shows no question, and the
                // placeholder is already gone.
                switch (assesmentType.toLowerCase()) {
                    case CHECK_BOX:
                        view.showNextQuestion(getCheckBoxQuestion(assessmentQuestion, nextQuesNo));
                        break;
                    case OPTION:
                        view.showNextQuestion(getSingleChoiceQuestion(assessmentQuestion, nextQuesNo));
                        break;
                    case TEXT:
                        view.showNextQuestion(getEditableQuestion(assessmentQuestion, nextQuesNo));
                        break;
                }
            }

            @Override
            public void onFailure() {
                view.removePlaceholder(placeholderItem);
                // On failure the submitted answer is cleared and the state is moved back, so the
                // item is no longer marked as sent.
                question.submittedAnswer = null;
                revertQuestionState(question);
                view.showError(R.string.something_went_wrong);
            }
        });
    }

    private QuestionListAdapter.QuestionItem createPlaceholderItem() {
        return new QuestionListAdapter.QuestionItem(QuestionListAdapter.VIEW_PLACEHOLDER, QuestionListAdapter.DATA_PLACEHOLDER, null);
    }

    /**
     * Maps each submitted state to its not-submitted counterpart; any other state is left
     * unchanged.
     */
    private void revertQuestionState(@NonNull QuestionListAdapter.QuestionItem question) {
        if (question.state == MCConstants.ANS_AND_SUBMITTED) {
            question.state = MCConstants.ANS_NOT_SUBMITTED;
        } else if (question.state == MCConstants.UPDATED_AND_SUBMITTED) {
            question.state = MCConstants.UPDATED_NOT_SUBMITTED;
        }
    }

    /**
     * Reached only through workflowFinished. Success completes the view; failure shows an error
     * and leaves the view open.
     */
    private void submitFinishedWorkFlow() {
        repository.submitWorkFlow(patientID, workFlowID, new WorkFlowDataSource.SubmitWorkflowCallback() {
            @Override
            public void onSubmit() {
                view.onComplete();
            }

            @Override
            public void onFailure() {
                view.showError(R.string.something_went_wrong);
            }
        });
    }

    /**
     * Back handling is left entirely to the view.
     */
    public void onBackPress() {
        view.onBackPress();
    }
}
