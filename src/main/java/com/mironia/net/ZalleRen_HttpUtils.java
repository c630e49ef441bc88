/*
 * Sends form-encoded POST requests through a shared Volley queue and reports each stage to a
 * UrlRequestCallBack. It also builds the common device and channel parameter maps. doPost adds the
 * current role fields, stores the callback, parser and a fresh CallBackResult in instance fields,
 * calls urlRequestStart, and queues a MyJsonObjectRequest. Its listener and errorlistener fields
 * then complete that same CallBackResult. Because this state lives in fields, a second doPost on
 * one instance before the first answers replaces the result, callback and parser the first
 * response will use.
 */
package com.mironia.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.hy.gametools.manager.HY_RoleActionReportInfo;
import com.hy.gametools.utils.HY_SimResolve;
import com.hy.gametools.utils.MyJsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mironia.manager.ZalleRen_AccountInfo;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 类描述：网络通讯接口
 */
public class ZalleRen_HttpUtils {
	private static final String TAG = "HY";
	private SingletonRequestQueue mQueue;
	private UrlRequestCallBack urlRequestCallBack = null;
	/**
	 * Created in doPost and later filled by whichever listener fires. It stays unset when doPost
	 * got no callback, and the listeners check for that case.
	 */
	private CallBackResult result;
	private String params;
	private Context mContext;
	private ResultJsonParse parse;

	public void doPost(Context mContext, String url,
			Map<String, String> mParams, UrlRequestCallBack urlRequestCallBack,
			ResultJsonParse parse) {
		this.mContext = mContext;
		// The role fields are written into the caller's own map, and this happens before the URL
		// check. The map is therefore changed even when the request is never sent.
		if (ZalleRen_SDK.roleActionReportInfo != null) {

			HY_RoleActionReportInfo roleActionReportInfo = ZalleRen_SDK.roleActionReportInfo;
			mParams.put("zone_id", roleActionReportInfo.getZone_id());
			mParams.put("zone_name", roleActionReportInfo.getZone_name());
			mParams.put("role_id", roleActionReportInfo.getRole_id());
			mParams.put("role_name", roleActionReportInfo.getRole_name());
			mParams.put("role_level", roleActionReportInfo.getRole_level());
			mParams.put("role_avatar", roleActionReportInfo.getAvatar());
			mParams.put("vip", roleActionReportInfo.getVip());
			mParams.put("party_name", roleActionReportInfo.getParty_name());
			mParams.put("left_coin",
					String.valueOf(roleActionReportInfo.getLeft_coin()));
		}

		// A null or empty URL ends the call silently, so no callback method is invoked at all.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		this.urlRequestCallBack = urlRequestCallBack;
		this.parse = parse;
		// Builds the URL-encoded query string without a leading "?", e.g. {a=1} becomes "a=1". It is
		// passed to the request as its params argument.
		params = appendParameter(url, mParams);
		// Without a callback there is no start notification and no logging. The response is then
		// only answered by a toast in the listener.
		if (this.urlRequestCallBack != null) {
			result = new CallBackResult();
			result.tag = 0;
			result.url = url;
			result.param = mParams.toString();
			this.urlRequestCallBack.urlRequestStart(result);
			HY_Log.d(TAG, "请求url:" + url);
			HY_Log.d(TAG, "请求数据:" + mParams.toString());
		}
		try {
			// 包含json参数的post请求方式
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Request.Method.POST, url, params, listener, errorlistener);

			// The queue comes from a shared singleton, so requests from every instance go through
			// the same queue.
			mQueue = SingletonRequestQueue.getInstance(mContext);
			mQueue.addToRequestQueue(jsonObjectRequest);
		} catch (Exception e) {
			// A failure while building or queueing the request only shows a toast.
			// urlRequestException is not called, so the caller gets urlRequestStart with no
			// matching end.
			HY_ToastUtils.show(mContext, "网络交互异常doPost");
		}
	}

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		// obj holds the parser's result when a parser was given, otherwise the raw JSON text.
		// backString always holds the raw text.
		public void onResponse(JSONObject response) {
			if (urlRequestCallBack != null) {
				if (parse != null) {
					result.obj = parse.parseJsonByUrl(response
							.toString());
				} else {
					result.obj = response.toString();
				}
				result.backString = response.toString();

				HY_Log.d(TAG, "onResponse-->result=" + response);
				HY_Log.d(TAG, "onResponse-->result.backString="
						+ result.backString);
				urlRequestCallBack.urlRequestEnd(result);
			} else {
				HY_ToastUtils.show(mContext, "网络请求回调为空");
			}
		}
	};

	Response.ErrorListener errorlistener = new Response.ErrorListener() {
		// Marks failure with tag -1 and reuses the result started in doPost. backString takes the
		// Volley error message, which may be null.
		public void onErrorResponse(VolleyError error) {
			if (urlRequestCallBack != null) {

				if (urlRequestCallBack != null) {
					result.tag = -1;
					result.backString = error.getMessage();
					HY_Log.e(TAG, "onErrorResponse-->" + result.backString);
					urlRequestCallBack.urlRequestException(result);
				}
			}
		}
	};

	/**
	 * Returns true only when there is an active network that reports itself connected.
	 */
	public static boolean isNetworkAvaiable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return ((activeNetInfo != null) && activeNetInfo.isConnected());
	}

	/**
	 * device is added only when non-empty, but imei is put as is. The channel and sub-channel
	 * codes are each sent under two keys carrying the same value.
	 */
	public static Map<String, String> getHYHttpRequest(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(HY_SimResolve.deviceId)) {
			map.put("device", HY_SimResolve.deviceId);
		}
		map.put("aid", HY_Constants.PLAN_ID);
		map.put("appversion", HY_Utils.getVersionName(context));

		map.put("imei", HY_SimResolve.imei);
		HY_Log.d("imei:" + HY_SimResolve.imei);
		map.put("channel", HY_Constants.CHANNEL_CODE);// 获取sdk渠道号
		map.put("channel_id", HY_Constants.CHANNEL_CODE);// 获取sdk渠道号 渠道id（没有子渠道直接复制父渠道即可）
		map.put("sub_channel", HY_Constants.CHANNEL_ID);// 子渠道id
		map.put("sub_channel_id", HY_Constants.CHANNEL_ID);// 子渠道id
		map.put("app", HY_Constants.APPID);
		map.put("app_id", HY_Constants.APPID);// 游戏id
		map.put("sdk_version", HY_Constants.HY_SDK_VERSION_CODE); // sdk的版本号
		return map;
	}

	/**
	 * Adds the account's username and password to the common map, so account must not be null.
	 */
	public static Map<String, String> getLoginInfoRequest(Context context, ZalleRen_AccountInfo account) {
		Map<String, String> map = getHYHttpRequest(context);
		map.put("username", account.getAccount());
		map.put("password", account.getPassword());
		return map;
	}

	@SuppressLint("SimpleDateFormat")
	private String appendParameter(String uri, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(uri).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build().getEncodedQuery();
	}

}
