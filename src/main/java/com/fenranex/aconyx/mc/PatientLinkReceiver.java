/*
 * Handles a broadcast carrying a patient link. On a new background thread it reads the
 * "patient-id-link" extra, has the controller turn it into an e-chart report attachment, and hands
 * that attachment back to the controller to show the e-chart screen.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.echart.EChartReportAttachment;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

public class PatientLinkReceiver extends BroadcastReceiver {
    private static final String TAG = "PatientLinkReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Thread thread = new Thread(){
            @Override
            public void run() {
                LogAdapter.debug(TAG, "run: ");
                String patientLink = intent.getStringExtra("patient-id-link");
                EChartReportAttachment reportAttachment = MCController.getInstance().patientLinkToEchart(patientLink);
                MCController.getInstance().handleEchartScreen(reportAttachment);
            }
        };
        thread.start();
    }
}
