/*
 * Runs SDK startup. It resolves the game id and channel code, falling back to fixed defaults when
 * a lookup is empty or throws. It then publishes these, together with the channel and plan ids,
 * into the shared HY_Constants fields and resolves the device IMEI. Finally it posts to URL_INIT
 * and reports the result through ZalleRen_SDK.initCallback. The order of steps matters: initData
 * copies the fields set by the two lookups, and getPhoneInfo's fallback file name uses the
 * HY_Constants.APPID that initData has just written.
 */
package com.mironia.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.hy.gametools.utils.HY_SimResolve;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;
import com.mironia.utils.HY_Utils;

public class ZalleRen_Login_Init {

	private Context mContext;
	private int mode = 0;
	private String gameId;
	private String channelId;
	private String channelCode;
	private String planId;
	private String imeiFile;
	private String imeiStorage;
	private ProgressDialog prd;

	public ZalleRen_Login_Init(Context context) {
		this.mContext = context;
	}

	public void Init_Web() {
		HY_Log.d("----------> hy初始化 <----------");
		// 游戏号
		try {
			String code = HY_Utils.getZalleRenId(mContext);
			if (!TextUtils.isEmpty(code)) {
				gameId = code;
				HY_Log.d("游戏号获取成功---->gameId:" + gameId);
			} else {
				gameId = "1000";
				HY_Log.d("游戏号获取失败---->gameId:" + gameId);
			}
		} catch (Exception e) {
			gameId = "1000";
			HY_Log.e("游戏号获取异常---->gameId:" + gameId);
		}

		// 渠道code
		try {
			String cCode = HY_Utils.getHYChannelCode(mContext);
			if (!TextUtils.isEmpty(cCode)) {
				channelCode = cCode;
				HY_Log.d("渠道Code获取成功---->channelCode:" + channelCode);
			} else {
				channelCode = "100";
				HY_Log.d("渠道Code获取失败---->channelCode:" + channelCode);
			}
		} catch (Exception e) {
			channelCode = "100";
			HY_Log.e("渠道Code获取异常---->channelCode:" + channelCode);
		}
		
		initData();
		getPhoneInfo();
		// This reads the channel code that initData has just stored. With the fallback "100", no
		// progress dialog is created and prd stays null.
		if (!"100".equals(HY_Constants.CHANNEL_CODE)) {
			prd = HY_ProgressUtil.showByString(mContext, "正在初始化...", new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		String url = HY_Constants.URL_INIT;
		new ZalleRen_InitHttp().startWork(mContext, url, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User userInfo, String data) {
				HY_Log.d("ZalleRen_Login_Init--初始化成功");
				// On both outcomes the dialog is dismissed. On failure the callback always
				// receives code "1", whatever the server returned.
				HY_ProgressUtil.dismiss(prd);
				ZalleRen_SDK.initCallback.onSuccess("初始化成功");
			}

			@Override
			public void onFailed(String errorCode, String desc) {
				ZalleRen_SDK.initCallback.onFailed("1", "初始化失败");
				HY_ProgressUtil.dismiss(prd);
				HY_ToastUtils.show(mContext, "初始化失败");
			}
		});
	}

	/**
	 * 获取imei值
	 */
	public void getPhoneInfo() {
		// 读取手机信息
		HY_SimResolve.getDeviceInfo(mContext);

		// 文件取得imei
		try {
			// The IMEI comes from the first non-empty source in this order: "imei.txt", then
			// "imei_<APPID>.txt", then the stored "imei" value. If all three are empty,
			// HY_SimResolve.imei keeps whatever it held after getDeviceInfo.
			imeiFile = HY_Utils.getFile("imei.txt");
			if (TextUtils.isEmpty(imeiFile)) {
				imeiFile = HY_Utils.getFile("imei_" + HY_Constants.APPID + ".txt");
			}
		} catch (Exception e) {
			e.printStackTrace();
			imeiFile = "";
			HY_Log.e("hy_imei文件读取失败:" + e.toString());
		}
		// 本地存储取得imei
		try {
			imeiStorage = HY_Utils.getData(mContext, "imei", "");
		} catch (Exception e) {
			e.printStackTrace();
			imeiStorage = "";
			HY_Log.e("hy_imei存储获取失败:" + e.toString());
		}

		if (!TextUtils.isEmpty(imeiFile)) {
			HY_SimResolve.imei = imeiFile;
			HY_Log.d("hy_imei文件读取不为空:" + imeiFile);
		} else {
			if (!TextUtils.isEmpty(imeiStorage)) {
				HY_SimResolve.imei = imeiStorage;
				HY_Log.d("hy_imei存储读取不为空:" + imeiStorage);
			}
		}
	}

	/**
	 * Overwrites the shared HY_Constants values. It must run after the gameId and channelCode
	 * lookups in Init_Web, or it would copy nulls.
	 */
	private void initData() {
		HY_Log.d("-----------------开始初始化渠道信息-------------------");
		channelId = HY_Utils.getChannelId(mContext);
		planId = HY_Utils.getPlanId(mContext);

		HY_Constants.APPID = gameId;
		HY_Constants.CHANNEL_ID = channelId;
		HY_Log.d("sub_channel:" + HY_Constants.CHANNEL_ID);

		HY_Constants.CHANNEL_CODE = channelCode;
		HY_Constants.PLAN_ID = planId;
	}

}
