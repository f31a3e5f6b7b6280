/*
 * Tablet sign-in activity that sets the toolbar title according to the app mode and places
 * AuthenticateFragment in the sign-in area. Back sends the user to the device home screen instead
 * of a previous screen. A long press on the toolbar leaves for the app configuration screen.
 */
package com.fenranex.aconyx.mc.view.tablet;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCConfigApp;
import com.fenranex.aconyx.mc.view.fragments.AuthenticateFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;

public class MCTAuthenticateContainer extends BaseActivity {

    private AuthenticateFragment authenticationFragment;
    private Toolbar toolbar;

    @Override
    public void onBackPressed() {
        MCUtil.launchDeviceHomeScreen(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signin_container);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The unify title is used in unify mode or when the mixed-mode check is true; every other
        // mode gets the MC title.
        if((MobileCare.getAppMode() == MobileCare.APP_MODE_UNIFY)
                ||(MobileCare.isMCUnifyMixed())) {
            toolbar.setTitle(R.string.unify_app_name);
        }else {
            toolbar.setTitle(R.string.mc_app_name);
        }

        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View paramView) {
                // This screen is finished before configuration is launched, and returning true
                // consumes the long press.
                finish();
                MCConfigApp.actionMCConfigApp(
                        MCTAuthenticateContainer.this,
                        this.getClass().getName(), false);
                return true;
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        authenticationFragment = new AuthenticateFragment();
        // replace runs on every onCreate, so each creation installs a new fragment.
        fragmentTransaction.replace(R.id.frag_signin_screen, authenticationFragment);
        fragmentTransaction.commit();
    }


}
