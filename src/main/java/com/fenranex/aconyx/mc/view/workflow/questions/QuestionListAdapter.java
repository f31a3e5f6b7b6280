/*
 * Drives a growing RecyclerView list of assessment questions, where each QuestionItem's view type
 * picks one of four row layouts and its data type picks how its question object is read. Answers
 * flow from the options list, the text field or the checkbox into the item's currentAnswer, and
 * updateItemChangeState moves item.state so the row's submit button can turn on. performSubmit
 * copies currentAnswer into submittedAnswer, marks the state submitted, drops every row after the
 * submitted one and passes the item to the QuestionRowListener. New rows are then appended through
 * add.
 */
package com.fenranex.aconyx.mc.view.workflow.questions;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.workflow.OptionsAdapter;
import com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response.AssessmentQuestion;
import com.fenranex.aconyx.mcf.workflow.getWorkFlowAssessment.response.OptionKeyValue;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are bound by holder class rather than by view type, so each holder must be created in
 * onCreateViewHolder for the matching type.
 */
public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String TAG = "QuestionListAdapter";
  public static final String VIEW_TYPE = "VIEW_TYPE";
  public static final String DATA_TYPE = "DATA_TYPE";
  /**
   * View types returned by getItemViewType; VIEW_MULTIPLE_CHOICE and VIEW_RATING_BAR have no case
   * in onCreateViewHolder, so they get the placeholder layout through the default branch.
   */
  public static final int VIEW_SINGLE_CHOICE = 1001;
  public static final int VIEW_MULTIPLE_CHOICE = 1002;
  public static final int VIEW_RATING_BAR = 1003;
  public static final int VIEW_EDIT_TEXT = 1004;
  public static final int VIEW_PLACEHOLDER = 1005;
  public static final int VIEW_CHECKBOX_CHOICE = 1006;

  /**
   * Data types decide the cast of objectType in onBindViewHolder: both assessed kinds are read as
   * Question, DATA_NORMAL_QUESTION as AssessmentQuestion.
   */
  public static final int DATA_ASSESSED_QUESTION = 2001;
  public static final int DATA_ASSESSED_REASON_QUESTION = 2002;
  public static final int DATA_NORMAL_QUESTION = 2003;
  public static final int DATA_PLACEHOLDER = 2004;

  /**
   * List order is adapter order, and the shown question number is the index plus one.
   */
  private final List<QuestionItem> questions = new ArrayList<>();
  private final QuestionRowListener listener;

  /**
   * Returns the live list rather than a copy, so any change made through it must be followed by a
   * notify call.
   */
  public List<QuestionItem> getQuestions() {
    return questions;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;

    switch (viewType) {
      case VIEW_SINGLE_CHOICE:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.single_choice, parent, false);
        return new SingleChoiceViewHolder(view);
      case VIEW_EDIT_TEXT:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.editable_answer, parent, false);
        return new EditableViewHolder(view);
      case VIEW_CHECKBOX_CHOICE:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.checkbox_choice, parent, false);
        return new CheckBoxChoiceViewHolder(view);

      default:
      // The default label sits with VIEW_PLACEHOLDER, so any unknown view type gets the shimmer
      // placeholder row.
      case VIEW_PLACEHOLDER:
        view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.question_placeholder, parent, false);
        return new QuestionPlaceHolder(view);
    }
  }

  @Override
  public int getItemViewType(int position) {
    return questions.get(position).viewType;
  }

  public QuestionListAdapter(QuestionRowListener listener) {
    this.listener = listener;
  }

  public void add(QuestionItem item) {
    questions.add(item);
    // Only the new last index is notified, e.g. with three rows present the new one is announced
    // at index 3.
    notifyItemInserted(questions.size() - 1);
  }

  public void remove(QuestionItem item) {
    // The index has to be read before removal, because once the item is gone indexOf can no longer
    // find it.
    int position = questions.indexOf(item);
    questions.remove(item);
    notifyItemRemoved(position);
  }

  @Override
  public int getItemCount() {
    return questions.size();
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder orderHolder, final int position) {
    final List<String> answerList;

    final QuestionItem item = questions.get(position);

    // The instanceof chain mirrors the holder classes created in onCreateViewHolder.
    if (orderHolder instanceof SingleChoiceViewHolder) {
      SingleChoiceViewHolder holder = ((SingleChoiceViewHolder) orderHolder);
      holder.item = item;

      holder.questionNumber.setText("Q. " + (position + 1));

      // Setting up Options Adapter
      holder.rvOptions.setLayoutManager(new LinearLayoutManager(holder.rvOptions.getContext()));

      // Submit is on only in the two unsent states; 0, DEFAULT_ANS_NOT_SUB and every submitted or
      // synced state leave it off.
      if (item.state == MCConstants.ANS_NOT_SUBMITTED || item.state == MCConstants.UPDATED_NOT_SUBMITTED) {
        holder.submitButton.setEnabled(true);
      } else {
        holder.submitButton.setEnabled(false);
      }

      switch (item.dataType) {
        case DATA_ASSESSED_QUESTION:
        case DATA_ASSESSED_REASON_QUESTION:
          final Question question = (Question) item.objectType;

          holder.questionText.setText(question.question);

          // State 0 is the initial value from QuestionItem; assessed questions move it to
          // DEFAULT_ANS_NOT_SUB before the OptionsAdapter is built with that state.
          if (item.state == 0) {
            item.state = MCConstants.DEFAULT_ANS_NOT_SUB;
          }
          // The options adapter gets currentAnswerId, which is -1 when nothing is chosen, so a
          // rebound row keeps its earlier choice.
          holder.rvOptions.setAdapter(new OptionsAdapter(question.options, item.currentAnswerId,
              new OptionsAdapter.optionClickListener() {
                @Override
                public void onOptionClick(int position) {
                  // The choice is recorded even after submission; only the button and state logic
                  // below are skipped for submitted states.
                  item.currentAnswerId = position;
                  item.currentAnswer = question.options.get(position);
                  if (item.state == MCConstants.ANS_AND_SUBMITTED || item.state == MCConstants.UPDATED_AND_SUBMITTED) {
                    return;
                  }

                  // Picking the option already submitted (ignoring case) keeps submit off and
                  // leaves the state unchanged; with no submitted answer, equalsIgnoreCase(null)
                  // is false and submit turns on.
                  if (item.currentAnswer.equalsIgnoreCase(item.submittedAnswer)) {
                    holder.submitButton.setEnabled(false);
                    return;
                  }
                  holder.submitButton.setEnabled(true);
                  updateItemChangeState(item);
                }

                @Override
                public void onOptionsClick() {

                }
              }, item.state));
          break;

        case DATA_NORMAL_QUESTION:
          AssessmentQuestion assessmentQuestion = (AssessmentQuestion) item.objectType;
          holder.questionText.setText(assessmentQuestion.getQuestion());

          List<OptionKeyValue> optionKeyValue = assessmentQuestion.getOptionKeyValue();

          // Only the option labels are kept, in the same order, so a clicked position indexes both
          // answerList and the key/value list alike.
          answerList = new ArrayList<>();

          for (OptionKeyValue keyValue : optionKeyValue) {
            answerList.add(keyValue.getOption());
          }

          // Unlike the assessed branch, this OptionsAdapter is built without the item state.
          holder.rvOptions.setAdapter(new OptionsAdapter(answerList, item.currentAnswerId,
              new OptionsAdapter.optionClickListener() {
                @Override
                public void onOptionClick(int position) {
                  item.currentAnswerId = position;
                  item.currentAnswer = answerList.get(position);
                  if (item.state == MCConstants.ANS_AND_SUBMITTED || item.state == MCConstants.UPDATED_AND_SUBMITTED) {
                    return;
                  }

                  if (item.currentAnswer.equalsIgnoreCase(item.submittedAnswer)) {
                    holder.submitButton.setEnabled(false);
                    return;
                  }
                  holder.submitButton.setEnabled(true);
                  updateItemChangeState(item);
                }

                @Override
                public void onOptionsClick() {

                }
              }));
          break;
      }
    } else if (orderHolder instanceof EditableViewHolder) {
      EditableViewHolder holder = ((EditableViewHolder) orderHolder);
      // holder.item is set before setText below, because setText fires the TextWatcher, which
      // writes into holder.item; an empty text makes currentAnswer "" and turns submit off.
      holder.item = item;
      holder.questionNumber.setText("Q. " + (position + 1));

      if (item.state == MCConstants.ANS_NOT_SUBMITTED || item.state == MCConstants.UPDATED_NOT_SUBMITTED) {
        holder.submitButton.setEnabled(true);
      } else {
        holder.submitButton.setEnabled(false);
      }

      // An unsent answer wins over the submitted one, so edits made before the row was recycled
      // come back.
      if (item.currentAnswer != null) {
        holder.editText.setText(item.currentAnswer);
      } else if (item.submittedAnswer != null) {
        holder.editText.setText(item.submittedAnswer);
      } else {
        holder.editText.setText(""); // otherwise recycler view retains previous text
      }

      // Only DATA_NORMAL_QUESTION items set questionText here.
      if (item.dataType == DATA_NORMAL_QUESTION) {
        AssessmentQuestion assessedQuestion = (AssessmentQuestion) item.objectType;
        holder.questionText.setText(assessedQuestion.getQuestion());
      }

    } else if (orderHolder instanceof CheckBoxChoiceViewHolder) {

      AssessmentQuestion assessedQuestion = (AssessmentQuestion) item.objectType;
      CheckBoxChoiceViewHolder holder = ((CheckBoxChoiceViewHolder) orderHolder);
      holder.item = item;
      holder.questionNumber.setText("Q. " + (position + 1));
      holder.questionTextCheckBox.setText("" + assessedQuestion.getQuestion());
      // The unsent answer wins over the submitted one; a null answer gives an unchecked box, since
      // "true".equalsIgnoreCase(null) is false.
      holder.questionTextCheckBox.setChecked("true".equalsIgnoreCase(
          item.currentAnswer != null ? item.currentAnswer : item.submittedAnswer));

    } else if (orderHolder instanceof QuestionPlaceHolder) {
      QuestionPlaceHolder holder = ((QuestionPlaceHolder) orderHolder);
      holder.item = item;
      // The shimmer restarts on each bind of a placeholder row.
      holder.shimmerLayout.startShimmerAnimation();
    }
  }

  /**
   * The first edit moves 0 or DEFAULT_ANS_NOT_SUB to ANS_NOT_SUBMITTED, and an edit after submit
   * or sync moves to UPDATED_NOT_SUBMITTED; any other state is left as it is.
   */
  private void updateItemChangeState(QuestionItem item) {
    if (item.state == 0 || item.state == MCConstants.DEFAULT_ANS_NOT_SUB) {
      item.state = MCConstants.ANS_NOT_SUBMITTED;
    } else if (item.state == MCConstants.ANS_AND_SUBMITTED || item.state == MCConstants.SYNCED_WITH_SERVER) {
      item.state = MCConstants.UPDATED_NOT_SUBMITTED;
    }
  }

  /**
   * Counterpart of updateItemChangeState: each unsent state becomes its submitted form, and other
   * states such as SYNCED_WITH_SERVER stay unchanged.
   */
  private void updateItemSubmitState(QuestionItem item) {
    if (item.state == MCConstants.ANS_NOT_SUBMITTED) {
      item.state = MCConstants.ANS_AND_SUBMITTED;
    } else if (item.state == MCConstants.UPDATED_NOT_SUBMITTED) {
      item.state = MCConstants.UPDATED_AND_SUBMITTED;
    }
  }

  /**
   * onSubmitClick is called at the end of performSubmit, after later rows have been trimmed.
   */
  public interface QuestionRowListener {
    void onSubmitClick(QuestionItem item);
    void showProgressLost(final QuestionItem item, final Button button, final int position);
  }

  public void performSubmit(QuestionItem item, Button submitButton, int position) {
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    // submittedAnswer is copied before the state changes, so later edits compare against what was
    // sent.
    item.submittedAnswer = item.currentAnswer;
    submitButton.setEnabled(false);
    updateItemSubmitState(item);
    MCUtil.performClickVibrate();
    // Removal runs from the end backwards so each index is still valid when removed and notified,
    // e.g. with 5 rows and position 1 it removes 4, then 3, then 2.
    for (int i = getItemCount() - 1; i > position; i--) {
      questions.remove(i);
      notifyItemRemoved(i);
    }
    // The listener runs once the submitted row is the last row, so anything it adds lands right
    // after it.
    listener.onSubmitClick(item);
    MCUtil.hideKeyboard(submitButton);
  }

  /**
   * Stands in for a question that is still loading.
   */
  public class QuestionPlaceHolder extends RecyclerView.ViewHolder {
    public final View view;
    public final ShimmerLayout shimmerLayout;

    public QuestionItem item;

    public QuestionPlaceHolder(View view) {
      super(view);
      this.view = view;
      shimmerLayout = (ShimmerLayout) view.findViewById(R.id.shimmer_layout);
    }
  }

  public class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
    public final View view;
    public final TextView questionNumber;
    public final TextView questionText;
    public final Button submitButton;
    public final RecyclerView rvOptions;

    public QuestionItem item;

    public SingleChoiceViewHolder(View view) {
      super(view);
      this.view = view;
      questionNumber = (TextView) view.findViewById(R.id.question_number);
      questionText = (TextView) view.findViewById(R.id.question_text);
      submitButton = (Button) view.findViewById(R.id.submit);
      // Set once per holder; it reads the holder's item field at click time, so it follows
      // whatever item was bound last.
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // getAdapterPosition can return NO_POSITION (-1) while a layout is pending. In that case
          // performSubmit ignores the tap.
          performSubmit(item, submitButton, getAdapterPosition());
        }
      });

      rvOptions = (RecyclerView) view.findViewById(R.id.rv_options);
      // Without an item animator, changes to the options list show at once.
      rvOptions.setItemAnimator(null);
    }
  }

  public class CheckBoxChoiceViewHolder extends RecyclerView.ViewHolder {
    public final View view;
    public final TextView questionNumber;
    public final AppCompatCheckBox questionTextCheckBox;
    public final Button submitButton;

    public QuestionItem item;

    public CheckBoxChoiceViewHolder(View view) {
      super(view);
      this.view = view;
      questionNumber = (TextView) view.findViewById(R.id.question_number);
      questionTextCheckBox = (AppCompatCheckBox) view.findViewById(R.id.questionTextCheckBox);
      submitButton = (Button) view.findViewById(R.id.submit);
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The checkbox value is written as the string "true" or "false" before submitting, since
          // that is the form bind reads back.
          if (questionTextCheckBox.isChecked()) {
            item.currentAnswer = "true";
          } else {
            item.currentAnswer = "false";
          }

          performSubmit(item, submitButton, getAdapterPosition());

          // This listener is only attached after a submit click, so toggles before the first
          // submit change neither the item nor the button; each click replaces the previous
          // listener.
          questionTextCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (questionTextCheckBox.isChecked()) {
                item.currentAnswer = "true";
              } else {
                item.currentAnswer = "false";
              }
              // Toggling back to the submitted value turns submit off, toggling away turns it on;
              // item.state is not moved here.
              if (item.submittedAnswer != null && item.submittedAnswer.equalsIgnoreCase(item.currentAnswer)) {

                submitButton.setEnabled(false);

              } else {

                submitButton.setEnabled(true);

              }
            }
          });
        }
      });
    }
  }

  public class EditableViewHolder extends RecyclerView.ViewHolder {
    public final View view;
    public final TextView questionNumber;
    public final TextView questionText;
    public final EditText editText;
    public final Button submitButton;
    /**
     * Both flags must be true before sendEditedText turns submit on: the text has changed and the
     * field has focus.
     */
    private boolean isEditTextFocused;
    private boolean isEditTextChanged;

    public QuestionItem item;

    public EditableViewHolder(final View view) {
      super(view);
      this.view = view;
      questionNumber = (TextView) view.findViewById(R.id.question_number);
      questionText = (TextView) view.findViewById(R.id.question_text);
      submitButton = (Button) view.findViewById(R.id.submit);
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Clearing focus first makes the focus listener set isEditTextFocused to false, so its
          // sendEditedText call does nothing during the submit.
          editText.clearFocus();
          performSubmit(item, submitButton, getAdapterPosition());
        }
      });
      editText = (EditText) view.findViewById(R.id.edit_text);
      editText.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
          String text = s.toString();
          // Every change, including an empty text, is stored as the current answer.
          item.currentAnswer = text;
          if (s.length() > 0) {
            isEditTextChanged = true;
            // After a submit, typing still updates currentAnswer but neither enables submit nor
            // changes the state.
            if (item.state == MCConstants.ANS_AND_SUBMITTED || item.state == MCConstants.UPDATED_AND_SUBMITTED) {
              return;
            }

            // Typing back the submitted text (ignoring case) clears the change flag and turns
            // submit off.
            if (text.equalsIgnoreCase(item.submittedAnswer)) {
              isEditTextChanged = false;
              submitButton.setEnabled(false);
              return;
            }
            // If the field is not focused, e.g. text set during bind, only the change flag stays
            // set; focusing the field later runs sendEditedText and turns submit on.
            sendEditedText();
          } else {
            isEditTextChanged = false;
            submitButton.setEnabled(false);
          }
        }

        @Override public void afterTextChanged(Editable s) {

        }
      });
      editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
          isEditTextFocused = hasFocus;
          sendEditedText();
        }
      });
    }

    /**
     * Clearing the flag makes the enable and state update happen once per change until the text
     * changes again.
     */
    private void sendEditedText() {
      if (isEditTextChanged && isEditTextFocused) {
        submitButton.setEnabled(true);
        isEditTextChanged = false;
        updateItemChangeState(item);
      }
    }
  }

  /**
   * Mutable per-question state shared by the adapter, its holders and the listener that receives
   * submitted items.
   */
  public static class QuestionItem {
    public final int viewType;
    public final int dataType;
    @Nullable public final Object objectType;
    public int qNo;
    /**
     * -1 means no option is chosen; otherwise it is an index into the option list.
     */
    public int currentAnswerId = -1;
    public String currentAnswer;
    public String submittedAnswer;
    public List<String> answerList;
    /**
     * 0 is the starting state before any MCConstants value is set.
     */
    @QuestionState public int state = 0;

    /**
     * currentPosition preselects an option index; the shorter constructor passes -1 for none.
     */
    public QuestionItem(int viewType, int dataType, @Nullable Object object, int currentPosition) {
      this.viewType = viewType;
      this.dataType = dataType;
      this.objectType = object;
      this.currentAnswerId = currentPosition;
    }

    public QuestionItem(int viewType, int dataType, @Nullable Object object) {
      this(viewType, dataType, object, -1);
    }
  }
}
