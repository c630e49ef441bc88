/*
 * Sends one of two server requests and reports the parsed reply through a CheckAfter. checkStart
 * with state 1 posts only the common request fields to URL_CHECK_LOG. With state -1 it posts a
 * one-key registration that includes any saved credentials. Any other state sends nothing, and the
 * callback never fires. The inner task handles the reply. A Code of 0 means success. A status of 0
 * means a new user was returned: that user's credentials are saved, the channel user info is set
 * and loginType becomes 3. Everything else reports a failure.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.hy.gametools.start.CheckAfter;
import com.hy.gametools.utils.CallBackResult;
import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_Log;
import com.hy.gametools.utils.HY_ToastUtils;
import com.hy.gametools.utils.HttpUtils;
import com.hy.gametools.utils.UrlRequestCallBack;
import com.zalleren.Tencent_MethodManager;
import com.mironia.net.ZalleRen_HttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class HY_GameCheckLog {
	private Activity mActivity;
	private CheckAfter<String> mDoAfter;
	private HY_HttpCheckInfoTask mCheckInfoTask;
	private HttpUtils mHttpUtils;
	private boolean isRunning = false;
	private static final String TAG = "HY";

	public HY_GameCheckLog(Activity mActivity){
		this.mActivity = mActivity;
		mHttpUtils = new HttpUtils();
	}

	public void checkStart(int state, CheckAfter<String> doAfter) {
		this.mDoAfter = doAfter;
		// A new task is created per call, but every task reads the mDoAfter field when its reply
		// arrives. Call checkStart again only after the previous request has reported, or the
		// earlier reply reaches the newer callback.
		this.mCheckInfoTask = new HY_HttpCheckInfoTask();
		if(1==state){
			Map<String, String> map = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
			this.mHttpUtils.doPost(mActivity, Constants.URL_CHECK_LOG, map,this.mCheckInfoTask, null);
		}else if(-1==state){
			Map<String, String> map =ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
			String userName = HY_Utils.getData(mActivity, "HyUserName", "");
			String psd = HY_Utils.getData(mActivity, "HyPsd", "");
			if(!TextUtils.isEmpty(userName)){
				map.put("username", userName);
			}
			if(!TextUtils.isEmpty(psd)){
				map.put("password",psd);
			}
			// The channel is sent under two key names with the same fixed value.
			map.put("channel_id", "154");
			map.put("channel", "154");
			// Only the key set is logged, so the stored password value never reaches the log.
			HY_Log.d(TAG, "map keys==="+map.keySet().toString());
			this.mHttpUtils.doPost(mActivity, com.mironia.utils.HY_Constants.URL_ONEKEYREGISTER, map,this.mCheckInfoTask, null);
		}
	}

	class HY_HttpCheckInfoTask implements UrlRequestCallBack {

		@Override
		public void urlRequestStart(CallBackResult result) {
			isRunning = true;
			HY_Log.d(TAG, "HY_GameCheckLog-->urlRequestStart");
		}

		@Override
		public void urlRequestEnd(CallBackResult result) {
			isRunning = false;
			HY_Log.d(TAG, "HY_GameCheckLog-->urlRequestEnd");
			try {
				JSONObject json = new JSONObject(result.backString);
				// Both fields default to 1 when absent, so a missing field counts as not
				// successful. The keys differ in case: "status" is lower case and "Code" starts
				// with a capital.
				int resStatus = json.optInt("status", 1);
				int resCode  = json.optInt("Code", 1);
				HY_Log.d(TAG,"resCode:" + resCode);
				HY_Log.d(TAG,"resStatus:" + resStatus);

				// Code is checked first. {"Code":0,"status":1} is a success. {"status":0} has Code
				// defaulting to 1, so it falls to the status branch. {} fails.
				if(resCode == 0){
					//提交新用户日志信息成功
					mDoAfter.afterSuccess("成功");
				}else if(resStatus == 0){
					//返回新用户信息
					JSONObject jsonData = json.optJSONObject("data");
					// If the reply has no "data" object, jsonData is null. The
					// NullPointerException lands in the catch below and is reported as a failure
					// with that exception. Credentials are saved only when both username and
					// password are non-empty.
					if(!TextUtils.isEmpty(jsonData.optString("username")) && !TextUtils.isEmpty(jsonData.optString("password"))) {
						//保存账号、密码到本地
						HY_Utils.storageData(mActivity, "HyUserName", jsonData.optString("username"));
						HY_Utils.storageData(mActivity, "HyPsd",jsonData.optString("password"));
					}
					// optString gives "" for any missing key, so the channel user info is set even
					// when guid or token is absent.
					Tencent_MethodManager.getInstance().setChannelUserInfo(jsonData.optString("guid"), jsonData.optString("username"), jsonData.optString("token"));
					// Stored through the int overload of HY_Utils.storageData, so it must be read
					// back with the int getData.
					HY_Utils.storageData(mActivity,"loginType",3);
					mDoAfter.afterSuccess("成功");
				}else{
					mDoAfter.afterFailed(result.backString,null);
				}

			} catch (Exception e) {
				// Any parse error, including a body that is not JSON, reports the raw body
				// together with the caught exception.
				mDoAfter.afterFailed(result.backString,e);
				HY_Log.d(TAG, "HY_GameCheckLog:Exception-->" + e.getClass().getName());
			}

		}
		@Override
		public void urlRequestException(CallBackResult result) {
			isRunning = false;
			HY_Log.d(TAG,"HY_GameCheckLog-->urlRequestException");
			// A toast is shown here only. Failures in urlRequestEnd report silently through the
			// callback.
			HY_ToastUtils.show(mActivity, "网络请求异常,请稍后再试");
			HY_Log.e(TAG, "urlRequestException:" + result.url);
			mDoAfter.afterFailed(result.backString, null);
		}
	}

}
