/*
 * Responds to board document events by tearing down the owner's share component. A conference end
 * always notifies screenShareListener first. A page change notifies it only for a non-presenter
 * session. All other document events are ignored.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.binder.meet.BoardEventSubscriber;
import com.belrazo.meetsdk.core.SdkLogger;

class ShareDocumentListener implements BoardEventSubscriber.DocumentStatusListener {
    final ScreenShareManager owner;

    ShareDocumentListener(ScreenShareManager screenShareManager)
    {
        owner = screenShareManager;
    }

    @Override
    public void onDocumentConfEnded()
    {
        if (owner.screenShareListener != null) {
            owner.screenShareListener.onScreenShareStopped(owner);
        }
        owner.stopScreenShareComponent();
    }

    @Override
    public void onDocumentSuspended() {}

    @Override
    public void onPageChanged(String id)
    {
        SdkLogger.debug(ScreenShareManager.TAG, "onScreenShareStopped pageItemId=" + id);

        // A presenter is not notified on a page change. The component is still stopped below for
        // every role, and also when liveSession is null.
        if(owner.liveSession != null && !owner.liveSession.isPresenter())
        {
            if (owner.screenShareListener != null)
            {
                owner.screenShareListener.onScreenShareStopped(owner);
            }
        }
        owner.stopScreenShareComponent();
    }

    @Override
    public void onDocumentClosed() {}

    @Override
    public void onDocumentConfStarted() {}

    @Override
    public void onPageLoaded(String id) {}

    @Override
    public void onDocumentConfUpdated() {}

}
