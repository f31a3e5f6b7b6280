/*
 * Settings screen hosting AlertFragment, which reports edits through
 * onAlertSettingChangedListener. That flag decides what Back does: with changes pending, Back asks
 * the fragment to save the sound-profile alert instead of closing; otherwise the default Back
 * behavior runs.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.AlertFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCAlertSeting extends BaseActivity
        implements AlertFragment.OnAlertSettingChangedListener {
    private AlertFragment mAlertFragment;
    /**
     * Starts false; only the fragment callback changes it.
     */
    private boolean isAlertSettingChanged;
    private TextView mTitleLeft;
    private TextView mTitleCentre;
    private TextView mTitleRight;

    /**
     * Action method to start the alert setting screen
     */
    public static void actionMCAlertSetting(Context context, String oldActivityName) {
        // Implicit launch by action string; oldActivityName is ignored, and NEW_TASK permits a
        // non-activity Context.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.activity.for.MC_ALERTSETTING");
        context.startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        if (isAlertSettingChanged) {
            // This branch does not call super, so the screen stays open while the save runs.
            mAlertFragment.saveSoundProfileAlert();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_details_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        mAlertFragment = new AlertFragment();
        fragmentTransaction.replace(R.id.frag_setting_details, mAlertFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onAlertSettingChangedListener(boolean isAlertSettingChanged) {
        // Overwrites the flag, so a later false from the fragment restores the normal Back
        // behavior.
        this.isAlertSettingChanged = isAlertSettingChanged;
    }
}
