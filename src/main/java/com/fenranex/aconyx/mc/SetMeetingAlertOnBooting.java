/*
 * On device boot, by the standard action or either quick-boot action, it reloads the stored
 * meetings and re-arms an alarm for each upcoming meeting that has an alert, because alarms do not
 * survive a reboot. On every broadcast it also starts the Pushy listener when Play Services are
 * unavailable.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.util.ArrayList;

import me.pushy.sdk.Pushy;

public class SetMeetingAlertOnBooting extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Appending an empty string turns a null action into the text "null", so the comparisons
        // below never see null.
        String action = intent.getAction()+"";
        LogAdapter.debug("intent action : " + action);
        if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)
                || action.equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")
                || action.equalsIgnoreCase("com.htc.intent.action.QUICKBOOT_POWERON")) {
            LogAdapter.debug("Boot Completed");
            //Device is booted, get the stored meetings and set alarm again
            ArrayList<MyMeeting> myMeetingList = null;
            try {
                myMeetingList = MobileCare.getMCStorage().fetchMeetingList(false);
            } catch (UnavailableStorageException e) {
                e.printStackTrace();
            }
            if (myMeetingList != null && myMeetingList.size() > 0) {
                for (MyMeeting meeting : myMeetingList) {
                    if (meeting.getAlertTime() > 0) {
                        //Set alarm only for upcoming meeting
                        if (System.currentTimeMillis() < meeting.getStartTime()) {
                            // The alarm fires alertTime minutes before the start; for example,
                            // alertTime 15 moves it 15*60*1000 = 900000 ms earlier.
                            MCController.getInstance().setMeetingAlarm(meeting.getStartTime() - ((meeting.getAlertTime() * 60)*1000), meeting.getTitle(), meeting.getStartTime(), meeting.getConferenceId());
                        }
                    }
                }
            }
        }
        // This check runs for every received action, not only the boot actions.
        if (!MCUtil.isPlayServicesAvailable(context)) {

                    LogAdapter.debug("Play Services Not Available");
                    Pushy.listen(context);

            }

    }
}
