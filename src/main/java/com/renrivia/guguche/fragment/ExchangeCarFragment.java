/*
 * Shows the server's selling page in a WebView, loading it with the user's cellphone, customkey
 * and signed pwd as query parameters when the view is built and again each time the fragment is
 * shown. wbClient routes clicked links: phone, SMS and map links go to other apps, selling-page
 * links open EstimateResultActivity, and all other links load in the same WebView. The progress
 * view opened before the first load closes when a page finishes or when the fragment is hidden.
 */
package com.renrivia.guguche.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrivia.guguche.R;
import com.renrivia.guguche.activity.EstimateResultActivity;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.WebViewTool;

/**
 *  卖车页面
 */
public class ExchangeCarFragment extends BaseFragment {
    private View rootView;
    private WebView webview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exchange_car, container, false);
        initView();
        return rootView;
    }

    public void initView() {
        webview = (WebView) rootView.findViewById(R.id.webView_quiry);
        // WebViewTool sets up the WebView before the client is attached and the first URL is
        // loaded.
        WebViewTool webViewTool = new WebViewTool(webview, getContext());//创建对象
        webViewTool.loadWebView();
        webview.setWebViewClient(wbClient);//设置客户端
        CreatProgressbar();
        webview.loadUrl(AppConfig.APP_HTTP_URL_GOSELLING + "?cellphone=" + MyInfoFragment2.cellphone + "&customcode=" + MyInfoFragment2.customkey + "&pwd=" + Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey));
    }

    WebViewClient wbClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //判断电话 短信和地址
            try {
                // The checks run in order; "sms" and "geo" are matched without a colon, so a URL
                // starting with "smsto:" also takes the SMS branch.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.startsWith("sms")) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("geo")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }else if(url.contains("selling/goSelling")){//卖车页面
                    Intent intent = new Intent(getActivity(), EstimateResultActivity.class);
                    intent.putExtra("from", "ExchangeCarFragment");
                    intent.putExtra("url",url);
                    intent.putExtra("title","卖车");
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                // No app takes a phone, SMS or map link (a tablet cannot dial): the click does nothing.
            }
            // Returning true tells the WebView that the client handled every URL, including those
            // it loads itself through view.loadUrl.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DismissProgressbar();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads the page with the current login values; hiding it
        // closes the progress view, but only if mProgressBarView from BaseFragment exists and is
        // visible.
        if (!hidden) {
            webview.loadUrl(AppConfig.APP_HTTP_URL_GOSELLING + "?cellphone=" + MyInfoFragment2.cellphone + "&customcode=" + MyInfoFragment2.customkey + "&pwd=" + Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey));
        } else {//隐藏时
            if (mProgressBarView != null && mProgressBarView.getVisibility() == View.VISIBLE) {
                DismissProgressbar();
            }
        }
    }
}
