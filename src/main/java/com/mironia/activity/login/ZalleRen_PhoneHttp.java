/*
 * Wraps ZalleRen_InitHttp for phone-related requests so the caller gets a user along with the
 * outcome. On success, userOf parses the data text. If that text carries a token, the parsed user
 * becomes the global ZalleRen_SDK.mUser. Failures are passed on unchanged.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.text.TextUtils;

import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机验证码、手机登录、绑定手机等请求
 */
public class ZalleRen_PhoneHttp {

	/**
	 * 成功时 user 不为空：data 中有账号信息时据此填写，否则为当前账号（没有时为空的 ZalleRen_User）
	 */
	public void startWork(Activity activity, String url, Map<String, String> params,
			ZalleRen_LoginCallBack loginCallBack, final ZalleRen_HttpCallback httpCallback) {
		new ZalleRen_InitHttp().startWork(activity, url, params, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User none, String data) {
				httpCallback.onSuccess(userOf(data), data);
			}

			@Override
			public void onFailed(String code, String msg) {
				httpCallback.onFailed(code, msg);
			}
		});
	}

	/**
	 * Builds a user from the data fields guid, username, uid, token and mobile; any field that is
	 * absent stays null. A reply with a non-empty token replaces the global user. A reply without
	 * one, such as a code-send reply, returns the current global user, or the new empty user if no
	 * global user exists.
	 */
	private static ZalleRen_User userOf(String data) {
		ZalleRen_User user = new ZalleRen_User();
		try {
			JSONObject jo = new JSONObject(data);
			user.setUserId(jo.optString("guid", null));
			user.setUserName(jo.optString("username", null));
			user.setUid(jo.optString("uid", null));
			user.setToken(jo.optString("token", null));
			user.setMobile(jo.optString("mobile", null));
			// Any reply handled here that carries open_real_name_auth overwrites the global
			// real-name switch, whatever the request was.
			if (jo.has("open_real_name_auth")) {
				HY_Constants.OPEN_REAL_NAME_AUTH = jo.getString("open_real_name_auth");
			}
		} catch (Exception e) {
			// Data that is not a JSON object is only logged at debug level; the user keeps null
			// fields and the fallback below decides what is returned.
			HY_Log.d("无账号数据:" + e.toString());
		}
		if (!TextUtils.isEmpty(user.getToken())) {
			ZalleRen_SDK.mUser = user;
		} else if (ZalleRen_SDK.mUser != null) {
			user = ZalleRen_SDK.mUser; // 回复不带账号（如发送验证码）：仍是当前账号
		}
		return user;
	}
}
