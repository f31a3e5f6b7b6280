/*
 * Extends the MVP presenter lifecycle with session leave or forced end, host and self queries, a
 * component check, and screen-share start, quit and force-end, for a LiveMeetView.
 */
package com.fenranex.aconyx.mcf.screenshare;

import android.view.View;

import com.belrazo.meetsdk.Participant;

public interface LiveMeetPresenter extends MvpPresenter<LiveMeetView, Void> {

    public boolean isHost();
    public Participant getMyself();
    public void quitSession();
    public void forceEndSession();
    public void checkComponentStatus();

    boolean isScreenShareStarted();
    void startScreenSharing(View view);
    void quitSharing();
    void forceEndSharing();

}
