/*
 * Shows one patient's alerts in AlertScreenFragment. The three launchers pass either a parcelled
 * EChartPatient or a patient id. extractDataFromBundle turns either into a patient bundle, loading
 * by id from MC storage, and records whether the launch came from a notification. onCreate may
 * also start MCLockApp when app lock applies. onNewIntent swaps in a fresh fragment for a reused
 * instance.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.fragments.AlertScreenFragment;
import com.fenranex.aconyx.mc.view.helper.BaseActivity;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.pinsecurity.PINSecurityAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

public class MCAlertScreen extends BaseActivity {

    private static final String TAG = "MCAlertScreen";
    /**
     * Set only by extractDataFromBundle and read when starting the lock screen; stays false when
     * the intent lacks the flag.
     */
    private boolean isFromNotification;

    /**
     * Action method to start MCAlertScreen Activity
     *
     * @param context
     */
    public static void actionViewAlerts(Context context, EChartPatient mPatient) {
        Intent intent = new Intent(context,
                MCAlertScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("patient_info", mPatient);
        context.startActivity(intent);
    }

    /**
     * Builds the intent to start MCAlertScreen Activity from Notification
     *
     * @param context
     */
    public static Intent actionViewAlertsFromNotification(Context context, String patientId) {
        Intent intent = new Intent(context,
                MCAlertScreen.class);
        // Returned rather than started, so the caller decides how to fire it; SINGLE_TOP and
        // REORDER_TO_FRONT bring an existing instance forward and route the intent to onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("IS_FROM_NOTIFICATION", true);
        return intent;
    }

    /**
     * Action method to start MCAlertScreen Activity from AlertList
     *
     * @param context
     */
    public static void actionViewAlerts(Context context, String patientId) {
        Intent intent = new Intent(context,
                MCAlertScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("patient_id", patientId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_detail_container);
        // Parsed before the lock check so isFromNotification is already set when MCLockApp is
        // started.
        Bundle bundle = extractDataFromBundle(getIntent());

        boolean isAutoLogin = MCController.getInstance().getAutoLoginStatus();


        // Locks only in APP_MODE_MC with app lock enabled, and only when the app is already locked
        // or auto-login is on. For example, lock enabled, unlocked and auto-login off shows no
        // lock screen. The fragment is attached in every case.
        if (MobileCare.getAppMode() == MobileCare.APP_MODE_MC &&
                (MCController.getInstance().isAppLocked() || isAutoLogin)
                && MCController.getInstance().isApplockEnabled()) {
            PINSecurityAdapter.getInstance(MobileCare.app).setAppLockStatus(true);
            Toast.makeText(MobileCare.app, R.string.msg_app_locked, Toast.LENGTH_LONG).show();
            MCLockApp.actionMCLockApp(MCAlertScreen.this, isAutoLogin, isFromNotification);

        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AlertScreenFragment alertScreenFragment = new AlertScreenFragment();
        alertScreenFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frag_alert_details, alertScreenFragment);
        fragmentTransaction.commit();
    }

    /**
     * A notification reuses the running screen (SINGLE_TOP, REORDER_TO_FRONT), so its patient
     * replaces the alerts shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest launch.
        setIntent(intent);
        AlertScreenFragment alertScreenFragment = new AlertScreenFragment();
        alertScreenFragment.setArguments(extractDataFromBundle(intent));
        getSupportFragmentManager().beginTransaction().replace(R.id.frag_alert_details, alertScreenFragment).commit();
    }


    /**
     * Extracting the data from bundle
     *
     * @param intent
     * @return
     */
    public Bundle extractDataFromBundle(Intent intent) {
        Bundle mBundle = new Bundle();
        // The notification flag reaches the fragment only when the intent carries it.
        if (intent.hasExtra("IS_FROM_NOTIFICATION")) {
            isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
            mBundle.putBoolean("IS_FROM_NOTIFICATION", isFromNotification);
        }
        EChartPatient mPatient = null;

        if (intent.hasExtra("patient_info")) {
            mPatient = intent.getParcelableExtra("patient_info");
        }
        // If both extras are present, the id lookup overrides the parcelled patient; if it throws,
        // the error is only logged and mPatient keeps its earlier value, null when only an id was
        // given.
        if (intent.hasExtra("patient_id")) {
            String patientId = intent.getStringExtra("patient_id");
            try {
                mPatient = MobileCare.getMCStorage().fetchAlertPatientInfo(patientId);
            } catch (UnavailableStorageException e) {
                LogAdapter.debug("fetchAlertPatientInfo->" + e.getMessage());
            }
        }
        // The key is always present, though its value may be null.
        mBundle.putParcelable("patient_info", mPatient);
        return mBundle;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // As task root, the screen also opens the home screen through MCUtil and finishes.
        if (this.isTaskRoot()) {
            MCUtil.showHomeScreen(this, TAG);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
