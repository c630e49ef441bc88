/*
 * Checks a logged-in user's token with the server. It posts userId and token, added to the common
 * request fields from ZalleRen_HttpUtils.getHYHttpRequest, to the check URL the user carries, and
 * passes the outcome on to a CheckAfter.
 */
package com.hy.gametools.manager;

import android.app.Activity;

import com.hy.gametools.start.CheckAfter;
import com.mironia.activity.login.ZalleRen_InitHttp;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.ZalleRen_HttpUtils;

import java.util.Map;

/**
 * 登录用户的服务器校验
 */
public class HY_CheckReLogin {
	private Activity mActivity;

	public HY_CheckReLogin(Activity activity) {
		this.mActivity = activity;
	}

	public void checkLogin(HY_User user, final CheckAfter<String> doAfter) {
		Map<String, String> map = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
		map.put("userId", user.getUserId());
		map.put("token", user.getToken());
		// On success the raw response data goes on unchanged. On failure only the message is
		// passed, with a null exception, so the caller never sees the error code.
		new ZalleRen_InitHttp().startWork(mActivity, user.getCheckUrl(), map, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User userInfo, String data) {
				doAfter.afterSuccess(data);
			}

			@Override
			public void onFailed(String code, String msg) {
				doAfter.afterFailed(msg, null);
			}
		});
	}
}
