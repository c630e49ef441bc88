/*
 * Hosts most of the SDK's account screens in one activity: common and quick login, phone login,
 * registration, password changes, phone binding, logout, verification prompts, game info and the
 * quit prompt. onCreate reads the "type" extra, adjusts it from stored flags, and hands the
 * activity to a helper object that sets its content view and wires its controls. Login results and
 * the user come from the static ZalleRen_SDK.loginCallback and ZalleRen_SDK.mUser.
 * onActivityResult passes agreement-page results back to whichever helper launched the page.
 * onBackPressed uses the same type to decide between cancelling, finishing or reopening the common
 * login screen.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.mironia.manager.ZalleRen_CheckAfter;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_Logout;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

public class ZalleRen_Login_Activity extends Activity {

	private Activity mActivity;
	/**
	 * Selects the screen to build and also drives onBackPressed. onCreate may rewrite the
	 * requested value before either one uses it.
	 */
	private int type = ZalleRen_Login_Type.LOGIN_COMMON;
	protected String mobile;
	private ZalleRen_User userInfo;
	private ZalleRen_LoginCallBack mLoginCallback;
	private ZalleRen_Bind_Phone bindPhone;
	private ZalleRen_Login_Register registerLayout;
	private ZalleRen_Login_Password passwordLayout;
	private ZalleRen_Login_Show showLayout;
	private ZalleRen_Login_Phone phoneLayout;
	private ZalleRen_Login_Product_Information productInformation;
	private ZalleRen_Login_Common commonLayout;
	private ZalleRen_Login_Authentication authentication;
	private ZalleRen_Quite_Game quiteGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before any helper calls setContentView, and those calls only happen at
		// the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取当前屏幕
		if (ZalleRen_SDK.mIsLandscape) {
			HY_Log.i("当前界面:横屏");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			HY_Log.i("当前界面:竖屏");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		mActivity = ZalleRen_Login_Activity.this;
		userInfo = ZalleRen_SDK.mUser;
		mLoginCallback = ZalleRen_SDK.loginCallback;

		Intent intent = getIntent();
		type = intent.getIntExtra("type", ZalleRen_Login_Type.LOGIN_COMMON);
		boolean isPhone = intent.getBooleanExtra("isPhone", false);

		setFinishOnTouchOutside(false);

		// Callers that pass isPhone=true skip the rewrite and get exactly the type they asked for.
		// As an example, LOGIN_PHONE with a saved "Account" first becomes LOGIN_COMMON. If
		// "isLogin" is also stored as true, it then becomes LOGIN_QUICK.
		if (!isPhone) {
			if (type == ZalleRen_Login_Type.LOGIN_PHONE) {
				String account = HY_Utils.getData(mActivity, "Account", "");
				if (!TextUtils.isEmpty(account)) {
					type = ZalleRen_Login_Type.LOGIN_COMMON;
				}
			}

			if (isLogin()) {
				if (type == ZalleRen_Login_Type.LOGIN_COMMON || type == ZalleRen_Login_Type.LOGIN_PHONE) {
					type = ZalleRen_Login_Type.LOGIN_QUICK;
				}
			}
		}
		HY_Log.d("类型:" + type);

		// Only these two types read the "mobile" extra. For every other type, mobile stays null.
		if (type == ZalleRen_Login_Type.PASSWORD_PHONE) {
			mobile = intent.getStringExtra("mobile");
		}
		if (type == ZalleRen_Login_Type.CHANGE_BIND_PHONE) {
			mobile = intent.getStringExtra("mobile");
		}

		// 接入方式1：只用手机注册方式登录
		if ("1".equals(HY_Constants.OPEN_ONLY_MOBILE_REG)) {
			HY_Log.d("0");
			showMobileOnlyScreen();
		} else {// 接入方式2：其他登录方式
			HY_Log.d("1");
			showScreen();
		}
	}
	
	
	/**
	 * Used in mobile-only mode. LOGIN_COMMON and REGISTER both open the phone screen in
	 * LOGIN_PHONE mode, so the account/password form and the separate register form never appear.
	 * All other cases build the same helper as showScreen.
	 */
	private void showMobileOnlyScreen(){
		switch (type) {
		case ZalleRen_Login_Type.LOGIN_COMMON:
			phoneLayout = new ZalleRen_Login_Phone(mActivity, mLoginCallback);
			phoneLayout.init("", ZalleRen_Login_Type.LOGIN_PHONE);
			break;
		case ZalleRen_Login_Type.REGISTER:
			phoneLayout = new ZalleRen_Login_Phone(mActivity, mLoginCallback);
			phoneLayout.init("", ZalleRen_Login_Type.LOGIN_PHONE);
			break;
		case ZalleRen_Login_Type.PASSWORD:// 修改密码
			passwordLayout = new ZalleRen_Login_Password(mActivity);
			passwordLayout.init();
			break;
		// LOGIN_QUICK is normally reached through the rewrite in onCreate, when an earlier login
		// left "isLogin" stored as true.
		case ZalleRen_Login_Type.LOGIN_QUICK:
			commonLayout = new ZalleRen_Login_Common(mActivity, mLoginCallback);
			commonLayout.initIsLogin(mActivity);
			break;
		case ZalleRen_Login_Type.LOGIN_PHONE:
			phoneLayout = new ZalleRen_Login_Phone(mActivity, mLoginCallback);
			phoneLayout.init("", ZalleRen_Login_Type.LOGIN_PHONE);
			break;
		case ZalleRen_Login_Type.LOGOUT:
			doLogout();
			break;
		case ZalleRen_Login_Type.SHOW:
			// 游客登录成功界面，显示密保账号和密码
			showLayout = new ZalleRen_Login_Show(mActivity);
			showLayout.init();
			break;
		case ZalleRen_Login_Type.BIND_PHONE:// 自动绑定
			bindPhone = new ZalleRen_Bind_Phone(mActivity, ZalleRen_SDK.loginCallback);
			bindPhone.init(ZalleRen_Login_Type.BIND_PHONE);
			break;
		case ZalleRen_Login_Type.PASSWORD_PHONE:
			phoneLayout = new ZalleRen_Login_Phone(mActivity, mLoginCallback);
			phoneLayout.init(mobile, ZalleRen_Login_Type.PASSWORD_PHONE);
			break;
		case ZalleRen_Login_Type.PRODUCT_INFORMATION:// 关于游戏
			productInformation = new ZalleRen_Login_Product_Information(mActivity);
			productInformation.init();
			break;
		case ZalleRen_Login_Type.QUITE_GAME:
			// 退出游戏界面
			quiteGame = new ZalleRen_Quite_Game(mActivity);
			quiteGame.init();
			break;
		case ZalleRen_Login_Type.AUTHENTICATION:
			// 认证提示界面
			authentication = new ZalleRen_Login_Authentication(mActivity, mLoginCallback);
			// The two verification cases build the same helper and differ only in the argument
			// passed to init: 1 here, 2 for AUTHENTICATION_FLOAT.
			authentication.init(1);
			break;
		case ZalleRen_Login_Type.AUTHENTICATION_FLOAT:
			// 认证提示界面
			authentication = new ZalleRen_Login_Authentication(mActivity, mLoginCallback);
			authentication.init(2);
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE:// 游客绑定
			bindPhone = new ZalleRen_Bind_Phone(mActivity, ZalleRen_SDK.loginCallback);
			// The mobile read in onCreate is assigned before init runs, so it is already in place
			// during init.
			bindPhone.mUserMobileStr = mobile;
			bindPhone.init(ZalleRen_Login_Type.CHANGE_BIND_PHONE);
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE2:// 普通登录账号绑定手机号
			bindPhone = new ZalleRen_Bind_Phone(mActivity, ZalleRen_SDK.loginCallback);
			bindPhone.init(ZalleRen_Login_Type.CHANGE_BIND_PHONE2);
			break;
		// Types without a case, such as REGISTER_QUICK, build no helper and set no content view
		// here.
		default:
			break;
		}
	}

	/**
	 * Used when mobile-only mode is off. Each type gets its own helper, and the helper is kept in
	 * a field so onActivityResult can call back into it.
	 */
	private void showScreen(){
		switch (type) {
		case ZalleRen_Login_Type.LOGIN_COMMON:
			commonLayout = new ZalleRen_Login_Common(mActivity, mLoginCallback);
			commonLayout.init(0);
			break;
		case ZalleRen_Login_Type.REGISTER:
			registerLayout = new ZalleRen_Login_Register(mActivity, mLoginCallback);
			registerLayout.init();
			break;
		case ZalleRen_Login_Type.PASSWORD:// 修改密码
			passwordLayout = new ZalleRen_Login_Password(mActivity);
			passwordLayout.init();
			break;
		case ZalleRen_Login_Type.LOGIN_QUICK:
			commonLayout = new ZalleRen_Login_Common(mActivity, mLoginCallback);
			commonLayout.initIsLogin(mActivity);
			break;
		case ZalleRen_Login_Type.LOGIN_PHONE:
			phoneLayout = new ZalleRen_Login_Phone(mActivity, mLoginCallback);
			phoneLayout.init("", ZalleRen_Login_Type.LOGIN_PHONE);
			break;
		case ZalleRen_Login_Type.LOGOUT:
			doLogout();
			break;
		case ZalleRen_Login_Type.SHOW:
			// 游客登录成功界面，显示密保账号和密码
			showLayout = new ZalleRen_Login_Show(mActivity);
			showLayout.init();
			break;
		case ZalleRen_Login_Type.BIND_PHONE:// 自动绑定
			bindPhone = new ZalleRen_Bind_Phone(mActivity, ZalleRen_SDK.loginCallback);
			bindPhone.init(ZalleRen_Login_Type.BIND_PHONE);
			break;
		case ZalleRen_Login_Type.PASSWORD_PHONE:
			phoneLayout = new ZalleRen_Login_Phone(mActivity, mLoginCallback);
			phoneLayout.init(mobile, ZalleRen_Login_Type.PASSWORD_PHONE);
			break;
		case ZalleRen_Login_Type.PRODUCT_INFORMATION:// 关于游戏
			productInformation = new ZalleRen_Login_Product_Information(mActivity);
			productInformation.init();
			break;
		case ZalleRen_Login_Type.QUITE_GAME:
			// 退出游戏界面
			quiteGame = new ZalleRen_Quite_Game(mActivity);
			quiteGame.init();
			break;
		case ZalleRen_Login_Type.AUTHENTICATION:
			// 认证提示界面
			authentication = new ZalleRen_Login_Authentication(mActivity, mLoginCallback);
			authentication.init(1);
			break;
		case ZalleRen_Login_Type.AUTHENTICATION_FLOAT:
			// 认证提示界面
			authentication = new ZalleRen_Login_Authentication(mActivity, mLoginCallback);
			authentication.init(2);
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE:// 游客绑定
			bindPhone = new ZalleRen_Bind_Phone(mActivity, ZalleRen_SDK.loginCallback);
			bindPhone.mUserMobileStr = mobile;
			bindPhone.init(ZalleRen_Login_Type.CHANGE_BIND_PHONE);
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE2:// 普通登录账号绑定手机号
			bindPhone = new ZalleRen_Bind_Phone(mActivity, ZalleRen_SDK.loginCallback);
			bindPhone.init(ZalleRen_Login_Type.CHANGE_BIND_PHONE2);
			break;
		default:
			break;
		}
	}

	/**
	 * Request codes map to helpers: 1 and 4 go to commonLayout, 2 to phoneLayout and 3 to
	 * registerLayout. Each branch expects its helper to have been built for this activity. Any
	 * result other than RESULT_OK is ignored. A null data intent reads as false for both flags.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isAgree = data != null && data.getBooleanExtra("isAgree", false);
		boolean isLoginStr = data != null && data.getBooleanExtra("isLoginStr", false);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// When isLoginStr is true, the login or register action continues and
				// "isFirstRegister" is recorded. Otherwise the returned isAgree value only updates
				// the helper's agreement checkbox.
				if (isLoginStr) {
					commonLayout.loginHandle(0, "");
					HY_Utils.storageData(mActivity, "isFirstRegister", true);
				} else {
					commonLayout.isUserAgreementCheck = isAgree;
					commonLayout.setUserAgreement();
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (isLoginStr) {
					phoneLayout.Register(1);
					HY_Utils.storageData(mActivity, "isFirstRegister", true);
				} else {
					phoneLayout.isAgreementCheck = isAgree;
					phoneLayout.setPhoneAgreement();
				}
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				if (isLoginStr) {
					registerLayout.registerHandle();
					HY_Utils.storageData(mActivity, "isFirstRegister", true);
				} else {
					registerLayout.isAgreementCheck = isAgree;
					registerLayout.setUserAgreement();
				}
			}
		} else if (requestCode == 4) {
			// Code 4 acts only on isLoginStr. It resumes commonLayout with mode 2 rather than the
			// 0 used by code 1.
			if (resultCode == RESULT_OK) {
				if (isLoginStr) {
					commonLayout.loginHandle(2, "");
					HY_Utils.storageData(mActivity, "isFirstRegister", true);
				}
			}
		}
	}

	/**
	 * Reads the stored "isLogin" flag, which defaults to false. Both paths through doLogout can
	 * clear it.
	 */
	private boolean isLogin() {
		return HY_Utils.getData(mActivity, "isLogin", false);
	}

	@Override
	public void onBackPressed() {
		// LOGIN_COMMON cancels the login. Register, phone login and quick-register all return to
		// the common screen. SHOW reports a success before closing. Types that hit the default,
		// such as AUTHENTICATION_FLOAT, ignore the back key.
		switch (type) {
		case ZalleRen_Login_Type.LOGIN_COMMON:
			back();
			break;
		case ZalleRen_Login_Type.REGISTER:
			backCommon();
			break;
		case ZalleRen_Login_Type.PASSWORD:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.LOGIN_QUICK:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.LOGIN_PHONE:
			backCommon();
			break;
		case ZalleRen_Login_Type.LOGOUT:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.SHOW:// 游客登录成功
			ZalleRen_SDK.loginCallback.onLoginSuccess(ZalleRen_SDK.mUser);
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.REGISTER_QUICK:
			backCommon();
			break;
		case ZalleRen_Login_Type.BIND_PHONE:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.PASSWORD_PHONE:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.PRODUCT_INFORMATION:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.QUITE_GAME:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.AUTHENTICATION:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE:
			mActivity.finish();
			break;
		case ZalleRen_Login_Type.CHANGE_BIND_PHONE2:
			mActivity.finish();
			break;
		default:
			break;
		}
	}

	// 公共界面
	private void backCommon() {
		// The relaunched instance goes through onCreate's rewrite again with isPhone=false. So if
		// "isLogin" is stored as true, it opens LOGIN_QUICK instead of the common form.
		Intent intent = new Intent();
		intent.setClass(mActivity, ZalleRen_Login_Activity.class);
		intent.putExtra("type", ZalleRen_Login_Type.LOGIN_COMMON);
		mActivity.finish();
		mActivity.startActivity(intent);
	}

	private void back() {
		finish();
		// Any exception thrown by the callback, including when no callback is set, is logged here.
		// Because finish() has already been called, the activity still closes.
		try {
			mLoginCallback.onLoginFailed(2, "取消登录");
		} catch (Exception e) {
			e.printStackTrace();
			HY_Log.e("login_back_error:" + e.toString());
		}
	}

	private void doLogout() {
		try {
			// On success the login flag is cleared, the game is told through onLogout if a
			// callback exists, and the activity closes. On failure a toast is shown and the
			// activity closes, but the flag is left as it was.
			new ZalleRen_Logout(mActivity).doLogout(userInfo, new ZalleRen_CheckAfter<String>() {

				@Override
				public void afterSuccess(String info) {
					HY_Utils.storageData(mActivity, "isLogin", false);
					if (mLoginCallback != null) {
						mLoginCallback.onLogout();
					}
					mActivity.finish();
				}

				@Override
				public void afterFailed(String errorCode, Exception e) {
					HY_ToastUtils.show(mActivity, "注销失败");
					mActivity.finish();
				}
			});
		} catch (Exception e) {
			HY_Log.e("注销异常:" + e.toString());
			HY_Utils.storageData(mActivity, "isLogin", false);
			mActivity.finish();
		}
	}

}
