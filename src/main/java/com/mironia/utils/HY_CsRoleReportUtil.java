/*
 * Reports role information to HY_Constants.URL_CS_REPORT through the HttpUtils instance created in
 * the constructor. start builds the request parameters from the role and user info and posts them.
 * The callback only logs the start, any failure and the response text, so no result reaches the
 * caller.
 */
package com.mironia.utils;

import android.app.Activity;

import com.hy.gametools.manager.HY_RoleActionReportInfo;
import com.hy.gametools.utils.CallBackResult;
import com.hy.gametools.utils.HY_UserInfoVo;
import com.hy.gametools.utils.HttpUtils;
import com.hy.gametools.utils.UrlRequestCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报角色信息
 */
public class HY_CsRoleReportUtil {
	protected static final String TAG = "HY";
	private Activity mActivity;
	private HttpUtils mHttpUtils;
	private Map<String, String> params;
	private String url;

	public HY_CsRoleReportUtil(Activity mActivity) {
		this.mActivity = mActivity;
		mHttpUtils = new HttpUtils();
	}

	public void start(HY_RoleActionReportInfo roleActionReportInfo,
			final HY_UserInfoVo mUserInfoVo) {

		url = HY_Constants.URL_CS_REPORT;
		// With no activity the report is still posted, but with an empty parameter map and a null
		// context.
		if (mActivity != null) {

			params = HttpUtils.getCsRoleReportRequest(mActivity,
					roleActionReportInfo, mUserInfoVo);
		} else {
			params = new HashMap<String, String>();
		}
		mHttpUtils.doPost(mActivity, url, params,
				new UrlRequestCallBack() {

					@Override
					public void urlRequestStart(CallBackResult result) {
						com.hy.gametools.utils.HY_Log.d(TAG, "ZalleRen_CSRePort-->urlRequestStart");
					}

					@Override
					public void urlRequestException(CallBackResult result) {
						com.hy.gametools.utils.HY_Log.d(TAG, "ZalleRen_CSRePort-->urlRequestException");
					}

					@Override
					public void urlRequestEnd(CallBackResult result) {
						// Logs only the raw response text. Nothing is parsed or returned to the
						// caller.
						com.hy.gametools.utils.HY_Log.d(TAG, "ZalleRen_CSRePort-->" + result.backString);
					}
				}, null);

	}
}
