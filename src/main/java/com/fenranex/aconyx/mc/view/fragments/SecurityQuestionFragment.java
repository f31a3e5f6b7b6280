/*
 * Checks a user's identity by security question before a password change. The user picks a
 * question from a list fetched from the server, then enters a user id and an answer. A successful
 * check finishes the hosting activity and passes the user id to MCChangePwd.actionChangePwd.
 * Tapping the question field runs GetSecurityQuestionListTask, whose result feeds
 * questionListPopup, and the chosen question's id lands in mSecurityQuestionId. validateIdentity
 * requires that id before it starts ValidateSecurityQuestionTask, and both tasks share the one
 * progress dialog field.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCChangePwd;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.userprofile.SecurityQuestions;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This fragment validates the user's security answer before letting the
 * password be changed
 */
public class SecurityQuestionFragment extends Fragment implements
		OnClickListener {

	private EditText mUserId, mAnswer;
	private TextView mCancel;
	private TextView mSecurityQuestion, mOk;
	private Button mValidate;
	/**
	 * Position of the row just tapped in the question popup; -1 means no pending selection, and
	 * both popup click handlers put it back to -1 after each tap or cancel.
	 */
	private int secQuesSelPos = -1;
	private PopupWindow mQuestionSelectorPopup;
	private ListView mAllQuestionList;

	/**
	 * Server id of the chosen question; it stays null until a row is picked, and validateIdentity
	 * sends nothing while it is null. Cancelling a later popup leaves the earlier choice in place.
	 */
	private String mSecurityQuestionId;
	private TextView mBanner;
	private String[] mQuestionList;
	/**
	 * Shared by both task classes: an onPreExecute that runs while no dialog is showing creates
	 * it, and the first onPostExecute to finish dismisses it, so overlapping tasks share one
	 * dialog.
	 */
	private MCCustomProgressDialog mCustomProgressDialog;
	/**
	 * Set in onAttach and used for every view lookup, toast and inflater here, so it is null
	 * before the fragment is attached.
	 */
	private Activity actContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.security_question_screen, container,
				false);
	}

	/**
	 * Views are found here rather than in onCreateView because initViews searches the activity's
	 * view hierarchy through actContext, which holds the inflated layout by this point; it runs on
	 * every start, so the listeners are set again each time.
	 */
	public void onStart() {
		super.onStart();
		initViews();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
	}

	/**
	 * init the views in view
	 */
	private void initViews() {
		mSecurityQuestion = (TextView) actContext
				.findViewById(R.id.security_question);
		mSecurityQuestion.setOnClickListener(this);
		mAnswer = (EditText) actContext.findViewById(R.id.security_answer);
		mUserId = (EditText) actContext.findViewById(R.id.user_id);
		mValidate = (Button) actContext.findViewById(R.id.validate_btn);
		mValidate.setOnClickListener(this);
	}

	

	/**
	 * Show PopUp Menu for security questions
	 */
	private void questionListPopup(final ArrayList<SecurityQuestions> questionList) {
		
		LayoutInflater inflater = (LayoutInflater) actContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		// Tablets get sec_ques_pop_up sized to its content and centred; phones get all_tone_screen
		// at full width, 50 pixels above the bottom edge. Both layouts must supply the banner,
		// all_tone_list, all_tone_cancel and all_tone_set ids looked up below.
		if (MobileCare.sIsTablet) {
			layout = inflater.inflate(R.layout.sec_ques_pop_up, null);
			mQuestionSelectorPopup = new PopupWindow(layout,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		} else {
			layout = inflater.inflate(R.layout.all_tone_screen, null);
			mQuestionSelectorPopup = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		}
		// A background drawable is set so that, with outside touches enabled, tapping outside the
		// popup dismisses it.
		mQuestionSelectorPopup.setBackgroundDrawable(new BitmapDrawable());
		mQuestionSelectorPopup.setOutsideTouchable(true);
		mBanner = (TextView) layout.findViewById(R.id.banner);
		mAllQuestionList = (ListView) layout.findViewById(R.id.all_tone_list);
		mAllQuestionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAllQuestionList.setItemsCanFocus(true);
		// Row i of the adapter shows questionList.get(i), so a tapped position maps straight back
		// to its entry; tapping the third row gives position 2 and selects questionList.get(2).
		mQuestionList = new String[questionList.size()];
		for (int i = 0; i < questionList.size(); i++) {
			mQuestionList[i] = questionList.get(i).getQuestion();
		}
		if (MobileCare.sIsTablet) {
			mQuestionSelectorPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		} else {
			mQuestionSelectorPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 50);
		}
		mAllQuestionList.setAdapter(new ArrayAdapter<String>(actContext,
				R.layout.single_choice_list, mQuestionList));
		mBanner.setText(R.string.select_security_question);
		mAllQuestionList.setTextFilterEnabled(true);

		mAllQuestionList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MCUtil.performClickVibrate();
				secQuesSelPos = arg2;

				if (secQuesSelPos == -1) {
					Toast.makeText(actContext,
							R.string.msg_select_security_question,
							Toast.LENGTH_LONG).show();
				} else {
					// A tap commits the choice at once: the id is stored, the question text is
					// shown in the field, the popup closes and focus moves to the answer box with
					// the keyboard toggled.
					mSecurityQuestionId = questionList.get(secQuesSelPos)
							.getId();

					mSecurityQuestion
							.setText(questionList.get(secQuesSelPos)
									.getQuestion());
					mQuestionSelectorPopup.dismiss();
					mAnswer.requestFocus();
					MCUtil.toggleKeyboard(actContext);
				}
				// Cleared after every tap so the next tap starts with no selection.
				secQuesSelPos = -1;
			}
		});

		mCancel = (TextView) layout.findViewById(R.id.all_tone_cancel);
		mCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mQuestionSelectorPopup.dismiss();
				secQuesSelPos = -1;
			}
		});

		mOk = (TextView) layout.findViewById(R.id.all_tone_set);
		// Hidden because a tap on a row already commits the choice, leaving no separate confirm
		// step.
		mOk.setVisibility(View.GONE);
	}

	/**
	 * Checks run in the order answer, user id, question; the first failure shows its toast and
	 * returns without any request, and text that is blank after trimming counts as empty.
	 */
	private void validateIdentity() {
		String userId = mUserId.getText().toString();
		String answer = mAnswer.getText().toString();
		if (answer.trim().equals("")) {
			Toast.makeText(actContext, R.string.err_msg_empty_sec_answer,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (userId.trim().equals("")) {
			Toast.makeText(actContext, R.string.err_msg_empty_user_name,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(mSecurityQuestionId == null){
			Toast.makeText(actContext, R.string.msg_select_security_question,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (answer.length() > 0 ) {
			
				// Parameters go as [user id, question id, answer] to match params[0..2] in
				// doInBackground. The user id is trimmed and lowercased before the domain is
				// added, so " Alice " becomes "alice" plus the domain, while the answer is sent
				// untrimmed.
				new ValidateSecurityQuestionTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] {
								MCController.getInstance().appendDomainToUser(
										userId.trim().toLowerCase()),
								mSecurityQuestionId, mAnswer.getText().toString() });
			
		} 
		
			else {
			Toast.makeText(actContext, R.string.err_msg_empty_sec_answer,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int vId = v.getId();

		if (vId == R.id.security_question) {
			MCUtil.hideKeyboard(actContext, mAnswer);
			// Each tap fetches the list afresh from the server; nothing is cached between taps.
			new GetSecurityQuestionListTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else if (vId == R.id.validate_btn) {
			validateIdentity();
		}
	}

	/**  
	 * This Async task is to get predefined list of security questions
	 */
	public class GetSecurityQuestionListTask extends
			AsyncTask<Void, Void, ArrayList<SecurityQuestions>> {

		/**
		 * Gets the list of security questions
		 * @return {@linkplain ArrayList}<{@linkplain SecurityQuestions}>
		 */
		@Override
		protected ArrayList<SecurityQuestions> doInBackground(Void... params) {
			try {
				// Network and I/O failures are logged and become null, which onPostExecute reports
				// with the same toast as an empty list.
				return MCController.getInstance().getSecurityQuestions();
			} catch (NetworkException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<SecurityQuestions> result) {
			super.onPostExecute(result);
			// Only a non-empty list opens the popup; the progress dialog is dismissed in either
			// case.
			if (result != null && !result.isEmpty()) {
				questionListPopup(result);
			} else {
				Toast.makeText(actContext, R.string.err_msg_security_ques,
						Toast.LENGTH_LONG).show();
			}
			if (mCustomProgressDialog != null
					&& mCustomProgressDialog.isShowing())
				mCustomProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If another task's dialog is still showing, it is reused rather than a second one
			// being stacked on top.
			if (mCustomProgressDialog != null
					&& mCustomProgressDialog.isShowing())
				return;
			mCustomProgressDialog = new MCCustomProgressDialog(actContext,
					false, R.string.question_list_progress);
			mCustomProgressDialog.show();
		}
	}

	/**
	 * This Async task is to validate security question
	 */
	public class ValidateSecurityQuestionTask extends
			AsyncTask<String, Void, Boolean> {

		/**
		 * Validates security question
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				return MCController.getInstance().validateSecurityQuestion(
						params[0], params[1], params[2]);
			} catch (NetworkException e) {
				e.printStackTrace();
				// A failed request yields false, so the user sees the same toast as for a wrong
				// answer.
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(actContext, R.string.set_new_password,
						Toast.LENGTH_LONG).show();
				// The hosting activity is finished first, and the change-password screen is then
				// started with it as the context.
				actContext.finish();
				// The id is rebuilt from the field rather than passed through the task: it is
				// trimmed and given the domain before lowercasing, so the domain part is
				// lowercased too.
				String userid = mUserId.getText().toString().trim();
				userid = MCController.getInstance().appendDomainToUser(userid);
				MCChangePwd.actionChangePwd(actContext, userid.toLowerCase());
			} else {
				Toast.makeText(actContext, R.string.err_msg_forgot_password,
						Toast.LENGTH_LONG).show();
			}
			if (mCustomProgressDialog != null
					&& mCustomProgressDialog.isShowing())
				mCustomProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mCustomProgressDialog != null
					&& mCustomProgressDialog.isShowing())
				return;
			mCustomProgressDialog = new MCCustomProgressDialog(actContext,
					false, R.string.question_validate_progress);
			mCustomProgressDialog.show();
		}
	}

}
