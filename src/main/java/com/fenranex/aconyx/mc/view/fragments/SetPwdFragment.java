/*
 * Collects a new password, its confirmation and a security question with its answer, and sends
 * them to the server as a password change. Tapping the question field runs
 * GetSecurityQuestionListAsyncTask, and its popup stores the chosen id in mSecurityQuestionId. The
 * save button, or Enter in the confirm field, calls changePassword, which checks the input and
 * starts ChangePasswordAsynctask. On success the task clears the user's change-password flag,
 * stores the new password locally through updateChangedPassword, and opens the PIN-change or home
 * screen. The cancel button logs the user out.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.fenranex.aconyx.mc.view.MCChangePIN;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.userprofile.SecurityQuestions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SetPwdFragment extends Fragment implements OnClickListener {

	private EditText mNewPwd, mRePwd;
	private TextView mSecurityQuestion;
	private TextView mSecurityAnswer;
	private PopupWindow mQuestionSelectorPopup;
	private String mSecurityQuestionId;
	/**
	 * Position of the row just tapped in the popup; -1 means none pending, and it is reset to -1
	 * after each tap or cancel.
	 */
	private int secQuesSelPos = -1;
	private Button mOkBtn, mCancelBtn;
	/**
	 * Shared by GetSecurityQuestionListAsyncTask only; the password change itself shows no
	 * progress dialog.
	 */
	private MCCustomProgressDialog mCustomProgressDialog;
	/**
	 * Set in onAttach; every lookup, toast and inflater here relies on it, so it is null before
	 * attachment.
	 */
	private Activity actContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.popup_change_password, container,
				false);
	}

	/**
	 * initViews searches the activity's hierarchy through actContext, which holds this fragment's
	 * layout by now; it runs on each start and sets the listeners again.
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
		mSecurityAnswer = (EditText) actContext
				.findViewById(R.id.security_answer);
		mNewPwd = (EditText) actContext.findViewById(R.id.new_password);
		mRePwd = (EditText) actContext.findViewById(R.id.conform_password);
		// Enter in the confirm field submits like the save button. Only key-up triggers it, so one
		// press calls changePassword once, and returning true consumes the event.
		mRePwd.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					changePassword();
					return true;
				}
				return false;
			}
		});
		mOkBtn = (Button) actContext.findViewById(R.id.change_pwd_ok);
		mOkBtn.setText(R.string.save);
		mOkBtn.setOnClickListener(this);
		mCancelBtn = (Button) actContext.findViewById(R.id.change_pwd_cancel);
		mCancelBtn.setOnClickListener(this);
	}

	/**
	 * Checks run in order: any field blank after trimming, then no question chosen, then
	 * mismatched passwords. The passwords are compared untrimmed, so "abc " and "abc" count as
	 * different.
	 */
	private void changePassword() {
		String newPwd = mNewPwd.getText().toString();
		String rePwd = mRePwd.getText().toString();
		// This fixed value "1" is passed as the second request parameter.
		String pwd = Integer.toString(1);
		String answer = mSecurityAnswer.getText().toString().trim();
		if (newPwd.trim().equals("") || rePwd.trim().equals("")
				|| answer.trim().equals("")) {
			Toast.makeText(actContext, R.string.err_msg_empty_data,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mSecurityQuestionId == null) {
			Toast.makeText(actContext, R.string.select_sec_question,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (newPwd.equals("") && rePwd.equals("")) {
			Toast.makeText(actContext, R.string.enter_new_pswd,
					Toast.LENGTH_LONG).show();
		} else {
			if (newPwd.equals(rePwd)) {
				if (!mSecurityQuestionId.equals("")) {
					if (answer.length() > 0) {

						// Parameters go as [new password, pwd, question id, trimmed answer] to
						// match params[0..3] in ChangePasswordAsynctask; rePwd equals newPwd at
						// this point.
						new ChangePasswordAsynctask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
										rePwd, pwd, mSecurityQuestionId, answer });
					} else {
						Toast.makeText(actContext, R.string.give_sec_answer,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(actContext, R.string.select_sec_question,
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(actContext, R.string.pswd_did_not_match,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Copies the new password into the local user store. otp-status is "1" in unify mode when the
	 * controller's OTP flag is "1" in any letter case, and "0" in MC mode. In any other mode, or
	 * in unify mode without that flag, nothing is saved. Each map holds exactly three entries.
	 */
	private void updateChangedPassword(String newPwd) {
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY
				&& MCController.getInstance().getOTPFlag() != null
				&& MCController.getInstance().getOTPFlag()
						.equalsIgnoreCase("1")) {
			HashMap<String, String> userInfoHashMap = new HashMap<String, String>(
					3);
			userInfoHashMap.put("user-id",
					MobileCare.getAppUser().getUserId());
			userInfoHashMap.put("password", newPwd);
			userInfoHashMap
					.put("otp-status", String.valueOf('1'));
			MCController.getInstance().saveUserInfoInDB(userInfoHashMap);
		} else if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
			HashMap<String, String> userInfoHashMap = new HashMap<String, String>(
					3);
			userInfoHashMap.put("user-id",
					MobileCare.getAppUser().getUserId());
			userInfoHashMap.put("password", newPwd);
			userInfoHashMap.put("otp-status",
					String.valueOf('0'));
			MCController.getInstance().saveUserInfoInDB(userInfoHashMap);
		}
	}

	/**
	 * Show PopUp Menu for security questions
	 */
	private void questionListPopup(
			final ArrayList<SecurityQuestions> questionList) {
		LayoutInflater inflater = (LayoutInflater) actContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Tablets and phones share the all_tone_screen layout; only the size and placement differ:
		// content-sized and centred on tablets, full width and 50 pixels above the bottom on
		// phones.
		View layout = inflater.inflate(R.layout.all_tone_screen, null);
		if (MobileCare.sIsTablet) {
			mQuestionSelectorPopup = new PopupWindow(layout,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		} else {
			mQuestionSelectorPopup = new PopupWindow(layout,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		}
		// The background drawable lets a touch outside the popup dismiss it, since outside touches
		// are enabled.
		mQuestionSelectorPopup.setBackgroundDrawable(new BitmapDrawable());
		mQuestionSelectorPopup.setOutsideTouchable(true);
		TextView banner = (TextView) layout.findViewById(R.id.banner);
		ListView allQuestionList = (ListView) layout
				.findViewById(R.id.all_tone_list);
		allQuestionList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		allQuestionList.setItemsCanFocus(true);
		// A local array despite the field-style name. Row i shows questionList.get(i), so a tapped
		// position such as 2 indexes questionList.get(2).
		String[] mQuestionList = new String[questionList.size()];
		for (int i = 0; i < questionList.size(); i++) {
			mQuestionList[i] = questionList.get(i).getQuestion();
		}
		if (MobileCare.sIsTablet) {
			mQuestionSelectorPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		} else {
			mQuestionSelectorPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 50);
		}
		allQuestionList.setAdapter(new ArrayAdapter<String>(actContext,
				R.layout.single_choice_list, mQuestionList));
		banner.setText(R.string.select_security_question);
		allQuestionList.setTextFilterEnabled(true);
		allQuestionList.setOnItemClickListener(new OnItemClickListener() {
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
					// The choice commits on tap; changePassword later reads this id and refuses to
					// proceed while it is null.
					mSecurityQuestionId = questionList.get(secQuesSelPos)
							.getId();
					mSecurityQuestion
							.setText(questionList.get(secQuesSelPos)
									.getQuestion());
					mQuestionSelectorPopup.dismiss();
					mSecurityAnswer.requestFocus();
					MCUtil.toggleKeyboard(actContext);
				}
				// Cleared so the next tap starts with no selection.
				secQuesSelPos = -1;
			}
		});
		TextView cancel;
		cancel = (TextView) layout.findViewById(R.id.all_tone_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				mQuestionSelectorPopup.dismiss();
				secQuesSelPos = -1;
			}
		});
		TextView ok = (TextView) layout.findViewById(R.id.all_tone_set);
		// Hidden because tapping a row already commits the choice.
		ok.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int vId = v.getId();
		if (vId == R.id.security_question) {
			MCUtil.hideKeyboard(actContext, mSecurityAnswer);
			new GetSecurityQuestionListAsyncTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else if (vId == R.id.change_pwd_ok) {
			changePassword();
		} else if (vId == R.id.change_pwd_cancel) {
			// Cancel ends the session at once, with no prompt, rather than just closing this
			// screen.
			MCUtil.logOutWithoutConfirmation(actContext);
		}
	}

	public class GetSecurityQuestionListAsyncTask extends
			AsyncTask<Void, Void, ArrayList<SecurityQuestions>> {
		@Override
		protected ArrayList<SecurityQuestions> doInBackground(Void... params) {
			try {
				return MCController.getInstance().getSecurityQuestions();
			} catch (NetworkException | IOException e) {
                // Failures are logged and become null, which onPostExecute reports with the same
                // toast as an empty list.
                LogAdapter.trace("GetSecurityQuestionListAsyncTask", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<SecurityQuestions> result) {
			super.onPostExecute(result);
			if (result != null && !result.isEmpty()) {
				questionListPopup(result);
			} else {
				Toast.makeText(actContext, R.string.err_msg_security_ques,
						Toast.LENGTH_LONG).show();
			}
			// Dismissed whether or not the popup opened.
			if (mCustomProgressDialog != null
					&& mCustomProgressDialog.isShowing()) {
				mCustomProgressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog that is still showing is reused instead of a second one being stacked.
			if (mCustomProgressDialog != null
					&& mCustomProgressDialog.isShowing()) {
				return;
			}
			mCustomProgressDialog = new MCCustomProgressDialog(actContext,
					false, R.string.question_list_progress);
			mCustomProgressDialog.show();
		}
	}

	public class ChangePasswordAsynctask extends AsyncTask<String, Void, Integer> {
        /**
         * Written from params[0] in doInBackground and read in onPostExecute so the value that was
         * sent can be stored locally.
         */
        private String newPwd = null;
		@Override
		protected Integer doInBackground(String... params) {
            newPwd = params[0];
			try {
				return MCController.getInstance().changePassword(null, params[0],
						params[1], params[2], params[3]);
			} catch (NetworkException | IOException e) {
                LogAdapter.trace("ChangePasswordAsynctask", e);
				// Failures return 0, which onPostExecute handles in its generic failure branch.
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Result codes: 1 means success, 2 means the new password matches the previous one,
			// and any other value, including the 0 returned on errors, is a failure.
			if (result == 1) {

				// The requirement flag is cleared and the user is saved to preferences before
				// anything else, so the stored user no longer carries the change-password
				// requirement.
				MobileCare.getAppUser().setChangePasswordRequired(false);
				MCController.getInstance().saveUserInPreference(
						MobileCare.getAppUser());
				updateChangedPassword(newPwd);
				Toast.makeText(actContext, R.string.pswd_chngd_successfully,
						Toast.LENGTH_LONG).show();

				// The next screen is PIN change when the user still needs a new passcode,
				// otherwise the home screen; either way this activity is finished afterwards.
				if (MobileCare.getAppUser().isChangePasscodeRequired()) {
					MCChangePIN.actionChangePIN(actContext, true);
				} else {
					MCHomeScreen.actionMCHomeScreen(actContext,
							this.getClass().getName(), true);
				}
				actContext.finish();
			} else if (result == 2) {
				Toast.makeText(actContext, R.string.pswd_mtchs_prev_pswd,
						Toast.LENGTH_LONG).show();
			} else {
				// A reason that is null, empty or the literal text "null" counts as absent and
				// gives the plain failure toast; otherwise the reason is appended on a new line.
				if (MCController.getInstance().getPwdChangeFailureReason() == null
						|| MCController.getInstance().getPwdChangeFailureReason()
								.isEmpty()
						|| MCController.getInstance().getPwdChangeFailureReason()
								.equals("null")) {
					Toast.makeText(actContext, R.string.pswd_chng_faild,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(
							actContext,
							actContext.getString(R.string.pswd_chng_faild)
									+ "\n"
									+ MCController.getInstance()
											.getPwdChangeFailureReason(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
