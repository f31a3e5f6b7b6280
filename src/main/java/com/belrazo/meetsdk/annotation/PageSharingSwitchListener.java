/*
 * Receives board events from the BoardEventSubscriber made in FilePresentingProviderImpl.init and
 * applies them through the owner's package fields. A page switch marks sharing as started,
 * notifies the event listener and resets the annotation tool. A stop notifies the app listener of
 * a non-presenter and then resets the share state. Laser events are looked up by page id and
 * forwarded to the attached ShareFragment; they are dropped when no fragment is attached or the
 * page is unknown.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.content.Page;
import com.belrazo.binder.meet.BoardEventSubscriber;
import com.belrazo.meetsdk.core.SdkLogger;

class PageSharingSwitchListener implements BoardEventSubscriber.DocumentShareListener {
    final FilePresentingProviderImpl owner;

    PageSharingSwitchListener(FilePresentingProviderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSharingSwitched() {
        SdkLogger.debug(FilePresentingProviderImpl.TAG, "onPageSharingSwitched mIsSharingStarted=" + owner.isSharingStarted);
        // onPresentingStarted goes out only on the first switch after a reset, since
        // resetShareState clears isSharingStarted.
        if (!owner.isSharingStarted) {

            if (owner.eventListener != null) {
                //page sharing started
                owner.eventListener.onPresentingStarted(owner);
            }

            owner.isSharingStarted = true;
        }

        // Unlike the start notice, this is sent on every switch, including the first.
        if (owner.eventListener != null) {
            owner.eventListener.onPresentingDismissed();
        }

        //reset current tool type
        if (owner.toolProvider != null) {
            SdkLogger.debug(FilePresentingProviderImpl.TAG, "onPageSharingSwitched reset tool type");
            // Each newly shared page starts with no annotation tool selected.
            owner.toolProvider.setCurrentTool(AnnotationToolController.AnnotationTool.None);
        }
    }

    @Override
    public void onPageSharingStopped() {
        // When sharing stops and this member is not the presenter, notify the app, then reset the presenting state.
        if (owner.sessionInteractor != null
                && !owner.sessionInteractor.isPresenter()
                && owner.filePresentingListener != null) {
            owner.filePresentingListener.onFilePresentingStopped(owner);
        }

        // The reset runs for presenters too, even when no app listener was notified.
        owner.resetShareState();
    }

    @Override
    public void onLaserPointMoved(String pageId, long px, long py) {
        if (owner.sharingFragment == null) {
            return;
        }

        Page page = owner.sessionInteractor.getPageById(pageId);
        if (page == null) {
            SdkLogger.error(FilePresentingProviderImpl.TAG, "onLaserPointerMoved no this page pageId=" + pageId);
            return;
        }

        owner.sharingFragment.updateProgress(page, px, py);
    }

    @Override
    public void onLaserPointCleared(String pageId) {
        if (owner.sharingFragment != null) {
            Page page = owner.sessionInteractor.getPageById(pageId);
            if (page == null) {
                SdkLogger.error(FilePresentingProviderImpl.TAG, "onLaserPointerCleared no this page pageId=" + pageId);
                return;
            }

            // A cleared pointer is applied by telling the fragment again that the page is
            // selected.
            owner.sharingFragment.notifyPageSelected(page);
        }
    }
}
