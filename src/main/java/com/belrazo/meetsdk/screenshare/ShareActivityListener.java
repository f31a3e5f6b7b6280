/*
 * Passes top-activity changes from ActivityTracker on to ScreenShareManager: the new activity is
 * stored on the manager, and an existing engine gets its window's decor view. Foreground changes
 * are ignored.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;

import com.belrazo.meetsdk.core.ActivityTracker;
import com.belrazo.meetsdk.core.SdkLogger;

class ShareActivityListener implements ActivityTracker.ActivityListener {
    final ScreenShareManager manager;

    ShareActivityListener(ScreenShareManager manager) {
        this.manager =  manager;
    }

    @Override
    public void onForegroundChanged(boolean b, Activity activity) {

    }

    @Override
    public void onActivityChanged(boolean b, Activity activity) {
        SdkLogger.warn(ScreenShareManager.TAG, "onActivityChanged isAppBackground=" + b + " topActivity=" + activity);
        manager.activity = activity;
        // A null activity still replaces the stored one; the checks only guard the decor view
        // lookup.
        if (manager.dsModel != null && manager.activity != null) {
            manager.dsModel.onViewChanged(manager.activity.getWindow().getDecorView());
         }
    }
}
