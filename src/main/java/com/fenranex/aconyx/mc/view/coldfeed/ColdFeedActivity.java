/*
 * Passes the patient's EChartPatientDetails from the launching intent to a new ColdFeedFragment.
 * On phones the fragment goes into the layout's container. On tablets it is shown as a dialog over
 * this screen, and the screen finishes once that fragment detaches outside a configuration change.
 */
package com.fenranex.aconyx.mc.view.coldfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.fenranex.aconyx.mc.MCActivity;
import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;

/**
 * Hosts ColdFeedFragment for a patient: in the screen on phones, as a dialog on tablets.
 */
public class ColdFeedActivity extends MCActivity {

    private static final String TAG = "ColdFeedFragment";

    public static void actionStartColdFeed(Context context, EChartPatientDetails patientDetails) {
        Intent intent = new Intent(context, ColdFeedActivity.class);
        intent.putExtra("ECHART_DETAILS", patientDetails);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cold_feed_container);
        if (MobileCare.sIsTablet) {
            // Registered before the early return so that a recreated screen also finishes when its
            // restored dialog detaches; the isChangingConfigurations check keeps a rotation's
            // detach from closing it.
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDetached(FragmentManager fm, Fragment f) {
                    if (f instanceof ColdFeedFragment && !isChangingConfigurations()) {
                        finish();
                    }
                }
            }, false);
        }
        // After recreation the fragment manager restores the fragment, so creating another one
        // would duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        ColdFeedFragment fragment = new ColdFeedFragment();
        Bundle arguments = new Bundle();
        // Only the patient details are forwarded, under the same key the intent used.
        arguments.putParcelable("ECHART_DETAILS", getIntent().getParcelableExtra("ECHART_DETAILS"));
        fragment.setArguments(arguments);
        if (MobileCare.sIsTablet) {
            fragment.show(getSupportFragmentManager(), TAG);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_cold_feed, fragment, TAG).commit();
        }
    }
}
