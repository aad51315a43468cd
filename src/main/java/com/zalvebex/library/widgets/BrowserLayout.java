/*
 * The constructor creates and configures the WebView and adds it at full size; the other methods
 * forward to it while it exists. destroy() detaches the view, destroys it and clears the field.
 * After that, loadUrl and goBack do nothing, canGoBack returns false, and a second destroy() is a
 * no-op.
 */
package com.zalvebex.library.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The in-app browser: a WebView filling this layout, with JavaScript and DOM storage on.
 */
public class BrowserLayout extends FrameLayout {

    private WebView webView;

    /**
     * Views built in code go through the two-argument constructor with no attributes.
     */
    public BrowserLayout(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode lays a page out at its viewport width, then
        // zooms out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Null once destroy() has run. */
    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void destroy() {
        if (webView != null) {
            // The view is removed from this layout before it is destroyed, so the destroyed
            // WebView is no longer attached.
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
