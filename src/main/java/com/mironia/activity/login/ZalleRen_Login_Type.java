/*
 * Integer codes sent as the type extra to the login Activity to choose which screen or step it
 * shows, for example LOGIN_COMMON when going back from registration and AUTHENTICATION for
 * real-name checks. The values are not in declaration order, so a new code must avoid every
 * existing number.
 */
package com.mironia.activity.login;

public class ZalleRen_Login_Type {


    public static final int INIT = 6;
    public static final int SHOW = 7;
    public static final int CHECK_TOKEN = 14;
    public static final int LOGIN_COMMON = 0;// 普通登陆
    public static final int LOGIN_QUICK = 3;// 快速登陆
    public static final int LOGIN_PHONE = 4;// 手机快速登陆
    public static final int REGISTER = 1;// 用户注册
    public static final int REGISTER_QUICK = 8;// 快速注册
    public static final int PASSWORD = 2;// 找回密码
    public static final int BIND_TOAST = 9;
    public static final int BIND_PHONE = 10;// 绑定手機
    public static final int PASSWORD_PHONE = 11;// 重置密碼
    public static final int PRODUCT_INFORMATION = 12;
    public static final int QUITE_GAME = 13;
    public static final int AUTHENTICATION = 15;// 实名认证登陆
    public static final int AUTHENTICATION_FLOAT = 16;// 实名认证参数登陆


    public static final int CHANGE_BIND_PHONE = 17;// 更改绑定手机
    public static final int CHANGE_BIND_PHONE2 = 18;// 绑定新手机


    public static final int LOGOUT = 5;//登出

}
