/*
 * Groups three runtime permissions, phone state, external storage write and SMS receive, in one
 * constant array.
 */
package com.hy.gametools.utils;

import android.Manifest;

public class PermissionArrayMode {

	public static class PermissionGroup {
		public static final String[] ALL_PERMISSION_ARRAY = {
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECEIVE_SMS
		};
	}
}
