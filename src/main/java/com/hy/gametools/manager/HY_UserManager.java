/*
 * Declares the user operations an implementation must provide: listener setup, login, role data
 * updates, payment, exit, logout and channel exit, phone verification codes, real-name checks,
 * customer service parameters, role action reports, QQ group and friend actions, QQ VIP, sharing
 * and SDK init. Every method receives the calling Activity first. Most report their result through
 * a callback parameter, while setRoleData, doLogout and csRoleActionReport take no callback at
 * all.
 */
package com.hy.gametools.manager;

import android.app.Activity;

import com.hy.gametool.other.HY_HttpCallback;
import com.mironia.manager.ZalleRen_Callback;

import java.util.Map;

/**
 * 用户操作相关接口总和
 *
 */
public interface HY_UserManager {
	/**
	 * 设置用户操作监听
	 * */
	void setUserListener(Activity context,HY_UserListener listener);

	/**
	 * 登录操作
	 * */
	void doLogin(Activity activity,HY_LoginCallBack callback);

    /**
     * 更新角色数据
     */
    void setRoleData(Activity mActivity, HY_GameRoleInfo gameRoleInfo);

	/**
	 * 支付
	 * */
	void doPay(Activity context, HY_PayParams paramInfo, HY_PayCallBack callback);

	/**
	 * 退出
	 * */
	void doExit(Activity activity, HY_ExitCallback exitCallback);

	/**
	 * 注销
	 * */
	void doLogout(final Activity context, Object extraMsg);

	/**
	 * 渠道退出
	 * */
	void doChannelExit(Activity context, ZalleRen_Callback callback);

	/**
	 * 请求验证码
	 * */
	void gameSendCode(Activity context, String phone, HY_HttpCallback callback);

	/**
	 * 校验电话号码
	 * */
	void gamePhoneVerification(Activity context, Map<String, String> map, HY_HttpCallback callback);

	/**
	 * 实名制认证
	 * */
	void gameIsAuthentication(Activity context, String u9uid, HY_HttpCallback callback);

	/**
	 * 客服页面
	 */
	void gameGetCSParams(Activity context, String u9uid, HY_HttpCallback callback);

	/**
	 * 角色上传
	 */
	void csRoleActionReport(Activity context, HY_RoleActionReportInfo roleActionReportInfo);


	/**
	 * 加QQ群
	 * */
	void qqGameJoinGroup(Activity context, String u9uid, String uid, String groupId, HY_HttpCallback callback);

	/**
	 * QQ群绑定
	 * */
	void qqGameBindGroup(Activity context, String u9uid, String uid, String groupName, String groupId, String pfcode, HY_HttpCallback callback);

	/**
	 * QQ群解绑
	 * */
	void qqUnBindGroup(Activity context, String u9uid, String uid, String groupId, HY_HttpCallback callback);

	/**
	 * QQ群检查绑定
	 * */
	void qqCheckBindGroup(Activity context, String u9uid, String uid, String groupId, HY_HttpCallback callback);

	/**
	 * qq_app_fri
	 * */
	void qqGameMakeFriend(Activity context, String u9uid, String uid, String friId, HY_HttpCallback callback);

	/**
	 * qq_app_vip
	 * */
	void qqVip(Activity context, String u9uid, HY_HttpCallback callback);

	/**
	 * 分享
	 * */
	void qqShareTextImg(Activity context, String u9uid, HY_HttpCallback callback);

	/**
	 * Unlike qqShareTextImg and qqShareToQzone, this share call takes no u9uid, only the activity
	 * and the callback.
	 */
	void qqShareImg(Activity context, HY_HttpCallback callback);

	/**
	 * Takes the same parameters as qqShareTextImg: the activity, a u9uid and an HY_HttpCallback
	 * for the result.
	 */
	void qqShareToQzone(Activity context, String u9uid, HY_HttpCallback callback);

	/***
	 * SDK初始
	 */
	void sdkInitBack(Activity context, HY_HttpCallback callback);

}
