/*
 * Shows a web page notice in a borderless dialog with no dimming, taking its URL and title from
 * the fragment arguments. The page loads in a WebView with JavaScript and DOM storage on and the
 * cache off. Links with other schemes, and downloads, are handed to outside apps. The window is
 * sized from the screen size and orientation on each resume and configuration change. Closing by
 * the button or by back reports success to the callback when one is set.
 */
package com.mironia.dialog.floats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.hy.gametool.other.HY_HttpCallback;
import com.hy.gametools.utils.HY_Log;
import com.mironia.activity.floats.ZalleRen_FloatView;
import com.mironia.utils.HY_Utils;

/**
 * Fragment implementation of a simple Dialog.
 * 公告对话框
 */
@SuppressLint("ValidFragment")
public class ZalleRen_DialogNoticeFragment extends DialogFragment{
	private Activity mContext;
	private Button mButton;
	/**
	 * Null when the system recreates the fragment through the no-argument constructor, which is
	 * why each call to it is guarded.
	 */
	private HY_HttpCallback mCallback;
	private WebView webView;
	private WebSettings webSettings;
	private View view;
	/**
	 * This field and lp are set in onCreateView and reused by setDefaultPostion, so sizing relies
	 * on onCreateView having run first.
	 */
	private Window dialogWindow;
	private WindowManager.LayoutParams lp;
	private TextView mTitleTv;

	public ZalleRen_DialogNoticeFragment() {
	}

	public ZalleRen_DialogNoticeFragment(Activity context, HY_HttpCallback callback ) {
		mContext = context;
		mCallback = callback;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 系统重建的公告没有构造参数：取所在的Activity，回调为空
		mContext = getActivity();

		//获取url和title
		Bundle bundle = getArguments();
		// The arguments must be set before show, as HY_ShowNoticeUtil does, and an empty title
		// leaves the layout's own text in place.
		String url = bundle.getString("url");
		String title = bundle.getString("title");
		dialogWindow = getDialog().getWindow();
		lp = dialogWindow.getAttributes();
		// A dim of zero leaves the screen behind the dialog as it is, and lp is written back with
		// setAttributes in setDefaultPostion.
		lp.dimAmount=0.0f;
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉头部
		getDialog().setCanceledOnTouchOutside(false);
		setCancelable(true);

		view = inflater.inflate(HY_Utils.getLayoutId(mContext, "zalleren_login_notice"), null);
		webView = (WebView) view.findViewById(HY_Utils.getId(mContext, "hy_notice_webview"));//webview
		mButton = (Button) view.findViewById(HY_Utils.getId(mContext, "hy_notice_btn"));//关闭按钮
		mTitleTv = (TextView) view.findViewById(HY_Utils.getId(mContext, "hy_notice_title"));//标题

		//赋值标题
		if (!TextUtils.isEmpty(title)){
			mTitleTv.setText(title);
		}

		initView(mContext,url);

		mButton.setOnClickListener(new View.OnClickListener(){  //关闭

			@Override
			public void onClick(View v) {

				// Back cancels the dialog because it is cancelable; onCancel then calls the
				// callback as this button does.
				dismiss();
				// dismiss does not call onCancel, so the callback fires once per close whichever
				// way the notice is closed.
				if (mCallback != null) {
					mCallback.onSuccess("初始化成功");
				}
			}
		});


		return view;
	}


	/**
	 * 返回键关闭公告，同样回调
	 */
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mCallback != null) {
			mCallback.onSuccess("初始化成功");
		}
	}

	public void onResume(){
		super.onResume();
		setDefaultPostion();
		HY_Log.d("ZalleRen_FloatDialogFragment---------onResume");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setDefaultPostion();
	}
	/**
	 * Portrait example: a 1080x1920 screen gives a 972 x 1280 window. In landscape the width is
	 * two thirds, and the height is nine tenths of the screen height minus the status bar when it
	 * shows, so 1920x1080 with a 60-pixel bar gives 1280 x 918. Integer division rounds down.
	 */
	private void setDefaultPostion() {
		//如果是竖屏
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dialogWindow.setGravity(Gravity.CENTER);//
			lp.width = getResources().getDisplayMetrics().widthPixels*9/10;
			lp.height = getResources().getDisplayMetrics().heightPixels*2/3;
        } else {  //如果是横屏

			dialogWindow.setGravity(Gravity.CENTER);//
			lp.width = getResources().getDisplayMetrics().widthPixels*2/3;
			if (isStatusBarVisible()){
				lp.height = (getResources().getDisplayMetrics().heightPixels-ZalleRen_FloatView.getStatusHeight(mContext)) *9/10;
			}else {
				lp.height = getResources().getDisplayMetrics().heightPixels*9/10;
			}
        }
        dialogWindow.setAttributes(lp);
	}


	/**
	 * 获取当前手机状态栏是否显示
     */
	private boolean isStatusBarVisible() {
		// The bar counts as visible whenever the host activity's window lacks FLAG_FULLSCREEN.
		return (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
	}


	/**
	 * webview初始化
     */
	private void initView(Activity context, String url) {

		try {

			HY_Log.d("url:"+url);
			webView.requestFocus(View.FOCUS_DOWN);//允许webview内容实现上下左右
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.requestFocusFromTouch(); //支持获取手势焦点
			webView.loadUrl(url);//加载公告

			webSettings = webView.getSettings();//集成web属性
			webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
			webSettings.setJavaScriptEnabled(true);//支持js
			webSettings.setDomStorageEnabled(true);//true打开本地DOM存储，H5才能读本地存储
			webSettings.setSupportZoom(true); //webView支持自动放大缩小功能


			webSettings.setUseWideViewPort(true);//支持显示预览页面大小
			webSettings.setLoadWithOverviewMode(true);//支持缩放到和web pc页面大小一样

			webSettings.setSupportZoom(false);//不支持放大缩小

			//缩放屏幕
			webSettings.setBuiltInZoomControls(false); //设置内置的缩放控件,如果为false,则该WebView不可缩放

			//隐藏缩放按钮
			webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件

			//默认编码
			webSettings.setDefaultTextEncodingName("utf-8");

			// Each opening fetches the page fresh instead of reusing a cached copy.
			webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);//全部不使用缓存


			//下载监听器，交给外部应用打开
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// The download URL is opened with ACTION_VIEW, so whichever app handles that
					// URL does the download.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});



			//点击链接地址，会触发该方法
			//非http(s)链接交给外部应用打开
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Pages using http or https stay in the WebView (false). Any other scheme goes
					// to an outside app and returns true, and if starting that app throws it
					// returns false so the WebView tries to load the URL itself.
					if (!url.startsWith("http:")&&!url.startsWith("https:")){
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							context.startActivity(intent);
						}catch (Exception e) {
							e.printStackTrace();
							HY_Log.e("error:" + e.toString());
							return false;
						}
						HY_Log.i("url:" + url);
						return true;
					}
					return false;

				}
			});

			//去掉越界滚动效果
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		}catch (Exception e){
			// Any exception during setup is only logged, and the dialog still shows with whatever
			// setup had finished.
			HY_Log.d("公告展示异常");
			e.printStackTrace();
		}
	}

}
