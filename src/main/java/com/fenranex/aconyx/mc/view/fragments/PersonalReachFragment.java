/*
 * Lets the user edit the phone number in the app user's profile on an on-screen dial pad and save
 * it through MCController. On each start, while the pad's views are not yet bound, the fragment
 * looks up every view through the activity, prefills the field with the stored number and routes
 * all taps to onClick. Keypad keys append characters, backspace removes the last one, the left
 * header is passed to the host activity, and the right header validates the number and starts
 * EditprofileAsyncTask. That task sends the profile on a pool thread, then either stores it as the
 * app user or puts the previous number back.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;

import java.io.IOException;

public class PersonalReachFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Set in onAttach only when the host activity implements OnHeaderButtonTapListener; the cast
     * failure is swallowed, so otherwise it stays null.
     */
    private OnHeaderButtonTapListener mHeaderCallback;
    private TextView mTitleLeft;
    private TextView mTitleRight;
    private TextView mTitleCentre;
    private EditText mCalleeBox;
    private Button mOne, mTwo, mThree, mFour, mFive, mSix, mSeven, mEight, mNine, mZero, mStar, mHash;
    private ImageView mBackSpace;
    /**
     * The activity from onAttach; every view lookup goes through it rather than through the
     * fragment's own view, so all ids must be unique in the activity's layout.
     */
    private Activity actContext;
    /**
     * Fetched from MobileCare when Save is tapped; onClick edits this object before the task runs,
     * and the task sends and then stores or reverts the same object.
     */
    private UserProfile mUserProfile;
    /** The number the profile had before the save now running; a failed save puts it back. */
    private String mOldPhoneNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.personal_reach_screen, container, false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        actContext = activity;

        try {
            // The host activity must implement OnHeaderButtonTapListener for the left header tap
            // to reach it.
            mHeaderCallback = (OnHeaderButtonTapListener) actContext;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views are looked up again whenever the fragment's view has been recreated. Every lookup goes
        // through the activity, so the layout must already be attached to it by onStart.
        if (mOne != actContext.findViewById(R.id.dial_one))
            initDialPadView();
    }

    /**
     * Binds the header, number field, backspace and twelve keypad buttons and makes this fragment
     * their click listener. It also resets the field to the stored number, so digits typed but not
     * saved are replaced whenever it runs.
     */
    private void initDialPadView() {

        mTitleLeft = (TextView) actContext
                .findViewById(R.id.ic_tablet_header_left);
        mTitleLeft.setBackgroundResource(R.drawable.ic_menu_white_black_24dp);
        mTitleLeft.setOnClickListener(this);

        mTitleCentre = (TextView) actContext
                .findViewById(R.id.ic_tablet_header_centre);
        mTitleCentre.setText(R.string.lbl_personal_reach);

        mTitleRight = (TextView) actContext
                .findViewById(R.id.ic_tablet_header_right_most);
        mTitleRight.setText(R.string.save);
        mTitleRight.setOnClickListener(this);

        mCalleeBox = (EditText) actContext
                .findViewById(R.id.txt_add_contact);

        mBackSpace = (ImageView) actContext
                .findViewById(R.id.img_add_contact);

        mBackSpace.setOnClickListener(this);
        actContext.findViewById(R.id.img_add_contact_word).setOnClickListener(this);
        // Long-pressing backspace clears the whole field. Returning false leaves the press
        // unconsumed, so any ordinary click that follows finds an empty field and changes nothing.
        mBackSpace.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {

                mCalleeBox.setText("");
                return false;
            }

        });

        // Prefills with the number currently stored on the app user.
        mCalleeBox.setText(MobileCare.getAppUser().getPhoneNumber().toString());
        mOne = (Button) actContext.findViewById(R.id.dial_one);
        mTwo = (Button) actContext.findViewById(R.id.dial_two);
        mThree = (Button) actContext.findViewById(R.id.dial_three);
        mFour = (Button) actContext.findViewById(R.id.dial_four);
        mFive = (Button) actContext.findViewById(R.id.dial_five);
        mSix = (Button) actContext.findViewById(R.id.dial_six);
        mSeven = (Button) actContext.findViewById(R.id.dial_seven);
        mEight = (Button) actContext.findViewById(R.id.dial_eight);
        mNine = (Button) actContext.findViewById(R.id.dial_nine);
        mStar = (Button) actContext.findViewById(R.id.dial_star);
        mZero = (Button) actContext.findViewById(R.id.dial_zero);
        mHash = (Button) actContext.findViewById(R.id.dial_hash);


        // Returning true consumes the long press, so the "0" click does not also fire: a long
        // press on an empty field gives "+", not "+0".
        mZero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mCalleeBox.append("+");
                return true;
            }
        });

        mOne.setOnClickListener(this);
        mTwo.setOnClickListener(this);
        mThree.setOnClickListener(this);
        mFour.setOnClickListener(this);
        mFive.setOnClickListener(this);
        mSix.setOnClickListener(this);
        mSeven.setOnClickListener(this);
        mEight.setOnClickListener(this);
        mNine.setOnClickListener(this);
        mStar.setOnClickListener(this);
        mZero.setOnClickListener(this);
        mHash.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Every click vibrates, including ids that fall through to default.
        MCUtil.performClickVibrate();
        switch (v.getId()) {
            case R.id.ic_tablet_header_left:
                mHeaderCallback
                        .OnHeaderButtonTapped(R.id.ic_tablet_header_left);
                break;

            case R.id.ic_tablet_header_right_most:
                // Trimmed so that leading or trailing spaces neither fail validation nor get
                // saved.
                String phoneNo = mCalleeBox.getText().toString().trim();
                // On an invalid number only a toast is shown and the profile is left unchanged.
                if (MCUtil.validatePhone(phoneNo)) {
                    mUserProfile = MobileCare.getAppUser();
                    // The in-memory profile is changed before the server call. A failed update
                    // puts the old number back.
                    mOldPhoneNo = mUserProfile.getPhoneNumber();
                    mUserProfile.setPhoneNumber(phoneNo);
                    // Runs on the thread pool rather than the default serial executor. The profile
                    // is passed as a parameter, but doInBackground reads the mUserProfile field.
                    new EditprofileAsyncTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            mUserProfile);

                } else {
                    Toast.makeText(actContext, R.string.phone_number_not_valid,
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.dial_one:
                mCalleeBox.append("1");
                break;

            case R.id.dial_two:
                mCalleeBox.append("2");
                break;

            case R.id.dial_three:
                mCalleeBox.append("3");
                break;

            case R.id.dial_four:
                mCalleeBox.append("4");
                break;

            case R.id.dial_five:
                mCalleeBox.append("5");
                break;

            case R.id.dial_six:
                mCalleeBox.append("6");
                break;

            case R.id.dial_seven:
                mCalleeBox.append("7");
                break;

            case R.id.dial_eight:
                mCalleeBox.append("8");
                break;

            case R.id.dial_nine:
                mCalleeBox.append("9");
                break;

            case R.id.dial_zero:
                mCalleeBox.append("0");
                break;

            case R.id.dial_star:
                mCalleeBox.append("*");
                break;

            case R.id.dial_hash:
                mCalleeBox.append("#");
                break;

            case R.id.img_add_contact_word:
            case R.id.img_add_contact:
                // Removes the last character, e.g. "0123" becomes "012"; an empty field is left as
                // it is.
                String val = mCalleeBox.getText().toString();
                if (!val.equalsIgnoreCase("")) {
                    int len = val.length();
                    if (len > 0) {

                        mCalleeBox.setText(val.substring(0, len - 1));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Implemented by the host activity; receives the id of the tapped header view.
     */
    public interface OnHeaderButtonTapListener {

        /**
         * Callback to let activity know that header button has been tapped
         */
        void OnHeaderButtonTapped(int ViewId);

    }

    /**
     * AsyncTask class to edit the user profile.
     */
    public class EditprofileAsyncTask extends AsyncTask<UserProfile, Void, Boolean> {

        /**
         * Works on the mUserProfile field, not on params. NetworkException and IOException are
         * logged and leave the result false, which onPostExecute handles the same way as a
         * rejected update.
         */
        @Override
        protected Boolean doInBackground(UserProfile... params) {
            boolean isUpdated = false;
            try {
                isUpdated = MCController.getInstance().editProfile(mUserProfile);
            } catch (NetworkException ne) {
                LogAdapter.trace("EditprofileAsyncTask", ne);
            } catch (IOException e) {
                LogAdapter.trace("EditprofileAsyncTask", e);
            }
            return isUpdated;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            // On success a confirmation toast is shown and the edited profile becomes the app
            // user.
            if (isUpdated) {
                Toast.makeText(actContext, R.string.personal_reach_updated,
                        Toast.LENGTH_LONG).show();
                // The profile is stored as the app user only when the server accepted it.
                MobileCare.setAppUser(mUserProfile);
            } else {
                // No message is shown on failure; only the previous number is restored on the
                // profile object.
                mUserProfile.setPhoneNumber(mOldPhoneNo);
            }
        }


    }

}
