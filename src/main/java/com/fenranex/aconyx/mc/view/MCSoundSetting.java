/*
 * Hosts a SoundFragment and tracks whether its sound settings changed. Leaving by back or by the
 * toolbar's home button then either asks the fragment to show its save prompt or finishes. The
 * fragment reports changes and save presses through the two listener methods, which update the
 * flags that decide between these.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.SoundFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

/**
 * This class use as show sound setting option for CCC
 */
public class MCSoundSetting extends BaseActivity implements SoundFragment.OnSoundSettingChangedListener {
    private SoundFragment mSoundFragment;
    /**
     * Sticky: once any change is reported it stays true, until a change report arrives while
     * isFromsave is true.
     */
    private boolean mIsChanged = false;
    private boolean isFromsave;

    /**
     * Create intent for sound setting
     *
     * @param context        Calling context
     * @param nextScreenName Screen which is called from
     */
    public static void actionSoundSetting(Context context, String nextScreenName) {
        Intent intent = new Intent();
        // Started by an implicit action string, so whichever component declares this action
        // receives it.
        intent.setAction("android.activity.for.MC_SOUND_SETTING");
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (mIsChanged) {
            // With unsaved changes the fragment's save prompt is shown instead of finishing.
            mSoundFragment.saveSoundProfileAlert();
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_details_container);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mSoundFragment = new SoundFragment();
        fragmentTransaction.replace(R.id.frag_setting_details, mSoundFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onSoundSettingChangedListener(boolean isChanged) {
        // For example, reports of true and then false leave mIsChanged true. Once
        // onSaveButtonPressedListener(true) has run, every later report clears it.
        mIsChanged = mIsChanged || isChanged;
        if (isFromsave) {
            mIsChanged = false;
        }
    }

    @Override
    public void onSaveButtonPressedListener(boolean isFromSave) {
        this.isFromsave = isFromSave;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        if (item.getItemId() == android.R.id.home) {
            if (mIsChanged) {
                mSoundFragment.saveSoundProfileAlert();
            } else {
                finish();
            }
        }
        // super still runs after the home check, whether or not finish was called.
        return super.onOptionsItemSelected(item);
    }
}
