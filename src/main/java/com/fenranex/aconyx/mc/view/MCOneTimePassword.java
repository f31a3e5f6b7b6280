/*
 * Runs the one-time password step for a user id and password passed in the Intent. On create it
 * asks the server to send an OTP, and on every resume it logs out any existing session of that
 * user on a background thread. The user submits the code with the button or the Enter key.
 * ValidateOTPTask then sends the domain-qualified user id, the password and the code. On "OTP_000"
 * it saves the credentials with otp-status "1", finishes and starts auto login. Both AsyncTasks
 * record network and IO failures in their own fields, which onPostExecute reads on the UI thread.
 * getResponseMessage turns server codes into status text.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.network.NetworkException;

import java.io.IOException;
import java.util.HashMap;

public class MCOneTimePassword extends MCActivity implements View.OnClickListener {
    /**
     * Extra key for the password; USER_ID below is the matching key for the user id.
     */
    private static final String PASSWORD = "password";

    private MCController mMCController;
    private EditText etUserId;
    private EditText etOTP;
    private Button mValidateOTPBtn;
    private Button mResendOTPBtn;
    private MCCustomProgressDialog mOTPDialog;
    private TextView otpStatusText;
    private String mUserId;
    private String mPassword;
    private String mOTP;

    private TextView mTitleRight;
    private TextView mTitleCentre;
    private TextView mTitleLeft;
    private static final String USER_ID = "user_id";

    private ImageView mLogo;

    /**
     * CLEAR_TASK together with NEW_TASK clears the existing task first, so this screen becomes its
     * root.
     */
    public static void actionValidateOTP(Context context, String userId, String password) {
        Intent intent=new Intent();

        intent.setAction("android.activity.for.MC_OTP");
        intent.setClass(context, MCOneTimePassword.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(PASSWORD, password);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView. setFeatureInt after it then
        // applies the custom title layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.otp_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title_both);
        //Title bar
        mTitleLeft= (TextView)findViewById(R.id.title_left_view);
        Drawable backArrow=getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        mTitleLeft.setCompoundDrawablesWithIntrinsicBounds(backArrow, null, null, null);
        mTitleLeft.setCompoundDrawablePadding(10);
        mTitleLeft.setText(R.string.back);
        mTitleLeft.setOnClickListener(this);
        mTitleCentre=(TextView) findViewById(R.id.title_centre_view);
        mTitleCentre.setText(R.string.lbl_validate_otp);
        mTitleRight=(TextView) findViewById(R.id.title_right_view);
        mTitleRight.setText(R.string.filter);
        // The right title slot is not used here. INVISIBLE hides it but, unlike GONE, keeps its
        // space in the layout.
        mTitleRight.setVisibility(View.INVISIBLE);
        mMCController = MCController.getInstance();
        mLogo = (ImageView)findViewById(R.id.otp_screen_top_image);
        // The logo comes from a stored bitmap looked up by name. If it is missing, the view just
        // gets a transparent background.
        Bitmap bitmap = MCController.getInstance().fetchBitmap(mMCController.getLogoName(),getResources().getString(R.string.directory));
        if(bitmap != null){
            mLogo.setImageBitmap(bitmap);
        }else{
            mLogo.setBackgroundResource(android.R.color.transparent);
        }

        etUserId = (EditText) findViewById(R.id.user_id_value);
        etOTP = (EditText) findViewById(R.id.otp_value);
        mResendOTPBtn = (Button) findViewById(R.id.btn_resend_otp);

        mResendOTPBtn.setOnClickListener(this);
        mValidateOTPBtn = (Button) findViewById(R.id.btn_validate_otp);
        mValidateOTPBtn.setOnClickListener(this);

        etOTP.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter triggers validation, so one press (a down and an up
                // event) submits once. Down events return false and are left to the default
                // handling.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    validateOTP();
                    return true;
                }
                return false;
            }
        });

        otpStatusText = (TextView) findViewById(R.id.otp_status);

        Intent intent = getIntent();
        // An extra that is absent leaves the field null, and that null is passed on to the
        // controller calls as-is.
        if (intent.hasExtra(USER_ID)) {
            mUserId = intent.getStringExtra(USER_ID);
        }
        if (intent.hasExtra(PASSWORD)) {
            mPassword = intent.getStringExtra(PASSWORD);
        }

        mMCController = MCController.getInstance();

        otpStatusText.setText(R.string.msg_sending_otp);
        // Generation starts on every onCreate. With THREAD_POOL_EXECUTOR the task runs alongside
        // other AsyncTasks instead of waiting in the default serial queue.
        new GenerateOTPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mMCController == null) {
            mMCController = MCController.getInstance();
        }

        // The user id is shown only as a hint. The requests use mUserId from the intent, not the
        // text typed in this field.
        etUserId.setHint(mUserId);

        /**
         * Logs out any existing session of this user.
         */
        new Thread() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread because logout is a network call. Since this sits
                    // in onResume, it repeats each time the screen comes back, and a failure is
                    // only printed.
                    String encodedUserId = mMCController.appendDomainToUser(mUserId);
                    mMCController.logout(encodedUserId);
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Option to resend the OTP if it was not received.
     */
    private void resendOTP() {
        MCUtil.hideKeyboard(this, etUserId);
        // Clears the previous entry so a code typed for the old OTP isn't submitted against the
        // new one.
        etOTP.setText("");
        otpStatusText.setText(R.string.msg_sending_otp);
        new GenerateOTPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    /**
     * Validates the entered OTP.
     */
    private void validateOTP() {
        MCUtil.hideKeyboard(this, etUserId);
        // Trimmed, so whitespace-only input such as "  " becomes "" with length 0. That input
        // shows the enter-OTP prompt and sends no request.
        mOTP = etOTP.getText().toString().trim();

        if (mOTP.length() > 0) {
            new ValidateOTPTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{mOTP});
        } else {
            otpStatusText.setText(R.string.msg_enter_otp);
        }
    }

    /**
     * Asks the server to send an OTP. The result is the server's response code, or null when an
     * exception was caught.
     */
    public class GenerateOTPTask extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the UI-thread callback.
         */
        int errorCode = 0;
        String errorMessage = null;

        @Override
        protected String doInBackground(String... params) {
            String code = null;
            try {
                String encodedUserId = mMCController.appendDomainToUser(mUserId);
                code = mMCController.generateOTP(encodedUserId, mPassword);
            } catch (NetworkException e) {
                errorCode = e.getErrorCode();
                errorMessage = e.getMessage();
                e.printStackTrace();
            } catch (IOException e) {
                errorMessage = e.getMessage();
                // An IOException with no message still gets a non-null errorMessage, so
                // onPostExecute takes the error branch.
                if (null == errorMessage) {
                    errorMessage = getString(R.string.server_error);
                }
                e.printStackTrace();
            }
            return code;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Success needs no recorded error and a non-null code, which is then mapped to text.
            // For example, "OTP_011" shows err_msg_otp_already_sent. Every failure shows
            // err_msg_sending_otp, whatever errorCode holds.
            if (errorMessage == null && result != null) {
                if (result != null) {
                    otpStatusText.setText(getResponseMessage(result));
                }

            } else {
                if (errorCode > 0) {
                    otpStatusText.setText(R.string.err_msg_sending_otp);
                } else {
                    otpStatusText.setText(R.string.err_msg_sending_otp);
                }
            }
        }
    }

    /**
     * Checks the code the user typed against the server. params[0] is the trimmed OTP from
     * validateOTP.
     */
    public class ValidateOTPTask extends AsyncTask<String, Void, String> {
        int errorCode = 0;
        String errorMessage = null;

        @Override
        protected String doInBackground(String... params) {
            String code = null;
            try {
                String encodedUserId = mMCController.appendDomainToUser(mUserId);
                code = mMCController.validateOTP(encodedUserId, mPassword, params[0]);
            } catch (NetworkException e) {
                errorCode = e.getErrorCode();
                errorMessage = e.getMessage();
                e.printStackTrace();
            } catch (IOException e) {
                errorMessage = e.getMessage();
                if (null == errorMessage) {
                    errorMessage = getString(R.string.server_error);
                }
                e.printStackTrace();
            }
            return code;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (errorMessage == null && result != null) {
                if (result != null) {
                    // Only "OTP_000", in any letter case, counts as passed. The saved map holds
                    // the domain-qualified user id, the password and otp-status "1". The screen
                    // finishes before auto login starts, so it does not stay in the back stack.
                    if (result.equalsIgnoreCase("OTP_000")) {
                        HashMap<String, String> hashmap = new HashMap<String, String>(3);
                        hashmap.put("user-id", mMCController.appendDomainToUser(mUserId));
                        hashmap.put("password", mPassword);
                        hashmap.put("otp-status", "1");
                        mMCController.saveUserInfoInDB(hashmap);
                        finish();
                        MCAuthenticate.actionMCAutoLogin(MCOneTimePassword.this);
                    } else {
                        // Any other code is shown as text. For example, "OTP_014" shows
                        // err_msg_invalid_otp.
                        otpStatusText.setText(getResponseMessage(result));
                    }
                }

                if (mOTPDialog != null && mOTPDialog.isShowing()) {
                    mOTPDialog.dismiss();
                }
            } else {
                // A positive code from a NetworkException shows authentication_failed. Anything
                // else shows server_connection_error: an IOException, a network error with code 0
                // or below, or a null result with no exception.
                if (errorCode > 0) {
                    otpStatusText.setText(R.string.authentication_failed);
                } else {
                    otpStatusText.setText(R.string.server_connection_error);
                }

                if (mOTPDialog != null && mOTPDialog.isShowing()) {
                    mOTPDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only one progress dialog at a time: if an earlier validation's dialog is still
            // showing, that one is kept.
            if (mOTPDialog != null && mOTPDialog.isShowing()) {
                return;
            }
            mOTPDialog =
                    new MCCustomProgressDialog(MCOneTimePassword.this, false, R.string.otp_validation_progress);
            mOTPDialog.show();
        }

    }

    /**
     * Every handled tap vibrates first. The Back label in the title bar finishes the screen.
     */
    @Override
    public void onClick(View v) {
        MCUtil.performClickVibrate();
        switch (v.getId()) {
            case R.id.title_left_view:
                finish();
                break;
            case R.id.btn_resend_otp:
                resendOTP();
                break;
            case R.id.btn_validate_otp:
                validateOTP();
                break;
        }
    }

    /**
     * Compares the code case-insensitively down the chain, for example "otp_015" gives
     * err_msg_otp_expired. Unknown codes fall through to err_msg_sending_otp. Both the generate
     * and validate results use this mapping.
     */
    private int getResponseMessage(String responseCode) {
        return  (responseCode.equalsIgnoreCase("OTP_000")) ? R.string.success_msg_otp_sent :
                        (responseCode.equalsIgnoreCase("OTP_008")) ? R.string.err_msg_mobile_number_not_configured:
                        (responseCode.equalsIgnoreCase("OTP_009")) ? R.string.err_msg_email_not_configured :
                        (responseCode.equalsIgnoreCase("OTP_011")) ? R.string.err_msg_otp_already_sent :
                        (responseCode.equalsIgnoreCase("OTP_012")) ? R.string.err_msg_sending_otp_on_interfaces :
                        (responseCode.equalsIgnoreCase("OTP_014")) ? R.string.err_msg_invalid_otp :
                        (responseCode.equalsIgnoreCase("OTP_015")) ? R.string.err_msg_otp_expired : R.string.err_msg_sending_otp;
    }
}
