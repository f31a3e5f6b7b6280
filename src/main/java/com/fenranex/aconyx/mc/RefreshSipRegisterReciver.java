/*
 * On a new background thread, asks the controller to refresh the SIP registration when the
 * broadcast action matches the refresh-register action, compared case-insensitively; any other
 * action does nothing.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;

public class RefreshSipRegisterReciver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Thread thread = new Thread(){
            @Override
            public void run() {
                String action = intent.getAction();
                if(action.equalsIgnoreCase("com.fenranex.aconyx.mc.REFRESH_SIP_REGISTER")){
                    MCController.getInstance().refreshRegister();
                }
            }
        };
        thread.start();
    }
}
