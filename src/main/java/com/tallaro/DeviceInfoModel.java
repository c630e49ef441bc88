/*
 * Reads device facts for the getDeviceInfo reply: screen size, OS release, model, ANDROID_ID and
 * manifest meta-data. The singleton is created eagerly and holds no state, so every call reads the
 * live value from the framework.
 */
package com.tallaro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/** 设备信息（发给游戏的 getDeviceInfo 用） */
public class DeviceInfoModel {
    private static final DeviceInfoModel instance = new DeviceInfoModel();

    private DeviceInfoModel() {
    }

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    /** 屏幕分辨率：[0] 宽，[1] 高（像素） */
    public int[] getResolution(Activity activity) {
        // Uses the resources' current display metrics, so the pair follows the present
        // orientation; a 1080x2400 portrait screen yields [1080, 2400].
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 系统版本，如 "15" */
    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    /** 机型 */
    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Static, unlike the other getters, so callers reach it through the class rather than through
     * getInstance.
     */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** application 下 &lt;meta-data&gt; 的值（按字符串），没有时返回 "" */
    public String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type comes back through String.valueOf, so an integer 100 becomes
            // "100"; a missing Bundle or a missing key gives "".
            Object value = ai.metaData == null ? null : ai.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
