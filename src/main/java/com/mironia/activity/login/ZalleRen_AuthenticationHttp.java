/*
 * Sends the login-authorisation request and, on success, builds a new ZalleRen_User from the
 * response and installs it as ZalleRen_SDK.mUser. startWork stores the activity and callback, then
 * posts through ZalleRen_HttpUtils with this object as the listener, so startWork must run before
 * any callback method. Every outcome ends in one httpCallback call, except an end that has no
 * parsed object, which reports nothing.
 */
package com.mironia.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mironia.manager.ZalleRen_AccountInfo;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.CallBackResult;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.net.HY_UserInfoParser;
import com.mironia.net.ResponseResultVO;
import com.mironia.net.UrlRequestCallBack;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 用户授权请求
 */
public class ZalleRen_AuthenticationHttp implements UrlRequestCallBack {

    private ZalleRen_HttpCallback httpCallback;
    /**
     * Becomes true only in urlRequestStart and false on end or exception; startWork returns early
     * while it is true.
     */
    public boolean isRunning = false;
    /**
     * Kept for the toast shown in urlRequestException.
     */
    private Activity mActivity;
    private ProgressDialog mProgress;
    private ZalleRen_User mUser;
    private ZalleRen_HttpUtils mHttpUtils = new ZalleRen_HttpUtils();

    /**
     * Posts a login-authorisation request and skips it while one is running. A null requestParams is
     * built from user; otherwise requestParams is sent as given and user is not read.
     */
    public void startWork(Activity activity, String url, ZalleRen_AccountInfo user, Map<String, String> requestParams, ZalleRen_HttpCallback httpCallback) {
        if (this.isRunning) { // 如果请求在进行中
            return;
        }

        this.httpCallback = httpCallback;
        this.mActivity = activity;

        HY_UserInfoParser parser = new HY_UserInfoParser();
        // 提交服务器登录授权
        if (requestParams == null) {
            requestParams = ZalleRen_HttpUtils.getLoginInfoRequest(this.mActivity, user);
        }
        this.mHttpUtils.doPost(activity, url, requestParams, this, parser);
    }

    @Override
    public void urlRequestStart(CallBackResult result) {
        isRunning = true;
    }

    @Override
    public void urlRequestEnd(CallBackResult result) {
        HY_Log.d("result:" + result.toString());
        this.isRunning = false;
        if (mProgress != null) {
            HY_ProgressUtil.dismiss(mProgress);
            mProgress = null;
        }
        try {
            if (result != null && result.obj != null) {
                ResponseResultVO resultObj = (ResponseResultVO) result.obj;
                // A nonzero status passes the server's code and message through and leaves
                // ZalleRen_SDK.mUser unchanged.
                if (resultObj.status != 0) {
                    this.httpCallback.onFailed(resultObj.status + "", resultObj.message);
                } else {
                    JSONObject obj = new JSONObject(resultObj.data);
                    // Any missing key among guid, username, uid, token and mobile throws and is
                    // reported as code "1". Only a fully filled user replaces ZalleRen_SDK.mUser.
                    this.mUser = new ZalleRen_User();
                    this.mUser.setUserId(obj.getString("guid"));
                    this.mUser.setUserName(obj.getString("username"));
                    this.mUser.setUid(obj.getString("uid"));
                    this.mUser.setToken(obj.getString("token"));
                    this.mUser.setMobile(obj.getString("mobile"));
                    HY_Log.d("token received");
                    // Later requests such as ZalleRen_GetUserInfo read guid and token from here.
                    ZalleRen_SDK.mUser = this.mUser;
                    this.httpCallback.onSuccess(this.mUser, resultObj.data);
                }
                HY_Log.d("result:" + result.obj.toString());
            }
        } catch (Exception e) {
            // Also covers data that is not a JSON object at all, reported with the same code as a
            // missing key.
            HY_Log.e("网络异常，请稍后再试" + e.toString());
            this.httpCallback.onFailed("1", "登录异常");
        }
    }

    @Override
    public void urlRequestException(CallBackResult result) {
        isRunning = false;
        HY_Log.e("urlRequestException:" + result.url + "," + result.param + "," + result.backString);
        // Unlike the end path, a transport failure also shows a toast, using the activity stored
        // by startWork.
        HY_ToastUtils.show(this.mActivity, "网络异常，请稍后再试");
        this.httpCallback.onFailed("1", "登录异常");
        if (mProgress != null) {
            HY_ProgressUtil.dismiss(mProgress);
            mProgress = null;
        }
    }
}
