/*
 * Lets the user set a new PIN by typing it twice. Pressing Enter in the second field runs
 * changePin, which checks both fields and, if they match, sends the PIN to MCController on a
 * background task. The task's result code decides what happens next on the UI thread: on success
 * the user record is marked as no longer needing a change and saved, then the screen opens the
 * home screen, finishes the activity or calls back to the host. onAttach must run before onStart,
 * because views, the intent and toasts all come from the attached activity.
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
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;

public class ChangePinFragment extends Fragment implements View.OnClickListener {

	private EditProfileFragment.OnHeaderBackListener mHeaderCallbackListener;
	private FlaggedPaitentFragment.OnFlaggedPatientSearchListener mFlaggedPaitentListener;
	private TextView mSecMsg, mTitleLeft, mTitleCentre;
	private EditText mNewPIN, mRePIN;
	private Button saveButton;
	private Activity actContext;
	private boolean isForcedChange;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.change_pin_screen, container, false);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
		actContext = activity;
		// Each cast is tried on its own, so a host implementing only one of the two interfaces
		// still gets that listener and the other field stays null.
		try {
			mHeaderCallbackListener = (EditProfileFragment.OnHeaderBackListener) actContext;
		} catch (ClassCastException exception) {
			 
		}
		
		try {
			// A null value here makes selBackButton and the success path finish the activity
			// instead of calling the header listener.
			mFlaggedPaitentListener = (FlaggedPaitentFragment.OnFlaggedPatientSearchListener) actContext;
		} catch (ClassCastException exception) {
			 
		}
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Views are looked up only on the first start, so later starts do not request focus or
		// attach the key listener again.
		if (mNewPIN == null) {
			
			initViews();
		}
		// The forced-change flag is re-read on every start and shapes both the back action and the
		// success path.
		Intent intent = actContext.getIntent();
		if (intent != null) {
			
			isForcedChange = intent.getBooleanExtra("force_change_pin", false);
		}
	}
	
	private void initViews() {
		
		// Views are found through the activity rather than the fragment's own view, so the
		// inflated layout must already be in the activity's hierarchy when onStart runs.
		mSecMsg = (TextView) actContext.findViewById(R.id.security_message);
		mNewPIN = (EditText) actContext.findViewById(R.id.user_new_PIN_value);
		mNewPIN.requestFocus();
		mRePIN = (EditText) actContext.findViewById(R.id.user_rePIN_value);
		mRePIN.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Only the key-up of Enter submits, so one press sends one request. Returning
				// false still lets the field handle the key.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						
						changePin();
					}
				}
				return false;
			}
		});
		
		
	}
	
	public void changePin() {
		
		String strPin = mNewPIN.getText().toString();
		String strRePin = mRePIN.getText().toString();
		
		// Blank checks use trim, but the match and the value sent use the raw text. For example,
		// "1234 " and "1234" pass both blank checks yet show the mismatch toast.
		if (strPin.trim().equals("")) {
			
			Toast.makeText(actContext, R.string.enter_new_pscode,
					Toast.LENGTH_LONG).show();
		}
		else if (strRePin.trim().equals("")) {
			
			Toast.makeText(actContext, R.string.enter_re_pscode,
					Toast.LENGTH_LONG).show();
		}
		else if (strPin.equals(strRePin)) {
			
			new ChangePINAsynctask()
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strPin);
		}
		else {
			
			Toast.makeText(actContext, R.string.PIN_donot_match,
					Toast.LENGTH_LONG).show();
		}
	}

	public void selBackButton() {
		
		// In a forced change, going back logs the user out without a prompt. On a tablet with a
		// flagged-patient host, the keyboard is hidden before the header callback.
		if (isForcedChange) {
			
			MCUtil.logOutWithoutConfirmation(actContext);
		}
		else if (mFlaggedPaitentListener == null) {
			
			actContext.finish();
		}
		else if (MobileCare.sIsTablet) {
			
			MCUtil.hideKeyboard(actContext, mTitleLeft);
			mHeaderCallbackListener.onHeaderBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {

		MCUtil.performClickVibrate();
		view.getId();
	}
	
	public class ChangePINAsynctask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			
			// Starts at 3, so a caught network or I/O error leaves a value that is neither 4 nor
			// 5, and onPostExecute shows the failure toast.
			int changePasscode = 3;
			try {
				changePasscode = MCController.getInstance().changePasscode(params[0]);
			} catch (NetworkException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			return changePasscode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);
			// 4: passcode changed, 5: new passcode matches the previous one
			if (result == 4) {
				
				// The flag is cleared on the in-memory user before it is saved to preferences, so
				// the stored copy no longer asks for a change.
				MobileCare.getAppUser().setChangePasscodeRequired(false);
				MCController.getInstance().saveUserInPreference(MobileCare.getAppUser());
				Toast.makeText(actContext, R.string.pscode_chngd_successfully, Toast.LENGTH_LONG).show();
				if (isForcedChange) {
					
					MCHomeScreen.actionMCHomeScreen(actContext, getClass().getName(), true);
				}
				else if (mFlaggedPaitentListener == null) {
					
					actContext.finish();
				}
				else {

					mHeaderCallbackListener.onHeaderBackPressed();
				}
			} else if (result == 5) {

				Toast.makeText(actContext, R.string.pscode_mtchs_prev_pscode,
						Toast.LENGTH_LONG).show();
			} else {

				// The failure reason kept by MCController is appended on its own line under the
				// generic failure text.
				Toast.makeText(
						actContext,
						actContext.getString(R.string.pscode_chng_faild) + "\n"
								+ MCController.getInstance().getPINChangeFailureReason(),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
