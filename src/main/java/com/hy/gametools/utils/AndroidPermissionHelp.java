/*
 * Requests Android runtime permissions and sends the user to the app's system settings page when a
 * permission cannot be granted in place. A shared instance keeps the whole permission array of the
 * last request, and requestSinglePermisson needs it, so requestPermisson must run first. The
 * rationale check picks one of two callback paths, and both re-request the full array. A boolean
 * in a private SharedPreferences file marks that a request has happened before, so later requests
 * show a toast. A separate guard flag keeps the settings dialog from opening twice.
 */
package com.hy.gametools.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.mironia.utils.HY_Utils;

public class AndroidPermissionHelp {
    /**
     * Created on the first getInstance call and shared after that, so requestedPermissions and
     * isShowingDialog carry over between callers.
     */
    private static AndroidPermissionHelp androidPermissionHelp;
    /**
     * Set by requestPermisson and passed whole to ActivityCompat.requestPermissions, so the system
     * prompt covers every permission in the group, not just the first missing one.
     */
    private String[] requestedPermissions;
    /**
     * SharedPreferences key of the flag that records whether a permission request has already been
     * made.
     */
    private String requestTag = "requestTag";
    /**
     * True from normalDialog.show() until a button or cancel listener clears it; while true,
     * showNormalDialog returns at once.
     */
    boolean isShowingDialog = false;
    public String fileName = "sysfile";

    public static AndroidPermissionHelp getInstance() {
        if (androidPermissionHelp == null) {
            androidPermissionHelp = new AndroidPermissionHelp();
        }
        return androidPermissionHelp;
    }

    /**
     * 动态申请权限
     **/
    public void requestPermisson(final Activity mActivity, final String[] permissonsArray) {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permissonsName : permissonsArray) {
                // A permission counts as missing if either the package-manager check or the app-op
                // check reports it as not granted.
                if (ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permissonsName)
                        != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), permissonsName)
                        != PermissionChecker.PERMISSION_GRANTED) {//如果没有授予该权限，就去提示用户请求
                    // Only the first missing permission drives the dialog path, and the method
                    // returns after it. For example, with {CAMERA, STORAGE} where only STORAGE is
                    // missing, STORAGE is checked, but both are requested.
                    requestedPermissions = permissonsArray;
                    requestSinglePermisson(mActivity, permissonsName);
                    return;
                }
            }
        }
    }

    /**
     * 动态申请权限
     **/
    public void requestSinglePermisson(final Activity mActivity, final String permissonsName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // shouldShowRequestPermissionRationale decides which callback runs. It is false on the
            // very first request and after "don't ask again", and true after a plain denial.
            checkPermissionTipsDialog(mActivity, permissonsName, new CheckPermissionDialogCallBack() {
                @Override
                public void canNotShowDialog() {
                    HY_Log.d("HY", "不能显示权限申请弹窗");
                    if (ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permissonsName)
                            != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), permissonsName)
                            != PermissionChecker.PERMISSION_GRANTED) {//如果没有授予该权限，就去提示用户请求
                            //已申请过时，吐司提示去手机设置里打开权限
                            ActivityCompat.requestPermissions(mActivity, requestedPermissions, 0);
                            // The flag starts false, so the first request shows no toast and then
                            // sets the flag. Every later request on this path shows a toast
                            // telling the user to enable the permission in settings.
                            Boolean tag = getValueByKey(mActivity, requestTag, false);
                            if (tag) {
                                ToastUtils.show(mActivity, "请前往手机设置打开游戏权限");
                            }
                            setValueByKey(mActivity, requestTag, true);
                    } else {
                        HY_Log.d("HY", "用户已经拥有此权限!");
                    }
                }

                //可以显示权限说明时
                @Override
                public void canShowDialog() {
                    HY_Log.d("HY", "可以显示权限弹窗");
                    if (ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permissonsName)
                            != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(mActivity.getApplicationContext(), permissonsName)
                            != PermissionChecker.PERMISSION_GRANTED) {//如果没有授予该权限，就去提示用户请求
                        // After a plain denial the system can still prompt, so the whole stored
                        // array is requested again with request code 0.
                        ActivityCompat.requestPermissions(mActivity, requestedPermissions, 0);
                    } else {
                        HY_Log.d("HY", "用户已经拥有此权限!");
                    }
                }
            });
        }
    }

    /**
     * 是否可以显示权限说明的回调
     **/
    interface CheckPermissionDialogCallBack {
        void canShowDialog();

        void canNotShowDialog();
    }

    /**
     * 检查权限是否要显示提示框
     */
    public static void checkPermissionTipsDialog(Activity mActivity, String permissionName, CheckPermissionDialogCallBack checkPermissionDialogCallBack) {
        // The callback is called synchronously, on the caller's thread, before this method
        // returns.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissionName)) {
            checkPermissionDialogCallBack.canNotShowDialog();
        } else {
            checkPermissionDialogCallBack.canShowDialog();
        }
    }

    /**
     * 跳出去打开应用设置界面弹窗
     *
     * @param mActivity
     */
    public void showNormalDialog(final Activity mActivity) {
        //防止多次弹窗
        if (isShowingDialog)
            return;
        // The message and button labels come from HY_Utils.getString using the given keys.
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mActivity);
        String confirmStr = HY_Utils.getString(mActivity, "u9pay_confirm_btn");
        String closeStr = HY_Utils.getString(mActivity, "u9pay_close_btn");
        String permissonTitle = HY_Utils.getString(mActivity, "zalleren_to_setting_permission");
        normalDialog.setMessage(permissonTitle);
        // Set to non-cancelable so that only the two buttons dismiss the dialog.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton(confirmStr,
                (dialog, which) -> {
                    //跳转设置权限界面

                    getAppDetailSettingIntent(mActivity);
                    // Each way of closing the dialog clears the guard; otherwise showNormalDialog
                    // would never show the dialog again.
                    isShowingDialog = false;
                });
        normalDialog.setNegativeButton(closeStr,
                (dialog, which) -> {
                    isShowingDialog = false;
                });
        normalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isShowingDialog = false;
            }
        });
        // 显示
        normalDialog.show();
        // The guard is set after show() returns.
        isShowingDialog = true;
    }

    /**
     * 去设置界面-打开本应用的设置
     */
    public Intent getAppDetailSettingIntent(Activity mActivity) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // On API 9 and above, the standard app-details settings action is used, with a
            // package: URI for this app.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // On API 8 and below, the settings app's InstalledAppDetails component is targeted
            // directly, with the package name passed as an extra.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mActivity.getPackageName());
        }
        // The settings screen is opened right here; the returned Intent is for reference only, and
        // starting it again would open a second screen.
        mActivity.startActivity(intent);
        return intent;
    }

    /**
     * 读取保存的布尔值
     **/
    public Boolean getValueByKey(Context context, String key, Boolean defaults) {
        // Reads from a private preferences file named by fileName; when the key is absent,
        // defaults is returned.
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        return sp.getBoolean(key, defaults);
    }

    public void setValueByKey(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        // commit writes synchronously before returning, so a getValueByKey right after sees the
        // new value.
        sp.edit().putBoolean(key, value).commit();
    }

}
