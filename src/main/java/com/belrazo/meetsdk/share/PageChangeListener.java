/*
 * Turns ViewPager selection changes into ShareControl page changes for a ShareFragment; scroll
 * callbacks are ignored.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.view.ViewPager;

import com.belrazo.binder.content.Page;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ShareFragment fragment;

    PageChangeListener(ShareFragment f) {
        this.fragment = f;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resolves the selected index through the fragment's adapter; with no listener set the
        // lookup still happens but nothing is reported.
        Page page = (Page) this.fragment.adapter.getPage(position);
        if (this.fragment.listener != null) {
            this.fragment.listener.onPageChanged(page);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
