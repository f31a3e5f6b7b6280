/*
 * Sets up a web view for zoomable, wide-viewport pages with JavaScript on, and sends page events
 * to a client that logs them and forces a device-width viewport. The client is removed when the
 * view leaves a window, and a new one is installed when the view is attached again. A scroll flag
 * is raised by any scroll change and lowered when a touch gesture ends.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrazo.util2.TagLogger;
import com.belrazo.util2.TagLoggerFactory;

public class EnhancedWebView extends WebView {

    static TagLogger logger = TagLoggerFactory.createForClass(EnhancedWebView.class);

    private boolean scrolled;

    /**
     * True between a detach and the next attach, so only a view that lost its client gets a new
     * one.
     */
    private boolean clientCleared;

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupSettings();
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSettings();
    }

    public EnhancedWebView(Context context) {
        super(context);
        setupSettings();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (clientCleared) {
            clientCleared = false;
            super.setWebViewClient(new EnhancedWebViewClient(this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the client on detach means this view's logging client gets no page callbacks
        // while the view is off screen.
        super.setWebViewClient(null);
        clientCleared = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Raised at most once per gesture; an ACTION_UP in onTouchEvent lowers it again.
        if (!scrolled) {
            scrolled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int actionMasked = ev.getActionMasked();
        // Only the end of a gesture resets the flag; the event still reaches the web view in every
        // case.
        if (actionMasked == MotionEvent.ACTION_UP) {
            resetScrollFlag();
        }
        return super.onTouchEvent(ev);
    }

    private void resetScrollFlag() {
        boolean prev = scrolled;
        scrolled = false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setupSettings() {
        final WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // Built-in zoom stays on for pinch gestures, while the on-screen zoom buttons are hidden
        // on versions that support hiding them.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        // This calls super directly; onAttachedToWindow installs the same client type again after
        // a detach.
        super.setWebViewClient(new EnhancedWebViewClient(this));
    }
}
