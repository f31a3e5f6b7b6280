/*
 * Hosts a web view and a progress layer for a page and lets a web presenter decide what to load.
 * On attach, the tagged page goes to the presenter, which calls back into loadContent, loadUrl or
 * loadFile and the progress methods. On detach, the presenter unsubscribes and drops this view.
 * Each load method skips loading if the web view is null.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.content.Page;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WebPage extends BasePageView implements WebPageView {

    private static TagLogger logger = TagLoggerFactory.createForClass(WebPage.class);
    private WebView webView;
    private Page item;
    private ActionLayer progressLayer;
    private WebPresenter presenter;

    public WebPage(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast throws if the tag is something other than a Page; with a null tag, setPage is
        // skipped and showContent does nothing.
        item = (Page) super.getTag();
        if (item != null) {
            presenter.setPage(item);
        }
        presenter.attachView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The event also goes through this page's own touch handling, and returning false lets the
        // children, including the web view, still receive the whole gesture.
        super.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachView();
    }

    @Override
    protected int getLayoutRes() { return R.layout.layout_web_page; }

    @Override
    public void onTextChanged(String text) {
    }

    @Override
    public void loadContent(String content, boolean isUrl){
        if (isUrl && !TextUtils.isEmpty(content)) {
            content = content.trim();
            if (!content.toLowerCase().startsWith("http://") && !content.toLowerCase().startsWith("https://")) {
                content = "http://" + content;
            }
            if (webView != null) {
                webView.loadUrl(content);
            }
            return;
        }
        // Otherwise content is treated as the path of a file that holds the markup.
        try {
            File html = new File(content);
            String htmlContent = FileUtils.readFileToString(html, "utf-8");
            if (htmlContent.length() > 0) {
                String rawContent;
                // Markup that starts with < is kept, apart from turning \" into " and removing
                // line breaks; any other text first has its first and last characters removed as
                // the wrapping quotes.
                if (htmlContent.startsWith("<")) {
                    rawContent = htmlContent.replaceAll("\\\\\"", "\"").replaceAll("\\n", "");
                } else {
                    //The html may be wrapped with "".
                    rawContent = htmlContent.substring(1, htmlContent.length() - 1)
                                            .replaceAll("\\\\\"", "\"")
                                            .replaceAll("\\n", "");
                }
                logger.logInfo("raw html: " + rawContent);
                if (webView != null) {
                    // With a null base URL, relative links in the markup have no base to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, rawContent, "text/html", "utf-8", null);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri url = Uri.parse(uri);
            // Session cookies are removed before each load while persistent cookies are kept; sync
            // pushes the change out before the page is requested.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
            if (webView != null) {
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.loadUrl(url.toString());
            }
        }
    }

    @Override
    public void loadFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            String data = null;
            try {
                File file = new File(path);
                // The whole file is read through its file URI, then percent-encoded, because
                // loadData takes the markup as data-URL content.
                data = IOUtils.toString(file.toURI());
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    webView.loadData(Uri.encode(data), "text/html; charset=UTF-8", null);
                }
            } catch (IOException e) {
                logger.logWarn("Error when loadWebDoc.", e);
            }
        }
    }

    @Override
    public void onEditStart() {
        // These progress calls do not check progressLayer for null, so the layout must contain the
        // indicator view.
        progressLayer.show();
    }

    @Override
    public void onEditEnd() {
        progressLayer.hide();
    }

    @Override
    public void onProgress(int progress, int max) {
        progressLayer.setProgress(progress,max);
    }

    protected void initViews() {
        // The cast needs the webview element to be an EnhancedWebView, although the field only
        // keeps the WebView type.
        webView = (EnhancedWebView)super.findViewById(R.id.webview);
        progressLayer = (ActionLayer)super.findViewById(R.id.indicator);
        presenter = new WebPresenterImpl();
    }
}
