/*
 * Shows link and item clicks from a BinderPager as alerts in the ShareFragment's activity; raw
 * touches are ignored.
 */
package com.belrazo.meetsdk.share;

import android.view.MotionEvent;

import com.belrazo.binder.core.util.AlertHelper;
import com.belrazo.binder.ui.pager.BinderPager;

class PagerActionListener implements BinderPager.PagerListener {
    final ShareFragment fragment;

    PagerActionListener(ShareFragment f) {
        fragment = f;
    }

    @Override
    public void onPageTouch(MotionEvent event) {
    }

    @Override
    public void onLinkClicked(String title, String message) {
        // Link clicks carry a title and item clicks only a message, so each uses a different
        // AlertHelper overload.
        AlertHelper.showAlert(fragment.getActivity(), title, message);
    }

    @Override
    public void onItemClicked(String message) {
        AlertHelper.showAlert(fragment.getActivity(), message);
    }

}
