/*
 * Shows the splash layout, then on every resume asks PermissionHelper for the primary permissions.
 * A grant starts a one-shot background thread that pauses, starts Pushy listening when MCUtil
 * reports Play Services unavailable, opens MCActivitySelector and finishes the splash. A rejection
 * just finishes the splash.
 */
package com.fenranex.aconyx.mc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenranex.aconyx.mc.MCActivitySelector;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

import me.pushy.sdk.Pushy;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Passed to Thread.sleep, which counts milliseconds, so the pause before leaving the splash is
     * 1 ms.
     */
    private final int SPLASH_TIMEOUT = 1;
    /**
     * Null until the first grant; openMainSelectorActivity checks it so repeated resumes or grants
     * start the worker at most once per instance.
     */
    Thread mThread;
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in onCreate; the mThread guard keeps a second
        // grant from launching the selector twice.
        PermissionHelper.checkPrimaryPermissions(context, new PermissionHelper.MCPermissionListener() {
            @Override
            public void onPermissionGranted() {
                openMainSelectorActivity();
            }

            @Override
            public void onPermissionReject() {
                finish();
            }
        });
    }

    private void openMainSelectorActivity() {
        if (mThread == null) {

            mThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(SPLASH_TIMEOUT);

                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Pushy listening is started only when Play Services are reported missing;
                    // otherwise the state is only logged.
                    if (!MCUtil.isPlayServicesAvailable(context)) {
                        LogAdapter.debug("Play Services Not Available");
                        Pushy.listen(context);
                    } else {
                        LogAdapter.debug("Play Services Available");
                    }

                    Intent activitySelectorIntent = new Intent(context, MCActivitySelector.class);
                    context.startActivity(activitySelectorIntent);
                    ActivitySplash.this.finish();
                }

            });
            mThread.start();
        }
    }
}
