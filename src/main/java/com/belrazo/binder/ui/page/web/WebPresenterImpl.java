/*
 * Decides how a web page's content is shown and shows it again when the page entity reports an
 * update. setPage creates an element manager for the page and subscribes it; attachView shows the
 * content at once. detachView unsubscribes the manager and drops the view, after which updates are
 * ignored. Page updates are the only element events it acts on.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.content.Page;
import com.belrazo.binder.content.SvgResource;
import com.belrazo.binder.meet.ElementManager;
import com.belrazo.binder.meet.PageElementManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WebPresenterImpl implements ElementManager.ElementEventListener, WebPresenter {

    private Page item;
    private ElementManager loader;

    WebPageView pageView;

    @Override
    public void setPage(Page page) {
        this.item = page;
        loader = new PageElementManager();
        loader.setPageListener(item, this);
        loader.subscribe();
    }

    @Override
    public void attachView(WebPageView view) {
        this.pageView = view;
        showContent();
    }

    private void showContent() {
        if (item == null) {
            return;
        }
        final int pageType = item.getPageType();
        // Type 60 loads the page URL as a web address. Type 20 loads the vector URL directly for
        // .eml or .html resources; otherwise it loads the vector path with progress shown and
        // passes it to loadFile through WebLoadCallback. Other types show nothing.
        switch(pageType) {
            case 60:
                pageView.loadContent(item.getUrl(), true);
                break;
            case 20:
                String name = item.getOriginalResourceName();
                if (StringUtils.isNotEmpty(name) && (name.endsWith(".eml") || name.endsWith(".html"))) {
                    String url = item.getVectorUrl();
                    pageView.loadUrl(url);
                } else {
                    if (pageView != null) {
                        pageView.onEditStart();
                    }
                    WebLoadCallback cb = new WebLoadCallback(this);
                    item.loadVectorPath(cb);
                }
                break;
        }
    }

    @Override
    public void detachView() {
        if (loader != null) {
            loader.unsubscribe();
            loader = null;
        }
        this.pageView = null;
    }

    @Override
    public void onPageUpdated() {
        // Content is shown again only while a view is attached, because showContent calls the view
        // directly for type 60 and for .eml or .html resources.
        if (pageView != null) {
            showContent();
        }
    }

    @Override
    public void onElementsAdded(List<SvgResource> added) {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onElementsUpdated(List<SvgResource> updated) {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onElementsRemoved(List<SvgResource> removed) {

    }
}
