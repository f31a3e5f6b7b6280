/*
 * Screen that hosts AboutFragment in the settings details container; callers start it through
 * actionAbout with an implicit action string rather than an explicit class.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.AboutFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCAbout extends BaseActivity {
    private static final String ANDROID_ACTIVITY_FOR_MC_ABOUT = "android.activity.for.MC_ABOUT";

    /**
     * Action method to start MCAbout Activity
     */
    public static void actionAbout(Context context, String oldActivityName) {
        // No component is set, so the manifest entry for this action decides which activity opens;
        // oldActivityName is not used.
        Intent intent = new Intent();
        intent.setAction(ANDROID_ACTIVITY_FOR_MC_ABOUT);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_details_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container, including one restored after
        // recreation.
        ft.replace(R.id.frag_setting_details, new AboutFragment());
        ft.commit();
    }
}
