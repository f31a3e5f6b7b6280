/*
 * Edits the cached app user's phone number and name display order and sends the result to the
 * server. Each onStart reloads the profile from MobileCare into the phone field and the order
 * label. The label opens a single-choice popup whose OK button commits the chosen index. The
 * toolbar save item validates the phone, writes both values into the profile and runs
 * EditProfileAsyncTask, which replaces the cached user only when the server accepts the edit.
 * Leaving the screen either finishes the activity or, when the host implements
 * OnHeaderBackListener, calls onHeaderBackPressed.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class EditProfileFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Reloaded from MobileCare.getAppUser on every onStart; save writes into it before the server
     * call is made.
     */
    private UserProfile mUserProfile;
    private EditText mPhoneNo;
    private OnHeaderBackListener mEditCallbackListener;
    private TextView mDIsplayOrder;
    private PopupWindow mOrderlistPopup;
    private TextView mBanner;
    private ListView mOrderList;
    private TextView mOk;
    private TextView mCancel;
    
    private Activity actContext;
    /**
     * Index into mQuestionList. 0 is the t_f_l entry and 1 the l_f_t entry, matching the profile
     * name modes 0 and 1.
     */
    private int mSelectedOrder = 0;
    /**
     * The popup's pending choice, copied into mSelectedOrder only when OK is pressed.
     */
    private int mUserSelect = 0;
    /**
     * Entry order must match the name modes: index 0 is R.string.t_f_l and index 1 is
     * R.string.l_f_t. It is built from the application object when the fragment is constructed.
     */
    private final String[] mQuestionList = new String[]{MobileCare.app.getString(R.string.t_f_l),
            MobileCare.app.getString(R.string.l_f_t)};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View onCreateView = inflater.inflate(R.layout.edit_profile, container, false);
        Toolbar profileToolbar = (Toolbar) onCreateView.findViewById(R.id.secondary_toolbar);
        profileToolbar.setTitle(R.string.edit_profile);
        profileToolbar.inflateMenu(R.menu.menu_profile_settings);
        profileToolbar.setOnMenuItemClickListener(this);
        profileToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
        profileToolbar.setNavigationContentDescription(R.string.back);
        profileToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MCUtil.performClickVibrate();
                // With no listener the fragment is taken to own its activity, so back finishes it;
                // otherwise the host handles back.
                if(mEditCallbackListener == null) {
                    actContext.finish();
                } else {
                    if(MobileCare.sIsTablet) {
                        MCUtil.hideKeyboard(actContext, profileToolbar);
                    }
                    mEditCallbackListener.onHeaderBackPressed();
                }
            }
        });
        return onCreateView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        actContext = activity;
        try {
            // A failed cast leaves the listener null, which selects the finish() paths for back
            // and save.
            mEditCallbackListener = (OnHeaderBackListener)actContext;
        } catch (ClassCastException e) {
            //Do nothing
        }
    }

    
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so fields are reset from the cached profile each time and unsaved
        // edits are replaced.
        initViews();
    }

    private void initViews() {
        mPhoneNo = (EditText)actContext.findViewById(R.id.phone_number_value);
        mDIsplayOrder = (TextView)actContext.findViewById(R.id.display_order);
        
        mUserProfile = MobileCare.getAppUser();
        
        mPhoneNo.setText(mUserProfile.getPhoneNumber());
        mSelectedOrder = mUserProfile.getNameMode();
        // Name mode 1 shows the l_f_t label; any other value shows t_f_l.
        if(mSelectedOrder == 1) {
            mDIsplayOrder.setText(R.string.l_f_t);
        } else {
            mDIsplayOrder.setText(R.string.t_f_l);
        }
        mDIsplayOrder.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // The keyboard is hidden before the popup opens over the screen.
                MCUtil.hideKeyboard(actContext, mPhoneNo);
                orderlistPopup();                
            }
        });
    }
    
    /**
     * Initiate the Display Order (F_T / T_F) PopUp
     */
    private void orderlistPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) actContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.name_order_screen,
                null);

        // The popup is wrap-content wide on tablets and full-width on phones; both versions take
        // focus.
        if(MobileCare.sIsTablet) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            
            mOrderlistPopup = new PopupWindow(popupView, width, height, true);
        }else {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            
            mOrderlistPopup = new PopupWindow(popupView, width, height, true);
        }

        // Outside touches plus a background drawable let a tap outside the popup dismiss it.
        mOrderlistPopup.setOutsideTouchable(true);
        mOrderlistPopup.setBackgroundDrawable(new BitmapDrawable());

        mOrderlistPopup
                .showAtLocation(popupView, Gravity.CENTER, 0, 0);

        mBanner = (TextView) popupView.findViewById(R.id.banner);
        mOrderList = (ListView) popupView.findViewById(R.id.order_item_list);
        mOrderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mOrderList.setItemsCanFocus(true);

        mOrderList.setAdapter(new ArrayAdapter<String>(actContext,
                R.layout.single_choice_list, mQuestionList));

        // mUserSelect starts at the checked item, so pressing OK without tapping an item keeps it.
        mUserSelect = mSelectedOrder;
        mOrderList.setItemChecked(mSelectedOrder, true);
        mBanner.setText(R.string.select_display_order);
        mOrderList.setTextFilterEnabled(true);

        mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                MCUtil.performClickVibrate();
                // Tapping only records the pending index; nothing visible changes until OK.
                mUserSelect = position;
            }
        });

        mCancel = (TextView) popupView.findViewById(R.id.set_order_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                // Cancel closes the popup and leaves mSelectedOrder and the label unchanged.
                mOrderlistPopup.dismiss();
            }
        });
        
        mOk = (TextView) popupView.findViewById(R.id.set_order_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MCUtil.performClickVibrate();
                mOrderlistPopup.dismiss();
                // For example, tapping the second item and then OK sets mSelectedOrder to 1 and
                // the label to the l_f_t text.
                mSelectedOrder = mUserSelect;
                mDIsplayOrder.setText(mQuestionList[mSelectedOrder]);
            }
        });
    }

    /**
     * Save the changed Phone Number and Display Order to the server
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.save) {
            if(MobileCare.sIsTablet) {
                MCUtil.hideKeyboard(actContext, mPhoneNo);
            }
            // An invalid number only shows a toast; the profile is not changed and no request is
            // sent.
            if(!MCUtil.validatePhone(mPhoneNo.getText().toString())) {
                Toast.makeText(actContext, R.string.phone_number_not_valid,
                        Toast.LENGTH_LONG).show();
            } else {
                mUserProfile.setPhoneNumber(mPhoneNo.getText().toString());
                // The mode comes from the label text, not from mSelectedOrder. A label equal to
                // the l_f_t string, ignoring case, gives 1, and anything else gives 0.
                if(mDIsplayOrder.getText().toString().equalsIgnoreCase(getResources().getString(R.string.l_f_t))) {
                    mUserProfile.setNameMode(1);
                } else {
                    mUserProfile.setNameMode(0);
                }
                
                // The task reads the mUserProfile field rather than the parameter passed here.
                new EditProfileAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUserProfile);
                // Without a listener the activity is finished right after the task starts, without
                // waiting for its result.
                if(mEditCallbackListener == null) {
                    actContext.finish();
                }
            }
        }
        return false;
    }
   
    /**
     * AsyncTask which calls the editProfile() api
     * 
     */
    public class EditProfileAsyncTask extends AsyncTask<UserProfile, Void, Boolean> {

        /**
         * Stays false if editProfile throws, which leads to the global_err toast.
         */
        boolean status = false;
        @Override
        protected Boolean doInBackground(UserProfile... params) {
            try {
                status = MCController.getInstance().editProfile(mUserProfile);
            } catch (NetworkException | IOException e) {
                LogAdapter.trace("EditProfileAsyncTask", e);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The cached app user is replaced and the "updated" toast shown only when the server
            // accepted the edit; otherwise the user is told it failed.
            if(!result) {
                Toast.makeText(actContext, R.string.global_err, Toast.LENGTH_LONG).show();
                return;
            }
            // The cached user is replaced only on success.
            MobileCare.setAppUser(mUserProfile);
            if(mEditCallbackListener == null) {
                Toast.makeText(actContext, R.string.user_profile_updated,
                        Toast.LENGTH_LONG).show();
                actContext.finish();
            } else {
                Toast.makeText(actContext, R.string.user_profile_updated,
                        Toast.LENGTH_LONG).show();
                mEditCallbackListener.onHeaderBackPressed();
            }
        }
    }
    /**
     * Implemented by the host to handle back and the end of a successful save instead of finishing
     * the activity.
     */
    public interface OnHeaderBackListener { // Notify Activity to handle the Event
        public void onHeaderBackPressed();
    }
   
}
