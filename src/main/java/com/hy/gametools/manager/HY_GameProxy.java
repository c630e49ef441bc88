/*
 * Single entry point the game calls. Account actions (listener, login, pay, logout, exit, role
 * data) go to the HY_UserManager returned by Tencent_MethodManager.getInstance(). Activity
 * lifecycle events go to an HY_StateActivityStub. Both delegates are created once along with the
 * singleton and shared by every caller.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.content.Intent;

import com.hy.gametool.other.HY_HttpCallback;
import com.hy.gametools.utils.HY_Log;
import com.zalleren.Tencent_MethodManager;

import java.util.Map;

/**
 * SDK 对游戏的唯一入口：用户操作交给渠道，生命周期交给 HY_ActivityStub
 */
public class HY_GameProxy {
	private static final String TAG = "HY";
	private static HY_GameProxy instance;
	private HY_UserManager userManager = Tencent_MethodManager.getInstance();
	private HY_ActivityStub activityStub = new HY_StateActivityStub();

	/**
	 * Created lazily on first call with no locking. Two threads calling at the same time on first
	 * use could each build an instance.
	 */
	public static HY_GameProxy getInstance() {
		if (instance == null) {
			instance = new HY_GameProxy();
		}
		return instance;
	}

	/**
	 * The outcome of SDK initialisation is only logged. activityStub.applicationInit runs right
	 * away and does not wait for that callback.
	 */
	public void applicationInit(Activity activity, boolean isLandscape) {
		userManager.sdkInitBack(activity, new HY_HttpCallback() {
			@Override
			public void onSuccess(String msg) {
				HY_Log.d(TAG, "SDK初始化成功:" + msg);
			}

			@Override
			public void onFailed(String code, String msg) {
				HY_Log.e(TAG, "SDK初始化失败:" + code + "," + msg);
			}
		});
		activityStub.applicationInit(activity, isLandscape);
	}

	public void setUserListener(Activity activity, HY_UserListener listener) {
		userManager.setUserListener(activity, listener);
	}

	public void logon(Activity activity, HY_LoginCallBack callBack) {
		userManager.doLogin(activity, callBack);
	}

	public void startPay(Activity activity, HY_PayParams payParams, HY_PayCallBack callBack) {
		userManager.doPay(activity, payParams, callBack);
	}

	public void logoff(Activity activity, String msg) {
		userManager.doLogout(activity, msg);
	}

	public void exit(Activity activity, HY_ExitCallback exitCallback) {
		userManager.doExit(activity, exitCallback);
	}

	/** 游戏的角色数据（SDKTemplate 的键） */
	public void setRoleData(Activity activity, Map<String, String> data) {
		HY_GameRoleInfo roleInfo = new HY_GameRoleInfo();
		roleInfo.setTypeId(data.get("TypeId"));
		roleInfo.setRoleId(data.get("RoleId"));
		roleInfo.setRoleName(data.get("RoleName"));
		roleInfo.setRoleLevel(data.get("RoleLevel"));
		roleInfo.setZoneId(data.get("ZoneId"));
		roleInfo.setZoneName(data.get("ZoneName"));
		roleInfo.setBalance(data.get("Balance"));
		roleInfo.setVip(data.get("Vip"));
		roleInfo.setPartyName(data.get("PartyName"));
		roleInfo.setCreateTime(data.get("CreateTime"));
		userManager.setRoleData(activity, roleInfo);
	}

	/**
	 * Each lifecycle method forwards unchanged, so the game has to call it from the matching
	 * callback of its own Activity.
	 */
	public void onCreate(Activity activity) {
		activityStub.onCreate(activity);
	}

	public void onStop(Activity activity) {
		activityStub.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		activityStub.onDestroy(activity);
	}

	public void onPause(Activity activity) {
		activityStub.onPause(activity);
	}

	public void onResume(Activity activity) {
		activityStub.onResume(activity);
	}

	public void onRestart(Activity activity) {
		activityStub.onRestart(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		activityStub.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void applicationDestroy(Activity activity) {
		activityStub.applicationDestroy(activity);
	}
}
