/*
 * Dialog form of the login screen: it uses the same layout, buttons and three-way click flow, but
 * dismisses itself instead of finishing. getInstance stores the host activity in the static
 * mActivity and then constructs the dialog. The constructor requests permissions, creates
 * HY_GameCheckLog, wires the buttons and stretches the window to the full display.
 */
package com.zalleren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.hy.gametools.manager.HY_GameCheckLog;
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
public class Tencent_LoginDialog extends Dialog {

	public final static int QQ_LOGIN = 1001;
	public final static int WX_LOGIN = 1002;
	/**
	 * 1 after a QQ click and 2 after a WX click, even a rejected fast one; static, so it keeps the
	 * last value across dialogs.
	 */
	public static int code = 1;

	private boolean mIsLandscape = true;
	private String TAG = "HY";

	/**
	 * Used only for toasts; the credential lookups and the token step use the static mActivity
	 * instead.
	 */
	private Context context;
	private Button mBtnQQ, mBtnWX;
	private HY_GameCheckLog checkLog;
	/**
	 * Must point at the host activity before the constructor runs, since the permission request
	 * and HY_GameCheckLog receive it; getInstance sets it.
	 */
	public static Activity mActivity = null;

	public Tencent_LoginDialog(@NonNull Context context) {
		// The default theme is the "ZalleRen_base_fragment_pop" style resource.
		this(context, HY_Utils.getStyleId(context, "ZalleRen_base_fragment_pop"));
	}

	public Tencent_LoginDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		// The content is set inside the constructor, so the findViewById calls below already find
		// the buttons.
		setContentView(HY_Utils.getLayoutId(context, "zalleren_tencent_login"));

		AndroidPermissionHelp.getInstance().requestPermisson(mActivity, PermissionArrayMode.PermissionGroup.ALL_PERMISSION_ARRAY);
		checkLog = new HY_GameCheckLog(mActivity);

		int qqResId = HY_Utils.getId("btn_qq", "id", context);
		int wxResId = HY_Utils.getId("btn_wx", "id", context);
		mBtnQQ = (Button) findViewById(qqResId);
		mBtnWX = (Button) findViewById(wxResId);

		initListener();
		setFullScreen();
	}

	/**
	 * Creating through here points mActivity at this activity; the public constructors leave
	 * whatever value it already had.
	 */
	public static Tencent_LoginDialog getInstance(Activity activity) {
		mActivity = activity;
		return new Tencent_LoginDialog(activity);
	}

	void setFullScreen(){
		//获取当前Dialog的Window对象
		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		// Zero decor padding and a transparent decor background, with width and height set to the
		// display's size, let the layout cover the whole screen.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = display.getHeight();
		lp.width = display.getWidth();

		window.setAttributes(lp);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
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
							dismiss();
						}else {
							checkLogin(checkLog);
						}
					}else {
						YSDKApi.login(ePlatform.QQ);
						HY_Log.d(TAG,"QQ==="+ ePlatform.QQ);
						// Dismisses right after starting the login, without waiting for its
						// result.
						dismiss();
					}
				}else {
					HY_ToastUtils.show(context,"\u6b63\u5728\u767b\u5f55\u8bf7\u7a0d\u7b49...");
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
							dismiss();
						}else {
							// Verifies through HY_GameCheckLog; the dialog stays up unless that
							// succeeds.
							checkLogin(checkLog);
						}
					}else {
						YSDKApi.login(ePlatform.WX);
						HY_Log.d(TAG,"WX==="+ ePlatform.WX);
						dismiss();
					}
				}else {
					HY_ToastUtils.show(context,"\u6b63\u5728\u767b\u5f55\u8bf7\u7a0d\u7b49...");
				}
			}
		});

	}
	/**
	 * True only when both the stored token and user id are non-empty; they then go to
	 * Tencent_MethodManager, with the user id passed twice.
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
	private void checkLogin(HY_GameCheckLog checkLog){
		// A failure is only logged and leaves the dialog showing for another try.
		checkLog.checkStart(-1, new CheckAfter<String>() {
			@Override
			public void afterFailed(String msg, Exception e) {
				HY_Log.d(TAG, "\u767b\u5f55\u5f02\u5e38+"+msg + "Exception="+e);
			}

			@Override
			public void afterSuccess(String result) {
				HY_Log.d(TAG, "\u4e00\u4e86\u3002\u3002"+result);
				Tencent_MethodManager.getInstance().onGotTokenInfo(mActivity,0);
				dismiss();
			}
		});
	}
	/**
	 * Separate from the login activity's copy but shared by all dialogs; the 500 ms window is
	 * measured from the last accepted click, since rejected clicks do not update it.
	 */
	private static long lastClickTime;
	private static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
