/*
 * Builds one SharePageFragment per position from the pages the base adapter holds, handing each
 * the page control set on the adapter.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.meetsdk.core.SdkLogger;

public class SharePagerAdapter extends CorePagerAdapter {
    private static final String TAG = "b";

    private Page currentEntity;

    public SharePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        SdkLogger.debug(TAG, "getItem position=" + position);
        EntityBase entity = getPage(position);
        if (entity == null) {
            // A position with no entity still needs a fragment, so an empty placeholder is
            // returned that receives no page control.
            return new Fragment();
        }
        if (entity instanceof Page) {
            Page p = (Page) entity;
            if (p.isCustomPageType()) {
                currentEntity = p;
            }
        }
        SharePageFragment pageFragment = SharePageFragment.newSharePage(entity, position);
        // ShareFragment sets itself as this control in onCreateView.
        pageFragment.setPageControl(this.annotationListener);
        return pageFragment;
    }
}
