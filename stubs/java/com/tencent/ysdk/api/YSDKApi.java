package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Tencent's YSDK sign-in and billing service (com.tencent.ysdk.api.YSDKApi), which is
 * not rebuilt here. Only the calls the channel code makes. Results reach their listeners through
 * the main looper, as a real SDK callback would.
 * <p>
 * Sign-in answers "not signed in" (eFlag.Error) until a test gives an account with
 * {@link #giveAccount}; then {@link #login} signs it in with fresh random tokens. A recharge answers
 * cancelled until a test calls {@link #markPaid}(true). QQ group / friend / share calls succeed
 * while signed in. {@link #getCalls} and {@link #getLastLifecycle} show what arrived;
 * {@link #reset} forgets everything.
 */
public class YSDKApi {

    /** Answer of the QQ group, friend and share calls. */
    public interface ResultListener {
        void onResult(int flag, String msg);
    }

    private static UserListener userListener;
    private static String givenOpenId, givenNickName;
    /** The signed-in account: platform 0 when signed out. */
    private static int platform;
    private static String accessToken, payToken, pfKey;
    private static boolean paid;
    private static volatile String lastLifecycle;
    private static final List<String> calls = new CopyOnWriteArrayList<String>();

    // ---- test hooks ----

    /** The account the next login signs in. */
    public static void giveAccount(String openId, String nickName) {
        givenOpenId = openId;
        givenNickName = nickName;
    }

    /** true: recharges answer paid from now on; false: cancelled. */
    public static void markPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Name of the last lifecycle call, e.g. "onResume"; null before any. */
    public static String getLastLifecycle() {
        return lastLifecycle;
    }

    /** Every login / recharge / QQ call so far, as "name arg1 arg2 ...". */
    public static List<String> getCalls() {
        return new ArrayList<String>(calls);
    }

    public static void reset() {
        userListener = null;
        givenOpenId = givenNickName = null;
        platform = 0;
        accessToken = payToken = pfKey = null;
        paid = false;
        lastLifecycle = null;
        calls.clear();
    }

    // ---- sign-in ----

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void login(ePlatform type) {
        record("login", type.name());
        if (givenOpenId != null) {
            platform = type.val();
            accessToken = random();
            payToken = random();
            pfKey = random();
        }
        final UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void logout() {
        record("logout");
        platform = 0;
        accessToken = payToken = pfKey = null;
    }

    /** Fills ret with the signed-in account; returns its platform (0 when signed out). */
    public static int getLoginRecord(UserLoginRet ret) {
        ret.platform = platform;
        if (platform == 0) {
            ret.flag = eFlag.Error;
            ret.msg = "not signed in";
            return 0;
        }
        ret.flag = eFlag.Succ;
        ret.msg = "success";
        ret.open_id = givenOpenId;
        ret.nick_name = givenNickName;
        ret.pf = "desktop_m_" + (platform == ePlatform.QQ.val() ? "qq" : "wx") + "-" + givenOpenId;
        ret.pf_key = pfKey;
        ret.setTokens(accessToken, payToken);
        return platform;
    }

    // ---- billing ----

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
            String ysdkExtInfo, final PayListener listener) {
        record("recharge", zoneId, saveValue, ysdkExtInfo);
        final PayRet ret = new PayRet();
        if (platform == 0) {
            ret.ret = eFlag.Error;
            ret.msg = "not signed in";
        } else {
            ret.ret = eFlag.Succ;
            ret.payState = paid ? PayRet.PAYSTATE_PAYSUCC : PayRet.PAYSTATE_PAYCANCEL;
            ret.realSaveNum = paid ? Integer.parseInt(saveValue) : 0;
            ret.msg = paid ? "paid" : "cancelled";
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    // ---- QQ group, friend and share ----

    public static void joinQQGroup(String groupKey, ResultListener listener) {
        answer(listener, "joinQQGroup", groupKey);
    }

    public static void bindQQGroup(String unionId, String unionName, String zoneId, ResultListener listener) {
        answer(listener, "bindQQGroup", unionId, unionName, zoneId);
    }

    public static void unbindQQGroup(String unionId, ResultListener listener) {
        answer(listener, "unbindQQGroup", unionId);
    }

    public static void queryQQGroupInfo(String unionId, String zoneId, ResultListener listener) {
        answer(listener, "queryQQGroupInfo", unionId, zoneId);
    }

    public static void addGameFriendToQQ(String friendOpenId, String desc, ResultListener listener) {
        answer(listener, "addGameFriendToQQ", friendOpenId, desc);
    }

    public static void sendToQQ(Activity activity, String title, ResultListener listener) {
        answer(listener, "sendToQQ", title);
    }

    /** Shares the game's picture. */
    public static void sendToQQWithPhoto(Activity activity, ResultListener listener) {
        answer(listener, "sendToQQWithPhoto");
    }

    public static void sendToQZone(Activity activity, String title, ResultListener listener) {
        answer(listener, "sendToQZone", title);
    }

    // ---- lifecycle (only recorded) ----

    public static void onCreate(Activity activity) {
        lastLifecycle = "onCreate";
    }

    public static void onResume(Activity activity) {
        lastLifecycle = "onResume";
    }

    public static void onPause(Activity activity) {
        lastLifecycle = "onPause";
    }

    public static void onStop(Activity activity) {
        lastLifecycle = "onStop";
    }

    public static void onRestart(Activity activity) {
        lastLifecycle = "onRestart";
    }

    public static void onDestroy(Activity activity) {
        lastLifecycle = "onDestroy";
    }

    public static void handleIntent(Intent intent) {
        lastLifecycle = "handleIntent";
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastLifecycle = "onActivityResult";
    }

    // ---- helpers ----

    private static void answer(final ResultListener listener, String call, String... args) {
        record(call, args);
        final boolean signedIn = platform != 0;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(signedIn ? eFlag.Succ : eFlag.Error, signedIn ? "success" : "not signed in");
            }
        });
    }

    private static void record(String call, String... args) {
        StringBuilder sb = new StringBuilder(call);
        for (String arg : args) {
            sb.append(' ').append(arg);
        }
        calls.add(sb.toString());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
