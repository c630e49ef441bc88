/*
 * Implements HY_UserManager for the YSDK channel and routes login, payment, logout, exit, role
 * reporting and QQ social calls either to YSDK or to the ZalleRen account SDK. A login result
 * arrives through mYsdkListener or mAccountLogin. Both go on to onGotTokenInfo and then
 * loginServer, which answers the pending HY_LoginCallBack, or reports a user switch to
 * mUserListener when none is pending. The "loginType" preference written on each channel login
 * later chooses the pay path and the post-login setup. State lives in a lazily created singleton
 * plus static fields (mActivity, Tencent_RoleInfo, HY_UserInfoVo), so setUserListener or doLogin
 * must run before any callback uses mActivity.
 */
package com.zalleren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hy.gametool.other.HY_HttpCallback;
import com.hy.gametools.manager.HY_ExitCallback;
import com.hy.gametools.manager.HY_GameCheckLog;
import com.hy.gametools.manager.HY_GamePlayManager;
import com.hy.gametools.manager.HY_GameRoleInfo;
import com.hy.gametools.manager.HY_LoginCallBack;
import com.hy.gametools.manager.HY_LoginInit;
import com.hy.gametools.manager.HY_PayCallBack;
import com.hy.gametools.manager.HY_PayParams;
import com.hy.gametools.manager.HY_RoleActionReportInfo;
import com.hy.gametools.manager.HY_RoleActionType;
import com.hy.gametools.manager.HY_RoleReport_Http;
import com.hy.gametools.manager.HY_User;
import com.hy.gametools.manager.HY_UserListener;
import com.hy.gametools.manager.HY_UserManager;
import com.hy.gametools.manager.HY_Utils;
import com.hy.gametools.start.CheckAfter;
import com.hy.gametools.utils.Constants;
import com.hy.gametools.utils.HY_Log;
import com.hy.gametools.utils.HY_ToastUtils;
import com.hy.gametools.utils.HY_UserInfoVo;
import com.mironia.activity.floats.ZalleRen_FloatView;
import com.mironia.activity.floats.ZalleRen_GetUserInfo;
import com.mironia.activity.login.ZalleRen_InitHttp;
import com.mironia.activity.login.ZalleRen_Login_Activity;
import com.mironia.activity.login.ZalleRen_Login_Type;
import com.mironia.dialog.floats.HY_ShowNoticeUtil;
import com.mironia.dialog.floats.ZalleRen_DialogGiftFragment;
import com.mironia.manager.ZalleRen_Callback;
import com.mironia.manager.ZalleRen_ExitCallback;
import com.mironia.manager.ZalleRen_HttpCallback;
import com.mironia.manager.ZalleRen_LoginCallBack;
import com.mironia.manager.ZalleRen_SDK;
import com.mironia.manager.ZalleRen_User;
import com.mironia.net.ZalleRen_HttpUtils;
import com.mironia.utils.HY_Constants;
import com.mironia.utils.HY_CsRoleReportUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.eFlag;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯（YSDK）渠道：QQ/微信登录与 SDK 自有账号登录、支付、注销、退出、角色上报。
 * 登录方式存在 "loginType"：1 QQ，2 微信（YSDK 的 ePlatform 值），3 SDK 自有账号。
 */
public class Tencent_MethodManager implements HY_UserManager {
	private static final String TAG = "HY";
	/**
	 * The value stored under "loginType" for account-SDK logins; YSDK logins store ret.platform
	 * instead, and loginType() gives 0 when nothing was stored.
	 */
	private static final int LOGIN_TYPE_ACCOUNT = 3;

	/** 服务器登录开关：true 时登录页用本地保存的账号或一键账号，false 时用 YSDK 登录 */
	public static boolean isCheckLogin;
	/** 游戏的 Activity */
	public static Activity mActivity;

	private static Tencent_MethodManager instance;
	/** 还没回复的 doLogin；为空时的新登录（账号 SDK 里重新登录）算切换账号 */
	private HY_LoginCallBack mLoginCallBack;
	/**
	 * Receives onSwitchUser and onLogout; it stays null until setUserListener runs, and those
	 * events are dropped while it is null.
	 */
	private HY_UserListener mUserListener;
	/**
	 * Set by setChannelUserInfo from whichever login succeeded and sent unchanged to the login
	 * server; doLogout does not clear them.
	 */
	private String mChannelUserId, mChannelUserName, mChannelToken;
	/**
	 * Kept in a field so the dialog's own callbacks can dismiss it.
	 */
	private ProgressDialog mProgress;
	/** is_show_gift == 1：下一次角色上报后弹出礼包 */
	private boolean mShowGift;

	/**
	 * Created lazily on first use; all callers share this one instance's login state.
	 */
	public static Tencent_MethodManager getInstance() {
		if (instance == null) {
			instance = new Tencent_MethodManager();
		}
		return instance;
	}

	/** YSDK 登录结果 */
	private final UserListener mYsdkListener = new UserListener() {
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			// Any flag other than success fails the pending doLogin with code 1 and YSDK's
			// message, and no stored data changes.
			if (ret.flag != eFlag.Succ) {
				loginFailed(1, ret.msg);
				return;
			}
			// Stored before onGotTokenInfo so that loginServer and later doPay read the platform
			// of this login.
			HY_Utils.storageData(mActivity, "loginType", ret.platform);
			setChannelUserInfo(ret.open_id, ret.nick_name, ret.getAccessToken());
			onGotTokenInfo(mActivity, 0);
		}
	};

	/** 账号 SDK 界面（ZalleRen_Login_Activity）的登录与注销 */
	private final ZalleRen_LoginCallBack mAccountLogin = new ZalleRen_LoginCallBack() {
		@Override
		public void onLoginSuccess(ZalleRen_User user) {
			// The account user's id, name and token become the channel credentials, and type 3
			// makes loginServer run accountLoggedIn.
			setChannelUserInfo(user.getUserId(), user.getUserName(), user.getToken());
			HY_Utils.storageData(mActivity, "loginType", LOGIN_TYPE_ACCOUNT);
			onGotTokenInfo(mActivity, 0);
		}

		@Override
		public void onLoginFailed(int code, String msg) {
			loginFailed(code, msg);
		}

		@Override
		public void onLogout() {
			// A logout from the account SDK screen goes through doLogout, so the game is told
			// through onLogout.
			doLogout(mActivity, "注销");
		}
	};

	@Override
	public void setUserListener(Activity context, HY_UserListener listener) {
		mActivity = context;
		mUserListener = listener;
		// Installed here as well as in doLogin, so mAccountLogin is registered before any doLogin
		// call.
		ZalleRen_SDK.loginCallback = mAccountLogin;
	}

	@Override
	public void doLogin(final Activity activity, HY_LoginCallBack callback) {
		mActivity = activity;
		// Kept until loginServer or loginFailed answers it; a second doLogin before then replaces
		// it, and the first callback never fires.
		mLoginCallBack = callback;
		ZalleRen_SDK.loginCallback = mAccountLogin;
		YSDKApi.setUserListener(mYsdkListener);
		// Either check outcome opens the login page; the only difference is isCheckLogin, which is
		// true only on success.
		new HY_GameCheckLog(activity).checkStart(1, new CheckAfter<String>() {
			@Override
			public void afterSuccess(String msg) {
				showLoginScreen(activity, true);
			}

			@Override
			public void afterFailed(String msg, Exception e) {
				showLoginScreen(activity, false);
			}
		});
	}

	private void showLoginScreen(Activity activity, boolean checkLogin) {
		isCheckLogin = checkLogin;
		activity.startActivity(new Intent(activity, Tencent_LoginActivity.class));
	}

	/** 渠道用户：QQ/微信的 open id，或 SDK 自有账号的 guid */
	public void setChannelUserInfo(String userId, String userName, String token) {
		mChannelUserId = userId;
		mChannelUserName = userName;
		mChannelToken = token;
	}

	/**
	 * 3 秒登录进度（可切换账号），然后用渠道用户登录 SDK 服务器。
	 * 界面放在游戏的 Activity 上：调用的登录页随即关闭自己。
	 */
	public void onGotTokenInfo(Activity activity, int code) {
		// A non-zero code fails the pending login before any progress dialog appears.
		if (code != 0) {
			loginFailed(1, "登录失败");
			return;
		}
		final Activity host = mActivity != null ? mActivity : activity;
		mProgress = new Tencent_LoginPro_Util().show(host, new ZalleRen_Callback() {
			@Override
			public void onSuccess(String msg) {
				// When the progress finishes without a cancel, the dialog is dismissed and the
				// credentials stored earlier are sent to the login server.
				Tencent_LoginPro_Util.dismiss(mProgress);
				loginServer(host);
			}

			@Override
			public void onCannel() {
				// Cancelling opens the account SDK's common login page. Its result returns through
				// mAccountLogin, and the pending doLogin callback stays unanswered until then.
				Tencent_LoginPro_Util.dismiss(mProgress);
				Intent intent = new Intent(host, ZalleRen_Login_Activity.class);
				intent.putExtra("type", ZalleRen_Login_Type.LOGIN_COMMON);
				host.startActivity(intent);
			}

			@Override
			public void onFaile(int code, String msg) {
			}
		});
	}

	private void loginServer(final Activity activity) {
		// Read once before the request, so the success branch uses the same type that was sent.
		final int loginType = loginType(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelUserId", mChannelUserId);
		params.put("channelUserName", mChannelUserName);
		params.put("token", mChannelToken);
		params.put("loginType", String.valueOf(loginType));
		post(activity, Constants.URL_LOGIN, params, new HY_HttpCallback() {
			@Override
			public void onSuccess(String data) {
				// Malformed JSON and a missing or empty userId both end in loginFailed; a missing
				// token alone is allowed and is passed on as "".
				String u9uid = "", token = "";
				try {
					JSONObject json = new JSONObject(data);
					u9uid = json.optString("userId");
					token = json.optString("token");
				} catch (JSONException e) {
					HY_Log.e(TAG, "登录数据异常:" + e);
				}
				if (TextUtils.isEmpty(u9uid)) {
					loginFailed(1, "登录数据异常");
					return;
				}
				// Later requests read these statics: csRoleActionReport uses userId and checkPay
				// uses channelUserId.
				HY_UserInfoVo.userId = u9uid;
				HY_UserInfoVo.channelUserId = mChannelUserId;
				// Only account logins keep ZalleRen_SDK.mUser and the float view. A YSDK login
				// clears them, which also makes doExit skip the account SDK's exit screen.
				if (loginType == LOGIN_TYPE_ACCOUNT) {
					accountLoggedIn(activity);
				} else {
					ZalleRen_SDK.mUser = null;
					ZalleRen_FloatView.hide();
				}
				HY_User user = new HY_User(u9uid, mChannelUserId, mChannelUserName, token);
				// Taking and clearing the callback first means each doLogin is answered at most
				// once; with none pending, the game gets onSwitchUser instead.
				HY_LoginCallBack callback = mLoginCallBack;
				mLoginCallBack = null;
				if (callback != null) {
					callback.onLoginSuccess(user);
				} else if (mUserListener != null) {
					mUserListener.onSwitchUser(user, 0);
				}
			}

			@Override
			public void onFailed(String code, String msg) {
				HY_ToastUtils.show(activity, "登录失败:" + msg);
				loginFailed(1, msg);
			}
		});
	}

	/** 回复还没回复的 doLogin，没有时只记日志 */
	private void loginFailed(int code, String msg) {
		HY_Log.d(TAG, "登录失败:" + code + "," + msg);
		HY_LoginCallBack callback = mLoginCallBack;
		mLoginCallBack = null;
		if (callback != null) {
			callback.onLoginFailed(code, msg);
		}
	}

	/** SDK 自有账号：ZalleRen_SDK.mUser、悬浮球、用户信息（公告、礼包） */
	private void accountLoggedIn(final Activity activity) {
		ZalleRen_User user = ZalleRen_SDK.mUser;
		// Reuses ZalleRen_SDK.mUser when it already holds this id; otherwise it builds a new user
		// from the channel fields.
		if (user == null || !TextUtils.equals(mChannelUserId, user.getUserId())) {
			user = new ZalleRen_User();
			user.setUserId(mChannelUserId);
			user.setUserName(mChannelUserName);
			user.setToken(mChannelToken);
			ZalleRen_SDK.mUser = user;
		}
		ZalleRen_FloatView.show(activity);
		new ZalleRen_GetUserInfo().startWork(activity, null, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User info, String data) {
				// Remembered for setRoleData, which shows the gift dialog after the next role
				// report and then clears the flag.
				mShowGift = info.getIs_show_gift() == 1;
				// The notice appears only when a URL came back; closing it or an error is only
				// logged.
				if (!TextUtils.isEmpty(info.getNoticeUrl())) {
					HY_ShowNoticeUtil.showLoginNotice(activity, info.getNoticeUrl(), "公告", new HY_HttpCallback() {
						@Override
						public void onSuccess(String msg) {
							HY_Log.d(TAG, "公告已关闭");
						}

						@Override
						public void onFailed(String code, String msg) {
							HY_Log.e(TAG, "公告异常:" + msg);
						}
					});
				}
			}

			@Override
			public void onFailed(String code, String msg) {
				HY_Log.e(TAG, "用户信息获取失败:" + code + "," + msg);
			}
		});
	}

	private static int loginType(Context context) {
		// Gives 0 when nothing was stored, and doPay treats 0 like a YSDK login because it is not
		// 3.
		return HY_Utils.getData(context, "loginType", 0);
	}

	/**
	 * SDK 自有账号走收银台（从 url 第一个 '=' 之后取订单号）；QQ/微信走 YSDK 充值，付款后向服务器核对。
	 * 结果码：0 成功，1 失败，2 取消。
	 */
	@Override
	public void doPay(final Activity activity, final HY_PayParams params, final HY_PayCallBack callback) {
		// The stored login type, not ZalleRen_SDK.mUser, chooses the pay path.
		if (loginType(activity) == LOGIN_TYPE_ACCOUNT) {
			new HY_GamePlayManager(activity, params, HY_Constants.URL_GAMECENTER + "?order_id=" + params.getGameOrderId(),
					callback).doPlay();
			return;
		}
		// Without a zone from setRoleData, the recharge uses zone "1", and the same zone is sent
		// to the server check.
		final String zoneId = TextUtils.isEmpty(Tencent_RoleInfo.zoneId) ? "1" : Tencent_RoleInfo.zoneId;
		// YSDK receives the product of amount and exchange as a string; checkPay later reports the
		// amount without that scaling.
		String saveValue = String.valueOf(params.getAmount() * params.getExchange());
		YSDKApi.recharge(zoneId, saveValue, false, null, params.getGameOrderId(), new PayListener() {
			@Override
			public void OnPayNotify(PayRet ret) {
				// Result 1 is a YSDK error and 2 is a flow that ended without PAYSTATE_PAYSUCC;
				// only a paid order goes on to the server check, which decides between 0 and 1.
				if (ret.ret != eFlag.Succ) {
					callback.onPayCallback(1, ret.msg);
				} else if (ret.payState != PayRet.PAYSTATE_PAYSUCC) {
					callback.onPayCallback(2, "支付取消");
				} else {
					checkPay(activity, params, zoneId, ret.realSaveNum, callback);
				}
			}
		});
	}

	private void checkPay(Activity activity, HY_PayParams params, String zoneId, int balance,
			final HY_PayCallBack callback) {
		// Fills a fresh record from YSDK's current login, so the check carries the open id and
		// keys of the account that paid.
		UserLoginRet record = new UserLoginRet();
		YSDKApi.getLoginRecord(record);
		JSONObject ext = new JSONObject();
		try {
			ext.put("debug", Boolean.parseBoolean(Constants.isDebug));
			ext.put("loginType", String.valueOf(record.platform));
			ext.put("open_id", record.open_id);
			ext.put("open_key", record.getAccessToken());
			ext.put("pay_token", record.getPayToken());
			ext.put("pf", record.pf);
			ext.put("pf_key", record.pf_key);
			ext.put("zoneid", zoneId);
		} catch (JSONException e) {
			HY_Log.e(TAG, "支付参数异常:" + e);
		}
		// Sends the unscaled amount, YSDK's realSaveNum as the balance, and
		// HY_UserInfoVo.channelUserId, which loginServer sets and doLogout nulls.
		new Tencent_CheckPay(activity).checkPayInfo(String.valueOf(params.getAmount()), String.valueOf(balance), ext,
				HY_UserInfoVo.channelUserId, params.getGameOrderId(), new Tencent_CheckPayCallback() {
					@Override
					public void onSuccess() {
						callback.onPayCallback(0, "支付成功");
					}

					@Override
					public void onFail() {
						callback.onPayCallback(1, "支付失败");
					}
				});
	}

	@Override
	public void doLogout(Activity context, Object extraMsg) {
		// Clears the YSDK session, the account SDK user, the ids set by loginServer and any
		// pending gift before telling the game, so a new login starts from clean state.
		YSDKApi.logout();
		HY_Utils.storageData(context, "isLogin", false);
		ZalleRen_SDK.mUser = null;
		HY_UserInfoVo.userId = null;
		HY_UserInfoVo.channelUserId = null;
		mShowGift = false;
		ZalleRen_FloatView.hide();
		if (mUserListener != null) {
			mUserListener.onLogout(0, extraMsg);
		}
	}

	/** SDK 自有账号登录时显示账号 SDK 的退出界面，否则由游戏确认退出 */
	@Override
	public void doExit(Activity activity, final HY_ExitCallback exitCallback) {
		// ZalleRen_SDK.mUser is non-null only after an account login, because loginServer clears
		// it for YSDK logins; YSDK users therefore exit through the game's own confirmation.
		if (ZalleRen_SDK.mUser == null) {
			exitCallback.onGameExit();
			return;
		}
		// Set before the exit screen opens, so the exit choice made there reaches onChannelExit.
		ZalleRen_SDK.exitCallback = new ZalleRen_ExitCallback() {
			@Override
			public void onExit() {
				exitCallback.onChannelExit();
			}
		};
		Intent intent = new Intent(activity, ZalleRen_Login_Activity.class);
		intent.putExtra("type", ZalleRen_Login_Type.QUITE_GAME);
		activity.startActivity(intent);
	}

	/** 本渠道没有退出界面：onFaile 让调用方自己处理退出 */
	@Override
	public void doChannelExit(Activity context, ZalleRen_Callback callback) {
		callback.onFaile(1, "渠道没有退出界面");
	}

	@Override
	public void setRoleData(Activity activity, HY_GameRoleInfo info) {
		// toInt turns a null or non-numeric typeId or balance into 0 instead of throwing.
		Tencent_RoleInfo.typeId = toInt(info.getTypeId());
		Tencent_RoleInfo.roleId = info.getRoleId();
		Tencent_RoleInfo.roleName = info.getRoleName();
		Tencent_RoleInfo.roleLevel = info.getRoleLevel();
		// The zoneId saved here is later used by doPay and by the QQ group calls.
		Tencent_RoleInfo.zoneId = info.getZoneId();
		Tencent_RoleInfo.zoneName = info.getZoneName();
		Tencent_RoleInfo.balance = toInt(info.getBalance());
		Tencent_RoleInfo.vip = info.getVip();
		Tencent_RoleInfo.partyName = info.getPartyName();

		HY_RoleActionReportInfo report = new HY_RoleActionReportInfo();
		report.setType(HY_RoleActionType.LOGIN_ACTION);
		report.setRole_id(info.getRoleId());
		report.setRole_name(info.getRoleName());
		report.setRole_level(info.getRoleLevel());
		report.setZone_id(info.getZoneId());
		report.setZone_name(info.getZoneName());
		report.setVip(info.getVip());
		report.setParty_name(info.getPartyName());
		// Uses the parsed balance, so left_coin is 0 when the game's balance is not an integer.
		report.setLeft_coin(Tencent_RoleInfo.balance);
		// 先记下新角色：ZalleRen_HttpUtils 给之后每个请求（包括下面的角色上报）都加上这份角色字段
		csRoleActionReport(activity, report);
		new HY_RoleReport_Http(info).startWork(activity, Constants.URL_ROLE_REPORT, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User user, String msg) {
				HY_Log.d(TAG, "角色上报成功");
			}

			@Override
			public void onFailed(String code, String msg) {
				HY_Log.e(TAG, "角色上报失败:" + code + "," + msg);
			}
		});
		// Shown at most once per is_show_gift answer, because the flag is cleared before the
		// dialog opens.
		if (mShowGift) {
			mShowGift = false;
			new ZalleRen_DialogGiftFragment(activity).show(activity.getFragmentManager(), "giftDialog");
		}
	}

	/**
	 * Null, empty or non-numeric text such as "12.5" gives 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void csRoleActionReport(Activity context, HY_RoleActionReportInfo roleActionReportInfo) {
		// Stored statically before the request, so the requests that follow carry these role
		// fields.
		ZalleRen_SDK.roleActionReportInfo = roleActionReportInfo;
		HY_UserInfoVo vo = new HY_UserInfoVo();
		// Only userId is filled; it is null before loginServer succeeds and after doLogout.
		vo.setUserId(HY_UserInfoVo.userId);
		new HY_CsRoleReportUtil(context).start(roleActionReportInfo, vo);
	}

	@Override
	public void sdkInitBack(Activity context, HY_HttpCallback callback) {
		// The init result comes back through the callback stored on ZalleRen_SDK, not through a
		// return value.
		ZalleRen_SDK.initCallback = callback;
		new HY_LoginInit(context).Init_Web();
	}

	@Override
	public void gameSendCode(Activity context, String phone, HY_HttpCallback callback) {
		post(context, Constants.GAME_SEND_CODE, Collections.singletonMap("mobile", phone), callback);
	}

	@Override
	public void gamePhoneVerification(Activity context, Map<String, String> map, HY_HttpCallback callback) {
		post(context, Constants.GAME_VERIFICATION_PHONE, map, callback);
	}

	@Override
	public void gameIsAuthentication(Activity context, String u9uid, HY_HttpCallback callback) {
		post(context, Constants.GAME_IS_AUTHENTICATION, Collections.singletonMap("u9uid", u9uid), callback);
	}

	@Override
	public void gameGetCSParams(Activity context, String u9uid, HY_HttpCallback callback) {
		post(context, Constants.GAME_GET_CS_PARAMS, Collections.singletonMap("u9uid", u9uid), callback);
	}

	@Override
	public void qqVip(Activity context, String u9uid, HY_HttpCallback callback) {
		post(context, Constants.U9_QQVIP, Collections.singletonMap("u9uid", u9uid), callback);
	}

	/** POST 公共参数 + params；应答 status 0 -> onSuccess(data)，否则 onFailed(status, message) */
	private static void post(Activity activity, String url, Map<String, String> params, final HY_HttpCallback callback) {
		// The common parameters go in first, so any caller key with the same name replaces the
		// common value.
		Map<String, String> map = ZalleRen_HttpUtils.getHYHttpRequest(activity);
		map.putAll(params);
		new ZalleRen_InitHttp().startWork(activity, url, map, new ZalleRen_HttpCallback() {
			@Override
			public void onSuccess(ZalleRen_User user, String data) {
				callback.onSuccess(data);
			}

			@Override
			public void onFailed(String code, String msg) {
				callback.onFailed(code, msg);
			}
		});
	}

	@Override
	public void qqGameJoinGroup(Activity context, String u9uid, String uid, String groupId, HY_HttpCallback callback) {
		// The YSDK social calls ignore u9uid and uid, and toHttp adapts each result to the game's
		// callback.
		YSDKApi.joinQQGroup(groupId, toHttp(callback));
	}

	@Override
	public void qqGameBindGroup(Activity context, String u9uid, String uid, String groupName, String groupId,
			String pfcode, HY_HttpCallback callback) {
		// Uses the zone saved by the most recent setRoleData.
		YSDKApi.bindQQGroup(groupId, groupName, Tencent_RoleInfo.zoneId, toHttp(callback));
	}

	@Override
	public void qqUnBindGroup(Activity context, String u9uid, String uid, String groupId, HY_HttpCallback callback) {
		YSDKApi.unbindQQGroup(groupId, toHttp(callback));
	}

	@Override
	public void qqCheckBindGroup(Activity context, String u9uid, String uid, String groupId, HY_HttpCallback callback) {
		YSDKApi.queryQQGroupInfo(groupId, Tencent_RoleInfo.zoneId, toHttp(callback));
	}

	@Override
	public void qqGameMakeFriend(Activity context, String u9uid, String uid, String friId, HY_HttpCallback callback) {
		YSDKApi.addGameFriendToQQ(friId, appName(context), toHttp(callback));
	}

	@Override
	public void qqShareTextImg(Activity context, String u9uid, HY_HttpCallback callback) {
		YSDKApi.sendToQQ(context, appName(context), toHttp(callback));
	}

	@Override
	public void qqShareImg(Activity context, HY_HttpCallback callback) {
		YSDKApi.sendToQQWithPhoto(context, toHttp(callback));
	}

	@Override
	public void qqShareToQzone(Activity context, String u9uid, HY_HttpCallback callback) {
		YSDKApi.sendToQZone(context, appName(context), toHttp(callback));
	}

	private static String appName(Context context) {
		// The application label from the manifest, passed to YSDK as the app name in friend and
		// share requests.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	private static YSDKApi.ResultListener toHttp(final HY_HttpCallback callback) {
		return new YSDKApi.ResultListener() {
			@Override
			public void onResult(int flag, String msg) {
				// eFlag.Succ maps to onSuccess(msg); any other flag goes to onFailed as its
				// decimal string.
				if (flag == eFlag.Succ) {
					callback.onSuccess(msg);
				} else {
					callback.onFailed(String.valueOf(flag), msg);
				}
			}
		};
	}
}
