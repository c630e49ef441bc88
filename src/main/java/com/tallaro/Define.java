/*
 * Compile-time String constants that name the callNative message types. The same strings travel in
 * both directions between the game and the native side, so renaming one changes what the game must
 * send and also what it receives back.
 */
package com.tallaro;

/**
 * callNative 消息的 type 值（游戏发来的请求与原生回给游戏的消息共用）。
 * 不得与 MainActivity 直接写死的类型（"StartGame"、"loginoff"、"reloadGame"、"hide_logo"、"need_up" 等）重名。
 */
public class Define {
    public static final String CALL_NATIVE_EXIT = "exit";
    public static final String CALL_NATIVE_GET_DEVICE_INFO = "getDeviceInfo";
    public static final String CALL_NATIVE_SDK_SUBMIT_DATA = "submitData";
    public static final String CALL_NATIVE_SDK_PAY = "pay";
    public static final String CALL_NATIVE_SDK_CHECK_NETWORK = "checkNetwork";
    public static final String CALL_NATIVE_SDK_CHECK_MEMORY = "checkMemory";
    public static final String CALL_NATIVE_SDK_SWITCH = "sdkSwitch";
    public static final String CALL_NATIVE_SDK_LOGOUT = "sdkLogout";
    public static final String CALL_NATIVE_SDK_LOGIN = "sdkLogin";
}
