/*
 * Asks the pay-check endpoint for one order's status and turns the reply into a
 * ZalleRen_HttpCallback call. startWork stores the caller's activity and callback, then posts
 * order_id to HY_Constants.URL_CHECKPAY through ZalleRen_HttpUtils with this object as listener.
 * The HTTP layer answers through urlRequestStart, then urlRequestEnd or urlRequestException. The
 * callback is kept in a field, so one instance serves one request at a time.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.CallBackResult;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.net.HY_UserInfoParser;
import com.mironia.net.ResponseResultVO;
import com.mironia.net.ResultJsonParse;
import com.mironia.net.UrlRequestCallBack;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ZalleRen_GetPayResult implements UrlRequestCallBack {

    private ZalleRen_HttpUtils mHttpUtils;

    private ProgressDialog mProgress;

    private ZalleRen_User mUser;

    private ZalleRen_HttpCallback httpCallback;

    private Activity mActivity;

    /**
     * Goes true in urlRequestStart and false at end or on an exception; while it is true,
     * startWork does nothing and the new callback is never called.
     */
    public boolean isRunning = false;

    public ZalleRen_GetPayResult() {
        this.mHttpUtils = new ZalleRen_HttpUtils();
    }

    public void startWork(Activity mContext,String order_id,ZalleRen_HttpCallback httpCallback) {
        if (!isRunning) {
            this.httpCallback=httpCallback;
            this.mActivity=mContext;

            ResultJsonParse parser = new HY_UserInfoParser();
            Map<String, String> pay = new HashMap<String, String>();
            pay.put("order_id", order_id);
            HY_Log.d("check_pay"+HY_Constants.URL_CHECKPAY);
            this.mHttpUtils.doPost(mContext,HY_Constants.URL_CHECKPAY, pay, this, parser);
        }
    }

    @Override
    public void urlRequestStart(CallBackResult result) {
        this.isRunning = true;
    }

    @Override
    public void urlRequestEnd(CallBackResult result) {
        this.isRunning = false;
        if(mProgress!=null){
            HY_ProgressUtil.dismiss(mProgress);
            mProgress=null;
        }
        try {
            // Status 0 means success and passes the data string on; any other status is forwarded
            // as its decimal text with the server message. A null result or obj produces no
            // callback at all.
            if (result != null && result.obj != null) {
                ResponseResultVO resultVO = (ResponseResultVO) result.obj;
                HY_Log.d("result:" + resultVO.toString());
                if (resultVO.status != 0) {
                    httpCallback.onFailed(""+resultVO.status,resultVO.message);
                }else{
                    httpCallback.onSuccess(mUser,resultVO.data);
                }
            }
        } catch (Exception e) {
            HY_Log.e("网络异常，请稍后再试"+e.toString());
            httpCallback.onFailed("1","网络异常,请稍后再试");
        }
    }
    @Override
    public void urlRequestException(CallBackResult result) {
        this.isRunning = false;
        HY_Log.e("urlRequestException:"+result.url+","+result.param+","+result.backString);
        // Shows a toast, then reports code "1" the same way as the catch in urlRequestEnd.
        HY_ToastUtils.show(mActivity, "网络异常，请稍后再试");
        httpCallback.onFailed("1","网络异常,请稍后再试");
        if(mProgress!=null){
            HY_ProgressUtil.dismiss(mProgress);
            mProgress=null;
        }
    }
}
