/*
 * Receiver that only writes a debug log entry when it is invoked and does no other work.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mcf.logger.LogAdapter;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogAdapter.debug("Device going to shutdown. Logout from MobileCare");
    }
}
