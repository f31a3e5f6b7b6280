/*
 * Logs page start, resource and finish events for an enhanced web view and keeps every link
 * navigation inside the same view. After each page finishes, it runs a script that sets the page's
 * viewport to device width.
 */
package com.belrazo.binder.ui.page.layer;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class EnhancedWebViewClient extends WebViewClient {

    final EnhancedWebView webView;

    EnhancedWebViewClient(EnhancedWebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The URL is loaded here and true is returned, so navigation stays in this view and is not
        // passed to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        EnhancedWebView.logger.logInfo("onPageStarted url=" + url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        EnhancedWebView.logger.logInfo("onLoadResource url=" + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The script sets an existing viewport meta tag to width=device-width, or adds such a tag
        // at the end of head, so the page fits the screen width.
        view.loadUrl("javascript:var viewport=document.querySelector(\"meta[name=viewport]\");viewport?viewport.setAttribute(\"content\",\"width=device-width\"):document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'<meta name=\"viewport\" content=\"width=device-width\">');");
        super.onPageFinished(view, url);
        EnhancedWebView.logger.logInfo("onPageFinished url=" + url);
    }
}
