/*
 * Fetches profile, forum, service and member-centre fields for the logged-in user and writes them
 * onto the shared ZalleRen_SDK.mUser. startWork builds the POST parameters and hands this object
 * to ZalleRen_HttpUtils as the listener. The HTTP layer then calls urlRequestStart, and later
 * either urlRequestEnd or urlRequestException, which both clear isRunning and report to the stored
 * ZalleRen_HttpCallback. The user block of the response is required, while the app, service and
 * member-centre blocks are best effort and only logged when absent.
 */
package com.mironia.activity.floats;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.CallBackResult;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.net.HY_UserInfoParser;
import com.mironia.net.ResponseResultVO;
import com.mironia.net.UrlRequestCallBack;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 获取用户信息
 *
 */
public class ZalleRen_GetUserInfo implements UrlRequestCallBack {

	/**
	 * Becomes true only when the HTTP layer calls urlRequestStart, and false again on end or
	 * exception; startWork does nothing while it is true.
	 */
	public boolean isRunning = false;
	private ZalleRen_User mUser;
	private ProgressDialog mProgress;
	private ZalleRen_HttpCallback httpCallback;
	private JSONObject userInfo;
	private JSONObject appInfo;
	private JSONObject serviceInfo;
	private String url;
	private ZalleRen_HttpUtils mHttpUtils = new ZalleRen_HttpUtils();

	/**
	 * A null or empty url falls back to HY_Constants.URL_GETSERVER, so passing "" targets the
	 * default server.
	 */
	public void startWork(Activity activity, String url, ZalleRen_HttpCallback httpCallback) {
		if (!this.isRunning) {
			this.url = HY_Constants.URL_GETSERVER;
			if (!TextUtils.isEmpty(url)) {
				this.url = url;
			}
			this.httpCallback = httpCallback;
			Map<String, String> params = ZalleRen_HttpUtils.getHYHttpRequest(activity);

			// guid and token are added only when an SDK user exists; without one the request
			// carries just the base parameters.
			if (ZalleRen_SDK.mUser != null) {
				params.put("guid", ZalleRen_SDK.mUser.getUserId());
				params.put("token", ZalleRen_SDK.mUser.getToken());
				HY_Log.d("GetUserInfo--》UserId=" + ZalleRen_SDK.mUser.getUserId());
			}
			HY_UserInfoParser parser = new HY_UserInfoParser();
			this.mHttpUtils.doPost(activity, this.url, params, this, parser);
		}
	}

	@Override
	public void urlRequestStart(CallBackResult result) {
		this.isRunning = true;
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		HY_Log.d("result:" + result.toString());
		this.isRunning = false;
		if (this.mProgress != null) {
			HY_ProgressUtil.dismiss(this.mProgress);
			this.mProgress = null;
		}
		try {
			// A missing parsed object ends here without calling httpCallback, so the caller gets
			// neither success nor failure.
			if (result == null || result.obj == null) {
				return;
			}
			ResponseResultVO resultObj = (ResponseResultVO) result.obj;
			if (resultObj.status != 0) {
				this.httpCallback.onFailed(resultObj.status + "", resultObj.message);
			} else {
				JSONObject obj = new JSONObject(resultObj.data);

				// Fields are written into the object held by ZalleRen_SDK.mUser, so other holders of
				// that reference see the new values.
				this.mUser = ZalleRen_SDK.mUser;
				try {
					this.userInfo = new JSONObject(obj.getString("user"));
					this.mUser.setMobile(this.userInfo.getString("mobile"));
					this.mUser.setUserName(this.userInfo.getString("username"));
					this.mUser.setCs_vip_level(this.userInfo.getString("cs_vip_level"));
				} catch (Exception e) {
					// On this branch status is 0, so the failure code passed is "0" with the
					// server message, and the optional blocks below are not read.
					this.httpCallback.onFailed(resultObj.status + "", resultObj.message);
					HY_Log.e("用户信息获取失败:" + e.toString());
					return;
				}
				try {
					this.appInfo = new JSONObject(obj.getString("app"));
					this.mUser.setBBSUrl(this.appInfo.getString("bbs_url"));
				} catch (Exception e) {
					HY_Log.e("bbs_url信息获取失败:" + e.toString());
				}
				// bbs_referer and bbs_pic_url each have their own try, so one missing key does not
				// block the other; both read the appInfo field set above.
				try {
					this.mUser.setBBSReferer(this.appInfo.getString("bbs_referer"));
				} catch (Exception e) {
					HY_Log.e("bbs_referer信息获取失败:" + e.toString());
				}
				try {
					this.mUser.setQuiteImgUrl(this.appInfo.getString("bbs_pic_url"));
				} catch (Exception e) {
					HY_Log.e("bbs_pic_url信息获取失败:" + e.toString());
				}
				try {
					this.serviceInfo = new JSONObject(obj.getString("service"));
					this.mUser.setNoticeUrl(this.serviceInfo.getString("notice_url"));
				} catch (Exception e) {
					HY_Log.e("bbs_pic_url信息获取失败:" + e.toString());
				}

				// These four share one try, so the first missing key skips the rest: for example,
				// a missing is_show leaves is_news set but is_show, member_center and is_show_gift
				// unchanged.
				try {
					this.mUser.setIs_news(obj.getInt("is_news"));
					this.mUser.setIs_show(obj.getInt("is_show"));
					this.mUser.setMember_center(obj.getString("member_center"));
					this.mUser.setIs_show_gift(obj.getInt("is_show_gift"));
				} catch (Exception e) {
					HY_Log.e("未获取到心耀会员中心数据:" + e.toString());
				}

				// Reached even when the optional blocks above failed, but not when the user block did
				// (or no SDK user exists). The raw data string is passed along unparsed.
				this.httpCallback.onSuccess(this.mUser, resultObj.data);
			}
			HY_Log.d("result:" + result.obj.toString());
		} catch (Exception e) {
			// Reached when data is not a JSON object, which is reported as code "1".
			HY_Log.e("网络异常，请稍后再试" + e.toString());
			this.httpCallback.onFailed("1", "网络异常");
		}
	}

	@Override
	public void urlRequestException(CallBackResult result) {
		if (this.mProgress != null) {
			HY_ProgressUtil.dismiss(this.mProgress);
			this.mProgress = null;
		}
		this.isRunning = false;
		HY_Log.e("urlRequestException:" + result.url + "," + result.param + "," + result.backString);
		// A transport failure reports code "1", the same code as the parse-failure path in
		// urlRequestEnd.
		this.httpCallback.onFailed("1", "网络异常");
	}
}
