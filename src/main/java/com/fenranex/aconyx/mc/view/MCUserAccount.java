/*
 * Shows the user's account details by placing a UserAccountFragment into the settings detail
 * container, and is started through an implicit action.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.UserAccountFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

/**
 * This class use to show user info
 */
public class MCUserAccount extends BaseActivity {

    private UserAccountFragment userAccountFragment;

    /**
     * Create intent for user account activity
     *
     * @param context calling context
     */
    public static void actionUserAccount(Context context, String nextScreenName) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an activity;
        // the target is found by the action string, not by class.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.activity.for.MC_USER_ACCOUNT");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_details_container);
        prepareMenu();
        // The fragment is created only on a fresh start; after recreation the fragment manager
        // restores it, and userAccountFragment stays null in the new instance.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            userAccountFragment = new UserAccountFragment();
            fragmentTransaction.replace(R.id.frag_setting_details, userAccountFragment);
            fragmentTransaction.commit();
        }

    }

    private void prepareMenu() {

    }
}
