/*
 * Handles the scheduled meeting-alert broadcast. It reads the conference id, time and title from
 * the extras, asks the main storage whether that meeting is still present, and shows the
 * notification only if it is.
 */
package com.fenranex.aconyx.mc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

/**
 * Check if meeting still exist before displaying a meeting notification.
 */
public class MeetingAlertReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.fenranex.aconyx.mc.BroadcastReceiver.meetingnotification")) {
			Bundle bundle = intent.getExtras();
			String conferenceId = bundle.getString("conference_id");
			long meetingTime = bundle.getLong("meeting_time");
			String meetingTitle = bundle.getString("meeting_title");
			LogAdapter.debug("Meeting alarm: confId: " + conferenceId +
					" Meeting: " + meetingTitle);
			// If storage cannot be reached, the meeting counts as missing and no notification is
			// shown.
			boolean meetingExist = false;
			try {
				meetingExist = MobileCare.getMCStorage().
						isMeetingExist(conferenceId, meetingTime);
			} catch (UnavailableStorageException ex) {
				LogAdapter.trace("checkMeetingExist", ex);
			}
			if (meetingExist) {
				MCController.getInstance().showMeetingNotification(context,
						meetingTime, meetingTitle, conferenceId);
			}
		}
	}
}
