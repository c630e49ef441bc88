/*
 * Runs a payment in two steps: doPlay asks the app server to create an order for the logged-in
 * user, and only a successful CREATE_ORDER reply leads startPlayAfter to hand that order to
 * ZalleRen_SDK's web payment. The outer manager and the inner HY_HttpInfoTask share mPayParams,
 * mProgress and mPayCallBack. The server-issued order id overwrites the one in mPayParams before
 * the SDK call. The flow is doPlay, then startWork and doPost, then urlRequestStart and
 * urlRequestEnd, and finally startPlayAfter.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.hy.gametools.utils.CallBackResult;
import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.GDTActionUpdataHelper;
import com.hy.gametools.utils.HY_Log;
import com.hy.gametools.utils.HY_ToastUtils;
import com.hy.gametools.utils.HY_UserInfoVo;
import com.hy.gametools.utils.HttpUtils;
import com.hy.gametools.utils.ProgressUtil;
import com.hy.gametools.utils.ResponseResultVO;
import com.hy.gametools.utils.ResultJsonParse;
import com.hy.gametools.utils.TransType;
import com.hy.gametools.utils.UrlRequestCallBack;
import com.mironia.manager.ZalleRen_PayParams;
import com.mironia.manager.ZalleRen_PlayCallBack;
import com.mironia.manager.ZalleRen_SDK;

import java.util.Map;

/**
 * 支付管理
 */
public class HY_GamePlayManager {
	private static final String TAG ="HY";
	private Activity mActivity;
	private ProgressDialog mProgress;
	private String playUrl;
	/**
	 * A fresh task is created on each doPlay call.
	 */
	private HY_HttpInfoTask mOrderTask;
	/**
	 * Shared with the inner task, whose success path replaces its orderId with the one returned by
	 * the server.
	 */
	private HY_PayParams mPayParams;
	/**
	 * Receives 0 on success, 1 on any order or payment failure, and 2 on cancel.
	 */
	private HY_PayCallBack mPayCallBack;
	
	/**
	 * The url is only passed to the SDK as its pay URL; the order request itself goes to
	 * Constants.URL_PAY.
	 */
	public HY_GamePlayManager(Activity mContext,HY_PayParams payParams,String url,HY_PayCallBack payCallBack){
		this.mActivity=mContext;
		this.mPayParams=payParams;
		this.mPayCallBack=payCallBack;
		this.playUrl=url;
	}
	
	public void doPlay() {
		HY_Log.d(TAG, ".....请求应用服务器，开始play:"+HY_UserInfoVo.userId);
		HY_Log.i("u9id:"+HY_UserInfoVo.userId);
		// The global userId must be non-empty, otherwise only a toast is shown and mPayCallBack is
		// never called.
		if(!TextUtils.isEmpty(HY_UserInfoVo.userId)){
			this.mOrderTask = new HY_HttpInfoTask();
			mOrderTask.startWork(mActivity, 2, "");
		}else{
			HY_ToastUtils.show(mActivity, "请登录账号");
		}
    }

	
	/**
	 * This must run after the order reply, since orderId is read from mPayParams only after the
	 * server sets it.
	 */
	private void startPlayAfter(Activity activity){
		HY_Log.d(TAG, "调用play，已经获取到参数。。。。。。。。。");
		HY_Log.i("u9id:"+HY_UserInfoVo.channelUserId);
		final int money = mPayParams.getAmount();
		final String productName = mPayParams.getProductName();
		final String orderId = mPayParams.getOrderId();

		final ZalleRen_PayParams sdkPayParams = new ZalleRen_PayParams();
		sdkPayParams.setGameOrderId(orderId);
		sdkPayParams.setAmount(money);
		sdkPayParams.setU9Uid(HY_UserInfoVo.userId);
		sdkPayParams.setProductName(productName);
		sdkPayParams.setPayUrl(playUrl);
		sdkPayParams.setBody(mPayParams.getBody());
		sdkPayParams.setAppExtInfo(mPayParams.getAppExtInfo());
		// The SDK outcome is mapped to callback codes 0, 1 and 2, and each outcome also shows a
		// toast.
		new ZalleRen_SDK().playWeb(mActivity, sdkPayParams, new ZalleRen_PlayCallBack() {

			@Override
			public void onPaySuccess() {
				HY_ToastUtils.show(mActivity, "支付成功");
				mPayCallBack.onPayCallback(0, "支付成功");
				// The purchase action is reported only on success, with the amount passed as a
				// decimal string, e.g. 600 becomes "600".
				GDTActionUpdataHelper.purChaseAction(sdkPayParams.getProductName(), String.valueOf(sdkPayParams.getAmount()));
				HY_Log.d("play成功");
			}
			
			@Override
			public void onPayFaile(int retCode, String msg) {
				HY_ToastUtils.show(mActivity, "支付失败");
				mPayCallBack.onPayCallback(1, "支付失败");
				HY_Log.d("play失败");
			}
			
			@Override
			public void onPayCancel() {
				HY_ToastUtils.show(mActivity, "支付结束");
				mPayCallBack.onPayCallback(2, "支付取消");
				HY_Log.d("play取消");
			}
		});
	}
	
	/**
	 * This is a non-static inner class, so its callbacks can read and modify the outer manager's
	 * payment state.
	 */
	class HY_HttpInfoTask implements UrlRequestCallBack{
		private HttpUtils mHttpUtils;
		private Activity mActivity;
		public boolean isRunning = false;
		private static final String TAG = "HY";

		public HY_HttpInfoTask(){
			this.mHttpUtils = new HttpUtils();
		}

		public void startWork(Activity mActivity, int state, String token) {
			// isRunning is set by urlRequestStart and cleared on end or exception, so a second
			// start on the same task during a request is only logged.
			if (!this.isRunning) {
				this.mActivity = mActivity;
				ResultJsonParse channel_parser = new HY_UserInfoParser();
				HY_UserInfoVo mUserInfoVo=new HY_UserInfoVo();
				mUserInfoVo.setUserId(HY_UserInfoVo.userId);
				Map<String, String> map = HttpUtils.getPayInfoRequest(mPayParams,mUserInfoVo);
				// This extra flag is added to the map built from the pay params and user id before
				// posting.
				map.put("IsSwitchPayChannel", "1");
				this.mHttpUtils.doPost(mActivity, Constants.URL_PAY, map,
						this, channel_parser);
			} else {
				HY_Log.e("TAG", "登录重新获取工作正在进行");
			}
		}

		@Override
		public void urlRequestStart(CallBackResult result) {
			isRunning = true;
		}

		@Override
		public void urlRequestEnd(CallBackResult result) {
			isRunning = false;
			if (mProgress != null) {
				ProgressUtil.dismiss(mProgress);
				mProgress = null;
			}
			try {
				if (result != null && result.obj != null) {
					ResponseResultVO resultVO = (ResponseResultVO) result.obj;
					// Only a CREATE_ORDER reply with response code "0" proceeds to payment; any
					// other reply reports code 1 with the server's message.
					if (resultVO.transType.equals(TransType.CREATE_ORDER.toString())) {
						HY_Log.d(TAG, "支付接口-->resultCode:"+resultVO.responseCode);
						if(resultVO.responseCode.equals("0")){
							HY_Log.d(TAG, "接口返回success:"+resultVO.message);
							mPayParams.setOrderId(resultVO.orderId);
							startPlayAfter(this.mActivity);
						}else{
							HY_Log.d(TAG, "接口返回fail："+resultVO.message);
							if (mProgress != null) {
								ProgressUtil.dismiss(mProgress);
								mProgress = null;
							}
							mPayCallBack.onPayCallback(1, resultVO.message);
						}
					}else{
						HY_Log.d(TAG, "接口传输不对:"+resultVO.message);
						mPayCallBack.onPayCallback(1, resultVO.message);
					}
				} else {
					mPayCallBack.onPayCallback(1, "订单请求失败");
				}

			} catch (Exception e) {
				HY_Log.e(TAG, "网络异常，请稍后再试" + e.toString());
				mPayCallBack.onPayCallback(1, "订单请求失败");
			}
		}

		@Override
		public void urlRequestException(CallBackResult result) {
			// Clearing the flag here lets the same task start again after a network error.
			isRunning = false;
			HY_Log.e(TAG, "urlRequestException:" + result.url + ","
					+ result.param + "," + result.backString);
			mPayCallBack.onPayCallback(1, "网络异常,请稍后再试:");
			if (mProgress != null) {
				ProgressUtil.dismiss(mProgress);
				mProgress = null;
			}
		}
	}

}
