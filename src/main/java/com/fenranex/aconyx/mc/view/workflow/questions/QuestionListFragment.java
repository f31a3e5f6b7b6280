/*
 * Shows the question list screen: it builds the RecyclerView and QuestionListAdapter and acts as
 * the view side of QuestionListContract, driven by a presenter. The presenter must be set through
 * setPresenter before onViewCreated, where start is called. Submitted answers go from the adapter
 * listener to presenter.onAnswer, and new questions and placeholders come back through
 * showNextQuestion and showPlaceholder, which append and scroll to the end. Back, toolbar
 * navigation and the cancel menu item all go through a confirmation dialog before onComplete
 * closes the screen.
 */
package com.fenranex.aconyx.mc.view.workflow.questions;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.workflow.questions.modal.QuestionListContract;

public class QuestionListFragment extends Fragment
    implements QuestionListContract.View, View.OnClickListener, Toolbar.OnMenuItemClickListener {
  private static final String TAG = "QuestionListFragment";

  private Toolbar toolbar;
  private Button finishedButton;

  private RecyclerView recyclerView;
  private QuestionListAdapter adapter;
  private LinearLayoutManager layoutManager;

  private QuestionListContract.Presenter presenter;

  /**
   * Needs the toolbar found in onCreateView, so it must be called after the view is created.
   */
  @Override public void setToolbar(String title) {
    toolbar.setTitle(title);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
    toolbar.setNavigationContentDescription(R.string.back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MCUtil.performClickVibrate();
        QuestionListFragment.this.showProgressLostDialog();
      }
    });
    toolbar.inflateMenu(R.menu.menu_workflow);
    toolbar.setOnMenuItemClickListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_question_list, container, false);

    // Set the adapter
    Context context = root.getContext();
    recyclerView = (RecyclerView) root.findViewById(R.id.list);
    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new QuestionListAdapter(new QuestionListAdapter.QuestionRowListener() {

      @Override
      public void onSubmitClick(QuestionListAdapter.QuestionItem item) {
        presenter.onAnswer(item);
      }

      @Override
      public void showProgressLost(final QuestionListAdapter.QuestionItem item,
                                   final Button submitButton, final int position) {
        // Routes to a dialog whose YES button submits the row instead of leaving.
        showProgressLostDialogForSubmit(item, submitButton, position);
      }

    });
    recyclerView.setAdapter(adapter);
    toolbar = (Toolbar) root.findViewById(R.id.toolbar);
    finishedButton = (Button) root.findViewById(R.id.finished);
    finishedButton.setOnClickListener(this);
    return root;
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    MCUtil.performClickVibrate();
    if (item.getItemId() == R.id.action_cancel) {
      showProgressLostDialog();
    }
    // Returning false reports the menu click as not consumed.
    return false;
  }

  @Override public void showFinished() {
    finishedButton.setVisibility(View.VISIBLE);
  }

  @Override public void hideFinished() {
    finishedButton.setVisibility(View.GONE);
  }

  /**
   * On tablets the fragment is popped from its back stack; otherwise the whole activity finishes.
   * getActivity is null once detached, hence the checks.
   */
  @Override public void onComplete() {
    if (MobileCare.sIsTablet) {
      if (getActivity() != null) {
        getActivity().getSupportFragmentManager().popBackStack();
      }
    } else {
      if (getActivity() != null) {
        getActivity().finish();
      }
    }
  }

  @Override public void showError(int messageId) {
    // Rebinding every row makes buttons and answers follow the items' current states again.
    adapter.notifyDataSetChanged();
    Snackbar.make(getView(), messageId, Snackbar.LENGTH_LONG).show();
  }

  @Override public void showPlaceholder(QuestionListAdapter.QuestionItem item) {
    adapter.add(item);
    // Scrolls to the last index, e.g. 4 once a fifth row is added.
    recyclerView.smoothScrollToPosition(adapter.getQuestions().size() - 1);
  }

  @Override public void removePlaceholder(QuestionListAdapter.QuestionItem item) {
    adapter.remove(item);
  }

  @Override public void onBackPress() {
    showProgressLostDialog();
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // start runs only after the view exists, so its first callbacks can use the adapter and
    // toolbar.
    presenter.start();
  }

  @Override
  public void showNextQuestion(QuestionListAdapter.QuestionItem nextQuestion) {
    adapter.add(nextQuestion);
    recyclerView.smoothScrollToPosition(adapter.getQuestions().size() - 1);
  }

  @Override public void showEmptyView() {
    // Only logs; nothing changes on screen.
    Log.d(TAG, "onReasonsLoaded: No Reasons");
  }

  @Override
  public void setPresenter(QuestionListContract.Presenter presenter) {
    this.presenter = presenter;
  }

  @Override public void onClick(View v) {
    MCUtil.performClickVibrate();
    if (v.getId() == R.id.finished) {
      presenter.workflowFinished();
    }
  }

  /**
   * YES leaves through onComplete, while NO, back or a touch outside just closes the dialog.
   */
  private void showProgressLostDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
        .setTitle(R.string.assessment_incomplete)
        .setMessage(R.string.do_you_want_to_exit_assessment)
        .setCancelable(true)
        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            QuestionListFragment.this.onComplete();
          }
        })
        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    builder.create().show();
  }

  /**
   * Same text as the exit dialog, but YES submits the row through performSubmit with the given
   * button and position.
   */
  private void showProgressLostDialogForSubmit(final QuestionListAdapter.QuestionItem item,
                                    final Button submitButton, final int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
        .setTitle(R.string.assessment_incomplete)
        .setMessage(R.string.do_you_want_to_exit_assessment)
        .setCancelable(true)
        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            adapter.performSubmit(item, submitButton, position);
          }
        })
        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    builder.create().show();
  }
}
