/*
 * Shared static helpers. They read game config values from a JSON asset, read and write files at
 * the external storage root, and store key-value data in one private SharedPreferences file. They
 * also look up resource ids by name, provide a global click debounce, check the real-name record
 * and do small conversions. The real-name check works with
 * ZalleRen_Login_Authentication.saveRealName, which writes account names as keys of the
 * RealName_Data JSON; realName reports whether a given account is missing from it.
 */
package com.mironia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.hy.gametools.utils.Constants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * SDK 工具类：配置、本地存储、资源 id
 */
public class HY_Utils {
    private static final String SP_NAME = "hy_sdk_data";
    /**
     * Time of the last accepted click; it is static, so one debounce is shared by every caller in
     * the process, and it is not synchronized.
     */
    private static long lastClickTime;

    /** 游戏号 */
    public static String getZalleRenId(Context context) {
        return getHYConfigDecide(context, "gameId");
    }

    /** 渠道号 */
    public static String getHYChannelCode(Context context) {
        return getHYConfigDecide(context, "channelCode");
    }

    /** 子渠道号 */
    public static String getChannelId(Context context) {
        return getHYConfigDecide(context, "subChannelId");
    }

    public static String getPlanId(Context context) {
        return getHYConfigDecide(context, "planId");
    }

    /** assets/hy_game.json 中一项配置，没有时为空串 */
    public static String getHYConfigDecide(Context context, String key) {
        // Opens and parses the whole config asset on every call, so repeated lookups repeat the
        // read.
        try {
            InputStream is = context.getAssets().open(Constants.HY_GAME_CONFIG);
            return new JSONObject(read(is)).optString(key);
        } catch (Exception e) {
            HY_Log.e("hy_game.json读取失败:" + e.toString());
            return "";
        }
    }

    /** 外部存储根目录下的文件内容，文件不存在时为空串 */
    public static String getFile(String fileName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        // A missing file gives an empty string, but an error while reading an existing file is
        // thrown to the caller.
        return file.exists() ? read(new FileInputStream(file)) : "";
    }

    public static void saveFile(String fileName, String content) {
        try {
            // Overwrites the whole file, and write errors are only logged.
            FileOutputStream fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
            fos.write(content.getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            HY_Log.e("文件保存失败:" + e.toString());
        }
    }

    private static String read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read returns 0 or less, then decodes all collected bytes at
        // once as UTF-8, so a multi-byte character split across chunks still decodes correctly.
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }

    protected static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getData(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void storageData(Context context, String key, String value) {
        // commit writes synchronously and returns whether it succeeded; that result is dropped.
        sp(context).edit().putString(key, value).commit();
    }

    public static void storageData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void storageData(Context context, String key, JSONObject value) {
        // Stored as the object's JSON text and read back with the String getData.
        storageData(context, key, value.toString());
    }

    /** 字符串资源的文字 */
    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getId(Context context, String name, String defType) {
        // getIdentifier returns 0 when the app package has no resource with that name and type.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /** 500 毫秒内的第二次点击 */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: taps at 1000 ms and 1300 ms make the second return true while lastClickTime
        // stays 1000, so a third tap at 1600 ms passes and becomes the new reference.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** true：该账号还需实名认证 */
    public static boolean realName(Activity activity, String userName) {
        // An account with no record, an empty name, or stored data that cannot be parsed all count
        // as still needing authentication.
        return !realNameType(activity, getData(activity, "RealName_Data", ""), userName);
    }

    /** true：该账号已实名认证（RealName_Data 以账号为键） */
    public static boolean realNameType(Activity activity, String realNameData, String userName) {
        if (TextUtils.isEmpty(realNameData) || TextUtils.isEmpty(userName)) {
            return false;
        }
        try {
            // Only the presence of the key counts; the stored value is not checked.
            return new JSONObject(realNameData).has(userName);
        } catch (Exception e) {
            return false;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getMD5Hex(String str) {
        try {
            // Hashes the UTF-8 bytes of str; any exception gives an empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x prints exactly two lowercase
                // hex digits; byte -1 gives ff and 10 gives 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // versionName is null when the manifest sets none; any exception, such as the package
            // not being found, gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
