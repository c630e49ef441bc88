/*
 * Bridges MainActivity and the HY_GameProxy SDK. Init registers account-switch and logout
 * listeners. doLogOn stores the user and verifies it with doCheckLogin before the game is told.
 * Payments, role data and exit go through the proxy. Each outcome is sent to the game through
 * setMessageToEgret as a map whose "type" names the event. The current user in mUser is shared by
 * the listeners, login and verification, and the lifecycle methods pass MainActivity's events on
 * to the SDK.
 */
package com.tallaro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.hy.gametools.manager.HY_CheckReLogin;
import com.hy.gametools.manager.HY_ExitCallback;
import com.hy.gametools.manager.HY_GameProxy;
import com.hy.gametools.manager.HY_LoginCallBack;
import com.hy.gametools.manager.HY_PayCallBack;
import com.hy.gametools.manager.HY_PayParams;
import com.hy.gametools.manager.HY_User;
import com.hy.gametools.manager.HY_UserListener;
import com.hy.gametools.start.CheckAfter;
import com.hy.gametools.utils.HY_ToastUtils;
import com.hy.gametools.utils.HyLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKTemplate {
    protected static final String TAG = "HY";
    private MainActivity mActivity;
    /**
     * Single shared instance; it keeps the activity from the first getInstance call.
     */
    private static SDKTemplate instance;

    private SDKTemplate(MainActivity activity) {
        this.mActivity = activity;
    }

    /**
     * The activity argument is used only when the instance is first created; later calls return
     * the existing instance with its original activity.
     */
    public static SDKTemplate getInstance(MainActivity activity) {
        if (instance == null) {
            instance = new SDKTemplate(activity);
        }
        return instance;
    }

    /**
     * sdk初始化
     */
    public void Init() {
        // Runs in this order: application-level init, then the SDK's onCreate, then the listener
        // registration.
        HY_GameProxy.getInstance().applicationInit(mActivity, false);

        HY_GameProxy.getInstance().onCreate(mActivity);
        // 设置用户切换、注销结果的回调接口
        HY_GameProxy.getInstance().setUserListener(mActivity, new HY_UserListener() {
                    @Override
                    public void onSwitchUser(HY_User user, int resultCode) {
                        // Code 0 means success and 2 means cancel, as the log texts show; every
                        // other code is logged as a failure and the game is not told.
                        switch (resultCode) {
                            case 0: {
                                // Replacing mUser means later verification and messages use the
                                // new account's id and token.
                                mUser = user;
                                HyLog.d(TAG, "切换账号成功");
                                HashMap<String, String> maps = new HashMap<>();
                                maps.put("type", Define.CALL_NATIVE_SDK_SWITCH);
                                maps.put("sdkname", "hy");
                                maps.put("UserId", "" + mUser.getUserId());
                                maps.put("Token", "" + mUser.getToken());
                                mActivity.setMessageToEgret(maps);
                            }
                            break;
                            case 2: {
                                HyLog.d(TAG, "切换账号取消");
                            }
                            break;
                            default: {
                                HyLog.d(TAG, "切换账号失败");
                            }
                        }
                    }

                    @Override
                    public void onLogout(int resultCode, Object data) {
                        switch (resultCode) {
                            case 0:
                                // Clearing the user makes a later doCheckLogin return without
                                // doing anything until the next login.
                                mUser = null;
                                HyLog.d(TAG, "注销成功");
                                HashMap<String, String> maps = new HashMap<>();
                                maps.put("type", Define.CALL_NATIVE_SDK_LOGOUT);
                                maps.put("sdkname", "hy");
                                mActivity.setMessageToEgret(maps);
                                break;
                            default:
                                HyLog.d(TAG, "注销失败");
                                break;
                        }
                    }
                }

        );
    }

    /**
     * Current logged-in user, set by login and account switch, cleared by logout, read by
     * doCheckLogin.
     */
    private HY_User mUser;

    /**
     * 登录
     */
    public void doLogOn() {
        // 游戏登陆
        HY_GameProxy.getInstance().logon(mActivity, new HY_LoginCallBack() {
            @Override
            public void onLoginSuccess(HY_User user) {
                // The game is not told yet; the login message is sent only after doCheckLogin
                // verifies this user.
                mUser = user;
                doCheckLogin();
            }

            @Override
            public void onLoginFailed(int resultCode, String data) {
                HashMap<String, String> maps = new HashMap<String, String>();
                // Both branches put the same type, so cancel (2) and every other failure code
                // reach the game as "login_cancel_failure".
                switch (resultCode) {
                    case 2:
                        maps.put("type", "login_cancel_failure");
                        break;
                    default:
                        maps.put("type", "login_cancel_failure");
                        break;
                }
                mActivity.setMessageToEgret(maps);
            }
        });
    }

    /**
     * 支付接口
     */
    public void doPay(JSONObject data) throws JSONException {
        HY_PayParams payParams = new HY_PayParams();
        // Integer division with an exchange ratio of 10: amount 100 gives 10, and amount 65 gives
        // 6, dropping the remainder. Any missing key makes getInt or getString throw JSONException
        // before the pay call.
        payParams.setAmount(data.getInt("amount") / 10);       // 设置用户充值的金额
        payParams.setExchange(10);                           // 兑换比例
        payParams.setProductId(data.getString("productId"));                       // 设置商品的Id
        payParams.setProductName(data.getString("productName"));                   // 设置商品的名称
        payParams.setBody(data.getString("body"));                         // 设置订单描述
        payParams.setCallBackUrl(data.getString("callbackUrl")); // 设置充值后回调地址
        payParams.setGameOrderId(data.getString("gameOrderId")); // 设置订单号
        // Fixed pass-through text; the game's data does not set it.
        payParams.setAppExtInfo("支付回调拓展字段");                  // 设置透传信息
        HY_GameProxy.getInstance().startPay(mActivity, payParams, new HY_PayCallBack() {
            @Override
            public void onPayCallback(int resultCode, String resultDes) {
                HashMap<String, String> maps = new HashMap<String, String>();
                // Case 1 falls into default, which also only breaks, so failure gets
                // "pay_failure". Any other code sends a map with no "type" entry.
                switch (resultCode) {
                    case 0:
                        maps.put("type", "pay_success");
                        break;
                    case 2:
                        maps.put("type", "pay_cancel");
                        break;
                    case 3:
                        maps.put("type", "pay_doing");
                        break;
                    case 1:
                        maps.put("type", "pay_failure");
                    default:
                        break;
                }
                mActivity.setMessageToEgret(maps);
            }
        });
    }

    /**
     * 注销
     */
    public void doLogOff() {
        HY_GameProxy.getInstance().logoff(mActivity, "注销");
    }

    /**
     * 退出引导框
     */
    public void doExit() {
        // Two exit routes: onGameExit leaves confirmation to the game, which shows its own dialog;
        // onChannelExit means the channel has handled it, so the app exits at once.
        HY_GameProxy.getInstance().exit(mActivity, new HY_ExitCallback() {
            @Override
            public void onGameExit() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("退出游戏");
                // The negative button, labelled 确定, destroys the SDK and then exits the game. The
                // positive one, labelled 取消, only dismisses the dialog.
                builder.setNegativeButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HY_GameProxy.getInstance().applicationDestroy(mActivity);
                        mActivity._exitgame();
                    }
                });
                builder.setPositiveButton("取消", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

            @Override
            public void onChannelExit() {
                HY_GameProxy.getInstance().applicationDestroy(mActivity);
                mActivity._exitgame();
            }
        });
    }


    /**
     * 选角接口
     */
    public void doSetRoleData(JSONObject data) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        if (mActivity != null) {
            // The raw JSON is stored on the activity before any key is read, so it is kept even if
            // a read below throws.
            mActivity.userData = data;
        }
        // Each value is cast to String: a missing key throws JSONException and a non-string value
        // throws ClassCastException, and either happens before setRoleData is reached.
        map.put("TypeId", (String) data.get("TypeId"));
        map.put("RoleId", (String) data.get("RoleId"));
        map.put("RoleName", (String) data.get("RoleName"));
        map.put("RoleLevel", (String) data.get("RoleLevel"));
        map.put("ZoneId", (String) data.get("ZoneId"));
        map.put("ZoneName", (String) data.get("ZoneName"));
        map.put("Balance", (String) data.get("Balance"));
        map.put("Vip", (String) data.get("Vip"));
        map.put("PartyName", (String) data.get("PartyName"));
        map.put("Vip", (String) data.get("Vip"));
        map.put("CreateTime", (String) data.get("CreateTime"));
        HyLog.d("RoleName:" + map.get("RoleName"));
        HY_GameProxy.getInstance().setRoleData(mActivity, map);
    }
    /**
     * 登录验证
     */
    protected void doCheckLogin() {
        // Without a user, for example after logout, no verification happens and the game gets no
        // message.
        if (mUser == null) return;
        HY_CheckReLogin cr = new HY_CheckReLogin(mActivity);
        cr.checkLogin(mUser, new CheckAfter<String>() {
            @Override
            public void afterSuccess(String data) {
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("type", Define.CALL_NATIVE_SDK_LOGIN);
                maps.put("sdkname", "hy");
                // String concatenation turns a null id or token into the text "null" instead of
                // throwing.
                maps.put("UserId", "" + mUser.getUserId());
                maps.put("Token", "" + mUser.getToken());
                mActivity.setMessageToEgret(maps);
                HY_ToastUtils.show(mActivity, "验证登陆成功");
            }

            @Override
            public void afterFailed(String data, Exception e) {
                HashMap<String, String> maps = new HashMap<String, String>();
                // Verification failure uses the same type as a failed or cancelled login, so the
                // game handles both alike.
                maps.put("type", "login_cancel_failure");
                mActivity.setMessageToEgret(maps);
                HY_ToastUtils.show(mActivity, "验证登陆失败");
            }
        });

    }

    public void onStop() {
        // Only onStop checks for a null activity; the other lifecycle forwards pass mActivity as
        // it is.
        if (mActivity != null) {
            HY_GameProxy.getInstance().onStop(mActivity);
        }
    }

    public void onDestroy() {
        HY_GameProxy.getInstance().onDestroy(mActivity);
    }

    protected void onPause() {
        HY_GameProxy.getInstance().onPause(mActivity);
    }

    protected void onResume() {
        HY_GameProxy.getInstance().onResume(mActivity);
    }

    public void onRestart() {
        HY_GameProxy.getInstance().onRestart(mActivity);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the SDK before logging, so the SDK handles results from the screens
        // it opened.
        HY_GameProxy.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);

        HyLog.d(TAG, "activityResult--->游戏");
    }
}
