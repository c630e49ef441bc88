/*
 * Posts a payment result to the pay-callback server and reports the outcome through
 * Tencent_CheckPayCallback. checkPayInfo copies the amounts, order id, user id and eight fields
 * from the extra JSON into one JSON object. It sends that object as the form field data, with Ver
 * set to 1. The reply leads to onSuccess only when its result field is success; any other reply,
 * or a request exception, leads to onFail.
 */
package com.zalleren;

import android.app.Activity;

import com.hy.gametools.utils.CallBackResult;
import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_Log;
import com.hy.gametools.utils.HttpUtils;
import com.hy.gametools.utils.UrlRequestCallBack;
import com.mironia.utils.HY_Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent_CheckPay {
	private Activity mActivity;
	private HttpUtils mHttpUtils;
	
	protected static final String TAG = "HY";
	
	private String checkPayUrl = "";
	
	public Tencent_CheckPay(Activity activity) {
		mActivity = activity;
		mHttpUtils = new HttpUtils();
	}
	
	/**
	 * @param balance 余额
	 * @param mExtJson json 各种参数
	 * */
	public void checkPayInfo(String amount, String balance, JSONObject mExtJson, String channelUserId, 
			String orderid, final Tencent_CheckPayCallback payCallback) {
		// The path is the base URL, the app id and the channel code, joined by slashes.
		String url = Constants.URL_PAY_CALLBACK + "/" + HY_Constants.APPID + "/" + HY_Constants.CHANNEL_CODE;
		
		JSONObject dataJson = new JSONObject();
		try {
			// balance is sent as amt and amount as payAmount.
			dataJson.put("amt", balance);
			dataJson.put("payAmount", amount);
			dataJson.put("billno", orderid);
			dataJson.put("channelUserId", channelUserId);
			
			// mExtJson must be non-null and hold every key read here; a missing key throws
			// JSONException, which is caught, so the fields after it are left out and the partly
			// filled object is still sent.
			dataJson.put("debug", mExtJson.getBoolean("debug"));
			dataJson.put("loginType", mExtJson.getString("loginType"));
			dataJson.put("open_id", mExtJson.getString("open_id"));
			dataJson.put("open_key", mExtJson.getString("open_key"));
			dataJson.put("pay_token", mExtJson.getString("pay_token"));
			dataJson.put("pf", mExtJson.getString("pf"));
			dataJson.put("pf_key", mExtJson.getString("pf_key"));
			dataJson.put("zoneid", mExtJson.getString("zoneid"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 只记录字段名，不记录令牌内容
		HY_Log.d(TAG, "extParam keys:" + mExtJson.names());

		Map<String, String> params = new HashMap<String, String>();
		params.put("data", dataJson.toString());
		params.put("Ver", "1");
		HY_Log.d(TAG, "\u652f\u4ed8\u56de\u8c03\u5730\u5740: " + url);
		mHttpUtils.doPost(mActivity, url, params, new UrlRequestCallBack() {
			
			@Override
			public void urlRequestStart(CallBackResult result) {
				HY_Log.d(TAG, "HY_CheckRePay-->urlRequestStart:" + result);
			}
			
			@Override
			public void urlRequestException(CallBackResult result) {
				payCallback.onFail();
				HY_Log.d(TAG, "HY_CheckRePay-->urlRequestException:" + result);
			}
			
			@Override
			public void urlRequestEnd(CallBackResult result) {
				HY_Log.d(TAG, "HY_CheckRePay-->result.obj:"+result.obj);
				try {
					JSONObject json;
					// A null result.obj or a reply that is not JSON lands in the catch below and
					// ends in onFail.
					json = new JSONObject(result.obj.toString());
					if (json.getString("result").equals("success")) {
						HY_Log.d(TAG, "\u6210\u529f:"+result.backString);
						payCallback.onSuccess();
					} else {
						HY_Log.d(TAG, "\u5931\u8d25:"+result.backString + ",result:"+result.obj);
						payCallback.onFail();
					}
				} catch (Exception e) {
					payCallback.onFail();
					HY_Log.d(TAG, "Exception-->afterFailed\uff1a" + result.backString);
				}

			}
		}, null);
	}
	
}
