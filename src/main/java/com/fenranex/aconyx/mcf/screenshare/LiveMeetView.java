/*
 * Screen the presenter drives: it shows the meeting id and a host-dependent leave button, leave
 * results, and screen-share start and end.
 */
package com.fenranex.aconyx.mcf.screenshare;

import com.belrazo.meetsdk.ScreenShareProvider;

public interface LiveMeetView extends MvpView, Chronometer.OnChronometerTickListener {

    void setMeetId(String meetId);

    void setLeaveButton(boolean isHost);

    void onMeetLeft();

    void onMeetLeftFailed(String reason);

    void onMeetEnded();

    void onScreenShareStarted(ScreenShareProvider screenShareProvider);

    void onScreenShareEnded();

}
