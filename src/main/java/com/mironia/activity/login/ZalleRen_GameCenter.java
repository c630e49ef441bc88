/*
 * Shows a payment page in a WebView and turns what happens there into one success or failure
 * report on the SDK's payment callback. onCreate takes the pay parameters, user and callback from
 * static fields of ZalleRen_SDK. initView appends user, channel and order data to the pay URL and
 * loads it. A shared ZalleRen_GetPayResult instance then asks the server for the order's status,
 * started from onResume and from onPageFinished once a page at the HY_Constants.URL_GAMECENTER
 * address has loaded. The two paths coordinate through the isBackCenter and isUrlFinish flags, and
 * whichever check reports first finishes the activity.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hy.gametools.utils.HY_SimResolve;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_PayParams;
import com.mironia.manager.ZalleRen_PlayCallBack;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_Utils;

public class ZalleRen_GameCenter extends Activity implements View.OnClickListener {
    private ImageView backBtn;
    private ZalleRen_PlayCallBack mPayCallBack;
    private ZalleRen_PayParams mPayParams;
    /**
     * Starts as the base pay URL from the pay parameters and is extended in initView into the full
     * request URL that gets loaded.
     */
    private String payUrl;
    private WebView payWebView;
    private ProgressDialog prd;
    private ZalleRen_GetPayResult payResultRequest;
    private ZalleRen_User mUser;
    /**
     * Order id sent with every status query, cut from the base pay URL before any parameters are
     * appended.
     */
    private String payOrder;

    private Activity mActivity;
    /**
     * Set true on every onResume and reset to false when a quick check fails; onPageFinished uses
     * it to choose between checkResult and checkResultNoBack.
     */
    private boolean isBackCenter=false;
    /**
     * Becomes true once a page whose URL contains the game-center address has finished loading,
     * and never goes back to false; from then on onResume runs the full check.
     */
    private boolean isUrlFinish=false;
    private ProgressBar webview_prb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before any content is set, because requestWindowFeature throws once
        // setContentView has been called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // force portrait
        super.onCreate(savedInstanceState);

        mActivity = ZalleRen_GameCenter.this;
        super.setContentView(HY_Utils.getLayoutId(mActivity, "zalleren_gamecenter_layout"));

        isBackCenter=false;
        isUrlFinish=false;

        // These static SDK fields must be filled before this activity starts: initView calls
        // mPayParams.getPayUrl() with no null check, while a null mUser is handled there.
        mPayParams = ZalleRen_SDK.mPayParams;
        mPayCallBack = ZalleRen_SDK.payCallback;
        mUser = ZalleRen_SDK.mUser;
        payResultRequest = new ZalleRen_GetPayResult();
        // The loading dialog stays up until the WebView reports 100% progress.
        showLoadingDialog();
        initView();
    }

    private void showLoadingDialog() {
        // The empty cancel listener means cancelling only closes the dialog and changes no state.
        prd=HY_ProgressUtil.showByString(mActivity, "正在获取支付信息...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /*
     * initial view.
     */
    private void initView() {
        backBtn = (ImageView) findViewById(HY_Utils.getId(mActivity, "u9pay_pay_back_btn"));
        payWebView = (WebView) mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_webview"));
        webview_prb=(ProgressBar)mActivity.findViewById(HY_Utils.getId(mActivity, "u9pay_webview_prb"));

        payUrl = mPayParams.getPayUrl();
        // Keeps everything after the first '=', so a base URL ending in "?order_id=123" gives
        // "123"; with no '=' indexOf returns -1, the start index becomes 0 and the whole URL is
        // kept.
        payOrder=payUrl.substring(payUrl.indexOf("=")+1, payUrl.length());

        if(!TextUtils.isEmpty(HY_SimResolve.deviceId)){
            payUrl+="&device="+HY_SimResolve.deviceId;
        }
        // A logged-in user supplies guid and token; without one, the u9uid from the pay parameters
        // is sent as both u9uid and guid, and neither is added when that value is empty.
        if(mUser!=null){
            payUrl+="&guid="+mUser.getUserId();
            payUrl+="&token="+mUser.getToken();
            payUrl+="&u9uid="+mPayParams.getU9Uid();
        }else{
            if(!TextUtils.isEmpty(mPayParams.getU9Uid())){
                payUrl+="&u9uid="+mPayParams.getU9Uid();
                payUrl+="&guid="+mPayParams.getU9Uid();
            }
        }
        payUrl+="&channel="+HY_Constants.CHANNEL_CODE;
        payUrl+="&sub_channel="+HY_Constants.CHANNEL_ID;
        payUrl+="&sdk_version="+HY_Constants.HY_SDK_VERSION_CODE;
        payUrl+="&aid="+HY_Constants.PLAN_ID;
        HY_Log.d("channel:"+HY_Constants.CHANNEL_CODE);
        HY_Log.d("sub_channel:"+HY_Constants.CHANNEL_ID);
        payUrl+="&app="+HY_Constants.APPID;
        payUrl+="&app_order_id="+mPayParams.getGameOrderId();
        payUrl+="&amount="+mPayParams.getAmount();
        // Only subject, body and app_ext are URL-encoded; the other values are appended as they
        // are. An empty body falls back to the product name.
        payUrl+="&subject="+Uri.encode(mPayParams.getProductName());
        if(!TextUtils.isEmpty(mPayParams.getBody())){
            payUrl+="&body="+Uri.encode(mPayParams.getBody());
        }else{
            payUrl+="&body="+Uri.encode(mPayParams.getProductName());
        }
        payUrl+="&app_ext="+Uri.encode(mPayParams.getAppExtInfo());

        HY_Log.i("payUrl:" + payUrl);
        HY_Log.i("payOrder:"+payOrder);

        payWebView.loadUrl(payUrl);
        WebSettings webSettings = payWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        payWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the dialog held in prd is dismissed and the bar hidden; below 100 the bar
                // shows the percentage.
                if (newProgress == 100) {
                    HY_ProgressUtil.dismiss(prd);
                    webview_prb.setVisibility(View.GONE);
                } else {
                    webview_prb.setVisibility(View.VISIBLE);
                    webview_prb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Downloads are not handled inside the WebView; the URL is handed to whatever app can view
        // it.
        payWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        payWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https itself. Any other scheme
                // goes out as an ACTION_VIEW intent, and true is returned even when no app accepts
                // it, so the WebView never tries to load that scheme.
                if(url.startsWith("http:") || url.startsWith("https:") ) {
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    HY_Log.i("url:" + url);
                } catch (Exception e) {
                    e.printStackTrace();
                    HY_Log.e("error:" + e.toString());
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                String realUrl=url;
                HY_Log.i("realUrl:"+realUrl);
                // A substring match, so a game-center URL with extra query parameters still
                // triggers the check.
                if( realUrl.indexOf(HY_Constants.URL_GAMECENTER)!=-1){
                    isUrlFinish=true;
                    if(isBackCenter){
                        checkResult();
                    }else{
                        checkResultNoBack();
                    }
                }
            }

        });
        HY_Log.d("url:"+payWebView.getUrl());
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so only one confirm dialog opens.
        if (HY_Utils.isFastDoubleClick()) {
            return;
        }
        if (v == backBtn) {
            back();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirm dialog, so the activity is never closed
        // directly by it.
        back();
    }


    /**
     *第一次请求，如果没得到cp服务器返回的数据，则进行第二次请求
     */
    private void checkResult() {
        // Full check: shows a progress dialog, queries after 1000 ms, and on failure hands over to
        // checkResultAgain, which waits another 2000 ms before the final query.
        HY_Log.d("第一次校验");
        prd=HY_ProgressUtil.showByString(mActivity, "正在检查支付结果", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        payWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                payResultRequest.startWork(mActivity, payOrder,new ZalleRen_HttpCallback() {
                    @Override
                    public void onSuccess(ZalleRen_User user, String ext) {
                        if (isFinishing()) return; // 结果已回调过
                        HY_ProgressUtil.dismiss(prd);
                        // Success is reported once and the activity finished; the isFinishing
                        // guards drop late results from other checks that were already in flight.
                        mPayCallBack.onPaySuccess();
                        HY_Log.d("第一次校验成功");
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        HY_Log.d("第一次校验失败");
                        // A first failure reports nothing and leaves the progress dialog open for
                        // the second attempt.
                        checkResultAgain();
                    }
                });
            }
        }, 1000);
    }

    private void checkResultAgain() {
        HY_Log.d("第二次校验");
        payWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                payResultRequest.startWork(mActivity, payOrder,new ZalleRen_HttpCallback() {
                    @Override
                    public void onSuccess(ZalleRen_User user, String ext) {
                        if (isFinishing()) return;
                        HY_Log.d("第二次校验成功");
                        HY_ProgressUtil.dismiss(prd);
                        mPayCallBack.onPaySuccess();
                        finish();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (isFinishing()) return;
                        HY_Log.d("第二次校验失败");
                        HY_ProgressUtil.dismiss(prd);
                        // The only place in this class that reports failure, with code 1.
                        mPayCallBack.onPayFaile(1,"支付失败或取消");
                        finish();
                    }
                });
            }
        }, 2000);
    }

    /**
     *只请求一次的快速校验，失败时不结束支付。
     */
    private void checkResultNoBack() {
        // Quick check with no dialog and no delay; its failure is silent, so the user stays on the
        // payment page.
        payResultRequest.startWork(mActivity, payOrder, new ZalleRen_HttpCallback() {
            @Override
            public void onSuccess(ZalleRen_User user, String ext) {
                if (isFinishing()) return;
                HY_Log.d("普通校验成功");
                HY_ProgressUtil.dismiss(prd);
                mPayCallBack.onPaySuccess();
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                // Makes a later game-center page finish run this quick check again instead of
                // checkResult, until the next onResume sets the flag back.
                isBackCenter = false;
                HY_Log.d("普通校验失败");
            }
        });
    }

    /*
     * when click[back button] trigger it.
     */
    private void back(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("是否退出支付");
        // The button labelled 确定 sits in the negative slot and does not close the page directly:
        // it runs checkResult, which finishes the activity with success or failure.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkResult();
            }
        });
        // 取消 only dismisses the dialog and leaves the payment page open.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HY_Log.d("继续支付");
            }
        });
        builder.show();
    }

    /**
     * These lifecycle overrides only log; onResume is the one that changes state.
     */
    @Override
    public void onStop() {
        super.onStop();
        HY_Log.d("onStop");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        HY_Log.d("onDestroy");
    }
    @Override
    public void onResume() {
        super.onResume();
        HY_Log.d("onResume");
        // onResume also runs right after onCreate, so the first quick check goes out while the
        // page is still loading. Setting the flag here makes a later game-center page finish use
        // the full check.
        isBackCenter=true;
        if(isUrlFinish){
            checkResult();
        }else{
            checkResultNoBack();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        HY_Log.d("onPause");
    }
    @Override
    public void onRestart() {
        super.onRestart();
        HY_Log.d("onRestart");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HY_Log.d("onActivityResult");
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HY_Log.d("onConfigurationChanged");
    }

}
