/*
 * Builds and runs a sign-up form that collects identity, contact, address, demographic and
 * insurance details, then submits them and moves on to OTP entry. The fragment keeps a reference
 * to its host activity from onAttach, and wires every field the first time onStart finds them
 * unset. Each required field re-checks itself after every edit and the whole form is re-checked on
 * any focus change. Submitting (the toolbar Done item or Enter on the zip field) marks the first
 * invalid field, toasts it, and only if all pass starts a background task whose "success" reply
 * opens the OTP screen. The nested date picker reaches this fragment only through the static
 * listener and static picked date, so the two must stay set while a pick is in progress.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.custom.view.MCCustomProgressDialog;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCOTPScreen;
import com.fenranex.aconyx.mcf.helper.MCFHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.hbb20.CountryCodePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class SignUpFragment extends Fragment implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener, DialogInteractionListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {


    /**
     * Static so the static DatePickerFragment, which holds no reference to this fragment, can hand
     * the formatted date back; it is assigned in onCreateView.
     */
    private static DialogInteractionListener listener;
    /**
     * Host activity saved in onAttach; used as the context for toasts, string lookups, dialogs and
     * closing the screen, so view setup and validation rely on onAttach having run first.
     */
    private Activity actContext;
    /**
     * Date chosen in the picker, written by DatePickerFragment.onDateSet and read when the DOB is
     * checked and when the form is submitted, where its epoch millis are sent instead of the DOB
     * text.
     */
    private static Calendar sDate;
    /**
     * Address line two, along with city and state, has no watcher and no validation, so it may be
     * submitted empty.
     */
    private TextInputEditText mFirstName, mLastName, mAddLineTwo;
    private TextInputEditText mEmailId;
    private TextInputEditText maddLineOne;
    private TextInputEditText mCity;
    private TextInputEditText mState;
    private TextInputEditText mZipCode;
    private CountryCodePicker ccp;
    private TextInputEditText mMobileNumber;
    private TextInputEditText mUserId;
    private TextInputEditText mDob;
    private TextInputEditText mSSNNumber;
    /**
     * Each of these required fields has a matching TextInputLayout below that shows its inline
     * error.
     */
    private TextInputEditText mRaceTv, mNokEt, mRelationShipToParentEt, mEmergencyContactEt, mInsuranceCompanyName, mPolicyNumberEt, mGroupNumberEt;
    /**
     * Wrappers that display the inline errors, one per required field; they are looked up at the
     * end of initViews.
     */
    private TextInputLayout tilFirstName,tilLastName,tilUserId,tilDob,tilSsn,tilEmail,tilMob,tilAdd1,tilZipCode,tilRace,tilNok,tilRtp,tilEmergencyCon,tilInsurance,tilPolicy,tilGroup;

    public SignUpFragment() {
        // Required empty public constructor
    }


    /**
     * Only inflates the layout and sets up the toolbar; the form fields are looked up later in
     * onStart, once getView() returns this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.sign_up_screen, container, false);
        Toolbar tb = (Toolbar) v.findViewById(R.id.toolbar);
        tb.setBackgroundColor(getResources().getColor(R.color.header_bg));
        // Registers this fragment as the receiver of date picks before any picker can be opened
        // from the DOB field.
        listener = this;
        tb.setTitle(R.string.sign_up);
        tb.setTitleTextColor(getResources().getColor(R.color.white));
        // The Done item in this menu is the toolbar route into registerUser via onMenuItemClick.
        tb.inflateMenu(R.menu.menu_done);
        tb.setOnMenuItemClickListener(this);
        tb.getMenu().findItem(R.id.menu_item_done).setIcon(R.drawable.ic_done_white_24dp);
        tb.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        tb.setNavigationContentDescription(R.string.back);
        // Back navigation closes the whole host activity rather than popping the fragment.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                actContext.finish();
            }
        });
        return v;
    }

    /**
     * Any item other than Done is ignored; false is returned in every case, including after
     * registration has been started.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_done:
                registerUser();
                break;
        }
        return false;
    }

    /**
     * Views are looked up here rather than in onCreateView because initViews reads them through
     * getView(), which is only set after onCreateView returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The null check makes initViews run once per fragment instance, so a stop/start cycle
        // does not add a second set of watchers and listeners to the same fields.
        if (mMobileNumber == null)
            initViews();
    }

    /**
     * Clears the picked date so a later sign-up screen does not start with this one's DOB. It is
     * kept across a configuration change, since the recreated screen restores the DOB text.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actContext == null || !actContext.isChangingConfigurations())
            sDate = null;
    }


    /**
     * Stores the activity used as context by the rest of the fragment; it is attached before
     * onCreateView and onStart run.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
    }

    /**
     * Looks up each field, attaches a text watcher that re-validates just that field after every
     * edit, routes focus changes to the whole-form check, and finally finds the error wrappers.
     * The watchers only fire on later edits, so assigning the wrappers at the end still leaves
     * them set before any watcher uses them.
     */
    private void initViews() {
        ccp = getView().findViewById(R.id.ccp);

        // The country picker supplies the dialling prefix and country name that registerUser sends
        // with the mobile number.
        ccp.setKeyboardAutoPopOnSearch(true);
        mMobileNumber = getView().findViewById(R.id.user_ph_number);
        mMobileNumber.setOnEditorActionListener(this);
        mMobileNumber.setOnFocusChangeListener(this);
        mMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mobile check order: empty text gets the "enter" message, non-empty text that
                // MCUtil.validateMobile rejects gets the "invalid" message, and anything else
                // clears the error.
                if (mMobileNumber.getText().toString().trim().equalsIgnoreCase("")) {
                   focusView(mMobileNumber);
                    tilMob.setErrorEnabled(true);
                    tilMob.setError(actContext.getString(R.string.msg_enter_mobile_number));
                } else if (!MCUtil.validateMobile(mMobileNumber.getText().toString().trim())) {
                    focusView(mMobileNumber);
                    tilMob.setErrorEnabled(true);
                    tilMob.setError(actContext.getString(R.string.msg_invalid_mobile_number));
                }else {
                    tilMob.setErrorEnabled(false);
                }
            }
        });
        // The user id uses one message for both empty and badly formed input, since both
        // conditions share a single branch.
        mUserId = getView().findViewById(R.id.user_id);
        mUserId.setOnEditorActionListener(this);
        mUserId.setOnFocusChangeListener(this);
        mUserId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty string fails first, so validateUserId is only reached for non-empty
                // text.
                if (mUserId.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateUserId(mUserId.getText().toString().trim())) {
                    focusView(mUserId);
                    tilUserId.setErrorEnabled(true);
                    tilUserId.setError(actContext.getString(R.string.msg_enter_user_id));

                }else {
                    tilUserId.setErrorEnabled(false);
                }
            }
        });

        // First and last name are both checked with MCUtil.validateText after trimming, so leading
        // or trailing spaces do not affect the result.
        mFirstName = getView().findViewById(R.id.first_name);
        mFirstName.setOnEditorActionListener(this);
        mFirstName.setOnFocusChangeListener(this);
        mFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mFirstName.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateText(mFirstName.getText().toString().trim())) {
                    focusView(mFirstName);
                    tilFirstName.setErrorEnabled(true);
                    tilFirstName.setError(actContext.getString(R.string.firstname_not_valid));

                }else {
                    tilFirstName.setErrorEnabled(false);
                }
            }
        });
        mLastName = getView().findViewById(R.id.last_name);
        mLastName.setOnEditorActionListener(this);
        mLastName.setOnFocusChangeListener(this);
        mLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mLastName.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateText(mLastName.getText().toString().trim())) {
                    focusView(mLastName);
                    tilLastName.setErrorEnabled(true);
                    tilLastName.setError(actContext.getString(R.string.lastname_not_valid));

                }else {
                    tilLastName.setErrorEnabled(false);
                }
            }
        });
        // Email follows the same two-step pattern as the mobile number: an empty-field message
        // first, then a separate message when MCUtil.isValidEmail rejects the trimmed text.
        mEmailId = getView().findViewById(R.id.user_email);
        mEmailId.setOnEditorActionListener(this);
        mEmailId.setOnFocusChangeListener(this);
        mEmailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mEmailId.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mEmailId);
                    tilEmail.setErrorEnabled(true);
                    tilEmail.setError(actContext.getString(R.string.msg_enter_email_id));
                } else if (!MCUtil.isValidEmail(mEmailId.getText().toString().trim())) {
                    focusView(mEmailId);
                    tilEmail.setErrorEnabled(true);
                    tilEmail.setError(actContext.getString(R.string.err_msg_invalid_email_id));
                }else {
                    tilEmail.setErrorEnabled(false);
                }
            }
        });
        // Address line one is only checked for being non-blank after trimming; no format rule is
        // applied.
        maddLineOne = getView().findViewById(R.id.add_line_one);
        maddLineOne.setOnEditorActionListener(this);
        maddLineOne.setOnFocusChangeListener(this);
        maddLineOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (maddLineOne.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(maddLineOne);
                    tilAdd1.setErrorEnabled(true);
                    tilAdd1.setError(actContext.getString(R.string.msg_enter_address));
                }
                else {
                    tilAdd1.setErrorEnabled(false);
                }
            }
        });
        // Address line two, city and state only get the editor-action listener, so editing them
        // never shows an error.
        mAddLineTwo = getView().findViewById(R.id.add_line_two);
        mAddLineTwo.setOnEditorActionListener(this);
        mCity = getView().findViewById(R.id.city);
        mCity.setOnEditorActionListener(this);
        mState = getView().findViewById(R.id.state);
        mState.setOnEditorActionListener(this);
        // Zip code is required but only checked for being non-blank; its Enter key also submits
        // the form, see the key listener below.
        mZipCode = getView().findViewById(R.id.zip_code);
        mZipCode.setOnEditorActionListener(this);
        mZipCode.setOnFocusChangeListener(this);
        mZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mZipCode.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mZipCode);
                    tilZipCode.setErrorEnabled(true);
                    tilZipCode.setError(actContext.getString(R.string.msg_enter_zip_code));
                }
                else {
                    tilZipCode.setErrorEnabled(false);
                }
            }
        });
        // The DOB text is filled only by onDialogInteraction after a date pick; tapping the field
        // opens the picker through onClick.
        mDob = getView().findViewById(R.id.user_dob);
        mDob.setOnEditorActionListener(this);
        mDob.setOnClickListener(this);
        mDob.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When onDialogInteraction clears the field for a future date, this watcher fires
                // and shows the "select DOB" error.
                if (mDob.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mDob);
                    tilDob.setErrorEnabled(true);
                    tilDob.setError(actContext.getString(R.string.msg_dob_select));
                }
                else {
                    tilDob.setErrorEnabled(false);
                }
            }
        });
        // The SSN watcher checks emptiness on the trimmed text but the length rule on the
        // untrimmed text.
        mSSNNumber = getView().findViewById(R.id.ssn_number);
        mSSNNumber.setOnEditorActionListener(this);
        mSSNNumber.setOnFocusChangeListener(this);
        mSSNNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mSSNNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mSSNNumber);
                    tilSsn.setErrorEnabled(true);
                    tilSsn.setError(actContext.getString(R.string.msg_enter_ssn));
                } else if (mSSNNumber.getText().toString().length() < 4) {
                    focusView(mSSNNumber);
                    tilSsn.setErrorEnabled(true);
                    tilSsn.setError(actContext.getString(R.string.msg_enter_valid_ssn));
                }else {
                    tilSsn.setErrorEnabled(false);
                }
            }
        });
        // Pressing Enter in the zip field submits the form directly.
        mZipCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP keeps a single press from submitting twice, once for
                // key down and once for key up; returning true consumes the Enter so it is not
                // handled again.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    registerUser();
                    return true;
                }
                return false;

            }
        });
        // The race field is filled by choosing from a dialog (see its click listener below); its
        // watcher only checks that something has been chosen.
        mRaceTv = getView().findViewById(R.id.raceTv);
        mRaceTv.setOnEditorActionListener(this);
        mRaceTv.setOnFocusChangeListener(this);
        mRaceTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mRaceTv.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mRaceTv);
                    tilRace.setErrorEnabled(true);
                    tilRace.setError(actContext.getString(R.string.msg_please_select_race));
                }
                else {
                    tilRace.setErrorEnabled(false);
                }
            }
        });
        mNokEt = getView().findViewById(R.id.nokEt);
        mNokEt.setOnEditorActionListener(this);
        mNokEt.setOnFocusChangeListener(this);
        mNokEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mNokEt.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mNokEt);
                    tilNok.setErrorEnabled(true);
                    tilNok.setError(actContext.getString(R.string.msg_please_fill_nok));
                }
                else {
                    tilNok.setErrorEnabled(false);
                }
            }
        });
        mRelationShipToParentEt = getView().findViewById(R.id.relationShipToParentEt);
        mRelationShipToParentEt.setOnEditorActionListener(this);
        mRelationShipToParentEt.setOnFocusChangeListener(this);
        mRelationShipToParentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mRelationShipToParentEt.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mRelationShipToParentEt);
                    tilRtp.setErrorEnabled(true);
                    tilRtp.setError(actContext.getString(R.string.msg_please_fill_relationship_with_patient));
                }
                else {
                    tilRtp.setErrorEnabled(false);
                }
            }
        });
        mEmergencyContactEt = getView().findViewById(R.id.emergency_contact_et);
        mEmergencyContactEt.setOnEditorActionListener(this);
        mEmergencyContactEt.setOnFocusChangeListener(this);
        mEmergencyContactEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mEmergencyContactEt.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mEmergencyContactEt);
                    tilEmergencyCon.setErrorEnabled(true);
                    tilEmergencyCon.setError(actContext.getString(R.string.msg_fill_emergency_contact));
                }
                else {
                    tilEmergencyCon.setErrorEnabled(false);
                }
            }
        });
        mInsuranceCompanyName = getView().findViewById(R.id.insurance_company_name);
        mInsuranceCompanyName.setOnEditorActionListener(this);
        mInsuranceCompanyName.setOnFocusChangeListener(this);
        mInsuranceCompanyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mInsuranceCompanyName.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mInsuranceCompanyName);
                    tilInsurance.setErrorEnabled(true);
                    tilInsurance.setError(actContext.getString(R.string.msg_please_fill_insurance_company_name));
                }
                else {
                    tilInsurance.setErrorEnabled(false);
                }
            }
        });
        mPolicyNumberEt = getView().findViewById(R.id.policy_number_et);
        mPolicyNumberEt.setOnEditorActionListener(this);
        mPolicyNumberEt.setOnFocusChangeListener(this);
        mPolicyNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mPolicyNumberEt.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mPolicyNumberEt);
                    tilPolicy.setErrorEnabled(true);
                    tilPolicy.setError(actContext.getString(R.string.msg_please_fill_insurance_policy_number));
                }
                else {
                    tilPolicy.setErrorEnabled(false);
                }
            }
        });
        mGroupNumberEt = getView().findViewById(R.id.groupNumberEt);
        mGroupNumberEt.setOnEditorActionListener(this);
        mGroupNumberEt.setOnFocusChangeListener(this);
        mGroupNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mGroupNumberEt.getText().toString().trim().equalsIgnoreCase("")) {
                    focusView(mGroupNumberEt);
                    tilGroup.setErrorEnabled(true);
                    tilGroup.setError(actContext.getString(R.string.msg_please_fill_insurance_group_number));
                }
                else {
                    tilGroup.setErrorEnabled(false);
                }
            }
        });
        // Each tap builds a new untitled, cancelable dialog holding a vertical list of seven fixed
        // race options.
        mRaceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog profileImageDialog = new Dialog(actContext);
                profileImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                profileImageDialog.setCancelable(true);
                profileImageDialog.setContentView(R.layout.dialog_layout_race_select);
                RecyclerView raceTypeList  = profileImageDialog.findViewById(R.id.raceTypeList);
                final LinearLayoutManager llm = new LinearLayoutManager(actContext,LinearLayoutManager.VERTICAL,false);
                raceTypeList.setLayoutManager(llm);
                // The order of this list is the order the options appear in the dialog.
                final List<String> prescriberNotesList = new ArrayList<>();
                prescriberNotesList.add("American Indian");
                prescriberNotesList.add("Asian");
                prescriberNotesList.add("African American");
                prescriberNotesList.add("Native Hawaiian");
                prescriberNotesList.add("Hispanic or Latino");
                prescriberNotesList.add("White");
                prescriberNotesList.add("Others");
                // Choosing a row writes that option into the race field, which triggers its
                // watcher and clears any race error, then dismisses the dialog.
                RaceTypeAdapter  raceTypeAdapter = new RaceTypeAdapter(actContext,prescriberNotesList,new RaceSelectListener() {
                    @Override
                    public void onRaceSelect(String race) {
                        mRaceTv.setText(race);
                        profileImageDialog.dismiss();

                    }
                });
               raceTypeList.setAdapter(raceTypeAdapter);
                profileImageDialog.show();
            }
        });

        // Error wrappers are found last; by then every watcher is attached, but none has fired
        // because no text has changed yet.
        tilFirstName = getView().findViewById(R.id.til_first_name);
        tilLastName = getView().findViewById(R.id.til_last_name);
        tilUserId = getView().findViewById(R.id.til_user_id);
        tilDob = getView().findViewById(R.id.til_dob);
        tilSsn = getView().findViewById(R.id.til_ssn);
        tilEmail = getView().findViewById(R.id.til_email);
        tilMob = getView().findViewById(R.id.til_mob);
        tilAdd1 = getView().findViewById(R.id.til_add1);
        tilZipCode = getView().findViewById(R.id.til_zip_code);
        tilRace = getView().findViewById(R.id.til_race);
        tilNok = getView().findViewById(R.id.til_nok);
        tilRtp = getView().findViewById(R.id.til_rtp);
        tilEmergencyCon = getView().findViewById(R.id.til_emergency_con);
        tilInsurance = getView().findViewById(R.id.til_insurance);
        tilPolicy = getView().findViewById(R.id.til_policy);
        tilGroup = getView().findViewById(R.id.til_group);
    }

    /**
     * Only the DOB field is routed here; any click vibrates first, then for DOB hides the keyboard
     * so it does not cover the picker.
     */
    public void onClick(View v) {
        MCUtil.performClickVibrate();
        switch (v.getId()) {
            case R.id.user_dob:
                // getView() can be null if the fragment's view has been torn down, so the keyboard
                // is hidden only when a view exists.
                if (null != getView())
                    MCUtil.hideKeyboard(actContext, getView());
                showDatePickerDialog();
                break;
        }
    }

    /**
     * Shows the picker through the activity's fragment manager with the tag "datePicker"; the pick
     * comes back through onDialogInteraction via the static listener.
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = DatePickerFragment.newInstance();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Receives the formatted date from the picker and either shows it in the DOB field or rejects
     * it based on the static sDate just set by onDateSet.
     */
    @Override
    public void onDialogInteraction(String date) {
        // A date not before the present instant is rejected: picking tomorrow puts sDate about one
        // day ahead, so the field is cleared and a toast is shown.
        if (SignUpFragment.sDate.getTimeInMillis() >= Calendar.getInstance().getTimeInMillis()) {
            mDob.setText("");
            Toast.makeText(actContext, "Please select valid DOB", Toast.LENGTH_LONG).show();
        } else {
            mDob.setText(date);
        }
    }

    /**
     * date picker.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Context captured in onAttach and passed to MCFHelper to format the picked date.
         */
        private Context context;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context = context;
        }

        /**
         * Takes no arguments; the picker always opens on today's date as set in onCreateDialog.
         */
        public static DatePickerFragment newInstance() {
            return new DatePickerFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value is passed
            // through unchanged.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Rebuilds the static sDate from the picked day, month and year, formats it for display,
         * and passes the text to the sign-up fragment.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Starting from the current instant keeps the present time of day; only the date
            // fields are replaced.
            SignUpFragment.sDate = Calendar.getInstance();
            // Calendar resolves set fields only when a value is read, so setting the day before
            // the month is fine: with a current month of February, day 31 then month 2 (March)
            // resolves to March 31 when getTimeInMillis is called.
            SignUpFragment.sDate.set(Calendar.DAY_OF_MONTH, day);
            SignUpFragment.sDate.set(Calendar.MONTH,month);
            SignUpFragment.sDate.set(Calendar.YEAR,year);
            // The formatted text is what appears in the DOB field; the raw millis stay in sDate
            // for submission.
            String date_selected = MCFHelper.getInstance(context).
                    getMeetingDate(SignUpFragment.sDate.getTimeInMillis());
            // If no sign-up fragment has registered as listener, the pick is only stored in sDate.
            if (listener != null)
                listener.onDialogInteraction(date_selected);
        }
    }

    /**
     * Checks the required fields in form order and stops at the first failure, showing a toast for
     * it and returning false; true only when all sixteen checks pass.
     */
    private boolean isDataValid() {
        // The order here matches isDataValidError, so the toast and the inline error always name
        // the same field.
        if (mFirstName.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateText(mFirstName.getText().toString().trim())) {
            Toast.makeText(actContext, R.string.firstname_not_valid, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mLastName.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateText(mLastName.getText().toString().trim())) {
            Toast.makeText(actContext, R.string.lastname_not_valid, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mUserId.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateUserId(mUserId.getText().toString().trim())) {
            Toast.makeText(actContext, R.string.msg_enter_user_id, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mDob.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_dob_select, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mSSNNumber.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_enter_ssn, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Length is measured on the untrimmed text, matching the SSN watcher.
        if (mSSNNumber.getText().toString().length() < 4){
            Toast.makeText(actContext, R.string.msg_enter_valid_ssn, Toast.LENGTH_SHORT).show();
            return false;
        }

        // An empty email and a badly formed one give different toasts; the format check runs only
        // on non-empty text.
        if (mEmailId.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(actContext, R.string.msg_enter_email_id, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!MCUtil.isValidEmail(mEmailId.getText().toString().trim())) {
            Toast.makeText(actContext, R.string.err_msg_invalid_email_id, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The mobile number is validated without its country code; registerUser adds the code when
        // submitting.
        if (mMobileNumber.getText().toString().trim().equalsIgnoreCase("")) {
            Toast.makeText(actContext, R.string.msg_enter_mobile_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!MCUtil.validateMobile(mMobileNumber.getText().toString().trim())) {
            Toast.makeText(actContext, R.string.msg_invalid_mobile_number, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (maddLineOne.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_enter_address, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mZipCode.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_enter_zip_code, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mRaceTv.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_please_select_race, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mNokEt.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_please_fill_nok, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mRelationShipToParentEt.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_please_fill_relationship_with_patient, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mEmergencyContactEt.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_fill_emergency_contact, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mInsuranceCompanyName.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_please_fill_insurance_company_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mPolicyNumberEt.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_please_fill_insurance_policy_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mGroupNumberEt.getText().toString().trim().equalsIgnoreCase("")){
            Toast.makeText(actContext, R.string.msg_please_fill_insurance_group_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only when every required field is non-blank and each format check passes.
        return true;
    }

    /**
     * Same checks and order as isDataValid, but marks the failing field's wrapper with an inline
     * error instead of a toast. Each field that passes has its error cleared before the next one
     * is checked, so fields after the first failure keep their previous error state.
     */
    private boolean isDataValidError() {
        if (mFirstName.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateText(mFirstName.getText().toString().trim())) {
            focusView(mFirstName);
            tilFirstName.setErrorEnabled(true);
            tilFirstName.setError(actContext.getString(R.string.firstname_not_valid));
            return false;
        }
        else {
            // Clearing here removes an error left over from an earlier failed check once the field
            // becomes valid.
            tilFirstName.setErrorEnabled(false);
        }
        if (mLastName.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateText(mLastName.getText().toString().trim())) {
            focusView(mLastName);
            tilLastName.setErrorEnabled(true);
            tilLastName.setError(actContext.getString(R.string.lastname_not_valid));
            return false;
        }
        else {
            tilLastName.setErrorEnabled(false);
        }
        if (mUserId.getText().toString().trim().equalsIgnoreCase("") || !MCUtil.validateUserId(mUserId.getText().toString().trim())) {
            focusView(mUserId);
            tilUserId.setErrorEnabled(true);
            tilUserId.setError(actContext.getString(R.string.msg_enter_user_id));
            return false;
        }
        else {
            tilUserId.setErrorEnabled(false);
        }
        if (mDob.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mDob);
            tilDob.setErrorEnabled(true);
            tilDob.setError(actContext.getString(R.string.msg_dob_select));
            return false;
        }
        else {
            tilDob.setErrorEnabled(false);
        }
        if (mSSNNumber.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mSSNNumber);
            tilSsn.setErrorEnabled(true);
            tilSsn.setError(actContext.getString(R.string.msg_enter_ssn));
            return false;
        }
        else {
            tilSsn.setErrorEnabled(false);
        }
        // If the SSN was empty this point is never reached, so only one of the two SSN messages
        // can show.
        if (mSSNNumber.getText().toString().length() < 4){
            focusView(mSSNNumber);
            tilSsn.setErrorEnabled(true);
            tilSsn.setError(actContext.getString(R.string.msg_enter_valid_ssn));
            return false;
        }
        else {
            tilSsn.setErrorEnabled(false);
        }
        // Email is split into two checks so an empty field shows the "enter" message rather than
        // the "invalid" one.
        if (mEmailId.getText().toString().trim().equalsIgnoreCase("")) {
            focusView(mEmailId);
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(actContext.getString(R.string.msg_enter_email_id));
            return false;
        } else
        {
            tilEmail.setErrorEnabled(false);
        }
        // Runs only when the email is not blank, since the blank case has already returned false.
        if (!MCUtil.isValidEmail(mEmailId.getText().toString().trim())) {
            focusView(mEmailId);
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(actContext.getString(R.string.err_msg_invalid_email_id));
            return false;
        }else {
            tilEmail.setErrorEnabled(false);
        }
        if (mMobileNumber.getText().toString().trim().equalsIgnoreCase("")) {
            focusView(mMobileNumber);
            tilMob.setErrorEnabled(true);
            tilMob.setError(actContext.getString(R.string.msg_enter_mobile_number));
            return false;
        } else {
            tilMob.setErrorEnabled(false);
        }
        if (!MCUtil.validateMobile(mMobileNumber.getText().toString().trim())) {
            focusView(mMobileNumber);
            tilMob.setErrorEnabled(true);
            tilMob.setError(actContext.getString(R.string.msg_invalid_mobile_number));
            return false;
        }
        else {
            tilMob.setErrorEnabled(false);
        }
        if (maddLineOne.getText().toString().trim().equalsIgnoreCase("")){
            focusView(maddLineOne);
            tilAdd1.setErrorEnabled(true);
            tilAdd1.setError(actContext.getString(R.string.msg_enter_address));
            return false;
        }
        else
        {
            tilAdd1.setErrorEnabled(false);
        }
        if (mZipCode.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mZipCode);
            tilZipCode.setErrorEnabled(true);
            tilZipCode.setError(actContext.getString(R.string.msg_enter_zip_code));
            return false;
        }
        else {
            tilZipCode.setErrorEnabled(false);
        }
        if (mRaceTv.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mRaceTv);
            tilRace.setErrorEnabled(true);
            tilRace.setError(actContext.getString(R.string.msg_please_select_race));
            return false;
        }
        else {
            tilRace.setErrorEnabled(false);
        }
        if (mNokEt.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mNokEt);
            tilNok.setErrorEnabled(true);
            tilNok.setError(actContext.getString(R.string.msg_please_fill_nok));
            return false;
        }
        else {
            tilNok.setErrorEnabled(false);
        }
        if (mRelationShipToParentEt.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mRelationShipToParentEt);
            tilRtp.setErrorEnabled(true);
            tilRtp.setError(actContext.getString(R.string.msg_please_fill_relationship_with_patient));
            return false;
        }
        else {
            tilRtp.setErrorEnabled(false);
        }
        if (mEmergencyContactEt.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mEmergencyContactEt);
            tilEmergencyCon.setErrorEnabled(true);
            tilEmergencyCon.setError(actContext.getString(R.string.msg_fill_emergency_contact));
            return false;
        }
        else {
            tilEmergencyCon.setErrorEnabled(false);
        }
        if (mInsuranceCompanyName.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mInsuranceCompanyName);
            tilInsurance.setErrorEnabled(true);
            tilInsurance.setError(actContext.getString(R.string.msg_please_fill_insurance_company_name));
            return false;
        }
        else {
            tilInsurance.setErrorEnabled(false);
        }
        if (mPolicyNumberEt.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mPolicyNumberEt);
            tilPolicy.setErrorEnabled(true);
            tilPolicy.setError(actContext.getString(R.string.msg_please_fill_insurance_policy_number));
            return false;
        }
        else {
            tilPolicy.setErrorEnabled(false);
        }
        if (mGroupNumberEt.getText().toString().trim().equalsIgnoreCase("")){
            focusView(mGroupNumberEt);
            tilGroup.setErrorEnabled(true);
            tilGroup.setError(actContext.getString(R.string.msg_please_fill_insurance_group_number));
            return false;
        }
        else {
            tilGroup.setErrorEnabled(false);
        }
        return true;
    }
    void focusView(View view) {
    }
    /**
     * Both validators run: the first marks the inline error on the first bad field, the second
     * shows the matching toast and decides whether to submit.
     */
    private void registerUser() {
        // The return value is ignored here; submission is gated only by isDataValid below.
        isDataValidError();

        // Because both methods stop at the same first failure, the inline error and the toast
        // always refer to one field.
        if (isDataValid()) {
            String userId = mUserId.getText().toString().trim();
            // Sends twenty strings in a fixed order that doInBackground reads by index: user id,
            // phone, first name, last name, email, address lines one and two, city, state, zip,
            // country name, DOB text, SSN, race, next of kin, relationship, emergency contact,
            // insurance company, policy number, group number. The phone is the picker's "+code"
            // prefix joined directly to the raw, untrimmed number text, with no separator.
            new SignUpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, ccp.getSelectedCountryCodeWithPlus() + mMobileNumber.getText().toString(), mFirstName.getText().toString().trim(), mLastName.getText().toString().trim(), mEmailId.getText().toString().trim(), maddLineOne.getText().toString().trim(), mAddLineTwo.getText().toString().trim(), mCity.getText().toString().trim(), mState.getText().toString().trim(), mZipCode.getText().toString().trim(), ccp.getSelectedCountryName(), mDob.getText().toString(), mSSNNumber.getText().toString(), mRaceTv.getText().toString(), mNokEt.getText().toString(), mRelationShipToParentEt.getText().toString(), mEmergencyContactEt.getText().toString(), mInsuranceCompanyName.getText().toString(), mPolicyNumberEt.getText().toString(), mGroupNumberEt.getText().toString());
        }
    }


    /**
     * Runs the registration call off the main thread on the shared thread-pool executor, showing a
     * progress dialog while it runs. As an inner class it uses the fragment's actContext to show
     * results.
     */
    public class SignUpTask extends AsyncTask<String, Void, String> {
        private MCCustomProgressDialog signUpProgressDialog;
        /**
         * Saved from params[0] in the background so onPostExecute can pass it to the OTP screen.
         */
        private String userId = "";

        /**
         * Shows a non-cancelable progress dialog with the "sending OTP" message before the network
         * call starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != signUpProgressDialog && signUpProgressDialog.isShowing())
                return;
            signUpProgressDialog = new MCCustomProgressDialog(actContext, false, R.string.msg_sending_otp);
            signUpProgressDialog.show();
        }

        /**
         * Calls the controller with the parameters in the order registerUser passed them, except
         * that the DOB slot gets sDate's epoch millis as text instead of params[11].
         */
        @Override
        protected String doInBackground(String... params) {
            String res;
            try {
                // Recorded before the call so it is set even if the call fails.
                userId = params[0];
                // sDate must still hold a pick at this point; the DOB check only confirms the DOB
                // field text is non-blank.
                res = MCController.getInstance().registerUser(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], params[9], params[10], sDate.getTimeInMillis() + "", params[12],params[13], params[14], params[15], params[16],params[17],params[18], params[19]);
            } catch (NetworkException | IOException e) {
                // Network and IO failures become a null result, which onPostExecute turns into the
                // connection-error toast; any other exception is not caught here.
                res = null;
                LogAdapter.trace("SignUpTask", e);
            }
            return res;
        }

        /**
         * Runs on the main thread: dismisses the progress dialog, then chooses one of three
         * outcomes from the server reply.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != signUpProgressDialog && signUpProgressDialog.isShowing())
                signUpProgressDialog.dismiss();
            // Null means the call threw; the toast joins the connection-error and internet-down
            // messages with ". ".
            if (null == result) {
                Toast.makeText(actContext, actContext.getString(R.string.server_connection_error) + ". " + actContext.getString(R.string.internet_down_msg), Toast.LENGTH_LONG).show();
            } else if (result.equalsIgnoreCase("success")) {
                MCOTPScreen.actionValidateOTP(actContext, userId);
            } else {
                // Any other reply is shown as is, except the text "null" (any case, surrounding
                // spaces ignored), which is replaced with the internal-server-error message.
                Toast.makeText(actContext, result.trim().equalsIgnoreCase("null") ? actContext.getString(R.string.err_internal_server) : result, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs on both gaining and losing focus for every watched field.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        // The whole form is re-checked, so moving focus marks the first invalid field in form
        // order, not necessarily the field just left; focusing the first name on an empty form
        // already shows its error.
        isDataValidError();
    }

    /**
     * Returning false leaves each IME action to the field's default handling, such as moving to
     * the next field.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }
    /**
     * Lists the race options in the selection dialog and reports a tapped row through the callback
     * given to it.
     */
    private class RaceTypeAdapter extends RecyclerView.Adapter<RaceTypeAdapter.NotesViewHolder> {

        private List<String> raceTypeList;
        RaceSelectListener raceSelectListener;
        Context context;

        /**
         * The list and callback come from the race click listener in initViews; the adapter only
         * reads the list.
         */
        public RaceTypeAdapter(Context context, List<String> raceTypeList, RaceSelectListener raceSelectListener) {
            this.raceTypeList = raceTypeList;
            this.raceSelectListener = raceSelectListener;
            this.context = context;

        }

        /**
         * Each row is inflated from race_type_list_row without attaching to the parent, as
         * RecyclerView requires.
         */
        @Override
        public NotesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.race_type_list_row, parent, false);

            return new NotesViewHolder(itemView);
        }


        /**
         * Sets the row text and a click handler that captures this row's string, so a recycled
         * holder reports the option it currently shows.
         */
        @Override
        public void onBindViewHolder(final NotesViewHolder holder, int position) {
            final String race = raceTypeList.get(position);
            holder.receTypeTv.setText(""+race);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the option to the dialog's listener, which fills the race field and
                    // closes the dialog.
                    raceSelectListener.onRaceSelect(race);
                }
            });

        }
        /**
         * The row count is the size of the list passed in, seven options as built in initViews.
         */
        @Override
        public int getItemCount() {
            return raceTypeList.size();
        }

        /**
         * Holds the row root, which receives clicks, and the text view that shows the option.
         */
        public class NotesViewHolder extends RecyclerView.ViewHolder {
            private TextView receTypeTv;
            View view;

            private NotesViewHolder(View view) {
                super(view);
                this.view = view;
                receTypeTv = view.findViewById(R.id.receType);
            }
        }
    }
    /**
     * Callback from a race row to the dialog's owner; its one method receives the chosen option
     * text.
     */
    private interface RaceSelectListener
    {
        public void onRaceSelect(String race);

    }

}
