/*
 * The app's sign-in screen: it shows the login form, reads flags from the hosting activity's
 * launch intent, and runs every login attempt through AuthenticateUserAsyncTask. onStart wires the
 * views. On each resume, onResume decides whether to show a session-timeout or forced-logout
 * notice, auto-login with saved credentials, or redirect to password setup. The task calls
 * MCController.authenticateUser off the UI thread, and onPostExecute turns the integer result into
 * the next screen, a toast or a dialog. The terms screen, the another-user prompt and the
 * forced-login prompt each start a fresh task from the stored mUserId_Value and
 * mUserPassword_Value. The isAuthRunning flag and one shared progress dialog are kept across
 * overlapping tasks.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomDialog;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.ImageDownloader;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCChangePIN;
import com.fenranex.aconyx.mc.view.MCConfigApp;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCOneTimePassword;
import com.fenranex.aconyx.mc.view.MCPreDiagnoseScreen;
import com.fenranex.aconyx.mc.view.MCSecurityQuestion;
import com.fenranex.aconyx.mc.view.MCSetPwd;
import com.fenranex.aconyx.mc.view.MCSignUpScreen;
import com.fenranex.aconyx.mc.view.TermsAndConditions;
import com.fenranex.aconyx.mcf.gcm.FCMAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Implements View.OnClickListener so that one onClick method handles the login, sign-up,
 * forgot-password, service-selection and diagnostic views by switching on the view id.
 */
public class AuthenticateFragment extends Fragment implements View.OnClickListener{
	/**
	 * Keys of boolean and string extras read from the activity's intent in onResume; DEVICE_NAME
	 * is also written back to that intent once the forced-logout notice is acknowledged.
	 */
	private static final String EXTRA_SESSION_TIMEOUT = "sessionTimeout";
	private static final String FLAG_AUTO_LOGIN = "isConfigured";
	private static final String TAG = "AuthenticateFragment";
	private static final String DEVICE_NAME = "device-name";
    private static final String LOGOUT_STATUS = "logout_status";
    private static final String USER_NAME = "user_name";
    /**
     * Used as the request code when TermsAndConditions is launched; onActivityResult starts a new
     * authentication only when the returned result code equals this value.
     */
    public static final int REQUEST_CODE_AGREE = 1001;
    
    /**
     * Set in onAttach and used as the Context for every dialog, toast and screen launch;
     * onCreateView relies on onAttach having already run, as the fragment lifecycle guarantees.
     */
    private Activity actContext;

	/* session time out flag */
	private boolean mSessionTimeout = false;
	/**
	 * These three flags and loggedInUser are overwritten from the intent extras on every onResume,
	 * so they reflect the current launch intent rather than earlier state.
	 */
	private boolean isAutoLogin = false;
	private boolean isUserLoggedOut = false;
	private String loggedInUser =  null; 

	/**
	 * True from a task's onPreExecute until its onPostExecute; onResume checks it so that resuming
	 * while a login is in flight does not start a second auto-login.
	 */
	private boolean isAuthRunning = false;

	/**
	 * Shared by all task instances; onPreExecute reuses it when it is already showing, so chained
	 * attempts display a single progress dialog.
	 */
	private MCCustomProgressDialog mAuthenticateUserDialog;

	private TextView mServiceSelection;
	private TextView mDiagonstic;
	/* User ID EditText Field */
	private EditText mUserID;

	/* Password EditText Field */
	private EditText mPassword;

	/* User ID value */
	private String mUserId_Value;

	/* Password value */
	private String mUserPassword_Value;

	/* Login button */
	private Button mLoginBtn;

	private TextView mForgetPassword;

	private TextView txtSignup;

	private ImageView mShowHidePassword;

	private MCCustomDialog alertDialog;

	private ImageView mHospitalImage;

    private MCController mMCController;

    private String deviceName;
    /**
     * Kept in a field so that forcedLogout can detect a notice that is already showing and avoid
     * stacking a second one.
     */
    private android.support.v7.app.AlertDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// Push messaging is stopped and unsent message drafts are discarded whenever the login
		// view is created, i.e. whenever the user is back at sign-in.
		FCMAdapter.getInstance(MobileCare.app).stopGCM();
		//removing the unsent message drafts while logout 
		MCController.getInstance().removeMessageDraftsfromPreference(actContext);
		return inflater.inflate(R.layout.signin_screen, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;
	}

	public void onStart(){
		// initViews runs on every start, so the views are looked up again and their listeners
		// reattached each time the fragment becomes visible.
		super.onStart();
		initViews();

		// clear timer thread map;
		if(MCUtil.threadMap != null)
			MCUtil.threadMap.clear();
		if(MCUtil.alertPatientMap != null)
			MCUtil.alertPatientMap.clear();

	}

	private void initViews(){
		
		mHospitalImage = (ImageView) getView().findViewById(R.id.authscreen_top_image);
        // Load Logo image from sd card if persists other wise load it from URl.
        Bitmap bmp = MCController.getInstance().fetchBitmap(MCController.getInstance().getLogoName(), actContext.getString(R.string.directory));
        if(bmp != null){
            mHospitalImage.setImageBitmap(bmp);
        }else{             
            ImageDownloader downloadImage = ImageDownloader.getInstance();
            int placeHolder = android.R.color.transparent;
            downloadImage.setPlaceholder(placeHolder);
            MCController instance = MCController.getInstance();
            String url = instance.getLogoURL();
            String name = instance.getLogoName();
            downloadImage.downloadImage(url, name, mHospitalImage);
        }

		mUserID = (EditText) getView().findViewById(R.id.user_id_value);
		
		mLoginBtn = (Button) getView().findViewById(R.id.loginBtn);
		mLoginBtn.setOnClickListener(this);
		
		mForgetPassword = (TextView) getView().findViewById(R.id.forget_password);
		boolean isForgotPwdDisabled = MCController.getInstance().isForgotPwdDisabled();
		// When forgot-password is disabled, the link is hidden and no click listener is attached,
		// so onClick never receives its id.
		if(isForgotPwdDisabled){
		  mForgetPassword.setVisibility(View.GONE);
		}else{
		  mForgetPassword.setOnClickListener(this);
		}
		
		//to register 
		txtSignup = (TextView) getView().findViewById(R.id.signUp);
		txtSignup.setOnClickListener(this);
		
		// to show or hide password
		mShowHidePassword = (ImageView) getView().findViewById(R.id.show_hide_password);

		// Reveals the password only while the eye icon is held down and masks it again on release
		// or cancel.
		mShowHidePassword.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// With an empty password the touch is still consumed (true is returned below) but
				// the input type is left unchanged.
				if(mPassword.getText().length() > 0){

					switch (event.getAction()){

					case MotionEvent.ACTION_DOWN:
						// PRESSED
						mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						// Changing the input type can move the caret, so it is put back at the end
						// of the text.
						mPassword.setSelection(mPassword.getText().length()); 
						return true;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// RELEASED
						mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						mPassword.setSelection(mPassword.getText().length()); 							        
						return true;
					}
				}
				// Every touch is consumed, including moves and touches on an empty field.
				return true;
			}
		});
		
		if(MCController.getInstance().isSignUpSupported()){
		     txtSignup.setVisibility(View.VISIBLE);
		  }else{
		    	txtSignup.setVisibility(View.GONE);
		}
		
		mServiceSelection = (TextView) getView().findViewById(R.id.serviceSelection);
		mServiceSelection.setOnClickListener(this);
		
		mDiagonstic = (TextView) getView().findViewById(R.id.predignostic);
		mDiagonstic.setOnClickListener(this);
		
		// mPassword is assigned after the touch listener above is registered; that listener reads
		// it only when the icon is touched, by which time this line has run.
		mPassword = (EditText) getView().findViewById(R.id.user_password_value);
		mPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				// Releasing Enter in the password field triggers the same login path as the login
				// button.
				if (event.getAction() == KeyEvent.ACTION_UP) {

					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:

						succesfullLogin();
						return true;
					}
				}
				return false;
			}
		});
	}

	public void onResume(){
		super.onResume();
		 // The controller is taken lazily here because the task's doInBackground and onPostExecute
		 // use this field.
		 if(mMCController == null) mMCController = MCController.getInstance();
		Intent startIntent = actContext.getIntent();
		mSessionTimeout = startIntent.getBooleanExtra(EXTRA_SESSION_TIMEOUT, false);
		isAutoLogin = startIntent.getBooleanExtra(FLAG_AUTO_LOGIN, false);
		isUserLoggedOut = startIntent.getBooleanExtra(LOGOUT_STATUS, false);
		loggedInUser = startIntent.getStringExtra(USER_NAME);
		deviceName = startIntent.getStringExtra(DEVICE_NAME);
		// In unify mode, after an explicit logout, the user id field is prefilled with the name
		// passed in the intent; the password is left empty.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY) {
		  if(isUserLoggedOut){
		    if(loggedInUser != null){
		       mUserID.setText(loggedInUser);
		    	}
		  	}
		}
		// On session timeout the launcher badge count is cleared; if the controller reports a
		// forced logout, the method returns here and skips both the device notice and auto-login.
		if(mSessionTimeout){
		    ShortcutBadger.removeCount(actContext);
		    if(MCController.getInstance().isForcedLogout()){
		        return;
		    }
		    sessionTimeOutDialog();
		}
		if (deviceName != null) {
            forcedLogout();
        }
		// savedUserInfo[0] is the stored user id and [1] the password; the field shows the id with
		// its domain removed, while the task receives the full stored id. The relogin constructor
		// lets onPreExecute show the "relogin" message with that name.
		if( isAutoLogin && mMCController.isUserInfoStored() && ! isAuthRunning){
            String[] savedUserInfo = mMCController.getSavedUserInfo();
            mUserID.setText(mMCController.removeDomainFromUser(savedUserInfo[0]));
            mPassword.setText(savedUserInfo[1]);
            mUserId_Value = savedUserInfo[0];
            mUserPassword_Value = savedUserInfo[1];
            new AuthenticateUserAsyncTask(savedUserInfo[0],true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,savedUserInfo[0],savedUserInfo[1],"");
        } else if(MobileCare.getAppUser().isChangePasswordRequired()){
            MCSetPwd.actionSetPwd(actContext);
        }   
	}

	private void sessionTimeOutDialog(){
		// Returns early if a timeout alert is already visible, so repeated resumes do not stack
		// dialogs.
		if(alertDialog != null && alertDialog.isShowing()){
			return;
		}
		alertDialog= new MCCustomDialog(actContext,
				MCCustomDialog.ALERT_DIALOG,
				true,
				getString(R.string.session_expired),
				getResources().getString(R.string.session_expired_error));
		alertDialog.setConfirmationText(R.string.ok);
		alertDialog.setOnConfirmationListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				alertDialog.dismiss();
			}	
		});	
		alertDialog.show();
	}
	
	
	private void succesfullLogin(){
		// Hides the keyboard before the progress dialog appears.
		InputMethodManager imm = (InputMethodManager)actContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mUserID.getWindowToken(), 0);

		mUserId_Value = mUserID.getText().toString();
		mUserPassword_Value = mPassword.getText().toString();
		// Both fields must be non-empty; the user id is lowercased and trimmed (" Alice " becomes
		// "alice") while the password is passed unchanged, and "" as the third parameter means no
		// override.
		if((mUserId_Value.length() > 0) && (mUserPassword_Value.length() > 0)){

			new AuthenticateUserAsyncTask(0,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					mUserId_Value.toLowerCase().trim(),mUserPassword_Value,"");
		}
		else{
			Toast.makeText(actContext, R.string.enter_user_detail, Toast.LENGTH_LONG).show();}
	}
	/**
	 * Asks whether to replace the session of a user already logged in; on Yes, the fields are
	 * re-read and the task runs with "override", which makes doInBackground log out the current
	 * app user before authenticating. Here the user id is only trimmed.
	 */
	private void showAnotherUserDialog(){
        final MCCustomDialog dlgAlert = new MCCustomDialog(actContext,
                MCCustomDialog.ACTION_DIALOG,
                false,
                R.string.mobile_care,
                R.string.another_user_logged_in);
        dlgAlert.setConfirmationText(R.string.yes);
        dlgAlert.setCancelText(R.string.no);
        dlgAlert.setOnConfirmationListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                dlgAlert.dismiss();
                mUserId_Value = mUserID.getText().toString();
                mUserPassword_Value = mPassword.getText().toString();
                new AuthenticateUserAsyncTask(0,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        mUserId_Value.trim(),mUserPassword_Value,"override");
            }
        });
        dlgAlert.setOnCancelListener(new View.OnClickListener() {    
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                dlgAlert.dismiss();
            }
        });
        dlgAlert.show();
    }

	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		switch (v.getId())
		{
		case R.id.serviceSelection:
			// The activity is finished before the configuration screen is launched.
			actContext.finish();
			MCConfigApp.actionMCConfigApp(actContext, this.getClass().getName(),false);
			break;
		case R.id.forget_password:
		  MCUtil.hideKeyboard(actContext, mUserID);
		  MCSecurityQuestion.actionMCSecurityQuestion(actContext, this.getClass().getName());
		  break;
		
		case R.id.predignostic:
			MCPreDiagnoseScreen.actionMCDiagnoseScreen(actContext,  this.getClass().getName());
			break;

		case R.id.loginBtn:
			succesfullLogin();
			break;
		case R.id.signUp:
			MCSignUpScreen.actionSignUp(actContext);
			break;
		default:
			break;
		}
	}
	
    /**
     * Opens the consent screen; its result comes back through onActivityResult with
     * REQUEST_CODE_AGREE.
     */
    private void showTermsAnsConditions() {
        // if Consent required --> show consent Dialog.
        Intent agreeIntent = new Intent(actContext,TermsAndConditions.class);
        startActivityForResult(agreeIntent, REQUEST_CODE_AGREE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == REQUEST_CODE_AGREE){
            // Retries with agreementStatus 1 and the credentials stored by the previous attempt,
            // so mUserId_Value must already be set when the terms screen returns.
            new AuthenticateUserAsyncTask(1,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    mUserId_Value.trim(),mUserPassword_Value,"");
        }
    }
	
	/**
	 * Takes three String parameters: user id, password and a mode string that is either "" or
	 * "override". The constructor arguments choose the agreement and forced-login values or
	 * relogin mode.
	 */
	public class AuthenticateUserAsyncTask extends AsyncTask<String, Void, Integer>{

		private String userId = null;
		private String password = null;
		int errorCode = 0;
		String errorMessage = null; 
		private boolean isRelogin = false;
		
		private int agreementStatus = 0;
		private int forcedLogin = 0;

		/**
		 * agreementStatus and forcedLogin are passed straight to authenticateUser: (0,0) is a
		 * normal attempt, (1,0) follows accepted terms and (0,1) confirms a forced login.
		 */
		public AuthenticateUserAsyncTask(int agreementStatus , int forcedLogin){
			this.agreementStatus = agreementStatus;
			this.forcedLogin = forcedLogin;
		}
		/**
		 * Used only for auto-login; the lowercased id serves the progress message in onPreExecute
		 * and is then replaced by params[0] in doInBackground, and both flags stay 0.
		 */
		public AuthenticateUserAsyncTask(String user,boolean isRelogin){
            this.userId = user.toLowerCase();
			this.isRelogin = isRelogin;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// result stays 0 when an exception is caught; onPostExecute then takes the error
			// branch if a message was captured.
			int result = 0;
			this.userId = params[0];
			this.password = params[1];
			try{
			    // params[2] must not be null, since equals is called on it.
			    if(params[2].equals("override")){
                    MCController.getInstance().logoutUser(MobileCare.getAppUser().getUserId(), true);
                }
				// The third argument tells the controller whether Google Play services are
				// available on the device.
				if(MCUtil.isPlayServicesAvailable(MobileCare.app)){
                    result = mMCController.authenticateUser(userId, password,true,agreementStatus,forcedLogin);
				}else{
				    result = mMCController.authenticateUser(userId, password,false,agreementStatus,forcedLogin);
				}
			}catch (NetworkException e) {
				errorCode = e.getErrorCode();
				errorMessage = e.getMessage();
				e.printStackTrace();
			}catch (IOException e) {
				errorMessage = e.getMessage();
				if(null ==  errorMessage)
					errorMessage= actContext.getString(R.string.server_error);
				e.printStackTrace();
			}catch (UnavailableStorageException e) {

				errorMessage = e.getMessage();
				if(null ==  errorMessage)
					errorMessage= actContext.getString(R.string.check_storage_card);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// only a missing configuration leads back to the configuration screen
			boolean openConfigApp = false;
			// On any captured error the toast shows the code and reason when errorCode > 0,
			// otherwise a generic message; the dialog is dismissed and the flag cleared before
			// returning, so the result switch is skipped.
			if(errorMessage != null){
				if(errorCode > 0)
				{
					Toast.makeText(actContext, 
							actContext.getString(R.string.authentication_failed)+
							"\n"+actContext.getString(R.string.errorCode)
							+" "+errorCode+actContext.getString(R.string.reason)+errorMessage, 
							Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(actContext, 
							actContext.getString(R.string.login_err)+" "+
									actContext.getString(R.string.global_err), 
									Toast.LENGTH_LONG).show();
				}
			
			if(mAuthenticateUserDialog != null && mAuthenticateUserDialog.isShowing()){
                mAuthenticateUserDialog.dismiss();
            }
				isAuthRunning = false;
				return;
			}
			switch (result) {
			case 1:
				// Success clears MCAuthenticate.authenticating, finishes the login activity and
				// opens the home screen.
				MCAuthenticate.authenticating = false;
				actContext.finish();
				MCHomeScreen.actionMCHomeScreen(actContext, 
						this.getClass().getName(),true);
				break;
			case 2:
				MCSetPwd.actionSetPwd(actContext);
				break;
			case 3:
			    showAnotherUserDialog();
			    break;
			case 4:
			    // The configuration screen is not opened here but after the progress dialog is
			    // dismissed below; the toast names the unify app or the MC app depending on the
			    // app mode.
			    openConfigApp = true;
			    if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()  ) {
			        Toast.makeText(actContext, actContext.getString(R.string.auth_failure_no_config,actContext.getString(R.string.unify_app_name)), Toast.LENGTH_LONG).show();
			    } else {
			        Toast.makeText(actContext, actContext.getString(R.string.auth_failure_no_config,actContext.getString(R.string.mc_app_name)), Toast.LENGTH_LONG).show();
			    }
			    
				break;
			case 5:
                MCOneTimePassword.actionValidateOTP(actContext,userId,password);
				break;
			case 6:
			    MCChangePIN.actionChangePIN(actContext,true);
			    break;
			case 608:
			    // Clears the change-password flag and saves the user to preferences before showing
			    // the license toast.
			    MobileCare.getAppUser().setChangePasswordRequired(false);
                MCController.getInstance().saveUserInPreference(MobileCare.getAppUser());
                Toast.makeText(actContext, R.string.android_license_not_available, Toast.LENGTH_LONG).show();
                break;
			default:
			    
			    // For any other result, the controller's failure reason decides the outcome: if it
			    // matches the stark_law_agreement string, the terms screen opens; otherwise a
			    // forced-login option of "1" (after trimming) offers a forced-login dialog, and
			    // anything else is shown as a toast.
			    String reason = mMCController.getAuthFailureReason();
			    if(reason.equalsIgnoreCase(getString(R.string.stark_law_agreement))){
			        showTermsAnsConditions();
                } else {
                    String otp = mMCController.getForcedloginOption();
					if (otp != null && otp.trim().equals("1")) {
						showForcedLoginDialog(reason);
					} else {
						Toast.makeText(actContext, reason, Toast.LENGTH_LONG).show();
					}
                }
                break;
			}
			// Every non-error outcome reaches this cleanup, including those that open another
			// screen or dialog.
			if(mAuthenticateUserDialog != null && mAuthenticateUserDialog.isShowing()){
				mAuthenticateUserDialog.dismiss(); 
			}
			isAuthRunning = false;
			if(openConfigApp )
				MCConfigApp.actionMCConfigApp(actContext, getClass().getName(),false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the flag is set before any
			// background work starts.
			isAuthRunning = true;
			if(mAuthenticateUserDialog != null && mAuthenticateUserDialog.isShowing()){
				return;
			}
			if(isRelogin){
				mAuthenticateUserDialog = new MCCustomProgressDialog(actContext, false, actContext.getString(R.string.relogin_progress)+" "+
						mMCController.removeDomainFromUser(userId));
			} else {
				mAuthenticateUserDialog = new MCCustomProgressDialog(actContext,
	                        false,
	                        R.string.authentication_progress);
			}
			mAuthenticateUserDialog.show();
		}
	}


    private void showForcedLoginDialog(String reason) {
		// No only closes the dialog; Yes starts a task with forcedLogin 1 using the stored
		// credentials, with the id lowercased and trimmed.
		android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(actContext)
				.setTitle(R.string.title_already_login)
				.setMessage(reason)
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new AuthenticateUserAsyncTask(0,1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								mUserId_Value.toLowerCase().trim(), mUserPassword_Value, "");
					}
				})
				.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
    /**
     * Tells the user that the session was ended from the device named in the intent extra, and
     * shows at most one such notice at a time.
     */
    private void forcedLogout() {
        if (dialog != null && dialog.isShowing())
            return;

        dialog = new android.support.v7.app.AlertDialog.Builder(actContext)
                .setTitle(R.string.logged_out)
                .setMessage(getString(R.string.force_logout_msg, deviceName))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Writing null back into the activity's intent keeps the next onResume
                        // from showing this notice again.
                        deviceName = null;
                        actContext.getIntent().putExtra(DEVICE_NAME, deviceName);
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Any exception thrown while showing is caught and ignored, so onResume continues to the
        // auto-login check.
        try {
            dialog.show();
        } catch (Exception ex) {
        }
    }
}
