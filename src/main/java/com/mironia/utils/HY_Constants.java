/*
 * Global SDK settings held in public static fields: identifiers, feature flags and endpoint URLs.
 * The URLs start empty and get their values only from initURL, so initURL must run before any
 * request reads them. The flags are also rewritten at runtime; for example, ZalleRen_PhoneHttp
 * sets OPEN_REAL_NAME_AUTH from server replies. Because every field is public and static, any code
 * in the process can change a value and every later reader sees it.
 */
package com.mironia.utils;

/**
 * SDK 常量与接口地址
 */
public class HY_Constants {

    public static String APPID;             // 游戏号
    public static String CHANNEL_CODE;      // 渠道号
    public static String CHANNEL_ID;        // 子渠道号
    public static String PLAN_ID;           // 计划号
    public static String HY_SDK_VERSION_CODE = "1.4.0";
    /**
     * Stored as text; ZalleRen_PhoneHttp overwrites it whenever a reply carries
     * open_real_name_auth.
     */
    public static String OPEN_REAL_NAME_AUTH = "0";     // 1 = 开启实名认证
    public static String OPEN_ONLY_MOBILE_REG = "0";    // 1 = 只用手机注册登录
    public static boolean isHideHyInfo = false;         // 隐藏平台信息
    public static String realNameJson;

    public static String URL_INIT = "";
    public static String URL_IMEI_CHANGE_UPLOAD = "";
    public static String URL_LOGIN = "";
    public static String URL_ONEKEYREGISTER = "";
    public static String URL_REGISTER = "";
    public static String URL_REVISE_PSD = "";
    public static String URL_PHONE_GET = "";
    public static String URL_PHONE_LOGIN = "";
    public static String URL_RESETPASS_PHONE = "";
    public static String URL_SUPER_ADMIN = "";
    public static String URL_BIND_PHONE = "";
    public static String URL_CHANGE_MOBILE = "";
    public static String URL_CHECK_TOKEN = "";
    public static String URL_LOGOUT = "";
    public static String URL_REAL_NAME = "";
    public static String URL_QYCS_HY = "";          // 客服
    public static String URL_GETSERVER = "";        // 用户信息
    public static String URL_XINYAO_VIP = "";
    public static String URL_CSURL_GAME = "";
    public static String URL_UPLOAD_AVATAR = "";
    public static String URL_CHECKPAY = "";
    public static String URL_GAMECENTER = "";       // 收银台
    public static String URL_CS_REPORT = "";

    /**
     * Each URL is the host plus a fixed path; for example, host "base" gives URL_LOGIN
     * "base/user/login". The host should not end with a slash, or each URL gets a double slash.
     * ZalleRen_Login_Authentication keeps only the scheme and authority of URL_QYCS_HY. Calling
     * initURL again overwrites every URL with the new host.
     */
    public static void initURL(String host) {
        URL_INIT = host + "/sdk/init";
        URL_IMEI_CHANGE_UPLOAD = host + "/sdk/imeiChange";
        URL_LOGIN = host + "/user/login";
        URL_ONEKEYREGISTER = host + "/user/oneKeyRegister";
        URL_REGISTER = host + "/user/register";
        URL_REVISE_PSD = host + "/user/revisePassword";
        URL_PHONE_GET = host + "/sms/getCode";
        URL_PHONE_LOGIN = host + "/user/phoneLogin";
        URL_RESETPASS_PHONE = host + "/user/resetPassword";
        URL_SUPER_ADMIN = host + "/user/adminLogin";
        URL_BIND_PHONE = host + "/user/bindPhone";
        URL_CHANGE_MOBILE = host + "/user/changeMobile";
        URL_CHECK_TOKEN = host + "/user/checkToken";
        URL_LOGOUT = host + "/user/logout";
        URL_REAL_NAME = host + "/user/realName";
        URL_QYCS_HY = host + "/cs/index";
        URL_GETSERVER = host + "/user/info";
        URL_XINYAO_VIP = host + "/user/vip";
        URL_CSURL_GAME = host + "/cs/gameParams";
        URL_UPLOAD_AVATAR = host + "/user/uploadAvatar";
        URL_CHECKPAY = host + "/pay/check";
        URL_GAMECENTER = host + "/pay/cashier";
        URL_CS_REPORT = host + "/cs/roleReport";
    }
}
