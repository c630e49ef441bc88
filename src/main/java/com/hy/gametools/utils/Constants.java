/*
 * Holds the SDK's server endpoints and config names as mutable static strings. The three active
 * host fields, one per backend, are filled in elsewhere, often with one of the named host sets.
 * initURL then builds each endpoint by appending a fixed path to one of them.
 */
package com.hy.gametools.utils;

public class Constants {

    public static final String SPLASH_PIC_ASSETS = "splash_photo";//启动图片资源id名称

    /**
     * Active hosts: URL_HOST serves login, pay and verification; U9API_URL_HOST serves init, pay
     * check and role report; API_URL_HOST serves the QQ VIP URL.
     */
    public static String URL_HOST = "";
    public static String U9API_URL_HOST = "";
    public static String API_URL_HOST = "";
    public static String URL_HOST_SZ = "http://sz-main.example";
    public static String U9API_URL_HOST_SZ = "http://sz-main.example";
    public static String API_URL_HOST_SZ = "http://sz-api.example";
    public static String URL_HOST_GF = "http://gf-main.example";
    public static String U9API_URL_HOST_GF = "http://gf-gateway.example";
    public static String API_URL_HOST_GF = "http://gf-api.example";
    public static String URL_HOST_TEST = "http://test-main.example";
    public static String URL_HOST_GZ_TEST = "http://test-gz.example";

    /**
     * Full endpoint URLs, filled only by initURL.
     */
    public static String URL_LOGIN = "";
    public static String URL_CHECK_LOG = "";
    public static String URL_PAY = "";
    public static String URL_PAY_CALLBACK = "";
    public static String URL_CHECKLOGIN = "";
    public static String URL_CHECK_USER = "";
    public static String URL_ROLE_REPORT = "";
    public static String U9_INIT = "";
    public static String U9_QQVIP = "";
    public static String GAME_IS_AUTHENTICATION = "";//玩家是否需要验证
    public static String GAME_SEND_CODE = "";//发送验证码
    public static String GAME_VERIFICATION_PHONE = "";//绑定验证
    public static String GAME_GET_CS_PARAMS = "";//获取用户信息
    public static String HY_GAME_CONFIG = "hy_game.json";
    /**
     * Debug switch held as a string, not a boolean.
     */
    public static String isDebug = "false";

    public static String HY_SDK_VERSION = "1.4.0";

    /**
     * Joins the current host values once, so the hosts must be set before the call, and initURL
     * must run again if they change. For example, with API_URL_HOST holding API_URL_HOST_GF's
     * value, U9_QQVIP becomes that host followed by /qqvip/getUrl.
     */
    public static void initURL(int mode) {
        URL_CHECK_USER = U9API_URL_HOST + "/u9/checkPay";
        URL_ROLE_REPORT = U9API_URL_HOST + "/user/roleReport";
        U9_INIT = U9API_URL_HOST + "/u9/init";
        U9_QQVIP = API_URL_HOST + "/qqvip/getUrl";

        // Every endpoint from here down is built from URL_HOST.
        URL_LOGIN = URL_HOST + "/login/loginRequest";
        URL_CHECKLOGIN = URL_HOST + "/validateLogin/index";
        URL_PAY = URL_HOST + "/payRequest/payRequest";
        URL_PAY_CALLBACK = URL_HOST + "/payNotify/channelPayNotify";
        GAME_IS_AUTHENTICATION = URL_HOST + "/verifyMobile/checkVerify";
        GAME_SEND_CODE = URL_HOST + "/verifyMobile/sendCode";
        GAME_VERIFICATION_PHONE = URL_HOST + "/verifyMobile/verify";
        GAME_GET_CS_PARAMS = URL_HOST + "/user/getU9UserInfo";
        URL_CHECK_LOG = URL_HOST + "/u9/checkLogin";
    }

}
