/*
 * Sends the init request and reconciles the device identifiers held in several places. startWork
 * builds the form from ZalleRen_HttpUtils.getHYHttpRequest plus location, network and phone fields
 * from HY_SimResolve, then posts it with this object as the callback. On a zero status,
 * urlRequestEnd reads imei and device from the response data and reads the cached copies from
 * key/value storage and from files. It then lets initU9Device choose one value for each and write
 * it back, and only after that reports onSuccess. isRunning keeps a second startWork from posting
 * while a request is in flight.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.hy.gametools.utils.HY_SimResolve;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.net.CallBackResult;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.net.HY_UserInfoParser;
import com.mironia.net.ResponseResultVO;
import com.mironia.net.ResultJsonParse;
import com.mironia.net.UrlRequestCallBack;
import com.mironia.utils.HY_Log;
import com.mironia.utils.HY_Utils;

import java.util.Map;

import org.json.JSONObject;

public class HY_LoginInit_Http implements UrlRequestCallBack {
    /**
     * Set in urlRequestStart, not in startWork, so it only blocks once the HTTP layer has reported
     * the start. It is cleared on both normal end and exception.
     */
    public boolean isRunning = false;
    private ZalleRen_HttpCallback httpCallback;
    private Activity mActivity = null;
    private ZalleRen_HttpUtils mHttpUtils = null;

    /**
     * Candidate values for the device id and the imei from three sources: file, key/value storage
     * and server response. An empty string means the value is not available.
     */
    private String deviceFile = "";
    private String deviceStorage = "";
    private String deviceWeb = "";

    private String imeiFile = "";
    private String imeiStorage = "";
    private String imeiWeb = "";

    public HY_LoginInit_Http() {
        mHttpUtils = new ZalleRen_HttpUtils();
    }

    /**
     * 开始联网
     */
    public void startWork(Activity mContext, String url, ZalleRen_HttpCallback callback) {
        // A call made while a request is in flight is dropped silently, and its callback is never
        // invoked.
        if (isRunning) {
            return;
        }

        // Kept for the asynchronous callbacks; a new startWork on the same instance replaces both.
        httpCallback = callback;
        mActivity = mContext;

        ResultJsonParse channel_parser = new HY_UserInfoParser();
        Map<String, String> map = ZalleRen_HttpUtils.getHYHttpRequest(mActivity);

        map.put("mac", HY_SimResolve.macAddress);
        map.put("coordinate_lat", HY_SimResolve.latitude + "");
        map.put("coordinate_lng", HY_SimResolve.longitude + "");
        // type is always sent as "0" from this path.
        map.put("type", 0 + "");
        map.put("mobile", HY_SimResolve.phoneNum);
        map.put("tel_op", HY_SimResolve.spType);
        map.put("brand_desc", HY_SimResolve.model);

        mHttpUtils.doPost(mContext, url, map, this, channel_parser);

    }

    @Override
    public void urlRequestStart(CallBackResult result) {
        isRunning = true;
    }

    @Override
    public void urlRequestEnd(CallBackResult result) {
        // A non-zero status is passed on as-is with the server message. Any exception in the
        // block, including a JSON parse failure of data or one thrown by the success callback,
        // ends in onFailed("9999"). When result or result.obj is null, neither callback runs.
        HY_Log.d("result:" + result);
        isRunning = false;
        try {
            if (result != null && result.obj != null) {
                ResponseResultVO resultVO = (ResponseResultVO) result.obj;
                if(resultVO.status!=0){
                    httpCallback.onFailed(resultVO.status+"",resultVO.message);
                }else{
                    JSONObject data = new JSONObject(resultVO.data);
                    // Each value is read in its own try, so a missing imei or device key leaves
                    // that value unchanged while the others still load.
                    try {
                        imeiWeb = data.getString("imei");
                    } catch (Exception e) {
                        HY_Log.e("imei号返回异常:" + e.toString());
                    }

                    try {
                        deviceWeb = data.getString("device");
                    } catch (Exception e) {
                        HY_Log.e("device:返回异常:" + e.toString());
                    }

                    try {
                        // Both storage reads share one try, so if the device read throws, the imei
                        // read is skipped.
                        deviceStorage = HY_Utils.getData(mActivity, "u9device",	"");
                        imeiStorage = HY_Utils.getData(mActivity, "u9imei",	"");

                    } catch (Exception e) {
                        e.printStackTrace();
                        HY_Log.e("u9设备信息(存储)获取失败:" + e.toString());
                    }

                    try {
                        deviceFile = HY_Utils.getFile("u9device.txt");
                    } catch (Exception e) {
                        e.printStackTrace();
                        HY_Log.e("Device--->u9device文件读取失败:" + e.toString());
                    }
                    try {
                        imeiFile = HY_Utils.getFile("u9imei.txt");
                    } catch (Exception e) {
                        e.printStackTrace();
                        HY_Log.e("Device--->u9imei文件读取失败:" + e.toString());
                    }
                    // Must run after all six values are loaded and before onSuccess, because
                    // HY_LoginInit reads HY_SimResolve.imei in its success handler.
                    initU9Device();
                    HY_Log.d("u9imeiWeb:" + imeiWeb + "#u9deviceWeb:" + deviceWeb);
                    HY_Log.d("u9imeiStorage:" + imeiStorage + "#u9deviceStorage:"	+ deviceStorage);
                    HY_Log.d("u9imeiFile:" + imeiFile + "#u9deviceFile:" + deviceFile);
                    // Init produces no user object, so the user argument is null and only the
                    // message is forwarded.
                    httpCallback.onSuccess(null,resultVO.message);
                }
                HY_Log.d("result:" + result.obj.toString());
            }
        } catch (Exception e) {
            HY_Log.e("网络异常，请稍后再试" + e.toString());
            httpCallback.onFailed("9999","初始化异常");
        }
    }
    @Override
    public void urlRequestException(CallBackResult result) {
        // Clears isRunning so that a retry through startWork is accepted.
        isRunning = false;
        HY_Log.e("urlRequestException:" + result.url + "," + result.param + "," + result.backString);
        httpCallback.onFailed("9999","初始化异常");
    }

    /**
     * Chooses one value per identifier and writes it to the places that lacked it. The imei
     * prefers file, then storage, then server; the device id prefers server, then storage, then
     * file. For example, an empty imei file, storage "A" and server "B" gives imei "A", which is
     * copied into the file. If every source is empty, the shared field is left untouched.
     */
    private void initU9Device() {
        if (!TextUtils.isEmpty(imeiFile)) {
            HY_Utils.storageData(mActivity, "u9imei",imeiFile);
            HY_Utils.saveFile("u9imei.txt", imeiFile);
            HY_SimResolve.imei = imeiFile;
        } else if (!TextUtils.isEmpty(imeiStorage)) {
            HY_Utils.saveFile("u9imei.txt", imeiStorage);
            HY_SimResolve.imei = imeiStorage;
        } else if (!TextUtils.isEmpty(imeiWeb)) {
            HY_Utils.saveFile("u9imei.txt", imeiWeb);
            HY_Utils.storageData(mActivity, "u9imei",imeiWeb);
            HY_SimResolve.imei = imeiWeb;
        }

        // Because the server value comes first here, a device id returned by the server replaces
        // both cached copies.
        if (!TextUtils.isEmpty(deviceWeb)) {
            HY_Utils.saveFile("u9device.txt", deviceWeb);
            HY_Utils.storageData(mActivity, "u9device",	deviceWeb);
            HY_SimResolve.deviceId = deviceWeb;
        } else if (!TextUtils.isEmpty(deviceStorage)) {
            HY_Utils.saveFile("u9device.txt", deviceStorage);
            HY_SimResolve.deviceId = deviceStorage;
        } else if(!TextUtils.isEmpty(deviceFile)){
            HY_Utils.storageData(mActivity, "u9device",	deviceFile);
            HY_Utils.saveFile("u9device.txt", deviceFile);
            HY_SimResolve.deviceId = deviceFile;
        }
        HY_Log.d("imei:" +HY_SimResolve.imei);
        HY_Log.d("deviceId:" +HY_SimResolve.deviceId);
    }

}
