/*
 * Payment entry point. play and playWeb record the calling activity, pay parameters and pay
 * callback in public static fields, then launch ZalleRen_GameCenter, which can read that state
 * from this class. The remaining statics (user, role report info, and the init, login and exit
 * callbacks) are not assigned here. They are shared, mutable state for whatever code uses them.
 */
package com.mironia.manager;

import android.app.Activity;
import android.content.Intent;

import com.hy.gametool.other.HY_HttpCallback;
import com.hy.gametools.manager.HY_RoleActionReportInfo;
import com.mironia.activity.login.ZalleRen_GameCenter;

/**
 * 
 * 类名称：ZalleRen_SDK 
 * 类描述：SDK入口类
 */
public class ZalleRen_SDK implements ZalleRen_Manager {

	public static boolean mIsLandscape = true;		// 横竖屏标记信息，true=横屏，false=竖屏

	public static ZalleRen_PayParams mPayParams;		// 支付参数
	public static Activity mActivity;
	public static ZalleRen_User mUser;
	public static HY_RoleActionReportInfo roleActionReportInfo;

	public static HY_HttpCallback initCallback;
	public static ZalleRen_LoginCallBack loginCallback;
	public static ZalleRen_ExitCallback exitCallback;

	public static ZalleRen_PlayCallBack payCallback; // 不同的支付平台在使用自己的支付SDK时需要SDK使用者实现该接口

	@Override
	public void play(Activity activity, ZalleRen_PayParams payParams,
			ZalleRen_PlayCallBack payCallback) {
		// The three statics are written before startActivity, so they are already set when the new
		// screen is created. A second call overwrites them, so only the latest payment's activity,
		// params and callback are held.
		mActivity = activity;
		mPayParams = payParams;
		ZalleRen_SDK.payCallback = payCallback;
		Intent intent = new Intent(mActivity, ZalleRen_GameCenter.class);
		mActivity.startActivity(intent);

	}

	/**
	 * Same as play: stores the same statics and opens ZalleRen_GameCenter.
	 */
	@Override
	public void playWeb(Activity activity, ZalleRen_PayParams payParams,
			ZalleRen_PlayCallBack payCallback) {
		mActivity = activity;
		mPayParams = payParams;
		ZalleRen_SDK.payCallback = payCallback;
		Intent intent = new Intent(mActivity, ZalleRen_GameCenter.class);
		mActivity.startActivity(intent);
	}
}
