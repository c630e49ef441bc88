/*
 * Reports the active network's type through ConnectivityManager. A missing service, no active
 * network and a network that is not connected all collapse into -1, so callers such as
 * Utils.isNetworkConnected test a single value.
 */
package com.tallaro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态 */
public class NetUtil {

    /**
     * @return -1 无可用网络；否则为 ConnectivityManager 的网络类型（0 移动网络，1 WiFi ...）
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
