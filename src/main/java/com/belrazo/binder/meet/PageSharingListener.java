/*
 * Reacts to document-sharing events for the meeting. When the shared page switches, it asks the
 * meeting whether a file is being shared. If so, it logs and notifies the component listener, when
 * one is set, with the FilePresenting component; otherwise it logs an error. Laser-pointer events
 * are ignored, and a stop event is only logged.
 */
package com.belrazo.binder.meet;

import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.core.SdkLogger;

class PageSharingListener implements BoardEventSubscriber.DocumentShareListener {

    final LiveSessionInteractorImpl meeting;

    PageSharingListener(LiveSessionInteractorImpl meeting) {
        this.meeting = meeting;
    }

    @Override
    public void onPageSharingSwitched() {
        if (meeting.isFileSharing()) {
            SdkLogger.debug(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched fileShareStarted");
            meeting.log(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched fileShareStarted");
            // The component listener is optional, so a switch without one is only logged.
            if (meeting.componentListener != null) {
                meeting.componentListener.onComponentChanged(MxSession.ComponentType.FilePresenting);
            }
        } else {
            meeting.log(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched there isn't sharing Page");
            SdkLogger.error(LiveSessionInteractorImpl.TAG, "onPageSharingSwitched there isn't sharing page!!!");
        }
    }

    // laser point events are not handled here
    @Override
    public void onLaserPointMoved(String pageItemId, long xPos, long yPos) {
    }

    @Override
    public void onLaserPointCleared(String pageItemId) {
    }

    @Override
    public void onPageSharingStopped() {
        meeting.log(LiveSessionInteractorImpl.TAG, "onPageSharingStopped");
    }

}
