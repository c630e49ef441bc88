/*
 * Sends a login request and, on success, builds a ZalleRen_User from the reply, stores it in the
 * static ZalleRen_SDK.mUser and passes it to the caller's callback. startWork posts through
 * ZalleRen_HttpUtils with this object as listener, and the HTTP layer answers through
 * urlRequestStart, then urlRequestEnd or urlRequestException. Every failure path reports onFailed
 * with a code and message.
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
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_ProgressUtil;
import com.mironia.utils.HY_ToastUtils;

import java.util.Map;

import org.json.JSONObject;

public class ZalleRen_LoginHttp implements UrlRequestCallBack {

    private ZalleRen_HttpUtils mHttpUtils;
    private ProgressDialog mProgress;
    private ZalleRen_User mUser;
    private ZalleRen_HttpCallback httpCallback;
    private Activity mActivity;

    /**
     * Set in urlRequestStart and cleared at end or on an exception; while it is true, startWork
     * ignores new calls and their callbacks never fire.
     */
    public boolean isRunning = false;

    public ZalleRen_LoginHttp() {
        this.mHttpUtils = new ZalleRen_HttpUtils();
    }

    /**
     *
     * @param mContext Activity
     * @param url requestUrl
     * @param account accountInfo
     * @param requestparams customRequestParams
     * @param httpCallback result callback
     */
    public void startWork(Activity mContext, final String url, ZalleRen_AccountInfo account, Map<String, String> requestparams, ZalleRen_HttpCallback httpCallback) {
        if (!isRunning) {
            this.httpCallback=httpCallback;
            this.mActivity=mContext;

            HY_UserInfoParser parser = new HY_UserInfoParser();
            // A null map is built from the account by getLoginInfoRequest; a supplied map is sent
            // as given and the account is not used.
            if(requestparams == null){
                requestparams =ZalleRen_HttpUtils.getLoginInfoRequest(mActivity,account);
            }

            this.mHttpUtils.doPost(mContext,url, requestparams,this,parser);
        }
    }

    @Override
    public void urlRequestStart(CallBackResult result) {
        this.isRunning = true;
    }

    @Override
    public void urlRequestEnd(CallBackResult result) {
        HY_Log.d("result:" + result);
        this.isRunning = false;
        if(mProgress!=null){
            HY_ProgressUtil.dismiss(mProgress);
            mProgress=null;
        }
        try {
            if (result != null && result.obj != null) {
                ResponseResultVO resultVO = (ResponseResultVO) result.obj;
                // Status 0 is success; any other status is passed on as its decimal text with the
                // server message.
                if (resultVO.status != 0) {
                    httpCallback.onFailed(""+resultVO.status,resultVO.message);
                }else{
                    // The data must be a JSON object with guid, username, uid, token and mobile.
                    // getString throws for any missing key, which reaches the outer catch and
                    // reports onFailed("1", ...) with no user stored.
                    JSONObject jo=new JSONObject(resultVO.data);
                    mUser=new ZalleRen_User();

                    mUser.setUserId(jo.getString("guid"));
                    mUser.setUserName(jo.getString("username"));
                    mUser.setUid(jo.getString("uid"));
                    mUser.setToken(jo.getString("token"));
                    mUser.setMobile(jo.getString("mobile"));
                    HY_Log.d("token set:"+(mUser.getToken()!=null));
                    // Stored statically before the callback runs, so SDK code such as the pay page
                    // can read this user's id and token.
                    ZalleRen_SDK.mUser=mUser;
                    //mark:此处为SDK获取是否开启实名认证
                    try {
                        HY_Constants.OPEN_REAL_NAME_AUTH= jo.getString("open_real_name_auth");
                        HY_Log.i("OPEN_REAL_NAME_AUTH:"+HY_Constants.OPEN_REAL_NAME_AUTH);
                    }catch(Exception e){
                        HY_Log.e("open_real_name_auth_error:"+e.toString());
                        e.printStackTrace();
                    }
                    httpCallback.onSuccess(mUser,resultVO.data);
                }
                HY_Log.d("result:" + result.obj.toString());
            }
        } catch (Exception e) {
            HY_Log.e("网络异常，请稍后再试"+e.toString());
            httpCallback.onFailed("1","登录异常");
        }
    }

    @Override
    public void urlRequestException(CallBackResult result) {
        this.isRunning = false;
        HY_Log.e("urlRequestException:"+result.url+","+result.param+","+result.backString);
        HY_ToastUtils.show(mActivity, "网络异常，请稍后再试");
        // A transport error always reports code "1" after a toast, whatever the cause.
        httpCallback.onFailed("1","登录异常");
        if(mProgress!=null){
            HY_ProgressUtil.dismiss(mProgress);
            mProgress=null;
        }
    }
}
