/*
 * Full-screen login screen with QQ and WX buttons. onCreate prepares the window, loads the layout,
 * requests permissions and creates HY_GameCheckLog before wiring the buttons. A click that is not
 * a fast repeat calls YSDKApi.login for its platform when Tencent_MethodManager.isCheckLogin is
 * false. Otherwise stored channel credentials go straight to onGotTokenInfo, or, lacking them,
 * HY_GameCheckLog verifies the user first. Back asks before killing the process.
 */
package com.zalleren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hy.gametools.manager.HY_GameCheckLog;
import com.hy.gametools.manager.HY_GameProxy;
import com.hy.gametools.manager.HY_Utils;
import com.hy.gametools.start.CheckAfter;
import com.hy.gametools.utils.AndroidPermissionHelp;
import com.hy.gametools.utils.HY_Log;
import com.hy.gametools.utils.HY_ToastUtils;
import com.hy.gametools.utils.PermissionArrayMode;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

/**
 * 
 * 登录
 * 
 */
public class Tencent_LoginActivity extends Activity {
	public final static int QQ_LOGIN = 1001;
	public final static int WX_LOGIN = 1002;
	/**
	 * Set to 1 by the QQ button and 2 by the WX button on each click, even a rejected fast one;
	 * static, so it outlives this screen.
	 */
	public static int code = 1;
	private boolean mIsLandscape = true;
	private String TAG = "HY";
	private Button mBtnQQ, mBtnWX;
	private HY_GameCheckLog checkLog;
	public static Activity mActivity = null;

	ViewGroup.LayoutParams lp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//去掉显示栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//全屏处理代码
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.setAttributes(params);
		// Looked up by name at runtime, so this layout and its btn_qq and btn_wx ids must exist in
		// the resources.
		setContentView(HY_Utils.getId("zalleren_tencent_login", "layout", Tencent_LoginActivity.this));

		// Set before the permission request and HY_GameCheckLog, which both receive it.
		mActivity = Tencent_LoginActivity.this;
		AndroidPermissionHelp.getInstance().requestPermisson(mActivity, PermissionArrayMode.PermissionGroup.ALL_PERMISSION_ARRAY);

		checkLog = new HY_GameCheckLog(mActivity);

		int qqResId = HY_Utils.getId("btn_qq", "id", Tencent_LoginActivity.this);
		int wxResId = HY_Utils.getId("btn_wx", "id", Tencent_LoginActivity.this);
		mBtnQQ = (Button) findViewById(qqResId);
		mBtnWX = (Button) findViewById(wxResId);
		initListener();

	}
	private void initListener(){

		mBtnQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HY_Log.d(TAG,"1ischeckLogin=="+ Tencent_MethodManager.isCheckLogin);
				code=1;

				if (!isFastDoubleClick()) { // 防止多次点击
					if(Tencent_MethodManager.isCheckLogin){
						if (checkChannelUser()) {
							Tencent_MethodManager.getInstance().onGotTokenInfo(mActivity,0);
							finish();
						}else {
							// No stored channel user: verify through HY_GameCheckLog; the screen
							// closes only on success.
							checkLogin(checkLog);
						}
					}else {
						// The screen closes right after starting the login, without waiting for
						// its result.
						YSDKApi.login(ePlatform.QQ);
						HY_Log.d(TAG,"QQ==="+ ePlatform.QQ);
						finish();
					}
				}else {
					// A click within 500 ms of the last accepted one only shows a toast.
					HY_ToastUtils.show(Tencent_LoginActivity.this,"\u6b63\u5728\u767b\u5f55\u8bf7\u7a0d\u7b49...");
				}
			}
		});
		mBtnWX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HY_Log.d(TAG,"2ischeckLogin=="+ Tencent_MethodManager.isCheckLogin);
				code=2;
				if (!isFastDoubleClick()){
					if(Tencent_MethodManager.isCheckLogin){
						if (checkChannelUser()){
							Tencent_MethodManager.getInstance().onGotTokenInfo(mActivity,0);
							finish();
						}else {
							checkLogin(checkLog);
						}
					}else {
						YSDKApi.login(ePlatform.WX);
						HY_Log.d(TAG,"WX==="+ ePlatform.WX);
						finish();
					}
				}else {
					HY_ToastUtils.show(Tencent_LoginActivity.this,"\u6b63\u5728\u767b\u5f55\u8bf7\u7a0d\u7b49...");
				}
			}
		});
	}
	/**
	 * True only when the stored token and user id, read with an empty default, are both non-empty;
	 * only then are they pushed into Tencent_MethodManager, with the user id going in as both of
	 * its first two arguments.
	 */
	private boolean checkChannelUser() {
		String channelToken = HY_Utils.getData(mActivity, "token", "");
		String channelUserId = HY_Utils.getData(mActivity, "userId", "");
		HY_Log.d(TAG,"hasChannelToken="+!TextUtils.isEmpty(channelToken)+"==channelUserId=="+channelUserId);
		if (!TextUtils.isEmpty(channelToken) && !TextUtils.isEmpty(channelUserId)) {
			Tencent_MethodManager.getInstance().setChannelUserInfo(channelUserId, channelUserId, channelToken);
			return true;
		} else {
			return false;
		}

	}
	/**
	 * On failure the result is only logged and the screen stays open for another try; on success
	 * it hands over to onGotTokenInfo and closes.
	 */
	private void checkLogin(HY_GameCheckLog checkLog){
		checkLog.checkStart(-1, new CheckAfter<String>() {
			@Override
			public void afterFailed(String msg, Exception e) {
				HY_Log.d(TAG, "\u767b\u5f55\u5f02\u5e38+"+msg + "Exception="+e);
			}

			@Override
			public void afterSuccess(String result) {
				HY_Log.d(TAG, "\u4e00\u4e86\u3002\u3002"+result);
				Tencent_MethodManager.getInstance().onGotTokenInfo(mActivity,0);
				finish();
			}
		});
	}

	/**
	 * Rounds half up: at density 2.0, 10 dp gives 10 * 2 + 0.5 = 20.5, cast to 20 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Static, so shared by every instance; because it starts at 0, the first click is never
	 * counted as fast.
	 */
	private static long lastClickTime;
	private static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: an accepted click at 1000 ms and the next at 1300 give 300, which is rejected
		// without moving lastClickTime, so a click at 1600 gives 600 and passes; a gap of 0 or
		// less also passes.
		if ( 0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	public void onBackPressed() {
		HY_Log.d(TAG, "LoginActivity--->back");
		// The negative button destroys the app through HY_GameProxy, finishes this screen and
		// Tencent_MethodManager's activity, then kills the process; the positive button just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u662f\u5426\u9000\u51fa\u6e38\u620f");
		builder.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				HY_GameProxy.getInstance().applicationDestroy(Tencent_LoginActivity.this);
				finish();
				Tencent_MethodManager.mActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "Tencent_LoginActivity onActivityResult--->\u6e38\u620f");
	}
}
