/*
 * Page fragment for the shared pager that adds screen sharing. A screen share page type gets a
 * ScreenSharePage hooked up as the session's screen share event listener, and other types come
 * from the page factory. References kept at creation are released in onDestroyView, and a visible
 * screen share page is refreshed once its view exists.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.content.EntityBase;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.PageFactoryProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.PagerBookmark;
import com.belrazo.meetsdk.core.MxSessionManager;
import com.belrazo.meetsdk.core.SdkLogger;
import com.belrazo.meetsdk.screenshare.ScreenShareComponent;
import com.belrazo.meetsdk.screenshare.ScreenSharePage;

public class SharePageFragment extends PageFragment {
    private static final String TAG = "a";

    private ScreenShareComponent screenShareProvider;
    private ScreenSharePage screenShareView;

    /**
     * 生成一个新的newInstance对象
     */
    public static SharePageFragment newSharePage(EntityBase page, int index) {
        // The position is always stored; only a Page gets a bookmark, keyed by its id with its
        // object id as the value.
        SharePageFragment f = new SharePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        if (page instanceof Page) {
            PagerBookmark bookmark = new PagerBookmark();
            bookmark.setKey(page.getId());
            bookmark.setValue(page.getObjectId());
            args.putParcelable("entity", bookmark);
        }
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshVisibleShareView();
    }

    @Override
    protected BasePageView createPageView(int pageType) {
        BasePageView v;
        switch (pageType) {
            // 80 is the screen share page type
            case 80:
                ScreenSharePage shareView = new ScreenSharePage(getContext());
                // Without a session or provider the page is still returned, but it receives no
                // screen share events.
                if (MxSessionManager.getInstance().getSession() != null) {
                    screenShareProvider = MxSessionManager.getInstance().getSession().getScreenShareProvider();
                    if (screenShareProvider != null) {
                        screenShareProvider.setEventListener(shareView);
                    }
                }
                // Kept so onViewCreated can refresh it and onDestroyView can release it.
                v = screenShareView = shareView;
                break;
            default:
                v = PageFactoryProvider.getInstance().create(getContext(), pageType);
                break;
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SdkLogger.debug(TAG, "onDestroyView mScreenShareProvider=" + screenShareProvider);
        // Detaching the listener before releasing the view stops the provider from delivering
        // events to it; nulling both fields lets a rebuilt view register afresh.
        if (screenShareProvider != null) {
            screenShareProvider.setEventListener(null);
            screenShareProvider = null;
        }
        if (screenShareView != null) {
            screenShareView.releaseView();
            screenShareView = null;
        }
    }

    private void refreshVisibleShareView() {
        // Only a page visible to the user is refreshed, and screenShareView is set only when
        // createPageView built a screen share page.
        if (getUserVisibleHint() && screenShareView != null) {
            screenShareView.refresh();
        }
    }
}
