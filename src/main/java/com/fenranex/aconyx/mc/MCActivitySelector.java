package com.fenranex.aconyx.mc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.MCAuthenticate;
import com.fenranex.aconyx.mc.view.MCChangePIN;
import com.fenranex.aconyx.mc.view.MCConfigApp;
import com.fenranex.aconyx.mc.view.MCHomeScreen;
import com.fenranex.aconyx.mc.view.MCLockApp;
import com.fenranex.aconyx.mcf.configuration.ConfigurationAdapter;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;

/**
 * This activity selector redirects the user to other activities based on
 * configuration status, authentication status and pin status.
 * 
 * */
public class MCActivitySelector extends AppCompatActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to this activity.
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        if(MobileCare.sIsTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Pending pagers are marked failed in the background and are not awaited before routing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MCController.getInstance().markPendingPagersFailed();
            }
        }).start();

        // Codes come from getLaunchMode; 4 is handled by default and opens the home screen.
        switch (getLaunchMode()) {
        case 2: // login
            MCAuthenticate.actionMCAuthenticate(this, this.getClass().getName());
            break;
        case 5: // password change
            MCAuthenticate.actionMCAuthenticate(this, this.getClass().getName());
            break;
        case 1: // configuration
            MCConfigApp.actionMCConfigApp(this, this.getClass().getName(), false);
            break;
        case 7: // passcode change
			MCChangePIN.actionChangePIN(this, true);
			break;
        case 3: // lock screen
            MCLockApp.actionMCLockApp(this, false);
            break;
        default:
        	MCHomeScreen.actionMCHomeScreen(this, this.getClass().getName(), false);
            break;
        // Auto login still shows the lock screen first when the app lock is on, and marks the lock
        // status set.
        case 6: // auto login
            MCController instance = MCController.getInstance();
            if (instance.isApplockEnabled()) {
                PINSecurityAdapter.getInstance(MobileCare.app).setAppLockStatus(true);
                MCLockApp.actionMCLockApp(this, true);
            } else {
                instance.autoLogin();
                MCHomeScreen.actionMCHomeScreen(this, this.getClass().getName(), false, true);
            }
            break;
        }
        // The selector only routes, so it finishes right after starting the next screen.
        finish();
    }

    /**
     * Gives the preliminary status of this unify app.
     * 
     * @return the launch mode that selects the next activity
     */
    private int getLaunchMode() {

        boolean isConfigurationDone = isConfigurationDone();
        boolean isAuthenticationDone = MCController.getInstance().getAuthenticationStatus();
        boolean isAutoLogin = MCController.getInstance().getAutoLoginStatus();
        boolean isLRLogin = MCController.getInstance().isAppLocked();
        boolean isAPEnabled = false;
        // The lock screen applies only when the app is locked and the app mode is 0.
        if (isLRLogin && MobileCare.getAppMode() == 0) {
            isAPEnabled = true;
        }
        boolean isPasswordChangeRequired = MobileCare.getAppUser().isChangePasswordRequired();
        boolean isPasscodeChangeRequired = MobileCare.getAppUser().isChangePasscodeRequired();
        // Order matters: configuration, then authentication, then password and passcode changes,
        // then auto login, then lock or home.
        if (!isConfigurationDone) {
            return 1;
        }
        if (!isAuthenticationDone) {
            return 2;
        }

        // Under auto login a password change wins over a passcode change; without auto login a
        // passcode change is never asked for.
        if (isAutoLogin && isPasswordChangeRequired) {
            return 5;
        }
        if (isAutoLogin && isPasscodeChangeRequired) {
            return 7;
        }
        if (isAutoLogin) {
                return 6;
        }
        if (isPasswordChangeRequired) {
            return 5;
        }
        // 3 shows the lock screen, 4 the home screen
        return isAPEnabled ? 3 : 4;
    }

    /**
     * Check configuration status of this unify app.
     * 
     * @return true if the app is configured
     */
    private boolean isConfigurationDone() {
        Context context = getBaseContext();
        // The adapter is obtained with this fixed provisioning URL each time the check runs.
        ConfigurationAdapter configAdapter = ConfigurationAdapter.getInstance(context, "https://config-server.example/commonprov/Device");
        return configAdapter.isConfigured();
    }

}
