package com.hy.gametools.manager;

import android.app.Activity;

import com.hy.gametools.start.CheckAfter;
import com.hy.gametools.utils.CallBackResult;
import com.hy.gametools.utils.HttpUtils;
import com.hy.gametools.utils.UrlRequestCallBack;
import com.mironia.net.ZalleRen_HttpUtils;

import java.util.Map;

import org.json.JSONObject;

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
		new HttpUtils().doPost(mActivity, user.getCheckUrl(), map, new UrlRequestCallBack() {
			@Override
			public void urlRequestStart(CallBackResult result) {
			}

			@Override
			public void urlRequestEnd(CallBackResult result) {
				try {
					JSONObject json = new JSONObject(result.backString);
					if (json.optInt("status", 1) == 0) {
						doAfter.afterSuccess(json.optString("message"));
					} else {
						doAfter.afterFailed(result.backString, null);
					}
				} catch (Exception e) {
					doAfter.afterFailed(result.backString, e);
				}
			}

			@Override
			public void urlRequestException(CallBackResult result) {
				doAfter.afterFailed(result.backString, null);
			}
		}, null);
	}
}
