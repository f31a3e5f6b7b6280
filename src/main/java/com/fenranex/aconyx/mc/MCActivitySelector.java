/*
 * Routes the launch: on creation it sets theme and orientation, starts a background pass that
 * marks pending pagers failed, opens exactly one next screen and then finishes itself.
 * getLaunchMode reads the configuration, authentication, auto-login and lock flags and the user's
 * change flags, and returns a single launch code by fixed priority; onCreate switches on that
 * code.
 */
package com.fenranex.aconyx.mc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCConstants;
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
        // setTheme must come before super.onCreate so the theme applies when the window is
        // created.
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);
        // Tablets get landscape and other devices portrait for this activity, before any screen is
        // chosen.
        if(MobileCare.sIsTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // markPendingPagersFailed runs on its own thread and is not awaited, so it may still be
        // running when the next screen opens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MCController.getInstance().markPendingPagersFailed();
            }
        }).start();

        // Codes come from getLaunchMode; LAUNCH_MODE_WELCOME is handled by default and opens the home screen.
        switch (getLaunchMode()) {
        case MCConstants.LAUNCH_MODE_AUTHENTICATION: // login
            MCAuthenticate.actionMCAuthenticate(this, this.getClass().getName());
            break;
        case MCConstants.LAUNCH_MODE_CHANGE_PASSWORD: // password change
            // A password change opens the same authentication screen as login.
            MCAuthenticate.actionMCAuthenticate(this, this.getClass().getName());
            break;
        case MCConstants.LAUNCH_MODE_CONFIGURATION: // configuration
            MCConfigApp.actionMCConfigApp(this, this.getClass().getName(), false);
            break;
        case MCConstants.LAUNCH_MODE_CHANGE_PIN: // passcode change
			MCChangePIN.actionChangePIN(this, true);
			break;
        case MCConstants.LAUNCH_MODE_APP_LOCK: // lock screen
            MCLockApp.actionMCLockApp(this, false);
            break;
        default:
        	MCHomeScreen.actionMCHomeScreen(this, this.getClass().getName(), false);
            break;
        // This case sits after default but still matches by value, since case order does not
        // decide which one runs. With app lock enabled, the lock status is set true before the
        // lock screen opens; otherwise autoLogin runs here on the main thread and the home screen
        // then opens.
        case MCConstants.LAUNCH_MODE_AUTO_LOGIN: // auto login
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
        // finish runs after every branch, so the selector leaves the back stack once the next
        // screen has been requested.
        finish();
    }

    /**
     * Gives the preliminary status of this unify app.
     * 
     * @return the launch mode that selects the next activity
     */
    private int getLaunchMode() {

        // Every flag is read up front, including the two user flags, even when an earlier check
        // already decides the result.
        boolean isConfigurationDone = isConfigurationDone();
        boolean isAuthenticationDone = MCController.getInstance().getAuthenticationStatus();
        boolean isAutoLogin = MCController.getInstance().getAutoLoginStatus();
        boolean isLRLogin = MCController.getInstance().isAppLocked();
        boolean isAPEnabled = false;
        // The lock screen is chosen only when the app is locked and in APP_MODE_MC; a locked app
        // in another mode falls through to WELCOME.
        if (isLRLogin && MobileCare.getAppMode() == MobileCare.APP_MODE_MC) {
            isAPEnabled = true;
        }
        boolean isPasswordChangeRequired = MobileCare.getAppUser().isChangePasswordRequired();
        boolean isPasscodeChangeRequired = MobileCare.getAppUser().isChangePasscodeRequired();
        if (!isConfigurationDone) {
            return MCConstants.LAUNCH_MODE_CONFIGURATION;
        }
        if (!isAuthenticationDone) {
            return MCConstants.LAUNCH_MODE_AUTHENTICATION;
        }

        // Priority example: configured and authenticated with auto-login on and both change flags
        // set gives CHANGE_PASSWORD, because the password check comes first; with only the
        // passcode flag set it gives CHANGE_PIN.
        if (isAutoLogin && isPasswordChangeRequired) {
            return MCConstants.LAUNCH_MODE_CHANGE_PASSWORD;
        }
        if (isAutoLogin && isPasscodeChangeRequired) {
            return MCConstants.LAUNCH_MODE_CHANGE_PIN;
        }
        if (isAutoLogin) {
                return MCConstants.LAUNCH_MODE_AUTO_LOGIN;
        }
        // Without auto-login, only a password change is honoured here; a pending passcode change
        // alone ends in APP_LOCK or WELCOME.
        if (isPasswordChangeRequired) {
            return MCConstants.LAUNCH_MODE_CHANGE_PASSWORD;
        }
        // APP_LOCK shows the lock screen, WELCOME the home screen
        return isAPEnabled ? MCConstants.LAUNCH_MODE_APP_LOCK : MCConstants.LAUNCH_MODE_WELCOME;
    }

    /**
     * Check configuration status of this unify app.
     * 
     * @return true if the app is configured
     */
    private boolean isConfigurationDone() {
        Context context = getBaseContext();
        // Configuration status comes from the ConfigurationAdapter obtained with the base context
        // and a fixed provisioning URL.
        ConfigurationAdapter configAdapter = ConfigurationAdapter.getInstance(context, "https://config-server.example/commonprov/Device");
        return configAdapter.isConfigured();
    }

}
