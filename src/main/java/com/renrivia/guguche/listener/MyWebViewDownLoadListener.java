/*
 * Hands each WebView download to another app by starting an ACTION_VIEW intent on the download
 * URL.
 */
package com.renrivia.guguche.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * WebView下载：把下载地址交给系统（浏览器）处理
 */
public class MyWebViewDownLoadListener implements DownloadListener {
    private Context context;

    public MyWebViewDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is passed on; the user agent, content disposition, MIME type and length are
        // dropped.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
