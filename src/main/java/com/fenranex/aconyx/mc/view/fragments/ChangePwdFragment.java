/*
 * Lets the user choose a new password by typing it twice. Enter in the second field runs
 * changePwd, which validates both fields and sends the password to MCController on a background
 * task, with fixed extra arguments and a user id taken from the activity intent. On result code 1
 * the new password is written to the local database through updateChangedPassword, and the screen
 * either finishes the activity or calls back to the host. Code 2 and all other results show toasts
 * instead. The task runs on the shared thread-pool executor and reports its result on the UI
 * thread.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.HashMap;

public class ChangePwdFragment extends Fragment implements View.OnClickListener {

	private EditProfileFragment.OnHeaderBackListener mEditCallbackListener;
	private FlaggedPaitentFragment.OnFlaggedPatientSearchListener mFlaggedPaitentListener;
	private EditText mNewPwd, mRePwd;
	private String userId;
	private Activity actContext;
	private TextView mTitleLeft, mTitleCentre;
	private Button saveButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.change_pwd_screen, container, false);
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// initViews runs on every start, so the key listener is set again and userId is re-read
		// from the intent each time.
		initViews();
	}
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		
		actContext = activity;
		// Each cast is tried separately, so a host lacking one interface leaves only that listener
		// null.
		try {
			mFlaggedPaitentListener = (FlaggedPaitentFragment.OnFlaggedPatientSearchListener) actContext;
		} catch (ClassCastException exception) {
			 
		}
		try {
			mEditCallbackListener = (EditProfileFragment.OnHeaderBackListener) actContext;
		} catch (ClassCastException exception) {
			 
		}
	}

	private void initViews() {
		
		mNewPwd = (EditText) actContext
				.findViewById(R.id.user_new_password_value);
		mRePwd = (EditText) actContext.findViewById(R.id.user_repassword_value);
		Intent intent = actContext.getIntent();
		// If the intent has no "user_id" extra, userId keeps its earlier value. That value is null
		// until updateChangedPassword assigns one.
		if (intent.hasExtra("user_id")) {
			
			userId = intent.getStringExtra("user_id");
		}
		mNewPwd.requestFocus();
		
		mRePwd.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (event.getAction() == KeyEvent.ACTION_UP) {
					
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						
						changePwd();
						// Returning true consumes the Enter key-up. Other keys return false and
						// reach the field as usual.
						return true;
					}
				}
				return false;
			}
		});
	}
	
	public void changePwd() {
		
		String strNewPwd = mNewPwd.getText().toString();
		String strRePwd = mRePwd.getText().toString();
		
		// Blank checks trim the text, but the match and the value sent do not, so "pass " and
		// "pass" are reported as not matching.
		if (strNewPwd.trim().equals("")) {
			
			Toast.makeText(actContext, R.string.enter_new_pswd,
					Toast.LENGTH_LONG).show();
		}
		else if (strRePwd.trim().equals("")) {
			
			Toast.makeText(actContext, R.string.enter_re_pswd,
					Toast.LENGTH_LONG).show();
		}
		else if (strNewPwd.equals(strRePwd)) {
			
			// The confirmed password is sent first, followed by the fixed values "0", "" and "".
			// doInBackground passes these on unchanged as params[1] to params[3] of
			// changePassword.
			new ChangePasswordAsynctask()
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strRePwd, "0", "", "");
		}
		else {

			Toast.makeText(actContext, R.string.pswds_donot_match,
					Toast.LENGTH_LONG).show();
		}
	}
	
	public class ChangePasswordAsynctask extends AsyncTask<String, Void, Integer> {

		/**
		 * Kept on the task so that onPostExecute stores the same password that was sent to the
		 * server.
		 */
		private String newPwd = null;

		@Override
		protected Integer doInBackground(String... params) {
			newPwd = params[0];
			// Starts at 0, so a caught network or I/O error gives a value that is neither 1 nor 2
			// and ends in the failure toast.
			int result = 0;
			try {
				result = MCController.getInstance().changePassword(userId,
						params[0], params[1], params[2], params[3]);
			} catch (NetworkException e) {
				LogAdapter.trace("ChangePasswordAsynctask", e);
			} catch (IOException e) {
				LogAdapter.trace("ChangePasswordAsynctask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);
			if (result == 1) {
				updateChangedPassword(newPwd);
				Toast.makeText(actContext, R.string.pswd_chngd_successfully,
						Toast.LENGTH_LONG).show();
				if (mFlaggedPaitentListener == null) {

					actContext.finish();
				} else {

					mEditCallbackListener.onHeaderBackPressed();
				}
			} else if (result == 2) {

				Toast.makeText(actContext, R.string.pswd_mtchs_prev_pswd,
						Toast.LENGTH_LONG).show();
			} else {
				// The reason is appended only when it is present, non-empty and not the literal
				// text "null". In every other case only the generic failure message appears.
				if (MCController.getInstance().getPwdChangeFailureReason() == null ||
						MCController.getInstance().getPwdChangeFailureReason().isEmpty() ||
						MCController.getInstance().getPwdChangeFailureReason().equals("null")) {
					
					Toast.makeText(actContext, R.string.pswd_chng_faild,
							Toast.LENGTH_LONG).show();
				}
				else {
					
					Toast.makeText(
							actContext,
							actContext.getString(R.string.pswd_chng_faild) + "\n"
									+ MCController.getInstance()
											.getPwdChangeFailureReason(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private void updateChangedPassword(String newPwd) {
		
		// userId is replaced with the logged-in user's id before saving, so the database row is
		// keyed by the app user rather than the id from the intent.
		userId = MobileCare.getAppUser().getUserId();
		// In UNIFY mode a row is saved only when the OTP flag is "1" (case-insensitive), with
		// otp-status "1". MC mode saves with otp-status "0". Any other mode, or UNIFY without that
		// flag, saves nothing.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY
				&& MCController.getInstance().getOTPFlag() != null
				&& MCController.getInstance().getOTPFlag()
						.equalsIgnoreCase("1")) {
			HashMap<String, String> setValues = new HashMap<String, String>(3);
			setValues.put("user-id", userId);
			setValues.put("password", newPwd);
			setValues.put("otp-status", "1");
			MCController.getInstance().saveUserInfoInDB(setValues);
		} else if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
			HashMap<String, String> setValues = new HashMap<String, String>(3);
			setValues.put("user-id", userId);
			setValues.put("password", newPwd);
			setValues.put("otp-status", "0");
			MCController.getInstance().saveUserInfoInDB(setValues);
		}
	}

	@Override
	public void onClick(View view) {
		
		MCUtil.performClickVibrate();
		view.getId();
	}
}
