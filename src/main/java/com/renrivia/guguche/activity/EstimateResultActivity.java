/*
 * Shows a web page from the "url" extra in a WebView and adapts the screen to the "from" extra.
 * That extra picks the toolbar title, whether back steps through page history (isCanBack), and
 * which menu and share target appear; three report fragments also pass a "tag" that chooses among
 * titles. Pages talk to the app through SendToJS, registered as "android", which can open other
 * screens or send the signed login details back into the page. Links using http or https stay in
 * the WebView, while other schemes go to system intents. Sharing either builds the link locally or
 * first asks the server for one in getShareUrl, then opens showShare.
 */
package com.renrivia.guguche.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.renrivia.guguche.R;
import com.renrivia.guguche.base.AppConfig;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.renrivia.guguche.listener.MyWebViewDownLoadListener;
import com.renrivia.guguche.utils.Encrypt;
import com.renrivia.guguche.utils.MyStringCallback;
import com.renrivia.guguche.utils.WebViewTool;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimateResultActivity extends BaseActivity {

    private WebView webView_report;
    /**
     * Also serves as the reference host for isFromLoadedHost and as the base of the valuation
     * share link.
     */
    String url_load="";
    /**
     * Read with equals in onCreate, initToolBar, the page client and both menu methods, so a
     * missing "from" extra throws NullPointerException.
     */
    private String from;
    /**如果是维保详情页面，则保存此信息，用来跟服务器交互的数据信息*/
    private String vinreportid="";   //维保的id
    /**
     * Set only when from is ValuationQueryActivity and used only as the share text in that case.
     */
    private String vehiclename;//车型名称
    /*是否可以返回上一层，默认不可以*/
    public boolean isCanBack=false;

    /**
     * Read only for the three report fragments, and its meaning differs in each: the valuation
     * page is tag 2 for MaintenanceReportFragment and InDangerReportFragment but tag 3 for
     * BreakRulesReportFragment. Stays 0 for other sources.
     */
    int tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_wf);
        webView_report = (WebView) findViewById(R.id.webView_result);
        webView_report.getSettings().setDefaultTextEncodingName("utf-8");
        new WebViewTool(webView_report,this).loadWebView();
        // Exposes SendToJS to page scripts as the global object android, so a page calls
        // android.method(json).
        webView_report.addJavascriptInterface(new SendToJS(), "android");
        webView_report.setWebViewClient(wbClient);
        webView_report.setDownloadListener(new MyWebViewDownLoadListener(this));
        url_load = getIntent().getStringExtra("url");
        from = getIntent().getStringExtra("from");

        // The bar is dismissed when a page finishes. For MyReportActivity it is dismissed right
        // away, so that page loads with no bar.
        creatProgressBar();
        // A from value not listed here, such as "auto", leaves the toolbar unset; onPageFinished
        // then titles "auto" pages from the page title.
        if (from.equals("ValuationQueryActivity")) {
            vehiclename = getIntent().getStringExtra("vehiclename");
            initToolBar("估值详情", true);
            isCanBack=true;
        } else if (from.equals("MHomeTabFragment")) {
            initToolBar("残值报告", true);
        } else if (from.equals("MHomeTabFragment_bottom")) {
            initToolBar(getIntent().getStringExtra("title"), true);
        } else if (from.equals("MHomeTabFragment_article")) {
            initToolBar(getIntent().getStringExtra("title"), true);
        } else if (from.equals("MHomeTabFragment_pingan")) {
            initToolBar("平安车贷", true);
        } else if (from.equals("MyReportActivity")) {
            vinreportid = getIntent().getStringExtra("vinreportid");
            initToolBar("维保详情", true);
            dismissProgressbar();
        } else if (from.equals("ValidateCarFragment")) {
            vinreportid = getIntent().getStringExtra("vinreportid");
            initToolBar("维保详情", true);
        } else if (from.equals("MyInfoFragment2")) {
            initToolBar("我的二维码", true);
        } else if (from.equals("QueryInsuranceActivity")) {
            initToolBar("保险详情", true);
        } else if (from.equals("QueryEndorsementActivity")) {
            initToolBar("违章详情", true);
        } else if (from.equals("MaintenanceReportFragment")) {
            // getInt returns 0 when "tag" is absent; then no branch matches and no toolbar is set
            // up.
            tag = getIntent().getExtras().getInt("tag");
            if (tag==1) {
                initToolBar("保险详情", true);
            } else if (tag==2) {
                initToolBar("估值详情", true);
                isCanBack=true;
            } else if (tag==3) {
                initToolBar("违章详情", true);
            }
        }else if (from.equals("BreakRulesReportFragment")) {
            tag = getIntent().getExtras().getInt("tag");
            if (tag==1) {
                initToolBar("维保详情", true);
            } else if (tag==2) {
                initToolBar("保险详情", true);
            } else if (tag==3) {
                initToolBar("估值详情", true);
                isCanBack=true;
            }else if (tag==4) {
                initToolBar("违章详情", true);
            }
        }else if (from.equals("InDangerReportFragment")) {
            tag = getIntent().getExtras().getInt("tag");
            if (tag==1) {
                initToolBar("维保详情", true);
            } else if (tag==2) {
                initToolBar("估值详情", true);
                isCanBack=true;
            } else if (tag==3) {
                initToolBar("违章详情", true);
            }else if (tag==4) {
                initToolBar("保险详情", true);
            }
        }else if (from.equals("ExchangeCarFragment")) {
            String childtitle = getIntent().getStringExtra("title");
            initToolBar(childtitle, true);
            isCanBack=true;
        }
        // Loaded last, after the client, bridge and download listener are in place, so they also
        // apply to the first page.
        webView_report.loadUrl(url_load);
    }

    @Override
    public void initToolBar(String title, Boolean backUpButtonEnabled) {
        View mToolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title_tv);
        ImageView iv_delete = (ImageView) findViewById(R.id.iv_delete);
        if (mToolbar != null) {
            Toolbar toolbar = (Toolbar) mToolbar;
            if (from.equals("ExchangeCarFragment")){
                iv_delete.setVisibility(View.VISIBLE);
            }
            toolbar.setTitle("");
            toolbar_title.setText(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(backUpButtonEnabled);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isCanBack is set and there is history, the toolbar arrow steps back one
                    // page; otherwise it blanks the WebView and closes, just as the back key does
                    // in onKeyDown.
                    if (isCanBack && webView_report.canGoBack()){
                        webView_report.goBack(); // goBack()表示返回WebView的上一页面
                    }else {
                        webView_report.loadUrl("about:blank");
                        finish();
                    }
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView_report.loadUrl("about:blank");
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //设置返回键功能
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isCanBack && webView_report.canGoBack()){
                webView_report.goBack(); // goBack()表示返回WebView的上一页面
            }else {
                webView_report.loadUrl("about:blank");
                finish();
            }
            // Returns true in both branches so the system does not also run its own back handling.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private class SendToJS {
        private JSONObject userInfo;

        @JavascriptInterface
        public void method(String json) {
            String name, function;
            JSONObject jsonObject = null;
            try {
                // Expects an object like {"name":"getuserInfo","function":""}. Both keys are read
                // before any branch, so a message without "function" ends in the JSONException
                // catch even for getuserInfo. Unknown name and function pairs do nothing.
                jsonObject = new JSONObject(json);
                name = jsonObject.getString("name");
                function = jsonObject.getString("function");
                if (name.equals("evaluation") && function.equals("skiptowb")) {
                    Intent intent = new Intent(EstimateResultActivity.this, ValidateCarActivity.class);
                    intent.putExtra("relationshipId", "");
                    startActivity(intent);
                } else if (name.equals("salecar") && function.equals("skiptosalecar")) {
                    Intent intent = new Intent(EstimateResultActivity.this, CarSaleHistoryActivity.class);
                    startActivity(intent);
                    finish();
                }else  if (name.equals("getuserInfo")) {
                    if (MyInfoFragment2.is_login) {
                        userInfo = new JSONObject();
                        // The password is sent signed with customkey through Encrypt.signParams,
                        // the same form that getShareUrl posts.
                        userInfo.put("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey));
                        userInfo.put("cellphone", MyInfoFragment2.cellphone);
                        userInfo.put("customcode", MyInfoFragment2.customkey);
                        // userInfo is a field set before posting, and the Runnable reads it when
                        // it runs on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The details go to the page only if its current host equals the
                                // host of url_load, ignoring case; otherwise nothing is sent.
                                if (isFromLoadedHost(webView_report.getUrl())) {
                                    // Calls the page's getUser function with the JSON object
                                    // written inline as its argument.
                                    webView_report.loadUrl("javascript:getUser(" + userInfo.toString() + ")");
                                }
                            }
                        });
                    } else {
                        // When not logged in, the page gets no reply and the login screen opens
                        // instead.
                        Intent intent = new Intent(EstimateResultActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        Toast.makeText(EstimateResultActivity.this,
                                "请先登录", Toast.LENGTH_SHORT).show();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private boolean isFromLoadedHost(String url) {
        if (url == null || url_load == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String loadedHost = Uri.parse(url_load).getHost();
        return host != null && host.equalsIgnoreCase(loadedHost);
    }

    WebViewClient wbClient = new WebViewClient() {
        // Always returns true, so the WebView never handles a link by itself: http and https links
        // are loaded again in this view, and the rest go to intents.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);

            } else {
                // Any scheme may have no handler app (a tablet cannot dial), so a failed
                // startActivity is swallowed and the click does nothing.
                try {
                    // The tests run in order, tel then sms then geo, and each matches its text
                    // anywhere in the URL rather than as a prefix; anything else becomes
                    // ACTION_VIEW.
                    if (url.indexOf("tel:") > -1) {
                        startActivity(
                                new Intent(Intent.ACTION_DIAL,
                                        Uri.parse(url)));
                    } else if (url.indexOf("sms") > -1) {
                        startActivity(
                                new Intent(Intent.ACTION_SENDTO,
                                        Uri.parse(url)));
                    } else if (url.indexOf("geo") > -1) {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }
            return true;
        }

        // Runs for every finished page. For "auto", ValuationQueryActivity and the valuation tag
        // of each report fragment, the toolbar takes the page's own title, so it follows
        // navigation inside the WebView.
        public void onPageFinished(WebView view, String url) {
            dismissProgressbar();
            String titleString = webView_report.getTitle();
            if (from.equals("auto")
                    || from.equals("ValuationQueryActivity") ||
                    (from.equals("MaintenanceReportFragment") && tag==2)
                    || (from.equals("BreakRulesReportFragment") && tag==3)
                    || (from.equals("InDangerReportFragment") && tag==2)) {
                initToolBar(webView_report.getTitle(), true);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (from.equals("MyReportActivity") || from.equals("ValidateCarFragment")|| from.equals("MyInfoFragment2")) {
            getMenuInflater().inflate(R.menu.menu_share, menu);
        } else if (from.equals("ValuationQueryActivity")){
            getMenuInflater().inflate(R.menu.menu_ref_estimate, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ref_est:
                // Re-estimating just closes this screen, and only when the network is up.
                if (isNetConnected()) {
                    finish();
                }
                break;
            case R.id.share:
                if (!isNetConnected()) {
                    break;
                }
                if (from.equals("MyReportActivity") || from.equals("ValidateCarFragment")) {
                    getShareUrl();
                } else if (from.equals("ValuationQueryActivity")){
                    // Appends a query parameter, so url_load must already carry a query string:
                    // "r?id=5" becomes "r?id=5&shared=1".
                    showShare(url_load+"&shared=1","估估车估值详情");
                } else if (from.equals("MyInfoFragment2")){
                    showShare(AppConfig.APP_HTTP_URL_SHARE_REGISTER+ MyInfoFragment2.unicode,"估估车注册");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 得到分享地址
     */
    private void getShareUrl() {
        // Posts the report id with the signed login details. On code 200, the returned
        // singleResult is appended to the report share base URL and shared. Any other code, or a
        // reply missing "message" or "singleResult", ends without sharing.
        String url = AppConfig.APP_HTTP_URL_GETSHAREURL;
        OkHttpUtils.post().url(url).addParams("vinreportid",vinreportid)
                .addParams("cellphone", MyInfoFragment2.cellphone)
                .addParams("pwd", Encrypt.signParams(MyInfoFragment2.pwd, MyInfoFragment2.customkey))
                .addParams("customcode", MyInfoFragment2.customkey)
                .build().execute(new MyStringCallback(this,new MyStringCallback.CallBack() {
            @Override
            public void backString(String backdata) {

                try {
                    JSONObject jsonObject = new JSONObject(backdata);
                    int code = jsonObject.getInt("code");
                    String message  = jsonObject.getString("message");
                    if(code==200){
                        String singleResult = jsonObject.getString("singleResult");
                        String shareUrl = AppConfig.APP_HTTP_URL_SHARE_REPORT + singleResult;
                        showShare(shareUrl,"估估车验车报告");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    private void showShare(String url,String title) {
        // The SDK is initialised before the share panel is built. The same url serves as title
        // link, link and site URL, and the text is set only for valuation shares.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();      //关闭sso授权
        oks.setTitle(title);
        oks.setTitleUrl(url); // 标题的超链接
        if (from.equals("ValuationQueryActivity")){
            oks.setText(vehiclename);
        }
        oks.setImageUrl(AppConfig.APP_HTTP_URL_APP_ICON);
        oks.setUrl(url);   // 分享链接
        oks.setComment("我是测试评论文本"); // 分享的评论
        oks.setSite("估估车");  // 分享此内容的网站名称
        oks.setSiteUrl(url);// 分享此内容的网站地址
        oks.show(this); // 启动分享
    }
}
