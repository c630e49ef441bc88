/*
 * Builds a POST form from the stored role info, the common request fields and the current user id,
 * sends it, and turns the server's parsed reply into onSuccess or onFailed on the caller's
 * callback. startWork fills the form and hands this object to ZalleRen_HttpUtils.doPost as the
 * UrlRequestCallBack, so the request-start, request-end and exception methods below are how the
 * result comes back. isRunning is shared between those methods and startWork, and it gates new
 * sends.
 */
package com.hy.gametools.manager;

import android.app.Activity;

import com.hy.gametools.utils.HY_UserInfoVo;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.net.CallBackResult;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.net.ResponseResultVO;
import com.mironia.net.ResultJsonParse;
import com.mironia.net.UrlRequestCallBack;
import com.mironia.utils.HY_Log;

import java.util.Map;

/**
 * Posts one role-data report to the given URL and passes the server's answer to the
 * ZalleRen_HttpCallback given to startWork.
 */
public class HY_RoleReport_Http implements UrlRequestCallBack{
	
	/**
	 * Set true only in urlRequestStart and cleared in both ending paths; while it is true,
	 * startWork returns without sending anything.
	 */
	public boolean isRunning = false;
	private Activity mActivity;
	private HY_GameRoleInfo gameRoleInfo;
	private ZalleRen_HttpUtils mHttpUtils = new ZalleRen_HttpUtils();
	
	private ZalleRen_HttpCallback httpCallback;
	public HY_RoleReport_Http(HY_GameRoleInfo gameRoleInfo){
		this.gameRoleInfo = gameRoleInfo;
	}
	public void startWork(Activity mContext,String url,ZalleRen_HttpCallback httpCallback){
		if (!isRunning) {
			 this.httpCallback = httpCallback;
			 mActivity = mContext;
			ResultJsonParse channel_parser = new com.mironia.net.HY_UserInfoParser();
			// Starts from the common parameter map for this activity, and the role fields are then
			// added on top, replacing any entry with the same key.
			Map<String, String> roleReport = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);
			roleReport.put("u9uid", HY_UserInfoVo.userId);
			roleReport.put("role_id", gameRoleInfo.getRoleId());
			roleReport.put("role_name", gameRoleInfo.getRoleName());
			roleReport.put("role_level",gameRoleInfo.getRoleLevel()); 
			roleReport.put("zone_id",gameRoleInfo.getZoneId());
			roleReport.put("zone_name",gameRoleInfo.getZoneName());
			// String concatenation turns the balance into text for the form, e.g. 120 becomes
			// "120".
			roleReport.put("balance",gameRoleInfo.getBalance()+"");
			roleReport.put("vip",gameRoleInfo.getVip());
			roleReport.put("party_name",gameRoleInfo.getPartyName()); 
			mHttpUtils.doPost(mContext,url,roleReport, this,channel_parser);
		}
	}
	
	@Override
	public void urlRequestStart(CallBackResult result) {
		isRunning = true;
	}

	@Override
	public void urlRequestEnd(CallBackResult result) {
		HY_Log.d("result:" + result);
		isRunning = false;
		// When result or result.obj is null, neither onSuccess nor onFailed is called.
		if (result != null && result.obj != null) {			
			try {
				ResponseResultVO resultVO=(ResponseResultVO)result.obj;
				// Any nonzero status is reported as a failure with the status as text, e.g. status
				// 1 gives onFailed("1", message); status 0 gives onSuccess with no data.
				if (resultVO.status != 0) {
					httpCallback.onFailed(resultVO.status+"", resultVO.message);
				} else{
					httpCallback.onSuccess(null,resultVO.message);
				}
				HY_Log.d("result:" + result.obj.toString());
			} catch (Exception e) {
				HY_Log.e("网络异常，请稍后再试"+e.toString());
				// A reply object that is not a ResponseResultVO, or an exception thrown from the
				// callback itself, ends here with the fixed code 9999.
				httpCallback.onFailed( "9999","上传异常");
			}
		}
	}

	@Override
	public void urlRequestException(CallBackResult result) {
		isRunning = false;
		HY_Log.e("urlRequestException:" + result.url + ","
				+ result.param + "," + result.backString);
		httpCallback.onFailed( "9999","上传异常");
	}
}
