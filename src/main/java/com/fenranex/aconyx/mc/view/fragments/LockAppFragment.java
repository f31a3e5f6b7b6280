package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

/**
 * 
 * This class is used to generate the lock screen asking for the PIN
 *
 */

public class LockAppFragment extends Fragment implements
View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnLongClickListener{
	private EditText mPscdValueOne;
	private EditText mPscdValueTwo;
	private EditText mPscdValueThree;
	private EditText mPscdValueFour;
	private LinearLayout mOne;
	private LinearLayout mTwo;
	private LinearLayout mThree;
	private LinearLayout mFour;
	private LinearLayout mFive;
	private LinearLayout mSix;
	private LinearLayout mSeven;
	private LinearLayout mEight;
	private LinearLayout mNine;
	private LinearLayout mZero;
	private LinearLayout mHash;
	private TextView mLockContactFullName;
	private TextView mTitleRight;
	private TextView mTitleCentre;
	private RelativeLayout dialPadLayout;
	private Activity actContext;
	/**
	 * The user profile is read once when the fragment is created, so a profile change after that
	 * is not shown on this screen.
	 */
	private final UserProfile mUserProfile = MobileCare.getAppUser();
	//Variable to check whether the current activity was started automatically or not
	private boolean isAutoLogin;
	//Variable to check whether the current activity was started from Notification Handler or not
	private boolean isFromNotification;
	private EditText focusedEditText;
	//The fragment view that initViews last ran for
	private View mInitializedView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.lock_screen, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actContext = activity;        
	}

	@Override
	public void onStart() {
		super.onStart();
		Intent intent = actContext.getIntent();
		// The intent is read from the hosting activity, so the activity, not fragment arguments,
		// carries these flags.
		if (intent != null) {
			//Checking whether this activity was started with auto login
			isAutoLogin = intent.getBooleanExtra("auto_login", false);
			//Checking whether this activity was started from Notification Handler of not
			isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
		}
		// initViews runs once per fragment view, so a later onStart does not add the text and key
		// listeners again to the same fields.
		if (getView() != mInitializedView) {
			mInitializedView = getView();
			initViews();
		}
	}

	/**
	 * These flags record that a digit was just typed into fields 2, 3 and 4. While a flag is 1,
	 * the first DEL stays on that field; only a second DEL moves back to the previous field and
	 * clears it.
	 */
	private int FocusTwo = 0;
	private int FocusThree = 0;
	private int FocusFour = 0;


	private void initViews (){

		//Setting the header as Medical Care or Unify depending upon the app mode
		mTitleCentre = (TextView) actContext.findViewById(R.id.title_centre_view);
		// App mode 1 and the mixed mode both show the Unify name; every other mode shows the
		// Medical Care name.
		if (MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY || MobileCare.isMCUnifyMixed()) {
			mTitleCentre.setText(R.string.unify_app_name);
		} else {
			mTitleCentre.setText(R.string.mc_app_name);
		}

		//Setting the username
		mLockContactFullName = (TextView) actContext
				.findViewById(R.id.lock_screen_full_name);
		mLockContactFullName.setText(MCUtil.formatName(mUserProfile
				.getTitle(), mUserProfile.getFirstName(), mUserProfile
				.getLastName()));

		//Setting logout button
		mTitleRight = (TextView) actContext.findViewById(R.id.title_right_view);
		mTitleRight.setText(R.string.log_out);

		// Perform action on click
		mTitleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MCUtil.performClickVibrate();
				ConnectivityManager connectionManager = (ConnectivityManager)actContext.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();
				// Logout needs an active network; without one the user stays on the lock screen
				// and sees an error.
				if(activeNetwork == null){

					Toast.makeText(actContext,actContext.getString(R.string.logout_err)
							+actContext.getString(R.string.global_err) ,Toast.LENGTH_SHORT).show();
				}else{
					// The logout call runs on its own thread so the UI thread does not wait for
					// the network, and its result is not checked.
					Thread authThread =  new Thread() {
						public void run() {
							MCController.getInstance().logoutUser(MobileCare.getAppUser().getUserId(), true);
						}
					};
					authThread.start();

					// The lock flag is cleared before the login screen opens, so the app is not
					// treated as locked again on the way there.
					MCConstants.mIsAppLockedInBackground = false;

					actContext.finish();

					// Launching login screen
					MCAuthenticate.actionMCAuthenticate(actContext, this
							.getClass().getName());
				}

			}
		});

		mPscdValueOne = (EditText) actContext.findViewById(R.id.pin_lock_value_one);
		mPscdValueTwo = (EditText) actContext.findViewById(R.id.pin_lock_value_two);
		mPscdValueThree = (EditText) actContext.findViewById(R.id.pin_lock_value_three);
		mPscdValueFour = (EditText) actContext.findViewById(R.id.pin_lock_value_four);

		//On changing selected text in PIN value 1
		mPscdValueOne.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = mPscdValueOne.getText().length();

				//If 1 numeric is entered in PIN value 1, then focus is moved to PIN value 2
				if(count == 1){
					mPscdValueTwo.requestFocus();
				}
			}
		});

		//On clicking del icon on virtual keypad in PIN value 1 
		mPscdValueOne.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//This event will trigger once when DEL button is released
				if (event.getAction()==KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DEL)) {
					mPscdValueOne.setText("");
				}
				// Returning false lets the field still handle DEL itself after this listener has
				// run.
				return false;
			}
		});


		//On changing selected text in PIN value 2
		mPscdValueTwo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = mPscdValueTwo.getText().length();

				//If 1 numeric is entered in PIN value 2, then focus is moved to PIN value 3
				if(count == 1){
					FocusTwo = 1;
					mPscdValueThree.requestFocus();
				}
			}
		});

		//On clicking del icon on virtual keypad in PIN value 2
		mPscdValueTwo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction()==KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DEL)) {
					//If focus is on PIN value 2 corresponding to text change of condition 1
					if(FocusTwo == 1){
						mPscdValueTwo.requestFocus();
						FocusTwo = 0;
					}
					//If called next time and focus is on PIN value 2 corresponding to text change of condition 0
					else if(FocusTwo == 0){
						//Shifting the focus to the PIN value 1
						mPscdValueOne.requestFocus();
						mPscdValueOne.setText("");
					}
				}
				return false;
			}
		});


		//On changing selected text in PIN value 3
		mPscdValueThree.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = mPscdValueThree.getText().length();

				//If 1 numeric is entered in PIN value 3, then focus is moved to PIN value 4
				if(count == 1){
					FocusThree = 1;
					mPscdValueFour.requestFocus();
				}
			}
		});

		//On clicking del icon on virtual keypad in PIN value 3
		mPscdValueThree.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction()==KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DEL)) {
					//If focus is on PIN value 3 corresponding to text change of condition 1
					if(FocusThree == 1){
						mPscdValueThree.requestFocus();
						FocusThree = 0;
					}
					//If called next time and focus is on PIN value 3 corresponding to text change of condition 0
					else if(FocusThree == 0){
						//Shifting the focus to the PIN value 2
						mPscdValueTwo.requestFocus();
						mPscdValueTwo.setText("");
						// Field 2 has just been cleared, so its flag is reset; the next DEL then
						// moves back to field 1.
						FocusTwo = 0;
					}
				}
				return false;
			}
		});


		mPscdValueOne.setOnFocusChangeListener(this);
		mPscdValueTwo.setOnFocusChangeListener(this);
		mPscdValueThree.setOnFocusChangeListener(this);
		mPscdValueFour.setOnFocusChangeListener(this);
		// Focus starts on the first field, and focusedEditText is set by hand in case
		// onFocusChange does not fire for this first request.
		mPscdValueOne.requestFocus();
		focusedEditText = mPscdValueOne;  //For first Focused EditText
		mPscdValueOne.setOnTouchListener(this);  //Disabling Keyboard from appearing on Lock Screen
		mPscdValueTwo.setOnTouchListener(this);
		mPscdValueThree.setOnTouchListener(this);
		mPscdValueFour.setOnTouchListener(this);


		//On changing selected text in PIN value 4
		mPscdValueFour.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int count = mPscdValueFour.getText().length();

				//If 1 numeric is entered in PIN value 4, then validate the PIN entered by user
				if(count == 1){
					FocusFour = 1;
					validatePin();
				}
			}
		});

		//On clicking keyboard OK/ Enter or DEL in PIN value 4
		mPscdValueFour.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction()==KeyEvent.ACTION_UP) {
					switch(keyCode){
					//DEL key
					case KeyEvent.KEYCODE_DEL:

						//If focus is on PIN value 4 corresponding to text change of condition 1
						if(FocusFour == 1){
							mPscdValueFour.requestFocus();
							FocusFour = 0;
						}
						//If called next time and focus is on PIN value 4 corresponding to text change of condition 0
						else if(FocusFour == 0){
							//Shifting the focus to the PIN value 3
							mPscdValueThree.requestFocus();
							mPscdValueThree.setText("");
							FocusThree = 0;
						}
						break;

						//OK/ Enter key
					case KeyEvent.KEYCODE_ENTER:
						validatePin();
						break;
					}
				}
				return false;
			}
		});

		// The dial pad is looked up in the fragment's own view, unlike the PIN fields, which are
		// looked up in the activity.
		dialPadLayout = (RelativeLayout) getView().findViewById(R.id.layout_dial_pad);
		mOne = (LinearLayout) getView().findViewById(R.id.dial_one);
		mTwo = (LinearLayout) getView().findViewById(R.id.dial_two);
		mThree = (LinearLayout) getView().findViewById(R.id.dial_three);
		mFour = (LinearLayout) getView().findViewById(R.id.dial_four);
		mFive = (LinearLayout) getView().findViewById(R.id.dial_five);
		mSix = (LinearLayout) getView().findViewById(R.id.dial_six);
		mSeven = (LinearLayout) getView().findViewById(R.id.dial_seven);
		mEight = (LinearLayout) getView().findViewById(R.id.dial_eight);
		mNine = (LinearLayout) getView().findViewById(R.id.dial_nine);
		mZero = (LinearLayout) getView().findViewById(R.id.dial_zero);
		mHash = (LinearLayout) getView().findViewById(R.id.dial_hash);

		mOne.setOnClickListener(this);
		mTwo.setOnClickListener(this);
		mThree.setOnClickListener(this);
		mFour.setOnClickListener(this);
		mFive.setOnClickListener(this);
		mSix.setOnClickListener(this);
		mSeven.setOnClickListener(this);
		mEight.setOnClickListener(this);
		mNine.setOnClickListener(this);
		mZero.setOnClickListener(this);
		mHash.setOnClickListener(this);
		mHash.setOnLongClickListener(this);
	}

	private void validatePin () {
		// The PIN is the four fields joined in order; an empty field adds nothing, so the string
		// can be shorter than four characters when ENTER is pressed.
		String pinValue = mPscdValueOne.getText().toString() + mPscdValueTwo.getText().toString()
				+ mPscdValueThree.getText().toString() + mPscdValueFour.getText().toString();

		//If PIN entered is valid then unlock the app
		if (MCController.getInstance().validatePIN(pinValue)) {
			//Now app is unlocked
			MCConstants.mIsAppLockedInBackground = false;
			//Update the app last screen unlocked time
			PINSecurityAdapter.setAppLastUsedTime();
			LogAdapter.info("Pin validated.");

			//Open the home screen only for auto login not started from a notification
			if (isAutoLogin && !isFromNotification) {
				MCHomeScreen.actionMCHomeScreen(actContext, this.getClass().getName(), false, true);
			}
			actContext.finish();
		} else {
			// A wrong PIN clears all four fields and puts focus back on the first.
			resetPinFields();
			Toast.makeText(actContext, R.string.invalid_pin_error_msg, Toast.LENGTH_LONG).show();
			LogAdapter.info("Pin validation failed.");
		}
	}

	/**
	 * Reset all PIN value fields to empty so that user can enter fresh values again
	 */
	private void resetPinFields() {
		mPscdValueOne.setText("");
		mPscdValueTwo.setText("");
		mPscdValueThree.setText("");
		mPscdValueFour.setText("");
		mPscdValueOne.requestFocus();
	}

	/**
	 * This method is used for clicking operation of keys
	 */
	@Override
	public void onClick(View v) {
		MCUtil.performClickVibrate();
		int id = v.getId();
		if(id == R.id.dial_one)	{
			setPin("1");
		} else if (id == R.id.dial_two) {
			setPin("2");
		} else if (id == R.id.dial_three) {
			setPin("3");
		} else if (id == R.id.dial_four) {
			setPin("4");
		} else if (id == R.id.dial_five) {
			setPin("5");
		} else  if (id == R.id.dial_six) {
			setPin("6");
		} else if (id == R.id.dial_seven) {
			setPin("7");
		} else if (id == R.id.dial_eight) {
			setPin("8");
		} else if (id == R.id.dial_nine) {
			setPin("9");
		} else if (id == R.id.dial_zero) {
			setPin("0");
		} else if (id == R.id.dial_hash) {
			setPin("#");
		}
	}

	@Override
	public boolean onLongClick(View view) {
		//Reset all textboxes to empty string for re-entry of PIN
		resetPinFields();
		// Returning false means the long press is not consumed, so a normal click can follow it
		// and the hash key's click action may also run.
		return false;
	}

	private void setPin(String str) {

		// The hash key works as backspace: it clears the focused field, or, if that field is
		// already empty, moves back one field and clears that one.
		if (str.equals("#")) {
			//Focused EditText empty -> move back to the previous PIN value and clear it
			if (focusedEditText.getText().toString().equals("")) {
				switch (focusedEditText.getId()) {
				case R.id.pin_lock_value_four:
					mPscdValueThree.requestFocus();
					mPscdValueThree.setText("");
					break;

				case R.id.pin_lock_value_three:
					mPscdValueTwo.requestFocus();
					mPscdValueTwo.setText("");
					break;

				case R.id.pin_lock_value_two:
					mPscdValueOne.requestFocus();
					mPscdValueOne.setText("");
					break;

				// An empty first field, or any other focused view, falls back to clearing the
				// first field.
				default:
					mPscdValueOne.requestFocus();
					mPscdValueOne.setText("");
					break;
				}

			} else {
				//Focused EditText contains a PIN value -> Remove the PIN value
				focusedEditText.setText("");
			}

			//Populate the focused EditText
		} else {
			// Setting the text fires that field's watcher, which moves focus forward, so each
			// dial-pad digit fills the next field in turn.
			focusedEditText.setText(str);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus updates the target field, so losing focus never leaves it stale or
		// null.
		if (hasFocus) {
			// Get focused EditText
			focusedEditText = (EditText) v;
		}
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Consuming every touch keeps the soft keyboard from opening, so digits can only come from
		// the dial pad.
		return true;    //Disabling Keyboard from appearing on Lock Screen
	}

}
