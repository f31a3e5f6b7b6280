/*
 * Handles sign-up OTP entry for the user id passed in the "userId" argument. The validate button,
 * or Enter in the OTP field, calls validateOTP, which starts ValidateOTPTask when the field is
 * non-blank; the resend button starts ResendOTPTask. Both tasks show a progress dialog and call
 * MCController with the trimmed user id text, then turn the returned string into a toast. null
 * means failure, "success" in any case means success, and any other text is shown as is. A
 * successful validation hands over to MCAuthenticate.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

public class OTPFragment extends Fragment implements android.view.View.OnClickListener {

	/**
	 * The user id for which OTP is sent
	 */
	private String userId;
	
	/**
	 * etUserId also marks first-time setup: onStart treats null as not yet initialised.
	 */
	private EditText etUserId, etOTP;
	
	private Button mResendOTPBtn, mValidateOTPBtn;
	
	/**
	 * Context
	 */
	private Activity actContext;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_user_otp_screen, container, false);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Views and the user id are set up only once per instance, so a later onStart keeps any
		// edits in the fields. The fragment must be created with arguments, because getArguments()
		// is dereferenced here.
		if (etUserId == null) {
			initViews();
			
			userId = getArguments().getString("userId");
			etUserId.setText(userId);
		}
	}
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		this.actContext = act;
	}
	

	/**
	 * Method to initialise the views
	 */
	private void initViews() {
		etUserId = (EditText) getView().findViewById(R.id.user_id_value);
		etOTP = (EditText) getView().findViewById(R.id.otp_value);
		etOTP.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is handled on ACTION_UP only, so one press validates once; other keys pass
                // through.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                        {
                        	validateOTP();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
		
		mResendOTPBtn = (Button) getView().findViewById(R.id.btn_resend_otp);
		mResendOTPBtn.setOnClickListener(this);
		mValidateOTPBtn = (Button) getView().findViewById(R.id.btn_validate_otp);
		mValidateOTPBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch(v.getId()) {
			case R.id.btn_resend_otp:
				new ResendOTPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
				
			case R.id.btn_validate_otp:
				validateOTP();
				break;
		}
		
	}

	private void validateOTP() {
		// Blank or whitespace-only input shows a toast and starts no task; otherwise the trimmed
		// OTP is passed to the task.
		if (etOTP.getText().toString().trim().equalsIgnoreCase("")) {
			Toast.makeText(actContext, R.string.success_msg_otp_sent, Toast.LENGTH_SHORT).show();
		} else {
			new ValidateOTPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, etOTP.getText().toString().trim());
		}
		
	}
	
	
	/**
	 * Async task to resend the OTP
	 */
	public class ResendOTPTask extends AsyncTask<String, Void, String> {
		
		private MCCustomProgressDialog resendOTPProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(resendOTPProgressDialog != null && resendOTPProgressDialog.isShowing()){
				return;
			}
			resendOTPProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_sending_otp);
			resendOTPProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			try {
				// The user id is read from the text field rather than from userId, so an edited id
				// is used. Network and IO errors return null.
				return MCController.getInstance().resendSignUpOTP(etUserId.getText().toString().trim());
			} catch (NetworkException e) {
				LogAdapter.trace("ResendOTPTask", e);
			} catch (IOException e) {
				LogAdapter.trace("ResendOTPTask", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(resendOTPProgressDialog != null && resendOTPProgressDialog.isShowing()){
				resendOTPProgressDialog.dismiss();
			}
			
			if (result == null) {
				Toast.makeText(actContext, R.string.err_msg_sending_otp, Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("success")) {
				Toast.makeText(actContext, R.string.success_msg_otp_sent, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(actContext, result, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Async task to validate OTP
	 */
	public class ValidateOTPTask extends AsyncTask<String, Void, String> {

		private MCCustomProgressDialog validateOTPProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(validateOTPProgressDialog != null && validateOTPProgressDialog.isShowing()){
				return;
			}
			validateOTPProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.otp_validation_progress);
			validateOTPProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// params[0] is the trimmed OTP from validateOTP.
				return MCController.getInstance().validateSignUpOTP(etUserId.getText().toString().trim(), params[0]);
			} catch (NetworkException e) {
				LogAdapter.trace("ValidateOTPTask", e);
			} catch (IOException e) {
				LogAdapter.trace("ValidateOTPTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(validateOTPProgressDialog != null && validateOTPProgressDialog.isShowing()){
				validateOTPProgressDialog.dismiss();
			}
			
			if (result == null) {
				Toast.makeText(actContext, actContext.getString(R.string.server_connection_error) + ". " + actContext.getString(R.string.internet_down_msg), Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("success")) {
				Toast.makeText(actContext, R.string.msg_signup_success, Toast.LENGTH_LONG).show();
				
				// Here getClass() is ValidateOTPTask's class, and its name is what gets passed to
				// MCAuthenticate.
				MCAuthenticate.actionMCAuthenticate(actContext, getClass().getName());
				
			} else {
				// A literal "null" text from the server is replaced by the internal-server-error
				// message before it is shown.
				if (result.trim().equalsIgnoreCase("null")) {
					result = actContext.getString(R.string.err_internal_server);
				}
				Toast.makeText(actContext, result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
