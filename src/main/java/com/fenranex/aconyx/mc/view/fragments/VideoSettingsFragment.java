/*
 * Lets the user pick one of three video stream qualities and saves the choice to the server inside
 * the user's sound profile. On each onStart it finds the three option rows, copies the current app
 * user's sound fields into a new UserSoundProfile and highlights the stored stream type. Taps
 * change only mSelected and the highlight. The toolbar Save action writes mSelected into that
 * profile and sends the whole profile on a pool thread through SaveVideoStreamingType, which shows
 * a success or failure toast, so the other sound fields travel with it as they were copied.
 */
package com.fenranex.aconyx.mc.view.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.network.NetworkException;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.fenranex.aconyx.mcf.userprofile.UserSoundProfile;

import java.io.IOException;

public class VideoSettingsFragment extends Fragment implements View.OnClickListener {

    private final static String TAG = "VideoSettingsFragment";
    private Activity actContext;
    private UserProfile mAppUser;
    private UserSoundProfile mSoundProfile;

    /**
     * Found through the activity rather than the inflated view, so the fragment's view must
     * already be attached, as it is by onStart.
     */
    private LinearLayout cifLayout;
    private LinearLayout vgaLayout;
    private LinearLayout hdLayout;

    private String[] type = {"CIF", "VGA", "HD"};
    /**
     * These values are compared directly with the user's stored stream type, so they must match
     * what the server stores.
     */
    private static final int CIF = 0;
    private static final int VGA = 1;
    private static final int HD = 2;
    /**
     * Only 0, 1 and 2 highlight a row; any other stored value leaves all three rows white.
     */
    private int mSelected;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_settings_screen, container, false);
        /*
         * Replace ActionBar with Toolbar
         */
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.video_setting);
        // Reuses the sound-settings menu, and only its save item is acted on.
        toolbar.inflateMenu(R.menu.menu_sound_setting);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.save) {
                    //save the prefs & submit
                    updateVideoStreamType();
                }
                return false;
            }
        });
        // On phones a back arrow finishes the host activity; tablets get no navigation icon.
        if (!MobileCare.sIsTablet) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_black_24dp);
            toolbar.setNavigationContentDescription(R.string.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actContext.finish();
                }
            });
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogAdapter.debug(TAG, "onStart: ");
        initViews();
        // Must follow initViews because updateSelectedVideoType uses the row layouts. Since it
        // runs on every start, a choice that was tapped but not saved is reset to the stored
        // value.
        saveDefault();
    }

    private void initViews() {
        cifLayout = (LinearLayout) actContext.findViewById(R.id.cif);
        cifLayout.setOnClickListener(this);

        vgaLayout = (LinearLayout) actContext.findViewById(R.id.vga);
        vgaLayout.setOnClickListener(this);

        hdLayout = (LinearLayout) actContext.findViewById(R.id.hd);
        hdLayout.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        actContext = a;
    }



    /**
     * Builds a fresh profile from the app user each time; the boolean sound and vibrate flags
     * become 1 or 0.
     */
    private void saveDefault() {
        mAppUser = MobileCare.getAppUser();
        mSoundProfile = new UserSoundProfile();
        mSoundProfile.setIsSound(mAppUser.getIsSound() ? 1
                : 0);
        mSoundProfile.setIsVibrate(mAppUser.getIsVibrate() ? 1
                : 0);
        mSoundProfile.setCallRingTone(mAppUser.getCallRingTone());
        mSoundProfile.setAlertRingTone(mAppUser.getAlertRingTone());
        mSoundProfile.setMessageRingTone(mAppUser.getMessageRingTone());
        mSoundProfile.setMessageAlertInterval(mAppUser.getMessageAlertInterval());

        // Mobile Care specific sound fields
        mSoundProfile.setMsgConversationToneEnable(mAppUser.isMsgConversationToneEnable());
        mSoundProfile.setMsgCriticalToneEnable(mAppUser.isMsgCriticalToneEnable());
        mSoundProfile.setMsgNonCriticalToneEnable(mAppUser.isMsgNonCriticalToneEnable());
        mSoundProfile.setMsgGrpCriticalToneEnable(mAppUser.isMsgGrpCriticalToneEnable());
        mSoundProfile.setMsgGrpNonCriticalToneEnable(mAppUser.isMsgGrpNonCriticalToneEnable());
        mSoundProfile.setMsgCriticalReadReportEnable(mAppUser.isMsgCriticalReadReportEnable());
        mSoundProfile.setMsgNonCriticalReadReportEnable(mAppUser.isMsgNonCriticalReadReportEnable());
        mSoundProfile.setOfflineSmsEnable(mAppUser.isOfflineSmsEnable());
        // The profile and mSelected take the same stored value, so until Save the profile matches
        // what the user already had.
        mSoundProfile.setVideoStream(mAppUser.getmVideoStreamType());

        mSelected = mAppUser.getmVideoStreamType();
        updateSelectedVideoType();

    }


    /**
     * Reuses the profile built in saveDefault. For example, tapping HD and then Save sets the
     * stream to 2 and sends the full profile.
     */
    private void updateVideoStreamType() {
        mSoundProfile.setVideoStream(mSelected);
        new SaveVideoStreamingType()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSoundProfile);

    }



    /**
     * A tap only selects a row; nothing is sent until Save is pressed.
     */
    @Override
    public void onClick(View view) {
        MCUtil.performClickVibrate();
        int id = view.getId();
        if (id == R.id.cif) {
            mSelected = CIF;
            updateSelectedVideoType();

        } else if (id == R.id.vga) {
            mSelected = VGA;
            updateSelectedVideoType();
        } else if (id == R.id.hd) {
            mSelected = HD;
            updateSelectedVideoType();

        }
    }

    /**
     * Exactly one row gets the selected color for values 0 to 2, and the other two are reset to
     * white.
     */
    private void updateSelectedVideoType() {
        switch (mSelected) {
            case CIF: {
                cifLayout.setBackgroundColor(getResources().getColor(R.color.background_selected));
                vgaLayout.setBackgroundColor(getResources().getColor(R.color.white));
                hdLayout.setBackgroundColor(getResources().getColor(R.color.white));

                break;
            }
            case VGA: {
                cifLayout.setBackgroundColor(getResources().getColor(R.color.white));
                vgaLayout.setBackgroundColor(getResources().getColor(R.color.background_selected));
                hdLayout.setBackgroundColor(getResources().getColor(R.color.white));

                break;
            }
            case HD: {
                cifLayout.setBackgroundColor(getResources().getColor(R.color.white));
                vgaLayout.setBackgroundColor(getResources().getColor(R.color.white));
                hdLayout.setBackgroundColor(getResources().getColor(R.color.background_selected));
                break;
            }
        }

    }


    /**
     * The network call runs in doInBackground, and the result is handled on the main thread in
     * onPostExecute.
     */
    public class SaveVideoStreamingType extends AsyncTask<UserSoundProfile, Void, String> {

        /**
         * Starts empty, so a network or IO failure returns "" and leads to the failure toast.
         */
        String response = "";

        @Override
        protected String doInBackground(UserSoundProfile... params) {

            try {
                response = MCController.getInstance().setUserSoundProfile(params[0]);
            } catch (NetworkException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Only a reply equal to "success" (case ignored) counts as saved. The toast uses the
            // application context, so it can still be shown after the fragment is gone.
            if (response != null && response.equalsIgnoreCase("success")) {
                Toast.makeText(MobileCare.app, R.string.video_setting_saved,
                        Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(MobileCare.app, R.string.could_not_save_video_settings,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }


}
