package com.belrazo.meetsdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * A utility class to keep track of the top most Activity.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static String TAG = "a";

    private static ActivityTracker instance;

    /**
     * The Application Context reference. this class is singleton, but we use the reference to monitor activity lifecycle.
     */
    protected Application application;

    protected boolean background;
    /**
     * Last Activity user interact.
     */
    protected Activity topActivity;
    /**
     * The Listener which monitor target Activity lifecycle change
     */
    protected ActivityListener listener;

    /**
     * Lazily creates the single tracker; the check is not synchronized, so the first call is
     * expected on one thread.
     */
    public static ActivityTracker getInstance() {
        SdkLogger.warn(TAG, "getInstance");
        if (instance == null) instance = new ActivityTracker();
        return instance;
    }

    private ActivityTracker() {
    }

    /**
     * Registers the lifecycle callbacks on the given application.
     *
     * @throws Exception when appContext is null.
     */
    public void initialize(Application appContext) throws Exception {
        // The field is assigned before the null check, so a failed call still leaves application
        // set to null.
        application = appContext;
        if (application == null)
            throw new Exception("Invalid Application Context!");
        // Registers this object itself; calling initialize twice registers it twice and every
        // callback then fires twice.
        application.registerActivityLifecycleCallbacks(this);
    }

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public Activity getTopActivity() {
        SdkLogger.warn(TAG, "getTopActivity mTopActivity=" + topActivity);
        return topActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SdkLogger.warn(TAG, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        SdkLogger.warn(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SdkLogger.warn(TAG, "onActivityResumed activity=" + activity);
        // The resumed activity becomes the top one before any listener is told, so both callbacks
        // below see the new activity.
        topActivity = activity;
        // onActivityChanged reports the background flag as it stood before this resume; the
        // foreground recheck happens afterwards.
        if (listener != null) listener.onActivityChanged(background, topActivity);
        boolean inBackground = !isAppInForeground();
        // The listener is told only on a real change of state, not on every resume.
        if (background != inBackground) {
            background = inBackground;
            if (listener != null) listener.onForegroundChanged(background, topActivity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SdkLogger.warn(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SdkLogger.warn(TAG, "onActivityStopped activity=" + activity);
        // Stop is where the app can drop to the background; topActivity is kept, so the listener
        // still gets the last activity.
        boolean inBackground = !isAppInForeground();
        if (background != inBackground) {
            background = inBackground;
            if (listener != null) listener.onForegroundChanged(background, topActivity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        SdkLogger.warn(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SdkLogger.warn(TAG, "onActivityDestroyed activity=" + activity);
        // Only the tracked activity clears the reference; destroying an activity other than the
        // top one changes nothing.
        if (topActivity == activity) {
            topActivity = null;
            if (listener != null) listener.onActivityChanged(background, topActivity);
        }
    }

    /**
     * Check if application is in foreground.
     */
    private boolean isAppInForeground() {
        // Before initialize succeeds this reports background, so a resume then leaves background
        // true.
        if (application == null) return false;
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = application.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named after the package counts; other processes of the app, even if
            // foreground, are ignored.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Listener which monitor target Activity lifecycle change
     */
    public interface ActivityListener {

        /**
         * Callback with events that target Activity lifecycle change.
         *
         * @param activity the target Activity, or null when it was destroyed.
         */
        void onActivityChanged(boolean background, Activity activity);

        /**
         * Callback with events that Application enter foreground or background.
         */
        void onForegroundChanged(boolean background, Activity activity);
    }
}
