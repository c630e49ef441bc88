/*
 * Posts a request and turns the reply into a pass or fail based only on its status field.
 * startWork stores the caller's callback, then passes the URL and parameters to
 * ZalleRen_HttpUtils.doPost, with this object as the UrlRequestCallBack and HY_UserInfoParser as
 * the parser. The end or exception callback then forwards the outcome to the stored callback.
 */
package com.mironia.activity.login;

import android.content.Context;

import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.net.CallBackResult;
import com.mironia.net.HY_UserInfoParser;
import com.mironia.net.ResponseResultVO;
import com.mironia.net.UrlRequestCallBack;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Log;

import java.util.Map;

/**
 * SDK初始化请求；也用于只看 status 的请求（校验token、注销）
 */
public class ZalleRen_InitHttp implements UrlRequestCallBack {

	/**
	 * Held from startWork until the reply arrives; calling startWork again on the same instance
	 * replaces it, and callers in this code create a new instance for each request.
	 */
	private ZalleRen_HttpCallback httpCallback;

	/**
	 * This overload sends only the common parameters from getHYHttpRequest, with nothing
	 * request-specific added.
	 */
	public void startWork(Context context, String url, ZalleRen_HttpCallback httpCallback) {
		startWork(context, url, ZalleRen_HttpUtils.getHYHttpRequest(context), httpCallback);
	}

	/**
	 * status 为 0 时 onSuccess(null, data)，否则 onFailed
	 */
	public void startWork(Context context, String url, Map<String, String> params, ZalleRen_HttpCallback httpCallback) {
		this.httpCallback = httpCallback;
		new ZalleRen_HttpUtils().doPost(context, url, params, this, new HY_UserInfoParser());
	}

	@Override
	public void urlRequestStart(CallBackResult result) {
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		// The cast depends on result.obj holding the ResponseResultVO built by the parser; for
		// example status 0 gives onSuccess(null, data), and status 3 gives onFailed("3", message).
		ResponseResultVO resultVO = (ResponseResultVO) result.obj;
		if (resultVO.status == 0) {
			httpCallback.onSuccess(null, resultVO.data);
		} else {
			httpCallback.onFailed("" + resultVO.status, resultVO.message);
		}
	}

	@Override
	public void urlRequestException(CallBackResult result) {
		HY_Log.e("urlRequestException:" + result.url + "," + result.backString);
		// Network failures report code "1", the same status the parser sets for a reply it cannot
		// read, so the code alone does not tell the two apart.
		httpCallback.onFailed("1", "网络异常，请稍后再试");
	}
}
