/*
 * Shows the pending on-call list by placing an OnCallPendingFragment in a container and passing it
 * the schedule type and notification flag read from the launching Intent. Two static helpers build
 * that Intent: one starts the screen by implicit action, and the other returns an explicit Intent
 * for notifications. The notification Intent uses SINGLE_TOP and REORDER_TO_FRONT, so a running
 * instance receives onNewIntent instead of a second copy starting. extractDataFromBundle stores
 * the extras in fields and builds the fragment arguments. onCreate may first open the lock screen,
 * and onNewIntent swaps in a fresh fragment.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.OnCallPendingFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;

public class MCOnCallPending extends BaseActivity {
    private static final String TAG = "MCOnCallPending";
    /**
     * Kept across intents: when a later intent lacks the extra, the previous value (0 before any
     * intent sets it) still goes into the fragment arguments.
     */
    private int mScheduleType;
    private boolean isFromNotification;
    private OnCallPendingFragment onCallPendingFragment;

    public static void actionOCPending(Context context, String msg, int key) {
        Intent intent = new Intent();
        intent.putExtra("oc_schedule_type", key);
        intent.setAction("android.activity.for.MC_ONCALL_PENDING");
        context.startActivity(intent);
    }

    public static Intent actionOCPendingFromNotification(Context context, int key) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("oc_schedule_type", key);
        intent.putExtra("IS_FROM_NOTIFICATION", true);
        intent.setClass(context, MCOnCallPending.class);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // When this activity is the task's root, back opens the home screen through MCUtil and
        // then finishes, instead of only closing the task's last screen.
        if (isTaskRoot()) {
            MCUtil.showHomeScreen(this, TAG);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.on_call_pending_container);
        // This must run before the lock check below, because it sets isFromNotification, which is
        // passed on to the lock screen.
        Bundle bundle = extractDataFromBundle(getIntent());
        boolean autoLogin = MCController.getInstance().getAutoLoginStatus();

        // App mode 0: show the lock screen when the app is locked or auto-logged in
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC && (MCController.getInstance().isAppLocked() || autoLogin) && MCController.getInstance().isApplockEnabled()) {
            // The lock status is set in the PIN adapter before the lock screen starts. The
            // fragment transaction below still runs in both cases.
            PINSecurityAdapter.getInstance(MobileCare.app).setAppLockStatus(true);
            Toast.makeText(MobileCare.app, R.string.msg_app_locked, Toast.LENGTH_LONG).show();
            MCLockApp.actionMCLockApp(MCOnCallPending.this, autoLogin, isFromNotification);
        }
        // replace rather than add, so any fragment already in the container is swapped out instead
        // of stacked.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        onCallPendingFragment = new OnCallPendingFragment();
        onCallPendingFragment.setArguments(bundle);
        ft.replace(R.id.frag_on_call_pending, onCallPendingFragment);
        ft.commit();
    }

    public Bundle extractDataFromBundle(Intent intent) {
        Bundle bundle = new Bundle();
        // If the extra is absent, mScheduleType keeps its current value.
        if (intent.hasExtra("oc_schedule_type")) {
            mScheduleType = intent.getIntExtra("oc_schedule_type", 1);
        }
        // The flag goes into the arguments only when the intent carries it. Without it the
        // fragment gets no such key, and the field keeps its earlier value.
        if (intent.hasExtra("IS_FROM_NOTIFICATION")) {
            isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
            bundle.putBoolean("IS_FROM_NOTIFICATION", isFromNotification);
        }
        bundle.putInt("oc_schedule_type", mScheduleType);
        return bundle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MCUtil.performClickVibrate();
        // The Up arrow finishes the screen. The item is still passed to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification reuses the running screen (SINGLE_TOP, REORDER_TO_FRONT), so its
        // schedule type replaces the list shown.
        setIntent(intent);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        onCallPendingFragment = new OnCallPendingFragment();
        // A new fragment instance carries the new arguments and replaces the old one in the same
        // container.
        onCallPendingFragment.setArguments(extractDataFromBundle(intent));
        ft.replace(R.id.frag_on_call_pending, onCallPendingFragment);
        ft.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
