/*
 * Adapts the parent's doPost to this package's callback and result types, and builds request maps
 * for placing orders and reporting roles. doPost wraps the caller's UrlRequestCallBack. Each stage
 * (start, end, exception) passes the caller a fresh CallBackResult copied from the parent's
 * result.
 */
package com.hy.gametools.utils;

import android.app.Activity;

import com.hy.gametools.manager.HY_PayParams;
import com.hy.gametools.manager.HY_RoleActionReportInfo;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * u9 网关请求：与 ZalleRen_HttpUtils 同一通道，回调为本包的 UrlRequestCallBack
 */
public class HttpUtils extends ZalleRen_HttpUtils {

	public void doPost(Activity activity, String url, Map<String, String> params,
			final UrlRequestCallBack callBack, ResultJsonParse parse) {
		super.doPost(activity, url, params, new com.mironia.net.UrlRequestCallBack() {
			@Override
			public void urlRequestStart(com.mironia.net.CallBackResult result) {
				callBack.urlRequestStart(copy(result));
			}

			@Override
			public void urlRequestEnd(com.mironia.net.CallBackResult result) {
				callBack.urlRequestEnd(copy(result));
			}

			@Override
			public void urlRequestException(com.mironia.net.CallBackResult result) {
				callBack.urlRequestException(copy(result));
			}
		}, parse);
	}

	/**
	 * Shallow copy: tag, param and obj still refer to the same objects as the parent result, so
	 * changing them affects both.
	 */
	private static CallBackResult copy(com.mironia.net.CallBackResult from) {
		CallBackResult result = new CallBackResult();
		result.tag = from.tag;
		result.url = from.url;
		result.param = from.param;
		result.obj = from.obj;
		result.backString = from.backString;
		return result;
	}

	/** 下单参数 */
	public static Map<String, String> getPayInfoRequest(HY_PayParams payParams, HY_UserInfoVo userInfoVo) {
		// Starts from an empty map rather than getHYHttpRequest, so none of the common request
		// fields are included. Unset params go in as null values, which HashMap accepts.
		Map<String, String> map = new HashMap<String, String>();
		map.put("u9uid", userInfoVo.getUserId());
		map.put("app_id", HY_Constants.APPID);
		map.put("channel", HY_Constants.CHANNEL_CODE);
		map.put("amount", String.valueOf(payParams.getAmount()));
		map.put("exchange", String.valueOf(payParams.getExchange()));
		map.put("product_id", payParams.getProductId());
		map.put("product_name", payParams.getProductName());
		map.put("body", payParams.getBody());
		map.put("app_order_id", payParams.getGameOrderId());
		map.put("callback_url", payParams.getCallBackUrl());
		map.put("app_ext", payParams.getAppExtInfo());
		return map;
	}

	/** 客服系统角色上报参数 */
	public static Map<String, String> getCsRoleReportRequest(Activity activity,
			HY_RoleActionReportInfo info, HY_UserInfoVo userInfoVo) {
		// Starts from the common request fields and adds the role fields. type is sent as decimal
		// text, so 2 becomes "2".
		Map<String, String> map = getHYHttpRequest(activity);
		map.put("u9uid", userInfoVo.getUserId());
		map.put("type", String.valueOf(info.getType()));
		map.put("zone_id", info.getZone_id());
		map.put("role_id", info.getRole_id());
		map.put("role_level", info.getRole_level());
		return map;
	}
}
