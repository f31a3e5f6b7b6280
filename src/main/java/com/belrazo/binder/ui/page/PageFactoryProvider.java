package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.page.imagepage.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPage;
import com.belrazo.binder.ui.page.web.WebPage;

/**
 * Makes the view of a page from its page type: 20 and 60 are web pages, 30, 40 and 70 media
 * pages, all others image pages.
 */
public class PageFactoryProvider {
    private static final PageFactoryProvider instance = new PageFactoryProvider();

    public static PageFactoryProvider getInstance() {
        return instance;
    }

    public BasePageView create(Context context, int pageType) {
        switch (pageType) {
            case 20:
            case 60:
                return new WebPage(context);
            case 30:
            case 40:
            case 70:
                return new MediaPage(context);
            default:
                return new ImagePageContainer(context);
        }
    }
}
