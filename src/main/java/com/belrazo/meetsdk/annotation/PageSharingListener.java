/*
 * Listens to board events for MeetPagerPresenterImpl and acts only when the shared page switches.
 * It then reads the new sharing page from the meeting controller and moves the view there.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.meet.BoardEventSubscriber.DocumentShareListener;
import com.belrazo.meetsdk.core.SdkLogger;

class PageSharingListener implements DocumentShareListener {
    final MeetPagerPresenterImpl presenter;

    PageSharingListener(MeetPagerPresenterImpl presenter) {
        this.presenter = presenter;
    }

    /**
     * Laser-pointer and sharing-stopped events are received but ignored.
     */
    @Override
    public void onLaserPointCleared(String id) {

    }

    @Override
    public void onLaserPointMoved(String id, long x, long y) {

    }

    @Override
    public void onPageSharingStopped() {

    }

    @Override
    public void onPageSharingSwitched() {
        SdkLogger.debug(MeetPagerPresenterImpl.TAG, "onPageSharingSwitched MeetPagerPresenterImpl");
        // This depends on initialize having found a session; if fileSharingManager is null, this
        // line throws.
        this.presenter.currentPage = this.presenter.fileSharingManager.getSharingPage();
        // The view moves only when it is attached and the meeting reports a sharing page;
        // otherwise currentPage is still stored for the next load.
        if (this.presenter.view != null & this.presenter.currentPage != null) {
            this.presenter.view.jumpToPage(this.presenter.currentPage);
        }
    }
}
