/*
 * Shows a portrait, title-less screen that loads a forum page in a WebView, taking the address
 * from the "url" intent extra. An optional "title" extra replaces the default title. initView
 * enables JavaScript and DOM storage and registers a bridge named "android". It hands downloads
 * and non-web links to other apps through ACTION_VIEW, and ties a progress bar to page loading.
 * Page script can call setClipboardData on the bridge, which copies the text and then calls the
 * page's appCallBack through copyNoticeJS. The back key walks the WebView history before closing
 * the screen.
 */
package com.mironia.activity.floats;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_Utils;

/**
 * 论坛界面
 */
public class ZalleRen_FloatBBSActivity extends Activity implements View.OnClickListener {

    // 页面Activity
    private Activity mActivity;

    private String url;//论坛地址
    private WebView bbsWebView;
    private ProgressBar pro;
    private TextView bbs_title;

    private ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation and the no-title feature are set before super.onCreate and
        // setContentView, so the window feature request comes before any content exists.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_bbs_layout"));

        Intent intent = mActivity.getIntent();
        url = intent.getStringExtra("url");
        // initView writes the default title, so the optional "title" extra is applied afterwards
        // to override it.
        initView(url);
        if (intent.hasExtra("title")) {
            bbs_title.setText(intent.getStringExtra("title"));
        }
    }

    /**
     * 初始化视图
     */
    private void initView(String bbsUrl) {

        bbs_title = (TextView) findViewById(HY_Utils.getId(mActivity, "zalleren_bbs_title_text"));
        bbs_title.setText("论坛");

        backBtn = (ImageView) findViewById(HY_Utils.getId(mActivity, "zalleren_bbs_back_btn"));

        bbsWebView = (WebView) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_bss_webview"));
        pro = (ProgressBar) mActivity.findViewById(HY_Utils.getId(mActivity, "zalleren_bbs_pro"));
        bbsWebView.loadUrl(bbsUrl);
        WebSettings webSettings = bbsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Page script reaches this object as window.android, for example
        // android.setClipboardData(text).
        bbsWebView.addJavascriptInterface(new JavaScriptinterface(this), "android");

        bbsWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Download links are not fetched by the WebView; the URL is passed to whichever
                // app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        bbsWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A value of 100 hides the bar; any lower value, for example 40, shows it and sets
                // it to 40.
                if (newProgress == 100) {
                    pro.setVisibility(View.GONE);
                } else {
                    pro.setVisibility(View.VISIBLE);
                    pro.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        bbsWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps http and https pages inside the WebView. Other schemes
                // such as tel: or mailto: go to the system instead.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle things like tel, mailto,
                // etc.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    HY_Log.e("error:" + e.toString());
                    return false;
                }
                HY_Log.i("url:" + url);
                return true;
            }
        });

        HY_Log.d("url:" + bbsWebView.getUrl());

        backBtn.setOnClickListener(this);

    }

    /**
     * 用于JS回调
     */
    public class JavaScriptinterface {

        /**
         * Holds the activity passed in, used to reach the clipboard system service.
         */
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public JavaScriptinterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setClipboardData(String url) {

            // Bridge methods run on a WebView background thread rather than the UI thread, so the
            // reply to the page is posted through copyNoticeJS.
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(url);
            copyNoticeJS();
        }
    }


    //复制用的js
    public void copyNoticeJS() {

        // WebView calls must run on the UI thread, and the null check skips the reply if the
        // WebView was never set up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bbsWebView != null) {
                    // Tells the page the copy finished by calling its appCallBack function with
                    // the name 'setClipboardData' and the value 0.
                    bbsWebView.loadUrl("javascript:appCallBack('setClipboardData',0)");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A second tap arriving too soon after the previous one is ignored.
        if (HY_Utils.isFastDoubleClick()) {
            return;
        }
        if (v == backBtn) {
            mActivity.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key returns to the previous forum page while history exists, and finishes the
        // activity only at the first page.
        if (bbsWebView.canGoBack()) {
            bbsWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

}
