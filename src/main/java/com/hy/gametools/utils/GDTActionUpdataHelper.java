/*
 * Static report hooks for app start, paid orders and completed orders. Every method body here is
 * empty, so calling them has no effect.
 */
package com.hy.gametools.utils;

import android.app.Activity;
import android.content.Context;

public class GDTActionUpdataHelper {
    private static boolean isInit = false;

    public static void initGDTActionSDK(Context context){}

    //订单完成
    public static void completeOrderAction(String goodsName){}

    public static void appStartAction(Activity mActivity){}

    //付费订单
    public static void purChaseAction(String goodsName, String price, String userId){}

    //付费订单
    public static void purChaseAction(String goodsName, String price){}

}
