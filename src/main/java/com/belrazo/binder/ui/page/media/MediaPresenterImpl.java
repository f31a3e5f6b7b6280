/*
 * Holds a media page entity and drives the attached view. On attach it either reuses a cached
 * background path or starts loading one with progress shown. play picks the open action from the
 * page type. onPageEntity must be called before attachView.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.content.Page;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import org.apache.commons.lang3.StringUtils;

public class MediaPresenterImpl implements MediaPresenter {

    private static final TagLogger logger = TagLoggerFactory.createForClass(MediaPresenterImpl.class);

    private Page item;
    /**
     * Cached background path, written by MediaLoadCallback; empty means it has not loaded yet.
     */
    String url;

    MediaPageView pageView;
    @Override
    public void onPageEntity(Page page) {
        this.item = page;
    }

    @Override
    public void attachView(MediaPageView pageView) {
        if (item == null) {
            throw new IllegalStateException();
        }
        this.pageView = pageView;
        // A successful load fills url, so later attaches reuse it. A failed load leaves url empty,
        // so the next attach tries again.
        if (StringUtils.isEmpty(url)) {
            this.pageView.onEditStart();
            MediaLoadCallback cb = new MediaLoadCallback(this);
            item.loadBackgroundPath(cb);
        } else {
            this.pageView.onTextChanged(url);
        }
    }

    @Override
    public void onReset() {
        this.pageView = null;
    }

    @Override
    public void play() {
        if (item == null) {
            return;
        }
        String url = item.getVectorUrl();
        int pageType = item.getPageType();
        // Types 30 and 70 open a file together with its resource name, type 40 asks for the URL to
        // be opened, and any other type does nothing.
        switch(pageType) {
            case 30:
            case 70:
                pageView.openFile(url, item.getVectorResourceName());
                break;
            case 40:
                pageView.requestOpen(url);
                break;
        }
    }
}
