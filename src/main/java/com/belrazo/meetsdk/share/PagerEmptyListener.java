/*
 * Logs a warning under the ShareFragment's tag when the pager empties, then reports it to the
 * fragment's listener as a page change to null.
 */
package com.belrazo.meetsdk.share;

import com.belrazo.binder.ui.pager.PagerView;
import com.belrazo.meetsdk.core.SdkLogger;

class PagerEmptyListener implements PagerView.PagerListener {
    final ShareFragment fragment;

    PagerEmptyListener(ShareFragment f) {
        this.fragment = f;
    }

    @Override
    public void onCurrentItem(int position) {

    }

    @Override
    public void onPagesEmpty() {
        SdkLogger.warn(ShareFragment.TAG, "notifyPagerEmpty");
        if (fragment.listener != null) {
            // Receivers of onPageChanged must accept null, meaning no page remains.
            fragment.listener.onPageChanged(null);
        }
    }
}
