/*
 * Logs each Pushy push broadcast and passes its context and intent unchanged to
 * FCMIntentService.handleNotificationPayload, which does all the handling.
 */
package com.fenranex.aconyx.mc.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.FCMIntentService;
import com.fenranex.aconyx.mcf.logger.LogAdapter;

public class PushyNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogAdapter.info("PUSHY notification received");

        //Delegate to service to handle notification
        FCMIntentService.handleNotificationPayload(context, intent);
    }
}
