/*
 * Verifies a locally saved login token with the server. startWork copies the user's guid, uid and
 * token into the common request parameters and posts them to the token-check URL through
 * ZalleRen_InitHttp. A zero status reaches checkAfter.afterSuccess with the raw data text. Any
 * other status, or a network error, reaches afterFailed with the code and the message wrapped in
 * an Exception.
 */
package com.mironia.activity.login;

import android.app.Activity;

import com.hy.gametools.start.CheckAfter;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Constants;

import java.util.Map;

/**
 * 直接登录时验证本地保存的token
 */
public class ZalleRen_CheckToken {

	private Activity mActivity;

	public ZalleRen_CheckToken(Activity activity) {
		this.mActivity = activity;
	}

	public void startWork(ZalleRen_User user, final CheckAfter<String> checkAfter) {
		Map<String, String> params = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
		params.put("guid", user.getUserId());
		params.put("uid", user.getUid());
		params.put("token", user.getToken());
		new ZalleRen_InitHttp().startWork(mActivity, HY_Constants.URL_CHECK_TOKEN, params, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User userInfo, String data) {
				checkAfter.afterSuccess(data);
			}

			@Override
			public void onFailed(String code, String msg) {
				checkAfter.afterFailed(code, new Exception(msg));
			}
		});
	}
}
