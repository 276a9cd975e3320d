package com.renrivia.guguche.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Applies the app's common WebView settings. It loads nothing; callers load their own URL and set
 * their own WebViewClient afterwards.
 */
public class WebViewTool {
    private WebView webView;

    public WebViewTool(WebView webView, Context context) {
        this.webView = webView;
    }

    public void loadWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//页面通过"android"接口与应用交互
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
