/*
 * Shows a list of answer strings as radio buttons in a RecyclerView and reports the chosen index
 * to an optionClickListener. Normally a choice is reported only after its row has seen both a
 * check change and a click; when the question state equals DEFAULT_ANS_NOT_SUB, either event alone
 * reports it. Example with options A, B, C preselected at 1: once row 1 is bound, tapping row 2
 * unchecks row 1, sets selectedItem to 2 and reports 2.
 */
package com.fenranex.aconyx.mc.view.workflow;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.workflow.questions.QuestionState;

import java.util.List;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.VH> {
    private static final String TAG = "OptionsAdapter";

    private final List<String> options;
    private final optionClickListener listener;
    /**
     * -1 means no preselection; the check handler overwrites it with each new selection.
     */
    private int preSelectedOption = -1;
    /**
     * Adapter position of the checked row, or -1 before any row is checked.
     */
    private int selectedItem = -1;
    private int unSelectedItem = -1;
    private int oldSelectedItem;
    private final int isPreSelectedSubmittable;

    public OptionsAdapter(@NonNull List<String> options, int preSelectedOption, optionClickListener optionClickListener) {
        this(options, preSelectedOption, optionClickListener, 0);
    }

    public OptionsAdapter(@NonNull List<String> options, int preSelectedOption,
                          optionClickListener optionClickListener, @QuestionState int isPreSelectedSubmittable) {
        this.options = options;
        this.listener = optionClickListener;
        this.preSelectedOption = preSelectedOption;
        this.isPreSelectedSubmittable = isPreSelectedSubmittable;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        String option = options.get(position);
        holder.radioButton.setText(option);
        // Resetting the flags stops a recycled holder from finishing a check/click pair that was
        // begun for a different row.
        holder.isOptionClicked = false;
        holder.isOptionChecked = false;
        // setChecked here can fire the check listener, so binding the preselected row records it
        // as selectedItem.
        if (selectedItem != position && preSelectedOption != position) {
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(true);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_radio_button, parent, false);
        return new VH(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        private boolean isOptionChecked;
        private final AppCompatRadioButton radioButton;
        private boolean isOptionClicked;

        public VH(View itemView) {
            super(itemView);
            this.radioButton = (AppCompatRadioButton) itemView;
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Ignores changes on the row that is already selected, so rebinding it cannot
                    // report it a second time.
                    if (selectedItem == getAdapterPosition()) {
                        return;
                    }
                    if (isChecked) {
                        // Rebinding the previous row unchecks it, because after the updates below
                        // neither selectedItem nor preSelectedOption points at it.
                        if (selectedItem != -1) {
                            unSelectedItem = selectedItem;
                            notifyItemChanged(unSelectedItem);
                        }
                        selectedItem = getAdapterPosition();
                        preSelectedOption = selectedItem;
                        isOptionChecked = true;
                        sendClick();
                    }
                }
            });
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOptionClicked = true;
                    MCUtil.performClickVibrate();
                    sendClick();
                }
            });
        }

        private void sendClick() {
            // Both flags belong to the holder, so a report needs the check and the click on the
            // same row; both are reset after the report.
            if ((isOptionChecked && isOptionClicked) || isPreSelectedSubmittable == MCConstants.DEFAULT_ANS_NOT_SUB) {
                listener.onOptionClick(selectedItem);
                isOptionChecked = false;
                isOptionClicked = false;
            }
        }
    }

    public interface optionClickListener {
        void onOptionClick(int index);

        void onOptionsClick();
    }
}
