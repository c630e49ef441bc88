package com.tallaro;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;

/** 游戏壳用到的杂项工具 */
public class Utils {
    /** 平台统计地址（与 webConfig 同一配置主机） */
    private static final String PLAT_URL = "https://config.example/stat/platinterface";

    /** 当前是否有已连接的网络 */
    public static boolean isNetworkConnected(Context context) {
        return NetUtil.getNetWorkState(context) != -1;
    }

    /** 本机 IP：先取 WiFi 的地址，否则取第一个非回环 IPv4，都没有时为 "0.0.0.0" */
    public static String getHostIpAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip != 0) {
                return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
            }
            // Used when Wi-Fi reports 0. It returns the first non-loopback IPv4 address in
            // interface enumeration order and skips IPv6 addresses.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /** 本进程（Java 堆）的内存情况，单位 MB */
    public static String getMoreMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        // maxMemory is the heap ceiling, totalMemory the heap reserved so far, and used is total
        // minus free; total 64 MB with 24 MB free reports usedMemory:40.00MB. Locale.US keeps the
        // decimal separator a dot.
        float mb = 1024f * 1024f;
        return String.format(Locale.US, "maxMemory:%.2fMB,totalMemory:%.2fMB,freeMemory:%.2fMB,usedMemory:%.2fMB",
                rt.maxMemory() / mb, rt.totalMemory() / mb, rt.freeMemory() / mb,
                (rt.totalMemory() - rt.freeMemory()) / mb);
    }

    /** 读 /proc/&lt;pid&gt;/cmdline 得到进程名；失败返回 null */
    public static String getProcessName(int pid) {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            // Makes a single read of at most 256 bytes. cmdline holds NUL-separated arguments, so
            // cutting at the first NUL keeps only the name: "pkg:svc\0arg" gives "pkg:svc".
            byte[] buf = new byte[256];
            int len = in.read(buf);
            if (len <= 0) {
                return null;
            }
            String name = new String(buf, 0, len, "UTF-8");
            int end = name.indexOf('\0');
            name = (end >= 0 ? name.substring(0, end) : name).trim();
            // An empty name maps to null, just as a read failure does, so callers only need to
            // test for null.
            return name.isEmpty() ? null : name;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 平台统计上报：POST androidId、actid（表单）。须在工作线程调用；应答码非 2xx 时抛 IOException。
     */
    public static void post(String androidId, int actid) throws Exception {
        // A null androidId is sent as an empty value, and actid is numeric so it needs no
        // encoding; id "a b" with actid 7 gives "androidId=a+b&actid=7".
        String body = "androidId=" + URLEncoder.encode(androidId == null ? "" : androidId, "UTF-8")
                + "&actid=" + actid;
        HttpURLConnection conn = (HttpURLConnection) new URL(PLAT_URL).openConnection();
        try {
            // Connecting must finish within 5 s and reading within 10 s; otherwise the timeout
            // exception propagates to the caller.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // getResponseCode completes the exchange and blocks for the status. A status such as
            // 302 or 500 becomes an IOException, and disconnect in the finally runs on every path.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("platinterface " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
