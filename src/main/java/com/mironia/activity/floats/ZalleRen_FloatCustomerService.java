/*
 * Customer service screen. A WebView with JavaScript and DOM storage enabled loads the URL passed
 * in the launching intent's "url" extra, with a title bar, a back button and a progress bar.
 */
package com.mironia.activity.floats;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_Utils;

/**
 * 客服系统界面（页面地址为 extra "url"）
 */
public class ZalleRen_FloatCustomerService extends Activity implements View.OnClickListener {

	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name through HY_Utils. Renaming a resource
		// breaks these lookups at runtime, not at compile time.
		setContentView(HY_Utils.getLayoutId(this, "zalleren_bbs_layout"));
		((TextView) findViewById(HY_Utils.getId(this, "zalleren_bbs_title_text"))).setText("客服中心");
		findViewById(HY_Utils.getId(this, "zalleren_bbs_back_btn")).setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(HY_Utils.getId(this, "zalleren_bbs_pro"));
		mWebView = (WebView) findViewById(HY_Utils.getId(this, "zalleren_bss_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides once progress reaches 100 and reappears when the next page starts
				// loading.
				mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
		});
		String url = getIntent().getStringExtra("url");
		HY_Log.d("客服url:" + url);
		// A missing extra leaves the page blank; only the back button works.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click here closes the screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the screen only when there is
		// nothing left to go back to.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
}
