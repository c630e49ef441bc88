/*
 * Shows a terms or privacy page in a WebView and returns the user's answer to the calling
 * activity. onCreate picks the URL from the intent extras or, outside anti-addiction mode, from
 * the configured privacy URL. initView then inflates the layout, wires both buttons and loads the
 * page. Either button ends the activity with RESULT_OK and an isAgree extra, and the back key is
 * ignored, so a button tap or a setup failure is the only way out.
 */
package com.mironia.activity.floats;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.hy.gametools.utils.HyLog;
import com.mironia.utils.HY_Utils;

/**
 * 服务条款界面
 *
 */
public class ZalleRen_ServiceTermActivity extends Activity implements OnClickListener {

	private WebView webView;
	private ProgressBar pro;
	private Button mAgreementBtn, mDisagreeBtn;
	private Activity mActivity;
	/**
	 * Echoed back as the isLoginStr extra when the user agrees.
	 */
	private boolean isLoginCome; // 是否从登录界面过来
	/**
	 * When set, the disagree button is hidden, the agree button is relabelled, and the configured
	 * privacy URL is ignored.
	 */
	private boolean isAntiaddictionProtocol;
	public static final String PRIVATE_AGREEMENT_URL = "privacyAgreementUrl";// 用户隐私服务条款

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		// Window features must be requested before any content view is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		isLoginCome = intent.getBooleanExtra("isLoginCome", false);
		isAntiaddictionProtocol = intent.getBooleanExtra("isAntiaddiction", false);
		if (isAntiaddictionProtocol) {
			url = intent.getStringExtra("url");
		}

		// 配置中有隐私协议地址时优先使用
		if (!isAntiaddictionProtocol && !TextUtils.isEmpty(HY_Utils.getHYConfigDecide(this, PRIVATE_AGREEMENT_URL))) {
			// A non-empty configured privacy URL replaces the intent's url in every mode but
			// anti-addiction.
			url = HY_Utils.getHYConfigDecide(this, PRIVATE_AGREEMENT_URL);
			HyLog.i("ZalleRen_ServiceTermActivity url : " + url);
		}

		initView(url);
	}

	/**
	 * 初始化界面
	 */
	private void initView(String url) {
		try {
			// Layout and view ids are looked up by name at runtime; a missing resource throws and
			// lands in the catch at the end of this method.
			mActivity.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_activity_service_term"));

			webView = findViewById(HY_Utils.getId(mActivity, "u9game_term_webview"));
			pro = findViewById(HY_Utils.getId(mActivity, "u9game_term_loading"));
			mAgreementBtn = findViewById(HY_Utils.getId(mActivity, "u9game_term_agreement"));
			mDisagreeBtn = findViewById(HY_Utils.getId(mActivity, "u9game_term_disagree"));

			mAgreementBtn.setOnClickListener(this);
			mDisagreeBtn.setOnClickListener(this);

			if (isAntiaddictionProtocol) {
				mDisagreeBtn.setVisibility(View.GONE);
				mAgreementBtn.setText("我知道了");
			}
			// 加载 URL 地址

			HyLog.d("url:" + url);
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.requestFocusFromTouch();
			webView.loadUrl(url);

			WebSettings webSettings = webView.getSettings();
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不加载缓存的内容,,LOAD_NO_CACHE:不使用缓存，只从网络获取数据
			webView.setDownloadListener(new DownloadListener() {
				// 下载
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
											long contentLength) {
					// Downloads are not handled in the WebView; the link is handed to whatever app
					// handles ACTION_VIEW for it.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				// 显示加载进度
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The bar hides only at exactly 100; any lower value shows it with that
					// progress.
					if (newProgress == 100) {
						pro.setVisibility(View.GONE);
					} else {
						pro.setVisibility(View.VISIBLE);
						pro.setProgress(newProgress);
					}
				}
			});

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// http and https links stay in the WebView. Other schemes go to an external
					// handler, and if none opens it, the link is dropped.
					if (url.startsWith("http:") || url.startsWith("https:")) {
						return false;
					}

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						HyLog.e("error:" + e.toString());
						// Returning true on both paths keeps the WebView from trying to load the
						// non-http link itself.
						return true;
					}
					HyLog.i("url:" + url);
					return true;
				}

			});

			// 禁止回弹
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		} catch (Exception e) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no extras.
			HyLog.d("服务条款展示异常");
			mActivity.finish();
			e.printStackTrace();
		}
	}

	/**
	 * 判断当前点击的按钮ID
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Both buttons reply with RESULT_OK, so callers must read isAgree to tell them apart; only
		// agreeing adds isLoginStr.
		if (v == mAgreementBtn) {
			intent.putExtra("isAgree", true);
			intent.putExtra("isLoginStr", isLoginCome);
		}
		if (v == mDisagreeBtn) {
			intent.putExtra("isAgree", false);
		}
		// 返回intent把数据传回去
		setResult(RESULT_OK, intent);
		mActivity.finish();
	}

	/**
	 * Because super is not called, the back key does nothing and the activity stays open until a
	 * button is tapped.
	 */
	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}
}
