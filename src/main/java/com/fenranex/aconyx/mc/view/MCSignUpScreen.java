/*
 * Starts the new-user signup flow: actionSignUp picks the tablet container or this phone activity,
 * and onCreate fills the sign-up container layout with a SignUpFragment.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.view.fragments.SignUpFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mc.view.tablet.MCTSignUpContainer;

/**
 * This class is used as entry point for new user signup
 */
public class MCSignUpScreen extends BaseActivity {
    private SignUpFragment signUpFragment;

    /**
     * Create intent for signup screen
     *
     * @param context Calling context
     */
    public static void actionSignUp(Context context) {
        Intent intent = new Intent();
        // MobileCare.sIsTablet decides the target class. No extras are put on the intent, and the
        // fragment is given no arguments here.
        if (MobileCare.sIsTablet) {
            intent.setClass(context, MCTSignUpContainer.class);
        } else {
            intent.setClass(context, MCSignUpScreen.class);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_container);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        signUpFragment = new SignUpFragment();
        // replace runs on each onCreate, so after recreation any restored fragment is swapped for
        // a new SignUpFragment.
        fragmentTransaction.replace(R.id.frag_sign_up, signUpFragment);
        fragmentTransaction.commit();
    }
}
