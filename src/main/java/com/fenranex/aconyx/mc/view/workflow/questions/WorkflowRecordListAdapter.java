/*
 * Displays a read-only list of recorded question and answer pairs, one row per list entry, in list
 * order. Rows are numbered from 1 by position. Checkbox-type entries show a disabled checkbox
 * labelled with the question and ticked from the answer. Every other entry shows the question and
 * answer as text. Rows are recycled, so each bind sets the visibility of both layouts explicitly.
 */
package com.fenranex.aconyx.mc.view.workflow.questions;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.workflow.getAssessmentRecord.response.AssessmentQuestionAnswer;

import java.util.List;

public class WorkflowRecordListAdapter extends RecyclerView.Adapter<WorkflowRecordListAdapter.RecordViewHolder> {

    /**
     * Held by reference, and getItemCount reads its size directly, so later changes to the list
     * appear only after the adapter is notified.
     */
    private final List<AssessmentQuestionAnswer> assessmentQuestionAnswerList;

    public WorkflowRecordListAdapter(List<AssessmentQuestionAnswer> assessmentQuestionAnswerList) {
        this.assessmentQuestionAnswerList = assessmentQuestionAnswerList;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_record_display, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        final AssessmentQuestionAnswer assessmentQuestionAnswer = assessmentQuestionAnswerList.get(position);
        // Position 0 shows "Q. 1".
        holder.questionNumber.setText("Q. " + (position + 1));
        // The type match ignores case; a null type falls through to the plain text layout.
        if (assessmentQuestionAnswer.getQuestionType()!=null && assessmentQuestionAnswer.getQuestionType().equalsIgnoreCase(QuestionListPresenter.CHECK_BOX)) {
            holder.checkedBoxQuestion.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.GONE);
            holder.questionText.setVisibility(View.GONE);
            holder.answerText.setVisibility(View.GONE);

            // Disabled so the recorded answer cannot be toggled.
            holder.checkedBoxQuestion.setEnabled(false);
            holder.checkedBoxQuestion.setText(assessmentQuestionAnswer.getQuestion());
            // Checked only for "true" in any case. Any other value, including a null answer, leaves
            // the box unchecked.
            if (QuestionListPresenter.TRUE.equalsIgnoreCase(assessmentQuestionAnswer.getAnswer())) {
                holder.checkedBoxQuestion.setChecked(true);
            } else {
                holder.checkedBoxQuestion.setChecked(false);
            }
        } else {

            // Visibility is set again for both layouts because a recycled holder may last have
            // shown the checkbox layout.
            holder.checkedBoxQuestion.setVisibility(View.GONE);
            holder.questionText.setText(assessmentQuestionAnswer.getQuestion());
            holder.answerText.setText(assessmentQuestionAnswer.getAnswer());
            holder.lineView.setVisibility(View.VISIBLE);
            holder.questionText.setVisibility(View.VISIBLE);
            holder.answerText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return assessmentQuestionAnswerList.size();
    }

    /**
     * Caches the row's views once per holder; every id looked up here must exist in
     * workflow_record_display.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView questionNumber;
        public final TextView questionText;
        public final TextView answerText;
        public final AppCompatCheckBox checkedBoxQuestion;
        public final View lineView;

        public RecordViewHolder(View view) {
            super(view);
            this.view = view;
            questionNumber = (TextView) view.findViewById(R.id.question_number);
            questionText = (TextView) view.findViewById(R.id.question_text);
            answerText = (TextView) view.findViewById(R.id.answer_text);
            checkedBoxQuestion = (AppCompatCheckBox) view.findViewById(R.id.checkedBoxQuestion);
            lineView =  view.findViewById(R.id.view);
        }
    }
}
