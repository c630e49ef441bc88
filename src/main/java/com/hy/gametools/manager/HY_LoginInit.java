/*
 * Starts SDK initialization: it reads the game id, channel code and plan id for the activity,
 * restores the cached device id into the shared HY_SimResolve.imei, then sends the init request
 * through HY_LoginInit_Http. The outcome is forwarded to ZalleRen_SDK.initCallback when that
 * callback is set. After a successful init, it compares the id now held in HY_SimResolve.imei with
 * the one TelephonyManager reports, and posts both when they differ. Init_Web is the entry point,
 * and it calls getPhoneInfo before the request so that the shared id is filled from the cached
 * copies first.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hy.gametools.utils.AndroidPermissionHelp;
import com.hy.gametools.utils.CallBackResult;
import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_SimResolve;
import com.hy.gametools.utils.HttpUtils;
import com.hy.gametools.utils.HyLog;
import com.hy.gametools.utils.PermissionArrayMode;
import com.hy.gametools.utils.ResponseResultVO;
import com.hy.gametools.utils.ResultJsonParse;
import com.hy.gametools.utils.UrlRequestCallBack;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_Utils;

import java.util.HashMap;
import java.util.Map;

public class HY_LoginInit {
	/**
	 * Activity used for every configuration read, storage read, permission request and system
	 * service lookup in this class.
	 */
	private Activity mActivity;
	private String gameId;          //游戏号
	private String channelCode; 	//渠道号
	private String channelId;
	private String planId;
	/**
	 * Cached device id from the u9imei.txt file and from key/value storage; when both are
	 * non-empty, the file value wins.
	 */
	private String imeiFile;
	private String imeiStorage;



	public HY_LoginInit(Activity mContext) {
		mActivity = mContext;
	}

	/**
	 * If a lookup fails or returns empty, it falls back to a fixed default, so gameId and
	 * channelCode are never null or empty when the request starts. For example, an empty result
	 * from getZalleRenId gives gameId "1000". planId has no fallback and is stored as returned.
	 */
	public void Init_Web() {
		HY_Log.d("------->u9初始化<--------");
		getPhoneInfo();
		try {
			String game_id = HY_Utils.getZalleRenId(mActivity);
			if (!TextUtils.isEmpty(game_id)) {
				gameId = game_id;
				HY_Log.d("游戏号获取成功---->gameId:" + gameId);
			} else {
				gameId = "1000";
				HY_Log.d("游戏号获取失败---->gameId:" + gameId);
			}
		} catch (Exception e) {
			gameId = "1000";
			HY_Log.e("游戏号获取异常---->gameId:" + gameId);
		}

		try {
			String channel_code = HY_Utils.getHYChannelCode(mActivity);
			if (!TextUtils.isEmpty(channel_code)) {
				channelCode = channel_code;
				HY_Log.d("渠道Code获取成功---->channelCode:" + channelCode);
			} else {
				channelCode = "100";
				HY_Log.d("渠道Code获取失败---->channelCode:" + channelCode);
			}
		} catch (Exception e) {
			channelCode = "100";
			HY_Log.e("渠道Code获取异常---->gameId:" + gameId);
		}
		planId = HY_Utils.getPlanId(mActivity);
		// Written to the static HY_Constants before startWork is called, so anything reading these
		// statics later sees this run's values.
		HY_Constants.APPID = gameId;
		HY_Constants.CHANNEL_CODE = channelCode;
		HY_Constants.PLAN_ID = planId;

		HY_LoginInit_Http initHttp = new HY_LoginInit_Http();
		// HY_LoginInit_Http calls onSuccess with a null user and only the server message, so the
		// user argument is not used here.
		initHttp.startWork(mActivity, Constants.U9_INIT,new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User user, String ext) {
				HY_Log.d("u9初始化成功");

				if (ZalleRen_SDK.initCallback != null) {
					ZalleRen_SDK.initCallback.onSuccess("初始化成功");
					HY_Log.d("u9初始化回调成功");
				}
				// Runs only after success, when HY_LoginInit_Http has already reconciled
				// HY_SimResolve.imei, so the comparison uses the settled cached id.
				imeiChangeUpload();
			}

			@Override
			public void onFailed(String code, String msg) {
				HY_Log.d("u9初始化失败");
				if (ZalleRen_SDK.initCallback != null) {
					// The server's code and message are dropped here; the callback always receives
					// code "1" on failure.
					ZalleRen_SDK.initCallback.onFailed(String.valueOf(1), "初始化失败");
				}
			}
		});
	}

	/**
	 * Reports a device id change, taking the old value from HY_SimResolve.imei and the new one
	 * from TelephonyManager. Nothing is sent unless both are non-empty and differ; for example,
	 * cached "A" and current "B" posts imei=B and cache_imei=A. The response is only logged, and
	 * HY_SimResolve.imei is not updated.
	 */
	private void imeiChangeUpload() {
		String oldImeiStr = HY_SimResolve.imei;
		String newImeiStr = "";
		try {
			// If reading the device id throws, for example a SecurityException when the phone
			// permission is not granted, the error is logged and newImeiStr stays empty, which
			// suppresses the upload.
			AndroidPermissionHelp.getInstance().requestPermisson(mActivity,PermissionArrayMode.PermissionGroup.ALL_PERMISSION_ARRAY);
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			newImeiStr = telephonyManager.getDeviceId();
		} catch (Exception e) {
			HY_Log.e("imei 获取异常:" + e.toString());
			e.printStackTrace();
		}finally {
			// Turns a null from getDeviceId into "", so the checks below only ever see a string.
			newImeiStr = TextUtils.isEmpty(newImeiStr) ? "" : newImeiStr;
		}
		if (!TextUtils.isEmpty(oldImeiStr) && !TextUtils.isEmpty(newImeiStr)
				&& !newImeiStr.equals(oldImeiStr)) {
			String imeiChangeUploadUrl = HY_Constants.URL_IMEI_CHANGE_UPLOAD;
			HttpUtils mHttpUtils =  new HttpUtils();
			ResultJsonParse channel_parser = new HY_UserInfoParser();
			Map<String , String> map = new HashMap<String, String>();
			map.put("imei" , newImeiStr);
			map.put("cache_imei" , oldImeiStr);
			String mDeviceId = HY_SimResolve.deviceId;
			// device_id is optional and is added only when HY_SimResolve holds one.
			if(!TextUtils.isEmpty(mDeviceId)){
				map.put("device_id" ,mDeviceId);
			}
			mHttpUtils.doPost(mActivity, imeiChangeUploadUrl, map, new UrlRequestCallBack() {
				@Override
				public void urlRequestStart(CallBackResult result) {
					HY_Log.d("开始网络交互");
				}

				@Override
				public void urlRequestEnd(CallBackResult result) {
					try {
						if (result != null && result.obj != null) {
							ResponseResultVO resultVO = (ResponseResultVO) result.obj;
							// A responseCode other than "0" only produces a log line; nothing is
							// retried.
							if (resultVO.responseCode.equals("0")) {
								HyLog.d("接口返回success：" + resultVO.message);
							} else {
								HyLog.d("接口返回fail：" + resultVO.message);
							}
						}
					} catch (Exception e) {
						HyLog.e("网络异常，请稍后再试" + e.toString());
					}
				}

				@Override
				public void urlRequestException(CallBackResult result) {
					HY_Log.e("urlRequestException:" + result.url + ","
							+ result.param + "," + result.backString);
				}
			}, channel_parser);
		}
	}

	/**
	 * Restores the cached id into HY_SimResolve.imei, preferring the file over storage. When both
	 * are empty, the shared field is left as it was. A read that throws is logged and treated as
	 * empty.
	 */
	public void getPhoneInfo() {

		// Runs before the cached values are applied, so a non-empty cached id replaces any imei
		// already present in HY_SimResolve.
		HY_SimResolve.getDeviceInfo(mActivity);
		try {
			imeiFile = HY_Utils.getFile("u9imei.txt");
		} catch (Exception e) {
			e.printStackTrace();
			imeiFile = "";
			HY_Log.e("u9ime文件读取失败:" + e.toString());
		}

		try {
			imeiStorage = HY_Utils.getData(mActivity, "u9imei",	"");
		} catch (Exception e) {
			e.printStackTrace();
			imeiStorage = "";
			HY_Log.e("imei存储获取失败:" + e.toString());
		}

		if (!TextUtils.isEmpty(imeiFile)) {
			HY_SimResolve.imei = imeiFile;
			HY_Log.d("imei文件读取不为空:" + imeiFile);
		} else if (!TextUtils.isEmpty(imeiStorage)) {
			HY_SimResolve.imei = imeiStorage;
			HY_Log.d("imei存储读取不为空:" + imeiStorage);
		}
	}
}
