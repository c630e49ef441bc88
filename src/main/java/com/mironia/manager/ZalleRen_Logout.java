/*
 * Logs the given user out on the server. doLogout posts guid and token to the logout URL through
 * ZalleRen_InitHttp. It clears the global ZalleRen_SDK.mUser only when the server reports status
 * 0, then reports the result through checkAfter. A null user succeeds at once with an empty
 * string, and no request is sent.
 */
package com.mironia.manager;

import android.app.Activity;

import com.mironia.activity.login.ZalleRen_InitHttp;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Constants;

import java.util.Map;

/**
 * 注销账号
 */
public class ZalleRen_Logout {

	private Activity mActivity;

	public ZalleRen_Logout(Activity activity) {
		this.mActivity = activity;
	}

	public void doLogout(ZalleRen_User user, final ZalleRen_CheckAfter<String> checkAfter) {
		if (user == null) {
			// 没有登录的账号，服务器上无需注销
			checkAfter.afterSuccess("");
			return;
		}
		Map<String, String> params = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
		params.put("guid", user.getUserId());
		params.put("token", user.getToken());
		new ZalleRen_InitHttp().startWork(mActivity, HY_Constants.URL_LOGOUT, params, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User userInfo, String data) {
				ZalleRen_SDK.mUser = null;
				checkAfter.afterSuccess(data);
			}

			@Override
			public void onFailed(String code, String msg) {
				// On failure the global user is kept, so the session is still treated as logged in
				// locally.
				checkAfter.afterFailed(code, new Exception(msg));
			}
		});
	}
}
