package com.renrivia.guguche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrivia.guguche.utils.WebViewTool;

/**
 * One insurance page of InsuranceAdapter: a WebView showing the URL given by setDataSource.
 */
public class InsuranceFragment extends BaseFragment {
    private WebView webview;
    private String url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webview = new WebView(getContext());
        new WebViewTool(webview, getContext()).loadWebView();
        webview.setWebViewClient(new WebViewClient());
        if (url != null) {
            webview.loadUrl(url);
        }
        return webview;
    }

    /**
     * May come before the view exists (the URL is loaded once it does) or after (loaded now).
     */
    public void setDataSource(String url) {
        this.url = url;
        if (webview != null) {
            webview.loadUrl(url);
        }
    }
}
