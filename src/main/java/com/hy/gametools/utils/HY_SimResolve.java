/*
 * Fills static device fields each time getDeviceInfo runs: model, carrier name, IMEI, line number,
 * Wi-Fi MAC and the last network location. A field keeps its previous value (null or 0.0 at first)
 * when a permission is missing or a lookup fails.
 */
package com.hy.gametools.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class HY_SimResolve {
	public static String imei;
	/**
	 * getDeviceInfo never sets this field.
	 */
	public static String deviceId;      // 服务器分配的设备号
	public static String macAddress;
	public static double latitude;
	public static double longitude;
	public static String phoneNum;
	public static String spType;        // 运营商
	public static String model;

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static void getDeviceInfo(Context context) {
		model = Build.MODEL;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		spType = tm.getNetworkOperatorName();
		// Phone state and Wi-Fi/location are read in separate try blocks. A missing phone-state
		// permission still lets the MAC address and location be read.
		try {
			imei = tm.getDeviceId();
			phoneNum = tm.getLine1Number();
		} catch (SecurityException e) {
			HY_Log.e("没有读取手机状态的权限");
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			macAddress = wifi.getConnectionInfo().getMacAddress();
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Without a cached network fix, latitude and longitude stay at their earlier values.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (Exception e) {
			HY_Log.e("设备信息获取失败:" + e.toString());
		}
	}
}
