/*
 * Adds int storage, manifest meta-data lookup and resource-id helpers to the parent HY_Utils. All
 * of them use the parent's sp store and getId.
 */
package com.hy.gametools.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 与 com.mironia.utils.HY_Utils 共用同一份本地存储
 */
public class HY_Utils extends com.mironia.utils.HY_Utils {

	public static void storageData(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getData(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	/** 当前 Activity 在清单中的 meta-data */
	public static String getManifestMeta(Context context, String key) {
		try {
			return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Same lookup as the parent's getId; only the argument order differs.
	 */
	public static int getId(String name, String defType, Context context) {
		return getId(context, name, defType);
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}
}
